/*
 * Backs the PHP DOMXPath class with a javax.xml.xpath XPath that is stored as the PHP object's
 * native object. The constructor takes a DOM document object, gives the XPath a namespace context
 * holding both that document and a prefix-to-URI map, and stores the PHP document object in the
 * public "document" property. onInvokeMethod routes __construct, evaluate, query and
 * registerNamespace by name. evaluate and query fall back to the document kept in that namespace
 * context, and registerNamespace writes into its prefix map, so all three rely on the constructor
 * having run. Results are returned to PHP as a DOMNodeList object, a string, a boolean or null.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIField;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@XAPIClass(name="DOMXPath")
public class DomXPathProxy extends XAPIObjectCallbacks2BaseImpl implements XAPIObjectCallbacks2 {

	public static final String PHP_CLASSNAME = "DOMXPath";
	private static final String DOCUMENT_FIELD_NAME = "document";
	
	private final RuntimeServices runtimeServices;
	private final ObjectClassService objectClassService; 
	
	/**
	 * The PHP-visible "document" property; the constructor fills it through
	 * objectClassService.setField with the PHP document object it received.
	 */
	@XAPIField(name=DOCUMENT_FIELD_NAME , visibility=XAPIVisibility.Public )
    public org.w3c.dom.Document document ;
	
	DomXPathProxy(RuntimeServices runtimeServices){
		this.runtimeServices = runtimeServices;
		this.objectClassService = runtimeServices.getObjectClassService();
	}
	
    @Override
    public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context) {
        // A single required object argument, so validateConstructorArguments accepts exactly one
        // argument.
        final String ARG_SPEC = "o";
        final int DOC_ARG = 0;

        if (!DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices)) {
            return;
        }
        XAPIObject docObj = context.getObjectArgument(DOC_ARG);
        // The argument's native object is expected to be a Document, since it is cast directly.
        org.w3c.dom.Document doc = (org.w3c.dom.Document) DomUtils.getNativeObject(docObj);
        javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
        // The context keeps the document so evaluate and query can use it when no context node is
        // given.
        javax.xml.namespace.NamespaceContext nsContext = new XPathContext(doc);
        xpath.setNamespaceContext(nsContext);
        phpObject.setNativeObject(xpath);
        // Stores the PHP wrapper rather than the native Document, in the first field named
        // "document".
        objectClassService.setField(phpObject.getFieldsByName(DOCUMENT_FIELD_NAME)[0], phpObject, docObj);
    }

    @Override
    public XAPIObject onCloneObject(XAPIObject objectInstance) {
        XAPIObject clonedObject = runtimeServices.getObjectClassService().cloneObject(objectInstance);
        // The clone shares the same XPath instance and namespace context, so a namespace
        // registered on one object is seen by the other.
        clonedObject.setNativeObject((javax.xml.xpath.XPath) objectInstance.getNativeObject());
        return clonedObject;    
    }
    
    /*
    * INSTANCE METHODS
    */

    @Override
    public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
        
    	// A constructor call can arrive here as a method call, so it is routed to the same code.
    	if (methodName.equals("__construct")) {
    		onInvokeConstructor(objectInstance, runtimeContext);
    		return;
    	}

    	javax.xml.xpath.XPath xpath = (javax.xml.xpath.XPath) DomUtils.getNativeObject(objectInstance);
        
        // Any other method name does nothing and sets no return value.
        if(methodName.equals("evaluate"))
        	evaluate(runtimeContext, xpath );
        else if(methodName.equals("query"))
        	query(runtimeContext, xpath );
        else if(methodName.equals("registerNamespace")) 
        	registerNamespace(runtimeContext, xpath);
    }
    
    @XAPIMethod(name = "evaluate")
    @XAPIArguments( 
    	    ArgumentNames = { "expr", "context" }, 
    	    MandatoryArguments = 1, 
    	    MaximumArguments = 2,
    	    StrictChecking = XAPIStrictChecking.Hints_Only,
    	    DefaultPassSemantics = XAPIPassSemantics.ByValue
    )
    public void evaluate(RuntimeContext context, javax.xml.xpath.XPath xpath){
    	// A required expression string and an optional context node object.
    	final String ARG_SPEC = "s|o";
    	final int EXPR_ARG = 0;
    	final int NODE_ARG = 1;

       if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
    	  return;
       }
       String expr = DomUtils.getStringArg(context.getArgument(EXPR_ARG));
       Node node = null;
       if (context.countArguments() > 1) {
    	   XAPIObject nodeObj = context.getObjectArgument(NODE_ARG);
    	   if (nodeObj != null) {
    		   node = (Node) DomUtils.getNativeObject(nodeObj);
    	   }
       }
       
       // Without a context node, evaluate against the document itself
       if (node == null && xpath.getNamespaceContext() instanceof XPathContext) {
    	   XPathContext ctx = (XPathContext) xpath.getNamespaceContext();
    	   // A relative expression is therefore resolved from the document node itself.
    	   node = ctx.getDocument();
       }
       XAPIValue result = context.createValue();
	   try {
		   // A node-set result is tried first. The string form is tried only if that throws, and
		   // null is returned if both throw.
		   try {
			   Object resValue = xpath.evaluate(expr, node, XPathConstants.NODESET);
			   // The node set is wrapped as a PHP DOMNodeList.
			   XAPIObject resObj = DomUtils.createDomObject(objectClassService, resValue, "DOMNodeList");
			   result.setObject(resObj);
		   } catch (XPathExpressionException e) {
			   try {
			        String res = xpath.evaluate(expr, node);
			        result.setString(res);
			   } catch (XPathExpressionException e1) {
				   result.setNull();
			   }
		   }
	   } catch (DOMException e){
		   // The DOM error is reported to PHP, and false is returned.
		   DomException.throwDOMException(runtimeServices, e);
		   result.setBoolean(false);
	   } finally {
		   // Runs on every path, so the PHP caller always gets the value the try or catch blocks
		   // set.
		   context.setReturnValue(result);
	   }
    }
    
    @XAPIMethod(name = "query")
    @XAPIArguments( 
    	    ArgumentNames = { "expr", "context" }, 
    	    HintClassNames = { "", "DOMNode"}, 
    	    MandatoryArguments = 1, 
    	    MaximumArguments = 2,
    	    StrictChecking = XAPIStrictChecking.NONE,
    	    DefaultPassSemantics = XAPIPassSemantics.ByValue
    )	    
    public void query(RuntimeContext context, javax.xml.xpath.XPath xpath){
    	final String ARG_SPEC = "s|o";
    	final int EXPR_ARG = 0;
    	final int NODE_ARG = 1;
       // The node argument is optional
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
      	  return;
        }
        String expr = DomUtils.getStringArg(context.getArgument(EXPR_ARG));

        Node node = null;
        if (context.countArguments() > 1) {
    	   XAPIObject nodeObj = context.getObjectArgument(NODE_ARG);
    	   if (nodeObj != null) {
    		   node = (Node) DomUtils.getNativeObject(nodeObj);
    	   }
        }
        
        // Without a context node, query from the document element
        if (node == null && xpath.getNamespaceContext() instanceof XPathContext) {
     	   XPathContext ctx = (XPathContext) xpath.getNamespaceContext();
     	   // Unlike evaluate, the default context is the root element: for a document
     	   // <list><item/></list>, query("item") finds the item because the context is <list>,
     	   // whereas from the document node "item" would match nothing.
     	   node = ctx.getDocument().getDocumentElement();
        }
        
        XAPIValue result = context.createValue();
        try {
        	Object resValue = xpath.evaluate(expr, node, XPathConstants.NODESET);
			XAPIObject resObj = DomUtils.createDomObject(objectClassService, resValue, "DOMNodeList");
			result.setObject(resObj);
		} catch (XPathExpressionException e) {
	 	   // An invalid expression gives false.
	 	   result.setBoolean(false);
		} catch (DOMException e){
	      	DomException.throwDOMException(runtimeServices, e);
	      	result.setBoolean(false);
		} finally {
	     	context.setReturnValue(result);
	    }
   }

   @XAPIMethod(name = "registerNamespace")
   @XAPIArguments( 
    	    ArgumentNames = { "prefix", "uri" }, 
    	    MandatoryArguments = 2, 
    	    MaximumArguments = 2,
    	    StrictChecking = XAPIStrictChecking.Hints_Only,
    	    DefaultPassSemantics = XAPIPassSemantics.ByValue		   
   )	    
   public void registerNamespace(RuntimeContext context,  javax.xml.xpath.XPath xpath){
  	  final String ARG_SPEC = "ss";
  	  final int PREFIX_ARG = 0;
  	  final int NAMESPACE_URI_ARG = 1;

	  if(!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)){
		  return;
	  }
	  String prefix = DomUtils.getStringArg(context.getArgument(PREFIX_ARG));
	  String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
	  
	  XAPIValue result = context.createValue();
	  try {
		   // Relies on the namespace context that the constructor installed.
		   XPathContext ctx = (XPathContext) xpath.getNamespaceContext();
		   // The URI is passed before the prefix; registering the same prefix again replaces its
		   // URI.
		   ctx.registerNamespace(namespaceURI, prefix);
     	   result.setBoolean(true);
	  } catch (DOMException e){
		   DomException.throwDOMException(runtimeServices, e);
		   result.setBoolean(false);
	  } finally {
		  context.setReturnValue(result);
	  }
   } 
   
   /**
   * Provides the namespace context for this class.
   */
   private static class XPathContext implements NamespaceContext {

      private Document document;
      
      /**
       * Keyed by prefix, so each prefix maps to one URI while several prefixes may share a URI.
       */
      private HashMap<String, String>prefixMap = new HashMap<String, String>();
      
      XPathContext(Document document){
    	  this.document = document;
      }
    	   
      public void registerNamespace(String namespaceURI, String prefix) {
     	 prefixMap.put(prefix, namespaceURI);	
      }
      
	  @Override
	  public String getNamespaceURI(String prefix) {
		 // An unregistered prefix yields null.
		 return prefixMap.get(prefix);
	  }

	  @Override
	  public String getPrefix(String namespaceURI) {
		  // When several prefixes share a URI, the one returned depends on HashMap iteration
		  // order.
		  for (String prefix: prefixMap.keySet()) {
			  if (namespaceURI.equals(prefixMap.get(prefix))) {
				  return prefix;
			  }
		  }
		  return null;
	  }

	  @Override
	  public Iterator getPrefixes(String namespaceURI) {
		  return prefixMap.keySet().iterator();
	  }
	  
	  Document getDocument() {
		  return this.document;
	  }
   }
   
   @Override
   public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable) {
 	  // Reads the stored property, such as the document set by the constructor; null if absent.
 	  for (com.ibm.phpj.reflection.XAPIField field : objectInstance.getFieldsByName(fieldName)) {
 		  // Only the first field with the name is read.
 		  return objectClassService.getField(field, objectInstance);
 	  }
 	  return null;
   }

   @Override
   public boolean onIsFieldSet(XAPIObject objectInstance, String fieldName) {
 	  // An object without a native XPath, one whose constructor has not run, reports no field as
 	  // set.
 	  if(DomUtils.getNativeObject(objectInstance)== null){
 		 return false;
  	  }
 	      
 	  // A field counts as set only when its lookup yields a non-null value.
 	  if(onGetField(objectInstance, fieldName) != null){
 		  return true;
 	  }
 	  return false;
   }
}
