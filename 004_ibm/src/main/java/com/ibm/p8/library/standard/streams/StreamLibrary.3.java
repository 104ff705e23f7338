package com.ibm.p8.library.standard.streams;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamError;
import com.ibm.phpj.streams.TransportOptions;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import java.util.logging.Logger;

/**
 * Implements the PHP stream functions of the "stream" extension. Each method reads its arguments
 * from the RuntimeContext and reports its result through setReturnValue rather than a Java return
 * value.
 */
@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl {

	// Logger object.
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
		 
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
				// Flag bit value 2 selects an asynchronous connect and bit value 1 a persistent
				// stream, so 3 sets both and 0 sets neither. No other bits are read here.
				isAsync = ((flag & 2) == 2);
				isPersistent = ((flag & 1) == 1);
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
			// When flags are given, bind follows bit value 4 and listen follows bit value 8. A
			// flag of 0 therefore turns both off, while omitting the flags argument leaves both
			// true.
			isBind = ((flag & 4) == 4);
			isListen = ((flag & 8) == 8);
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
}
