package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * The ExtensionRegistry manages the list of registered extensions.
 * Extensions are always known by their name (e.g. zend standard is known as "core") or
 * their id (an integer handle).
 * This registry is also used to manage user-defined functions. User-defined functions
 * are always "registered" to the "user" extension.
 */
public interface ExtensionRegistry {
	
	/**
	 * Returns ExtensionInformation about the extensions.
	 * @return ExtensionInformation[]
	 */
	public ExtensionInformation [] getExtensions();
	
	/**
	 * Returns extension information for the given name.
	 * @param name
	 * @return ExtensionInformation
	 */
	public ExtensionInformation getExtensionInformation(String name);
	
	/**
	 * Returns extension information for the given id.
	 * @param id
	 * @return ExtensionInformation
	 */
	public ExtensionInformation getExtensionInformationById(int id);
	
	/**
	 * Returns information for the available functions.
	 * @return FunctionInformation[]
	 */
	public FunctionInformation [] getFunctions();
	
	/**
	 * Returns information for a function based on it's name.
	 * @param name
	 * @return FunctionInformation
	 */
	public FunctionInformation getFunction(String name);
	
	/**
	 * Adds the information for the specified user function to the extension registry.
	 * @param javaMethod
	 * @return FunctionInformation
	 */
	public FunctionInformation loadFunctionInformation(Method javaMethod);
	
	/**
	 * Returns information for the extension based on the classpath of the specified
	 * class.
	 * @param definingClass
	 * @return
	 */
	public ExtensionInformation getExtensionInformation(Class<?> definingClass);
	
	/**
	 * Loads extensions based on the list of class names.
	 * @param loadList
	 */
	public void loadExtensionsFromList(String [] loadList);

	/**
	 * Loads the extension for the provided class. This creates an instance
	 * of the class and invokes it's load method.
	 * @param definingClass
	 * @return
	 */
	public ExtensionInformation loadExtensionClass(Class<?> definingClass);
	
	/**
	 * Loads extensions based on the fully-qualified class name provided.
	 * @param className
	 * @return ExtensionInformation
	 * @throws ClassNotFoundException
	 */
	public ExtensionInformation loadExtensionClassByName(String className) throws ClassNotFoundException;

	/**
	 * Adds the function information to the registry
	 * @param name
	 * @param functionInformation
	 */
	public void registerFunction(String name, FunctionInformation functionInformation);
	
	/**
	 * Removes the function information from the registry based on the function name
	 * @param name
	 */
	public void unregisterFunction(String name);
	
	/**
	 * Gets the extension id based on the extension name.
	 * @param name
	 * @return extension id
	 */
	public int getExtensionId(String name);
	
	/**
	 * Adds information for this extension to the registry.
	 * If the information exists it is updated.
	 * @param name
	 * @return ExtensionInformation
	 */
	public ExtensionInformation registerExtension(String name);
	
	/**
	 * Get the extension name based on its id.
	 * @param extensionId
	 * @return extension name
	 */
	public String getExtensionName(int extensionId);
	
	/**
	 * Returns a boolean value that indicates whether the specified extension is loaded.
	 * @param extension
	 * @return boolean_value
	 */
	public boolean isExtensionLoaded(String extension);
	
	/**
	 * Returns the names of the current loaded extensions.
	 * @return Set<String>
	 */
	public Set<String> getLoadedExtensions();
	
	/**
	 * Registers a function alias to the specified function for the package. "core" will be used
	 * as the package for the alias.
	 * @param origName
	 * @param alias
	 */
	public void registerFunctionAlias(String origName, String alias);
	
	/**
	 * Registers a function alias to the specified function for the package.
	 * @param origName
	 * @param alias
	 * @param packageName
	 */
	public void registerFunctionAlias(String origName, String alias, String packageName);
	
	/**
	 * Removes the function alias for the specified function under the specified package name.
	 * @param origName
	 * @param alias
	 */
	public void unregisterFunctionAlias(String origName, String alias);
	

}
