package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.configuration.impl.ConfigurationDisplayBooleanHandler;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.log.P8Logger;
import com.ibm.p8.utilities.util.HTMLUtils;
import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.sapi.SAPICallbacks;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;

public final class PHPErrorHandler implements ErrorType {
	
	private final static P8Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.PHP);
	
	// String bundle
	private final ResourceBundle errorBundle;
	
	private final DateFormat phpDateFormatter = DateFormat.getDateTimeInstance();
	
	// Error reporting level saved while running silently
	private int savedErrorReportingLevel;
	
	// Main runtime instance
	private final RuntimeInterpreter runtime;
	
	// User defined error handler
	private PHPCallback userPHPErrorHandler;
	private long userPHPErrorHandlerTypes;
	
	/**
	 * This is one saved user error handler together with its type mask, restored by
	 * restorePreviousUserPHPErrorHandler.
	 */
	private static class PreviousHandlers {
		private PHPCallback previousPHPErrorHandler;
		private long previousPHPErrorHandlerTypes;
		
		private PreviousHandlers(final PHPCallback errorHandler, final long errorType) {
			previousPHPErrorHandler = errorHandler;
			previousPHPErrorHandlerTypes = errorType;
		}
	}
	
	private final Stack<PreviousHandlers> previousHandlerStack = new Stack<PreviousHandlers>();
	
	// User defined exception handler
	private PHPCallback userExceptionHandler;
	private final Stack<PHPCallback> previousExceptionHandlerStack = new Stack<PHPCallback>();
	
	/**
	 * This matches the registered default expression for error_reporting.
	 */
	private int errorReportingLevel = E_ALL & ~E_NOTICE & ~E_STRICT;
	private static final String ERROR_REPORTING = "error_reporting";
	private String errorLog;
	private boolean errorLogChecked = false; // has the errorLog setting passed the open_basedir checks yet
	private static final String ERROR_LOG = "error_log";
	private boolean displayErrors = true;
	private static final String DISPLAY_ERRORS = "display_errors";
	private boolean displayStartupErrors = false;
	private static final String DISPLAY_STARTUP_ERRORS = "display_startup_errors";
	private boolean logErrors = false;
	private static final String LOG_ERRORS = "log_errors";
	private long logErrorsMaxLen = 1024;
	private static final String LOG_ERROR_MAX_LEN = "log_errors_max_len";
	private boolean trackErrors = false;
	private static final String TRACK_ERRORS = "track_errors";
	private boolean htmlErrors = true;
	private static final String HTML_ERRORS = "html_errors";
	private boolean xmlrpcErrors = false;
	private static final String XMLRPC_ERRORS = "xmlrpc_errors";
	private long xmlrpcErrorNumber = 0;
	private static final String XMLRPC_ERROR_NUMBER = "xmlrpc_error_number";
	private boolean ignoreRepeatedErrors = false;
	private static final String IGNORE_REPEATED_ERRORS = "ignore_repeated_errors";
	private boolean ignoreRepeatedSource = false;
	private static final String IGNORE_REPEATED_SOURCE = "ignore_repeated_source";
	private String docrefRoot = "";
	private static final String DOCREF_ROOT = "docref_root";
	private String docrefExt = "";
	private static final String DOCREF_EXT = "docref_ext";
	private String errorPrependString = "";
	private static final String ERROR_PREPEND_STRING = "error_prepend_string";
	private String errorAppendString = "";
	private static final String ERROR_APPEND_STRING = "error_append_string";
	private String lastErrorMessage;
	private String lastfileName; // source filename
	private LineNumberReference lastLineNo;
	private int lastType;
	// whether the message handed to raiseFormattedError already carries HTML markup
	private boolean messageHasMarkup = false;
	private boolean logNextMsg;
	private int silentRunning;
	private HandlingType errorHandlingMode;
	private NameString errorHandlingExceptionClassName;
	private static final int RUNTIME_EXTENSION_ID = 0;
	private final String defaultSection;
	public static final String TRACK_ERROR_VARIABLE = "php_errormsg";
	// Error types a user error handler may receive (excludes E_ERROR, E_PARSE, core and compile errors)
	static final int USER_TYPE_MASK = -246;
	static final int SUPPRESS_TYPE_MASK = -3422;
	static final int EXIT_TYPE_MASK = 4433;
	
	/*
	 * Register error constants and configurables with request-extension 0.
	 */
	PHPErrorHandler(final RuntimeInterpreter runtime, final ConfigurationService cs) {
		this.runtime = runtime;
		
		this.defaultSection = cs.getDefaultSectionName();

		// Register error constants
		registerErrorConstants(runtime);

		// Register configuration properties in the default section
		ResourceBundle myErrorBundle = null;
		// Properties are registered only when the bundle loads. If it is missing, errorBundle
		// stays null and none of the properties exist.
		try {
			myErrorBundle = ResourceBundle.getBundle("com.ibm.p8.engine.core.ErrorMessages");
			
			registerConfigurationProperties(cs);
		} catch (MissingResourceException mre) {
			// shouldn't really be catching this
			mre.printStackTrace();
		}
		this.errorBundle = myErrorBundle;
		
		// clear() sets the initial per-request state, including Normal mode, no handlers and
		// logging of the next message.
		clear();
	}
	
	public static void registerErrorConstants(final RuntimeInterpreter runtime) {
		final VarMapConstants constants = runtime.getConstants();
		constants.assignValue(runtime.getCommonEncode("E_ERROR"), PHPInteger.createInt(E_ERROR));
		constants.assignValue(runtime.getCommonEncode("E_WARNING"), PHPInteger.createInt(E_WARNING));
		constants.assignValue(runtime.getCommonEncode("E_PARSE"), PHPInteger.createInt(E_PARSE));
		constants.assignValue(runtime.getCommonEncode("E_NOTICE"), PHPInteger.createInt(E_NOTICE));
		constants.assignValue(runtime.getCommonEncode("E_CORE_ERROR"), PHPInteger.createInt(E_CORE_ERROR));
		constants.assignValue(runtime.getCommonEncode("E_CORE_WARNING"), PHPInteger.createInt(E_CORE_WARNING));
		constants.assignValue(runtime.getCommonEncode("E_COMPILE_ERROR"), PHPInteger.createInt(E_COMPILE_ERROR));
		constants.assignValue(runtime.getCommonEncode("E_COMPILE_WARNING"), PHPInteger.createInt(E_COMPILE_WARNING));
		constants.assignValue(runtime.getCommonEncode("E_USER_ERROR"), PHPInteger.createInt(E_USER_ERROR));
		constants.assignValue(runtime.getCommonEncode("E_USER_WARNING"), PHPInteger.createInt(E_USER_WARNING));
		constants.assignValue(runtime.getCommonEncode("E_USER_NOTICE"), PHPInteger.createInt(E_USER_NOTICE));
		constants.assignValue(runtime.getCommonEncode("E_RECOVERABLE_ERROR"), PHPInteger.createInt(E_RECOVERABLE_ERROR));
		constants.assignValue(runtime.getCommonEncode("E_STRICT"), PHPInteger.createInt(E_STRICT));
		constants.assignValue(runtime.getCommonEncode("E_ALL"), PHPInteger.createInt(E_ALL));
	}

	private void registerConfigurationProperties(final ConfigurationService cs) {
		// We need to use values here if we are going to read the init file and override some of
		// the values in here e.g. display_errors
		cs.registerBooleanProperty(defaultSection, DISPLAY_ERRORS, true, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						displayErrors = cs.getBooleanProperty(defaultSection, propertyName);
						return true;
					}								
				},
				cs.getConfigurationDisplayBooleanHandler(),
				null);
		cs.registerBooleanProperty(defaultSection, DISPLAY_STARTUP_ERRORS, false, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						displayStartupErrors = cs.getBooleanProperty(defaultSection, propertyName);
						return true;
					}								
				},
				new ConfigurationDisplayBooleanHandler(),
				null);
		cs.registerBooleanProperty(defaultSection, LOG_ERRORS, false, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						logErrors = cs.getBooleanProperty(defaultSection, propertyName);
						return true;
					}								
				},
				new ConfigurationDisplayBooleanHandler(),
				null);
		cs.registerBooleanProperty(defaultSection, IGNORE_REPEATED_ERRORS, false, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						ignoreRepeatedErrors = cs.getBooleanProperty(defaultSection, propertyName);
						return true;
					}								
				},
				new ConfigurationDisplayBooleanHandler(),
				null);
		cs.registerBooleanProperty(defaultSection, IGNORE_REPEATED_SOURCE, false, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						ignoreRepeatedSource = cs.getBooleanProperty(defaultSection, propertyName);
						return true;
					}								
				},
				new ConfigurationDisplayBooleanHandler(),
				null);
		cs.registerBooleanProperty(defaultSection, TRACK_ERRORS, false, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						trackErrors = cs.getBooleanProperty(defaultSection, propertyName);
						return true;
					}								
				},
				new ConfigurationDisplayBooleanHandler(),
				null);
		cs.registerBooleanProperty(defaultSection, HTML_ERRORS, true, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						htmlErrors = cs.getBooleanProperty(defaultSection, propertyName);
						return true;
					}								
				},
				new ConfigurationDisplayBooleanHandler(),
				null);
		// xmlrpc_errors is registered with SYSTEM access. The other properties here use ALL.
		cs.registerBooleanProperty(defaultSection, XMLRPC_ERRORS, false, RUNTIME_EXTENSION_ID, ConfigurationAccess.SYSTEM,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						xmlrpcErrors = cs.getBooleanProperty(defaultSection, propertyName);
						return true;
					}								
				},
				new ConfigurationDisplayBooleanHandler(),
				null);
		cs.registerIntegerProperty(defaultSection, XMLRPC_ERROR_NUMBER, 0, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						xmlrpcErrorNumber = cs.getIntegerProperty(defaultSection, propertyName);
						return true;
					}								
				},
				null,
				null);
		cs.registerStringProperty(defaultSection, DOCREF_ROOT, "", RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						docrefRoot = propertyValue;
						return true;
					}								
				},
				null,
				null);
		cs.registerStringProperty(defaultSection, DOCREF_EXT, "", RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						docrefExt = propertyValue;
						return true;
					}								
				},
				null,
				null);
		cs.registerStringProperty(defaultSection, ERROR_PREPEND_STRING, null, RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						// A null value is stored as "" so MessageFormat inserts nothing rather
						// than the text "null".
						errorPrependString = (propertyValue != null) ? propertyValue : "";
						return true;
					}								
				},
				null,
				null);
		cs.registerStringProperty(defaultSection, ERROR_APPEND_STRING, null, RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						errorAppendString = (propertyValue != null) ? propertyValue : "";
						return true;
					}								
				},
				null,
				null);
		cs.registerStringProperty(defaultSection, ERROR_LOG, null, RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage) {
						
						// Check that we are allowed to write to this location if we are at runtime
						final RuntimeManager runtimeManager = runtime.getRuntimeManager();
						if(runtimeManager != null && runtimeManager.isExecutionInProgress()) {
							final FileLoadingStrategy fileLoadingStrategy = runtimeManager.getFileLoadingStrategy();
							
							/* The file is saved for logMsg, which repeats the open_basedir checks. Here we check
							 * against the base directory paths for security and basedir restriction.
							 */
							try {
								final String currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory();
								// At runtime a new error_log must resolve and pass the
								// base-directory check. Otherwise the update is refused and the
								// old value stays. Values set before execution starts are accepted
								// here and checked later in logMsg.
								final String actualPathName = fileLoadingStrategy.findStartingFrom(propertyValue, currentDirectory, false , true);
								final boolean accessCheck = fileLoadingStrategy.checkAgainstBaseDirectoryPaths(actualPathName, propertyValue, true);
								
								if (!accessCheck ) {
									return false;
								}
							} catch (IOException exception ) {
								return false;
							}
						}
						errorLog = propertyValue;
						// Clearing the flag makes logMsg repeat the base-directory check the first
						// time it uses the new value.
						errorLogChecked = false;
						return true;
					}								
				},
				null,
				null);
		
		// Note this can be saved as an expression, but it is returned as an integer
		cs.registerStringProperty(defaultSection, ERROR_REPORTING, "E_ALL & ~E_NOTICE & ~E_STRICT", RUNTIME_EXTENSION_ID, true, ConfigurationAccess.ALL,
											 new ConfigurationUpdateHandler()
				{
					public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
							final Object userData, final ConfigurationStage stage)
					{
						// Intercept the call here and read the integer value rather than the expression
						errorReportingLevel = cs.getIntegerProperty(defaultSection, propertyName);

						// Only keep the saved level in step when we are not in the middle of a silent call
						if (silentRunning == 0)
							savedErrorReportingLevel = errorReportingLevel;
						return true;
					}								
				},
				null,
				null);
		cs.registerIntegerProperty(defaultSection, LOG_ERROR_MAX_LEN, 1024, RUNTIME_EXTENSION_ID, ConfigurationAccess.ALL,
				 new ConfigurationUpdateHandler()
					{
						public boolean onUpdate(final ConfigurationService cs, final String propertyName, final String propertyValue,
								final Object userData, final ConfigurationStage stage)
						{
							logErrorsMaxLen = cs.getIntegerProperty(defaultSection, propertyName);
							return true;
						}								
					},
					null,
					null);
	}
	
	/**
	 * Internal
	 */
	public void raiseDocRef(final String docref,
							final String param1,
							final String param2,
							final int type,
							final ResourceBundle msgBundle,
							final String msgKey,
							final Object[] inserts) {
		String message = getUnformattedMsg(msgBundle, msgKey);
		message = MessageFormat.format(message, inserts);
		final String finalMsg = raiseDocRefInternal(docref, param1, param2, type, message); // should formatted by now.
		
		final Level level = getP8Level(type);
		if(LOGGER.isLoggable(level)) {
			// Certain stream handlers require file and line
			// Try to add it in
			if (msgBundle == null) {
				logWithSourceFile(level, msgKey, inserts);
			} else {
				// Pass final message as msgKey, with no inserts
				logWithSourceFile(level, finalMsg, (Object[]) null);
			}
		}
	}
	
	/*
	 * Logs the message together with the current source file and line, where known.
	 */
	private void logWithSourceFile(final Level level, final String msg, final Object[] params) {
		String fileName = null;
		int lineNo = 0;
		
		// We check if current line and file can be accurately retrieved
		// This might happen during initialisation...
		
		final PHPStack stack = runtime.getStack();
		if(stack != null && runtime.getStackFrame() != null) {
			lineNo = runtime.getCurrentLineNumberReference().toInt();
			final String defaultFileName = errorBundle.getString("Standard.UnknownFile");
			fileName = runtime.getCurrentFileName();
			// A file name equal to the unknown-file text is passed on as null. The line stays 0
			// when no stack frame exists, which can happen during initialisation.
			if(fileName.equals(defaultFileName)) {
				fileName = null;
			}
		}
		LOGGER.log(level, msg, params, fileName, lineNo);
	}

	public void raiseDocRef(final String docref, final String param1, final String param2, final int type, final String message) {
		final String finalMsg = raiseDocRefInternal(docref, param1, param2, type, message);
		final Level level = getP8Level(type);
		if(LOGGER.isLoggable(level)) {
			logWithSourceFile(level, finalMsg, (Object[]) null);
		}
	}
	/**
	 * Internal
	 */
	public String raiseDocRefInternal(String docref, final String param1, final String param2, final int type, final String message) {
		assert(
			   type == E_COMPILE_ERROR	||
			   type == E_COMPILE_WARNING||
			   type == E_CORE_ERROR		||
			   type == E_CORE_WARNING	||
			   type == E_ERROR			||
			   type == E_NOTICE			||
			   type == E_PARSE			||
			   type == E_RECOVERABLE_ERROR ||
			   type == E_STRICT         ||
			   type == E_USER_ERROR		||
			   type == E_USER_NOTICE	||
			   type == E_USER_WARNING	||
			   type == E_WARNING
		);
		String finalMsg = "";
		boolean markup = false;

		final StringBuilder paramBuf = new StringBuilder();
		// param2 is used only together with param1. For example, "a" and "b" give "a,b", while a
		// null param1 gives an empty list.
		if((param1 != null) || (param2 != null)) {
			if(param1 != null) {
				paramBuf.append(param1);
				if(param2 != null) {
					paramBuf.append(',');
					paramBuf.append(param2);
				}
			}
		}
		String origin = null;
		String[] activeClassInfo = null;
		String activeFunction = null;

		final boolean runtimeIsInit = runtime.getRuntimeManager().isInitialised();
		if(runtimeIsInit) {
			final PHPStack stack = runtime.getStack();
			if(stack != null && runtime.getStackFrame() != null) {
				// Inside eval, include or require frames the construct name stands in for the
				// function, and no class information is set.
				switch(runtime.getStackFrame().getStackFrameType()) {
				case EVAL:
					activeFunction = "eval";
					break;
				case INCLUDE:
					activeFunction = "include";
					break;
				case INCLUDE_ONCE:
					activeFunction = "include_once";
					break;
				case REQUIRE:
					activeFunction = "require";
					break;
				case REQUIRE_ONCE:
					activeFunction = "require_once";
					break;
				default:
					activeClassInfo = runtime.getActiveClass();
					activeFunction = runtime.getActiveFunction();
					break;
				}
			}
		}
		boolean isFunction;
		if(activeFunction == null) {
			isFunction = false;
		} else {
			// An empty function name is treated as no function. The origin then shows unknown, or
			// startup before initialisation.
			isFunction = activeFunction.length() != 0;
		}
		if(!isFunction) {
			if(runtimeIsInit) {
				origin = errorBundle.getString("Standard.PHPOriginUnknown");
			} else {
				origin = errorBundle.getString("Standard.PHPOriginStartup");
			}	
		} else {
			origin = errorBundle.getString("Standard.PHPOriginKnown");
			if(activeClassInfo == null) {
				// Once isFunction is true, activeClassInfo is never null, which the [0] lookup at
				// 524 depends on.
				activeClassInfo = new String[] {"", ""};
			}
			origin = MessageFormat.format(origin,
								activeClassInfo[0],
								activeClassInfo[1],
								activeFunction, paramBuf.toString());
		}

		final StringEncoder encoder = runtime.getRuntimeEncoder();
		final byte[] escapedOrgBytes = HTMLUtils.html_entities(encoder.encode(origin), 2, encoder.getEncoding(), 0);
		if(null != escapedOrgBytes) {
		    origin = encoder.decode(escapedOrgBytes);
		}

		String docrefTarget = "";
		// A docref starting with '#' is only an anchor. It is kept as the target, and the docref
		// itself is rebuilt from the function name.
		if ((docref != null) && docref.startsWith("#")) {
			docrefTarget = docref;
			docref = null;
		}

		if(docref == null && isFunction) {
			if(activeClassInfo[0].length() != 0) {
				final Object[] docrefInserts = new Object[] {activeClassInfo[0],
						activeFunction};
				docref = MessageFormat.format(getUnformattedMsg(null, "Standard.DocRefClass"), docrefInserts);
			} else {
				final Object[] docrefInserts = new Object[] {activeFunction};
				docref = MessageFormat.format(getUnformattedMsg(null, "Standard.DocRefFunction"), docrefInserts);
			}
			// Underscores in the generated docref become hyphens. For example, a function
			// str_replace yields str-replace in the link.
			docref = docref.replace('_', '-');
		}
		// A link is built only for a known function, and only when html_errors is on or
		// docref_root is set.
		if(docref != null && isFunction && (htmlErrors || (docrefRoot.length() != 0))) {
			// The extension should only be added onto function names. Don't ask me why!
			if(!docref.startsWith("http://")) {
				final int targetPos = docref.indexOf('#');
				if(targetPos != -1) {
					docrefTarget = docref.substring(targetPos);
					docref = docref.substring(0, targetPos);
				}
				if(docrefExt.length() != 0) {
					docref += docrefExt;
				}
			}
			if(htmlErrors) {
				// E_ERROR text is left unescaped here because defaultErrorHandling escapes it when
				// it displays the error.
				final String htmlMessage = (type == E_ERROR) ? message : escapeHtml(message);
				final Object[] finalMsgInserts = new Object[] {
						origin,
						docrefRoot,
						docref,
						docrefTarget,
						docref,
						htmlMessage
				};
				markup = true;
				finalMsg = MessageFormat.format(getUnformattedMsg(null, "Standard.PHPDocRefWithHtml"), finalMsgInserts);
			} else {
				final Object[] finalMsgInserts = new Object[] {
						origin,
						docrefRoot,
						docref,
						docrefTarget,
						message
				};
				finalMsg = MessageFormat.format(getUnformattedMsg(null, "Standard.PHPDocRefNoHtml"), finalMsgInserts);
			}
		} else {
			final Object[] finalMsgInserts = new Object[] {
					origin,
					message
			};
			finalMsg = MessageFormat.format(getUnformattedMsg(null, "Standard.PHPNoDocRefNoHtml"), finalMsgInserts);
		}
		
		if (trackErrors && (null != runtime.getStackFrame()) && (null != runtime.getLocals())) {
			// set the error message in the local var "php_errormsg"
			// but only if the track_errors option is enabled and we have a local symbol table
			// and there is no user PHP error handler or the type of the error isn't handled by the user handler
			if (userPHPErrorHandler == null || (userPHPErrorHandlerTypes & type) == 0) {
				runtime.getLocals().assignValue(runtime.getCommonEncode(TRACK_ERROR_VARIABLE), 
			                                PHPString.create(message));
			}
		}

		// The message built above may contain HTML markup. Setting this flag tells
		// defaultErrorHandling not to escape it a second time. It must be set immediately before
		// raiseFormattedError, which reads it first.
		messageHasMarkup = markup;
		// A null file and line 0 make raiseFormattedError use the current frame's position.
		raiseFormattedError(type, finalMsg, null, new LineNumberReference(0));
		return finalMsg;
	}


	private String escapeHtml(final String text) {
		final StringEncoder encoder = runtime.getRuntimeEncoder();
		final byte[] escapedBytes = HTMLUtils.html_entities(encoder.encode(text), 2, encoder.getEncoding(), 0);
		// When escaping returns null, the text is returned unchanged.
		return (null != escapedBytes) ? encoder.decode(escapedBytes) : text;
	}

	public String getUnformattedMsg(ResourceBundle msgBundle, String msgKey) {
		String unformattedMsg = null;
		try {
			if(msgBundle == null) {
				unformattedMsg = errorBundle.getString(msgKey);
			} else {
				unformattedMsg = msgBundle.getString(msgKey);
			}
		} catch(MissingResourceException mre) {
			assert false : "Message " + msgKey + " not found in message bundle";
		}
		// A missing key gives "Unable to locate message:" followed by the key. When assertions are
		// enabled, it also fails the assertion.
		if (unformattedMsg == null) {
			unformattedMsg = "Unable to locate message:" + msgKey;
		}
		return unformattedMsg;
	}

	public String getFormattedMsg(final ResourceBundle msgBundle, final String msgKey,
			final Object[] inserts) {
		String buffer = getUnformattedMsg(msgBundle, msgKey);
		buffer = MessageFormat.format(buffer, inserts);
		return buffer;
	}

	/* It determines if an error should be raised to ensure we don't do more
	 * work then is necessary to get the outcome desired from the language.
	 */
	public boolean isErrorActive(final int type) {
		// A user handler that asks for the type, after USER_TYPE_MASK is applied, makes the error
		// active regardless of reporting settings.
		if((userPHPErrorHandler != null) && ((userPHPErrorHandlerTypes & USER_TYPE_MASK & type) != 0)) {
				return true;
		}

		// With ignore_repeated_errors on, every error is active, so the repeat decision is made in
		// defaultErrorHandling.
		if (ignoreRepeatedErrors) {
			return true;
		}

		// In Suppress mode, types covered by SUPPRESS_TYPE_MASK are dropped before any reporting
		// check.
		if((errorHandlingMode == HandlingType.Suppress) && ((SUPPRESS_TYPE_MASK & type) != 0)) {
				return false;
		}

		final boolean runtimeInitialised = runtime.getRuntimeManager().isInitialised();
		// The error is inactive when error_reporting excludes it (core types are exempt) or when
		// the runtime is initialised with both log and display turned off. Types in EXIT_TYPE_MASK
		// still go ahead, and so does everything when track_errors is on, so php_errormsg can
		// still be set.
		if((((errorReportingLevel & type) == 0) && ((type & (E_CORE_ERROR|E_CORE_WARNING)) == 0))
				|| (!logErrors && !displayErrors && runtimeInitialised)) {
			if((EXIT_TYPE_MASK & type) != 0) {
				return true;
			}
			if (trackErrors) {
				return true;
			}
			return false;
		}

		return true;
	}

	public void raiseFormattedError(final int type, final String msg,
			final String fileName, final int lineNo) {
		raiseFormattedError(type, msg, fileName, new LineNumberReference(lineNo));
	}
	/**
	 * Raise an error that has been generated into a string already
	 * (may be the output from one of the above formatting msgs)
	 * or an error natively generated with a fixed message.
	 */
	public void raiseFormattedError(final int type, final String msg, String fileName, LineNumberReference lineNo) {
		assert(
				   type == E_COMPILE_ERROR	||
				   type == E_COMPILE_WARNING||
				   type == E_CORE_ERROR		||
				   type == E_CORE_WARNING	||
				   type == E_ERROR			||
				   type == E_NOTICE			||
				   type == E_PARSE			||
				   type == E_RECOVERABLE_ERROR ||
				   type == E_STRICT         ||
				   type == E_USER_ERROR		||
				   type == E_USER_NOTICE	||
				   type == E_USER_WARNING	||
				   type == E_WARNING
			);
		// The markup flag is a one-shot handoff from raiseDocRefInternal. It is read and cleared
		// on entry, so an early return below cannot leave it set for a later, unrelated error. It
		// is re-armed just before dispatch, and the handler that runs consumes it.
		final boolean markup = messageHasMarkup;
		messageHasMarkup = false;
		if(!isErrorActive(type)) {
			return;
		}
		
		// Gather current position details
		if(fileName == null) {
			// Core types never get a source position. The other types take the current file and
			// line when a stack frame exists.
			switch(type) {
			case E_CORE_ERROR:
			case E_CORE_WARNING:
				fileName = null;
				break;
			case E_COMPILE_ERROR:
			case E_COMPILE_WARNING:
			case E_ERROR:
			case E_NOTICE:
			case E_PARSE:
			case E_RECOVERABLE_ERROR:
			case E_STRICT:
			case E_USER_ERROR:
			case E_USER_NOTICE:
			case E_USER_WARNING:
			case E_WARNING:
				final PHPStack stack = runtime.getStack();
				if(stack != null && runtime.getStackFrame() != null) {
					fileName = runtime.getCurrentFileName();
					lineNo = runtime.getCurrentLineNumberReference();
				}
				break;
			}
		}
		// With no known position, the bundle's unknown-file text and line 0 are used.
		if(fileName == null) {
			fileName = errorBundle.getString("Standard.UnknownFile");
			lineNo = new LineNumberReference(0);
		}
		
		// Finally check if an user error handler has declared interest in this message
		
		// Do not call the user handler if 1.) no user handler defined, 2.) the type of 
		// the error is not handled by the user error handler; or if 
		// 3.) the error is of type E_ERROR, E_PARSE, E_CORE_ERROR, E_CORE_WARNING,
		// E_COMPILE_ERROR or E_COMPILE_WARNING in which case we handle it as normal
		messageHasMarkup = markup;
		if ((userPHPErrorHandler == null) || ((userPHPErrorHandlerTypes & type) == 0)) {
			defaultErrorHandling(type, msg, fileName, lineNo);			
		} else {
			// we have a user PHP error handler that can handle errors of the same type
			switch (type) {
			case E_ERROR:
			case E_PARSE:
			case E_CORE_ERROR:
			case E_CORE_WARNING:
			case E_COMPILE_ERROR:
			case E_COMPILE_WARNING:
				defaultErrorHandling(type, msg, fileName, lineNo);
				break;
			
			default:
				invokeUserHandler(type, msg, fileName, lineNo);
			}
		}
	}
	
	private void invokeUserHandler(final int type, final String msg, final String fileName, final LineNumberReference lineNo) {
		final boolean msgHasMarkup = messageHasMarkup;
		messageHasMarkup = false;
		// Here we invoke the user PHP error handler
		final PHPValue[] arguments = new PHPValue[5];

		// 1st argument - error type
		arguments[0] = PHPInteger.createInt(type);
		// 2nd argument - error message
		arguments[1] = PHPString.create(msg);
		// 3rd argument - name of the file where error occurred
		arguments[2] = PHPString.create(fileName);
		// 4th - line number where error occurred
		arguments[3] = PHPInteger.createInt(lineNo.toInt());
		// 5th - the array with all local variables at the time the error occurred
		final PHPArray array = new PHPArray();
		
		final Set<?> superGlobals = runtime.getSuperGlobals().getNames();
		final boolean topLevelFrame = (null == runtime.getStackFrame().getCallingStackFrame());
		
		// Get local variables
		final VarMap localVariables = runtime.getLocals();
		if (localVariables != null) {
			final Set<?> localNames = localVariables.getNames();
			
			final Iterator<?> iter = localNames.iterator();
			while (iter.hasNext()) {
				final ByteString localName = (ByteString)iter.next();
				
				// we don't want superglobals in our "context" variable unless we're in the main file
				final boolean isSuperGlobal = superGlobals.contains(localName);
				// This reduces to isSuperGlobal && !topLevelFrame. Superglobals are left out of
				// the context array except when the error is raised in the top-level frame.
				if (isSuperGlobal && (!isSuperGlobal || !topLevelFrame)) {
					continue;
				}
				
				PHPValue localValue = localVariables.get(localName);
				
				// Add to the context variable
				final PHPValue nameValue = PHPString.create(localName);
				// References go in as references, so the handler can change the caller's
				// variables. A read-only reference is cloned into a new reference first.
				if (localValue.isRef()) {
					if (!localValue.isWritable()) {
						// we have a reference that's (temporarily) read-only, clone it and make it a reference
						localValue = localValue.clone().newReference();
					}
					
					ArrayFacade.assignReference(array, nameValue, localValue);
				} else {
					ArrayFacade.assignValue(array, nameValue, localValue);
				}
			}
		}
		arguments[4] = array;
		
		// avoid calling the user error handler again if user function called in an error handler generates
		// more (nested) errors, within (nested) user functions
		final PHPCallback savedUserErrorHandler =  userPHPErrorHandler;
		// The handler is cleared for the duration of the call, so any error raised inside it,
		// however deeply nested, takes the default path instead of calling the handler again. The
		// saved handler is put back when the call ends, also when it throws.
		userPHPErrorHandler = null;
		try {
		
		final PHPValue result = savedUserErrorHandler.invoke(arguments);
		
		// A null result or a PHP null counts as handled. Only a result whose boolean value is
		// false falls through to the normal display and log handling.
		if (result != null && result.getType() != PHPValue.Types.PHPTYPE_NULL) {
			if (!result.getBoolean()) {
				// user error handler returned false - go for normal error reporting
				messageHasMarkup = msgHasMarkup;
				defaultErrorHandling(type, msg, fileName, lineNo);
			}
		}
		
		} finally {
			userPHPErrorHandler = savedUserErrorHandler;
		}
	}

	private void defaultErrorHandling(final int type, String msg, final String fileName, final LineNumberReference lineNo) {
		final boolean msgHasMarkup = messageHasMarkup;
		messageHasMarkup = false;
		boolean outputError;

		// Truncation happens before the repeat check, so two messages that differ only past the
		// limit count as repeats. For example, with a limit of 1024, a 1500-character message
		// keeps its first 1024 characters. A limit of 0 or below disables truncation.
		if(logErrorsMaxLen > 0) {
			if(msg.length() > logErrorsMaxLen) {
				msg = msg.substring(0, (int) logErrorsMaxLen);
			}
		}

		// Repeat suppression compares against the last message that was actually output. With
		// ignore_repeated_source on, identical text is dropped wherever it came from. With it off,
		// the file and line must match too.
		if (ignoreRepeatedErrors && lastErrorMessage != null) {

			if (lastErrorMessage.equals(msg)) {

				if (ignoreRepeatedSource) {
					outputError = false;
				} else {
					if (fileName.equals(lastfileName) && lastLineNo.equals(lineNo)) {
						outputError = false;
					} else {
						outputError = true;
					}

				}

			} else {
				outputError = true;
			}

		} else {
			outputError = true;
		}

		// Only errors that pass the repeat check replace the last-error record. A suppressed
		// repeat leaves the previous file and line in place.
		if (outputError) {

			lastErrorMessage = msg;
			lastfileName = fileName;
			lastLineNo = lineNo;
			lastType = type;

		}

		// Outside the normal handling mode only some error types carry on to the normal output
		if (errorHandlingMode != HandlingType.Normal) {
			switch(type) {
			case E_ERROR:
			case E_PARSE:
			case E_NOTICE:
			case E_CORE_ERROR:
			case E_COMPILE_ERROR:
			case E_USER_ERROR:
			case E_USER_NOTICE:
			case E_STRICT:
				break;
			default:
				if (errorHandlingMode == HandlingType.Throw) {
					ExceptionFacade.throwErrorException(runtime, errorHandlingExceptionClassName, msg, 0, type);
				}
				return;
			}
		}

		final PrintStream ps = runtime.getPrintStream();
		final boolean runtimeInitialised = runtime.getRuntimeManager().isInitialised();
		final boolean inStartRequest = runtime.getRuntimeManager().inStartRequest();

		// E_CORE_ERROR and E_CORE_WARNING are output whatever error_reporting says. Every other
		// type needs its bit set in the reporting level, and the message must not have been
		// suppressed as a repeat.
		if ((outputError) && (ps != null) && (((errorReportingLevel & type) != 0) || ((type & (E_CORE_ERROR|E_CORE_WARNING)) != 0))) {
			if (logErrors || displayErrors || !runtimeInitialised) {
				final String errorTypeStr = errorTypeToString(type);
				// Before the runtime is initialised, errors are always logged, whether or not
				// log_errors is on.
				if((logErrors) || !runtimeInitialised) {
					final String logErrorStr = errorBundle.getString("Standard.PHPLogMsg");
					final Object[] inserts = new Object[] { errorTypeStr, msg, fileName, lineNo.toInt() };
					logMsg(MessageFormat.format(logErrorStr, inserts));
				}
				// The && binds before the ||. Errors are displayed once the runtime is initialised
				// and outside start-request. During startup they are displayed only when
				// display_startup_errors is on.
				if (displayErrors && (runtimeInitialised && !inStartRequest || displayStartupErrors)) {
					if(xmlrpcErrors) {
						final String dispErrorStr = errorBundle.getString("Standard.PHPxmlrpcMsg");
						final Object[] inserts = new Object[] { xmlrpcErrorNumber, errorTypeStr, msg, fileName, lineNo.toInt() };
						ps.print(MessageFormat.format(dispErrorStr, inserts));
					} else {
						final String dispErrorStr;
						String displayMsg = msg;
						if(htmlErrors) {
							dispErrorStr = errorBundle.getString("Standard.PHPHtmlMsg");
							// E_ERROR text is always entity-escaped here, even when it arrived
							// with markup. Because msg itself is reassigned, the escaped text also
							// reaches TerminateScript. Other types are escaped only when the
							// caller supplied no markup.
							if(type == E_ERROR) {
								// escape msg for html_entities conversion
								final StringEncoder encoder = runtime.getRuntimeEncoder();
								final byte[] escapedMsgBytes = HTMLUtils.html_entities(encoder.encode(msg), 2, encoder.getEncoding(), 0);
								if(null != escapedMsgBytes) {
									msg = encoder.decode(escapedMsgBytes);
								}
								displayMsg = msg;
							} else if(!msgHasMarkup) {
								displayMsg = escapeHtml(msg);
							}
						} else {
							dispErrorStr = errorBundle.getString("Standard.PHPDisplayMsg");
						}
						final Object[] inserts = new Object[] { errorPrependString, errorTypeStr, displayMsg, fileName, lineNo.toInt(), errorAppendString };
						ps.print(MessageFormat.format(dispErrorStr, inserts));
					}				
				}
			}
		}
		long exitCode = 0;
		// Fatal types end the script by throwing. E_CORE_ERROR gets exit code -2 and the others
		// get 255. Because the throw comes first, php_errormsg below is never set for these types.
		switch(type) {
		case E_ERROR :
		case E_RECOVERABLE_ERROR:
		case E_CORE_ERROR:
		case E_COMPILE_ERROR:
		case E_USER_ERROR:
			if(type == E_CORE_ERROR) {
				exitCode = -2;
			} else {
				exitCode = 255;
			}
			// Fatal error so create the termination.
			final TerminateScript terminateThrow = new TerminateScript(type, msg);
			terminateThrow.setExitCode(exitCode);
			final EngineScriptResults esr = new EngineScriptResults(fileName, lineNo.toInt(), PHPInteger.createInt(exitCode), false);
			terminateThrow.setEngineScriptResults(esr);
			throw terminateThrow;
		}

		if (trackErrors && null != runtime.getStackFrame() && null != runtime.getLocals()) {
			// set the error message in the local var "php_errormsg"
			// but only if the track_errors option is enabled and we have a local symbol table
			final PHPString errMsg = PHPString.create(msg);
			runtime.getLocals().assignValue(runtime.getCommonEncode(TRACK_ERROR_VARIABLE), errMsg);
		}
	}

	public void logMsg(final String msg) {
		// A missing or blank error_log sends the message to the SAPI logError callback, if one is
		// configured.
		if((errorLog == null) || (errorLog.trim().length() == 0)) {
			// No log file, use p8Stream handlers
			final SAPICallbacks callbacks = runtime.getSAPICallbacks();
			// the callback to write a log message could be null
			// if it was not specified via the PHPSAPIManager configuration
			if (callbacks != null) {
				callbacks.logError(msg);
			}
		} else {
			// A value of "syslog" drops the message.
			if(errorLog.equals("syslog")) {
				// Output to syslog is not supported
				return;
			}
			// The base-directory check runs once per error_log value. If it fails, errorLog is
			// cleared, and later messages go to the SAPI callback. With no FileLoadingStrategy, no
			// check is made and the message is not written.
			if(!errorLogChecked) {
				final FileLoadingStrategy fls = runtime.getRuntimeManager().getFileLoadingStrategy();
				if(fls != null) {
					errorLogChecked = true;
					if (!fls.checkAgainstBaseDirectoryPaths(errorLog, errorLog, false)) {
						errorLog = null;
					}
				}
			}
			if (errorLogChecked && errorLog != null) {
				try {
					// Create file if required
					final File f = new File(errorLog);
					f.createNewFile();
					// Open file to append log message
					final FileOutputStream fw = new FileOutputStream(f, true);
					try {
	
					// Render date strings according to current locale
					final Date currentDate = new Date();
	
					// Each log line has the form "[<locale date and time>] <msg>" followed by the
					// platform line separator.
					final StringBuilder sb = new StringBuilder("[");
					sb.append(phpDateFormatter.format(currentDate));
					sb.append("] ");
	
					final StringEncoder encoder = runtime.getRuntimeEncoder();
					fw.write(encoder.encode(sb.toString()));
					fw.write(encoder.encode(msg));
					fw.write(encoder.encode(InfoUtils.LINE_SEPARATOR));
					} finally {
						fw.close();
					}
				}
				catch (final IOException ioe) {
					// if we cannot write to the error_log file, report the message through the SAPI callbacks
					final SAPICallbacks callbacks = runtime.getSAPICallbacks();
					if (callbacks != null) {
						callbacks.logError(msg);
					}
				}
			}
		}
	}

	/**
	 * Internal
	 */
	public void raiseError(final int type, final ResourceBundle msgBundle, final String msgKey,
			final Object[] inserts, final String fileName, final int lineNo) {
		raiseError(type, msgBundle, msgKey, inserts, fileName, new LineNumberReference(lineNo));
	}

	/**
	 * Final message creation routine. Raise an error with formatted
	 */
	public void raiseError(final int type, final ResourceBundle msgBundle, final String msgKey,
			final Object[] inserts, final String fileName, final LineNumberReference lineNo) {
		assert(
				   type == E_COMPILE_ERROR	||
				   type == E_COMPILE_WARNING||
				   type == E_CORE_ERROR		||
				   type == E_CORE_WARNING	||
				   type == E_ERROR			||
				   type == E_NOTICE			||
				   type == E_PARSE			||
				   type == E_RECOVERABLE_ERROR ||
				   type == E_STRICT         ||
				   type == E_USER_ERROR		||
				   type == E_USER_NOTICE	||
				   type == E_USER_WARNING	||
				   type == E_WARNING
			);
		String constructedMsg = null;
		// logNextMsg is a one-shot switch. After disableLogNextMsg, exactly one message skips the
		// P8 logger, and then logging turns back on.
		if(logNextMsg) {
			final Level level = getP8Level(type);
			if(LOGGER.isLoggable(level)) {
				// With no bundle, the key and inserts go to the logger unformatted, so the logger
				// can format them itself.
				if(msgBundle == null) {
					LOGGER.log(level, msgKey, inserts, fileName, lineNo.toInt());
				} else {
					constructedMsg = getFormattedMsg(msgBundle, msgKey, inserts);
					LOGGER.log(level, constructedMsg, (Object[]) null, fileName, lineNo.toInt());
				}
			}
		} else {
			logNextMsg = true;
		}
		// The message is formatted only for active errors. Text already built for the logger is
		// reused.
		if (isErrorActive(type)) {
			if (constructedMsg == null) {
				constructedMsg = getFormattedMsg(msgBundle, msgKey, inserts);
			}
			raiseFormattedError(type, constructedMsg, fileName, lineNo);
		}
	}

	/**
	 * Raise an error that has been generated into a string already
	 * (may be the output from one of the above formatting msgs)
	 * or an error natively generated with a fixed message.
	 */
	public void raiseError(final int type, final String msg) {
		if (logNextMsg) {
			final Level level = getP8Level(type);
			if(LOGGER.isLoggable(level)) {
				logWithSourceFile(level, msg, (Object[]) null);
			}
		} else {
			logNextMsg = true;
		}
		raiseFormattedError(type, msg, null, new LineNumberReference(0));
	}
	
	//
	// Convert errors into P8 errors
	//
	
	private Level getP8Level(final int type) {
		switch(type) {
		case E_COMPILE_ERROR:
		case E_CORE_ERROR:
		case E_ERROR:
		case E_PARSE:
		case E_RECOVERABLE_ERROR:
		case E_USER_ERROR:
			return SAPILevel.SCRIPT_ERROR;
			
		case E_COMPILE_WARNING:
		case E_CORE_WARNING:
		case E_USER_WARNING:
		case E_WARNING:
			return SAPILevel.SCRIPT_WARNING;

		case E_NOTICE:
		case E_STRICT:
		case E_USER_NOTICE:
		// Unknown types map to SCRIPT_INFO.
		default:
			return SAPILevel.SCRIPT_INFO;
		}
		/*
		 * Level SCRIPT_DEBUG is not included as it is not clear that we even need default mappings to this
		 * level
		 */
	}

	/*
	 * Turn off the output of php error messages.
	 * 
	 * Calls to beginSilence() ... endSilence() surround a call in order to stop error, notice or
	 * warning messages being output from the inner functions. In particular this allows the @ operator
	 * to be implemented (as a prefix to a function call).
	 */
	public void beginSilence() {
		// Only the outermost call saves the level and sets it to 0. Inner calls only raise the
		// depth. If the level is already 0, the saved level is kept and the depth is raised from
		// its current value.
		if(errorReportingLevel != 0) {
			savedErrorReportingLevel = errorReportingLevel;
			errorReportingLevel = 0;
			silentRunning = 1;
		} else {
			++silentRunning;
		}
	}

	/* Turns the error handler back on, restoring the saved error reporting level
	 * only if it is still switched off.
	 */
	public void abortSilence() {
		// This unwinds every level of silence at once, unlike endSilence, which ends one.
		if(silentRunning > 0 && errorReportingLevel == 0) {
			errorReportingLevel = savedErrorReportingLevel;
		}

		/* No errors switch silentRunning off */
		silentRunning = 0;
	}

	/* Ends one level of silence started with beginSilence(), restoring the saved
	 * error reporting level when the outermost level ends.
	 */
	public void endSilence() {
		// The level is restored only when the last level of silence ends and it is still 0. A
		// non-zero level set inside the silence is kept.
		if(silentRunning == 1 && errorReportingLevel == 0) {
			errorReportingLevel = savedErrorReportingLevel;
		}
		
		if(silentRunning > 0) {
			--silentRunning;
		}
	}

	/**
	 * Get the current user error handler.
	 * @return the user error handler or null
	 */
	public PHPCallback getUserPHPErrorHandler() {
		return userPHPErrorHandler;
	}

	/**
	 * Set a new user error handler to be used handling subsequent errors.
	 * The current handler is saved so it can be restored later.
	 * @param newPHPErrorHandler an implementation of the PHPCallback interface
	 * @param newPHPErrorHandlerTypes the error types the handler is interested in
	 */
	public void setUserPHPErrorHandler(final PHPCallback newPHPErrorHandler, final long newPHPErrorHandlerTypes) {
		// The previous handler and its types are pushed even when the handler is null, so a
		// restore brings back "no handler".
		final PreviousHandlers ph = new PreviousHandlers(userPHPErrorHandler, userPHPErrorHandlerTypes);
		previousHandlerStack.push(ph);
		userPHPErrorHandler = newPHPErrorHandler;
		userPHPErrorHandlerTypes = newPHPErrorHandlerTypes;
	}
	
	/**
	 * Restores the previously defined error handler function
	 * that was replaced with set_error_handler().
	 */
	public void restorePreviousUserPHPErrorHandler() {
		// An empty stack leaves the current handler and types as they are.
		if (!previousHandlerStack.isEmpty()) {
			final PreviousHandlers ph = previousHandlerStack.pop();
			userPHPErrorHandler = ph.previousPHPErrorHandler;
			userPHPErrorHandlerTypes = ph.previousPHPErrorHandlerTypes;
		}
	}
	
	/**
	 * Get the user exception handler.
	 * @return the exception handler or null
	 */
	public PHPCallback getExceptionHandler() {
		return userExceptionHandler;
	}
	
	/**
	 * Set a new user exception handler to be used handling subsequent exceptions.
	 * The current handler is saved so it can be restored later.
	 * @param newExceptionHandler an implementation of the PHPCallback interface
	 */
	public void setExceptionHandler(final PHPCallback newExceptionHandler) {
		previousExceptionHandlerStack.push(userExceptionHandler);
		userExceptionHandler = newExceptionHandler;
	}

	/**
	 * Restores the previously defined exception handler function
	 * that was replaced with set_exception_handler().
	 */
	public void restorePreviousExceptionHandler() {
		// Unlike the error handler, an empty stack here clears the exception handler.
		if (!previousExceptionHandlerStack.isEmpty()) {
			userExceptionHandler = previousExceptionHandlerStack.pop();
		}
		else {
			userExceptionHandler = null;
		}
	}

	/**
	 * Configurable Property Routine.
	 * 
	 * Sets the error_reporting property for the current runtime.
	 * 
	 * @param errorLevel the new error reporting level
	 * @param accessLevel the configuration access level of the caller
	 */
	public void setErrorReportingLevel(final int errorLevel, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, ERROR_REPORTING);
		// setIntegerProperty runs the onUpdate handler above, so errorReportingLevel already holds
		// the new value by the next line.
		runtime.getConfigurationService().setIntegerProperty(defaultSection, ERROR_REPORTING, errorLevel, accessLevel);
		
		if (silentRunning == 0) {
			savedErrorReportingLevel = errorReportingLevel;
		}

		// Setting a positive level ends any silence outright, and endSilence calls that follow
		// then do nothing.
		if(errorReportingLevel > 0) {
			silentRunning = 0;
		}					
	}

	public int getErrorReportingLevel() {
		return errorReportingLevel;
	}

	/**
	 * Converts an error type from its integer to its string representation.
	 * @param type the error type
	 * @return the display name of the error type
	 */
	public String errorTypeToString(final int type) {
		switch(type) {
		case E_COMPILE_ERROR:
		case E_CORE_ERROR:
		case E_ERROR:
		case E_USER_ERROR:
			return errorBundle.getString("ErrorTypes.Error");

		case E_COMPILE_WARNING:
		case E_CORE_WARNING:
		case E_USER_WARNING:
		case E_WARNING:
			return errorBundle.getString("ErrorTypes.Warning");

		case E_STRICT:
			return errorBundle.getString("ErrorTypes.Strict");

		case E_RECOVERABLE_ERROR:
			return errorBundle.getString("ErrorTypes.Recoverable");
			
		case E_PARSE:
			return errorBundle.getString("ErrorTypes.Parse");

		case E_NOTICE :
		case E_USER_NOTICE:
			return errorBundle.getString("ErrorTypes.Notice");

		// Any value that is not a single known type, including a combined mask, maps to Unknown.
		default:
			return errorBundle.getString("ErrorTypes.Unknown");
		}
	}

	public HandlingType getErrorHandlingMode() {
		return errorHandlingMode;
	}

	public void setErrorHandlingMode(final HandlingType errorMode, final NameString exceptionClassName) {
		errorHandlingMode = errorMode;
		errorHandlingExceptionClassName = exceptionClassName;

		// Clearing the last-error record stops repeat suppression from matching an error raised
		// under the previous mode.
		lastErrorMessage = null;
		lastfileName = null;
		lastLineNo = new LineNumberReference(0);
		lastType = 0;
	}
	

	/**
	 * Property Getter
	 * @return boolean on or off
	 */
	public boolean isDisplayErrors() {
		return displayErrors;
	}
	
	/**
	 * Property Setter
	 * @param displayErrors boolean on or off
	 * @param accessLevel the configuration access level of the caller
	 */
	public void setDisplayErrors(final boolean displayErrors, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, DISPLAY_ERRORS);
		runtime.getConfigurationService().setBooleanProperty(defaultSection, DISPLAY_ERRORS, displayErrors, accessLevel);
	}

	/**
	 * Getter for the appended error string
	 * @return errorAppendString, the string appended to error messages
	 */
	public String getErrorAppendString() {
		return errorAppendString;
	}

	/**
	 * Setter for the append string on error messages
	 * @param errorAppendString, String the string to append
	 * @param accessLevel the configuration access level of the caller
	 */
	public void setErrorAppendString(final String errorAppendString, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, ERROR_APPEND_STRING);
		runtime.getConfigurationService().setStringProperty(defaultSection, ERROR_APPEND_STRING, errorAppendString, accessLevel);
	}

	/**
	 * Get the 'error_log' filename in use.
	 */
	public String getErrorLog() {
		return errorLog;
	}
	
	/**
	 * Set the 'error_log' filename in use.
	 * @param accessLevel the configuration access level of the caller
	 */
	public void setErrorLog(final String errorLog, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, ERROR_LOG);
		runtime.getConfigurationService().setStringProperty(defaultSection, ERROR_LOG, errorLog, accessLevel);
	}

	/**
	 * Getter for the prepended error string
	 * @return errorPrependString, the string prepended to error messages
	 */
	public String getErrorPrependString() {
		return errorPrependString;
	}

	/**
	 * Setter for the prepend string on error messages
	 * @param errorPrependString, String the string to begin with
	 * @param accessLevel the configuration access level of the caller
	 */
	public void setErrorPrependString(final String errorPrependString, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, ERROR_PREPEND_STRING);
		runtime.getConfigurationService().setStringProperty(defaultSection, ERROR_PREPEND_STRING, errorPrependString, accessLevel);
	}

	public boolean isHtmlErrors() {
		return htmlErrors;
	}

	public void setHtmlErrors(final boolean htmlErrors, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, HTML_ERRORS);
		runtime.getConfigurationService().setBooleanProperty(defaultSection, HTML_ERRORS, htmlErrors, accessLevel);
	}

	public boolean isIgnoreRepeatedErrors() {
		return ignoreRepeatedErrors;
	}

	public void setIgnoreRepeatedErrors(final boolean ignoreRepeatedErrors, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, IGNORE_REPEATED_ERRORS);
		runtime.getConfigurationService().setBooleanProperty(defaultSection, IGNORE_REPEATED_ERRORS, ignoreRepeatedErrors,
				accessLevel);
	}

	public boolean isIgnoreRepeatedSource() {
		return ignoreRepeatedSource;
	}

	public void setIgnoreRepeatedSource(final boolean ignoreRepeatedSource, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, IGNORE_REPEATED_SOURCE);
		runtime.getConfigurationService().setBooleanProperty(defaultSection, IGNORE_REPEATED_SOURCE, ignoreRepeatedSource,
				accessLevel);
	}

	public boolean isLogErrors() {
		return logErrors;
	}

	public void setLogErrors(final boolean logErrors, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, LOG_ERRORS);
		runtime.getConfigurationService().setBooleanProperty(defaultSection, LOG_ERRORS, logErrors, accessLevel);
	}

	public boolean isTrackErrors() {
		return trackErrors;
	}
	
	public void setTrackErrors(final boolean trackErrors, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, TRACK_ERRORS);
		runtime.getConfigurationService().setBooleanProperty(defaultSection, TRACK_ERRORS, trackErrors, accessLevel);
	}

	/**
	 * Get the docref_ext string
	 * @return String external extension appended onto docref
	 */
	public String getDocrefExt() {
		return docrefExt;
	}

	/**
	 * Set the docref_ext string
	 * @param accessLevel the configuration access level of the caller
	 */
	public void setDocrefExt(final String docrefExt, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, DOCREF_EXT);
		runtime.getConfigurationService().setStringProperty(defaultSection, DOCREF_EXT, docrefExt, accessLevel);
	}

	public String getDocrefRoot() {
		return docrefRoot;
	}
	
	/**
	 * Set the docref_root string
	 * @param accessLevel the configuration access level of the caller
	 */
	public void setDocrefRoot(final String docrefRoot, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, DOCREF_ROOT);
		runtime.getConfigurationService().setStringProperty(defaultSection, DOCREF_ROOT, docrefRoot, accessLevel);
	}

	public long getXmlrpcErrorNumber() {
		return xmlrpcErrorNumber;
	}

	public void setXmlrpcErrorNumber(final int xmlrpcErrorNumber, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, XMLRPC_ERROR_NUMBER);
		runtime.getConfigurationService().setIntegerProperty(defaultSection, XMLRPC_ERROR_NUMBER, xmlrpcErrorNumber, accessLevel);
	}

	public boolean isXmlrpcErrors() {
		return xmlrpcErrors;
	}

	public void setXmlrpcErrors(final boolean xmlrpcErrors, final ConfigurationAccess accessLevel) {
		assert runtime.getConfigurationService().isRegistered(defaultSection, XMLRPC_ERRORS);
		runtime.getConfigurationService().setBooleanProperty(defaultSection, XMLRPC_ERRORS, xmlrpcErrors, accessLevel);
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public String getLastfileName() {
		return lastfileName;
	}

	public long getLastLineNo() {
		return lastLineNo.toInt();
	}

	public int getLastType() {
		return lastType;
	}

	public void clear() {
		silentRunning = 0;
		savedErrorReportingLevel = 0;
		errorHandlingMode = HandlingType.Normal;
		errorHandlingExceptionClassName = null;
		userExceptionHandler = null;
		userPHPErrorHandler = null;
		userPHPErrorHandlerTypes = 0;
		lastErrorMessage = null;
		lastfileName = null;
		lastLineNo = new LineNumberReference(0);
		lastType = 0;
		logNextMsg = true;
		previousExceptionHandlerStack.clear();
		previousHandlerStack.clear();
	}

	public void disableLogNextMsg() {
		logNextMsg = false;
	}
	
	boolean isDisplayStartupErrors() {
		return displayStartupErrors;
	}
	
	void setDisplayStartupErrors(boolean displayStartupErrors) {
		this.displayStartupErrors = displayStartupErrors;
	}
}
