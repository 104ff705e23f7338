/*
 * Backs the PHP CICSException class, an Exception subclass whose getCause method hands back the
 * native object stored on the thrown instance.
 */
package com.ibm.p8.library.cics;

import com.ibm.phpj.reflection.XAPIObjectCallbacksBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.types.XAPIObject;

@XAPIClass(name = "CICSException", extendsClass = "Exception")
public class CICSException extends XAPIObjectCallbacksBaseImpl {
	
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		if (methodName.equals("getCause")) {
			getCause(runtimeContext, objectInstance);
		}
	}
	
	@XAPIMethod(name="getCause")
	public void getCause(RuntimeContext runtimeContext, XAPIObject obj) {
		// Returns the Java exception that CICSProgram or CICSTask attached with setNativeObject
		// before throwing.
		runtimeContext.setReturnValue(obj.getNativeObject());
	}

}
