package com.ibm.p8.library.cics;

import com.ibm.cics.server.AbendException;
import com.ibm.cics.server.CicsException;
import com.ibm.cics.server.Program;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacksBaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * One class plays two roles: the registered proxy holds runtimeServices and the reused Program,
 * while instances from the private constructor hold only a program name and become each PHP
 * object's native object.
 */
@XAPIClass(name = "CICSProgram")
public class CICSProgram extends XAPIObjectCallbacksBaseImpl {

	private static final int ARGUMENT_OBJECT = 0;
	private static final int RESULT_OBJECT = 1;
	private String cicsProgramName;
	private Program cicsProgram = null;
	private RuntimeServices runtimeServices = null;
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Extensions);

	public CICSProgram(RuntimeServices runtimeServices) {
		this.runtimeServices = runtimeServices;
	}

	/**
	 * runtimeServices stays null here, so linkImpl must run on the proxy with this instance passed
	 * as theProgram.
	 */
	private CICSProgram(String name) {
		this.cicsProgramName = name;
	}

	/**
	 * Implement the link() and link_sync() functionality.
	 * The optional first argument supplies the input bytes, the optional
	 * second argument receives the output bytes; the larger of the two
	 * buffers is passed to the linked program.
	 * Sets the return value to true on success, false on failure.
	 * @param runtimeContext
	 * @param theProgram
	 * @param syncOnReturn
	 */
	private void linkImpl(RuntimeContext runtimeContext, CICSProgram theProgram, boolean syncOnReturn) {

		if (LOGGER.isLoggable(SAPILevel.ENTRY_EXIT)) {
			LOGGER.log(SAPILevel.ENTRY_EXIT, "2009");
		}

		/* Parse arguments */
		Object[] args = runtimeServices.getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "|oo", false); //$NON-NLS-1$
		if (args == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		byte[] linkBytes = null;
		byte[] argumentBytes = null;
		byte[] resultBytes = null;
		boolean copyReturnValue = false;

		if (args.length > 0) {
			Object nativeArgumentObject = runtimeContext.getObjectArgument(ARGUMENT_OBJECT).getNativeObject();
			if (nativeArgumentObject == null) {
				runtimeServices.raiseError(XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.objectIsNotJava", new Object[] { "1st" }); //$NON-NLS-1$ //$NON-NLS-2$
				runtimeContext.setReturnValue(false);
				return;
			}
			// The native object must have a public getByteBuffer() returning byte[]; getBytes has
			// already raised a warning when it returns null.
			argumentBytes = getBytes(nativeArgumentObject);
			if (argumentBytes == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
		}
		// argumentBytes is non-null here, because two arguments also passed the check above.
		if (args.length == 2) {
			Object nativeResultObject = runtimeContext.getObjectArgument(RESULT_OBJECT).getNativeObject();
			if (nativeResultObject == null) {
				runtimeServices.raiseError(XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.objectIsNotJava", new Object[] { "2nd" }); //$NON-NLS-1$ //$NON-NLS-2$
				runtimeContext.setReturnValue(false);
				return;
			}
			resultBytes = getBytes(nativeResultObject);
			if (resultBytes == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
			/* By Design: grab enough storage to hold the largest
			 * since there are no guarantees regarding which is bigger.
			 */
			if (resultBytes.length > argumentBytes.length) {
				/* The result object is larger, use it */
				System.arraycopy(argumentBytes, 0, resultBytes, 0, argumentBytes.length);
				// The result buffer is linked directly, so the program's output lands in it and no
				// copy back is needed. Example: argument 10 bytes and result 100 bytes link the
				// 100-byte result buffer with the 10 input bytes at its start.
				linkBytes = resultBytes;
				copyReturnValue = false;
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					LOGGER.log(SAPILevel.DEBUG, "2010"); //$NON-NLS-1$
				}
			}
			else {
				/* the argument object is larger, use it */
				linkBytes = new byte[argumentBytes.length];
				System.arraycopy(argumentBytes, 0, linkBytes, 0, argumentBytes.length);
				// Equal lengths also take this path. A copy is linked so the argument buffer is
				// not written, and its first resultBytes.length bytes go to the result afterwards.
				// Example: argument 100 bytes and result 10 bytes link 100 bytes and copy back 10.
				copyReturnValue = true;
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					LOGGER.log(SAPILevel.DEBUG, "2011"); //$NON-NLS-1$
				}
			}
		}
		else {
			if (args.length == 1) {
				// With one argument, the array returned by getByteBuffer is linked as is.
				linkBytes = argumentBytes;
				copyReturnValue = false;
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					LOGGER.log(SAPILevel.DEBUG, "2012"); //$NON-NLS-1$
				}
			}
		}

		// The name is null when the constructor's argument failed to parse.
		if (theProgram.cicsProgramName == null) {
			runtimeServices.raiseError(XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.programNameIsNull", null); //$NON-NLS-1$
			runtimeContext.setReturnValue(false);
			return;
		}
		// One Program is reused for every link through the proxy, so name and sync flag are set
		// again before each call.
		if (this.cicsProgram == null) {
			this.cicsProgram = new Program();
		}
		cicsProgram.setName(theProgram.cicsProgramName);
		cicsProgram.setSyncOnReturn(syncOnReturn);
		try {
			// With no arguments the program is linked without a data buffer.
			if (linkBytes != null) {
				cicsProgram.link(linkBytes);
			}
			else {
				cicsProgram.link();
			}
		} catch (CicsException e) {
			// Convert the CicsException into a PHP exception object and throw it.
			String message = e.getClass().getName() + ": " + e.getMessage(); //$NON-NLS-1$
			// The message "class name: message" is passed as the PHP exception's constructor
			// argument.
			RuntimeContext rc = runtimeServices.getObjectClassService().createRuntimeContext(new Object[] {message}, null);
			// Lookup the PHP class
			com.ibm.phpj.reflection.XAPIClass phpExceptionClass = runtimeServices.getExtensionManager().getXAPIClass("CICSException"); //$NON-NLS-1$
			// Allocate a PHP object for it
			XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(phpExceptionClass, rc);
			// Set the cause in the native object of the PHP object
			exceptionInstance.setNativeObject(e);
			// Throw it!
			runtimeServices.getObjectClassService().throwException(exceptionInstance);
			// Skipping the copy back and the true return leaves the result object unchanged on the
			// copy path.
			return;
		} catch (AbendException e) {
			// Convert the AbendException into a PHP exception object and throw it.
			String message = e.getClass().getName() + ": " + e.getMessage(); //$NON-NLS-1$
			RuntimeContext rc = runtimeServices.getObjectClassService().createRuntimeContext(new Object[] {message}, null);
			// Lookup the PHP class
			com.ibm.phpj.reflection.XAPIClass phpExceptionClass = runtimeServices.getExtensionManager().getXAPIClass("CICSException"); //$NON-NLS-1$
			// Allocate a PHP object for it
			XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(phpExceptionClass, rc);
			// Set the cause in the native object of the PHP object
			exceptionInstance.setNativeObject(e);
			// Throw it!
			runtimeServices.getObjectClassService().throwException(exceptionInstance);
			return;
		}
		if (copyReturnValue) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "2013");
			}
			// Holds because copyReturnValue is set only when resultBytes.length <=
			// argumentBytes.length.
			assert resultBytes.length <= linkBytes.length;
			System.arraycopy(linkBytes, 0, resultBytes, 0, resultBytes.length);
		}
		runtimeContext.setReturnValue(true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacksBaseImpl#onInvokeMethod(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, com.ibm.phpj.xapi.RuntimeContext)
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		Object obj = objectInstance.getNativeObject();
		// Method names are matched case-sensitively here, unlike CICSTask.
		if (methodName.equals("link")) { //$NON-NLS-1$
			this.link(runtimeContext, (CICSProgram) obj);
		} else if (methodName.equals("link_sync")) { //$NON-NLS-1$
			this.link_sync(runtimeContext, (CICSProgram) obj);
		}
	}

	@XAPIMethod(name = "link")
	@XAPIArguments(PassSemantics = XAPIPassSemantics.ByReference)
	public void link(RuntimeContext runtimeContext, CICSProgram theProgram) {
		this.linkImpl(runtimeContext, theProgram, false);
	}

	@XAPIMethod(name = "link_sync")
	@XAPIArguments(PassSemantics = XAPIPassSemantics.ByReference)
	public void link_sync(RuntimeContext runtimeContext, CICSProgram theProgram) {
		this.linkImpl(runtimeContext, theProgram, true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacksBaseImpl#onInvokeUndefinedConstructor(com.ibm.phpj.xapi.types.XAPIObject, com.ibm.phpj.xapi.RuntimeContext)
	 */
	public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
		/* Parse arguments */
		Object[] args = runtimeServices.getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "s", false); //$NON-NLS-1$
		CICSProgram data = null;
		String programName = null;
		if (args != null) {
			programName = runtimeContext.getStringArgument(0).getString();
		}
		// An object is created even when parsing fails; its null name makes link raise
		// link.programNameIsNull.
		data = new CICSProgram(programName);
		objectInstance.setNativeObject(data);
	}

	public String getProgramName() {
		return this.cicsProgramName;
	}

	/**
	 * Find the getByteBuffer() method, invoke it and return the byte array it
	 * returns.  When problems are found, issue the appropriate message and
	 * return null.
	 * 
	 * @param target
	 * @return the byte array result of target.getByteBuffer() or null if problems
	 * were encountered.
	 */
	private byte[] getBytes(Object target) {
		Method getBytesMethod = null;
		try {
			// getMethod finds only public methods, including inherited ones.
			getBytesMethod = target.getClass().getMethod("getByteBuffer"); //$NON-NLS-1$
		}
		catch (NoSuchMethodException e) {
			/* while the java bridge will allow any object, the link method
			 * needs one that responds to getByteBuffer() */
			runtimeServices.raiseError(
				XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.wrongArgument", null); //$NON-NLS-1$
			return null;
		}
		Class<?> returnType = getBytesMethod.getReturnType();
		// Checking the return type before invoking means the cast below cannot fail once the value
		// is non-null.
		if (returnType != byte[].class) {
			runtimeServices.raiseError(
				XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.getBytesReturnsNonByteArray", null); //$NON-NLS-1$
			return null;
		}

		Object returnVal = null;
		/* we should be able to invoke getByteBuffer */
		try {
			returnVal = getBytesMethod.invoke(target);
		} catch (IllegalArgumentException e) {
			runtimeServices.raiseError(
				XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.unableToRetrieveByteArray", //$NON-NLS-1$
				new Object[] { e.getMessage() });
			return null;
		} catch (IllegalAccessException e) {
			runtimeServices.raiseError(
				XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.unableToRetrieveByteArray", //$NON-NLS-1$
				new Object[] { e.getMessage() });
			return null;
		} catch (InvocationTargetException e) {
			// Reports the message of the exception thrown by getByteBuffer, not the reflection
			// wrapper's.
			runtimeServices.raiseError(
				XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.unableToRetrieveByteArray", //$NON-NLS-1$
				new Object[] { e.getTargetException().getMessage() });
			return null;
		}
		if (returnVal == null) {
			runtimeServices.raiseError(
				XAPIErrorType.Warning, CICSLibrary.getErrorMessages(), "link.getBytesReturnedNull", null); //$NON-NLS-1$
			return null;
		}
		return (byte[]) returnVal;
	}
}
