package com.ibm.phpj.xapi;

import com.ibm.phpj.xapi.array.XAPIArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * Interface to the services available for recording and retrieving configuration settings.
 */
public interface ConfigurationService extends LifeCycleListener
{
    /**
     * Returns the settings object. The typed getters below read single values by section name and
     * property name.
     */
    ConfigurationSettings getConfigurationSettings();

    String getPlatformModuleSuffix();

    /**
     * Constants are held as ScriptVariables and are read back through getConstants.
     */
    void setConstants(ScriptVariables v);

    ScriptVariables getConstants();

    /**
     * The default section name can be changed through setDefaultSectionName.
     */
    String getDefaultSectionName();
    
    void setDefaultSectionName(String defaultSectionName);
    
    String[] getExtensionNames();
    
    /**
     * This overload narrows the returned names to one XAPIExtensionType. The overload above takes
     * no type.
     */
    String[] getExtensionNames(XAPIExtensionType extensionType);
    
    /**
     * @return the extension directory (relative to install root) E.g. "ext"
     */
    String getExtensionDirectoryPath();
    
    /**
     * Lists every section name, while countSections gives only how many sections are registered.
     */
    String[] getAllSectionNames();
    
    /**
     * Set a configuration setting which overrides the INI files.
     */
    void setOverride(String name,String value);
    /**
     * The override getters return boxed types, so a caller must allow for null before unboxing.
     * getOverride returns any override as a string. isOverridden checks a name against the values
     * set through setOverride, which take precedence over the INI files.
     */
    String getStringOverride(String name);
    Boolean getBooleanOverride(String name);
    Integer getIntegerOverride(String name);
    Double getDoubleOverride(String name);
    /**
     * Takes a property name, as the override getters do; no section name is involved.
     */
    boolean isOverridden(String property);
    
    /**
     * Returns the setting which overrides the INI settings as a string.
     */
    String getOverride(String name);

    /**
     * Return a Set<String> of the current overrides.
     * @return The names of the current overrides.
     */
    Set<String> getOverrideNames();
    
    /**
     * Returns true if execution has timed out
     */
    boolean isTimedOut();
    
    /**
     * Extensions should call this method when the timeout has been handled.
     */
    void notifyTimeoutHandled();
    
    /**
     * Notify that the timeout handling is disabled.
     */
    void notifyTimeoutDisabled();

    /**
     * Return the configured time limit.
     * 
     * @return The configured time limit in seconds.
     */
    int getTimeLimit();
    
    /**
     * Set the time limit (in seconds).
     * 
     * @param timeLimit
     */
    void setTimeLimit( int timeLimit );
    
    /**
     * Get the value of a string property from the php.ini (by section and property name)
     */
    String getStringProperty(String sectionName,String propertyName);
    
    /**
     * Check if there is a property or section display callback used to return user visible values.
     */
    boolean hasDisplayCallback(String sectionName,String propertyName);

    /**
     * Get the value of a property for display, if a section display callback is registered, or a property
     * display callback is registered, the property value returned by that callback will be returned rather
     * than the property value.  If there is no registered callback, then the property value is returned.
     */    
    String getStringPropertyForDisplay(String sectionName,String propertyName);

    /**
     * Get the original property for optional use by section/property display callback.
     */
    String getOriginalStringProperty(String sectionName,String propertyName);

    /**
     * Get the original property for display, use the registered display callback if present.
     */
    String getOriginalStringPropertyForDisplay(String sectionName,String propertyName);
    
    /**
     * Get the value of a boolean property from the php.ini (by section and property name)
     */
    Boolean getBooleanProperty(String sectionName,String propertyName);
    
    /**
     * Get the value of a integer property from the php.ini (by section and property name)
     */
    Integer getIntegerProperty(String sectionName,String propertyName);
    
    /**
     * Get the value of a double property from the php.ini (by section and property
     * name)
     */
    Double getDoubleProperty(String sectionName,String propertyName);
    
    /**
     * Add a section with the specified name.
     */
    ConfigurationSection addSection(String sectionName);
    
    /**
     * Register a string property for the specified section/property.
     */
    void registerStringProperty(String sectionName,String propertyName,String defaultValue,int changeable_mask,Boolean phpinioptional,ConfigurationAccess access,ConfigurationUpdateHandler updateHandler,ConfigurationDisplayHandler displayHandler,Object userData);

    /**
     * Register a boolean property for the specified section/property.
     */
    void registerBooleanProperty(String sectionName,String propertyName,Boolean defaultValue,int changeable_mask,ConfigurationAccess access,ConfigurationUpdateHandler updateHandler,ConfigurationDisplayHandler displayHandler,Object userData);

    /**
     * Register a integer property for the specified section/property.
     */
    void registerIntegerProperty(String sectionName,String propertyName,Integer defaultValue,int changeable_mask,ConfigurationAccess access,ConfigurationUpdateHandler updateHandler,ConfigurationDisplayHandler displayHandler,Object userData);

    /**
     * Register a integer property for the specified section/property.
     */
    void registerIntegerProperty(String sectionName,String propertyName,String defaultValue,int changeable_mask,ConfigurationAccess access,ConfigurationUpdateHandler updateHandler,ConfigurationDisplayHandler displayHandler,Object userData);

    /**
     * Register a double property for the specified section/property.
     */
    void registerDoubleProperty(String sectionName,String propertyName,Double defaultValue,int changeable_mask,ConfigurationAccess access,ConfigurationUpdateHandler updateHandler,ConfigurationDisplayHandler displayHandler,Object userData);
    
    /**
     * Unregister the properties registered for the specified module.
     */
    void unregisterPropertiesForModule(int moduleIdentifier);
    
    /**
     * Check is a property associated with the specified key and section name has been registered.
     */
    boolean isRegistered(String sectionName,String propertyName);
    
    /**
     * Update the property for the specified section/property.
     * 
     * @return <code>true</code> if the property was set.
     */
    boolean setStringProperty(String sectionName,String propertyName,String value,ConfigurationAccess access);
    /**
     * These follow the same contract as setStringProperty and return true if the property was set.
     * The values are boxed, so null can be passed as the value. The access argument is passed
     * through to each setter as given.
     */
    boolean setBooleanProperty(String sectionName,String propertyName,Boolean value,ConfigurationAccess access);
    boolean setIntegerProperty(String sectionName,String propertyName,Integer value,ConfigurationAccess access);
    boolean setDoubleProperty(String sectionName,String propertyName,Double value,ConfigurationAccess access);
    
    /**
     * Restore the default property value.
     */
    void restoreProperty(String sectionName,String propertyName,ConfigurationAccess access);
    
    /**
     * The number of sections currently registered.
     */
    int countSections();
    
    /**
     * Reads all properties of one section as a map. getPropertiesForExtension narrows the same
     * lookup to one int extension identifier.
     */
    Map<String,ConfigurationProperty> getProperties(String sectionName);
    /**
     * The int is an extension identifier; unregisterPropertiesForModule likewise takes an int
     * module identifier.
     */
    Map<String,ConfigurationProperty> getPropertiesForExtension(String sectionName,int extension);
    
    /**
     * Remove a property, for use from extension data callbacks.
     */
    void removeProperty(String sectionName,String propertyName);
    
    /**
     * Remove a section, for use from extension data callbacks. 
	 */
    void removeSection(String sectionName);
    
    /**
     * Get a string describing the configuration service (E.g. the INI configuration file name).
     */
    String getConfigurationName();
    
    
    /**
     * Declares no checked exception, unlike the single-file, URL and stream loaders, so an
     * IOException cannot propagate out of it.
     */
    void loadConfigurationService(String[] fileNames);
    /**
     * The file, URL and stream loaders each declare IOException, so a caller must handle read
     * failures.
     */
    void loadConfigurationFile(String fileName)
        throws IOException;
    void loadConfigurationURL(URL url)
        throws IOException;
    void loadConfigurationStream(InputStream inputStream)
    	throws IOException;
    
    /**
     * Two overloads exist. This one returns an XAPIArray. The one below takes returnTypes and
     * returns Object[] instead. Both need a VariableService and declare IOException.
     */
    XAPIArray parseIniFile(String sourceText,boolean processSections,VariableService variableService)
        throws IOException;
    Object[] parseIniFile(String sourceText,boolean processSections,VariableService variableService,boolean returnTypes)
        throws IOException;
    
    /**
     * Get a display handler which implements the PHP 0/1 display behaviour
     */
    ConfigurationDisplayHandler getConfigurationDisplayBooleanHandler();
    
    /**
     * Get a display handler which implements the PHP HTML/non-HTML display behaviour
     */
    ConfigurationDisplayHandler getConfigurationDisplayLinksHandler();

    /**
     * Return the PHP configuration file version string.
     * 
     * @return The version string.
     */
    String getConfigurationVersion();
}
