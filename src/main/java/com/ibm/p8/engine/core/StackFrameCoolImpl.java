package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.util.NameString;

import java.io.File;

/**
 * Frame for a call to a user-space invocable. Variables start null and must be set through
 * setVariables() before the frame is used as locals. It must be constructed before the runtime
 * switches to it, because the caller is taken from the runtime's current frame.
 */
public final class StackFrameCoolImpl implements StackFrameInt {
	// native representation of an ExecutableCode
	private ExecutableCode activeCode;

	// activation record for current stack frame
	private final PHPValue[] args;

	// variable slots for current stack frame
	private VarMap variables;

	// active invocable
	private final Invocable function;

	// active object
	private PHPValue activeObject;

	// frame of the caller
	private final StackFrameInt callingStackFrame;

	private final RuntimeInterpreter runtime;

	// active class name
	private PHPClass activeClass;

	// Executable stack frame ctor
	public StackFrameCoolImpl(
		RuntimeInterpreter runtime, 
		Invocable function,
		PHPValue activeObject,
		PHPValue[] args,
		ExecutableCode activeCode) {

		assert function != null && function instanceof UserSpaceInvocable;
		this.runtime = runtime;

		this.variables = null;

		this.args = args;

		this.callingStackFrame = runtime.getStackFrame();
		assert this.callingStackFrame != null;

		this.function = function;

		this.activeObject = activeObject;

		this.activeCode = activeCode;

		// Stays null for functions without a declaring class.
		if (function.getDeclaringClassName() != null) {
			Classes classes = runtime.getClasses();
			this.activeClass = classes.getPHPClassNoDefaults(function.getDeclaringClassName());
		} else {
			this.activeClass = null;
		}
	}

	// returns the line number of the active code, or the caller's one if there is none
	public int getCurrentLineNumber() {
		// Falls back along the caller chain when this frame has no active code.
		if (activeCode != null) {
			return activeCode.getLineNumber();
		}
		return getCallingLineNumber();
	}

	public int getCallingLineNumber() {
		return this.callingStackFrame.getCurrentLineNumber();
	}

	// returns the name of source file for current frame
	//
	public String getCurrentFileName() {
		if (activeCode != null) {
			String fileName = activeCode.getFileName();
			if (fileName != null) {
				return fileName;
			}
		}
		return getCallingFileName();
	}

	public String getCallingFileName() {
		return this.callingStackFrame.getCurrentFileName();
	}

	// returns directory name from current filename associated with frame
	//
	public String getCurrentScriptDirectory() {
		if (activeCode != null) {
			String fileName = activeCode.getFileName();
			if (fileName != null) {
				// getParent() is null for a bare name such as "a.php"; the caller's directory is
				// used then.
				String scriptDir = new File(fileName).getParent();
				if (scriptDir != null)
					return scriptDir;
			}
		}

		return getCallingScriptDirectory();
	}

	public String getCallingScriptDirectory() {
		return callingStackFrame.getCurrentScriptDirectory();
	}

	// returns the parent frame relative to current frame
	//
	public StackFrameInt getCallingStackFrame() {
		return this.callingStackFrame;
	}

	public boolean isFirstFrame() {
		return false;
	}

	public String getFunctionName() {
		return this.function.getFunctionName().mixedCase();
	}

	public StaticVariableScope getStaticVariableScope() {
		// The invocable must also implement StaticVariableScope, or this cast throws
		// ClassCastException.
		return (StaticVariableScope) function;
	}

	public int countArguments() {
		return (args != null) ? args.length : 0;
	}


	public VarMap getVariables() {
		return variables;
	}

	public void setVariables(VarMap variables) {
		this.variables= variables;
	}

	public StackFrameType getStackFrameType() {
		return StackFrameType.INVOCATION;
	}

	// returns the active class of the associated frame
	//
	public PHPClass getActiveClass() {
		return activeClass;
	}

	public void setActiveClass(PHPClass newActiveClass) {
		activeClass = newActiveClass;
	}

	// returns the name of the active class of the associated frame
	//
	public NameString getActiveClassName() {
		PHPClass activeClass = getActiveClass();
		if (activeClass != null) {
			return activeClass.getName();
		}
		return null;
	}

	// $this; i.e. object that the current class represents
	//
	public PHPValue getActiveObject() {
		return activeObject;
	}

	public void setActiveCode(ExecutableCode code) {
		activeCode = code;
	}

	public ExecutableCode getActiveCode() {
		return activeCode;
	}

	public String getCustomErrorMsg() {
		return null;
	}

	public boolean isInternalFunction() {
		return false;
	}

	/**
	 * True only when a declaring class was resolved in the constructor.
	 */
	public boolean scopeBelongsToActiveClass() {
		if (activeClass == null) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * No bounds check: argNo must be below countArguments(), and null args throws.
	 */
	public PHPValue getStackArgument(int argNo) {
		return args[argNo];
	}
}
