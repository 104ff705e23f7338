/*
 * Stand-in for com.ibm.cics.server.HttpRequest of the CICS host library (JCICS), written for this
 * project: the web request of the current task, as the host made it (method, path and query,
 * headers, body) for a client on this machine. getHttpRequestInstance outside a web task gives a
 * request whose calls raise InvalidRequestException (RESP2 1).
 * Form fields are the query string's for GET and HEAD, else the body's when it is
 * application/x-www-form-urlencoded (multipart bodies are not parsed).
 */
package com.ibm.cics.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {

    private static final String LOCAL_ADDRESS = "127.0.0.1";
    private static final String LOCAL_NAME = "localhost";
    /** Name of the stand-in's TCPIPSERVICE and URIMAP. */
    private static final String RESOURCE_NAME = "STANDIN";

    private final String method;
    private final String path;
    private final String queryString;
    private final List<String[]> headers;
    private final byte[] body;

    private String hostCodePage;
    private String characterset;
    private boolean serverConvert;
    private boolean truncate;
    private int maxLength;

    private List<FormField> formBrowse;
    private int formBrowsePosition;
    private int headerBrowsePosition = -1;

    private HttpRequest() {
        this(null, "", new ArrayList<String[]>(), new byte[0]);
    }

    /**
     * @param uri the path, with the query string after a '?'
     * @param headers each {name, value}, in order
     */
    public HttpRequest(String method, String uri, List<String[]> headers, byte[] body) {
        int query = uri.indexOf('?');
        this.method = method;
        this.path = (query < 0) ? uri : uri.substring(0, query);
        this.queryString = (query < 0) ? "" : uri.substring(query + 1);
        this.headers = headers;
        this.body = body;
    }

    public static HttpRequest getHttpRequestInstance() {
        Task task = Task.getTask();
        HttpRequest request = (task == null) ? null : task.getHttpRequest();
        return (request != null) ? request : new HttpRequest();
    }

    private void check() throws InvalidRequestException {
        if (method == null) {
            throw new InvalidRequestException("The task has no web request", 1);
        }
    }

    /** The stand-in keeps no JVM state to tidy. */
    public final void drive_ibmJVMTidyUp() {
    }

    public void endBrowseFormField() throws InvalidRequestException {
        check();
        formBrowse = null;
    }

    public void endBrowseHeader() throws InvalidRequestException {
        check();
        headerBrowsePosition = -1;
    }

    /** @return 0: the stand-in serves no authentication scheme */
    public int getAuthenticate() throws InvalidRequestException {
        check();
        return 0;
    }

    /** @return the character set set for the body, null when none is set */
    public String getBodyCharset() throws InvalidRequestException {
        check();
        return characterset;
    }

    /** @return null: the stand-in serves no SSL, so there is no client certificate */
    public CertificateInfo getCertificateInfo() throws InvalidRequestException {
        check();
        return null;
    }

    public CertificateInfo getCertificateInfo(int ownerIssuer) throws InvalidRequestException {
        return getCertificateInfo();
    }

    public String getClientAddress() throws InvalidRequestException {
        check();
        return LOCAL_ADDRESS;
    }

    public byte[] getClientHostAddress() throws InvalidRequestException {
        check();
        return new byte[] {127, 0, 0, 1};
    }

    public String getClientHostName() throws InvalidRequestException {
        check();
        return LOCAL_NAME;
    }

    /**
     * The body as received (cut to the maximum length when truncating), converted to the host
     * code page when server conversion is set with one.
     */
    public byte[] getContent() throws InvalidRequestException, RecordNotFoundException, NonHttpDataException {
        check();
        if (serverConvert && hostCodePage != null) {
            return getContent(hostCodePage, characterset);
        }
        return received();
    }

    /** RESP2 2: a code page is not known. */
    public byte[] getContent(String hostCodePage, String characterset)
            throws InvalidRequestException, RecordNotFoundException, NonHttpDataException {
        check();
        try {
            return new String(received(), bodyCharset(characterset)).getBytes(hostCodePage);
        } catch (UnsupportedEncodingException e) {
            throw new InvalidRequestException("Code page not known: " + e.getMessage(), 2);
        }
    }

    /** Puts the body, as text in the character set, into a container of the task's channel. */
    public Container getContentAsContainer(String toContainer, String characterset)
            throws InvalidRequestException, RecordNotFoundException, ChannelErrorException, ContainerErrorException {
        Container container = contentContainer(toContainer);
        try {
            container.put(new String(received(), bodyCharset(characterset)));
        } catch (UnsupportedEncodingException e) {
            throw new InvalidRequestException("Code page not known: " + e.getMessage(), 2);
        }
        return container;
    }

    /** Puts the body's bytes into a container of the task's channel. */
    public Container getContentAsContainer(String toContainer)
            throws InvalidRequestException, RecordNotFoundException, ChannelErrorException, ContainerErrorException {
        Container container = contentContainer(toContainer);
        container.put(received());
        return container;
    }

    /** RESP2 1 (ChannelErrorException): the task has no channel. */
    private Container contentContainer(String toContainer)
            throws InvalidRequestException, ChannelErrorException, ContainerErrorException {
        check();
        Task task = Task.getTask();
        if (task == null || task.getCurrentChannel() == null) {
            throw new ChannelErrorException("The task has no channel", 1);
        }
        return task.getCurrentChannel().createContainer(toContainer);
    }

    /** @return the first value of the form field, null when there is none */
    public String getFormField(String formField, String hostCodePage, String characterset)
            throws InvalidRequestException {
        check();
        for (FormField field : formFields(characterset)) {
            if (field.getName().equals(formField)) {
                return field.getValue();
            }
        }
        return null;
    }

    public String getFormField(String formField) throws InvalidRequestException {
        return getFormField(formField, null, characterset);
    }

    /** @return the form field's value in the host code page (else the default), null when absent */
    public byte[] getFormFieldData(String formField, String hostCodePage, String characterset)
            throws InvalidRequestException {
        String value = getFormField(formField, hostCodePage, characterset);
        try {
            return (value == null) ? null : (hostCodePage == null) ? value.getBytes() : value.getBytes(hostCodePage);
        } catch (UnsupportedEncodingException e) {
            throw new InvalidRequestException("Code page not known: " + e.getMessage(), 2);
        }
    }

    public byte[] getFormFieldData(String formField) throws InvalidRequestException {
        return getFormFieldData(formField, hostCodePage, characterset);
    }

    /** @return the first value of the header (name matched ignoring case), null when absent */
    public String getHeader(String header) throws InvalidRequestException {
        check();
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(header)) {
                return h[1];
            }
        }
        return null;
    }

    /** @return the host of the Host header, else the local host name */
    public String getHost() throws InvalidRequestException {
        String host = getHeader("Host");
        if (host == null) {
            return LOCAL_NAME;
        }
        int colon = host.lastIndexOf(':');
        return (colon < 0) ? host : host.substring(0, colon);
    }

    public String getHttpMethod() throws InvalidRequestException {
        check();
        return method;
    }

    public String getHttpVersion() throws InvalidRequestException {
        check();
        return "HTTP/1.1";
    }

    public int getMaxDataLen() throws InvalidRequestException {
        check();
        return maxLength;
    }

    /** @return the Content-Type without its parameters, null when the request has none */
    public String getMediaType() throws InvalidRequestException {
        String contentType = getHeader("Content-Type");
        return (contentType == null) ? null : contentType.split(";")[0].trim();
    }

    /** RESP2 3: no form-field browse is started. */
    public FormField getNextFormField() throws InvalidRequestException, EndOfFileException {
        check();
        if (formBrowse == null) {
            throw new InvalidRequestException("No form field browse started", 3);
        }
        if (formBrowsePosition >= formBrowse.size()) {
            throw new EndOfFileException("No more form fields", 0);
        }
        return formBrowse.get(formBrowsePosition++);
    }

    /** RESP2 3: no header browse is started. */
    public HttpHeader getNextHeader() throws InvalidRequestException, EndOfFileException {
        check();
        if (headerBrowsePosition < 0) {
            throw new InvalidRequestException("No header browse started", 3);
        }
        if (headerBrowsePosition >= headers.size()) {
            throw new EndOfFileException("No more headers", 0);
        }
        String[] header = headers.get(headerBrowsePosition++);
        return new HttpHeader(header[0], header[1]);
    }

    public String getPath() throws InvalidRequestException {
        check();
        return path;
    }

    /** @return the port of the Host header, else 80 */
    public int getPortNumber() throws InvalidRequestException {
        String host = getHeader("Host");
        int colon = (host == null) ? -1 : host.lastIndexOf(':');
        return (colon < 0) ? 80 : Integer.parseInt(host.substring(colon + 1));
    }

    /** @return 0: the stand-in serves no SSL */
    public int getPrivacy() throws InvalidRequestException {
        check();
        return 0;
    }

    /** @return the query string, empty when the request has none */
    public String getQueryString() throws InvalidRequestException {
        check();
        return queryString;
    }

    public String getRequestType() throws InvalidRequestException {
        check();
        return "HTTP";
    }

    public String getScheme() throws InvalidRequestException {
        check();
        return "http";
    }

    public String getServerAddress() throws InvalidRequestException {
        check();
        return LOCAL_ADDRESS;
    }

    public byte[] getServerHostAddress() throws InvalidRequestException {
        check();
        return new byte[] {127, 0, 0, 1};
    }

    public String getServerHostName() throws InvalidRequestException {
        check();
        return LOCAL_NAME;
    }

    public String getTcpipService() throws InvalidRequestException {
        check();
        return RESOURCE_NAME;
    }

    public String getUrimap() throws InvalidRequestException {
        check();
        return RESOURCE_NAME;
    }

    /** A body longer than the maximum length is cut when truncating, else received in parts. */
    public boolean isBodyComplete() {
        return !isBodyTruncated() && !isBodyPartial();
    }

    public boolean isBodyPartial() {
        return !truncate && maxLength > 0 && body.length > maxLength;
    }

    public boolean isBodyTruncated() {
        return truncate && maxLength > 0 && body.length > maxLength;
    }

    public boolean isClientAuth() throws InvalidRequestException {
        check();
        return false;
    }

    public boolean isDataHttp() throws InvalidRequestException {
        check();
        return true;
    }

    public boolean isSchemeHttp() throws InvalidRequestException {
        check();
        return true;
    }

    public boolean isSchemeHttps() throws InvalidRequestException {
        check();
        return false;
    }

    public boolean isSSL() throws InvalidRequestException {
        check();
        return false;
    }

    public void setCharacterset(String characterset) {
        this.characterset = characterset;
    }

    /** The client's code page is the body's character set. */
    public void setClientCodePage(String characterset) {
        this.characterset = characterset;
    }

    public void setHostCodePage(String hostCodePage) {
        this.hostCodePage = hostCodePage;
    }

    /** RESP2 1: the length is negative (0 means no limit). */
    public void setMaxLength(int maxLength) throws LengthErrorException {
        if (maxLength < 0) {
            throw new LengthErrorException("Maximum length not valid: " + maxLength, 1);
        }
        this.maxLength = maxLength;
    }

    public void setNoServerConvert() {
        serverConvert = false;
    }

    public void setNoTruncate() {
        truncate = false;
    }

    public void setServerConvert() {
        serverConvert = true;
    }

    public void setTruncate() {
        truncate = true;
    }

    /** RESP2 4: a browse is already started. */
    public void startBrowseFormField() throws InvalidRequestException, RecordNotFoundException, LogicException {
        startBrowseFormField(null, hostCodePage, characterset);
    }

    /**
     * Starts at the first field of the name (all fields when null). RESP2 1 (RecordNotFound): no
     * field has the name.
     */
    public void startBrowseFormField(String formField, String hostCodePage, String characterset)
            throws InvalidRequestException, RecordNotFoundException, LogicException {
        check();
        if (formBrowse != null) {
            throw new LogicException("A form field browse is already started", 4);
        }
        List<FormField> fields = formFields(characterset);
        int start = 0;
        while (formField != null && start < fields.size() && !fields.get(start).getName().equals(formField)) {
            start++;
        }
        if (start == fields.size() && formField != null) {
            throw new RecordNotFoundException("No form field " + formField, 1);
        }
        formBrowse = fields;
        formBrowsePosition = start;
    }

    public void startBrowseFormField(String formField)
            throws InvalidRequestException, RecordNotFoundException, LogicException {
        startBrowseFormField(formField, hostCodePage, characterset);
    }

    public void startBrowseHeader() throws InvalidRequestException, RecordNotFoundException, LogicException {
        check();
        if (headerBrowsePosition >= 0) {
            throw new LogicException("A header browse is already started", 4);
        }
        headerBrowsePosition = 0;
    }

    public String toString() {
        return method + " " + path + (queryString.length() > 0 ? "?" + queryString : "");
    }

    private byte[] received() {
        if (truncate && maxLength > 0 && body.length > maxLength) {
            byte[] cut = new byte[maxLength];
            System.arraycopy(body, 0, cut, 0, maxLength);
            return cut;
        }
        return body;
    }

    /** The character set given, else the Content-Type's charset, else ISO-8859-1. */
    private String bodyCharset(String given) throws InvalidRequestException {
        if (given != null) {
            return given;
        }
        String contentType = getHeader("Content-Type");
        if (contentType != null) {
            for (String parameter : contentType.split(";")) {
                if (parameter.trim().toLowerCase().startsWith("charset=")) {
                    return parameter.trim().substring("charset=".length());
                }
            }
        }
        return "ISO-8859-1";
    }

    /** The form fields, URL-decoded in the character set (UTF-8 when none is given). */
    private List<FormField> formFields(String characterset) throws InvalidRequestException {
        String data;
        if ("GET".equals(method) || "HEAD".equals(method)) {
            data = queryString;
        } else {
            String mediaType = getMediaType();
            data = "application/x-www-form-urlencoded".equalsIgnoreCase(mediaType) ? new String(received(), StandardCharsets.ISO_8859_1) : "";
        }
        String charset = (characterset == null) ? "UTF-8" : characterset;
        List<FormField> fields = new ArrayList<FormField>();
        try {
            for (String pair : data.split("&")) {
                if (pair.length() > 0) {
                    String[] nameValue = pair.split("=", 2);
                    fields.add(new FormField(URLDecoder.decode(nameValue[0], charset),
                            (nameValue.length > 1) ? URLDecoder.decode(nameValue[1], charset) : ""));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new InvalidRequestException("Code page not known: " + e.getMessage(), 2);
        }
        return fields;
    }
}
