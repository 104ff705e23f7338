package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's OverflowException, which extends RuntimeException. Thrown when an element is added to a
 * full container. It adds no members: the methods and properties come from Exception, and
 * Exception's event handler takes the place of this one when the class is resolved.
 */
@XAPIClass(name = OverflowException.PHP_CLASS_NAME, extendsClass = "RuntimeException")
public final class OverflowException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "OverflowException";

	private static InternalPHPClassDescriptor instance = new OverflowException();

	private OverflowException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
