package com.syrevio.core;

/**
 * Texts shown to the user. No language files ship, so the default text is used.
 */
public class EssexLanguageBroker {
	
	/**
	 * Text for key.
	 * 
	 * @param key
	 * @param text default text
	 * @return text
	 */
	public static String getText(String key, String text) {
		return text;
	}
	
	/**
	 * Text for key with {0}-style arguments filled in.
	 * 
	 * @param key
	 * @param text default text
	 * @param args
	 * @return text
	 */
	public static String getText(String key, String text, Object[] args) {
		
		String result = getText(key, text);
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
	
}
