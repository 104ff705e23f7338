package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's RuntimeException, which extends Exception. Exception for errors that can only be found at
 * run time. It adds no members: the methods and properties come from Exception, and Exception's
 * event handler takes the place of this one when the class is resolved.
 */
@XAPIClass(name = RuntimeException.PHP_CLASS_NAME, extendsClass = "Exception")
public final class RuntimeException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "RuntimeException";

	private static InternalPHPClassDescriptor instance = new RuntimeException();

	private RuntimeException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
