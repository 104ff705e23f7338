package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's BadMethodCallException, which extends BadFunctionCallException. Thrown when a callback
 * refers to an undefined method or is called with missing arguments. It adds no members: the
 * methods and properties come from Exception, and Exception's event handler takes the place of
 * this one when the class is resolved.
 */
@XAPIClass(name = BadMethodCallException.PHP_CLASS_NAME, extendsClass = "BadFunctionCallException")
public final class BadMethodCallException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "BadMethodCallException";
	public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

	private static InternalPHPClassDescriptor instance = new BadMethodCallException();

	private BadMethodCallException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
