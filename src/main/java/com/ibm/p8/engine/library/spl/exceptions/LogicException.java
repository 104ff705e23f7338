package com.ibm.p8.engine.library.spl.exceptions;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * SPL's LogicException, which extends Exception. Exception for errors in the program logic, which
 * should lead to a fix in the code. It adds no members: the methods and properties come from
 * Exception, and Exception's event handler takes the place of this one when the class is resolved.
 */
@XAPIClass(name = LogicException.PHP_CLASS_NAME, extendsClass = "Exception")
public final class LogicException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "LogicException";

	private static InternalPHPClassDescriptor instance = new LogicException();

	private LogicException() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
