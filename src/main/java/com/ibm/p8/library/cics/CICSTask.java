package com.ibm.p8.library.cics;

import com.ibm.cics.server.CicsConditionException;
import com.ibm.cics.server.InvalidRequestException;
import com.ibm.cics.server.RolledBackException;
import com.ibm.cics.server.Task;
import com.ibm.p8.sapi.cics.CicsHandler;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Offers only the static rollback and commit; onInvokeUndefinedConstructor blocks instances.
 */
@XAPIClass(name="CICSTask")
public class CICSTask extends XAPIObjectCallbacks2BaseImpl {

	private RuntimeServices runtimeServices;

	/**
	 * Initialize data
	 */
	public CICSTask(RuntimeServices inRuntimeServices) {
		runtimeServices = inRuntimeServices;
	}

	/**
	 * Implement rollback() functionality.
	 * 
	 * Invoke rollback() method for the default task
	 * @param rc
	 */
	@XAPIMethod(name = "rollback")
	@XAPIStatic
	public void rollback(RuntimeContext rc) {
		/* Parse arguments */
		Object[] args = runtimeServices.getInvocationService().parseArguments(rc, 0, "", false); //$NON-NLS-1$
		// A null result means arguments were passed where none are allowed; no CICS call is made.
		if (args == null) {
			return;
		}
		try {
			// An InvalidRequestException is treated as unexpected and abends the task with P8HU;
			// commit uses P8HV so the abend code shows which call failed.
			Task.getTask().rollback();
		} catch (InvalidRequestException e) {
			/* unexpected condition: abend the task */
			CicsHandler.cicsAbend(e, "P8HU"); //$NON-NLS-1$
		}
	}

	/**
	 * Implement commit() functionality.
	 * @param rc
	 */
	@XAPIMethod(name = "commit")
	@XAPIStatic
	public void commit(RuntimeContext rc) {
		/* Parse arguments */
		Object[] args = runtimeServices.getInvocationService().parseArguments(rc, 0, "", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}
		try {
			Task.getTask().commit();
		} catch (InvalidRequestException e) {
			/* unexpected condition: abend the task */
			CicsHandler.cicsAbend(e, "P8HV"); //$NON-NLS-1$
		} catch (RolledBackException e) {
			// A rollback during commit is surfaced as a catchable PHP CICSException instead of an
			// abend.
			throwPhpException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onInvokeUndefinedConstructor(com.ibm.phpj.xapi.types.XAPIObject, com.ibm.phpj.xapi.RuntimeContext)
	 */
	public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
		/* raise an error to prevent creation */
		runtimeServices.raiseError(
			XAPIErrorType.Error, CICSLibrary.getErrorMessages(), "task.cannotInstantiate", new Object[] {}); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onInvokeMethod(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, com.ibm.phpj.xapi.RuntimeContext)
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		/* invoke the appropriate static method */
		if ("rollback".equalsIgnoreCase(methodName)) { //$NON-NLS-1$
			// Case-insensitive match, as PHP method names are case-insensitive.
			rollback(runtimeContext);
		} else if ("commit".equalsIgnoreCase(methodName)) { //$NON-NLS-1$
			commit(runtimeContext);
		}
	}

	/**
	 * Throw a PHP CICSException configured with the provided cause
	 * 
	 * @param cause - the cause of the exception
	 */
	private void throwPhpException(CicsConditionException cause) {
		// Convert the CicsConditionException into a PHP exception object and throw it.
		String message = cause.getClass().getName() + ": " + cause.getMessage(); //$NON-NLS-1$
		// Same conversion as in CICSProgram.linkImpl; the cause becomes the native object returned
		// by CICSException.getCause.
		RuntimeContext rc = runtimeServices.getObjectClassService().createRuntimeContext(new Object[] {message}, null);
		// Lookup the PHP class
		com.ibm.phpj.reflection.XAPIClass phpExceptionClass = runtimeServices.getExtensionManager().getXAPIClass("CICSException"); //$NON-NLS-1$
		// Allocate a PHP object for it
		XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(phpExceptionClass, rc);
		// Set the cause in the native object of the PHP object
		exceptionInstance.setNativeObject(cause);
		// Throw it!
		runtimeServices.getObjectClassService().throwException(exceptionInstance);
	}
}
