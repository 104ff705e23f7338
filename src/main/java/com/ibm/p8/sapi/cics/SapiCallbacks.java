/*
 * Connects the PHP runtime's SAPI callbacks to the current CICS web request held by the
 * CicsHandler. Status, headers and cookies are stored in the current PhpRequest, and setCookie
 * builds a Set-Cookie value that it passes through setResponseHeader. GET, POST and cookie data
 * are read as name/value pairs from the request's HttpRequestWrapper. When debug logging is on,
 * auditHttpArray formats those pairs for the log.
 */
package com.ibm.p8.sapi.cics;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.SAPICallbacks;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.array.XAPIArray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SapiCallbacks extends SAPICallbacks {

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);
	private CicsHandler cicsHandler;
	private RuntimeServices runtimeServices;


	public SapiCallbacks(CicsHandler inCicsHandler) {
		cicsHandler = inCicsHandler;
		// RuntimeServices is fetched once here, so the handler's runtime manager must already
		// exist when this object is built.
		runtimeServices = cicsHandler.getRuntimeManager().getRuntimeServices();
	}

	@Override
	public void logError(String message) {
        // Flushing buffered script output first means it is written before the error text reaches
        // standard error.
        OutputService outputService = runtimeServices.getOutputService();
		outputService.flush();
		
		try {
            // getBytes uses the platform default charset, so the message bytes depend on the JVM's
            // encoding.
            System.err.write(message.getBytes());
			System.err.println();
        } catch (IOException exception) {
        	// We're already on the error path. There's not a lot we can do at this point.
        }
	}

	
	public String getEnv(String name) {
		  return System.getenv(name);
	}

	
    @Override
    public boolean headersSent() {
    	// Headers are always reported as not yet sent, so scripts may set headers at any point.
    	return false;
    }
  
	
    @Override
    public void setResponseStatus(int statusCode) {

    	cicsHandler.getCurrentRequest().setResponseStatus(statusCode);
    }

    @Override
    public int getResponseStatus() {

    	return cicsHandler.getCurrentRequest().getResponseStatus();
    }

    @Override
    public XAPIArray listResponseHeaders() {

		// Each header name can hold several values, and each value becomes its own "Name: value"
		// entry; two Set-Cookie values give two entries.
		Map<String, List<String>> headers = cicsHandler.getCurrentRequest().getResponseHeaders();
    	XAPIArray retVal = runtimeServices.getVariableService().createArray();
        
    	for (Map.Entry<String, List<String>> header : headers.entrySet()) {
    		for (String headerValue : header.getValue()) {
    			retVal.putAtTail(header.getKey() + ": " + headerValue); 
    		}
    	}
    	
    	return retVal;
	}

    @Override
    public void setResponseHeader(String headerName,  String headerValue,  boolean replace) {
		
		PhpRequest currentRequest = cicsHandler.getCurrentRequest();
    	
		// Trimming and ignoring case means " content-type" also updates the response content type,
		// but the header is still stored below under the untrimmed name.
		if (headerName.trim().equalsIgnoreCase("Content-Type")) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {headerName, headerValue};
				LOGGER.log(SAPILevel.DEBUG, "3169",inserts);
			}

			currentRequest.setResponseContentType(headerValue);
		}

		Map<String, List<String>> headers = currentRequest.getResponseHeaders();
		
		// On replace, or for a name not yet present, a new one-value list overwrites earlier
		// values; otherwise the value is appended, so "Vary" set twice with replace false holds
		// two values.
		if (replace || !headers.containsKey(headerName)) {
			List<String> entry = new ArrayList<String>();
			entry.add(headerValue);
			headers.put(headerName, entry);
		}
		else {
			headers.get(headerName).add(headerValue);
		}
    }
    
    @Override
	public void setCookie(final String name, String value,  
					final Integer maxAge,  final String  path, 
					final String domain,  final Boolean secure, final Boolean httpOnly) 
    {
    	final StringBuilder builder = new StringBuilder();
		
    	try {
    		// The value is URL-encoded, so "a b" becomes "a+b"; if UTF-8 is unsupported the
    		// transaction abends with code P8HB.
    		value = URLEncoder.encode(value, "UTF-8");
		} catch(final UnsupportedEncodingException e) {
			CicsHandler.cicsAbend(e, "P8HB");
		}
		
		// Attributes are left out when null or empty; a Max-Age of 0 deletes the cookie.
		// For example, name "id", value "7" and path "/" give "id=7; Path=/".
		final String headerValue = builder.append(name)
			.append("=").append(value)
			.append(domain != null && domain.length() != 0 ? "; Domain=" + domain : "")
			.append(maxAge != null ? "; Max-Age=" + maxAge : "")
			.append(path != null && path.length() != 0 ? "; Path=" + path : "")
			.append(secure != null && secure ? "; Secure" : "")
			.append(httpOnly != null && httpOnly ? "; HttpOnly" : "")
			.toString();
		// Passing replace as false appends, so each cookie set by a script produces a separate
		// Set-Cookie header.
		setResponseHeader("Set-Cookie", headerValue, false);
	}
    
    @Override
    public List<String[]> getHttpGetData() {
        
    	HttpRequestWrapper request = CicsHandler.getInstance().getCurrentRequest().getHttpRequest();
		List<String[]> getArray = request.getQueryStringData();
		
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = {auditHttpArray(getArray)};
			LOGGER.log(SAPILevel.DEBUG, "3135",inserts);
		}
       
		return getArray;
	}
    
    @Override
    public List<String[]> getHttpPostData() {
    	
    	HttpRequestWrapper request = CicsHandler.getInstance().getCurrentRequest().getHttpRequest();

        // For any method other than POST an empty list is returned and the form data is never
        // read.
        if (!request.getHttpMethod().equals("POST")) {
        	return new ArrayList<String[]>();
        }
    	
 		List<String[]> postArray = request.getFormData();

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = {auditHttpArray(postArray)};
			LOGGER.log(SAPILevel.DEBUG, "3136",inserts);
		}

		return postArray;
    }
    
    @Override
    public List<String[]> getHttpCookieData() {
    	
    	HttpRequestWrapper request = CicsHandler.getInstance().getCurrentRequest().getHttpRequest();
 		List<String[]> cookieArray = request.getCookieData();

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = {auditHttpArray(cookieArray)};
			LOGGER.log(SAPILevel.DEBUG, "3137",inserts);
		}

		return cookieArray;
    }

    
    private String auditHttpArray(List<String[]> httpArray) {
		// An empty list gives an empty string.
		String auditString = "";
    	
    	for (String[] nvPair : httpArray) {
			// Each pair must hold at least two elements, or indexing element 1 throws; each pair
			// becomes one "name: value" line.
			auditString += nvPair[0]+": "+nvPair[1]+"\n";
		}
    	
		return auditString;
    }
    
}
