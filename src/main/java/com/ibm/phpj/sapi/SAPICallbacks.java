package com.ibm.phpj.sapi;

import com.ibm.phpj.xapi.array.XAPIArray;

import java.util.List;

/**
 * This class is a part of {@link com.ibm.phpj.sapi.RuntimeManager}. This
 * object allows the RuntimeManager to call out to the creator of this object
 * and gather relevant information - such as information about the request
 *
 * @see com.ibm.phpj.sapi.RuntimeManager
 */
public class SAPICallbacks {

    /**
     * Allows consumers of the XAPI to retrieve environment variables.
     *
     * @param name
     */
    public String getEnv(String name) {
        // Base class supplies no environment, so every lookup yields null unless a subclass
        // overrides it.
        return null;
    }

    /**
     * By default the message is discarded.
     */
    public void logError(String message) {
    }

    /**
     * When the PHP script uses $_GET, this method will feed this SAPI data from
     * the request.
     */
    public List<String[]> getHttpGetData() {
        // Returns null, not an empty list, when not overridden, and the same holds for the POST
        // and cookie getters.
        return null;
    }

    /**
     * When the PHP script uses $_POST, this method will feed this SAPI data
     * from the request.
     */
    public List<String[]> getHttpPostData() {
        return null;
    }

    /**
     * When the PHP script uses $_COOKIE, this method will feed this SAPI data
     * from the request.
     */
    public List<String[]> getHttpCookieData() {
        return null;
    }

    /**
     * @return Whether or not headers have been sent
     */
    public boolean headersSent() {
        // Default reports headers as not yet sent.
        return false;
    }

    public XAPIArray listResponseHeaders() {
        return null;
    }

    /**
     * By default headers, status and cookies are ignored; override these to reach a real response.
     */
    public void setResponseHeader(String headerName, String headerValue, boolean replace) {

    }

    public void setResponseStatus(int statusCode) {

    }

    public int getResponseStatus() {
        // Returns 0 by default, which is not a valid HTTP status, because nothing here records
        // setResponseStatus.
        return 0;
    }

    /**
     * maxAge, secure and httpOnly are boxed, so they can arrive as null; unboxing them without a
     * check throws NullPointerException.
     */
    public void setCookie(String name, String value,
            Integer maxAge, String path, String domain, Boolean secure, Boolean httpOnly) {
    }

}
