package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's OutOfRangeException, which extends LogicException. Thrown when an illegal index was
 * requested; a fault that can be found at compile time. It adds no members: the methods and
 * properties come from Exception, and Exception's event handler takes the place of this one when
 * the class is resolved.
 */
@XAPIClass(name = OutOfRangeException.PHP_CLASS_NAME, extendsClass = "LogicException")
public final class OutOfRangeException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "OutOfRangeException";

	private static InternalPHPClassDescriptor instance = new OutOfRangeException();

	private OutOfRangeException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
