/*
 * Collects the description of one extension: its name, id, version, implementing class, dependency
 * pairs and the functions it registers. Functions are kept in a map keyed by function name, so
 * each name can be registered once and later removed by name, while getFunctions copies the
 * current values into a fresh array.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.HashMap;
import java.util.Map;

public final class ExtensionInformationImpl implements ExtensionInformation {

	private String extensionName;

	/**
	 * Keyed by getFunctionName() at registration; HashMap ordering means getFunctions returns
	 * entries in no defined order.
	 */
	private Map<String, FunctionInformation> functions;

	private Map<String, String> dependencies;

	/**
	 * Starts at 0 until setExtensionId is called.
	 */
	private int extensionId = DEFAULT_EXTENSION_ID;

	private String extensionVersion;

	private Class<?> extensionClass = null;

	private static final int DEFAULT_EXTENSION_ID = 0;

	public ExtensionInformationImpl() {
		functions = new HashMap<String, FunctionInformation>();
		dependencies = new HashMap<String, String>();
	}

	@Override
	public ExtensionInformation setExtensionName(String name) {
		this.extensionName = name;
		return this;
	}

	@Override
	public String getExtensionName() {
		return this.extensionName;
	}

	@Override
	public FunctionInformation createFunctionInformation() {
		return new FunctionInformationImpl();
	}

	@Override
	public XAPIFunction[] getFunctions() {
		return functions.values().toArray(new XAPIFunction[0]);
	}

	@Override
	public int getExtensionId() {
		return extensionId;
	}

	@Override
	public ExtensionInformation setExtensionId(int extensionId) {
		this.extensionId = extensionId;
		return this;
	}

	@Override
	public ExtensionInformation setExtensionVersion(String version) {
		this.extensionVersion = version;
		return this;
	}

	@Override
	public String getExtensionVersion() {
		return this.extensionVersion;
	}

	@Override
	public ExtensionInformation setExtensionClass(Class<?> extensionClass) {
		this.extensionClass = extensionClass;
		return this;
	}

	@Override
	public Class<?> getExtensionClass() {
		return this.extensionClass;
	}

	@Override
	public void registerFunction(FunctionInformation functionInformation) {
		String functionName = functionInformation.getFunctionName();

		// A second registration under the same name throws AlreadyRegistered and leaves the first
		// entry in place.
		if (functions.containsKey(functionName)) {
			// function already registered!
			throw new XAPIException(XAPIExceptionCode.AlreadyRegistered,
					"Function already registered [" + functionName + "]");
		}

		functions.put(functionName, functionInformation);
	}

	@Override
	public void setDependencies(String depKey, String depValue) {
		// A repeated key replaces the earlier value.
		dependencies.put(depKey, depValue);
	}

	@Override
	public Map<String, String> getDependencies() {
		// Returns the live map, so changes made by the caller alter this extension's dependencies.
		return this.dependencies;
	}

	@Override
	public void unregisterFunction(String functionName) {

		// An unknown name is ignored without error.
		if (functions.containsKey(functionName)) {
			functions.remove(functionName);
		}

	}
}
