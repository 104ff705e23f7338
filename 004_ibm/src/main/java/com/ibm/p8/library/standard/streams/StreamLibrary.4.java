package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamError;
import com.ibm.phpj.streams.TransportOptions;
import com.ibm.phpj.streams.TransportStream;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValueType;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/**
 * Stream functions of the "stream" extension. Each method reads its arguments through the
 * invocation service and returns false whenever an XAPIException reaches its catch block.
 */
@XAPIExtension("stream")
final public class StreamLibrary extends ExtensionBaseImpl {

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

			// flag value 2 asks for a peek instead of a read
			boolean isPeek = false;
			// Flags are optional. The array length tells whether they were passed, and bit value 2
			// selects peek.
			if (arguments.length > FLAGS_ARGUMENT) {
				int flags = (Integer) arguments[FLAGS_ARGUMENT];
				isPeek = (flags & 2) == 2;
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
			// Bit value 1 shuts reading and bit value 2 shuts writing: 3 shuts both, and 0 shuts
			// neither but still returns true.
			boolean shutRead = (flags & 1) == 1;
			boolean shutWrite = (flags & 2) == 2;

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

			// only the loopback address of domain 2 is supported
			boolean warn = false;
			String addressString = null;
			if (domain == 2) {
				// Port 0 lets the system pick a free port when the server end binds.
				addressString = "127.0.0.1:0";
			} else {
				warn = true;
			}

			// protocol 6 with type 1 is tcp, protocol 17 with type 2 is udp
			String protocolString = null;
			// Any other protocol and type pair is rejected, including tcp with type 2 or udp with
			// type 1.
			if (protocol == 6 && type == 1) {
				protocolString = "tcp://";
			} else if (protocol == 17 && type == 2) {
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
			if (protocol == 6) {
				Resource serverSocket = streamService.accept(socket, 0);
				returnValue = new Resource[]{serverSocket, clientSocket};
			} else if (protocol == 17) {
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
				// Only read or write readiness is counted. A key ready only for accept, as the
				// except streams register, adds nothing to the total.
				if (!o.isReadable() && !o.isWritable()) {
					continue;
				}
				numberChanged++;
			}

			// reset selector and return result
			selectedKeys.clear();
			selector.close();

			// set return value
			runtimeContext.setReturnValue(numberChanged);
		} catch (XAPIException exception) {
			// set return on failed exception
			runtimeContext.setReturnValue(false);

		} catch (IOException io) {
			// An IOException from Selector.open leaves the method wrapped in an XAPIException
			// instead of setting false.
			throw new XAPIException(io);
		}
	}
}
