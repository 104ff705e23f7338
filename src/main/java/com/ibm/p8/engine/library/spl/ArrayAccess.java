/*
 * Describes the abstract ArrayAccess interface to the runtime. It supplies the interface name and
 * its four method names, each as a plain string and as a NameString, plus annotated stub methods.
 * The stubs have empty bodies and are marked abstract. The runtime takes only their signatures
 * from them: argument names, mandatory and maximum counts, by-value passing and no strict
 * checking. Implementing classes provide the behaviour. A single shared descriptor is reachable
 * through getInstance.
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

@XAPIInterface(name="ArrayAccess")
public final class ArrayAccess extends InternalPHPClassDescriptor {
	public static final String PHP_CLASS_NAME = "ArrayAccess";
	/**
	 * Each NameString is built from the string constant just above it, so the two forms always
	 * hold the same name.
	 */
	public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
	public static final String OFFSETGET_METHOD_NAME = "offsetGet";
	public static final NameString OFFSETGET_METHOD_NAMESTRING = new NameString(OFFSETGET_METHOD_NAME);
	public static final String OFFSETSET_METHOD_NAME = "offsetSet";
	public static final NameString OFFSETSET_METHOD_NAMESTRING = new NameString(OFFSETSET_METHOD_NAME);
	public static final String OFFSETUNSET_METHOD_NAME = "offsetUnset";
	public static final NameString OFFSETUNSET_METHOD_NAMESTRING = new NameString(OFFSETUNSET_METHOD_NAME);
	public static final String OFFSETEXISTS_METHOD_NAME = "offsetExists";
	public static final NameString OFFSETEXISTS_METHOD_NAMESTRING = new NameString(OFFSETEXISTS_METHOD_NAME);

	private ArrayAccess() {}

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static InternalPHPClassDescriptor instance = new ArrayAccess();

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}

	/**
	 * The annotation names match the constants above, which lets callers look these methods up
	 * through the NameString forms.
	 */
	@XAPIMethod(name="offsetExists")
	@XAPIArguments(ArgumentNames={"offset"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	@XAPIAbstract
	public static void offsetExists(RuntimeContextStack runtime, int argsPassed) {}

	@XAPIMethod(name="offsetGet")
	@XAPIArguments(ArgumentNames={"offset"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	@XAPIAbstract
	public static void offsetGet(RuntimeContextStack runtime, int argsPassed) {}

	/**
	 * offsetSet is the only one of the four that takes two arguments, offset then value, and both
	 * are required.
	 */
	@XAPIMethod(name="offsetSet")
	@XAPIArguments(ArgumentNames={"offset","value"},
			MandatoryArguments=2,
			MaximumArguments=2,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	@XAPIAbstract
	public static void offsetSet(RuntimeContextStack runtime, int argsPassed) {}

	/**
	 * Like the others, the body is empty; a class implementing the interface supplies the
	 * behaviour.
	 */
	@XAPIMethod(name="offsetUnset")
	@XAPIArguments(ArgumentNames={"offset"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	@XAPIAbstract
	public static void offsetUnset(RuntimeContextStack runtime, int argsPassed) {}
}
