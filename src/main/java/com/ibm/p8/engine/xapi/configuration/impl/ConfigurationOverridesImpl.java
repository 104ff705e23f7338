package com.ibm.p8.engine.xapi.configuration.impl;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ConfigurationOverrides;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Logger;

/**
 * ConfigurationOverridesImpl is the implementation of ConfigurationOverrides.
 * 
 */

public final class ConfigurationOverridesImpl implements ConfigurationOverrides {
    // Map to store the overrides
    private LinkedHashMap<String, String> overrides = new LinkedHashMap<String, String>();

    // logger
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    // internal constants
    private static final String QUOTES_VALUE = "\"";

    /**
     * Construct the ConfigurationOverridesImpl object
     */
    public ConfigurationOverridesImpl() {
        // The construction message id is logged only when debug logging is enabled.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            LOGGER.log(SAPILevel.DEBUG, "3502");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.phpj.xapi.ConfigurationOverrides#setOverride(java.lang.String, java.lang.String)
     */
    public ConfigurationOverrides setOverride(String propertyName, String propertyValue) {
        // trim leading and trailing blanks from the property name
        String trimmedPropertyName = propertyName.trim();

        // trim leading and trailing blanks from the property value
        String trimmedPropertyValue;
        // A null value is stored as null, so isOverridden returns true while getOverride returns
        // null. Names are trimmed, so " a " and "a" are the same override, and a later set
        // replaces the earlier value.
        if (null == propertyValue) {
            trimmedPropertyValue = propertyValue;
        } else {
            trimmedPropertyValue = propertyValue.trim();

            // check for quotes
            if (trimmedPropertyValue.startsWith(QUOTES_VALUE)) {
                // remove leading and trailing quotes from the property value
                if (trimmedPropertyValue.endsWith(QUOTES_VALUE) && trimmedPropertyValue.length() > 1) {
                    // Quotes are stripped only when the value both starts and ends with one and is
                    // longer than one character. A lone " is kept as is. A quoted value skips the
                    // boolean mapping, so "\"on\"" stays on.
                    trimmedPropertyValue = trimmedPropertyValue.substring(1, trimmedPropertyValue.length() - 1);
                }
            } else if ((trimmedPropertyValue.equalsIgnoreCase("true")) || (trimmedPropertyValue.equalsIgnoreCase("on")) || (trimmedPropertyValue.equalsIgnoreCase("yes"))) {
                // true, on and yes, in any case, become "1", and false, off and no become the
                // empty string, following the ini boolean convention.
                trimmedPropertyValue = "1";
            } else if ((trimmedPropertyValue.equalsIgnoreCase("false")) || (trimmedPropertyValue.equalsIgnoreCase("off")) || (trimmedPropertyValue.equalsIgnoreCase("no"))) {
                trimmedPropertyValue = "";
            }
        }

        // store the overrride
        overrides.put(trimmedPropertyName, trimmedPropertyValue);

        // Returning this allows calls to be chained.
        return this;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.phpj.xapi.ConfigurationOverrides#getOverride(java.lang.String)
     */
    public String getOverride(String propertyName) {
        // Check the overrides to get the property value
        return overrides.get(propertyName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.phpj.xapi.ConfigurationOverrides#isOverridden(java.lang.String)
     */
    public boolean isOverridden(String propertyName) {
        // Check whether the overrides contain the property
        return overrides.containsKey(propertyName);
    }

    /**
     * Get the name of the ini directives which are overridden
     * 
     * @return Set a set containing the names
     */
    public Set<String> getOverrideNames() {
        // return the keys of the overrides map
        return new HashSet<String>(overrides.keySet());
    }

}
