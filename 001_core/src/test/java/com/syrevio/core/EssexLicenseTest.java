/*
 * Checks EssexLicense against a key file in the working folder and against app servers: a local
 * one that refuses every key, and an address where no server is expected. Each test starts from a
 * fresh home folder and a new EssexLicense, with the app signature TEST_SIGNATURE.
 */
package com.syrevio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class EssexLicenseTest {
	
	EssexLicense license;
	
	@BeforeEach
	public void setUp() throws Exception {
		EssexTestSupport.initApp("LicenseTest");
		license = new EssexLicense();
	}
	
	/**
	 * Encrypts the content with AES/ECB/PKCS5Padding keyed by the MD5 of signature, then
	 * Base64-encodes it, which mirrors EssexApp.base64AesDecrypt.
	 */
	void writeKeyFile(String content, String signature) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(DigestUtils.md5(signature), "AES"));
		writeKeyFile(Base64.encodeBase64String(cipher.doFinal(content.getBytes())));
	}
	
	/**
	 * Writes raw text under the expected key file name, in the folder that initApp created under
	 * user.home.
	 */
	void writeKeyFile(String text) throws Exception {
		FileUtils.writeStringToFile(new File(EssexApp.getJarWorkingFolder(),
				license.getExpectedKeyFileName()), text, "UTF-8");
	}
	
	@Test
	public void keyFileIsReadOnlyForThisApplication() throws Exception {
		
		assertNull(license.getLicenseKeyFromFile());
		
		writeKeyFile("{\"license\":\"KEY-1\",\"application\":\"TEST_SIGNATURE\"}",
				"TEST_SIGNATURE");
		assertEquals("KEY-1", license.getLicenseKeyFromFile());
		
		// This file is readable, but its application field does not match the signature, so no key
		// is expected.
		writeKeyFile("{\"license\":\"KEY-1\",\"application\":\"OTHER\"}",
				"TEST_SIGNATURE");
		assertNull(license.getLicenseKeyFromFile());
		
		// This file is encrypted with another signature, so the TEST_SIGNATURE key can't turn it
		// back into the JSON.
		writeKeyFile("{\"license\":\"KEY-1\",\"application\":\"TEST_SIGNATURE\"}",
				"OTHER");
		assertNull(license.getLicenseKeyFromFile());
		
		writeKeyFile("not a key file");
		assertNull(license.getLicenseKeyFromFile());
	}
	
	@Test
	public void refusedKeyIsNotActivatedNorSaved() throws Exception {
		
		// This server answers {"response":{"status":"invalid"}} on any path not under /update/,
		// and version 2.0 under /update/.
		license.host = EssexTestSupport.startAppServer("2.0");
		
		assertFalse(license.doActivation("KEY-1"));
		assertEquals("invalid", license.getStatus());
		assertNull(EssexApp.settings.get("license"));
		
		EssexApp.settings.set("license", "KEY-2");
		license.checkValidate();
		assertFalse(license.isActivated());
		assertNull(license.getWorkingKey());
		
		assertEquals("2.0", license.getLatestVersion());
	}
	
	@Test
	public void unreachableHostIsNotActivatedAndHasNoVersion() throws Exception {
		
		// No server is expected at this address: the status stays undefined and the version is
		// null.
		license.host = "http://127.0.0.1:1";
		
		assertFalse(license.doActivation("KEY-1"));
		assertEquals(EssexLicenseStatus.STATUS_UNDEFINED, license.getStatus());
		assertFalse(license.isKeyValid("KEY-1"));
		assertNull(license.getLatestVersion());
	}
	
}
