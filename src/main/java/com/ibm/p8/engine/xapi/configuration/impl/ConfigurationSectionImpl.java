package com.ibm.p8.engine.xapi.configuration.impl;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationProperty;
import com.ibm.phpj.xapi.ConfigurationSection;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implementation class for ConfigurationSection. This class contains the
 * properties of this section and the section name. The implementation is not
 * thread-safe. Callers must take steps to guard against multiple concurrent
 * requests.
 */
public final class ConfigurationSectionImpl implements ConfigurationSection {

    /** Section name for this instance */
    private String sectionName;

    /** Hash set of user-modified properties in this section */
    private HashSet<ConfigurationProperty> modifiedProperties;

    /** Linked hash map of properties for this section, keyed by name */
    private LinkedHashMap<String, ConfigurationProperty> sectionProperties;

    /** Double quotes string value */
    private static final String QUOTES_VALUE = "\"";

    /** The logger object */
    private static final Logger LOGGER = P8LogManager._instance
            .getLogger(SAPIComponent.XAPI);

    /**
     * Constructor
     *
     * @param name
     *            name of this section
     */
    public ConfigurationSectionImpl(String name) {

        // The name is kept exactly as given and is not trimmed, unlike property names.
        this.sectionName = name;

        // A LinkedHashMap keeps registration order for getProperties and getPropertyNames.
        // Re-registering an existing name replaces the value but keeps its original position.
        this.sectionProperties = new LinkedHashMap<String, ConfigurationProperty>();

        // Holds the property objects themselves, not their names. Entries are added only by USER
        // sets and are removed by restoreProperty, unregisterPropertiesForModule and
        // backoutLastSet.
        this.modifiedProperties = new HashSet<ConfigurationProperty>();
    }

    @Override
    public String getSectionName() {
        return this.sectionName;
    }

    @Override
    public void setSectionName(String name) {
        this.sectionName = name;
    }

    @Override
    public void removeProperty(String propertyName) {

        // allows for multiple removal calls of same property
        if (this.sectionProperties.containsKey(propertyName)) {

            this.sectionProperties.remove(propertyName);

            // This logs a removal only when a property was actually present, so a repeated call
            // logs nothing.
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = { propertyName, this.sectionName };
                LOGGER.log(SAPILevel.DEBUG, "4001", inserts);
            }
        }
    }

    @Override
    public void registerProperty(String propertyName, String propertyValue,
            int extensionId, Boolean evaluateOnSet,
            ConfigurationAccess propertyAccess,
            ConfigurationUpdateHandler updateHandler,
            ConfigurationDisplayHandler displayHandler, Object userData) {

        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            // The value is logged before trimming and unquoting, and a null value shows as an
            // empty pair of quotes.
            String quotedValue = QUOTES_VALUE
                    + (null == propertyValue ? "" : propertyValue)
                    + QUOTES_VALUE;
            Object[] inserts = { propertyName, quotedValue, this.sectionName };
            LOGGER.log(SAPILevel.DEBUG, "3501", inserts);
        }

        // trim the value and remove quotes if appropriate
        if (null != propertyValue) {

            propertyValue = propertyValue.trim();

            // Only one pair of surrounding quotes is stripped, after trimming. For example, '
            // "abc"  ' becomes 'abc', and '""x""' becomes '"x"'. The length check keeps a lone '"'
            // as it is, since it both starts and ends with a quote.
            if (propertyValue.startsWith(QUOTES_VALUE)
                    && propertyValue.endsWith(QUOTES_VALUE)
                    && propertyValue.length() > 1) {
                propertyValue = propertyValue.substring(1,
                        propertyValue.length() - 1);
            }
        }

        // trim the property name
        propertyName = propertyName.trim();

        // this put will overwrite old property with same name
        this.sectionProperties.put(propertyName, new ConfigurationPropertyImpl(
                propertyName, propertyValue, extensionId, evaluateOnSet,
                propertyAccess, updateHandler, displayHandler, userData));
    }

    @Override
    public void setProperty(String propertyName, String propertyValue,
            ConfigurationAccess callerAccess) {

        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            // String concatenation turns a null value into the text null inside the quotes.
            String quotedValue = QUOTES_VALUE + propertyValue + QUOTES_VALUE;
            Object[] inserts = { propertyName, quotedValue, this.sectionName };
            LOGGER.log(SAPILevel.DEBUG, "4002", inserts);
        }

        // trim the property name
        propertyName = propertyName.trim();

        // trim the value and remove quotes if appropriate
        if (null != propertyValue) {

            String trimmedPropertyValue = propertyValue.trim();

            if (trimmedPropertyValue.startsWith(QUOTES_VALUE)
                    && trimmedPropertyValue.endsWith(QUOTES_VALUE)
                    && trimmedPropertyValue.length() > 1) {
                propertyValue = trimmedPropertyValue.substring(1,
                        trimmedPropertyValue.length() - 1);
            }
        }

        // The lookup uses the trimmed name, so the stored key and the caller's name may differ in
        // surrounding whitespace.
        ConfigurationProperty current = this.sectionProperties
                .get(propertyName);

        // setProperty never creates a property. Only registerProperty adds entries.
        if (null == current) {
            String message = "Configuration property undefined ["
                    + propertyName + "]";
            throw new XAPIException(
                    XAPIExceptionCode.ConfigurationPropertyUndefined, message);
        }

        // If this call throws, the property is not added to the modified set below.
        current.setPropertyValue(propertyValue, callerAccess);

        // user access is the only path to modified properties set
        if (callerAccess == ConfigurationAccess.USER) {
            // Adding a property that is already in the set leaves the set unchanged, so repeated
            // USER sets record it once.
            this.modifiedProperties.add(current);
        }
    }

    @Override
    public HashSet<ConfigurationProperty> getPropertiesForModule(int extensionId) {

        // This returns a new set, which is empty when no property carries the id. Changing it does
        // not affect the section.
        HashSet<ConfigurationProperty> propertiesWithId = new HashSet<ConfigurationProperty>();

        // gather up all properties with this extension id
        for (String propertyName : this.sectionProperties.keySet()) {

            ConfigurationProperty current = this.sectionProperties
                    .get(propertyName);

            if (current.getExtensionId() == extensionId) {
                propertiesWithId.add(current);
            }
        }

        return propertiesWithId;
    }

    @Override
    public void unregisterPropertiesForModule(int extensionId) {

        // loop through and remove properties with module extension id
        for (ConfigurationProperty property : getPropertiesForModule(extensionId)) {

            // Removing from the map inside this loop is allowed because the loop walks the
            // separate set from getPropertiesForModule, not the map's key set.
            this.sectionProperties.remove(property.getPropertyName());

            this.modifiedProperties.remove(property);
        }
    }

    @Override
    public void restoreProperty(ConfigurationService configurationService,
            String propertyName, ConfigurationAccess callerAccess) {

        ConfigurationProperty property = this.sectionProperties
                .get(propertyName);

        if (null == property) {
            String message = "Configuration property undefined ["
                    + propertyName + "]";
            throw new XAPIException(
                    XAPIExceptionCode.ConfigurationPropertyUndefined, message);
        }

        // This starts as true so that an exception thrown by onUpdate also leads to a backout in
        // the finally block.
        boolean backout = true;

        // get the update handler
        ConfigurationUpdateHandler updateHandler = property
                .getUpdateHandler();

        // no update handler means no way to give subsystem anything new
        if (null == updateHandler) {
            property.restorePropertyValue(callerAccess);
        }
        else {
            property.restorePropertyValue(callerAccess);

            // The handler receives the value that was just restored, not the one being replaced.
            String propertyValue = property.getPropertyValue();

            try {
                // a false result from the handler denies the restore
                backout = !updateHandler.onUpdate(configurationService,
                        propertyName, propertyValue, property.getUserData(),
                        ConfigurationStage.RequestEnd);
            } finally {
                // on denial or handler failure, set property back to the
                // previous value and report the denial
                if (backout) {
                    // This undoes the restore. The XAPIException thrown next replaces any
                    // exception from the handler, and the property stays in the modified set
                    // unless backoutLastSet removes it.
                    this.backoutLastSet(propertyName);

                    String message = "Configuration updated denied ["
                            + propertyName + "]";
                    throw new XAPIException(
                            XAPIExceptionCode.ConfigurationUpdateDenied,
                            message);
                }
            }
        }

        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            String propertyValue = property.getPropertyValue();
            Object[] inserts = { propertyName, propertyValue, this.sectionName };
            LOGGER.log(SAPILevel.DEBUG, "3507", inserts);
        }

        // This is reached only when the restore was accepted or no handler exists.
        this.modifiedProperties.remove(property);
    }

    @Override
    public void restoreAllProperties(
            ConfigurationService configurationService) {
        // The set is copied first because restoreProperty removes entries from it. Iterating the
        // HashSet directly would throw ConcurrentModificationException. The restore order follows
        // the HashSet, so it is not defined.
        ConfigurationProperty[] properties = this.modifiedProperties
                .toArray(new ConfigurationProperty[0]);
        for (int index = 0; index < properties.length; index++) {
            ConfigurationProperty property = properties[index];
            String propertyName = property.getPropertyName();
            // A denied restore throws out of this loop and leaves the remaining properties
            // unrestored.
            this.restoreProperty(configurationService, propertyName,
                    ConfigurationAccess.SYSTEM);
        }

        // last restore should empty the set
        assert (this.modifiedProperties.size() == 0);
    }

    @Override
    public void backoutLastSet(String propertyName) {

        ConfigurationProperty current = this.sectionProperties
                .get(propertyName);

        if (null == current) {
            String message = "Configuration property undefined ["
                    + propertyName + "]";
            throw new XAPIException(
                    XAPIExceptionCode.ConfigurationPropertyUndefined, message);
        }

        current.backoutLastSet();

        // if the property is no longer modified, then the backed out set was its first user set
        if (!current.isModified()) {
            this.modifiedProperties.remove(current);
        }
    }

    @Override
    public Map<String, ConfigurationProperty> getProperties() {
        // This is a read-only view. It reflects later registrations and removals, but callers
        // cannot change the map through it.
        return Collections.unmodifiableMap(this.sectionProperties);
    }

    @Override
    public String[] getPropertyNames() {
        // This is a copy in registration order, which is an empty array when the section has no
        // properties.
        ArrayList<String> propertyNames = new ArrayList<String>();
        for (String currentName : this.sectionProperties.keySet()) {
            propertyNames.add(currentName);
        }
        return propertyNames.toArray(new String[0]);
    }

    @Override
    public ConfigurationProperty getProperty(String propertyName) {
        // This returns null when the name is absent. The name is not trimmed, so it must match the
        // trimmed key stored at registration.
        return this.sectionProperties.get(propertyName);
    }
}
