package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's DomainException, which extends LogicException. Thrown when a value does not belong to a
 * defined data domain. It adds no members: the methods and properties come from Exception, and
 * Exception's event handler takes the place of this one when the class is resolved.
 */
@XAPIClass(name = DomainException.PHP_CLASS_NAME, extendsClass = "LogicException")
public final class DomainException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "DomainException";

	private static InternalPHPClassDescriptor instance = new DomainException();

	private DomainException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
