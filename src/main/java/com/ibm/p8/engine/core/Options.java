/*
 * Gathers the interpreter's per-runtime settings. The constructor seeds each field with a default,
 * reads any override from the supplied ConfigurationService, and registers the matching property
 * under the default section. Some of those registrations carry an update handler that later writes
 * a new value back into a field. The getters hand these values to the rest of the engine, and
 * getThreadLocal reaches the instance owned by the current thread's runtime interpreter.
 * defaultSection must be read before any registration, since every registration and several
 * handlers use it. Three static fields (thunkWriteToFile and the two function trace settings) are
 * shared by all instances, so each construction can change them for every runtime.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.bytecode.persist.PersistentCacheVerifier;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Holder for options which vary between runtime instances or requests
 * Some of these options are read from a configuration object.
 */
public class Options {

    /**
     * One logger serves all instances. Every log call below is wrapped in isLoggable(DEBUG), so
     * its inserts array is only built when debug logging is on.
     */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

    /**
     * These seed the runtimeEncoding and scriptEncoding fields and are also the registered
     * defaults of unicode.runtime_encoding and unicode.script_encoding, so field and property
     * agree until a handler updates the field.
     */
    public static final String DEFAULT_SCRIPT_ENCODING  = "utf-8";
    public static final String DEFAULT_RUNTIME_ENCODING = "utf-8";

    /**
     * Passed as the extension id on most registrations; the registrations that pass a literal 0
     * give the same value.
     */
    private static final int RUNTIME_EXTENSION_ID = 0;
    /**
     * Used both as the initial value of the two separator fields and as the registered default of
     * arg_separator.input and arg_separator.output.
     */
    private static final String DEFAULT_ARG_SEPARATOR = "&";
    /**
     * This is only the registered default of post_max_size. The postMaxSize field is not given it
     * and stays null until the post_max_size handler stores a value.
     */
    private static final String DEFAULT_POST_MAX_SIZE = "8M";

    /**
     * Written only by the post_max_size update handler, so getPostMaxSize returns null before that
     * handler has run.
     */
    private String postMaxSize;

    /**
     * Options of the runtime interpreter bound to the current thread
     */
    public static Options getThreadLocal() {
        // Relies on a runtime interpreter being bound to the calling thread, and returns that
        // interpreter's Options rather than building a new one.
        return ThreadLocalRuntime.getRuntimeInterpreter().getOptions();
    }

    /**
     * Runtime interpreter
     */
    private RuntimeInterpreter runtimeInterpreter = null;

    /**
     * Runtime encoding
     */
    private String runtimeEncoding = DEFAULT_RUNTIME_ENCODING;

    /**
     * Script encoding
     */
    private String scriptEncoding = DEFAULT_SCRIPT_ENCODING;

    /**
     * Extension directory
     */
    private String  extensionDir = null;

    /**
     * Default precision value used when converting floating point numbers to strings.
     */
    private int precision = 14;

    /**
     * Serialize precision
     */
    private int serializePrecision = 100;

    /**
     * Callback for the unserialize function. Function is specified by name and called when an
     * undeclared class is found in a object being deserialized
     */
    private String unserializeCallback;

    /**
     * DL option
     */
    private boolean enableDynamicLoad = true;

    /**
     * Default config section name, used when looking up properties in php.ini
     */
    private String defaultSection = null;

    /* Debug options */

    /**
     * The thunk will be written to a file instead of a temporary name.
     */
    private static boolean thunkWriteToFile = false;
    /**
     * thunkWriteToFile is static, and the constructor passes its current value as the default to
     * registerDebugBoolean. An instance with no override therefore keeps whatever an earlier
     * instance set, while an override changes it for all instances.
     */
    private static final String DEBUG_WRITE_THUNK_TO_FILE = "debug_write_thunk_to_file";

    /**
     * Display the original abstract syntax tree
     */
    private boolean displayOriginalAST = false;
    /**
     * debug_original_ast is registered only when an override is present and differs from the false
     * default. Otherwise this class never registers the property.
     */
    private static final String DEBUG_ORIGINAL_AST = "debug_original_ast";

    /**
     * Display the transformed abstract syntax tree
     */
    private boolean displayTransformedAST = false;
    private static final String DEBUG_TRANSFORMED_AST = "debug_transformed_ast";

    /**
     * Controls the amount of detail in parse error messages
     */
    private boolean verboseParse = true;
    /**
     * verboseParse defaults to true, so for this key only an override of false changes the field
     * and causes registration.
     */
    private static final String DEBUG_VERBOSE_PARSE = "debug_verbose_parse";

    /**
     * Displays function declarations as they are encountered
     */
    private boolean displayFunctionDeclarations = false;
    private static final String DEBUG_FUNCTION_DECLARATIONS = "debug_function_declarations";

    /**
     * Displays function invocations as they are encountered
     */
    private boolean displayFunctionInvocations = false;
    private static final String DEBUG_FUNCTION_INVOCATIONS = "debug_function_invocations";

    /**
     * Cache AST
     */
    private boolean cacheAST = true;
    /**
     * This key controls the cacheAST field read by isCodeCacheEnabled. It is always registered,
     * carrying the override when one exists and true otherwise.
     */
    private static final String OBJECT_CODE_CACHE = "code_cache";

    /**
     * Parse only
     */
    private boolean parseOnly = false;
    private static final String DEBUG_PARSE_ONLY = "debug_parse_only";

    /**
     * Display code
     */
    private boolean displayCode = false;
    /**
     * debug_opcode, debug_opcode_opt and debug_trace_opcode all go through registerDebugBoolean,
     * which registers them only when an override changes their false default.
     */
    private static final String DEBUG_OPCODE = "debug_opcode";

    /**
     * Display code after optimisation
     */
    private boolean displayCodePostOptimisation = false;
    private static final String DEBUG_OPCODE_POSTOPTIMISATION = "debug_opcode_opt";

    /**
     * Trace code
     */
    private boolean traceCode = false;
    private static final String DEBUG_TRACE_OPCODE = "debug_trace_opcode";

    /**
     * Optimization level
     */
    private String optimizationLevel = "level2";
    /**
     * The optimization_level handler accepts only the two values below, matched without regard to
     * case and stored in this lower-case form. The initial value, by contrast, may be taken as
     * given from the p8OptimizationLevel.default system property.
     */
    private static final String OPTIMIZATION_LEVEL = "optimization_level";
    public static final String OPTIMIZATION_LEVEL2 = "level2";
    public static final String OPTIMIZATION_INT = "int";

    /**
     * Enable exploitation of the fact that arrays in the constant pool are readonly so the first read
     * can be pointed to rather than a copy. Set to true to disable this optimisation, false to enable it.
     */
    private boolean debugDisableConstantArray;
    /**
     * Inverted sense: true here means the constant-array optimisation is off, and
     * isConstantArrayEnabled returns the negation.
     */
    private static final String DEBUG_DISABLE_CONSTANT_ARRAY = "debug_disable_constant_array";

    /**
     * Enable the mapping of locals to a bytecode Java JVM local variable slot
     */
    private boolean mapLocals;
    /**
     * map_locals is always registered, carrying the override value when one exists.
     */
    private static final String MAP_LOCALS = "map_locals";

    /**
     * Disables all CoOL optimizations
     */
    private boolean debugDisableCool;
    private static final String DEBUG_DISABLE_COOL = "debug_disable_cool";

    /**
     * Enables/disables string constant warmup in the parser
     */
    private boolean debugWarmupConstantString;
    private static final String DEBUG_WARMUP_CONSTANT_STRING = "debug_warmup_constant_string";

    /**
     * Writes the generated class files to file
     */
    private boolean writeBytecodeToFile;
    private static final String DEBUG_WRITE_CLASS_FILE = "debug_write_class_file";

    /**
     * Enables the outsourced Parse
     */
    private boolean debugOutsource;
    private static final String DEBUG_OUTSOURCE = "debug_outsource";

    /**
     * Map used for replacing class files with those provided by the 'debug_replace'
     * configuration option.
     */
    private Map<String, String> debugReplace;
    /**
     * The value is a comma-separated list of key=value pairs. The handler installed by
     * registerDebugMap parses it into debugReplace, and the property exists only when an override
     * string was supplied.
     */
    private static final String DEBUG_REPLACE = "debug_replace";

    /**
     * Disable error messages normally associated with CoOL
     */
    private boolean debugDisableCoolErrormsg;
    private static final String DEBUG_DISABLE_COOL_ERRORMSG = "debug_disable_cool_errormsg";

    /**
     * Disable direct invocation.
     */
    private boolean debugDisableDirect;
    private static final String DEBUG_DISABLE_DIRECT = "debug_disable_direct";

    /**
     * Persist generated code classes
     */
    private boolean persistClasses = false;
    /**
     * An override of true also makes the constructor consult the cache directory key below. If
     * that directory fails PersistentCacheVerifier, the option is forced back to false before it
     * is registered.
     */
    public static final String PERSISTENT_OBJECT_CODE_CACHE = "persistent_code_cache";

    /**
     * Persistent code cache root
     */
    private String persistentClassCacheRoot = "./p8codecache";

    /**
     * Persistent class cache directory, where code classes are stored
     */
    public static final String PERSISTENT_OBJECT_CODE_CACHE_DIR = "persistent_code_cache_dir";

    /**
     * Trace activity in persistent code cache
     */
    private boolean persistentClassCacheTrace;
    /**
     * Registered whether or not an override is given, with the override or the false default.
     */
    public static final String PERSISTENT_OBJECT_CODE_CACHE_TRACE = "persistent_code_cache_trace";

    /**
     * File name for P8 profile output
     */
    private String writeProfileFileName = null;
    /**
     * No default: the field is overwritten with the override or null, and the property is
     * registered only when an override exists.
     */
    private static final String DEBUG_WRITE_PROFILE = "debug_write_profile";

    /**
     * Use a profiling class
     */
    private String profileClass = null;
    private static final String DEBUG_PROFILE_CLASS = "debug_profile_class";

    /**
     * File name for PHP function trace output
     */
    private static String phpFunctionTraceFileName = null;
    /**
     * Static like the trace class below. Each constructor call overwrites both from the current
     * overrides, setting them to null when absent, so the most recently constructed Options
     * decides what the static getters return.
     */
    private static final String DEBUG_FUNCTION_TRACE_FILENAME = "debug_function_trace_filename";

    /**
     * Use this class for PHP function trace output
     */
    private static String phpFunctionTraceClass = null;
    private static final String DEBUG_FUNCTION_TRACE_CLASS = "debug_function_trace_class";

    /**
     * Developer mode
     */
    private boolean developerMode;
    private static final String DEVELOPER_MODE = "developer_mode";

    /**
     * Disable silence
     */
    private boolean noSilence = false;
    private static final String DISABLE_SILENCE = "disable_silence";

    /**
     * Enable 64 bit checks
     */
    private boolean check64 = false;
    /**
     * The only key registered with an update handler before its override is read; see the
     * constructor.
     */
    private static final String CHECK_64 = "enable_check_64";

   /**
    * Opcode cache size - ie how many thunks are permitted in the cache
    */
    private int opcodeCacheSize = 400;
    /**
     * Feeds opcodeCacheSize, which getCodeCacheSize returns. The property is registered without a
     * handler, so later changes to it do not reach the field.
     */
    private static final String OBJECT_CODE_CACHE_LIMIT = "code_cache_limit";

    /**
     * Separator characters (1 or more, but expected to be 1) to use in processing URL style input and how
     * to output such information.
     */
    private String argSeparatorInput = DEFAULT_ARG_SEPARATOR;
    /**
     * Both separators start as "&". The output one is registered with ConfigurationAccess.ALL,
     * while the input one is limited to SYSTEM_AND_PERDIR.
     */
    private String argSeparatorOutput = DEFAULT_ARG_SEPARATOR;

    /**
     * The maximum nesting level when processing GET/POST input data.
     */
    public static final String INPUT_NESTING_PROPERTY_NAME = "max_input_nesting_level";
    /**
     * The field default of 64 is also the registered default; the handler replaces it with the
     * integer read back from the service.
     */
    private int maxInputNestingLevel = 64;

    /**
     * Debugging CoOL
     */
    private boolean debugCool = false;
    private static final String DEBUG_COOL = "debug_cool";

    /**
     * Enables/disable variable callsite caching
     */
    public static final String DEBUG_VARIABLE_CSC = "debug_enable_variable_csc";
    /**
     * Variable call-site caching defaults on. Like the other public keys below, it goes through
     * registerDebugBoolean, so only an override of false changes it.
     */
    private boolean enableVariableCallSiteCache = true;

    /**
     * Enables/disable fixed callsite caching
     */
    public static final String DEBUG_FIXED_CSC = "debug_enable_fixed_csc";
    /**
     * Fixed call-site caching is the only one of these four public cache keys that defaults to
     * off, so only an override of true changes it.
     */
    private boolean enableFixedCallSiteCache = false;


    /**
     * Enables/disable instance caching
     */
    public static final String DEBUG_INSTANCE_CACHE = "debug_instance_cache";
    private boolean enableInstanceCache = true;


    /**
     * Enables/disable resolution of extensions
     */
    public static final String DEBUG_RESOLVE_EXTENSIONS = "debug_resolve_extensions";
    private boolean enableResolveExtensions = true;

    /**
     * Initial size percentage of the runtime property table.
     */
    private int iCacheInitialPct = 100;

    /**
     * Target percentage of the runtime property table.
     */
    private int iCacheTargetPct = 75;

    /**
     * Expansion percentage of the runtime property table.
     */
    private int iCacheExpandPct = 50;


    /**
     * Enables/disable APC timeout
     */
    private static final String DEBUG_ENABLE_APC_TIMEOUT = "debug_enable_apc_timeout";
    /**
     * APC timeout defaults on, while the two type specialisation keys below default off.
     */
    private boolean enableAPCTimeout = true;

    /**
     * Enables/disable type specialisation
     */
    private static final String DEBUG_TYPE_SPECIALISATION = "debug_type_specialisation";
    private boolean enableTypeSpecialisation = false;

    /**
     * Enables/disable type specialisation using the CFG
     */
    private static final String DEBUG_TYPE_SPECIALISATION_CFG = "debug_type_specialisation_cfg";
    private boolean enableTypeSpecialisationCFG = false;

    /**
     * Disable individual argument support
     */
    private boolean disableIndividualArgs;

    /**
     * Constructor
     */
    public Options(ConfigurationService cs, RuntimeInterpreter interpreter) {
        // Set optimization from system property, since the p8 config properties are not set up at this point.
        String theDefault = System.getProperty("p8OptimizationLevel.default");
        // The system property only gives a starting value. It becomes the registered default of
        // optimization_level, and any later update accepted by the handler replaces it.
        if (null != theDefault) {
            optimizationLevel = theDefault;
        }

        /* Set up default values as per the 'registerXXX' calls below */
        debugDisableConstantArray = false;

        mapLocals = false;

        debugDisableCool = false;

        debugWarmupConstantString = true;

        writeBytecodeToFile = false;

        debugOutsource = false;

        // A fresh map per instance. registerDebugMap's handler clears and refills this same
        // object, and getCodeReplaceMap hands it out directly, so anyone holding the map sees
        // later updates.
        debugReplace = new HashMap<String, String>();

        debugDisableCoolErrormsg = false;

        debugDisableDirect = false;

        persistClasses = false;

        // Default root, used when persistence is on but no directory override is given. In that
        // case the directory is not checked by PersistentCacheVerifier.
        persistentClassCacheRoot = "./p8codecache";

        persistentClassCacheTrace = false;

        writeProfileFileName = null;

        profileClass = null;

        developerMode = false;

        noSilence = false;

        check64 = false;

        opcodeCacheSize = 400;

        argSeparatorInput =  DEFAULT_ARG_SEPARATOR;
        argSeparatorOutput =  DEFAULT_ARG_SEPARATOR;

        maxInputNestingLevel = 64;

        debugCool = false;

        enableVariableCallSiteCache = true;

        enableFixedCallSiteCache = false;

        enableInstanceCache = true;

        enableResolveExtensions = true;

        // These three percentages are set only here; they are neither read from nor registered
        // with the configuration service. The getters therefore return 100, 75 and 50.
        iCacheInitialPct = 100;
        iCacheTargetPct = 75;
        iCacheExpandPct = 50;

        enableAPCTimeout = true;

        enableTypeSpecialisation = false;
        enableTypeSpecialisationCFG = false;

        // Checked only when assertions are enabled. Without them, a null cs fails with a
        // NullPointerException on the getDefaultSectionName call just below.
        assert null != cs;
        // Stored before the persistent cache check, which passes runtimeInterpreter to
        // PersistentCacheVerifier.verify.
        this.runtimeInterpreter = interpreter;
        // Must come before any registration, because every register call uses this section name.
        // So do the check64, precision, serialize_precision, enable_dl, nesting-level and
        // disable_individual_args handlers.
        defaultSection = cs.getDefaultSectionName();

        // One display handler shared by most boolean registrations in this constructor;
        // registerDebugBoolean fetches its own from cs instead.
        ConfigurationDisplayHandler booleanHandler = cs.getConfigurationDisplayBooleanHandler();

        // Debug settings
        Boolean displayOriginal = cs.getBooleanOverride(DEBUG_ORIGINAL_AST);
        // An override is logged, and the property is registered only when it differs from the
        // field default. Example: with the default false, an override of true sets the field and
        // registers true, while an override of false registers nothing.
        if (null != displayOriginal) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { displayOriginal };
                LOGGER.log(SAPILevel.DEBUG, "5513", inserts);
            }
            if (displayOriginalAST != displayOriginal) {
                displayOriginalAST = displayOriginal;
                cs.registerBooleanProperty(defaultSection, DEBUG_ORIGINAL_AST, displayOriginalAST, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null,
                        booleanHandler, null);
            }
        }

        Boolean displayTransformed = cs.getBooleanOverride(DEBUG_TRANSFORMED_AST);
        if (null != displayTransformed) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { displayTransformed };
                LOGGER.log(SAPILevel.DEBUG, "5514", inserts);
            }
            if (displayTransformedAST != displayTransformed) {
                displayTransformedAST = displayTransformed;
                cs.registerBooleanProperty(defaultSection, DEBUG_TRANSFORMED_AST, displayTransformedAST, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null,
                        booleanHandler, null);
            }
        }

        // With the default true, only an override of false changes verboseParse and registers the
        // key.
        Boolean verbose = cs.getBooleanOverride(DEBUG_VERBOSE_PARSE);
        if (null != verbose) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { verbose };
                LOGGER.log(SAPILevel.DEBUG, "525", inserts);
            }
            if (verboseParse != verbose) {
                verboseParse = verbose;
                cs.registerBooleanProperty(defaultSection, DEBUG_VERBOSE_PARSE, verboseParse, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null, booleanHandler, null);
            }
        }

        Boolean displayFuncs = cs.getBooleanOverride(DEBUG_FUNCTION_INVOCATIONS);
        if (null != displayFuncs) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { displayFuncs };
                LOGGER.log(SAPILevel.DEBUG, "523", inserts);
            }
            if (displayFunctionInvocations != displayFuncs) {
                displayFunctionInvocations = displayFuncs;
                cs.registerBooleanProperty(defaultSection, DEBUG_FUNCTION_INVOCATIONS, displayFunctionInvocations, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null,
                        booleanHandler, null);
            }
        }

        Boolean displayFuncDec = cs.getBooleanOverride(DEBUG_FUNCTION_DECLARATIONS);
        if (null != displayFuncDec) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { displayFuncDec };
                LOGGER.log(SAPILevel.DEBUG, "526", inserts);
            }
            if (displayFunctionDeclarations != displayFuncDec) {
                displayFunctionDeclarations = displayFuncDec;
                cs.registerBooleanProperty(defaultSection, DEBUG_FUNCTION_DECLARATIONS, displayFunctionDeclarations, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null,
                        booleanHandler, null);
            }
        }

        // The local noSilence shadows the field, hence the explicit this.noSilence. Unlike the
        // blocks above, the property is registered whether or not an override was given, with the
        // override or the false default.
        Boolean noSilence = cs.getBooleanOverride(DISABLE_SILENCE);
        if (null != noSilence) {
            this.noSilence = noSilence;
            if (LOGGER.isLoggable(SAPILevel.DEBUG))
            {
                Object[] inserts = new Object[] {this.noSilence};
                LOGGER.log(SAPILevel.DEBUG, "4047", inserts);
            }
        }
        cs.registerBooleanProperty(defaultSection, DISABLE_SILENCE, this.noSilence, 0,
            ConfigurationAccess.SYSTEM, null, booleanHandler, null);

        // Registered with the level chosen so far and with this instance as userData, which the
        // handler casts back to Options to call setOptimisationLevel.
        cs.registerStringProperty(this.defaultSection, OPTIMIZATION_LEVEL, this.optimizationLevel, 0, false, ConfigurationAccess.SYSTEM, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                // Example: "INT" is stored as "int" and "Level2" as "level2"; "level3" takes the
                // else branch.
                if (OPTIMIZATION_INT.equalsIgnoreCase(propertyValue)) {
                    ((Options)userData).setOptimisationLevel(OPTIMIZATION_INT);
                } else if (OPTIMIZATION_LEVEL2.equalsIgnoreCase(propertyValue)) {
                    ((Options)userData).setOptimisationLevel(OPTIMIZATION_LEVEL2);
                } else {
                    // Returning false leaves optimizationLevel unchanged and skips the debug log.
                    return false;
                }
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = new Object[] { propertyValue };
                    LOGGER.log(SAPILevel.DEBUG, "5009", inserts);
                }
                return true;
            }

        }, null, this);

        // The local persistClasses shadows the field. The directory override is consulted only
        // when this override is true.
        Boolean persistClasses = cs.getBooleanOverride(PERSISTENT_OBJECT_CODE_CACHE);
        if (null != persistClasses) {
            this.persistClasses = persistClasses;
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { this.persistClasses };
                LOGGER.log(SAPILevel.DEBUG, "4047", inserts);
            }
            // If we've enabled use of persisted classes then verify and
            // set up the cache directory.
            if (this.persistClasses) {
                // With no directory override, the root keeps its default and persistence stays on
                // without any verification.
                String persistentRoot = cs.getStringOverride(PERSISTENT_OBJECT_CODE_CACHE_DIR);
                if (null != persistentRoot) {
                    // A failed verification turns persistence off while the root keeps its
                    // default. The registrations below then publish the final flag and root.
                    if (PersistentCacheVerifier.verify(runtimeInterpreter, persistentRoot)) {
                        persistentClassCacheRoot = persistentRoot;
                        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                            Object[] inserts = new Object[] { persistentRoot };
                            LOGGER.log(SAPILevel.DEBUG, "1547", inserts);
                        }
                    }
                    else {
                        this.persistClasses = false;
                    }
                }
            }
        }
        // Registered after the verification, so a directory that fails the check leads to false
        // being registered even when the override was true.
        cs.registerBooleanProperty(defaultSection, PERSISTENT_OBJECT_CODE_CACHE, this.persistClasses, 0,
            ConfigurationAccess.SYSTEM, null, booleanHandler, null);
        // No update handler, so a later change of the directory property does not move
        // persistentClassCacheRoot.
        cs.registerStringProperty(defaultSection, PERSISTENT_OBJECT_CODE_CACHE_DIR, persistentClassCacheRoot, 0,
            false, ConfigurationAccess.SYSTEM, null, null, null);

        // Same override-then-always-register pattern as disable_silence.
        Boolean persistentCCT = cs.getBooleanOverride(PERSISTENT_OBJECT_CODE_CACHE_TRACE);
        if (null != persistentCCT) {
            this.persistentClassCacheTrace = persistentCCT;
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { persistentClassCacheTrace };
                LOGGER.log(SAPILevel.DEBUG, "1567", inserts);
            }
        }
        cs.registerBooleanProperty(defaultSection, PERSISTENT_OBJECT_CODE_CACHE_TRACE, this.persistentClassCacheTrace, 0,
        ConfigurationAccess.SYSTEM, null, booleanHandler, null);

        // developer_mode registers only when the override differs from the field, so with the
        // false default only an override of true registers it.
        Boolean devMode = cs.getBooleanOverride(DEVELOPER_MODE);
        if (null != devMode) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { devMode };
                LOGGER.log(SAPILevel.DEBUG, "4050", inserts);
            }
            if (developerMode != devMode) {
                developerMode = devMode;
                cs.registerBooleanProperty(defaultSection, DEVELOPER_MODE, developerMode, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null, booleanHandler, null);
            }
        }

        Boolean mapLocalsBool = cs.getBooleanOverride(MAP_LOCALS);
        if (null != mapLocalsBool) {
            mapLocals = mapLocalsBool;
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] {mapLocals};
                LOGGER.log(SAPILevel.DEBUG, "5010", inserts);
            }
        }
        cs.registerBooleanProperty(defaultSection, MAP_LOCALS, mapLocals, 0,
            ConfigurationAccess.SYSTEM, null, booleanHandler, null);

        // Each call returns the field's new value and registers the key only when its override
        // changes the default. When no override exists, the field keeps its default.
        debugDisableConstantArray = registerDebugBoolean(cs, debugDisableConstantArray, DEBUG_DISABLE_CONSTANT_ARRAY);
        debugDisableCool = registerDebugBoolean(cs, debugDisableCool, DEBUG_DISABLE_COOL);
        debugWarmupConstantString = registerDebugBoolean(cs, debugWarmupConstantString, DEBUG_WARMUP_CONSTANT_STRING);
        debugOutsource = registerDebugBoolean(cs, debugOutsource, DEBUG_OUTSOURCE);
        // Returns nothing: the map is filled in place by the handler that registerDebugMap
        // installs, and only when a debug_replace override is present.
        registerDebugMap(cs, debugReplace, DEBUG_REPLACE);
        debugDisableCoolErrormsg = registerDebugBoolean(cs, debugDisableCoolErrormsg, DEBUG_DISABLE_COOL_ERRORMSG);
        debugDisableDirect = registerDebugBoolean(cs, debugDisableDirect, DEBUG_DISABLE_DIRECT);

        displayCode = registerDebugBoolean(cs, displayCode, DEBUG_OPCODE);

        displayCodePostOptimisation = registerDebugBoolean(cs, displayCodePostOptimisation, DEBUG_OPCODE_POSTOPTIMISATION);

        traceCode = registerDebugBoolean(cs, traceCode, DEBUG_TRACE_OPCODE);

        // Overwrites the field with the override or null. The property is registered only when an
        // override exists, and without a handler.
        writeProfileFileName = cs.getStringOverride(DEBUG_WRITE_PROFILE);
        if (null != writeProfileFileName) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { writeProfileFileName };
                LOGGER.log(SAPILevel.DEBUG, "5000", inserts);
            }
            cs.registerStringProperty(defaultSection, DEBUG_WRITE_PROFILE, writeProfileFileName, 0, false, ConfigurationAccess.SYSTEM, null, null, null);
        }

        // If not explicitly set to disabled, cacheAST is true
        Boolean cache = cs.getBooleanOverride(OBJECT_CODE_CACHE);
        // The key is always registered, so the code cache flag appears in configuration even
        // without an override.
        if (null != cache) {
            cacheAST = cache;
            if (LOGGER.isLoggable(SAPILevel.DEBUG)){
                Object[] inserts = new Object[] { cacheAST};
                LOGGER.log(SAPILevel.DEBUG, "5003", inserts);
            }
        }
        cs.registerBooleanProperty(defaultSection, OBJECT_CODE_CACHE, cacheAST, RUNTIME_EXTENSION_ID,
                ConfigurationAccess.SYSTEM, null, booleanHandler, null);

        // Uses the same register-only-when-changed pattern as the AST display options, written out
        // here rather than through registerDebugBoolean.
        Boolean writeBytecode = cs.getBooleanOverride(DEBUG_WRITE_CLASS_FILE);
        if (null != writeBytecode) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { writeBytecode };
                LOGGER.log(SAPILevel.DEBUG, "5010", inserts);
            }
            if (writeBytecodeToFile != writeBytecode) {
                writeBytecodeToFile = writeBytecode;
                cs.registerBooleanProperty(defaultSection, DEBUG_WRITE_CLASS_FILE, writeBytecodeToFile, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null,
                        booleanHandler, null);
            }
        }
        // The static thunkWriteToFile is passed its own current value as the default, so without
        // an override the value set by an earlier instance survives.
        parseOnly = registerDebugBoolean(cs, parseOnly, DEBUG_PARSE_ONLY);
        thunkWriteToFile = registerDebugBoolean(cs, thunkWriteToFile, DEBUG_WRITE_THUNK_TO_FILE);
        debugCool = registerDebugBoolean(cs, debugCool, DEBUG_COOL);
        enableVariableCallSiteCache = registerDebugBoolean(cs, enableVariableCallSiteCache, DEBUG_VARIABLE_CSC);
        enableFixedCallSiteCache = registerDebugBoolean(cs, enableFixedCallSiteCache, DEBUG_FIXED_CSC);
        enableInstanceCache = registerDebugBoolean(cs, enableInstanceCache, DEBUG_INSTANCE_CACHE);
        enableResolveExtensions = registerDebugBoolean(cs, enableResolveExtensions, DEBUG_RESOLVE_EXTENSIONS);
        enableAPCTimeout = registerDebugBoolean(cs, enableAPCTimeout, DEBUG_ENABLE_APC_TIMEOUT);
        enableTypeSpecialisation = registerDebugBoolean(cs, enableTypeSpecialisation, DEBUG_TYPE_SPECIALISATION);
        enableTypeSpecialisationCFG = registerDebugBoolean(cs, enableTypeSpecialisationCFG, DEBUG_TYPE_SPECIALISATION_CFG);

        // The local Integer shadows the field. An override replaces the 400 default, and the final
        // value is registered with no handler.
        Integer opcodeCacheSize = cs.getIntegerOverride(OBJECT_CODE_CACHE_LIMIT);
        if (null != opcodeCacheSize) {
            this.opcodeCacheSize = opcodeCacheSize.intValue();
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { this.opcodeCacheSize };
                LOGGER.log(SAPILevel.DEBUG, "527", inserts);
            }
        }
        cs.registerIntegerProperty(defaultSection, OBJECT_CODE_CACHE_LIMIT, this.opcodeCacheSize, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null, null, null);

        // Like the profile file name: overwritten with the override or null, and registered only
        // when an override exists.
        profileClass = cs.getStringOverride(DEBUG_PROFILE_CLASS);
        if (null != profileClass) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { profileClass };
                LOGGER.log(SAPILevel.DEBUG, "5001", inserts);
            }
            cs.registerStringProperty(defaultSection, DEBUG_PROFILE_CLASS, profileClass, RUNTIME_EXTENSION_ID, false, ConfigurationAccess.SYSTEM, null, null, null);
        }

        // Assigns a static field, so each construction sets it to the override or null for every
        // instance.
        phpFunctionTraceFileName = cs.getStringOverride(DEBUG_FUNCTION_TRACE_FILENAME);
        if (null != phpFunctionTraceFileName) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { phpFunctionTraceFileName };
                LOGGER.log(SAPILevel.DEBUG, "5008", inserts);
            }
            cs.registerStringProperty(defaultSection, DEBUG_FUNCTION_TRACE_FILENAME, phpFunctionTraceFileName, RUNTIME_EXTENSION_ID, false, ConfigurationAccess.SYSTEM, null,
                    null, null);
        }

        phpFunctionTraceClass = cs.getStringOverride(DEBUG_FUNCTION_TRACE_CLASS);
        if (null != phpFunctionTraceClass) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] { phpFunctionTraceClass };
                LOGGER.log(SAPILevel.DEBUG, "5007", inserts);
            }
            cs.registerStringProperty(defaultSection, DEBUG_FUNCTION_TRACE_CLASS, phpFunctionTraceClass, RUNTIME_EXTENSION_ID, false, ConfigurationAccess.SYSTEM, null,
                    null, null);
        }

        // The handler is registered before the override is read, so the registered default is the
        // field's false and not any override; the override is applied to the field afterwards.
        // Inside the handler, check64 refers to the field, since the local of the same name is
        // declared later. The handler reads the value back with getBooleanProperty rather than
        // parsing propertyValue.
        cs.registerBooleanProperty(defaultSection, CHECK_64, check64, 0, ConfigurationAccess.SYSTEM, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                check64 = cs.getBooleanProperty(defaultSection, propertyName);
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = new Object[] {check64};
                    LOGGER.log(SAPILevel.DEBUG, "2017", inserts);
                }
                return true;
            }
        }, null, null);

        // Sets the field directly and does not touch the property registered above.
        Boolean check64 = cs.getBooleanOverride(CHECK_64);
        if (null != check64) {
            this.check64 = check64;
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = new Object[] {this.check64};
                LOGGER.log(SAPILevel.DEBUG, "2017", inserts);
            }
        }

        // Some system properties
        cs.registerStringProperty(defaultSection, "unicode.runtime_encoding", DEFAULT_RUNTIME_ENCODING, 0, false,
                ConfigurationAccess.SYSTEM_AND_PERDIR, new ConfigurationUpdateHandler() {
                    @Override
                    public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                        // Stores the property string as given. The runtime encoding is registered
                        // for system or per-directory access, while the script encoding below is
                        // registered with ConfigurationAccess.ALL.
                        runtimeEncoding = propertyValue;
                        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                            Object[] inserts = new Object[] { runtimeEncoding };
                            LOGGER.log(SAPILevel.DEBUG, "3503", inserts);
                        }
                        return true;
                    }
                }, null, null);
        cs.registerStringProperty(defaultSection, "unicode.script_encoding", DEFAULT_SCRIPT_ENCODING, 0, false, ConfigurationAccess.ALL,
                new ConfigurationUpdateHandler() {
                    @Override
                    public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                        scriptEncoding = propertyValue;
                        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                            Object[] inserts = new Object[] { scriptEncoding };
                            LOGGER.log(SAPILevel.DEBUG, "3504", inserts);
                        }
                        return true;
                    }
                }, null, null);

        // extension_dir has a null default, so extensionDir stays null until its handler stores a
        // value.
        cs.registerStringProperty(defaultSection, "extension_dir", null, 0, false, ConfigurationAccess.SYSTEM, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                extensionDir = propertyValue;
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = new Object[] { extensionDir };
                    LOGGER.log(SAPILevel.DEBUG, "3505", inserts);
                }

                return true;
            }
        }, null, null);

        cs.registerStringProperty(defaultSection, "arg_separator.input", DEFAULT_ARG_SEPARATOR, 0, false, ConfigurationAccess.SYSTEM_AND_PERDIR,
                new ConfigurationUpdateHandler() {
                    @Override
                    public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                        argSeparatorInput = propertyValue;
                        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                            Object[] inserts = new Object[] { argSeparatorInput };
                            LOGGER.log(SAPILevel.DEBUG, "3505", inserts);
                        }
                        return true;
                    }
                }, null, null);

        cs.registerStringProperty(defaultSection, "arg_separator.output", DEFAULT_ARG_SEPARATOR, 0, false, ConfigurationAccess.ALL, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                argSeparatorOutput = propertyValue;
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = new Object[] { argSeparatorOutput };
                    LOGGER.log(SAPILevel.DEBUG, "3505", inserts);
                }
                return true;
            }
        }, null, null);

        // The handler reads the stored integer back with getIntegerProperty instead of parsing
        // propertyValue. When that returns null, the previous precision is kept and the handler
        // still returns true.
        cs.registerIntegerProperty(defaultSection, "precision", 14, 0, ConfigurationAccess.ALL, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                Integer tempPrecision = cs.getIntegerProperty(defaultSection, propertyName);
                if (tempPrecision != null) {
                    precision = tempPrecision.intValue();
                    if (LOGGER.isLoggable(SAPILevel.DEBUG)){
                        Object[] inserts = new Object[] { precision };
                        LOGGER.log(SAPILevel.DEBUG, "3509", inserts);
                    }
                }
                return true;
            }
        }, null, null);

        // Same read-back as precision. The local named precision here is a separate variable, and
        // only serializePrecision is written.
        cs.registerIntegerProperty(defaultSection, "serialize_precision", 100, 0, ConfigurationAccess.ALL, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                Integer precision = cs.getIntegerProperty(defaultSection, propertyName);
                if (precision != null) {
                    serializePrecision = precision.intValue();
                    if (LOGGER.isLoggable(SAPILevel.DEBUG)){
                        Object[] inserts = new Object[] { serializePrecision };
                        LOGGER.log(SAPILevel.DEBUG, "3094", inserts);
                    }
                }
                return true;
            }
        }, null, null);

        // No default, so unserializeCallback stays null until the handler stores a value.
        cs.registerStringProperty(defaultSection, "unserialize_callback_func", null, 0, false, ConfigurationAccess.ALL, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                unserializeCallback = propertyValue;
                if (LOGGER.isLoggable(SAPILevel.DEBUG)){
                    Object[] inserts = new Object[] { unserializeCallback };
                    LOGGER.log(SAPILevel.DEBUG, "3095", inserts);
                }
                return true;
            }
        }, null, null);

        // enable_dl's handler reads the boolean back from the service; booleanHandler is supplied
        // for display.
        cs.registerBooleanProperty(defaultSection, "enable_dl", true, 0, ConfigurationAccess.ALL, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                enableDynamicLoad = cs.getBooleanProperty(defaultSection, propertyName);
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] inserts = new Object[] { enableDynamicLoad };
                    LOGGER.log(SAPILevel.DEBUG, "3121", inserts);
                }
                return true;
            }
        }, booleanHandler, null);

        // The field's current value of 64 is the registered default, and the handler reads the
        // integer back from the service.
        cs.registerIntegerProperty(defaultSection, INPUT_NESTING_PROPERTY_NAME, this.maxInputNestingLevel, 0, ConfigurationAccess.SYSTEM_AND_PERDIR,
                new ConfigurationUpdateHandler() {
                    @Override
                    public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                        maxInputNestingLevel = cs.getIntegerProperty(defaultSection, propertyName);
                        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                            Object[] inserts = new Object[] { maxInputNestingLevel };
                            LOGGER.log(SAPILevel.DEBUG, "2008", inserts);
                        }
                        return true;
                    }
                }, null, null);

        cs.registerStringProperty(defaultSection, "post_max_size", DEFAULT_POST_MAX_SIZE, 0, false, ConfigurationAccess.SYSTEM_AND_PERDIR,
                new ConfigurationUpdateHandler() {
                    @Override
                    public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                        // Kept as the raw string, for example the default "8M"; nothing here
                        // converts it to a byte count.
                        postMaxSize = propertyValue;
                        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                            Object[] inserts = new Object[] { "post_max_size", propertyValue, defaultSection };
                            LOGGER.log(SAPILevel.DEBUG, "3501", inserts);
                        }
                        return true;
                    }
                }, null, null);

        // This handler reads the boolean back and does not log. The field stays false until the
        // handler runs.
        cs.registerBooleanProperty(defaultSection, "disable_individual_args", false, 0, ConfigurationAccess.ALL, new ConfigurationUpdateHandler() {
            @Override
            public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                disableIndividualArgs = cs.getBooleanProperty(defaultSection, propertyName);
                return true;
            }
        }, booleanHandler, null);

    }

    /**
     * Returns the override only when one is present and differs from def, registering the key at
     * that point with a display handler obtained from cs. Otherwise it returns def unchanged and
     * registers nothing. Example: def true with override false registers and returns false; def
     * true with override true, or with no override, returns true.
     */
    private boolean registerDebugBoolean(ConfigurationService cs, boolean def, String name) {

        Boolean booleanOverride = cs.getBooleanOverride(name);
        // The comparison unboxes booleanOverride only after the null check, because &&
        // short-circuits.
        if (null != booleanOverride && def != booleanOverride) {
            def = booleanOverride;
            cs.registerBooleanProperty(defaultSection, name, def, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM, null, cs.getConfigurationDisplayBooleanHandler(), null);
        }
        return def;
    }

    /**
     * Registers name only when a string override exists, using that string as the value and a
     * handler that rebuilds def. The handler works on the captured def, although this is also
     * passed as userData.
     */
    private void registerDebugMap(ConfigurationService cs, final Map<String, String> def, String name) {

        String stringOverride = cs.getStringOverride(name);
        if (null != stringOverride) {
            cs.registerStringProperty(defaultSection, name, stringOverride, RUNTIME_EXTENSION_ID, false, ConfigurationAccess.SYSTEM, new ConfigurationUpdateHandler() {
                @Override
                public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
                    // Clearing first makes each update a full replacement: "a=b" followed by "c=d"
                    // leaves only c mapped.
                    def.clear();
                    // StringTokenizer returns no empty tokens, so "a=b,,c=d" yields two tokens.
                    // Spaces are kept, so " a=b" maps the key " a".
                    StringTokenizer st = new StringTokenizer(propertyValue, ",");
                    while (st.hasMoreTokens()) {
                        // Each token is split on '='. "a=b,c=d" yields a->b and c->d. Only the
                        // first two parts are used, so "a=b=c" maps a to b. A token with no '='
                        // (or "a=", since split drops trailing empty strings) gives a one element
                        // array and is skipped. A repeated key keeps its last value.
                        String[] assignment = st.nextToken().split("=");
                        if (assignment.length > 1) {
                            def.put(assignment[0], assignment[1]);
                        }
                    }
                    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                        Object[] inserts = new Object[] { propertyValue };
                        LOGGER.log(SAPILevel.DEBUG, "5009", inserts);
                    }
                    return true;
                }
            }, null, this);
        }
    }

    /**
     * Display the original abstract syntax tree
     */
    public boolean getDisplayOriginalAST() {
        return displayOriginalAST;
    }

    /**
     * Display the transformed abstract syntax tree
     */
    public boolean getDisplayTransformedAST() {
        return displayTransformedAST;
    }

    /**
     * The amount of detail in parse error messages
     */
    public boolean getVerboseParse() {
        return verboseParse;
    }

    /**
     * Maximum number of entries in the code cache
     */
    public int getCodeCacheSize() {
        // Comes from code_cache_limit, 400 by default.
        return opcodeCacheSize;
    }

    /**
     * Whether or not to display function invocations
     */
    public boolean getDisplayFunctionInvocations() {
        return displayFunctionInvocations;
    }

    /**
     * Whether or not to display function declarations
     */
    public boolean getDisplayFunctionDeclarations() {
        return displayFunctionDeclarations;
    }

    /**
     * Whether or not to persist compiled classes
     */
    public boolean persistClasses() {
        // False when the override was absent or false, or when the directory override failed
        // verification.
        return this.persistClasses;
    }

    /**
     * Return persistent code cache root
     */
    public String getPersistentClassCacheRoot() {
        // "./p8codecache" unless a directory override was given and verified.
        return this.persistentClassCacheRoot;
    }

    /**
     * Whether or not to trace activity in the persistent code cache
     */
    public boolean getPersistentCodeCacheTrace() {
        return this.persistentClassCacheTrace;
    }

    /**
     * Whether silence is disabled
     */
    public boolean getNoSilence() {
        // False unless disable_silence was overridden to true at construction.
        return noSilence;
    }

    /**
     * Whether or not to display the generated code
     */
    public boolean isCodeDisplayed() {
        return displayCode;
    }

    /**
     * Whether or not to display the code after optimisation
     */
    public boolean isCodeDisplayedPostOptimisation() {
        return displayCodePostOptimisation;
    }

    /**
     * Whether or not to display the code as it executes
     */
    public boolean getTraceCode() {
        return traceCode;
    }

    /**
     * Get the optimization level
     */
    public String getOptimizationLevel() {
        return this.optimizationLevel;
    }

    /**
     *
     * @return The map for replacing class files with those provided by the 'debug_replace'
     * configuration option.
     */
    public Map<String, String> getCodeReplaceMap() {
        // Returns the live map, not a copy; its contents change whenever the debug_replace handler
        // runs.
        return this.debugReplace;
    }

    /**
     * Can we exploit the fact that arrays in the constant pool are readonly to work on the expression the first
     * time instead of copying it?
     */
    public boolean isConstantArrayEnabled() {
        // Negates the debug flag, so the optimisation is on unless debug_disable_constant_array
        // was overridden to true.
        return !this.debugDisableConstantArray;
    }

    /**
     * Ought the corresponding compiled class file, used to create the generated code class, to be written to
     * file?
     */
    public boolean getWriteBytecodeToFile() {
        return this.writeBytecodeToFile;
    }

    /**
     * Enabled the outsourced parser
     */
    public boolean isOutsourceEnabled() {
        return this.debugOutsource;
    }

    /**
     * Returns name of file where dynamic profile output will be saved
     */
    public String getWriteProfileFileName() {
        // Null unless debug_write_profile was overridden.
        return writeProfileFileName;
    }

    /**
     * Returns class name of P8 profiler to use
     */
    public String getProfilerClassName() {
        return profileClass;
    }

    /**
     * Gets filename of PHP function tracing output
     */
    public static String getPHPFunctionTraceFileName() {
        // Static: reflects the override seen by the most recent Options construction.
        return phpFunctionTraceFileName;
    }

    /**
     * Gets PHP function tracing class
     */
    public static String getPHPFunctionTraceClass() {
        return phpFunctionTraceClass;
    }

    /**
     * Return developer mode status (true for developer mode enabled)
     */
    public boolean isDeveloperMode() {
        return developerMode;
    }

    public boolean isCodeCacheEnabled() {
        // Backed by the code_cache key; true unless overridden.
        return cacheAST;
    }

    public boolean getParseOnly() {
        return parseOnly;
    }

    public String getRuntimeEncoding() {
        // "utf-8" until the unicode.runtime_encoding handler stores another value.
        return runtimeEncoding;
    }

    public String getScriptEncoding() {
        return scriptEncoding;
    }

    public int getPrecision() {
        // 14 until the precision handler reads a non-null value back from the service.
        return precision;
    }

    public String getArgSeparatorInput() {
        return argSeparatorInput;
    }

    public String getArgSeparatorOutput() {
        return argSeparatorOutput;
    }

    public String getPostMaxSize() {
        // Null until the post_max_size handler runs, then the unparsed string such as "8M".
        return postMaxSize;
    }

    public int getSerializePrecision() {
        return serializePrecision;
    }

    public String getUnserializeCallback() {
        return unserializeCallback;
    }

    public Boolean getEnable_Dl() {
        // Boxes the primitive field, so the result is never null.
        return enableDynamicLoad;
    }

    public static boolean isThunkWriteToFile() {
        // Static, so the value is shared by every instance.
        return thunkWriteToFile;
    }

    /**
     * Sets the optimisation level used when compiling thunks.
     *
     * @param newOpt the new optimisation level
     */
    public void setOptimisationLevel(String newOpt) {
        // Stores any string. The optimization_level handler calls it only with "int" or "level2",
        // but direct callers are not limited to those values.
        optimizationLevel = newOpt;
    }

    /**
     * Are we debugging Cool?
     */
    public boolean isDebugCool() {
        return debugCool;
    }

    public boolean isCheck64() {
        // Set either by the enable_check_64 override at construction or by that key's update
        // handler.
        return check64;
    }

    /**
     * Variable CSC enabled?
     */
    public boolean isVariableCallSiteCacheEnabled() {
        return enableVariableCallSiteCache;
    }

    /**
     * Fixed CSC enabled?
     */
    public boolean isFixedCallSiteCacheEnabled() {
        return enableFixedCallSiteCache;
    }

    /**
     * Completely disable the generation of Cool?
     */
    public boolean isCoolDisabled() {
        // True only when debug_disable_cool was overridden to true.
        return debugDisableCool;
    }

    /**
     * Enable string constant warmup in the parser?
     */
    public boolean isConstantStringWarmupEnabled() {
        return debugWarmupConstantString;
    }

    /**
     * Disable error messages normally associated with CoOL
     */
    public boolean isCoolErrormsgDisabled() {
        return debugDisableCoolErrormsg;
    }

    /**
     * Is Map Locals Enabled (Map Local variables to a Java JVM local variable slot)
     * defaults to disabled.
     *
     * @return true if enabled
     */
    public boolean isMapLocals() {
        return mapLocals;
    }

    /**
     * Instance caching enabled?
     */
    public boolean isInstanceCacheEnabled() {
        return enableInstanceCache;
    }

    /**
     * Resolve extensions enabled?
     */
    public boolean isResolveExtensionsEnabled() {
        return enableResolveExtensions;
    }

    /**
     * @return the iCacheInitialPct
     */
    public int getICacheInitialPct() {
        // Fixed at 100, as set in the constructor.
        return iCacheInitialPct;
    }

    /**
     * @return the iCacheExpandPct
     */
    public int getICacheExpandPct() {
        return iCacheExpandPct;
    }

    /**
     * @return the iCacheTargetPct
     */
    public int getICacheTargetPct() {
        return iCacheTargetPct;
    }

    public boolean isAPCTimeoutEnabled() {
        return enableAPCTimeout;
    }

    public boolean isTypeSpecialisationEnabled() {
        return enableTypeSpecialisation;
    }

    public boolean isTypeSpecialisationCFGEnabled() {
        return enableTypeSpecialisationCFG;
    }

    public boolean isIndividualArgsDisabled() {
        // False until the disable_individual_args handler stores a value.
        return this.disableIndividualArgs;
    }

    public boolean isDirectCallDisabled() {
        // True only when debug_disable_direct was overridden to true.
        return debugDisableDirect;
    }
}
