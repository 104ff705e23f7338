package com.ibm.p8.library.example;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;

import java.util.ResourceBundle;

/**
 * XAPI Extension entry point class. All such extension classes
 * are required to implement the Extension interface or extend
 * ExtensionBaseImpl.
 *
 */
@XAPIExtension("ExampleLib") // The name of your extension
public class ExampleLib extends ExtensionBaseImpl { // Entry point into your callbacks for the runtime
		
	private static final String ERROR_MESSAGES = "com.ibm.p8.library.cics.ErrorMessages";
	private static ResourceBundle errorBundle = null;
	
	/**
	 * Remember to set the error messages for your module.
	 *
	 * @return error messages
	 */
	public static ResourceBundle getErrorMessages() {
		// The bundle is loaded on the first request and the same instance is returned on every
		// later call.
		if (errorBundle == null) {
			errorBundle = ResourceBundle.getBundle(ERROR_MESSAGES);
		}
		return errorBundle;
	}

	/**
	 * Called by the runtime to set up the build in methods and objects
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices){
		
		super.initExtension(runtimeServices);
		
		// Get the extension ID
		int extensionId = getExtensionId();
		
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		// Only UndefinedMethodInvoked is requested among the callback types passed to
		// registerClass below.
		XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[] { 
				XAPIObjectCallbackType.UndefinedMethodInvoked
		};
		
		// Create a "dproxy" class that handles the methods dynamically.
		ExampleProxy dproxy = new ExampleProxy(runtimeServices);
		// The one proxy instance is registered as both the class callbacks and the object
		// callbacks.
		XAPIClassCallbacks2 classCallbacks = dproxy;
		
		// Heap memory is cleaned up automatically so no need to free dproxy.
		ClassInformation classInformation = objectClassService.createClassInformation(ExampleProxy.class);
		objectClassService.registerClass(classInformation, classCallbacks, dproxy, callbackTypes, extensionId);
		
	}
}
