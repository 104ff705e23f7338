/*
 * Adapts extensions written in C to the runtime's extension API by loading a native library and
 * routing calls both ways. initExtension registers two trace configuration properties and loads
 * the "loader" and "xapic" native libraries. It then obtains a native thread token, creates the
 * buffer manager, initialises every handler with this instance, and asks native code to start its
 * runtime with a directory list and the module extension names. Afterwards the private native
 * methods are reached through public wrappers that prepend threadToken, and most other public
 * methods delegate one-to-one to a handler. threadToken stays zero until initialisation succeeds;
 * the lifecycle callbacks skip native work while it is zero, but the plain wrappers do not check
 * it.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.sapi.SAPICallbacks;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.LocaleService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.XAPIExtensionType;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * XAPI Adaptor for extensions written in C
 */
@XAPIExtension("XAPIC Adaptor")
public final class XAPICLibrary extends ExtensionBaseImpl {

	/*
	 * XAPI C specific API handlers
	 */
	private final XAPICResourceHandler resourceHandler;
	/**
	 * Like every handler field below, this is created in the constructor but only becomes usable
	 * after initExtension has called its initHandler with the runtime services and this library.
	 */
	private final XAPICStreamHandler streamHandler;
	private final XAPICFileHandler fileHandler;
	
	/**
	 * Zero means the native environment has not been set up. initExtension sets it once from
	 * initialize_thread and throws if the result is zero. Every native wrapper passes it as the
	 * first argument, and isNativeLibraryAvailable, dispose, onStartRequest, onEndRequest and
	 * updateXAPICTraceEnabled all test it against zero.
	 */
	private long threadToken = 0;	/* Pointer to thread specific information */
	
	/**
	 * Stays null until initExtension has obtained a non-zero thread token; the manager is then
	 * built with a reference back to this library.
	 */
	private XAPICBufferManager bufferManager = null;

	private final XAPICArrayHandler arrayHandler;
	private final XAPICClassHandler classHandler;
	private final XAPICObjectHandler objectHandler;
	private final XAPICArgumentHandler argumentHandler;
	private final XAPICErrorHandler errorHandler;
	private final XAPICConfigurationHandler configurationHandler;
	private final XAPICInfoHandler infoHandler;
	private final XAPICOutputHandler outputHandler;
	/**
	 * Receives the generic traffic: method and function call routing, extension, function and
	 * constant registration, user function calls and script evaluation.
	 */
	private final XAPICHandler handler;

	
	/* Tracing capabilities */
	private final XAPICTraceHandler traceHandler;	/* Logging and tracing utils */

	/* Native Library Name */
	public static final String XAPIC_NATIVE_LIBRARY = "xapic";
	
	/* Platform Directory Separator */
	public static final String WINDOWS_FILE_SEPERATOR = "\\";
	/**
	 * appendTrailingSeperator accepts a path ending in either this or the Windows separator as
	 * already terminated, whatever the current platform is.
	 */
	public static final String LINUX_FILE_SEPERATOR = "/";
	
	
	/* Logging */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/* Configuration defaults and strings */
	private boolean xapicTraceEnabled = false;			/* Tracing enabled flag */
	/**
	 * Set by the update handler registered for p8.xapic_trace_filename, and null when that
	 * property is unset. xapicTraceEnabled above is set by the p8.xapic_trace_enabled handler and
	 * is handed to initialize_thread in initExtension.
	 */
	private String xapicTraceFilename = null;			/* The name of the xapic trace file */

	/**
	 * Only builds the handler objects; no native code is touched here, so the instance is inert
	 * until initExtension runs.
	 */
	public XAPICLibrary() {
		// Initialize all the handlers
		resourceHandler = new XAPICResourceHandler();
		streamHandler = new XAPICStreamHandler();
		fileHandler = new XAPICFileHandler();
		arrayHandler = new XAPICArrayHandler();
		classHandler = new XAPICClassHandler();
		objectHandler = new XAPICObjectHandler();
		argumentHandler = new XAPICArgumentHandler();
		errorHandler = new XAPICErrorHandler();
		configurationHandler = new XAPICConfigurationHandler();
		infoHandler = new XAPICInfoHandler();
		outputHandler = new XAPICOutputHandler();
		handler = new XAPICHandler();
		traceHandler = new XAPICTraceHandler();
	}
	
	/**
	 * Returns null when called before initExtension has created the manager.
	 */
	public XAPICBufferManager getBufferManager() {
		return bufferManager;
	}

	/**
	 * A non-zero token implies both that loadNativeLibrary succeeded and that initialize_thread
	 * succeeded, because initExtension throws on either failure before the token is stored.
	 */
	public boolean isNativeLibraryAvailable() {
		return threadToken != 0;
	}

	private native boolean call_extension_info_function(long threadToken, int extensionID, Object buffer);
	/**
	 * Native code fills the caller's buffer. The same buffer object is returned on success and
	 * null on failure, so callers can tell the two cases apart without a separate flag.
	 */
	public StringBuffer callExtensionInfoFunction(int extensionID, StringBuffer buffer) {
		if ( call_extension_info_function(threadToken, extensionID, buffer) ) {
			return buffer;
		}
		return null;
	}

	private native Object call_extension_function(long threadToken, int functionId, int argCount, 
			int direct_buffer_id, Object context, boolean returnValueRedundant, Object thisObj);
	/**
	 * Straight pass-through; argument counts, the direct buffer id and the context are interpreted
	 * only on the native side.
	 */
	public Object callExtensionFunction(int functionId, int argCount, 
			int direct_buffer_id, Object context, boolean returnValueRedundant, Object thisObj) {
		return call_extension_function(threadToken, functionId, argCount, direct_buffer_id, context, returnValueRedundant, thisObj);
	}

	private native long object_instantiate(long threadToken, int xapicClassId, XAPIObject objectInstance);
	/**
	 * The returned long is a native handle to the created C object; objectDestroy and
	 * getXAPICObjectHandlers take that handle back.
	 */
	public long objectInstantiate(int xapicClassId, XAPIObject objectInstance) {
		return object_instantiate(threadToken, xapicClassId, objectInstance);
	}

	private native int get_XAPICObject_handlers(long threadToken, long xapicObject);
	public int getXAPICObjectHandlers(long xapicObject) {
		return get_XAPICObject_handlers(threadToken,xapicObject);
	}

	private native void object_destroy(long threadToken, long xapicObject);
	public void objectDestroy(long xapicObject) {
		object_destroy(threadToken,xapicObject);
	}

	private native long clone_object(long threadToken, XAPIObject srcObj);
	/**
	 * The object handlers from here down to castObjectRouter are thin wrappers that add the thread
	 * token, so their results and failure values are whatever the native side returns.
	 */
	public long cloneObjectRouter(XAPIObject srcObj) {
		return clone_object(threadToken, srcObj);
	}

	private native int compare_objects(long threadToken, XAPIObject firstObject, XAPIObject secondObject);
	public int compareObjectsRouter(XAPIObject firstObject, XAPIObject secondObject) {
		return compare_objects(threadToken, firstObject, secondObject);
	}
	
	private native long count_elements(long threadToken,XAPIObject objectInstance);
	public long countElementsRouter(XAPIObject objectInstance) {
		return count_elements(threadToken,objectInstance);
	}
	
	private native Object read_property(long threadToken, XAPIObject object, byte[] field, boolean requireWritable);
	/**
	 * Property names travel as raw bytes. requireWritable is forwarded so native code can decide
	 * whether a writable reference is needed.
	 */
	public Object getFieldRouter(XAPIObject object, byte[] field, boolean requireWritable) {
		return read_property(threadToken, object, field, requireWritable);
	}

	private native Object get_properties(long threadToken, XAPIObject objectInstance);
	public Object[] getPropertiesRouter(XAPIObject objectInstance) {
		// Native code returns a plain Object. null passes through unchanged. Any other value must
		// be an Object[]; the assert checks this only when assertions are enabled, and otherwise a
		// wrong type surfaces as a ClassCastException on the cast.
		Object rv = get_properties(threadToken, objectInstance);
		if (rv != null) {
			assert (rv instanceof Object[]) : "unexpected return type from get_properties native method: " + rv.getClass();
			return (Object[])rv;
		}
		return null;
	}
	
	private native void write_property(long threadToken, XAPIObject object, byte[] fieldName, Object fieldValue);
	public void setFieldRouter(XAPIObject object, byte[] fieldName, Object fieldValue) {
		write_property(threadToken, object, fieldName, fieldValue);
	}

	private native boolean has_property(long threadToken, XAPIObject object, byte[] fieldName, int check_type);
	/**
	 * check_type is forwarded untouched; its meaning is defined by the native side.
	 */
	public boolean isFieldSetRouter(XAPIObject object, byte[] fieldName, int check_type) {
		return has_property(threadToken, object, fieldName, check_type);
	}

	private native void unset_property(long threadToken, XAPIObject object, byte[] fieldName);
	public void unsetFieldRouter(XAPIObject object, byte[] fieldName) {
		unset_property(threadToken, object, fieldName);
	}

	private native Object read_dimension(long threadToken, XAPIObject object, Object index, boolean requireWritable);
	/**
	 * The dimension wrappers mirror the property wrappers but take an arbitrary Object index
	 * instead of a byte[] name.
	 */
	public Object readDimensionRouter(XAPIObject object, Object index, boolean requireWritable){
		return read_dimension(threadToken, object, index, requireWritable);
	}

	private native void write_dimension(long threadToken, XAPIObject object, Object index, Object fieldValue);
	public void writeDimensionRouter(XAPIObject object, Object index, Object fieldValue){
		write_dimension(threadToken, object, index, fieldValue);
	}

	private native boolean has_dimension(long threadToken, XAPIObject object, Object index, boolean ensureTrue);
	public boolean hasDimensionRouter(XAPIObject object, Object index, boolean ensureTrue) {
		return has_dimension(threadToken, object, index, ensureTrue);
	}

	private native void unset_dimension(long threadToken, XAPIObject object, Object index);
	public void unsetDimensionRouter(XAPIObject object, Object index) {
		unset_dimension(threadToken, object, index);
	}

	private  native Object cast_object(long threadToken, XAPIObject object, int xtype);
	/**
	 * xtype selects the target type for the native cast and is not validated here.
	 */
	public Object castObjectRouter(XAPIObject object, int xtype){
		return cast_object(threadToken, object, xtype);
	}
	
	private  native int new_direct_buffer(long threadToken, ByteBuffer buffer, int capacity);
	public int newDirectBuffer (ByteBuffer buffer, int capacity)  {
		// Registers a direct ByteBuffer of the given capacity with native code and returns the
		// integer id it assigns.
		return new_direct_buffer(threadToken, buffer, capacity);
	}
	
	
	/**
	 * Returns the thread token, or zero on failure; initExtension turns a zero into a
	 * CannotAllocateNativeEnvironment exception.
	 */
	private native long initialize_thread(boolean traceEnabled);

	/**
	 * Only buildZosTranslationTables calls this, after both 256-entry tables have been built.
	 */
	private native void initialize_zos_translation_tables(byte[] ebcdic_to_ascii, byte[] ascii_to_ebcdic);	/* zOS only */

	private native boolean initialize_runtime(long threadToken,					/* Native thread id  */
			String[] directories, int numDirectories,		/* Array of directories to search */
			String[] extensions, int numExtensions,			/* Array of extensions to load */
			String libPath);
	
	/**
	 * numDirectories and numExtensions are passed separately from the arrays. initExtension
	 * supplies each array's own length.
	 */
	public boolean initializeRuntime(String[] directories, int numDirectories, /* Array of directories to search */
			String[] extensions, int numExtensions,			/* Array of extensions to load */
			String libPath) 								/* Search path of all directories */
	{
		//Synchronize on the class object
		synchronized(this.getClass()) {
			// The lock is the Class object, which is shared by every instance. Runtime start,
			// runtime shutdown and native library loading are therefore serialised across all
			// libraries in the process, not just within this one.
			return initialize_runtime(threadToken, directories, numDirectories, extensions, numExtensions, libPath);
		}
	}

	private native int shutdown_runtime(long threadToken);
	
	public void shutdownRuntime() {
		//Synchronize on the class object
		synchronized(this.getClass()) {
			// The native shutdown reports how many bytes were still allocated. Only a positive
			// count is logged, together with the current thread id; zero or a negative value is
			// ignored.
			int bytesLeaked = shutdown_runtime(threadToken);
			if (bytesLeaked > 0) {
				long threadID = Thread.currentThread().getId();
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					Object[] inserts = new Object[] { threadID, bytesLeaked };
					LOGGER.log(SAPILevel.DEBUG, "3515", inserts);
				}
			}
		}
	}

	private native void broadcast_request_start(long threadToken);
	
	public void broadcastRequestStart() {
		// The request-start and request-end broadcasts are plain forwards; onStartRequest and
		// onEndRequest call them only while the thread token is non-zero.
		broadcast_request_start(threadToken);
	}

	private native void broadcast_request_end(long threadToken);
	
	public void broadcastRequestEnd() {
		broadcast_request_end(threadToken);
	}
	
	
	/**
	 * Takes an already encoded directory and library name and reports success. On failure getError
	 * below returns the native error text as bytes, or null.
	 */
	private native boolean loadLibrary(byte[] directory, byte[] library_name);

	private native byte[] getError();

	/**
	 * Loads "loader" through the standard JVM mechanism, then tries the xapic library in each
	 * directory of a combined search path. The path lists xapic.library.path first and
	 * java.library.path second. Example on a ':' platform: "/opt/x" and "/usr/lib" become
	 * "/opt/x:/usr/lib"; "/opt/x:" plus "/usr/lib" also becomes "/opt/x:/usr/lib", since no extra
	 * separator is added. If either property is missing the other is used alone. An
	 * UnsatisfiedLinkError is logged and rethrown as NativeLibraryNotAvailable.
	 */
	public void loadNativeLibrary(RuntimeServices runtimeServices, String libraryName) {
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			LOGGER.log(SAPILevel.DEBUG, "4067");
		}
		
		boolean libraryLoaded = false;
		
		// Uses the same class-level lock as runtime start and shutdown, so library loading cannot
		// interleave with them in another instance.
		synchronized (this.getClass()) {
			try {
				/* First load our library loader */

				System.loadLibrary("loader");
				if (LOGGER.isLoggable(SAPILevel.INFO)) {
					LOGGER.log(SAPILevel.INFO, "5594");
				}
				
				/* Retrieve list of paths to check for the xapic Native Library */
				String xapicPaths = System.getProperty("xapic.library.path");
				String javaPaths  = System.getProperty("java.library.path");
		 		
		 		// Stays null only when neither system property is set; in that case no attempt is
		 		// made and the exception after the lock is thrown.
		 		String libraryPaths = null;
				if (xapicPaths != null) {
					if (javaPaths != null) {
						if (!xapicPaths.endsWith(File.pathSeparator)) {
							libraryPaths = xapicPaths + File.pathSeparator + javaPaths;
						} else {
							libraryPaths = xapicPaths + javaPaths;
						}
					} else {
						libraryPaths = xapicPaths;
					}
				} else {
					libraryPaths = javaPaths;
				}
				
				if (libraryPaths != null) {
					/* Try each path in turn until the library loads. */
					String[] splitPaths = libraryPaths.split(File.pathSeparator);
					for (String path : splitPaths) {	
						// The assignment inside the condition records each attempt's result. When
						// the loop breaks on success the flag stays true; when every path fails it
						// ends false and triggers the exception below.
						if (libraryLoaded = loadLibrary(encodeForFileSystem(path), encodeForFileSystem(libraryName))) {
							if (LOGGER.isLoggable(SAPILevel.INFO)) {
								Object[] inserts = new Object[] {threadToken};
								LOGGER.log(SAPILevel.INFO, "4068", inserts);
							}								
							/* Load native encoding information */
							if (LibraryUtils.isZos()) {
								buildZosTranslationTables(runtimeServices);
							}
							break;
						} 
						// Reached only after a failed attempt. Each failing directory produces its
						// own warning before the next directory is tried.
						byte[] error = getError();
						// A null error from native code becomes an empty message rather than a
						// NullPointerException.
						String msg = (null != error) ? XAPICLibrary.decodeFromLocale(error) : "";
						if (LOGGER.isLoggable(SAPILevel.WARNING)) {
							Object[] inserts = new Object[] {	path + "(" + libraryName + ")",
																msg };
							LOGGER.log(SAPILevel.WARNING, "5593", inserts);
						}
					}
				}
			} catch (UnsatisfiedLinkError linkError) {
				if (LOGGER.isLoggable(SAPILevel.WARNING)) {
					Object[] inserts = new Object[] { linkError.getMessage() };
					LOGGER.log(SAPILevel.WARNING, "5586", inserts);
				}
				throw new XAPIException(XAPIExceptionCode.NativeLibraryNotAvailable, linkError.getMessage());
			}
		}
		
		// Checked outside the lock. It covers both "no path configured" and "every path failed".
		if (!libraryLoaded) {
			throw new XAPIException(XAPIExceptionCode.NativeLibraryNotAvailable, "Failed to load or find " + libraryName);		
		}
	}
	
    /** Build zOS translation tables. */
    void buildZosTranslationTables(RuntimeServices runtimeServices) {    	
      	// Each table has 256 entries and is indexed by a byte value. Example: entry i of
      	// ascii_to_ebcdic holds the CP1047 byte for the character whose ISO-8859-1 code is i, and
      	// ebcdic_to_ascii holds the reverse mapping.
      	byte[] asciiBuffer = new byte[256];
    	byte[] ascii_to_ebcdic = null;
    	byte[] ebcdic_to_ascii = null;
    	
    	// Callers must only call this on z/OS; the check is enforced only when assertions are
    	// enabled.
    	assert LibraryUtils.isZos();

    	final String ebcdicEncoding = "CP1047";

    	/* Build ascii buffer */
    	for (int i = 0; i<256; i++) {
    		// Identity input: byte i at index i. Decoding and then encoding this input yields a
    		// lookup table indexed by source byte value.
    		asciiBuffer[i] = (byte)i;
    	}

    	/* Setup native ascii/input */
    	Charset ascii = Charset.forName("ISO8859-1");
    	final CharsetDecoder asciiDecoder = ascii.newDecoder();
    	// REPLACE on both error kinds makes bytes without a mapping come out as substitution
    	// characters rather than raising an exception, so every one of the 256 positions receives
    	// a value.
    	asciiDecoder.onMalformedInput(CodingErrorAction.REPLACE);
    	asciiDecoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
 	
    	final CharsetEncoder asciiEncoder = ascii.newEncoder();
    	asciiEncoder.onMalformedInput(CodingErrorAction.REPLACE);
    	asciiEncoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

    	/* Setup ibm1047 */
    	Charset ibm1047 = Charset.forName(ebcdicEncoding);
    	final CharsetDecoder ibm1047Decoder = ibm1047.newDecoder();
    	ibm1047Decoder.onMalformedInput(CodingErrorAction.REPLACE);
    	ibm1047Decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
 	
    	final CharsetEncoder ibm1047Encoder = ibm1047.newEncoder();
    	ibm1047Encoder.onMalformedInput(CodingErrorAction.REPLACE);
    	ibm1047Encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

    	try {
        	/* Encode and decode tables */
           	ebcdic_to_ascii = asciiEncoder.encode(ibm1047Decoder.decode(ByteBuffer.wrap(asciiBuffer))).array();
           	ascii_to_ebcdic = ibm1047Encoder.encode(asciiDecoder.decode(ByteBuffer.wrap(asciiBuffer))).array();    		
    	} catch (CharacterCodingException ccx) {
    	}

    	// When assertions are enabled, these confirm that both tables exist and have exactly one
    	// entry per byte value before they are handed to native code.
    	assert (null != ebcdic_to_ascii && ebcdic_to_ascii.length == 256);
    	assert (null != ascii_to_ebcdic && ascii_to_ebcdic.length == 256);
    	
    	initialize_zos_translation_tables(ebcdic_to_ascii, ascii_to_ebcdic);
    }
    
    /**
     * The order matters. The properties are registered before the native thread is created, so
     * initialize_thread receives the current xapicTraceEnabled value. The library must be loaded
     * before any native call. The buffer manager and handlers need the non-zero token. The native
     * runtime is started last, with the directory list and module names.
     */
    public void initExtension(RuntimeServices runtimeServices) {

    	// Lets the base class record the runtime services first; getRuntimeServices, used by the
    	// handlers and helpers, depends on it.
    	super.initExtension(runtimeServices);

    	// Register configuration properties for this libary
		registerConfigurationProperties(runtimeServices);

		/* Load XAPIC native library. */
		loadNativeLibrary(runtimeServices, XAPIC_NATIVE_LIBRARY);

		/* Build multithreading data token */
		threadToken = initialize_thread(xapicTraceEnabled);
		// A zero token means no native environment; throwing here stops every handler and the
		// runtime start below from running against an unusable token.
		if (0 == threadToken) {
			throw new XAPIException(XAPIExceptionCode.CannotAllocateNativeEnvironment);
		}

		/* Create the buffer manager. */
		bufferManager = new XAPICBufferManager(this);

		// Handlers are initialised in a fixed order, each receiving the runtime services and this
		// library. Any handler that calls back into this class during init sees the buffer manager
		// already set.
		resourceHandler.initHandler(runtimeServices, this);
		streamHandler.initHandler(runtimeServices, this);
		fileHandler.initHandler(runtimeServices, this);
		argumentHandler.initHandler(runtimeServices, this);
		arrayHandler.initHandler(runtimeServices, this);
		classHandler.initHandler(runtimeServices, this);
		objectHandler.initHandler(runtimeServices, this);
		errorHandler.initHandler(runtimeServices, this);
		traceHandler.initHandler(runtimeServices, this);
		infoHandler.initHandler(runtimeServices, this);
		outputHandler.initHandler(runtimeServices, this);
		configurationHandler.initHandler(runtimeServices, this);
		handler.initHandler(runtimeServices, this);

		ConfigurationService configSvc = runtimeServices.getConfigurationService(); 
		// Only module-type extensions are passed to the native runtime for loading.
		String[] extensions = configSvc.getExtensionNames(XAPIExtensionType.Module);
		
		String[] directories = null;
		
		/* Ask Configuration Service for Extensions Directory */
		LinkedHashSet<String>  dirList = new LinkedHashSet<String>();

		String extensionDir = configSvc.getExtensionDirectoryPath();
		if (null != extensionDir) {
			dirList.add(appendTrailingSeperator(extensionDir));
		}

		/* Add Contents of library search path to the directory list */ 
		String jlp = System.getProperty("java.library.path");
		if (null != jlp) {
			String pathSeparator = File.pathSeparator;
			// StringTokenizer skips empty tokens, so runs of separators in java.library.path add
			// no blank directory here. The split used in loadNativeLibrary does keep empty
			// entries.
			StringTokenizer st = new StringTokenizer(jlp, pathSeparator);
			while (st.hasMoreTokens()) {
				dirList.add(appendTrailingSeperator(st.nextToken()));
			}
		}
		
		directories = dirList.toArray(new String[0]);  //We need to pass in 0 since it will allocate a new array for us
		// Every directory is followed by a path separator, trailing one included. Example:
		// ["/ext/", "/lib/"] becomes "/ext/:/lib/:" on a ':' platform.
		StringBuilder fullSearchPath = new StringBuilder("");

	    for(String dir : directories){
	    	fullSearchPath.append(dir + File.pathSeparator);

       }

		// A false result from the native runtime start is only logged at debug level;
		// initExtension still returns normally.
		if(!initializeRuntime(directories, directories.length, extensions, extensions.length, fullSearchPath.toString())) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "3517");
			}
		}
	}
	
	private void registerConfigurationProperties(RuntimeServices runtimeServices) {
		ConfigurationService cs = runtimeServices.getConfigurationService();
		//register p8.xapic_trace_enabled
		
		final String defaultSection = cs.getDefaultSectionName();

		ConfigurationDisplayHandler booleanHandler = cs.getConfigurationDisplayBooleanHandler();
		
		final XAPIExtension extensionAnnotation = getClass().getAnnotation(XAPIExtension.class);
		// Requires the @XAPIExtension annotation on this class; its value is the key used for the
		// extension id lookup.
		final int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());

		cs.registerBooleanProperty(
			defaultSection,
			"p8.xapic_trace_enabled",
			false,
			extensionId, 
			ConfigurationAccess.ALL,
			new ConfigurationUpdateHandler() {
				@Override
				public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue,
						Object userData, ConfigurationStage stage) 
				{
					// userData is this library, passed as the last argument of
					// registerBooleanProperty, so the cast always targets this class.
					XAPICLibrary xapicLibrary = (XAPICLibrary) userData;
					// Reads the stored boolean back from the service rather than parsing
					// propertyValue. It then pushes the new state to native code, which has no
					// effect until the thread token exists.
					xapicTraceEnabled = cs.getBooleanProperty(defaultSection, propertyName);
					if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
						Object[] inserts = new Object[] { xapicTraceEnabled };
						LOGGER.log(SAPILevel.DEBUG, "3518", inserts);
					}
					xapicLibrary.updateXAPICTraceEnabled();
					return true;
				}
			},
			booleanHandler, 
			this
		);
		
		//register p8.xapic_trace_filename
		cs.registerStringProperty(
			defaultSection,
			"p8.xapic_trace_filename",
			null,
			extensionId,
			false,
			ConfigurationAccess.ALL,
			new ConfigurationUpdateHandler() {
				// There is no display handler and no user data for this property, so the callback
				// relies only on its arguments and the enclosing instance.
				@Override
				public boolean onUpdate(ConfigurationService cs,
						String propertyName, String propertyValue,
						Object userData, ConfigurationStage stage) 
				{
					// Stores the raw value, null included, and does not contact native code. A new
					// filename reaches native code the next time updateXAPICTraceEnabled runs, for
					// example after the enabled flag changes.
					xapicTraceFilename = propertyValue;
					if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
						// A null filename is logged as an empty quoted string.
						String quotedValue = "\"" + (xapicTraceFilename == null ? "" : propertyValue) + "\"";
						Object[] inserts = new Object[] { quotedValue };
						LOGGER.log(SAPILevel.DEBUG, "3519", inserts);
					}
					return true;
				}
			},
			null,
			null
		);
	}
	
	private native void update_XAPIC_trace_enabled(long threadToken, boolean xapicTraceEnabled, byte[] xapicTraceFilenameBytes);
	
	/**
	 * Does nothing before initExtension has a token. Otherwise it sends both the flag and the
	 * filename, encoded through the runtime's environment service.
	 */
	public void updateXAPICTraceEnabled() {
		if(0 != threadToken ) {
			update_XAPIC_trace_enabled(threadToken, xapicTraceEnabled, getRuntimeServices().getEnvironmentService().encodeString(xapicTraceFilename));
		}
	}
	
	public void filterSuperGlobal(byte[] superGlobalName) {
	}
	
	/**
	 * Appends the platform separator only when the path ends in neither '/' nor '\'. Examples:
	 * "/usr/lib" becomes "/usr/lib/" on Unix, "C:\ext\" is unchanged, and null returns null.
	 */
	private String appendTrailingSeperator(String path) {
		if (null != path) {
			if (!path.endsWith(WINDOWS_FILE_SEPERATOR) && !path.endsWith(LINUX_FILE_SEPERATOR)) {
				path = path.concat(File.separator);
			}
			return path;
		} 
		return null;
	}
	
	
	/**
	 * Dispose the extension and shut down the native runtime.
	 */
	public void dispose() {
		// The base class is disposed first. The native runtime is shut down only if a thread token
		// was ever obtained, so disposing after a failed initExtension makes no native call.
		super.dispose();

		// Shutdown Native Interface components
		if (threadToken != 0) {
			shutdownRuntime();
		}
	}

	/**
	 * The base class handles the request first; native components are notified only while a token
	 * exists.
	 */
	public void onStartRequest() {
		super.onStartRequest();

		// Notify Native Interface components of request start
		if (threadToken != 0) {
			broadcastRequestStart();
		}
	}

	/**
	 * Same shape as onStartRequest: base class first, native broadcast only with a token.
	 */
	public void onEndRequest() {
		super.onEndRequest();

		// Notify Native Interface components of request end
		if (threadToken != 0) {
			broadcastRequestEnd();
		}
	}

	
	/*
	 * Native API to C XAPI
	 */

	/*
	 * Configuration stuff
	 */
	
	/**
	 * Get the xapic trace filename that is configured.
	 * @return the encoded filename, or null if none is configured
	 */
	public byte[] getXAPICTraceFilename() {
		// Returns null for an unset filename. Otherwise it uses the same environment-service
		// encoding that updateXAPICTraceEnabled sends to native code.
		if (null == xapicTraceFilename) {
			return null;
		}
		return getRuntimeServices().getEnvironmentService().encodeString(xapicTraceFilename);
	}

	/**
	 * Uses the runtime environment's encoding, unlike getPlatformBytes and encodeForFileSystem,
	 * which choose a charset per platform.
	 */
	public byte[] getRuntimeBytes(String str){
		return getRuntimeServices().getEnvironmentService().encodeString(str);
	}

	/**
	 * Translate a string to its representation on the native platform.
	 * 
	 * @param str the string to convert
	 * @return the native byte buffer
	 */
	public byte[] getPlatformBytes(String str) {
		// On z/OS it encodes with the ASCII encoding that LibraryUtils reports, and on Mac with
		// UTF-8. Any other platform, or any exception from getBytes, falls back to the JVM default
		// charset.
		try {
			if (LibraryUtils.isZos()) {
				return str.getBytes(LibraryUtils.getZosAsciiEncoding());
			} else if (LibraryUtils.isMac()) {
				return str.getBytes("UTF-8");
			}
		} catch (Exception ignored) {			
		}
		
		/* Default to platform conversion */
		return str.getBytes();
	}

	/**
	 * This and the following registration, call and script methods forward unchanged to the
	 * generic handler, which owns their logic.
	 */
	public void methodCallRouter(RuntimeContext runtimeContext, int methodId, Object thisPtr) {
		handler.methodCallRouter(runtimeContext, methodId, thisPtr);
	}
	
	public void functionCallRouter(RuntimeContext runtimeContext, int functionId) {
		handler.functionCallRouter(runtimeContext, functionId);
	}

	public int registerExtension(byte[] extensionNameBytes, Object[] dependencies, int[] dependencyTypes) {
		return handler.registerExtension(extensionNameBytes, dependencies, dependencyTypes);
	}

	/**
	 * Registers a native function with the runtime.
	 */
	public void registerFunction(byte[] function, int extensionId, int functionId,
			int requiredArgs, boolean passRestByRef, boolean writesCallersLocals,
			Object[] argNames, Object[] classNames, boolean[] argPassByRef,
			boolean[] argAllowNull, int count) 
	{
		handler.registerFunction(function, extensionId, functionId,
			requiredArgs, passRestByRef, writesCallersLocals,
			argNames, classNames, argPassByRef,
			argAllowNull, count);
	}

	public void registerLongConstant(byte[] constantNameBytes, long value, int extensionId) {
		handler.registerLongConstant(constantNameBytes, value, extensionId);
	}

	public void registerDoubleConstant(byte[] constantNameBytes, double value, int extensionId) {
		handler.registerDoubleConstant(constantNameBytes, value, extensionId);
	}

	public void registerStringConstant(byte[] constantNameBytes, byte[] value, int extensionId) {
		handler.registerStringConstant(constantNameBytes, value, extensionId);
	}

	public Object callUserFunction(Object object, Object functionName, Object[] arguments) {
		return handler.callUserFunction(object, functionName, arguments);
	}

	public Object evaluateScript(byte[] script, boolean quiet, byte[] msg_suffix) {
		return handler.evaluateScript(script, quiet, msg_suffix);
	}

	public byte[] getCurrentStatement() {
		return handler.getCurrentStatement();
	}

	/*
	 * xapic File API's
	 */
	
	private native Object get_stat_information(long threadToken, byte[] fileNameBytes, boolean linkStatus);
	/**
	 * File names are encoded with encodeForFileSystem before crossing to native code. The native
	 * result is cast, so a null result is passed through as null.
	 */
	public StatInformation getStatInformation(String fileName, boolean linkStatus) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		return (StatInformation) get_stat_information(threadToken, fileNameBytes, linkStatus);
	}

	private native boolean check_file_access(long threadToken, byte[] fileNameBytes, int mode);
	/**
	 * The file wrappers down to getDiskFreeSpace share one pattern: encode each name for the file
	 * system, then forward it with the thread token. Modes, flags and return values are
	 * interpreted by native code.
	 */
	public boolean checkFileAccess(String fileName, int mode) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		return check_file_access(threadToken, fileNameBytes, mode);
	}

	private native boolean change_mode(long threadToken, byte[] fileNameBytes, int mode);
	public boolean changeMode(String fileName, int mode) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		return change_mode(threadToken, fileNameBytes, mode);
	}

	private native boolean change_owner(long threadToken, byte[] fileNameBytes, long owner, long group);
	public boolean changeOwner(String fileName, long owner, long group) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		return change_owner(threadToken, fileNameBytes, owner, group);
	}

	private native boolean create_link(long threadToken, byte[] oldFileNameBytes, byte[] newFileNameBytes, boolean symbolicLink);
	public boolean createLink(String oldFileName, String newFileName, boolean symbolicLink) {
		// The new name is encoded before the old one, but native code receives the old name first,
		// matching the parameter order.
		byte[] newFileNameBytes = encodeForFileSystem(newFileName);
		byte[] oldFileNameBytes = encodeForFileSystem(oldFileName);
		return create_link(threadToken, oldFileNameBytes, newFileNameBytes, symbolicLink);
	}

	private native byte[] read_link(long threadToken, byte[] linkNameBytes);
	public String readLink(String fileName) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		byte[] link = read_link(threadToken, fileNameBytes);
		// A null result from native code stays null; otherwise the bytes are decoded with the
		// file-system rules used for encoding.
		return (link != null) ? decodeFromFileSystem(link) : null;
	}

	private native boolean create_directory(long threadToken, byte[] fileNameBytes, int mode);
	public boolean createDirectory(String fileName, int mode) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		return create_directory(threadToken, fileNameBytes, mode);
	}

	private native boolean remove_directory(long threadToken, byte[] fileNameBytes);
	public boolean removeDirectory(String fileName) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		return remove_directory(threadToken, fileNameBytes);
	}

	private native boolean unlink_file(long threadToken, byte[] fileNameBytes);
	public boolean unlinkFile(String fileName) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		return unlink_file(threadToken, fileNameBytes);
	}

	private native int rename_file(long threadToken, byte[] oldFileNameBytes, byte[] newFileNameBytes);
	/**
	 * Returns the native integer status as is, unlike the boolean file operations.
	 */
	public int renameFile(String oldFileName, String newFileName) {
		byte[] oldFileNameBytes = encodeForFileSystem(oldFileName);
		byte[] newFileNameBytes = encodeForFileSystem(newFileName);
		return rename_file(threadToken, oldFileNameBytes, newFileNameBytes);
	}
	
	private native int change_umask(long threadToken, int mask);
	public int changeUMask(int mode) {
		return change_umask(threadToken, mode);
	}

	private native boolean call_glob(long threadToken, byte[] patternBytes, int flags, Object result);
	/**
	 * Native code writes the matches into the supplied result object; the boolean only reports
	 * success.
	 */
	public boolean callGlob(String pattern, int flags, XAPICGlobResults result) {
		byte[] patternBytes = encodeForFileSystem(pattern);
		return call_glob(threadToken, patternBytes, flags, result);
	}

	private native double disk_free_space(long threadToken, byte[] pathBytes);
	public double getDiskFreeSpace(String path) {
		byte[] pathBytes = encodeForFileSystem(path);
		return disk_free_space(threadToken, pathBytes);
	}	

	/*
	 * xapic File Functions 
	 * 
	 * See XAPICFileHandler
	 */
	public Object createStatInformation(
			long access_mode_flags, long fileNode, long device,
			long numberLinks, long fileOwnerUser,
			long fileOwnerGroup, long fileSize,
			long specialDevice, long blocksAllocated,
			long blockSize, long lastAccessedTime,
			long lastModifiedTime, long lastChangedTime,
			boolean isFile, boolean isDirectory, boolean isLink,
			boolean isChr, boolean isBlk, boolean isSock, boolean isFifo,
			long filetype) 
	{
		// Builds the stat object through the file handler, so native stat results and Java-side
		// stat results share one construction path.
		return fileHandler.createStatInformation(access_mode_flags, fileNode, device, numberLinks, 
				fileOwnerUser, fileOwnerGroup, fileSize, 
				specialDevice, blocksAllocated, blockSize, 
				lastAccessedTime, lastModifiedTime, lastChangedTime, 
				isFile, isDirectory, isLink, isChr, isBlk, isSock, isFifo, filetype);
	}
	
	public boolean checkAgainstBaseDirectoryPaths(byte[] striped_filename, boolean emit_warnings) {
		return fileHandler.checkAgainstBaseDirectoryPaths(striped_filename, emit_warnings);
	}

	public byte[] createTemporaryFile(byte[] dir, byte[] prefix) {
		return fileHandler.createTemporaryFile(dir, prefix);
	}

	public byte[] getCurrentWorkingDirectory() {
		return fileHandler.getCurrentWorkingDirectory();
	}

	public byte[] getAbsolutePath(byte[] path, boolean pathMustExist, boolean expandLinks) {
		return fileHandler.getAbsolutePath(path, pathMustExist, expandLinks);
	}

	private native boolean set_file_times(long threadToken, byte[] fileNameBytes, boolean setLastModifiedTime, int lastModifiedTime, boolean setLastAccessTime, int lastAccessTime);
	public boolean setFileTimes(String fileName, boolean setLastModifiedTime, int lastModifiedTime, boolean setLastAccessTime, int lastAccessTime) {
		byte[] fileNameBytes = encodeForFileSystem(fileName);
		return set_file_times(threadToken, fileNameBytes, setLastModifiedTime, lastModifiedTime, setLastAccessTime, lastAccessTime);
	}

	public void callNativeDestructorFunction(long destructorFunction, long resourceValue, int extensionId) {
		// Forwards a native destructor function address and a resource value with the token so
		// native code can run the destructor for the owning extension.
		call_native_destructor_function(threadToken, destructorFunction, resourceValue, extensionId);
	}

	/* 
	 * Resource API's 
	 * 
	 * See XAPICResourceHandler
	 */
	private native void call_native_destructor_function(long threadToken, long destructorFunction, long resourceValue, int extensionId);
	
	/**
	 * The resource methods in this block delegate unchanged to the resource handler, which keeps
	 * the id-to-resource mapping.
	 */
	public int registerResourceType(byte[] resourceTypeNameBytes) {
		return resourceHandler.registerResourceType(resourceTypeNameBytes);
	}

	public int registerResource(long resource, int resourceTypeId, int extensionId, long destructorFunction,  boolean isPersistent) {
		return resourceHandler.registerResource(resource, resourceTypeId, extensionId, destructorFunction, isPersistent);
	}

	public boolean destroyResource(int id) {
		return resourceHandler.destroyResource(id);
	}

	public XAPIResource getResource(int id) {
		return resourceHandler.getResource(id);
	}

	public long fetchNativeResource(XAPIResource rp) {
		return resourceHandler.fetchNativeResource(rp);
	}

	public long fetchNativeResourceById(int id) {
		return resourceHandler.fetchNativeResourceById(id);
	}

	public int getResourceTypeId(XAPIResource rp) {
		return resourceHandler.getResourceTypeId(rp);
	}
	
	public int getResourceId(XAPIResource rp) {
		return resourceHandler.getResourceId(rp);
	}
	
	public int getResourceId(byte[] resourceNameBytes) {
		return resourceHandler.getResourceId(resourceNameBytes);
	}

	/*
	 * Stream API's 
	 * 
	 * See XAPICStreamHandler
	 */
	public XAPIResource streamOpen(byte[] openFile, byte[] rawMode, int options) {
		// The stream methods in this block delegate unchanged to the stream handler, which owns
		// stream resources and their positions.
		return streamHandler.streamOpen(openFile, rawMode, options);
	}

	public void streamClose(XAPIResource stream) {
		streamHandler.streamClose(stream);
	}

	public void streamFlush(XAPIResource stream) {
		streamHandler.streamFlush(stream);
	}

	public int streamRead(XAPIResource stream, byte[] buffer, int amountToRead) {
		return streamHandler.streamRead(stream, buffer, amountToRead);
	}

	public byte[] streamReadLine(XAPIResource stream, int length) {
		return streamHandler.streamReadLine(stream, length);
	}

	public int streamWrite(XAPIResource stream, byte[] buffer, int bytesToWrite) {
		return streamHandler.streamWrite(stream, buffer, bytesToWrite);
	}

	public int streamGetType(XAPIResource stream) {
		return streamHandler.streamGetType(stream);
	}

	public boolean streamEndOfStream(XAPIResource stream) {
		return streamHandler.streamEndOfStream(stream);
	}

	public boolean streamSeek(XAPIResource stream, int offset, int wherefrom) {
		return streamHandler.streamSeek(stream, offset, wherefrom);
	}

	public long streamTell(XAPIResource stream) {
		return streamHandler.streamTell(stream);
	}

	public byte[] streamGetAbsoluteFilename(XAPIResource stream) {
		return streamHandler.streamGetAbsoluteFilename(stream);
	}

	public byte[] streamCopyToMemory(XAPIResource stream, int maxlen) {
		return streamHandler.streamCopyToMemory(stream, maxlen);
	}

	public long streamCopyToStream(XAPIResource src, XAPIResource dest, long maxlen) {
		return streamHandler.streamCopyToStream(src, dest, maxlen);
	}

	public StatInformation streamStatPath(byte[] path, int options) {
		return streamHandler.streamStatPath(path, options);
	}

	public StatInformation streamStat(XAPIResource stream) {
		return streamHandler.streamStat(stream);
	}
	
	/*
	 * XAPIArray Routines 
	 * 
	 * @see XAPICArrayHandler
	 */
	public XAPIArray createArray() {
		// The handler's result is cast to XAPIArray; cloneArray below does the same.
		return (XAPIArray) arrayHandler.createArray();		
	}
	
	public int getArrayLength(XAPIArray array) {
		return arrayHandler.getArrayLength(array);
	}
	
	/**
	 * Cursor movement and element access below operate on the array's own cursor through the array
	 * handler.
	 */
	public void resetArrayCursor(XAPIArray array){
		arrayHandler.resetArrayCursor(array);
	}

	public void resetArrayCursorLast(XAPIArray array){
		arrayHandler.resetArrayCursorLast(array);
	}

	public boolean moveForwards(XAPIArray array){
		return arrayHandler.moveForwards(array);
	}

	public boolean moveBackwards(XAPIArray array){
		return arrayHandler.moveBackwards(array);
	}

	public Object getCurrentArrayElementData(XAPIArray array){
		return arrayHandler.getCurrentArrayElementData(array);
	}

	public Object getCurrentArrayElementKey(XAPIArray array){
		return arrayHandler.getCurrentArrayElementKey(array);
	}
	
	public boolean hasCurrent(XAPIArray array) {
		return arrayHandler.hasCurrent(array);
	}
	
	public boolean hasNext(XAPIArray array) {
		return arrayHandler.hasNext(array);
	}
	
	public Object getArrayElement(XAPIArray array, Object key) {
		return arrayHandler.getArrayElement(array, key);
	}
	
	public void setArrayElement(XAPIArray array, Object key, Object value) {
		arrayHandler.setArrayElement(array, key, value);
	}
	
	public void setNextArrayElement(XAPIArray array, Object value) {
		arrayHandler.setNextArrayElement(array, value);
	}

	public XAPIArray cloneArray(XAPIArray array) {
		return (XAPIArray) arrayHandler.cloneArray(array);
	}

	/*
	 * XAPIClass Methods and Helpers
	 * 
	 * @see XAPICClassHandler
	 */
	public XAPICClass registerClass(
			byte[] className, XAPICClass xapicParentClass, 
			Object[] methodNames, Object[] argInfo, 
			int[] methodIds, int[] methodFlags,  
			int extensionId, int classId
	)
	{
		// Class registration and constant declaration delegate to the class handler. That handler
		// owns the mapping between runtime classes and their XAPICClass records.
		return classHandler.registerClass(className, xapicParentClass, methodNames, argInfo, methodIds, methodFlags, extensionId, classId);
	}
	
	public void declareClassConstantLong(XAPICClass xapicClass, byte[] constantName, long value) {
		classHandler.declareClassConstantLong(xapicClass, constantName, value);
	}
	
	public void declareClassConstantDouble(XAPICClass xapicClass, byte[] constantName, double value) {
		classHandler.declareClassConstantDouble(xapicClass, constantName, value);
	}

	public void declareClassConstantNull(XAPICClass xapicClass, byte[] constantName) {
		classHandler.declareClassConstantNull(xapicClass, constantName);
	}
	
	public void declareClassConstantBoolean(XAPICClass xapicClass, byte[] constantName, boolean value) {
		classHandler.declareClassConstantBoolean(xapicClass, constantName, value);
	}
	
	public void declareClassConstantString(XAPICClass xapicClass, byte[] constantName, byte[] value) {
		classHandler.declareClassConstantString(xapicClass, constantName, value);
	}
	
	public XAPIObject createObject(XAPICClass xapicClass, long xapicObject) {
		return classHandler.createObject(xapicClass, xapicObject);		
	}
	
	public byte[] getXAPIClassName(XAPIClass classObj) {
		return classHandler.getXAPIClassName(classObj);
	}

	public XAPICClass getXAPICClass(XAPIClass classObj) {
		return classHandler.getXAPICClass(classObj);
	}

	public int getXAPICClassId(XAPIClass classObj) {
		return classHandler.getXAPICClassId(classObj);
	}

	public int getXAPICClassId(XAPICClass xapicClassObject){
		return classHandler.getXAPICClassId(xapicClassObject);
	};
	
	/*
	 * XAPICObject handlers
	 * 
	 * @see XAPICObjectHandler
	 */

	public long getXAPICObject(XAPIObject xObject) {
		// Returns the native object handle tied to a runtime object; the property helpers below
		// delegate to the same object handler.
		return objectHandler.getXAPICObject(xObject);
	}

	public void addObjectPropertyLong(XAPIObject xObject, byte[] propertyName,long value) {
		objectHandler.addObjectPropertyLong(xObject, propertyName, value);
	}

	public void addObjectPropertyDouble(XAPIObject xObject, byte[] propertyName, double value) {
		objectHandler.addObjectPropertyDouble(xObject, propertyName, value);
	}

	public void addObjectPropertyNull(XAPIObject xObject, byte[] propertyName) {
		objectHandler.addObjectPropertyNull(xObject, propertyName);
	}

	public void addObjectPropertyBoolean(XAPIObject xObject, byte[] propertyName, boolean value) {
		objectHandler.addObjectPropertyBoolean(xObject, propertyName, value);
	}

	public void addObjectPropertyString(XAPIObject xObject, byte[] propertyName, byte[] value) {
		objectHandler.addObjectPropertyString(xObject, propertyName, value);
	}

	public void addObjectPropertyArray(XAPIObject xObject, byte[] propertyName, XAPIArray xArrayObject) {
		objectHandler.addObjectPropertyArray(xObject, propertyName, xArrayObject);
	}

	public void addObjectPropertyResource(XAPIObject xObject,byte[] propertyName, XAPIResource resource) {
		objectHandler.addObjectPropertyResource(xObject, propertyName, resource);
	}

	public void addObjectPropertyObject(XAPIObject xObject, byte[] propertyName,XAPIObject value) {
		objectHandler.addObjectPropertyObject(xObject, propertyName, value);
	}

	public Object getObjectProperties(XAPIObject xObject) {		
		return objectHandler.getObjectProperties(xObject);
	}

	public boolean isDerivedFrom(XAPICClass classA, XAPICClass classB) {
		return objectHandler.isDerivedFrom(classA, classB);
	}

	public boolean isObjectPropertySet(XAPIObject xObject, byte[] propertyName){
		return objectHandler.isObjectPropertySet(xObject, propertyName);
	}

	public boolean readStdObjectProperty(XAPIObject xapiObject, byte[] propertyName){
		return objectHandler.readStdObjectProperty(xapiObject, propertyName);
	}

	
	/**
	 * The error methods forward to the error handler, which tracks the last error text and the
	 * current file and line.
	 */
	public void wrongParameterCount() {
		errorHandler.wrongParameterCount();
	}
	
	public void raiseDocRefError(byte[] docref, byte[] firstParam, byte[] secondParam,
			int xlogType, byte[] msg) {
		errorHandler.raiseDocRefError(docref, firstParam, secondParam, xlogType, msg);
	}
	
	public void raiseExecError(int xlogType, byte[] msg) {
		errorHandler.raiseExecError(xlogType, msg);
	}

	public void setLastError(byte[] lastErrorBytes){
		errorHandler.setLastError(lastErrorBytes);
	}

	public String getLastError() {
		return errorHandler.getLastError();
	}
	
	public byte[] getCurrentFileName() {
		return errorHandler.getCurrentFileName();
	}

	public int getCurrentLineNumber() {
		return errorHandler.getCurrentLineNumber();
	}
	
	public void bailout() {
		errorHandler.bailout();
	}

	public void setErrorHandlingMode(int error_handling, Object error_class){
		errorHandler.setErrorHandlingMode(error_handling, error_class);
	}
	
	/**
	 * Forwarded to the trace handler with the library name as raw bytes.
	 */
	public void traceExtensionLoaded(byte[] library) {
		traceHandler.traceExtensionLoaded(library);
	}

	/**
	 * Argument readers take a one-based or zero-based argumentNumber as defined by the argument
	 * handler, together with an opaque zvalPtrPtr reference.
	 */
	public long getLongArgument(int argumentNumber, Object zvalPtrPtr) {
		return argumentHandler.getLongArgument(argumentNumber, zvalPtrPtr);
	}

	public double getDoubleArgument(int argumentNumber, Object zvalPtrPtr) {
		return argumentHandler.getDoubleArgument(argumentNumber, zvalPtrPtr);
	}

	public boolean getBooleanArgument(int argumentNumber, Object zvalPtrPtr) {
		return argumentHandler.getBooleanArgument(argumentNumber, zvalPtrPtr);
	}

	public byte[] getStringArgument(int argumentNumber, Object zvalPtrPtr) {
		 return argumentHandler.getStringArgument(argumentNumber, zvalPtrPtr);
	}

	public XAPIArray getArrayArgument(int argumentNumber, Object zvalPtrPtr) {
		 return argumentHandler.getArrayArgument(argumentNumber, zvalPtrPtr);
	}

	public XAPIResource getResourceArgument(int argumentNumber, Object zvalPtrPtr) {
		 return argumentHandler.getResourceArgument(argumentNumber, zvalPtrPtr);
	}

	public XAPIObject getObjectArgument(int argumentNumber, Object zvalPtrPtr) {
		 return argumentHandler.getObjectArgument(argumentNumber, zvalPtrPtr);
	}
	
	public void setArgument(int argumentNumber, Object zvalPtrPtr, Object value) {
		argumentHandler.setArgument(argumentNumber, zvalPtrPtr, value);
	}
	
	/**
	 * The coaxTo methods convert a single argument for the call described by callInfo; position
	 * identifies the argument for that handler.
	 */
	public Object coaxToNumber(Object arg,int position, Object callInfo, boolean partial){
		return argumentHandler.coaxToNumber(arg, position, callInfo, partial);
	}
	
	public double coaxToDouble(Object arg,int position, Object callInfo){
		return argumentHandler.coaxToDouble(arg, position, callInfo);	
	}
	
	public boolean coaxToBoolean(Object arg,int position, Object callInfo){
		return argumentHandler.coaxToBoolean(arg, position, callInfo);
	}
	
	public void coaxToNull(Object arg,int position, Object callInfo){
		argumentHandler.coaxToNull(arg, position, callInfo);
	}
	
	public long coaxToLong(Object arg, int position,Object callInfo){
		return argumentHandler.coaxToLong(arg, position, callInfo);
	}
	
	public byte[] coaxToString(Object arg, int position,Object callInfo){
		return argumentHandler.coaxToString(arg, position, callInfo);
	}
	
	public XAPIArray coaxToArray(Object arg, int position, Object callInfo){
		return argumentHandler.coaxToArray(arg, position, callInfo);
	}
	
	/**
	 * parseArguments and parseMethodArguments return results that may hold a parse buffer;
	 * freeParseBuffer releases one by id.
	 */
	public XAPICParseResults parseArguments(Object callInfo, int argc, byte[] spec, XAPICClass[] expectedClass, boolean quiet){
		return argumentHandler.parseArguments(callInfo, argc, spec, expectedClass, quiet);
	}
	
	public XAPICParseResults parseMethodArguments(Object callInfo, XAPIObject thisObject, XAPICClass thisClass, int argc, byte[] spec, XAPICClass[] expectedClass, boolean quiet) {
		return argumentHandler.parseMethodArguments(callInfo, thisObject, thisClass, argc, spec, expectedClass, quiet);
	}
	
	public void freeParseBuffer(int bufferId) {
		argumentHandler.freeParseBuffer(bufferId);
	}
	
	/*
	 * Return a byte[] copy of the given string's contents.
	 */
	public byte[] getBinaryString(XAPIString zendStringPtr) {
		// Delegates to the argument handler to obtain the string's bytes.
		return argumentHandler.getBinaryString(zendStringPtr);
	}

	public InvocableResults getInvocableResults(Object function) {
		return argumentHandler.getInvocableResults(function);
	}

	/*
	 * XAPICConfigurationHandler 
	 */
	public void registerConfigurationProperty(byte[] propertyNameBytes,
			byte[] defaultValueBytes, int extensionId, int accessLevel, int callbackOnUpdate, int callbackOnDisplay, long userData) {
		// Registers a property defined by native code. Callback ids and the native userData value
		// are stored by the configuration handler for later use in callConfigUpdateHandler.
		configurationHandler.registerConfigurationProperty(propertyNameBytes, 
		defaultValueBytes, extensionId, accessLevel, callbackOnUpdate, callbackOnDisplay, userData);
	}

	public void unregisterConfigurationPropertiesForModule(int module_number) {
		configurationHandler.unregisterConfigurationPropertiesForModule(module_number);
	}

	private native boolean call_config_update_handler(long token, String propertyName, byte[] propertyValue, long xapicUserData, int _stage);
	/**
	 * Calls back into native code with the property name, the raw value bytes, the native user
	 * data and the stage number that native code expects.
	 */
	public boolean callConfigUpdateHandler(final String propertyName, final byte[] propertyValue, final long xapicUserData, final int _stage) {
		return call_config_update_handler(threadToken, propertyName, propertyValue, xapicUserData, _stage);
	}

	/**
	 * The getters and the update call below delegate to the configuration handler, which resolves
	 * names given as raw bytes.
	 */
	public byte[] getConfigurationValueByName(byte[] propertyNameBytes, boolean original) {
		return configurationHandler.getConfigurationValueByName(propertyNameBytes, original);
	}

	public byte[] getConfigurationStringByName(byte[] propertyNameBytes) {
		return configurationHandler.getConfigurationStringByName(propertyNameBytes);
	}
	
	public boolean getConfigurationBooleanByName(byte[] propertyNameBytes) {
		return configurationHandler.getConfigurationBooleanByName(propertyNameBytes);
	}
	
	public long getConfigurationLongByName(byte[] propertyNameBytes) {
		return configurationHandler.getConfigurationLongByName(propertyNameBytes);
	}

	public void updateConfigurationValueByName(byte[] propertyName, byte[] propertyValue, int accessLevel) {
		configurationHandler.updateConfigurationValueByName(propertyName, propertyValue, accessLevel);
	}
	
	/*
	 * XAPICOutputHandler
	 */
	
	public int write(byte[] bytes) {
		// Output and flush go through the output handler; the flush result reports success.
		return outputHandler.write(bytes);
	}

	public boolean sapiFlushOutputStream() {
		return outputHandler.flushOutputStream();
	}
	
	/**
	 * Returns null for a null key, when no SAPI callbacks are installed, or when the variable is
	 * unset. Otherwise the key is decoded and the value encoded through the runtime environment
	 * service.
	 */
	public byte[] sapiGetEnv(byte[] key) {
		if(null == key) {
			return null;
		}
		String keyString = getRuntimeServices().getEnvironmentService().decodeBytes(key);
		SAPICallbacks sc = getRuntimeServices().getRuntimeManager().getSAPICallbacks();
		if(null != sc) {
			String keyValue = sc.getEnv(keyString);
			if(null != keyValue) {
				return getRuntimeServices().getEnvironmentService().encodeString(keyValue);
			} 
			return null;
		} 
		return null;
	}
	
	/*
	 * XAPICInfoHandler
	 */
	public void infoPrintTableStart(Object buffer) {
		// The info methods write table markup into the caller's buffer through the info handler.
		infoHandler.infoPrintTableStart(buffer);
	}

	public void infoPrintTableEnd(Object buffer) {
		infoHandler.infoPrintTableEnd(buffer);
	}

	public void infoPrintTableHeader(Object buffer, int numHeaders, Object[] headers) {
		infoHandler.infoPrintTableHeader(buffer, numHeaders, headers);
	}

	public void infoPrintTableRow(Object buffer, int numCols, Object[] cols) {
		infoHandler.infoPrintTableRow(buffer, numCols, cols);
	}

	public void infoPrintConfigurationProperties(Object buffer, int extensionId) {
		infoHandler.infoPrintConfigurationProperties(buffer, extensionId);
	}
	
	
	/*
	 * Locale functions
	 */
	
	
    public byte[] encodeForFileSystem(String str) {
    	// Chooses the same charsets as getPlatformBytes, but checks Mac before z/OS. Any encoding
    	// exception falls back to the JVM default charset.
    	try {
			if (LibraryUtils.isMac()) {
				return str.getBytes("UTF-8");
			}
			else if (LibraryUtils.isZos()) {
				return str.getBytes(LibraryUtils.getZosAsciiEncoding());
			} 
    	}
    	catch (Exception t) {
    		// Use java.nio.charset.Charset.defaultCharset() if this fails	    		
    	}
		return str.getBytes();
    }
 
    
    /**
     * The key is decoded with the file-system rules, not the environment service, before looking
     * up the superglobal array.
     */
    public XAPIArray getSuperGlobal(byte[] key) {
		ScriptVariables superGlobals = getRuntimeServices().getVariableService().getVariables(VariableScope.SuperGlobal);
		return superGlobals.getArray(decodeFromFileSystem(key));
	}

    /**
     * Static, so it works without runtime services. It mirrors encodeForFileSystem, so bytes
     * encoded there decode to the same string here.
     */
    public static String decodeFromFileSystem(byte[] str) {
    	try {
			if (LibraryUtils.isMac()) {
				return new String(str, "UTF-8");
			}
			else if (LibraryUtils.isZos()) {
				return new String(str, LibraryUtils.getZosAsciiEncoding());
			}
    	}
    	catch (Exception t) {
    		
    	}
		return new String(str);
    }
 
    /**
     * Same logic as decodeFromFileSystem. loadNativeLibrary uses it for native error text before
     * the runtime services have any native state.
     */
    public static String decodeFromLocale(byte[] str) {
    	try {
			if (LibraryUtils.isMac()) {
				return new String(str, "UTF-8");
			}
			else if (LibraryUtils.isZos()) {
				return new String(str, LibraryUtils.getZosAsciiEncoding());
			}
    	}
    	catch (Exception t) {
    		
    	}
		return new String(str);
    }
    
	/**
	 * Only the first character of the decoded separator is used, so the separator must decode to a
	 * non-empty string or charAt(0) throws. The collation name is decoded with the file-system
	 * rules.
	 */
	public void updateLocale(byte[] decimalSeparator, byte[] collate) {
		String sep = getRuntimeServices().getEnvironmentService().decodeBytes(decimalSeparator);
		String lc_collate = XAPICLibrary.decodeFromFileSystem(collate);
		LocaleService ls = getRuntimeServices().getLocaleService();
		ls.setDecimalSeparator(sep.charAt(0));
		ls.setCollate(lc_collate);
	}
  
	
	/**
	 * Builds a ClassInformation that lists only the named interface. Both the interface and the
	 * target class are looked up by decoded name, and the result of addInterfaces is returned.
	 */
	public boolean addInterface(byte[] className, byte[] interfaceName){
		RuntimeServices rService = getRuntimeServices();
		ObjectClassService oService = getRuntimeServices().getObjectClassService();
		ExtensionManager eManager = rService.getExtensionManager();
		ClassInformation interfaceInfo = oService.createClassInformation();
		
		interfaceInfo.setImplementedInterfaces(new XAPIClass[]{eManager.getXAPIClass(rService.getEnvironmentService().decodeBytes(interfaceName))}); 

		return oService.addInterfaces(eManager.getXAPIClass(rService.getEnvironmentService().decodeBytes(className)), interfaceInfo);

		
	}
	
	
	/* ***********************************************
	 * 	Iterator Operations
	 * *********************************************** 
	 */

	public boolean providesIteratorRouter(XAPIClass xapiClass) {
		// The class's XAPIC token must be an XAPICClass, as set for classes registered through
		// this adaptor; native code receives only its class id.
		XAPICClass xapicClass = (XAPICClass) xapiClass.getXAPICToken();			
		return provides_iterator(threadToken, xapicClass.getClassId());
	}
	private native boolean provides_iterator(long threadToken, int classId);

	public long getIteratorRouter(XAPIClass xapiClass, XAPIObject instance) {
		// The returned long is a native iterator handle. The rewind, valid, current, key and next
		// routers below take that handle back as ptr.
		XAPICClass xapicClass = (XAPICClass) xapiClass.getXAPICToken();			
		return get_iterator(threadToken, xapicClass.getClassId(), instance);
	}
	private native long get_iterator(long threadToken, int classId, XAPIObject instance);

	public Object rewindRouter(long ptr) {
		// Each iterator step forwards the handle with the thread token, and native code keeps the
		// iteration state.
		return rewind(threadToken, ptr);
	}
	private native Object rewind(long threadToken, long ptr);

	public boolean validRouter(long ptr) {
		return valid(threadToken, ptr);
	}
	private native boolean valid(long threadToken, long ptr);

	public Object currentRouter(long ptr) {
		return current(threadToken, ptr);
	}
	private native Object current(long threadToken, long ptr);

	public Object keyRouter(long ptr) {
		return key(threadToken, ptr);		
	}
	private native Object key(long threadToken, long ptr);

	public Object nextRouter(long ptr) {
		return next(threadToken, ptr);
	}
	private native Object next(long threadToken, long ptr);
}
