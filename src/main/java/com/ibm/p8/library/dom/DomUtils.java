/*
 * Static helpers shared by the DOM extension classes that turn PHP arguments into Java strings or
 * bytes, check argument counts and types before a method body runs, and wrap DOM objects in PHP
 * objects and unwrap them again. A failed argument check either sets the PHP return value to false
 * or raises a DOM exception through the runtime services, so callers only need to return when a
 * check reports false. Unwrapping goes through DomObjectWrapper when the native object is one, and
 * a DomTemporaryObject is built inside the document of a supplied parent node. One DocumentBuilder
 * is created on first use and reused for every empty document.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DomUtils {

    /**
     * Created on the first call to createDummyDocument and kept for all later calls; nothing
     * synchronizes its creation.
     */
    private static DocumentBuilder documentBuilder;

	private DomUtils() {
	}
	
	/**
	 * Returns null for null, the text of an XAPIString, or toString() of any other value, so an
	 * Integer 5 gives "5".
	 */
	public static String getStringArg(Object arg) {
        if (arg == null) {
            return null;
        } else if (arg instanceof XAPIString) {
            return ((XAPIString) arg).getString();
        } else {
            return arg.toString();
        }
	}

	/**
	 * Makes the same choice as getStringArg but yields bytes: an XAPIString keeps its binary
	 * content, while other values go through toString().getBytes() with the platform default
	 * charset.
	 */
	public static byte[] getBAArg(Object arg) {
        if (arg == null) {
            return null;
        } else if (arg instanceof XAPIString) {
            return ((XAPIString) arg).getBinaryString();
        } else {
            return arg.toString().getBytes();
        }
	}
	
	public static boolean validateArguments(String argSpec, RuntimeContext context, RuntimeServices runtimeServices){
		InvocationService invocationService = runtimeServices.getInvocationService();
		 // On failure the PHP return value is set to false here, so the caller can simply return
		 // without setting a result of its own.
		 if (invocationService.parseArguments(context, context.countArguments(), argSpec, false)==null) {
			 context.setReturnValue(false);
			 return false;
		 }
		 return true;
	}
	
	/**
     *   Validates the constructor argument count against the argument specification
     *   and reports an error if it is out of range, then validates the arguments themselves.
     *
     *         | - everything up to this is mandatory
     *         ! and / - ignored when counting
     *         + - counts as one more argument
     *         * - not counted
     *         any other character - a single argument
     */
    public static boolean validateConstructorArguments(String argSpec, RuntimeContext context, RuntimeServices runtimeServices) {
        // Stays null when the spec has no '|', and then every counted argument is mandatory.
        Integer minArgs = null;
        int maxArgs = 0;

        for (int index = 0; index < argSpec.length(); ++index) {
            char currentType = argSpec.charAt(index);

            switch (currentType) {
            // These characters are simply ignored
            case '!':
            case '/':
                break;
            // Only '+' increments the maxargs
            case '*':
            case '+':
                if (currentType == '+') {
                	maxArgs++;
                }
                break;
            case '|':
                // Everything counted so far is mandatory; for "s|o" this gives minArgs 1, and the
                // later 'o' raises maxArgs to 2, so 1 or 2 arguments are accepted.
                minArgs = maxArgs;
                break;
            default:
                ++maxArgs;
                break;
            }
        }

        if (minArgs == null) {
            minArgs = maxArgs;
        }

        // The count is checked first so a wrong count produces the formatted count error; only a
        // count in range goes on to the type check.
        if (checkConstructorArgs(runtimeServices, context.countArguments(), minArgs, maxArgs)) {
            return DomUtils.validateArguments(argSpec, context, runtimeServices);
        }
        return false;
    }

    // checks minimum and maximum arguments
    public static boolean checkConstructorArgs(RuntimeServices runtimeServices, int argCount, int minArgs, int maxArgs) {

      InvocationService invocationService = runtimeServices.getInvocationService();
      ObjectClassService objectClassService = runtimeServices.getObjectClassService();
      ErrorService errorService = runtimeServices.getErrorService();

        // With minArgs 1, maxArgs 2 and 3 arguments, the message uses the "at most" text followed
        // by " 2", the plural parameter word and the actual count 3; when min equals max the
        // "exactly" text is used instead.
        if (argCount < minArgs || argCount > maxArgs) {
            String[] activeClassInfo = objectClassService.getActiveClass();
            String activeFunction = invocationService.getActiveFunction();

            StringBuilder description = new StringBuilder(minArgs == maxArgs ? errorService.getMessageFromBundle(null,
                    "Argument.Exactly") : argCount < minArgs ? errorService.getMessageFromBundle(null,
                    "Argument.AtLeast") : errorService.getMessageFromBundle(null, "Argument.AtMost"));

            description.append(' ');
            description.append(argCount < minArgs ? minArgs : maxArgs);

            Object[] inserts = {activeClassInfo[0],
                                   activeClassInfo[1],
                                   activeFunction,
                                   description.toString(),
                                   (argCount < minArgs ? minArgs : maxArgs) == 1 ? errorService.getMessageFromBundle(null,
                                           "Argument.SingleParameter") : errorService.getMessageFromBundle(null,
                                           "Argument.PluralParameters"), argCount};

            String errorMessage = errorService.getFormattedMessage(null, "Argument.IncorrectArguments", inserts);
            // The error is raised as a DOM exception with code 0, and false is returned so the
            // constructor stops.
            DomException.throwException(runtimeServices, errorMessage, (short) 0);
            return false;
        }

        return true;
    }

	public  static XAPIObject createDomObject(ObjectClassService objectClassService, Object  object, String phpClassName) {
		// A null native object gives null, so callers can pass an empty result straight through.
		if (object == null) return null;
		XAPIClass nodeClass = objectClassService.getXAPIClass(phpClassName);
		XAPIObject newPHPObject = objectClassService.createObject(nodeClass);
		newPHPObject.setNativeObject(object);
		return newPHPObject;
	}

	public  static XAPIObject createDomObject(ObjectClassService objectClassService, Object domObject) {
		if (domObject == null) return null;
		// Without a class name, the runtime picks the PHP form of the object through its proxy
		// mechanism.
		return objectClassService.createProxyObject(domObject);
	}
	
	/**
	 * Gets the native object that corresponds to the PHP DomObject.
	 * Note that the parent node is needed because a temporary object has to be 
	 * created in the document of the parent node. 
	 */
    public static Object getDomObject(Node parentNode, XAPIObject xapiObject) {

        if (xapiObject == null) {
            return null;
        }
        
        Object nativeObject = xapiObject.getNativeObject();

        if (! (nativeObject instanceof DomObjectWrapper)) {
            // A plain DOM object that was never wrapped is returned unchanged.
            return xapiObject.getNativeObject();
        }

        // There is a special case for handling DomTemporaryObject
        // which correctly associates the document element with the document of the parent
        if (nativeObject instanceof DomTemporaryObject) {
        	DomTemporaryObject tempObj = (DomTemporaryObject) xapiObject.getNativeObject();
        	Document document;
        	// A Document has no owner document (getOwnerDocument returns null for it), so a
        	// Document parent is used directly; parentNode must not be null on this path.
        	if (!(parentNode instanceof Document)) { 
        		document = parentNode.getOwnerDocument();
        	} else {
        		document = (Document) parentNode;
        	}
        	return tempObj.createNative(document);
        } else {
        	return ((DomObjectWrapper) nativeObject).getDomObject();
        }
    }
   
    
    /**
     * Unlike getDomObject this needs no parent node, and a temporary object is resolved only
     * through its wrapper's getDomObject.
     */
    public static Object getNativeObject(XAPIObject objectInstance) {
        if (objectInstance == null) {
            return null;
        }

        Object nativeObj = objectInstance.getNativeObject();

        // If wrapper exists, return fully populated native object instead
        if (nativeObj instanceof DomObjectWrapper) {
            nativeObj = ((DomObjectWrapper) nativeObj).getDomObject();
        }

        return nativeObj;
    }
    
    /*
     * Creates a dummy document
     */
	public static Document createDummyDocument() throws ParserConfigurationException {
		// Built lazily on the first call and reused for every later call.
		if (documentBuilder == null) {
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		return documentBuilder.newDocument();
	}
	
	
}
