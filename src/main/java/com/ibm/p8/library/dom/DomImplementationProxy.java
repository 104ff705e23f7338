package com.ibm.p8.library.dom;

import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * Proxy object for the DOM DOMImplementation class
 */
@XAPIClass(name = DomImplementationProxy.PHP_CLASSNAME)
public class DomImplementationProxy extends XAPIObjectCallbacks2BaseImpl implements XAPIObjectCallbacks2
{
   /**
    * PHP class name
    */
   public static final String PHP_CLASSNAME = "DOMImplementation";

   /**
    * Runtime services interface to XAPI
    */
   private final RuntimeServices runtimeServices;
   
   /**
    * Object class service interface of XAPI
    */
   private final ObjectClassService objectClassService;

   /**
    * Constructor
    * @param runtimeServices Interface to runtime functions in XAPI 
    */
   DomImplementationProxy(RuntimeServices runtimeServices)
   {
      this.runtimeServices = runtimeServices; 
      objectClassService = runtimeServices.getObjectClassService();
   }

   /* (non-Javadoc)
    * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2#onInvokeConstructor(com.ibm.phpj.xapi.types.XAPIObject, com.ibm.phpj.xapi.RuntimeContext)
    */
   @SuppressWarnings("cast")
   public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context)
   {
      // Validate arguments
      final String ARG_SPEC = "";
      // The constructor takes no arguments. Nothing else is initialised here; the native object is
      // checked when a method is invoked.
      if( ! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices) )
         return;
   }

   /**
    * Dispatch a PHP method call to the matching DOMImplementation operation
    */
   public void onInvokeMethod(XAPIObject objectInstance,String methodName,RuntimeContext runtimeContext)
   {
      // Guards the cast below. A PHP object of this class without a native DOMImplementation
      // raises an invalid state error.
      if( ! (objectInstance.getNativeObject() instanceof DOMImplementation) )
         DomException.throwInvalidStateError(runtimeServices);
      
      DOMImplementation impl = (DOMImplementation) objectInstance.getNativeObject();
      
      // An unrecognised method name falls through and sets no return value.
      if( methodName.equals("createDocument") )
         createDocument(runtimeContext, impl );
      else if( methodName.equals("createDocumentType") )
         createDocumentType(runtimeContext, impl );
      else if( methodName.equals("hasFeature") )
         hasFeature(runtimeContext, impl );
      
      return;
   }

   /**
    * Create a DOMDocument object
    *   DOMDocument createDocument  ( string $namespaceURI  , string $qualifiedName = '' , DOMDocumentType $doctype = NULL  )

    * @param context Runtime context
    */
   @XAPIMethod(name = "createDocument")
   @XAPIArguments(PassSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue })
   public void createDocument( RuntimeContext context, DOMImplementation impl )
   {
      // The leading "|" makes all three arguments optional.
      final String ARG_SPEC = "|sso";
      final int NAMESPACE_URI_ARG = 0;
      final int QUALIFIED_NAME_ARG = 1;
      final int DOCTYPE_ARG = 2;

      // Validate arguments
      if( ! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices) )
         return;
      
      // Get the arguments
      String namespaceURI = null;
      String qualifiedName = null;
      DocumentType docType = null;
      // Arguments not passed stay null and are handed to createDocument as null.
      if( context.countArguments() > 0 )
         namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
      if( context.countArguments() > 1 )
         qualifiedName = DomUtils.getStringArg(context.getArgument(QUALIFIED_NAME_ARG));
      if( context.countArguments() > 2 )
      {
         XAPIObject docTypeObj = context.getObjectArgument(DOCTYPE_ARG);
         // A PHP null doctype leaves docType null.
         if( docTypeObj != null )
            docType = (DocumentType)docTypeObj.getNativeObject();
      }
      
      // Create a return value
      XAPIValue result = context.createValue();
      
      // On a DOMException a PHP DOMException is raised and false is returned. The finally block
      // sets the return value on both paths.
      try
      {
         Document document = impl.createDocument(namespaceURI, qualifiedName, docType);
         
         // Create the XAPI PHP object to wrap the Java DOM object
         XAPIObject attrObj = DomUtils.createDomObject(objectClassService, document, "DOMDocument");
   
         result.setObject(attrObj);
      }
      catch(DOMException e)
      {
         DomException.throwDOMException(runtimeServices,e);
         result.setBoolean(false);
      }
      finally
      {
         // Set the return value
         context.setReturnValue(result);
      }
   }

   /**
    * Create a DOMDocumentType object
    *   DOMDocumentType createDocumentType  ( string $qualifiedName = ''  , string $publicId = '' , string $systemId = ''  )

    * @param context Runtime context
    */
   @XAPIMethod(name = "createDocumentType")
   @XAPIArguments(PassSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue })
   public void createDocumentType( RuntimeContext context, DOMImplementation impl )
   {
      // All three arguments are optional.
      final String ARG_SPEC = "|sss";
      final int QUALIFIED_NAME_ARG = 0;
      final int PUBLIC_ID_ARG = 1;
      final int SYSTEM_ID_ARG = 2;

      // Validate arguments
      if( ! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices) )
         return;
      
      // Get the arguments
      String qualifiedName = null;
      String publicId = null;
      String systemId = null;
      // Arguments not passed stay null and reach createDocumentType as null.
      if( context.countArguments() > 0 )
         qualifiedName = DomUtils.getStringArg(context.getArgument(QUALIFIED_NAME_ARG));
      if( context.countArguments() > 1 )
         publicId = DomUtils.getStringArg(context.getArgument(PUBLIC_ID_ARG));
      if( context.countArguments() > 2 )
         systemId = DomUtils.getStringArg(context.getArgument(SYSTEM_ID_ARG));
      
      // Create a return value
      XAPIValue result = context.createValue();
      
      // Failures follow the same pattern as createDocument: a PHP DOMException plus a false return
      // value.
      try
      {
         DocumentType documentType = impl.createDocumentType(qualifiedName, publicId, systemId);
         
         // Create the XAPI PHP object to wrap the Java DOM object
         XAPIObject attrObj = DomUtils.createDomObject(objectClassService, documentType, "DOMDocumentType");
   
         result.setObject(attrObj);
      }
      catch(DOMException e)
      {
         DomException.throwDOMException(runtimeServices,e);
         result.setBoolean(false);
      }
      finally
      {
         // Set the return value
         context.setReturnValue(result);
      }
   }

   /**
    * Check whether a feature is valid
    *   bool hasFeature  ( string $feature  , string $version  )

    * @param context Runtime context
    */
   @XAPIMethod(name = "hasFeature")
   @XAPIArguments(PassSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue })
   public void hasFeature( RuntimeContext context, DOMImplementation impl )
   {
      final String ARG_SPEC = "ss";
      final int FEATURE_ARG = 0;
      final int VERSION_ARG = 1;

      // Validate arguments
      if( ! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices) )
         return;
      
      // Get the arguments
      String feature = DomUtils.getStringArg(context.getArgument(FEATURE_ARG));
      String version = DomUtils.getStringArg(context.getArgument(VERSION_ARG));
      
      // Create a return value
      XAPIValue result = context.createValue();
      
      try
      {
         // Returns whatever the underlying Java implementation reports for this feature and
         // version pair.
         result.setBoolean( impl.hasFeature(feature,version) );
      }
      catch(DOMException e)
      {
         DomException.throwDOMException(runtimeServices,e);
         result.setBoolean(false);
      }
      finally
      {
         // Set the return value
         context.setReturnValue(result);
      }
   }

}
