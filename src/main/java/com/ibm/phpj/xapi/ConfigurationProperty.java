package com.ibm.phpj.xapi;

/**
 * One configuration property: its value, the value before any user change, who may change it, and
 * the handlers told about updates and asked for its display text.
 */
public interface ConfigurationProperty {

	String getPropertyName();

	int getExtensionId();

	Object getUserData();

	ConfigurationAccess getPropertyAccess();

	String getPropertyValue();

	void setPropertyValue(String value, ConfigurationAccess callerAccess);

	void restorePropertyValue(ConfigurationAccess callerAccess);

	boolean backoutLastSet();

	String getOriginalPropertyValue();

	Boolean isModified();

	Boolean isEvaluateOnSet();

	ConfigurationUpdateHandler getUpdateHandler();

	ConfigurationDisplayHandler getDisplayHandler();

	void setDisplayHandler(ConfigurationDisplayHandler callback);

	void setUpdateHandler(ConfigurationUpdateHandler callback);

	void addNotificationHandler(ConfigurationNotificationHandler callback);

	ConfigurationNotificationHandler[] getNotificationHandlers();

	void removeNotificationHandler(ConfigurationNotificationHandler callback);

}
