package com.ibm.phpj.xapi;

/**
 * Told about a configuration property's new value once it has been accepted.
 */
public interface ConfigurationNotificationHandler {

	void onChange(ConfigurationService configurationService, String propertyName, String propertyValue, Object userData);
}
