package com.ibm.p8.sapi.cics;

import com.ibm.cics.server.EndOfFileException;
import com.ibm.cics.server.HttpHeader;
import com.ibm.cics.server.InvalidRequestException;
import com.ibm.cics.server.LogicException;
import com.ibm.cics.server.RecordNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.xml.sax.SAXException;

/**
 * The state of one CICS web request as the PHP runtime sees it: the script to run (from the
 * handler configuration and the request path), the request values zget and zlist read, and the
 * response (status, content type, headers and body) that CicsHandler sends back.
 * 
 * A request path is the configured prefix followed by the script's path under basedir, for
 * example prefix "/php" and path "/php/app/a.php" run basedir/app/a.php. A script attribute
 * names the one script to run for every path under the prefix. For php_rest the first segment
 * after the prefix names the resource: the PHP class whose on&lt;Event&gt; method is called, and
 * unless a script is configured, the script basedir/&lt;resource&gt;.php that defines it.
 */
public class PhpRequest {

	/**
	 * How the handler runs PHP: a script, or an event method of a REST resource's class.
	 */
	public enum InvocationType {PHP_SCRIPT, PHP_REST}

	// Read here rather than through CicsHandler, whose first use builds the PHP runtime.
	private static final String ERROR_MESSAGES = "com.ibm.p8.sapi.cics.SapiErrorMessages";
	private static final String HTTP_VERSION = "HTTP/1.1";
	private static final int HTTP_OK = 200;
	private static final String DEFAULT_CONTENT_TYPE = "text/html";

	// Paths of the request values zget and zlist read.
	private static final String EVENT_NAME = "/event/_name";
	private static final String REQUEST = "/request/";
	private static final String PARAMS = "/request/params/";
	private static final String HEADERS_IN = "/request/headers/in/";

	private HttpRequestWrapper httpRequest;
	// Seconds since the epoch, as PHP's REQUEST_TIME
	private long requestTime;
	private InvocationType invocationType = InvocationType.PHP_SCRIPT;
	private String baseDir;
	private String scriptName;
	private String fullScriptName;
	private String resourceName;
	// For php_rest, the path after the resource segment, e.g. "/42" ("" when none)
	private String pathInfo;
	private SAPIInputStream inputStream;
	private ByteArrayOutputStream bodyOutputStream = new ByteArrayOutputStream();
	private int responseStatus = HTTP_OK;
	private String responseContentType = DEFAULT_CONTENT_TYPE;
	private Map<String, List<String>> responseHeaders = new LinkedHashMap<String, List<String>>();
	// Built on first use by zget or zlist
	private Map<String, String> requestValues;

	public PhpRequest(HttpRequestWrapper inHttpRequest) {
		httpRequest = inHttpRequest;
		requestTime = System.currentTimeMillis() / 1000;
	}

	/**
	 * Reads the handler configuration (the php_handler XML) and works out the script to run
	 * for the request path.
	 * @param phpHandlerConfig the php_handler element from DFH-HANDLERPLIST
	 * @throws BadPrefixException when the request path does not start with the prefix
	 * @throws SAXException when the configuration is not valid
	 */
	public void configure(String phpHandlerConfig) throws BadPrefixException, SAXException {
		ConfigurationReader.ConfigurationData configurationData = new ConfigurationReader().read(phpHandlerConfig);
		invocationType = configurationData.getType();
		baseDir = configurationData.getBaseDir();

		// A trailing '/' is dropped, so "/php/" and "/php" are the same prefix; the prefix must
		// end at a segment boundary: "/php" serves "/php/a.php" but not "/phpx/a.php".
		String prefix = configurationData.getPrefix() == null ? "" : configurationData.getPrefix();
		if (prefix.endsWith("/")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		String path = httpRequest.getPath();
		if (!path.startsWith(prefix) || (path.length() > prefix.length() && path.charAt(prefix.length()) != '/')) {
			String message = ResourceBundle.getBundle(ERROR_MESSAGES).getString("BadPrefix");
			throw new BadPrefixException(MessageFormat.format(message, path, prefix));
		}
		String relativePath = path.substring(prefix.length());
		if (relativePath.startsWith("/")) {
			relativePath = relativePath.substring(1);
		}

		String script = configurationData.getScript();
		if (invocationType == InvocationType.PHP_REST) {
			int slash = relativePath.indexOf('/');
			resourceName = (slash < 0) ? relativePath : relativePath.substring(0, slash);
			pathInfo = (slash < 0) ? "" : relativePath.substring(slash);
			if (resourceName.length() == 0) {
				resourceName = null;
			} else if (script == null) {
				script = resourceName + ".php";
			}
		}
		if (script == null) {
			if (escapesBaseDir(relativePath)) {
				String message = ResourceBundle.getBundle(ERROR_MESSAGES).getString("BadPrefix");
				throw new BadPrefixException(MessageFormat.format(message, path, prefix));
			}
			script = relativePath;
		}
		scriptName = prefix + "/" + script;
		fullScriptName = (baseDir == null) ? script : new File(baseDir, script).getPath();
	}

	/**
	 * @return whether the path's ".." segments lead above the directory it is relative to
	 */
	private static boolean escapesBaseDir(String relativePath) {
		int depth = 0;
		for (String segment : relativePath.split("/")) {
			if (segment.equals("..")) {
				if (--depth < 0) {
					return true;
				}
			} else if (segment.length() > 0 && !segment.equals(".")) {
				depth++;
			}
		}
		return false;
	}

	public void setInputStream(SAPIInputStream inInputStream) {
		inputStream = inInputStream;
	}

	/**
	 * @return the buffer the script's output is written to
	 */
	public ByteArrayOutputStream getBodyOutputStream() {
		return bodyOutputStream;
	}

	/**
	 * @return the file name of the script, under basedir
	 */
	public String getFullScriptName() {
		return fullScriptName;
	}

	/**
	 * @return the URL path of the script (PHP_SELF and SCRIPT_NAME)
	 */
	public String getScriptName() {
		return scriptName;
	}

	public String getBaseDir() {
		return baseDir;
	}

	/**
	 * @return the PHP class of a php_rest request, null for a php_script request
	 */
	public String getResourceName() {
		return resourceName;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public HttpRequestWrapper getHttpRequest() {
		return httpRequest;
	}

	/**
	 * Looks up a request value by path:
	 * /event/_name (the HTTP method, which names the on&lt;Event&gt; method of a REST resource),
	 * /request/method, /request/path, /request/pathInfo (php_rest: the path after the resource),
	 * /request/params/NAME (query string and, for POST, form fields; the first value of a name)
	 * and /request/headers/in/NAME (a request header as it was received).
	 * @return the value, or null when the request has none at that path
	 */
	public Object zget(String path) {
		return getRequestValues().get(path);
	}

	/**
	 * Lists the names one level below a path, e.g. "/request/params" gives the parameter names.
	 * @param includePrefix whether each name is given as its full path
	 * @return the names in request order, empty when nothing is below the path
	 */
	public List<String> zlist(String path, boolean includePrefix) {
		String parent = path.endsWith("/") ? path : path + "/";
		List<String> names = new ArrayList<String>();
		for (String key : getRequestValues().keySet()) {
			if (key.startsWith(parent) && key.length() > parent.length()) {
				int end = key.indexOf('/', parent.length());
				String name = key.substring(parent.length(), (end < 0) ? key.length() : end);
				String entry = includePrefix ? parent + name : name;
				if (!names.contains(entry)) {
					names.add(entry);
				}
			}
		}
		return names;
	}

	private Map<String, String> getRequestValues() {
		if (requestValues == null) {
			requestValues = new LinkedHashMap<String, String>();
			String method = httpRequest.getHttpMethod();
			requestValues.put(EVENT_NAME, method);
			requestValues.put(REQUEST + "method", method);
			requestValues.put(REQUEST + "path", httpRequest.getPath());
			if (pathInfo != null) {
				requestValues.put(REQUEST + "pathInfo", pathInfo);
			}
			List<String[]> params = httpRequest.getQueryStringData();
			if ("POST".equals(method)) {
				params.addAll(httpRequest.getFormData());
			}
			for (String[] param : params) {
				if (!requestValues.containsKey(PARAMS + param[0])) {
					requestValues.put(PARAMS + param[0], param[1]);
				}
			}
			try {
				httpRequest.startBrowseHeader();
				try {
					while (true) {
						HttpHeader header = httpRequest.getNextHeader();
						if (!requestValues.containsKey(HEADERS_IN + header.getName())) {
							requestValues.put(HEADERS_IN + header.getName(), header.getValue());
						}
					}
				} catch (EndOfFileException eof) {
					httpRequest.endBrowseHeader();
				}
			} catch (InvalidRequestException e) {
				CicsHandler.cicsAbend(e, CicsHandlerAbendCodes.HTTP_REQUEST_ABEND);
			} catch (RecordNotFoundException e) {
				CicsHandler.cicsAbend(e, CicsHandlerAbendCodes.HTTP_REQUEST_ABEND);
			} catch (LogicException e) {
				CicsHandler.cicsAbend(e, CicsHandlerAbendCodes.HTTP_REQUEST_ABEND);
			}
		}
		return requestValues;
	}

	public void setResponseStatus(int statusCode) {
		responseStatus = statusCode;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	/**
	 * @return the status line for DFHHTTPSTATUS, e.g. "HTTP/1.1 404 Not Found"
	 */
	public String getResponseStatusFull() {
		return (HTTP_VERSION + " " + responseStatus + " " + getReasonPhrase(responseStatus)).trim();
	}

	public void setResponseContentType(String contentType) {
		responseContentType = contentType;
	}

	public String getResponseContentType() {
		return responseContentType;
	}

	/**
	 * @return the response headers by name, each with its values in order; callers change it
	 */
	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	/**
	 * @return whether the response is text (a text/ media type), whose line ends are converted
	 */
	public boolean isResponseTextData() {
		return responseContentType != null && responseContentType.trim().toLowerCase().startsWith("text/");
	}

	/**
	 * The reason phrases of HTTP/1.1 (RFC 2616); empty for a code it does not define.
	 */
	private static String getReasonPhrase(int status) {
		switch (status) {
		case 100: return "Continue";
		case 101: return "Switching Protocols";
		case 200: return "OK";
		case 201: return "Created";
		case 202: return "Accepted";
		case 203: return "Non-Authoritative Information";
		case 204: return "No Content";
		case 205: return "Reset Content";
		case 206: return "Partial Content";
		case 300: return "Multiple Choices";
		case 301: return "Moved Permanently";
		case 302: return "Found";
		case 303: return "See Other";
		case 304: return "Not Modified";
		case 305: return "Use Proxy";
		case 307: return "Temporary Redirect";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 402: return "Payment Required";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		case 406: return "Not Acceptable";
		case 407: return "Proxy Authentication Required";
		case 408: return "Request Timeout";
		case 409: return "Conflict";
		case 410: return "Gone";
		case 411: return "Length Required";
		case 412: return "Precondition Failed";
		case 413: return "Request Entity Too Large";
		case 414: return "Request-URI Too Long";
		case 415: return "Unsupported Media Type";
		case 416: return "Requested Range Not Satisfiable";
		case 417: return "Expectation Failed";
		case 500: return "Internal Server Error";
		case 501: return "Not Implemented";
		case 502: return "Bad Gateway";
		case 503: return "Service Unavailable";
		case 504: return "Gateway Timeout";
		case 505: return "HTTP Version Not Supported";
		default: return "";
		}
	}
}
