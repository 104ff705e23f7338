package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's UnderflowException, which extends RuntimeException. Thrown when an operation is performed
 * on an empty container, such as removing an element. It adds no members: the methods and
 * properties come from Exception, and Exception's event handler takes the place of this one when
 * the class is resolved.
 */
@XAPIClass(name = UnderflowException.PHP_CLASS_NAME, extendsClass = "RuntimeException")
public final class UnderflowException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "UnderflowException";

	private static InternalPHPClassDescriptor instance = new UnderflowException();

	private UnderflowException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
