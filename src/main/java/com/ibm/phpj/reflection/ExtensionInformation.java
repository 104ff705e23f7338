package com.ibm.phpj.reflection;

/**
 * Extension information filled in when an extension is registered.
 * 
 * The setters return this object so that calls can be chained.
 */
public interface ExtensionInformation extends XAPIExtension
{
    ExtensionInformation setExtensionName(String name);

    ExtensionInformation setExtensionId(int extensionId);

    ExtensionInformation setExtensionVersion(String version);

    ExtensionInformation setExtensionClass(Class<?> extensionClass);

    /**
     * Create information for a function; it is added with {@link #registerFunction}.
     */
    FunctionInformation createFunctionInformation();

    /**
     * Add a function to the extension.
     * 
     * @throws com.ibm.phpj.xapi.XAPIException if a function of that name is already registered.
     */
    void registerFunction(FunctionInformation functionInformation);

    /**
     * Remove the named function from the extension; an unknown name is ignored.
     */
    void unregisterFunction(String functionName);
}
