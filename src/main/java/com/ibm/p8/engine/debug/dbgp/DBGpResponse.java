package com.ibm.p8.engine.debug.dbgp;

import com.ibm.p8.engine.debug.DebugStackFrame;
import com.ibm.p8.utilities.util.Base64;
import com.ibm.phpj.reflection.XAPIDebugProperty;
import com.ibm.phpj.reflection.XAPIDebugVisibility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds one DBGp XML reply. Call newResponse or sessionInitResponse before any add or set method,
 * because those methods write into docResponse and responseElement.
 */
@SuppressWarnings("nls")
public class DBGpResponse implements DBGpMessageCodes {
	
	/**
	 * The builder and transformer are created on first use and then kept for every later response
	 * from this object. The output encoding is fixed when they are created.
	 */
	private DocumentBuilder builder;
	private javax.xml.transform.Transformer transformer;
	private Document docResponse;
    private Element responseElement;
    private String cmd;
    private String txnId;
    private String responseEncoding;
    private Logger logger;
    private DBGpWireProtocol protocol;
    private boolean errorResponse;

    /**
     * Break is capitalized because break is a Java keyword. statusResponse lowercases every
     * constant, so the wire value is still "break".
     */
    public enum StatusCodes
	{
		starting,
		stopping,
		stopped,
		running,
		Break
	};

	public enum ReasonCodes
	{
		ok,
		error,
		aborted,
		exception
	};

	/**
	 * Create a response object that hasn't started to be set up yet. Generally used only for /init
	 * @param encoding The encoding string used when transforming the XML into streamable bytes
	 * @param theProtocol The component which will handle giving the response to the client
	 */
	public DBGpResponse(String encoding, DBGpWireProtocol theProtocol) {
		// No command or transaction id is needed here, because sessionInitResponse builds an init
		// element rather than a response element.
		cmd = null;
		txnId = null;
		responseEncoding = encoding;
		logger = theProtocol.getLogger();
		protocol = theProtocol;
	}
	/**
	 * Construct a new DBGpResponse.
	 * @param theCmd The command being responded to.
	 * @param theTxnId The transaction id from the request
	 * @param encoding The encoding specified to be used by the client
	 * @param theProtocol The component which will handle giving the response to the client
	 * 
	 */
	public DBGpResponse( String theCmd, String theTxnId, String encoding, DBGpWireProtocol theProtocol) {
		cmd = theCmd;
		txnId = theTxnId;
		responseEncoding = encoding;
		logger = theProtocol.getLogger();
		protocol = theProtocol;
    }
    
    /**
     * Create a session init message
     */
    public void sessionInitResponse( String applid, String ideKey, String session, String threadId, String parent, String language, String filename) {
    	// Clearing the flag lets the new document carry its own first error.
    	errorResponse = false;
    	createXMLComponents();
    	docResponse = builder.newDocument();
    	Element init = docResponse.createElement("init");
    	init.setAttribute("appid", applid);
    	init.setAttribute("idekey", ideKey);
    	init.setAttribute("session", session);
    	init.setAttribute("thread", threadId);
    	init.setAttribute("parent", parent);
    	init.setAttribute("language", language);
    	init.setAttribute("protocol_version", "1.0" );
    	init.setAttribute("fileuri", DBGpFilenameCodec.getFileURIString(filename, logger));
    	docResponse.appendChild(init);
    }
    
	/**
	 * Create a new response object
	 */
	public void newResponse() {
		// Each call discards the previous document and resets the error flag, so one object can be
		// reused across commands.
		errorResponse = false;
		createXMLComponents();
		docResponse = builder.newDocument();
        responseElement = docResponse.createElement("response");
        responseElement.setAttribute("command", cmd);
        responseElement.setAttribute("transaction_id", txnId);
        docResponse.appendChild(responseElement);
	}
	
	/**
	 * Create the XML DOM builder and transformer in preparation for creating the response and then 
	 * sending it.  These components are shared across all methods
	 */
	private void createXMLComponents()
	{
		// Creation happens only while builder is null. A configuration failure is only logged, not
		// rethrown.
		if (builder == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
		        builder = factory.newDocumentBuilder();
			    TransformerFactory tFactory = TransformerFactory.newInstance();
				transformer = tFactory.newTransformer();
				// The XML declaration encoding must match the encoding used for the length prefix
				// in sendResponse.
				transformer.setOutputProperty(OutputKeys.ENCODING, responseEncoding);
			} catch (ParserConfigurationException e)
			{
	    		if ( logger != null && logger.isLoggable(Level.WARNING) ) {
	    			logger.log(Level.WARNING, "Unexpected exception occurred", e);
	    		}				
			} catch (TransformerConfigurationException e)
			{
	    		if ( logger != null && logger.isLoggable(Level.WARNING) ) {
	    			logger.log(Level.WARNING, "Unexpected exception occurred", e);
	    		}			
			}	        
		}
	}
	
	/**
	 * Serialize the response into an array of bytes and send the response back to the debugger
	 * via the output stream
	 * @param outputStream The output stream used for sending the response to the Debugger
	 * @throws IOException Thrown if the writing to the output stream encounters problems
	 * @throws TransformerException Thrown if a transform error occurs while transforming the DOM into a stream of bytes
	 * @throws EmptyResponseException Thrown if the response was somehow empty... kind of an unusual case which shouldn't happen
	 */
	public void sendResponse(java.io.OutputStream outputStream) throws IOException, javax.xml.transform.TransformerException, EmptyResponseException
	{
		// DBGp framing is the decimal byte length of the XML, a NUL, the XML bytes, and another
		// NUL. A 120-byte document goes out as "120", 0, the 120 bytes, 0.
		byte[] bytesToWrite;
    	if ( docResponse != null )
    	{
    	    DOMSource source = new DOMSource(docResponse);
    	    // writing data to byte array is both fine and easier than using PipedOutputStream
    	    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
   	    	StreamResult result = new StreamResult(baos);
    	    transformer.transform(source, result);
    	    // The length is taken from the encoded bytes, not from the character count, so
    	    // multi-byte characters are counted correctly.
    	    bytesToWrite = baos.toByteArray();
    	}
    	else
    	{
    		// Erroneous case, nothing to send
    		bytesToWrite = new byte[0];
    	}
    	
    	// Debugger expects the length of the response, followed by a null byte, the data and another null byte
    	if ( bytesToWrite.length != 0 )
    	{
	    	byte[] encodedLength = Integer.toString(bytesToWrite.length).getBytes(responseEncoding);
	    	
	    	outputStream.write(encodedLength);
	    	outputStream.write((byte)0);
	    	outputStream.write(bytesToWrite);
	    	outputStream.write((byte)0);
	    	// Flushing makes the whole packet reach the debugger now, instead of waiting in a
	    	// buffer.
	    	outputStream.flush();
    	}
    	else
    	{
    		// Nothing is written to the stream when there is no document.
    		throw new EmptyResponseException("response for "+cmd+" was empty");
    	}
	}

	/**
	 * Add status and reason attributes to the response
	 * @param status The current execution status
	 * @param reason The reason why the continuation or breakpoint was set.  Will generally be ok
	 */
	public void statusResponse(StatusCodes status, ReasonCodes reason) {
		// Enum names become lowercase attribute values, for example running becomes "running".
		responseElement.setAttribute("status", status.toString().toLowerCase());
		responseElement.setAttribute("reason", reason.toString().toLowerCase());
	}

	/**
	 * Add stack_depth response
	 * @param depth The call stack depth.
	 */
	public void stackDepthResponse(int depth) {
		responseElement.setAttribute("depth", Integer.toString(depth));
	}

	/**
	 * Add the breakpoint set response
	 * @param id The assigned id of the breakpoint set
	 */
	public void bpSetResponse(int id) {
		responseElement.setAttribute("id", Integer.toString(id));
	}

	/**
	 * Adds a stack frame element
	 * @param stackFrame The top stack frame
	 */
	public void addStackFrame(DebugStackFrame stackFrame) {
		Element stack = docResponse.createElement("stack");
		stack.setAttribute("where", stackFrame.getMethodName());
		stack.setAttribute("level", Integer.toString(stackFrame.getDepth()));
		stack.setAttribute("type", "file");
		stack.setAttribute("filename", DBGpFilenameCodec.getFileURIString(stackFrame.getFilename(), logger));
		stack.setAttribute("lineno", Integer.toString(stackFrame.getLineNo()));
		responseElement.appendChild(stack);
	}

	/**
	 * Add a property element, this version also adds a property element 
	 * @param property
	 * @param createPropertyElement Create a parent property element container, only should be used for a property_get 
	 */
	public void addProperty( XAPIDebugProperty property, boolean createPropertyElement, int page ) {
		
		// With createPropertyElement the data goes into a child property element, as property_get
		// needs. Otherwise the attributes and data go directly on the response element.
		Element propElement;
		if ( createPropertyElement )
		{
			propElement = docResponse.createElement("property");
			responseElement.appendChild(propElement);
		}
		else
		{
			propElement = responseElement;
		}
		// property element pre-created, now create the details of the property
		createPropertyAttributes(property, propElement, page, 0, createPropertyElement);
	}
	
	/**
	 * Populate a property element, this is used for children too.  Note that recursion will occur here
	 * if there are multiple levels of children.
	 * @param property The property to create
	 * @param propElement The element to be populated
	 * @param depth The current recursion depth level of the structure 
	 */
	private void createPropertyAttributes( XAPIDebugProperty property, Element propElement, int page, int depth, boolean restrictData ) {
		
		propElement.setAttribute("name", property.getShortName());
		propElement.setAttribute("fullname", property.getLongName());
		propElement.setAttribute("type", property.getTypeString());
		String clsName = property.getClassName();
		if ( clsName != null ) {
			propElement.setAttribute("classname", clsName);
		}
		// facet is the visibility text, then ",static" when static, and the attribute is omitted
		// when neither applies.
		StringBuilder facet = new StringBuilder();
		boolean entityAdded = false;
		XAPIDebugVisibility vis = property.getVisibility();
		if ( vis != null ) {
			facet.append(vis.toString());
			entityAdded = true;
		}
		if (property.isStatic()) {
			if ( entityAdded ) {
				facet.append(',');
			}
			facet.append("static");
			entityAdded = true;
		}
		if ( entityAdded ) {
			propElement.setAttribute("facet", facet.toString());
		}
		propElement.setAttribute("constant", property.isConstant() ? "1" : "0");
		String xmlData = "";
		if (property.isBinaryValue()) {
			byte[] binData = property.getValueAsBinary(responseEncoding);
			int originalLength = binData.length;
			int maxData = protocol.getMaxData();		
			// A maxData of 0 means no limit. The size attribute still reports the untruncated
			// length, so 5000 bytes with maxData 1024 encodes 1024 bytes and sends size="5000".
			if ( restrictData && binData.length > maxData && maxData != 0) {
				byte[] newBinData = new byte[maxData];
				// encode only the max amount of data requested by the debugger
				System.arraycopy(binData, 0, newBinData, 0, maxData);
				binData = newBinData;
			} 
			xmlData = Base64.encode(binData);
			propElement.setAttribute("encoding", "base64");
			propElement.setAttribute("size", Integer.toString(originalLength));	
		}
		else {
			xmlData = handleStringValue(property, propElement, restrictData, protocol.getMaxData());
		}
		// Null or empty values add no CDATA section.
		if ( xmlData != null && xmlData.length() != 0 ) {
			CDATASection section = docResponse.createCDATASection(xmlData);
			propElement.appendChild(section);
		}
		
		// If we have children, we need to add all of them into the hierarchy too
		if ( property.getNumChildren() > 0 ) {
			// Add the children unless we've nested too far
			depth += 1;
			// depth is incremented before the comparison, so the top property's children are depth
			// 1. With maxDepth 1 they are listed, but their own children are only counted. With
			// maxDepth 0 the top property only reports numchildren.
			if ( depth <= protocol.getMaxDepth() ) {
				addChildren(property, propElement, page, depth);				
			} else {
				// We stopped drilling, but there's still children in excess of what we care about.  Indicate that by setting 
				// the "children" attribute and the "numchildren" attribute
				propElement.setAttribute("children", "1");
				int numChildren = property.getNumChildren();
				propElement.setAttribute("numchildren", Integer.toString(numChildren));
			}
		}
		else {
			// Leaf properties state children="0" explicitly.
			propElement.setAttribute("children", "0");
		}

		
	}

	/**
	 * String values are sent base64 encoded, with their size in bytes; other values as plain text.
	 * @return the text to put in the property element
	 */
	private String handleStringValue(
		XAPIDebugProperty property, Element propElement, boolean restrictData, int maxData ) 
	{
		String xmlData = null;
		String value = property.getValueAsString();

		// Property size - extension (defined in xml)
		if ( property.getTypeString().equals("string") ) {
			
			// the size is the encoded byte length of the whole string
			int originalLength = 0;
			byte[] binToSendBack = null;
			if ( value != null ) {
				
				String strToSendBack = value;
				String strRemaining = null;
				// Truncation here counts chars, not bytes. With maxData 4 and a 10-char value, 4
				// chars are sent.
				if ( restrictData && value.length() > maxData && maxData != 0) {
					strToSendBack = value.substring(0, maxData);
					strRemaining = value.substring(maxData);
				}


				try {
					binToSendBack = strToSendBack.getBytes(responseEncoding);
					originalLength = binToSendBack.length;
					// size is the byte length of the whole string: the sent part plus the
					// remainder, both in responseEncoding.
					if ( strRemaining != null ) {
						originalLength += strRemaining.getBytes(responseEncoding).length;
					}
				} catch (UnsupportedEncodingException e) {                
					// Fall back to the platform default encoding
					binToSendBack = strToSendBack.getBytes();
					originalLength = binToSendBack.length;
					if ( strRemaining != null ) {
						originalLength += strRemaining.getBytes().length;
					}
				} 
				xmlData = Base64.encode(binToSendBack);

				// as required by dbgp protocol                         
				propElement.setAttribute("encoding", "base64");            	
			}
			// A null string value gets size 0 and no encoding attribute.
			propElement.setAttribute("size", Integer.toString(originalLength) );

		}
		else {
			
			// Values of types other than string are sent as plain text, not base64.
			xmlData = value;
		}
		
		return xmlData;
	}
	
	/**
	 * Add the children elements inside of the elements
	 * @param debugProperty The root property from which children are being added
	 * @param propertyElement the propertyElement which will have the children added to it
	 */
	private void addChildren( XAPIDebugProperty debugProperty, Element propertyElement, int page, int depth ) {
		int numChildren = debugProperty.getNumChildren();
		int maxChildren = protocol.getMaxChildren();
		propertyElement.setAttribute("numchildren", Integer.toString(numChildren) );
		propertyElement.setAttribute("children", "1");
		
		// add page and pagesize, but only when the number of children is greater than the page size
		if ( 	numChildren > maxChildren ) {
			propertyElement.setAttribute("page", Integer.toString(page));
			propertyElement.setAttribute("pagesize", Integer.toString(maxChildren));
		}
		
		// Turn the children into elements
		XAPIDebugProperty children[] = debugProperty.getChildrenSubset(page*maxChildren, maxChildren);
		for (int i=0;i<children.length;i++ ) {
			Element childPropertyElement = docResponse.createElement("property");
			// Nested children are always taken from page 0, and their binary data is always
			// limited by maxData.
			createPropertyAttributes(children[i], childPropertyElement, 0, depth, true);
			propertyElement.appendChild(childPropertyElement);
		}				
	}
	
	/**
	 * Add the breakpoint removed
	 * @param type The breakpoint type as a string
	 * @param id The id of the breakpoint
	 * @param filename The filename
	 * @param line The line number
	 */
	public void bpRemoveResponse(String type, int id,  String filename, int line) {
        responseElement.appendChild(createBPElement(type, id, filename, line));
	}

	/**
	 * Create a breakpoint element
	 * @param type The breakpoint type as a string
	 * @param id The breakpoint id
	 * @param filename The filename
	 * @param line The line number
	 */
	private Node createBPElement(String type, int id, String filename, int line) {
		Element breakpoint = docResponse.createElement("breakpoint");
		breakpoint.setAttribute("type", type);
		breakpoint.setAttribute("id", Integer.toString(id));
		breakpoint.setAttribute("filename", DBGpFilenameCodec.getFileURIString(filename, logger));
		breakpoint.setAttribute("lineno", Integer.toString(line));
		return breakpoint;
	}

	/**
	 * Add an error response to the stream.  For simplicity, if an error response has already been issued,
	 * the additional errors will be ignored.  The RFC states that 1 error appropriately describes the
	 * response.  If multiple errors are sent back in 1 response, the IDE may ignore them.
	 * @param errorCode The top level error (the one we will report to the debugger)
	 * @param appErrorCode The lower level error associated with the problem.
	 */
	public void errorResponse( int errorCode, int appErrorCode ) {
		
		// Only the first error per response is recorded. Later calls are ignored until newResponse
		// or sessionInitResponse clears the flag.
		if ( !errorResponse ) {
			String msgCode = Integer.toString(errorCode);
			String msg = DBGpMessages.getMessage(msgCode);
			Element error = docResponse.createElement("error");
			error.setAttribute("code", msgCode);
			// An appErrorCode of 0 means there is none, so apperr is omitted.
			if ( appErrorCode != 0 ) {
				error.setAttribute("apperr", Integer.toString(appErrorCode));
			}
			Element messageElement = docResponse.createElement("message");
			CDATASection section = docResponse.createCDATASection(msg);
			messageElement.appendChild(section);
			
			error.appendChild(messageElement);
			responseElement.appendChild(error);
			errorResponse = true;
		}
	}

	/**
	 * Add a context element
	 * @param contextName
	 * @param contextId
	 */
	public void addContext(String contextName, String contextId) {
		Element map = docResponse.createElement("context");
		map.setAttribute("name", contextName);
		map.setAttribute("id", contextId);
		responseElement.appendChild(map);
	}
	
	/**
	 * Issue a feature_get element response.  The content should be null if the feature is not supported
	 * @param name The feature name
	 * @param content The content of the node
	 */
	public void featureGetResponse( String name, String content ) {
		responseElement.setAttribute("feature_name", name);
		// A null content reports the feature as unsupported.
		responseElement.setAttribute("supported", content != null ? "1" : "0");
		if ( content != null ) {
			// setTextContent replaces any child nodes already under the response element.
			responseElement.setTextContent(content);
		}
	}
	
	/**
	 * Issue a feature_set response
	 * @param name The feature name
	 * @param isSuccess true if the feature set was successful
	 */
	public void featureSetResponse( String name, boolean isSuccess ) {
		responseElement.setAttribute("feature_name", name);
		responseElement.setAttribute("success", isSuccess ? "1" : "0");
	}
	
	/**
	 * Sets a success element
	 * @param isSuccess
	 */
	public void setSuccess(boolean isSuccess) {
		responseElement.setAttribute("success", isSuccess ? "1" : "0");
	}
	
	/**
	 * Return whether a response error has been issued since the last response was created.
	 * @return true/false
	 */
	public boolean isErrorResponse() {
		return errorResponse;
	}
	
	/**
	 * Return the command associated with the response
	 * @return The command being responded to
	 */
	String getCmd() {
		return cmd;		
	}
	
	/**
	 * Return the transaction id associated with the response
	 * @return The transaction currently in play
	 */
	String getTxnId() {
		return txnId;
	}
}
