package com.ibm.p8.engine.xapi.configuration.impl;

import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationNotificationHandler;
import com.ibm.phpj.xapi.ConfigurationProperty;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.HashSet;
import java.util.Set;

/**
 * ConfigurationProperty is used to hold the configuration properties
 * for PHP.
 * 
 */

public final class ConfigurationPropertyImpl implements ConfigurationProperty {

    // the name of the property 
    private String propertyName;
    // current value of the property 
    private String propertyValue;
    // the associated extension id
    private int  owningExtensionId;
    // whether the value is evaluated on set
    private Boolean evaluateOnSet;
    // modification flag, set to true only if modified by user code
    private boolean modified;
    // the original value of the property 
    private String originalValue = null;
    // the value of the property prior to the last change
    private String propertyValueForRevert = null;
    // the original value of the property prior to the last change
    private String originalValueForRevert = null;
    // the modification flag prior to the last change
    private boolean modifiedForRevert;
    // the access field for the property
    private ConfigurationAccess propertyAccess;
    // update callback handler
    private ConfigurationUpdateHandler updateHandler;
    // display callback handler
    private ConfigurationDisplayHandler displayHandler;
    // notification callback handlers
    private Set<ConfigurationNotificationHandler> notificationHandlers;
    // The user data for the property
    private Object userData;
    
    /**
     * A new property starts unmodified, with no original or revert value and no notification
     * handlers.
     */
    public ConfigurationPropertyImpl(String pName, 
                                     String pValue,
                                     int extensionId, 
                                     Boolean pEvaluateOnSet,
                                     ConfigurationAccess pAccess,
                                     ConfigurationUpdateHandler uHandler,
                                     ConfigurationDisplayHandler dHandler,
                                     Object pUserData) {
            
       propertyName = pName;
       propertyValue = pValue;
       modified = false;
       owningExtensionId = extensionId;
       evaluateOnSet = pEvaluateOnSet;
       propertyAccess = pAccess;
       updateHandler = uHandler;
       displayHandler = dHandler;
       userData = pUserData;
       // A HashSet holds a handler added twice only once, and getNotificationHandlers returns
       // handlers in no fixed order.
       notificationHandlers = new HashSet<ConfigurationNotificationHandler>();
    }

    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#getPropertyName()
     */
    public String getPropertyName() {
        return propertyName;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#getExtensionId()
     */
    public int getExtensionId() {
       return owningExtensionId;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#getUserData()
     */
    public Object getUserData() {
        return userData;
    }

    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#getPropertyAccess()
     */
    public ConfigurationAccess getPropertyAccess() {
       return propertyAccess;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#getPropertyValue()
     */
    public String getPropertyValue() {
       
        // Only the first %NAME% pair is replaced with System.getenv(NAME); later pairs stay
        // literal. Example: "a%X%b" gives "a", then X's value, then "b". A single % without a
        // closing one, or a name that is not a set variable, leaves the value unchanged. The
        // stored value itself is never rewritten.
        String returnValue = propertyValue;
       
        if (null != returnValue) {
            // look for environment variable delimiters
            int startIndex = returnValue.indexOf("%");
            if (startIndex >= 0) {
                int endIndex = returnValue.indexOf("%", startIndex + 1);
                if (endIndex >= 0) {
                    // extract the environment variable
                    String variableName = returnValue.substring(startIndex + 1, endIndex);
                    // get the environment value
                    String environmentValue = System.getenv(variableName);
                    // build the return value - preceding + environment + subsequent
                    if (null != environmentValue) {
                        returnValue = returnValue.substring(0, startIndex) + 
                                      environmentValue + returnValue.substring(endIndex + 1);
                    }
                }
            }
        }

        return returnValue;
    }
 
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#setPropertyValue(java.lang.String, com.ibm.phpj.xapi.ConfigurationAccess)
     */
    public void setPropertyValue(String value, ConfigurationAccess callerAccess) {
       
        // validate the identified access type access type
        if (!getPropertyAccess().isUpdateAllowed(callerAccess)) {
            // The access check runs before any field changes, so a denied call leaves the value
            // and the revert data untouched.
            throw new XAPIException(XAPIExceptionCode.ConfigurationUpdateDenied, 
                                    "Configuration update denied [" + getPropertyName() + "]");
        }

        // save current property value and current original value for revert
        propertyValueForRevert  = propertyValue;
        // Every allowed set or restore overwrites this snapshot, so backoutLastSet undoes only the
        // most recent one. Calling it again restores the same snapshot.
        originalValueForRevert = originalValue;
        modifiedForRevert = modified;

        // if this is the first time the property is modified by a user,
        // then preserve the original property value
        if  (modified == false && callerAccess.equals(ConfigurationAccess.USER)) {
            // The original value is captured only on the first USER change. Later user sets and
            // all non-user sets keep it, and non-user sets never mark the property modified.
            modified = true;
            originalValue = propertyValue;
        }
        
        // set the new property value
        propertyValue = value;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#restorePropertyValue(com.ibm.phpj.xapi.ConfigurationAccess)
     */
    public void restorePropertyValue(ConfigurationAccess callerAccess) {
       
        // validate the identified access type access type
        if (!getPropertyAccess().isUpdateAllowed(callerAccess)) {
            throw new XAPIException(XAPIExceptionCode.ConfigurationUpdateDenied, 
                                    "Configuration updated denied [" + getPropertyName() + "]");
        }

        // save current property value, original value and modification flag for revert
        propertyValueForRevert = propertyValue;
        originalValueForRevert = originalValue;
        modifiedForRevert = modified;

        // set the property value to the original value
        if (modified) {
            // Restoring clears the original value, so the next user set captures a fresh one.
            propertyValue = originalValue;
            originalValue = null;
            modified = false;
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#backoutLastSet()
     */
    public boolean backoutLastSet() {
       
        // restore the property value
        propertyValue = propertyValueForRevert;
        // restore the original value and the modification flag
        originalValue = originalValueForRevert;
        modified = modifiedForRevert;
        
        // always true
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#getOriginalPropertyValue()
     */
    public String getOriginalPropertyValue() {
       // return the original value if modified, return the current value if not modified
       return (modified == true ? originalValue : propertyValue);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#isModified()
     */
    public Boolean isModified() {
       // The primitive flag is autoboxed to Boolean.
       return modified;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#isEvaluateOnSet()
     */
    public Boolean isEvaluateOnSet() {
        return evaluateOnSet;
    }

    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#getUpdateHandler()
     */
    public ConfigurationUpdateHandler getUpdateHandler() {
        return updateHandler;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#getDisplayHandler()
     */
    public ConfigurationDisplayHandler getDisplayHandler() {
        return displayHandler;
    }

    /* (non-Javadoc)
     * @see com.ibm.phpj.xapi.ConfigurationProperty#setDisplayHandler()
     */
   public void setDisplayHandler(ConfigurationDisplayHandler callback) {
       displayHandler = callback;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.phpj.xapi.ConfigurationProperty#setUpdateHandler()
    */
   public void setUpdateHandler(ConfigurationUpdateHandler callback) {
       updateHandler = callback;
   }

   /* (non-Javadoc)
    * @see com.ibm.phpj.xapi.ConfigurationProperty#addNotificationHandler()
    */
   public void addNotificationHandler(ConfigurationNotificationHandler callback)
   {
       // add the callback
       notificationHandlers.add(callback);
   }
    
   /* (non-Javadoc)
    * @see com.ibm.phpj.xapi.ConfigurationProperty#getNotificationHandler()
    */
   public ConfigurationNotificationHandler[] getNotificationHandlers()
   {
       // return the installed notification handlers
       return notificationHandlers.toArray(new ConfigurationNotificationHandler[0]);
   }

   /* (non-Javadoc)
    * @see com.ibm.phpj.xapi.ConfigurationProperty#removeNotificationHandler()
    */
   public void removeNotificationHandler(ConfigurationNotificationHandler callback) {
       notificationHandlers.remove(callback);
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#toString()
    */
   public String toString() {
       // Shows the stored value without %NAME% expansion.
       return propertyName + " = " + propertyValue;
   }

}
