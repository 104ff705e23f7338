package com.ibm.phpj.xapi;

/**
 * Called when a configuration property is set, after the new value is stored.
 */
public interface ConfigurationUpdateHandler {

	/**
	 * @return false to refuse the value; the previous value is then restored.
	 */
	boolean onUpdate(ConfigurationService configurationService, String propertyName, String propertyValue, Object userData,
			ConfigurationStage stage);
}
