package com.syrevio.core;

import java.io.File;

/**
 * File entry of list view.
 */
public class EssexListCellVal {
	
	/** Listed file. */
	private File file;
	
	/**
	 * Entry for file.
	 * 
	 * @param file
	 */
	public EssexListCellVal(File file) {
		this.file = file;
	}
	
	/** Full path */
	public String getFullName() {
		return this.file.toString();
	}
	
	/** Name shown in list */
	@Override
	public String toString() {
		return this.file.getName();
	}
	
}
