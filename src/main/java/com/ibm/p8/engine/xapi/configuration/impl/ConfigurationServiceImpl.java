package com.ibm.p8.engine.xapi.configuration.impl;

import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.array.impl.XAPIArrayImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationNotificationHandler;
import com.ibm.phpj.xapi.ConfigurationOverrides;
import com.ibm.phpj.xapi.ConfigurationProperty;
import com.ibm.phpj.xapi.ConfigurationSection;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationSettings;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.LifeCycleListenerBaseImpl;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.XAPIExtensionType;
import com.ibm.phpj.xapi.array.XAPIArray;

import java.io.CharArrayWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

/**
 * The ConfigurationServiceImpl contains the implementation of the Configuration
 * Service. It is used to read, parse, and store the configuration properties found in the php.ini file. It also handles the registration
 * of core extensions, dlls, sos, or jars, and the registration of core properties.
 */
public final class ConfigurationServiceImpl extends LifeCycleListenerBaseImpl implements ConfigurationService
{
    /**
     * <p>
     * The defaultSectionName field contains the string "PHP" by default and is used to access
     * the properties stored in the php.ini file in the PHP section.
     *
     */
    private String defaultSectionName = DEFAULT_SECTION_NAME;

    /**
     * The timeoutName field is the string name of the maxumum run time limit for a PHP request
     *
     */
    private String timeoutName = "max_execution_time";

    /**
     * <p>
     * The configurationSections field is a map containing all of the sections in the configuration service, keyed by
     * section name. A section consists of a map of all of its properties.
     *
     */
    private LinkedHashMap<String, ConfigurationSectionImpl> configurationSections;

    /**
     * <p>
     * The extensionNames field is a set that returns a list of all the registered extensions of the
     * configuration service.
     *
     */
    private LinkedHashSet<String> extensionNames;

    /**
     * <p>
     * The overrides field is a map that returns a list of all the serviced properties that were overridden.
     */
    private ConfigurationOverrides overrides;

    /**
     * The constantValues field contains all of the constant values for the Configuration Service
     *
     */
    private ScriptVariables constantValues;

    /**
     * The configurationSettings field is a collection of all of the keys and values initially registered
     * with the Configuration Service.
     *
     */
    private ConfigurationSettings configurationSettings;

    /**
     * The configurationFileName is the name of the configuration file that was loaded.
     *
     */
    private String configurationFileName = null;

    /**
     * <p>
     * The configurationVersion field is a String that provides a id that identifies a particular set of configuration settings.
     * This is a hash of all the configuration properties.
     *
     */
    private String configurationVersion = null;

    /**
     * True if a request timeout has occurred and has not been handled yet
     */
    private volatile boolean timedOut = false;

    /**
     * True if request timeouts have been disabled
     */
    private boolean timeoutDisabled = false;

    /**
     * The handle of the timer used for tracking execution timeouts
     */
    private TimeoutTimer timer = null;
    /**
     * The timeout in seconds.
     */
    private int timeout;

    /**
     * <p>
     * PLATFORM_MODULE_SUFFIX is the suffix used by the current platform to denote a module (a shareable shared library),
     * for example 'so'.
     * </p>
     */
    private static String platformModuleSuffix = "";

    /**
     * <p>
     * MODULE_EXTENSIONS are the file extensions for modules (shared libraries) which we support in the extension= php.ini statements.
     * JVM will determine what type of shared library is built, so this field is per-JVM.
     * </p>
     */
    private static HashSet<String> moduleExtensions = new HashSet<String>();

    /**
     * <p>
     * The EXTENSIONS field is a list that contains a set of mandatory extensions that are registered with the configuration service.
     */
    private static LinkedHashSet<String> coreExtensions = new LinkedHashSet<String>();

    /**
     * <p>
     * The EXTENSION_PROPERTY field contains the string "extension".
     */
    private static final String EXTENSION_PROPERTY = "extension";

    /**
     * <p>
     * The EXTENSION_DIR_PROPERTY field contains the string "extension_dir".
     */
    private static final String EXTENSION_DIR_PROPERTY = "extension_dir";

    /**
     * <p>
     * The LOGGER field log manager for the XAPI Component.
     * This is a class-level constant as there may be multiple Configuration Services in a JVM.
     * </p>
     */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    /**
     * <p>
     * The SECTION_HEADER_BEGIN_CHAR is found in the php.ini file to indicate the beginning of a section definition.
     * </p>
     */
    private static final char SECTION_HEADING_BEGIN_CHAR = '[';

    /**
     * <p>
     * The DEFAULT_SECTION_NAME contains the string "PHP" and is used to access
     * the properties stored in the php.ini file in the PHP section.
     * </p>
     */
    private static final String DEFAULT_SECTION_NAME = "PHP";

    /**
     * <p>
     * Linux runtime modules have file extension "so". This extension is used to recognise extension= statements
     * that specify a shared library.
     * </p>
     */
    private static final String LINUX_MODULE_EXTENSION = ".so";

    /**
     * <p>
     * Windows runtime modules have file extension "dll". This extension is used to recognise extension= statements
     * that specify a shared library.
     * </p>
     */
    private static final String WINDOWS_MODULE_EXTENSION = ".dll";

    /**
     * <p>
     * MacOSx runtime modules have file extension "dylib". This extension is used to recognise extension= statements
     * that specify a shared library.
     * </p>
     */
    private static final String MACOS_MODULE_EXTENSION = ".dylib";

    /**
     * <p>
     * MacOSx jnilib runtime modules have file extension "jnilib". When the platform reports this suffix, the
     * "dylib" extension is used instead.
     * </p>
     */
    private static final String MACOS_JNI_MODULE_EXTENSION = ".jnilib";

    /**
     * <p>
     * The PHP_STANDARD_EXTENSION contains the extension name of the standard extension which is required to be
     * registered in the configuration service.
     */
    private static final String PHP_STANDARD_EXTENSION = "php_standard";

    /**
     * <p>
     * The PHP_DATE_EXTENSION contains the extension name of the date extension which is required to be
     * registered in the configuration service.
     */
    private static final String PHP_DATE_EXTENSION = "php_date";

    /**
     * <p>
     * The PHP_PCRE_EXTENSION contains the extension name of the pcre extension which is required to be
     * registered in the configuration service.
     */
    private static final String PHP_PCRE_EXTENSION = "php_pcre";

    /**
     * <p>
     * The PHP_POSIX_EXTENSION contains the extension name of the posix extension which is required to be
     * registered in the configuration service.
     */
    private static final String PHP_POSIX_EXTENSION = "php_posix";

    /**
     * <p>
     * The PHP_CTYPE_EXTENSION contains the extension name of the ctype extension which is required to be
     * registered in the configuration service.
     */
    private static final String PHP_CTYPE_EXTENSION = "php_ctype";

    /**
     * <p>
     * The DEFAULT_FILE_NAME contains the name of the PHP configuration file "php.ini".
     */
    private static final String DEFAULT_FILE_NAME = "php.ini";

    /**
     * <p>
     * The BUFFER_SIZE contains the size of the character buffer used to read in the  PHP configuration file.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * <p>
     * The CONFIGURATION_FILE_NAME_OVERRIDE field contains the name of the override that holds the name of the
     * loaded configuration file.
     */
    private static final String CONFIGURATION_FILE_NAME_OVERRIDE = "cfg_file_path";

    /**
     * <p>
     * Contains an instance of a configuration display handler that converts
     * boolean values to strings.
     */
    private static final ConfigurationDisplayBooleanHandler CONFIG_DISPLAY_BOOL_HANDLER = new ConfigurationDisplayBooleanHandler();

    /**
     * <p>
     * Contains an instance of a configuration display handler that displays
     * a link.
     */
    private static final ConfigurationDisplayLinksHandler CONFIG_DISPLAY_LINKS_HANDLER = new ConfigurationDisplayLinksHandler();

    /**
     * <p>
     * Pattern to match a comment. Note that the matches may end in the middle of the line.
     * Comment characters inside a pair of quotes are skipped; a comment following an unmatched quote is matched.
     * </p>
     */
    private static final String COMMENT_MATCHING_EXPRESSION = "# Match any amount of non-quote, non-comment text \t\t\t\t\t        \n\\G[^\";]*+\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t    \n(?:     # Followed by... \t\t\t\t\t\t\t\t\t\t\t        \n# Either a comment char, capturing the commented text to the               \n# end of the line                                                          \n(;.*$)                                                                     \n| # Or a pair of quotes with anything except a quote character in between  \n\"[^\"]*+\"                                                                \n| # Or an unmatched quote followed by a comment, capturing the             \n# commented text to the end of the line                                    \n\"[^\";]*+(;(?=[^\"]*+$).*+$)                                              \n)";
    /**
     * Pattern.COMMENTS makes the regex ignore whitespace and treat '#' as the start of a regex
     * comment, which is what lets the expression above carry its own notes; a literal space or '#'
     * added to it must be escaped. Each find() is anchored by \G at the end of the previous match,
     * so the line is walked left to right, one quoted pair at a time, and a search never resumes
     * inside quotes. Group 1 captures a ';' outside quotes; group 2 captures a ';' that follows an
     * unmatched quote and has no further quote after it.
     */
    private static final Pattern COMMENT_MATCHING_PATTERN = Pattern.compile(COMMENT_MATCHING_EXPRESSION, Pattern.COMMENTS);

    /**
     * The extension id used for properties registered by the runtime itself
     */
    private static final int RUNTIME_EXTENSION_ID = 0;

    /**
     * <p>
     * Creates the configuration service and registers the core extensions.
     * </p>
     */
    public ConfigurationServiceImpl()
    {
        // Create the overridable properties
        this.overrides = new ConfigurationOverridesImpl();

        // Create the configuration sections
        this.configurationSections = new LinkedHashMap<String, ConfigurationSectionImpl>();

        // Create the extension set
        this.extensionNames = new LinkedHashSet<String>();

        // Register the standard extensions
        for (String coreExtension : ConfigurationServiceImpl.coreExtensions)
        {
            // Core extensions are resolved in the same way as extension= lines: a name that is not
            // a loadable class is turned into a library file name.
            addExtension(coreExtension);
        }

        configurationSettings = new ConfigurationSettingsImpl();

        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            LOGGER.log(SAPILevel.DEBUG, "5517");
        }
    }

    /**
     * Get the platform specific file extension for extension libraries, without the leading dot.
     * @return the platform specific file extension for extension libraries
     */
    public String getPlatformModuleSuffix()
    {
        return platformModuleSuffix;
    }
    
    /**
     * Sets request time limit. If set to zero, no time limit is imposed.
     * @param timeoutSeconds Time limit in seconds
     */
    public void setTimeLimit(int timeoutSeconds)
    {
        // With a running timer, zero stops it and any other value restarts the countdown from now.
        // With no timer, startRequestTimer decides from the stored timeout and the disabled flag
        // whether one is needed.
        this.timeout = timeoutSeconds;
        if (null != timer)
        {
            if (timeoutSeconds == 0)
            {
                stopRequestTimer();
            }
            else
            {
                timer.change(timeoutSeconds);
            }
        }
        else
        {
            startRequestTimer();
        }
    }

    /**
     * Update Request time limit. If set to zero, no time limit is imposed.
     * @param timeoutSeconds Time limit in seconds
     */
    private void updateTimeLimit(int timeoutSeconds)
    {
        // Unlike setTimeLimit, this never starts a timer. An ini update made while no timer runs
        // only records the value, which onStartRequest later replaces with the property value.
        this.timeout = timeoutSeconds;
        if (null != timer)
        {
            if (timeoutSeconds == 0)
            {
                stopRequestTimer();
            }
            else
            {
                timer.change(timeoutSeconds);
            }
        }
    }

    /**
     * @return The current time limit in seconds
     */
    public int getTimeLimit()
    {
        return timeout;
    }

    /**
     * Start the timeout thread that will set timedOut. Use isTimedOut to check for timeout condition
     * and notifyTimeoutHandled to clear the timed out condition.
     */
    private void startRequestTimer()
    {
        // Callers must stop any previous timer first. onEndRequest does this, and setTimeLimit
        // only calls here when no timer exists.
        assert null == timer;

        // A zero limit, or timeouts disabled, means no timer thread is started for the request.
        if (!timeoutDisabled && (timeout != 0))
        {
            timer = new TimeoutTimer(timeout);
            timer.start();
        }
    }

    /**
     * Stop the timeout thread.
     */
    private void stopRequestTimer()
    {
        if (null != timer)
        {
            try
            {
                // Interrupting ends the thread's sleep with InterruptedException, which run()
                // treats as a normal stop. Clearing the field lets the next startRequestTimer pass
                // its assertion.
                timer.interrupt();
            }
            catch (Exception ex)
            {
                // Timer could already be dead, ignore
            }

            timer = null;
        }
    }

    /**
     * The TimeoutTimer is used to enforce limits on the maximum execution time
     */
    private class TimeoutTimer extends Thread
    {
        /**
         * startTime is set when run() begins and reset by change(); currentTimeout holds
         * milliseconds.
         */
        private volatile long startTime;
        private volatile long currentTimeout;
        private static final int THREAD_SLEEP = 500;
        private static final int SECONDS_TO_MILLISECONDS_MULTIPLIER = 1000;

        TimeoutTimer(long timeout)
        {
            // The limit is kept in milliseconds as a long, so 30 seconds becomes 30000 and no int
            // number of seconds can overflow it.
            currentTimeout = timeout * SECONDS_TO_MILLISECONDS_MULTIPLIER;
            // As a daemon thread, a request timer that is still running does not keep the JVM
            // alive.
            setDaemon(true);
        }

        /**
         * Used in runtime control of script timeout INI value
         * @param timeout   time limit in seconds
         */
        public void change(long timeout)
        {
            // Zero is ignored here; setTimeLimit stops the timer instead of calling change(0).
            if (timeout != 0)
            {
                currentTimeout = timeout * SECONDS_TO_MILLISECONDS_MULTIPLIER;
                // The clock restarts from this call, so the new limit counts from now. A 30 second
                // limit changed to 10 seconds after 20 seconds expires about 30 seconds after the
                // request started.
                startTime = System.currentTimeMillis();
            }
        }

        @Override
        public void run()
        {
            try
            {
                startTime = System.currentTimeMillis();

                while (true)
                {
                    // Polling every 500 ms means a timeout is seen up to about half a second after
                    // the limit passes, and the elapsed time must exceed the limit, not merely
                    // equal it.
                    Thread.sleep(THREAD_SLEEP);

                    long elapsedTime = System.currentTimeMillis() - startTime;
                    if (elapsedTime > currentTimeout)
                    {
                        // The flag is only ever set here. The request thread reads it with
                        // isTimedOut and clears it with notifyTimeoutHandled. The thread ends
                        // after one timeout.
                        timedOut = true;
                        return;
                    }
                }
            }
            catch (InterruptedException ex)
            {
                // Timer stopped
            }
        }
    }

    /**
     * Called at the start of each request to read the request time limit and start the request timer.
     * Implementation of com.ibm.phpj.xapi.LifeCycleListener.onStartRequest.
     */
    @Override
    public void onStartRequest()
    {
        // Used only when max_execution_time is not registered; registerServiceProperties registers
        // it with the same 30 second default.
        final int DEFAULT_TIMEOUT = 30;

        // Always read from the PHP section, even after setDefaultSectionName. Text that does not
        // parse as a number gives 0, which starts no timer.
        Integer timeoutInteger = getIntegerProperty(DEFAULT_SECTION_NAME, timeoutName);
        if (null != timeoutInteger)
        {
            timeout = timeoutInteger.intValue();
        }
        else
        {
            // Property not registered, default to 30 seconds
            timeout = DEFAULT_TIMEOUT;
        }

        // Requires that the previous request's timer was stopped by onEndRequest.
        startRequestTimer();
    }

    /**
     * Returns true if a timeout has occurred and has not been processed yet.
     * @return True if a timed out condition is present
     */
    public boolean isTimedOut()
    {
        return timedOut;
    }

    /**
     * Clears the current timedOut including a pending timeout.
     */
    public void notifyTimeoutHandled()
    {
        timedOut = false;
    }

    /**
     * Disables the request timeout.
     */
    public void notifyTimeoutDisabled()
    {
        // Only timers started afterwards are affected; a running timer is not stopped. Nothing in
        // this class sets the flag back to false.
        timeoutDisabled = true;
    }

    /**
     * Called at the end of each request to clean up the current configuration service settings, making sure to reset all properties back to
     * their initial values. Implementation of com.ibm.phpj.xapi.LifeCycleListener.onEndRequest.
     */
    @Override
    public void onEndRequest()
    {
        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            LOGGER.log(SAPILevel.INFO, "4161");
        }

        ConfigurationSectionImpl section;
        Iterator i = configurationSections.values().iterator();
        while (i.hasNext())
        {
            section = (ConfigurationSectionImpl) i.next();
            // Every property in every section is restored to its value from before the request, so
            // changes made during one request do not carry into the next.
            section.restoreAllProperties(this);
        }
        // The timer is stopped last, which leaves the field null for the next onStartRequest.
        stopRequestTimer();
    }

    /**
     * <p>
     * Get order of configuration values as the set by the web server.
     * </p>
     *
     * @return - ConfigurationSettings object representing the
     * order of the configuration information passed in by the web
     * server.
     *
     */
    @Override
    public ConfigurationSettings getConfigurationSettings()
    {
        return configurationSettings;
    }

    /**
     * <p>
     * Sets the constants used when evaluating configuration expressions.
     * </p>
     *
     * @param constants ScriptVariables object which contains constants
     * for the configuration file.
     */
    @Override
    public void setConstants(final ScriptVariables constants)
    {
        constantValues = constants;
    }

    /**
     * <p>
     * Returns the ScriptVariables object stored in constantValues.
     * </p>
     *
     * @return - ScriptVariables object which contains the configuration
     * files constants.
     */
    @Override
    public ScriptVariables getConstants()
    {
        return constantValues;
    }

    /**
     * Returns the name of the default section in the configuration service. This default section contains the properties usually found in the
     * php.ini file. The default section name is "PHP".
     *
     * @return A String representing the name of the default configuration section.
     */
    @Override
    public String getDefaultSectionName()
    {
        return defaultSectionName;
    }

    /**
     * Sets a section name other than PHP to be the default section.
     *
     * @param sectionName String representation of a section name other than "PHP" to be considered the default section.
     */
    @Override
    public void setDefaultSectionName(String sectionName)
    {
        // This affects only lookups made with a null section name. Code that uses
        // DEFAULT_SECTION_NAME directly keeps using PHP.
        this.defaultSectionName = sectionName;

        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            final Object[] inserts =
            {
                sectionName
            };

            LOGGER.log(SAPILevel.DEBUG, "4003", inserts);
        }
    }

    /**
     * <p>
     * Return all extensions in the configuration service for the current request.
     * </p>
     *
     *
     * @return - String Array containing names of extensions registered with the configuration service, or an empty array if
     * there were no extensions registered.
     */
    @Override
    public String[] getExtensionNames()
    {
        // The result is a copy in registration order, so changing the returned array does not
        // affect the service.
        List<String> extensions = new LinkedList<String>();
        for (String currentExtension : extensionNames)
        {
            extensions.add(currentExtension);
        }

        return extensions.toArray(new String[0]);
    }

    /**
     * Return the registered extensions of the given type.
     *
     * @param requiredType the extension type to select
     * @return String Array containing the names of the matching extensions
     */
    public String[] getExtensionNames(XAPIExtensionType requiredType)
    {
        List<String> extensions = new LinkedList<String>();
        for (String currentExtension : extensionNames)
        {
            if (getExtensionType(currentExtension) == requiredType)
            {
                extensions.add(currentExtension);
            }
        }
        return extensions.toArray(new String[0]);
    }

    /**
     * Get the extension library directory, as set by the extension_dir property.
     *
     * @return the extension library directory
     */
    @Override
    public String getExtensionDirectoryPath()
    {
        // Always read from the PHP section, not from the current default section.
        return getStringProperty(DEFAULT_SECTION_NAME, EXTENSION_DIR_PROPERTY);
    }

    /**
     * Add an extension name to the ConfigurationService. If the name does not end with a module file extension and
     * cannot be loaded as a class, it is treated as a shared library and the platform specific library name is used.
     *
     * @param library Name of the class or shared libary for the new extension
     */
    private void addExtension(String library)
    {
        // The name finally added may differ from the argument. The set ignores a name that is
        // already present, which keeps its first position.
        boolean moduleSuffixFound = false;

        String newExtension = library;

        // If the extension is empty, then don't add it.
        if (newExtension.length() == 0)
        {
            // An empty name is dropped here; otherwise the class lookup would fail and it would
            // become a bare suffix such as .so.
            return;
        }

        // Check if extension ends with any of the moduleExtensions
        for (String s : moduleExtensions)
        {
            // A name that already ends in a module suffix is kept exactly as written and is never
            // looked up as a class.
            if (newExtension.endsWith(s))
            {
                moduleSuffixFound = true;
                break;
            }
        }

        if (!moduleSuffixFound)
        {
            // Lookup the class
            try
            {
                Class klass = null;
                // A name that loads as a class is kept unchanged, and getExtensionType reports it
                // as a Class extension.
                klass = ClassLoaderUtils.loadClass(newExtension);

                if (LOGGER.isLoggable(SAPILevel.DEBUG))
                {
                    final Object[] inserts =
                    {
                        klass.getName()
                    };

                    LOGGER.log(SAPILevel.DEBUG, "4074", inserts);
                }
            }
            // Class not found, we're looking at a shared library
            catch (ClassNotFoundException cnfe)
            {
                // The name is not a class, so it is taken as a library base name. Outside AIX,
                // php_foo becomes php_foo.so on Linux or php_foo.dll on Windows, and the appended
                // suffix makes getExtensionType report it as a Module.
                if (System.getProperty("os.name").equals("AIX"))
                {
                    // On AIX use the platform library name mapping
                    newExtension = System.mapLibraryName(newExtension);
                }
                else
                {
                    newExtension = newExtension.concat("." + platformModuleSuffix);
                }
            }
        }

        // Add the extension
        extensionNames.add(newExtension);
    }

    /**
     * <p>
     * Adds an overridable property to the configuration service with the name set to the property argument and the
     * value set to the value argument. A property named "extension" registers an extension instead.
     * </p>
     *
     * @param name A String representing the name of overridable property added.
     * @param value A String representing the value of overridable property added.
     */
    @Override
    public void setOverride(final String name, final String value)
    {
        // If the property name is "extension", treat it as an extension not an override
        if (!name.equals(EXTENSION_PROPERTY))
        {
            // extension is never stored as an override, so isOverridden("extension") stays false
            // and every extension value is registered instead. name must not be null, since equals
            // is called on it.
            overrides.setOverride(name, value);
        }
        else
        {
            if (LOGGER.isLoggable(SAPILevel.DEBUG))
            {
                final Object[] inserts =
                {
                    value
                };

                LOGGER.log(SAPILevel.DEBUG, "3500", inserts);
            }
            addExtension(value);
        }
    }

    /**
     * getOverride returns the String value of the property marked as an override at application startup.
     *
     * @param name A String representing the name of the overridable property to retrieve.
     *
     * @return String The value of the property name passed in as an argument.
     */

    @Override
    public String getStringOverride(String name)
    {
        return overrides.getOverride(name);
    }

    /**
     * getOverride returns the Boolean value of the property marked as an override at configuration time.
     *
     * @param name A String representing the name of the overridable property to retrieve.
     *
     * @return Boolean The value of the property name passed in as an argument. Null is returned if the
     * overridable property was not found.
     */

    @Override
    public Boolean getBooleanOverride(String name)
    {
        Boolean value = null;

        String propertyValue = overrides.getOverride(name);

        if (null != propertyValue)
        {
            // Parsed with the same rules as getBooleanProperty, so an unrecognised value gives
            // false; null means only that there is no override.
            value = Boolean.valueOf(getBooleanProperty(propertyValue));
        }

        return value;
    }

    /**
     * getOverride returns the Integer value of the property marked as an override at configuration time
     *
     * @param name A String representing the name of the integer property to retrieve.
     *
     * @return Integer The value of the property name passed in as an argument. Null is returned if the
     * property is not registered.
     */
    @Override
    public Integer getIntegerOverride(String name)
    {
        Integer value = null;

        String propertyValue = overrides.getOverride(name);

        if (null != propertyValue)
        {
            // Same conversion as getIntegerProperty: unparsable text gives 0, not null.
            value = configStringToInteger(propertyValue);
        }

        return value;
    }

    /**
     * getOverride returns the Double value of the property marked as an override at configuration time
     *
     * @param name A String representing the name of the double property to retrieve.
     *
     * @return Double The value of the property name passed in as an argument. Null is returned if the
     * property is not registered.
     */
    @Override
    public Double getDoubleOverride(String name)
    {
        Double value = null;

        String propertyValue = overrides.getOverride(name);

        if (null != propertyValue)
        {
            Double returnValue = null;
            try
            {
                returnValue = new Double(propertyValue);
            }
            catch (NumberFormatException nfe) // the value is not an double
            {
                // Text that Double cannot parse, such as 1M, gives 0.0; null is returned only when
                // there is no override.
                returnValue = 0d;
            }
            value = returnValue;
        }

        return value;
    }

    /**
     * isOverridden returns true if the property passed in as an argument was marked as an overridable property at configuration file startup.
     *
     * @param property a String representing the name of the overridable property to check.
     *
     * @return boolean true if the property passed in as an argument was overridden using
     * an .ini file directive, and false otherwise.
     */
    @Override
    public boolean isOverridden(String property)
    {
        return overrides.isOverridden(property);
    }

    /**
     * Gets the named override value, returns null if the is no such override
     */
    public String getOverride(String propertyName)
    {
        return overrides.getOverride(propertyName);
    }

    /**
     * Returns a set of Strings representing the overridable variable names.
     *
     * @return Set<> A set of Strings representing the overridable properties.
     */
    @Override
    public Set<String> getOverrideNames()
    {
        return overrides.getOverrideNames();
    }

    /**
     * <p>
     * This method returns the ConfigurationProperty of the property passed in as an argument.
     * If no section name is passed in, the value is returned from the default section.
     * </p>
     *
     * @param sectionName A sectionName representing the section name of configuration property to return.
     * @param propertyName A String representing the configuration property to retrieve the value for.
     *
     * @return ConfigurationProperty representing the configuration property requested.
     */
    private ConfigurationProperty getConfigurationProperty(String sectionName, final String propertyName)
    {
        ConfigurationProperty configProperty = null;

        // If the section name is null then set it to the default section
        // name.
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        // setDefaultSectionName can change defaultSectionName, so a null section follows the
        // current default. A missing section or property gives null.
        ConfigurationSection section = configurationSections.get(sectionName);

        if (section != null)
        {
            configProperty = section.getProperty(propertyName);
        }

        return configProperty;
    }

    /**
     * This method uses the properties of the ConfigurationProperty object to return the string value of a configuration property.
     * If no section name is passed, the value is is returned from the default section.
     *
     * @param sectionName A String representing the section name of the property value to return.
     * @param propertyName A String representing the name of the property to retrieve the value for.
     *
     * @return A String representing the value of the configuration property passed in as an argument, or null if the property has not
     * been registered with the Configuration Service.
     */
    @Override
    public String getStringProperty(String sectionName, final String propertyName)
    {
        ConfigurationProperty configProperty = getConfigurationProperty(sectionName, propertyName);

        if (configProperty != null)
        {
            return getPropertyValue(configProperty, false);
        }
        else
            return null;
    }

    /**
     * Gets the original string property.
     *
     * @param sectionName the section name
     * @param propertyName the property name
     * @return the original string property
     */
    @Override
    public String getOriginalStringProperty(String sectionName, final String propertyName)
    {
        ConfigurationProperty configProperty = getConfigurationProperty(sectionName, propertyName);

        if (configProperty != null)
        {
            return getPropertyValue(configProperty, true);
        }
        else
            return null;
    }

    /**
     * Checks for a display callback
     *
     * @param sectionName the section name for the value
     * @param propertyName name of the property
     * @return true, if the property has a display callback
     */
    @Override
    public boolean hasDisplayCallback(String sectionName, String propertyName)
    {
        ConfigurationProperty configProperty = getConfigurationProperty(sectionName, propertyName);

        // A missing property counts as having no display callback.
        ConfigurationDisplayHandler displayHandler = (null != configProperty) ? configProperty.getDisplayHandler() : null;
        return (displayHandler != null);

    }

    /**
     * This method checks to see if a display handler is registered and then returns the results of the display handler if so.
     * If not, getPropertyValue is called to determine which string value to return.
     *
     * @param sectionName The section name containing the property, or null to use the default section.
     * @param propertyName A String representing the name of the property to retrieve the value for.
     * @return String value returned by the display handler if available or by getPropertyValue
     */
    @Override
    public String getStringPropertyForDisplay(String sectionName, final String propertyName)
    {
        ConfigurationProperty configProperty = getConfigurationProperty(sectionName, propertyName);
        ConfigurationDisplayHandler displayHandler = (null != configProperty) ? configProperty.getDisplayHandler() : null;

        if (null != displayHandler)                 // If there is a display handler, then
        {
            Object userData =  null;
            userData = configProperty.getUserData();

            // The handler receives sectionName as passed, which may be null, not the resolved
            // default name.
            return displayHandler.onDisplay(this, sectionName, propertyName, userData, false);                // return the display handler value, and
        }
        else
        {
            // If the property does not exist, this returns null.
            return getPropertyValue(configProperty, false);             // otherwise returns the default value.
        }
    }

    /**
     * Gets the original string property for display.
     *
     * @param sectionName the section name containing the property, or null for the default section
     * @param propertyName the name of the property
     * @return the original string property for display
     */
    @Override
    public String getOriginalStringPropertyForDisplay(String sectionName, final String propertyName)
    {
        ConfigurationProperty configProperty = getConfigurationProperty(sectionName, propertyName);
        ConfigurationDisplayHandler displayHandler = (null != configProperty) ? configProperty.getDisplayHandler() : null;

        if (null != displayHandler)                 // If there is a display handler, then
        {
            Object userData =  null;
            userData = configProperty.getUserData();

            return displayHandler.onDisplay(this, sectionName, propertyName, userData, true);                // return the display handler value, and
        }
        else
        {
            return getPropertyValue(configProperty, true);             // otherwise returns the original value.
        }
    }

    /**
     * This method uses the properties of the ConfigurationProperty object to return either the default or overridden Boolean value for a
     * property. If no section name is passed in, the value is returned from the default section.
     *
     * @param sectionName A String representing the section name of the property value to return. If null, the value is returned from the default
     * section.
     * @param propertyName A Sting representing the name of the property to retrieve the value for.
     *
     * @return A Boolean representing the value of the configuration property passed in as an argument.
     * returns null if the property does not exist
     */
    @Override
    public Boolean getBooleanProperty(String sectionName, final String propertyName)
    {
        ConfigurationProperty configProperty = getConfigurationProperty(sectionName, propertyName);

        if (configProperty != null)
        {
            final String propertyValue = getPropertyValue(configProperty, false);

            return getBooleanProperty(propertyValue);
        }

        return null;
    }

    /**
     * Given a string of '1', '-1', '0', 'true', 'false', etc this routine
     * will return true or false. "yes", "true", "on" (in any case) and "1"
     * are true; otherwise the value, after trimming and dropping one leading
     * sign, is true if it is a non-zero integer.
     *
     * @param propertyValue the property value
     *
     * @return boolean the boolean mapping of the property value.
     */
    private boolean getBooleanProperty(String propertyValue)
    {
        if (propertyValue == null)
        {
            return false;
        }

        // Empty and null give false. The word test below runs on the untrimmed value and matches
        // "1" exactly, while yes, true and on match in any case.
        if (propertyValue.length() == 0)      // empty string
        {
            return false;
        }

        // @TODO consider adding a final static strings for YES, TRUE, 1 and ON

        if (propertyValue.equalsIgnoreCase("YES") ||
                propertyValue.equalsIgnoreCase("TRUE") ||
                propertyValue.equals("1") ||
                propertyValue.equalsIgnoreCase("On"))      // yes, true, 1, on and any case combination thereof returns true.
        {
            return true;
        }

        // Trimming comes after the word test, so " on" misses that test, then fails the numeric
        // test and gives false.
        propertyValue = propertyValue.trim();      // trim any leading/trailing spaces from the inputted string.

        // One leading sign is dropped, and the rest must parse as an int. "-5" becomes 5 and gives
        // true; "+0" gives false; " 2 " gives true; "--1" becomes -1 and gives true; "2.5", "abc"
        // and "99999999999" do not parse as an int and give false.
        if (propertyValue.length() > 0 && (propertyValue.charAt(0) == '-' || propertyValue.charAt(0) == '+'))
        {
            propertyValue = propertyValue.substring(1);           // remove a leading '-' or '+' from the input string
        }

        // A lone sign leaves an empty string, which gives false.
        if (propertyValue.length() > 0)
        {
            Integer intValue = 0;

            try
            {
                intValue = new Integer(propertyValue);
            }
            catch (NumberFormatException exception)      // the property is not an integer
            {
                return false;
            }

            return (intValue != 0) ? true : false;
        }

        return false;
    }

    /**
     * Grab a integer property from the configuration file.
     *
     * @param sectionName the section name containing the property, or null for the default section
     * @param propertyName the name of the property
     * @return the integer value of the property in the configuration file
     */
    @Override
    public Integer getIntegerProperty(String sectionName, final String propertyName)
    {
        ConfigurationProperty configProperty = getConfigurationProperty(sectionName, propertyName);

        if (configProperty != null)
        {
            String propValue = getPropertyValue(configProperty, false);
            return configStringToInteger(propValue);
        }
        else
            return null;
    }

    /**
     * Takes a string from the configuration file and converts it to an integer.
     *
     * @param propValue string value pulled in from the configuration file.
     * @return  Integer containing the integer value of propValue.
     */
    private Integer configStringToInteger(String propValue)
    {
        Integer returnValue = null;

        try
        {
            // Integer text such as "42" is parsed directly. Text that Integer rejects, such as
            // "1e3" or "2.5", is parsed as a double and converted through PHPDouble. Anything
            // else, such as "0x10" or "8M", gives 0.
            Integer tempInt = new Integer(propValue);
            PHPValue v = PHPInteger.createInt(tempInt.intValue());
            returnValue = (int) v.getInt();
        }
        catch (NumberFormatException exception) // the property is not an integer try and parse it to a double
        {
            try
            {
                Double tempDouble = new Double(propValue);
                PHPValue v = PHPDouble.createDouble(tempDouble);
                returnValue = (int) v.getInt();
            }
            catch (NumberFormatException exception2) // the property is not an integer or double just return a value of 0.
            {
                returnValue = 0;
            }
        }
        return returnValue;
    }

    /**
     * Grab a double property from the configuration file.
     * @param sectionName section name containing the property
     * @param propertyName name of the property sought
     *
     * @return Double value of the requested property from the configuration file
     */
    @Override
    public Double getDoubleProperty(String sectionName, final String propertyName)
    {
        ConfigurationProperty configProperty = getConfigurationProperty(sectionName, propertyName);

        if (configProperty != null)
        {
            Double returnValue;
            try
            {
                // Unparsable text gives 0.0; null is returned only when the property is missing.
                final Double parseDouble = new Double(getPropertyValue(configProperty, false));
                final PHPValue value = PHPDouble.createDouble(parseDouble);
                returnValue = value.getDouble();
            }
            catch (NumberFormatException exception)
            {
                // Fail to parse
                returnValue = 0.0;
            }

            return returnValue;
        }

        return null;
    }

    /**
     * Returns the current or the original value of a configuration property, or null if the property is null.
     *
     * @param property ConfigurationProperty representing the property to retrieve the value for.
     * @param original true to return the original value, false to return the current value
     *
     * @return A String representing the value of the configuration property passed in as an argument.
     */
    private String getPropertyValue(final ConfigurationProperty property, boolean original)
    {
        String value = null;

        if (property != null)
        {
            value = (original) ? property.getOriginalPropertyValue() : property.getPropertyValue();
        }

        return value;
    }

    /**
     * <p>
     * Add a section to the configuration service. If the section name is null, the section is added to the default section. Allows
     * configuration properties to be grouped by section name.
     * </p>
     *
     * @param sectionName A String representing the name of the section to add.
     * @return section is returned so we can set the callbacks.
     */
    @Override
    public ConfigurationSection addSection(String sectionName)
    {
        // If the section name is null, use the default section name
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            final Object[] inserts =
            {
                sectionName
            };

            LOGGER.log(SAPILevel.DEBUG, "4004", inserts);
        }

        ConfigurationSectionImpl section = configurationSections.get(sectionName);

        // An existing section is returned unchanged, so repeated calls never replace properties
        // already registered.
        if (section == null)
        {
            section = new ConfigurationSectionImpl(sectionName);

            // The LinkedHashMap keeps sections in creation order, which getAllSectionNames and the
            // version hash follow.
            configurationSections.put(sectionName, section);
        }

        return section;
    }

    /**
     * Register a string configuration property
     * @param sectionName section name used to group properties
     * @param propertyName name of the configuration property
     * @param propertyValue initial value of the configuration property
     * @param extensionId unique id of the extension
     * @param evaluateOnSet true if the value is evaluated as an expression
     * @param propertyAccess access granted to the configuration property
     * @param updateHandler handler called when the configuration property is set
     * @param displayHandler handler used to convert the internal configuration value for display
     * @param userData additional data handed to the update and display handlers
     */
    @Override
    public void registerStringProperty(String sectionName, String propertyName, String propertyValue, int extensionId, Boolean evaluateOnSet, ConfigurationAccess propertyAccess,
            ConfigurationUpdateHandler updateHandler, ConfigurationDisplayHandler displayHandler,
            Object userData)
    {
        registerProperty(sectionName, propertyName, propertyValue, extensionId, evaluateOnSet, propertyAccess, updateHandler, displayHandler, userData);
    }

    /**
     * Register a boolean configuration property
     * @param sectionName section name used to group properties
     * @param propertyName name of the configuration property
     * @param propertyValue initial value of the configuration property
     * @param extensionId unique id of the extension
     * @param propertyAccess access granted to the configuration property
     * @param updateHandler handler called when the configuration property is set
     * @param displayHandler handler used to convert the internal configuration value for display
     * @param userData additional data handed to the update and display handlers
     */
    @Override
    public void registerBooleanProperty(String sectionName, String propertyName, Boolean propertyValue, int extensionId, ConfigurationAccess propertyAccess,
            ConfigurationUpdateHandler updateHandler, ConfigurationDisplayHandler displayHandler,
            Object userData)
    {
        // Booleans are stored as "1" and "0", which getBooleanProperty reads back as true and
        // false.
        String boolAsString = (propertyValue.booleanValue()) ? "1" : "0";
        registerProperty(sectionName, propertyName, boolAsString, extensionId, false, propertyAccess, updateHandler, displayHandler, userData);
    }

    /**
     * Register a integer configuration property
     * @param sectionName section name used to group properties
     * @param propertyName name of the configuration property
     * @param propertyValue initial value of the configuration property
     * @param extensionId unique id of the extension
     * @param propertyAccess access granted to the configuration property
     * @param updateHandler handler called when the configuration property is set
     * @param displayHandler handler used to convert the internal configuration value for display
     * @param userData additional data handed to the update and display handlers
     */
    @Override
    public void registerIntegerProperty(String sectionName, String propertyName, Integer propertyValue, int extensionId, ConfigurationAccess propertyAccess,
            ConfigurationUpdateHandler updateHandler, ConfigurationDisplayHandler displayHandler,
            Object userData)
    {
        registerProperty(sectionName, propertyName, propertyValue.toString(), extensionId, false, propertyAccess, updateHandler, displayHandler, userData);
    }

    /**
     * Register a integer configuration property given as a string
     * @param sectionName section name used to group properties
     * @param propertyName name of the configuration property
     * @param propertyValue initial value of the configuration property
     * @param extensionId unique id of the extension
     * @param propertyAccess access granted to the configuration property
     * @param updateHandler handler called when the configuration property is set
     * @param displayHandler handler used to convert the internal configuration value for display
     * @param userData additional data handed to the update and display handlers
     */
    @Override
    public void registerIntegerProperty(String sectionName, String propertyName, String propertyValue, int extensionId, ConfigurationAccess propertyAccess,
            ConfigurationUpdateHandler updateHandler, ConfigurationDisplayHandler displayHandler,
            Object userData)
    {
        registerProperty(sectionName, propertyName, propertyValue, extensionId, false, propertyAccess, updateHandler, displayHandler, userData);
    }

    /**
     * Register a double configuration property
     * @param sectionName section name used to group properties
     * @param propertyName name of the configuration property
     * @param propertyValue initial value of the configuration property
     * @param extensionId unique id of the extension
     * @param propertyAccess access granted to the configuration property
     * @param updateHandler handler called when the configuration property is set
     * @param displayHandler handler used to convert the internal configuration value for display
     * @param userData additional data handed to the update and display handlers
     */
    @Override
    public void registerDoubleProperty(String sectionName, String propertyName, Double propertyValue, int extensionId, ConfigurationAccess propertyAccess,
            ConfigurationUpdateHandler updateHandler, ConfigurationDisplayHandler displayHandler,
            Object userData)
    {
        registerProperty(sectionName, propertyName, propertyValue.toString(), extensionId, false, propertyAccess, updateHandler, displayHandler, userData);
    }

    /**
     * Adds a property to a section in the configuration service. If the specified section does not exist, the section is automatically added.
     * If the property was overridden, the override value is applied.
     *
     * @param sectionName The name of the section in which to add the property.
     * @param propertyName A String representing the name of the property to add.
     * @param propertyValue A String representing the value of the property added.
     * @param extensionId An id that identifies the extension.
     * @param evaluateOnSet true if the value is evaluated as an expression
     * @param propertyAccess ConfigurationAccess object representing the access control to the property.
     * @param updateHandler Optional handler used when a property is updated
     * @param displayHandler Optional handler used to display non string configuration values
     * @param userData Optional data used for display handlers
     */
    private void registerProperty(String sectionName, String propertyName, String propertyValue, int extensionId, Boolean evaluateOnSet, ConfigurationAccess propertyAccess,
            ConfigurationUpdateHandler updateHandler, ConfigurationDisplayHandler displayHandler,
            Object userData)
    {
        // If the section name is null, then set the section name to the
        // default section name.
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        // Grab the section
        ConfigurationSection section = configurationSections.get(sectionName);

        // If the section does not exist, add it
        if (section == null)
        {
            section = addSection(sectionName);
        }

        // Evaluate any constants in the property value

        if (evaluateOnSet && null != propertyValue)
        {

            // The expression text is upper-cased before it is evaluated against constantValues,
            // and the result is stored as the decimal string of a long. evaluateOnSet is a Boolean
            // that is unboxed in the test above, so callers must pass a non-null value.
            ConfigurationExpressionEval eval = new ConfigurationExpressionEval(constantValues);

            // Get the expression value

            propertyValue = Long.valueOf(eval.getExpressionValue(propertyValue.toUpperCase())).toString();
        }

        // Create the property and add it to the section
        section.registerProperty(propertyName, propertyValue, extensionId, evaluateOnSet, propertyAccess, updateHandler, displayHandler, userData);

        // check if the property was overriden

        if (overrides.isOverridden(propertyName))
        {
            // Get the overridden value of the property

            String overrideValue = overrides.getOverride(propertyName);

            // Evaluate any constants in the property value at configuration time
            if (evaluateOnSet && null != overrideValue)
            {
                ConfigurationExpressionEval eval = new ConfigurationExpressionEval(constantValues);

                // Get the expression value

                String upperCaseValue = overrideValue.toUpperCase();
                overrideValue = Long.valueOf(eval.getExpressionValue(upperCaseValue)).toString();
            }
            // Overrides are looked up by property name only, whatever the section. The override is
            // stored with SYSTEM access before the handler runs, so a handler that reads the
            // property back through the service sees the override value.
            section.setProperty(propertyName, overrideValue, ConfigurationAccess.SYSTEM);

            if (null != updateHandler)
            {
                boolean backout = true;
                try
                {
                    // If the handler returns false or throws, the finally block restores the
                    // registered value. An exception still propagates, because this finally block
                    // does not return.
                    backout = !updateHandler.onUpdate(this, propertyName, overrideValue, userData, ConfigurationStage.Startup);
                }
                finally
                {
                    // A rejected or failed override restores the registered value
                    if (backout)
                    {
                        section.backoutLastSet(propertyName);
                    }
                }
                // An accepted override ends registration here, so the handler is not called a
                // second time with the registered value. After a rejection, execution falls
                // through and the handler is called with the registered value.
                if (!backout)
                {
                    return;
                }
            }
        }

        if (null != updateHandler)
        {
            // Reached when there is no override, when the override was rejected, or when the
            // property has no handler. A property without an override therefore still gets one
            // Startup call with its initial value.
            updateHandler.onUpdate(this, propertyName, propertyValue, userData, ConfigurationStage.Startup);
        }
    }

    /**
     * <p>
     * Unregisters the properties associated with the extension identified by extensionId.
     * </p>
     *
     * @param extensionId the extensionId
     */
    @Override
    public void unregisterPropertiesForModule(final int extensionId)
    {
        ConfigurationSection section;
        Iterator i = configurationSections.values().iterator();

        // Iterate through all the sections
        while (i.hasNext())
        {
            section = (ConfigurationSectionImpl) i.next();

            // Every section is visited, because one extension may register properties in several
            // sections.
            section.unregisterPropertiesForModule(extensionId);
        }
    }

    /**
     * Checks to see if the property is registered with the configuration service
     *
     * @param sectionName the section name
     * @param propertyName the property name
     * @return true, if the indicated property is registered with the configuration service
     */
    @Override
    public boolean isRegistered(String sectionName, String propertyName)
    {
        // If the section name is null, then set the section name to the
        // default section name.
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        // Grab the section
        ConfigurationSection section = configurationSections.get(sectionName);

        if (null != section && null != section.getProperty(propertyName))
        {
            return true;
        }

        return false;
    }

    /**
     * Sets the value of a property in the configuration service. If the named section does not exist, an exception is thrown.
     *
     * @param sectionName The name of the section that the property resides in.
     * @param propertyName A String representing the name of the property which should have its value set.
     * @param propertyValue A String representing the value to set in the property.
     * @param callerAccess Specifies the access of the caller, e.g. SYSTEM or USER.
     *
     * @return True if the string was set successfully, otherwise return false.
     */
    @Override
    public boolean setStringProperty(String sectionName, String propertyName, final String propertyValue, final ConfigurationAccess callerAccess)
    {
        return setProperty(sectionName, propertyName, propertyValue, callerAccess);
    }

    /**
     * Sets the value of a property in the configuration service. If the named section does not exist, an exception is thrown.
     *
     * @param sectionName The name of the section that the property resides in.
     * @param propertyName A String representing the name of the property which should have its value set.
     * @param propertyValue Boolean containing the new value.
     * @param callerAccess Specifies the access of the caller, e.g. SYSTEM or USER.
     *
     * @return True if the property is set properly, otherwise return false.
     */
    @Override
    public boolean setBooleanProperty(String sectionName, String propertyName, final Boolean propertyValue, final ConfigurationAccess callerAccess)
    {
        // Stored as "1" or "0", the same form used at registration.
        return setProperty(sectionName, propertyName, (propertyValue.booleanValue()) ? "1" : "0", callerAccess);

    }

    /**
     * Sets the value of a property in the configuration service. If the named section does not exist, an exception is thrown.
     *
     * @param sectionName The name of the section that the property resides in.
     * @param propertyName A String representing the name of the property which should have its value set.
     * @param propertyValue Integer containing the new value.
     * @param callerAccess Specifies the access of the caller, e.g. SYSTEM or USER.
     *
     * @return True if the property is set properly, otherwise return false.
     */
    @Override
    public boolean setIntegerProperty(String sectionName, String propertyName, final Integer propertyValue, final ConfigurationAccess callerAccess)
    {
        return setProperty(sectionName, propertyName, propertyValue.toString(), callerAccess);
    }

    /**
     * Sets the value of a property in the configuration service. If the named section does not exist, an exception is thrown.
     *
     * @param sectionName The name of the section that the property resides in.
     * @param propertyName A String representing the name of the property which should have its value set.
     * @param propertyValue Double containing the new value.
     * @param callerAccess Specifies the access of the caller, e.g. SYSTEM or USER.
     *
     * @return True if the property is set properly, otherwise return false.
     */
    @Override
    public boolean setDoubleProperty(String sectionName, String propertyName, final Double propertyValue, final ConfigurationAccess callerAccess)
    {
        return setProperty(sectionName, propertyName, propertyValue.toString(), callerAccess);
    }

    /**
     * <p>
     * Sets the value of a property in the configuration service
     * </p>
     *
     * @param sectionName The name of the section that the property resides in.
     * @param propertyName A String representing the name of the property which should have its value set.
     * @param propertyValue String containing the new value.
     * @param callerAccess Specifies the access of the caller, e.g. SYSTEM or USER.
     *
     * If the update handler rejects the value or throws, the previous value is restored and false is returned.
     *
     * @return true if the string was set successfully, otherwise return false.
     */
    private boolean setProperty(String sectionName, final String propertyName, final String propertyValue, final ConfigurationAccess callerAccess)
    {
        // If the section name is null then set the section name to the
        // default section name.
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        // Only a missing section raises ConfigurationPropertyUndefined.
        ConfigurationSection section = configurationSections.get(sectionName);

        if (section != null)
        {
            final ConfigurationProperty configurationProperty = section.getProperty(propertyName);

            ConfigurationUpdateHandler updateHandler = (null != configurationProperty) ? configurationProperty.getUpdateHandler() : null;
            Object userData = (null != configurationProperty) ? configurationProperty.getUserData() : null;
            if (null == updateHandler)
            {
                section.setProperty(propertyName, propertyValue, callerAccess);
            }
            else
            {
                boolean backout = true;
                // The value is stored before the handler runs, so a handler that reads the
                // property back through the service sees the new value. The max_execution_time
                // handler registered in registerServiceProperties relies on this.
                section.setProperty(propertyName, propertyValue, callerAccess);
                try
                {
                    backout = !updateHandler.onUpdate(this, propertyName, propertyValue, userData, ConfigurationStage.Runtime);
                }
                finally
                {
                    // A rejected or failed update restores the previous value
                    if (backout)
                    {
                        section.backoutLastSet(propertyName);
                        // Returning from the finally block discards any exception thrown by the
                        // handler. A throwing handler therefore reaches the caller only as false,
                        // after the previous value has been restored.
                        return false;
                    }
                }
            }

            // Notification handlers run only after the value has been accepted, and each receives
            // the new value and the property's user data.
            ConfigurationNotificationHandler[] notificationHandlers = (null != configurationProperty) ? configurationProperty.getNotificationHandlers() : new ConfigurationNotificationHandler[0];
            for (ConfigurationNotificationHandler notification : notificationHandlers)
            {
                notification.onChange(this, propertyName, propertyValue, userData);

            }
            return true;
        }
        else
        {
            throw new XAPIException(XAPIExceptionCode.ConfigurationPropertyUndefined, "Configuration property undefined [" + propertyName + "]");
        }
    }

    /**
     * Undoes the change done to a property if the property has been used during the request. If the named section does not exist, an exception
     * is thrown. Otherwise, the old value of the property will be restored.
     *
     * @param sectionName The name of the section that the property resides in.
     * @param propertyName A String representing the name of the property which should be restored.
     * @param callerAccess Specifies the access of the caller, e.g. SYSTEM or USER.
     * @throws Throws a <code>ConfigurationPropertyUndefined</code> XAPIException if the section cannot be found.
     */
    @Override
    public void restoreProperty(String sectionName, String propertyName, final ConfigurationAccess callerAccess)
    {
        // If the section name is null then set the section name to the
        // default section name.
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        ConfigurationSection section = configurationSections.get(sectionName);

        if (section != null)
        {
            section.restoreProperty(this, propertyName, callerAccess);
        }
        else
        {
            throw new XAPIException(XAPIExceptionCode.ConfigurationPropertyUndefined, "Configuration property undefined [" + propertyName + "]");
        }
    }

    /**
     * <p>
     * Returns the number of sections of the configuration service
     * </p>
     *
     * @return int representing the number of sections in the Configuration Service.
     */
    @Override
    public int countSections()
    {
        return configurationSections.size();
    }

    /**
     * <p>
     * Returns a list containing the names of all the sections of the configuration service.
     * </p>
     *
     * @return String Array containing all of the configuration service sections.
     */
    @Override
    public String[] getAllSectionNames()
    {
        return configurationSections.keySet().toArray(new String[0]);
    }

    /**
     * <p>
     * Returns a map containing the properties of a section.
     * </p>
     *
     * @param sectionName the section name
     * @return Map<String, ConfigurationProperty> containing properties of a specified section, or null if the section name does
     * not exist in the configruation service.
     */
    @Override
    public Map<String, ConfigurationProperty> getProperties(String sectionName)
    {
        // If the section name is null then set the section name to the
        // default section name.
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        ConfigurationSection section = configurationSections.get(sectionName);

        if (section != null)
        {
            return section.getProperties();
        }

        return null;
    }

    /**
     * <p>
     * Retrieves the set of properties registered by an extension and sorts them according to the name of the property. The return map
     * contains key/value pairs where the property name is the key and the ConfigurationProperty object is the value.
     * </p>
     *
     * @param sectionName the section name, or null for the default section
     * @param extensionID An id identifying the extension or core service.
     *
     * @return This function returns a Map<ConfigurationProperty> object.  This map is a Treemap where the keys are strings and the values are
     * ConfigurationProperty objects.  Each key/value pair contains the property name and the property object respectively. Null
     * is returned if the section does not exist.
     */
    @Override
    public Map<String, ConfigurationProperty> getPropertiesForExtension(String sectionName, int extensionID)
    {
        ConfigurationProperty property;

        // If the section name is null then set the section name to the
        // default section name.
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        // Get the section
        ConfigurationSection section = configurationSections.get(sectionName);

        // If the section does not exist return null
        if (section == null)
        {
            return null;
        }

        // The result is sorted by property name.
        final Map<String, ConfigurationProperty> resultMap = new TreeMap<String, ConfigurationProperty>();

        final Collection<ConfigurationProperty> properties = getProperties(sectionName).values();

        for (Iterator<ConfigurationProperty> i = properties.iterator(); i.hasNext();)
        {
            property = i.next();
            // Properties registered by the service itself carry RUNTIME_EXTENSION_ID, which is 0.
            if (property.getExtensionId() == extensionID)
            {
                resultMap.put(property.getPropertyName(), property);
            }
        }

        return resultMap;
    }

    /**
     * Deletes an existing property from the configuration service if the property exists in the section.
     *
     * @param sectionName The name of the section to remove the property from.
     * @param propertyName A String representing the name of the property to remove.
     */

    @Override
    public void removeProperty(String sectionName, String propertyName)
    {
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        ConfigurationSection section = configurationSections.get(sectionName);

        if (section != null)
        {
            section.removeProperty(propertyName);
        }
    }

    /**
     * Deletes an existing section from the configuration service.
     *
     * @param sectionName The name of the section to remove.
     */
    @Override
    public void removeSection(String sectionName)
    {
        sectionName = (sectionName == null) ? defaultSectionName : sectionName;

        if (configurationSections.containsKey(sectionName))
        {
            configurationSections.remove(sectionName);
        }
    }

    /**
     * Removes comments from a single line of text from a config file. Comment characters inside a pair of quotes
     * are not treated as comments.
     *
     * @param line String to parse for comments and quotes
     * @return Input line without the comment, or line without the comment after an unmatched quote (unmatched quotes ignored)
     */
    private static String stripCommentFromLine(String line)
    {
        final int COMMENT_GROUP = 1;
        final int COMMENT_AFTER_UNMATCHED_QUOTE_GROUP = 2;

        Matcher commentMatcher = COMMENT_MATCHING_PATTERN.matcher(line);
        // An empty line has nothing to strip and is returned as is.
        if (line.length() < 1)
        {
            return line;
        }
        int commentStartIndex = line.length();

        // Each find either consumes a quoted pair, with no group set, and continues after it, or
        // stops at a comment group. When a find fails, no comment remains and the whole line is
        // kept. For a = "x;y" ; z the first find consumes the quoted pair and the second finds the
        // ';' at index 10, so the result is a = "x;y" with its trailing space. For a = "b ; c the
        // quote is unmatched, the ';' at index 7 is taken, and the result is a = "b followed by a
        // space.
        while (commentMatcher.find())
        {
            if (commentMatcher.group(COMMENT_GROUP) != null)
            {
                // Matched a comment
                commentStartIndex = commentMatcher.start(COMMENT_GROUP);
                break;
            }
            else if (commentMatcher.group(COMMENT_AFTER_UNMATCHED_QUOTE_GROUP) != null)
            {
                // Matched a comment after an unmatched quote
                commentStartIndex = commentMatcher.start(COMMENT_AFTER_UNMATCHED_QUOTE_GROUP);
                break;
            }
        }
        return line.substring(0, commentStartIndex);
    }

    /**
     * Remove quotes and tab from a String.
     * @param text
     * @return a String without quotes and tab.
     */
    private static String removeQuotesAndTabs(String text)
    {
        final String MATCHING_PATTERN = "\"|\t";

        // Every double quote and tab is removed, including those inside the value: a<TAB>b becomes
        // ab and "x" becomes x. Single quotes are kept.
        Matcher quoteMatcher = Pattern.compile(MATCHING_PATTERN).matcher(text);
        return quoteMatcher.replaceAll("");
    }

    /**
     * <p>
     * Loads the configuration service using the array of lines passed in as argument. Sections are not supported.
     * </p>
     *
     * @param contents A String Array where each element in the array represents one line in the PHP configuration file.
     */
    @Override
    public void loadConfigurationService(final String[] contents)
    {
        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            final Object[] inserts =
            {
                contents.length
            };

            LOGGER.log(SAPILevel.INFO, "5518", inserts);
        }

        // There is no section processing, so the result is always a flat map of names to values,
        // and extension= lines are registered during the parse. The error line in returnValues[1]
        // is not used, so lines after a rejected one are not loaded.
        Object[] returnValues = parseConfiguration(contents, false, true, null, false);
        Map configMap = (Map) returnValues[0];

        for (Object entry : configMap.entrySet())
        {
            Map.Entry mapEntry = (Map.Entry) entry;

            String propertyName = (String) mapEntry.getKey();
            // Array entries (name[]) hold a map, not a String, and are not turned into overrides.
            if (mapEntry.getValue() instanceof String)
            {
                String propertyValue = (String) mapEntry.getValue();

                if (LOGGER.isLoggable(SAPILevel.DEBUG))
                {
                    final Object[] inserts =
                    {
                        propertyName, propertyValue
                    };

                    LOGGER.log(SAPILevel.DEBUG, "5520", inserts);
                }

                // Set the property
                setOverride(propertyName, propertyValue);
            }
        }
    }

    /**
     * <p>
     * Loads configurations properties from a PHP configuration file. Sections are not supported.
     * </p>
     *
     * @param configurationFile Name of the configuration file to load, or null to load no file.
     */
    @Override
    public void loadConfigurationFile(final String configurationFile) throws IOException
    {
        FileReader fileReader = null;
        CharArrayWriter charArrayWriter = null;
        int sizeRead;

        // A null name loads nothing but still registers the service properties below.
        if (configurationFile != null)
        {
            try
            {
                if (LOGGER.isLoggable(SAPILevel.INFO))
                {
                    final Object[] inserts =
                    {
                        configurationFile
                    };

                    LOGGER.log(SAPILevel.INFO, "5538", inserts);
                }

                // FileReader decodes the file with the platform default charset.
                fileReader = new FileReader(configurationFile);
                charArrayWriter = new CharArrayWriter();

                // Set the buffer size
                char[] buffer = new char[BUFFER_SIZE];

                while ((sizeRead = fileReader.read(buffer)) != -1)
                {
                    // The character array is written to the char array writer
                    charArrayWriter.write(buffer, 0, sizeRead);
                }

                String[] fileContents = splitConfigurationFile(charArrayWriter.toString());

                loadConfigurationService(fileContents);
            }
            finally
            {
                if (fileReader != null)
                {
                    fileReader.close();
                }
                if (null != charArrayWriter)
                {
                    charArrayWriter.close();
                }
            }
        }

        // Registering after loading lets registerProperty find a max_execution_time override from
        // the file and apply it. Registering first would leave the 30 second default, because
        // setOverride alone does not change a registered property.
        registerServiceProperties(configurationFile);
    }

    /**
     * Gets the sections and properties held in a configuration file, optionally processing sections, adding extensions, processing expressions/variables, and stopping on errors.
     *
     * @param contents
     * @param processSections
     * @param addExtensions
     * @param variableService
     * @param stopOnError
     * @return A mapping of section names to mapping of keys to values, or if no sections are used, just a mapping of keys to values. Also has the line number where parsing stopped on an error in the second position, or -1.
     */
    private Object[] parseConfiguration(String[] contents, boolean processSections, boolean addExtensions, VariableService variableService, boolean stopOnError)
    {
        // sectionList keeps the section maps in file order. currentSection collects properties
        // until the next heading, and properties that come before any heading belong to the
        // section named by the empty string.
        LinkedHashMap<String, LinkedHashMap<Object, Object>> sectionList = new LinkedHashMap<String, LinkedHashMap<Object, Object>>();
        LinkedHashMap<Object, Object> currentSection = new LinkedHashMap<Object, Object>();
        String currentSectionName = "";
        int index = 0;
        // -1 means no line failed; any other value is the 1-based number of the line that raised
        // the XAPIException.
        int errorOccurredOn = -1;
        int lineNo = 0;

        try
        {
            // lineNo is declared outside the try so that the catch can report it. It runs from 1
            // to contents.length and indexes contents with lineNo - 1.
            for (lineNo = 1; lineNo <= contents.length; lineNo++)
            {
                String currentLine = contents[lineNo - 1];
                currentLine = stripCommentFromLine(currentLine);
                // Make sure this is not a comment, blank, or newline-only line
                if (currentLine.length() > 0)
                {
                    index = currentLine.indexOf("=");
                    // Only an '=' after position 0 makes a property. A line that starts with '=',
                    // or has no '=' at all, goes to the heading check and is ignored unless it is
                    // a heading. The name is the trimmed text before the first '=' and the value
                    // is everything after it, so a=b=c gives the value b=c, which
                    // storePropertyValue rejects.
                    if (index > 0)
                    {
                        String orgPropertyValue = currentLine.substring(index + 1);
                        String propertyValue = orgPropertyValue.trim();
                        propertyValue = removeQuotesAndTabs(propertyValue);
                        // Reserved words are mapped only when the raw value had no quote: on
                        // becomes 1, but "on" stays on. The test uses the raw value because the
                        // quotes have already been removed from propertyValue.
                        if (!orgPropertyValue.contains("\""))
                        {
                            propertyValue = resolveReservedWord(propertyValue);
                        }

                        // Replace constants with actual values
                        if (variableService != null && variableService.isVariable(VariableScope.Constant, propertyValue))
                        {
                            // The whole value must be the name of a constant to be replaced; a
                            // constant embedded in a longer value is left as it is. This runs
                            // after reserved-word mapping, so a value such as off has already
                            // become an empty string.
                            propertyValue = variableService.getString(VariableScope.Constant, propertyValue).getString();
                        }

                        String propertyName = currentLine.substring(0, index).trim();
                        // Check to see if it is an array
                        if (propertyName.endsWith("[]"))
                        {
                            // Property is an array
                            String[] splitName = propertyName.split("[\\[\\]]");
                            // split drops trailing empty strings, so name[] splits to the single
                            // element name. A name with other brackets, such as a[b][], splits
                            // into two or more parts. It is rejected when stopOnError is set and
                            // skipped otherwise.
                            if (splitName.length == 1)
                            {
                                LinkedHashMap<Integer, String> subSection = new LinkedHashMap<Integer, String>();
                                // The array value is kept in its own map under index 0, so the
                                // section maps the bare name to a map rather than to a String.
                                currentSection.put(splitName[0], subSection);
                                storePropertyValue(subSection, 0, orgPropertyValue, propertyValue, stopOnError);
                            }
                            else
                            {
                                if (stopOnError)
                                {
                                    throw new XAPIException(XAPIExceptionCode.Error, "Parsing configuration property [" + propertyName + "]");
                                }
                            }
                        }
                        else
                        {
                            // extension= lines are registered here as they are read, because the
                            // section map keeps only the last value for a repeated key.
                            // loadConfigurationService later passes that last value through
                            // setOverride, which adds it again, and the set keeps a single copy.
                            // An empty name never registers an extension.
                            if (addExtensions && propertyName.length() > 0)
                            {
                                if (propertyName.equals(EXTENSION_PROPERTY))
                                {
                                    if (LOGGER.isLoggable(SAPILevel.DEBUG))
                                    {
                                        final Object[] inserts =
                                        {
                                            propertyValue
                                        };

                                        LOGGER.log(SAPILevel.DEBUG, "5519", inserts);
                                    }

                                    addExtension(propertyValue);
                                }
                            }
                            storePropertyValue(currentSection, propertyName, orgPropertyValue, propertyValue, stopOnError);
                        }
                    }
                    else
                    {
                        // Check to see if it is the begin of a Section heading
                        currentLine = currentLine.trim();
                        // Headings are recognised only when processSections is set. Otherwise they
                        // are ignored and every property lands in the single unnamed section; a
                        // name repeated from an earlier section overwrites the earlier value.
                        if (currentLine.length() > 0 && currentLine.charAt(0) == SECTION_HEADING_BEGIN_CHAR && processSections)
                        {
                            // A section with no properties is dropped when the next heading
                            // starts, so [a] directly followed by [b] leaves no entry for a.
                            if (currentSection.size() > 0)
                            {
                                sectionList.put(currentSectionName, currentSection);
                            }
                            currentSection = new LinkedHashMap<Object, Object>();
                            currentSectionName = currentLine.trim();
                            // For [abc] the trimmed heading has length 5, and substring(1, 4)
                            // gives abc. A heading of one or two characters, such as [ or [],
                            // keeps its text unchanged as the name.
                            if (currentSectionName.length() > 2) // Account for previous brackets
                            {
                                currentSectionName = currentLine.substring(1, currentSectionName.length() - 1);
                            }
                        }
                    }
                }
            }
        }
        catch (XAPIException e)
        {
            // Parsing stops at an invalid entry; remember the line it occurred on
            errorOccurredOn = lineNo;
        }

        // The last section is kept if it has properties or a name, so an empty section at the end
        // of the file still appears, unlike an empty one in the middle.
        if (currentSection.size() > 0 || !currentSectionName.equals(""))
        {
            sectionList.put(currentSectionName, currentSection);
        }

        // When the only section is the unnamed one, the flat property map is returned instead of a
        // map of sections; parsing without section processing therefore always returns a flat map.
        // Input with no property at all returns an empty map.
        if (sectionList.size() == 1 && sectionList.containsKey(""))
        {
            return new Object[]
            {
                sectionList.get(""), errorOccurredOn
            };
        }
        else
        {
            return new Object[]
            {
                sectionList, errorOccurredOn
            };
        }
    }

    /**
     * Stores a property value which was parsed from a configuration file into a given section.
     * An '=' outside quotes in the original value is an error; the value is stored without '=' characters and an exception is thrown.
     * @param section Section the value will be stored in
     * @param key     Name of the key to store
     * @param originalValue   Original value found in the parsed file
     * @param value   The new value after quotes and tabs have been stripped out
     * @param stopOnError     Not used; invalid values always raise an exception
     */
    private void storePropertyValue(Map section, Object key, String originalValue, String value, boolean stopOnError)
    {
        // remove any '=' char found in the parsed values
        section.put(key, value.replace("=", ""));

        // check that there were quotes and extra '=' signs in the original found property
        // ensure no '=' chars inside quotes
        int invalidCharPos = originalValue.indexOf("=");
        int quoteStart = originalValue.indexOf("\"");
        int quoteEnd = Integer.MIN_VALUE;
        // A quote that is the last character of the value cannot open a pair, so it is handled as
        // if there were no quote. With no quote, quoteStart becomes Integer.MAX_VALUE and quoteEnd
        // stays Integer.MIN_VALUE, and any '=' then counts as outside quotes.
        if (quoteStart != -1 && (quoteStart != originalValue.length() - 1))
        {
            // Get second quote
            quoteEnd = originalValue.indexOf("\"", quoteStart + 1);
        }
        else
        {
            // Set quote value to maximum int which can be used when there isn't any quotes or delimeter at end of line
            quoteStart = Integer.MAX_VALUE;
        }
        // Only the first '=' of the raw value is checked, and it is allowed only strictly between
        // the first quote and the next one. For a = b=c the raw value " b=c" has its '=' at 2 and
        // no quote, so "bc" is stored and the exception is thrown. For a = "b=c" the quotes are at
        // 1 and 5 and the '=' is at 3, so b=c is stored. For a = "b" =c the closing quote at 3
        // comes before the '=' at 5, which is an error. A missing closing quote leaves quoteEnd at
        // -1, which is also an error.
        if (invalidCharPos != -1 && (quoteStart >= invalidCharPos || quoteEnd <= invalidCharPos))
        {
            // The key stays in the section even though the line is rejected. The exception is
            // thrown whatever stopOnError says, and the caller's catch ends the parse at this
            // line.
            section.put(key, value.replace("=", "")); // store the property value after removing any '='
            throw new XAPIException(XAPIExceptionCode.Error);
        }
        else
        {
            // store the property with quotes included or '=' between quotes
            section.put(key, value);
        }
    }

    /**
     * Each find starts where the previous one ended and consumes unquoted text, then an optional
     * ';' comment up to the end of the line, then either an unquoted newline (group 1) or a whole
     * quoted pair. A newline inside quotes is therefore not a line break, and a quote inside a ';'
     * comment does not open a quoted span. An opening quote with no closing quote makes the next
     * find fail, so everything from that line to the end of the file is taken as one final line.
     */
    private static final Pattern UNQUOTED_NEWLINE_PATTERN = Pattern.compile("\\G[^;\"\n]*+(?:;[^\n]*+)?(?:(\n)|\"[^\"]*+\")");

    /**
     * Splits a configuration file into lines in the style of BufferedReader.readLine().
     * This will not split lines inside pairs of quotes, and text following a comment will be treated as an unquoted string.
     * @param file The file contents to split
     * @return Array of strings representing the file divided into lines ignoring newlines found inside quotes
     * @throws IOException
     */
    private String[] splitConfigurationFile(String file) throws IOException
    {
        final int NEWLINE_GROUP = 1;
        int lineStartIndex = 0;
        ArrayList<String> output = new ArrayList<String>();

        Matcher unquotedNewlineMatcher = UNQUOTED_NEWLINE_PATTERN.matcher(file);

        // For a="x<LF>y"<LF>b=1, the first find consumes a= and the quoted pair. The second find
        // ends at the newline at index 7, which gives the line a="x<LF>y". The trailing b=1 is
        // followed by no newline, so it is added after the loop.
        while (unquotedNewlineMatcher.find())
        {
            if (unquotedNewlineMatcher.group(NEWLINE_GROUP) != null)
            {
                // Matched a newline
                // Append the part of this line under consideration
                int lineEndIndex = unquotedNewlineMatcher.start(NEWLINE_GROUP);
                output.add(file.substring(lineStartIndex, lineEndIndex));
                // Store the position of the start of the next line
                lineStartIndex = lineEndIndex + 1;
            }
        }
        // Text after the last unquoted newline becomes the final line, so a file that ends in a
        // newline gives no trailing empty line, as with readLine(). A carriage return before a
        // newline stays at the end of its line; the trim calls in parseConfiguration remove it
        // from names, values and headings.
        if (lineStartIndex < file.length())
        {
            output.add(file.substring(lineStartIndex, file.length()));
        }

        return output.toArray(new String[0]);
    }

    /**
     * Translate an ini file into a map, optionally processing sections.
     * @param file The configuration file to process
     * @param processSections true If sections should be processed
     * @param vars Variable service instance which contains constants, or null if constants are not to be expanded
     * @return XAPIArray containing the configuration of the given ini file
     * @throws IOException
     */
    @Override
    public XAPIArray parseIniFile(String file, boolean processSections, VariableService vars) throws IOException
    {
        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            final Object[] inserts =
            {
                file
            };

            LOGGER.log(SAPILevel.INFO, "4162", inserts);
        }
        String[] splitFile = splitConfigurationFile(file);

        // addExtensions is false here, so extension= lines are returned as plain entries and no
        // extension is registered.
        Object[] returnValues = parseConfiguration(splitFile, processSections, false, vars, false);
        Map configMap = (Map) returnValues[0];

        XAPIArray returnArray = new XAPIArrayImpl();
        returnArray.copyIn(configMap, false);
        return returnArray;
    }

    /**
     * Translate an ini file into a map of sections mapping to keys mapped to values,
     * optionally processing sections, expanding constants, and stopping on errors.
     * @param file The configuration file to process.
     * @param processSections true If sections should be processed.
     * @param vars Variable service instance which contains constants, or null if constants are not to be expanded.
     * @param stopOnError Stop reading configuration if an error is found.  False to ignore errors.
     * @return An array where position zero is the configuration map, and position one is the line where an error occurred.
     * @throws IOException
     */
    @Override
    public Object[] parseIniFile(String file, boolean processSections, VariableService vars, boolean stopOnError) throws IOException
    {
        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            final Object[] inserts =
            {
                file
            };

            LOGGER.log(SAPILevel.INFO, "4163", inserts);
        }
        String[] splitFile = splitConfigurationFile(file);

        // Position 1 keeps the 1-based failing line, or -1 if no line failed; position 0 is
        // replaced below by the XAPIArray.
        Object[] returnValues = parseConfiguration(splitFile, processSections, false, vars, stopOnError);

        XAPIArray returnArray = new XAPIArrayImpl();
        returnArray.copyIn((Map) returnValues[0], false);

        returnValues[0] = returnArray;

        return returnValues;
    }

    /**
     * Converts reserved words to their natural values
     * @param value the string which may include a reserved word provided in native case in the php ini file
     * @return the string value to be used in the artifact map
     */
    private String resolveReservedWord(String value)
    {
        // The map is rebuilt on every call. Keys are lower case and the value is lower-cased
        // before lookup, so On, ON and on all give "1", while no, null, false and off, in any
        // case, give an empty string.
        final HashMap<String, String> RESERVED_WORDS = new HashMap<String, String>()
        {
            static final long serialVersionUID = 0;
            {
                put("yes", "1");
                put("true", "1");
                put("on", "1");
                put("no", "");
                put("null", "");
                put("false", "");
                put("off", "");
            }
        };

        String lowerCaseValue = value.toLowerCase();
        if (RESERVED_WORDS.containsKey(lowerCaseValue))
        {
            return RESERVED_WORDS.get(lowerCaseValue);
        }
        else
        {
            return value;
        }
    }

    /**
     * <p>
     * Records the name of the loaded configuration file and registers the properties owned by the configuration service itself.
     * </p>
     *
     * @param configurationFileName - String representing the name of the configuration file backing the configuration service.
     */
    private void registerServiceProperties(String configurationFileName)
    {
        // Set the configuration file name property
        this.configurationFileName = configurationFileName;
        // cfg_file_path is kept as an override, not as a registered property.
        setOverride(CONFIGURATION_FILE_NAME_OVERRIDE, this.configurationFileName);

        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            final Object[] inserts =
            {
                configurationFileName
            };

            LOGGER.log(SAPILevel.INFO, "4164", inserts);
        }

        // Registered with ALL access and a 30 second default; an override from the loaded file
        // replaces the default at registration.
        registerIntegerProperty(DEFAULT_SECTION_NAME, timeoutName, 30, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL, new ConfigurationUpdateHandler()
        {

            @Override
            public boolean onUpdate(ConfigurationService cs, String name, String iniValue, Object userData, ConfigurationStage stage)
            {
                // The handler ignores iniValue and reads the stored value back, which works
                // because setProperty and registerProperty store the value before calling it. It
                // calls updateTimeLimit, so a change never starts a timer that is not already
                // running. At Startup no timer exists, and only the stored timeout changes.
                updateTimeLimit(getIntegerProperty(DEFAULT_SECTION_NAME, timeoutName));
                return true;
            }
        }, null, null);
    }

    /**
     * Returns the name of the configuration file backing a configuration service.
     *
     * @return configurationFileName
     */
    @Override
    public String getConfigurationName()
    {
        return configurationFileName;
    }

    /**
     * This routine is used to determine if an extension is a module or not
     * based on the name of the extension. Names ending with one of the
     * module extensions are considered to be modules.
     *
     * @param extension
     *                the extension name to be tested
     *
     * @return Module if the extension has a module suffix, Class otherwise
     */
    private XAPIExtensionType getExtensionType(String extension)
    {
        // The type comes from the name alone. addExtension appends the platform suffix to names
        // that are not loadable classes, so those report Module.
        for (String currentExtension : moduleExtensions)
        {
            if (extension.endsWith(currentExtension))
            {
                return XAPIExtensionType.Module;
            }
        }
        return XAPIExtensionType.Class;
    }

    /**
     * <p>
     * Load properties from a .ini file bundled in a JAR file.
     * </p>
     *
     * @param configurationURL URL reference to a JAR file entry for the ini file, or to a JAR file containing php.ini
     * @throws IOException Thrown in case of any issues with the ini file name.
     *
     */
    @Override
    public void loadConfigurationURL(URL configurationURL) throws IOException
    {
        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
            final Object[] inserts =
            {
                configurationURL
            };

            LOGGER.log(SAPILevel.INFO, "4087", inserts);
        }

        final JarURLConnection connection = (JarURLConnection) configurationURL.openConnection();
        JarFile jarFile = null;
        ZipEntry jarEntry = null;

        if (connection == null)
        {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Loading configuration from [" + configurationURL + "]");
        }

        // With caching off, getJarFile returns a JarFile that is not shared with other
        // connections, so closing it in the finally block affects only this load.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(false);

        connection.connect();

        jarFile = connection.getJarFile();

        jarEntry = connection.getJarEntry();
        // A URL that names only the JAR has no entry, so php.ini at the root of the JAR is read.
        if (jarEntry == null)
        {
            jarEntry = jarFile.getEntry(DEFAULT_FILE_NAME);
        }

        InputStream entryStream = null;
        try
        {
            entryStream = jarFile.getInputStream(jarEntry);
        }
        finally
        {
            if (entryStream == null)
            {
                jarFile.close();
            }
        }
        final InputStream inputStream = entryStream;

        final InputStreamReader streamReader = new InputStreamReader(inputStream);
        int sizeRead;

        CharArrayWriter charArrayWriter = null;

        try
        {
            charArrayWriter = new CharArrayWriter();

            // Set the buffer size
            final char[] buffer = new char[BUFFER_SIZE];

            while ((sizeRead = streamReader.read(buffer)) != -1)
            {
                // The character array is written to the char array writer
                charArrayWriter.write(buffer, 0, sizeRead);
            }

            final String[] contents = splitConfigurationFile(charArrayWriter.toString());

            if (contents != null)
            {
                loadConfigurationService(contents);
            }

        }
        finally
        {
            if (inputStream != null)
            {
                inputStream.close();
            }

            if (charArrayWriter != null)
            {
                charArrayWriter.close();
            }

            if (streamReader != null)
            {
                streamReader.close();
            }

            jarFile.close();
        }

        // The URL path is recorded as the configuration file name. As in loadConfigurationFile,
        // registration follows loading so that overrides apply.
        registerServiceProperties(configurationURL.getPath());
    }

    /**
     * <p>
     * Returns the ConfigurationDisplayBooleanHandler, which is used for turning internal
     * representations of booleans into display values.
     * </p>
     *
     * @return ConfigurationDisplayHandler - boolean display handler
     */
    @Override
    public ConfigurationDisplayHandler getConfigurationDisplayBooleanHandler()
    {
        return CONFIG_DISPLAY_BOOL_HANDLER;
    }

    /**
     * <p>
     * Returns the ConfigurationDisplayLinksHandler, which is used for displaying
     * property values as links.
     * </p>
     *
     * @return ConfigurationDisplayHandler - an object that displays links for a given property.
     */
    @Override
    public ConfigurationDisplayHandler getConfigurationDisplayLinksHandler()
    {
        return CONFIG_DISPLAY_LINKS_HANDLER;
    }

    /**
     * Loads configuration information from an InputStream to a configuration file (e.g. php.ini).
     * @param inputStream InputStream to a configuration file
     * @throws java.io.IOException
     */
    @Override
    public void loadConfigurationStream(final InputStream inputStream) throws IOException
    {
        InputStreamReader inputStreamReader = null;
        CharArrayWriter charArrayWriter = null;

        try
        {
            if (LOGGER.isLoggable(SAPILevel.INFO))
            {
                LOGGER.log(SAPILevel.INFO, "3521");
            }

            inputStreamReader = new InputStreamReader(inputStream);
            charArrayWriter = new CharArrayWriter();

            // Set the buffer size
            char[] buffer = new char[BUFFER_SIZE];
            int sizeRead;

            while ((sizeRead = inputStreamReader.read(buffer)) != -1)
            {
                // The character array is written to the char array writer
                charArrayWriter.write(buffer, 0, sizeRead);
            }

            String[] fileContents = splitConfigurationFile(charArrayWriter.toString());

            loadConfigurationService(fileContents);
        }
        finally
        {
            if (inputStreamReader != null)
            {
                inputStreamReader.close();
            }

            if (charArrayWriter != null)
            {
                charArrayWriter.close();
            }

        }
        // A stream has no file name, so cfg_file_path is set from null.
        registerServiceProperties(null);
    }

    /**
     * <p>
     * Returns a tag that represents the configuration of the server. Two servers will share the same configuration tag
     * if they have the same configuration settings.
     * </p>
     *
     * @return A string tag that describes the configuration of the server.
     */
    @Override
    public String getConfigurationVersion()
    {
        // Computed on first use and then cached. Nothing in this class clears the cache, so later
        // registrations and extensions do not change the tag.
        if (configurationVersion == null)
        {
            configurationVersion = computeConfigurationVersion();
        }

        assert (configurationVersion != null);
        return configurationVersion;
    }

    /**
     * <p>
     * Calculates a tag that represents the configuration of the server.
     * </p>
     *
     * @return A string tag that describes the configuration of the server.
     */
    private String computeConfigurationVersion()
    {
        int versionHash = 0;

        // compute a versionHash for the current properties

        Set<Map.Entry<String, ConfigurationSectionImpl>> sectionSet = configurationSections.entrySet();
        for (Map.Entry<String, ConfigurationSectionImpl> sectionEntry : sectionSet)
        {
            ConfigurationSection section = sectionEntry.getValue();
            Set<Map.Entry<String, ConfigurationProperty>> propSet = section.getProperties().entrySet();
            for (Map.Entry<String, ConfigurationProperty> propEntry : propSet)
            {
                ConfigurationProperty prop = propEntry.getValue();
                String originalValue = prop.getOriginalPropertyValue();

                if (originalValue != null)
                {
                    // Values are summed with int overflow wrapping, so the order of sections,
                    // properties and extensions does not matter. Only original values and
                    // extension names contribute; property names and values changed during a
                    // request do not. Extension names "a" and "b" alone give 97 + 98 = 195.
                    versionHash += originalValue.hashCode();
                }
            }
        }

        for (String ext : extensionNames)
        {
            versionHash += ext.hashCode();
        }

        return Integer.toString(versionHash);
    }

    /**
     * This block runs after the static fields declared above it, and it relies on them:
     * moduleExtensions, coreExtensions and LOGGER must already be initialised. It must stay below
     * their declarations.
     */
    static
    {
        // Module file extensions recognised on every platform
        moduleExtensions.add(WINDOWS_MODULE_EXTENSION);
        moduleExtensions.add(LINUX_MODULE_EXTENSION);
        moduleExtensions.add(MACOS_MODULE_EXTENSION);

        // Determine the suffix used by the current platform to denote a shared library
        String libName = System.mapLibraryName("foo");
        // System.mapLibraryName gives the platform's file name for a library, such as libfoo.so on
        // Linux or foo.dll on Windows. The text after the last dot is the platform suffix.
        int suffixIndex = libName.lastIndexOf('.');
        // If there is no dot, the dot is at index 0, or the dot is the last character,
        // platformModuleSuffix stays empty.
        if (suffixIndex > 0)
        {
            suffixIndex++;
            if (suffixIndex < libName.length())
            {
                platformModuleSuffix = libName.substring(suffixIndex);
                String platformSuffixIncludingDot = '.' + platformModuleSuffix;

                // jnilib is replaced by dylib, so names ending in dylib are recognised as modules
                // and library names are built with that suffix.
                if (platformSuffixIncludingDot.equals(MACOS_JNI_MODULE_EXTENSION))
                {
                    // Java uses the MACOS jnilib extension when System.mapLibraryName is invoked, but PHP uses the dylib extension
                    platformSuffixIncludingDot = MACOS_MODULE_EXTENSION;
                    platformModuleSuffix = platformSuffixIncludingDot.substring(1);
                }
                // On the common platforms the suffix is already in the set; only a different
                // suffix is added.
                if (!moduleExtensions.contains(platformSuffixIncludingDot))
                {
                    moduleExtensions.add(platformSuffixIncludingDot);
                    if (LOGGER.isLoggable(SAPILevel.DEBUG))
                    {
                        final Object[] inserts =
                        {
                            platformSuffixIncludingDot
                        };

                        LOGGER.log(SAPILevel.DEBUG, "4072", inserts);
                    }
                }
            }
        }
        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            final Object[] inserts =
            {
                platformModuleSuffix
            };

            LOGGER.log(SAPILevel.DEBUG, "4073", inserts);
        }

        // Add the standard extensions to the core extensions
        ConfigurationServiceImpl.coreExtensions.add(PHP_DATE_EXTENSION);
        // The LinkedHashSet keeps insertion order, so every new service registers date, standard,
        // pcre and ctype, plus posix except on Windows, in that order and ahead of any extension
        // from the configuration.
        ConfigurationServiceImpl.coreExtensions.add(PHP_STANDARD_EXTENSION);
        ConfigurationServiceImpl.coreExtensions.add(PHP_PCRE_EXTENSION);
        ConfigurationServiceImpl.coreExtensions.add(PHP_CTYPE_EXTENSION);
        if (!isWindows())
        {
            ConfigurationServiceImpl.coreExtensions.add(PHP_POSIX_EXTENSION);
        }
    }

    /**
     * Runtime platform dependent method to determine if the current platform is windows based.
     *
     * @return true if the current operating system is a windows variant.
     */
    static private boolean isWindows()
    {
        // os.name is compared in lower case, so any name that begins with Windows counts.
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.startsWith("windows"))
        {
            return true;
        }
        return false;
    }
}
