package com.ibm.p8.sapi.cics;

import com.ibm.cics.server.InvalidRequestException;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Handle the resolution of 'super globals'.
 * These global values have special keys that we need to resolve values for
 * These values are ones that we must retrieve from the current HTTP request
 * 
 */

public class SuperGlobalResolver implements XAPIValueCallback {

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);

	/**
	 * Constant names must match the requested variable names exactly, since valueOf is
	 * case-sensitive.
	 */
	private enum SuperGlobals {
		_SERVER, _COOKIE, _GET, _POST, _ENV, _REQUEST, _FILES}

	private CicsHandler cicsHandler;
	private RuntimeServices runtimeServices;

	public SuperGlobalResolver(CicsHandler inCicsHandler) {

		cicsHandler = inCicsHandler;
		// runtimeServices is set only when a handler is given, and every resolve path that builds
		// an array uses it.
		if (cicsHandler != null) {
			runtimeServices = cicsHandler.getRuntimeManager().getRuntimeServices();
		}
	}

	/**
	 * Return the populated super global by name
	 */
	public Object resolveValue(String variableName) {

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = {variableName};
			LOGGER.log(SAPILevel.DEBUG, "3133",inserts);
		}

		SuperGlobals superGlobal;
		try {
			superGlobal = SuperGlobals.valueOf(variableName);
		} catch(IllegalArgumentException exception) {
			// An unknown superglobal name is not treated as an error: it is logged for information and null is returned.
			if (LOGGER.isLoggable(SAPILevel.WARNING)) {
				Object[] inserts = {variableName};
				LOGGER.log(SAPILevel.INFO, "3130",inserts);
			}
			return null;
		}

		try {
			// Only _SERVER, _ENV and _FILES produce a value. The other known names reach the
			// default branch and return null when assertions are disabled.
			switch (superGlobal) {

			case _SERVER:
				// Retrieve $_SERVER populated from request fields
				return resolveServer();

			case _ENV:
				// Retrieve $_ENV populated from the process environment
				return resolveEnv();

			// $_FILES is always an empty array.
			case _FILES:
				return runtimeServices.getVariableService().createArray();
				
			default:
				assert(false);
				break;
			}
		} catch (InvalidRequestException exception) {
			// An InvalidRequestException raised while reading the request is passed to cicsAbend
			// with code P8HH instead of being returned.
			CicsHandler.cicsAbend(exception, "P8HH");
		}
		
		return null;
	}

	private XAPIArray resolveEnv() {
		XAPIArray retVal = runtimeServices.getVariableService().createArray();

		// Iterate over the environment variables and add them to the result array
		Set<Map.Entry<String, String>> envs = System.getenv().entrySet();
		for (Iterator<Map.Entry<String, String>> iterator = envs.iterator(); iterator.hasNext(); ) {
			Map.Entry<String, String> entry = iterator.next();
			retVal.put( entry.getKey(), entry.getValue());
		}

		return retVal;
	}

	private XAPIArray resolveServer() throws InvalidRequestException {
		XAPIArray retVal = runtimeServices.getVariableService().createArray();

		HttpRequestWrapper httpRequest = CicsHandler.getInstance().getCurrentRequest().getHttpRequest(); 

		byte[] address = httpRequest.getServerHostAddress();
		// Bytes are signed; mask to get the unsigned octet values
		String hostAddress = (address[0] & 0xFF)+"."+(address[1] & 0xFF)+"."+(address[2] & 0xFF)+"."+(address[3] & 0xFF);
		
		retVal.put( ServerKeys.SERVER_ADDR.name(), hostAddress);
		retVal.put( ServerKeys.SERVER_NAME.name(), httpRequest.getServerHostName());
		
		retVal.put( ServerKeys.SERVER_SOFTWARE.name(), "CICS Web Support");
		retVal.put( ServerKeys.SAPI_VERSION.name(), Version.getVersion());

		retVal.put( ServerKeys.SERVER_PROTOCOL.name(), httpRequest.getHttpVersion());
		retVal.put( ServerKeys.SERVER_PORT.name(), httpRequest.getPortNumber());

		retVal.put( ServerKeys.REQUEST_METHOD.name(), httpRequest.getHttpMethod());

		// Unlike the HTTP_ keys below, these are put even when the header is absent.
		retVal.put( ServerKeys.CONTENT_LENGTH.name(), httpRequest.getHeader("Content-Length"));
		retVal.put( ServerKeys.CONTENT_TYPE.name(), httpRequest.getHeader("Content-Type"));
		retVal.put( ServerKeys.REQUEST_BODY_CHARSET.name(), httpRequest.getBodyCharset());
		
		retVal.put( ServerKeys.REQUEST_TIME.name(), cicsHandler.getCurrentRequest().getRequestTime());
		
		// Populate optional HTTP keys, depending on request
		putIfAvailable(retVal, ServerKeys.HTTP_ACCEPT, httpRequest.getHeader("Accept"));
		putIfAvailable(retVal, ServerKeys.HTTP_ACCEPT_CHARSET, httpRequest.getHeader("Accept-Charset"));
		putIfAvailable(retVal, ServerKeys.HTTP_ACCEPT_ENCODING, httpRequest.getHeader("Accept-Encoding"));
		putIfAvailable(retVal, ServerKeys.HTTP_ACCEPT_LANGUAGE, httpRequest.getHeader("Accept-Language"));
		putIfAvailable(retVal, ServerKeys.HTTP_CONNECTION, httpRequest.getHeader("Connection"));
		putIfAvailable(retVal, ServerKeys.HTTP_HOST, httpRequest.getHeader("Host"));
		putIfAvailable(retVal, ServerKeys.HTTP_USER_AGENT, httpRequest.getHeader("User-Agent"));
		putIfAvailable(retVal, ServerKeys.HTTP_REFERER, httpRequest.getHeader("Referer"));
		
		if (httpRequest.isSchemeHttps()) {
			// HTTPS is present only for HTTPS requests.
			retVal.put( ServerKeys.HTTPS.name(), true);
		}

		retVal.put( ServerKeys.REMOTE_ADDR.name(), httpRequest.getClientAddress());
		retVal.put( ServerKeys.REMOTE_HOST.name(), httpRequest.getClientHostName());

		// REMOTE_PORT is set without a value
		retVal.put( ServerKeys.REMOTE_PORT.name(), null);

		String queryString = httpRequest.getQueryString();  
		// getQueryString must not return null here. An empty string omits QUERY_STRING and adds
		// nothing to REQUEST_URI or argv.
		if (queryString.length() > 0) {
			retVal.put( ServerKeys.QUERY_STRING.name(), queryString);
		}

		retVal.put( ServerKeys.DOCUMENT_ROOT.name(), cicsHandler.getCurrentRequest().getBaseDir());
		retVal.put( ServerKeys.SCRIPT_FILENAME.name(), cicsHandler.getCurrentRequest().getFullScriptName());
		retVal.put( ServerKeys.PHP_SELF.name(), cicsHandler.getCurrentRequest().getScriptName());
		retVal.put( ServerKeys.SCRIPT_NAME.name(), cicsHandler.getCurrentRequest().getScriptName());
		
		// For example, path "/app/a.php" with query "x=1" gives REQUEST_URI "/app/a.php?x=1".
		String requestURI = httpRequest.getPath(); 
		if (queryString.length() > 0) {
			requestURI += '?' + queryString;
		}
		retVal.put( ServerKeys.REQUEST_URI.name(), requestURI);

		// Create an array containing the query string and put it in $_SERVER['argv']
		XAPIArray argvArray = runtimeServices.getVariableService().createArray();
		if (queryString.length() > 0) {
			argvArray.putAtHead(queryString);
		}
		retVal.put( ServerKeys.argv.name(), argvArray);

		// If argv doesn't contain anything (empty query string), count returns 0. Otherwise, 1
		retVal.put( ServerKeys.argc.name(), argvArray.count(false));

		return retVal;
	}

	private void putIfAvailable(XAPIArray array, ServerKeys key, String value) {

		if (value != null) {
			array.put( key.name(), value);
		}
	}

	// Names of the entries that can be put into $_SERVER, used instead of string literals to avoid typos.
	public enum ServerKeys {

		/**
		 * Each constant's name() is the key PHP sees. Renaming one, including the lowercase argv
		 * and argc, changes the $_SERVER key.
		 */
		PHP_SELF, argv, argc, SERVER_ADDR, SERVER_NAME, SERVER_SOFTWARE, SERVER_PROTOCOL, REQUEST_METHOD, REQUEST_TIME,
		QUERY_STRING, DOCUMENT_ROOT, HTTP_ACCEPT, HTTP_ACCEPT_CHARSET, HTTP_ACCEPT_ENCODING, HTTP_ACCEPT_LANGUAGE,
		HTTP_CONNECTION, HTTP_HOST, HTTP_REFERER, HTTP_USER_AGENT, HTTPS, REMOTE_ADDR, REMOTE_HOST,
		REMOTE_PORT, SCRIPT_FILENAME, SERVER_PORT, SCRIPT_NAME, REQUEST_URI,
		CONTENT_LENGTH, CONTENT_TYPE, SAPI_VERSION, REQUEST_BODY_CHARSET
	}
}
