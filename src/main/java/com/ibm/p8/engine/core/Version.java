package com.ibm.p8.engine.core;

/**
 * Version data for this PHP runtime instance.
 */
public class Version 
{
    /** This is a utility class; the constructor is not useful. */
    private Version() {}

    /** Internal version number. */
    private static final String VERSION = "$Revision: 20232 $";

    /**
     * Unique build identifier
     */
    private static final String BUILD = "phpbuild.20100908-1024";
    
    /**
     * Internal version number of the PHP Global package
     */
    private static final String PHP_VERSION = "5.2.3-p8";

    
    /**
     * Internal version number of the Zend Global package
     */
    private static final String ZEND_VERSION = "2.2.0-p8";
    
    /**
     * Retrieve the build ID (unique identifier).
     *
     * @return the current build ID.
     */
    public static String getBuildId() {
        // Returns a fixed string set at compile time; it is not computed from the running
        // environment.
        return BUILD;
    }

    /**
     * Retrieve the version number.
     *
     * @return the current version number.
     */
    public static String getVersionNumber() {
        // The revision string is returned verbatim, including its dollar-sign markers.
        return VERSION;
    }
    
    /**
     * Retrieve the version number.
     *
     * @return the current version number of the PHP Global package.
     */
    public static String getPHPVersion() {
        // Fixed strings like this one change only when the constant in this class is edited and
        // recompiled.
        return PHP_VERSION;
    }
    
    /**
     * Retrieve the version number.
     *
     * @return the current version number of the Zend global package.
     */
    public static String getZendVersion() {
        return ZEND_VERSION;
    }
}
