package com.ibm.p8.engine.xapi.configuration.impl;

import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationService;

/**
 * Shows a link count property (e.g. mysql.max_persistent) as PHP does: -1 means no limit and is
 * shown as "Unlimited"; any other value is shown as it is.
 */
public final class ConfigurationDisplayLinksHandler implements ConfigurationDisplayHandler {

    private static final String UNLIMITED = "Unlimited";

    private static final String NO_LIMIT_VALUE = "-1";

    public String onDisplay(ConfigurationService cs, String sectionName, String propertyName, Object userData, boolean original) {
        String value = original ? cs.getOriginalStringProperty(sectionName, propertyName)
                                : cs.getStringProperty(sectionName, propertyName);
        if (value != null && NO_LIMIT_VALUE.equals(value.trim())) {
            return UNLIMITED;
        }
        return value;
    }
}
