package com.syrevio.core;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings kept in a JSON file, saved at each change.
 */
public class EssexSettings {
	
	/** Settings file. */
	private File file;
	/** Loaded values. */
	private JSONObject values = new JSONObject();
	
	/**
	 * Load settings from file, if there is one.
	 * 
	 * @param file
	 */
	public EssexSettings(File file) {
		
		this.file = file;
		if (file.isFile()) {
			try {
				this.values = new JSONObject(FileUtils.readFileToString(file,
						"UTF-8"));
			} catch (Exception e) {
				EssexApp.logger.error(EssexApp.getStackTrace(e));
			}
		}
	}
	
	/**
	 * Value as string.
	 * 
	 * @param key
	 * @return value or null
	 */
	public String get(String key) {
		return this.values.optString(key, null);
	}
	
	/**
	 * Value as array.
	 * 
	 * @param key
	 * @return array or null
	 */
	public JSONArray getArray(String key) {
		return this.values.optJSONArray(key);
	}
	
	/**
	 * Set a string or an array and save the file.
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, Object value) {
		
		this.values.put(key, value);
		try {
			FileUtils.writeStringToFile(this.file, this.values.toString(2),
					"UTF-8");
		} catch (IOException e) {
			EssexApp.logger.error(EssexApp.getStackTrace(e));
		}
	}
	
}
