/*
 * Describes the PHP Serializable interface as a single shared descriptor reached through
 * getInstance. The interface declares two abstract methods: serialize, with no arguments, and
 * unserialize, which takes exactly one argument named serialized, passed by value without strict
 * type checking. Their Java bodies are empty because @XAPIAbstract marks them as declarations
 * only, so a PHP class implementing the interface must supply both. Unlike the iterator
 * interfaces, this descriptor adds no behaviour when a class implements it.
 */
package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIInterface;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

/**
 * The Serializable interface.
 * 
 */
@XAPIInterface(name = "Serializable")
public final class Serializable extends InternalPHPClassDescriptor {
	
	public static final String PHP_CLASS_NAME = "Serializable";
	/**
	 * The interface and method names are kept both as plain Strings and as NameString values.
	 */
	public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
	
	//serialize method
	public static final String SERIALIZE_METHOD_NAME = "serialize";
	public static final NameString SERIALIZE_METHOD_NAMESTRING = new NameString(SERIALIZE_METHOD_NAME);
	
	//unserialize method
	public static final String UNSERIALIZE_METHOD_NAME = "unserialize";
	public static final NameString UNSERIALIZE_METHOD_NAMESTRING = new NameString(UNSERIALIZE_METHOD_NAME);
	
	/**
	 * Created once when the class loads; the private constructor prevents any other instance.
	 */
	private static InternalPHPClassDescriptor instance = new Serializable();
	
	private Serializable() {
		//only 1 instance
	}

	/**
	 * Returns that same descriptor on every call; SPLibrary.initExtension registers the class
	 * built from it.
	 */
	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
	
	//Method serialize()
	@XAPIMethod(name = "serialize")
	@XAPIAbstract
	public static void serialize(RuntimeContextStack runtime, int argsPassed) {}

	//Method unserialize
	@XAPIMethod(name = "unserialize")
	@XAPIAbstract
	@XAPIArguments(
			ArgumentNames = {"serialized"}, 
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue )
	public static void unserialize(RuntimeContextStack runtime, int argsPassed) {}
}
