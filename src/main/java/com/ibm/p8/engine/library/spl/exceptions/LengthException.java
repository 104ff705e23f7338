package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's LengthException, which extends LogicException. Thrown when a length is invalid. It adds no
 * members: the methods and properties come from Exception, and Exception's event handler takes the
 * place of this one when the class is resolved.
 */
@XAPIClass(name = LengthException.PHP_CLASS_NAME, extendsClass = "LogicException")
public final class LengthException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "LengthException";

	private static InternalPHPClassDescriptor instance = new LengthException();

	private LengthException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
