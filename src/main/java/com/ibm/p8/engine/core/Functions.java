package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.util.NameString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of functions keyed by lower-cased name, so lookups ignore case. Functions added while a
 * request is active are removed when it ends.
 */
public final class Functions {
	
	private int lambdaCount = 0;

	// Collection of known functions, keyed by lower case name
	//
	private final Map<String, Invocable> functions = new HashMap<String, Invocable>();

	// List of request specific functions that need to be removed at end of request shutdown
	//
	private List<String> requestFunctions = new ArrayList<String>();

	private final RuntimeInterpreter runtimeInterpreter;

	public Functions(RuntimeInterpreter runtimeInterpreter) {
		this.runtimeInterpreter = runtimeInterpreter;
	}

	/** Performs a script function lookup and if the function wasn't found an error is raised.
	 * 
	 */
	public Invocable lookupScriptFunction(NameString functionName) {
		
		Invocable function = functions.get(functionName.lowerCase());
		if (null == function){
			// The message uses the name as written in the script.
			Object[] inserts = new Object[]{functionName.mixedCase()};
			runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Function.UndefinedFunction", inserts);
		}
		return function;
	}

	/** Performs a script function lookup and if the function wasn't found null is returned. */
	public Invocable lookupFunctionNoError(NameString functionName) {
		return functions.get(functionName.lowerCase());
	}

	/**
	 * The first definition wins: a duplicate is put back out and only raises an error. The new
	 * function's file and line are reported only for a user-space function, otherwise null and 0.
	 */
	public void addFunction(Invocable function) {

		NameString name = function.getFunctionName();
		
		// Add function to the functions array
		//
		Invocable existingFunction = functions.put(name.lowerCase(), function);

		// Check if we failed to add the function
		//
		if (existingFunction != null) {
			// This was not an overwrite - replace the previous function
			//
			functions.put(name.lowerCase(), existingFunction);

			// An error occured - need to determine the line number and file name
			//
			String fileName = null;
			int lineNumber = 0;
			if (!function.isInternalFunction() && function instanceof UserSpaceInvocable) {
				fileName = ((UserSpaceInvocable) function).getFileName();
				lineNumber = ((UserSpaceInvocable) function).getStartLineNumber();
			}

			// An error was seen so log it.
			//
			if (!existingFunction.isInternalFunction()) {
				// We must have some existing script function so get those details to add to the log
				//
				if (existingFunction instanceof UserSpaceInvocable) {
					UserSpaceInvocable existingScriptFunction = (UserSpaceInvocable) existingFunction;
	
					Object[] inserts = new Object[]{
				        name,
				        existingScriptFunction.getFileName(),
				        existingScriptFunction.getStartLineNumber()
					};
					// The message names the earlier definition's file and start line.
					runtimeInterpreter.raisePreExecError(ErrorType.E_ERROR, "Function.AlreadyDefinedInScript", inserts, fileName, lineNumber);
				}
			} else {
				Object[] inserts = new Object[]{name};
				runtimeInterpreter.raisePreExecError(ErrorType.E_ERROR, "Function.AlreadyDefined", inserts, fileName, lineNumber);
			}
			return;
		}

		// If the function was successfully added and it is request specific, keep track of it so it can be removed later
		//
		if (runtimeInterpreter.isRequestActive()) {
			requestFunctions.add(name.lowerCase());
		}
	}

	public boolean isFunctionDefined(NameString functionName) {
		return functions.containsKey(functionName.lowerCase());
	}

	public String[] getFunctions() {
		// Returns a new array of lower-cased names.
		return functions.keySet().toArray(new String[0]);
	}

	public void printFunctions() {
		for(String func : functions.keySet()) {			
			if(!functions.get(func).isInternalFunction())
				this.runtimeInterpreter.getPrintStream().println("FunctionDeclaration: " + func);
		}
	}
	
	public String getNextAnonymousFunctionName() {
		
        final String FORMAT = "lambda_";
		// Counts up per Functions object and is never reset: the first name is "\0lambda_1", then
		// "\0lambda_2". The leading NUL keeps these apart from any name a script can declare.
		return "\0" + FORMAT + (++this.lambdaCount);
	}

	/** Bulk insertion of pre-compiled methods. */
	public void addAllFunctions(Collection<Invocable> inFunctions) {
		
		for (Invocable function : inFunctions) {
			addFunction(function);
		}
	}

	/** Removes all script specific functions.
	 *
	 */
	public void removeRequestFunctions() {
		for (String functionName : requestFunctions) {
			Invocable removed = functions.remove(functionName);
			assert removed != null : "Attempted to remove a non-existent request function: " + functionName;
		}// end for

		requestFunctions.clear();
	}

	/** Removes the function by name.
	 *
	 */
	public void removeFunction(NameString functionName) {
		String nameString = functionName.lowerCase();
		// Removing from requestFunctions too keeps removeRequestFunctions from asserting on a name
		// that is already gone.
		this.functions.remove(nameString);
		this.requestFunctions.remove(nameString);
	}
	
}
