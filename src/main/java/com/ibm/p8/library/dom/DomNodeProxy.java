/*
 * Exposes a W3C DOM Node to PHP scripts as the DOMNode class. Property reads and writes arrive
 * through onGetField and onSetField, and method calls arrive at onInvokeMethod, which dispatches
 * by name to one handler per method. Each entry point first pulls the wrapped org.w3c.dom.Node out
 * of the script object through DomUtils, and a missing node raises an invalid-state DOM error.
 * Handlers validate arguments, call the matching DOM operation, wrap any returned node in a script
 * object and store the result on the RuntimeContext. C14N and C14NFile share canonicalization,
 * which selects nodes with an XPath query, filters them through MyNodeList and serializes them
 * with an Apache XML Security canonicalizer.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Registered under the PHP class name DOMNode, so field access, cloning and method invocation on
 * such script objects reach the callbacks below.
 */
@XAPIClass(name=DomNodeProxy.PHP_CLASSNAME)
public class DomNodeProxy extends XAPIObjectCallbacks2BaseImpl implements
		XAPIObjectCallbacks2 {

	private Logger logger;

	/**
	 * Used as the class insert in the debug log records written by onSetField.
	 */
	private static final String CLASS_NAME = DomNodeProxy.class.getCanonicalName();
	
	/**
	 * Also serves as the hint class for node arguments and as the first insert of the warnings
	 * raised here.
	 */
	public static final String PHP_CLASSNAME = "DOMNode";
	
	/**
	 * Property names matched by getField and onSetField; a name not listed here reads as null and
	 * is ignored on write.
	 */
	public static final String NODE_NAME_FIELD_NAME = "nodeName";
	public static final String NODE_VALUE_FIELD_NAME = "nodeValue";
	public static final String NODE_TYPE_FIELD_NAME = "nodeType";
	public static final String PARENT_NODE_FIELD_NAME = "parentNode";
	public static final String CHILD_NODES_FIELD_NAME = "childNodes";
	public static final String FIRST_CHILD_FIELD_NAME = "firstChild";
	public static final String LAST_CHILD_FIELD_NAME = "lastChild";
	public static final String PREVIOUS_SIBLING_FIELD_NAME = "previousSibling";
	public static final String NEXT_SIBLING_FIELD_NAME = "nextSibling";
	public static final String ATTRIBUTES_FIELD_NAME = "attributes";
	public static final String OWNER_DOCUMENT_FIELD_NAME = "ownerDocument";
	public static final String NAMESPACE_URI_FIELD_NAME = "namespaceURI";
	public static final String PREFIX_FIELD_NAME = "prefix";
	public static final String LOCAL_NAME_FIELD_NAME = "localName";
	public static final String BASE_URI_FIELD_NAME = "baseURI";
	public static final String TEXT_CONTENT_FIELD_NAME = "textContent";

	/**
	 * Fetched once here and used to build script wrappers for DOM nodes and node lists.
	 */
	private final RuntimeServices runtimeServices;
	private final ObjectClassService objectClassService;

	/**
	 * Property values are computed from the wrapped node on each read by getField, not taken from
	 * these fields.
	 */
	public String nodeName;
	public String nodeValue;
	public int nodeType;
	public Node parentNode;
	public NodeList childNodes;
	public Node firstChild;
	public Node lastChild;
	public Node previousSibling;
	public Node nextSibling;
	public NamedNodeMap attributes;
	public Document ownerDocument;
	public String namespaceURI;
	public String prefix;
	public String localName;
	public String baseURI;
	public String textContent;

	/**
	 * Converts string property values into the owning document's encoding in onGetField.
	 */
	private DomEncoder domEncoder;


	/**
	 * Package-private, so instances are built inside this package; every service and the logger
	 * come from the given RuntimeServices.
	 */
	DomNodeProxy(RuntimeServices runtimeServices, DomEncoder domEncoder) {
		
		this.runtimeServices = runtimeServices;
		this.objectClassService = runtimeServices.getObjectClassService();
		this.domEncoder = domEncoder;

		logger = runtimeServices.getLoggingService().getLogger();
	}

	
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone,
			boolean requireWritable) {
		
		// The native object may be null, which getField reports as an invalid-state error and
		// answers with null.
		Node node = (Node) DomUtils.getNativeObject(objectInstance);
		Object fieldValue;
		
		fieldValue = getField(objectInstance, fieldName, node);
		
		// Only string results are re-encoded; nodes, node lists, numbers and null pass through
		// unchanged.
		if(fieldValue instanceof String){
			
			Document document = node.getOwnerDocument();
			String encoding = domEncoder.getDocumentEncoding(document);
			// A null encoding leaves the DOM string as it is; otherwise the value is converted
			// through DomEncoder using the owner document's encoding.
			if(encoding!=null) 
				return domEncoder.encode(encoding, (String) fieldValue);
			}
		
		return fieldValue;
	}

	

	/**
	 * Get the value of the DOM node field.
	 */
	private Object getField(XAPIObject objectInstance, String fieldName, Node node){
		// If there is no node value then don't bother... 
		try {

			// The error is raised on the runtime and null is still returned, so the caller gets no
			// value.
			if (node == null){
				DomException.throwInvalidStateError(runtimeServices);
				return null;
			}

			Object nativeObject = null;

			if (NODE_NAME_FIELD_NAME.equals(fieldName)) {
				nativeObject = node.getNodeName();
				
			}else if (NODE_VALUE_FIELD_NAME.equals(fieldName)) {
				// Non-fragment nodes report their text content here, so an element's nodeValue is
				// the concatenated text of its descendants, while a fragment keeps the DOM
				// nodeValue, which the DOM defines as null.
				if (node instanceof DocumentFragment) {
					nativeObject = node.getNodeValue();
				} else {
					nativeObject = node.getTextContent();
				}				
			}else if (NODE_TYPE_FIELD_NAME.equals(fieldName)) {
				nativeObject = node.getNodeType();
				
			}else if (PARENT_NODE_FIELD_NAME.equals(fieldName)) {
				// Attributes have no DOM parent, so their owner element stands in as the parent
				// node.
				if (node instanceof Attr) {
					nativeObject = ((Attr) node).getOwnerElement();
				} else {
					nativeObject = node.getParentNode();
				}
				
			}else if (CHILD_NODES_FIELD_NAME.equals(fieldName)) {
				// The live child list is wrapped as a DOMNodeList script object instead of being
				// returned raw.
				nativeObject = DomUtils.createDomObject(objectClassService, node.getChildNodes(), "DOMNodeList");
				
			}else if (FIRST_CHILD_FIELD_NAME.equals(fieldName)) {
				nativeObject = node.getFirstChild();
				
			}else if (LAST_CHILD_FIELD_NAME.equals(fieldName)) {
				nativeObject = node.getLastChild();
				
			}else if (PREVIOUS_SIBLING_FIELD_NAME.equals(fieldName)) {
				if (node instanceof Attr) {
					// Attributes have no DOM siblings, so the owner element's attribute map is
					// scanned by index and the entry just before this attribute is returned; the
					// first attribute yields null because prev starts as null. An attribute
					// without an owner element fails inside the try and ends in the catch, giving
					// null.
					Node prev = null;
					int index = 0;
					
					NamedNodeMap nodeMap = ((Attr) node).getOwnerElement().getAttributes();
					Node curr;
					
					// item returns null past the end of the map, which ends the loop; the index is
					// post-incremented in the test, so indexes 0, 1, 2 are read in turn.
					while ((curr = nodeMap.item(index++))!=null) {
						if (curr==node) {
							return prev;
						}
						
						prev = curr;
					}
				
					return null;
				} else {
					nativeObject = node.getPreviousSibling();
				}
				
			}else if (NEXT_SIBLING_FIELD_NAME.equals(fieldName)) {
				if (node instanceof Attr) {
					NamedNodeMap nodeMap = ((Attr) node).getOwnerElement().getAttributes();
					Node curr;
					int index = 0;

					while ((curr = nodeMap.item(index))!=null) {
						if (curr==node) {
							// With attributes at indexes 0, 1 and 2, a match at index 1 returns
							// item(2), and a match at index 2 returns item(3), which is null
							// because it is past the end.
							return nodeMap.item(index+1);
						}
						
						index++;
					}
				
					return null;
				} else {
					nativeObject = node.getNextSibling();
				}
				
			}else if (ATTRIBUTES_FIELD_NAME.equals(fieldName)) {
				nativeObject = node.getAttributes();
				
			}else if (OWNER_DOCUMENT_FIELD_NAME.equals(fieldName)) {
				nativeObject = node.getOwnerDocument();
				
			}else if (NAMESPACE_URI_FIELD_NAME.equals(fieldName)) {
				nativeObject = node.getNamespaceURI();
				
			}else if (PREFIX_FIELD_NAME.equals(fieldName)) {
				Object prefix = node.getPrefix();
				// A missing prefix reads as an empty string rather than null.
				if(prefix == null){
					nativeObject = "";
				}else{
					nativeObject = prefix;
				}
				
				
			}else if (LOCAL_NAME_FIELD_NAME.equals(fieldName)) {
				String localName = node.getLocalName(); 
				// Elements created without namespace support have a null local name, so their node
				// name is used instead; for other node types null stays null.
				if (localName==null && node instanceof Element) {
					nativeObject = node.getNodeName();
				} else {
					nativeObject = node.getLocalName();
				}
				
				
			}else if (BASE_URI_FIELD_NAME.equals(fieldName)) {
				nativeObject = node.getBaseURI();
			
			}else if (TEXT_CONTENT_FIELD_NAME.equals(fieldName)) {
				// The DOM defines textContent of a Document as null, so the document element's
				// text is used instead, and a document with no root element gives an empty string.
				if (node instanceof Document) {
					Node rootNode = ((Document)node).getDocumentElement();
					if (rootNode==null) {
						return "";
					}
					
					nativeObject = rootNode.getTextContent();
				} else {
					nativeObject = node.getTextContent();
				}
				
			}
			
			return (nativeObject == null) ? null : nativeObject;
		
		}catch (Exception exception) {
			return null;
		}
	}

	public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue) {
		
		// The incoming value is converted to a string before the node is checked, so every
		// writable property receives string data.
		String setFieldValue = fieldValue.getString().getString();
		Node node = (Node) DomUtils.getNativeObject(objectInstance);

		try {
			if (node == null)
				DomException.throwInvalidStateError(runtimeServices);
			
			else if (NODE_VALUE_FIELD_NAME.equals(fieldName)){
				// Setting an element's DOM nodeValue has no effect, so writing nodeValue on an
				// element replaces all its children with one text node through setTextContent;
				// other node types set their DOM node value.
				if (node instanceof Element) {
					node.setTextContent(setFieldValue);
				}else{
					node.setNodeValue(setFieldValue);
				}
				
			}else if (PREFIX_FIELD_NAME.equals(fieldName)){
				// setPrefix can throw a DOMException for a prefix the node does not accept; the
				// catch below absorbs it.
				node.setPrefix(setFieldValue);
				
			}else if (TEXT_CONTENT_FIELD_NAME.equals(fieldName)){
				node.setTextContent(setFieldValue);
				
			}
		} catch (Exception e) {
			// Failures such as a DOMException from setPrefix are not reported to the script; they
			// are only logged at debug level under message key 4500, with the exception message,
			// class name and method name as inserts.
			if (logger.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {e.getMessage(), CLASS_NAME, "onSetField"};
				logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
		}
	}

	/**
	 * Check whether this node has a non-null field with the given name.
	 */
	public boolean onIsFieldSet(XAPIObject objectInstance, String fieldName) {
		
		// A property counts as set exactly when reading it returns a non-null value.
		if (onGetField(objectInstance, fieldName)!=null){
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * The clone receives a deep copy of the native node, so later changes to either script
	 * object's tree leave the other untouched; per the DOM the copied node has no parent.
	 */
	@Override
	public XAPIObject onCloneObject(XAPIObject objectInstance) {
		// Clone the XAPIObject
		XAPIObject clonedObject = runtimeServices.getObjectClassService().cloneObject(objectInstance);
		// Set the native object to a clone of the native object of objectInstance
		clonedObject.setNativeObject(((Node)objectInstance.getNativeObject()).cloneNode(true));
		return clonedObject;
	}

	/**
	 * Dispatch is by exact, case-sensitive method name, and a name not listed falls through
	 * without setting a return value. The null-node check runs before any handler, so every
	 * handler can assume a non-null node.
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		
		Node node = (Node) DomUtils.getNativeObject(objectInstance);

		if (node == null){
			DomException.throwInvalidStateError(runtimeServices);
		}	

		else if (methodName.equals("appendChild"))
			appendChild(runtimeContext, node);
		
		else if (methodName.equals("cloneNode"))
			cloneNode(runtimeContext, node);
		
		else if (methodName.equals("getLineNo"))
			getLineNo(runtimeContext, node);
		
		else if (methodName.equals("hasAttributes"))
			hasAttributes(runtimeContext, node);
		
		else if (methodName.equals("hasChildNodes"))
			hasChildNodes(runtimeContext, node);
		
		else if (methodName.equals("insertBefore"))
			insertBefore(runtimeContext, node);
		
		else if (methodName.equals("isDefaultNamespace"))
			isDefaultNamespace(runtimeContext, node);
		
		else if (methodName.equals("isSameNode"))
			isSameNode(runtimeContext, node);
		
		else if (methodName.equals("isSupported"))
			isSupported(runtimeContext, node);
		
		else if (methodName.equals("lookupNamespaceURI"))
			lookupNamespaceURI(runtimeContext, node);
		
		else if (methodName.equals("lookupPrefix"))
			lookupPrefix(runtimeContext, node);
		
		else if (methodName.equals("normalize"))
			normalize(runtimeContext, node);
		
		else if (methodName.equals("removeChild"))
			removeChild(runtimeContext, node);
		
		else if (methodName.equals("replaceChild"))
			replaceChild(runtimeContext, node);
		
		else if (methodName.equals("isEqualNode"))
			isEqualNode(runtimeContext);
		
		else if (methodName.equals("getUserData"))
			getUserData(runtimeContext);
		
		else if (methodName.equals("setUserData"))
			setUserData(runtimeContext);
		
		else if (methodName.equals("getFeature"))
			getFeature(runtimeContext);
		
		else if (methodName.equals("getNodePath"))
			getNodePath(runtimeContext, node);
		
		else if (methodName.equals("C14N"))
			C14N(runtimeContext, node);
		
		else if (methodName.equals("C14NFile"))
			C14NFile(runtimeContext, node);		
	}
	
	
	/**
	 * Raises a DOM.UnsupportedMethod warning and returns null; isEqualNode, getFeature,
	 * getUserData and setUserData all follow this pattern and take no node.
	 */
	@XAPIMethod(name = "isEqualNode")
	@XAPIArguments(
			ArgumentNames = { 
				"arg" }, 	HintClassNames = { 
				PHP_CLASSNAME }, 
			MandatoryArguments = 1, MaximumArguments = 1, 
			StrictChecking = XAPIStrictChecking.NONE, 
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void isEqualNode(RuntimeContext context) {
		runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.UnsupportedMethod", new Object[]{PHP_CLASSNAME, "isEqualNode"});
		XAPIValue result = context.createValue();
		result.setNull();
		context.setReturnValue(result);
	}
	
	
	@XAPIMethod(name = "getFeature")
	@XAPIArguments(
			ArgumentNames = { 
			"feature", 
			"version"}, 
			MandatoryArguments = 2, MaximumArguments = 2,
			StrictChecking = XAPIStrictChecking.NONE, 
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void getFeature(RuntimeContext context) {
		runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.UnsupportedMethod", new Object[]{PHP_CLASSNAME, "getFeature"});
		XAPIValue result = context.createValue();
		result.setNull();
		context.setReturnValue(result);
	}
	

	@XAPIMethod(name="getUserData")
	@XAPIArguments(
			ArgumentNames = { 
		"key" }, 
		MandatoryArguments = 1, MaximumArguments = 1, 
		StrictChecking = XAPIStrictChecking.NONE, 
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void getUserData(RuntimeContext context) {
		runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.UnsupportedMethod", new Object[]{PHP_CLASSNAME, "getUserData"});
		XAPIValue result = context.createValue();
		result.setNull();
		context.setReturnValue(result);
	}
	
	
	@XAPIMethod(name="setUserData")
	@XAPIArguments(
			ArgumentNames = { 
		"key",
		"data",
		"handler"}, 
		MandatoryArguments = 3, MaximumArguments = 3, 
		StrictChecking = XAPIStrictChecking.NONE, 
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void setUserData(RuntimeContext context) {
		runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.UnsupportedMethod", new Object[]{PHP_CLASSNAME, "setUserData"});
		XAPIValue result = context.createValue();
		result.setNull();
		context.setReturnValue(result);
	}
	
	
	@XAPIMethod(name = "getNodePath")
	@XAPIArguments(
	PassSemantics = XAPIPassSemantics.ByValue)
	public void getNodePath(RuntimeContext context, Node node) {
		
		final String ARG_SPEC = "";
		
		if(!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
			return;
		
		// The path is built from the node up to the root by inserting each step at the front;
		// needsSeparation records whether the text already built needs a slash before it.
		StringBuilder resultBuilder = new StringBuilder();

		boolean needsSeparation=false;
		
		while (node!=null) {
			 // Trace for attribute id on element b under root a: "@id" is inserted and the walk
			 // moves to b, then b gives "b/@id", a gives "a/b/@id", and the document adds "/" for
			 // "/a/b/@id".
			 if (node instanceof Attr) {
				 resultBuilder.insert(0, "@" + ((Attr)node).getName());
				 node = ((Attr)node).getOwnerElement();
				 needsSeparation=true;
			 } else if (node instanceof Element) {
				 resultBuilder.insert(0, node.getNodeName() + (needsSeparation?"/":""));
				 node = node.getParentNode();
				 needsSeparation=true;
			 } else if (node instanceof Document) {
				 // A document contributes the leading slash and clears needsSeparation, so the
				 // final prefix step adds nothing more.
				 resultBuilder.insert(0, "/");
				 node = node.getParentNode();
				 needsSeparation=false;
			 } else if (node instanceof DocumentFragment ||
					 node instanceof EntityReference ||
					 node instanceof DocumentType) {
				 // Fragments, entity references and doctypes have no path step of their own and
				 // appear as a question mark.
				 resultBuilder.insert(0, "?" + (needsSeparation?"/":""));
				 node = node.getParentNode();
				 needsSeparation=false;
			 } else if (node instanceof Comment) {
				 resultBuilder.insert(0, "comment()");
				 needsSeparation=true;
				 node = node.getParentNode();
			 } else if (node instanceof ProcessingInstruction) {
				 resultBuilder.insert(0, "processing-instruction('"+((ProcessingInstruction)node).getTarget()+"')");
				 needsSeparation=true;
				 node = node.getParentNode();
			 } else if (node instanceof CharacterData) {
				 resultBuilder.insert(0, "text()");
				 needsSeparation=true;
				 node = node.getParentNode();
			 } else {
				 // Ignore everything else...
				 node = node.getParentNode();
			 }
		}
		
		// Adds a leading slash only when the walk ended on a non-document node: a detached element
		// p first gives "p", then "/p" here.
		resultBuilder.insert(0, needsSeparation?"/":"");
		
		XAPIValue result = context.createValue();
		result.setString(resultBuilder.toString());
		context.setReturnValue(result);
	}
	
	@XAPIMethod(name = "appendChild")
	@XAPIArguments(
			ArgumentNames = { 
			"newChild" }, 
			HintClassNames = { 
			PHP_CLASSNAME }, 
			MandatoryArguments = 1, MaximumArguments = 1, 
			StrictChecking = XAPIStrictChecking.NONE, 
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void appendChild(RuntimeContext context, Node node) {
		
		final String ARG_SPEC = "o";
		final int NEWCHILD_ARG = 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context,
				runtimeServices))
			return;
	
		XAPIValue newChild = context
				.getValueArgument(NEWCHILD_ARG);

		
		XAPIValue result = context.createValue();
		try {
			XAPIObject newChildObject = newChild.getObject();
			Node newChildNode = (Node) DomUtils
					.getDomObject(node, newChildObject);

			// Appending anything but an element or comment to a document redirects it to the
			// document element, so a text node lands inside the root; a document with no root
			// keeps the document itself as the parent.
			Node parentNode = node;

			if (node instanceof Document && !(newChildNode instanceof Element)
					&& !(newChildNode instanceof Comment)){
				Document document = (Document) node;
				parentNode = document.getDocumentElement();
				if (parentNode == null)
					parentNode = node;
			}
			
			Node newNode;
			// Attributes are attached with setAttributeNode, which replaces any attribute of the
			// same name, because appendChild cannot add an attribute as a child.
			if (parentNode instanceof Element && newChildNode instanceof Attr){
				((Element) parentNode).setAttributeNode((Attr) newChildNode);
				newNode = newChildNode;
			}else{
				newNode = parentNode.appendChild(newChildNode);
			}

			// The caller's script object is reused when the DOM returns the same node, keeping
			// object identity for the script; otherwise a new wrapper is created.
			XAPIObject newNodeObj = newChildObject;
			if (newNode != newChildNode)
				newNodeObj = DomUtils.createDomObject(objectClassService,
						newNode);

			result.setObject(newNodeObj);
		}
			
		catch (DOMException e) {
			// A DOMException, such as a hierarchy or wrong-document error, is reported to the
			// script as false rather than raised; finally stores whichever result was set.
			result.setBoolean(false);
		} finally {
			context.setReturnValue(result);
		}
	}
	
	
	
	@XAPIMethod(name = "cloneNode")
	@XAPIArguments(ArgumentNames={ "deep" }, 
	MandatoryArguments=1, MaximumArguments = 1, 
	StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void cloneNode(RuntimeContext context, Node node) {
		
		// The spec makes deep optional even though the annotation declares one mandatory argument;
		// without it a shallow copy is made.
		final String ARG_SPEC = "|b";
		final int DEEP_ARG = 0;
		
		if(!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
			return;
			
		
		boolean deep = false;

		if (context.countArguments()>0) {
			deep = context.getBooleanArgument(DEEP_ARG);
		}
			

		XAPIValue result = context.createValue();
		try {
			Node clonedNode = node.cloneNode(deep);
			XAPIObject clonedNodeObj = DomUtils.createDomObject(
					objectClassService, clonedNode);
			result.setObject(clonedNodeObj);
		} catch (DOMException e) {
			// Unlike appendChild, the DOMException is raised on the runtime here, and false is
			// also stored as the result.
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		} finally {
			context.setReturnValue(result);
		}
	}
	
	
	@XAPIMethod(name = "getLineNo")
	@XAPIArguments(PassSemantics = {})
	public void getLineNo(RuntimeContext context, Node node){
		final String ARG_SPEC = "";

		if(!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
			return;

		// The value is stored as created; no line number is read from the node.
		XAPIValue result = context.createValue();
		context.setReturnValue(result);
	}

	
	@XAPIMethod(name = "hasAttributes")
	@XAPIArguments(PassSemantics = {})
	public void hasAttributes(RuntimeContext context, Node node){
		final String ARG_SPEC = "";

		if(!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
			return;

		XAPIValue result = context.createValue();
		// In the DOM only elements carry attributes, so every other node type answers false.
		result.setBoolean(node.hasAttributes());
		context.setReturnValue(result);
	}
	
	@XAPIMethod(name = "hasChildNodes")
	@XAPIArguments(PassSemantics = {})
	public void hasChildNodes(RuntimeContext context, Node node){
		final String ARG_SPEC = "";

		if(!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
			return;

		XAPIValue result = context.createValue();
		result.setBoolean(node.hasChildNodes());
		context.setReturnValue(result);
	}
	
	
	@XAPIMethod(name = "insertBefore")
	@XAPIArguments(
			ArgumentNames = { 
		"newChild", 
		"refChild"},
		HintClassNames = { 
		PHP_CLASSNAME, 
		PHP_CLASSNAME }, 
		MandatoryArguments = 1, MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE, 
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void insertBefore(RuntimeContext context, Node node){
		
		// The reference child is optional and may be null; with no reference the DOM appends the
		// new child at the end.
		final String ARG_SPEC = "o|o!";
		final int NEW_NODE_ARG = 0;
		final int REF_NODE_ARG = 1;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context,
				runtimeServices))
			return;
		
		XAPIObject newNodeObj = context.getObjectArgument(NEW_NODE_ARG);
		XAPIObject refNodeObj = null;

		if (context.countArguments() > 1) {
			// An explicit null argument is kept as a null reference instead of being read as an
			// object.
			if (context.getArgument(REF_NODE_ARG) == null){
				refNodeObj = null;
			}else
				refNodeObj = context.getObjectArgument(REF_NODE_ARG);
		}
			
		Node newChild = (newNodeObj == null) ? null : (Node) DomUtils
				.getDomObject(node, newNodeObj);
		Node refChild = (refNodeObj == null) ? null : (Node) DomUtils
				.getDomObject(node, refNodeObj);

		XAPIValue result = context.createValue();
		try {
			Node newNode = null;
			if (newChild instanceof DocumentFragment) {
				// An empty fragment raises a warning and returns; the return passes through
				// finally, which still stores the untouched result.
				if (newChild.getLastChild() == null) {
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.DocumentFragmentEmpty", new Object[]{"DOMNode::insertBefore()"});
					return;
				}

				// Children move from last to first, each inserted before the one moved before it,
				// so order is kept: fragment x, y, z before r gives z r, then y z r, then x y z r.
				while (newChild.getLastChild() != null) {
					Node child = newChild.getLastChild();
					newNode = node.insertBefore(child, refChild);
					refChild = newNode;
				}
			} else {
				newNode = node.insertBefore(newChild, refChild);
			}

			XAPIObject nodeObj = newNodeObj;
			// After a fragment insert newNode is the fragment's former first child, which differs
			// from the fragment, so a new wrapper is returned for that child.
			if (newChild != newNode) {
				nodeObj = DomUtils.createDomObject(objectClassService, newNode);
			}

			result.setObject(nodeObj);
		} catch (DOMException e) {
			result.setBoolean(false);
		} finally {
			context.setReturnValue(result);
		}
		
	}
	
	
	@XAPIMethod(name = "isDefaultNamespace")
	@XAPIArguments(
			ArgumentNames = { 
		"namespaceURI" },
		MandatoryArguments = 1, MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void isDefaultNamespace(RuntimeContext context, Node node){
		
		final String ARG_SPEC = "s";
		final int NAMESPACE_URI_ARG = 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context,
				runtimeServices))
			return;
		
		String namespaceURI = DomUtils.getStringArg(context
				.getArgument(NAMESPACE_URI_ARG));

		XAPIValue result = context.createValue();
		result.setBoolean(node.isDefaultNamespace(namespaceURI));		
		context.setReturnValue(result);
	}
	
	
	@XAPIMethod(name = "isSameNode")
	@XAPIArguments(
			ArgumentNames = { 
			"other" }, 
			HintClassNames = { 
			PHP_CLASSNAME },  
			MandatoryArguments = 1, MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE, 
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void isSameNode(RuntimeContext context, Node node){
		
		final String ARG_SPEC = "o";
		final int NODE_ARG = 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context,
				runtimeServices))
			return;
		
		XAPIObject otherObj = context.getObjectArgument(NODE_ARG);
		Node otherNode = (Node) DomUtils.getDomObject(node, otherObj);
	
		XAPIValue result = context.createValue();
		// Compares DOM node identity, not the script wrappers, so two wrappers of one node answer
		// true.
		result.setBoolean(node.isSameNode(otherNode));
		context.setReturnValue(result);
	}
	
	
	@XAPIMethod(name = "isSupported")
	@XAPIArguments(
			ArgumentNames = { 
			"feature", 
			"version"},
			MandatoryArguments = 2,	MaximumArguments = 2,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void isSupported(RuntimeContext context, Node node){
		final String ARG_SPEC = "ss";
		final int FEATURE_ARG = 0;
		final int VERSION_ARG = 1;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context,
				runtimeServices))
			return;
		
		String feature = DomUtils.getStringArg(context
				.getArgument(FEATURE_ARG));
		String version = DomUtils.getStringArg(context
				.getArgument(VERSION_ARG));

	
		XAPIValue result = context.createValue();
		
		result.setBoolean(node.isSupported(feature, version));
		context.setReturnValue(result);
	}
	
	
	@XAPIMethod(name = "lookupNamespaceURI")
	@XAPIArguments(
			ArgumentNames = { 
			"prefix"}, 
			MandatoryArguments =1, MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE, 
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void lookupNamespaceURI(RuntimeContext context, Node node){
		// The s! spec lets the prefix be null, which the DOM treats as a lookup of the default
		// namespace.
		final String ARG_SPEC = "s!";
		final int PREFIX_ARG = 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context,
				runtimeServices))
			return;
		
		String prefix = DomUtils.getStringArg(context
				.getArgument(PREFIX_ARG));

		
		XAPIValue result = context.createValue();
		// The result starts as null and keeps that value when no namespace is bound or the lookup
		// throws.
		result.setNull();
		try {
			String uri = node.lookupNamespaceURI(prefix);
			if (uri != null)
				result.setString(uri);
		} catch (Exception e) {
		}

		context.setReturnValue(result);
	}
	
	
	
	@XAPIMethod(name = "lookupPrefix")
	@XAPIArguments(
			ArgumentNames = { 
			"namespaceURI" }, 
			MandatoryArguments = 1, MaximumArguments = 1, 
			StrictChecking = XAPIStrictChecking.NONE, 
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void lookupPrefix(RuntimeContext context, Node node){
		final String ARG_SPEC = "s!";
		final int NAMESPACE_URI_ARG = 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context,
				runtimeServices))
			return;
		
		String namespaceURI = DomUtils.getStringArg(context
				.getArgument(NAMESPACE_URI_ARG));

		
		XAPIValue result = context.createValue();
		// As in lookupNamespaceURI, null stays the answer when no prefix is bound or the lookup
		// throws.
		result.setNull();
		try {
			String prefix = node.lookupPrefix(namespaceURI);
			if (prefix != null)
				result.setString(prefix);
		} catch (Exception e) {
		}

		context.setReturnValue(result);
	}
	
	
	@XAPIMethod(name = "normalize")
	@XAPIArguments(PassSemantics = {})
	public void normalize(RuntimeContext context, Node node){
		final String ARG_SPEC = "";

		if(!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
			return;

		// Merges adjacent text nodes and drops empty ones throughout the subtree; no return value
		// is set.
		node.normalize();
	}
	
	
	@XAPIMethod(name = "removeChild")
		@XAPIArguments(
				ArgumentNames = { 
				"oldChild" }, 
				HintClassNames = { 
				PHP_CLASSNAME }, 
				MandatoryArguments = 1, MaximumArguments = 1,
				StrictChecking = XAPIStrictChecking.NONE, 
				DefaultPassSemantics = XAPIPassSemantics.ByValue)
		public void removeChild(RuntimeContext context, Node node){
			final String ARG_SPEC = "o";
			final int OLD_NODE_ARG = 0;
			
			if (!DomUtils.validateArguments(ARG_SPEC, context,
					runtimeServices))
				return;

			
			XAPIObject oldChildObj = context.getObjectArgument(OLD_NODE_ARG);
			Node oldChild = (Node) DomUtils.getDomObject(node, oldChildObj);
				
			XAPIValue result = context.createValue();
			try {
				// The removed node always gets a fresh wrapper, even though the caller passed one;
				// a node that is not a child raises a DOMException, which becomes false.
				Node removedNode = node.removeChild(oldChild);
				XAPIObject removedNodeObj = DomUtils.createDomObject(
						objectClassService, removedNode);
				result.setObject(removedNodeObj);
			} catch (DOMException e) {
				result.setBoolean(false);
			} finally {
				context.setReturnValue(result);
			}
		}
		
		
		@XAPIMethod(name = "replaceChild")
		@XAPIArguments(
				ArgumentNames = { 
				"newChild", 
				"oldChild" }, 
				HintClassNames = { 
				PHP_CLASSNAME, 
				PHP_CLASSNAME }, 
				MandatoryArguments = 2,	
				MaximumArguments = 2,
				StrictChecking = XAPIStrictChecking.NONE, 
				DefaultPassSemantics = XAPIPassSemantics.ByValue)
		public void replaceChild(RuntimeContext context, Node node){
			final String ARG_SPEC = "oo";
			final int NEW_NODE_ARG = 0;
			final int OLD_NODE_ARG = 1;
			
			if (!DomUtils.validateArguments(ARG_SPEC, context,
					runtimeServices))
				return;

			
			XAPIObject newChildObj = context.getObjectArgument(NEW_NODE_ARG);
			Node newChild = (Node) DomUtils.getDomObject(node, newChildObj);
			XAPIObject oldChildObj = context.getObjectArgument(OLD_NODE_ARG);
			Node oldChild = (Node) DomUtils.getDomObject(node, oldChildObj);

			XAPIValue result = context.createValue();
			try {
				// The DOM returns the replaced old child, so the script receives a new wrapper for
				// oldChild, now detached; on a DOMException the error is raised and false is also
				// stored.
				Node replacedNode = node.replaceChild(newChild, oldChild);
				XAPIObject replacedNodeObj = DomUtils.createDomObject(
						objectClassService, replacedNode);
				result.setObject(replacedNodeObj);
			} catch (DOMException e) {
				DomException.throwDOMException(runtimeServices, e);
				result.setBoolean(false);
			} finally {
				context.setReturnValue(result);
			}
		}	
	
	
	// args[0] selects exclusive canonicalization, args[1] keeps comments
	private String getC14NType(Object[] args){
		// Inclusive canonicalization without comments is used when no flags are given.
		String c14nType = Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS;

		if (args.length>0) {
			if (args.length > 1) {
				// Worked cases: flags true, true give exclusive with comments; false, true give
				// inclusive with comments; true, false give exclusive without comments; a lone
				// true gives exclusive without comments.
				if((boolean) args[1])
					if((boolean) args[0]) 
						c14nType = Canonicalizer.ALGO_ID_C14N_EXCL_WITH_COMMENTS;
					else
						c14nType = Canonicalizer.ALGO_ID_C14N_WITH_COMMENTS;
				else
					if((boolean) args[0])
						c14nType = Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS;	
					else
						c14nType = Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS;
			} else {
				if ((boolean) args[0])
					c14nType = Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS;
				else
					c14nType = Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS;
			}
		}
		
		return c14nType;
	}
	
	private String canonicalization(Object[] args, Node node){
		
		// Initializes the Apache XML Security library, which has to happen before a Canonicalizer
		// instance is requested.
		Init.init();
		
		// Node type 9 is DOCUMENT_NODE and 10 is DOCUMENT_TYPE_NODE; any other node without an
		// owner document produces a DOM.NoOwnerDocument warning and null.
		if(node.getOwnerDocument()==null && node.getNodeType()!=9 && node.getNodeType()!=10){
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.NoOwnerDocument", new Object[]{PHP_CLASSNAME,"C14N"});
			return null;
		}
		
		String c14nType = getC14NType(args);
		// The default selection is the context node with all descendants, their attributes and
		// their namespace nodes, so the whole subtree is canonicalized.
		String xpathString = "(.//. | .//@* | .//namespace::*)";
		XAPIArray xpathArray = null;
		String nsPrefix = null;
		
		XPathFactory xpathFac = XPathFactory.newInstance();
		XPath xpath = xpathFac.newXPath();

		// args[2] is an optional options array; its query entry replaces the default expression
		// and must be present when the array is given, and its optional namespaces entry maps
		// prefixes to URIs for the query.
		if (args.length>2) {
			xpathArray = (XAPIArray) args[2];
			if(xpathArray!=null) {
				
				Object tempXpathString = xpathArray.get2("query", false, XAPIValueType.String);
	
				if(tempXpathString==null){
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.NoXPathQuery", new Object[]{PHP_CLASSNAME,"C14N"});
					return null;
				}else{
					xpathString = ((XAPIString) tempXpathString).getString();
				}
				Object xpathNamespaces = xpathArray.get2("namespaces", false, XAPIValueType.Array);
	
				if (xpathNamespaces!=null && xpathNamespaces instanceof XAPIArray) {
					xpath.setNamespaceContext(new XPathNamespaceContext((XAPIArray)xpathNamespaces));
				}
			}
			
			if (args.length > 3) {
				if (args[3] != null) {
					// Identity comparison works because c14nType always holds one of the
					// Canonicalizer constants chosen in getC14NType. Prefix lists only apply in
					// exclusive mode; otherwise a notice is raised and the list is ignored.
					if (c14nType != Canonicalizer.ALGO_ID_C14N_EXCL_WITH_COMMENTS && c14nType != Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS) {
						runtimeServices.raiseError(XAPIErrorType.Notice, null, "DOM.NamespacePrefixExclusiveMode", new Object[]{PHP_CLASSNAME,"C14N"});
					}else{
						Object[] tempPrefix = ((XAPIArray) args[3]).copyOutArray(true);
						// Prefixes are joined with single spaces, so the list a, b becomes "a b",
						// the form the canonicalizer takes for inclusive namespace prefixes.
						for (int i = 0; i < tempPrefix.length; i++)
							nsPrefix = (nsPrefix == null ? "" : nsPrefix + " ") + (String) tempPrefix[i];
					}
				}
			}
		}
		
		try {

			Object resValue = xpath.evaluate(xpathString, node, XPathConstants.NODESET);

			// Attributes whose owner element was not selected are dropped here, so the output
			// holds attributes only of elements that are themselves in the selection.
			MyNodeList superNodeList = new MyNodeList((NodeList)resValue);

			Canonicalizer c = Canonicalizer.getInstance(c14nType);

			byte[] returnValue;

			if(nsPrefix==null) {
				returnValue = c.canonicalizeXPathNodeSet(superNodeList);
			}else{
				returnValue = c.canonicalizeXPathNodeSet(superNodeList, nsPrefix);
			}

				// Canonical XML is produced in UTF-8, so the bytes are decoded as UTF-8.
				return new String(returnValue, StandardCharsets.UTF_8);

		} catch (InvalidCanonicalizerException e) {
			e.printStackTrace();
		} catch (CanonicalizationException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch ( IllegalArgumentException e){
			// IllegalArgumentException reaches the script as a DOM.XPathNoNodeset warning; the
			// other handled failures only print a stack trace and return null.
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.XPathNoNodeset", new Object[]{PHP_CLASSNAME,"C14N"});
			return null;
		} catch ( NullPointerException e){
			return null;
		}
		return null;
	}
	
	
	/**
	 * Node list that drops attributes whose owner element is not itself in the list.
	 */
	private class MyNodeList implements NodeList {
		
		private NodeList nodeList;
		private int length = 0;

		/**
		 * Holds the kept nodes in the order the query produced them.
		 */
		private Node[] ourNodeList;

		/**
		 * Two passes over the query result: the first counts kept nodes to size the array, the
		 * second fills it. For e1, e1's attribute a, and an attribute b of an unselected e2, the
		 * result is e1 and a, length 2.
		 */
		public MyNodeList(NodeList tempNodeList) {
			this.nodeList = tempNodeList;
			
			// contains on this list is a linear search, so filtering costs the selected elements
			// times the selected nodes.
			ArrayList<Element> nodeListElements = new ArrayList<Element>();
			
			for(int i = 0; i < nodeList.getLength(); i++){
				if(nodeList.item(i) instanceof Element) {
					nodeListElements.add((Element) nodeList.item(i));
				}
			}

			for(int i = 0; i < nodeList.getLength(); i++){
				// An attribute is kept when it has no owner element or its owner is among the
				// selected elements; every non-attribute node is kept.
				if(!(nodeList.item(i) instanceof Attr) || ((Attr) nodeList.item(i)).getOwnerElement() == null || nodeListElements.contains(((Attr) nodeList.item(i)).getOwnerElement())) {
					length++;
				}
			}

			ourNodeList = new Node[length];
			
			int index = 0;
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				if(!(nodeList.item(i) instanceof Attr) || ((Attr) nodeList.item(i)).getOwnerElement() == null || nodeListElements.contains(((Attr) nodeList.item(i)).getOwnerElement())) {
					ourNodeList[index++] = nodeList.item(i);
				}
			}
		}

		/**
		 * Reports the filtered count, not the size of the underlying query result.
		 */
		public int getLength() {
			return this.length; 
		}

		public Node item(int i) {
			return this.ourNodeList[i];

		}
	}	
	
	/**
	 * Resolves query prefixes through the script's namespaces array, keyed by prefix with URI
	 * strings as values.
	 */
	private class XPathNamespaceContext implements NamespaceContext
	{
		private XAPIArray map;
		
		public XPathNamespaceContext(XAPIArray xpathNamespaces) {
			this.map = xpathNamespaces;
		}

		public String getNamespaceURI(String prefix) {
			// A prefix not in the array resolves to the empty string, the NamespaceContext value
			// for no namespace.
			if(map.get2(prefix, false, XAPIValueType.String)!=null){
				return ((XAPIString) map.get2(prefix, false, XAPIValueType.String)).getString();
			}else{
				return "";
			}
		}

		public String getPrefix(String namespace) {
			return null;
		}

		public Iterator getPrefixes(String namespaceURI) {
			return null;
		}
	}


	@XAPIMethod(name = "C14NFile")
	public void C14NFile(RuntimeContext context, Node node){
	
	// Spec: a required file path, then the optional exclusive flag, comments flag, nullable
	// options array and nullable prefix array that C14N also accepts.
	Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "s|bba!a!", false);
	// Dropping the path shifts the options so canonicalization sees the same argument positions as
	// for C14N.
	Object[] tempArgs = new Object[args.length-1];
	
	for (int i=0; i<tempArgs.length; i++)
		tempArgs[i] = args[i+1];
	

	String returnValue = canonicalization(tempArgs, node);

	if(returnValue==null){
		// On failure C14NFile returns 0. Otherwise it returns the byte length of the string in
		// UTF-8, the charset the file is written in.
		context.setReturnValue(0);
	}else{
		try {

			URI uri = new URI(((XAPIString) args[0]).getString());
			File file = new File(uri.getPath());

			// The file is written in UTF-8 and replaces any existing content; closing in finally
			// releases the file even when the write fails.
			BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			try {
				output.write(returnValue);
			} finally {
				output.close();
			}
			// The count is in UTF-8 bytes, not characters: ten ASCII characters plus one é give
			// 12.
			context.setReturnValue(returnValue.getBytes(StandardCharsets.UTF_8).length);

		}catch (URISyntaxException e) {
			e.printStackTrace();
			context.setReturnValue(0);
		} catch (IOException e) {
			e.printStackTrace();
			context.setReturnValue(0);
		} 
	}

}

@XAPIMethod(name = "C14N")
public void C14N(RuntimeContext context, Node node){


	// Spec: optional exclusive flag, comments flag, nullable options array and nullable prefix
	// array, in the positions canonicalization reads.
	Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "|bba!a!", false);
	String returnValue = canonicalization(args, node);
	// Failure reaches the script as an empty string rather than false.
	if(returnValue==null){
		context.setReturnValue("");
	}else{
		context.setReturnValue(returnValue);
	}

	
}
	
}
