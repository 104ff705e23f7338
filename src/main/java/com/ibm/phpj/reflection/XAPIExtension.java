/*
 * Reads an extension's id, class, name, version and functions, and records its dependencies as
 * name and version pairs.
 */
package com.ibm.phpj.reflection;

import java.util.Map;

public interface XAPIExtension {

	int getExtensionId();

	Class<?> getExtensionClass();

	String getExtensionName();

	XAPIFunction[] getFunctions();

	String getExtensionVersion();

	Map<String, String> getDependencies();

	void setDependencies(String name, String version);
}
