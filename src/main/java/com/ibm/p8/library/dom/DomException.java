/*
 * Defines the PHP DOMException class, which has a public int code, and static helpers that turn
 * Java exceptions into thrown PHP DOMException objects. throwException(Exception) takes the DOM
 * error code when given a W3C DOMException. throwException(Exception, short) then chooses the
 * message, and throwException(String, short) creates and throws the PHP object.
 * throwInvalidStateError instead raises a PHP warning and throws nothing.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIField;
import com.ibm.phpj.xapi.types.XAPIObject;

import org.w3c.dom.DOMException;

@XAPIClass(name = DomException.PHP_CLASSNAME)
public class DomException {
	
	public static final String PHP_CLASSNAME = "DOMException";
	public static final String CODE_FIELD_NAME = "code";
	
	// Message keys indexed by DOM error code
	private static String[] domExceptionMessages = {
		"Unknown error"						//None - Keep this 
		,"INDEX_SIZE_ERR"							//1 
		,"DOMSTRING_SIZE_ERR"						//2
		,"HIERARCHY_REQUEST_ERR"					//3
		,"WRONG_DOCUMENT_ERR"						//4
		,"INVALID_CHARACTER_ERR"					//5
		,"NO_DATA_ALLOWED_ERR"						//6
		,"NO_MODIFICATION_ALLOWED_ERR"				//7
		,"NOT_FOUND_ERR"							//8
		,"NOT_SUPPORTED_ERR"						//9
		,"INUSE_ATTRIBUTE_ERR"						//10
		,"INVALID_STATE_ERR"						//11
		,"SYNTAX_ERR"								//12
		,"INVALID_MODIFICATION_ERR"					//13
		,"NAMESPACE_ERR"							//14
		,"INVALID_ACCESS_ERR"						//15
		,"VALIDATION_ERR"							//16
		,"TYPE_MISMATCH_ERR"						//17
	};
	
	@XAPIField(name = CODE_FIELD_NAME, visibility = XAPIVisibility.Public)
	public int code;
		
	/** 
	 * Throw a DOMException object
	 * @param runtimeServices
	 * @param ex
	 */
	public static void throwDOMException(RuntimeServices runtimeServices, DOMException ex)
	{
		// A null exception keeps code 0 and has no message, so the message falls back to "Unknown
		// error".
		short errorType = 0;
		if (ex != null)
		{
			errorType = ex.code;
		}
		throwException(runtimeServices, ex, errorType);
	}
	
	/** 
	 * Throw a DOMException object.
	 * @param runtimeServices
	 * @param ex
	 */
	public static void throwException(RuntimeServices runtimeServices, Exception ex)
	{
		if(ex instanceof DOMException) 
		{
			throwDOMException(runtimeServices, (DOMException)ex);
		}
		else 
		{
			throwException(runtimeServices, ex, (short)0); //No DOM error code, so the exception's own message or "Unknown error" is used
		}
	}

	/** 
	 * Throw a DOMException object.
	 * @param runtimeServices
	 * @param ex
	 * @param errorCode
	 */
	public static void throwException(RuntimeServices runtimeServices, Exception ex, short errorCode)
	{
		String msg = "Unknown error";
		
		// For example, code 8 selects "NOT_FOUND_ERR" and the bundle key "DOM.NOT_FOUND_ERR"; code
		// 0, or 18 and above, uses the exception's own message, or "Unknown error" if there is
		// none.
		if(errorCode != 0 && errorCode < domExceptionMessages.length) 
		{
			String err = domExceptionMessages[errorCode];
			msg = runtimeServices.getErrorService().getMessageFromBundle(null, "DOM."+err);
		}
		else if(ex != null && ex.getMessage() != null) 
		{
			msg = ex.getMessage();
		}
		
		throwException(runtimeServices, msg, errorCode);
	}
	
	/** 
	 * Throws a DOMException object.
	 * @param runtimeServices
	 * @param message
	 * @param errorCode
	 */
	public static void throwException(RuntimeServices runtimeServices, 
						String message, short errorCode)
	{
		
		// The message and the error code are the two arguments given to the new PHP exception
		// object.
		Object[] params = { message, errorCode };
		ObjectClassService objService = runtimeServices.getObjectClassService();
		com.ibm.phpj.reflection.XAPIClass exceptionClass = objService.getXAPIClass(PHP_CLASSNAME);
		XAPIObject exceptionObj = objService.createException(exceptionClass, params);
		objService.throwException(exceptionObj);
	}
	
	public static void throwInvalidStateError(RuntimeServices runtimeServices) {
		String funcName = runtimeServices.getInvocationService().getActiveFunction();
        // Only a warning is raised, so execution continues and callers return null themselves; the
        // argument is the active function's name followed by "()", so a call from function f
        // reports "f()".
        runtimeServices.raiseError(XAPIErrorType.Warning, null, "DOM.InvalidStateError", new Object[] {funcName + "()"} );
	}
}
