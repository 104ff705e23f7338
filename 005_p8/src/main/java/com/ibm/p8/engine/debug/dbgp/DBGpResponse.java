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
 * Handles outgoing dbgp messages, building the associated xml for each response.
 */
public class DBGpResponse implements DBGpMessageCodes {

    /**
     * Break is capitalised because break is a Java keyword; statusResponse lower-cases the name,
     * so it is sent as "break".
     */
    public enum StatusCodes {
        starting, stopping, stopped, running, Break
    };

    public enum ReasonCodes {
        ok, error, aborted, exception
    };

    private DocumentBuilder builder;
	private Transformer transformer;
    private Document docResponse;
    private Element responseElement;
    /**
     * cmd and txnId stay null when the two-argument constructor is used.
     */
    private String cmd = null;
    private String txnId = null;
    private String responseEncoding;
    private Logger logger;
    private DBGpWireProtocol protocol;
    private boolean errorResponse;
    
    /**
	 * Constructs a response to a dbgp command with the specified command name and transaction id.
	 * 
	 * @param theCmd the command name
	 * @param theTxnId the transaction id
	 */
    public DBGpResponse(String theCmd, String theTxnId, String encoding, DBGpWireProtocol theProtocol) {
        cmd = theCmd;
        txnId = theTxnId;
        responseEncoding = encoding;
        // theProtocol must be non-null, since it is dereferenced here.
        logger = theProtocol.getLogger();
        protocol = theProtocol;
    }

    /**
     * Constructs a response to a dbgp command.     */
    public DBGpResponse(String encoding, DBGpWireProtocol theProtocol) {
        responseEncoding = encoding;
        logger = theProtocol.getLogger();
        protocol = theProtocol;
    }

	/**
	 * Builds a document whose root is init, with no response element. The attribute builders below
	 * write to responseElement, which only newResponse sets.
	 */
	public void sessionInitResponse(String applid, String ideKey, String session, String threadId, String parent,
			String language, String filename) {
		// Resetting the flag lets this new document take one error element.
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
        init.setAttribute("protocol_version", "1.0");
        init.setAttribute("fileuri", DBGpFilenameCodec.getFileURIString(filename, logger));
        docResponse.appendChild(init);
	}

	/**
	 * Must run before any builder that uses responseElement. Each call replaces the previous
	 * document, so earlier content is discarded.
	 */
	public void newResponse() {
		errorResponse = false;
		createXMLComponents();
        docResponse = builder.newDocument();
        responseElement = docResponse.createElement("response");
        responseElement.setAttribute("command", cmd);
        responseElement.setAttribute("transaction_id", txnId);
        docResponse.appendChild(responseElement);
	}

	/**
	 * Creates the objects used to marshal data into an XML document.
	 */
	private void createXMLComponents() {

        // Check if the xml components have already been created
        // The presence of the DocumentBuilder indicates that they have been created already
        if (builder == null) {
            // Get a XML document factory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// The transformer writes the document in the response encoding.
			try {
		        // Create the required objects used for creation responses
				builder = factory.newDocumentBuilder();
	            TransformerFactory tFactory = TransformerFactory.newInstance();
				transformer = tFactory.newTransformer();
				// The transformer is created once per instance, so the encoding fixed here applies
				// to every later response. sendResponse encodes the length prefix with the same
				// encoding.
				transformer.setOutputProperty(OutputKeys.ENCODING, responseEncoding);
			}
			catch (ParserConfigurationException e) {
				if (logger != null) {
				    if ( logger.isLoggable(Level.WARNING) ) {
				        logger.log(Level.WARNING, "Unexpected exception occurred", e);
				    }
				}
			}
			catch (TransformerConfigurationException e) {
			    if (logger != null) {
                    if ( logger.isLoggable(Level.WARNING) ) {
                        logger.log(Level.WARNING, "Unexpected exception occurred", e);
                    }
                }
			}
        }
	}	

    /**
     * Transforms response into an xml document and sent to the client.
     * 
     * @param outputStream  the output stream to write the response to.
     */
     
    public void sendResponse(OutputStream outputStream) 
    	throws IOException, TransformerException, EmptyResponseException {
    byte[] bytesToWrite;
    
    // Frame layout is the decimal byte length, a NUL, the XML bytes, then a NUL. For a 120-byte
    // document this sends "120", 0, the 120 bytes, 0. The length counts only the XML bytes, not
    // either NUL.
    if ( docResponse != null ) {
        // Transform the DOM document into a byte array
        DOMSource source = new DOMSource(docResponse);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(baos);
        transformer.transform(source, result);
        bytesToWrite = baos.toByteArray();
    
    }
    else { bytesToWrite = new byte[0]; }
    
    // A missing or empty document raises EmptyResponseException instead of sending a zero-length
    // frame.
    if (bytesToWrite.length != 0) {            
        // Send it back to the client
        byte[] encodedLength = 
        	Integer.toString(bytesToWrite.length).getBytes(responseEncoding);
        outputStream.write(encodedLength);
        outputStream.write(0);
        outputStream.write(bytesToWrite);
        outputStream.write(0);
        outputStream.flush();
    
    }
    else {
        throw new EmptyResponseException("response for " + cmd + " was empty");
    }
    }

	/**
	 * Builds a status response.
	 */
	public void statusResponse(StatusCodes status, ReasonCodes reason) {
		// Status attribute
        responseElement.setAttribute("status", status.toString().toLowerCase());
        
        // Reason attribute
        responseElement.setAttribute("reason", reason.toString().toLowerCase());
	}

	/**
     * Builds a response to a stack depth request.
	 */
	public void stackDepthResponse(int depth) {
		// Add the stack depth
        responseElement.setAttribute("depth", Integer.toString(depth));
	}

	/**
	 * Builds a response which sets a breakpoint.
	 */
	public void bpSetResponse(int id) {
		// Breakpoint id
        responseElement.setAttribute("id", Integer.toString(id));
	}

	/**
     * Adds a stack trace to a response to a stack get/update request.
     */
	public void addStackFrame(DebugStackFrame stackFrame) {
		Element stack;
        stack = docResponse.createElement("stack");
        stack.setAttribute("where", stackFrame.getMethodName());
        stack.setAttribute("level", Integer.toString(stackFrame.getDepth()));
        stack.setAttribute("type", "file");
        stack.setAttribute("filename", DBGpFilenameCodec.getFileURIString(stackFrame.getFilename(), logger));
        stack.setAttribute("lineno", Integer.toString(stackFrame.getLineNo()));
        responseElement.appendChild(stack);
	}

	/**
     * Adds a property to a response to a property get request.
	 * Also can be used to update a property node with its children.
	 * @param createPropertyElement true if a new property element should be created, false if
	 * existing element of responseElement is to be used.
	 */
    public void addProperty(XAPIDebugProperty property, boolean createPropertyElement, int page) {
        Element propElement;
        // When no new element is created, the property attributes and children are written
        // directly onto the response element.
        if (createPropertyElement) {
            propElement = docResponse.createElement("property");
            responseElement.appendChild(propElement);
        } else {
            propElement = responseElement;
        }

        // The top-level value is truncated only when a new element is created. Children are always
        // truncated, because addChildren passes true.
        createPropertyAttributes( property, propElement, page, 0, createPropertyElement );
    }
    
	private void createPropertyAttributes(
		XAPIDebugProperty property, Element propElement, int page, int depth, boolean restrictData )
	{
		// Property name
        propElement.setAttribute("name", property.getShortName());
        // Property fullname
        propElement.setAttribute("fullname", property.getLongName());
        // Property type
        propElement.setAttribute("type", property.getTypeString());
        
        String clsName = property.getClassName();
        if (clsName != null) {
            propElement.setAttribute("classname", clsName);
        }
        
        // Property facet
        StringBuilder facet = new StringBuilder();
        // The facet is comma-joined, for example the visibility text followed by ",static". It is
        // omitted when there is neither visibility nor static.
        boolean entityAdded = false;
        XAPIDebugVisibility vis = property.getVisibility();
        if (vis != null) {
            facet.append(vis.toString());
            entityAdded = true;
        }
        if (property.isStatic()) {
            if (entityAdded) {
                facet.append(',');
            }
            facet.append("static");
            entityAdded = true;
        }
        if (entityAdded) {
            propElement.setAttribute("facet", facet.toString());
        }
                
        // Property constant
        propElement.setAttribute("constant", property.isConstant() ? "1" : "0");
        
        String xmlData = null;
        byte[] binData = null;
        
        // Is the value binary data
        int maxData = protocol.getMaxData();
        if ( property.isBinaryValue() ) {
            binData = property.getValueAsBinary(responseEncoding);
            int originalLength = binData.length;
            // A maxData of 0 means no limit. With 1000 bytes and maxData 512, the first 512 bytes
            // are sent base64-encoded and size stays 1000.
            if ( restrictData && originalLength > maxData && maxData != 0) {
                byte[] newBinData = new byte[maxData];
                System.arraycopy(binData, 0, newBinData, 0, maxData);
                binData = newBinData;
            }
            xmlData = Base64.encode(binData);

            // binary values are sent base64 encoded
            propElement.setAttribute("encoding", "base64");

			// The size is the byte length of the full value, before truncation.
			propElement.setAttribute("size", Integer.toString(originalLength) );					
        }
        else {
            xmlData = handleStringValue(property, propElement, restrictData, maxData);
        }
        
        // Add the value if it has one
        if (xmlData != null && xmlData.length() != 0) {
            CDATASection section = docResponse.createCDATASection(xmlData);
            propElement.appendChild(section);
        }
        
        // Does the property have children?
        if (property.getNumChildren() > 0 ) {
            // depth counts levels below the top property. With maxDepth 1, the top property's
            // children are added, but grandchildren only get children="1" and numchildren.
            depth++;
            if ( depth <= protocol.getMaxDepth() ) {
                addChildren(property, propElement, page, depth);
            }
            else {
                // has children but the depth exceeds the max depth
                propElement.setAttribute("children", "1");
                int numChildren = property.getNumChildren();
                propElement.setAttribute("numchildren", Integer.toString(numChildren));
            }
        }
        else {
            // No children
            propElement.setAttribute("children", "0");
        }

	}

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
     * Takes the children of a debug property and adds them to the supplied property element.
     * 
     * @param debugProperty   the debug property whose children are being added to the document
     * @param propertyElement the xml document element which will have the properties as children
     */
    private void addChildren(XAPIDebugProperty debugProperty, Element propertyElement, int page, int depth) {
        int numChildren = debugProperty.getNumChildren();
        int maxChildren = protocol.getMaxChildren(); 
        
        // Add an attribute to show the number of children
        propertyElement.setAttribute("numchildren", Integer.toString(numChildren));

        // And flag that there are children
        propertyElement.setAttribute("children", "1");
        
        // Paging attributes appear only when the children do not fit in one page.
        if ( numChildren > maxChildren ) {
            propertyElement.setAttribute("page", Integer.toString(page));
            propertyElement.setAttribute("pagesize", Integer.toString(maxChildren));
        }

        // Create the necessary child property elements
        XAPIDebugProperty[]  children = debugProperty.getChildrenSubset(page*maxChildren, maxChildren);
        for (int i = 0; i < children.length; i++) {
            Element childPropertyElement = docResponse.createElement("property");
            // Nested properties always use page 0 for their own children.
            createPropertyAttributes(children[i], childPropertyElement, 0, depth, true);
            propertyElement.appendChild(childPropertyElement);
        }
    }

    /**
     * Adds a breakpoint at the end of the current response document.
     * 
     * @param type      the breakpoint type
     * @param id        breakpoint id
     * @param filename  name of the file on which breakpoint was set
     * @param line      line number on which breakpoint was set
     */
    public void bpRemoveResponse(String type, int id, String filename, int line) {
        // Appends a breakpoint child; it can be called more than once per response.
        Node breakpointElement = createBPElement(type, id, filename, line);
        responseElement.appendChild(breakpointElement);
    }
    
    /**
     * Creates a breakpoint element with the supplied values.
     * 
     * @param type      the breakpoint type
     * @param id        breakpoint id
     * @param filename  name of the file on which breakpoint was set
     * @param line      line number on which breakpoint was set
     */
    private Node createBPElement( String type, int id, String filename, int line ) {
        Element breakpoint;
        breakpoint = docResponse.createElement("breakpoint");
        breakpoint.setAttribute("type", type);
        breakpoint.setAttribute("id", Integer.toString(id));
        breakpoint.setAttribute("filename", DBGpFilenameCodec.getFileURIString(filename, logger));
        breakpoint.setAttribute("lineno", Integer.toString(line));

        return breakpoint;
    }

    /**
     * Adds an error to a dbgp response element.
     * 
     * @param errorCode the dbgp error code
     */
    public void errorResponse(int errorCode, int appErrorCode) {
        // Only the first error per document is recorded. Later calls are ignored until newResponse
        // or sessionInitResponse resets the flag.
        if ( !errorResponse ) {
            String msgCode = Integer.toString(errorCode);
            String msg = DBGpMessages.getMessage(msgCode);
    
            Element error = this.docResponse.createElement("error");
            error.setAttribute("code", msgCode);
            // An application error code of 0 omits the apperr attribute.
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
    
	public void addContext( String contextName, String contextId ) {
        Element map = docResponse.createElement("context");
        map.setAttribute("name", contextName);
        map.setAttribute("id", contextId);
        responseElement.appendChild(map);
	}

	public void featureGetResponse(String name, String content) {
        // Return information on the feature (its current value)
        responseElement.setAttribute("feature_name", name);
        // A null content reports the feature as unsupported and adds no text.
        responseElement.setAttribute("supported", content != null ? "1" : "0");
        if ( content != null ) {
            responseElement.setTextContent(content);
        }
	}

	public void featureSetResponse(String name, boolean isSuccess) {
        // Return information on the feature set command
        responseElement.setAttribute("feature_name", name);
        responseElement.setAttribute("success", isSuccess ? "1" : "0");
	}

	public void setSuccess(boolean isSuccess) {
        responseElement.setAttribute("success", isSuccess ? "1" : "0");
	}
	
	public boolean isErrorResponse() {
	    return this.errorResponse;
	}
	
	String getCmd() { return this.cmd; }
	String getTxnId() { return this.txnId; }
}
