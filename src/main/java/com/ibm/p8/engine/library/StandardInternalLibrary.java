/*
 * Implements a group of PHP built-in functions (backtraces, error and exception handlers, output
 * dumps, serialization, callbacks, class and property checks, and a few string functions) on the
 * engine's XAPI extension interface. Each public function reads its arguments from the
 * RuntimeContextStack, checks the argument count, and reports its PHP result through
 * setStackReturnValue, so every exit path is expected to set a return value. debug_backtrace and
 * debug_print_backtrace share the static getBackTrace walk, which uses the two shared type-marker
 * values. str_replace delegates each subject to replaceInSubject, and the callback functions build
 * a PHPCallback, test isInvocable, then invoke it.
 */
package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.PHPErrorHandler;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.ClassFacade;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptorMap;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.InvocableStackEntry;
import com.ibm.p8.engine.xapi.impl.ExtensionManagerImpl;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.utilities.MutableByteString;
import com.ibm.p8.utilities.MutableInteger;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationSettings;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIDeprecated;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;

/**
 * A collection of standard internal XAPI functions.
 * 
 */
@XAPIExtension("standard-internal")
public final class StandardInternalLibrary extends BaseInternalLibrary {

	/**
	 * Value stored under the "type" key of a backtrace entry whose frame has an active object;
	 * this single instance is placed into every such entry.
	 */
	private static final PHPValue NON_STATIC_TYPE = PHPValue.createString("->"); //$NON-NLS-1$

	/**
	 * Value stored under "type" when the frame belongs to a class but has no active object, which
	 * marks a static call.
	 */
	private static final PHPValue STATIC_TYPE =  PHPValue.createString("::"); //$NON-NLS-1$
	
	/**
	 * Computed once when the class loads: wall-clock time in nanoseconds minus the monotonic
	 * nanoTime reading at that moment. Adding it to a later nanoTime gives an approximate
	 * wall-clock nanosecond count; e.g. currentTimeMillis 1000 and nanoTime 500 give an offset of
	 * 999,999,500, so a later nanoTime of 2,500 maps to 1,000,002,000 ns. Because the offset is
	 * fixed, later changes to the system clock are not reflected in microtime.
	 */
	private static final long NANO_TIME_OFFSET = System.currentTimeMillis() * 1000000 - System.nanoTime();
	
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		// Base initialisation runs first; then prepared XAPI classes built from
		// StandardClasses.PHPStdClass, StandardClasses.PHPException and IncompleteClass are
		// registered with the extension manager, each with 0 as the second argument.
		super.initExtension(runtimeServices);
		// The cast requires the runtime services to return the engine's ExtensionManagerImpl,
		// because registerPreparedClass is only called through that type.
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) runtimeServices.getExtensionManager();
		// The interpreter comes from thread-local storage, so the prepared classes are created
		// against the runtime bound to the thread running this initialisation.
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		extensionManager.registerPreparedClass(StandardClasses.PHPStdClass.getInstance().createXAPIClass(runtime), 0);
		extensionManager.registerPreparedClass(StandardClasses.PHPException.getInstance().createXAPIClass(runtime), 0);
		extensionManager.registerPreparedClass(IncompleteClass.getInstance().createXAPIClass(runtime), 0);
	}

	/**
	 * Implementation of debug_backtrace
	 * XAPI simple function which returns an array which corresponds to the backtrace.
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value="debug_backtrace") //$NON-NLS-1$
	public void debug_backtrace(RuntimeContextStack runtime) {
		// The walk starts at the calling frame of the interpreter's current frame rather than at
		// the current frame itself, includes objects in the entries, and passes depth 1 to
		// getBackTrace, which increments it before each frame is used.
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		StackFrame previousFrame = interpreter.getStackFrame().getCallingStackFrame();
		PHPValue stackFrameArray = getBackTrace(interpreter, previousFrame, true, 1);
		runtime.setStackReturnValue(stackFrameArray);
	}
	
	/**
	 * Implementation of debug_print_backtrace
	 * XAPI Simple function which prints out the debug backtrace.
	 * Same data as from debug_backtrace, just printed out as text and in a format similar to exception traces.
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value="debug_print_backtrace") //$NON-NLS-1$
	public void debug_print_backtrace(RuntimeContextStack runtime) {
		
		// The four keys are encoded once through the interpreter and reused for every entry lookup
		// in the loop below.
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		ByteString fileKey = interpreter.getCommonEncode("file"); //$NON-NLS-1$
		ByteString lineKey = interpreter.getCommonEncode("line"); //$NON-NLS-1$
		ByteString functionKey = interpreter.getCommonEncode("function"); //$NON-NLS-1$
		ByteString argsKey = interpreter.getCommonEncode("args"); //$NON-NLS-1$

		// Same walk as debug_backtrace (caller frame, objects included, depth 1); the entries are
		// printed as text instead of returned.
		StackFrame previousFrame = interpreter.getStackFrame().getCallingStackFrame();
		PHPValue stackFrameArray = getBackTrace(interpreter, previousFrame, true, 1);
		ArrayIterator iterator = stackFrameArray.getArray().iterator();
		// The bound is the entry count, and the iterator only advances at the bottom of the body,
		// so the "#i" prefix printed for each line matches the entry's position, starting at #0.
		for(int i = 0; i< iterator.count(); i++){
            PHPArray frameArray = iterator.getValue().getArray();
            // "file" and "line" are absent when the calling frame was an internal function, so
            // both lookups may return null; the line then ends with ")" and no location.
            PHPValue fileValue = frameArray.get(fileKey, false, false);
            PHPValue lineValue = frameArray.get(lineKey, false, false);
            String file = fileValue != null ? fileValue.getJavaString() : null;
            long line = lineValue != null ? lineValue.getInt() : 0;
            // getBackTrace assigns "function" to every entry it creates, so this lookup is used
            // without a null check.
            String function = frameArray.get(functionKey, false, false).getJavaString();
            // "args" is absent for eval frames, in which case nothing is printed between the
            // parentheses.
            PHPValue argsValue = frameArray.get(argsKey, false, false);
            PHPArray args = argsValue != null ? argsValue.getArray() : null;

            runtime.getInterpreter().getPrintStream().format("#%d %s(", i, function); //$NON-NLS-1$
            // Walks the argument array by its internal position (hasCurrent, getCurrentValue,
            // next); each argument is formatted into a fresh buffer with the DEBUG_PRINT_BACKTRACE
            // format before its bytes are written, and ", " follows every argument that has a
            // successor.
            while (args != null && args.hasCurrent()) {
                PHPValue value = args.getCurrentValue();
                ByteArrayOutputStream  baos = new ByteArrayOutputStream();
                StringEncoder encoder = runtime.getInterpreter().getRuntimeEncoder();
                value.formatForOutput(encoder, baos, OutputFormat.DEBUG_PRINT_BACKTRACE, 0);
                byte[] bytes = baos.toByteArray();
                runtime.getInterpreter().getPrintStream().write(bytes, 0, bytes.length);
                if (args.hasNext()) {
                    runtime.getInterpreter().getPrintStream().format(", "); //$NON-NLS-1$
                }
                args.next();
            }
			if (file != null) {
				runtime.getInterpreter().getPrintStream().format(") called at [%s:%d]\n", file, line); //$NON-NLS-1$
			} else {
				runtime.getInterpreter().getPrintStream().format(")\n"); //$NON-NLS-1$
			}
			iterator.next();
        }
		// The PHP result is null however many frames were printed.
		runtime.setStackReturnValue(PHPValue.createNull());
	}

	/**
	 * Returns a PHPValue which contains the PHP array version of the backtrace.
	 * 
	 * @param runtime The runtime.
	 * @param currentFrame BackTraceFrame the current frame to start at
	 * @param provideObject Whether to provide the outcalled object in the stack frame. 
	 * 		  This parameter does not appear in debug_backtrace
	 * @param depth The distance of this depth from the global scope.
	 * @return PHPValue The array of backtrace values.
	 */
	public static PHPValue getBackTrace(RuntimeInterpreter runtime, BackTraceFrame currentFrame,
										boolean provideObject, int depth) {
		// The result is a list keyed 0, 1, 2... from the innermost frame outward. Each step pairs
		// the current frame (name, class, object, arguments) with its calling frame (file and
		// line), so the outermost frame, which has no caller, contributes no entry.
		PHPValue stackFrameArray = PHPValue.createArray();

		// Counts only entries actually added; it is both the next key and the value from which the
		// file and line lookups are derived.
		int frameCount = 0;
		BackTraceFrame callingFrame;
		while (currentFrame != null) {
			// The name and arguments come from the current frame,
			// the file and line it was called from come from the calling frame.
			callingFrame = currentFrame.getCallingStackFrame();
			// depth rises on every step, including the last frame that is skipped, so with depth 1
			// passed in the first frame is handled with depth 2.
			depth++;
			if (callingFrame != null) {
				String func;
				PHPValue args;
				PHPValue theFunc;
				// Include-type frames report only their own file name as argument 0, eval frames
				// get no "args" key at all, and every other frame copies its stack arguments.
				switch (currentFrame.getStackFrameType()) {
					case EVAL:
						args = null;
						func = "eval";
						break;
					case INCLUDE:
						args = createArrayOfArgsForInclude(runtime, currentFrame, depth);
						func = "include";
						break;
					case INCLUDE_ONCE:
						args = createArrayOfArgsForInclude(runtime, currentFrame, depth);
						func = "include_once";
						break;
					case REQUIRE:
						args = createArrayOfArgsForInclude(runtime, currentFrame, depth);
						func = "require";
						break;
					case REQUIRE_ONCE:
						args = createArrayOfArgsForInclude(runtime, currentFrame, depth);
						func = "require_once";
						break;
					default:
						args = createArrayOfArgs(runtime, currentFrame);
						func = currentFrame.getFunctionName();
						assert func != null;
						// The top-level script frame has an empty function name, which is reported
						// as "main".
						if (func.length() == 0) {
							func = "main";
						}
						break;
				} 
				// The class is read from the current frame, but it is only reported when the
				// frame's scope belongs to that active class.
				PHPClass phpClass = currentFrame.getActiveClass();
				theFunc = PHPValue.createString(func);

				PHPValue stackFrameEntry = PHPValue.createArray();
				// File and line are only recorded when the caller is not an internal function;
				// both are read from the calling frame with frameCount + 1 as the argument.
				if (!callingFrame.isInternalFunction()) {
					PHPValue calledFromLine = PHPValue.createInt(callingFrame.getLineNumber(frameCount + 1));
					PHPValue calledFromFile = PHPValue.createString(callingFrame.getFileName(frameCount + 1));
					ArrayFacade.assignValue(stackFrameEntry, PHPValue.createString("file"), calledFromFile);
					ArrayFacade.assignValue(stackFrameEntry, PHPValue.createString("line"), calledFromLine);
				}
				
				ArrayFacade.assignValue(stackFrameEntry, PHPValue.createString("function"), theFunc);

				// Adds "class", an optional "object" (only when provideObject is set and an object
				// is active), and "type", which is "->" with an active object and "::" without
				// one.
				if (phpClass != null && currentFrame.scopeBelongsToActiveClass()) {
					PHPValue className = PHPValue.createString(phpClass.getName().mixedCase());
					ArrayFacade.assignValue(stackFrameEntry, PHPValue.createString("class"), className);
					PHPValue theObj = currentFrame.getActiveObject();
					if (provideObject && theObj!=null) {
						ArrayFacade.assignValue(stackFrameEntry, PHPValue.createString("object"), theObj);
					}
					PHPValue theType;
					if (theObj == null) {
						theType = STATIC_TYPE;
					} else {
						theType = NON_STATIC_TYPE;
					}
					ArrayFacade.assignValue(stackFrameEntry, PHPValue.createString("type"), theType);
				}
				
				// Null only for eval frames, so those entries have no "args" key.
				if (args != null) {
					ArrayFacade.assignValue(stackFrameEntry, PHPValue.createString("args"), args);
				}
				
				// The key is frameCount rather than a step counter, so the skipped outermost frame
				// leaves no gap and keys stay contiguous from 0.
				ArrayFacade.assignValue(stackFrameArray, PHPValue.createInt(frameCount), stackFrameEntry);
				frameCount++;
			}
			// Advance outward; the loop ends once the outermost frame has been visited.
			currentFrame = callingFrame;
		}

		return stackFrameArray;
	}

	/**
	 * Creates an array of arguments for debugging the stack when function represents an include. Only contains file name of the
	 * include as argument '0'.
	 * 
	 * @param runtime
	 * @param currentFrame
	 * @param depth
	 * @return The array of arguments.
	 */
	private static PHPValue createArrayOfArgsForInclude(RuntimeInterpreter runtime, BackTraceFrame currentFrame, int depth) {
		// Produces a one-element array whose index 0 holds the file name the frame reports for the
		// given depth.
		PHPValue args = PHPValue.createArray();
		// Add the filename of the include to the args. Use the current call depth here.
		ArrayFacade.assignValue(args, PHPValue.createInt(0), PHPValue.createString(currentFrame.getFileName(depth)));
		return args;
	}

	/**
	 * Creates an array of arguments for debugging the stack. Marks each of the arguments with the ordinal position of the argument in the
	 * (Java) called function.
	 * 
	 * @param runtime
	 * @param currentFrame
	 * @return The array of arguments.
	 */
	private static PHPValue createArrayOfArgs(RuntimeInterpreter runtime, BackTraceFrame currentFrame) {
		PHPValue args;
		args = PHPValue.createArray();
		// Each argument is keyed by its position, 0 to count − 1; reference arguments go in with
		// assignReference so the entry holds the reference itself instead of a value assignment.
		int numArgs = currentFrame.countArguments();
		for (int i = 0; i < numArgs; i++) {
			PHPValue arg = currentFrame.getStackArgument(i);
			assert arg != null;
			if(arg.isRef()){
				ArrayFacade.assignReference(args, PHPValue.createInt(i), arg);
			}else{
				ArrayFacade.assignValue(args, PHPValue.createInt(i), arg);
			}
		}
		return args;
	}

	/**
	 * Implementation of error_log.
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
	@XAPIFunction(value="error_log") //$NON-NLS-1$
	public void error_log(RuntimeContextStack runtime) {
		// Argument positions follow error_log(message, type, destination, extra headers); the
		// message at position 0 is read after the switch for every accepted count.
		int argsPassed = runtime.countStackArguments();
		int ARG_EXTRA_HEADERS=3;
		int ARG_DESTINATION=2;
		int ARG_MSG_TYPE=1;
		int ARG_MSG=0;
		int MSGTYPE_SENDMAIL=1;
		int MSGTYPE_TCPIP=2;
		int MSGTYPE_FILE=3;
		int MSGTYPE_DEFAULT=0;

		long msgType = 0;
		String dest = null;

		// The cases fall through on purpose: 4 arguments also read the destination and type, 3
		// read destination and type, 2 read only the type, and 1 keeps type 0 with no destination.
		// For example error_log("m", 3, "log.txt") enters case 3 and leaves dest "log.txt",
		// msgType 3.
		switch (argsPassed) {
		case 4:
			@SuppressWarnings("unused")
            String unused=runtime.getStackArgument(ARG_EXTRA_HEADERS).getJavaString();
		case 3:
			dest = runtime.getStackArgument(ARG_DESTINATION).getJavaString();
		case 2:
			msgType = runtime.getStackArgument(ARG_MSG_TYPE).getInt();
		case 1:
			break;
		default:
			wrongParameterCount(runtime);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}
		// The message is taken as raw bytes, so a file destination receives exactly the bytes
		// supplied; only the logging path decodes them to text.
		byte[] msg = runtime.getStackArgument(ARG_MSG).getByteArray();
		// Types 1 and 2 send nothing; each raises a warning naming the unsupported transport and
		// returns false.
		if (msgType == MSGTYPE_SENDMAIL) {
			runtime.getInterpreter().raiseDocRefError(null, null,
						null, ErrorType.E_WARNING, null,"Standard.ErrorLogMail", null);
			runtime.setStackReturnValue(PHPValue.createBool(false));
			return;
        } else if (msgType == MSGTYPE_TCPIP) {
            runtime.getInterpreter().raiseDocRefError(null, null,
                        null, ErrorType.E_WARNING, null,"Standard.ErrorLogNoTCPIP", null);
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
		} else if (msgType == MSGTYPE_FILE) {

			// A file type with no destination or an empty one returns false without a warning.
			if (dest == null || dest.length() <= 0) {
				runtime.setStackReturnValue(PHPValue.createBool(false));
				return;
			}
            RuntimeServices runtimeServices = runtime.getInterpreter().getRuntimeManager().getRuntimeServices();
            ResourceService resSrv = runtimeServices.getResourceService();
            StreamService streamService = runtimeServices.getStreamService();
            // The stream is opened through the stream service with safe-mode enforcement and error
            // reporting enabled, in mode "a", so every call appends to the end of the file.
            ConfigurationOptions configurationOptions = new ConfigurationOptions();
            configurationOptions.setEnforceSafeMode(true);
            configurationOptions.setReportErrors(true);
            Resource res = null;
            try {
                // If open throws, res is still null and the catch block only returns false; res is
                // cleared after a successful close so the catch block's close is limited to a
                // stream that open returned.
                res = streamService.open(configurationOptions, (StreamContext) resSrv.createStreamContext(false).getImplementation(), dest, "a"); //$NON-NLS-1$
                streamService.write(res, msg, 0, msg.length);
                streamService.close(res);
                res = null;
            } catch (XAPIException e) {
                if (res != null) {
                    try {
                        streamService.close(res);
                    } catch (XAPIException closeFailure) {
                        // The write already failed; false is returned regardless.
                    }
                }
                runtime.setStackReturnValue(PHPValue.createBool(false));
                return;
            }
		} else {
			// Type 0 and any type other than 1, 2 or 3 (for example 4) decode the message with the
			// runtime encoder and pass the text to the error handler's logMsg.
			runtime.getInterpreter().getErrorHandler().logMsg(runtime.getInterpreter().getRuntimeEncoder().decode(msg));
		}

		// Reached only after the message was logged or written to the file.
		runtime.setStackReturnValue(PHPValue.createBool(true));
	}

	  /**
     * Implementation of error_get_last.
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="error_get_last") //$NON-NLS-1$
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
    public void error_get_last(RuntimeContextStack runtime) {
    	// error_get_last takes no arguments; any argument triggers the wrong-count error and a
    	// null result.
    	int argsPassed=runtime.countStackArguments();

        if (argsPassed == 0) {
            PHPErrorHandler errH = runtime.getInterpreter().getErrorHandler();
            String msg = errH.getLastErrorMessage();

            // A null last message means no error has been recorded, giving null; otherwise the
            // array holds type, message, file and line from the handler's last error.
            if(msg!=null){
                PHPValue array = PHPValue.createArray();
                ArrayFacade.assignValue(array, PHPValue.createString("type"), PHPValue.createInt(errH.getLastType()));
                ArrayFacade.assignValue(array, PHPValue.createString("message"), PHPValue.createString(msg));
                ArrayFacade.assignValue(array, PHPValue.createString("file"), PHPValue.createString(errH.getLastfileName()));
                ArrayFacade.assignValue(array, PHPValue.createString("line"), PHPValue.createInt(errH.getLastLineNo()));
                runtime.setStackReturnValue(array);
            }else{
                runtime.setStackReturnValue(PHPValue.createNull());
            }
        }else{
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPValue.createNull());
        }
    }

	/**
	 * Implementation of trigger_error
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value="trigger_error") //$NON-NLS-1$
	public void trigger_error(RuntimeContextStack runtime) {
		
		// trigger_error accepts one or two arguments; the message is read as a Java string and the
		// level defaults to E_USER_NOTICE when only the message is given.
		int argsPassed=runtime.countStackArguments();
		
		if(argsPassed != 1 && argsPassed != 2){
			wrongParameterCount(runtime);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		} else {
			// user notice by default
			long errorLevel = ErrorType.E_USER_NOTICE;
			String msg = runtime.getStackArgument(0).getJavaString();
			if (argsPassed == 2) {
				// The second argument is converted to an integer, so a numeric string is accepted
				// as a level.
				errorLevel = runtime.getStackArgument(1).getInt();
			}
	
			// only the user error, warning and notice levels are accepted
			if (errorLevel == ErrorType.E_USER_ERROR || errorLevel == ErrorType.E_USER_WARNING
					|| errorLevel == ErrorType.E_USER_NOTICE) {
				// Only the three user levels reach raiseFormattedError; any other level, E_WARNING
				// included, raises an invalid-type warning and returns false without raising the
				// message. The cast to int is safe for these three ErrorType constants.
				runtime.getInterpreter().getErrorHandler().raiseFormattedError((int) errorLevel, msg, null, 0);
			} else {
				runtime.getInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Standard.InvalidErrorType",
															null);
				runtime.setStackReturnValue(PHPValue.createBool(false));
				return;
			}
			// true is set after raiseFormattedError returns.
			runtime.setStackReturnValue(PHPValue.createBool(true));
			return;
		
		}

	}

	/**
	 * Implementation of user_error (alias for trigger_error)
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value="user_error") //$NON-NLS-1$
	public void user_error(RuntimeContextStack runtime) {
		// not much to implement here, just mirror trigger_error
        trigger_error(runtime);
	}

	/**
     * Implementation of error_reporting.
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="error_reporting") //$NON-NLS-1$
    public void error_reporting(RuntimeContextStack runtime) {
        int argsPassed=runtime.countStackArguments();

        // Read before any change, so the value returned is the level in force before this call.
        int previousLevel = runtime.getInterpreter().getErrorHandler().getErrorReportingLevel();

        if (argsPassed > 0) {
            if (argsPassed == 1) {
                // The new level is passed as text to the "error_reporting" property in the
                // configuration service's default section with USER access; converting and
                // applying it is left to the configuration service.
                String errorLevel = runtime.getStackArgument(0).getJavaString();
                ConfigurationService cs = getRuntimeServices().getConfigurationService();
                cs.setStringProperty(cs.getDefaultSectionName(), "error_reporting", errorLevel, ConfigurationAccess.USER);
                // Returns the level that was in force before the change.
                runtime.setStackReturnValue(PHPValue.createInt(previousLevel));
            } else {
                wrongParameterCount(runtime);
                runtime.setStackReturnValue(PHPValue.createNull());
            }
        } else {
            // Without an argument the function is a query and changes nothing.
            runtime.setStackReturnValue(PHPValue.createInt(previousLevel)); // return the unmodified level
        }

    }

	/**
     * Implementation of set_error_handler.
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value = "set_error_handler") //$NON-NLS-1$
    public void set_error_handler(RuntimeContextStack runtime) {

        // Argument 0 is the callback and argument 1 the optional level mask.
        int argsPassed=runtime.countStackArguments();
        
        int ARG_CALLBACK=0;
        int ARG_ERROR_LEVEL=1;
        
        PHPValue returnValue = PHPValue.createNull();  // nothing was previously set
        // Presetting null means every exit that does not set a value, including the type-error and
        // invalid-callback paths, returns null.
        runtime.setStackReturnValue(returnValue);  // by default, return NULL to indicate success

        // The mask 8191 is used whenever only the callback is given.
        long errorLevel = 8191; // default for errorLevel
        
        if(argsPassed == 1 || argsPassed == 2){
            if (argsPassed == 2) {
                PHPValue errorLevelArg = runtime.getStackArgument(ARG_ERROR_LEVEL);
                PHPValue.Types numLevelType = errorLevelArg.getNumericType(false);
                
                // Accepted level values are those whose numeric interpretation is int or double,
                // plus booleans and null; any other value, such as a non-numeric string, reports a
                // wrong type for parameter 2 and returns with the preset null.
                if( numLevelType != PHPValue.Types.PHPTYPE_DOUBLE && 
                    numLevelType != PHPValue.Types.PHPTYPE_INT && 
                    errorLevelArg.getType() != PHPValue.Types.PHPTYPE_BOOLEAN && 
                    errorLevelArg.getType() != PHPValue.Types.PHPTYPE_NULL){
                	wrongParameterType(runtime, errorLevelArg, PHPValue.Types.PHPTYPE_INT, 2);
                	return;
                }
                errorLevel = errorLevelArg.getInt();
            } 

            RuntimeInterpreter interpreter = runtime.getInterpreter();
            PHPCallback newCallBack = new PHPCallback(runtime.getStackArgument(ARG_CALLBACK), interpreter);

            // The handler is only replaced when the callback is invocable; the previous handler's
            // original PHP value, if any, becomes the result so a script can restore it later.
            if (newCallBack.isInvocable(false, true)) {
                PHPCallback originalCallback = interpreter.getErrorHandler().getUserPHPErrorHandler();
                if(originalCallback != null){
                    returnValue = originalCallback.getValue(); 
                    runtime.setStackReturnValue(returnValue);
                }             
                interpreter.getErrorHandler().setUserPHPErrorHandler(newCallBack, errorLevel);
            } else {
                // raise the not-invocable error here
                String callBackName = newCallBack.getName();
                callBackName = callBackName != null ? callBackName : "unknown"; //$NON-NLS-1$
                String activeFunction = interpreter.getActiveFunction();
                Object[] inserts = new Object[] { activeFunction, callBackName }; 
                interpreter.raiseExecError(ErrorType.E_WARNING, null, "Standard.InvalidCallback", inserts);
            }
        } else {
            // Zero or three or more arguments are reported through checkParameterCount, and the
            // result stays the preset null.
            checkParameterCount(runtime, argsPassed, 1, 2);
        }
    }
    
    /**
     * Implementation of restore_error_handler
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value = "restore_error_handler") //$NON-NLS-1$
    public void restore_error_handler(RuntimeContextStack runtime) {
        // Returns to the previous user error handler; the result is true whatever state the
        // handler stack was in.
        runtime.getInterpreter().getErrorHandler().restorePreviousUserPHPErrorHandler();
        runtime.setStackReturnValue(PHPValue.createBool(true)); // this function always returns true
    }
    
    /**
     * Implementation of set_exception_handler.
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value = "set_exception_handler") //$NON-NLS-1$
    public void set_exception_handler(RuntimeContextStack runtime) {

        // set_exception_handler takes exactly one argument, the callback, at position 0.
        int argsPassed=runtime.countStackArguments();
        
        int ARG_CALLBACK=0;
        
        PHPValue returnValue = PHPValue.createNull();  // nothing was previously set
        runtime.setStackReturnValue(returnValue);  // by default, return NULL to indicate success

        if(argsPassed == 1){
            PHPValue callbackVal = runtime.getStackArgument(ARG_CALLBACK);
            
            // A PHP null argument returns true and leaves the current exception handler untouched.
            if(callbackVal.getType() != PHPValue.Types.PHPTYPE_NULL){
                RuntimeInterpreter interpreter = runtime.getInterpreter();
                PHPCallback newCallBack = new PHPCallback(callbackVal, interpreter);

                // As in set_error_handler, only an invocable callback replaces the handler, and
                // the previous handler's original value is returned.
                if (newCallBack.isInvocable(false, true)) {
                    PHPErrorHandler errH = interpreter.getErrorHandler();
                    PHPCallback originalCallback = errH.getExceptionHandler();
                    if(originalCallback != null){
                        returnValue = originalCallback.getValue(); 
                        runtime.setStackReturnValue(returnValue);
                    }             
                    errH.setExceptionHandler(newCallBack);
                } else {
                    // raise the not-invocable error here
                    String callBackName = newCallBack.getName();
                    // A callback with no name is reported as "unknown" in the invalid-callback
                    // warning.
                    callBackName = callBackName != null ? callBackName : "unknown"; //$NON-NLS-1$
                    String activeFunction = interpreter.getActiveFunction();
                    Object[] inserts = new Object[] { activeFunction, callBackName }; 
                    interpreter.raiseExecError(ErrorType.E_WARNING, null, "Standard.InvalidCallback", inserts);
                }
            }else{
                // null passed as arg, return true
                runtime.setStackReturnValue(PHPValue.createBool(true));
            }
        } else {
        	// Any count other than one reports the wrong count and returns null.
        	wrongParameterCount(runtime);
        	runtime.setStackReturnValue(PHPValue.createNull());
        }
    }
    
    /**
     * Implementation of restore_exception_handler
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value = "restore_exception_handler") //$NON-NLS-1$
    public void restore_exception_handler(RuntimeContextStack runtime) {
        // Returns to the previous exception handler; the result is always true.
        runtime.getInterpreter().getErrorHandler().restorePreviousExceptionHandler();
        runtime.setStackReturnValue(PHPValue.createBool(true)); // this function always returns true
    }

	/**
	 * Implementation of microtime. It has an optional boolean argument
	 * "$get_as_float" sets whether or not to return a float
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
    @XAPIFunction(value = "microtime") //$NON-NLS-1$
	@XAPIArguments(PassSemantics = {XAPIPassSemantics.ByValue})
    // MICROTIME(OPTIONAL bool $get_as_float)
    public void microtime(RuntimeContextStack runtime) {
    	// With no argument the string form is produced; otherwise parseStackArguments with "|b"
    	// validates one optional boolean, and a null result from the parse makes the function
    	// return null.
    	int ARG_GET_AS_FLOAT=0;

    	int argsPassed = runtime.countStackArguments();
    	boolean doFloat = false;
    
    	switch (argsPassed) {
    	case 0:
    		break;
    	default:
    		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(),"|b", false);
    		if (args == null) {
    			runtime.setStackReturnValue(PHPValue.createNull());
    			return;
    		}
    		doFloat = args[ARG_GET_AS_FLOAT].getBoolean();
    		break;
    	}

        // per the docs for nanoTime, only differences in calls to nanoTime have significance.  So, adjust it
        // for java's construct of system time. 
        long nanos = System.nanoTime() + NANO_TIME_OFFSET;
        // Float form is seconds as a double; e.g. nanos of 12,345,678,900 gives 12.3456789.
        if(doFloat){
            runtime.setStackReturnValue(PHPValue.createDouble(((double)nanos)/1000000000.0));
        } else {
            // string format is "msec sec"
            long sec = nanos / 1000000000L;
            // Fraction of the current second; with nanos 12,345,678,900, sec is 12 and the
            // fraction is 0.3456789, giving the string "0.3456789 12" (fraction first, then whole
            // seconds).
            double fraction = ((double)(nanos - (sec * 1000000000L)))/1000000000.0;
            runtime.setStackReturnValue(PHPValue.createString(fraction + " " + sec)); //$NON-NLS-1$
        }
    }

	/**
	 * Implementation of print_r
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
    @XAPIFunction(value = "print_r") //$NON-NLS-1$
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
    public void print_r(RuntimeContextStack runtime) {
    	// print_r accepts one or two arguments and returns false when the count check fails.
    	int argsPassed=runtime.countStackArguments();
    	
    	if(!checkParameterCount(runtime, argsPassed, 1, 2)){
    		runtime.setStackReturnValue(PHPValue.createBool(false));
    		return;
    	}
        boolean returnString = false;
        PHPValue value = runtime.getStackArgument(0);
        if(argsPassed == 2){
            // A true second argument returns the text instead of printing it.
            returnString = runtime.getStackArgument(1).getBoolean();
        }
        StringEncoder encoder = runtime.getInterpreter().getRuntimeEncoder();
        ByteArrayOutputStream  baos = new ByteArrayOutputStream();
        // The value is always formatted into a buffer first, so the same bytes serve both the
        // return and the print paths; the print path returns true.
        value.formatForOutput(encoder, baos, OutputFormat.PRINT_R, 0);
        byte[] bytes = baos.toByteArray();
        if(returnString){
            runtime.setStackReturnValue(PHPValue.createString(bytes));
        }else{
            runtime.getInterpreter().getPrintStream().write(bytes, 0, bytes.length);
            runtime.setStackReturnValue(PHPValue.createBool(true));
        }
    }

	/**
	 * Implementation of var_dump
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value="var_dump") //$NON-NLS-1$
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void var_dump(RuntimeContextStack runtime) {

		// var_dump needs at least one argument; each one is formatted with the VAR_DUMP format and
		// written, followed by a newline.
		int argsPassed=runtime.countStackArguments();
		if (argsPassed == 0) {
			wrongParameterCount(runtime);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}
		for (int i = 0; i < argsPassed; i++) {
			ByteArrayOutputStream  baos = new ByteArrayOutputStream();
			PHPValue value = runtime.getStackArgument(i);
			StringEncoder encoder = runtime.getInterpreter().getRuntimeEncoder();
			value.formatForOutput(encoder, baos, OutputFormat.VAR_DUMP, 0);
			byte[] bytes = baos.toByteArray();
			runtime.getInterpreter().getPrintStream().write(bytes, 0, bytes.length);
			runtime.getInterpreter().getPrintStream().print('\n');
		}
	}

	/**
     * Implementation of var_export
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="var_export") //$NON-NLS-1$
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
    public void var_export(RuntimeContextStack runtime) {

        int argsPassed=runtime.countStackArguments();
        // var_export accepts one or two arguments; a failed count check returns null, whereas
        // print_r returns false in the same case.
        if(!checkParameterCount(runtime, argsPassed, 1, 2)){
            runtime.setStackReturnValue(PHPValue.createNull());
            return;
        }
       
        boolean returnString = false;
        PHPValue value = runtime.getStackArgument(0);
        if(argsPassed == 2){
            returnString = runtime.getStackArgument(1).getBoolean();
        }
        ByteArrayOutputStream  baos = new ByteArrayOutputStream();
        StringEncoder encoder = runtime.getInterpreter().getRuntimeEncoder();
        value.formatForOutput(encoder, baos, OutputFormat.VAR_EXPORT, 0);
        byte[] bytes = baos.toByteArray();
        // As in print_r, a true second argument returns the formatted bytes as a string; otherwise
        // they are printed and the result is true.
        if(returnString){
            runtime.setStackReturnValue(PHPValue.createString(bytes));
        }else{
            runtime.getInterpreter().getPrintStream().write(bytes, 0, bytes.length);
            runtime.setStackReturnValue(PHPValue.createBool(true));
        }
    }

	/**
	 * Implementation of debug_zval_dump
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value="debug_zval_dump") //$NON-NLS-1$
	public void debug_zval_dump(RuntimeContextStack runtime) {

		// debug_zval_dump needs at least one argument; each is formatted with the DEBUG_ZVAL_DUMP
		// format, written and followed by a newline.
		int argsPassed=runtime.countStackArguments();
		
		if (argsPassed == 0) {
			wrongParameterCount(runtime);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}
		for (int i = 0; i < argsPassed; i++) {
			PHPValue value = runtime.getStackArgument(i);
			ByteArrayOutputStream  baos = new ByteArrayOutputStream();
			StringEncoder encoder = runtime.getInterpreter().getRuntimeEncoder();
			value.formatForOutput(encoder, baos, OutputFormat.DEBUG_ZVAL_DUMP, 0);

			byte[] bytes = baos.toByteArray();
			assert (bytes.length > 0);
			runtime.getInterpreter().getPrintStream().write(bytes, 0, bytes.length);

			runtime.getInterpreter().getPrintStream().print('\n');
		}
	}

    /**
     * Implementation of serialize
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="serialize") //$NON-NLS-1$
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
    public void serialize(RuntimeContextStack runtime) {

        int argsPassed = runtime.countStackArguments();
        // serialize takes exactly one argument.
        if (argsPassed != 1) {
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPValue.createNull());
            return;
        }
        PHPValue var = runtime.getStackArgument(0);
        ByteArrayOutputStream  baos = new ByteArrayOutputStream();
        // Each call gets a new SerializationData, so whatever it tracks during serialization
        // starts empty for every serialize call.
        var.serialize(runtime.getInterpreter(), baos, new SerializationData());
        // If nothing was written to the buffer the result is null rather than an empty string.
        if (baos.size() > 0) {
            runtime.setStackReturnValue(PHPValue.createString(baos.toByteArray()));
        } else {
            runtime.setStackReturnValue(PHPValue.createNull());
        }
    }
    
    /**
     * Implementation of php_sapi_name
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="php_sapi_name") //$NON-NLS-1$
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
    public void php_sapi_name(RuntimeContextStack runtime) {
    	// The configuration settings are fetched before the argument count is checked, so they are
    	// looked up even when the call fails the check.
    	RuntimeManager runtimeManager = runtime.getInterpreter().getRuntimeManager();
        RuntimeServices runtimeServices = runtimeManager.getRuntimeServices();
		ConfigurationService configurationService = runtimeServices.getConfigurationService();
		ConfigurationSettings configurationSettings = configurationService.getConfigurationSettings();
        int argCount = runtime.countStackArguments();
        PHPValue returnValue = null;
        if (argCount != 0){
            wrongParameterCount(runtime);
            returnValue = PHPValue.createNull();
        } else {
        	String sapiName = configurationSettings.getSAPIName();
        	// A missing SAPI name is reported as false.
        	if(null != sapiName){
            	returnValue = PHPValue.createString(sapiName);
        	}else{
        		returnValue = PHPValue.createBool(false);
        	}
        }
        runtime.setStackReturnValue(returnValue);
    }

    /**
     * Implementation of func_num_args
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="func_num_args") //$NON-NLS-1$
    public void func_num_args(RuntimeContextStack runtime) {
        
        RuntimeInterpreter interpreter = runtime.getInterpreter();

        // The function's own frame is the current one, so its caller's frame holds the arguments
        // being counted.
        StackFrame previousFrame = interpreter.getStackFrame().getCallingStackFrame();
            
        assert previousFrame != null;
        // The first frame is the global scope, where there is no function call; a warning is
        // raised and −1 is returned.
        if (previousFrame.isFirstFrame()) {
            interpreter.raiseExecError(ErrorType.E_WARNING, null, "FuncGetArg.GlobalScope", new Object[] { "func_num_args()" }); //$NON-NLS-1$
            runtime.setStackReturnValue(PHPValue.createInt(-1));
            return;
            
        }

        // Counts the arguments actually passed to the calling function.
        int numArgs = previousFrame.countArguments();
        runtime.setStackReturnValue(PHPValue.createInt(numArgs));
        
    }

    /**
     * Implementation of func_get_arg
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="func_get_arg") //$NON-NLS-1$
    public void func_get_arg(RuntimeContextStack runtime) {
        int argsPassed = runtime.countStackArguments();
        
        int ARG_PARAMETER=0;
        
        // Any count other than one returns false with no warning.
        if(argsPassed != 1){
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
        }
        
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        
        // args: parameter number
        
        long parameterWanted = runtime.getStackArgument(ARG_PARAMETER).getInt();
        
        int numArgs;
        StackFrame previousFrame;
        PHPValue currentArg;
        
        // A negative index raises a warning and returns false before the frames are inspected.
        if (parameterWanted < 0) {
            interpreter.raiseExecError(ErrorType.E_WARNING, null, "FuncGetArg.NegativeArg", null);
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
        } else { 
            previousFrame = interpreter.getStackFrame().getCallingStackFrame();
            
            assert previousFrame != null;
            if (previousFrame.isFirstFrame()) {
                interpreter.raiseExecError(ErrorType.E_WARNING, null, "FuncGetArg.GlobalScope", new Object[] { "func_get_arg()" }); //$NON-NLS-1$
                runtime.setStackReturnValue(PHPValue.createBool(false));
                return;
            }

            numArgs = previousFrame.countArguments();
            // The index must be below the number of arguments passed; e.g. with 2 arguments, index
            // 1 returns a clone of the second and index 2 raises a no-such-argument warning and
            // returns false. The long is cast to int only after this bound check.
            if (numArgs > parameterWanted) {
            	currentArg = previousFrame.getStackArgument((int) parameterWanted).clone();
            } else {
                interpreter.raiseExecError(ErrorType.E_WARNING, null, "FuncGetArg.NoSuchArg", new Object[] { parameterWanted });
                runtime.setStackReturnValue(PHPValue.createBool(false));
                return;
            }
        }
        
        runtime.setStackReturnValue(currentArg);
    }

    /**
     * Implementation of func_get_args
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="func_get_args") //$NON-NLS-1$
    public void func_get_args(RuntimeContextStack runtime) {
        
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        
        // args: none
        
        int numArgs, argIndex;
        StackFrame previousFrame;
        PHPValue currentArg;
        PHPValue returnArray;
        
        // The arguments are read from the calling function's frame; in global scope a warning is
        // raised and false returned.
        previousFrame = interpreter.getStackFrame().getCallingStackFrame();
            
        assert previousFrame != null;
        if (previousFrame.isFirstFrame()) {
            interpreter.raiseExecError(ErrorType.E_WARNING, null, "FuncGetArg.GlobalScope", new Object[] { "func_get_args()" }); //$NON-NLS-1$
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
        }

        returnArray = PHPValue.createArray();
        numArgs = previousFrame.countArguments();
        // Each argument is cloned and appended in order, so the returned array lists them in call
        // order.
        for (argIndex = 0; argIndex < numArgs; argIndex++) {
        	currentArg = previousFrame.getStackArgument(argIndex).clone();
            ArrayFacade.putAtTail(returnArray, currentArg, false);
        }
        
        runtime.setStackReturnValue(returnArray);
    }

    
    /**
     * Implementation of settype
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue, PassSemantics={XAPIPassSemantics.ByReference})
    @XAPIFunction(value="settype") //$NON-NLS-1$
    public void settype(RuntimeContextStack runtime) {
        
        // args: mixed var, string type
        
        int argsPassed = runtime.countStackArguments();
        // settype takes exactly the variable (passed by reference, per the annotation) and the
        // type name.
        if(argsPassed != 2){
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPValue.createNull());
            return;
        }
        
        // The writable argument is converted in place, so the change is seen in the caller's
        // variable.
        PHPValue var = runtime.getWritableStackArgument(0);
        // The type name is lower-cased, so "BOOL" and "Bool" both match "bool".
        String type = runtime.getStackArgument(1).getJavaString().toLowerCase();
        boolean result = true;
        
        if (type.equals("boolean") || type.equals("bool")) { //$NON-NLS-1$ //$NON-NLS-2$
            var.convertToBoolean();
        } else if (type.equals("integer") || type.equals("int")) { //$NON-NLS-1$ //$NON-NLS-2$
            var.convertToInt();
        } else if (type.equals("float") || type.equals("double")) { //$NON-NLS-1$ //$NON-NLS-2$
            var.convertToDouble();
        } else if (type.equals("string")) { //$NON-NLS-1$
            var.convertToString();
        } else if (type.equals("array")) { //$NON-NLS-1$
            var.convertToArray();
        } else if (type.equals("object")) { //$NON-NLS-1$
            var.convertToObject(runtime.getInterpreter());
        } else if (type.equals("null")) { //$NON-NLS-1$
            var.convertToNull();
        } else if (type.equals("resource")) { //$NON-NLS-1$ 
            runtime.getInterpreter().raiseDocRefError(null, null, null, ErrorType.E_WARNING,
                                                      null, "Standard.SetResource", null);
            result = false;
        } else {
            runtime.getInterpreter().raiseDocRefError(null, null, null, ErrorType.E_WARNING,
                    null, "Standard.SetUnknownType", null);
            result = false;
        }
        
        runtime.setStackReturnValue(PHPValue.createBool(result));
    }

    /**
     * Implementation of method_exists
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value = "method_exists")
    public void method_exists(RuntimeContextStack runtime) {

        final int ARG_CLASS = 0;
        final int ARG_METHOD_NAME = 1;
        final int REQUIRED_ARGS = 2;

        // method_exists takes exactly two arguments, a class (object or name) and a method name.
        if( runtime.countStackArguments() != REQUIRED_ARGS){
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPValue.createNull());
            return;
        }

        PHPValue phpClassRep = runtime.getStackArgument(ARG_CLASS);
        PHPClass phpClass = null;

        // Objects give their class directly; class names are looked up with the flag set to true,
        // and an undefined name returns false. Any other type also returns false.
        switch(phpClassRep.getType()){
        case PHPTYPE_OBJECT:
            phpClass = ObjectFacade.getPHPClass(phpClassRep);
            break;
        case PHPTYPE_STRING:
            NameString className = new NameString(phpClassRep.getJavaString());
            Classes classes = runtime.getInterpreter().getClasses();
            if(classes.isClassDefined(className, true)){
                phpClass = classes.getPHPClass(className);
            }else{
                runtime.setStackReturnValue(PHPValue.createBool(false));
                return;
            }
            break;
        default:
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
        }

        NameString methodName = new NameString(runtime.getStackArgument(ARG_METHOD_NAME).getJavaString());
        XAPIMethodImpl methodAndType;
        boolean methodFound;

        // Objects are checked through the instance method lookup; class names go through the
        // static method lookup on the resolved class.
        if(phpClassRep.getType() == PHPValue.Types.PHPTYPE_OBJECT){
            methodAndType = ObjectFacade.getMethod(runtime.getInterpreter(), phpClassRep, methodName, false);
        }else{
            assert(phpClassRep.getType() == PHPValue.Types.PHPTYPE_STRING);
            methodAndType = ClassFacade.getStaticMethod(runtime.getInterpreter(), phpClass, methodName, false);
        }

        // A method that is only reachable through an implicit call (such as __call) does not count.
        methodFound = (methodAndType != null) && (methodAndType.getImplicitCallType() == InvocableStackEntry.ImplicitCallType.NotImplicit);

        // The result is true only when a method was found and the lookup did not resolve through
        // an implicit call.
        runtime.setStackReturnValue(PHPValue.createBool(methodFound));
    }

    /**
     * get_object_vars
     * returning an associated array or FALSE
     * 
     * @param runtime
     */
    @XAPICool
    @XAPIFunction(value = "get_object_vars")
    public void object_get_vars(RuntimeContextStack runtime) {

        final int ARG_OBJECT = 0;
        final int REQUIRED_ARGS = 1;

        // get_object_vars takes exactly one argument.
        if( runtime.countStackArguments() != REQUIRED_ARGS){
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPValue.createNull());
            return;
        }

        PHPValue object = runtime.getStackArgument(ARG_OBJECT);

        // A non-object argument returns false rather than an empty array.
        if(object.getType() != PHPValue.Types.PHPTYPE_OBJECT){
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
        }

        // Iterates the object's property table in its stored order.
        ArrayIterator propIterator = ObjectFacade.getProperties(object).iterator();

        PHPValue returnValue = PHPValue.createArray();
        while(propIterator.hasCurrent()){
            ArrayNode prop = propIterator.getCurrentNode(); 
            // Only the properties visible from the calling scope are returned.
            if(prop.isVisible(runtime.getInterpreter())){
                PHPValue propValue = prop.getValue();
                // Keys are the property's plain names as returned by getPlainName.
                PHPValue key = PHPValue.createString(prop.getPlainName());
                // Reference properties are stored as references in the result, and other
                // properties are assigned by value.
                if(propValue.isRef()){
                    ArrayFacade.assignReference(returnValue, key, propValue);
                }else{
                    ArrayFacade.assignValue(returnValue, key, propValue);
                }
            }
            propIterator.next();
        }
        runtime.setStackReturnValue(returnValue);
    }

    /**
     * Implementation of is_subclass_of
     * 
     * @param runtime
     */
    @XAPICool
    @XAPIFunction(value = "is_subclass_of")
    public void is_subclass_of(RuntimeContextStack runtime) {

        final int ARG_OBJECT = 0;
        final int ARG_CLASSTOMATCH = 1;
        final int REQUIRED_ARGS = 2;

        // is_subclass_of takes exactly two arguments: the object or class name under test, and the
        // name to match.
        if( runtime.countStackArguments() != REQUIRED_ARGS){
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPValue.createNull());
            return;
        }

        PHPValue object = runtime.getStackArgument(ARG_OBJECT);
        Classes classes = runtime.getInterpreter().getClasses();
        
        PHPClass classUnderTest = null;
        // A class name is resolved with the flag set to true; an unknown name raises a warning.
        // Any other argument type leaves the class null.
        if(object.getType() == PHPValue.Types.PHPTYPE_OBJECT){
            classUnderTest = ObjectFacade.getPHPClass(object);
        }else if(object.getType() == PHPValue.Types.PHPTYPE_STRING){
            NameString nameOfClassUnderTest = new NameString(object.getJavaString());
            if(classes.isClassDefined(nameOfClassUnderTest, true)){   //support for auto-loading
                classUnderTest = classes.getPHPClass(nameOfClassUnderTest);
            }else{
                // an unknown class name raises a warning
                runtime.getInterpreter().raiseExecError(ErrorType.E_WARNING, null,
                        "is_subclass_of.UnknownClass", null);
            }
        }
        
        // Every failed resolution, including an argument that is neither object nor string,
        // returns false.
        if(classUnderTest == null){
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
        }

        PHPClass classToMatch =  null;
        NameString nameOfClassToMatch = new NameString(runtime.getStackArgument(ARG_CLASSTOMATCH).getJavaString());
        // The class to match is looked up with the flag set to false, unlike the class under test;
        // an undefined name returns false without a warning.
        if(classes.isClassDefined(nameOfClassToMatch, false)){
            classToMatch = classes.getPHPClass(nameOfClassToMatch);
        }
        
        if(classToMatch == null){
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;                
        }
        
        // the expected result is not just derived class, but must not be the name of the class under 
        // test, not just a derived class. And classToMatch must not an interface
        boolean result = (classUnderTest == classToMatch) ? false : classUnderTest.isDerivedFrom(classToMatch); 
        // Interfaces never match. For example, with class B extends A, is_subclass_of(new B, "A")
        // is true, while is_subclass_of("A", "A") is false because a class is not its own
        // subclass.
        result = (classToMatch.getType() == PHPClass.PHPClassType.INTERFACE) ? false : result;
        
        runtime.setStackReturnValue(PHPValue.createBool(result));
    }

    
    /**
     * Implementation of register_tick_function
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="register_tick_function") //$NON-NLS-1$
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void register_tick_function(RuntimeContextStack runtime) {
    
    	int argsPassed = runtime.countStackArguments();
    	final int ARG_CALLBACK = 0;
    	final int ARGS_START = 1;

    	// register_tick_function needs at least the callback.
    	if (argsPassed < 1) {
    		wrongParameterCount();
			runtime.setStackReturnValue(PHPValue.createNull());
    		return;
    	}
    
    	// Extra arguments 1..n are stored at 0..n−1, each passed through cloneIfReferenced; with
    	// only a callback the array is empty.
    	PHPValue[] vals = new PHPValue[0];
    	if (argsPassed > 1) {
    		vals = new PHPValue[argsPassed - 1];
    		for (int i = ARGS_START; i < argsPassed; i++) {
    			vals[i - 1] = runtime.getStackArgument(i).cloneIfReferenced();
    		}
    	}
    
    	PHPValue callback = runtime.getStackArgument(ARG_CALLBACK);
    
    	RuntimeInterpreter interpreter= runtime.getInterpreter();
    
    	PHPCallback callbackToRegister = new PHPCallback(callback,
			interpreter
		);
    
    	// The callback is handed to the ticker with its stored arguments, and the result is true.
    	interpreter.getTicker().registerTickFunction(callbackToRegister, vals);
    	runtime.setStackReturnValue(PHPValue.createBool(true));
    }
    	
    /**
     * Implementation of unregister_tick_function
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value="unregister_tick_function") //$NON-NLS-1$
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void unregister_tick_function(RuntimeContextStack runtime) {
    
    	final int ARG_CALLBACK = 0;
    
    	int argsPassed = runtime.countStackArguments();
    	// The count is only checked by this assertion, which runs only when Java assertions are
    	// enabled.
    	assert argsPassed == 1 : "Invalid arg count to unregister_tick_function";
    
    	PHPValue callback = runtime.getStackArgument(ARG_CALLBACK);
    	// A new PHPCallback wraps the given value; matching it against a registered one is done by
    	// the ticker's unregisterTickFunction.
    	PHPCallback callbackToUnregister = new PHPCallback(
			callback, runtime.getInterpreter()
		);
    
    	runtime.getInterpreter().getTicker().unregisterTickFunction(
			callbackToUnregister
		);
    }

    /**
     * Implementation of register_shutdown_function
     * 
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value = "register_shutdown_function") //$NON-NLS-1$
    @XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
    public void register_shutdown_function(RuntimeContextStack runtime) {

        int argsPassed=runtime.countStackArguments();
        
        final int ARG_CALLBACK=0;
        final int ARGS_START=1;
        
        PHPValue[] vals = new PHPValue[0];
        
        // register_shutdown_function needs at least the callback.
        if(argsPassed  < 1){
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPValue.createNull());
            return;
        }
        
        // Arguments after the callback are collected in order, each passed through
        // cloneIfReferenced, and are stored with the callback.
        if(argsPassed > 1){
            vals = new PHPValue[argsPassed - 1];
            for (int i = ARGS_START; i < argsPassed; i++) {
                vals[i - ARGS_START] = runtime.getStackArgument(i).cloneIfReferenced();
            }
        }

        PHPValue callback = runtime.getStackArgument(ARG_CALLBACK);

        RuntimeInterpreter interpreter= runtime.getInterpreter();

        PHPCallback callbackToRegister = new PHPCallback(callback, interpreter);

        // shutdown callbacks never get unrestricted access
        callbackToRegister.setRestricted();
        
        // The invocability check runs after setRestricted, so it applies to the restricted
        // callback; success returns null, failure raises a warning naming the callback and returns
        // false.
        if(callbackToRegister.isInvocable(false, true)){
            interpreter.getShutdownHandler().registerShutdownFunction(callbackToRegister, vals);
            
            runtime.setStackReturnValue(PHPValue.createNull());  // returns null on success
        }else{
            interpreter.raiseDocRefError(null, null, null, ErrorType.E_WARNING,
                      null, "RegShutdown.invalidCallback", new Object[] {callbackToRegister.getName()});
            runtime.setStackReturnValue(PHPValue.createBool(false));
        }
        
    }

	/**
	 * Implementation of call_user_func
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value = "call_user_func") //$NON-NLS-1$
	@XAPIArguments(DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void call_user_func(RuntimeContextStack runtime) {
		
		int argsPassed = runtime.countStackArguments();
		// call_user_func needs at least the callback.
		if (argsPassed == 0) {
			wrongParameterCount();
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}

		PHPValue callbackVal = runtime.getStackArgument(0);
		PHPCallback callback = null;
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		// A PHP null callback skips the PHPCallback and goes straight to the invalid-callback
		// warning, without a name.
		if ( callbackVal.getType() != PHPValue.Types.PHPTYPE_NULL ) {
			callback = new PHPCallback(callbackVal, interpreter);

			// A non-invocable callback raises a warning that carries the callback name and returns
			// null.
			if (!callback.isInvocable(false, true)) {
				Object[] inserts = new Object[0]; // not going to use param 1
													// (the function), which is
													// no longer given.
				runtime.getInterpreter().raiseDocRefError(null,
					callback.getName(), null, ErrorType.E_WARNING, null,
					"Function.InvalidCallbackAlt", inserts);
				runtime.setStackReturnValue(PHPValue.createNull());
				return;
			}

			// The remaining arguments are shifted down by one and all passed by value; e.g.
			// call_user_func("f", 1, 2) invokes f with [1, 2].
			PHPValue[] callbackArgs = new PHPValue[argsPassed - 1]; // note that
																	// this is
																	// not by
																	// reference
			XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[argsPassed - 1];

			for (int i = 1; i < argsPassed; i++) {
				callbackArgs[i - 1] = runtime.getStackArgument(i);
				passSemantics[i - 1] = XAPIPassSemantics.ByValue;
			}

			// The callback's return value becomes this function's result.
			PHPValue result = callback.invoke(callbackArgs, passSemantics);

			runtime.setStackReturnValue(result);
		} else {
			Object[] inserts = new Object[0]; // not going to use param 1 (the
												// function), which is no longer
												// given.
			runtime.getInterpreter().raiseDocRefError(null, null, null,
				ErrorType.E_WARNING, null, "Function.InvalidCallbackAlt",
				inserts);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}
	}

	/**
	 * Implementation of call_user_func_array
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value = "call_user_func_array") //$NON-NLS-1$
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void call_user_func_array(RuntimeContextStack runtime) {

		int argsPassed = runtime.countStackArguments();
		// call_user_func_array takes exactly a callback and a parameter value.
		if (argsPassed != 2) {
			wrongParameterCount(runtime);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}
		
		PHPValue callbackVal = runtime.getStackArgument(0);
		PHPCallback callback = null;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		
		callback = new PHPCallback(callbackVal, interpreter);

		// A non-invocable callback raises a warning naming it and returns null.
		if (!callback.isInvocable(false, true)) {
			Object[] inserts = new Object[1];
			inserts[0]=callback.getName();
	        runtime.getInterpreter().raiseDocRefError(null, null,
	        		null, ErrorType.E_WARNING,null,"Function.InvalidCallback",inserts);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}

		// The parameter value is taken writable and then converted with toArray before its
		// elements are read.
		PHPValue arrayValue=runtime.getStackArgument(1).getWriteable();
		arrayValue = arrayValue.toArray();

		PHPArray array = arrayValue.getArray();
		int numArgs=array.count();
		PHPValue[] callbackArgs = new PHPValue[numArgs]; 
		XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[numArgs]; 
		ArrayIterator iterator=array.iterator();
			
		// Keys are ignored and elements are passed in iteration order; reference elements use
		// PreferByReference and the rest ByValue.
		for (int i = 0; i < numArgs; i++) {
			PHPValue value=iterator.getValue().getWriteable();
			passSemantics[i]=(value.isRef())?XAPIPassSemantics.PreferByReference:XAPIPassSemantics.ByValue;
			callbackArgs[i]=value;
			iterator.next();
		}

		PHPValue result = callback.invoke(callbackArgs, passSemantics);

		runtime.setStackReturnValue(result);
	}
	
	/**
     * Implementation of call_user_method
     * 
     * @param runtime The XAPIStackContext for this function call.
     */   
    @XAPICool
    @XAPIArguments(PassSemantics={XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference})
    @XAPIFunction(value = "call_user_method") //$NON-NLS-1$
    @XAPIDeprecated(true)
    public void call_user_method(RuntimeContextStack runtime) {
        // false means any arguments after the object are passed to the method one by one.
        internal_call_user_method(runtime, false);
    } 
    
    /**
     * Implementation of call_user_method_array
     * 
     * @param runtime The XAPIStackContext for this function call.
     */   
    @XAPICool
    @XAPIArguments(PassSemantics={XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference})
    @XAPIFunction(value = "call_user_method_array") //$NON-NLS-1$
    @XAPIDeprecated(true)
    public void call_user_method_array(RuntimeContextStack runtime) {
        // true means the third argument is an array of parameters for the method.
        internal_call_user_method(runtime, true); 
    }     
    
    /**
     * Common implementation of call_user_method and call_user_method_array.
     * 
     * @param runtime The XAPIStackContext for this function call.
     * @param arrayMethod A boolean used to determine whether arguments for the method should be passed within an array or not.
     */
    private void internal_call_user_method(RuntimeContextStack runtime, boolean arrayMethod) {
        // The method name comes first and the object or class second, the reverse of the array
        // callback built below.
        final int OBJ_ARG = 1;
        final int METHOD_ARG = 0;
        final int PARAM_ARRAY_ARG = 2;
        
    	int argCount = runtime.countStackArguments();
    	
    	// The array variant needs exactly three arguments and the plain variant at least two;
    	// anything else reports the wrong count.
    	if ( (arrayMethod && argCount != 3) || argCount < 2 ) {
    		wrongParameterCount();
    		runtime.setStackReturnValue(null);
    		return;
    	}
    	
    	PHPValue objArg = runtime.getStackArgument(OBJ_ARG);
    	PHPValue.Types objArgType = objArg.getType();
    	
    	// Only a string (class name) or an object can receive the call; anything else raises a
    	// warning and returns false.
    	if ( objArgType != PHPValue.Types.PHPTYPE_STRING && objArgType != PHPValue.Types.PHPTYPE_OBJECT ) {
    	    getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                    "Standard.ArgNotObjOrName", new Object[0]); //$NON-NLS-1$
    		runtime.setStackReturnValue(PHPValue.createBool(false));
    		return;
    	}
    	
    	// A class name is resolved with the flag set to true, and an undefined name raises an
    	// error of type Error.
    	if ( objArgType == PHPValue.Types.PHPTYPE_STRING ) {
    	    String className = objArg.getJavaString();
    	    if(!runtime.getInterpreter().getClasses().isClassDefined(new NameString(className), true)) { // check auto-load too
    	        Object[] inserts = new Object[1];
                inserts[0] = className;
    	        getRuntimeServices().raiseError(XAPIErrorType.Error, null,
                        "Class.ClassNotFound", inserts);
    	    }
    	}
    	
        PHPValue methodArg = runtime.getStackArgument(METHOD_ARG);

        // array($objOrClass, 'methodName')
        PHPArray callbackArray = new PHPArray();
        // Appends object then method, giving [objectOrClass, methodName], the form PHPCallback is
        // given below.
        callbackArray.putAtTail(objArg, false);
        callbackArray.putAtTail(methodArg, false);
        PHPValue callbackValue = PHPValue.createArray(callbackArray); 

        PHPCallback callback = new PHPCallback(
            callbackValue, runtime.getInterpreter()
        ); 

        // A non-invocable target raises a warning with the method name followed by "()" and
        // returns null.
        if ( !callback.isInvocable(false, true) ) {    			
    		Object[] inserts = new Object[1];
   			inserts[0] = methodArg.getJavaString() + "()"; //$NON-NLS-1$
   			getRuntimeServices().raiseDocRefError(null, null,
   			        null, XAPIErrorType.Warning,null, "Standard.UnableToCall", inserts); //$NON-NLS-1$
   			runtime.setStackReturnValue(PHPValue.createNull());
   			return;
    	} 
        
        PHPValue argArray[] = null;
        XAPIPassSemantics passSemantics[] = null;
       
        // The array variant takes the third argument writable and converts it with toArray;
        // references in it are passed with PreferByReference, and other elements ByValue.
        if ( arrayMethod ) {
            PHPValue parameters = runtime.getStackArgument(PARAM_ARRAY_ARG).getWriteable();
            parameters = parameters.toArray();

            PHPArray arrayValue = parameters.getArray();
            int paramCount = arrayValue.count();
            argArray = new PHPValue[paramCount];
            passSemantics = new XAPIPassSemantics[paramCount];

            ArrayIterator paramIterator = arrayValue.iterator();

            // Prepare a parameter list for the callback
            for (int index = 0; index < paramCount; index++) {
                PHPValue value = paramIterator.getValue().getWriteable();
                passSemantics[index] = (value.isRef())?XAPIPassSemantics.PreferByReference:XAPIPassSemantics.ByValue;
                argArray[index] = value;
                paramIterator.next();
            }

        } else if ( argCount > 2 ) {
            // For the plain variant, arguments from position 2 on are passed by value, shifted
            // down by two.
            argArray = new PHPValue[argCount - 2];
            passSemantics = new XAPIPassSemantics[argCount - 2];
            
            for ( int index = PARAM_ARRAY_ARG; index < argCount; index++ ) {
                argArray[index - PARAM_ARRAY_ARG] = runtime.getStackArgument(index);
                passSemantics[index - PARAM_ARRAY_ARG] = XAPIPassSemantics.ByValue;
            }
        }
        
        // With no extra arguments both arrays are empty rather than null when passed to invoke.
        if ( argArray == null ) argArray = new PHPValue[0];
        if ( passSemantics == null ) passSemantics = new XAPIPassSemantics[0];
        
        PHPValue result = callback.invoke(argArray, passSemantics);
        runtime.setStackReturnValue(result);
    }
    
	/**
	 * Implementation of getcwd. The FileLoadingStrategy provides the
	 * current working directory.
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value="getcwd") //$NON-NLS-1$
	public void getcwd(RuntimeContextStack runtime) {

		int argsPassed = runtime.countStackArguments();
		// getcwd takes no arguments.
		if (argsPassed != 0) {
			wrongParameterCount(runtime);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}

		// The directory comes from the runtime manager's file loading strategy rather than from
		// the Java process.
		RuntimeManager runtimeManager = runtime.getInterpreter().getRuntimeManager();
		FileLoadingStrategy fileLoadingStrategy = runtimeManager.getFileLoadingStrategy();
		String cwd = fileLoadingStrategy.getCurrentWorkingDirectory();

		runtime.setStackReturnValue(PHPValue.createString(cwd));
	}
	
	/**
	 * Implementation of create_function
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value = "create_function") //$NON-NLS-1$
	public void createFunction(RuntimeContextStack runtime) {

		// In MessageFormat, '{' is a quoted literal brace and the final } is literal, so name N,
		// parameters "$x" and body "return $x;" give "function N($x){return $x;}". Only the
		// pattern is parsed, so quotes or braces in the inserted values pass through unchanged.
		final String EVAL_CODE_FORMAT = "function {0}({1})'{'{2}}"; //$NON-NLS-1$
		final int EXPECTED_NUM_ARGS = 2;

		int argsPassed = runtime.countStackArguments();
		if (argsPassed != EXPECTED_NUM_ARGS) {
			wrongParameterCount(runtime);
			runtime.setStackReturnValue(PHPValue.createNull());
			return;
		}

		// "zz" accepts any two values; if parsing fails, the function returns at once.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "zz", false);
		if (args == null) {
			return;
		}

		// An array body is turned into its Java string form before insertion.
		if (runtime.getStackArgumentType(1).equals(PHPValue.Types.PHPTYPE_ARRAY)) {
			args[1] = PHPValue.createString(args[1].getJavaString());
		}

		
		// The name comes from the function table's anonymous-name generator.
		String functionName = runtime.getInterpreter().getFunctions().getNextAnonymousFunctionName();
		
		Object[] inserts = {functionName, args[0].getJavaString(), args[1].getJavaString()};
		String evalCode = MessageFormat.format(EVAL_CODE_FORMAT, inserts);
		
		// The code is evaluated, and success is judged by whether the name was defined afterwards;
		// a body that fails to compile therefore yields false instead of the name.
		runtime.getInterpreter().getEvaluator().evaluateString(evalCode, null, null);
		
		PHPValue returnValue;
		
		if(runtime.getInterpreter().getFunctions().isFunctionDefined(new NameString(functionName))){
			returnValue =  PHPValue.createString(functionName);
		}else{
			returnValue = PHPValue.createBool(false);
		}
		
		runtime.setStackReturnValue(returnValue);
	}
	
	/**
	 * Implementation of strlen
	 * 
	 * @param runtime The XAPIStackContext for this function call.
	 */
	@XAPICool
	@XAPIFunction(value = "strlen")
    public void strlen(RuntimeContextStack runtime) {

        final int STRING_ARGUMENT = 0;
        PHPValue returnValue;
        
        int argCount = runtime.countStackArguments(); 
        // strlen takes exactly one argument; any other count gives null.
        if ( argCount != 1 ) {
           wrongParameterCount(runtime);
           returnValue = PHPValue.createNull(); 
        } else {
            // Strings report their byte length directly; other values are converted to bytes first.
            PHPValue stringArg = runtime.getStackArgument(STRING_ARGUMENT);
            // Strings report their stored byte length; other values are converted to bytes and
            // measured, so the result counts bytes, not characters.
            switch (stringArg.getType()) {
            	case PHPTYPE_STRING:
            		returnValue = PHPValue.createInt( stringArg.getPHPString().getByteLength() );
            		break;
            	default:
           	        returnValue = PHPValue.createInt( stringArg.getByteArray().length ); 
            }
      }

      runtime.setStackReturnValue(returnValue);
	}
    
    /**
     * Implementation of substr
     * 
     * @param runtime The XAPIStackContext for this function call.
     */   
    @SuppressWarnings("nls")
    @XAPICool
    @XAPIFunction(value = "substr")
    public void substr(RuntimeContextStack runtime) {

        final int STRING_ARGUMENT = 0;
        final int START_ARGUMENT = 1;
        final int LEN_ARGUMENT = 2;
        PHPValue returnValue;
        
        int argCount = runtime.countStackArguments();

        if ( argCount != 2 && argCount != 3 ) {
           wrongParameterCount(runtime);
           returnValue = PHPValue.createNull(); 

           runtime.setStackReturnValue(returnValue);
           return;
        } 

        // All positions and lengths below are in bytes of the converted string.
        byte[] bytes = runtime.getStackArgument(STRING_ARGUMENT).getByteArray();
        int stringLength = bytes.length; 	//byte length
        
        long len = stringLength;
        
        // A negative length larger in magnitude than the string returns false; a length longer
        // than the string is reduced to the string length.
        if ( argCount > 2 ) {
        	len = runtime.getStackArgument(LEN_ARGUMENT).getInt();
        	
        	if ( len < 0 && -len > stringLength ) {
        		returnValue = PHPValue.createBool(false);

                runtime.setStackReturnValue(returnValue);
                return;
        	} else if ( len > stringLength )
        		len = stringLength;
        }
        
        long start = runtime.getStackArgument(START_ARGUMENT).getInt();

        // A start beyond the end returns false, and a negative start larger in magnitude than the
        // string is treated as 0.
        if ( start > stringLength ) {
       		returnValue = PHPValue.createBool(false);

            runtime.setStackReturnValue(returnValue);
            return;
        }
        
        if ( start < 0 && -start > stringLength )
        	start = 0;

        // A negative length that would end before the start returns false; e.g. "hello" with start
        // 3 and length −3 gives −3 + 5 − 3 = −1.
        if ( len < 0 && len + stringLength - start < 0 ) {
       		returnValue = PHPValue.createBool(false);

            runtime.setStackReturnValue(returnValue);
            return;
        }
        
        // A negative start counts back from the end; e.g. −3 on "hello" becomes 2.
        if(start < 0 ) {
        	start = stringLength + start;
    		if(start < 0) {
    			start = 0;
    		}
        }
        
        // A negative length drops that many bytes from the end, measured after start is fixed;
        // e.g. start 1 and length −1 on "hello" give length 3.
        if(len < 0){
        	len = stringLength - start + len;
    		if(len < 0) {
    			len = 0;
    		}        	
        }

        // A start equal to the length returns false, so substr("hello", 5) is false rather than an
        // empty string.
        if ( start >= stringLength ) {
       		returnValue = PHPValue.createBool(false);

            runtime.setStackReturnValue(returnValue);
            return;
        }
        
        // The slice is clipped to the end of the string; e.g. "hello" with start −3 and no length
        // gives length 3 and "llo", and start 1 with length −1 gives "ell".
        if ( start + len > stringLength )
        	len = stringLength - start;

        returnValue = PHPValue.createString(bytes, (int)start, (int)len);
        runtime.setStackReturnValue(returnValue);
    }

    /**
     * Implementation of str_replace
     * 
     * @param runtime
     *            The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIArguments(PassSemantics = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue,
            XAPIPassSemantics.ByReference})
    @XAPIFunction(value = "str_replace")
    public void str_replace(RuntimeContextStack runtime) {

        final int SEARCH_ARGUMENT = 0;
        final int REPLACE_ARGUMENT = 1;
        final int SUBJECT_ARGUMENT = 2;
        final int COUNT_ARGUMENT = 3;
        // One counter spans every subject, so with an array subject the count is the total across
        // all entries.
        MutableInteger count = new MutableInteger(0);
        PHPValue returnValue;

        int argCount = runtime.countStackArguments();
        // str_replace takes three or four arguments.
        if (argCount != 3 && argCount != 4) {
           wrongParameterCount(runtime);
           runtime.setStackReturnValue(PHPValue.createNull());
           return;
        }

        PHPValue subject = runtime.getStackArgument(SUBJECT_ARGUMENT);
        PHPValue replace = runtime.getStackArgument(REPLACE_ARGUMENT);
        PHPValue search = runtime.getStackArgument(SEARCH_ARGUMENT);
        RuntimeInterpreter interpreter = runtime.getInterpreter();

        // An array subject yields an array with the same keys, and each scalar entry is replaced
        // independently.
        if (subject.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
            PHPArray subjectArray = subject.getArray();
            returnValue = PHPValue.createArray();

            for (ArrayIterator iterator = subjectArray.iterator(); iterator.hasCurrent(); iterator.next()) {
                PHPValue subjectEntry = iterator.getValue();
                PHPValue resultEntry;

                // Nested arrays and objects are copied to the result unchanged and do not add to
                // the count.
                if (subjectEntry.getType() != PHPValue.Types.PHPTYPE_ARRAY
                        && subjectEntry.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
                    resultEntry = replaceInSubject(interpreter, search, replace, subjectEntry, count);
                } else {
                    // The subjects that are nested arrays or objects are skipped
                    resultEntry = subjectEntry;
                }

                ArrayFacade.assignValue(returnValue, iterator.getKey(), resultEntry);
            }
        } else {
            returnValue = replaceInSubject(interpreter, search, replace, subject, count);
        }

        // The count is written into the fourth argument, which the annotation passes by reference.
        if (argCount > 3) {
            PHPValue matchCount = runtime.getStackArgument(COUNT_ARGUMENT);
            matchCount.setInt(count.getValue());
        }

        runtime.setStackReturnValue(returnValue);
    }

    /**
     * Replaces all occurrences of the search strings in the search string array with their corresponding
     * replace string in the replace array in the subject string.
     * 
     * @param interpreter The interpreter, used to reset the search and replace arrays.
     * @param search Either a single search string or a search array of strings.
     * @param replace Either a single replace string or a replace array of strings.
     * @param subject The subject string for substitution
     * @param count Accumulates the number of replacements made.
     */
    private PHPValue replaceInSubject(RuntimeInterpreter interpreter, PHPValue search, PHPValue replace,
            PHPValue subject, MutableInteger count) {
        // The subject is converted to bytes, so non-string scalars are replaced in their string
        // form and the result is always a string.
        byte[] returnStr = subject.getByteArray();

        if (search.getType() == PHPValue.Types.PHPTYPE_ARRAY) {

            // The search array, and below the replace array, are reset through the interpreter
            // before their elements are read.
            ArrayFacade.reset(interpreter, search);

            boolean replaceIsArray = (replace.getType() == PHPValue.Types.PHPTYPE_ARRAY);
            ArrayIterator replaceIterator = null;
            byte[] replaceStr = null;

            if (replaceIsArray) {
                ArrayFacade.reset(interpreter, replace);
                replaceIterator = replace.getArray().iterator();
            } else {
                replaceStr = replace.getByteArray();
            }

            PHPArray searchArray = search.getArray();
            for (ArrayIterator searchIterator = searchArray.iterator(); searchIterator.hasCurrent(); searchIterator
                    .next()) {
                // Each search string is converted to bytes; an empty one is skipped but still
                // consumes its paired replace element, so the positions stay aligned.
                byte[] searchStr = searchIterator.getValue().getByteArray();
                int searchStrLength = searchStr.length;

                if (searchStrLength == 0) {
                    // Skip empty search string.
                    if (replaceIsArray) {
                        replaceIterator.next();
                    }
                    continue;
                }

                // Search and replace are paired by position; once the replace array runs out, the
                // remaining search strings are replaced with the empty string. A scalar replace is
                // used for every search string.
                if (replaceIsArray) {
                    if (replaceIterator.hasCurrent()) {
                        replaceStr = replaceIterator.getValue().getByteArray();
                        replaceIterator.next();
                    } else {
                        // No more replace elements
                        replaceStr = new byte[0];
                    }
                }

                // Replacements run one after another on the evolving string, so later searches see
                // earlier results. For example, search ["a","b"], replace ["b","c"] and subject
                // "ab" give "bb" (1 match) and then "cc" (2 matches), for a count of 3.
                MutableByteString byteString = new MutableByteString(returnStr);
                count.add(byteString.replaceBytes(searchStr, replaceStr));
                returnStr = byteString.getBytes();
            }
        } else {
            // With a scalar search the whole subject is replaced in one pass, and replaceBytes
            // returns the number of matches to add to the count.
            MutableByteString byteString = new MutableByteString(returnStr);
            count.add(byteString.replaceBytes(search.getByteArray(), replace.getByteArray()));
            returnStr = byteString.getBytes();
        }

        return PHPValue.createString(returnStr);
    }
    
    /**
     * Implementation of unserialize
     *
     * @param runtime The XAPIStackContext for this function call.
     */
    @XAPICool
    @XAPIFunction(value = "unserialize")
	public static void unserialize(RuntimeContextStack runtime) {

		// The "s" specification requires one string argument; if parsing fails the result is
		// false.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(),"s", false);

		if(args == null) {
			runtime.setStackReturnValue(PHPValue.createBool(false));
			return;
		}
		
		byte[] bytes = (runtime.getStackArgument(0)).getByteArray();
		// An empty string returns false without a notice.
		if (bytes.length < 1) {
			runtime.setStackReturnValue(PHPValue.createBool(false));
			return;
		}

		Unserializer unserializer = new Unserializer(runtime.getInterpreter(), bytes);

		try {
			// Only the first value is read; any bytes after it are not examined here.
			PHPValue result = unserializer.unserializeNext();

			runtime.setStackReturnValue(result);

		} catch (UnserializerException e) {
			// The notice reports the failing byte offset and the total length, and the result is
			// false.
			Object[] inserts = new Object[2];
			inserts[0] = e.getFailureOffset();
			inserts[1] = bytes.length;
			runtime.getInterpreter().raiseDocRefError(null, null, null, ErrorType.E_NOTICE, null,
					"Unserializer.UnexpectedChar", inserts);
			runtime.setStackReturnValue(PHPValue.createBool(false));
		}
	}

    /**
     * property_exists
     * returns true if the property exists in the provided object or
     * class name. Regardless of type or value. However, behavior of
     * this function will report on properties or their statics, based
     * on whether the input is an object or class name.
     * 
     * @param runtime
     */
    @XAPICool
    @XAPIFunction(value = "property_exists")
    public void property_exists(RuntimeContextStack runtime) {

        // property_exists takes exactly two arguments: an object or class name, and the property
        // name.
        if( runtime.countStackArguments() != 2){
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPValue.createNull());
            return;
        }

        PHPValue nameValue = runtime.getStackArgument(1);
        ByteString propertyName = nameValue.getByteString();

        // An empty property name returns false before the first argument is examined.
        if(propertyName.getBytes().length == 0){
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
        }

        RuntimeInterpreter interpreter = runtime.getInterpreter();
        PHPValue objectValue = runtime.getStackArgument(0);

        // Anything other than an object or a string raises a warning and returns null; the
        // position of the default case does not affect which case matches.
        switch(objectValue.getType()){
        default:
            interpreter.raiseExecError(ErrorType.E_WARNING, null,
                                    "Standard.ParameterNotObjectOrClassname", null);
            runtime.setStackReturnValue(PHPValue.createNull());
            return;

        case PHPTYPE_OBJECT:
            PHPObject object = objectValue.getObject();
            // For an object, a property present on the instance answers true first; otherwise the
            // static property descriptors of its class are checked.
            ArrayNode property = object.getProperty(interpreter, propertyName);
            if(property != null){
                runtime.setStackReturnValue(PHPValue.createBool(true));
                return; 
            }
            PHPClass phpClass = object.getPHPClass();
            PHPPropertyDescriptorMap staticMap = phpClass.getStaticPropertyDescriptors();
            PHPPropertyDescriptor staticPropertyDescriptor = staticMap.getWithoutChecks(propertyName);
            if(staticPropertyDescriptor != null){
                runtime.setStackReturnValue(PHPValue.createBool(true));
            }else{
                runtime.setStackReturnValue(PHPValue.createBool(false));
            }
            return;

        case PHPTYPE_STRING:
            String javaName = objectValue.getJavaString();
            // An empty class name returns false without a lookup.
            if(javaName.length() == 0){
                runtime.setStackReturnValue(PHPValue.createBool(false));
                return;
            }
            NameString className = new NameString(javaName);
            Classes classes = runtime.getInterpreter().getClasses();
            // The class is looked up with the flag set to true; its declared property descriptors
            // are checked first and then its static ones, and an undefined class returns false.
            if(classes.isClassDefined(className, true)){
                PHPClass phpClass2 = classes.getPHPClass(className);
                PHPPropertyDescriptorMap map = phpClass2.getPropertyDescriptors();
                PHPPropertyDescriptor descriptor = map.getWithoutChecks(propertyName);
                if(descriptor != null){
                    runtime.setStackReturnValue(PHPValue.createBool(true));
                    return;
                }
                PHPPropertyDescriptorMap staticMap2 = phpClass2.getStaticPropertyDescriptors();
                PHPPropertyDescriptor staticPropertyDescriptor2 = staticMap2.getWithoutChecks(propertyName);
                if(staticPropertyDescriptor2 != null){
                    runtime.setStackReturnValue(PHPValue.createBool(true));
                    return;
                }
            }
            runtime.setStackReturnValue(PHPValue.createBool(false));
            return;
        }
    }
}
