package com.ibm.p8.engine.xapi.configuration.impl;

import com.ibm.p8.engine.core.Version;
import com.ibm.phpj.xapi.ConfigurationSettings;

/**
 * The settings held by one configuration service. The SAPI names are unset and output is plain
 * text until the SAPI sets them; the versions come from the engine's Version class.
 */
public final class ConfigurationSettingsImpl implements ConfigurationSettings {

    /**
     * The name of this runtime, shown by phpinfo() as the runtime driver.
     */
    private static final String RUNTIME_DRIVER_NAME = "P8";

    private String sapiName = null;

    private String sapiPrettyName = null;

    private boolean htmlOutput = false;

    public String getSAPIName() {
        return sapiName;
    }

    public void setSAPIName(String sapiName) {
        this.sapiName = sapiName;
    }

    public String getSAPIPrettyName() {
        return sapiPrettyName;
    }

    public void setSAPIPrettyName(String sapiPrettyName) {
        this.sapiPrettyName = sapiPrettyName;
    }

    public boolean isHtmlOutput() {
        return htmlOutput;
    }

    public void setHtmlOutput(boolean htmlOutput) {
        this.htmlOutput = htmlOutput;
    }

    public String getPHPVersion() {
        return Version.getPHPVersion();
    }

    public String getZendVersion() {
        return Version.getZendVersion();
    }

    public String getRuntimeDriverName() {
        return RUNTIME_DRIVER_NAME;
    }

    public String getRuntimeVersion() {
        return Version.getBuildId();
    }
}
