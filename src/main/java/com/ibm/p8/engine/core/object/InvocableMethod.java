/*
 * Wraps a reflected Java method as a callable engine function. The constructor reads any
 * XAPIArguments annotation into a FunctionInformationImpl, which then answers argument counts,
 * pass semantics and reflection parameters. call obtains an executable thunk, which ThunkFactory
 * builds on first use and which is then cached. It dispatches to one of four thunk entry points,
 * chosen by whether a base object is given and whether the return value is wanted. Marking the
 * method abstract replaces the cached thunk with an AbstractErrorAdapter, so later calls go to
 * that adapter. Type hints, default values and the doc comment have fixed answers.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.bytecode.thunk.ThunkFactory;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.reflection.impl.FunctionInformationImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.annotations.XAPIArguments;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.logging.Logger;

/**
 * Invocable backed by a Java method.
 *
 * PHPValue {@link #call(RuntimeInterpreter, PHPValue, boolean, PHPValue...)} dispatches to a thunk generated for the method.<br>
 *
 * If the method is not static, the target passed to the constructor must not be null.
 */
public final class InvocableMethod extends Invocable {
	private final Object target;
	private final FunctionInformation functionInformation;
	private final Method method;
	private final NameString functionName;
	private NameString declaringClassName = null;
	/**
	 * Stays null until getExecutable or setAbstract assigns it; after that the same object serves
	 * every call.
	 */
	private ExecutableCode thunkCode = null; // Function to call to actually invoke, if defined
	private boolean isAbstract = false;
	/**
	 * Stored and returned unchanged for callers; it is null until setProgramCacheEntry is called.
	 */
	private ProgramCacheEntry programCacheEntry;

	public static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	public InvocableMethod(RuntimeInterpreter runtime, Method method, Object target, NameString functionName) {
		this.method = method;
		this.target = target;

		functionInformation = new FunctionInformationImpl();

		this.functionName = functionName;
		assert (this.functionName != null);
		// An instance method needs a receiver, so a null target is only allowed for static
		// methods; the check runs only when assertions are enabled.
		assert (this.target != null || Modifier.isStatic(this.method.getModifiers()));

		// Now check annotations, e.g. Pass-semantics
		XAPIArguments argumentAnnotation = method.getAnnotation(XAPIArguments.class);
		// Without the annotation, functionInformation keeps the defaults FunctionInformationImpl
		// starts with, which drive the argument count and pass semantics answers below.
		if ( argumentAnnotation != null ) {
			functionInformation.loadArgumentInformationFromAnnotation(argumentAnnotation);
		}
	}

	@Override
	public ProgramCacheEntry getProgramCacheEntry() {
		return programCacheEntry;
	}

	@Override
	public void setProgramCacheEntry(ProgramCacheEntry pc){
		programCacheEntry = pc;
	}

	public PHPValue call(
			RuntimeInterpreter interpreter,
			PHPValue baseObject,
			boolean isRetValRedundant,
			PHPValue... args) {
		ExecutableCode thunk = getExecutable(interpreter);

		// A null baseObject selects the function form; otherwise the object is handed to the
		// method form. When isRetValRedundant is true, the void variant runs and null is returned,
		// so a caller that discards the result gets no value built.
		if (baseObject == null) {
			if (isRetValRedundant) {
				thunk.executeVoidFunction(interpreter, args);
				return null;
			} else {
				return thunk.executeFunction(interpreter, args);
			}
		} else {
			if (isRetValRedundant) {
				thunk.executeVoidMethod(interpreter, baseObject, args);
				return null;
			} else {
				return thunk.executeMethod(interpreter, baseObject, args);
			}
		}
	}

	@Override
	public NameString getFunctionName() {
		return functionName;
	}

	@Override
	public NameString getDeclaringClassName() {
		return declaringClassName;
	}

	@Override
	public void setDeclaringClassName(NameString declaringClassName) {
		this.declaringClassName = declaringClassName;
	}

	@Override
	public int getExpectedNumberOfParams() {
		// Reports the same mandatory count as getRequiredNumberOfParams.
		return functionInformation.getMandatoryArguments();
	}

	/**
	 *
	 * @param argpos
	 *            argument index (zero-based)
	 * @return always null
	 */
	@Override
	public PHPValue createDefaultValue(RuntimeInterpreter interpreter, int argpos) {
		return null;
	}

	@Override
	public  boolean isHinted(int param) {
		return false;
	}

	@Override
	public String getHintClassName(int param) {
		return null;
	}

	@Override
	public XAPIPassSemantics getParameterPassSemantics(int param) {
		// Is this pass-by-ref?
		XAPIArgument[] argumentInformation = functionInformation.getArguments();
		// Positions past the annotated arguments fall back to the default pass semantics; with two
		// annotated arguments, param 0 and 1 read their own entries and param 2 or higher uses the
		// default.
		if ( param < argumentInformation.length ) {
			XAPIArgument argInfo = argumentInformation[param];
			return argInfo.getPassSemantics();
		} else {
			return functionInformation.getDefaultPassSemantics();
		}
	}

	@Override
	public boolean isInternalFunction() {
		return true;
	}

	@Override
	public Parameter[] getReflectionParameterInfo() {
		XAPIArgument[] argumentInformation = functionInformation.getArguments();
		// Copy to Parameter array:
		Parameter[] reflectionInformation =  new Parameter[argumentInformation.length] ;
		for (int i = 0; i < argumentInformation.length; i++) {
			// Relies on each XAPIArgument also being a Parameter; otherwise the cast throws
			// ClassCastException.
			reflectionInformation[i] = (Parameter) argumentInformation[i] ;
		}

		return reflectionInformation ;
	}

	@Override
	public int getRequiredNumberOfParams() {
		return functionInformation.getMandatoryArguments();
	}

	@Override
	public PHPValue getDocComment() {
		// PHP false stands for there being no doc comment.
		return PHPValue.createBool(false);
	}

	@Override
	public boolean isReturnByReference() {
		return false;
	}

	@Override
	public boolean hasHints() {
		return false;
	}

	@Override
	public boolean shouldCheckHints(PHPValue firstArg, PHPValue[] argsArray) {
		// A Java method carries no type hints.
		return false;
	}

	@Override
	public ExecutableCode getExecutable(RuntimeInterpreter runtime) {
		// The thunk is generated once from this object and its argument information, then reused;
		// a thunk set by setAbstract is never overwritten here.
		if ( thunkCode == null ) {
			thunkCode = ThunkFactory.getThunk(this, functionInformation);
		}
		return thunkCode;
	}

	public Method getMethod(){
		return method;
	}

	// Mark this InvocableMethod as an abstract method
	@Override
	public void setAbstract(PHPMethod method) {
		isAbstract = true;
		// The method argument goes to the adapter rather than being stored here; because thunkCode
		// is now non-null, getExecutable returns this adapter from now on.
		thunkCode = new AbstractErrorAdapter(method);
	}

	@Override
	public boolean isAbstract() {
		return isAbstract;
	}

}
