package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.StandardClasses;
import com.ibm.phpj.xapi.UserException;
import com.ibm.phpj.xapi.XAPIInternalException;

/**
 * Wrapper Engine exception class. Used to surface a PHP exception object as a Java throwable.
 * 
 */
public class ExceptionWrapper extends Error implements XAPIInternalException, UserException {

	/**
	 * Extending Error lets the wrapper pass through catch (Exception) blocks on its way to a PHP
	 * catch clause.
	 */
	private static final long serialVersionUID = -5752854176910363421L;

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_BAD_FIELD", justification = "Class not intended to be serializable")
	private PHPValue value;
	
    /* CONSTRUCTOR METHODS */
    
	/**
	 * Default constructor - builds an PHP exception wrapper object 
	 * @param valueToThrow PHP exception to build this wrapper around
	 */
	public ExceptionWrapper(RuntimeInterpreter runtime, PHPValue valueToThrow) {
		// This check runs only with assertions enabled. Otherwise any value is wrapped.
		assert isValidPHPException(runtime, valueToThrow);
		this.value = valueToThrow;
	}
	
    /* STATIC HELPER METHODS */

	/*
	 * Helper methods to check whether a PHPValue object wraps a valid PHP exception object 
	 */
	public static boolean isValidPHPException(RuntimeInterpreter runtime, PHPValue value) {
		// Non-objects fail first. An object must be an instance of the standard Exception class,
		// which is looked up through getPHPClass and so must be defined.
		if (value.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
			return false;
		}
		else if (!ObjectFacade.instanceOf(runtime, value, runtime.getClasses().getPHPClass(StandardClasses.PHPException.PHP_CLASS_NAMESTRING))) {
			return false;
		}

		return true;
	}

    /* INSTANCE HELPER METHODS */
	
	/**
	 * Retrieves the internal exception object
	 * @return internal exception object
	 */
	public PHPValue getPHPValue() {
		return getWrapped();
	}
	
	public PHPValue getWrapped() {
		return value;
	}
	
	public boolean attemptCatch(RuntimeInterpreter runtime, NameString className) {
		return attemptCatch(runtime, className, value);
	}
	
	/**
	 * Uses isClassDefined without autoload, so a catch clause naming an undefined class never
	 * matches and never loads it. The call also records its arguments in Classes.
	 */
	public static boolean attemptCatch(RuntimeInterpreter runtime, NameString className, PHPValue thrownObject) {
	    
	    // get the PHPClass object to check whether this exception should be caught
	    if (!runtime.getClasses().isClassDefined(className, false))
	        return false;
	    
		PHPClass classBeingCaught = runtime.getClasses().getPHPClass(className);
		
		// see if the PHP value being thrown is an instance of the required class
		if (!ObjectFacade.instanceOf(runtime, thrownObject, classBeingCaught))
			return false;
		
		// only return true if it is an instance of the required class
		return true;
	}

}
