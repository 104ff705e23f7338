package com.ibm.p8.engine.xapi.configuration.impl;

import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationService;

/**
 * Shows a boolean property as PHP does: "On" for "1", any other non-zero number and
 * true/yes/on (any case), "Off" for everything else, including an unset value.
 */
public final class ConfigurationDisplayBooleanHandler implements ConfigurationDisplayHandler {

    private static final String ON = "On";

    private static final String OFF = "Off";

    public String onDisplay(ConfigurationService cs, String sectionName, String propertyName, Object userData, boolean original) {
        String value = original ? cs.getOriginalStringProperty(sectionName, propertyName)
                                : cs.getStringProperty(sectionName, propertyName);
        return isOn(value) ? ON : OFF;
    }

    /**
     * The value counts as on if it is true, yes or on, or if its leading integer is not zero.
     */
    static boolean isOn(String value) {
        if (value == null) {
            return false;
        }
        String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("yes") || trimmed.equalsIgnoreCase("on")) {
            return true;
        }
        // Like C's atoi: an optional sign and the digits that follow it; anything else ends the number.
        int index = 0;
        if (index < trimmed.length() && (trimmed.charAt(index) == '-' || trimmed.charAt(index) == '+')) {
            index++;
        }
        for (; index < trimmed.length() && Character.isDigit(trimmed.charAt(index)); index++) {
            if (trimmed.charAt(index) != '0') {
                return true;
            }
        }
        return false;
    }
}
