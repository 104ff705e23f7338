package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's BadFunctionCallException, which extends LogicException. Thrown when a callback refers to
 * an undefined function or is called with missing arguments. It adds no members: the methods and
 * properties come from Exception, and Exception's event handler takes the place of this one when
 * the class is resolved.
 */
@XAPIClass(name = BadFunctionCallException.PHP_CLASS_NAME, extendsClass = "LogicException")
public final class BadFunctionCallException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "BadFunctionCallException";

	private static InternalPHPClassDescriptor instance = new BadFunctionCallException();

	private BadFunctionCallException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
