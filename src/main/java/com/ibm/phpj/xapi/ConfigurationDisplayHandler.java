package com.ibm.phpj.xapi;

/**
 * Gives the text shown for a configuration property (phpinfo, ini_get_all) in place of its stored
 * value.
 */
public interface ConfigurationDisplayHandler {

	/**
	 * @param original true for the value before any script changed it (the master value).
	 */
	String onDisplay(ConfigurationService configurationService, String sectionName, String propertyName, Object userData,
			boolean original);
}
