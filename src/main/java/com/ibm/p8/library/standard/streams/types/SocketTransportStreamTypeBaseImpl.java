package com.ibm.p8.library.standard.streams.types;

import com.ibm.p8.library.standard.streams.SocketTransportStreamImpl;
import com.ibm.p8.library.standard.streams.StreamLibrary;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamError;
import com.ibm.phpj.streams.TransportOptions;
import com.ibm.phpj.streams.TransportStream;
import com.ibm.phpj.streams.TransportStreamTypeBaseImpl;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The socket transport stream type implementation.<br>
 * <br>
 * This implementation reuses an existing persistent socket resource for the same protocol, host
 * and port when one is still open.
 */
public class SocketTransportStreamTypeBaseImpl extends TransportStreamTypeBaseImpl
{
  private StreamLibrary streamLibrary;
  private RuntimeServices runtimeServices;

  /**
   * Constructor
   * 
   * @param runtimeServices - the XAPI
   * @param streamLibrary - the stream library.
   */

  public SocketTransportStreamTypeBaseImpl(RuntimeServices runtimeServices,
      StreamLibrary streamLibrary)
  {
    this.runtimeServices = runtimeServices;
    // These checks only run when assertions are enabled.
    assert (this.runtimeServices != null);
    this.streamLibrary = streamLibrary;
    assert (this.streamLibrary != null);
  }

  /**
   * Check if persistent resource already exists, and should be reused.
   */
  private Resource checkPersistentResource(RuntimeServices runServices,
      ConfigurationOptions configOptions, String host, int port)
  {
    // The name is null for non-persistent opens, and no lookup is made for them.
    String persistentName = this.getResourceName(runServices, configOptions, host, port);

    if (configOptions.getPersistent())
    {
      String resourceTypeName = ResourceTypeNames.getResourceTypeName(true);
      ResourceService resourceService = runServices.getResourceService();
      ResourceType curResourceType = resourceService.getResourceType(resourceTypeName);

      // A persistent socket is reused only while it is not at end of stream. A dead one is closed,
      // and the caller then creates a new one under the same name.
      if (curResourceType.isResource(persistentName))
      {
        // persistent resource already exists
        Resource stream = curResourceType.getResource(persistentName);
        StreamService streamService = runServices.getStreamService();

        if (!streamService.getEndOfStream(stream))
        {
          // can reuse this resource
          return stream;
        }
        else
        {
          streamService.close(stream);
        }
      }
    }

    return null;
  }

  /**
   * Get name of persistent resource.
   */
  private String getResourceName(RuntimeServices runServices, ConfigurationOptions configOptions,
      String host, int port)
  {
    if (configOptions.getPersistent())
    {
      // For example, "pfsockopen__udp://localhost:8080". The host carries any protocol given, so tcp
      // and udp to the same host and port have different names.
      return "pfsockopen__" + host + ":" + port;
    }
    else
    {
      return null;
    }
  }

  /**
   * Open a socket.
   * 
   * @param configurationOptions operation configuration options
   * @param URL the target URL
   * @param transportOptions boolean options controlling the transport stream mode
   * @param milliseconds the timeout value in milliseconds
   * @param streamContext the stream context to use
   * @param streamError the object in which an error string should be returned
   * @return the stream resource
   */
  @Override
  public Resource open(
    ConfigurationOptions configurationOptions,
    String URL,
    TransportOptions transportOptions,
    int milliseconds,
    StreamContext streamContext,
    StreamError streamError)
  {
    final Pattern PROTOCOL_PATTERN = Pattern.compile("^(\\w*)://(.*)");
    final int PROTOCOL_GROUP = 1;
    final int REMAINING_GROUP = 2;
    final int DEFAULT_PORT = 0;

    String protocol = "";

    Matcher protocolMatcher = PROTOCOL_PATTERN.matcher(URL);

    if (protocolMatcher.matches())
    {
      protocol = protocolMatcher.group(PROTOCOL_GROUP);
      URL = protocolMatcher.group(REMAINING_GROUP);
    }

    int port = DEFAULT_PORT;
    streamError.setErrorString("");
    boolean serverSocket = transportOptions.getServer();

    // Get the socket address and port
    int colonIndex = URL.lastIndexOf(':');

    // The last colon is used. A colon as the first or last character leaves port 0 and the string
    // unchanged, e.g. "host:".
    if (colonIndex > 0 && colonIndex < URL.length() - 1)
    {
      // There is a port associated with the URL
      String portString = URL.substring(colonIndex + 1);
      // A port that is not a number, as in "host:abc", sets the error string and throws.
      try
      {
        port = Integer.valueOf(portString);
      }
      catch (NumberFormatException exception)
      {
        ErrorService errorService = runtimeServices.getErrorService();
        String errorString = errorService.getFormattedMessage(null, "Stream.BadAddress",
            new Object[] {URL});
        streamError.setErrorString(errorString);
        throw new XAPIException(exception, URL);
      }

      // The "URL" now contains the name or address
      URL = URL.substring(0, colonIndex);
    }

    // If a persistent resource already exists, reuse it.
    String persistentHost = protocol.length() > 0 ? protocol + "://" + URL : URL;
    Resource resource = this.checkPersistentResource
        (this.runtimeServices, configurationOptions, persistentHost, port);

    if (resource != null)
    {
      return resource;
    }

    // It is a new resource to create.

    // Create the socket transport stream
    TransportStream transportStream = new SocketTransportStreamImpl(this.runtimeServices,
        protocol, serverSocket, streamError);
    transportStream.setStreamContext(streamContext);

    // Set the socket address and port
    try
    {
      // The name is resolved before any timeout check or connect. A failure sets the error string
      // and throws.
      InetAddress inetAddress = InetAddress.getByName(URL);
      InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddress, port);
      transportStream.setAddress(inetSocketAddress);
    }
    catch (UnknownHostException exception)
    {
      ErrorService errorService = runtimeServices.getErrorService();
      String errorString = errorService.getFormattedMessage(null, "Stream.BadAddress",
          new Object[] {exception.getMessage()});
      streamError.setErrorString(errorString);
      throw new XAPIException(exception, URL);
    }

    // Get the timeout value if an invalid value given
    if (milliseconds < 0)
    {
      int timeoutInSeconds = this.streamLibrary.getDefaultSocketTimeout();

      if (timeoutInSeconds < 0)
      {
        throw new XAPIException(XAPIExceptionCode.Error, URL);
      }

      milliseconds = timeoutInSeconds * 1000;
    }

    // Bind the TCP socket if this is a server
    if (serverSocket && transportOptions.getBind())
    {
      // Only servers bind, and only clients connect.
      transportStream.bind(null);
    }

    // Connect the TCP socket if this is a client
    if (!serverSocket && transportOptions.getConnect())
    {
      boolean connectionStatus = transportStream.connect(null, false, milliseconds);

      if (!connectionStatus)
      {
        ErrorService errorService = runtimeServices.getErrorService();
        String errorString = errorService.getFormattedMessage(null, "Stream.ConnectFailed",
            new Object[] {});
        streamError.setErrorString(errorString);
        throw new XAPIException(XAPIExceptionCode.Error, URL);
      }
    }

    transportStream.setAsynchronous(transportOptions.getAsynchronous());

    // Create a resource
    boolean persistent = configurationOptions.getPersistent();
    String resourceName = this.getResourceName
        (this.runtimeServices, configurationOptions, persistentHost, port);
    String resourceTypeName = ResourceTypeNames.getResourceTypeName(persistent);
    ResourceService resourceService = this.runtimeServices.getResourceService();
    ResourceType resourceType = resourceService.getResourceType(resourceTypeName);
    // The name is null for non-persistent resources. Persistent ones are registered under the name
    // that checkPersistentResource looks up.
    resource = resourceType.createResource(resourceName, persistent, transportStream, null);

    return resource;

  } // End of open

} // End of SocketTransportStreamTypeBaseImpl
