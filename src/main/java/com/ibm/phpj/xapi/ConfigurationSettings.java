package com.ibm.phpj.xapi;

/**
 * Settings the SAPI gives the runtime before it is created (its name, and whether output is HTML),
 * and the version strings the runtime reports.
 */
public interface ConfigurationSettings {

	/**
	 * @return the SAPI name php_sapi_name() returns (e.g. "cli"), or null if none was set.
	 */
	String getSAPIName();

	void setSAPIName(String sapiName);

	/**
	 * @return the name phpinfo() shows as "Server API", or null if none was set.
	 */
	String getSAPIPrettyName();

	void setSAPIPrettyName(String sapiPrettyName);

	boolean isHtmlOutput();

	void setHtmlOutput(boolean htmlOutput);

	String getPHPVersion();

	String getZendVersion();

	String getRuntimeDriverName();

	String getRuntimeVersion();
}
