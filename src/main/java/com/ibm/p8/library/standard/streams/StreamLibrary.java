package com.ibm.p8.library.standard.streams;

import com.ibm.p8.library.standard.streams.filters.types.ConsumedFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.ConvertBase64DecodeFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.ConvertBase64EncodeFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.ConvertIconvFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.ConvertQuotedPrintableDecodeFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.ConvertQuotedPrintableEncodeFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.DechunkFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.StringRot13FilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.StringStripTagsFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.StringToLowerFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.StringToUpperFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.UserFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.ZlibDeflateFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.ZlibInflateFilterTypeImpl;
import com.ibm.p8.library.standard.streams.types.ByteArrayFileStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.FileSystemFileStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.HttpStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.PhpStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.TCPSocketTransportStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.UDPSocketTransportStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.UserspaceStreamTypeImpl;
import com.ibm.p8.library.standard.xapic.XAPICGlobResults;
import com.ibm.p8.library.standard.xapic.XAPICLibrary;
import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.streams.CheckAccessType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.LockOperation;
import com.ibm.phpj.streams.LockResult;
import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.streams.StreamBucket;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamError;
import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterMode;
import com.ibm.phpj.streams.StreamFilterStatus;
import com.ibm.phpj.streams.StreamFilterType;
import com.ibm.phpj.streams.TransportOptions;
import com.ibm.phpj.streams.TransportStream;
import com.ibm.phpj.streams.TransportStreamType;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The PHP Standard Library Stream API extension.
 *
 * Implements the PHP stream functions of the "stream" extension. Each method reads its arguments
 * from the RuntimeContext and reports its result through setReturnValue rather than a Java return
 * value.
 *
 * Stream functions of the "stream" extension. Each method reads its arguments through the
 * invocation service and returns false whenever an XAPIException reaches its catch block.
 *
 * Exposes stream and filesystem functions to scripts. Each wrapper reads its arguments from the
 * runtime context and reports its result only through setReturnValue, so XAPIException never
 * escapes to the caller and becomes false.
 *
 * The stream extension functions (CSV writing, line reading, copy, rename, and
 * whole-content reads) together with their byte-level helpers.
 *
 * Functionality related exclusively to Streams.
 *
 * Stream functions exposed to scripts: access and type checks, stat, wrapper registration, and
 * popen/pclose. Alias functions share one method and branch on the active function name.
 */
@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl {	
	// Logger object.
	/**
	 * Used, among others, for debug tracing of the file names given to copy and file_get_contents.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Whether the output of processes started by popen is captured.
	 */
	private boolean captureOutput = false;

	/**
	 * Shared byte sequences so methods can compare against encoded strings.
	 */
	private byte[] NEW_LINE;
	private byte[] CARRIAGE_RETURN;
	private byte[] ESCAPE_BYTES;
	private byte[] TAB;
	private byte[] SPACE;

	private static final int HANDLE_ENCLOSURE=0;
	private static final int DANGLING_ENCLOSURE=1;
	private static final int IGNORE_ENCLOSURE=2;

	//Stream opt flags
	private static final int FILE_USE_INCLUDE_PATH=1;
	private static final int FILE_IGNORE_NEW_LINES=2;
	private static final int FILE_SKIP_EMPTY_LINES=4;
	private static final int FILE_APPEND=8;
	private static final int FILE_NO_DEFAULT_CONTEXT=16;

	private static final int LOCK_SH = 1;
	private static final int LOCK_EX = 2;
	private static final int LOCK_UN = 3;
	private static final int LOCK_NB = 4;

	//pathinfo flags
	private static final int PATHINFO_DIRNAME=1;
	private static final int PATHINFO_BASENAME=2;
	private static final int PATHINFO_EXTENSION=4;
	private static final int PATHINFO_FILENAME=8;

	//flags to GLOB
	private static final int GLOB_ERR=1<<2;			//4
	private static final int GLOB_MARK=1<<3;		//8
	private static final int GLOB_NOCHECK=1<<4;		//16
	private static final int GLOB_NOSORT=1<<5;		//32
	private static final int GLOB_BRACE=1<<7;		//128
	private static final int GLOB_NOESCAPE=1<<12;	//4096
	private static final int GLOB_ONLYDIR = 0x40000000;
	/**
	 * Every bit except GLOB_ONLYDIR: 0xffffffff & ~0x40000000 = 0xBFFFFFFF.
	 */
	private static final int	GLOB_FLAGMASK =  0xffffffff & ~GLOB_ONLYDIR;


	//other constants that don't really fit elsewhere
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Sentinel meaning the umask was not changed in this request. A real umask is never negative,
	 * so -1 cannot clash with one.
	 */
	private static final int UMASK_NOT_CHANGED = -1;

	private static final int STREAM_IGNORE_PATH = 0;		// 0
	private static final int STREAM_USE_PATH = 1;			// 1  include path
	private static final int STREAM_IGNORE_URL = 2; 		// 2
	private static final int STREAM_ENFORCE_SAFE_MODE = 4;	//4
	private static final int STREAM_REPORT_ERRORS = 8;		//8
	private static final int STREAM_MUST_SEEK = 16;			//16
	private static final int STREAM_WILL_CAST = 32;			//32 internal
	private static final int STREAM_USE_URL = 256; 			//256
	private static final int STREAM_ONLY_GET_HEADERS = 512; //Use HEAD not GET
	private static final int STREAM_DISABLE_OPEN_BASEDIR = 1024;
	private static final int STREAM_OPEN_PERSISTENT = 2048;

	private static final int STREAM_URL_STAT_QUIET = 2; 



	private static final int STREAM_CLIENT_ASYNC_CONNECT = 2;		/**< Non-blocking connection */
	private static final int STREAM_CLIENT_CONNECT = 4;				/**< create a connection attempt */
	private static final int STREAM_CLIENT_PERSISTENT = 1;			/**< persistent connection */

	private static final int STREAM_PEEK = 2;			//No change in pointer pos but get content

	private static final int STREAM_SHUT_RD = 1;		///< No more reads allowed
	private static final int STREAM_SHUT_WR = 2;		///< No more writes allowed
	private static final int STREAM_SHUT_RDWR = 3;		///< Both of the above

	private static final int STREAM_PF_INET = 2;		//PF_INET
	private static final int STREAM_PF_INET6 = 10;		//PF_INET6
	private static final int STREAM_PF_UNIX = 1;		//PF_UNIX

	private static final int STREAM_SOCK_DGRAM = 2;
	private static final int STREAM_SOCK_RAW = 3;
	private static final int STREAM_SOCK_RDM = 4;
	private static final int STREAM_SOCK_SEQPACKET = 5;
	private static final int STREAM_SOCK_STREAM = 1;

	private static final int STREAM_IPPROTO_ICMP = 1;
	private static final int STREAM_IPPROTO_IP = 0;
	private static final int STREAM_IPPROTO_RAW = 255;
	private static final int STREAM_IPPROTO_TCP = 6;
	private static final int STREAM_IPPROTO_UDP = 17;

	private static final int STREAM_SERVER_BIND = 4;			/**< Bind the address to the socket and return a stream for it */
	private static final int STREAM_SERVER_LISTEN = 8;		


	private static final int STREAM_NOTIFY_RESOLVE = 1;
	private static final int STREAM_NOTIFY_AUTH_REQUIRED = 2;
	private static final int STREAM_NOTIFY_COMPLETED = 3;
	private static final int STREAM_NOTIFY_FAILURE = 4;
	private static final int STREAM_NOTIFY_AUTH_RESULT = 5;
	private static final int STREAM_NOTIFY_REDIRECTED = 6;
	private static final int STREAM_NOTIFY_CONNECT = 7;
	private static final int STREAM_NOTIFY_FILE_SIZE_IS = 8;
	private static final int STREAM_NOTIFY_MIME_TYPE_IS = 9;
	private static final int STREAM_NOTIFY_PROGRESS = 10;

	/**
	 * Holds the umask to put back at request end, or UMASK_NOT_CHANGED when nothing is to be
	 * restored.
	 * umask treats -1 as no mask recorded yet and stores the first mask it reads here.
	 */
	int originalUMaskValue;

	/**
	 * Enumeration that corresponds to the values expected in the parameter 
	 * to fseek(). See the php function fseek() and the constants SEEK_SET, SEEK_CUR
	 * and SEEK_END
	 * Declaration order is significant: initExtension publishes each ordinal as the script
	 * constant of the same name.
	 */
	private enum Position {
		SEEK_SET,
		SEEK_CUR,
		SEEK_END
	};

	/**
	 * Declaration order fixes the script values: STREAM_NOTIFY_SEVERITY_INFO is 0,
	 * STREAM_NOTIFY_SEVERITY_WARN is 1 and PHP_STREAM_NOTIFY_SEVERITY_ERR is 2. The constant names
	 * are published exactly as spelled here.
	 */
	private enum NoficationServerity {
		STREAM_NOTIFY_SEVERITY_INFO,
		STREAM_NOTIFY_SEVERITY_WARN,
		PHP_STREAM_NOTIFY_SEVERITY_ERR
	};

	//Defines a script constant unless it is already defined
	public void setConstant(String key, Object value ) {
		RuntimeServices runtimeServices = this.getRuntimeServices(); //get xapi
		VariableService variableService = runtimeServices.getVariableService();

		ScriptVariables constants = variableService.getVariables(VariableScope.Constant);
		// A key that is already defined keeps its first value, so a second call with the same name
		// changes nothing and raises no error.
		if(!constants.isVariable(key)){
			constants.set(key, value, 0);
		}
	}


	/* 
	 * Stream extension init with only the simplified streams and filters for using 
	 * Basic File system access and tcp connect/accept 
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		// This runs first so the runtime services are in place before the types are registered and
		// before setConstant reads them through getRuntimeServices.
		super.initExtension(runtimeServices); //Context init
		ResourceService resourceService = runtimeServices.getResourceService();

		FileStreamType byteArrayFileStreamType = new ByteArrayFileStreamTypeImpl(runtimeServices);
		resourceService.registerFileStreamType(byteArrayFileStreamType);
		resourceService.registerFileStreamType(new PhpStreamTypeImpl(runtimeServices)); 	//php://memory and php://temp

		FileStreamType fileStreamType = new FileSystemFileStreamTypeImpl(runtimeServices); 					//file:/ type stream
		resourceService.registerFileStreamType(fileStreamType);

		TransportStreamType tcpTransportType = new TCPSocketTransportStreamTypeImpl(runtimeServices, this); //tcp: type stream
		resourceService.registerTransportStreamType(tcpTransportType);

		TransportStreamType udpTransportType = new UDPSocketTransportStreamTypeImpl(runtimeServices, this); //udp: type stream
		resourceService.registerTransportStreamType(udpTransportType);

		//Define HTTP stream
		FileStreamType httpWrapper=new HttpStreamTypeImpl(runtimeServices);
		resourceService.registerFileStreamType(httpWrapper);


		//Setup up filters

		StreamFilterType stringrot13Type = new 				StringRot13FilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(stringrot13Type);

		StreamFilterType  stringtoupperType = new 		StringToUpperFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(stringtoupperType);

		StreamFilterType stringtolowerType = new 			StringToLowerFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(stringtolowerType);

		StreamFilterType stringstriptagsType = new 		StringStripTagsFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(stringstriptagsType);

		StreamFilterType convertBase64DecodeType = new 	ConvertBase64DecodeFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(convertBase64DecodeType);

		StreamFilterType convertBase64EncodeType = new 	ConvertBase64EncodeFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(convertBase64EncodeType);

		StreamFilterType convertQuotedPrintableEncodeType = new 	ConvertQuotedPrintableEncodeFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(convertQuotedPrintableEncodeType);

		StreamFilterType convertQuotedPrintableDecodeType = new 	ConvertQuotedPrintableDecodeFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(convertQuotedPrintableDecodeType);

		StreamFilterType zlibDeflateType = new 			ZlibDeflateFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(zlibDeflateType);

		StreamFilterType zlibInflateType = new 			ZlibInflateFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(zlibInflateType);

		StreamFilterType dechunkType = new 					DechunkFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(dechunkType);

		StreamFilterType consumedType = new 				ConsumedFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(consumedType);

		StreamFilterType convertIconvType = new ConvertIconvFilterTypeImpl(runtimeServices);
		resourceService.registerFilterType(convertIconvType);



		//Register the user filter class
		PHPUserFilterClass.registerPHPUserFilterClass(runtimeServices, this);




		//Set Fast stream constants
		//Update this list as more facilities are supported
		for (Position position : Position.values()) {
			// Script values come from the enum ordinals, so SEEK_SET is 0, SEEK_CUR is 1 and
			// SEEK_END is 2. Reordering the Position enum would change these values.
			setConstant(position.name(), position.ordinal()); // * Seek constants only
		}

		//Forward Stream Function Options
		setConstant("FILE_USE_INCLUDE_PATH", FILE_USE_INCLUDE_PATH); // * Use include path for reads
		setConstant("FILE_IGNORE_NEW_LINES", FILE_IGNORE_NEW_LINES); // * Strips trailing newline chars off of lines when reading whole file
		setConstant("FILE_SKIP_EMPTY_LINES", FILE_SKIP_EMPTY_LINES);
		setConstant("FILE_APPEND",FILE_APPEND); 							 // * Append on write  
		setConstant("FILE_NO_DEFAULT_CONTEXT",FILE_NO_DEFAULT_CONTEXT); 	// * Dont use default context

		setConstant("LOCK_SH", LOCK_SH); // * Shared lock
		setConstant("LOCK_EX", LOCK_EX); // * Exclusive lock
		setConstant("LOCK_UN", LOCK_UN); // * Release lock
		setConstant("LOCK_NB", LOCK_NB); // * Dont block on flock in flock()

		setConstant("GLOB_ERR", GLOB_ERR);
		setConstant("GLOB_MARK", GLOB_MARK);
		setConstant("GLOB_NOCHECK", GLOB_NOCHECK);
		setConstant("GLOB_NOSORT", GLOB_NOSORT);
		setConstant("GLOB_NOESCAPE",GLOB_NOESCAPE);
		setConstant("GLOB_ONLYDIR",GLOB_ONLYDIR);
		// On z/OS and Solaris GLOB_BRACE stays undefined, so scripts there cannot pass it.
		if(!LibraryUtils.isZos() && !LibraryUtils.isSolaris()){
			setConstant("GLOB_BRACE",GLOB_BRACE);
		}


		//Stream const
		setConstant("STREAM_USE_PATH",STREAM_USE_PATH);
		setConstant("STREAM_IGNORE_URL",STREAM_IGNORE_URL);
		setConstant("STREAM_ENFORCE_SAFE_MODE",STREAM_ENFORCE_SAFE_MODE);
		setConstant("STREAM_REPORT_ERRORS",STREAM_REPORT_ERRORS);
		setConstant("STREAM_MUST_SEEK",STREAM_MUST_SEEK);


		setConstant("STREAM_CLIENT_ASYNC_CONNECT",STREAM_CLIENT_ASYNC_CONNECT);
		setConstant("STREAM_CLIENT_CONNECT",STREAM_CLIENT_CONNECT);	
		setConstant("STREAM_CLIENT_PERSISTENT",STREAM_CLIENT_PERSISTENT);

		setConstant("STREAM_PEEK",STREAM_PEEK);

		setConstant("STREAM_SHUT_RD",STREAM_SHUT_RD); // * 0x01
		setConstant("STREAM_SHUT_WR",STREAM_SHUT_WR); // * 0x02
		// 3 is the bitwise OR of STREAM_SHUT_RD (1) and STREAM_SHUT_WR (2).
		setConstant("STREAM_SHUT_RDWR",STREAM_SHUT_RDWR); // * 0x01 | 0x02


		setConstant("STREAM_SERVER_BIND",STREAM_SERVER_BIND); // * 4
		setConstant("STREAM_SERVER_LISTEN",STREAM_SERVER_LISTEN); // *8

		setConstant("STREAM_PF_INET",STREAM_PF_INET);
		setConstant("STREAM_PF_INET6",STREAM_PF_INET6);
		setConstant("STREAM_PF_UNIX",STREAM_PF_UNIX);


		setConstant("STREAM_SOCK_DGRAM",STREAM_SOCK_DGRAM);
		setConstant("STREAM_SOCK_RAW",STREAM_SOCK_RAW);
		setConstant("STREAM_SOCK_RDM",STREAM_SOCK_RDM);
		setConstant("STREAM_SOCK_SEQPACKET",STREAM_SOCK_SEQPACKET);
		setConstant("STREAM_SOCK_STREAM",STREAM_SOCK_STREAM);

		setConstant("STREAM_IPPROTO_ICMP",STREAM_IPPROTO_ICMP);
		setConstant("STREAM_IPPROTO_IP",STREAM_IPPROTO_IP);
		setConstant("STREAM_IPPROTO_RAW",STREAM_IPPROTO_RAW);
		setConstant("STREAM_IPPROTO_TCP",STREAM_IPPROTO_TCP);
		setConstant("STREAM_IPPROTO_UDP",STREAM_IPPROTO_UDP);



		//Get the current directory that we started in
		EnvironmentService environmentService = runtimeServices.getEnvironmentService();
		FileLoadingStrategy fileLoadingStrategy = environmentService.getFileLoadingStrategy();
		String currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory();
		// This is the working directory at extension init, not the directory of any script file.
		// Because setConstant never overwrites, it keeps this value once defined.
		setConstant("__DIR__", currentDirectory);

		setConstant("STREAM_NOTIFY_RESOLVE",STREAM_NOTIFY_RESOLVE);
		setConstant("STREAM_NOTIFY_AUTH_REQUIRED",STREAM_NOTIFY_AUTH_REQUIRED);
		setConstant("STREAM_NOTIFY_COMPLETED",STREAM_NOTIFY_COMPLETED);
		setConstant("STREAM_NOTIFY_FAILURE",STREAM_NOTIFY_FAILURE);	
		setConstant("STREAM_NOTIFY_AUTH_RESULT",STREAM_NOTIFY_AUTH_RESULT);
		setConstant("STREAM_NOTIFY_REDIRECTED",STREAM_NOTIFY_REDIRECTED);
		setConstant("STREAM_NOTIFY_CONNECT",STREAM_NOTIFY_CONNECT);
		setConstant("STREAM_NOTIFY_FILE_SIZE_IS",STREAM_NOTIFY_FILE_SIZE_IS);
		setConstant("STREAM_NOTIFY_MIME_TYPE_IS",STREAM_NOTIFY_MIME_TYPE_IS);
		setConstant("STREAM_NOTIFY_COMPLETED",STREAM_NOTIFY_COMPLETED);
		setConstant("STREAM_NOTIFY_PROGRESS",STREAM_NOTIFY_PROGRESS);

		for (NoficationServerity serverity : NoficationServerity.values()) {
			setConstant(serverity.name(), serverity.ordinal());
		}

		// Filter mode constants are the StreamFilterMode ordinals plus one (PHP's 1, 2 and 3), so
		// that 0 stays free for "take the mode from the stream's access mode".
		for (StreamFilterMode mode : StreamFilterMode.values()) {
			setConstant(mode.name(), mode.ordinal() + 1);
		}

		// Filter status constants likewise follow the StreamFilterStatus declaration order.
		for (StreamFilterStatus status : StreamFilterStatus.values()) {
			setConstant(status.name(), status.ordinal());
		}	
		
		// These byte forms depend on the environment's string encoding, so they are only set here.
		// They stay null until initExtension has run.
		NEW_LINE = runtimeServices.getEnvironmentService().encodeString("\n");
		CARRIAGE_RETURN = runtimeServices.getEnvironmentService().encodeString("\r");
		ESCAPE_BYTES = runtimeServices.getEnvironmentService().encodeString("\\");
		TAB = runtimeServices.getEnvironmentService().encodeString("\t");
		SPACE = runtimeServices.getEnvironmentService().encodeString(" ");
		
	}

	@Override
	public void onStartRequest() {
		super.onStartRequest();
		// Reset at each request start, so the restore in onEndRequest only acts on a value stored
		// during the current request.
		originalUMaskValue = UMASK_NOT_CHANGED;
	}


	/**
	 * Returns -1, meaning wait forever, when default_socket_timeout is not configured. Otherwise
	 * the configured integer is returned without any unit conversion.
	 */
	public int getDefaultSocketTimeout()
	{
		// First, default to -1, wait forever
		int socketTimeout=-1;                  

		ConfigurationService configurationService=this.getRuntimeServices().getConfigurationService();
		String section=configurationService.getDefaultSectionName();
		Integer timeout=configurationService.getIntegerProperty(section, "default_socket_timeout");

		// Second, check php.ini settings
		if (timeout != null) { 
			socketTimeout = timeout.intValue();
		} 
		return socketTimeout;
	}





	@Override
	public void onEndRequest() {
		super.onEndRequest();
		//restore umask to value it was before
		if (originalUMaskValue != UMASK_NOT_CHANGED) {
			//need to restore
			try {
				// This throws NoNativeObjectAvailable when the native library is absent. The catch
				// below turns that into a debug log, so request end still goes on to unregister
				// the wrappers.
				XAPICLibrary nativeLibrary = getNativeLibrary();
				nativeLibrary.changeUMask(originalUMaskValue);
			}
			catch (Exception e) {
				if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
					Object[] inserts = {e};
					LOGGER.log(SAPILevel.DEBUG, "2544", inserts);
				}
			}
		}
		
		//unregister the userspace stream wrappers
		RuntimeServices runtimeServices = this.getRuntimeServices();
		ResourceService resourceService = runtimeServices.getResourceService();
		// Only userspace wrappers are removed, so they do not carry over into the next request.
		// Types registered in initExtension stay registered.
		Set<String> schemeNames = resourceService.getFileStreamTypeNames();
		for(String schemeName:schemeNames){
			// The type is looked up by name for each scheme, and only instances of
			// UserspaceStreamTypeImpl are unregistered.
			if ( resourceService.getFileStreamType(schemeName) instanceof  UserspaceStreamTypeImpl) {
				resourceService.unregisterFileStreamType(schemeName);
			}

		}
	}
	
	
 	
	/**
	 * Throws NoNativeObjectAvailable in three cases: XAPICLibrary is not registered, it has no
	 * instance, or its native side is not available. It never returns null.
	 */
	private XAPICLibrary getNativeLibrary() {
		RuntimeServices runtimeServices = this.getRuntimeServices();

		// Obtain native library extension instance to make native calls
		ExtensionManager extensionManager = runtimeServices.getExtensionManager();
		ExtensionInformation extensionInformation = extensionManager.getExtensionInformation(XAPICLibrary.class);
		if (extensionInformation == null) {
			throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
		}

		int extensionId = extensionInformation.getExtensionId();
		XAPICLibrary nativeLibrary = (XAPICLibrary)(extensionManager.getExtensionInstance(extensionId));
		// An instance that exists but reports no native library is treated the same as a missing
		// one.
		if (nativeLibrary == null || !nativeLibrary.isNativeLibraryAvailable()) {
			throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable);
		}

		return nativeLibrary;
	}
	
	/**
	 * 
	 * @param resource
	 */
    public static StreamContext getStreamContext(Resource resource) {
        Object object = resource.getImplementation();
        if(object instanceof StreamContext) {
            return (StreamContext)object;
        } else if (object instanceof Stream) {
        	Stream stream = (Stream)object;
        	return stream.getStreamContext();
        }

        return null;
    }
    
    

	/**
	 * This method will return the stream context passed to it. If the argument is missing or null,
	 * then a new stream context will be returned.
	 * 
	 * If the supplied resource is not actually a stream context, a warning is raised
	 * and null is returned.
	 */
	public static StreamContext getStreamContext(Object[] arguments, int resourceArgument, RuntimeServices runtimeServices) {
		// A fresh default context is created first and is used when the argument index is past the
		// end of the array or the argument is null.
		Resource streamResource = runtimeServices.getResourceService().createStreamContext(false);
		if (arguments.length > resourceArgument && arguments[resourceArgument] != null) {
			// The argument must be an XAPIResource. Any other type fails this cast with a
			// ClassCastException.
			XAPIResource resource = (XAPIResource) arguments[resourceArgument];
			streamResource = resource.getResource();
		}
		
		Object object = streamResource.getImplementation();
		StreamContext streamContext = null;
		// Only a StreamContext implementation is accepted here. A stream resource passed as the
		// argument yields null and the warning, unlike the single-argument overload, which accepts
		// a stream.
		if (object instanceof StreamContext) {
			streamContext = (StreamContext) object;
		}
		
		if (streamContext == null) {
			// Callers get null after this warning and must check for it before using the context.
			runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Resource.NotRightResource", new Object[]{"Stream-Context"});
		}
		
		return streamContext;
	}
	

	/**
	 * Either returns a non-null Stream or throws InvalidArgument. Each failure raises a warning
	 * first: a disposed resource, a resource that is not a stream, or an argument that is not a
	 * resource at all.
	 */
	private Stream checkStream(RuntimeContext runtimeContext, int index) {
        RuntimeServices runtimeServices = this.getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();

		//if the right type, check the right parms 
		Stream stream = null;

		if (runtimeContext.getArgumentType(index) == XAPIValueType.Resource) {
			XAPIResource xapiResource = runtimeContext.getResourceArgument(index);
			Resource resource = xapiResource.getResource();
			// A disposed resource is reported with its instance id and rejected at once, before
			// its implementation is looked at.
			if (resource.isDisposed()) {
				Object[] inserts = new Object[2];
				inserts[0] = resource.getInstanceId();
				inserts[1] = "stream";
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.DisposedResource", inserts);           	
				throw new XAPIException(XAPIExceptionCode.InvalidArgument);
			}
			Object object = resource.getImplementation();
			if (object instanceof Stream) {
				stream = (Stream) resource.getImplementation();				
			}  else {
				Object[] inserts = new Object[1];
				inserts[0] = "stream";
				// No exception is thrown here. The null check below throws after the warning.
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Resource.NotRightResource", inserts);
			}
		} else {
			String functionName = invocationService.getActiveFunction();
			String[] classInfo = runtimeServices.getObjectClassService().getActiveClass();
			Object[] inserts = new Object[4];
			inserts[0] = classInfo[0];	/* Class name */
			inserts[1] = classInfo[1];	/* Class Method */
			inserts[2] = functionName;	/* Function name */
			inserts[3] = "stream";	/* Stream resource */
			// The warning inserts are the active class name, the active method, the function name
			// and the expected resource kind, in that order.
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Resource.NotValid", inserts);
		}

		// This check is reached on both warning paths above and turns them into InvalidArgument.
		if (stream == null) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}

		return stream;
	}
	

	
	

	
	/**
	 * Open a Stream, and return a Resource representing the stream.
	 * 
	 * PHP Function definition:
	 * resource fopen(string filename, string mode[, bool use_include_path[, resource context]])
	 * 
	 * @param runtimeContext
	 */
	@XAPICool( locals = XAPILocals.WRITE )
	@XAPIFunction("fopen")
	@XAPIArguments(ArgumentNames={"filename","mode", "use_include_path", "context"},
	               MandatoryArguments=2,
	               MaximumArguments=4, 
	               StrictChecking = XAPIStrictChecking.NONE,
	               DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fopen(RuntimeContext runtimeContext)
	{
		final int FOPEN_FILE_NAME = 0;
		final int FOPEN_ACCESS_MODES = 1;
		final int FOPEN_USE_INCLUDE_PATH = 2;
		final int FOPEN_CONTEXT = 3;
		
		// Two mandatory strings (filename and mode) are followed by an optional bool and an
		// optional resource. The indices above follow this order.
		final String FOPEN_TYPE_SPECIFIER = "ss|br";
		
		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
									
			Object[] arguments = invocationService.parseArguments(runtimeContext,
					runtimeContext.countArguments(), FOPEN_TYPE_SPECIFIER, false);
			
			// no error if incorrect number of parameters were passed, just warnings and messages.
			if(arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			String fileName = ((XAPIString)arguments[FOPEN_FILE_NAME]).getString();
			
			// Read <use_include_path>
			boolean useIncludePath = false;
			// <use_include_path> is read only when at least three arguments were parsed. Otherwise
			// the search stays off.
			if(arguments.length > 2)
			{
				useIncludePath = (Boolean)arguments[FOPEN_USE_INCLUDE_PATH];
			}
			
			// read <context>
			StreamContext streamContext = getStreamContext(arguments, FOPEN_CONTEXT, runtimeServices);
						
			// Streams opened by fopen are never persistent, and open errors are reported. The
			// include path is searched only when <use_include_path> was passed as true.
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setPersistent(false);
			configurationOptions.setReportErrors(true);
			configurationOptions.setUsePath(useIncludePath);
            
			String accessModes = ((XAPIString)arguments[FOPEN_ACCESS_MODES]).getString();

            Resource resource = streamService.open(configurationOptions, streamContext, fileName, accessModes);
            // False is set first and replaced only when open yields a resource, so a null result
            // still returns false.
            runtimeContext.setReturnValue(false);
            if(resource != null)
            {
                runtimeContext.setReturnValue(resource);
            }	
		}
		catch(XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
			
	}	

	
    /**
     *  Closes the file associated with a resource.
     *  bool fclose(resource fp)
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fclose")
    @XAPIArguments(ArgumentNames={"fp"},
                    MandatoryArguments=1,
                    MaximumArguments=1, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fclose(RuntimeContext runtimeContext)
    {
        final int FCLOSE_FILE_RESOURCE = 0;
        final String FCLOSE_TYPE_SPECIFIER= "r";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            // A wrong argument count returns null. A resource or parse failure further down
            // returns false instead.
            if (!invocationService.checkArgumentCount(runtimeContext, FCLOSE_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            checkStream(runtimeContext, FCLOSE_FILE_RESOURCE);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), FCLOSE_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            XAPIResource resourceValue = (XAPIResource) arguments[FCLOSE_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();

            // The stream is closed through the service rather than directly, and true is returned
            // once close completes without an exception.
            streamService.close(resource);
            runtimeContext.setReturnValue(true);               
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }
    }

    /**
     * Returns the current position of the file read/write pointer. 
     * 
     * 	PHP function definition:
     *  int ftell ( resource $handle )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("ftell")
    @XAPIArguments(ArgumentNames={"fp"},
                    MandatoryArguments=1,
                    MaximumArguments=1, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void ftell(RuntimeContext runtimeContext)
    {
        final int FTELL_FILE_RESOURCE = 0;
        final String FTELL_TYPE_SPECIFIER = "r";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, FTELL_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            checkStream(runtimeContext, FTELL_FILE_RESOURCE);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), FTELL_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            XAPIResource resourceValue = (XAPIResource) arguments[FTELL_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // The position is returned as a long. Any XAPIException returns false instead.
            long streamPosition = streamService.tell(resource);
            runtimeContext.setReturnValue(streamPosition);               
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }

    }

    /**
     * Rewinds the position of a file pointer
     * bool rewind ( resource $handle )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("rewind")
    @XAPIArguments(ArgumentNames={"fp"},
                    MandatoryArguments=1,
                    MaximumArguments=1, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void rewind(RuntimeContext runtimeContext)
    {
        final int REWIND_FILE_RESOURCE= 0;
        final String REWIND_TYPE_SPECIFIER = "r";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, REWIND_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            checkStream(runtimeContext, REWIND_FILE_RESOURCE);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), REWIND_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            XAPIResource resourceValue = (XAPIResource) arguments[REWIND_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // Rewind is a seek to offset 0 from the start. It returns true whenever no exception
            // is thrown.
            streamService.seek(resource, 0, SeekPosition.Set);
            runtimeContext.setReturnValue(true);               
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }
    }

    
    /**
     * Seeks on a file pointer
     * int fseek ( resource $handle , int $offset [, int $whence = SEEK_SET ] )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fseek")
    @XAPIArguments(ArgumentNames={"fp", "offset", "whence"},
                    MandatoryArguments=2,
                    MaximumArguments=3, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fseek(RuntimeContext runtimeContext)
    {
        final int FSEEK_FILE_RESOURCE= 0;
        final int FSEEK_FILE_OFFSET = 1;
        final int FSEEK_FILE_WHENCE = 2;
        
        final int FSEEK_SUCCESS_CODE = 0;
        final int FSEEK_FAIL_CODE = -1;
        
        final String FSEEK_TYPE_SPECIFIER = "rz|z";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, FSEEK_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            try
            {
            	// An invalid resource here returns false rather than -1, because this inner catch
            	// handles the exception before the outer one can. Errors raised later in the
            	// method still return -1.
            	checkStream(runtimeContext, FSEEK_FILE_RESOURCE);
            }
            catch(XAPIException e)
            {
            	runtimeContext.setReturnValue(false);
            	return;
            }
            
            Object[] arguments = invocationService.parseArguments2(runtimeContext,
                    runtimeContext.countArguments(), FSEEK_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            XAPIResource resourceValue = (XAPIResource) arguments[FSEEK_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // extract <offset> and <whence> arguments
            SeekPosition seekPosition = SeekPosition.Set;       // default value
            // <offset> is read from the runtime context as a long rather than taken from the
            // parsed array. Only <whence> is optional.
            long offset = runtimeContext.getLongArgument(FSEEK_FILE_OFFSET);
            // Without <whence> the seek is relative to the start, matching SEEK_SET.
            if(arguments.length > 2) // lookup whence argument in SeekPosition enum
            {
                int whence = runtimeContext.getIntegerArgument(FSEEK_FILE_WHENCE);
                // The whence value is matched against the ordinals of Position, so SEEK_SET,
                // SEEK_CUR and SEEK_END must stay declared in that order to map to 0, 1 and 2.
                // Reordering the enum would silently change which seek each integer selects. Any
                // other value, such as 3 or -1, leaves seekPosition null and the call returns -1.
                if(whence == Position.SEEK_CUR.ordinal())
                    seekPosition = SeekPosition.Current;
                else if(whence == Position.SEEK_END.ordinal())
                    seekPosition = SeekPosition.End;
                else if(whence == Position.SEEK_SET.ordinal())
                    seekPosition = SeekPosition.Set;
                else
                    seekPosition = null; // invalid input
            }
            
            // perform the seek operation
            if(seekPosition != null)
            {
            	streamService.seek(resource, offset, seekPosition);
            	// 0 and -1 follow PHP's fseek convention of returning an int, not a bool.
            	runtimeContext.setReturnValue(FSEEK_SUCCESS_CODE);
            }
            else
            {
            	// 0 = Set, 1 = Current, and 2 = End
            	runtimeContext.setReturnValue(FSEEK_FAIL_CODE);
            }
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(FSEEK_FAIL_CODE);	        
        }

    }
    

    /**
     * Writes to a stream
     * This function is binary safe
     * int fwrite ( resource $handle , string $string [, int $length ] )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fwrite")
    @XAPIArguments(ArgumentNames={"fp","str", "length"},
                    MandatoryArguments=2,
                    MaximumArguments=3, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    @XAPIAliases("fputs")
    public void fwrite(RuntimeContext runtimeContext)
    {
        final int FWRITE_FILE_RESOURCE= 0;
        final int FWRITE_FILE_BUFFER = 1;
        final int FWRITE_FILE_LENGTH = 2;
        
        // The resource is declared as an untyped value here. It is checked later by checkStream,
        // after the length checks.
        final String FWRITE_TYPE_SPECIFIER = "zz|z";        
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, FWRITE_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate arguments 
            Object[] arguments = invocationService.parseArguments(runtimeContext,
            		runtimeContext.countArguments(), FWRITE_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            // parse and validate <buffer> and <length> arguments
            XAPIString writeBuffer = runtimeContext.getStringArgument(FWRITE_FILE_BUFFER);
            byte[] buffer = writeBuffer.getBinaryString();
            // Without <length> the whole buffer is written.
            int bytesToWrite = buffer.length;
            
            if(arguments.length > 2)
            {
            	bytesToWrite = runtimeContext.getIntegerArgument(FWRITE_FILE_LENGTH);
            }
            
            // This check runs before the stream is validated, so a zero or negative length, or an
            // empty string, returns 0 without touching the resource. For example, fwrite($fp, "",
            // 10) and fwrite($fp, "abc", 0) both return 0.
            if(bytesToWrite <= 0 || buffer.length == 0)
            {
            	runtimeContext.setReturnValue(0);
            	return;
            }
            
            
            // finally validate stream
            checkStream(runtimeContext, FWRITE_FILE_RESOURCE);                        
                        
            XAPIResource resourceValue = (XAPIResource) arguments[FWRITE_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // The count reported back is what write returns, not the requested length.
            int bytesWritten = streamService.write(resource, buffer, 0, bytesToWrite);
            runtimeContext.setReturnValue(bytesWritten);
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
	        
        }

    }
    

    /**
     * Reads from a stream
     * String fread ( resource $handle , int $length )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fread")
    @XAPIArguments(ArgumentNames={"fp", "length"},
                    MandatoryArguments=2,
                    MaximumArguments=2, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fread(RuntimeContext runtimeContext)
    {
        final int FREAD_FILE_RESOURCE= 0;
        final int FREAD_FILE_LENGTH = 1;
        
        final String FREAD_TYPE_SPECIFIER = "rZ";
        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, FREAD_TYPE_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate arguments 
            checkStream(runtimeContext, FREAD_FILE_RESOURCE);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), FREAD_TYPE_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }
            
            // read the <length> argument, error if length is not positive
            int bufferLength = runtimeContext.getIntegerArgument(FREAD_FILE_LENGTH);
            // Zero and negative lengths are rejected with a warning before any buffer is
            // allocated.
            if(bufferLength <= 0)
            {
            	runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.LengthParameterInvalid", null);
            	runtimeContext.setReturnValue(false);
            	return;
            }
            
            // create read buffer
            byte [] buffer = new byte[bufferLength];  
            
            XAPIResource resourceValue = (XAPIResource) arguments[FREAD_FILE_RESOURCE];
            Resource resource = resourceValue.getResource();
            
            // perform the read operation
            int bytesRead = streamService.read(resource, buffer, 0, bufferLength);
            // A result of -1 is the end of the stream and, as in PHP 5, gives an empty string. Any
            // other count produces a string of exactly that many bytes.
            if(bytesRead == -1)
            {
            	bytesRead = 0;
            }
            
            // create an XAPIString instance and return it
            XAPIString returnValue = runtimeContext.createString(buffer, 0, bytesRead);
            runtimeContext.setReturnValue(returnValue);
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
	        
        }
    }
    
 
	
    /**
     * Outputs all remaining data on a file pointer
     * int fpassthru ( resource $handle )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("fpassthru")
    @XAPIArguments(ArgumentNames={"fp"},
                    MandatoryArguments=1,
                    MaximumArguments=1, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fpassthru(RuntimeContext runtimeContext)
    {
        final int RESOURCE_ARGUMENT= 0;
        final String ARGUMENT_SPECIFIER = "r";

        
        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENT_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            // validate resource parameter
            checkStream(runtimeContext, RESOURCE_ARGUMENT);
            
            Object[] arguments = invocationService.parseArguments(runtimeContext,
                    runtimeContext.countArguments(), ARGUMENT_SPECIFIER, false);
            
            if (arguments == null)
            {
                runtimeContext.setReturnValue(false);
                return;
            }


            XAPIResource resourceValue = (XAPIResource) arguments[RESOURCE_ARGUMENT];
            Resource resource = resourceValue.getResource();
            
            // The number of bytes passed through is returned as a long. An exception returns
            // false.
            long bytesPassedThru = streamService.passthru(resource);
            runtimeContext.setReturnValue(bytesPassedThru);               
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }
    }

	
    /**
     * Portable advisory file locking
     * bool flock(resource $handle, int $operation [, int &$wouldblock])
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("flock")
    @XAPIArguments(ArgumentNames={"fp", "operation", "wouldblock"},
                    MandatoryArguments=2,
                    MaximumArguments=3, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    PassSemantics={XAPIPassSemantics.ByValue,
    							   XAPIPassSemantics.ByValue,
    							   XAPIPassSemantics.ByReference})
    public void flock(RuntimeContext runtimeContext)
    {
        String ARGUMENTS_SPECIFIER = "rl|z";

        final int FILE_ARGUMENT= 0;
        final int OPERATION_ARGUMENT = 1;
        final int WOULDBLOCK_ARGUMENT = 2;
        
        // <operation> use this with bitwise & operator to mask the action and prevent blocking bits
        final int ACTION_MASK = 0x3;
        // With this bit set in <operation> the lock is requested without blocking, so a contended
        // lock comes back as WouldHaveBlocked instead of waiting.
        final int NO_BLOCKING_MASK = 0x4;
        
        // These lookups sit outside the try block, unlike in the other functions, so an exception
        // thrown here is not turned into false.
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();
              
        try
        {          
            Object[] arguments = invocationService.parseArguments(runtimeContext,
            									runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
            
            if (arguments == null)
            {
            	// In flock and ftruncate a parse failure returns null, while the other functions
            	// return false for the same case.
            	runtimeContext.setReturnValue(null);
                return;
            }

            // validate file resource parameter, perform the lock operation and check results
            checkStream(runtimeContext, FILE_ARGUMENT);

            XAPIResource resourceValue = (XAPIResource) arguments[FILE_ARGUMENT];
            Resource resource = resourceValue.getResource();
            
        	// read operation argument
        	int operationArgument = runtimeContext.getIntegerArgument(OPERATION_ARGUMENT);
        	// Only the low two bits choose the action. For example, operation 6 (2 | 4) gives 2,
        	// an exclusive lock, and bit 0x4 separately turns off blocking. Bits above 0x4 are
        	// ignored.
        	int actionWithoutBlockingFlag = operationArgument & ACTION_MASK;
        	LockOperation lockOperation;
        	switch(actionWithoutBlockingFlag)
        	{
	        	case LOCK_SH:
	        		lockOperation = LockOperation.SharedLock;
	        		break;        		
	        	case LOCK_EX:
	        		lockOperation = LockOperation.ExclusiveLock;
	        		break;
	        	case LOCK_UN:
	        		lockOperation = LockOperation.Unlock;
	        		break;
	        	// An action of 0, for example operation 0 or 4, raises a warning and returns false
	        	// before any lock is attempted.
	        	default:
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, 
							"Stream.FlockIllegalOperationArg", null);
					runtimeContext.setReturnValue(false);                                       		
                	return;
        	}
        	
        	// <wouldblock> variable
    		boolean allowBlocking = true;
    		if( (operationArgument & NO_BLOCKING_MASK) == NO_BLOCKING_MASK)
    			allowBlocking = false;
        	
    		// if <wouldblock> is present and is a reference, initialise it to 0
        	boolean wouldBlockArgumentPresent = false;
        	// <wouldblock> is written only when the caller passed a variable by reference. It is
        	// reset to 0 first, so after a success or a plain failure it reads 0.
        	if(arguments.length > 2 && runtimeContext.getValueArgument(WOULDBLOCK_ARGUMENT).isReference())
        	{
        		wouldBlockArgumentPresent = true;
        		runtimeContext.setIntegerArgument(WOULDBLOCK_ARGUMENT, 0);
        	}
       	
        	// perform the lock operation
        	LockResult result = streamService.lock(resource, lockOperation, allowBlocking);
        	
        	// return true on success, false on failure or wouldhaveblocked.
        	boolean returnValue;        	
        	switch(result)
        	{
        		case Success:
        			returnValue = true;
        			break;        			
        		case Failure:
        			returnValue = false;
        			break;
        		// Only this outcome sets <wouldblock> to 1. The function still returns false, as
        		// it does for Failure.
        		case WouldHaveBlocked:
        			returnValue = false;
        			if(wouldBlockArgumentPresent) // set WouldBlock to TRUE only if it's present
        				runtimeContext.setIntegerArgument(WOULDBLOCK_ARGUMENT, 1);
        			break;
        			
				// The assert fires only when assertions are enabled. The assignment is still
				// needed so returnValue is definitely assigned before it is returned.
				default:
					// unreachable code
					assert(false) : "unreachable code";
					returnValue = false;
        	}
        	
        	runtimeContext.setReturnValue(returnValue);
        }
        catch (XAPIException exception)
        {
            runtimeContext.setReturnValue(false);
        }
        
    }

 	
    /**
     * Truncates a file to a given length
     * bool ftruncate ( resource $handle , int $size )
     * @param runtimeContext
     */
	@XAPICool
    @XAPIFunction("ftruncate")
    @XAPIArguments(ArgumentNames={"fp", "size"},
                    MandatoryArguments=2,
                    MaximumArguments=2, 
                    StrictChecking = XAPIStrictChecking.NONE,
                    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void ftruncate(RuntimeContext runtimeContext)
    {
        final String ARGUMENTS_SPECIFIER = "zz";
        
        final int STREAM_ARGUMENT = 0;
        final int LENGTH_ARGUMENT = 1;

        try
        {
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices.getInvocationService();
            StreamService streamService = runtimeServices.getStreamService();
     
            if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false))
            {
            	runtimeContext.setReturnValue(null);
            	return;
            }
            
            
            // validate resource parameter           
            Stream stream = checkStream(runtimeContext, STREAM_ARGUMENT);            
        	
            Object[] arguments = invocationService.parseArguments2(runtimeContext,
                    runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
            
            if (arguments == null)
            {
            	runtimeContext.setReturnValue(null);
                return;
            }
			            
            // read the length parameter
			long length = runtimeContext.getLongArgument(LENGTH_ARGUMENT);
			
			// ensure that the stream can be truncated			
			if(!stream.getStreamFeatures().getTruncate())
            {
            	runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.CannotTruncate", null);
            	runtimeContext.setReturnValue(false);
            	return;
            }
			
			// truncate the stream
            XAPIResource resourceValue = runtimeContext.getResourceArgument(STREAM_ARGUMENT);
            Resource resource = resourceValue.getResource();    			
			streamService.setLength(resource, length);

            runtimeContext.setReturnValue(true);
        }
        catch(XAPIException exc)
        {
            runtimeContext.setReturnValue(false);
        }
    }
		 
	// ---  <stream extension functions>  --------------------------------------------------------------------
	
	// <method>
	// <bootstrap name="stream_get_meta_data" alias="socket_get_status">
	// <signature>array stream_get_meta_data ( resource $fp )</signature>
	// <description>Retrieves header/metadata from streams/file pointers</description>
	// <parameters>
	// 	<p name="fp" type="resource">resource</p>
	// </parameters>
	// <returns type="array">
	// 	stream_get_meta_data() returns an array with the current contents from the stream along with other header information. It contains the following elements:
	// 	<p>stream_type</p>
	// 	<p>mode - the type of stream</p>
	// 	<p>unread_bytes - number of unread bytes</p>
	// 	<p>seekable - whether this is a seekable stream. </p>
	// 	<p>uri</p>
	// 	<p>blocked - Whether reading will block: used in stream_set_blocking().</p>
	// 	<p>eof - End-of-file (EOF)</p>
	// 	<p>timed_out </p>
	// </returns>
	// </bootstrap>
	// </method>
	
	@XAPICool
	@XAPIAliases("socket_get_status")
	@XAPIFunction("stream_get_meta_data")
	@XAPIArguments(ArgumentNames = "fp", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamGetMetaData(RuntimeContext runtimeContext) {
		
		final String WRAPPER_TYPE 	= "wrapper_type";
		final String STREAM_TYPE  	= "stream_type";
		final String MODE			= "mode";
		final String SEEKABLE		= "seekable";
		final String URI			= "uri";
		final String UNREAD_BYTES	= "unread_bytes";
		final String TIMED_OUT		= "timed_out";
		final String BLOCKED		= "blocked";
		final String EOF			= "eof";
		final String ARGUMENTS_SPECIFIER = "z";
		final int STREAM_ARGUMENT 	= 0;
		
		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			// Check the argument count.
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
				// A wrong argument count returns null, not false.
				runtimeContext.setReturnValue(null);
				return;
			}

			// Check the stream resource before the arguments are read.
			checkStream(runtimeContext, STREAM_ARGUMENT);
			
			// Parse the arguments.
			XAPIResource resourceValue = runtimeContext.getResourceArgument(STREAM_ARGUMENT);
			Resource resource = resourceValue.getResource();
			
			XAPIArray outputArray = runtimeContext.createArray();
			
			// Each field is fetched in its own try, so a failing field only leaves its key out of
			// the array. The remaining fields are still filled and the array is still returned.
			try {
				
				// The wrapper name may not be supplied depending on the stream.
				String wrapperName = streamService.getStreamWrapperName(resource);
					
				// If we have been supplied with a wrapper name we place it into the array.
				if(!wrapperName.equals("")) {
					// An empty wrapper name means none was supplied, and the key is then left out
					// rather than set to an empty string.
					outputArray.put(WRAPPER_TYPE, wrapperName);
				}
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					// The inserts array is built only when DEBUG is enabled, so a disabled logger
					// costs just the level check.
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2584", inserts);
				}
			}
			
			try {
				String streamTypeName = streamService.getStreamName(resource);
				outputArray.put(STREAM_TYPE, streamTypeName);
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2585", inserts);
				}
			}
			
			try {
				String accessMode = streamService.getAccessMode(resource);
				outputArray.put(MODE, accessMode);
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2586", inserts);
				}
			}
			
			try {
				int unreadBytes = streamService.getUnreadBytes(resource);
				outputArray.put(UNREAD_BYTES, Integer.valueOf(unreadBytes));
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2587", inserts);
				}
			}
			
			try {
				boolean seekable = streamService.getSeekable(resource);
				outputArray.put(SEEKABLE, Boolean.valueOf(seekable));
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2588", inserts);
				}
			}
			
			try {
				String uri = streamService.getURL(resource);
				// The URI is only placed into the array when one has been supplied.
				if(!uri.equals("")) {
					outputArray.put(URI, uri);
				}
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2589", inserts);
				}
			}
			
			try {
				boolean timedOut = streamService.getTimedOut(resource);
				outputArray.put(TIMED_OUT, Boolean.valueOf(timedOut));
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2590", inserts);
				}
			}
			
			try {
				boolean blocked = streamService.getBlocking(resource);
				outputArray.put(BLOCKED, Boolean.valueOf(blocked));
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2591", inserts);
				}
			}
			
			try {
				boolean eof = streamService.getEndOfStream(resource);
				outputArray.put(EOF, Boolean.valueOf(eof));
			} catch (XAPIException exc) {
				// Not much to do here other than to trace that it has failed.
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
				{
					Object[] inserts = { exc }; 
					LOGGER.log(SAPILevel.DEBUG, "2592", inserts);
				}
			}
						
			runtimeContext.setReturnValue(outputArray);
			
		} catch (XAPIException exception) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object[] inserts = { exception }; 
				LOGGER.log(SAPILevel.DEBUG, "2582", inserts);
			}
			// Only failures outside the per-field blocks, such as the stream check or reading the
			// resource argument, make the function return false instead of the array.
			runtimeContext.setReturnValue(false);
		}
	}
	
	// <method>
	// <bootstrap name="stream_set_timeout" alias="socket_set_timeout">
	// <signature>bool stream_set_timeout ( resource $stream , int $seconds [, int $microseconds ] )</signature>
	// <description>Set timeout period on a stream</description>
	// <parameters>
	// 	<p name="stream" type="resource">The file pointer.</p>
	// 	<p name="seconds" type="int">Seconds</p>
	// 	<p name="microseconds" type="int">Microseconds</p>
	// </parameters>
	// <returns type="bool">true is returned on success or false on failure.</returns>
	// </bootstrap>
	// </method>
	
	@XAPICool
	@XAPIAliases("socket_set_timeout")
	@XAPIFunction("stream_set_timeout")
	@XAPIArguments(ArgumentNames = {"stream", "seconds", "microseconds"}, MandatoryArguments = 3, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamSetTimeout(RuntimeContext runtimeContext) {

		final String ARGUMENTS_SPECIFIER = "zz|z";
		final int SOCKET_ARGUMENT = 0;
		final int SECONDS_ARGUMENT = 1;
		final int MICROSECONDS_ARGUMENT = 2;
		
		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			// Check the argument count.
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}
			
			// Check the stream resource before the arguments are parsed.
			checkStream(runtimeContext, SOCKET_ARGUMENT);
			
			Object[] arguments = invocationService.parseArguments(runtimeContext,
					runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			// A rejected parse returns null here, whereas the socket functions below return false
			// for the same case.
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}
			
			// Parse the arguments.
			XAPIResource resourceValue = runtimeContext.getResourceArgument(SOCKET_ARGUMENT);
			Resource resource = resourceValue.getResource();
			
			// The second argument is the number of seconds.
			int seconds = runtimeContext.getIntegerArgument(SECONDS_ARGUMENT);
			// Seconds become milliseconds here, and whole milliseconds from the optional
			// microseconds are added below. So 2 seconds and 500000 microseconds give 2500 ms, and
			// any remainder under 1000 microseconds is dropped.
			int milliseconds = seconds * 1000;
			
			// Add in to this the microseconds if they are given (converted to milliseconds).
			if(arguments.length > 2) {
				int microseconds = runtimeContext.getIntegerArgument(MICROSECONDS_ARGUMENT);
				milliseconds += microseconds / 1000;
			}
				
			// Check that this isn't 0, if so we have to set it to be the smallest value.
			if(milliseconds == 0)
				milliseconds = 1;
			
			// Make the call to set the timeout.
			boolean returnVal = streamService.setTimeout(resource, milliseconds);
			runtimeContext.setReturnValue(returnVal);			
			
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
		}
	}
	
	// <method>
	// <bootstrap name="stream_set_blocking" alias="socket_set_blocking">
	// <signature>bool stream_set_blocking ( resource $stream , int $mode )</signature>
	// <description>Set blocking/non-blocking mode on a stream</description>
	// <parameters>
	// 	<p name="socket" type="resource">The stream</p>
	// 	<p name="mode" type="int">
	// 		If mode is 0 the given stream will be switched to non-blocking mode, and if 1 it will be switched to blocking mode. 
	// 		This affects calls like fgets() and fread() that read from the stream. In non-blocking mode an fgets() call will
	// 		always return right away while in blocking mode it will wait for data to become available on the stream.
	// 	</p>
	// </parameters>
	// <returns type="bool">true is returned on success or false on failure.</returns>
	// </bootstrap>
	// </method>
	
	@XAPICool
	@XAPIAliases("socket_set_blocking")
	@XAPIFunction("stream_set_blocking")
	@XAPIArguments(ArgumentNames = {"socket", "mode"}, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamSetBlocking(RuntimeContext runtimeContext) {

		final String ARGUMENTS_SPECIFIER = "zz";
		final int SOCKET_ARGUMENT = 0;
		final int MODE_ARGUMENT = 1;
				
		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			// Check the argument count.
			if (runtimeContext.countArguments() != 2) {
				wrongArgumentCount();
				runtimeContext.setReturnValue(null);
				return;
			}
			
			// Check the stream resource before the arguments are parsed.
			checkStream(runtimeContext, SOCKET_ARGUMENT);
			
			Object[] arguments = invocationService.parseArguments(runtimeContext,
					runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}
			
			// Parse the arguments.
			XAPIResource resourceValue = runtimeContext.getResourceArgument(SOCKET_ARGUMENT);
			Resource resource = resourceValue.getResource();
			
			// The second argument is the blocking mode.
			int mode = runtimeContext.getIntegerArgument(MODE_ARGUMENT);
			
			// If mode is 0 the given stream will be switched to non-blocking mode.
			boolean blocking;
			// Only 0 selects non-blocking; any other value, including negative ones, selects
			// blocking.
			if(mode==0)
				blocking = false;
			else
				blocking = true;
			
			// Make the call to set the blocking mode.
			streamService.setBlocking(resource, blocking);
			// True is returned once setBlocking returns normally. A failure reaches the catch as
			// an XAPIException and returns false.
			runtimeContext.setReturnValue(true);			
			
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
		}
	}
	
	// <method>
	// <bootstrap name="stream_socket_accept">
	// <signature>resource stream_socket_accept ( resource $server_socket [, float $timeout [, string &$peername ]] )</signature>
	// <description>Accepts a connection on a socket</description>
	// <parameters>
	// 	<p name="server_socket" type="resource">The server socket as returned by stream_socket_server().</p>
	// 	<p name="timeout" type="float">Number of seconds to wait.</p>
	// 	<p name="peername" type="string">Set to the remote name of the connection. This will include the transport prefix.</p>
	// </parameters>
	// <returns type="resource">Returns a stream to the accepted client connection, or false on error.</returns>
	// </bootstrap>
	// </method>
	
	@XAPICool
	@XAPIFunction("stream_socket_accept")
	@XAPIArguments(ArgumentNames = {"serverstream", "timeout", "peername"}, MandatoryArguments = 1, MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE, 
		PassSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference })
	public void streamSocketAccept(RuntimeContext runtimeContext) {

		final String ARGUMENTS_SPECIFIER = "r|dz";
		final int RESOURCE_ARGUMENT = 0;
		final int TIMEOUT_ARGUMENT = 1;
		final int PEERNAME_ARGUMENT = 2;
		
		try{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			
			Object[] arguments = invocationService.parseArguments(runtimeContext,
					runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			// A rejected parse returns false before any resource is touched.
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
			
			// Set up the timeout as the default if we haven't been supplied with one.
			int timeout = getDefaultSocketTimeout();
			if(arguments.length > 1)
				timeout = runtimeContext.getIntegerArgument(TIMEOUT_ARGUMENT);

			XAPIResource resourceValue = (XAPIResource) arguments[RESOURCE_ARGUMENT];
			Resource resource = resourceValue.getResource();
						
			// Make the call to accept the incoming connection.
			Resource returnResource = streamService.accept(resource, timeout);
						
			// The peer name is only set when it is supplied.
			if(arguments.length > 2) {
				// Final boolean argument is to indicate whether we need to prefix the value with the transport wrapper
				// string i.e. tcp:// or unix://
				String peerName = streamService.getSocketName(returnResource, true);
				// The accepted connection's name, with its transport prefix, is written back into
				// the by-reference third argument only when that argument was supplied.
				runtimeContext.setStringArgument(PEERNAME_ARGUMENT, peerName);
			}
			
			runtimeContext.setReturnValue(returnResource);
						
		} catch(XAPIException exception) {
			runtimeContext.setReturnValue(false);
		}
	}
	
	// <method>
	// <bootstrap name="stream_socket_client">
	// <signature>resource stream_socket_client ( string $remote_socket [, int &$errno [, string &$errstr [, float $timeout = ini_get("default_socket_timeout") [, int $flags = STREAM_CLIENT_CONNECT [, resource $context ]]]]] )</signature>
	// <description>Open Internet or Unix domain socket connection</description>
	// <parameters>
	// 	<p name="remote_socket" type="string">The stream</p>
	// 	<p name="errno" type="int">Number of the error reported to the system.</p>
	// 	<p name="errstr" type="string">Error message as a string.</p>
	// 	<p name="timeout" type="string">Connection timeout in seconds.</p>
	// 	<p name="flags" type="int">A bitmask field which may be set to any combination of connection flags.</p>
	// 	<p name="context" type="resource">A context stream resource as created with stream_context_create().</p>
	// </parameters>
	// <returns type="resource">Returns a stream resource on success.</returns>
	// </bootstrap>
	// </method>

	@XAPICool
	@XAPIFunction("stream_socket_client")
	@XAPIArguments(ArgumentNames = {"remote_socket", "errcode", "errstring", "timeout", "flags", "context"}, MandatoryArguments = 1, MaximumArguments = 6,
		StrictChecking = XAPIStrictChecking.NONE, 
		PassSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue })
	public void streamSocketClient(RuntimeContext runtimeContext) {
		
		final String ARGUMENTS_SPECIFIER = "s|zzllr";
		final int REMOTE_ADDRESS_ARGUMENT = 0;
		final int ERRNO_ARGUMENT = 1;
		final int ERROR_STRING_ARGUMENT = 2;
		final int TIMEOUT_ARGUMENT = 3;
		final int FLAG_ARGUMENT = 4;
		final int STREAM_CONTEXT_ARGUMENT = 5;
		// Initialised here so the warning in the catch below still has an address to show if the
		// failure comes before the argument is read.
		String remoteAddress = ""; // Used in error messages.
		
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamError streamError = new StreamError();
		
		// Parsing happens outside the try, so a rejected parse returns false without raising the
		// connect warning and without writing errno or errstr.
		Object[] arguments = invocationService.parseArguments(runtimeContext,
				runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
		if (arguments == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		
		try {
			
			remoteAddress = ((XAPIString)arguments[REMOTE_ADDRESS_ARGUMENT]).getString();

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions
				.setPersistent(false)
				.setReportErrors(true);
				
			TransportOptions transportOptions = new TransportOptions();
			transportOptions
				.setClient(true)
				.setConnect(true);
			
			int timeout = 0;
			
			// Timeout set in seconds, so the value needs converting in to milliseconds.
			if (arguments.length > 3)
			{
				int inTimeout = (Integer)arguments[TIMEOUT_ARGUMENT];
				// The timeout argument is taken as whole seconds, so 5 becomes 5000 ms; without it
				// the timeout passed on stays 0.
				timeout = inTimeout * 1000;
			}

			// Read the asynchronous and persistent bits from the flags.
			boolean isAsync = false;
			boolean isPersistent = false;
			// Without a flags argument both stay false, so the earlier setPersistent(false) is
			// kept and the connect is synchronous.
			if (arguments.length > 4)
			{
				int flag = (Integer)arguments[FLAG_ARGUMENT];
				// No other bits are read here.
				isAsync = ((flag & STREAM_CLIENT_ASYNC_CONNECT) == STREAM_CLIENT_ASYNC_CONNECT);
				isPersistent = ((flag & STREAM_CLIENT_PERSISTENT) == STREAM_CLIENT_PERSISTENT);
			}
			
			transportOptions.setAsynchronous(isAsync);
			configurationOptions.setPersistent(isPersistent);
			
			StreamContext streamContext = null;
			
			if (arguments.length > 5)
			{
				streamContext = getStreamContext(arguments, STREAM_CONTEXT_ARGUMENT, runtimeServices);
			}
			else
			{
				ResourceService resourceService = runtimeServices.getResourceService();
				// With no context argument a new stream context resource is created for this call.
				Resource streamResource = resourceService.createStreamContext(false);
				
				streamContext = getStreamContext(streamResource);
			}
			
			StreamService streamService = runtimeServices.getStreamService();
			Resource socket = streamService.createTransportStream(
					configurationOptions,
					remoteAddress, 
					transportOptions,
					timeout,
					streamContext,
					streamError);

			runtimeContext.setReturnValue(socket);
			
		} catch (XAPIException exception) {
			String functionName = invocationService.getActiveFunction();
			// The warning carries the active function name, the address and the error string
			// gathered by the failed call.
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.UnableToConnect", new Object[] {
					functionName, remoteAddress, streamError.getErrorString() });
			runtimeContext.setReturnValue(false);
		}

		// errno and errstr are written after the try so the by-reference arguments receive the
		// StreamError contents on success and on failure alike.
		if (arguments.length > 1)
		{
			// The variable is always set to the error received this time, as the error cannot be cleared.
			runtimeContext.setIntegerArgument(ERRNO_ARGUMENT, streamError.getErrorNumber());
		}
		
		if (arguments.length > 2)
		{
			// The variable is always set to the error received this time, as the error cannot be cleared.
			runtimeContext.setStringArgument(ERROR_STRING_ARGUMENT, streamError.getErrorString());
		}
		 

	}
	
	// <method>
	// <bootstrap name="stream_socket_server">
	// <signature>resource stream_socket_server ( string $local_socket [, int &$errno [, string &$errstr [, int $flags = STREAM_SERVER_BIND|STREAM_SERVER_LISTEN [, resource $context ]]]] )</signature>
	// <description>Create an Internet or Unix domain server socket</description>
	// <parameters>
	// 	<p name="local_socket" type="string">The address the socket should be bound to.</p>
	// 	<p name="errno" type="int">Number of the error reported to the system.</p>
	// 	<p name="errstr" type="string">Error message as a string.</p>
	// 	<p name="flags" type="int">A bitmask field which may be set to any combination of socket creation flags.</p>
	// 	<p name="context" type="resource">A context stream resource as created with stream_context_create().</p>
	// </parameters>
	// <returns type="resource">Returns a stream resource on success.</returns>
	// </bootstrap>
	// </method>
	
	@XAPICool
	@XAPIFunction("stream_socket_server")
	@XAPIArguments(ArgumentNames = {"localaddress", "errcode", "errstring", "flags", "context"}, MandatoryArguments = 1, MaximumArguments = 5,
		StrictChecking = XAPIStrictChecking.NONE, 
		PassSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue })
	public void streamSocketServer(RuntimeContext runtimeContext) {
		
		final String ARGUMENTS_SPECIFIER = "s|zzlr";
		final int LOCAL_ADDRESS_ARGUMENT = 0;
		final int ERRNO_ARGUMENT = 1;
		final int ERROR_STRING_ARGUMENT = 2;
		final int FLAG_ARGUMENT = 3;
		final int STREAM_CONTEXT_ARGUMENT = 4;
		
		// Initialised here so the warning in the catch below still has an address to show if the
		// failure comes before the argument is read.
		String localAddress = ""; // Used in error messages.
		
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();
		ResourceService resourceService = runtimeServices.getResourceService();
		StreamError streamError = new StreamError();
		
		Object[] arguments = invocationService.parseArguments(runtimeContext,
				runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
		if (arguments == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		
		boolean isBind = true;
		boolean isListen = true;
		if (arguments.length > 3)
		{
			int flag = (Integer)arguments[FLAG_ARGUMENT];
			// When flags are given, bind follows STREAM_SERVER_BIND and listen follows
			// STREAM_SERVER_LISTEN. A flag of 0 therefore turns both off, while omitting the flags
			// argument leaves both true.
			isBind = ((flag & STREAM_SERVER_BIND) == STREAM_SERVER_BIND);
			isListen = ((flag & STREAM_SERVER_LISTEN) == STREAM_SERVER_LISTEN);
		}
		
		try {
			
			localAddress = ((XAPIString)arguments[LOCAL_ADDRESS_ARGUMENT]).getString();

			StreamContext streamContext = null;
			
			if (arguments.length > 4)
			{
				streamContext = getStreamContext(arguments, STREAM_CONTEXT_ARGUMENT, runtimeServices);
			}
			else
			{
				resourceService = runtimeServices.getResourceService();
				// With no context argument a new stream context resource is created for this call.
				Resource streamResource = resourceService.createStreamContext(false);
				
				streamContext = getStreamContext(streamResource);
			}
			
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions
				.setPersistent(false)
				.setReportErrors(true);
						
			TransportOptions transportOptions = new TransportOptions();
			transportOptions
				.setBind(isBind)
				.setListen(isListen)
				.setServer(true);
			
			Resource socket = streamService.createTransportStream(
					configurationOptions,
					localAddress, 
					transportOptions,
					0,
					streamContext,
					streamError);
			
			runtimeContext.setReturnValue(socket);
			
		} catch (XAPIException exception) {
			String functionName = invocationService.getActiveFunction();
			// The warning carries the active function name, the address and the error string
			// gathered by the failed call.
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.UnableToConnect", new Object[] {
					functionName, localAddress, streamError.getErrorString() });
			runtimeContext.setReturnValue(false);
		}
		
		// errno and errstr are written after the try so the by-reference arguments receive the
		// StreamError contents on success and on failure alike.
		if (arguments.length > 1)
		{
			// The variable is always set to the error received this time, as the error cannot be cleared.
			runtimeContext.setIntegerArgument(ERRNO_ARGUMENT, streamError.getErrorNumber());
		}
		
		if (arguments.length > 2)
		{
			// The variable is always set to the error received this time, as the error cannot be cleared.
			runtimeContext.setStringArgument(ERROR_STRING_ARGUMENT, streamError.getErrorString());
		}
		 

	}
	
	@XAPIFunction("stream_socket_sendto")
	@XAPIArguments(ArgumentNames={"socket", "data", "flags", "remoteaddress"}, MandatoryArguments = 2, MaximumArguments=4, StrictChecking = XAPIStrictChecking.NONE,
			PassSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue })
	public void streamSocketSendTo(RuntimeContext runtimeContext) {
		
		final String ARGUMENTS_SPECIFIER = "rs|ls";
		final int RESOURCE_ARGUMENT = 0;
		final int DATA_ARGUMENT = 1;
		
		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			
			Object[] arguments = invocationService.parseArguments(runtimeContext,
					runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
			
			// The data is written to the stream as given, without any manipulation.
			XAPIString writeBuffer = (XAPIString)arguments[DATA_ARGUMENT];
			// bytesToWrite counts the bytes of the binary string, so characters are counted by
			// their encoded length.
			byte[] buffer = writeBuffer.getBinaryString();
			int bytesToWrite = buffer.length;
			
			// If we've not been given anything to write then we're done.
			if (bytesToWrite == 0)
			{
				// Empty data returns 0 without reaching the resource or the stream.
				runtimeContext.setReturnValue(0);
				return;
			}
			
			XAPIResource resourceValue = (XAPIResource) arguments[RESOURCE_ARGUMENT];
			Resource resource = resourceValue.getResource();
			
			int bytesWritten = streamService.write(resource, buffer, 0, bytesToWrite);
			// The count returned by write is passed back as is.
			runtimeContext.setReturnValue(bytesWritten);
			
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
		}		
	}
	
	// ---  </stream extension functions>  -------------------------------------------------------------------


	@XAPIFunction("stream_socket_recvfrom")
	@XAPIArguments(ArgumentNames = {"socket", "length", "flags", "remoteaddress"}, MandatoryArguments = 2, MaximumArguments = 4, StrictChecking = XAPIStrictChecking.NONE, PassSemantics = {XAPIPassSemantics.ByValue,
			XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference})
	public void streamSocketRecvFrom(RuntimeContext runtimeContext) {
		final String ARGUMENTS_SPECIFIER = "rl|ls";
		final int RESOURCE_ARGUMENT = 0;
		final int LENGTH_ARGUMENT = 1;
		final int FLAGS_ARGUMENT = 2;
		try {
			// get runtime services
			RuntimeServices runtimeServices = getRuntimeServices();

			// get invocation services
			InvocationService invocationService = runtimeServices.getInvocationService();

			// get stream services
			StreamService streamService = runtimeServices.getStreamService();

			// parse arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			// STREAM_PEEK asks for a peek instead of a read
			boolean isPeek = false;
			// Flags are optional. The array length tells whether they were passed.
			if (arguments.length > FLAGS_ARGUMENT) {
				int flags = (Integer) arguments[FLAGS_ARGUMENT];
				isPeek = (flags & STREAM_PEEK) == STREAM_PEEK;
			}

			// get length we want from the socket
			int lengthToRecv = (Integer) arguments[LENGTH_ARGUMENT];
			// A length of zero or less is rejected before the buffer is sized from it.
			if (lengthToRecv <= 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
					"Stream.LengthParameterInvalid", null);
				runtimeContext.setReturnValue(false);
				return;
			}

			// get socket from resource
			XAPIResource resourceValue = (XAPIResource) arguments[RESOURCE_ARGUMENT];
			Resource socket = resourceValue.getResource();

			// read from the socket
			int bytesRead = 0;
			// The buffer is sized to the requested length, and the returned string is cut to
			// bytesRead. A read of 0 bytes gives an empty string, not false.
			byte[] buffer = new byte[lengthToRecv];
			if (isPeek) {
				bytesRead = streamService.peek(socket, buffer, lengthToRecv);
			} else {
				bytesRead = streamService.read(socket, buffer, 0, lengthToRecv);
			}
			// Only -1 means failure.
			if (bytesRead == -1) {
				runtimeContext.setReturnValue(false);
				return;
			}

			// convert byte[] to XAPIString
			XAPIString returnValue = runtimeContext.createString(buffer, 0, bytesRead);
			// set return value
			runtimeContext.setReturnValue(returnValue);
		} catch (XAPIException exception) {
			// set return on failed exception
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPIFunction("stream_socket_shutdown")
	@XAPIArguments(ArgumentNames = {"socket", "how"}, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, PassSemantics = {XAPIPassSemantics.ByValue,
			XAPIPassSemantics.ByValue})
	public void streamSocketShutDown(RuntimeContext runtimeContext) {
		final String ARGUMENTS_SPECIFIER = "rl";
		final int RESOURCE_ARGUMENT = 0;
		final int HOW_ARGUMENT = 1;
		try {
			// get runtime services
			RuntimeServices runtimeServices = getRuntimeServices();

			// get invocation services
			InvocationService invocationService = runtimeServices.getInvocationService();

			// get stream services
			StreamService streamService = runtimeServices.getStreamService();

			// parse arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			// work out which directions to shut down
			int flags = (Integer) arguments[HOW_ARGUMENT];
			// STREAM_SHUT_RDWR shuts both, and 0 shuts neither but still returns true.
			boolean shutRead = (flags & STREAM_SHUT_RD) == STREAM_SHUT_RD;
			boolean shutWrite = (flags & STREAM_SHUT_WR) == STREAM_SHUT_WR;

			// get socket from resource and shut it down
			XAPIResource resourceValue = (XAPIResource) arguments[RESOURCE_ARGUMENT];
			Resource resource = resourceValue.getResource();
			streamService.shutDown(resource, shutRead, shutWrite);

			// set return value
			boolean returnValue = true;
			// True whenever shutDown returns without throwing.
			runtimeContext.setReturnValue(returnValue);
		} catch (XAPIException exception) {
			// set return on failed exception
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPIFunction("stream_socket_get_name")
	@XAPIArguments(ArgumentNames = {"socket", "want_peer"}, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, PassSemantics = {XAPIPassSemantics.ByValue,
			XAPIPassSemantics.ByValue})
	public void streamSocketGetName(RuntimeContext runtimeContext) {
		final String ARGUMENTS_SPECIFIER = "rb";
		final int RESOURCE_ARGUMENT = 0;
		final int WANT_PEER_ARGUMENT = 1;
		try {
			// get runtime services
			RuntimeServices runtimeServices = getRuntimeServices();

			// get invocation services
			InvocationService invocationService = runtimeServices.getInvocationService();

			// get stream services
			StreamService streamService = runtimeServices.getStreamService();

			// parse arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			// confirm the stream given as argument is a valid resource
			checkStream(runtimeContext, RESOURCE_ARGUMENT);

			// The "b" specifier makes this argument a Boolean: true asks for the peer name, false
			// for the local name.
			Boolean peer = (Boolean) arguments[WANT_PEER_ARGUMENT];
			XAPIResource resourceValue = (XAPIResource) arguments[RESOURCE_ARGUMENT];
			Resource resource = resourceValue.getResource();

			// set return value
			String name = streamService.getSocketName(resource, peer);
			runtimeContext.setReturnValue(name);
		} catch (XAPIException exception) {
			// set return on failed exception
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPIFunction("stream_socket_pair")
	@XAPIArguments(ArgumentNames = {"domain", "type", "protocol"}, MandatoryArguments = 3, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, PassSemantics = {XAPIPassSemantics.ByValue,
			XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue})
	public void streamSocketPair(RuntimeContext runtimeContext) {
		final String ARGUMENTS_SPECIFIER = "lll";
		final int DOMAIN_ARGUMENT = 0;
		final int TYPE_ARGUMENT = 1;
		final int PROTOCOL_ARGUMENT = 2;
		try {
			// get runtime services
			RuntimeServices runtimeServices = getRuntimeServices();

			// get invocation services
			InvocationService invocationService = runtimeServices.getInvocationService();

			// get stream services
			StreamService streamService = runtimeServices.getStreamService();

			// get resource services
			ResourceService resourceService = runtimeServices.getResourceService();

			// parse arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			int domain = (Integer) arguments[DOMAIN_ARGUMENT];
			int type = (Integer) arguments[TYPE_ARGUMENT];
			int protocol = (Integer) arguments[PROTOCOL_ARGUMENT];

			// only the loopback address of STREAM_PF_INET is supported
			boolean warn = false;
			String addressString = null;
			if (domain == STREAM_PF_INET) {
				// Port 0 lets the system pick a free port when the server end binds.
				addressString = "127.0.0.1:0";
			} else {
				warn = true;
			}

			String protocolString = null;
			// Any other protocol and type pair is rejected, including tcp with STREAM_SOCK_DGRAM or
			// udp with STREAM_SOCK_STREAM.
			if (protocol == STREAM_IPPROTO_TCP && type == STREAM_SOCK_STREAM) {
				protocolString = "tcp://";
			} else if (protocol == STREAM_IPPROTO_UDP && type == STREAM_SOCK_DGRAM) {
				protocolString = "udp://";
			} else {
				warn = true;
			}

			// Domain and protocol are both checked before warning, so one warning reports all
			// three values. The thrown exception is caught below and yields false.
			if (warn) {
				String functionName = invocationService.getActiveFunction();
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.OpenFailedInvalidArgument",
					new Object[]{functionName, "Domain:" + domain + ", Protocol:" + protocol + ", Type:" + type});
				throw new XAPIException(XAPIExceptionCode.InvalidArgument);
			}

			// create the server end bound to the local address
			String localAddress = protocolString + addressString;
			Resource streamResource = resourceService.createStreamContext(false);
			StreamContext streamContext = getStreamContext(streamResource);
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setPersistent(false).setReportErrors(true);
			TransportOptions transportOptions = new TransportOptions();
			transportOptions.setBind(true).setServer(true);
			StreamError streamError = new StreamError();
			Resource socket = streamService.createTransportStream(configurationOptions, localAddress, transportOptions,
				0, streamContext, streamError);

			// create the client end connected to the server end
			ConfigurationOptions clientConfigurationOptions = new ConfigurationOptions();
			clientConfigurationOptions.setPersistent(false).setReportErrors(true);
			TransportOptions clientTransportOptions = new TransportOptions();
			clientTransportOptions.setClient(true).setConnect(true);
			// The connect is synchronous, so for tcp the connection is set up before accept is
			// called below.
			clientTransportOptions.setAsynchronous(false);
			String address = streamService.getSocketName(socket, false);
			localAddress = protocolString + address;
			Resource clientSocket = streamService.createTransportStream(clientConfigurationOptions, localAddress,
				clientTransportOptions, 0, streamContext, streamError);

			// tcp needs the accepted connection, udp uses the bound socket itself
			Resource[] returnValue = null;
			// For tcp the listening socket itself is not returned, only the accepted end. Index 0
			// always holds the server side and index 1 the client side.
			if (protocol == STREAM_IPPROTO_TCP) {
				Resource serverSocket = streamService.accept(socket, 0);
				returnValue = new Resource[]{serverSocket, clientSocket};
			} else if (protocol == STREAM_IPPROTO_UDP) {
				returnValue = new Resource[]{socket, clientSocket};
			}

			// set return value
			runtimeContext.setReturnValue(returnValue);
		} catch (XAPIException exception) {
			// set return on failed exception
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Shared connect routine. The persistent flag goes straight into the configuration options. A
	 * parse failure returns before the errno and error string arguments are written.
	 */
	private void openSocket(RuntimeContext runtimeContext, boolean persistent) {

		// The hostname is mandatory. Port, the two by-reference error slots and a timeout in
		// seconds are optional.
		final String ARGUMENTS_SPECIFIER = "s|lzzd";
		final int HOSTNAME_ARGUMENT = 0;
		final int PORT_ARGUMENT = 1;
		final int ERRNO_ARGUMENT = 2;
		final int ERROR_STRING_ARGUMENT = 3;
		final int TIMEOUT_ARGUMENT = 4;
		// Created before the try so the catch block can name the host even if the failure happens
		// before the URL is built.
		StringBuffer hostname = new StringBuffer();

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamError streamError = new StreamError();
		StreamService streamService = runtimeServices.getStreamService();

		// parse arguments
		Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),
			ARGUMENTS_SPECIFIER, false);
		if (arguments == null) {
			runtimeContext.setReturnValue(false);
			return;
		}

		try {
			// determine ther timeout
			int timeout = -1;
			if (arguments.length > TIMEOUT_ARGUMENT) {
				double inTimeout = (Double) arguments[TIMEOUT_ARGUMENT];
				timeout = (int) (inTimeout * 1000);
			}

			// calculate Url from hostname and port number
			hostname = new StringBuffer(((XAPIString) arguments[HOSTNAME_ARGUMENT]).getString());
			// The port is appended as ":port", so a host "localhost" and port 80 give
			// "localhost:80". Without a port the hostname is used as given.
			if (arguments.length > PORT_ARGUMENT) {
				int port = (Integer) arguments[PORT_ARGUMENT];
				hostname.append(':');
				hostname.append(port);
			}

			// create the TransportStream 
			ResourceService resourceService = runtimeServices.getResourceService();
			Resource streamResource = resourceService.createStreamContext(false);
			StreamContext streamContext = getStreamContext(streamResource);
			String url = hostname.toString();
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setPersistent(persistent).setReportErrors(true);
			TransportOptions transportOptions = new TransportOptions();

			transportOptions.setBind(true).setServer(false).setConnect(true);
			// The return value is already false before the call, so it stays false if the call
			// leaves by any path other than a normal return.
			runtimeContext.setReturnValue(false);
			Resource returnValue = streamService.createTransportStream(configurationOptions, url,
				transportOptions, timeout, streamContext, streamError);
			// set return value
			runtimeContext.setReturnValue(returnValue);
		} catch (XAPIException exception) {
			// The warning text comes from streamError, which the failing createTransportStream
			// call filled in.
			String functionName = invocationService.getActiveFunction();
			runtimeServices
				.raiseError(XAPIErrorType.Warning, null, "Stream.UnableToConnect", new Object[]{functionName,
					hostname.toString(), streamError.getErrorString()});
			runtimeContext.setReturnValue(false);
		}

		// set error arguments
		if (arguments.length > ERRNO_ARGUMENT) {
			runtimeContext.setIntegerArgument(ERRNO_ARGUMENT, streamError.getErrorNumber());
		}
		if (arguments.length > ERROR_STRING_ARGUMENT) {
			runtimeContext.setStringArgument(ERROR_STRING_ARGUMENT, streamError.getErrorString());
		}
	}

	@XAPIFunction("stream_copy_to_stream")
	public void streamCopyToStream(RuntimeContext runtimeContext) {
		final String ARGUMENTS_SPECIFIER = "rr|ll";
		final int SOURCE_STREAM_ARGUMENT = 0;
		final int TARGET_STREAM_ARGUMENT = 1;
		final int MAX_LENGTH_ARGUMENT = 2;
		final int OFF_SET_ARGUMENT = 3;
		try {
			// get runtime services		
			RuntimeServices runtimeServices = getRuntimeServices();

			// get invacation services
			InvocationService invocationService = runtimeServices.getInvocationService();

			// get stream services
			StreamService streamService = runtimeServices.getStreamService();

			// confirm all the streams given as arguments are valid resources 
			checkStream(runtimeContext, SOURCE_STREAM_ARGUMENT);
			checkStream(runtimeContext, TARGET_STREAM_ARGUMENT);

			// parse arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// get source stream
			XAPIResource sourceValue = (XAPIResource) arguments[SOURCE_STREAM_ARGUMENT];
			XAPIResource targetValue = (XAPIResource) arguments[TARGET_STREAM_ARGUMENT];

			// get strem from resource
			Resource sourceStream = sourceValue.getResource();
			Resource targetStream = targetValue.getResource();

			// find optional max length and offset arguments
			long max_length = -1;
			if (arguments.length > MAX_LENGTH_ARGUMENT) {
				max_length = runtimeContext.getLongArgument(MAX_LENGTH_ARGUMENT);
			}
			int offset = 0;
			if (arguments.length > OFF_SET_ARGUMENT) {
				offset = runtimeContext.getIntegerArgument(OFF_SET_ARGUMENT);
			}

			// copy from source stream to target stream and return result
			long totalBytesCopy = streamService.copy(sourceStream, targetStream, max_length, offset);
			// set return value
			runtimeContext.setReturnValue(totalBytesCopy);
		} catch (XAPIException exception) {

			// set return on failed exception
			runtimeContext.setReturnValue(false);
		}

	}

	@XAPIFunction("stream_get_line")
	public void streamGetLine(RuntimeContext runtimeContext) {
		final String ARGUMENTS_SPECIFIER = "rl|s";
		final int HANDLE_ARGUMENT = 0;
		final int LENGTH_ARGUMENT = 1;
		final int DELIMITER_ARGUMENT = 2;

		try {
			// get runtime services		
			RuntimeServices runtimeServices = getRuntimeServices();

			// get invocation services
			InvocationService invocationService = runtimeServices.getInvocationService();

			// get stream services
			StreamService streamService = runtimeServices.getStreamService();

			// confirm the stream given as argument is a valid resource 
			checkStream(runtimeContext, HANDLE_ARGUMENT);

			// parse arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// get stream
			XAPIResource sourceValue = (XAPIResource) arguments[HANDLE_ARGUMENT];
			Resource resource = sourceValue.getResource();

			// get length we want from the stream
			int length = runtimeContext.getIntegerArgument(LENGTH_ARGUMENT);
			// Unlike stream_socket_recvfrom, a length of 0 is accepted here. Only negative lengths
			// warn.
			if (length < 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
					"Stream.LengthParameterInvalid", null);
				runtimeContext.setReturnValue(false);
				return;
			}

			// get optional delimiter and read from stream
			byte[] totalBytes = null;
			if (arguments.length > DELIMITER_ARGUMENT) {
				String delimiter = runtimeContext.getStringArgument(DELIMITER_ARGUMENT).getString();
				totalBytes = streamService.getLine(resource, length, delimiter);
			} else {
				totalBytes = streamService.getLine(resource, length);
			}

			// if no data return false
			if (totalBytes.length == 0) {
				runtimeContext.setReturnValue(false);
				return;
			}

			// convert byte[] to XAPIString
			XAPIString returnValue = runtimeContext.createString(totalBytes);
			// set return value
			runtimeContext.setReturnValue(returnValue);
		} catch (XAPIException exception) {
			// set return on failed exception
			runtimeContext.setReturnValue(false);
		}

	}

	@XAPIFunction("stream_get_transports")
	public void streamGetTransports(RuntimeContext runtimeContext) {
		// check we have not been given too many or two few arguments

		if (runtimeContext.countArguments() != 0) {
			wrongArgumentCount();
			return;
		}
		ResourceService resourceService = getRuntimeServices().getResourceService();
		Set<String> transports = resourceService.getTransportStreamTypeNames();
		// Array order follows the iteration order of the returned set.
		runtimeContext.setReturnValue(transports.toArray(new String[0]));
	}

	@XAPIFunction("stream_select")
	@XAPIArguments(PassSemantics = {XAPIPassSemantics.ByReference, XAPIPassSemantics.ByReference,
			XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue})
	public void streamSelect(RuntimeContext runtimeContext) {

		// All three arrays accept null, so each registration block below checks for null. Seconds
		// are mandatory and microseconds optional.
		final String ARGUMENTS_SPECIFIER = "a!a!a!l|l";
		final int READ_STREAMS_ARGUMENT = 0;
		final int WRITE_STREAMS_ARGUMENT = 1;
		final int EXCEPT_STREAMS_ARGUMENT = 2;
		final int TV_SEC_ARGUMENT = 3;
		final int TV_USEC_ARGUMENT = 4;

		long timeout;

		int numberChanged = 0;

		try {

			// get runtime services		
			RuntimeServices runtimeServices = getRuntimeServices();

			// get invocation services
			InvocationService invocationService = runtimeServices.getInvocationService();

			// parse arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}

			Selector selector = Selector.open();
			try {
			Iterator it = null;

			///////////////////////////////////////////////////////////////////
			// readStreams - get all the keys we will be waiting on in the data
			///////////////////////////////////////////////////////////////////
			XAPIArray readStreamsArray = (XAPIArray) arguments[READ_STREAMS_ARGUMENT];
			if (readStreamsArray != null) {
				it = readStreamsArray.iterator();
				while (it.hasNext()) {
					Object key = it.next();
					XAPIResource resource =
						(XAPIResource) readStreamsArray.get2(key, false, XAPIValueType.Resource);
					Resource stream = resource.getResource();
					// One disposed or non-socket entry in any array aborts the whole select with a
					// warning and a false return.
					if (stream.isDisposed()) {
						Object[] inserts = {stream.getInstanceId(), "stream"};
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
							"Stream.DisposedResource", inserts);
						throw new XAPIException(XAPIExceptionCode.InvalidArgument);
					}
					if (!(stream.getImplementation() instanceof TransportStream)) {
						Object[] inserts = {stream.getInstanceId(), "stream"};
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
							"Stream.NonSocketResource", inserts);
						throw new XAPIException(XAPIExceptionCode.InvalidArgument);
					}
					TransportStream ts = (TransportStream) stream.getImplementation();

					ts.register(selector, SelectionKey.OP_READ);
				}
			}

			///////////////////////////////////////////////////////////////////
			// writeStreams - get all the keys we will be waiting on in the data
			///////////////////////////////////////////////////////////////////
			XAPIArray writeStreamsArray = (XAPIArray) arguments[WRITE_STREAMS_ARGUMENT];
			if (writeStreamsArray != null) {
				it = writeStreamsArray.iterator();
				while (it.hasNext()) {
					Object key = it.next();
					XAPIResource resource =
						(XAPIResource) writeStreamsArray.get2(key, false, XAPIValueType.Resource);
					Resource stream = resource.getResource();
					if (stream.isDisposed()) {
						Object[] inserts = {stream.getInstanceId(), "stream"};
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
							"Stream.DisposedResource", inserts);
						throw new XAPIException(XAPIExceptionCode.InvalidArgument);
					}
					if (!(stream.getImplementation() instanceof TransportStream)) {
						Object[] inserts = {stream.getInstanceId(), "stream"};
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
							"Stream.NonSocketResource", inserts);
						throw new XAPIException(XAPIExceptionCode.InvalidArgument);
					}
					TransportStream ts = (TransportStream) stream.getImplementation();
					ts.register(selector, SelectionKey.OP_WRITE);
				}
			}

			///////////////////////////////////////////////////////////////////
			// exceptions - get all the keys we will be waiting on in the data
			///////////////////////////////////////////////////////////////////
			XAPIArray exceptStreamsArray = (XAPIArray) arguments[EXCEPT_STREAMS_ARGUMENT];
			if (exceptStreamsArray != null) {
				it = exceptStreamsArray.iterator();
				while (it.hasNext()) {
					Object key = it.next();
					XAPIResource resource =
						(XAPIResource) exceptStreamsArray.get2(key, false, XAPIValueType.Resource);
					Resource stream = resource.getResource();
					if (stream.isDisposed()) {
						Object[] inserts = {stream.getInstanceId(), "stream"};
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
							"Stream.DisposedResource", inserts);
						throw new XAPIException(XAPIExceptionCode.InvalidArgument);
					}
					if (!(stream.getImplementation() instanceof TransportStream)) {
						Object[] inserts = {stream.getInstanceId(), "stream"};
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
							"Stream.NonSocketResource", inserts);
						throw new XAPIException(XAPIExceptionCode.InvalidArgument);
					}

					TransportStream ts = (TransportStream) stream.getImplementation();
					ts.register(selector, SelectionKey.OP_ACCEPT);
				}
			}

			///////////////////////////////////////////////////////////////////
			// deal with the timeout 
			///////////////////////////////////////////////////////////////////
			int tv_sec = runtimeContext.getIntegerArgument(TV_SEC_ARGUMENT);
			int tv_usec = 0;
			if (arguments.length > TV_USEC_ARGUMENT) {
				tv_usec = runtimeContext.getIntegerArgument(TV_USEC_ARGUMENT);
			}
			// seconds and microseconds to milliseconds
			timeout = tv_sec * 1000L + tv_usec / 1000;

			try {
				// Selector.select(0) blocks with no time limit, so a zero timeout must go to
				// selectNow to return at once.
				if (timeout == 0) {
					selector.selectNow();
				} else {
					selector.select(timeout);
				}
			} catch (IOException io) {
				throw new XAPIException(io);
			}

			/*	Keys are added to the selected-key set only when a channel's ready set is updated, and keys are never removed from the selected-key set. Use the Set#remove method if you need to remove any keys added during an earlier selection operation, or clear to remove all of them.*/
			Set<SelectionKey> selectedKeys = selector.selectedKeys();

			// count the keys that became readable or writable
			for (SelectionKey o : selectedKeys) {
				// Read, write or accept readiness is counted: a listening socket in the read
				// array is registered for accept and is ready when a connection is pending.
				if (!o.isReadable() && !o.isWritable() && !o.isAcceptable()) {
					continue;
				}
				numberChanged++;
			}

			// reset selector and return result
			selectedKeys.clear();
			selector.close();

			// set return value
			runtimeContext.setReturnValue(numberChanged);
			} finally {
				selector.close();
			}
		} catch (XAPIException exception) {
			// set return on failed exception
			runtimeContext.setReturnValue(false);

		} catch (IOException io) {
			// An IOException from Selector.open leaves the method wrapped in an XAPIException
			// instead of setting false.
			throw new XAPIException(io);
		}
	}

	/**
	 * Wrapper for the fsockopen function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	
	@XAPIFunction("fsockopen")
	@XAPIArguments(ArgumentNames={"hostname", "port", "errno", "errstr", "timeout"}, MandatoryArguments=2, MaximumArguments=5, 
			StrictChecking=XAPIStrictChecking.NONE, 
			PassSemantics={XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue})
	public void fsockopen(RuntimeContext runtimeContext){
		// The false flag to openSocket is the only difference from pfsockopen. errno and errstr
		// are passed by reference so they can be written back.
		this.openSocket(runtimeContext, false);
		return;
	}

	/**
	 * Wrapper for the pfsockopen function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("pfsockopen")
	@XAPIArguments(ArgumentNames={"hostname", "port", "errno", "errstr", "timeout"}, MandatoryArguments=2, MaximumArguments=5, 
			StrictChecking=XAPIStrictChecking.NONE, 
			PassSemantics={XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue})
	public void pfsockopen(RuntimeContext runtimeContext){
		// Same as fsockopen, except openSocket gets true.
		this.openSocket(runtimeContext, true);
		return;
	}

	/**
	 * Wrapper for the disk_free_space & diskfreespace functions.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 *
	 */
	@XAPICool
	@XAPIAliases("diskfreespace")
	@XAPIFunction("disk_free_space")
	@XAPIArguments(ArgumentNames={"path"}, MandatoryArguments=1, MaximumArguments=1, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void diskFreeSpace(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "s"; //$NON-NLS-1$
		final int PATH_ARGUMENT = 0;
		
		RuntimeServices runtimeServices = this.getRuntimeServices();
		EnvironmentService environmentService = runtimeServices.getEnvironmentService();
		FileLoadingStrategy fileLoadingStrategy = environmentService.getFileLoadingStrategy();
		
		InvocationService invocationService = runtimeServices.getInvocationService();		
		XAPICLibrary nativeLibrary = this.getNativeLibrary();

		try {
			Object[] arguments = 
				invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			// A parse failure returns null rather than false.
			if (arguments == null){
				runtimeContext.setReturnValue(null);
				return;
			}

			String path = ((XAPIString)arguments[PATH_ARGUMENT]).getString();
			
			String currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory();
			String actualPath = fileLoadingStrategy.findStartingFrom(path, currentDirectory, false);

			// A path outside the allowed base directories gives false before any native call.
			boolean accessCheck = fileLoadingStrategy.checkAgainstBaseDirectoryPaths(actualPath, path, true);
			
			if (!accessCheck){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			double freeSpace = nativeLibrary.getDiskFreeSpace(actualPath);
			
			// A negative value is the native call's failure signal. The warning carries the native
			// last error, and the result is false.
			if (freeSpace < 0){
				Object[] inserts = {nativeLibrary.getLastError()};
				runtimeServices.raiseDocRefError(null,null,null,XAPIErrorType.Warning,null,"Stream.DiskFreeSpace",inserts); //$NON-NLS-1$
				runtimeContext.setReturnValue(false);
				return;
			}

			runtimeContext.setReturnValue(freeSpace);
			return;
		}
		catch(IOException exception){
			runtimeContext.setReturnValue(false);
			return;
		}
		catch(XAPIException exception){
			runtimeContext.setReturnValue(false);
			return;
		}
	}

	/**
	 * Wrapper for the glob function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("glob")
	@XAPIArguments(ArgumentNames={"pattern", "flags"}, MandatoryArguments=1, MaximumArguments=2, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void glob(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "s|l"; //$NON-NLS-1$
		final int PATTERN_ARGUMENT = 0;
		final int FLAGS_ARGUMENT = 1;

		try {
			RuntimeServices runtimeServices = this.getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			FileLoadingStrategy fileLoadingStrategy = runtimeServices.getEnvironmentService().getFileLoadingStrategy();
			
			Object[] arguments = 
				invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(null);
				return;
			}
			
			int flags = 0;
			
			//If flags is present, set it
			if ((arguments.length) >  1){
				// Flags default to 0 when the optional "l" argument is absent.
				flags = (Integer)arguments[FLAGS_ARGUMENT];
			}
			
			String pattern = ((XAPIString)arguments[PATTERN_ARGUMENT]).getString();
			
			//Limit the pattern to MAX_PATH length
			final int MAX_LENGTH = 260;
			// The length is checked before the working directory is prefixed, so the string passed
			// to the native glob can be longer than 260.
			if (pattern.length() > MAX_LENGTH){
				runtimeServices.raiseDocRefError(null,null,null,
						XAPIErrorType.Warning,
						null,
						"Stream.GlobPatternTooLong", //$NON-NLS-1$
						new Object[]{Integer.valueOf(MAX_LENGTH)});
				runtimeContext.setReturnValue(false);
				return;
			}
			
			
			String currentDirectory = ""; //$NON-NLS-1$

			//if it's a relative path, we need to affix the start of the path
			File patternFile = new File(pattern);
			// An empty pattern is never prefixed. A leading '/' or '\\' counts as absolute even
			// where File.isAbsolute says otherwise.
			if (!patternFile.isAbsolute() && (pattern.length() > 0) && (pattern.charAt(0) != '/') && (pattern.charAt(0) != '\\')){
				currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory() + File.separatorChar;
				pattern = currentDirectory + pattern;
			}
						
			XAPICLibrary nativeLibrary = this.getNativeLibrary();

			XAPICGlobResults results = new XAPICGlobResults();
			//The only-directories flag (GLOB_ONLYDIR) is handled below, not by the native glob
			boolean status = nativeLibrary.callGlob(pattern, flags & GLOB_FLAGMASK, results);
			
			if (!status){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			XAPIArray returnArray = runtimeContext.createArray();
			ArrayList<String> resultsList = results.getResults();
			
			//if there aren't any results, check if it's a directory -- then don't return false
			if (resultsList.size() == 0){
				// With no matches, the result is an empty array when the pattern itself names a
				// directory. The stat ignores open_basedir and reports no errors. Without base
				// directory checking, no matches always gives an empty array.
				if (fileLoadingStrategy.isBaseDirectoryCheckingAvailable()){
					StreamService streamService = runtimeServices.getStreamService();

					ConfigurationOptions options = new ConfigurationOptions();
					
					options.setReportErrors(false);
					options.setDisableOpenBaseDirectory(true);
					
					StatInformation statInformation = streamService.statUrl(options,(StreamContext)null,pattern,false);

					if ((statInformation != null) && (statInformation.getIsDirectory())){
						runtimeContext.setReturnValue(returnArray);
					}
					else{
						runtimeContext.setReturnValue(false);
					}
				}
				else{
					runtimeContext.setReturnValue(returnArray);
				}

				return;
			}
			
			boolean basedirRestricted = false;
			
			for (String path : resultsList){
				if (!fileLoadingStrategy.checkAgainstBaseDirectoryPaths(path,path, false)){
					basedirRestricted = true;
					continue;
				}
				
				//Only directories requested
				if (((flags & GLOB_ONLYDIR) == GLOB_ONLYDIR)){
					File tmpFile = new File(path);
					if (!tmpFile.isDirectory()){
						continue;
					}
				}
				
				// Relative patterns were prefixed with the working directory and a separator, and
				// that prefix is cut off again here. For example, with working directory
				// "/var/www" and pattern "*.txt", the match "/var/www/a.txt" is cut at 9 and gives
				// "a.txt". Absolute patterns leave currentDirectory empty, so nothing is cut.
				String actualPath = path.subSequence(currentDirectory.length(), path.length()).toString();
				
				returnArray.putAtTail(actualPath);
			}
			
			// The result is false only when the base directory check removed something and nothing
			// is left. If the directory filter alone empties the list, the result is an empty
			// array.
			if (basedirRestricted && (returnArray.count(false) == 0)){
				runtimeContext.setReturnValue(false);
			}
			else{
				runtimeContext.setReturnValue(returnArray);
			}

			return;
			
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
			return;
		}
	}
	
	/**
	 * Wrapper for the move_uploaded_file function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("move_uploaded_file")
	@XAPIArguments(ArgumentNames={"path", "new_path"}, MandatoryArguments=2, MaximumArguments=2, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void moveUploadedFile(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "zz"; //$NON-NLS-1$
		final int SOURCE_ARGUMENT = 0;
		final int DESTINATION_ARGUMENT = 1;
		
		try {
			RuntimeServices runtimeServices = this.getRuntimeServices();
			FileLoadingStrategy fileLoadingStrategy = runtimeServices.getEnvironmentService().getFileLoadingStrategy();
			InvocationService invocationService = runtimeServices.getInvocationService();
			ResourceService resourceService = runtimeServices.getResourceService();
			StreamService streamService = runtimeServices.getStreamService();
			
			ArrayList<String> uploadedFileList = fileLoadingStrategy.getUploadedFileNames();
			
			// A wrong argument count returns null, while a parse failure returns false.
			boolean status = invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false);

			if (!status){
				runtimeContext.setReturnValue(null);
				return;
			}
			
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			String source = runtimeContext.getStringArgument(SOURCE_ARGUMENT).getString();
			String destination = runtimeContext.getStringArgument(DESTINATION_ARGUMENT).getString();
			
			// Only names present in the uploaded-file list can be moved. The match uses String
			// equality, so the path must be spelled exactly as registered.
			if (!uploadedFileList.contains(source)){
				runtimeContext.setReturnValue(false);
				if (LOGGER.isLoggable(SAPILevel.DEBUG)){
					Object[] inserts = {source};
					LOGGER.log(SAPILevel.DEBUG,"2562",inserts); //$NON-NLS-1$
				}
				return;
			}
			
			Resource streamResource = resourceService.createStreamContext(false);
			StreamContext streamContext = getStreamContext(streamResource);

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(false);
			configurationOptions.setDisableOpenBaseDirectory(false);

			// Any existing destination is removed first. The result of the unlink is ignored, and
			// with errors unreported a missing destination is silent.
			streamService.unlink(configurationOptions, streamContext, destination);

			status = streamService.rename(configurationOptions, streamContext, source, destination);
			
			// When rename fails, the file is copied and then the source is deleted. If the delete
			// fails, that is only logged and the move still counts as a success.
			if (!status){
				status = this.performCopy(runtimeContext, source, destination);
				
				if (status){
					File uploadedFile = new File(source);
					boolean deleted = uploadedFile.delete();
					
					if (!deleted){
						if (LOGGER.isLoggable(SAPILevel.INFO)){
							Object[] inserts = {uploadedFile.getAbsolutePath()};
							LOGGER.log(SAPILevel.INFO,"2606",inserts); //$NON-NLS-1$
						}						
					}
				}
			}

			if (status){
				// The source is dropped from the uploaded-file list only on success, so a failed
				// move can be retried with the same name.
				uploadedFileList.remove(source);
			}
			else{
				Object[] inserts = {source, destination};
				runtimeServices.raiseDocRefError(null,null,null,
						XAPIErrorType.Warning,
						null, "Stream.MoveUploadedFailed", inserts); //$NON-NLS-1$
			}
			
			runtimeContext.setReturnValue(status);
			return;
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
			return;
		}
	}
	
	//helper function for move_uploaded_file -- uses copy()...
	private boolean performCopy(
			RuntimeContext runtimeContext,
			String sourceUrl,
			String destUrl){
		final String SOURCE_FILE_MODE = "rb"; //$NON-NLS-1$
		final String DEST_FILE_MODE = "wb"; //$NON-NLS-1$
		
		RuntimeServices runtimeServices = this.getRuntimeServices();
		ResourceService resourceService = runtimeServices.getResourceService();
		StreamService streamService = runtimeServices.getStreamService();

		Resource streamResource = resourceService.createStreamContext(false);
		StreamContext streamContext = getStreamContext(streamResource);

		ConfigurationOptions configurationOptions = new ConfigurationOptions();
		// Unlike the rename attempt, this copy reports errors and enforces safe mode.
		configurationOptions.setReportErrors(true);
		configurationOptions.setEnforceSafeMode(true);
		
		Resource sourceStream = null;
		Resource destStream = null;
		try {
			sourceStream = streamService.open(configurationOptions, streamContext, sourceUrl, SOURCE_FILE_MODE);
			if (sourceStream == null) {
				return false;
			}

			destStream = streamService.open(configurationOptions, streamContext, destUrl, DEST_FILE_MODE);
			if (destStream == null) {
				return false;
			}

			// Both streams are closed only after the copy finishes.
			long copied = streamService.copy(sourceStream, destStream, -1L);

			return copied >= 0;
		} finally {
			if (sourceStream != null) {
				streamService.close(sourceStream);
			}
			if (destStream != null) {
				streamService.close(destStream);
			}
		}
	}

	/**
	 * Wrapper for is_uploaded_file function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("is_uploaded_file")
	@XAPIArguments(ArgumentNames={"path"}, MandatoryArguments=1, MaximumArguments=1, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void isUploadedFile(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "z"; //$NON-NLS-1$
		final int PATH_ARGUMENT = 0;
		
		try {
			RuntimeServices runtimeServices = this.getRuntimeServices();
			FileLoadingStrategy fileLoadingStrategy = runtimeServices.getEnvironmentService().getFileLoadingStrategy();
			InvocationService invocationService = runtimeServices.getInvocationService();
			
			ArrayList<String> uploadedFileList = fileLoadingStrategy.getUploadedFileNames();
			
			boolean status = invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false);

			if (!status){
				runtimeContext.setReturnValue(null);
				return;
			}
			
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			String path = runtimeContext.getStringArgument(PATH_ARGUMENT).getString();
			
			// Exact string match against the registered names; the path is not resolved or
			// canonicalized first.
			if (uploadedFileList.contains(path)){
				runtimeContext.setReturnValue(true);
			}
			else{
				runtimeContext.setReturnValue(false);
				if (LOGGER.isLoggable(SAPILevel.DEBUG)){
					Object[] inserts = {path};
					LOGGER.log(SAPILevel.DEBUG,"2560",inserts); //$NON-NLS-1$
				}
			}
		} catch (XAPIException exception) {
			runtimeContext.setReturnValue(false);
		}
		return;
	}

	/**
	 * Wrapper for realpath function.
	 * @param runtimeContext A reference to the lower-level runtime context.
	 *
	 */
	@XAPICool
	@XAPIFunction("realpath")
	@XAPIArguments(ArgumentNames={"path"}, MandatoryArguments=1, MaximumArguments=1, 
			StrictChecking=XAPIStrictChecking.NONE, 
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void realpath(RuntimeContext runtimeContext){
		final String ARGUMENTS_SPECIFIER = "z"; //$NON-NLS-1$
		final int PATH_ARGUMENT = 0;
		
		try {
			RuntimeServices runtimeServices = this.getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			ResourceService resourceService = runtimeServices.getResourceService();

			boolean status = invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false);

			if (!status){
				runtimeContext.setReturnValue(null);
				return;
			}
			
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			String path = runtimeContext.getStringArgument(PATH_ARGUMENT).getString();

			//If it's just whitespace, return false
			if (path.matches("\\A\\s+\\z")){ //$NON-NLS-1$
				runtimeContext.setReturnValue(false);
				return;
			}
			
			//If it's an empty string, return current working directory
			FileLoadingStrategy fileLoadingStrategy = runtimeServices.getEnvironmentService().getFileLoadingStrategy();

			// An empty path gives the working directory as is, without the base directory or
			// existence checks.
			if (path.length() == 0){
				runtimeContext.setReturnValue(fileLoadingStrategy.getCurrentWorkingDirectory());
				return;
			}
			
			String realPath = null;
			
			try {
								
				// The path is resolved against the working directory and then canonicalized. An
				// IOException from either step is logged at debug level and gives false.
				realPath = fileLoadingStrategy.findStartingFrom(path, fileLoadingStrategy.getCurrentWorkingDirectory());
				realPath =  fileLoadingStrategy.getCanonicalPath(realPath);

			} catch (IOException exception) {
				if (LOGGER.isLoggable(SAPILevel.DEBUG)){
					Object[] inserts = {exception};
					LOGGER.log(SAPILevel.DEBUG,"2583",inserts); //$NON-NLS-1$
				}
				runtimeContext.setReturnValue(false);
				return;
			}

			//Paths outside open_basedir give false
			if (!fileLoadingStrategy.checkAgainstBaseDirectoryPaths(realPath, realPath, true)){
				runtimeContext.setReturnValue(false);
				return;
			}

			//Check if it actually exists
            Resource streamResource = resourceService.createStreamContext(false);
            StreamContext streamContext = getStreamContext(streamResource);
            
            ConfigurationOptions configurationOptions = new ConfigurationOptions();
            configurationOptions.setEnforceSafeMode(true);
            
			// A path that resolves but does not exist gives false. Only an existing path returns
			// its canonical form.
			boolean fileExists = streamService.checkAccess(configurationOptions, streamContext, realPath, CheckAccessType.Exists);

			if (!fileExists){
				runtimeContext.setReturnValue(false);
				return;
			}
			
			runtimeContext.setReturnValue(realPath);
		}
		catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	// Result of a search for the next CSV delimiter
	private static class findResults {
		ByteArrayOutputStream subEntity = new ByteArrayOutputStream();
		/**
		 * Index just past the delimiter, or readData.length when the buffer ended without one.
		 */
		int newOffset = 0;
		/**
		 * Set when the buffer ended inside an open enclosure.
		 */
		boolean danglingEnclosure = false;
	}

	@XAPICool
	@XAPIFunction("touch")
	@XAPIArguments(
		ArgumentNames = {
			"filename", "time", "atime"
		},
		MandatoryArguments = 1,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void touch(RuntimeContext runtimeContext) {
	
		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "z|zz";
		final int FILENAME_ARGUMENT = 0;
		final int TIME_ARGUMENT = 1;
		final int ACCESS_TIME_ARGUMENT = 2;
		final String ACCESS_MODE = "a";
		
		RuntimeServices runtimeServices = getRuntimeServices();
		try {
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			ResourceService resourceService = runtimeServices.getResourceService();
	
			// A wrong argument count returns null, while a parse failure below returns false.
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}
	
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
	
			boolean setModTime = false;
			boolean setAccessTime = false;
			int accessTime = 0;
			int modTime = 0;
	
			// Times are applied only for the arguments actually passed, and are read from the
			// runtime context as integers.
			if (arguments.length > TIME_ARGUMENT) {
				setModTime = true;
				modTime = runtimeContext.getIntegerArgument(TIME_ARGUMENT);
			}
	
			if (arguments.length > ACCESS_TIME_ARGUMENT) {
				setAccessTime = true;
				accessTime = runtimeContext.getIntegerArgument(ACCESS_TIME_ARGUMENT);
			}
	
			String fileName = runtimeContext.getStringArgument(FILENAME_ARGUMENT).getString();
	
			Resource streamResource = resourceService.createStreamContext(false);
			StreamContext streamContext = getStreamContext(streamResource);
	
			EnvironmentService environmentService = runtimeServices.getEnvironmentService();
			FileLoadingStrategy fileLoadingStrategy = environmentService.getFileLoadingStrategy();
			String currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory();
	
			String actualFileName = null;
			ErrorService errorService = runtimeServices.getErrorService();
			try {
				// Relative names are resolved against the current working directory; a path that
				// cannot be resolved gives a warning and false.
				actualFileName = fileLoadingStrategy.findStartingFrom(fileName, currentDirectory, false);
			} catch (IOException exception) {
				String reason = errorService.getMessageFromBundle(null, "Stream.NoFileOrDir");
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.TouchCantCreate", new Object[] {fileName, reason});
				runtimeContext.setReturnValue(false);
				return;
			}
	
			boolean accessCheck = fileLoadingStrategy.checkAgainstBaseDirectoryPaths(actualFileName, fileName, true);
			if (!accessCheck) {
				runtimeContext.setReturnValue(false);
				return;
			}
	
			// The stream service does not report errors for this open; the catch below raises the
			// single warning instead.
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setPersistent(false);
			configurationOptions.setReportErrors(false);
			configurationOptions.setEnforceSafeMode(true);
	
			// The file is created only when missing. An existing file keeps its contents, because
			// only its times change below.
			File checkFileExists = new File(actualFileName);
			if (!checkFileExists.exists()) {
				Resource file;
				try {
					// Mode "a" creates the file without truncating it, and it is closed straight
					// away.
					file = streamService.open(configurationOptions, streamContext, actualFileName, ACCESS_MODE);
					//We create the resource and close it - it was created when we opened it
					streamService.close(file);
				} catch (XAPIException exception) {
					String reason = null;
					switch (exception.getExceptionCode()) {
					case PermissionDenied:
						reason = errorService.getMessageFromBundle(null, "Stream.PermissionDenied");
						break;
					case IsADirectory:
						reason = errorService.getMessageFromBundle(null, "Stream.IsADirectory");
						break;
					case InvalidArgument:
						reason = errorService.getMessageFromBundle(null, "Stream.InvalidArgument");
						break;
					default:
						reason = errorService.getMessageFromBundle(null, "Stream.NoFileOrDir");
					}
					// The message of the underlying cause, when there is one, replaces the generic
					// reason.
					if (exception.getCause()!=null)
					{						
						reason = exception.getCause().getMessage();
					}
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.TouchCantCreate", new Object[] {fileName, reason});
					runtimeContext.setReturnValue(false);
					return;
				}
			}
	
			XAPICLibrary nativeLibrary = getNativeLibrary();
			// On failure a warning carries the native library's last error message.
			boolean status = nativeLibrary.setFileTimes(actualFileName, setModTime, modTime, setAccessTime, accessTime);
			if (!status) {
				// Unable to perform time change
				Object[] inserts = new Object[] {nativeLibrary.getLastError()};
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.TouchUtimeFailed", inserts);
				runtimeContext.setReturnValue(false);
				return;
			}
	
			runtimeContext.setReturnValue(true);
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool
	@XAPIFunction("umask")
	@XAPIArguments(ArgumentNames = {
		"mask"
	}, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void umask(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "z";
		final int MASK_ARGUMENT = 0;
		//Temporary umask set while the current one is read
		final int TEMP_UMASK = 077;
		
		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();

			int argCount = runtimeContext.countArguments();

			XAPICLibrary nativeLibrary = getNativeLibrary();
			// The umask can only be read by changing it, so set a temporary one and restore it afterwards
			int currentUMask = nativeLibrary.changeUMask(TEMP_UMASK);
			
			//Save off the first value we see, that is the original
			if(originalUMaskValue==-1)
			{
				originalUMaskValue = currentUMask;
			}
			// With no argument the temporary mask is put back, so the process mask ends up
			// unchanged; 077 is octal.
			if (argCount == 0) {
				// They're just checking
				nativeLibrary.changeUMask(currentUMask);
			} else {
				// They're changing it
				if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
					nativeLibrary.changeUMask(currentUMask);
					runtimeContext.setReturnValue(null);
					return;
				}

				Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
				if (arguments == null) {
					nativeLibrary.changeUMask(currentUMask);
					runtimeContext.setReturnValue(false);
					return;
				}

				int mask = runtimeContext.getIntegerArgument(MASK_ARGUMENT);
				// The requested mask replaces the temporary one.
				nativeLibrary.changeUMask(mask);
			}

			// Both branches return the mask that was in effect before this call, not the new one.
			runtimeContext.setReturnValue(currentUMask);
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}

	}

	@XAPICool(locals = XAPILocals.WRITE)
	@XAPIFunction("readfile")
	@XAPIArguments(ArgumentNames = {
		"filename", "flags", "context"
	}, MandatoryArguments = 1, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void readfile(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "s|br!";
		final int FILENAME_ARGUMENT = 0;
		final int USE_INCLUDE_PATH_ARGUMENT = 1;
		final int CONTEXT_ARGUMENT = 2;
		final String FILE_OPEN_MODE = "rb";
		
		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			OutputService outputService = runtimeServices.getOutputService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			StreamContext streamContext = getStreamContext(arguments, CONTEXT_ARGUMENT, runtimeServices);

			boolean useIncludePath = false;
			if (arguments.length > USE_INCLUDE_PATH_ARGUMENT)
				useIncludePath = (boolean) (Boolean) arguments[USE_INCLUDE_PATH_ARGUMENT];

			String filename = ((XAPIString) arguments[FILENAME_ARGUMENT]).getString();

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);
			// The optional second argument turns on the include path lookup.
			configurationOptions.setUsePath(useIncludePath);

			Resource file = streamService.open(configurationOptions, streamContext, filename, FILE_OPEN_MODE);

			ByteArrayOutputStream outputStream = outputService.getByteArrayOutputStream();

			// readStream is given a length of -1, and a -1 result is reported as 0 bytes rather
			// than as a failure.
			int totalBytesRead = readStream(streamService, file, -1, outputStream);
			if (totalBytesRead == -1)
				totalBytesRead = 0;

			streamService.close(file);
			runtimeContext.setReturnValue(totalBytesRead);
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}

	}

	@XAPICool
	@XAPIFunction("pathinfo")
	@XAPIArguments(ArgumentNames = {
		"path", "options"
	}, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void pathinfo(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "s|l";
		final int PATH_ARGUMENT = 0;
		final int OPTIONS_ARGUMENT = 1;
		final String DIRNAME_KEY= "dirname";
		final String BASENAME_KEY= "basename";
		final String EXTENSION_KEY= "extension";
		final String FILENAME_KEY= "filename";

		
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();

		try {
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}

			boolean returnDirname = true;
			boolean returnBasename = true;
			boolean returnExtension = true;
			boolean returnFilename = true;

			// Without options every part is returned. With options, each bit selects one part.
			if (arguments.length > OPTIONS_ARGUMENT) {
				int optionsParam = (int) (Integer) arguments[OPTIONS_ARGUMENT];

				returnDirname = ((optionsParam & PATHINFO_DIRNAME) == PATHINFO_DIRNAME);
				returnBasename = ((optionsParam & PATHINFO_BASENAME) == PATHINFO_BASENAME);
				returnExtension = ((optionsParam & PATHINFO_EXTENSION) == PATHINFO_EXTENSION);
				returnFilename = ((optionsParam & PATHINFO_FILENAME) == PATHINFO_FILENAME);
			}

			String path = ((XAPIString) arguments[PATH_ARGUMENT]).getString();

			XAPIArray returnArray = runtimeContext.createArray();

			if (returnDirname) {
				String dirname = streamService.getDirectoryName(path);
				// The dirname is only returned if it isn't an empty string
				if (!dirname.equals("")) {
					returnArray.put(DIRNAME_KEY, dirname);
				}
			}

			// The basename is computed at most once and reused for the extension and filename.
			String basename = null;

			if (returnBasename) {				
				basename = streamService.getBaseName(path, "");
				returnArray.put(BASENAME_KEY, basename);
			}
		
			if (returnExtension) {
				if (basename==null)
				{
					basename = streamService.getBaseName(path, "");
				}
				// For basename "lib.inc.php" the extension is "php", and for ".htaccess" it is
				// "htaccess". A name without a period gets no extension key.
				int lastPeriodIndex = basename.lastIndexOf('.');
				if (lastPeriodIndex != -1) {
					String extension = basename.substring(lastPeriodIndex + 1);
					returnArray.put(EXTENSION_KEY, extension);
				}
			}

			if (returnFilename) {
				if (basename==null)
				{
					basename = streamService.getBaseName(path, "");
				}
				// With no period the whole basename is the filename. "lib.inc.php" gives
				// "lib.inc", and ".htaccess" gives "".
				int lastPeriodIndex = basename.lastIndexOf('.');
				if (lastPeriodIndex == -1)
					lastPeriodIndex = basename.length();
				String filename = basename.substring(0, lastPeriodIndex);
				returnArray.put(FILENAME_KEY, filename);
			}

			// An array comes back only when all four bits are set, e.g. 15. Otherwise the first
			// stored part is returned alone, in the order dirname, basename, extension, filename.
			// Options 6 returns just the basename, and options 0 returns an empty string.
			if (returnDirname & returnBasename & returnExtension & returnFilename) {
				runtimeContext.setReturnValue(returnArray);
			} else if (returnArray.count(false)>0) {
				Object returnObject = returnArray.removeHead(XAPIValueType.Mixed);
				runtimeContext.setReturnValue(returnObject);
			}	
			else 
			{
				runtimeContext.setReturnValue(runtimeContext.createString(""));
			}
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}
	}
	
	
	@XAPICool
	@XAPIFunction("fgetc")
	@XAPIArguments(ArgumentNames = {
		"fp"
	}, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fgetc(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "r";
		final int FILE_ARGUMENT = 0;

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();		

		try {
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}
	
			// The stream argument is checked before the arguments are parsed.
			checkStream(runtimeContext, FILE_ARGUMENT);
	
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
	
			XAPIResource resourceValue = (XAPIResource) arguments[FILE_ARGUMENT];
			Resource resource = resourceValue.getResource();
	
			byte[] buffer = new byte[1];
			int result = streamService.read(resource, buffer, 0, buffer.length);
			// Only a one-byte read returns data; -1 at end of stream, or a zero-byte read, returns
			// false.
			switch (result) {
			case 1:
				runtimeContext.setReturnValue(buffer);
				break;
	
			case -1:
			default:
				runtimeContext.setReturnValue(false);
				break;
			}
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}

	}
	
	
	@XAPICool
	@XAPIFunction("fgetcsv")
	@XAPIArguments(ArgumentNames = {
		"fp", "length", "delimiter", "enclosure"
	}, MandatoryArguments = 1, MaximumArguments = 4, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fgetcsv(RuntimeContext runtimeContext) {

		//Must match the above argument description
		final String ARGUMENTS_SPECIFIER = "r|Zss";
		final int FILE_ARGUMENT = 0;
		final int LENGTH_ARGUMENT = 1;
		final int DELIMITER_ARGUMENT = 2;
		final int ENCLOSURE_ARGUMENT = 3;		

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();
		
		try {
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}
	
			XAPIResource resourceValue = (XAPIResource) arguments[FILE_ARGUMENT];
			Resource resource = resourceValue.getResource();
			int length = 0;
			String delimiter = ",";
			String enclosure = "\"";
	
			// The cases fall through on purpose: four arguments also read the delimiter and
			// length, and three also read the length.
			switch (arguments.length) {
			case 4:
				enclosure = runtimeContext.getStringArgument(ENCLOSURE_ARGUMENT).getString();
			case 3:
				delimiter = runtimeContext.getStringArgument(DELIMITER_ARGUMENT).getString();
			case 2:
				length = runtimeContext.getIntegerArgument(LENGTH_ARGUMENT);
			}
	
			// An empty delimiter or enclosure fails with a warning; a longer one is cut to its
			// first character after a notice.
			if (delimiter.length() == 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.DelimiterMustBeChar", null);
				runtimeContext.setReturnValue(false);
				return;
			} else if (delimiter.length() > 1) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "fgetcsv.DelimiterMustBeSingle", null);
				delimiter = delimiter.substring(0, 1);
			}
	
			if (enclosure.length() == 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.EnclosureMustBeChar", null);
				runtimeContext.setReturnValue(false);
				return;
			} else if (enclosure.length() > 1) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "fgetcsv.EnclosureMustBeSingle", null);
				enclosure = enclosure.substring(0, 1);
			}
	
			if (length < 0) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.LengthNotNeg", null);
				runtimeContext.setReturnValue(false);
				return;
			}
	
			byte[] readData = null;
			// A length of 0 means no limit on the line; negative lengths were rejected above.
			if (length == 0)
				// Read until we find a newline
				readData = streamService.getLine(resource, -1);
			else
				// Read until length bytes are read or we find a newline
				readData = streamService.getLine(resource, length + 1);
	
			// An empty read, as at the end of the stream, returns false instead of an array.
			if (readData.length > 0) {
				XAPIArray arr = runtimeServices.getVariableService().createArray();
				try {
					// Delimiter and enclosure are encoded to bytes so they can be matched directly
					// against the raw line.
					parseCSV(streamService, resource, runtimeServices.getEnvironmentService().encodeString(delimiter), 
							 runtimeServices.getEnvironmentService().encodeString(enclosure), ESCAPE_BYTES, readData, arr);
					runtimeContext.setReturnValue(arr);
				} catch (IOException e) {
					// This really shouldn't happen because the buffer already contains
					// the entire line
					assert false;
					runtimeContext.setReturnValue(false);
				}
			} else
				runtimeContext.setReturnValue(false);
		} catch (XAPIException exception) {
			//An exception has been raised (eg because of invalid arguments), the user has already been notified - return false
			runtimeContext.setReturnValue(false);
		}

	}

	private void parseCSV(StreamService streamService, Resource resource, byte[] delimiter, byte[] enclosure, byte[] escape, byte[] readData, XAPIArray arr) throws IOException {
		int offset = 0;
		boolean danglingEnclosure = false;
		ByteArrayOutputStream entity = new ByteArrayOutputStream();

		findResults results = null;
		boolean firstField = true; //Used to detect a blank line
		// Each pass adds one field; "a,b\n" yields "a" then "b". A delimiter just before the
		// newline, as in "a,\n", adds an empty last field, but a delimiter at the very end of the
		// buffer adds none.
		while (offset < readData.length) {
			// Strip off leading spaces - if there is a danglingEnclosure,
			// then spaces are part of the entity
			while (!danglingEnclosure && offset < readData.length && isNewLine(readData, offset) == 0 
					&& isspace(readData, offset) && !testBytes(readData, offset, delimiter)) {
				offset++;
			}

			// A line holding only whitespace and a newline yields an array with one null element
			// rather than an empty array.
			if(firstField && isNewLine(readData, offset)!=0)
			{
				//Just an empty line
				arr.putAtTail(null);
				break;
			}
			firstField = false;
			
			// Bail if we have advanced to the end of the buffer
			if (offset < readData.length) {
				// Find the next delimiter and collect the entity
				results = findNextDelimiter(readData, offset, delimiter, enclosure, escape, danglingEnclosure);
				danglingEnclosure = results.danglingEnclosure;

				if (results.subEntity.size() > 0)
					entity.write(results.subEntity.toByteArray());

				// entity is not reset here, so the fragments from each line of a multi-line field
				// accumulate into one value, newlines included.
				if (danglingEnclosure) {
					// Grab the next line of data from the stream
					readData = streamService.getLine(resource, -1);
					offset = 0;
				} else {
					// Add the entity to the array
					arr.putAtTail(entity.toByteArray());
					entity.reset();
					offset = results.newOffset;
				}
			}
		}

		// An enclosure that is never closed before the end of the stream still yields a field
		// holding the bytes gathered so far.
		if (danglingEnclosure) {
			// Stuff the current side of the dangling enclosure into the array,
			// it may be blank
			arr.putAtTail(entity.toByteArray());
		}
	}

	// Attempts to find the next delimiter starting from offset
	private findResults findNextDelimiter(byte[] readData, int offset, byte[] delimiter, byte[] enclosure, byte[] escape, boolean danglingEnclosure) throws IOException {
		// State machine for enclosures:
		//
		// State 0: at the beginning of an entity, or just after a closing enclosure
		// State 1: inside an enclosure
		// State 2: unenclosed
		//
		// State 0 -> State 1 on an enclosure
		// State 1 -> State 0 on an enclosure
		// State 0 -> State 2 on any other byte
		// A delimiter outside an enclosure ends the entity

		findResults fr = new findResults();
		final int BEGINNING_STRING = 0;
		final int IN_ENCLOSURE = 1;
		final int UNENCLOSED = 2;
		boolean escapeNext = false;
		boolean includeEnclosure = false;
		int enclosureState = UNENCLOSED;

		// A field continued from an earlier line starts inside the enclosure, so the new line is
		// read as quoted content up to its closing enclosure.
		if (danglingEnclosure)
			enclosureState = IN_ENCLOSURE;
		else if (testBytes(readData, offset, enclosure))
			enclosureState = BEGINNING_STRING;
		else
			enclosureState = UNENCLOSED;

		boolean entityFound = false;
		while (offset < readData.length && !entityFound) {
			// An enclosure only counts as a quote at the start of a field, inside one, or right
			// after a closing one. In an unenclosed field such as ab"c it falls through and is
			// kept as an ordinary byte.
			if (testBytes(readData, offset, enclosure) && enclosureState != UNENCLOSED) {
				if (escapeNext) {
					// Write the enclosure to the sub-entity, this clears the
					// escape
					escapeNext = false;
					fr.subEntity.write(readData, offset, enclosure.length);
				} else {
					// Not escaped
					if (enclosureState == BEGINNING_STRING) {
						// An enclosure right after a closing enclosure
						// stands for a literal enclosure
						if (includeEnclosure) {
							fr.subEntity.write(readData, offset, enclosure.length);
						}
						enclosureState = IN_ENCLOSURE;
					} else if (enclosureState == IN_ENCLOSURE) {
						// Closing enclosure; a directly following enclosure
						// is written as a literal one
						includeEnclosure = true;
						enclosureState = BEGINNING_STRING;
					}
				}

				// Seek Ahead - done with the enclosure
				offset += enclosure.length;
			} else if (testBytes(readData, offset, delimiter) && enclosureState != IN_ENCLOSURE) {
				// Forget about state
				escapeNext = false;
				entityFound = true;
				fr.newOffset = offset + delimiter.length;
			} else if (testBytes(readData, offset, escape)) {
				// Toggle escaping and seek ahead
				escapeNext = !escapeNext;
				fr.subEntity.write(escape);
				offset += escape.length;

				// Only change states if we are at the beginning
				if (enclosureState == BEGINNING_STRING)
					enclosureState = UNENCLOSED;
			} else {
				escapeNext = false;

				// Only change states if we are at the beginning
				if (enclosureState == BEGINNING_STRING)
					enclosureState = UNENCLOSED;

				// Anything else can be checked for in-band characters
				// - stuff them into the sub-entity.
				int nlLen = isNewLine(readData, offset);
				if (nlLen == 0) {
					fr.subEntity.write(readData[offset]);
					offset++;
				} else {
					// If we're inside an enclosure, then we keep newlines
					if (enclosureState == IN_ENCLOSURE)
						fr.subEntity.write(readData, offset, nlLen);

					offset += nlLen;
				}
			}
		}

		if (!entityFound) {
			//To signal that we haven't encountered the end of an entity
			fr.newOffset = readData.length;
		}
		// Reaching the end of the buffer while inside an enclosure tells parseCSV to fetch the
		// next line and keep appending to the same field.
		if (enclosureState == IN_ENCLOSURE) {
			//To signal that we are in the middle of an enclosed entity that may span multiple lines
			fr.danglingEnclosure = true;			
		}
			
		return fr;
	}

	/*
	 * In order to determine whether two byte arrays match, we pull each test against a single function.
	 */
	private boolean testBytes(byte[] readData, int offset, byte[] bytesToTest)
	{
		boolean matches = true;
		if(offset + bytesToTest.length <= readData.length)
		{
			for(int i = 0; i < bytesToTest.length; i++)
			{
				if(readData[offset + i] != bytesToTest[i])
				{
					matches = false;
					break;
				}
			}
		}
		else
		{
			matches = false;
		}

		return matches;
	}

	@XAPICool
	@XAPIFunction("fputcsv")
	@XAPIArguments(
		ArgumentNames =
			{ "fp", "fields", "delimiter", "enclosure" },
			MandatoryArguments = 2,
			MaximumArguments = 4,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void fputcsv(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "ra|ss";
		final int FILE_ARGUMENT = 0;
		final int ARRAY_ARGUMENT = 1;
		final int DELIMITER_ARGUMENT = 2;
		final int ENCLOSURE_ARGUMENT = 3;
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();

		try
		{
			//Obtain the arguments
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			
			if (arguments == null)
			{
				runtimeContext.setReturnValue(null);
				return;
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FILE_ARGUMENT];
			Resource resource = resourceValue.getResource();

			XAPIArray outputData = null;
			String delimiter = ",";
			String enclosure = "\"";
			// The cases fall through on purpose: four arguments set the enclosure, then the
			// delimiter, then the fields array; with two, only the fields are read and the
			// defaults stay.
			switch (arguments.length)
			{
				case 4:
				{
					enclosure = runtimeContext.getStringArgument(ENCLOSURE_ARGUMENT).getString();
				}
				case 3:
				{
					delimiter = runtimeContext.getStringArgument(DELIMITER_ARGUMENT).getString();
				}
				case 2:
				{
					outputData = runtimeContext.getArrayArgument(ARRAY_ARGUMENT);
					break;
				}
			}

			// An empty delimiter is rejected with a warning and false, and nothing is written.
			if(delimiter.length() == 0)
			{
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.DelimiterMustBeChar", null);
				runtimeContext.setReturnValue(false);
				return;
			}

			// A longer delimiter only raises a notice and is cut to its first character, so "ab"
			// acts as "a".
			if(delimiter.length() > 1)
			{
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "fgetcsv.DelimiterMustBeSingle", null);
				delimiter = delimiter.substring(0, 1);
			}

			// The enclosure follows the same rules as the delimiter: empty fails, longer is cut to
			// one character.
			if(enclosure.length() == 0)
			{
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "fgetcsv.EnclosureMustBeChar", null);
				runtimeContext.setReturnValue(false);
				return;
			}

			if(enclosure.length() > 1)
			{
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "fgetcsv.EnclosureMustBeSingle", null);
				enclosure = enclosure.substring(0, 1);
			}

			// The whole line is built in memory first, so it reaches the stream as a single write.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			writeArray(outputData, baos, runtimeServices.getEnvironmentService().encodeString(delimiter),
					runtimeServices.getEnvironmentService().encodeString(enclosure), ESCAPE_BYTES);

			// The return value is whatever count the stream service reports for this write.
			int ret = streamService.write(resource, baos.toByteArray(), 0, baos.size());

			runtimeContext.setReturnValue(ret);
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * This function takes an array and writes it to a byte buffer in CSV format.
	 * 
	 * @param outputData
	 *            The array of fields to write.
	 * @param baos
	 *            The buffer to write to.
	 * @param delimiter
	 *            The field delimiter.
	 * @param enclosure
	 *            The field enclosure.
	 * @param escape
	 *            The escape sequence.
	 */
	private void writeArray(XAPIArray outputData, ByteArrayOutputStream baos, byte[] delimiter, byte[] enclosure, byte[] escape)
	{
		// Fields are written in the array's iteration order; keys are ignored.
		Iterator it = outputData.iterator();

		try
		{

			while (it.hasNext())
			{
				Object key = it.next();
				Object check = outputData.get(key, false, XAPIValueType.Value);
				// An entry that is not an XAPIValue writes nothing, but the delimiter after it is
				// still written, so it shows up as an empty field.
				if (check instanceof XAPIValue)
				{
					XAPIValue value = (XAPIValue)check;
					byte[] toWrite = null;

					toWrite = value.getString().getBinaryString();

					// Only fields holding whitespace, the delimiter, the enclosure or the escape
					// sequence get enclosed; all others are written unchanged.
					if (containsSpecial(toWrite, delimiter, enclosure, escape))
					{
						baos.write(enclosure);
						boolean escaped = false;
						for(int i = 0; i < toWrite.length; i++)
						{
							// An escape sequence is copied as it is and marks the next byte as
							// escaped, so an enclosure right after it is not doubled. For example,
							// with enclosure " and escape \, a\"b is written as "a\"b".
							if(testBytes(toWrite, i, escape))
							{
								escaped = true;
								baos.write(escape);
								i += escape.length - 1; //Subtract 1 to account for the loop increment
							}
							else if(!escaped && testBytes(toWrite, i, enclosure))
							{
								baos.write(enclosure);
								baos.write(enclosure);
								i+= enclosure.length - 1; //Subtract 1 to account for the loop increment
							}
							else
							{
								escaped = false;
								baos.write(toWrite[i]);
							}
						}
						baos.write(enclosure);
					}
					else
					{
						baos.write(toWrite);
					}
				}

				// The delimiter goes only between fields, never after the last one.
				if (it.hasNext())
				{
					baos.write(delimiter);
				}
			}
			// Every record ends with a newline, so an empty array writes just the newline.
			baos.write(NEW_LINE);
		}
		catch (IOException e)
		{
			// should not happen.
			return;
		}

	}

	/**
	 * This function tests to see if a byte array contains special characters
	 * that would require enclosing.
	 * 
	 * @param data
	 *            The data to parse
	 * @return Whether or not the data needs enclosing.
	 */
	private boolean containsSpecial(byte[] data, byte[] delimiter, byte[] enclosure, byte[] escape)
	{
		// Returns at the first offset where any special sequence starts.
		for (int i = 0; i < data.length; i++)
		{
			if (testBytes(data, i, NEW_LINE) || testBytes(data, i, CARRIAGE_RETURN))
			{
				return true;
			}

			if (testBytes(data, i, TAB))
			{
				return true;
			}

			if (testBytes(data, i, SPACE))
			{
				return true;
			}

			if (testBytes(data, i, delimiter) || testBytes(data, i, enclosure) || testBytes(data, i, escape))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if the input at the given offset is whitespace.
	 * 
	 * @param val
	 *            The byte array to check
	 * @param offset
	 *            The offset to check at
	 * @return true if whitespace, false otherwise.
	 */
	private boolean isspace(byte[] val, int offset)
	{
		// Only newline, tab, carriage return and space count as whitespace here.
		boolean result = false;

		result = testBytes(val, offset, NEW_LINE) || testBytes(val, offset, TAB) ||
				testBytes(val, offset, CARRIAGE_RETURN) || testBytes(val, offset, SPACE);

		return result;
	}

	/**
	 * Tests to see if the data contains a new line (\n or \r\n) at the offset
	 * 
	 * @param b
	 *            the byte array
	 * @param offset
	 *            the current offset
	 * @return 0 for no match, or the number of bytes to skip to get to
	 *         the end
	 */
	private int isNewLine(byte[] b, int offset)
	{
		// A lone carriage return is not a line ending and yields 0. With single-byte newline and
		// carriage return, "\r\n" yields 2 and "\n" yields 1.
		int len = 0;
		if (testBytes(b, offset, NEW_LINE))
		{
			len = NEW_LINE.length;
		}
		else if (testBytes(b, offset, CARRIAGE_RETURN) && testBytes(b, offset + CARRIAGE_RETURN.length, NEW_LINE))
		{
			len = CARRIAGE_RETURN.length + NEW_LINE.length;
		}

		return len;
	}	

	@XAPICool
	@XAPIFunction("fgets")
	@XAPIArguments(
		ArgumentNames =
	{ "fp", "length" },
	MandatoryArguments = 1,
	MaximumArguments = 2,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fgets(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "r|z";	//r|z
		final int FILE_ARGUMENT = 0;
		final int LENGTH_ARGUMENT = 1;

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();
		try
		{
			// The argument count is checked before the stream argument and before parsing.
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false))
			{
				runtimeContext.setReturnValue(null);
				return;
			}

			checkStream(runtimeContext, FILE_ARGUMENT);
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null)
			{
				//If we couldn't reach it, it's false.
				runtimeContext.setReturnValue(false);
				return;
			}

			// -1 means no length limit is passed to getLine.
			int lengthArgument = -1;
			if (arguments.length > LENGTH_ARGUMENT)
			{
				lengthArgument = runtimeContext.getIntegerArgument(LENGTH_ARGUMENT);
				// A given length must be positive; zero and negative values warn and return false.
				if (lengthArgument <= 0)
				{
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.LengthParameterInvalid", null);
					runtimeContext.setReturnValue(false);
					return;
				}
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FILE_ARGUMENT];
			Resource resource = resourceValue.getResource();
			byte [] lineBuffer = streamService.getLine(resource, lengthArgument);
			// An empty read is reported as false, not as an empty string.
			if (lineBuffer.length == 0)
			{
				runtimeContext.setReturnValue(false);
			}
			else
			{
				XAPIString returnValue = runtimeContext.createString(lineBuffer);
				runtimeContext.setReturnValue(returnValue);
			}
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool
	@XAPIFunction("copy")
	@XAPIArguments(
	ArgumentNames =
	{ "source_file", "destination_file" },
	MandatoryArguments = 2,
	MaximumArguments = 2,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void copy(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "zz";
		final int SOURCE_ARGUMENT = 0;
		final int DESTINATION_ARGUMENT = 1;
		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			ResourceService resourceService = runtimeServices.getResourceService();
			if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false))
			{
				runtimeContext.setReturnValue(null);
				return;
			}

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
			if (arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			String sourceFile = runtimeContext.getStringArgument(SOURCE_ARGUMENT).getString();
			String destFile = runtimeContext.getStringArgument(DESTINATION_ARGUMENT).getString();
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object [] inserts = {sourceFile, destFile};
				LOGGER.log(SAPILevel.DEBUG, "2537", inserts);
			}

			StreamContext streamContext = (StreamContext)resourceService.createStreamContext(false).
					getImplementation();

			// Errors are not reported during stat, so a source that cannot be stat'ed does not
			// warn here; it only matters whether the source is a directory.
			ConfigurationOptions statConfigOptions = new ConfigurationOptions();
			statConfigOptions.setReportErrors(false);
			try
			{
				StatInformation statInfo = streamService.statUrl(statConfigOptions, streamContext, sourceFile, false);
				// A null stat result lets the copy go ahead.
				if (statInfo != null && statInfo.getIsDirectory())
				{
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.SourceIsDirectory", null);
					runtimeContext.setReturnValue(false);
					return;
				}						
			}
			catch(XAPIException exception) 
			{
				// Any other stat failure ends the call with false before anything is copied.
				if (exception.getExceptionCode() != XAPIExceptionCode.StreamFeatureNotSupported)
				{
					runtimeContext.setReturnValue(false);
					return;
				}
				// a wrapper without stat support does not prevent the copy
			}
			// The copy itself uses default options, so its errors follow those defaults rather
			// than the silenced stat options.
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			boolean returnValue = streamService.copy(configurationOptions, streamContext, sourceFile, destFile);
			runtimeContext.setReturnValue(returnValue);
		}
		catch(XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool
	@XAPIFunction("rename")
	@XAPIArguments(
	ArgumentNames =
	{ "old_name", "new_name", "context" },
	MandatoryArguments = 2,
	MaximumArguments = 3,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void rename(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "ss|r";
		final int OLD_NAME_ARGUMENT = 0;
		final int NEW_NAME_ARGUMENT = 1;
		final int CONTEXT_ARGUMENT = 2;

		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			StreamContext streamContext = getStreamContext(arguments, CONTEXT_ARGUMENT, runtimeServices);

			String oldFileName = ((XAPIString)arguments[OLD_NAME_ARGUMENT]).getString();
			String newFileName = ((XAPIString)arguments[NEW_NAME_ARGUMENT]).getString();

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			// Rename failures are reported to the script as well as returned as false.
			configurationOptions.setReportErrors(true);

			boolean returnValue = streamService.rename (configurationOptions, streamContext, oldFileName, newFileName);
			runtimeContext.setReturnValue(returnValue);
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool(
	locals = XAPILocals.WRITE
	)
	@XAPIFunction("file_get_contents")
	@XAPIArguments(
	ArgumentNames =
	{ "filename", "flags", "context", "offset", "maxlen" },
	MandatoryArguments = 1,
	MaximumArguments = 5,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void fileGetContents(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "s|br!ll";
		final int FILENAME_ARGUMENT = 0;
		final int USE_INCLUDE_PATH_ARGUMENT = 1;
		final int CONTEXT_ARGUMENT = 2;
		final int OFFSET_ARGUMENT = 3;
		final int MAXLEN_ARGUMENT = 4;
		final String FILE_OPEN_MODE = "rb";

		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null)
			{
				runtimeContext.setReturnValue(null);
				return;
			}

			// maxLengthSet tells an explicit maxlen of 0 apart from an absent one. 0 returns an
			// empty string; absent reads to the end.
			int lengthToGet = 0;
			boolean maxLengthSet = false;
			if (arguments.length > MAXLEN_ARGUMENT)
			{
				lengthToGet = (Integer)arguments[MAXLEN_ARGUMENT];
				maxLengthSet = true;
				// A negative maxlen warns and returns false before the file is opened, so there is
				// nothing to close.
				if (lengthToGet < 0)
				{
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.FileGetContents.InvalidLength", null);
					runtimeContext.setReturnValue(false);
					return;
				}
			}

			int offset = 0;
			if (arguments.length > OFFSET_ARGUMENT)
			{
				offset = (Integer)arguments[OFFSET_ARGUMENT];
				// A negative offset is treated as the start of the file.
				if (offset < 0)
				{
					offset = 0;
				}
			}

			StreamContext streamContext = getStreamContext(arguments, CONTEXT_ARGUMENT, runtimeServices);
			boolean useIncludePath = false;
			if (arguments.length > USE_INCLUDE_PATH_ARGUMENT)
			{
				useIncludePath = (Boolean)arguments[USE_INCLUDE_PATH_ARGUMENT];
			}

			String fileName = ((XAPIString)arguments[FILENAME_ARGUMENT]).getString();
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object [] inserts = {fileName};
				LOGGER.log(SAPILevel.DEBUG, "2539", inserts);
			}
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);
			configurationOptions.setUsePath(useIncludePath);
			Resource file = streamService.open(configurationOptions, streamContext, fileName, FILE_OPEN_MODE);

			if (file == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			if (offset > 0)
			{
				// The offset is absolute from the start of the stream.
				streamService.seek(file, offset, SeekPosition.Set);
			}

			ByteArrayOutputStream streamContents = new ByteArrayOutputStream(1024);

			if (maxLengthSet == false)
			{
				// -1 tells readStream to read until end of stream.
				lengthToGet = -1;
			}

			int bytesRead = readStream(streamService, file, lengthToGet, streamContents);

			if (bytesRead < 0)
			{
				runtimeContext.setReturnValue(false);
				// The stream opened here is closed on both the failure and the success path.
				streamService.close(file);
				return;
			}

			byte[] byteContents = streamContents.toByteArray();

			XAPIString returnValue = runtimeContext.createString(byteContents);

			runtimeContext.setReturnValue(returnValue);

			streamService.close(file);
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	@XAPICool
	@XAPIFunction("stream_get_contents")
	@XAPIArguments(
	ArgumentNames =
	{ "source", "maxlen", "offset" },
	MandatoryArguments = 1,
	MaximumArguments = 3,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamGetContents(RuntimeContext runtimeContext)
	{
		final String ARGUMENTS_SPECIFIER = "r|ll";
		final int HANDLE_ARGUMENT = 0;
		final int MAXLEN_ARGUMENT = 1;
		final int OFFSET_ARGUMENT = 2;

		try
		{
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			int offset = 0;
			if (arguments.length > OFFSET_ARGUMENT)
			{
				offset = (Integer)arguments[OFFSET_ARGUMENT];
				if (offset < 0)
				{
					offset = 0;
				}
			}

			int lengthToGet = -1;
			if (arguments.length > MAXLEN_ARGUMENT)
			{
				lengthToGet = (Integer)arguments[MAXLEN_ARGUMENT];
				// Unlike file_get_contents, a negative maxlen here means read everything, and no
				// warning is raised.
				if (lengthToGet < 0)
				{
					lengthToGet = -1;
				}
			}

			// The handle belongs to the caller, so it is read from its current or sought position
			// and is left open.
			XAPIResource resourceValue = runtimeContext.getResourceArgument(HANDLE_ARGUMENT);
			Resource file = resourceValue.getResource();
			// The seek starts from the beginning of the stream, not from the current position.
			if (offset > 0)
			{
				streamService.seek(file, offset, SeekPosition.Set);
			}		

			ByteArrayOutputStream streamContents = new ByteArrayOutputStream(1024);

			int bytesRead = readStream(streamService, file, lengthToGet, streamContents);
			if (bytesRead < 0)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			byte[] byteContents = streamContents.toByteArray();
			XAPIString returnValue = runtimeContext.createString(byteContents);

			runtimeContext.setReturnValue(returnValue);
		}
		catch (XAPIException exception)
		{
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Reads in chunks of at most 1024 bytes until lengthToGet bytes are read or the stream ends,
	 * and returns the number of bytes appended. For example, lengthToGet 2500 reads 1024, 1024,
	 * then 452.
	 */
	private int readStream(StreamService streamService, Resource file, int lengthToGet, ByteArrayOutputStream outputStream)
	{
		int totalBytesRead = 0;
		byte[] buffer = new byte[1024];

		StreamNotificationCallback snc = new StreamNotificationCallback(getRuntimeServices(), ((Stream)file.getImplementation()).getStreamContext());
		// Progress is reset once before the first read and advanced after each chunk.
		snc.notifyProgressInit(0, 0);
		
		while (lengthToGet == -1 || lengthToGet > 0)
		{
			int bytesToRead = lengthToGet;
			//-1 means read it all.
			if (lengthToGet == -1 || lengthToGet > buffer.length)
			{
				bytesToRead = buffer.length;
			}

			int bytesRead = streamService.read(file, buffer, 0, bytesToRead);

			// Any read returning less than one byte ends the loop, so a short stream returns fewer
			// bytes than asked without error.
			if (bytesRead < 1)
			{
				// EOF
				break;
			}

			totalBytesRead += bytesRead;
			// The remaining count is only tracked when a limit was given; -1 stays -1.
			if (lengthToGet != -1)
			{
				lengthToGet -= bytesRead;
			}

			outputStream.write(buffer, 0, bytesRead);
			snc.notifyProgressIncrement(bytesRead, bytesRead);
		}
		return totalBytesRead;
	}

	/**
	 * implements file_put_contents
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("file_put_contents")
	@XAPIArguments(
		ArgumentNames = { "filename", "data", "flags", "context" },
		MandatoryArguments = 2,
		MaximumArguments = 4,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void filePutContents(RuntimeContext runtimeContext) {
		String ARGUMENTS_SPECIFIER="sz/|lr!";
		int FILENAME_ARGUMENT = 0;
		int DATA_ARGUMENT = 1;
		int FLAGS_ARGUMENT = 2;
		int CONTEXT_ARGUMENT = 3;

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		StreamService streamService = runtimeServices.getStreamService();
		Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(),ARGUMENTS_SPECIFIER, false);
		// Failed argument parsing returns null, not false, and nothing is opened.
		if (arguments == null){
			runtimeContext.setReturnValue(null);
			return;
		}

		String fileName = runtimeContext.getStringArgument(FILENAME_ARGUMENT).getString();

		// If the data to write is a stream, we validate it with checkStream
		if (arguments[DATA_ARGUMENT] instanceof XAPIResource) {
			// The source stream is checked before the target is opened. An invalid stream
			// therefore returns false without creating or truncating the file.
			try {
				checkStream(runtimeContext, DATA_ARGUMENT);
			} catch (XAPIException e) {
				// the stream isn't valid
				runtimeContext.setReturnValue(false);
				return;
			}
		}

		//figure out our flags
		int flags = 0;
		if (arguments.length > FLAGS_ARGUMENT) {
			flags = runtimeContext.getIntegerArgument(FLAGS_ARGUMENT); 
		}

		StreamContext streamContext = getStreamContext(arguments, CONTEXT_ARGUMENT, runtimeServices);

		// Try to open the file up
		Resource resource = null;
		try{
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setPersistent(false);
			configurationOptions.setReportErrors(true);
			configurationOptions.setEnforceSafeMode(true);
			// FILE_USE_INCLUDE_PATH searches the include path, LOCK_EX takes an exclusive lock and
			// FILE_APPEND appends instead of truncating. Other bits have no effect here.
			configurationOptions.setUsePath((flags & FILE_USE_INCLUDE_PATH) != 0);
			String accessModes = "wb";
			//if flag says to append, change it
			if ((flags & FILE_APPEND) != 0) {
				accessModes = "ab";
			}
			resource = streamService.open(configurationOptions, streamContext, fileName, accessModes );
		} catch (XAPIException exc){
			runtimeContext.setReturnValue(false);
			return;
		}
		// If we opened it, set it as our current value
		if (resource != null) {
			runtimeContext.setReturnValue(resource);
		} else {
			//out return value should be false here:
			runtimeContext.setReturnValue(false);
			return;
		}

		// if they said to lock, then lock!
		if ((flags & LOCK_EX) != 0) {
			// The lock is taken after the open and before any data is written, so the whole write
			// happens under it.
			streamService.lock(resource, LockOperation.ExclusiveLock, true);
		}

		// Based on type what do we do...
		long totalBytesWritten = 0; 
		Object data = arguments[DATA_ARGUMENT];
		switch(runtimeContext.getArgumentType(DATA_ARGUMENT)) {
		case Resource:  // if it is a resource... then we copy directly to the other stream
			Resource inputResource = ((XAPIResource)data).getResource();
			totalBytesWritten = streamService.copy(inputResource, resource, -1);
			break;
		// Each element is converted to a string and written in order, and a short write stops the
		// loop and makes the call return false. An empty array writes nothing and returns 0, but
		// the file has still been opened in "wb" or "ab" mode.
		case Array:  // If it is an array, then we have to write all the values...
			XAPIArray arr = (XAPIArray) data;
			if (arr.count(false) != 0) {
				arr.getPosition().start();
				while (arr.getPosition().hasCurrent()) {
					XAPIString str = (XAPIString)arr.getPosition().current(XAPIValueType.String);
					byte[] binaryData = str.getBinaryString();
					int bytesWritten = streamService.write(resource, binaryData, 0, binaryData.length);
					if (bytesWritten != binaryData.length) {
						// ok we have an error!
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "filePutContents.NoSpaceLeft", new Object[] {Integer.valueOf(bytesWritten), Integer.valueOf(binaryData.length)});
						totalBytesWritten = -1;
						break; // out of while
					} else if (bytesWritten < 0) {
						runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "filePutContents.writeFailed", new Object[] {Integer.valueOf(binaryData.length), fileName });
						totalBytesWritten = -1;
						break; // out of while
					} else {
						totalBytesWritten += bytesWritten;
						arr.getPosition().next();
					}
				}
			}
			break;
		case Object:  // if it is an Object... then call __toString on the object
			// A null result from __toString makes the call return false, after the file has
			// already been opened.
			XAPIString toStringResult = LibraryUtils.invokeMagicToString(runtimeContext, DATA_ARGUMENT);
			if (toStringResult != null) {
				byte[] binaryData = toStringResult.getBinaryString();
				totalBytesWritten = streamService.write(resource, binaryData, 0, binaryData.length);
				if (totalBytesWritten != binaryData.length) {
					// ok we have an error!
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "filePutContents.NoSpaceLeft", new Object[] {Long.valueOf(totalBytesWritten), Integer.valueOf(binaryData.length)});
					totalBytesWritten = -1;
				}
			} else {
				totalBytesWritten = -1;
			}
			break;
		default: // Just write what we were given!
			byte[] binaryData = runtimeContext.getStringArgument(DATA_ARGUMENT).getBinaryString();
			totalBytesWritten = streamService.write(resource, binaryData, 0, binaryData.length);
			if (totalBytesWritten != binaryData.length) {
				// ok we have an error!
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "filePutContents.NoSpaceLeft", new Object[] {Long.valueOf(totalBytesWritten), Integer.valueOf(binaryData.length)});
				totalBytesWritten = -1;
			}

		}
		// Every path that gets past the open reaches this close. A negative total marks any write
		// failure and becomes false; otherwise the byte count is returned.
		streamService.close(resource);
		if (totalBytesWritten < 0) {
			runtimeContext.setReturnValue(false);
		} else {
			runtimeContext.setReturnValue(totalBytesWritten);
		}
	}

	/**
	 * implements file
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool(locals = XAPILocals.WRITE)
	@XAPIFunction("file")
	@XAPIArguments(
		ArgumentNames = { "filename",  "flags", "context" },
		MandatoryArguments = 1,
		MaximumArguments = 3,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void file(RuntimeContext runtimeContext) {
		/* Used to parse and verify function arguments */
		String ARGUMENTS_SPECIFIER = "s|lr!";
		int FILENAME_ARGUMENT = 0;
		int FLAGS_ARGUMENT = 1;
		int STREAM_CONTEXT_ARGUMENT = 2;

		String FILE_OPEN_MODE = "rb";

		try {
			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(null);
				return;
			}

			int flags = 0;
			if (arguments.length > FLAGS_ARGUMENT) {
				flags = (Integer)arguments[FLAGS_ARGUMENT];
				// Only values 0 to 23 are accepted. Anything else raises a warning and returns
				// false before the file is opened.
				if ((flags < 0) || (flags > 23)) {
					Object[] inserts = new Object[] {flags};
					runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.InvalidFlags", inserts);
					runtimeContext.setReturnValue(false);
					return;
				}
			}

			boolean useIncludePath = ((flags & FILE_USE_INCLUDE_PATH) == FILE_USE_INCLUDE_PATH);
			boolean includeNewLine =  ((flags & FILE_IGNORE_NEW_LINES) != FILE_IGNORE_NEW_LINES);
			boolean skipBlankLines =  ((flags & FILE_SKIP_EMPTY_LINES) == FILE_SKIP_EMPTY_LINES);

			StreamContext streamContext = getStreamContext(arguments, STREAM_CONTEXT_ARGUMENT, runtimeServices);

			String filename = ((XAPIString)arguments[FILENAME_ARGUMENT]).getString();
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = new Object[] {filename};
				LOGGER.log(SAPILevel.DEBUG, "2538", inserts);
			}
	
			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);
			configurationOptions.setUsePath( useIncludePath );
			configurationOptions.setDisableOpenBaseDirectory( false );

			XAPIArray returnValue = runtimeContext.createArray();

			Resource file = streamService.open(configurationOptions, streamContext, filename, FILE_OPEN_MODE);

			ByteArrayOutputStream streamContents = new ByteArrayOutputStream(1024);
			// readStream reports failure as -1 and an empty file as 0. The stream is closed before
			// either result is checked, so it is released on every outcome after a successful
			// open.
			int bytesRead = readStream(streamService, file, -1, streamContents);
			streamService.close(file);

			if (bytesRead == -1) {
				runtimeContext.setReturnValue(false);
				return;
			}
			// An empty file gives an empty array, not false.
			if (bytesRead == 0) {
				//we read zero bytes so, we set the blank return value we created above
				runtimeContext.setReturnValue(returnValue);
				return;
			}

			byte[] buffer = streamContents.toByteArray();
			int lineStart = 0;
			int lineEnd = 0;
			// Each pass takes one line as the range [lineStart, lineEnd). For "a\nb" with endings
			// kept, locateEOL gives 2, so "a\n" is added. The next start is then 2, no further
			// ending is found, and the tail "b" is added after the loop.
			while ((lineEnd = locateEOL(buffer, lineStart, includeNewLine)) != -1) {
				// With endings kept, a blank line still spans its line ending, so lineStart never
				// equals lineEnd. Blank lines are therefore skipped only when flag 2 drops the
				// endings.
				if (!skipBlankLines || (lineStart != lineEnd) ) {
					addToArray(returnValue, buffer, lineStart, lineEnd);
				}
				// The next start is found by scanning again from lineStart, which meets the same
				// ending locateEOL just found. A result of -1 means the buffer ends on a line
				// ending, so "a\n" yields one element and no trailing empty one.
				lineStart = locateLineStart(buffer, lineStart);
				if (lineStart == -1){
					break;
				}
			}

			// This is reached only with a start inside the buffer, so the last element is the text
			// after the final line ending and is never empty.
			if (lineStart != -1) {
				addToArray(returnValue, buffer, lineStart, buffer.length);
			}

			runtimeContext.setReturnValue(returnValue);
			return;
		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	//Utility method created for handling the addition of segments to the array
	private static void addToArray(XAPIArray returnValue, byte[] buffer, int offset, int end){
		// Copies bytes [offset, end) so each element owns its bytes. Offset 3 and end 7 give a
		// 4-byte element, and offset equal to end gives an empty one.
		byte [] subset = new byte[end - offset];
		System.arraycopy(buffer, offset, subset, 0, subset.length);
		returnValue.putAtTail(subset);
	}

	/**
	 * Returns the end of the first line at or after offset, or -1 when no line ending remains. A
	 * nonzero isNewLine result is taken as the length of the ending at i. With includeEOL the end
	 * is placed after the ending, so a two-byte ending at 4 gives 6; otherwise it gives 4.
	 */
	private int locateEOL(byte[] buffer, int offset, boolean includeEOL){
		for (int i = offset; i < buffer.length; i++){
			final int nlLen = isNewLine(buffer, i);
			if (nlLen != 0) {
				if (includeEOL) {
					return i + nlLen;
				} else {
					return i;
				}
			}
		}
		return -1;
	}

	//WARNING: this will return -1 if it walks off the end of the array
	//remember to check!
	private int locateLineStart(byte[] buffer, int offset){
		// Returns the index just past the first line ending at or after offset. -1 covers both
		// cases where there is no ending and where the ending closes the buffer, since neither
		// leaves another line to read.
		for (int i = offset; i < buffer.length; i++){
			final int nlLen = isNewLine(buffer, i);
			if (nlLen != 0) {
				//we end up returning one past the end of this line
				int rv = i + nlLen;
				if(rv >= buffer.length){
					return -1;
				}
				return rv;
			}
		}
		return -1;
	}

	/**
	 * implements unlink
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("unlink")
	@XAPIArguments(ArgumentNames={"filename", "context"}, MandatoryArguments=1, MaximumArguments=2, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void unlink(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int UNLINK_FILE_NAME = 0;
		final int UNLINK_STREAM_CONTEXT = 1;
		/**
		 * Used to parse and verify function arguments
		 * "s|r" - we expect 1 string argument (our file name)
		 * "r" is a resource argument (our stream context)
		 * | is used to specify that all arguments after this are optional arguments 
		 */
		final String UNLINK_TYPE_SPECIFIER = "s|r";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), UNLINK_TYPE_SPECIFIER, false);

			// Here failed argument parsing returns false rather than the null returned by file and
			// file_put_contents.
			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}

			StreamContext streamContext = getStreamContext(arguments, UNLINK_STREAM_CONTEXT, runtimeServices);
			String fileName = ((XAPIString)arguments[UNLINK_FILE_NAME]).getString();

			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);

			boolean returnCode = streamService.unlink(configurationOptions, streamContext, fileName);
			runtimeContext.setReturnValue(returnCode);

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * implements fflush
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("fflush")
	@XAPIArguments(ArgumentNames={"fp"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void flush(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int FLUSH_FILE_RESOURCE = 0;
		/**
		 * Used to parse and verify function arguments
		 * "r" is a resource argument (our stream)
		 */
		final String FLUSH_TYPE_SPECIFIER = "r";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			// The count check runs before checkStream. A wrong number of arguments returns null,
			// while an invalid stream throws and returns false through the catch.
			StreamService streamService = runtimeServices.getStreamService();

			//Used to check there isn't an incorrect number of function arguments
			if (!invocationService.checkArgumentCount(runtimeContext, FLUSH_TYPE_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// Validate the stream argument
			checkStream(runtimeContext, FLUSH_FILE_RESOURCE);

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FLUSH_TYPE_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FLUSH_FILE_RESOURCE];
			Resource resource= resourceValue.getResource();

			streamService.flush(resource);

			runtimeContext.setReturnValue(true);

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * implements feof
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("feof")
	@XAPIArguments(ArgumentNames={"fp"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void feof(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int FEOF_FILE_RESOURCE = 0;
		/**
		 * Used to parse and verify function arguments
		 * "r" is a resource argument (our stream)
		 */
		final String FEOF_TYPE_SPECIFIER = "r";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			// As in fflush, a wrong argument count returns null, and an invalid stream throws and
			// returns false.
			StreamService streamService = runtimeServices.getStreamService();

			//Used to check there isn't an incorrect number of function arguments
			if (!invocationService.checkArgumentCount(runtimeContext, FEOF_TYPE_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// Validate the stream argument
			checkStream(runtimeContext, FEOF_FILE_RESOURCE);

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FEOF_TYPE_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FEOF_FILE_RESOURCE];
			Resource resource= resourceValue.getResource();

			boolean endOfStream = streamService.getEndOfStream(resource);

			runtimeContext.setReturnValue(endOfStream);

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * implements fstat
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIFunction("fstat")
	@XAPIArguments(ArgumentNames={"fp"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void fstat(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int FSTAT_FILE_RESOURCE = 0;
		/**
		 * Used to parse and verify function arguments
		 * "r" is a resource argument (our stream)
		 */
		final String FSTAT_TYPE_SPECIFIER = "r";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			// As in fflush, a wrong argument count returns null, and an invalid stream throws and
			// returns false. A null stat result also gives false.
			StreamService streamService = runtimeServices.getStreamService();

			//Used to check there isn't an incorrect number of function arguments
			if (!invocationService.checkArgumentCount(runtimeContext, FSTAT_TYPE_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// Validate the stream argument
			checkStream(runtimeContext, FSTAT_FILE_RESOURCE);

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), FSTAT_TYPE_SPECIFIER, false);

			if (arguments == null){
				runtimeContext.setReturnValue(false);
				return;
			}

			XAPIResource resourceValue = (XAPIResource)arguments[FSTAT_FILE_RESOURCE];
			Resource resource= resourceValue.getResource();

			StatInformation statInformation = streamService.stat(resource);
			if (statInformation == null) {
				runtimeContext.setReturnValue(false);
				return;
			}			

			createReturnFromStatInformation(runtimeContext, statInformation);

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Provides file information (size, permissions, inode, owner, group, times, type) for a filename
	 * 
	 * @param runtimeContext
	 *            : Stream request
	 */
	@XAPICool
	@XAPIAliases({"fileperms", "fileinode", "fileowner", "filegroup", "fileatime", "filemtime", "filectime", "filetype"})
	@XAPIFunction("filesize")
	@XAPIArguments(ArgumentNames={"filename"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void fileInformation(RuntimeContext runtimeContext) {
		/**
		 * Used to parse and verify function arguments
		 */
		final int FILESTAT_FILE_NAME = 0;
		/**
		 * Used to parse and verify function arguments
		 * "z" is just the argument (our file name)
		 */
		final String FILESTAT_TYPE_SPECIFIER = "z";

		try {

			RuntimeServices runtimeServices = getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			StreamService streamService = runtimeServices.getStreamService();
			//Used to check there isn't an incorrect number of function arguments
			if (!invocationService.checkArgumentCount(runtimeContext, FILESTAT_TYPE_SPECIFIER, false)) {
				return;
			}


			ConfigurationOptions configurationOptions = new ConfigurationOptions();
			configurationOptions.setReportErrors(true);
			XAPIValue pathValue = runtimeContext.getValueArgument(FILESTAT_FILE_NAME);
			XAPIString convertedValue = pathValue.makeWriteEnabled().convertToString();
			String url = convertedValue.getString();
			// An empty name returns false without calling statUrl.
			if (url.length() == 0){
				runtimeContext.setReturnValue(false);
				return;
			}

			//have to determine whether the url is to a symlink or not
			//this is done by comparing the active function: only filetype uses lstat

			final String activeFunction = invocationService.getActiveFunction();
			// Only filetype asks for lstat, so it alone can report "link". The other aliases
			// report on whatever a link points to.
			final boolean useLstat = activeFunction.equals("filetype");

			StatInformation statInformation = streamService.statUrl(configurationOptions, (StreamContext) null, url, useLstat);
			if (statInformation == null) {
				runtimeContext.setReturnValue(false);
				return;
			}

			if (LOGGER.isLoggable(SAPILevel.DEBUG)){
				Object[] inserts = new Object[] {url, activeFunction};
				LOGGER.log(SAPILevel.DEBUG, "4066", inserts);
			}

			//returning based on the active function... 
			if (activeFunction.equals("filesize")) {
				// One method serves every alias, and the name the script called selects which stat
				// field is returned.
				long fileSize = statInformation.getSize();
				runtimeContext.setReturnValue(fileSize);
			} else if (activeFunction.equals("fileperms")){
				int filePermissions = (int)statInformation.getAccessModeFlags();
				runtimeContext.setReturnValue(filePermissions);
			} else if (activeFunction.equals("fileinode")){
				int fileNode = (int) statInformation.getNode();
				runtimeContext.setReturnValue(fileNode);
			} else if (activeFunction.equals("fileowner")){
				int fileOwnerUser = (int)statInformation.getOwnerUser();
				runtimeContext.setReturnValue(fileOwnerUser);
			} else if (activeFunction.equals("filegroup")){
				int fileOwnerGroup = (int)statInformation.getOwnerGroup();
				runtimeContext.setReturnValue(fileOwnerGroup);
			} else if (activeFunction.equals("fileatime")){
				int lastAccessedTime = (int)statInformation.getLastAccessedTime();
				runtimeContext.setReturnValue(lastAccessedTime);
			} else if (activeFunction.equals("filemtime")){
				int lastModifiedTime = (int)statInformation.getLastModifiedTime();
				runtimeContext.setReturnValue(lastModifiedTime);
			} else if (activeFunction.equals("filectime")){
				int lastChangedTime = (int)statInformation.getLastChangedTime();
				runtimeContext.setReturnValue(lastChangedTime);
			} else if(activeFunction.equals("filetype")){
				runtimeContext.setReturnValue(getFileType(runtimeServices, statInformation));
			}

		} catch (XAPIException exception){
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Maps a stat result to the type name returned by filetype.
	 */
	private String getFileType(RuntimeServices runtimeServices, StatInformation statInformation) {

		// Links are checked first so an lstat result for a link always reports "link". A result
		// matching none of the types raises a notice with the raw type value and returns
		// "unknown".
		if (statInformation.getIsLink()) {
			return "link";
		} else if (statInformation.getIsFifo()) {
			return "fifo";
		} else if (statInformation.getIsChrDev()) {
			return "char";
		} else if (statInformation.getIsDirectory()) {
			return "dir";
		} else if (statInformation.getIsBlkDev()) {
			return "block";
		} else if (statInformation.getIsFile()) {
			return "file";
		} else if (statInformation.getIsSocket()) {
			return "socket";
		} else {
			runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Notice, null, "FileType.unknown", new Object[] {Long.valueOf(statInformation.getFiletype())});
		}
		return "unknown";
	}

  /**
   * Backs file_exists and its aliases. The active function name picks the access check, and
   * is_writable and is_writeable both map to Write. Any XAPIException gives false instead of
   * propagating.
   */
  @XAPICool
  @XAPIAliases({ "is_readable", "is_writable", "is_executable", "is_writeable" })
  @XAPIFunction("file_exists")
  @XAPIArguments(ArgumentNames = { "filename" },
      MandatoryArguments = 1,
      MaximumArguments = 1,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void checkAccess(RuntimeContext runtimeContext) {
      final int CHECK_ACCESS_FILE_NAME = 0;
      final String CHECK_ACCESS_TYPE_SPECIFIER = "z";
      try {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();
        if (!invocationService.checkArgumentCount(runtimeContext, CHECK_ACCESS_TYPE_SPECIFIER,
            false)) {
          return;
        }

        ConfigurationOptions configurationOptions = new ConfigurationOptions();

        // Access check failures are not reported as errors.
        configurationOptions.setReportErrors(false);

        XAPIValue pathValue = runtimeContext.getValueArgument(CHECK_ACCESS_FILE_NAME);
        // Coerce to a temporary string
        XAPIString convertedValue = pathValue.makeWriteEnabled().convertToString();

        String activeFunction = invocationService.getActiveFunction();
        // Execute is only a starting value. Every known name reassigns it, and an unknown name
        // returns before it is used.
        CheckAccessType checkAccessType = CheckAccessType.Execute;
        if (activeFunction.equals("file_exists")) {
          checkAccessType = CheckAccessType.Exists;
        } else if (activeFunction.equals("is_readable")) {
          checkAccessType = CheckAccessType.Read;
        } else if (activeFunction.equals("is_writable")) {
          checkAccessType = CheckAccessType.Write;
        } else if (activeFunction.equals("is_writeable")) {
          checkAccessType = CheckAccessType.Write;
        } else if (activeFunction.equals("is_executable")) {
          checkAccessType = CheckAccessType.Execute;
        } else {
          // Unknown function, this should never happen
          assert (false);
          runtimeContext.setReturnValue(false);
          return;
        }

        String url = convertedValue.getString();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = { url, activeFunction };
          LOGGER.log(SAPILevel.DEBUG, "4070", inserts);
        }

        // The null argument passes no stream context to the check.
        boolean accessCheckResult = streamService.checkAccess(configurationOptions, null, url,
            checkAccessType);
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = { accessCheckResult };
          LOGGER.log(SAPILevel.DEBUG, "4071", inserts);
        }

        // The result is already boolean, so set directly on the return value
        runtimeContext.setReturnValue(accessCheckResult);
      } catch (XAPIException e) {
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Backs stat and lstat. For lstat, linkStatus is true so statUrl is asked about the link itself.
   * An empty name, a failed stat or an XAPIException gives false; otherwise the result is the
   * array built below.
   */
  @XAPICool
  @XAPIAliases("lstat")
  @XAPIFunction("stat")
  @XAPIArguments(ArgumentNames = { "filename" },
      MandatoryArguments = 1,
      MaximumArguments = 1,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void stat(RuntimeContext runtimeContext) {
      final int STAT_FILE_NAME = 0;

      final String STAT_TYPE_SPECIFIER = "z";

      try {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();
        String activeFunction = invocationService.getActiveFunction();

        if (!invocationService.checkArgumentCount(runtimeContext, STAT_TYPE_SPECIFIER, false)) {
          return;
        }

        boolean linkStatus = activeFunction.equals("lstat");
        ConfigurationOptions configurationOptions = new ConfigurationOptions();

        // Unlike the access and type checks, stat failures are reported as errors.
        configurationOptions.setReportErrors(true);

        XAPIValue pathValue = runtimeContext.getValueArgument(STAT_FILE_NAME);
        XAPIString convertedValue = pathValue.makeWriteEnabled().convertToString();
        String url = convertedValue.getString();

        // An empty name returns false before statUrl is called, so no error is reported for it
        // even though reporting is on.
        if ((url).length() == 0) {
          // Zero length string - return failure
          runtimeContext.setReturnValue(false);
          return;
        }

        StatInformation statInformation = streamService.statUrl(configurationOptions,
            (StreamContext) null, url, linkStatus);

        if (statInformation == null) {
          // Hit an error while stating a given file
          runtimeContext.setReturnValue(false);
          return;
        }

        // Logged only after a successful stat, so failed lookups leave no debug entry.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = { url, activeFunction };
          LOGGER.log(SAPILevel.DEBUG, "4066", inserts);
        }

        createReturnFromStatInformation(runtimeContext, statInformation);
      } catch (XAPIException e) {
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Given the stat information results, constructs the return data.
   * @param runtimeContext The current runtime context.
   * @param statInformation The StatInformation for the file of interest.
   */
  private void createReturnFromStatInformation(RuntimeContext runtimeContext,
      StatInformation statInformation) {
    // Return value is a newly created array that we fill in.
    XAPIArray returnValue = runtimeContext.createArray();

    // Add items to the array in the order that is required for the return
    // type. Add first as zero based index, then as string based index
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getDevice()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getNode()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getAccessModeFlags()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getNumberLinks()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getOwnerUser()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getOwnerGroup()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getSpecialDevice()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getSize()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getLastAccessedTime()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getLastModifiedTime()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getLastChangedTime()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getBlocksSize()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getBlocksAllocated()));
    // The named keys repeat the same thirteen values in the same order. Index 0 and "dev" hold the
    // same value, and so on up to index 12 and "blocks", so the array has 26 entries.
    returnValue.put("dev", Integer.valueOf((int) statInformation.getDevice()));
    returnValue.put("ino", Integer.valueOf((int) statInformation.getNode()));
    returnValue.put("mode", Integer.valueOf((int) statInformation.getAccessModeFlags()));
    returnValue.put("nlink", Integer.valueOf((int) statInformation.getNumberLinks()));
    returnValue.put("uid", Integer.valueOf((int) statInformation.getOwnerUser()));
    returnValue.put("gid", Integer.valueOf((int) statInformation.getOwnerGroup()));
    returnValue.put("rdev", Integer.valueOf((int) statInformation.getSpecialDevice()));
    returnValue.put("size", Integer.valueOf((int) statInformation.getSize()));
    returnValue.put("atime", Integer.valueOf((int) statInformation.getLastAccessedTime()));
    returnValue.put("mtime", Integer.valueOf((int) statInformation.getLastModifiedTime()));
    returnValue.put("ctime", Integer.valueOf((int) statInformation.getLastChangedTime()));
    returnValue.put("blksize", Integer.valueOf((int) statInformation.getBlocksSize()));
    returnValue.put("blocks", Integer.valueOf((int) statInformation.getBlocksAllocated()));

    // Finished setting up the return value, so now return it
    runtimeContext.setReturnValue(returnValue);
  }

  /**
   * Backs is_file, is_dir and is_link. Only is_link stats with linkStatus set. Failures give false
   * silently because error reporting is off.
   */
  @XAPICool
  @XAPIAliases({ "is_link", "is_dir" })
  @XAPIFunction("is_file")
  @XAPIArguments(ArgumentNames = { "filename" },
      MandatoryArguments = 1,
      MaximumArguments = 1,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void isFileType(RuntimeContext runtimeContext) {
      final int IS_FILE_TYPE_FILE_NAME = 0;
      final String IS_FILE_TYPE_SPECIFIER = "z";

      try {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();

        if (!invocationService.checkArgumentCount(runtimeContext, IS_FILE_TYPE_SPECIFIER, false)) {
          return;
        }

        ConfigurationOptions configurationOptions = new ConfigurationOptions();

        // A failure here is not reported as an error
        configurationOptions.setReportErrors(false);
        XAPIValue pathValue = runtimeContext.getValueArgument(IS_FILE_TYPE_FILE_NAME);
        String url = pathValue.makeWriteEnabled().convertToString().getString();

        String activeFunction = invocationService.getActiveFunction();
        boolean linkStatus = activeFunction.equals("is_link");

        StatInformation statInformation = streamService.statUrl(configurationOptions,
            (StreamContext) null, url, linkStatus);

        // The default false is always overwritten or bypassed by a return before it is used.
        boolean isTypeResult = false;

        if (statInformation == null) {
          // Stat failed - return false
          runtimeContext.setReturnValue(false);
          return;
        }

        // Get return value based on new stat function
        if (activeFunction.equals("is_file")) {
          isTypeResult = statInformation.getIsFile();
        } else if (activeFunction.equals("is_dir")) {
          isTypeResult = statInformation.getIsDirectory();
        } else if (activeFunction.equals("is_link")) {
          isTypeResult = statInformation.getIsLink();
        } else {
          // Unknown function, this should never happen
          assert (false);
          runtimeContext.setReturnValue(false);
          return;
        }

        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = { url, isTypeResult };
          LOGGER.log(SAPILevel.DEBUG, "4085", inserts);
        }

        // The result is already boolean, so set directly on the return value
        runtimeContext.setReturnValue(isTypeResult);
      } catch (XAPIException e) {
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Returns the names of all registered file stream types as a string array. Any argument at all
   * is rejected.
   */
  @XAPICool
  @XAPIFunction("stream_get_wrappers")
  @XAPIArguments(MandatoryArguments = 0,
      MaximumArguments = 0,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void streamGetWrappers(RuntimeContext runtimeContext) {
    if (runtimeContext.countArguments() != 0) {
      wrongArgumentCount();
      return;
    }

    ResourceService resourceService = getRuntimeServices().getResourceService();
    Set<String> wrapperNames = resourceService.getFileStreamTypeNames();
    runtimeContext.setReturnValue(wrapperNames.toArray(new String[0]));
  }

  /**
   * Registers a userspace class as the handler for a scheme. It fails with a warning when the
   * scheme is already registered or the class is not defined.
   */
  @XAPICool
  @XAPIFunction("stream_wrapper_register")
  @XAPIArguments(ArgumentNames = { "protocol", "classname", "flags" },
      MandatoryArguments = 2,
      MaximumArguments = 3,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  @XAPIAliases("stream_register_wrapper")
  public void streamWrapperRegister(RuntimeContext runtimeContext) {
      final int ARG_PROTOCOL_NAME = 0;
      final int ARG_CLASS_NAME = 1;
      // Two mandatory strings (protocol and class name), then an optional integer after the bar,
      // matching the two mandatory and three maximum arguments.
      final String REGISTER_WRAPPER_TYPE_SPECIFIER = "ss|l";

      RuntimeServices runtimeServices = getRuntimeServices();

      InvocationService invocationService = runtimeServices.getInvocationService();

      // We use the count of arguments provided because there is no mandatory
      // strict checking configured, so it's really up to us to validate the
      // number of arguments.
      Object[] arguments = invocationService.parseArguments(runtimeContext,
          runtimeContext.countArguments(), REGISTER_WRAPPER_TYPE_SPECIFIER, false);

      // A failed parse returns false without the scheme or class checks.
      if (arguments == null) {
        runtimeContext.setReturnValue(false);
        return;
      }

      String className = runtimeContext.getStringArgument(ARG_CLASS_NAME).getString();
      String schemeName = runtimeContext.getStringArgument(ARG_PROTOCOL_NAME).getString();

      ResourceService resourceService = runtimeServices.getResourceService();

      // Need to check the registered wrappers to determine if
      // we can register the requested protocol
      Set<String> registeredFileStreamTypeNames = resourceService.getFileStreamTypeNames();
      // The scheme check runs before the class check. A taken scheme with an undefined class
      // therefore raises only the scheme warning.
      if (registeredFileStreamTypeNames.contains(schemeName)) {
        // We can't register this scheme as it's already in use
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.InvalidUserSchemeName",
            new Object[] { className, schemeName });
        runtimeContext.setReturnValue(false);
        return;
      }

      ObjectClassService objectClassService = runtimeServices.getObjectClassService();
      if (!objectClassService.isClassDefined(className)) {
        // The indicated class is not a defined class
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.UndefinedClass", new Object[] { className });
        runtimeContext.setReturnValue(false);
        return;
      }

      XAPIClass xapiClass = objectClassService.getXAPIClass(className);

      // The new type is bound to the scheme name and the class as they stand at registration time.
      FileStreamType userFileStreamType = new UserspaceStreamTypeImpl(schemeName, xapiClass,
          runtimeServices);

      resourceService.registerFileStreamType(userFileStreamType);
      runtimeContext.setReturnValue(true);
  }

  /**
   * Removes a registered scheme. An unknown scheme gives a warning and false. With no
   * XAPIArguments annotation, the count is checked here by hand.
   */
  @XAPIFunction("stream_wrapper_unregister")
  public void streamWrapperUnregister(RuntimeContext runtimeContext) {
      final int ARG_PROTOCOL_NAME = 0;
      final String REGISTER_WRAPPER_TYPE_SPECIFIER = "s";

      RuntimeServices runtimeServices = getRuntimeServices();

      if (runtimeContext.countArguments() != 1) {
        // Incorrect argument count, return failure
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.WrongArgumentCount", new Object[] { 1, runtimeContext.countArguments() });
        runtimeContext.setReturnValue(false);
        return;
      }

      InvocationService invocationService = runtimeServices.getInvocationService();
      Object[] arguments = invocationService.parseArguments(runtimeContext,
          runtimeContext.countArguments(),
          REGISTER_WRAPPER_TYPE_SPECIFIER, false);

      if (arguments == null) {
        runtimeContext.setReturnValue(false);
        return;
      }

      String schemeName = runtimeContext.getStringArgument(ARG_PROTOCOL_NAME).getString();

      ResourceService resourceService = runtimeServices.getResourceService();

      // Need to determine the registered wrappers to determine if
      // we can unregister the requested protocol
      Set<String> registeredFileStreamTypeNames = resourceService.getFileStreamTypeNames();
      // Only a scheme present in the registered set is passed to unregisterFileStreamType.
      if (registeredFileStreamTypeNames.contains(schemeName)) {
        resourceService.unregisterFileStreamType(schemeName);
        runtimeContext.setReturnValue(true);
      } else {
        // The scheme is not registered, so it can't be unregistered
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.UnableToUnregisterScheme",
            new Object[] { schemeName });
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Hands the scheme to restoreFileStreamType and returns true once the single string argument
   * parses. No registration check is made first.
   */
  @XAPIFunction("stream_wrapper_restore")
  public void streamWrapperRestore(RuntimeContext runtimeContext) {
      final int ARG_PROTOCOL_NAME = 0;
      final String REGISTER_WRAPPER_TYPE_SPECIFIER = "s";

      RuntimeServices runtimeServices = getRuntimeServices();

      if (runtimeContext.countArguments() != 1) {
        // Incorrect argument count, return failure
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.WrongArgumentCount", new Object[] { 1, runtimeContext.countArguments() });
        runtimeContext.setReturnValue(false);
        return;
      }
      InvocationService invocationService = runtimeServices.getInvocationService();
      Object[] arguments = invocationService.parseArguments(runtimeContext,
          runtimeContext.countArguments(),
          REGISTER_WRAPPER_TYPE_SPECIFIER, false);

      if (arguments == null) {
        runtimeContext.setReturnValue(false);
        return;
      }

      String schemeName = runtimeContext.getStringArgument(ARG_PROTOCOL_NAME).getString();

      ResourceService resourceService = runtimeServices.getResourceService();

      resourceService.restoreFileStreamType(schemeName);
      runtimeContext.setReturnValue(true);
  }

  /**
   * Closes a process stream opened by popen and returns the exit value of the
   * process.
   * @param runtimeContext Current runtime context information.
   */
  @XAPICool
  @XAPIFunction("pclose")
  @XAPIArguments(ArgumentNames = { "fp" },
      MandatoryArguments = 1,
      MaximumArguments = 1,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void pclose(RuntimeContext runtimeContext) {
      // The index of the parameter that is the resource
      final int RESOURCE_ARGUMENT = 0;
      if (runtimeContext.countArguments() != 1) {
        // Wrong number of parameters.
        wrongParameterCount();
        return;
      }

      // Failure by default
      runtimeContext.setReturnValue(false);

      // Have to pull the actual process out so that we can interrogate it for
      // a value
      Object arg = runtimeContext.getArgument(RESOURCE_ARGUMENT);
      // Extracted before fclose runs so the process can still be asked for its exit value once the
      // stream is closed. It stays null when the argument is not a resource or its implementation
      // is not a process stream.
      ProcessStreamFileStreamImpl procImpl = null;
      if (arg instanceof XAPIResource) {
        XAPIResource res = (XAPIResource) arg;
        Object strImpl = res.getResource().getImplementation();
        if (strImpl != null && strImpl instanceof ProcessStreamFileStreamImpl) {
          procImpl = (ProcessStreamFileStreamImpl) strImpl;
        }
      }

      // Recycle fclose to do the work
      fclose(runtimeContext);

      // Only an explicit false from the recycled fclose ends the call here, and that false is
      // returned as is. Any other value falls through to the exit value below.
      if (runtimeContext.getReturnValue() instanceof Boolean && ((Boolean) runtimeContext.getReturnValue()).equals(Boolean.FALSE)) {
        // If the recycled fclose call failed then we return that failure.
        return;
      }

      // Set the real return value
      if (procImpl != null) {
        // The exit value replaces whatever fclose returned. For a resource that is not a process
        // stream, fclose's own result is left in place.
        runtimeContext.setReturnValue(procImpl.getExitValue());
      }
  }

  /**
  * Open a process using the popen function.
  *
  * @param runtimeContext The current execution context which provides access to the function
  *                       parameters and allows for the return value to be set.
  */
  @XAPICool
  @XAPIFunction("popen")
  @XAPIArguments(ArgumentNames = { "command", "mode" },
      MandatoryArguments = 2,
      MaximumArguments = 2,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void popen(RuntimeContext runtimeContext) {
      final String ARGUMENTS_SPECIFIER = "zz";
      final int CMD_ARGUMENT = 0;
      final int MODE_ARGUMENT = 1;

      RuntimeServices runtimeServices = getRuntimeServices();

      InvocationService invocationService = runtimeServices.getInvocationService();
      // Argument errors return null here, whereas the mode and process failures below return
      // false.
      if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
        // Return NULL
        runtimeContext.setReturnValue(null);
        return;
      }

      Object[] arguments = invocationService.parseArguments(runtimeContext,
          runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

      if (arguments == null) {
        // Return NULL
        runtimeContext.setReturnValue(null);
        return;
      }

      String cmd = runtimeContext.getStringArgument(CMD_ARGUMENT).getString();
      String mode = runtimeContext.getStringArgument(MODE_ARGUMENT).getString();

      // On unixes, 'b' is silently ignored.
      if (!LibraryUtils.isWindows()) {
        // Only the first 'b' is removed, so on non-Windows "rb" becomes "r" before the mode checks
        // below.
        final int bIndex = mode.indexOf('b');
        if (bIndex != -1) {
          // Found an 'b', remove it from the mode
          StringBuffer modeStringBuffer = new StringBuffer(mode);
          modeStringBuffer.deleteCharAt(bIndex);
          mode = modeStringBuffer.toString();
        }
      }

      // An IOException from starting the process and an XAPIException from the stream both end as
      // false.
      try {
        // Values to use when creating the resource for the returning FileStream
        Resource r = null;
        // Whether translation should be enabled in the FileStream or not
        boolean translateMode = false;

        // On Windows, translation is enabled unless binary is explicitly
        // specified.
        if (LibraryUtils.isWindows()) {
          // On Windows the 'b' stays in the mode. "r" reads with translation on, while "rb" or
          // "wb" turns translation off.
          translateMode = true;
          if (mode.contains("b")) {
            // binary specified, turn off conversions
            translateMode = false;
          }
        }

        // This runs after the 'b' removal. On non-Windows a longer mode such as "rw" fails here
        // with a warning and false.
        if (mode.length() > 1 && !LibraryUtils.isWindows()) {
          // We're not on Windows, and we have more than 1 letter in the mode,
          // check to see if it's just the "b" flag
          if (!mode.substring(1).equals("b")) {
            // Invalid mode, failure
            runtimeServices.raiseDocRefError(null, cmd, mode, XAPIErrorType.Warning,
                null, "Stream.InvalidArgument", null);
            runtimeContext.setReturnValue(false);
            return;
          }
        }

        // Only the first character chooses the direction. An empty mode or one starting with
        // another letter reaches the else branch and fails with a warning.
        if (mode.startsWith("r")) {
          // Read the output of the process
          Process proc = LibraryUtils.invokeProcess(cmd, false, captureOutput);
          // In read mode the resource reads what the process writes.
          r = createProcessStreamResource(proc, true, translateMode, mode);
        } else if (mode.startsWith("w") || mode.startsWith("a")) {
          // Write to the input of the process
          Process proc = LibraryUtils.invokeProcess(cmd, captureOutput, captureOutput);
          // Both "w" and "a" open the process for writing to its input. They differ from "r" only
          // in the first flag passed to invokeProcess.
          r = createProcessStreamResource(proc, false, translateMode, mode);
        } else {
          runtimeServices.raiseDocRefError(null, cmd, mode, XAPIErrorType.Warning,
              null, "Stream.InvalidArgument", null);
          runtimeContext.setReturnValue(false);
          return;
        }

        // Set the successful result on the function return
        runtimeContext.setReturnValue(r);
      } catch (IOException ioe) {
        // Something went wrong whilst opening the process, return false
        runtimeContext.setReturnValue(false);
      } catch (XAPIException exc) {
        // Stream reporting an error, return false
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Wraps the process in a ProcessStreamFileStreamImpl with default configuration options. It
   * creates a resource of the type named by ResourceTypeNames; readMode chooses which side of the
   * process the stream uses.
   */
  private Resource createProcessStreamResource(Process proc, boolean readMode,
      boolean translateMode, String mode) {

    ConfigurationOptions co = new ConfigurationOptions();
    RuntimeServices runtimeServices = getRuntimeServices();
    ResourceService resourceService = runtimeServices.getResourceService();

    FileStream fs = new ProcessStreamFileStreamImpl(runtimeServices, proc, co,
        readMode, translateMode, mode, null, null);
    String resourceTypeName = ResourceTypeNames.getResourceTypeName(false);
    ResourceType resourceType = resourceService.getResourceType(resourceTypeName);

    return resourceType.createResource(null, false, fs, null);
  }

    /**
     * Build configuration options from the stream open flags.
     * 
     * @param flags
     * @return the configuration options
     */
    public static ConfigurationOptions createConfigurationFromFlags(int flags) {
        // The checks run in order, and a later bit can undo an earlier one. With flags 0x102,
        // STREAM_IGNORE_URL clears useUrl and STREAM_USE_URL then sets it again, so useUrl ends up
        // true.
        ConfigurationOptions configOptions = new ConfigurationOptions();
        if ((flags & STREAM_IGNORE_PATH) == STREAM_IGNORE_PATH) {
            configOptions.setUsePath(false);
        }
        if ((flags & STREAM_USE_PATH) == STREAM_USE_PATH) {
            configOptions.setUsePath(true);
        }
        if ((flags & STREAM_IGNORE_URL) == STREAM_IGNORE_URL) {
            configOptions.setUseUrl(false);
        }
        if ((flags & STREAM_ENFORCE_SAFE_MODE) == STREAM_ENFORCE_SAFE_MODE) {
            configOptions.setEnforceSafeMode(true);
        }
        if ((flags & STREAM_REPORT_ERRORS) == STREAM_REPORT_ERRORS) {
            configOptions.setReportErrors(true);
        }
        if ((flags & STREAM_MUST_SEEK) == STREAM_MUST_SEEK) {
            configOptions.setMustSeek(true);
        }
        if ((flags & STREAM_USE_URL) == STREAM_USE_URL) {
            configOptions.setUseUrl(true);
        }
        if ((flags & STREAM_DISABLE_OPEN_BASEDIR) == STREAM_DISABLE_OPEN_BASEDIR) {
            configOptions.setDisableOpenBaseDirectory(true);
        }
        if ((flags & STREAM_OPEN_PERSISTENT) == STREAM_OPEN_PERSISTENT) {
            configOptions.setPersistent(true);
        }
        return configOptions;
    }

    /**
     * Build the stream open flags from configuration options.
     * 
     * @param configOptions
     * @return the flags
     */
    public static long getFlagsFromConfiguration(ConfigurationOptions configOptions) {
        // Only usePath, enforceSafeMode, reportErrors and mustSeek are encoded here. useUrl,
        // disableOpenBaseDirectory and persistent are dropped. For example, flags 0x81D become
        // options with persistent set, and those options map back to 0x1D.
        long flags = 0L;
        if (configOptions.getUsePath()) {
            flags |= STREAM_USE_PATH;
        }
        if (configOptions.getEnforceSafeMode()) {
            flags |= STREAM_ENFORCE_SAFE_MODE;
        }
        if (configOptions.getReportErrors()) {
            flags |= STREAM_REPORT_ERRORS;
        }
        if (configOptions.getMustSeek()) {
            flags |= STREAM_MUST_SEEK;
        }
        return flags;
    }

    /**
     * Build configuration options from the stat flags.
     * 
     * @param flags
     * @return the configuration options
     */
    public static ConfigurationOptions createStatConfigurationFromFlags(int flags) {
        ConfigurationOptions configOptions = new ConfigurationOptions();
        // Only STREAM_URL_STAT_QUIET is examined here, and it can only turn error reporting off.
        // All other bits are ignored.
        if ((flags & STREAM_URL_STAT_QUIET) == STREAM_URL_STAT_QUIET) {
            configOptions.setReportErrors(false);
        }
        return configOptions;
    }

	// Filters functions
	
    @XAPIFunction("stream_filter_register")
    public void streamFilterRegister(RuntimeContext runtimeContext) {
        final String ARGUMENTS_SPECIFIER = "ss";
        final int FILTER_NAME_ARGUMENT = 0;
        final int FILTER_CLASS_ARGUMENT = 1;

        // Check argument count
        if (runtimeContext.countArguments() != 2) {
            wrongArgumentCount();
            return;
        }

        // Get XAPI services
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices
                .getInvocationService();
        ResourceService resourceService = runtimeServices.getResourceService();

        // Parse arguments
        Object[] arguments = invocationService.parseArguments(runtimeContext,
                runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
        if (arguments == null) {
            runtimeContext.setReturnValue(false);
            return;
        }

        // Get arguments
        String filterName = runtimeContext
                .getStringArgument(FILTER_NAME_ARGUMENT).getString();
        String className = runtimeContext.getStringArgument(
                FILTER_CLASS_ARGUMENT).getString();

        // The empty-name checks run before the built-in lookup, so an empty name never reaches the
        // resource service.
        if ("".equals(filterName)) {
            // Issue error of filter type name not defined
            runtimeServices.raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.EmptyFilterName", new Object[] { className,
                            filterName });
            runtimeContext.setReturnValue(false);
            return;
        }
        if ("".equals(className)) {
            // Issue error of filter type class name not defined
            runtimeServices.raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.EmptyClassName", new Object[] { className,
                            filterName });
            runtimeContext.setReturnValue(false);
            return;
        }

        // Conflicts with built-in names?
        Set<String> builtInNames = resourceService
                .getStreamFilterTypeNames();
        // The warning arguments list the class name first and the filter name second.
        if (builtInNames.contains(filterName)) {
            // Issue error of invalid filter name
            runtimeServices.raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.InvalidUserFilterName", new Object[] { className,
                            filterName });
            runtimeContext.setReturnValue(false);
            return;
        }

        // Get handle to the user supplied filter class
        ObjectClassService objectClassService = runtimeServices
                .getObjectClassService();
        // This check comes after all name checks, so an empty or clashing name still warns and
        // returns false even when the class is missing.
        if (!objectClassService.isClassDefined(className)) {
            // If the class is not defined, return true without registering
            runtimeContext.setReturnValue(true);
            return;
        }

        // Instantiate a user stream filter object
        XAPIClass xapiClass = objectClassService.getXAPIClass(className);
        StreamFilterType userFilterType = new UserFilterTypeImpl(filterName,
                xapiClass, runtimeServices);

        // Register user stream filter type with the core
        resourceService.registerFilterType(userFilterType);

        // Return
        runtimeContext.setReturnValue(true);
    }

    public void streamFilterAdd(RuntimeContext runtimeContext,
            boolean append) {
        // Argument index constants
        final String ARGUMENTS_SPECIFIER = "rs|l";
        final int RESOURCE_ARGUMENT = 0;
        final int FILTER_NAME_ARGUMENT = 1;
        final int MODE_ARGUMENT = 2;

        // Get xapi services
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices
                .getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();
        ResourceService resourceService = runtimeServices
                .getResourceService();

        // Parse arguments
        Object[] arguments = invocationService.parseArguments(runtimeContext,
                runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
        if (arguments == null) {
            runtimeContext.setReturnValue(false);
            return;
        }

        // Sanity check arguments
        Stream stream = checkStream(runtimeContext, RESOURCE_ARGUMENT);
        XAPIResource resourceValue 	= (XAPIResource) arguments[RESOURCE_ARGUMENT];
        Resource resource = resourceValue.getResource();        
        String filterName = runtimeContext.getStringArgument(
                FILTER_NAME_ARGUMENT).getString();

        // If the filter name starts with "convert.iconv" we need to replace the target encoding with '*'					    
        String name = filterName;	    
        // The prefix "convert.iconv." is 14 characters long, so index 13 is its own final dot. A
        // name passes only if a '/' or a later '.' separates two encodings after the prefix. For
        // example, "convert.iconv.UTF-8/UTF-16" has its '/' at 19 and is accepted, while
        // "convert.iconv.UTF-8" is refused with a warning.
        if (filterName.startsWith("convert.iconv.")) {
		    // The encodings must follow the "convert.iconv." prefix, separated by '/' or '.'.
		    if (name.indexOf("/")<=13 && name.lastIndexOf(".")<=13) {
		    	// The encodings are a critical parameter for the "convert.iconv" filter.							 
	            runtimeServices.raiseDocRefError(null, null, null,
	                    XAPIErrorType.Warning, null,
	                    "Stream.FilterFailCreate", new Object[] {name});
		    	return;
		    }else{
		    	// Overwrite the name with the hardcoded convert.iconv.* filter name
		    	name = "convert.iconv.*";
		    }
		}
        
        // Does it exist in the core?
        Set<String> streamFinterTypeNames = resourceService
                .getStreamFilterTypeNames();
        // The lookup uses the wildcard name for iconv filters, but the warning reports the name
        // the caller gave.
        if (!streamFinterTypeNames.contains(name)) {
            runtimeServices.raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.InvalidUserFilterName", new Object[] { filterName });
            // An unknown filter name returns null, not false.
            runtimeContext.setReturnValue((XAPIValue)null);
            return;
        }

        // Decide on the filter mode
        int mode = 0;
        // Access modes starting with "r" select read, and those starting with "w" or "a" select
        // write. Any other mode leaves mode at 0.
        if (stream.getAccessMode().startsWith("r")
                || stream.getAccessMode().startsWith("r+")) {
            mode = StreamFilterMode.STREAM_FILTER_READ.ordinal();
        }
        if (stream.getAccessMode().startsWith("w")
                || stream.getAccessMode().startsWith("w+")
                || stream.getAccessMode().startsWith("a")) {
            mode = StreamFilterMode.STREAM_FILTER_WRITE.ordinal();
        }
        if (arguments.length > MODE_ARGUMENT) {
            // An explicit mode replaces the derived one only when it is greater than zero. A value
            // of 0 or a negative value keeps the mode taken from the access mode.
            if (runtimeContext.getIntegerArgument(MODE_ARGUMENT) > 0) {
                mode = runtimeContext.getIntegerArgument(MODE_ARGUMENT) - 1;
            }
        }

        // Add the filter
        runtimeContext.setReturnValue(streamService.applyStreamFilter(append,
                resource, filterName, mode));
    }

    /**
     * Append a stream filter to the end of a chain for all streams of this
     * type.
     * 
     * @param runtimeContext
     */
    @XAPIFunction("stream_filter_append")
    public void streamFilterAppend(final RuntimeContext runtimeContext) {
        streamFilterAdd(runtimeContext, true);
    }

    @XAPIFunction("stream_filter_prepend")
    public void streamFilterPrepend(RuntimeContext runtimeContext) {
        streamFilterAdd(runtimeContext, false);
    }

    @XAPIFunction("stream_filter_remove")
    public void streamFilterRemove(RuntimeContext runtimeContext) {
        final String ARGUMENTS_SPECIFIER = "r";
        final int RESOURCE_ARGUMENT = 0;

        // Check argument count
        if (runtimeContext.countArguments() != 1) {
            // Issue error of wrong argument count
            getRuntimeServices().raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null,
                    "Stream.FilterWrongArgumentCount",
                    new Object[] { 1, runtimeContext.countArguments() });
            runtimeContext.setReturnValue(false);
            return;
        }

        // Get xapi services
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices
                .getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();

        // Parse arguments
        Object[] arguments = invocationService.parseArguments(runtimeContext,
                runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
        if (arguments == null) {
            runtimeContext.setReturnValue(false);
            return;
        }

        // Sanity check arguments
        StreamFilter streamFiler = checkStreamFilter(runtimeContext,
                RESOURCE_ARGUMENT);
        // A disposed resource or a non-filter resource has already raised a warning here and makes
        // the function return false.
        if (streamFiler == null) {
            runtimeContext.setReturnValue(false);
            return;
        }

        // Remove the filter
        XAPIResource resourceValue 	= (XAPIResource) arguments[RESOURCE_ARGUMENT];
        Resource resource = resourceValue.getResource();
        runtimeContext.setReturnValue(streamService.removeFilter(resource));
    }

    /**
     * Get list of filters.
     * 
     * @param runtimeContext
     */
    @XAPIFunction("stream_get_filters")
    public void streamGetFilters(RuntimeContext runtimeContext) {
        int argumentCount = runtimeContext.countArguments();
        // Any argument at all is refused, and the function returns null rather than false.
        if (argumentCount != 0) {
            wrongArgumentCount();
            runtimeContext.setReturnValue((XAPIValue)null);
            return;
        }

        // Get xapi services
        ResourceService resourceService = getRuntimeServices()
                .getResourceService();

        // Get the name of all stream filters and return them
        Set<String> filterNames = resourceService
                .getStreamFilterTypeNames();
        // The names are returned in the set's own iteration order.
        runtimeContext.setReturnValue(filterNames.toArray(new String[0]));
    }

    private StreamFilter checkStreamFilter(RuntimeContext runtimeContext,
            int index) {
    	XAPIResource resourceValue = runtimeContext.getResourceArgument(index);
    	Resource resource = resourceValue.getResource();
        // A disposed resource is reported with its instance id. A resource of the wrong type is
        // reported without one.
        if (resource.isDisposed()) {
            Object args[] = {
                    resource.getInstanceId(), "stream filter"
            };
            getRuntimeServices().raiseDocRefError(null, null, null,
                    XAPIErrorType.Warning, null, "Stream.InvalidFilterResource", args);
            return null;
        }
        // A resource that is neither disposed nor a StreamFilter falls through to the warning and
        // returns null.
        if (resource.getImplementation() instanceof StreamFilter) {
            return (StreamFilter) resource.getImplementation();
        }
        getRuntimeServices().raiseDocRefError(null, null, null,
                XAPIErrorType.Warning, null, "Stream.InvalidFilterResource",
                new Object[] { "stream filter" });

        return null;
    }


    /**
     * Create an stdClass object and fill it with the relevant field information
     * for the StreamBucket.
     * 
     * @return An {@link XAPIObject} of type stdClass hold the fields bucket,
     *         data and datalen with the relevant values.
     */
	private XAPIObject createStreamBucketToReturn(RuntimeContext context, ObjectClassService ocService, Resource bucketRes) {
    	FieldInformation fieldinfo;
    	XAPIField field;
		XAPIValue fieldvalue;
        // datalen is the buffer length in bytes, so a 3-byte buffer gives datalen 3.
        byte[] buffer = ((StreamBucket) bucketRes.getImplementation()).getBuffer();
		
        // The fields are added in this order: bucket, data, datalen. checkStreamBucket reads
        // 'bucket' and 'data' back by name.
        XAPIObject retval = ocService.createObject(ocService.getXAPIClass("stdClass"));
        
        fieldinfo = retval.createFieldInformation();
        fieldinfo.setName("bucket");
        field = retval.addField(fieldinfo);
		
        fieldvalue = context.createValue();
        fieldvalue.set(bucketRes);
        ocService.setFieldValue(field, retval, fieldvalue);

        fieldinfo = retval.createFieldInformation();
		fieldinfo.setName("data");
        field = retval.addField(fieldinfo);

		fieldvalue = context.createValue();
        fieldvalue.set(context.createString(buffer));
		ocService.setFieldValue(field, retval, fieldvalue);
		
		fieldinfo = retval.createFieldInformation();
		fieldinfo.setName("datalen");
        field = retval.addField(fieldinfo);
		
		fieldvalue = context.createValue();
		fieldvalue.setInteger(buffer.length);
		ocService.setFieldValue(field, retval, fieldvalue);
		
		return retval;
	}
	
    /** Create a new StreamBucket resource and return an stdClass object describing it */
	@XAPIFunction("stream_bucket_new")
	public void streamBucketNew(RuntimeContext runtimeContext) {
        final String ARGUMENTS_SPECIFIER = "rs";
        final int STREAM_ARGUMENT_INDEX 	= 0;
        final int BUFFER_ARGUMENT_INDEX 	= 1;				        
		
    	try {
    		// XAPI Objects required 
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices. getInvocationService();
            ObjectClassService ocService = runtimeServices.getObjectClassService();
            ResourceService resourceService = runtimeServices.getResourceService();
            
        	// Parse arguments
	        if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)){
	        	runtimeContext.setReturnValue((XAPIValue)null);
	        	return;
	        }
	        
	        Stream stream = checkStream(runtimeContext, STREAM_ARGUMENT_INDEX);
	        XAPIString bufferStr = runtimeContext.getStringArgument(BUFFER_ARGUMENT_INDEX); 
	
	        // The bucket is persistent exactly when the stream's configuration is persistent.
	        Resource r = resourceService.createStreamBucket(stream.getConfigurationOptions().getPersistent());
	        StreamBucket bucket = (StreamBucket)r.getImplementation();
	        bucket.setBuffer(bufferStr.getBinaryString());

	        runtimeContext.setReturnValue(createStreamBucketToReturn(runtimeContext,ocService,r));
    	} catch (XAPIException exception) {
    		runtimeContext.setReturnValue((XAPIValue)null);
    	}
    }

	/** Checks a bucket brigade resource, returns the brigade if ok, null otherwise */
    private List<StreamBucket> checkStreamBucketBrigade(RuntimeContext runtimeContext, int index) {
    	XAPIResource brigadeResource = runtimeContext.getResourceArgument(index);
        Resource bucketResource = brigadeResource.getResource();

        // A disposed brigade raises a warning and returns null, which callers treat as an empty or
        // invalid brigade.
        if (bucketResource.isDisposed()) {
            Object args[] = {
                    bucketResource.getInstanceId(), "userfilter.bucket brigade"
            };
            getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                    "Stream.DisposedResource", args);
            return null;
        }
        
        // If is ok, return the List implementation 
        if (bucketResource.getImplementation() instanceof List<?>) {
            return (List<StreamBucket>) bucketResource.getImplementation();
        }
        
        getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                "Resource.NotRightResource", new Object[] { "userfilter.bucket brigade"} );
        return null;
    }
    
    /** Remove the head bucket from the brigade specified and return an stdClass object describing it, null if the brigade is empty */
	@XAPIFunction("stream_bucket_make_writeable")
	public void streamBucketMakeWriteable(RuntimeContext runtimeContext) {
        final String ARGUMENTS_SPECIFIER = "r";
        final int BRIGADE_ARGUMENT_INDEX 	= 0;
		
    	try {
    		// XAPI Objects required 
            RuntimeServices runtimeServices = getRuntimeServices();
            InvocationService invocationService = runtimeServices. getInvocationService();
            ObjectClassService ocService = runtimeServices.getObjectClassService();
            ResourceService resourceService = runtimeServices.getResourceService();
            
        	// Parse arguments
	        if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)){
	        	runtimeContext.setReturnValue((XAPIValue)null);
	        	return;
	        }
	        
	        // Sanity check arguments
	        List<StreamBucket> bucketBrigade = checkStreamBucketBrigade(runtimeContext, BRIGADE_ARGUMENT_INDEX);
	        
	        if ( bucketBrigade != null && bucketBrigade.size() > 0 ) {
	        	// PHP will return a stdClass with the returned bucket properties otherwise will return null
	        	StreamBucket bucket = bucketBrigade.remove(0);
	        	
	        	// The bucket in a dangling state
	        	bucket.setBrigade(null);

	        	// The new resource wraps the existing bucket object, so its buffer is kept rather
	        	// than a new one being made.
	        	Resource r = resourceService.createStreamBucket(bucket);
		        runtimeContext.setReturnValue(createStreamBucketToReturn(runtimeContext,ocService,r));
		        
	        }else{
	        	runtimeContext.setReturnValue((XAPIValue)null);	        	
	        }
    	} catch (XAPIException exception) {
    		runtimeContext.setReturnValue((XAPIValue)null);
    	}
    }
    
	/** Checks a stream bucket resource or a stdClass object and returns the REAL StreamBucket object, null otherwise */
    private StreamBucket checkStreamBucket(RuntimeContext runtimeContext, int index) {
    	if ( runtimeContext.getArgumentType(index) == XAPIValueType.Resource ){
	    	XAPIResource bucketResource = runtimeContext.getResourceArgument(index);
	        Resource resource = bucketResource.getResource();
	
	        if (resource.isDisposed()) {
	            Object args[] = {
	                    resource.getInstanceId(), "userfilter.bucket"
	            };
	            getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
	                    "Stream.DisposedResource", args);
	            // A disposed bucket raises a warning and then throws, instead of falling through
	            // to the generic wrong-type warning at the end.
	            throw new XAPIException(XAPIExceptionCode.InvalidArgument);
	        }
	        
	        // A resource of another type falls through to the final warning and returns null.
	        if (resource.getImplementation() instanceof StreamBucket) {
	            return (StreamBucket) resource.getImplementation(); 
	        }
    	}

    	// If the bucket was made writable then a StdClass object will be created, we need to check it
    	// and return the real StreamBucket implementation. The buffer will be overwritten into the real
    	// bucket from the 'data' property of this new stdClass object.
    	if ( runtimeContext.getArgumentType(index) == XAPIValueType.Object ){
        
	        // Get xapi services
	        ObjectClassService ocService = getRuntimeServices().getObjectClassService();
	        
	    	XAPIObject bucketStdClassObj = runtimeContext.getObjectArgument(index);
	    	// The 'bucket' and 'data' names must match the fields built in
	    	// createStreamBucketToReturn.
	    	XAPIValue bucketField = ocService.getFieldValue(bucketStdClassObj.getFieldsByName("bucket")[0], bucketStdClassObj);
	    	
    		
	    	// A 'bucket' property that is not a resource also falls through to the final warning.
	    	if (bucketField.getValueType() == XAPIValueType.Resource) {
		    	XAPIResource bucketResource = bucketField.getResource();
		        Resource resource = bucketResource.getResource();
		
		        if (resource.isDisposed()) {
		            Object args[] = {
		                    resource.getInstanceId(), "userfilter.bucket"
		            };
		            getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
		                    "Stream.DisposedResource", args);
		            throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		        }
		        
		        // The stdClass 'data' property is copied into the real bucket before it is
		        // returned. This is how a user filter's edits to $bucket->data reach the brigade.
		        if (resource.getImplementation() instanceof StreamBucket) {
			    	XAPIValue dataField = ocService.getFieldValue(bucketStdClassObj.getFieldsByName("data")[0], bucketStdClassObj);
			    	((StreamBucket) resource.getImplementation()).setBuffer(dataField.getString().getBinaryString());
		            return (StreamBucket) resource.getImplementation(); 
		        }
	    	}
    	}

    	
        // The reported argument position is one-based, so index 1 is reported as argument 2.
        getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                "Stream.BucketNotRightResource", new Object[] { index+1, "object", runtimeContext.getArgumentType(index).name().toString().toLowerCase()} );
        return null;
    }
    
    /** Append/Prepend a bucket to the brigade specified; the return value is left unset */
	private void streamBucketAdd(RuntimeContext runtimeContext, boolean append ){
        final String ARGUMENTS_SPECIFIER = "rr";
        final int BRIGADE_ARGUMENT_INDEX 	= 0;
        final int BUCKET_ARGUMENT_INDEX 	= 1;
		
		// XAPI Objects required 
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices. getInvocationService();
        
    	// Parse arguments
        if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)){
        	runtimeContext.setReturnValue((XAPIValue)null);
        	return;
        }
        
        // Sanity check arguments
        List<StreamBucket> bucketBrigade = checkStreamBucketBrigade(runtimeContext, BRIGADE_ARGUMENT_INDEX);
        StreamBucket bucket = checkStreamBucket(runtimeContext, BUCKET_ARGUMENT_INDEX);

		if ( bucketBrigade != null && bucket != null ){
			if ( append ){
				bucketBrigade.add(bucket);
			}else{
				// Index 0 puts the bucket ahead of all existing buckets.
				bucketBrigade.add(0, bucket);
			}
			// The brigade is recorded only after insertion, and only when both arguments were
			// valid. In every case the return value is left unset.
			bucket.setBrigade(bucketBrigade);
		}
    }
    
    /** Append a bucket to the end of the brigade specified */
	@XAPIFunction("stream_bucket_append")
	public void streamBucketAppend(RuntimeContext runtimeContext) {
		streamBucketAdd(runtimeContext,true);
	}
	
    /** Prepend a bucket to the beginning of the brigade specified */
	@XAPIFunction("stream_bucket_prepend")
	public void streamBucketPrepend(RuntimeContext runtimeContext) {
		streamBucketAdd(runtimeContext,false);
	}
}
