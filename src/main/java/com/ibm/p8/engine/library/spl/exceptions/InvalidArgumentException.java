package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's InvalidArgumentException, which extends LogicException. Thrown when an argument is not of
 * the expected type. It adds no members: the methods and properties come from Exception, and
 * Exception's event handler takes the place of this one when the class is resolved.
 */
@XAPIClass(name = InvalidArgumentException.PHP_CLASS_NAME, extendsClass = "LogicException")
public final class InvalidArgumentException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "InvalidArgumentException";
	public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

	private static InternalPHPClassDescriptor instance = new InvalidArgumentException();

	private InvalidArgumentException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
