package com.quadalix.utils;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Holds the settings of the library, loaded once from the classpath resource BHUtils.properties.
 */
public class BHUtils {
	private static Logger objLogger= Logger.getLogger(BHUtils.class);
	static private BHUtils instance;
	private Properties m_objProperties = new Properties();

	static synchronized public BHUtils getInstance() {
		if (instance == null) {
			instance = new BHUtils();
			try (InputStream in = BHUtils.class.getResourceAsStream("/BHUtils.properties")) {
				instance.m_objProperties.load(in);
			} catch (Exception e) {
				objLogger.fatal("BHUtils:getInstance:cannot read BHUtils.properties "+e);
			}
		}
		return instance;
	}

	/**
	 * @return the setting, or null when it is absent
	 */
	public static String getProperty(String strName) {
		return getInstance().m_objProperties.getProperty(strName);
	}

	/**
	 * Decodes a password of the settings, as encoded by the PasswordService command.
	 */
	public static String decode(String strText) {
		return PasswordService.getInstance().decode(strText);
	}
}
