/*
 * Wraps a CICS HttpRequest, forwarding most calls unchanged and adding helpers that turn form
 * fields, query strings, form-encoded PUT bodies and Cookie headers into lists of two-element
 * {name, value} arrays. The body charset comes from CICS, then from the Content-Type charset
 * parameter, then defaults to ISO-8859-1, and getDecodedContent uses it to turn body bytes into a
 * String. Several methods catch the checked CICS exceptions and pass them to CicsHandler.cicsAbend
 * with a distinct code instead of throwing them on. Any statement after such a call runs only if
 * cicsAbend returns.
 */
package com.ibm.p8.sapi.cics;

import com.ibm.cics.server.CertificateInfo;
import com.ibm.cics.server.ChannelErrorException;
import com.ibm.cics.server.Container;
import com.ibm.cics.server.ContainerErrorException;
import com.ibm.cics.server.EndOfFileException;
import com.ibm.cics.server.FormField;
import com.ibm.cics.server.HttpHeader;
import com.ibm.cics.server.HttpRequest;
import com.ibm.cics.server.InvalidRequestException;
import com.ibm.cics.server.LengthErrorException;
import com.ibm.cics.server.LogicException;
import com.ibm.cics.server.NonHttpDataException;
import com.ibm.cics.server.RecordNotFoundException;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/*
 * A wrapper class for the CICS HttpRequest class
 * 
 */

public class HttpRequestWrapper {
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);
	/**
	 * Package-private and never reassigned here. The no-argument constructor leaves it null, so it
	 * must be assigned before any delegating method is called.
	 */
	HttpRequest delegate;		
	public HttpRequestWrapper(){}
	public HttpRequestWrapper(HttpRequest inDelegate) {
		delegate = inDelegate;
	}
	public final void drive_ibmJVMTidyUp() {
		delegate.drive_ibmJVMTidyUp();
	}
	
	public void endBrowseFormField() throws InvalidRequestException {
		delegate.endBrowseFormField();
	}
	public void endBrowseHeader() throws InvalidRequestException {
		delegate.endBrowseHeader();
	}
	public int getAuthenticate() throws InvalidRequestException {
		return delegate.getAuthenticate();
	}
	public String getBodyCharset() throws InvalidRequestException {
		// When CICS reports no charset, the Content-Type header is parsed instead. Because
		// getCharSetFromContentType falls back to ISO-8859-1, the result on that path is never
		// null or empty.
		String bodyCharSet = delegate.getBodyCharset();
		if ((bodyCharSet == null) || (bodyCharSet.length() == 0)) {
			// It's allowable for the content type header to specify the content character set.
			String contentType = getHeader("Content-Type");
			bodyCharSet = getCharSetFromContentType(contentType);
		}
		return bodyCharSet;
	}
	
	public CertificateInfo getCertificateInfo() throws InvalidRequestException {
		return delegate.getCertificateInfo();
	}
	
	public CertificateInfo getCertificateInfo(int ownerIssuer) throws InvalidRequestException {
		return delegate.getCertificateInfo(ownerIssuer);
	}
	
	public String getClientAddress() throws InvalidRequestException {
		return delegate.getClientAddress();
	}
	
	public byte[] getClientHostAddress() throws InvalidRequestException {
		return delegate.getClientHostAddress();
	}
	
	public String getClientHostName() throws InvalidRequestException {
		return delegate.getClientHostName();
	}
	
	public byte[] getContent() throws InvalidRequestException,
			RecordNotFoundException, NonHttpDataException {
		return delegate.getContent();
	}
	
	public byte[] getContent(String hostCodePage, String characterset)
			throws InvalidRequestException, RecordNotFoundException,
			NonHttpDataException {
		return delegate.getContent(hostCodePage, characterset);
	}
	
	public Container getContentAsContainer(String toContainer,
			String characterset) throws InvalidRequestException,
			RecordNotFoundException, ChannelErrorException,
			ContainerErrorException {
		return delegate.getContentAsContainer(toContainer, characterset);
	}
	
	public Container getContentAsContainer(String toContainer)
			throws InvalidRequestException, RecordNotFoundException,
			ChannelErrorException, ContainerErrorException {
		return delegate.getContentAsContainer(toContainer);
	}
	
	public String getFormField(String formField, String hostCodePage,
			String characterset) throws InvalidRequestException {
		return delegate.getFormField(formField, hostCodePage, characterset);
	}
	
	public String getFormField(String formField) throws InvalidRequestException {
		return delegate.getFormField(formField);
	}
	
	public byte[] getFormFieldData(String formField, String hostCodePage,
			String characterset) throws InvalidRequestException {
		return delegate.getFormFieldData(formField, hostCodePage, characterset);
	}
	
	public byte[] getFormFieldData(String formField)
			throws InvalidRequestException {
		return delegate.getFormFieldData(formField);
	}
	
	public String getHeader(String header) throws InvalidRequestException {
		return delegate.getHeader(header);
	}
	
	public String getHost() throws InvalidRequestException {
		return delegate.getHost();
	}
	
	/**
	 * Converts InvalidRequestException into an abend, so callers handle no checked exception. The
	 * null return is reached only if cicsAbend returns.
	 */
	public String getHttpMethod(){
		try {
			return delegate.getHttpMethod();
		} catch (InvalidRequestException e) {
			CicsHandler.cicsAbend(e, "P8HD");
			return null;
		}
	}
	
	public String getHttpVersion() throws InvalidRequestException {
		return delegate.getHttpVersion();
	}
	
	public int getMaxDataLen() throws InvalidRequestException {
		return delegate.getMaxDataLen();
	}
	
	public String getMediaType() throws InvalidRequestException {
		return delegate.getMediaType();
	}
	
	public FormField getNextFormField() throws InvalidRequestException,
			EndOfFileException {
		return delegate.getNextFormField();
	}
	
	public HttpHeader getNextHeader() throws InvalidRequestException,
			EndOfFileException {
		return delegate.getNextHeader();
	}
	
	/**
	 * Same pattern as getHttpMethod, with its own abend code.
	 */
	public String getPath(){
		try {
			return delegate.getPath();
		} catch (InvalidRequestException e) {
			CicsHandler.cicsAbend(e, "P8HJ");
			return null;
		}
	}
	
	public int getPortNumber() throws InvalidRequestException {
		return delegate.getPortNumber();
	}
	
	public int getPrivacy() throws InvalidRequestException {
		return delegate.getPrivacy();
	}
	
	public String getQueryString() throws InvalidRequestException {
		return delegate.getQueryString();
	}
	
	public String getRequestType() throws InvalidRequestException {
		return delegate.getRequestType();
	}
	
	public String getScheme() throws InvalidRequestException {
		return delegate.getScheme();
	}
	
	public String getServerAddress() throws InvalidRequestException {
		return delegate.getServerAddress();
	}
	
	public byte[] getServerHostAddress() throws InvalidRequestException {
		return delegate.getServerHostAddress();
	}
	
	public String getServerHostName() throws InvalidRequestException {
		return delegate.getServerHostName();
	}
	
	public String getTcpipService() throws InvalidRequestException {
		return delegate.getTcpipService();
	}
	
	public String getUrimap() throws InvalidRequestException {
		return delegate.getUrimap();
	}
	
	public int hashCode() {
		return delegate.hashCode();
	}
	
	public boolean isBodyComplete() {
		return delegate.isBodyComplete();
	}

	public boolean isBodyPartial() {
		return delegate.isBodyPartial();
	}

	public boolean isBodyTruncated() {
		return delegate.isBodyTruncated();
	}

	public boolean isClientAuth() throws InvalidRequestException {
		return delegate.isClientAuth();
	}

	public boolean isDataHttp() throws InvalidRequestException {
		return delegate.isDataHttp();
	}

	public boolean isSchemeHttp() throws InvalidRequestException {
		return delegate.isSchemeHttp();
	}

	public boolean isSchemeHttps() throws InvalidRequestException {
		return delegate.isSchemeHttps();
	}

	public boolean isSSL() throws InvalidRequestException {
		return delegate.isSSL();
	}

	public void setCharacterset(String characterset) {
		delegate.setCharacterset(characterset);
	}

	public void setClientCodePage(String characterset) {
		delegate.setClientCodePage(characterset);
	}

	public void setHostCodePage(String hostCodePage) {
		delegate.setHostCodePage(hostCodePage);
	}

	public void setMaxLength(int maxLength) throws LengthErrorException {
		delegate.setMaxLength(maxLength);
	}

	public void setNoServerConvert() {
		delegate.setNoServerConvert();
	}

	public void setNoTruncate() {
		delegate.setNoTruncate();
	}

	public void setServerConvert() {
		delegate.setServerConvert();
	}

	public void setTruncate() {
		delegate.setTruncate();
	}

	public void startBrowseFormField() throws InvalidRequestException,
			RecordNotFoundException, LogicException {
		delegate.startBrowseFormField();
	}

	public void startBrowseFormField(String formField, String hostCodePage,
			String characterset) throws InvalidRequestException,
			RecordNotFoundException, LogicException {
		delegate.startBrowseFormField(formField, hostCodePage, characterset);
	}

	public void startBrowseFormField(String formField)
			throws InvalidRequestException, RecordNotFoundException,
			LogicException {
		delegate.startBrowseFormField(formField);
	}

	public void startBrowseHeader() throws InvalidRequestException,
			RecordNotFoundException, LogicException {
		delegate.startBrowseHeader();
	}

	public String toString() {
		return delegate.toString();
	}
	
	public String getProcessedFormParameters() {
		return delegate.toString();
	}
	
	/**
	 * Follows the CICS browse protocol: start the browse, call getNextFormField until
	 * EndOfFileException marks the end, then end the browse on both the normal and the error path.
	 * If the request is invalid, an INFO message is logged and the pairs collected so far are
	 * returned, possibly none. LogicException and RecordNotFoundException abend instead.
	 */
	public List<String[]> getFormData(){
		FormField ff;
		List<String[]> formData = new ArrayList<String[]>();
		
		try {
			startBrowseFormField();
			try {
				while (true) {
					ff = getNextFormField();
					String name = ff.getName();
					String value = ff.getValue();
					formData.add(new String[] { name, value });
				}
			} catch (EndOfFileException eof) {
				endBrowseFormField();
			} catch (Throwable t) {
				// catches any other errors thrown 
				endBrowseFormField();
				// Rethrows after closing the browse. Only unchecked throwables or the exceptions
				// caught below can escape the inner block, so the rethrow compiles without
				// widening the method signature.
				throw t;
			}
		} catch (InvalidRequestException ire) {
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				LOGGER.log(SAPILevel.INFO, "3159", new Object[0]);
			}
		} catch (LogicException logicException) {
			CicsHandler.cicsAbend(logicException, "P8HH");
		} catch (RecordNotFoundException recordNotFoundException) {
			CicsHandler.cicsAbend(recordNotFoundException, "P8HH");
		} 
		return formData;
	}
    /**
     * Get the query string parameters which are either provided by themselves or as part of a GET request
     * @return query parameters
     */
    public List<String[]> getQueryStringData(){
        // Stays null if the lookup abends and cicsAbend returns; splitFormEncodedString then
        // yields an empty list.
        String qstring = null;
        try {
            qstring = this.getQueryString();
        } catch (InvalidRequestException e) {
            CicsHandler.cicsAbend(e, "P8HH");
        }
        return splitFormEncodedString(qstring);
    }
    /**
     * Get data which has been sent as a part of a PUT request
     * @return form-encoded name/value pairs from the request body
     */
    public List<String[]> getPutData() {
        try {
            String contentType = getHeader("Content-Type");
            // Only bodies declared application/x-www-form-urlencoded are split; the prefix match
            // also accepts a trailing parameter such as "; charset=UTF-8". Any other or absent
            // Content-Type returns an empty list without reading the body.
            if (contentType == null || !contentType.startsWith("application/x-www-form-urlencoded")) {
                return new ArrayList<String[]>();
            }
        } catch (InvalidRequestException e) {
            CicsHandler.cicsAbend(e, "P8HT");
        }
        // Decoded with the request's body charset before splitting, so percent escapes are then
        // decoded as UTF-8 by splitFormEncodedString.
        String content = getDecodedContent();
        return splitFormEncodedString(content);
    }

    /**
     * Splits on '&', then on the first '=' only, so "k=a=b" gives value "a=b". Only the value is
     * trimmed, and both parts are URL-decoded as UTF-8, which turns '+' into a space. Example:
     * "a=1&b=x+y&c" gives {a,1}, {b,"x y"}, {c,""}. String.split drops trailing empty pieces, so
     * "a=1&" gives one pair. URLDecoder throws IllegalArgumentException on a malformed % escape,
     * and that exception leaves this method.
     */
    private List<String[]> splitFormEncodedString(String formEncoded) {
        List<String[]> processed = new ArrayList<String[]>();
        if (formEncoded == null || formEncoded.equals("")) {
            return processed;
        }
        String[] nameValuePairs = formEncoded.split("&");
        for (String pair: nameValuePairs) {
            String[] splitPair = pair.split("=", 2);
            String name = splitPair[0];
            String value;
            if (splitPair.length > 1) {
            	value = splitPair[1].trim();
            } else {
            	value = "";
            }
            try {
            	processed.add(new String[] { 
            			URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8") 
            	});
            } catch (UnsupportedEncodingException e) {
            	CicsHandler.cicsAbend(e, "P8HH");
			}
        }
        return processed;
    }

    public List<String[]> getCookieData(){
        List<String[]> cookieArray = new ArrayList<String[]>();
		String cookieString = null;
		try {
			cookieString = getHeader("Cookie");
		} catch (InvalidRequestException e) {
			CicsHandler.cicsAbend(e, "P8HH");
		}
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			// Cookie values are masked so session tokens do not reach the log
			Object[] inserts = {(cookieString == null) ? null : cookieString.replaceAll("=[^;]*", "=***")}; 
			LOGGER.log(SAPILevel.DEBUG, "3131", inserts);
		}
		if ((cookieString == null) || (cookieString.length() == 0)) {
			return cookieArray;
		}
		// The split is on ';' alone, so a name keeps any space that follows the semicolon. "a=1;
		// b=2" gives the names "a" and " b", while values are trimmed as in
		// splitFormEncodedString.
		String[] nameValuePairs = cookieString.split(";");
		for (String pair: nameValuePairs) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				// Only the name part is logged per cookie, keeping values out of the log.
				Object[] inserts = {pair.split("=", 2)[0]}; 
				LOGGER.log(SAPILevel.DEBUG, "3132", inserts);
			}
			String[] splitPair = pair.split("=", 2);
			String name = splitPair[0];
			String value;
            if (splitPair.length > 1) {
            	value = splitPair[1].trim();
            } else {
            	value = "";
            }
            try {
            	cookieArray.add(new String[] {
            			URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")
            	});
            } catch (UnsupportedEncodingException e) {
            	CicsHandler.cicsAbend(e, "P8HH");
            }
        }
        return cookieArray;
    }
    /** Get the entire HTTP request body as a String, using the character set defined in the content type header or
     *  ISO-8859-1 if none is specified.
     */
    public String getDecodedContent() {
    	byte[] content;
    	try {
			// Each of the three failure kinds maps to its own abend code, so the cause can be told
			// apart from the code alone.
			content = getContent();
		} catch (InvalidRequestException e) {
			CicsHandler.cicsAbend(e, "P8HO");
			return null;
		} catch (RecordNotFoundException e) {
			CicsHandler.cicsAbend(e, "P8HP");
			return null;
		} catch (NonHttpDataException e) {
			CicsHandler.cicsAbend(e, "P8HQ");
			return null;
		}
        String contentEncoding; 
    	try {
    		// Never null or empty when it returns normally, because getBodyCharset falls back to
    		// ISO-8859-1.
    		contentEncoding = getBodyCharset();
		} catch (InvalidRequestException e) {
			CicsHandler.cicsAbend(e, "P8HR");
			return null;
		}
        try {
        	return new String(content, contentEncoding);
		} catch (UnsupportedEncodingException e) {
			CicsHandler.cicsAbend(e, "P8HS");
			return null;
		}
	}

	/**
	 * Splits on ';', trims each part and matches "charset=" without regard to case, then strips
	 * one pair of surrounding double quotes. Example: "text/html; charset=\"UTF-8\"" gives the
	 * parts "text/html" and "charset=\"UTF-8\"", which yields UTF-8. If several charset parameters
	 * appear, the last one wins.
	 */
	public String getCharSetFromContentType(String contentType) {
		String charSet = null;
		if (contentType != null) {
			for (String element: contentType.split(";")) {
				element = element.trim();
				if (element.toLowerCase().startsWith("charset=")) {
					charSet = element.substring("charset=".length());
					// The length check stops a lone '"' from being treated as both the opening and
					// the closing quote.
					if (charSet.length() > 1 && charSet.startsWith("\"") && charSet.endsWith("\"")) {
						charSet = charSet.substring(1, charSet.length() - 1);
					}
				}
			}
		}
		// A null header, no charset parameter, or an empty value such as "charset=" all fall back
		// to ISO-8859-1.
		if ((charSet == null) || (charSet.length() == 0)){
			charSet = "ISO-8859-1";
		}
		return charSet;
	}
}
