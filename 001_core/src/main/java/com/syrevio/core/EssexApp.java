package com.syrevio.core;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Application wide names, home folder, log, settings and system helpers.
 */
public class EssexApp {
	
	/** Application name. */
	public static String appName;
	/** Application name with its edition. */
	public static String appDetailName;
	/** Running version. */
	public static String appVersion;
	/** Signature of the application at the app server. */
	public static String appSignature;
	/** Location of the running jar or classes folder. */
	public static String appWorkingFolder;
	/** Home folder of the application, ~/.name */
	public static String appHomePath;
	/** Log file. */
	public static String logPath;
	/** Settings kept in the home folder. */
	public static EssexSettings settings;
	/** App logger, writes to the log file. */
	public static Logger logger;
	
	/**
	 * Make the home folder, open the log and load the settings.
	 * 
	 * @param name
	 */
	public static void init(String name) {
		
		appHomePath = System.getProperty("user.home") + File.separator + "." + name;
		new File(appHomePath).mkdirs();
		logPath = appHomePath + File.separator + name + ".log";
		
		logger = Logger.getLogger(name);
		logger.removeAllAppenders();
		logger.setLevel(Level.DEBUG);
		try {
			logger.addAppender(new FileAppender(new PatternLayout(
					"%d %-5p %m%n"), logPath));
		} catch (IOException e) {
			throw new RuntimeException("Can not open log " + logPath, e);
		}
		
		settings = new EssexSettings(new File(appHomePath, "settings.json"));
	}
	
	/**
	 * Folder that holds the running jar, or the classes folder itself.
	 * 
	 * @return path
	 */
	public static String getJarWorkingFolder() {
		
		File location = new File(URLDecoder.decode(appWorkingFolder,
				StandardCharsets.UTF_8));
		return location.isDirectory() ? location.getPath() : location.getParent();
	}
	
	/**
	 * MD5 of the network hardware address, of the host name where there is none.
	 * 
	 * @return ident
	 */
	public static String getHardwareUniqueIdent() {
		
		String ident = "";
		try {
			ident = InetAddress.getLocalHost().getHostName();
			for (NetworkInterface ni : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				if (address != null && address.length > 0) {
					ident = Hex.encodeHexString(address);
					break;
				}
			}
		} catch (IOException e) {
			logger.error(getStackTrace(e));
		}
		return DigestUtils.md5Hex(ident);
	}
	
	/**
	 * Random user ident, made once and kept in settings.
	 * 
	 * @return ident
	 */
	public static String getUserUniqeIdent() {
		
		String uuid = settings.get("uuid");
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			settings.set("uuid", uuid);
		}
		return uuid;
	}
	
	/** Is it Windows */
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("win");
	}
	
	/** Is it Mac OS */
	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().contains("mac");
	}
	
	/** Is it Linux or another Unix */
	public static boolean isUnix() {
		String os = System.getProperty("os.name").toLowerCase();
		return os.contains("nix") || os.contains("nux") || os.contains("aix");
	}
	
	/**
	 * Open file with the system's own opener.
	 * 
	 * @param file
	 */
	public static void systemOpenFile(File file) {
		
		String[] command;
		if (isWindows()) {
			command = new String[] { "cmd", "/c", "start", "", file.getPath() };
		} else if (isMac()) {
			command = new String[] { "open", file.getPath() };
		} else {
			command = new String[] { "xdg-open", file.getPath() };
		}
		
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			logger.error(getStackTrace(e));
		}
	}
	
	/**
	 * Decode Base64 then decrypt AES keyed by the MD5 of the app signature.
	 * 
	 * @param content
	 * @return decrypted text
	 * @throws GeneralSecurityException
	 */
	public static String base64AesDecrypt(String content)
			throws GeneralSecurityException {
		
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(DigestUtils.md5(appSignature), "AES"));
		return new String(cipher.doFinal(Base64.decodeBase64(content.trim())));
	}
	
	/**
	 * MD5 of the app signature.
	 * 
	 * @return hex
	 */
	public static String getMd5Signature() {
		return DigestUtils.md5Hex(appSignature);
	}
	
	/**
	 * Stack trace as text.
	 * 
	 * @param e
	 * @return trace
	 */
	public static String getStackTrace(Throwable e) {
		
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
	
	/**
	 * Join strings with separator.
	 * 
	 * @param parts
	 * @param separator
	 * @return joined
	 */
	public static String strJoin(String[] parts, String separator) {
		return String.join(separator, parts);
	}
	
	/**
	 * Text after the last dot of a file name.
	 * 
	 * @param name
	 * @return extension
	 */
	public static String getExtension(String name) {
		return FilenameUtils.getExtension(name);
	}
	
}
