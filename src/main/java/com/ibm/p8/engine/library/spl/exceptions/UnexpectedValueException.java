package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's UnexpectedValueException, which extends RuntimeException. Thrown when a value does not
 * match a set of values, e.g. a function returned an unexpected value. It adds no members: the
 * methods and properties come from Exception, and Exception's event handler takes the place of
 * this one when the class is resolved.
 */
@XAPIClass(name = UnexpectedValueException.PHP_CLASS_NAME, extendsClass = "RuntimeException")
public final class UnexpectedValueException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "UnexpectedValueException";

	private static InternalPHPClassDescriptor instance = new UnexpectedValueException();

	private UnexpectedValueException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
