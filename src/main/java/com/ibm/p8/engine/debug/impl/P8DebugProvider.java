package com.ibm.p8.engine.debug.impl;

import com.ibm.p8.engine.bytecode.level2.ScriptExecutable;
import com.ibm.p8.engine.core.EngineScriptResults;
import com.ibm.p8.engine.core.Evaluator;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.TerminateScript;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.object.ClassFacade;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.debug.DebugHitCondition;
import com.ibm.p8.engine.debug.DebugProvider;
import com.ibm.p8.engine.debug.DebugStackFrame;
import com.ibm.p8.engine.debug.DebugStepModes;
import com.ibm.p8.engine.debug.DebugWireProtocol;
import com.ibm.p8.engine.debug.InvalidContextException;
import com.ibm.p8.engine.debug.InvalidDepthException;
import com.ibm.p8.engine.debug.InvalidNewValueException;
import com.ibm.p8.engine.debug.UnknownPropertyException;
import com.ibm.p8.engine.debug.dbgp.DBGpProtocolProperties;
import com.ibm.p8.engine.debug.dbgp.DBGpWireProtocol;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIDebugProperty;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationSettings;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.array.XAPIArrayMap;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class P8DebugProvider implements DebugProvider
{
	/** The system property which, if set to anything at all,
	 * causes the debugger to be enabled from the start of execution.
	 * Its value may also carry debug configuration properties.
	 */
	public static final String ENABLE_DEBUG_PROPERTY = "p8.debug";
	
    /**
     * Order in which setProperty tries to read a new value.
     */
    private static enum SetTypes { int_, double_, boolean_, string };
    
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Debugger);
    
    // debug position (for debug -- where are we?)
    private DebugStackFrame lastLineStoppedAt;
	/**
	 * Updated on every checked line, stopped or not.
	 */
	private DebugStackFrame lastLineExecuted;
	
	/**
	 * checkForSuspend does nothing unless this is EXECUTING.
	 */
	private boolean evalMode;
	private static final boolean PARSING = false;
	private static final boolean EXECUTING = true;
	private boolean mainScriptStarted = false;
	private DebugStepModes steppingMode = DebugStepModes.stepInto;
	private boolean suspended = false;
	private P8BreakpointMgr bpMgr;
	private RuntimeInterpreter runtime;
	private DebugWireProtocol wireProtocol;
	
	// Debug flags / config
	public boolean debugMode = false;
	private boolean alwaysDebug = false;	// Used by ENABLE_DEBUG_PROPERTY
	private Properties debugProperties = new Properties();
	
	// Constants
    private static Properties contexts;
	private static final String CONTEXT_LOCAL = "0";
	private static final String CONTEXT_GLOBAL = "1";
	private static final NameString JAVA_BRIDGE = new NameString("Java");
	
	// Load the static context data
	static 
	{
		contexts = new Properties();
		contexts.setProperty(CONTEXT_LOCAL, "Local");
		contexts.setProperty(CONTEXT_GLOBAL, "Global");
	}
	
	/*
	 * Disambiguates what a finder returned to the debug client
	 * as a property to display and maybe set.
	 * The value is in currentValue. If the value was
	 * an element of a java array then owningJavaObject is
	 * that array and javaArrayKey is non-null. If the value was a java
	 * field, owningJavaObject has the instance's object and 
	 * owningJavaField has the field's definition 
	 */
	private static class FindResults
	{
		Object currentValue;
		Object owningJavaObject;
		Field owningJavaField;
		String javaArrayKey;
		
		private FindResults(PHPValue value)
		{
			setPhpResults(value);
		}
		
		/**
		 * Every setter overwrites all four fields because one instance is reused and mutated along
		 * the whole property path. A stale owner left behind would send setProperty into the Java
		 * branch.
		 */
		FindResults setPhpResults(PHPValue value)
		{
			this.currentValue = value;
			owningJavaObject = null;
			owningJavaField = null;
			javaArrayKey = null;
			return this;
		}
		
		FindResults setJavaArrayResults(Object value, Object owningObject, String arrayKey)
		{
			// Values of XAPI types are converted, and if they become PHP values the Java owner is
			// dropped so they are set as PHP values.
			if (P8DebugProvider.isXAPIType(value))
			{
				value = TypeConvertor.convertToRuntimeType(value);
				if (value instanceof PHPValue)
					return setPhpResults((PHPValue)value);
			}
			this.currentValue = value;
			this.owningJavaObject = owningObject;
			javaArrayKey = arrayKey;
			owningJavaField = null;
			return this;
		}

		FindResults setJavaPropertyResults(Object value, Object owningObject, Field owningField)
		{
			if (P8DebugProvider.isXAPIType(value))
			{
				value = TypeConvertor.convertToRuntimeType(value);
				if (value instanceof PHPValue)
					return setPhpResults((PHPValue)value);
			}
			this.currentValue = value;
			this.owningJavaObject = owningObject;
			this.javaArrayKey = null;
			this.owningJavaField = owningField;
			return this;
		}
		
		FindResults setNoResults()
		{
			this.currentValue = null;
			this.owningJavaObject = null;
			this.owningJavaField = null;
			javaArrayKey = null;
			return this;
		}

		static FindResults createPhpResults(PHPValue value)
		{
			return new FindResults(value);
		}
	}
	
	/**
	 *  Constructor
	 */
	public P8DebugProvider(RuntimeInterpreter theRuntime)
	{
		// Store the current runtime
		this.runtime = theRuntime;
		
    	// Debugging has been long-enabled, meaning this
    	// was the default for all scripts run in this 
    	// VM instance (ie, always debug).
		// The ENABLE_DEBUG_PROPERTY system property forces this.
        if (System.getProperty(ENABLE_DEBUG_PROPERTY) != null)
        {
        	if (LOGGER.isLoggable(SAPILevel.INFO))
        		LOGGER.log(SAPILevel.INFO, "5584");
        	// The property only has to exist, even if empty. alwaysDebug keeps debugMode on across
        	// detach and script end.
        	alwaysDebug = true;
        	enableDebug(null);
        }
	}	

	/**
	 * Indicates if debugging is enabled.
	 * <p>
	 * Note this does not say anything about what could happen.  It only says
	 * the whole debugging system has been turned on.
	 * <p>
	 * @return debugEnabled - the wrapper running this has debugging enabled
	 */
	public boolean isDebugMode()
	{
		return debugMode;
	}
	
	/**
	 * Enables debugging (or changes the configuration of the debugging
	 * messages while the script is running)
	 * <p>
	 * @param debugConfig the wrapper's current debugging configuration
	 */
	public void enableDebug(String debugConfig)
	{
		// Set up the debug system
		this.initDebugProvider();
		
		// Flag the fact that debugging has been turned on
		debugMode = true;
        if (LOGGER.isLoggable(SAPILevel.INFO))
        	LOGGER.log(SAPILevel.INFO, "5583");
        
		// Insert the default properties required
        // for the debugging session
		debugProperties.setProperty(DBGpProtocolProperties.language.name(), "PHP");
		debugProperties.setProperty(DBGpProtocolProperties.applId.name(), "p8");

        // Set the debug config up
		if (debugConfig != null)
			setDebugProperties(debugConfig);
		
		// If the system property is set, re-map the given
		// config with the system property data.
        String overrideProperties = System.getProperty(ENABLE_DEBUG_PROPERTY);
        // Applied after debugConfig so the system property's values win on clashing keys.
        if (overrideProperties != null)
        	setDebugProperties(overrideProperties);
	}
	
	/**
	 *  Sets the debugger's configuration properties
	 *  from the string passed through. Properties are
	 *  specified as  <name>=<value> and multiple properties
	 *  can be specified, separated by a comma, ampersand, or
	 *  space.
	 * @param debugConfig - configuration string
	 */
	private void setDebugProperties(String debugConfig)
	{
		// Break it down into separate parts and carry on
		// and reform our config...
		StringTokenizer st = new StringTokenizer(debugConfig," ,&");
		String keyValue;
		String keyValuePair[];
		while (st.hasMoreTokens() == true)
		{
			keyValue = st.nextToken();
			keyValuePair = keyValue.split("=");
			// Only exact name=value pairs are kept. In "a=b&c=d e", a and c are set and "e" is
			// ignored. "x=1=2" and "k=" are also ignored, since split drops the trailing empty
			// part.
			if (keyValuePair.length==2)
			{
				debugProperties.setProperty(keyValuePair[0], keyValuePair[1]);
                if (LOGGER.isLoggable(SAPILevel.DEBUG))
                {
                	Object[] inserts = new Object[2];
                	inserts[0] = keyValuePair[0];
                	inserts[1] = keyValuePair[1];
                	LOGGER.log(SAPILevel.DEBUG,"5587",inserts);
                }
			}
		}
	}	
	
	private void initDebugProvider()
	{
		// Done once only; enabling again keeps the breakpoints and the wire protocol.
		if (bpMgr == null)
		{
			// setup break point manager.
			bpMgr = new P8BreakpointMgr(this);
			wireProtocol = new DBGpWireProtocol();
			wireProtocol.init(this, LOGGER);
		}
	}
	
	public void parsingScript(String script)
	{
		evalMode = PARSING;
		// Only the first parse after enabling starts a session; later parses do not start another
		// until scriptEnded clears mainScriptStarted.
		if ((debugMode == true) && (mainScriptStarted == false))
		{
			mainScriptStarted = true;
			wireProtocol.initiateDebugSession(script, debugProperties);
		}
	}
	
	public void executingScript(String script)
	{
		evalMode = EXECUTING;
	}
	
	/**
	 * Cleared unconditionally so the next script can start a fresh session.
	 */
	public void scriptEnded()
	{
		if (debugMode == true)
		{
			detach();
			wireProtocol.endDebugSession();
		
			// Wipe the break points...
			bpMgr.removeAllBreakpoints();
		}
	
		// Flag that the main script has gone...
		mainScriptStarted = false;
	}

	public void detach()
	{
		// With alwaysDebug the provider stays in debug mode, so the next script opens a new
		// session.
		steppingMode = DebugStepModes.stepOff;
		suspended = false;
		if (this.alwaysDebug == false)
		{
			this.debugMode = false;
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
				LOGGER.log(SAPILevel.DEBUG,"5504"); 
		}
	}
	
	public void checkForSuspend()
	{
		checkForSuspend(runtime.getCurrentLineNumberReference().toInt());
	}
	
	public void checkForSuspend(int currentLineNo)
	{
		if (debugMode==true)
		{
			StackFrame currentFrame = runtime.getStackFrame();
			// Nothing is checked until a session exists, and nothing while a script is being
			// parsed, since evalMode must be EXECUTING.
			if ((mainScriptStarted == true) && (wireProtocol.isDebugSessionEstablished() == true ) && 
				(evalMode == EXECUTING) && (suspended == false))
			{
				String currentFunction = currentFrame.getFunctionName();
				String currentFile = runtime.getCurrentFileName();
				// The depth stored here is getStackDepth(), the number of frames.
				// getStackFrame(int) and getStackFrames() count the other way, with 0 as the
				// innermost frame.
				DebugStackFrame currentLine = new P8DebugStackFrame(currentFile, currentLineNo, currentFunction, getStackDepth());
				boolean bpSuspend, stepSuspend;
				
				// Stepping is checked first; break points only
				// if stepping doesn't suspend.
				stepSuspend = checkStepMode(currentLine);
				bpSuspend	= false;
				if (stepSuspend == false)
					bpSuspend = checkBreakpoint(currentLine);
				
				if (stepSuspend || bpSuspend)
				{
					// Set before handing control to the wire protocol, so nested checks made while
					// suspended, such as during evaluations, skip the suspend test.
					suspended = true;
					wireProtocol.scriptSuspended();
					lastLineStoppedAt = currentLine;
				}
				// Whether we stopped here or not, note we've seen this line...
				lastLineExecuted = currentLine;
			}
		}

	}

	/**
	 * A line equal to the one just executed never breaks, so a line checked twice in a row stops
	 * at most once. The last stopping point breaks again only at the depth of the last executed
	 * line.
	 */
	private boolean checkBreakpoint(DebugStackFrame currentLine)
 {
		boolean result = false;
		// If the current execution position
		// is the line just executed then
		// keep going
		if (currentLine.equals(lastLineExecuted))
			result = false;
		// Also sometimes, the debugging loop within
		// a debugging session causes checks from
		// the position the last script execution was
		// stopped on, so it must check here otherwise
		// it will always be suspended at the last stopping
		// point unless it doesn't check here and keeps going.
		else if (currentLine.equals(lastLineStoppedAt))
		{
			// Therefore, only check the break points if
			// the depth matches the last executed line.
			if (currentLine.getDepth() == lastLineExecuted.getDepth())
				result = bpMgr.checkSuspendExecution(currentLine);
			else
				result = false;
		}
		else
			result = bpMgr.checkSuspendExecution(currentLine);
		return result;
	}
	
	/**
	 * Depth here is the total frame count, so larger is deeper. If stopped at depth 3, stepOver
	 * suspends on a new line at depth 3 or less, and stepReturn only at depth 2 or less.
	 */
	private boolean checkStepMode(DebugStackFrame currentLine) {
		// If stepping and nothing has been stopped at yet,
		// suspend straight away.
		if ((steppingMode != DebugStepModes.stepOff) && (lastLineStoppedAt == null)){
			return true;
		}
		switch (steppingMode)
		{
			case stepInto:
				// Any change of file, line, function or depth counts as a new line for stepInto.
				return (!lastLineStoppedAt.equals(currentLine));
			case stepOver:
				// As long as we've not changed line or gone deeper then
				// don't suspend.
				// However, if we're dealing with an expansion
				// of a class member as it's evaluated, we keep
				// stepping until the end of the expansion or this
				// suspension won't be useful for the debug user.
				if ((lastLineStoppedAt.getDepth() >= currentLine.getDepth()) && 
						(!lastLineStoppedAt.equals(currentLine)) &&
						(!inClassMemberEvaluation(runtime)))
					return true;
				break;
			case stepReturn:
				// Suspend once we've come out of the frame we stopped in.
				if (lastLineStoppedAt.getDepth() > currentLine.getDepth())
					return true;
				break;
		}
		return false;
	}
	
	/**
	 * True while the active class is doing delayed initialisation, so stepOver keeps going through
	 * it.
	 */
	private boolean inClassMemberEvaluation(RuntimeInterpreter runtime)
	{
		boolean result = false;
		PHPClass activeClass = runtime.getStackFrame().getActiveClass();
		result = ((activeClass != null) && (activeClass.isDelayedInitialisationInProgress() == true));
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#addLineBreakpoint(java.lang.String, int, long, com.ibm.p8.engine.debug.DebugHitCondition, java.lang.String)
	 */
	public int addLineBreakpoint(String filename, int lineNo, long hitValue, DebugHitCondition hitCondition, String conditional)
	{
		return bpMgr.addLineBreakpoint(filename, lineNo, hitValue, hitCondition, conditional);
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#removeBreakpoint(int)
	 */
	public boolean removeBreakpoint(int id)
	{
		return bpMgr.removeBreakpoint(id);
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#isSuspended()
	 */
	public boolean isSuspended()
	{
		return suspended;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getStepMode()
	 */
	public DebugStepModes getStepMode()
	{
		return steppingMode;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#stepInto()
	 */
	public void stepInto()
	{
		// Clearing suspended lets checkForSuspend test lines again.
		suspended = false;
		steppingMode = DebugStepModes.stepInto;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#stepOver()
	 */
	public void stepOver()
	{
		suspended = false;
		steppingMode = DebugStepModes.stepOver;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#stepReturn()
	 */
	public void stepReturn()
	{
		suspended = false;
		steppingMode = DebugStepModes.stepReturn;
	}

	/**
	 * With stepping off, only breakpoints can suspend.
	 */
	public void run()
	{
		steppingMode = DebugStepModes.stepOff;
		suspended = false;
	}
	
	/**
	 * Unwinds the running script from within the debug loop.
	 */
	public void stop()
	{
		throw new TerminateScript(TerminateScript.Reasons.Debugger);
	}
	
	/**
	 * Leaves suspended unchanged; the stop happens at the next line checked while not suspended.
	 */
	public void suspend()
	{
		steppingMode = DebugStepModes.stepInto;		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getStackDepth()
	 */
	public int getStackDepth()
	{
		// Main script alone gives 1.
		int stackCount = 0;
		StackFrame sf = runtime.getStackFrame();
		while ( sf != null) {
			sf = sf.getCallingStackFrame();
			stackCount++;
		}
		return stackCount;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getStackFrames()
	 */
	public DebugStackFrame[] getStackFrames()
	{
		P8DebugStackFrame[] frames = new P8DebugStackFrame[0];
		List<P8DebugStackFrame> frameList = new ArrayList<P8DebugStackFrame>();
		int stackCount = 0;
		StackFrame sf = runtime.getStackFrame();
		// The Java stack is captured so generated script code can report the Java line of its
		// frame.
		Exception ex = new Exception();
		// The scan position is shared by all frames, so each ScriptExecutable frame matches a Java
		// frame further out than the one before, in the same inner-to-outer order.
		int currentJavaStackPos = 0;
		StackTraceElement[] javaStackFrames = ex.getStackTrace();
		while ( sf != null)
		{
			String functionName;
			// If we have a function of include, require etc, indicate
			// that in our return trace instead of eval/function name.
			StackFrame.StackFrameType type = sf.getStackFrameType();
			switch (type)
			{
				case INCLUDE:
				case INCLUDE_ONCE:
				case REQUIRE:
				case REQUIRE_ONCE:
					functionName = type.name().toLowerCase();
					break;
				case EVAL:
					functionName = "";
					break;
				default:
					// Note where the function is a method, indicate in the trace
					// the class that it really belongs to.
					if ((sf.getActiveClassName() != null) &&
							(sf.scopeBelongsToActiveClass() == true))
					{
						functionName = sf.getActiveClassName()+"->"+sf.getFunctionName();
					}
					else
					{
						functionName = sf.getFunctionName();
						if (functionName.equals(""))
							functionName = "{Main}";
					}
			}			
			int lineNumber;
			// Get the line number for where the function was invoked.
			// However if the function is one of the PHP internal functions
			// then the line number would be wrong, so return the line
			// number as zero and let the debug program evaluate what to do next.
			// Equally if the active code is a script executable then the
			// line number is taken from the generated Java code's stack.
			boolean isScriptExecutable = (sf.getActiveCode() instanceof ScriptExecutable);
			if (sf.isInternalFunction())
				lineNumber = 0;
			// If this is a frame for script execution then we need to get the
			// next frame from the Java stack belonging to the active code's class,
			// unless outsourcing has been enabled in which case it's a method ending in Body
			else if (isScriptExecutable)
			{
				// Stays 0 if no Java frame of the active code's class matches.
				lineNumber = 0;
				StackTraceElement elem;
				while (currentJavaStackPos < javaStackFrames.length)
				{
					elem = javaStackFrames[currentJavaStackPos++];
					if (elem.getClassName().equals(sf.getActiveCode().getClass().getName()) &&
							(isScriptExecutable == true))
					{
						if (runtime.getOptions().isOutsourceEnabled() == false)
						{
							lineNumber = elem.getLineNumber();
							break;
						}
						// Else if outsourcing is on then look for a method
						// name ending in "Body"
						else if (elem.getMethodName().endsWith("Body"))
						{
							lineNumber = elem.getLineNumber();
							break;
						}
					}			
				}
			}
			else
				lineNumber 	= sf.getLineNumber(stackCount);
			String filename = sf.getFileName(stackCount);
			// stackCount is 0 for the innermost frame, the same numbering getContext and
			// getStackFrame accept.
			P8DebugStackFrame dbgSf = new P8DebugStackFrame(filename, lineNumber, functionName, stackCount);
			frameList.add(dbgSf);

			sf = sf.getCallingStackFrame();
			stackCount++;
		}
		frames = frameList.toArray(frames);
		return frames;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getContext(java.lang.String, int)
	 */
	public XAPIDebugProperty[] getContext( String contextId, int depth) 
	throws InvalidDepthException, InvalidContextException
	{
		XAPIDebugProperty[] properties;
		// depth equal to the stack depth passes here but is rejected by getStackFrame, since there
		// is no frame at that index.
		if ((depth < 0) || (depth > getStackDepth())) 
			throw new InvalidDepthException();
		// Find the context variable and translate it to one of our
		// contexts; no context id means the local one.
		if ((contextId == null) || (contextId.trim().length() == 0))
			contextId = CONTEXT_LOCAL;
		if (contextId.equals(CONTEXT_GLOBAL))
			properties = extractAllVariables(runtime.getSuperGlobals(), false);
		else if (contextId.equals(CONTEXT_LOCAL))
		{
			StackFrame sf = getStackFrame(depth);
			properties = extractLocalVariables(sf.getVariables());
		}
		else
			throw new InvalidContextException();
		return properties;
	}

	/**
	 * Gets the stack frame for a given depth
	 * 
	 * @param depth - depth of stack (0 is where you are now - lowest point of stack)
	 * @return the stack frame at that depth
	 * @throws InvalidDepthException
	 */
	private StackFrame getStackFrame(int depth)
	throws InvalidDepthException
	{
		int stackCount = 0;
		StackFrame sf = runtime.getStackFrame();
		while ( ( sf != null) && (stackCount != depth))
		{
			sf = sf.getCallingStackFrame();
			stackCount++;
		}
		// Also catches a negative depth, which the loop never reaches.
		if ((depth != stackCount) || (sf == null)) throw new InvalidDepthException();
		return sf;
	}

	private XAPIDebugProperty[] extractLocalVariables(VarMap variables)
	{
		Set<ByteString> superGlobals = runtime.getSuperGlobals().getNames();
		List<XAPIDebugProperty> debugProps = new ArrayList<XAPIDebugProperty>();
		
		Set<ByteString> names = variables.getNames();
		Iterator<ByteString>iter = names.iterator();
		while (iter.hasNext())
		{
			ByteString name = iter.next();
			// Superglobals are left out here because the global context lists them.
			if (!superGlobals.contains(name))
			{
				PHPValue value = variables.get(name);
				debugProps.add(P8DebugProperty.createDebugProperty(name.getJavaString(), null, value, false));
			}
		}
		return debugProps.toArray(new XAPIDebugProperty[0]);
	}

	private XAPIDebugProperty[] extractAllVariables(VarMap variables, boolean constants)
	{
		List<XAPIDebugProperty> debugProps = new ArrayList<XAPIDebugProperty>();
		
		Set<ByteString> names = variables.getNames();
		Iterator<ByteString>iter = names.iterator();
		while (iter.hasNext())
		{
			ByteString name = iter.next();
			PHPValue value = variables.get(name);
			debugProps.add(P8DebugProperty.createDebugProperty(name.getJavaString(), null, value, constants));
		}
		return debugProps.toArray(new XAPIDebugProperty[0]);
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getAvailableContexts()
	 */
	public Properties getAvailableContexts()
	{
		return contexts;
	}
	
	public XAPIDebugProperty getProperty(String contextId, int depth, String fullPropertyName) 
	throws InvalidDepthException, InvalidContextException, UnknownPropertyException
	{
		FindResults results;
		if (contextId.equals(CONTEXT_GLOBAL))
		{
			results = findProperty(fullPropertyName, runtime.getSuperGlobals(), false);
			return P8DebugProperty.createDebugProperty(fullPropertyName, null, results.currentValue, false);
		}
		else if (contextId.equals(CONTEXT_LOCAL))
		{
			results = findProperty(fullPropertyName, getStackFrame(depth).getVariables(), false);
			return P8DebugProperty.createDebugProperty(fullPropertyName, null, results.currentValue, false);
		}
		else
		{
			throw new InvalidContextException();
		}
	}

	/**
	 * Finds a possibly modifiable property
	 * <p>
	 * If the fullPropertyName (without a leading '$') is a variable in the
	 * candidate variables, it is returned directly. Otherwise the name is split
	 * up on "[", "]", ":", "-" and ">" and the first part is looked up as a
	 * variable; each following part is resolved as an array element, PHP
	 * property or Java field/element of the previous value. A "-" that isn't
	 * followed by ">" is joined to the next token.</p>
	 * 
	 * @param fullPropertyName
	 * @param variables
	 * @param makeModifiable
	 * @return the found property
	 * @throws UnknownPropertyException
	 */
	private FindResults findProperty(String fullPropertyName, VarMap variables, boolean makeModifiable) throws UnknownPropertyException
	{
		FindResults result;
        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
        	Object[] inserts = new Object[1];
        	inserts[0] = fullPropertyName;
        	LOGGER.log(SAPILevel.INFO, "5589", inserts);
        }
        
        // A leading '$' is optional: "$x" and "x" name the same variable.
        if (fullPropertyName.startsWith("$"))
        	fullPropertyName = fullPropertyName.substring(1);
        
		ByteString fullPropertyNameBytes = ByteString.createRuntimeEncoded(fullPropertyName);
		FindResults finalResult = null;
		
		// If it isn't a plain PHP variable that exists
		if (variables.isVariable(fullPropertyNameBytes) == false)
		{
			// Pick through the variable to see if it has any components
			// that could be interpreted manually.
			List<String> sequence = new ArrayList<String>();
			List<String> attribtype = new ArrayList<String>();
			String delims = "[]:->";
			// The tokenizer returns delimiters as tokens, so "$a[0]->b" becomes "a" "[" "0" "]"
			// "-" ">" "b" and builds sequence [a, 0, b] with attribtype ['[', '>'].
			StringTokenizer st = new StringTokenizer(fullPropertyName,delims,true); // Returning the delims is good enough for us
			String token = null, nextToken = null;
			
			while ((st.hasMoreTokens() == true) || ( nextToken != null))
			{
				// If the next token from last time was kept, use it for
				// this token stage.
				if (nextToken != null)
				{
					token = nextToken;
					nextToken = null;
				}
				else
				{
					token = st.nextToken();
				}

				// One token of lookahead is kept in nextToken so a "-" can be told apart from the
				// start of "->".
				if (st.hasMoreTokens())
					nextToken = st.nextToken();
					
				// A '-' not followed by '>' is concatenated onto the next token
				if ((token.equals("-")) && ((nextToken == null) || (!nextToken.equals(">"))))
				{
					// This is how a negative index survives tokenizing: "a[-1]" gives sequence [a,
					// -1], and the "1" token is consumed here.
					sequence.add(token+nextToken);
					nextToken = null;
				}
				
				// Try the delimits for separating out elements
				if (delims.contains(token))
				{
					// Only "[", ":" and ">" are recorded, one per part after the first, so
					// attribtype[i-1] is the separator in front of sequence[i]; "]", the first ":"
					// of "::" and a "-" that starts "->" add nothing.
					if ((token.equals("[")) || ((token.equals(":")) && (!":".equals(nextToken))) ||
							(token.equals(">")))
						attribtype.add(token);
				}
				else
				{
					sequence.add(token);
				}
				
			}
			
			if (sequence.size() > 0)
			{
				// The first part must be a variable.
				ByteString bytesTok = ByteString.createRuntimeEncoded(sequence.get(0));
				// The first part must be an existing variable, or the lookup fails as unknown.
				if (variables.isVariable(bytesTok) == true)
				{
					FindResults currentResult = null;

					if (makeModifiable)
						currentResult = FindResults.createPhpResults(
								variables.getWritableUnchecked(bytesTok));
					else
						currentResult = FindResults.createPhpResults(variables.get(bytesTok));
						
					int i = 1;
					
					// Iterate through the next few possibilities
					while ((i < sequence.size()) && (currentResult != null))
					{
						// Each step resolves sequence[i] against the previous result using the
						// separator before it; a null result stops the walk early.
						currentResult = getFieldOrElement(
								currentResult, sequence.get(i), attribtype.get(i-1).charAt(0),
								makeModifiable);
						i++;
					}
					finalResult = currentResult;
				}
			}
			// A Java field or array slot holding null still counts as found because its owner is
			// set, so setProperty can assign into it; a null PHP value with no owner is reported
			// as unknown.
			if ((finalResult == null) || 
					(
							(finalResult.currentValue == null) && (finalResult.owningJavaObject == null)
							)
				)
				throw new UnknownPropertyException(fullPropertyName);
			result = finalResult;
		}
		else
		{
			if (makeModifiable)
				finalResult = FindResults.createPhpResults(variables.getWritableReferenceUnchecked(fullPropertyNameBytes));
			else
				finalResult = FindResults.createPhpResults(variables.get(fullPropertyNameBytes));
		}
			
		result = finalResult;
		
		return result;
	}

	/**
	 * Resolves the next token to extract the next element: an array element
	 * of a PHP array, a field or element of a Java bridge object, a property
	 * of a PHP object, or a field or element of a plain Java value.
	 * 
	 * @param currentResult
	 * @param key
	 * @param keytype
	 * @param makeModifiable
	 * @return the resolved result
	 */
	private FindResults getFieldOrElement(FindResults currentResult, 
			String key, char keytype, boolean makeModifiable)
	{
		FindResults newResult = currentResult;
		// A scalar PHP value has no parts, so the result is passed on unchanged.
		if (currentResult.currentValue instanceof PHPValue)
		{
			PHPValue phpVal = (PHPValue)currentResult.currentValue;
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
	        	Object[] inserts = new Object[2];
	        	inserts[0] = key;
	        	inserts[1] = phpVal.getType().toString();
	        	LOGGER.log(SAPILevel.DEBUG, "5591", inserts);
			}
			// PHP array map
			if (phpVal.getType() == PHPValue.Types.PHPTYPE_ARRAY) 
				newResult.setPhpResults(ArrayFacade.get(phpVal, 
						PHPString.create(key), false, makeModifiable, false));
			// PHP Object
			else if (phpVal.getType() == PHPValue.Types.PHPTYPE_OBJECT)
			{
				// Java bridge objects are looked into as Java objects
				if (isJavaBridgeObject(phpVal))
					newResult = getJavaFieldOrElement(currentResult, 
							phpVal.castToObject().getNativeObject(), 
							key);
				else
					newResult = getPHPFieldValue(currentResult, 
							phpVal, 
							key, 
							keytype,
							makeModifiable);
			}
		}
		else
		{
			// A value reached through a Java field or array is itself Java, so only Java lookup
			// applies.
			newResult = getJavaFieldOrElement(currentResult, 
					currentResult.currentValue, 
					key);
		}
		return newResult;
	}

	/**
	 * Gets a field of a PHP object: a static property if the name starts
	 * with '$', a property for '->', otherwise a dimension. Falls back to
	 * the native Java object's field on failure.
	 * 
	 * @param currentResult
	 * @param phpVal
	 * @param fieldName
	 * @param keytype
	 * @param makeModifiable
	 * @return the entity
	 */
	private FindResults getPHPFieldValue(FindResults currentResult, 
			PHPValue phpVal, String fieldName, char keytype,
			boolean makeModifiable)
	{
		try
		{
			// If going into a static allow it
			if (fieldName.startsWith("$"))
			{
				PHPClass objCls = ObjectFacade.getPHPClass(phpVal);
				return currentResult.setPhpResults(ClassFacade.getStaticPropertyValue(runtime, objCls, 
						ByteString.createRuntimeEncoded(fieldName.substring(1)), false,
						makeModifiable));
			}
			else if (keytype == '>')
				return currentResult.setPhpResults(ObjectFacade.getPropertyValue(runtime, 
						phpVal, 
						ByteString.createRuntimeEncoded(fieldName),
						false, false, makeModifiable));
			else 
			{
				PHPValue val = null;
				try
				{
					// Numeric names become integer keys, so "07" reads key 7. A value outside int
					// range, such as "9999999999", fails to parse and is used as a string key.
					int intVal = Integer.parseInt(fieldName);
					val = PHPInteger.createInt(intVal);
				}
				catch (NumberFormatException e){
					val = PHPString.create(fieldName);
				}
				return currentResult.setPhpResults(ObjectFacade.readDimension(runtime, phpVal, val, makeModifiable));
			}
		}
		catch(Throwable Ex)
		{
			Object nativeObject = phpVal.castToObject().getNativeObject();
			if (nativeObject != null)
				return getJavaFieldValue(currentResult, nativeObject, fieldName);
			
			return currentResult.setNoResults();
		}
	}

	/**
	 * Gets the wrapped up field value for either an array element (if it's one) or
	 * a field value.
	 * 
	 * @param currentResult
	 * @param javaValue
	 * @param key
	 * @return the entity
	 */
	private FindResults getJavaFieldOrElement( 
			FindResults currentResult,
			Object javaValue, String key)
	{
		FindResults newResult = currentResult;
		if (javaValue == null)
			return newResult.setNoResults();
		
		// If it's an array of some kind, then the array key is
		// the index position into it.
		if (javaValue.getClass().isArray())
		{
			try{
				// A non-numeric or out-of-range index falls through to field lookup. Array classes
				// declare no fields, so a key such as "length" ends with no results.
				return newResult.setJavaArrayResults(Array.get(javaValue, Integer.parseInt(key)),
						javaValue, key);
			}
			catch (Exception e){
				// if we couldn't access the element of the array then just keep going...
			}
		}
		return getJavaFieldValue(currentResult, javaValue, key);
	}

	/**
	 * Gets a Java field value from the Java object passed.
	 * 
	 * @param currentResult
	 * @param javaValue
	 * @param fieldName
	 * @return the entity
	 */
	private FindResults getJavaFieldValue(
			FindResults currentResult, 
			Object javaValue, String fieldName)
	{
		FindResults newResult = currentResult;
		if (fieldName.startsWith("$"))
			fieldName = fieldName.substring(1);
		try
		{
			Class currentClz = javaValue.getClass();
			Field foundField = null;
			// The rule is if multiple fields have the same name,
			// then find the lowest class in the hierachy (the
			// instance's class, if that doesn't have one then
			// keep going up to look for something to match
			// the field's name and return that);
			while ((currentClz != null) && (foundField == null))
			{
				try
				{
					// getDeclaredField also finds private fields but not inherited ones, so each
					// superclass is tried in turn. The nearest declaration wins when a name is
					// shadowed.
					foundField = currentClz.getDeclaredField(fieldName);
				}
				catch (NoSuchFieldException nsfe)
				{
					currentClz = currentClz.getSuperclass();
				}
			}
			if (foundField != null)
			{
				// Needed to read non-public fields; the same Field is later used by setProperty to
				// write.
				foundField.setAccessible(true);
				return newResult.setJavaPropertyResults(foundField.get(javaValue), javaValue, foundField);
			}
		}
		catch (Exception e)
		{
			// Just don't do anything else...
		}
		return newResult.setNoResults();
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#evaluate(java.lang.String)
	 */
	public XAPIDebugProperty evaluate(String expression)
	{
		PHPValue val = evaluate(expression, true);
		if (val != null)
			return P8DebugProperty.createDebugProperty("eval_result", null, val, false);
		else
			return null;
	}

	PHPValue evaluate(String expression, boolean returnResult)
	{
        if (LOGGER.isLoggable(SAPILevel.INFO))
        {
        	Object[] inserts = new Object[1];
        	inserts[0] = expression;
        	LOGGER.log(SAPILevel.INFO, "5588", inserts);
        }
        Evaluator evaluator = runtime.getEvaluator();
        // Evaluate if there's a return statement asked for?
        EngineScriptResults scriptResults = null;
        if (returnResult)
        	scriptResults = evaluator.evaluateString("return "+expression+";", null, null);
        else
        	scriptResults = evaluator.evaluateString(expression, null, null);
        
        PHPValue val = scriptResults.getReturnValue();
        // A missing return value is reported as PHP null.
        if (val == null)
        	val = PHPNull.NULL;
        
        // The evaluation parsed a script, so go
		// back to executing mode.
		evalMode = EXECUTING;
		
		return val;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getRuntime()
	 */
	public RuntimeInterpreter getRuntime()
	{
		return runtime;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getLanguageName()
	 */
	public String getLanguageName()
	{
		return "PHP";
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getLanguageVersion()
	 */
	public String getLanguageVersion()
	{
		ConfigurationService configService = runtime.getConfigurationService();
		ConfigurationSettings configSettings = configService.getConfigurationSettings();
		return configSettings.getPHPVersion();
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#supportThreads()
	 */
	public boolean supportThreads()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#getSupportedBreakpointTypes()
	 */
	public int getSupportedBreakpointTypes()
	{
		return 0x01;
	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.engine.debug.DebugProvider#setProperty(java.lang.String, int, java.lang.String, java.lang.String, byte[])
	 */
	public void setProperty(String contextId, int depth,
			String fullPropertyNameString, String newValue, byte[] orgBytes)
			throws InvalidDepthException, InvalidContextException,
			UnknownPropertyException, InvalidNewValueException
	{
		// Get the target thing to change, if it's a variable, find it and set it.
		// If it's a field of a java object, set it.
		PHPValue engineVal = null;
		FindResults foundResults = null;
		// makeModifiable is true so the lookup returns writable values that setEngineVal can
		// update.
		if (contextId.equals(CONTEXT_GLOBAL))
		{
			foundResults = findProperty(fullPropertyNameString, runtime.getSuperGlobals(), true);
		}
		else if (contextId.equals(CONTEXT_LOCAL))
		{
			foundResults = findProperty(fullPropertyNameString, getStackFrame(depth).getVariables(), true);
		}
		else
		{
			throw new InvalidContextException();
		}
		// If it wasn't a Java field or element, then go on to try what we found as a PHP variable
		if (foundResults.owningJavaObject == null)
		{
			engineVal = (PHPValue)foundResults.currentValue;
			// Any case of "null" clears the variable whatever its current type.
			if (newValue.equalsIgnoreCase("null"))
			{
				setEngineVal(engineVal, PHPNull.NULL);
				return;
			}
				
			PHPValue.Types valType = engineVal.getType();
			// Objects can only be set when they are Java bridge objects wrapping a value
			// isJavaPrimitive accepts; the native value is replaced in place.
			if (valType == PHPValue.Types.PHPTYPE_OBJECT)
			{
				// We allow for setting JavaBridge primitives in Java objects
				if (isJavaBridgeObject(engineVal))
				{
					PHPObject phpObj = engineVal.castToObject();
					Object currentValue = phpObj.getNativeObject();
					if (isJavaPrimitive(currentValue))
					{
						Object newJavaObj = getValueAsJava(newValue, orgBytes, currentValue.getClass());
						phpObj.setNativeObject(newJavaObj);
						return;
					}
				}
				throw new InvalidNewValueException();
			}
			// We can't sort this
			if ((valType == PHPValue.Types.PHPTYPE_ARRAY) ||
					(valType == PHPValue.Types.PHPTYPE_RESOURCE))
			{
				throw new InvalidNewValueException();
			}
			else
			{
				// Parse order is int, then double, then boolean, then string. "42" is an int,
				// "4.2" and "NaN" are doubles, "TRUE" is a boolean and "abc" is a string.
				SetTypes type = null;
				int intVal = 0;
				double doubleVal = 0.0;
				boolean booleanVal = false;
				try
				{
					intVal = Integer.parseInt(newValue);
					type = SetTypes.int_;
				}
				catch (NumberFormatException nfe){}
				if (type == null)
				{
					try{
						// An int that overflows, such as "2147483648", is stored as a double.
						doubleVal = Double.parseDouble(newValue);
						type = SetTypes.double_;
					}
					catch (NumberFormatException nfe){}
				}
				
				if (type == null)
				{
					if (newValue.equalsIgnoreCase("true"))
					{
						booleanVal = true;
						type = SetTypes.boolean_;
					}
					else if (newValue.equalsIgnoreCase("false"))
					{
						booleanVal = false;
						type = SetTypes.boolean_;
					}
				}
				
				if (type == null)
				{
					type = SetTypes.string;
				}
				
				// Decide what to set...
				switch (type)
				{
					case int_:
						setEngineVal(engineVal, PHPInteger.createInt(intVal));
						break;
					case double_:
						setEngineVal(engineVal, PHPDouble.createDouble(doubleVal));
						break;
					case boolean_:
						setEngineVal(engineVal, PHPBoolean.createBool(booleanVal));
						break;
					case string:
						setEngineVal(engineVal, PHPString.create(newValue));
						break;
				}
			}
		}
		else
		{
			// The value was Java, shove the new value in there
			// converted to the class required by the value, array or field.
			Class requiredClass = null;
			// The target type comes from the current value's runtime class. If that value is null,
			// it comes from the array's component type or from the field's declared type.
			if (foundResults.currentValue != null)
				requiredClass = foundResults.currentValue.getClass();
			else if (foundResults.javaArrayKey != null)
			{
				requiredClass = foundResults.owningJavaObject.getClass();
				requiredClass = requiredClass.getComponentType();
			}
			else
				requiredClass = foundResults.owningJavaField.getType();
			
			if (requiredClass == null)
				throw new UnknownPropertyException();
			
			Object newJavaValue = getValueAsJava(newValue, orgBytes, requiredClass);
			
			if (foundResults.owningJavaField != null)
			{
				try{
					foundResults.owningJavaField.set(foundResults.owningJavaObject, newJavaValue);
				}
				catch (Exception e)
				{
					throw new InvalidNewValueException();
				}
			}
			else
			{
				try{
					// The index was kept as the key string and is parsed again here.
					Array.set(foundResults.owningJavaObject, Integer.parseInt(foundResults.javaArrayKey), newJavaValue);
				}
				catch (Exception e)
				{
					throw new InvalidNewValueException();
				}
			}
		}
	}

	private Object getValueAsJava(String newValue, byte[] orgBytes, Class currentValueClz) throws InvalidNewValueException
	{
		// Returns null for any target class. A primitive field or array slot then rejects it, and
		// the rejection is reported as InvalidNewValueException.
		if (newValue.equalsIgnoreCase("null"))
			return null;
		else if (currentValueClz == Long.class)
		{
			try{
				return Long.parseLong(newValue);
			}
			catch (NumberFormatException nfe){
				throw new InvalidNewValueException();
			}
		}
		else if (currentValueClz == Integer.class)
		{
			try{
				return Integer.parseInt(newValue);
			}
			catch (NumberFormatException nfe){
				throw new InvalidNewValueException();
			}		
		}
		else if (currentValueClz == Float.class)
		{
			try{
				return Float.parseFloat(newValue);
			}
			catch (NumberFormatException nfe){
				throw new InvalidNewValueException();
			}		
		}
		else if (currentValueClz == Double.class)
		{
			try{
				return Double.parseDouble(newValue);
			}
			catch (NumberFormatException nfe){
				throw new InvalidNewValueException();
			}		
		}
		else if (currentValueClz == Short.class)
		{
			try{
				return Short.parseShort(newValue);
			}
			catch (NumberFormatException nfe){
				throw new InvalidNewValueException();
			}		
		}
		else if (currentValueClz == Boolean.class)
		{
			if (newValue.equalsIgnoreCase("true"))
				return Boolean.TRUE;
			else if (newValue.equalsIgnoreCase("false"))
				return Boolean.FALSE;
			else
				throw new InvalidNewValueException();
		}
		
		int len = newValue.length();
		if (currentValueClz == Character.class)
		{
			if (len == 1)
				return newValue.charAt(0);
			else
				throw new InvalidNewValueException();
		}
		else if (currentValueClz == Byte.class)
		{
			// A byte is taken from the raw client bytes, not the decoded string, and only when
			// exactly one byte was sent; otherwise the method falls through to the throw below.
			if (orgBytes.length == 1)
				return orgBytes[0]; 
			// else fail.
		}
		else if (currentValueClz == char[].class)
		{
			return newValue.toCharArray();
		}
		else if (currentValueClz == byte[].class)
		{
			// byte[] takes the raw bytes unchanged, while char[] and String use the decoded text.
			return orgBytes;
		}
		else if ((currentValueClz == String.class) ||
				(currentValueClz == Object.class))
		{
			// Strings and untyped values take the string as given
			return newValue;
		}
		throw new InvalidNewValueException();
	}

	
	/**
	 * Static, so it takes the runtime from the current thread. A bridge object needs a non-null
	 * native object and must be an instance of the "Java" class.
	 */
	static boolean isJavaBridgeObject(PHPValue phpVal)
	{
		PHPObject phpObj = phpVal.castToObject();
		if ((phpObj != null) && (phpObj.getNativeObject() != null))
			return ObjectFacade.instanceOf(ThreadLocalRuntime.getRuntimeInterpreter(), 
					phpVal, JAVA_BRIDGE);
		return false;
	}

	/**
	 * Accepts the same classes getValueAsJava can build, except Object.
	 */
	static boolean isJavaPrimitive(Object javaObject)
	{
		if (javaObject == null)
			return false;
		
		Class theClz = javaObject.getClass();
		if ((theClz != Integer.class) && (theClz != Double.class) &&
				(theClz != Float.class) && (theClz != Boolean.class) &&
				(theClz != Long.class) && (theClz != Short.class) &&
				(theClz != Character.class) && (theClz != Byte.class) &&
				(theClz != byte[].class) && (theClz != char[].class) &&
				(theClz != String.class))
			return false;
		return true;
	}
	
	static boolean isXAPIType(Object theValue)
	{
		if (theValue instanceof XAPIObject)
			return true;
		if (theValue instanceof XAPIString)
			return true;
		if (theValue instanceof XAPIResource)
			return true;
		if (theValue instanceof XAPIValue)
			return true;
		if (theValue instanceof XAPIArray)
			return true;
		if (theValue instanceof XAPIArrayMap)
			return true;
		if (theValue instanceof XAPIReference)
			return true;
		return false;
	}
	
	/**
	 * Sets the engine's representation of a variable through its reference
	 * 
	 * @param engineValue
	 * @param newValue
	 */
	private void setEngineVal(PHPValue engineValue, PHPValue newValue)
	{
		// Writes through the reference, so the value must come from a lookup made with
		// makeModifiable set, as setProperty does.
		engineValue.castToReference().setReference(newValue);
	}
}
