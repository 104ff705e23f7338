package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's OutOfBoundsException, which extends RuntimeException. Thrown when a value is not a valid
 * key; a fault that can only be found at run time. It adds no members: the methods and properties
 * come from Exception, and Exception's event handler takes the place of this one when the class is
 * resolved.
 */
@XAPIClass(name = OutOfBoundsException.PHP_CLASS_NAME, extendsClass = "RuntimeException")
public final class OutOfBoundsException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "OutOfBoundsException";
	public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

	private static InternalPHPClassDescriptor instance = new OutOfBoundsException();

	private OutOfBoundsException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
