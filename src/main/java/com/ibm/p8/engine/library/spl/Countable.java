package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIInterface;
import com.ibm.phpj.xapi.annotations.XAPIMethod;

/**
 * Registers this descriptor as the PHP interface named Countable.
 */
@XAPIInterface(name = Countable.PHP_CLASS_NAME)
public final class Countable extends InternalPHPClassDescriptor {

	/* PHPClass constants */
	public static final String PHP_CLASS_NAME = "Countable"; //$NON-NLS-1$
	public static final NameString PHP_CLASS_NAMESTRING = new NameString("Countable"); //$NON-NLS-1$

	/* Countable constants */
	public static final String COUNT_METHOD_NAME = "count"; //$NON-NLS-1$
	/**
	 * Looked up by implementing classes; count has no body here because it is abstract in PHP.
	 */
	public static final NameString COUNT_METHOD_NAMESTRING = new NameString("count"); //$NON-NLS-1$

	/*
	 * Fields
	 */
	private static InternalPHPClassDescriptor instance = new Countable();

	/**
	 * Private constructor; the single instance is created on class initialisation.
	 */
	private Countable() {}

	/**
	 * The single instance is created when the class is initialised, so this never returns null.
	 */
	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}

	/**
	 * Count the number elements in a list
	 * @param runtime Access to the PHP runtime
	 * @param argsPassed Number of arguments passed
	 */
	@XAPIMethod(name=COUNT_METHOD_NAME)
	@XAPIAbstract
	public static void count(RuntimeContextStack runtime, int argsPassed) {
		/* Abstract, implemented by the implementing classes */
	}
}
