package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's RangeException, which extends RuntimeException. Thrown to indicate range errors during
 * program execution. It adds no members: the methods and properties come from Exception, and
 * Exception's event handler takes the place of this one when the class is resolved.
 */
@XAPIClass(name = RangeException.PHP_CLASS_NAME, extendsClass = "RuntimeException")
public final class RangeException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "RangeException";

	private static InternalPHPClassDescriptor instance = new RangeException();

	private RangeException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
