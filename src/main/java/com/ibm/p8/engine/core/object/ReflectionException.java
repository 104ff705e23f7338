/*
 * Describes the PHP class ReflectionException, declared through the annotation as extending
 * Exception, as one shared descriptor that callers obtain from getInstance.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.util.NameString;
import com.ibm.phpj.xapi.annotations.XAPIClass;

@XAPIClass(name = "ReflectionException", extendsClass = "Exception")
public class ReflectionException extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "ReflectionException";
	public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

	/**
	 * Created once while the class loads, so every getInstance call returns this same object.
	 */
	private static InternalPHPClassDescriptor instance = new ReflectionException();

	/**
	 * Direct instantiation not allowed. Publicly obtain the instance using {@link #getInstance()}.
	 */
	private ReflectionException() {
		super();
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
}
