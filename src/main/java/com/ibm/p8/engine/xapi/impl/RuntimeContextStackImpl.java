package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.ArgumentParser;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.LineNumberReference;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.StaticVariableScope;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.io.File;
import java.util.Stack;
import java.util.logging.Logger;

/**
 * A RuntimeContextStackImplementation represents details of stack frame that is 
 * generated when calling a built-in function. This intermediate class exists between @see RuntimeContext
 * and specific customized variations used according to the number of parameters passed (and how are they 
 * passed)
 */
@SuppressWarnings("all")
public abstract class RuntimeContextStackImpl extends RuntimeContextBaseImpl implements RuntimeContextStack, StackFrame {
	
	/**
	 * Metadata for the called built-in; may be null, and the constructor's debug logging then
	 * records an empty function name.
	 */
	private final XAPIFunction functionInformation;
	private PHPValue thisObject;
	private PHPClass thisClass = null;
	private PHPValue returnValue;
	private final Invocable callee;
	private final StackFrame callingStackFrame;
	private ExecutableCode activeCode;
	/**
	 * True only for class-bound callees. The first call to scopeBelongsToActiveClass,
	 * getActiveClass or getActiveClassName clears it, as does setActiveClass. A lookup that finds
	 * no class is not retried.
	 */
	private boolean lazyClassResolve = false;
	
	/**
	 * Null until the first pushStackArgument; countArguments and the subclasses treat null as zero
	 * pushed arguments.
	 */
	protected Stack<PHPValue> additionalArguments; // stack of additional arguments that were added using pushStackArgument method
	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Instantiate a new RuntimeContextStackImpl. This class holds interpreter data representing a built-in function 
	 * invocation + additional data representing function relationship/invocation context
	 * 
	 * @param runtimeInterpreter
	 * @param thisObject
	 * @param callee
	 * @param functionInfo
	 * @param isReturnValueRedundant
	 */
	public RuntimeContextStackImpl(RuntimeInterpreter runtimeInterpreter, PHPValue thisObject, Invocable callee, XAPIFunction functionInfo, boolean isReturnValueRedundant)
	{
		super(runtimeInterpreter);
		setReturnValueRedundant(isReturnValueRedundant);
		assert callee.isInternalFunction(); // this class is not supposed to be invoked for user functions. 
		
		// fetch the interpreter frame information
		this.callingStackFrame = runtimeInterpreter.getStackFrame(); 
		// Captured once, at construction. Caller line numbers, file names, directories and
		// variables are all read through this frame.
		assert this.callingStackFrame != null; // function can't be called from the global scope
		
		this.functionInformation = functionInfo;
		this.callee = callee;
		
		if (callee.getDeclaringClassName() == null)
		{
			// we are dealing with function what has no class -> it is global namespace function
			// and then all its scopes (thisObject, thisClass) are are same as calling's stack frame
			assert thisObject == null;
			// Global functions inherit the caller's object and class. getActiveObject can
			// therefore be null here when the caller has no object.
			this.thisObject = this.callingStackFrame.getActiveObject();
			this.thisClass = this.callingStackFrame.getActiveClass();
		}
		else
		{
			// the declaring class is resolved lazily on first use
			this.thisObject = thisObject;
			// The declaring class is looked up only when asked for, through the interpreter's
			// Classes.
			this.lazyClassResolve = true;
		}
		
		// Starts as the caller's code, so line and file queries report the call site until
		// setActiveCode replaces it.
		this.activeCode = this.callingStackFrame.getActiveCode();
		
		// This runs inside the superclass constructor, before any subclass constructor body. The
		// count logged therefore reflects subclass fields at their default values.
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			String functionName = "";
			if (functionInfo != null) {
				functionName = functionInfo.getFunctionName();
			}
			
			Object[] inserts = {countArguments(), functionName};
			LOGGER.log(SAPILevel.DEBUG, "4019",inserts);
        }
	}
	
	/**
	 * Gets the number of arguments
	 */
	protected abstract int getPassedArgCount();
	
	/**
	 * Implementation of the MethodImplementation method
	 */
	public int countArguments()
	{
		// Passed arguments come first, pushed ones after them. For example, 2 passed and 1 pushed
		// gives 3.
		int additionalArgCount = additionalArguments == null ? 0 : additionalArguments.size();
		return getPassedArgCount()+additionalArgCount;
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	@Override
	public XAPIFunction getFunctionInformation() 
	{
		return functionInformation;
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public void setStackReturnValue(PHPValue returnValue)
	{
		this.returnValue = returnValue;
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public PHPValue getStackReturnValue()
	{
		return returnValue;
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public PHPValue[] parseStackArguments(int numArgs, String specifier, boolean quiet)
	{
		return ArgumentParser.parseArguments(this, numArgs, specifier, quiet);
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public Object[] parseStackArgumentsExtended(int numArgs, String specifier, boolean quiet)
	{
		return ArgumentParser.parseArgumentsExtended(this, numArgs, specifier, quiet);
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public boolean checkStackArgumentCount(String specifier, boolean quiet)
	{
		return ArgumentParser.checkArgumentCount(this, specifier, quiet);
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public int countStackArguments()
	{
		return countArguments();
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public PHPValue getThisObject()
	{
		// Null is replaced with PHPNull.NULL on first call, so this never returns null.
		// getActiveObject returns the raw field and can still see null before this has run.
		if (this.thisObject == null) {
			this.thisObject = PHPNull.NULL;
		}
		return thisObject;
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public void pushStackArgument(PHPValue argument)
	{
		if (this.additionalArguments == null) {
			this.additionalArguments = new Stack<PHPValue>();
		}
		
		additionalArguments.push(argument);
	}
	
	/**
	 * Implementation of the MethodImplementation method
	 */
	public PHPValue popStackArgument()
	{
		// Removes only pushed arguments, newest first, and never a passed one. If nothing was ever
		// pushed the field is null and this throws NullPointerException; a drained stack throws
		// EmptyStackException.
		return additionalArguments.pop();
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public PHPValue getStackArgument(int index)
	{
		// delegate for index check
		return getRuntimeArgument(index);
	}

	/**
	 * Implementation of the MethodImplementation method
	 */
	public PHPValue.Types getStackArgumentType(int index)
	{
		return getStackArgument(index).getType();
	}

	/**
	 * Retrieves a reference to writable argument.
	 * 
	 * @param index of the argument
	 * @return relevant writable reference to the argument
	 */
	@Override
	protected PHPReference getWritableRuntimeArgument(int index) {
		PHPValue value = getStackArgument(index);
		// Only reference arguments can be written. A value passed by value is rejected rather than
		// wrapped.
		if (!value.isRef())
		{
			// we have to pass on argument by reference, but value is not reference
			throw new XAPIException(XAPIExceptionCode.NotPassByReference);
		}
		
		if (!value.isWritable())
		{
			// The reference is pointed at a clone of its value so the cast below yields a writable
			// reference.
			value.castToReference().setReference(value.clone());
		}
		
		// we have a writeable reference
		return (PHPReference)value;
	}
	
	/**
	 * Implementation of the MethodImplementation method
	 */
	public PHPReference getWritableStackArgument(int index)
	{
		return getWritableRuntimeArgument(index);
	}

	/**
	 * Implementation of the RuntimeContext method
	 */
	public boolean isArgumentPassByReference(int index)
	{
		// The bound includes pushed arguments. A negative index is not rejected here.
		if (index>=countArguments()) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgumentCount);
		}
		
		XAPIArgument[] argumentsInfo = functionInformation.getArguments();
		// Declared arguments use their own semantics; later ones use the function default. For
		// example, if 2 are declared and 4 given, indices 2 and 3 follow getDefaultPassSemantics.
		if (argumentsInfo.length>index)
		{
			if (argumentsInfo[index].getPassSemantics() == XAPIPassSemantics.ByReference) {
				return true;
			}
		}
		else
		{
			// arguments beyond the declared ones use the default pass semantics
			if (functionInformation.getDefaultPassSemantics() == XAPIPassSemantics.ByReference) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Implementation of StackFrame method
	 */ 
	public ExecutableCode getActiveCode() {
		return activeCode;
	}

	/**
	 * Implementation of StackFrame method
	 */
	public void setActiveCode(ExecutableCode code) {
		this.activeCode = code;
		
	}

	/**
	 * Implementation of StackFrame method
	 */
	public int getLineNumber(int depth) {
		return getLineNumberReference(depth).toInt();
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public int getCallingLineNumber(int depth) {
		return getCallingLineNumberReference(depth).toInt();
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public LineNumberReference getLineNumberReference(int depth) {
		// With no active code, the position is taken from the calling frame.
		if (this.activeCode!=null) {
			return this.activeCode.getLineNumberReference(depth);
		} else {
			return getCallingLineNumberReference(depth);
		}
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public LineNumberReference getCallingLineNumberReference(int depth) {
		return this.callingStackFrame.getLineNumberReference(depth+1);
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public String getCallingScriptDirectory() {
		return this.callingStackFrame.getCurrentScriptDirectory();
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public StackFrame getCallingStackFrame() {
		return this.callingStackFrame;
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public String getFileName(int depth) {
		// A null active code or a null file name both fall back to the caller's file.
		if (this.activeCode!=null) {
			String fileName = this.activeCode.getFileName();
			if (fileName!=null) {
				return fileName;
			}
		} 
			
		return getCallingFileName(depth);
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public String getCallingFileName(int depth) {
		return this.callingStackFrame.getFileName(depth+1);
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public String getCurrentScriptDirectory() {
		if (this.activeCode!=null) {
			String fileName = this.activeCode.getFileName();
			if (fileName!=null) {
				// getParent is null for a bare name such as "a.php"; the caller's directory is
				// used then.
				String scriptDir = new File(fileName).getParent();
				if (scriptDir!=null) {
					return scriptDir;
				}
			}
		}
		
		return getCallingScriptDirectory();
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public String getCustomErrorMsg() {
		// This stack does not have custom error msg
		assert false;
		// Reached only when assertions are disabled.
		return null;
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public String getFunctionName() {
		if (this.callee!=null) {
			return this.callee.getFunctionName().mixedCase();
		}
		return "";
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public StackFrameType getStackFrameType() {
		return StackFrame.StackFrameType.XAPI;
	}
	
	
	/**
	 * Implementation of StackFrame method
	 */ 
	public StaticVariableScope getStaticVariableScope() {
		// Built-ins keep statics in the interpreter rather than in the callee.
		assert this.callee==null || !(callee instanceof StaticVariableScope);
		return getInterpreter();
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public VarMap getVariables() {
		// A built-in reads and writes the caller's variable table, having none of its own.
		return this.callingStackFrame.getVariables();
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public boolean isFirstFrame() {
		// There is always a calling frame below this one.
		return false;
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public boolean isInternalFunction() {
		return true;
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public boolean scopeBelongsToActiveClass() {
		if (lazyClassResolve) {
			Classes classes = getInterpreter().getClasses();
			this.thisClass = classes.getPHPClassNoDefaults(callee.getDeclaringClassName());
			this.lazyClassResolve = false;
		}
		
		if (this.thisClass==null) {
			return false;
		}
		
		// Only internal classes count as this frame's scope; user classes return false.
		if (!this.thisClass.isInternal()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public PHPClass getActiveClass() {
		if (lazyClassResolve) {
			Classes classes = getInterpreter().getClasses();
			this.thisClass = classes.getPHPClassNoDefaults(callee.getDeclaringClassName());
			this.lazyClassResolve = false;
		}
		
		return this.thisClass;
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public PHPClass getReceivingClass() {
		assert false; // dealing with extensions only -> an extension can not receive calls from anything with static keyword, thus it does not know anything about it
		// Reached only when assertions are disabled.
		return null;
	}
	

	/**
	 * Implementation of StackFrame method
	 */ 
	public void setActiveClass(PHPClass active) {
		// overwrites any pending lazy class resolution
		this.lazyClassResolve = false; 
		this.thisClass = active;
	}

	/**
	 * Implementation of StackFrame method
	 */
	public NameString getActiveClassName() {
		if (lazyClassResolve) {
			Classes classes = getInterpreter().getClasses();
			this.thisClass = classes.getPHPClassNoDefaults(callee.getDeclaringClassName());
			this.lazyClassResolve = false;
		}
		
		if (this.thisClass!= null) {
			return this.thisClass.getName();
		}
		
		return null;
	}
	
	/**
	 * Implementation of StackFrame method
	 */
	public PHPValue getActiveObject() {
		// Raw field: null stays null here, unlike getThisObject.
		return thisObject;
	}
}
