package com.ibm.phpj.xapi;

import java.util.Set;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;

/**
 * Loads extensions into a runtime and registers their functions and classes. The request events
 * are passed on to each loaded extension instance.
 */
public interface ExtensionManager extends LifeCycleListener {

	ExtensionInformation[] getExtensions();

	FunctionInformation[] getFunctions();

	/**
	 * @return the information of the named function, or null if no extension registers it.
	 */
	FunctionInformation getFunction(String functionName);

	ExtensionInformation getExtensionInformation(String extensionName);

	ExtensionInformation getExtensionInformation(Class<?> extensionClass);

	ExtensionInformation getExtensionInformationById(int extensionId);

	/**
	 * Loads an extension class (annotated with XAPIExtension), creates its instance and adds its
	 * functions to the runtime.
	 * @return null if an extension of the same name was already loaded.
	 */
	ExtensionInformation loadExtensionClass(Class<?> extensionClass);

	void loadExtensionsFromList(String[] extensionClasses);

	void registerFunction(String name, FunctionInformation functionInfo);

	void unregisterFunction(String functionName);

	/**
	 * Registers alias as a further name of an existing function, listed under the extension
	 * aliasExtensionName.
	 */
	void registerFunctionAlias(String functionName, String alias, String aliasExtensionName);

	int getExtensionId(String extensionName);

	String getExtensionName(int extensionId);

	ExtensionInformation registerExtension(String extensionName);

	boolean isExtensionLoaded(String extensionName);

	/**
	 * @return the extension's instance, or null if its class does not implement Extension.
	 */
	Extension getExtensionInstance(int extensionId);

	void setExtensionInstance(int extensionId, Extension extensionInstance);

	Set<String> getLoadedExtensions();

	XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] interceptedOperations);

	XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] interceptedOperations, XAPIClassCallbackType[] classInterceptedOperations);

	XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] interceptedOperations, int extensionId);

	XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] interceptedOperations, XAPIClassCallbackType[] classInterceptedOperations, int extensionId);

	void registerPreparedClass(XAPIClass xapiClass, int extensionId);

	XAPIClass getXAPIClass(String className);

	Set<XAPIClass> getXAPIClasses();
}
