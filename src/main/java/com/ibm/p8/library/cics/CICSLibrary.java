/*
 * Sets up the CICS extension: it registers the PHP classes CICSProgram, CICSTask and
 * CICSException, and provides the zget and zlist functions, which read from the CICS request now
 * running. Both functions rely on getCurrentRequest, which yields null unless the runtime uses the
 * CICS SAPI callbacks. Outside CICS, zget therefore gives its default and zlist gives an empty
 * array. CICSProgram and CICSTask raise warnings and errors from the shared message bundle.
 */
package com.ibm.p8.library.cics;

import com.ibm.p8.sapi.cics.CicsHandler;
import com.ibm.p8.sapi.cics.PhpRequest;
import com.ibm.p8.sapi.cics.SapiCallbacks;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks3BaseImpl;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.array.XAPIArray;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

@XAPIExtension("CICS")
public class CICSLibrary extends ExtensionBaseImpl {

	private static final String ERROR_MESSAGES = "com.ibm.p8.library.cics.ErrorMessages";
	private static ResourceBundle errorBundle = null;

	/**
	 * Returns the error messages component resource bundle
	 * @return the ResourceBundle containing error messages for the component
	 */
	public static ResourceBundle getErrorMessages() {
		// Loaded on first use and then cached in the static field for every later call; getBundle
		// throws MissingResourceException if the bundle cannot be found.
		if (errorBundle == null) {
			errorBundle = ResourceBundle.getBundle(ERROR_MESSAGES);
		}
		return errorBundle;
	}
	
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		super.initExtension(runtimeServices);
		int extensionId = getExtensionId();
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		// One CICSProgram proxy serves every PHP instance; the constructor callback lets new
		// CICSProgram("NAME") store a per-object CICSProgram holding that name as the native
		// object.
		ClassInformation programClassInformation = objectClassService.createClassInformation(CICSProgram.class);
		CICSProgram programProxy = new CICSProgram(runtimeServices);
		objectClassService.registerClass(
			programClassInformation,
			null,
			programProxy, 
			new XAPIObjectCallbackType[] { XAPIObjectCallbackType.UndefinedConstructorInvoked }, 
			extensionId);
		// The CICSTask constructor callback raises an error, so PHP code can only use the static
		// commit and rollback.
		ClassInformation taskClassInformation = objectClassService.createClassInformation(CICSTask.class);
		CICSTask taskProxy = new CICSTask(runtimeServices);
		// Static calls (CICSTask::commit(), CICSTask::rollback()) reach only class callbacks:
		// these hand them on to the proxy.
		objectClassService.registerClass(
			taskClassInformation,
			new XAPIClassCallbacks3BaseImpl() {
				public void onInvokeStaticMethod(XAPIClass runtimeClass, String methodName, RuntimeContext runtimeContext) {
					// A null instance is safe here because CICSTask.onInvokeMethod never reads it
					// and matches the method name case-insensitively.
					taskProxy.onInvokeMethod(null, methodName, runtimeContext);
				}
			},
			taskProxy, 
			new XAPIObjectCallbackType[] { XAPIObjectCallbackType.UndefinedConstructorInvoked }, 
			extensionId);
			
		// Registered with no callback types in the array.
		ClassInformation exceptionClassInformation = objectClassService.createClassInformation(CICSException.class);
		CICSException exceptionProxy = new CICSException();
		objectClassService.registerClass(
			exceptionClassInformation,
			null,
			exceptionProxy, 
			new XAPIObjectCallbackType[] { }, 
			extensionId);
	}

	/**
	 * Format "s|z" means a required string key and an optional default of any type.
	 */
	@XAPIFunction("zget")
	public void zget(RuntimeContext runtimeContext) {
		/* Parse arguments */
		Object[] args = this.getRuntimeServices().getInvocationService().parseArguments(
				runtimeContext, runtimeContext.countArguments(), "s|z", false); //$NON-NLS-1$
		// A null result means the arguments failed to parse, and no return value is set.
		if (args == null) {
			return;
		}
		PhpRequest request = getCurrentRequest();
		Object returnValue = (request == null) ? null : request.zget(runtimeContext.getStringArgument(0).getString());
		// The default is used when there is no request or the lookup finds nothing; for example,
		// zget("k", 5) outside CICS returns 5, and with one argument it returns null.
		if (returnValue == null && args.length > 1) {
			runtimeContext.setReturnValue(args[1]);
		}
		else {
			runtimeContext.setReturnValue(returnValue);
		}
	}

	@XAPIFunction("zlist")
	public void zlist(RuntimeContext runtimeContext) {
		/* Parse arguments */
		Object[] args = this.getRuntimeServices().getInvocationService().parseArguments(
				runtimeContext, runtimeContext.countArguments(), "s|b", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}
		boolean includePrefix = false;
		if (args.length > 1) {
			includePrefix = runtimeContext.getBooleanArgument(1);
		}
		PhpRequest request = getCurrentRequest();
		List<String> list = (request == null) ? new ArrayList<String>() : request.zlist(runtimeContext.getStringArgument(0).getString(), includePrefix);
		XAPIArray array = runtimeContext.getRuntimeServices().getVariableService().createArray();
		for (String entry : list) {
			// Entries are appended in the order the request's list gives them.
			array.putAtTail(entry);
		}
		runtimeContext.setReturnValue(array);
	}

	/**
	 * The CICS request being run, or null outside one. In the runtime of another SAPI (e.g. the
	 * command line) CicsHandler is not touched: its first use builds a second runtime and
	 * switches this thread to it.
	 */
	private PhpRequest getCurrentRequest() {
		if (!(getRuntimeServices().getRuntimeManager().getSAPICallbacks() instanceof SapiCallbacks)) {
			return null;
		}
		return CicsHandler.getInstance().getCurrentRequest();
	}

}
