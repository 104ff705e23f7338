/*
 * Declares how a section stores and changes its properties. It can register a property with its
 * access, handlers and user data, set or restore a value under a caller's access, and back out the
 * last set. It can also list or drop all properties of one extension by its id.
 */
package com.ibm.phpj.xapi;

import java.util.HashSet;
import java.util.Map;

/**
 * A named section of the configuration (e.g. "PHP") holding its properties by name.
 */
public interface ConfigurationSection {

	String getSectionName();

	void setSectionName(String name);

	void removeProperty(String propertyName);

	/**
	 * evaluateOnSet is a Boolean object rather than a primitive, so a caller may pass null as well
	 * as true or false.
	 */
	void registerProperty(String propertyName, String propertyValue, int extensionId, Boolean evaluateOnSet, ConfigurationAccess propertyAccess, ConfigurationUpdateHandler updateHandler, ConfigurationDisplayHandler displayHandler, Object userData);

	void setProperty(String propertyName, String propertyValue, ConfigurationAccess callerAccess);

	HashSet<ConfigurationProperty> getPropertiesForModule(int extensionId);

	void unregisterPropertiesForModule(int extensionId);

	void restoreProperty(ConfigurationService configurationService, String propertyName, ConfigurationAccess callerAccess);

	void restoreAllProperties(ConfigurationService configurationService);

	void backoutLastSet(String propertyName);

	Map<String, ConfigurationProperty> getProperties();

	String[] getPropertyNames();

	ConfigurationProperty getProperty(String propertyName);

}
