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
import com.ibm.p8.library.standard.streams.filters.types.ZlibDeflateFilterTypeImpl;
import com.ibm.p8.library.standard.streams.filters.types.ZlibInflateFilterTypeImpl;
import com.ibm.p8.library.standard.streams.types.ByteArrayFileStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.FileSystemFileStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.HttpStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.TCPSocketTransportStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.UDPSocketTransportStreamTypeImpl;
import com.ibm.p8.library.standard.streams.types.UserspaceStreamTypeImpl;
import com.ibm.p8.library.standard.xapic.XAPICLibrary;
import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamFilterMode;
import com.ibm.phpj.streams.StreamFilterStatus;
import com.ibm.phpj.streams.StreamFilterType;
import com.ibm.phpj.streams.TransportStreamType;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIValueType;
import java.util.logging.Logger;

@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl {	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	private boolean captureOutput = false;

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
	 */
	int originalUMaskValue;

	/**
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

		// Filter mode constants take their values from the StreamFilterMode ordinals, so the order
		// of that enum decides what scripts see.
		for (StreamFilterMode mode : StreamFilterMode.values()) {
			setConstant(mode.name(), mode.ordinal());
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
		String[] schemeNames = resourceService.getFileStreamTypeNames();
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
	

	
	
}
