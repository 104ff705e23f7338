package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

/**
 * The Configuration Handler implements functionality to interact with
 * the PHP configuration subsystem.  It allows extensions to view,
 * update and optionally register configuration table entries as 
 * part of the PHP configuration file.
 */

public class XAPICConfigurationHandler implements XAPICCallbackHandler,
                                                  ConfigurationUpdateHandler, ConfigurationDisplayHandler
{   
    /**
     * For native libraries, Native library dispatch routines.
     */
    private XAPICLibrary nativeLibrary;
    
    /**
     * The runtimeServices object provides access to services.
     */
    private RuntimeServices runtimeServices;

    /**
     * Constants describing the stage at which a configuration setting is changed.
     */
    private static final int XCONFIG_STAGE_STARTUP       = 1;
    /**
     * Stage codes are single-bit powers of two (1, 2, 4, 8, 16), and onUpdate sends exactly one
     * per call. They must match the values the native side expects.
     */
    private static final int XCONFIG_STAGE_SHUTDOWN      = 2;
    private static final int XCONFIG_STAGE_REQUEST_START = 4;
    private static final int XCONFIG_STAGE_REQUEST_END   = 8;
    private static final int XCONFIG_STAGE_RUNTIME       = 16; 
    
    /**
     * InitHandler method is called by the XAPIC infrastructure when
     * an extension is being attached to the runtime.  This core handler
     * requires access to the XAPICLibrary and the RuntimeServices
     * 
     * @param runtimeServices (RuntimeServices) - Callback object for runtime services
     * @param nativeLibrary (XAPICLibrary) - Adaptor for native library interactions
     */
    public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
    {
        // Must run before any other method. The configuration service is fetched from
        // runtimeServices on each call, not cached.
        this.runtimeServices  = runtimeServices;
        this.nativeLibrary = nativeLibrary;
    }
    
    /**
     * This method registers a new entry in the PHP configuration file
     *
     * @param propertyNameBytes (byte[]) - Name of the property to create
     * @param propertyValueBytes (byte[]) - Value of the property to create
     * @param extensionId (int) - Id of the acquired extension that is registering the value
     * @param accessLevel (int) - Modification access level for setting
     * @param callbackOnUpdate (int) - Specification for which callback should be invoked on updates
     * @param callbackOnDisplay  (int) - Specification for which callback should be invoked for output
     * @param userData (long) - opaque context data provided by extension
     * 
     */
    public void registerConfigurationProperty(byte[] propertyNameBytes,
                                              byte[] propertyValueBytes,
                                              int extensionId,
                                              int accessLevel,
                                              int callbackOnUpdate,   //  Specification for what kind of callback to use on update
                                              int callbackOnDisplay,  //  Specification for what kind of callback to use on display
                                              long  userData)
    {
        // Callback selector values passed across the native boundary
        final int ONUPDATE_NO_CALBACK           = 0;
        // 0 means no callback and -1 means route back to this handler. Display also accepts 1 and
        // 2 for the configuration service's built-in boolean and links renderers.
        final int ONUPDATE_CALL_XAPIC           = -1;
        final int ONDISPLAY_NO_CALLBACK         = 0;
        final int ONDISPLAY_BOOLEAN_CALLBACK    = 1;
        final int ONDISPLAY_LINKS_CALLBACK      = 2;
        final int ONDISPLAY_CALL_XAPIC          = -1;        
        
        // Variables to process options described above.
        ConfigurationUpdateHandler onUpdateHandler = null;
        ConfigurationDisplayHandler onDisplayHandler = null;
       
        // Implicitly, all entries are registered into the default section
        ConfigurationService configService = this.runtimeServices.getConfigurationService();
        String sectionName = configService.getDefaultSectionName();
        
        // Register a string property
        ConfigurationAccess configAccess = ConfigurationAccess.ALL;
        
        // Only ALL, SYSTEM and SYSTEM_AND_PERDIR are accepted, matched by integer code. Any other
        // code throws before anything is decoded or registered, so the ALL default above is never
        // what an invalid code gets.
        if (accessLevel == ConfigurationAccess.ALL.getInt())
        {
           configAccess = ConfigurationAccess.ALL;
        }
        else if (accessLevel == ConfigurationAccess.SYSTEM.getInt())
        {
           configAccess = ConfigurationAccess.SYSTEM;
        }
        else if (accessLevel == ConfigurationAccess.SYSTEM_AND_PERDIR.getInt())
        {
            configAccess = ConfigurationAccess.SYSTEM_AND_PERDIR;
        }
        else
        {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument);
        }
        
        // Handle onUpdate handlers
        if (callbackOnUpdate == ONUPDATE_NO_CALBACK )
        {
            // A callbackOnUpdate other than 0 or -1 also leaves onUpdateHandler null.
            onUpdateHandler =  null;
        }
        else if (callbackOnUpdate == ONUPDATE_CALL_XAPIC)
        {
            // With this handler registered, the configuration service calls onUpdate below, which
            // forwards the change and the registered userData to the native library.
            onUpdateHandler =  this;
        } 
        
        // Handle onDisplay handlers
        if (callbackOnDisplay == ONDISPLAY_NO_CALLBACK)
        {
            // A callbackOnDisplay other than 0, 1, 2 or -1 also leaves onDisplayHandler null.
            onDisplayHandler = null;
        }
        else if (callbackOnDisplay == ONDISPLAY_BOOLEAN_CALLBACK)
        {
            onDisplayHandler = configService.getConfigurationDisplayBooleanHandler();
        }
        else if (callbackOnDisplay == ONDISPLAY_LINKS_CALLBACK)
        {
        	onDisplayHandler = configService.getConfigurationDisplayLinksHandler();
        }
        else if (callbackOnDisplay == ONDISPLAY_CALL_XAPIC)
        {
            // With this handler registered, the configuration service calls onDisplay below, which
            // always returns null.
            onDisplayHandler =  this;
        }
        
        // First decode the passed parameters 
        String propertyName = (propertyNameBytes != null) 
        ? this.runtimeServices.getEnvironmentService().decodeBytes(propertyNameBytes) : null;
        
        // The name and value are decoded only after the access level has been validated. Null
        // arrays become null strings.
        String propertyValue = (propertyValueBytes != null) 
        ? this.runtimeServices.getEnvironmentService().decodeBytes(propertyValueBytes) : null;        
        
        // Enter the new property string
        configService.registerStringProperty(sectionName,
                                             propertyName,
                                             propertyValue,
                                             extensionId,
                                             false, configAccess,
                                             onUpdateHandler, onDisplayHandler,
                                             userData);
    }
    
    /**
     * This command updates the configuration value by the name provided for the property
     * 
     * @param propertyNameBytes - Name of the property to be updated represented as a byte[].
     * @param propertyValueBytes - New value to be assigned represented as a byte[].
     * @param accessLevel - Access level to be used for setting the value.
     * 
     * @return NONE 
     * */
    public void updateConfigurationValueByName(byte[] propertyNameBytes,
                                                      byte[] propertyValueBytes,
                                                      int accessLevel)
    {
        // Implicitly, all entries are registered into the default section
        ConfigurationService configService = this.runtimeServices.getConfigurationService();
        // Updates always target the default section name.
        String sectionName = configService.getDefaultSectionName();
        ConfigurationAccess configAccess = null;
        // Unlike registerConfigurationProperty, any ConfigurationAccess constant is accepted here,
        // matched by its integer code. If two constants shared a code, the later one in values()
        // order would win.
        ConfigurationAccess[] avalAccess = ConfigurationAccess.values();
        String propertyName = (propertyNameBytes != null) 
        ? this.runtimeServices.getEnvironmentService().decodeBytes(propertyNameBytes) : null;
        
        // Determine the access level to be used for updating the value
        for(ConfigurationAccess cfgAcc : avalAccess)
        {
        	if(cfgAcc.getInt() == accessLevel)
        	{
        		configAccess = cfgAcc;
        	}
        }
        
        // An unknown access code escapes to the caller as InvalidArgument. Failures of the update
        // itself, below, do not.
        if(configAccess == null)
        {
        	throw new XAPIException(XAPIExceptionCode.InvalidArgument,
    				"attempt to change "+propertyName+"with undefined access level");
        }
        // Now update the property with the value provided
        try
        {
        	// Decoding happens inside the try, so an XAPIException raised while decoding is also
        	// absorbed by the catch below.
        	String propertyValue = (propertyValueBytes != null) ?
        			runtimeServices.getEnvironmentService().decodeBytes(propertyValueBytes) : null;
        	
        	// A false return is turned into an XAPIException that the catch below absorbs. Either
        	// way this method returns normally and reports nothing to the caller.
        	if(!configService.setStringProperty(sectionName, propertyName, 
        									   propertyValue, configAccess))
        	{
        		throw new XAPIException(XAPIExceptionCode.InvalidArgument,
        				"attempt to change "+propertyName+"failed");        
        	}
        }
        catch(XAPIException e)
        {
        	// A failed update is ignored.
        }
    }
    /**
     * This command removes the entries for an extension in the PHP configuration file
     * 
     * @param extensionId (int) - Id of the acquired extension that registered the values
     */
    public void unregisterConfigurationPropertiesForModule(int extensionId)
    {
        ConfigurationService configService = this.runtimeServices.getConfigurationService();
        
        // Removes every property registered under this extension id through
        // registerConfigurationProperty.
        configService.unregisterPropertiesForModule(extensionId);
    }

    /**
     * This method returns the current setting for the named configuration table entry
     * 
     * @param propertyNameBytes - Name of property
     * @param original - Not used; the current value is always returned
     * 
     * @return byte[] - The current value as a byte array
     */
    public byte[] getConfigurationValueByName(byte[] propertyNameBytes, boolean original)
    {
        // The lookup passes a null section name, whereas registration and update use the default
        // section name.
        String sectionName = null;
        String currentValue = null;
        
        // First decode the passed parameters 
        String propertyName = (propertyNameBytes != null) 
        ? this.runtimeServices.getEnvironmentService().decodeBytes(propertyNameBytes) : null;
        
        // Use Configuration Service
        ConfigurationService configService = this.runtimeServices.getConfigurationService();
        // The original flag plays no part in the lookup. An unknown property yields null, and then
        // null is returned rather than an empty array.
        currentValue = configService.getStringProperty(sectionName, propertyName);
            
        // Return our value as a byte array
        return (currentValue != null) 
        ? this.runtimeServices.getEnvironmentService().encodeString(currentValue) : null;
    }
    
    /**
     * This method returns the current setting for the named configuration table entry
     * 
     * @param propertyNameBytes - Name of property
     * 
     * @return byte[] - The current value as a byte array
     */
    public byte[] getConfigurationStringByName(byte[] propertyNameBytes)
    {
        // Same as getConfigurationValueByName with original set to false.
        return getConfigurationValueByName(propertyNameBytes,false);
    }   
    
    /**
     * This method returns the current  setting for a named configuration table boolean entry
     * 
     * @param propertyNameBytes - Name of property
     * 
     * @return boolean - The value of the boolean property
     */    
    public boolean getConfigurationBooleanByName(byte[] propertyNameBytes)
    {
        String sectionName = null;
        
        // First decode the passed parameters 
        String propertyName = (propertyNameBytes != null) 
                         ? this.runtimeServices.getEnvironmentService().decodeBytes(propertyNameBytes) : null;
        
        // Use Configuration Service
        ConfigurationService configService = this.runtimeServices.getConfigurationService();
        // A null result is treated as an unknown property and raised as InvalidArgument, never
        // returned as false.
        Boolean propValue = configService.getBooleanProperty(sectionName, propertyName);
        
        // If the result is null, we were passed an incorrect property name.
        if (null == propValue)
        {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument,
                                    "Configuration Property " + propertyName + "not defined.");
        }
        
        // Return boolean property we derived        
        return  propValue.booleanValue();
    }
    
    /**
     * This command returns the configuration value by name, for an integer property
     * 
     * @param propertyNameBytes - byte[] - Name of the property
     * 
     * @return <long> - The configuration contents associated with the property name
     */    
    public long getConfigurationLongByName(byte[] propertyNameBytes)
    {
        String sectionName = null;
        
        // First decode the passed parameters 
        String propertyName = (propertyNameBytes != null) 
        ? this.runtimeServices.getEnvironmentService().decodeBytes(propertyNameBytes) : null;
        
        // Use Configuration Service
        ConfigurationService configService = this.runtimeServices.getConfigurationService();
        // The Integer is widened to long, so results always lie within the int range. An unknown
        // property throws instead of returning 0.
        Integer propValue = configService.getIntegerProperty(sectionName, propertyName);
        
        // If the result is null, we were passed an incorrect property name.
        if (null == propValue)
        {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument,
                                    "Configuration Property " + propertyName + "not defined.");
        }
        
        // Return integer property we derived        
        return  (long)propValue.intValue();
    }   
    
     /**
     * This command is called by the system when a new value is set for
     * a configuration table entry, and passes the update on to the native
     * update handler.
     * 
     * @param configService (ConfigurationService) - access object for the running config table
     * @param propertyName  (String) - name of this property
     * @param propertyValue (String) - the actual value being set in the configuration table
     * @param userData      (Object) - the userData provided by the acquired extension
     * @param stage         (ConfigurationStage) - enum describing the stage change-access requested for
     * 
     * @return boolean      (Indicates whether the update should be considered a success or failure)
     */
    public boolean onUpdate(ConfigurationService configService,
                            String propertyName,
                            String propertyValue,
                            Object userData,
                            ConfigurationStage stage)
    {

        // Need to convert the passed value to a byte[]
        byte[] propertyValueBytes  = (null != propertyValue)
            ? this.runtimeServices.getEnvironmentService().encodeString(propertyValue) : null;
        
        // Need to translate stage from enum to value to pass across boundary
        int configStage;
        
        // Each stage becomes its bit code; for example, RequestStart is sent as 4. A null or
        // unmapped stage throws before any native call.
        if (stage == ConfigurationStage.Startup)
        {
            configStage = XCONFIG_STAGE_STARTUP;
        }
        else if (stage == ConfigurationStage.Shutdown)
        {
            configStage = XCONFIG_STAGE_SHUTDOWN;
        }
        else if (stage == ConfigurationStage.RequestStart)
        {
            configStage = XCONFIG_STAGE_REQUEST_START;
        }
        else if (stage == ConfigurationStage.RequestEnd)
        {
            configStage = XCONFIG_STAGE_REQUEST_END;
        }
        else if (stage == ConfigurationStage.Runtime)
        {
            configStage = XCONFIG_STAGE_RUNTIME;
        }
        else
        {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument,
                                    "Configuration Stage value of " + stage + "invalid");
        }
    	
    	// Need to translate Object into a Long
    	long configUserData = (Long) userData;
        
        // userData is unboxed as a Long just above, so a null or non-Long value throws before this
        // call. The boolean returned here decides whether the configuration service treats the
        // update as a success.
        return nativeLibrary.callConfigUpdateHandler(propertyName,
                                                     propertyValueBytes,
                                                     configUserData,
                                                     configStage);
    }
    
    /**
     * This command should return a String representation for how the value associated with the named configuration
     * table entry should be shown when PHP returns data from the ini_get() and ini_get_all() functions.
     *
     * @param configService (ConfigurationService) - access object for the running config table
     * @param sectionName   (String) - section of this property
     * @param propertyName  (String) - name of this property
     * @param userData      (Object) - any data provided by the acquired extension when declaring
     *                        the value
     * @param original      (boolean) - whether the original setting is requested
     * 
     * @return String       (Always null)
     */
    public String onDisplay(ConfigurationService configService,
                                   String sectionName,
                                   String propertyName,
                                   Object userData,
                                   boolean original)
    {
        // No String representation is produced here, so return null
        return null;
    }	
}
