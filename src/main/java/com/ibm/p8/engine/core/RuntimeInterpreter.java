package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.debug.impl.P8DebugProvider;
import com.ibm.p8.engine.xapi.impl.ScriptVariablesConstantsImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.sapi.SAPICallbacks;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.LifeCycleListenerBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Runtime interpreter administration
 */
public class RuntimeInterpreter
        extends LifeCycleListenerBaseImpl
        implements StaticVariableScope {
        
    /**
     * Encodes the engine's own PHP strings, such as keys and names; scriptEncoder encodes text
     * read from scripts.
     */
    private final StringEncoder stringEncoder;
    private final StringEncoder scriptEncoder;
    private ValueResolver resolver;
    private Evaluator evaluator;
    
    // Access to the interpreter / thread options associated with current Request
    private final Options options;
    private final Ticker ticker;
    
    private SAPICallbacks sapiCallbacks;
    
    private final PHPErrorHandler errorHandler;
    
    private P8DebugProvider debugProvider;
    
    private PHPFunctionTrace functionTrace;
    private boolean isFunctionTraceOn;
    private ExtensionManager extensionManager;
    
    private RuntimeManager runtimeManager;
    
    private PHPStack stack = new PHPStack();
    
    private final VarMapConstants constants;
    
    private final VarMap superGlobals;
    
    private final VarMap globalStaticVariables;
    
    private final HashMap<Invocable, VarMapPHPArray> localStaticVariables;
    
    private final Functions functions;
    private final ArrayList<Invocable> conditionalfunctions;
    
    private final Classes classes;
    private final ArrayList<PHPClass> conditionalclasses;
    
    private final ConfigurationService configurationService;
    
    // Tracks the thread the interpreter runs in
    private final ThreadCheck threadCheck;
    
    // Shutdown Callback Handler
    private final ShutdownHandler shutdownHandler;
    
    /**
     * Shared by all interpreters; only message keys are passed to it, not message text.
     */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

    /** Global variables map name for interpreter internal usage */
    public static final String GLOBALS_ARRAY_NAME = "GLOBALS";
    
    private static final String PHP_INT_MAX="PHP_INT_MAX";
    private static final String PHP_INT_SIZE="PHP_INT_SIZE";

    /** Time limit saved while a debug session has disabled it, so that it can be
     * restored when the session ends; -1 when no time limit is saved. */
    private int savedTimeLimit = -1;

    /**
     * Queue for errors raised before the error handler exists. They are
     * raised when flushErrorQueue is explicitly called.
     */
    private ArrayList<DeferredError> errorQueue = new ArrayList<DeferredError>();

    /**
     * TIMEOUT_GRANULARITY is the granularity used to limit the number of
     * checkTimeout() calls issued from each timeout poll.
     */
    static final int TIMEOUT_GRANULARITY = 100;

    /**
     * timeoutvalue is used to limit the number of timeout checks issued from
     * the engine. Each time checkTimeout is called, it increments timeoutvalue.
     * Once timeoutvalue reaches TIMEOUT_GRANULARITY, it resets it to zero and
     * proceeds to process the timeout.
     */
    private int timeoutvalue = 0;

    private static final String BLANK_STRING = "";

    /**
     * Current frame for stack.
     */
    private StackFrame currentFrame = null;

    /**
     * Keyed by identity, so two invocables that compare equal still get separate entries. Kept in
     * check by setCachedExecutable and instanceCacheGarbageCollect.
     */
    private final IdentityHashMap<UserSpaceInvocable, ExecutableCode> codeInstanceCache
    = new IdentityHashMap<UserSpaceInvocable, ExecutableCode>();
    /**
     * Cache size above which the next insert first sweeps evicted entries. It only ever grows (see
     * instanceCacheGarbageCollect).
     */
    private int codeInstanceCacheGCThreshold;
    
    // First frame of the request; holds the global variables.
    private StackFrame topFrame = null;
    private boolean isRequestActive;
    
    private String memLimit;

    // fast access lookup map for "common" strings
    // common is defined as a string whose value will never change
    // i.e. getCommonEncode("foo") will always return the same value
    // just be sure to never use this methods for a string that changed throughout the life of the request
    private Map<String,ByteString> COMMON_ENCODES = new IdentityHashMap<String,ByteString>();

    /**
     * Constructor
     */
    public RuntimeInterpreter(ConfigurationService cfgService) {
        constants = new VarMapConstants(this);
        // Must stay a VarMapHashSuperGlobals; initFirstStackFrame casts it to that type.
        superGlobals = new VarMapHashSuperGlobals();
        globalStaticVariables = new VarMapPHPArray();
        localStaticVariables = new HashMap<Invocable, VarMapPHPArray>();
        
        shutdownHandler = new ShutdownHandler(this);
        threadCheck = new ThreadCheck(this);
        
        // Configuration service
        assert cfgService != null;
        // Assigned before Options and the encoders are built, because they read it.
        configurationService = cfgService;
        
        // Initialize options
        options = new Options(configurationService, this);
        
        // Create string encoder to be used by engine
        stringEncoder = StringEncoderFactory.createRuntimeEncoder(this, configurationService);
        assert stringEncoder != null;
        
        scriptEncoder = StringEncoderFactory.createScriptEncoder(this, configurationService);
        assert scriptEncoder != null;
        
        // Create function and classes caches
        functions = new Functions(this);
        conditionalfunctions = new ArrayList<Invocable>();
        classes = new Classes(this);
        conditionalclasses = new ArrayList<PHPClass>();
        
        // Create evaluator
        evaluator = new Evaluator(this);
        
        // Create ticker
        ticker = new Ticker(this);
                
        // Store reference to current interpreter so that it can be retrieved by other classes
        // (e.g. keys for PHP arrarys, names such as typ hint names etc.) without having to
        // explicitly pass interpreter in multiple places
        ThreadLocalRuntime.setRuntimeInterpreter(this);

        // Register option asp_tags
        // Default Off
        configurationService.registerBooleanProperty
        	(
        			null, "asp_tags",
        			false,
        			0,
        			ConfigurationAccess.ALL,
        			null,
        			configurationService.getConfigurationDisplayBooleanHandler(),
        			this
        	);
        
        // Register option short_open_tag
        // Default Off
        configurationService.registerBooleanProperty
        	(
        			null, "short_open_tag",
        			false,
        			0,
        			ConfigurationAccess.ALL,
        			null,
        			configurationService.getConfigurationDisplayBooleanHandler(),
        			this
        	);

        // Register option magic_quotes_gpc
        // Default Off
        configurationService.registerBooleanProperty
        	(
        			null, "magic_quotes_gpc",
        			false,
        			0,
        			ConfigurationAccess.SYSTEM_AND_PERDIR,
        			null,
        			configurationService.getConfigurationDisplayBooleanHandler(),
        			this
        	);

        // special handler to process changes to memory_limit.
        configurationService.registerStringProperty
        	(
        			null, "memory_limit",
        			"128M",
        			0,
        			false,
        			ConfigurationAccess.ALL,
        			new ConfigurationUpdateHandler()
        			{
        				// Caches the current value in memLimit and returns true to accept every
        				// update.
        				public boolean onUpdate(ConfigurationService cs,
        						String propertyName, String propertyValue,
        						Object userData, ConfigurationStage stage)
        				{
        					memLimit = cs.getStringProperty(null, propertyName);
        					return true;
        				}
        			},
    				new ConfigurationDisplayHandler()
    				{
    					public String onDisplay(ConfigurationService cs,
    							String sectionName, String propertyName,
    							Object userData,
    							boolean original)
    					{
    						String value = null;
    						// want the original setting?
    						if (original)
    						{
    							value = cs.getOriginalStringProperty(sectionName, propertyName);
    						}
    						else
    						{
    							value = cs.getStringProperty(sectionName, propertyName);
    						}
    						// for html, need to add some colours
    						if (value != null && cs.getConfigurationSettings().isHtmlOutput())
    						{
    							StringBuffer buffer = new StringBuffer();
    							buffer.append("<font style=\"color: "); //$NON-NLS-1$
    							buffer.append(value);
    							buffer.append("\">"); //$NON-NLS-1$
    							buffer.append(value);
    							buffer.append("</font>"); //$NON-NLS-1$
    							value = buffer.toString();
    						}
    						return value;
    					}
    				},
    				null // user data
    		);

        // declare the PHP_INT_SIZE constant for use within the script
        getConstants().assignValue(getCommonEncode(PHP_INT_SIZE), PHPInteger.createInt(PHPInteger.SIZE_IN_BYTES));

        // declare PHP_INT_MAX for use within the script
        getConstants().assignValue(getCommonEncode(PHP_INT_MAX), PHPInteger.createInt(PHPInteger.MAX_INT_VALUE));

        // Lets the configuration service resolve the script constants held by this interpreter.
        ScriptVariables constantValues = new ScriptVariablesConstantsImpl(this);
        this.configurationService.setConstants(constantValues);

        //Create error handler for the script
        errorHandler = new PHPErrorHandler(this, cfgService);
        
        // Integer percentage of the code cache size; e.g. size 1000 at 40% gives an initial
        // threshold of 400.
        codeInstanceCacheGCThreshold = options.getCodeCacheSize() * options.getICacheInitialPct() / 100;
    }

        
    /**
     * returns the encoded value for the literal. use this for literals
     * that never change
     * @param literal the literal to encode
     * @return the encoded equivalent
     */
    public ByteString getCommonEncode(String literal)
    {
    	// On a miss the literal is encoded once and stored; later calls return the same
    	// ByteString.
    	ByteString val = COMMON_ENCODES.get(literal);
    	if(val == null)
    	{
    		val = new ByteString(stringEncoder.encode(literal));
    		COMMON_ENCODES.put(literal,val);
    	}
    	
    	return val;
    }

    /** Initialize the Interpreter */
    public void initInterpreter() {
        
        // Store reference to current interpreter so that it can be retrieved by other classes
        // (e.g. keys for PHP arrarys, names such as typ hint names etc.) without having to
        // explicitly pass interpreter in multiple places
        ThreadLocalRuntime.setRuntimeInterpreter(this);
        
        // Drops everything one request defined, so the next request on this interpreter starts
        // from the state built at construction.
        constants.removeRequestConstants();
        classes.removeRequestClasses();
        functions.removeRequestFunctions();
        errorHandler.clear();
        conditionalfunctions.clear();
        conditionalclasses.clear();
        ticker.clear();
        
        superGlobals.clear();
        globalStaticVariables.clear();
        localStaticVariables.clear();
        evaluator.clear();
        
        // Debug provider
        debugProvider = new P8DebugProvider(this);
        
        try
        {
            // A trace class that cannot be loaded or created is printed to stderr and does not
            // stop initialisation.
            isFunctionTraceOn = (Options.getPHPFunctionTraceClass() != null);
            String functionTraceClass = Options.getPHPFunctionTraceClass();
            if(isFunctionTraceOn)
            {
            	functionTrace = (PHPFunctionTrace) Class.forName(functionTraceClass).newInstance();
            }
        } 
        catch (Exception exception) 
        {
            // If there's an error in registering the function trace, we can comfortably
            // assume that a function trace is not to be done.
            isFunctionTraceOn = false;
            // Calls, returns and includes still reach the tracer, as the classes that emit them
            // read the configured class name alone, so they get one that writes nothing.
            functionTrace = new PHPFunctionTrace() {
                public void traceCall(Invocable c, RuntimeInterpreter r, PHPValue o, PHPValue i, PHPValue k, PHPValue[] a) { }
                public void traceReturn(RuntimeInterpreter r, PHPValue v) { }
                public void traceInclude(RuntimeInterpreter r, String n, boolean o, boolean q) { }
                public void traceIncludeReturn(RuntimeInterpreter r, String n, boolean o, boolean q) { }
                public void traceStartRequest(RuntimeInterpreter r) { }
                public void traceEndRequest(RuntimeInterpreter r) { }
            };
            exception.printStackTrace();
        }

        // Re-initialize the stack.
        stack = new PHPStack();
        
        // allow shutdown handler to reset
        shutdownHandler.reset();

        if ( LOGGER.isLoggable(SAPILevel.DEBUG) ) {
            LOGGER.log(SAPILevel.DEBUG, "4048");
        }
    }

    /**
     * Marks the request active and sets up the first stack frame.
     */
    @Override
    public void onStartRequest() {
        super.onStartRequest();
        isRequestActive = true;
        // Sets up the frame that holds the globals; getLocals, getGlobals and the current file and
        // line calls all need it.
        initFirstStackFrame();
        if (isFunctionTraceOn) {
            functionTrace.traceStartRequest(this);
        }
    }

    /**
     * Marks the request inactive and resets the interpreter state.
     */
    @Override
    public void onEndRequest() {
        super.onEndRequest();
        isRequestActive = false;
        // Deferred errors belong to the ended request and must not be raised in the next one.
        clearErrorQueue();
        // Runs before the frame fields are nulled, so the tracer can still reach this request's
        // frames.
        if (isFunctionTraceOn) {
            functionTrace.traceEndRequest(this);
        }
        initInterpreter();
        topFrame = null;
        currentFrame = null;
    }

    /**
     * Returns the threadcheck object for the engine
     * 
     * @return
     */
    public ThreadCheck getThreadCheck() {
        return threadCheck;
    }
    
    /**
     * We have to end the debug session and make sure that the necessary debug files are closed
     * 
     */
    public void endDebugSession()
    {
        // Only acts while a debug session is on. The time limit is restored only if enableDebug
        // saved one, and -1 marks that none is held.
        if( debugProvider.debugMode )
        {
            debugProvider.scriptEnded();

            if(savedTimeLimit != -1)
            {
                configurationService.setTimeLimit(savedTimeLimit);
                savedTimeLimit = -1;
            }
        }
    }

    /**
     * Returns string encoder to be used by engine for encoding key (PHP) strings
     * 
     * @return string encoder to be used by engine for encoding key (PHP) strings
     */
    public StringEncoder getRuntimeEncoder() {
        return stringEncoder;
    }
    
    /**
     * Returns string encoder used to encode strings read from scripts
     * 
     * @return string encoder used to encode strings read from scripts
     */
    public StringEncoder getScriptEncoder() {
        return scriptEncoder;
    }
    
    /**
     * Returns the program ticker.
     * 
     * @return ticker
     */
    public Ticker getTicker() {
        return ticker;
    }
    
    /**
     * Returns options that are valid for the current request.
     * 
     * @return options that are valid for the current request.
     */
    public Options getOptions() {
        return options;
    }
    
    /**
     * Returns the classes cache used by current runtime.
     * 
     * @return the classes cache
     */
    public Classes getClasses() {
        return classes;
    }
    
    /**
     * Returns the functions cache used by current runtime
     * 
     * @return the functions cache used by current runtime
     */
    public Functions getFunctions() {
        return functions;
    }
    
    /**
     * Returns SAPI callbacks
     * 
     * @return SAPI callbacks
     */
    public SAPICallbacks getSAPICallbacks() {
        return sapiCallbacks;
    }
    
    /**
     * Sets SAPI callbacks for the current interpreter
     * 
     * @param sapiCallbacks SAPI callbacks
     */
    public void setSAPICallbacks(SAPICallbacks sapiCallbacks) {
        this.sapiCallbacks = sapiCallbacks;
    }
    
    /**
     * Return the RuntimeManager object
     * 
     * @return
     */
    public RuntimeManager getRuntimeManager()
    {
        return runtimeManager;
    }
    
    /**
     * Return the RuntimeServices object
     * 
     * @return
     */
    public RuntimeServices getRuntimeServices()
    {
        // Requires setRuntimeManager to have been called; unlike getPrintStream there is no null
        // check.
        return runtimeManager.getRuntimeServices();
    }
    
    /**
     * Set this runtime's RuntimeManager object
     * @param runtimeManager
     */
    public void setRuntimeManager(RuntimeManager runtimeManager)
    {
        this.runtimeManager = runtimeManager;
    }
    
    /**
     * Return the PrintStream object used for output.
     * 
     * @return the PrintSteam object that is used by this runtime
     */
    public PrintStream getPrintStream()
    {
        // Null when no RuntimeManager is set or it has no RuntimeServices.
        if( runtimeManager != null )
        {
            RuntimeServices rs = runtimeManager.getRuntimeServices();
            
            if( rs != null )
                return rs.getOutputService().getPrintStream();
        }
        return null;
    }
    
    /**
     * Return extension manager
     * 
     * @return extension manager
     */
    public ExtensionManager getExtensionManager() {
        return extensionManager;
    }
    
    /**
     * Store the {@link ExtensionManager} from this runtime
     * 
     * @param em ExtensionManager from this runtime
     */
    public void setExtensionManager(ExtensionManager em) {
        extensionManager = em;
    }
    
    /**
     * Returns the instance evaluator for the current interpreter context.
     * 
     * @return evaluator
     */
    public Evaluator getEvaluator() {
        return evaluator;
    }
    
    
    /**
     * Sets the instance evaluator for the current interpreter context.
     * 
     * @param evaluator evaluator
     */
    public void setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }
    
    
    /**
     * Return Function and Method Stack
     * 
     * @return stack
     */
    public PHPStack getStack() {
        return stack;
    }
    
    /**
     * @see PHPStack
     * @param stack
     */
    public void setStack(PHPStack stack) {
        this.stack = stack;
    }
    
    /**
     * Sets the value resolver the current interpreter should use.
     * 
     * @param resolver
     */
    public void setValueResolver(ValueResolver resolver) {
        this.resolver = resolver;
    }
    
    /**
     * Returns the value resolver the current interpreter should use.
     * 
     * @return resolver
     */
    public ValueResolver getValueResolver() {
        return resolver;
    }
    
    
    /**
     * Return the map of local variable for current function context.
     * 
     * @return map of local variables
     */
    public VarMap getLocals() {
        // Needs a current frame, so this only works between onStartRequest and onEndRequest.
        return currentFrame.getVariables();
    }
    
    /**
     * Return global variables symbol table for the current runtime
     * 
     * @return global variables symbol table
     */
    public VarMapPHPArray getGlobals() {
        // The top frame's variables are the globals and must be a VarMapPHPArray.
        return (VarMapPHPArray) topFrame.getVariables();
    }
    
    /**
     * Return super global variables for the current runtime
     * 
     * @return map of super global variables
     */
    public VarMap getSuperGlobals() {
        return superGlobals;
    }
    
    /**
     * Return map of constants for the current runtime instance
     * 
     * @return map of constants
     */
    public VarMapConstants getConstants() {
        return constants;
    }
    
    /**
     * Raise the execution error with a given message.
     * 
     * @param type error type
     * @param msgBundle resource bundle name containing error message for the key
     * @param msgKey message key in a resource bundle 
     * @param inserts object inserts
     */
    public void raiseExecError(int type, ResourceBundle msgBundle, String msgKey, Object[] inserts) {
        // No file name is given and the line number is 0.
        errorHandler.raiseError(type, msgBundle, msgKey, inserts, null, new LineNumberReference(0));
    }
    
    /**
     * Raise an execution error which may occur before runtime is up
     */
    public void raisePreExecError( int type, String messageKey, Object[] inserts, String filename, int linenumber )
    {
    	// errorHandler is null only while the constructor runs. Errors raised then are kept and
    	// raised later by flushErrorQueue.
    	if ( errorHandler != null )
    		errorHandler.raiseError(type, null, messageKey, inserts, filename, new LineNumberReference(linenumber));
    	else
    		errorQueue.add(DeferredError.createDeferredPreExecError(type, messageKey, inserts, filename, linenumber));
    }
    
    /**
     * Raise a doc ref error
     */
    public void raiseDocRefError(String message, String quotedUrl, String ref, int type, ResourceBundle msgBundle, String msgKey, Object[] inserts) {
        errorHandler.raiseDocRef(message, quotedUrl, ref, type, msgBundle, msgKey, inserts);
    }
    
    /**
     * Return the function call tracer associated with the current context.
     * 
     * @return function call tracer
     */
    public PHPFunctionTrace getFunctionTrace() {
        return functionTrace;
    }
    
    /**
     * Returns the errorHandler
     * 
     * @return errorHandler
     */
    public PHPErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public P8DebugProvider getDebugProvider()
    {
        return debugProvider;
    }
    
    /**
     * Enables debugging and disables the time limit, saving it for later restore.
     */
    public void enableDebug(String debugProperties)
    {
        debugProvider.enableDebug(debugProperties);
        // Saved only once, so a repeated enable does not overwrite the real limit with the 0 set
        // below.
        if (savedTimeLimit == -1) {
            savedTimeLimit = configurationService.getTimeLimit();
        }
        // Zero turns the time limit off while debugging.
        configurationService.setTimeLimit(0);
    }
    
    /**
     * Registers a <code>xapi</code> static variable.    
     * 
     * @param varName
     */
    public void addStaticVariable(RuntimeInterpreter interpreter, ByteString varName, PHPValue initialValue) {
    	globalStaticVariables.assignValue(varName, initialValue);
    }
    
    /**
     * Loads static variable from temporary cache to the currently executed code stack frame
     * @param varName
     */
    public void loadStaticVariable(RuntimeInterpreter interpreter, ByteString varName) {
    	//initialize the static
    	assert(globalStaticVariables.isVariable(varName));
    	// The local name is bound to the same reference, so writes in the frame persist in
    	// globalStaticVariables.
    	final PHPReference staticValue = globalStaticVariables.getWritableReference(varName);
    	//add reference to current scope
		getLocals().assignRef(varName,staticValue);
    }

    /**
     * Returns a reference to a static variable
     * @param varName
     */
    public PHPValue getStaticVariable(RuntimeInterpreter interpreter, ByteString varName) {
    	// The variable must already be registered through addStaticVariable.
    	assert(globalStaticVariables.isVariable(varName));
    	
    	return globalStaticVariables.getWritableReference(varName);
    }
    
    /**
     * Return static variables for the specified internal function.
     * 
     * @param invocable internal function
     * @return map of static variables
     */
    public VarMapPHPArray getLocalStaticVariables(Invocable invocable) {
        // Created on first use per invocable and discarded at each request reset.
        VarMapPHPArray varMap = localStaticVariables.get(invocable);
        if( varMap == null ) {
            varMap = new VarMapPHPArray();
            localStaticVariables.put(invocable, varMap);
        }
        return varMap;
    }
    
    /** Return configuration service used by the current runtime.
     * 
     * @return configuration service
     */
    public ConfigurationService getConfigurationService() {
        return configurationService;
    }
    
    /**
     * Returns shutdown handler containing all registered shutdown callbacks.
     *  Allows to register and manage shutdown callbacks
     * 
     * @return shutdown handler
     */
    public ShutdownHandler getShutdownHandler() {
        return shutdownHandler;
    }

    /**
     * Instructs instance of runtime that runtime is now established and that
     * any errors on queue should be flushed.
     */
    public void flushErrorQueue() {
        // Leaves the queue intact, so a second call raises the same errors again. onEndRequest
        // empties it.
        for (DeferredError e : errorQueue)
            e.raise(this);
    }

    /**
     * Clears the error queue.
     */
    private void clearErrorQueue() {
            errorQueue.clear();
    }

    public void checkTimeout()
    {
    	// Compared before the increment: the first 100 calls return early, the 101st does the
    	// check, and then every 101st call after that.
    	if (timeoutvalue++ < TIMEOUT_GRANULARITY)
    		return;
    	timeoutvalue = 0;
    	
        if (getConfigurationService().isTimedOut()) {
            // Acknowledged before the error is raised, so the same timeout is not reported by the
            // next poll.
            getConfigurationService().notifyTimeoutHandled(); //reset timeout counter
            Object[] inserts = new Object[1];
            inserts[0] = getConfigurationService().getTimeLimit();
            
            // A limit of exactly 1 selects the singular message.
            if ((Integer) inserts[0] == 1)
                raiseExecError(ErrorType.E_USER_ERROR, null, "Configuration.TimeoutOne", inserts);
            else
                raiseExecError(ErrorType.E_USER_ERROR, null, "Configuration.Timeout", inserts);
        }
    }

    /**
     * Exit the active stack frame and return to the calling frame.
     */
    public void collapseStackFrame()
    {
    	// The first frame has no caller and must never be collapsed.
    	assert(!currentFrame.isFirstFrame());
    	currentFrame = currentFrame.getCallingStackFrame();
    }

    /**
     * gets "MixedCaseClass::" for the current active class (if there is one), with the
     * "::" included only if there's an active class.  If there's not an active class,
     * then both elements of the String array contain "".
     * @return the string describing the currently active class.
     */
    public String[] getActiveClass() {
        // Returns a prefix pair for messages, e.g. {"Foo", "::"} inside class Foo, or {"", ""}
        // with no frame or no active class.
        if (currentFrame != null) {    
            NameString activeClassName = currentFrame.getActiveClassName();
            if (activeClassName != null)
                return new String[] { activeClassName.mixedCase(), "::" };
        }
			return new String[] {"",""};
    }

    /**
     * Returns the name of the currently executing function or main.
     * @return the name of the currently executing function.
     */
    public String getActiveFunction() {
        if (currentFrame != null) {
            // Code running in the first frame is reported as "main". With no frame at all the name
            // is "".
            if (currentFrame.isFirstFrame() ) {
                return "main";
            } else {
                return currentFrame.getFunctionName();
            }
        }
        return "";
    }

    /**
     * Returns the currently executing filename.
     */
    public String getCurrentFileName() {
        assert(currentFrame != null);
        // Level 0 is the current frame.
        return currentFrame.getFileName(0);
    }

    /**
     * Returns the currently executing lineNumber.
     */
    public LineNumberReference getCurrentLineNumberReference() {
        assert(currentFrame != null);
        return currentFrame.getLineNumberReference(0);
    }

    /** Returns the current stack frame.
     * 
     * @return current stackframe, or null if there is none.
     */
    public StackFrame getStackFrame() {
        return currentFrame;
    }
    
	public void initFirstStackFrame()
	{
		// The first frame shares the super globals map and is kept as topFrame so getGlobals can
		// reach it from any depth.
		currentFrame = (StackFrame)new StackFrameFirstImpl(this, (VarMapHashSuperGlobals)this.superGlobals);
		topFrame = currentFrame;
	}

	public boolean isFirstFrame()
	{
		assert(currentFrame != null);
		return currentFrame.isFirstFrame();
	}

    public void setNewStackFrame(StackFrame newFrame)
    {
    	// Callers replace the current frame directly; collapseStackFrame steps back to its caller.
    	currentFrame = newFrame;
    }
    
    public boolean isRequestActive() {
        return isRequestActive;
    }
    
    public ExecutableCode setActiveCode(ExecutableCode activeCode) {
        // Returns the previous code so the caller can put it back afterwards.
        ExecutableCode oldActiveCode = getStackFrame().getActiveCode();
        getStackFrame().setActiveCode(activeCode);
        return oldActiveCode;
    }

    public ExecutableCode getCachedExecutable(UserSpaceInvocable ui) {
        return codeInstanceCache.get(ui);
    }
    
    public void setCachedExecutable(UserSpaceInvocable ui, ExecutableCode ec) {
        // The sweep runs before the insert and only when the cache is over the threshold.
        if (codeInstanceCache.size() > codeInstanceCacheGCThreshold)
            instanceCacheGarbageCollect();
        codeInstanceCache.put(ui, ec);
    }
    
    private void instanceCacheGarbageCollect() {
        int initSize = codeInstanceCache.size();
        Iterator<UserSpaceInvocable> keyIter = codeInstanceCache.keySet().iterator();
        while (keyIter.hasNext()) {
            UserSpaceInvocable ui = keyIter.next();
            // Only entries whose invocable reports itself as evicted are removed.
            if (ui.isEvicted())
                keyIter.remove();
        }
        int targetPct = options.getICacheTargetPct();
        int expandPct = options.getICacheExpandPct();
        // raise the threshold when too few entries could be evicted
        if (codeInstanceCache.size() > (initSize * targetPct / 100)) {
            codeInstanceCacheGCThreshold += (codeInstanceCacheGCThreshold * expandPct / 100);
        }
    }
}
