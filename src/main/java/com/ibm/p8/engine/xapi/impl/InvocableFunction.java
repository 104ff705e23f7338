/*
 * Adapts a registered XAPI function to the interpreter's Invocable contract. Argument counts,
 * defaults, type hints and pass semantics are all read from the XAPIFunction metadata. The
 * executable thunk is built on first use and cached. One XAPIFunction can back several instances,
 * one per name or alias, because the name is held separately from the metadata.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.bytecode.thunk.ThunkFactory;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.AbstractErrorAdapter;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.reflection.impl.FunctionInformationImpl;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;

import java.lang.reflect.Method;

/**
 * Represents an internal function provided by an XAPI extension.
 */
public final class InvocableFunction extends Invocable {

	private final NameString				functionName;
	private final XAPIFunction				functionInformation;
	private NameString						declaringClassName	= null;
	private String							docComment			= null;
	/**
	 * Built lazily by getExecutable or replaced by setAbstract; once set it is not rebuilt.
	 */
	private ExecutableCode					code				= null;
	private boolean 						isAbstract			= false;
	private ProgramCacheEntry				programCacheEntry;

	public InvocableFunction(XAPIFunction info)	{
		this.functionInformation = info;
		this.functionName = new NameString(info.getFunctionName());
	}
  
	public InvocableFunction(XAPIFunction info, String name) {
    this.functionInformation = info;
    // Used for aliases, where the name the function is called by differs from the metadata's
    // primary name.
    this.functionName = new NameString(name);
  }

	@Override
	public ProgramCacheEntry getProgramCacheEntry() {
		return programCacheEntry;
	}

	@Override
	public void setProgramCacheEntry(ProgramCacheEntry p) {
		this.programCacheEntry = p;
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
	public void setDeclaringClassName(NameString declaring) {
		this.declaringClassName = declaring;
	}

	@Override
	public int getExpectedNumberOfParams() {
		// A maximum of -1 means no upper bound, and the mandatory count is reported instead:
		// mandatory 2, maximum -1 gives 2, while mandatory 1, maximum 3 gives 3.
		if ( functionInformation.getMaximumArguments() == -1 )
			return functionInformation.getMandatoryArguments();

		return functionInformation.getMaximumArguments();
	}

	@Override
	public PHPValue createDefaultValue(RuntimeInterpreter parent, int position) {

		XAPIArgument[] args = functionInformation.getArguments();
		// Positions past the declared arguments give null, and so do arguments with no default.
		// Otherwise the stored Java default is converted to a runtime value on each call.
		if ( position < args.length )
		{
			XAPIArgument arg = args[position];
			Object defaultValue = arg.getDefaultValue();
			if ( defaultValue == null )
				return null;
			else
				return  TypeConvertor.convertToRuntimeType(defaultValue);
		}
		return null;
	}

	@Override
	public boolean isHinted(int arg) {
		XAPIArgument[] args = functionInformation.getArguments();
		if ( arg < args.length )
		{
			XAPIArgument argument = args[arg];
			// A hint counts only when the class name is non-null and non-empty.
			if ( argument.getHintClassName() != null && argument.getHintClassName().length() > 0 )
				return true;
		}
		return false;
	}

	@Override
	public String getHintClassName(int arg) {
		XAPIArgument[] args = functionInformation.getArguments();
		if ( arg < args.length )
		{
			XAPIArgument argument = args[arg];
			return argument.getHintClassName();
		}
		return null;
	}

	@Override
	public XAPIPassSemantics getParameterPassSemantics(int position) {

		XAPIArgument[] args = functionInformation.getArguments();
		if ( position < args.length )
		{
			XAPIArgument arg = args[position];
			return arg.getPassSemantics();
		}
		// Positions beyond the declared arguments, such as extra arguments of a variadic call,
		// fall back to the function-wide default semantics.
		return functionInformation.getDefaultPassSemantics();
	}

	@Override
	public boolean isInternalFunction() {
		return true;
	}

	@Override
	public Parameter[] getReflectionParameterInfo() {

		XAPIArgument[] argumentInformation = functionInformation.getArguments();
		Parameter[] reflectionInformation = new Parameter[argumentInformation.length];
		for ( int i = 0; i < argumentInformation.length; i++ ) {
			// Each argument object must also implement Parameter, or the cast throws
			// ClassCastException.
			reflectionInformation[i] = (Parameter) argumentInformation[i];
		}
		return reflectionInformation;
	}

	@Override
	public int getRequiredNumberOfParams() {
		// Mirrors getExpectedNumberOfParams: a mandatory count of -1 falls back to the maximum.
		if ( functionInformation.getMandatoryArguments() == -1 )
			return functionInformation.getMaximumArguments();

		return functionInformation.getMandatoryArguments();
	}

	@Override
    public PHPValue getDocComment()
    {
		// A missing doc comment is reported as PHP false rather than as a string.
		if ( docComment == null )
      	return PHPBoolean.FALSE;
		return PHPString.create(docComment);
    }
	public void setDocComment(PHPValue docComment)
	{
		// The type check runs only when assertions are enabled.
		assert(docComment.getType() == PHPValue.Types.PHPTYPE_STRING);
		this.docComment = docComment.getJavaString();
	}

	@Override
	public boolean isReturnByReference() {
		return false;
	}

	@Override
	public boolean hasHints() {

		return functionInformation.hasTypeHints();
	}

	@Override
	public boolean shouldCheckHints(PHPValue currentThisValue, PHPValue[] functionArgs) {
		// Checks are requested whenever there is a this value or an argument array, even an empty
		// one.
		if (currentThisValue != null || functionArgs != null)
      return true;
		return false;
	}

	@Override
	public ExecutableCode getExecutable(RuntimeInterpreter runtime) {
		// The thunk is created once per instance; after setAbstract the error adapter is non-null
		// and is returned instead.
		if (code == null) {
			code = ThunkFactory.getThunk(this, functionInformation);
		}
		return code;
	}

	@Override
	public void setAbstract(PHPMethod parent) {
		// From here on, calls reach the error adapter for the parent method instead of the
		// extension code.
		code = new AbstractErrorAdapter(parent);
		isAbstract = true;
	}

	@Override
	public boolean isAbstract() {
		return isAbstract;
	}

	/**
	 * Required by the interpreter to understand how and what portions of the Locals should be
	 * saved to the stack when an external api is invoked.
	 */
	public XAPILocals getLocals() {
		return functionInformation.getLocals();
	}
  
	public java.lang.reflect.Method getDirectMethod() {
    // Requires the metadata to be a FunctionInformationImpl; returns the direct call method
    // loadFunctionInformation found, if any.
    return ((FunctionInformationImpl)functionInformation).getDirectCallMethod();
	}
  
  @Override
  protected boolean argHasDefaultValue(int position) {
    XAPIArgument[] args = functionInformation.getArguments();
    if ( position < args.length )
    {
      XAPIArgument arg = args[position];
      // Agrees with createDefaultValue: a null default counts as having none.
      return arg.getDefaultValue() != null;
    }
    return false;
  }
}
