package com.syrevio.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * License checker and activator at app server.
 */
public class EssexLicense {
	
	/** Singleton object. */
	private static EssexLicense _instance = null;
	/** App server URI with API. Licence key activations or updates checks. */
	public String host = "http://app-server.example";
	/** Key to store in settings. */
	private String licenseSettingsKey = "license";
	/** App logger */
	private Logger logger = EssexApp.logger;
	/** Key of work. */
	private String workingKey;
	/** is license from file. */
	private boolean isLicenseFile = false;
	/** If there is no internet connection. */
	private boolean isNoNetwork = false;
	/** Current status. */
	private String currentStatus =  EssexLicenseStatus.STATUS_UNDEFINED;
	/** Connection timeout time. */
	private Integer defaultTimeout = 10000; // 10 sec by default
	
	/**
	 * License checker and activator at app server.
	 * 
	 * @return instance
	 */
	public static EssexLicense getInstance() {
		
		if (_instance == null) {
			_instance = new EssexLicense();
		}
		
		return _instance;
	}
	
	/**
	 * License key stored in a key file next to the jar.
	 * 
	 * @return key
	 */
	public String getLicenseKeyFromFile() {
		
		/*
		 * format: JSON object with "license" and "application" fields,
		 * "application" must match the app signature
		 */
		String keyFileName = this.getExpectedKeyFileName();
		
		String exePath = EssexApp.getJarWorkingFolder();
		File licenseKeyFile = new File(exePath, keyFileName);
		
		logger.debug("Check for license key file at: " + licenseKeyFile.getPath());
		
		if (licenseKeyFile.exists() == true && licenseKeyFile.isFile() == true) {
			/* ok */
		} else {
			/* nothing to do */
			return null;
		}
		
		if (licenseKeyFile.canRead() == false) {
			logger.error("License key file was found but is not readable "
					+ licenseKeyFile.getPath());
			return null;
		}
		
		try {
			
			// file is encrypted so we should decode it
			String encryptedContent = FileUtils.readFileToString(licenseKeyFile);
			
			// files stored with AES encryption
			String decrypted = EssexApp.base64AesDecrypt(encryptedContent);
			
			logger.debug("Decoded license file");
			
			JSONObject licenseFile = new JSONObject(decrypted);
			
			if (licenseFile.has("license") == false 
					|| licenseFile.has("application") == false) {
				logger.error("Provided license key file has wrong structure, no license/application found");
				return null;				
			}
			
			String application = licenseFile.getString("application");
			
			if (EssexApp.appSignature.equals(application) == false) {
				logger.error("Provided license key file has wrong application signature");
				return null;
			}
			
			String licenseKey = licenseFile.getString("license");
			
			logger.debug("Using license key from file");
			
			return licenseKey;
			
		} catch (Exception e) {
			logger.error(EssexApp.getStackTrace(e));
		}
		
		return null;
	}
	
	/**
	 * Status getter
	 * 
	 * @return string
	 */
	public String getStatus() {
		
		return this.currentStatus;
	}
	
	/**
	 * Expected name of key name should be looking for.
	 * 
	 * @return file name
	 */
	public String getExpectedKeyFileName() {
		
		return "el" + EssexApp.getMd5Signature().substring(0, 8) + ".key";
	}
	
	/**
	 * Is activated key on this machine.
	 * 
	 * @return boolean
	 */
	public boolean isActivated() {
		
		// we are in offline mode, so we process work key as valid one
		if (this.workingKey != null && this.isNoNetwork == true)
			return true;
		
		if (this.currentStatus.equals(EssexLicenseStatus.STATUS_ACTIVATED))
			return true;
		
		return false;
	}
	
	/**
	 * Check app key at app server.
	 */
	public void checkValidate() {
		
		String keyFromFile = this.getLicenseKeyFromFile();
		String keyFromSettings = EssexApp.settings.get(this.licenseSettingsKey);
		String status;
		
		this.logger.debug("Key from file: " + (keyFromFile != null)
				+ ", key from settings: " + (keyFromSettings != null));
		
		if (keyFromFile != null) {
			
			status = this.getKeyStatus(keyFromFile);
			
			if (this.isStatusValid(status) == true) {
				
				this.workingKey = keyFromFile;
				this.currentStatus = status;
				return;
				
			} else {
				this.logger.error("Invalid status for key from file: " + status);
			}
		}
		
		if (keyFromSettings != null) {
			
			status = this.getKeyStatus(keyFromSettings);
			
			if (this.isStatusValid(status) == true) {
				
				this.workingKey = keyFromSettings;
				this.currentStatus = status;
				return;
				
			} else {
				this.logger.error("Invalid status for key from settings: " + status);
			}
		}
		
		this.logger.debug("No valid key found to check validation");
	}
	
	/**
	 * Get current license key that were found and passed successful validation
	 * 
	 * @return
	 */
	public String getWorkingKey() {
		return this.workingKey;
	}
	
	/**
	 * Status is really valid to work with
	 * 
	 * @param status
	 * @return
	 */
	public boolean isStatusValid(String status) {
		return EssexLicenseStatus.STATUS_ACTIVATED.equals(status) ? true : false;
	}
	
	/**
	 * Is key valid
	 * 
	 * @param key
	 * @return
	 */
	public boolean isKeyValid(String key) {
		String status = this.getKeyStatus(key);
		return this.isStatusValid(status);
	}
	
	/**
	 * Get key status from app server.
	 * 
	 * @param key
	 * @return
	 */
	public String getKeyStatus(String key) {
		
		String uri = this.host + "/validate/" + EssexApp.appSignature;
		
		logger.info("Getting key status at " + uri);
		
		JSONObject response = this.post(uri, key);
		
		String status;
		
		try {
			
			if (response != null) {
				status = response.getString("status");
				logger.debug("Key has status: " + status);
				return status;
			}
			
		} catch (Exception e) {
			logger.error(EssexApp.getStackTrace(e));
		}
		
		return EssexLicenseStatus.STATUS_UNDEFINED;
	}
	
	/**
	 * Activate key at app server.
	 * 
	 * @param key
	 * @return result
	 */
	public boolean doActivation(String key) {
		
		String uri = this.host + "/activation/" + EssexApp.appSignature;
		
		logger.info("Calling " + uri);
		
		this.currentStatus = EssexLicenseStatus.STATUS_UNDEFINED;
		
		JSONObject response = this.post(uri, key);
		
		if (response == null)
			return false;
		
		try {
			
			this.currentStatus = response.getString("status");
			
			if (this.currentStatus.equals(EssexLicenseStatus.STATUS_ACTIVATED) ||
			    this.currentStatus.equals(EssexLicenseStatus.STATUS_WAITING_FOR_ACTIVATION)) {
				
				logger.debug("License has been activated successfully");
				
				EssexApp.settings.set(this.licenseSettingsKey, key);
			}
			
		} catch (Exception e) {
			logger.error(EssexApp.getStackTrace(e));
		}
		
		return this.isActivated();
	}
	
	/**
	 * Get latest version.
	 * 
	 * @return latest version
	 */
	public String getLatestVersion() {
		
		String uri = this.host + "/update/" + EssexApp.appSignature;
		
		JSONObject response = this.get(uri);
		
		try {
			return response.getString("version");
		} catch (Exception e) {
			logger.error(EssexApp.getStackTrace(e));
		}
		
		return null;
	}
	
	/**
	 * Remote GET call, the answer is the "response" object of the returned JSON.
	 * 
	 * @param uri
	 * @return json object
	 */
	public JSONObject get(String uri) {
		
		try {
			
			logger.info("GET request init");
			
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(this.defaultTimeout);
			conn.setReadTimeout(this.defaultTimeout);
			
			conn.setRequestProperty("User-Agent", EssexApp.appName
					+ " " + EssexApp.appVersion);
			
			return _connection(conn);
			
		} catch (UnknownHostException e) {
			logger.error("Bad host");
			logger.error(EssexApp.getStackTrace(e));
			this.isNoNetwork = true;
		} catch (MalformedURLException e) {
			logger.error(EssexApp.getStackTrace(e));
		} catch (IOException e) {
			logger.error(EssexApp.getStackTrace(e));
		}
		
		return null;
		
	}
	
	/**
	 * Remote POST call, the answer is the "response" object of the returned JSON.
	 * 
	 * @param uri
	 * @param key
	 * @return json object
	 */
	public JSONObject post(String uri, String key) {
		
		try {
			
			logger.info("POST request init");
			
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(this.defaultTimeout);
			conn.setReadTimeout(this.defaultTimeout);
			conn.setDoOutput(true);
			conn.setAllowUserInteraction(false);
			
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("User-Agent", EssexApp.appName
					+ " " + EssexApp.appVersion);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			
			// base 64 encoded in case of garbage input
			byte[] encodedBytes = Base64.encodeBase64(key.getBytes());
			String license_key = new String(encodedBytes);
			
			String input = "key=" + license_key;
			input += "&uhid=" + EssexApp.getHardwareUniqueIdent();
			input += "&uuid=" + EssexApp.getUserUniqeIdent();
			
			logger.debug("POST args: " + input.replace("key=" + license_key, "key=***"));
			
			OutputStream os = conn.getOutputStream();
			os.write(input.getBytes());
			os.flush();
			
			return _connection(conn);
			
		} catch (UnknownHostException e) {
			logger.error(EssexApp.getStackTrace(e));
			this.isNoNetwork = true;
		} catch (SocketTimeoutException e) {
			logger.error(EssexApp.getStackTrace(e));
			this.isNoNetwork = true;
		} catch (MalformedURLException e) {
			logger.error(EssexApp.getStackTrace(e));
		} catch (IOException e) {
			logger.error(EssexApp.getStackTrace(e));
		}
		
		return null;
		
	}
	
	/**
	 * Actual connection details.
	 * 
	 * @param conn
	 * @return response
	 */
	private JSONObject _connection(HttpURLConnection conn) {
		
		try {
			InputStream is = null;
			
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			} else {
				logger.error("Bad response code: " + conn.getResponseCode());
				is = conn.getErrorStream();
			}
			
			if (is == null)
				return null;
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			String output;
			output = br.readLine();
			
			logger.info("Remote request response: " + output);
			
			conn.disconnect();
			
			// output must be json with specific format
			try {
				JSONObject json = new JSONObject(output);
				return json.getJSONObject("response");
			} catch (JSONException e) {
				logger.error(EssexApp.getStackTrace(e));
			}
			
		} catch (IOException e) {
			logger.error(EssexApp.getStackTrace(e));
		}
		
		return null;
	}
	
}
