package com.ibm.p8.library.standard.streams.types;

import com.ibm.p8.library.standard.streams.StreamNotificationCallback;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStreamTypeBaseImpl;
import com.ibm.phpj.streams.FileStreamTypeFeatures;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.streams.StreamError;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.streams.TransportOptions;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * This class implements the HTTP stream type.
 * 
 */
public class HttpStreamTypeImpl extends FileStreamTypeBaseImpl
{
  private static final Logger LOGGER =
      P8LogManager._instance.getLogger(SAPIComponent.CoreLibrary);
  /**
   * This is the name of the stream.
   */
  private static final String SCHEME_NAME = "http";
  /**
   * This is the character set of the HTTP headers.
   */
  private static final String HEADER_CHARSET = "ISO-8859-1";
  /**
   * This is the maximum number of redirects that can occur during a request.
   */
  private static final int MAX_NUM_REDIRECTS = 20;
  /**
   * This is the default version of the HTTP protocol to be used.
   */
  private static final String HTTP_VER_1_0 = " HTTP/1.0\r\n";
  /**
   * This is the other possible version of the HTTP protocol to be used as an option passed in by the
   * user.
   */
  private static final String HTTP_VER_1_1 = " HTTP/1.1\r\n";
  /**
   * This is the XAPI interface per runtime.
   */
  private RuntimeServices runtimeServices;
  /**
   * This is the stream service to access internal streams.
   */
  private StreamService streamService;
  /**
   * This is the HTTP response code string that came from the server.
   */
  private String responseCodeString = "";
  /**
   * This is the constructor.
   * 
   * @param runtimeServices the XAPI
   */
  public HttpStreamTypeImpl(RuntimeServices runtimeServices)
  {
    this.runtimeServices = runtimeServices;
    this.streamService = runtimeServices.getStreamService();

    //
    // Set the scheme name.
    //
    this.setSchemeName(HttpStreamTypeImpl.SCHEME_NAME);

    //
    // Set the file stream type features.
    //
    FileStreamTypeFeatures typeFeatures = new FileStreamTypeFeatures();
    this.setFileStreamTypeFeatures(typeFeatures);

    //
    // Set the file stream features.
    //
    StreamFeatures streamFeatures = new StreamFeatures();
    this.setStreamFeatures(streamFeatures);
  }
  /**
   * This method opens a stream of the implemented type. HTTP streams support reading only;
   * opening for writing is rejected.
   * 
   * @param configurationOptions - configuration options
   * @param streamContext - the stream context
   * @param url - the target URL
   * @param openMode the way to open the file
   * @return the stream handle resource
   */
  @Override
  public Resource open(
    ConfigurationOptions configurationOptions,
    StreamContext streamContext,
    String url,
    String openMode)
  {
    // Every top-level open starts with zero redirects seen. Redirect hops re-enter through
    // openHttpStreamType with a higher count.
    return this.openHttpStreamType(
      configurationOptions, streamContext, url, openMode, 0);
  }

  /**
   * This method opens a stream of the implemented type.
   * 
   * @param configurationOptions - configuration options
   * @param streamContext - the stream context
   * @param fileName - the target URL
   * @param openMode the way to open the file
   * @param redirectCount is the number of redirects already encountered. Once the maximum number
   *          of redirects is reached, further location headers are ignored.
   * @return the stream handle resource
   */
  private Resource openHttpStreamType(
    ConfigurationOptions configurationOptions,
    StreamContext streamContext,
    String fileName,
    String openMode,
    int redirectCount)
  {
    /**
     * The default HTTP port, 80, is used when none is explicitly given.
     */
    final int HTTP_PORT = 80;
    // Parse a URL from the filename.
    URL url = this.parseURL(fileName);

    // parseURL has already logged or warned, so this failure returns null rather than throwing.
    if (url == null)
    {
      return null;
    }

    // Check that the openMode is valid. HTTP streams may not be opened
    // for writing.
    if ((openMode.indexOf('a') != -1) ||
        (openMode.indexOf('w') != -1) ||
        (openMode.indexOf('x') != -1) ||
        (openMode.indexOf('+') != -1))
    {
      // Any mode containing a, w, x or '+', such as "r+" or "wb", is refused. Only pure read modes
      // like "r" or "rb" get past. The warning depends on reportErrors, but the exception is
      // always thrown.
      if (configurationOptions.getReportErrors())
      {
        this.runtimeServices.raiseDocRefError(
          null, fileName, null, XAPIErrorType.Warning, null,
          "Stream.HttpNoWrites", null);
      }
      throw new XAPIException(XAPIExceptionCode.InvalidArgument);
    }

    // Get the port portion of the URL.
    int port = url.getPort();
    // URL.getPort returns -1 when the URL names no port.
    if (port == -1)
    {
      port = HTTP_PORT;
    }

    // Get any user-specified timeout information.
    int timeout = -1;
    // The context timeout is in seconds, and -1.0 doubles as the "not set" marker. An explicit -1
    // therefore behaves like no option and falls back to default_socket_timeout in openSocket.
    double timeout_d = this.contextGetDoubleOption(streamContext, "http", "timeout", -1.0);
    if (timeout_d != -1.0)
    {
      // Seconds are converted to milliseconds and truncated. For example, 2.5 becomes 2500 and
      // 0.0004 becomes 0.
      timeout = new Double(timeout_d * 1000).intValue();
    }

    //
    // Raise connect notification before socket activity is initiated
    //
    StreamNotificationCallback snc = new StreamNotificationCallback
        (this.runtimeServices, streamContext);
    // The connect notification fires before any socket work, so listeners see it even when the
    // connect then fails.
    snc.notifyConnect(fileName, 0, 0);

    // Open up a TCP resource for the socket.
    String protocol = "tcp";
    // openSocket reports its own errors, so a null return just propagates as a failed open.
    Resource socket = this.openSocket(
      protocol, url.getHost(), port, timeout,
      configurationOptions.getReportErrors(), streamContext);
    if (socket == null)
    {
      return null;
    }

    // Send the http request out on the socket.
    this.sendRequest(socket, url, streamContext);

    // If the server immediately closed the connection, then the request
    // has failed.
    if (this.streamService.getEndOfStream(socket))
    {
      // This warning is raised whether or not reportErrors is set.
      runtimeServices.raiseDocRefError(
        null, null, null, XAPIErrorType.Warning, null,
        "Stream.HttpEndOfStream", null);
      this.streamService.close(socket);
      return null;
    }

    // The processResponse is responsible for handling redirects through recursion.

    // Get the variable service and create an array to store the response headers in.
    VariableService variableService = runtimeServices.getVariableService();
    // Each attempt, including every redirect hop, creates a fresh array and rebinds
    // http_response_header. After redirects, the variable holds only the last response's headers.
    XAPIArray responseHeaderArray = variableService.createArray();
    
    // Set it in the local scope.
    variableService.setArray(
      VariableScope.Local, "http_response_header", responseHeaderArray, 0);

    // Process the response.
    return this.processResponse(
      configurationOptions, streamContext, openMode,
      socket, responseHeaderArray, redirectCount);
  }
  /**
   * This method takes in a string formatted as a URL and attempts to parse it into a URL object.
   * 
   * @param path the URL that is to be parsed
   * @return the URL object, which will be null if this String fails to be parsed
   */
  private URL parseURL(String path)
  {
    URL url;

    try
    {
      url = new URL(path);
    } catch (MalformedURLException exc)
    {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
        Object[] inserts = new Object[] {exc};
        LOGGER.log(SAPILevel.DEBUG, "2594", inserts);
      }
      // Return the null URL to indicate failure.
      return null;
    }

    // Only the "http" scheme is accepted. An "https" URL parses but is rejected here with a
    // warning.
    if (!url.getProtocol().equals(HttpStreamTypeImpl.SCHEME_NAME))
    {
      this.runtimeServices.raiseError(XAPIErrorType.Warning, null,
        "Stream.HttpOnlyHttpSupported", null);
      return null;
    }

    return url;
  }
  /**
   * This method takes formated headers entered by the user in one long String and separates them
   * into an ArrayList of headers.
   * 
   * @param user_headers the String containing all of the headers just as the user entered them
   * @return a ArrayList of all of the headers formatted as separate Strings
   */
  private ArrayList<String> splitHeaders(String user_headers)
  {
    // break out the headers into a array list
    String[] user_headers_array = user_headers.split("\r\n");
    // Splitting is on CRLF only, so headers separated by a bare "\n" stay in one entry.
    ArrayList<String> headers = new ArrayList<String>(user_headers_array.length);

    for (String user_header : user_headers_array)
    {
      // Empty pieces are dropped, so a trailing or doubled CRLF in the user option cannot send a
      // blank line that would end the header block early. Each kept header gets its CRLF back.
      if (user_header.length() > 0)
      {
        headers.add(user_header + "\r\n");
      }
    }

    return headers;
  }

  /**
   * This method is responsible for sending all of the headers while they are in an ArrayList format
   * to the given resource.
   * 
   * @param socket the socket that the request is being sent out on
   * @param headers an ArrayList of all HTTP headers that need to get sent
   */
  private void sendHeaders(Resource socket, ArrayList<String> headers)
  {
    for (String head : headers)
    {
      this.sendString(socket, head);
    }
  }

  /**
   * This method is responsible for searching the headers and returning the index if found
   * 
   * @param headers the headers to be searched
   * @param option the option to find within the headers
   * @return the position of the option within the header, -1 if not found
   */
  private int headerIndex(ArrayList<String> headers, String option)
  {
    // Keep track of the length of the option string, as it will be used repeatedly here.
    int optionLength = option.length();

    for (int index = 0; index < headers.size(); index++)
    {
      String header = headers.get(index);
      // Check case-insensitively whether the header starts with the option.
      if (header.regionMatches(true, 0, option, 0, optionLength))
      {
        return index;
      }
    }
    // The option was not found in the headers.
    return -1;
  }

  /**
   * This method is responsible for sending the initial HTTP request to the server.
   * 
   * @param socket the socket to send the header out on
   * @param url the URL to request data from
   * @param context the context to request a specific method from (GET, HEAD, POST, etc.)
   */
  private void sendRequest(Resource socket, URL url, StreamContext context)
  {
    // Generate the header required for an HTTP request.
    String sendHeader = this.generateHeader(url, context);

    // Actually send out the header on the socket.
    this.sendString(socket, sendHeader);

    // send the host field
    String hostField = "Host: " + url.getHost() + "\r\n";
    // The Host header carries the host name only, without the port.
    this.sendString(socket, hostField);

    // get the header option string and create an array list of Strings
    String user_headers = this.contextGetStringOption(
      context, HttpStreamTypeImpl.SCHEME_NAME, "header", "");
    ArrayList<String> headers = this.splitHeaders(user_headers);

    // if the content option is not empty, append the post data
    String content = this.contextGetStringOption(
      context, HttpStreamTypeImpl.SCHEME_NAME, "content", "");

    if (content.length() > 0)
    {
      // A default content type is appended only when the user headers have none, and a notice is
      // raised.
      int content_type_index = this.headerIndex(headers, "content-type");

      if (content_type_index == -1)
      {
        // Add a default content type at the end of the headers.
        headers.add("Content-Type:application/x-www-form-urlencoded\r\n");

        this.runtimeServices.raiseDocRefError(null, null, null,
          XAPIErrorType.Notice, null,
          "Stream.HttpNoContentType", null);
      }

      int content_length_index = this.headerIndex(headers, "content-length");

      if (content_length_index == -1)
      {
        // Add the content length headers in the begining of the headers
        headers.add(0, "Content-Length:" + content.length() + "\r\n");
      }

      this.sendHeaders(socket, headers);

      // append an additional carriage return line feed to the header
      this.sendString(socket, "\r\n");

      this.sendString(socket, content);

      // send final carriage return line feed
      this.sendString(socket, "\r\n\r\n");
    }
    else
    {
      this.sendHeaders(socket, headers);

      // send final carriage return line feed
      this.sendString(socket, "\r\n");
    }
  }

  /**
   * This method is responsible for grabbing all of the response header data, and taking action when
   * special header fields are retrieved. After calling this function, the stream will be positioned
   * just beyond the headers.
   * 
   * @param configurationOptions - configuration options
   * @param context the context that the HTTP request is being generated in
   * @param openMode - the open mode to use
   * @param socket the socket to read the header fields out from
   * @param responseHeaderArray is the array where the response headers are stored.
   * @param redirectCount is the number of redirects already encountered. Once the maximum number
   *          of redirects is reached, further location headers are ignored.
   * @return the response resource if successful, or null error occurred
   */
  private Resource processResponse(
    ConfigurationOptions configurationOptions,
    StreamContext context,
    String openMode,
    Resource socket,
    XAPIArray responseHeaderArray,
    int redirectCount)
  {
    /**
     * This should be set to the URL that the server is attempting to redirect to.
     */
    final String LOCATION_FIELD = "location:";

    try
    {
      // First, get the HTTP response code.
      boolean requestSuccessful = this.processResponseCode(
        socket, responseHeaderArray);

      String locationFieldContents = null;

      // Next, walk through the headers.
      while (!this.streamService.getEndOfStream(socket))
      {
        // getLine keeps the line terminator. It returns an empty array only when nothing is left
        // to read.
        byte[] currentLine = this.getLine(this.streamService, socket);

        // if the incoming line is empty, skip it.
        if (currentLine.length == 0)
        {
          continue;
        }

        String currentLineString = new String(currentLine, HEADER_CHARSET);

        // an empty line signifies the end of the headers
        if (currentLineString.equals("\r\n"))
        {
          break;
        }

        currentLineString = currentLineString.trim();

        // The header name is matched case-insensitively. When several Location headers arrive, the
        // last one wins.
        if (currentLineString.toLowerCase().startsWith(LOCATION_FIELD))
        {
          // Just keep overwriting this value if the user receives multiple
          // location headers.
          locationFieldContents = currentLineString.substring(LOCATION_FIELD.length());
          locationFieldContents = locationFieldContents.trim();
        }

        final String CONTENT_TYPE_FIELD = "content-type:";

        if (currentLineString.toLowerCase().startsWith(CONTENT_TYPE_FIELD))
        {
          StreamNotificationCallback snc = new StreamNotificationCallback
              (this.runtimeServices, context);
          // The value after the colon is passed untrimmed. "Content-Type: text/html" yields "
          // text/html".
          snc.notifyMimeType(currentLineString.substring
            (CONTENT_TYPE_FIELD.length()), 0, 0);
        }

        // Store the header line in the response header array.
        responseHeaderArray.putAtTail(currentLineString);
      }

      // Redirect according to the location header
      if ((locationFieldContents != null) && (redirectCount < MAX_NUM_REDIRECTS))
      {
        // Any response carrying Location is followed while fewer than 20 redirects have been
        // taken, whatever its status code. The first socket is closed before the next request.
        // With 20 already taken, Location is ignored and the response is judged by its status.
        this.streamService.close(socket);

        try
        {
          // Attempt to build another URL object from the location field.
          @SuppressWarnings("unused")
          URL newURL = new URL(locationFieldContents);
        } catch (MalformedURLException exc)
        {
          Object[] inserts = new Object[] {locationFieldContents};
          // The URL built above is only a validity check for this warning. The recursive open
          // still runs, and for a relative value like "/next" parseURL then returns null.
          this.runtimeServices.raiseDocRefError(
            null, null, null, XAPIErrorType.Warning, null,
            "Stream.HttpInvalidRedirectURL", inserts);
        }

        // The count is raised before recursing. Starting from 0, at most 20 hops are followed, and
        // the 21st Location is ignored.
        redirectCount++;

        // Raise the notification for the redirect.
        StreamNotificationCallback snc = new StreamNotificationCallback
            (this.runtimeServices, context);
        snc.notifyRedirected(locationFieldContents, 0, 0);

        return this.openHttpStreamType(
          configurationOptions, context, locationFieldContents, openMode,
          redirectCount);
      }

      // The status is checked only after redirect handling, so a 404 that carries Location is
      // still followed.
      if (!requestSuccessful)
      {
        this.streamService.close(socket);

        Object[] inserts = new Object[] {this.responseCodeString};
        this.runtimeServices.raiseDocRefError(
          null, null, null, XAPIErrorType.Warning, null,
          "Stream.HttpRequestFailed", inserts);
        return null;
      }
      // return the open socket for subsequent reading
      return socket;
    } catch (UnsupportedEncodingException exc)
    {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
        Object[] inserts = new Object[] {exc};
        LOGGER.log(SAPILevel.DEBUG, "2595", inserts);
      }
      // This only occurs when the ISO-8859-1 charset is not supported
    }
    return null;
  }

  /**
   * This method is responsible for keeping track of the HTTP response code in the response header.
   * 
   * @param socket the resource to read the response code from
   * @param responseHeaderArray is the array where the response headers are stored.
   * @return false if the response code received from the server indicates an error
   * @throws UnsupportedEncodingException if the ISO-8859-1 character set is not supported
   */
  private boolean processResponseCode(Resource socket, XAPIArray responseHeaderArray)
      throws UnsupportedEncodingException
  {
    /**
     * This is the size of the protocol section of the response.
     */
    final int RESPONSE_PROTOCOL_LENGTH = 9;
    /**
     * This is the size of the response section.
     */
    final int RESPONSE_CODE_LENGTH = 3;

    // Grab the response code line.
    byte[] responseCodeLine = this.getLine(this.streamService, socket);
    // The status line is kept in a field so the failure warning can quote it. Each redirect hop
    // overwrites it.
    this.responseCodeString = new String(responseCodeLine, HEADER_CHARSET);
    this.responseCodeString = this.responseCodeString.trim();

    // Parse the response code from the line.
    int responseCode;
    // The length test uses the raw bytes, including CRLF, while the substring uses the trimmed
    // text. "HTTP/1.0 2\r\n" passes the test, but the substring fails and the code becomes 0.
    if (responseCodeLine.length < RESPONSE_PROTOCOL_LENGTH)
    {
      // If there's not a valid response code, just set the response code to an
      // arbitrary error code.
      responseCode = 0;
    }
    else
    {
      try
      {
        // Characters 9 to 11 hold the code. For "HTTP/1.0 200 OK" this yields 200.
        responseCode = Integer.parseInt(
          this.responseCodeString.substring(
            RESPONSE_PROTOCOL_LENGTH,
            RESPONSE_PROTOCOL_LENGTH + RESPONSE_CODE_LENGTH));
      } catch (Exception exc)
      {
        // If not a legitimate response code, just set the response code to an arbitrary error
        // code.
        responseCode = 0;
      }
    }
    boolean requestSuccessful;

    // Only 200, 206 and 300 to 303 count as success. 304, 307, every other code and the
    // parse-failure value 0 count as failure.
    switch (responseCode)
    {
      case 200: // 200 OK
      case 206: // 206 Partial Content
      case 300: // 300 Multiple Choices
      case 301: // 301 Moved Permanently
      case 302: // 302 Found
      case 303: // 303 See Other
        requestSuccessful = true;
        break;

      default:
        requestSuccessful = false;
    }
    // The status line is stored before any header, so it is always the first element.
    responseHeaderArray.putAtTail(this.responseCodeString);
    return requestSuccessful;
  }

  /**
   * This method is responsible for retrieving an option from a StreamContext as a String.
   * 
   * @param context the StreamContext to retrieve the option from
   * @param streamType this is the type of data. (e.g. "http" for HTTP)
   * @param optionName the name of the option to retrieve within the context
   * @param defaultValue this is used to return a default value if the option is not found
   * @return the option within the context as a String or if not found a given default value
   */
  private String contextGetStringOption(
    StreamContext context,
    String streamType,
    String optionName,
    String defaultValue)
  {
    // The option is read only when present. Otherwise defaultValue is returned unchanged.
    if (context.isOption(streamType, optionName))
    {
      XAPIString xoption = context.getString(streamType, optionName);
      return xoption.getString();
    }

    return defaultValue;
  }

  /**
   * This method is responsible for retrieving an option from a StreamContext as a double.
   * 
   * @param context the StreamContext to retrieve the option from
   * @param streamType this is the type of data. (e.g. "http" for HTTP)
   * @param optionName the name of the option to retrieve within the context
   * @param defaultValue this is used to return a default value if the option is not found
   * @return the option within the context as a double or if not found a given default value
   */

  private double contextGetDoubleOption(
    StreamContext context,
    String streamType,
    String optionName,
    double defaultValue)
  {
    if (context.isOption(streamType, optionName))
    {
      // When the option is present, its value is returned as-is. An explicit value that equals the
      // default cannot be told apart from an absent option.
      return context.getDouble(streamType, optionName);
    }

    return defaultValue;
  }

  /**
   * This method is responsible for generating the header that will be sent to the server.
   * 
   * @param url the URL that the user wants to get data from
   * @param context the StreamContext to get information from (e.g. request method)
   * @return the header as a string section by section: (method + ' ' + path + ['?' + query] + " " +
   *         version + "\r\n")
   */
  private String generateHeader(URL url, StreamContext context)
  {
    // Build the request line.
    StringBuffer sendHeader = new StringBuffer();

    // Attach the HTTP method.
    String method = this.contextGetStringOption(
      context, HttpStreamTypeImpl.SCHEME_NAME, "method", "GET");
    sendHeader.append(method);

    // Separate the method and the path with a space.
    sendHeader.append(' ');

    // Attach the path.
    String path = url.getPath();
    if (path.equals(""))
    {
      // Use a single slash if the path was empty.
      sendHeader.append('/');
    }
    else
    {
      sendHeader.append(path);
    }

    // Attach the query, if there was one.
    String query = url.getQuery();
    if (query != null)
    {
      sendHeader.append('?');
      sendHeader.append(query);
    }

    // Indicate the version of HTTP that is being used.
    String protocol = HTTP_VER_1_0;
    // Default to HTTP/1.0.
    if (this.contextGetDoubleOption(
      context, HttpStreamTypeImpl.SCHEME_NAME, "protocol_version", 1.0) == 1.1)
    {
      protocol = HTTP_VER_1_1;
    }
    // Update the header with the version of HTTP specified by the user.
    sendHeader.append(protocol);

    return sendHeader.toString();
  }

  /**
   * This method is responsible for changing a String to an ISO-8859-1 encoded byte array
   * so that it can be sent over the socket successfully.
   * 
   * @param socket the socket that the byte array data will be written to
   * @param string the Unicode String that is being converted to a byte array
   */
  private void sendString(Resource socket, String string)
  {
    byte[] sendHeaderByteArray;

    try
    {
      // Characters outside ISO-8859-1 are replaced rather than rejected.
      sendHeaderByteArray = string.getBytes(HEADER_CHARSET);
    } catch (UnsupportedEncodingException exc)
    {
      if (LOGGER.isLoggable(SAPILevel.DEBUG))
      {
        Object[] inserts = new Object[] {exc};
        LOGGER.log(SAPILevel.DEBUG, "2604", inserts);
      }
      // This will only ever execute if the ISO-8859-1 character set is not supported.
      // If this encoding is not supported there is nothing else that can be done.
      return;
    }

    int bytesToSend = sendHeaderByteArray.length;
    int totalBytesWritten = 0;
    int bytesWritten;

    // A write may take fewer bytes than offered, so each pass resumes at totalBytesWritten.
    // Because this is a do-while, an empty string still makes one zero-length write.
    do
    {
      bytesWritten = this.streamService.write(
        socket, sendHeaderByteArray, totalBytesWritten, bytesToSend - totalBytesWritten);
      totalBytesWritten += bytesWritten;
    } while (totalBytesWritten < bytesToSend);
  }

  /**
   * This method is responsible for building a URL to the specified host and port so that it can be
   * passed into the XAPI to open a socket.
   * 
   * @param protocol the protocol returned as a String (e.g. tcp, udp)
   * @param host the host returned as a String
   * @param port the port number
   * @param timeout the socket timeout
   * @param reportErrors true if errors should be reported.
   * @param context the stream context
   * @return resource of the open socket connection and null otherwise
   */
  private Resource openSocket(
    String protocol,
    String host,
    int port,
    int timeout,
    boolean reportErrors,
    StreamContext context)
  {
    // The socketURL must be constructed of the form:
    // protocol://host:port
    StringBuffer socketURL = new StringBuffer();
    socketURL.append(protocol);
    socketURL.append("://");
    socketURL.append(host);
    socketURL.append(':');
    socketURL.append(port);

    // If no timeout was found, use the default socket timeout.
    if (timeout == -1)
    {
      ConfigurationService configService = this.runtimeServices.getConfigurationService();
      String defaultSectionName = configService.getDefaultSectionName();
      Integer timeoutInSeconds = configService.getIntegerProperty(defaultSectionName,
        "default_socket_timeout");
      if (timeoutInSeconds == null)
      {
        if (reportErrors)
        {
          runtimeServices.raiseDocRefError(null, null, null,
            XAPIErrorType.Warning, null, "Stream.TimeoutNotSpecified", null);
        }
        return null;
      }
      else
      {
        // default_socket_timeout is in seconds, so 60 becomes 60000 ms. When the property is
        // missing, the open fails before any connect.
        timeout = timeoutInSeconds * 1000;
      }
    }

    // Create a resource for a TCP stream.
    ConfigurationOptions socketConfigurationOptions = new ConfigurationOptions();
    // The transport always reports its own errors, independent of the caller's reportErrors.
    socketConfigurationOptions.setPersistent(false).setReportErrors(true);
    // The socket cannot be listening, so only set the appropriate
    // attribute.
    TransportOptions transportOptions = new TransportOptions();
    transportOptions.setBind(true).setServer(false).setConnect(true);
    StreamError streamError = new StreamError();

    Resource socket = this.streamService.createTransportStream(
      socketConfigurationOptions, socketURL.toString(),
      transportOptions, timeout, null, streamError);

    // The same millisecond timeout is used for the connect and for later socket operations.
    if (socket != null)
    {
      // Set the timeout on the individual socket.
      this.streamService.setTimeout(socket, timeout);
    }
    else
    {
      // If the socket was obtained unsuccessfully and the user wants to
      // report errors, then report an error.
      if (reportErrors)
      {
        this.runtimeServices.raiseDocRefError(
          null, null, null, XAPIErrorType.Warning,
          streamError.getErrorString());
      }
    }

    return socket;
  }

  /**
   * This method is responsible for getting a full line returned as a byte array from the stream. It
   * uses peek and read to avoid having to do a character at a time read/write cycle.
   * 
   * @param streamService the stream service for the HTTP stream, used to perform read and peek
   * @param resource the HTTP stream, where the next bytes will be read from
   * @return the bytes of the line as a byte array
   */
  private byte[] getLine(StreamService streamService, Resource resource)
  {
    /**
     * This is the size of the internal buffer for storing partial lines as they are read into memory.
     */
    final int BUFFER_SIZE = 1024;

    byte[] buffer = new byte[BUFFER_SIZE];
    byte[] returnValue;
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    int totalRead = 0;
    boolean continueSearch = true;
    int sizeToRead = BUFFER_SIZE;

    while (continueSearch)
    {
      // Every peek asks for up to 1024 bytes. sizeToRead changes only on the pass that ends the
      // loop.
      int[] locateEOLResult = this.locateEndOfLine(streamService, resource, sizeToRead);

      switch (locateEOLResult[0])
      {
        // At end of stream, whatever was gathered is returned, possibly a final line with no
        // terminator.
        case -1:
          // End of Stream
          continueSearch = false;
          break;
        case 0:
          // No end of line, but end of stream not reached yet
          // Read as many bytes as were successfully peeked
          streamService.read(resource, buffer, 0, locateEOLResult[1]);
          // Append the bytes that were read.
          byteStream.write(buffer, 0, locateEOLResult[1]);
          totalRead += locateEOLResult[1];
          break;
        case 1:
          // Successfully read the end of buffer char at locateEOLResult
          // Include the end of line char in the buffer.
          sizeToRead = locateEOLResult[1] + 1;
          // Offset i means i + 1 bytes through the line feed. In "OK\r\n", '\n' is at 3, so 4
          // bytes are read.
          streamService.read(resource, buffer, 0, sizeToRead);
          byteStream.write(buffer, 0, sizeToRead);
          continueSearch = false;
          break;
      }
    }
    // The end result will include the total number of bytes read in the while loop.
    returnValue = byteStream.toByteArray();
    return returnValue;
  }

  /**
   * This method is responsible for peeking into the stream a certain number of bytes and then
   * searching for an end of line char.
   * 
   * @param streamService the stream service for the HTTP stream, used to perform peek
   * @param resource the HTTP stream that will be accessed
   * @param size the number of bytes to try to peek before searching
   * @return status,number of bytes peeked if no error or end of line found, -1,N/A if end of stream
   *         found, 0,number of bytes peeked if no end of line or end of stream was found, 1,offset of
   *         end of line char read if end of line was found
   */
  private int[] locateEndOfLine(StreamService streamService, Resource resource, int size)
  {
    /**
     * This is the byte value of '\n'.
     */
    final byte LINE_FEED_CHAR = (byte) '\n';

    byte[] buffer = new byte[size];
    // Peeking does not consume. Bytes leave the stream only through the read calls in getLine.
    int bytesRead = streamService.peek(resource, buffer, size);
    // -1 is returned if the end of stream was already reached before any bytes were read.
    if (bytesRead < 1)
    {
      // A peek of zero bytes is treated the same as end of stream.
      return new int[] {-1, -1};
    }

    for (int i = 0; i < bytesRead; i++)
    {
      if (buffer[i] == LINE_FEED_CHAR)
      {
        // Found line feed char at offset i
        return new int[] {1, i};
      }
    }
    return new int[] {0, bytesRead};
  }
}
