package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * Interface for managing extensions, extension information and extension functions.
 */
public interface ExtensionRegistry {

    /**
     * Returns information about all registered extensions.
     * @return all registered extension information.
     */
    public ExtensionInformation[] getExtensions();

    /**
     * Returns the ExtensionInformation instance for the given extension name.
     * @param name Name of the extension to retrieve.
     * @return ExtensionInformation instance, or null if not found.
     */
    public ExtensionInformation getExtensionInformation(String name);

    /**
     * Returns the Extension information instance for the given ID.
     * @param extensionId Internal extension ID.
     * @return ExtensionInformation instance, or NULL if none.
     */
    public ExtensionInformation getExtensionInformationById(int extensionId);

    /**
     * Returns all registered extension functions.
     */
    public FunctionInformation[] getFunctions();

    /**
     * Returns function information for a given function name (or null if not found).
     * @param name Extension function name to retrieve.
     */
    public FunctionInformation getFunction(String name);

    /**
     * Returns the FunctionInformation instance for a method.
     */
    public FunctionInformation loadFunctionInformation(Method method);

    /**
     * Returns information about a given extension.
     */
    public ExtensionInformation getExtensionInformation(Class<?> extensionClass);

    /**
     * Loads the extensions named in the given list.
     */
    public void loadExtensionsFromList(String[] extensionClassNames);

    /**
     * Loads all functions exposed by an extension class.
     * @param extensionClass Class whose functions/methods should be loaded.
     * @return ExtensionInformation instance containing all registered methods.
     */
    public ExtensionInformation loadExtensionClass(Class<?> extensionClass);

    /**
     * Loads an extension class by name.
     * @param extensionClassName Extension class that should be loaded.
     */
    public ExtensionInformation loadExtensionClassByName(String extensionClassName) throws ClassNotFoundException;

    /**
     * Makes a function available to PHP.
     * 
     * @param name Name of the function.
     * @param functionInformation Information about the function.
     */
    public void registerFunction(String name, FunctionInformation functionInformation);

    /**
     * Used to deregister a function.
     * 
     * @param name Function name to be removed.
     */
    public void unregisterFunction(String name);

    /**
     * Finds the extension ID for the given extension name, once an extension has been registered.
     * @param name Name of extension.
     * @return ID of the extension.
     */
    public int getExtensionId(String name);

    /**
     * Registers an extension with the given name.
     * @param name Name of extension to register.
     * @return ExtensionInformation instance
     */
    public ExtensionInformation registerExtension(String name);

    /**
     * Resolves the name of an extension, based on its internal ID.
     * @param extensionId ID of extension.
     * @return Name of the extension or NULL if not found.
     */
    public String getExtensionName(int extensionId);
    
    /**
     * Determines whether an extension is loaded.
     * @param name Extension name to query.
     */
    public boolean isExtensionLoaded(String name);

    /**
     * Returns the names of all loaded extensions.
     * @return Extension names of loaded extensions. 
     */
    public Set<String> getLoadedExtensions();

}
