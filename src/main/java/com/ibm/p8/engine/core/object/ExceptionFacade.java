package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.StandardClasses;

/**
 * Consolidates Exceptions and Error operations
 */
public final class ExceptionFacade {

	/**
	 * Property name written by throwErrorException after the exception is constructed.
	 */
	private static final String SEVERITY = "severity";

	private ExceptionFacade () {
	}

	/**
	 * Throws an exception with a given message and code.
	 * 
	 * @param _cspThread thread
	 * @param className the exception class name
	 * @param msg the message
	 * @param code the code
	 */
	public static void throwException(RuntimeInterpreter _cspThread, NameString className, String msg, int code) {
		// The exception is fully constructed before throwing. throwException never returns
		// normally.
		PHPValue exc = createException(_cspThread, className, msg, code);
		throwException(_cspThread, exc);
	}

	/**
	 * Returns a PHPValue that is an exception.
	 * 
	 * @param cspThread thread
	 * @param className the exception class name
	 * @param msg the message
	 * @param code the code
	 * @return the new exception instance
	 */
	public static PHPValue createException(RuntimeInterpreter cspThread, NameString className, String msg, int code) {
		PHPValue exceptionInstance;
		Classes classes = cspThread.getClasses ();
		// A null or empty name falls back to the base Exception class. A named class that does not
		// derive from Exception raises Exception.NotExceptionDerived, and the instance is replaced
		// by a base Exception.
		if (className != null && className.lowerCase () != null && !"".equals(className.lowerCase()))
		{
			PHPClass exceptionClass = classes.getPHPClass (className);
			exceptionInstance = PHPObject.createObject (exceptionClass);
			// Default to base Exception class if this is not an exception we recognise
			if (!ObjectFacade.instanceOf(cspThread, exceptionInstance, classes.getPHPClass(StandardClasses.PHPException.PHP_CLASS_NAMESTRING))) {
				cspThread.raiseExecError(ErrorType.E_NOTICE, null, "Exception.NotExceptionDerived",
						null);
				exceptionClass = classes.getPHPClass(StandardClasses.PHPException.PHP_CLASS_NAMESTRING);
				exceptionInstance = PHPObject.createObject(exceptionClass);
			}
		}
		else
		{
			PHPClass exceptionClass = classes.getPHPClass (StandardClasses.PHPException.PHP_CLASS_NAMESTRING);
			exceptionInstance = PHPObject.createObject (exceptionClass);
		}
		// Constructor arguments are positional, so a non-zero code needs a message in front of it.
		// For example, msg "x" with code 0 gives ["x"], msg null with code 5 gives ["", 5], and
		// null with 0 passes no arguments. A code of 0 is never passed explicitly.
		PHPValue[] args = null;
		PHPValue msgValue = null;
		if (msg != null)
		{
			msgValue = ArgumentSemantics.passByValue (PHPString.create (msg));
		}
		if (code != 0)
		{
			PHPValue codeValue = ArgumentSemantics.passByValue (PHPInteger.createInt (code));
			if (msgValue == null)
			{
				msgValue = ArgumentSemantics.passByValue (PHPString.create (""));
			}
			args = new PHPValue[] { msgValue, codeValue};
		}
		else if (msgValue != null)
		{
			args = new PHPValue[] {msgValue };
		}

		PHPMethod exceptionCtor = ObjectFacade.getConstructor (cspThread,
				exceptionInstance);
		exceptionCtor.invokeVoid (cspThread,
				exceptionInstance,
				args);

		return exceptionInstance;
	}

	/**
	 * Returns a PHPValue that is an exception.
	 * 
	 * @param cspThread thread
	 * @param className the exception class name
	 * @param arguments the constructor arguments
	 * @return the new exception instance
	 */
	public static PHPValue createException (RuntimeInterpreter cspThread,
			NameString className, PHPValue[] arguments)
	{
        PHPValue exceptionInstance;
        Classes classes = cspThread.getClasses ();
        if (className != null && className.lowerCase () != null && !"".equals(className.lowerCase()))
        {
            PHPClass exceptionClass = classes.getPHPClass (className);
            exceptionInstance = PHPObject.createObject (exceptionClass);

            // Default to base Exception class if this is not an exception we recognise
            if (!ObjectFacade.instanceOf(cspThread, exceptionInstance, classes.getPHPClass(StandardClasses.PHPException.PHP_CLASS_NAMESTRING)))
            {
                cspThread.raiseExecError(ErrorType.E_NOTICE, null, "Exception.NotExceptionDerived", null);
                exceptionClass = classes.getPHPClass(StandardClasses.PHPException.PHP_CLASS_NAMESTRING);
                exceptionInstance = PHPObject.createObject(exceptionClass);
            }
        }
        else
        {
            PHPClass exceptionClass = classes.getPHPClass (StandardClasses.PHPException.PHP_CLASS_NAMESTRING);
            exceptionInstance = PHPObject.createObject (exceptionClass);
        }

        // The caller's arguments go to the constructor as given, after the pass-semantics step
        // below. There is no message or code defaulting here.
        PHPMethod constructor = ObjectFacade.getConstructor (cspThread, exceptionInstance);

        // Make sure we are passing arguments according to the declared semantics.
        Invocable invocable = constructor.getMethodBody ();
        ArgumentSemantics.passSemantics (invocable, arguments);
        constructor.invokeVoid (cspThread,
                exceptionInstance,
                arguments);
        return exceptionInstance;
    }

	/**
	 * Throws an exception value.
	 * 
	 * @param _cspThread thread
	 * @param exc the exception instance
	 */
	public static void throwException(RuntimeInterpreter _cspThread, PHPValue exc) {
		// This is checked only when assertions are enabled. Otherwise any value is wrapped and
		// thrown.
		assert (ObjectFacade.instanceOf(_cspThread, exc,
				_cspThread.getClasses()
				.getPHPClass(StandardClasses.PHPException.PHP_CLASS_NAMESTRING)))
		: "PHPValue is not an instance of the Exception class";
		// Always throws, so code after a call to this method never runs.
		throw new ExceptionWrapper(_cspThread, exc);
	}

	/**
	 * Throws an error exception with the given severity.
	 * 
	 * @param _cspThread thread
	 * @param className the exception class name
	 * @param msg the message
	 * @param code the code
	 * @param severity the severity
	 */
	public static void throwErrorException(RuntimeInterpreter _cspThread, NameString className, String msg, int code, int severity) {
		PHPValue exc = createException(_cspThread, className, msg, code);
		// Severity is set after construction as an ordinary property, so the constructor never
		// sees it.
		ObjectFacade.assignPropertyValue(_cspThread, exc, _cspThread.getCommonEncode(SEVERITY), PHPInteger.createInt(severity));
		throwException(_cspThread, exc);
	}

}
