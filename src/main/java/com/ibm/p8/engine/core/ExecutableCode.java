package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * Base class that all executable code is based off. This refers to
 * application code which is run at request time.
 * <p>
 * It provides methods for executing the code for several variations
 * on calling PHP elements (global functions, static and object methods).
 *
 * This class represents any PHP executable code eg. method, global function.
 *  It is parent class for all specialised forms of executable code.
 *
 */
public abstract class ExecutableCode implements Cloneable {
	
	/* STATIC HELPER METHODS */
	
	/* decrement if one or many parameter values */
	public static void decrementArgumentReferences(PHPValue firstArg, PHPValue secondArg, PHPValue thirdArg, PHPValue[] args) {
		// A null firstArg selects the array form. Callers using the three slots must fill
		// firstArg, and a null args array does nothing.
		if (firstArg == null)
			decrementArgumentReferences(args);
		else
			decrementArgumentReferences(firstArg, secondArg, thirdArg);
	}
	
	/* decrement three parameter values */
	public static void decrementArgumentReferences(PHPValue firstArg, PHPValue secondArg, PHPValue thirdArg) {
		// Each of the three may be null and is then skipped, so calls with fewer than three
		// arguments pass null for the rest.
		if (firstArg != null)
			firstArg.decReferences();
		if (secondArg != null)
			secondArg.decReferences();
		if (thirdArg != null)
			thirdArg.decReferences();
	}
	
	/* decrement small array of arguments */
	public static void decrementArgumentReferences(PHPValue[] args) {
		// Every element of a non-null array must be non-null, unlike in the three-argument form.
		if (args != null) {
			for (PHPValue arg : args)
				arg.decReferences();
		}
	}
	
	/* INSTANCE HELPER METHODS */
	
	/**
	 * Obtains the line number for a given depth.
	 * 
	 * @param depth the depth to query
	 * @return the line number
	 */
	public final int getLineNumber(int depth) {
		// The depth goes unchanged to getLineNumberReference. What it counts is up to the
		// subclass.
		return getLineNumberReference(depth).toInt();
	}
	
	/**
	 * Obtains the line number reference for the given depth. The implementation of this method depends
	 * on the particular type of execution unit.
	 * 
	 * @param depth the depth to query
	 * @return the line number reference
	 */
	public abstract LineNumberReference getLineNumberReference(int depth);
	
	/**
	 * Obtains the filename associated with this executable code.
	 * 
	 * @return the file name
	 */
	public abstract String getFileName();
	
	/**
	 * Retrieves the {@link Invocable} that this ExecutableCode is the 
	 * body of.
	 * @return the Invocable (or UserSpaceInvocable) or null if it has none.
	 */
	public abstract Invocable getInvocable();
	
	public abstract PHPValue executeMethod(RuntimeInterpreter runtime, PHPValue target, PHPValue[] params);
	
	public abstract PHPValue executeMethod(RuntimeInterpreter runtime, PHPValue target, PHPValue arg1, PHPValue arg2, PHPValue arg3);
	
	/**
	 * Execute a PHP method that doesn't return a value. Default implementation is
	 * to simply call {@link #executeMethod(RuntimeInterpreter, PHPValue, PHPValue[])}. 
	 * Subclasses may be able to provide a better implementation and that can avoid
	 * some unecessary effort.
	 * 
	 * @param runtime the runtime
	 * @param target the target object
	 * @param params the parameters
	 */
	public void executeVoidMethod(RuntimeInterpreter runtime, PHPValue target, PHPValue[] params) {
		executeMethod(runtime, target, params);
	}

	/**
	 * Execute a PHP method that doesn't return a value. Default implementation is
	 * to simply call {@link #executeMethod(RuntimeInterpreter, PHPValue, PHPValue, PHPValue, PHPValue)}. 
	 * Subclasses may be able to provide a better implementation and that can avoid
	 * some unecessary effort.
	 * 
	 * @param runtime the runtime
	 * @param target the target object
	 * @param arg1 the first parameter
	 * @param arg2 the second parameter
	 * @param arg3 the third parameter
	 */
	public void executeVoidMethod(RuntimeInterpreter runtime, PHPValue target, PHPValue arg1, PHPValue arg2, PHPValue arg3){
		executeMethod(runtime, target, arg1, arg2, arg3);
	}
	
	public abstract PHPValue executeStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue[] params);
	
	public abstract PHPValue executeFunction(RuntimeInterpreter runtime, PHPValue[] params);
	
	public abstract PHPValue executeStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue arg1, PHPValue arg2, PHPValue arg3);
	
	public abstract PHPValue executeFunction(RuntimeInterpreter runtime, PHPValue arg1, PHPValue arg2, PHPValue arg3);

	/**
	 * Execute a PHP function that doesn't return a value. Default implementation is
	 * to simply call {@link #executeFunction(RuntimeInterpreter, PHPValue[])}. 
	 * Subclasses may be able to provide a better implementation and that can avoid
	 * some unecessary effort.
	 * 
	 * @param runtime the runtime
	 * @param params the parameters
	 */
	public void executeVoidFunction(RuntimeInterpreter runtime, PHPValue[] params) {
		executeFunction(runtime, params);
	}
	
	/**
	 * Execute a PHP function that doesn't return a value. Default implementation is
	 * to simply call {@link #executeFunction(RuntimeInterpreter, PHPValue, PHPValue, PHPValue)}. 
	 * Subclasses may be able to provide a better implementation and that can avoid
	 * some unecessary effort.
	 * 
	 * @param runtime the runtime
	 * @param arg1 the first parameter
	 * @param arg2 the second parameter
	 * @param arg3 the third parameter
	 */
	public void executeVoidFunction(RuntimeInterpreter runtime, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		executeFunction(runtime, arg1, arg2, arg3);
	}
	
	/**
	 * The result of executeStatic is dropped.
	 */
	public void executeVoidStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue[] params){
		executeStatic(runtime, currentClass, params);
	}

	public void executeVoidStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue arg1, PHPValue arg2, PHPValue arg3){
		executeStatic(runtime, currentClass, arg1, arg2, arg3);
	}
	
	/**
	 * Object.clone makes a shallow copy, so subclass fields are shared with the original.
	 * CloneNotSupportedException cannot occur because this class implements Cloneable.
	 */
	public ExecutableCode clone() {
		try {
			return (ExecutableCode)super.clone();
		} catch(CloneNotSupportedException e) {
			assert false;
			return null;
		}
	}
}
