package com.syrevio.core;

/**
 * Licence statuses the app server answers.
 */
public class EssexLicenseStatus {
	
	/** Not known, no answer. */
	public static final String STATUS_UNDEFINED = "undefined";
	/** Key is active on this machine. */
	public static final String STATUS_ACTIVATED = "activated";
	/** Key is accepted and waits for activation. */
	public static final String STATUS_WAITING_FOR_ACTIVATION = "waiting_for_activation";
	
}
