package com.ibm.p8.library.dom;

import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Helper class for function dom_import_simplexml()
 */
public class DomImporter
{
   /**
    * All static methods, not instantiable
    */
   private DomImporter()
   {
      
   }

   /**
    * Take a SimpleXML node and convert it to a DOM node
    * @param xmlObject object that implements SimpleXML node interface.
    */
   public static Element importSimpleXml(RuntimeServices runtimeServices, XAPIObject xmlObject) throws Exception
   {
      // Use the SimpleXMLElement.asXML method to get a String representing the SimpleXML as XML
      Object xml = invokePHP(runtimeServices, "asXML", xmlObject);
      // The SimpleXML node is serialised and parsed again. The returned Element belongs to a new
      // Document, and changing it does not change the SimpleXML object.
      InputSource xmlStream = new InputSource(new StringReader(DomUtils.getStringArg(xml)));

      // Use Java to create a Document, then get the document element.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities or load external DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // setFeature throws ParserConfigurationException if the parser does not support a feature.
      // It propagates to the caller, which catches Exception.
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // The factory is left at its default, which is not namespace aware, so getNamespaceURI and
      // getLocalName return null on the parsed nodes.
      Document document = factory.newDocumentBuilder().parse(xmlStream);
      // The owning Document stays reachable through getOwnerDocument on the returned element.
      return document.getDocumentElement();
   }
   
   /**
    * Invoke a PHP method on a php object 
    * @param methodName Method name
    * @return Value returned from the method
    */
   private static Object invokePHP(RuntimeServices runtimeServices, String methodName, XAPIObject thisObj, Object... args )
   {
      // Get the invocation service and create a run time context 
      InvocationService invocationService = runtimeServices.getInvocationService();
      // With no extra arguments, args is an empty array and the method is called with no PHP
      // arguments.
      RuntimeContext runtimeContext = invocationService.createRuntimeContext(args,null);
      
      // Get the method information from the php class information
      XAPIMethod method = thisObj.getMethodsByName(methodName)[0];
      
      // Now invoke the method
      runtimeServices.getObjectClassService().invokeMethod(method, thisObj, runtimeContext);
      
      // Return the raw value set by the PHP method; the caller converts it with getStringArg.
      return runtimeContext.getReturnValue();
   }
}
