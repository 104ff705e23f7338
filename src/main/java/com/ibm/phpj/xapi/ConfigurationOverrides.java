package com.ibm.phpj.xapi;

import java.util.Set;

/**
 * Property values given by the SAPI (e.g. -d name=value) that take precedence over php.ini.
 */
public interface ConfigurationOverrides {

	/**
	 * @return this object, so calls can be chained.
	 */
	ConfigurationOverrides setOverride(String propertyName, String propertyValue);

	String getOverride(String propertyName);

	boolean isOverridden(String propertyName);

	Set<String> getOverrideNames();
}
