/*
 * Runtime helpers that script code calls during execution. They install stack frames, trace calls
 * and returns, look up statics and globals, and assign values or references into variables while
 * keeping reference counts in step. They also cover undefined-variable reads, instanceof tests and
 * return values. The Cool methods take the old value and return the value the caller should hold.
 * The Uncool methods take a variable name and a VarMap and write the result into that map
 * themselves. Every method is static and shares no mutable state beyond the logger.
 */
package com.ibm.p8.engine.bytecode.level2;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.StackFrameImpl;
import com.ibm.p8.engine.core.StaticVariableScope;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.VarMapHash;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.logging.Logger;

public class ScriptHelpers {
	
	/**
	 * Used only by the call-tracing path, which checks the DEBUG level before building any log
	 * inserts.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	
	/**
	 * Only static members, so instances are never needed.
	 */
	private ScriptHelpers() {
	}
	
	/**
	 * Builds a frame for the invocable behind activeCode, with the arguments as an array, and
	 * makes it the interpreter's current frame.
	 */
	public static void setNewStackFrameArrayArgs(RuntimeInterpreter interpreter, PHPClass phpClass, PHPValue receiver, PHPValue[] args, VarMapHash varMap, ExecutableCode activeCode) {
		StackFrameImpl stackFrame = new StackFrameImpl(interpreter, activeCode.getInvocable(), receiver, phpClass, args, varMap, activeCode);
		
		interpreter.setNewStackFrame(stackFrame);
	}
	
	/**
	 * Same as the array form, but up to three arguments are passed separately so no array is
	 * allocated.
	 */
	public static void setNewStackFrameSingleArgs(RuntimeInterpreter interpreter, PHPClass phpClass, PHPValue receiver, PHPValue arg1, PHPValue arg2, PHPValue arg3, VarMapHash varMap, ExecutableCode activeCode) {
		StackFrameImpl stackFrame = new StackFrameImpl(interpreter, activeCode.getInvocable(), receiver, phpClass, arg1, arg2, arg3, varMap, activeCode);
		
		interpreter.setNewStackFrame(stackFrame);
	}
	
	/**
	 * Argument strings and insert arrays are built only when DEBUG is loggable, so tracing costs
	 * one level check otherwise.
	 */
	public static void traceCall(ExecutableCode executable, PHPValue arg1, PHPValue arg2, PHPValue arg3, PHPValue[] args) {
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			traceCall0(executable, arg1, arg2, arg3, args);
		}
	}

	/**
	 * Logs the function name, then each argument with its index, reference count and string form.
	 * A non-null args array takes precedence. Otherwise arg1..arg3 are logged, and arg2 and arg3
	 * are looked at only when arg1 is non-null: with arg1=x, arg2=null, arg3=y it logs indices 0
	 * and 2.
	 */
	private static void traceCall0(ExecutableCode executable, PHPValue arg1, PHPValue arg2, PHPValue arg3, PHPValue[] args) {
		LOGGER.log(SAPILevel.INFO, "3052", executable.getInvocable().getFunctionName().mixedCase());
		if (args != null) {
			for (int tracedArgument = 0; tracedArgument < args.length; tracedArgument++) {
				PHPValue argumentValue = args[tracedArgument];
				Object[] argumentInserts = { tracedArgument, argumentValue.getReferences(), argumentValue.toString() };

				LOGGER.log(SAPILevel.DEBUG, "2580.1", argumentInserts);
			}
		} else if (arg1 != null) {
			// Log parameters
			LOGGER.log(SAPILevel.DEBUG, "2580.2", new Object[] { 0, arg1.getReferences(), arg1.toString() });
			if (arg2 != null) {
				LOGGER.log(SAPILevel.DEBUG, "2580.3", new Object[] { 1, arg2.getReferences(), arg2.toString() });
			}
			if (arg3 != null) {
				LOGGER.log(SAPILevel.DEBUG, "2580.4", new Object[] { 2, arg3.getReferences(), arg3.toString() });
			}
		}
	}

	/**
	 * Trace calls to functions.
	 */
	public static void functionTraceCall(Invocable invocable, PHPValue arg1, PHPValue arg2, PHPValue arg3, PHPValue[] arguments, RuntimeInterpreter interpreter) {
		interpreter.getFunctionTrace().traceCall(invocable, interpreter, arg1, arg2, arg3, arguments);
	}
	
	/**
	 * Returns retValue unchanged so the trace can wrap a return expression in place.
	 */
	public static PHPValue functionTraceReturn(PHPValue retValue, RuntimeInterpreter interpreter) {
		interpreter.getFunctionTrace().traceReturn(interpreter, retValue);
		return retValue;
	}
	
	/**
	 * Used for returns with no value; the trace receives null.
	 */
	public static void functionTraceReturn(RuntimeInterpreter interpreter) {
		interpreter.getFunctionTrace().traceReturn(interpreter, null);
	}

	public static PHPValue getStatic(RuntimeInterpreter runtime, ByteString staticName) {
        // Statics belong to the current frame's scope, so the same name resolves differently in
        // different functions.
        StaticVariableScope scope = runtime.getStackFrame().getStaticVariableScope();
        return scope.getStaticVariable(runtime, staticName);
    }
	
	/**
	 * Gives the global's writable reference without touching the local variable table.
	 */
	public static PHPReference getGlobalCool(ByteString globalName, RuntimeInterpreter interpreter) {
		return interpreter.getGlobals().getWritableReference(globalName);
	}
	
	public static PHPReference getGlobalUncool(ByteString globalName, RuntimeInterpreter interpreter) {
		PHPReference globalVal = interpreter.getGlobals().getWritableReference(globalName);
		// Binds the local of the same name to the global's reference, so writes through either
		// name reach one value.
		interpreter.getLocals().assignRef(globalName, globalVal);
		return globalVal;
	}

	public static PHPValue assignValCool(PHPValue newValue, PHPValue oldValue) {
        // Identical objects need no count change. Otherwise newValue is dereferenced and assigned
        // again, so a reference is never stored as a plain value.
        if(newValue == oldValue) {
            /* short circuit:
             * a = a;
             */
            return oldValue;
        }
        return assignValCool(newValue.deref(), oldValue);
    }
	
	public static PHPValue assignValCool(AbstractDirectPHPValue newValue, PHPValue oldValue) {
        if(newValue == oldValue) {
            /* short circuit:
             * a =& b;
             * a = a;
             */
            return oldValue;
        }
        // A null oldValue (a fresh variable) skips straight to incrementing newValue.
        if(oldValue != null) {
            // If the target is a reference, its content is replaced and the reference itself is
            // returned, keeping every name bound to it in sync. A plain old value instead loses
            // one count: with old at count 1, old drops to 0 and the new value gains 1.
            if(oldValue.isRef()) {
                PHPReference ref = (PHPReference)oldValue;
                ref.setReference(newValue);
                return ref;
            } else {
                oldValue.decReferences();
            }
        }
        
        newValue.incReferences();
        return newValue;
    }

	public static PHPValue assignRefCool(PHPValue newValue, PHPValue oldValue) {
		// The assertion message reports how many copy-on-write holders the value has.
		assert newValue.isWritable(): "newValue has " + newValue.getReferences() + " CoW references";
        // A non-reference source is a temporary expression, so it takes the by-value path with its
        // E_STRICT notice.
        if (!newValue.isRef()) {
        	RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
        	return assignRefAsValCool(newValue, oldValue, runtime);
        }
        if(oldValue == newValue) {
            /* short circuit:
             * a =& a;
             */
            return newValue;
        }
        // Old value loses the count this variable held; the reference gains one for the new
        // binding.
        if (oldValue != null) {
            oldValue.decReferences();
        }

        newValue.incReferences();
        assert newValue.isRef();
        return newValue;
	}

	/**
	 * @param newValue the new value to assign
	 * @param oldValue the old value to replace 
	 * @param runtime 
	 * @return the newly assigned Value
	 */
	public static PHPValue assignRefAsValCool(PHPValue newValue, PHPValue oldValue, RuntimeInterpreter runtime) {
		/* use of temporary expression for reference (E_STRICT) */
        runtime.raiseExecError(ErrorType.E_STRICT, null, "Variables.TemporaryByRef", null);
        // After the notice, the assignment goes ahead by value rather than binding a reference.
        return assignValCool(newValue, oldValue);
	}
	
	public static PHPValue assignValUncool(PHPValue newValue, PHPValue oldValue, ByteString variableName, VarMap varMap) {
		// A null oldValue skips both the short circuit and the write-through, going straight to
		// storing.
		if(oldValue != null) {
            if(newValue == oldValue) {
                /* short circuit:
                 * function test($a) { return $a = $a; }
                 * a = a;
                 * a =& b; a = a;
                 */
                return oldValue;
            }
            
            // Writing into the existing reference keeps other names bound to it seeing the change,
            // and leaves the VarMap entry as it is.
            if(oldValue.isRef()) {
                PHPReference ref = (PHPReference)oldValue;
                ref.copyContentToReference(newValue);
                return ref;
            }
            
        }
        
		// Dereferencing keeps the variable from becoming bound to the source's reference when the
		// source is one.
		newValue = newValue.deref();

        /** store the new value & return it */
        varMap.assignValue(variableName, newValue);
        return newValue;
    }
	
	/**
	 * Fetches the old value itself. Unlike the four-argument form, it stores newValue without
	 * dereferencing it first.
	 */
	public static PHPValue assignValUncool(PHPValue newValue, ByteString variableName, VarMap varMap) {
		PHPValue oldValue = varMap.getUnchecked(variableName);
		
		if(oldValue != null) {
            if(newValue == oldValue) {
                /* short circuit:
                 * function test($a) { return $a = $a; }
                 * a = a;
                 * a =& b; a = a;
                 */
                return oldValue;
            }
            
            if(oldValue.isRef()) {
                PHPReference ref = (PHPReference)oldValue;
                ref.copyContentToReference(newValue);
                return ref;
            }
            
        }
        
        /** store the new value & return it */
        varMap.assignValue(variableName, newValue);
        return newValue;
    }
	
	public static PHPValue assignRefUncool(PHPValue newValue, ByteString variableName, VarMap varMap) {
		assert newValue.isWritable(): "newValue has " + newValue.getReferences() + " CoW references";

		PHPValue oldValue = varMap.getUnchecked(variableName);
		
		// Rebinding a variable to its own reference would change nothing, so the map is left
		// untouched.
		if(oldValue == newValue) {
            /* short circuit:
             * a =& a;
             * test(&$a); function test(&$param) { $param =& $param; }
             */
            return newValue;
        }
        
        /* store a reference to the assigned variable */
        varMap.assignRef(variableName, newValue.castToReference());
        return newValue;
	}
	
	public static PHPValue assignRefAsValUncool(PHPValue newValue, ByteString variableName, VarMap varMap, RuntimeInterpreter runtime) {
		// The old value is read before the notice is raised and is then passed to the by-value
		// assignment.
		PHPValue oldValue = varMap.getUnchecked(variableName);
        /* use of temporary expression for reference (E_STRICT) */
        runtime.raiseExecError(ErrorType.E_STRICT, null, "Variables.TemporaryByRef", null);
        return assignValUncool(newValue, oldValue, variableName, varMap);
	}
	
	/**
	 * Same as the three-argument form, but the caller supplies the old value instead of a map
	 * lookup.
	 */
	public static PHPValue assignRefUncool(PHPValue newValue, PHPValue oldValue, ByteString variableName, VarMap varMap) {
		assert newValue.isWritable(): "newValue has " + newValue.getReferences() + " CoW references";

		if(oldValue == newValue) {
            /* short circuit:
             * a =& a;
             * test(&$a); function test(&$param) { $param =& $param; }
             */
            return newValue;
        }
        
        /* store a reference to the assigned variable */
        varMap.assignRef(variableName, newValue.castToReference());
        return newValue;
	}
	
	public static PHPValue assignRefAsValUncool(PHPValue newValue, PHPValue oldValue, RuntimeInterpreter runtime, ByteString variableName, VarMap varMap) {
		/* use of temporary expression for reference (E_STRICT) */
        runtime.raiseExecError(ErrorType.E_STRICT, null, "Variables.TemporaryByRef", null);
        return assignValUncool(newValue, oldValue, variableName, varMap);
	}

	/**
	 * The argument is ignored. Each call returns a new reference to NULL holding exactly one
	 * count.
	 */
	public static PHPReference defNull(PHPValue ignore) {
		PHPReference result = PHPNull.NULL.newReference();
		result.incReferences();
        assert result.getReferences() == 1;
        return result;
	}

	/**
	 * @param ignore
	 * @param runtime 
	 * @param varName 
	 * @param locals 
	 * @return the getWritableReference
	 */
	public static PHPReference defNullUncool(PHPValue ignore, RuntimeInterpreter runtime, ByteString varName, VarMap locals) {
		// Only locals and varName are used; the variable's writable reference comes straight from
		// the map.
		return locals.getWritableReference(varName);
	}
	
	/**
	 * oldValue and runtime are ignored; the VarMap produces the writable value by name.
	 */
	public static PHPValue splitUncool(PHPValue oldValue, RuntimeInterpreter runtime, ByteString varName, VarMap locals) {
		return locals.getWritableUnchecked(varName);
	}
	
	public static PHPReference splitRefUncool(PHPValue oldValue, RuntimeInterpreter runtime, ByteString varName, VarMap locals) {
		return locals.getWritableReferenceUnchecked(varName);
	}
	
	/**
	 * Three cases. An already writable reference is returned as is. Any other non-null value is
	 * split into a fresh writable reference. A null (undefined variable) raises the
	 * undefined-variable error and yields a new NULL reference with count 1.
	 */
	public static PHPReference loadRW(PHPValue original, RuntimeInterpreter runtime, ByteString varName) {
        if(original != null && original.isWritableReference()) {
            return (PHPReference)original;
        } else if(original != null) {
            return splitRef(original);
        } else {
            return undefRef(original, runtime, varName);
        }
    }
	
	/**
	 * Same three cases as loadRW, but the split goes through the VarMap for varName.
	 */
	public static PHPReference loadRWUncool(PHPValue original, RuntimeInterpreter runtime, ByteString varName, VarMap locals) {
        if(original != null && original.isWritableReference()) {
            return (PHPReference)original;
        } else if(original != null) {
            return splitRefUncool(original, runtime, varName, locals);
        } else {
            return undefRef(original, runtime, varName);
        }
    }
	
	/**
	 * Gives up one count on the shared value before cloning. A value at count 2 ends at 1, and the
	 * clone starts at 0 and is raised to 1 for the caller.
	 */
	public static PHPValue split(PHPValue value) {
        value.decReferences();
        value = value.clone();
        assert value.getReferences() == 0 && !value.isRef();
        value.incReferences();
        return value;
    }
	
	/**
	 * For a reference, the same reference object is repointed at the clone, so all names bound to
	 * it now share the private copy. For a direct value, the clone is wrapped in a new reference
	 * at count 1 and the original loses one count.
	 */
	public static PHPReference splitRef(PHPValue value) {
    	AbstractDirectPHPValue cloned = value.clone();
        assert cloned.isWritable();
        if (value.isRef()) {
            PHPReference ref = (PHPReference)value;
            ref.setReference(cloned);
            return ref;
        } else {
            assert (value instanceof AbstractDirectPHPValue); 
            PHPReference ref = cloned.newReference();
            value.decReferences();
            ref.incReferences();
            assert ref.getReferences() == 1;
            return ref;
        }
    }
	
	/** pass-by-value assignment (argument to function call) */
    public static PHPValue argumentAssignCool(PHPValue arg) {
        // The parameter's hold on the argument adds one count; nothing is copied here.
        arg.incReferences();
        return arg;
    }
    
    /** pass-by-value assignment (argument to function call) */
    public static PHPValue argumentAssignUncool(PHPValue arg, RuntimeInterpreter runtime, ByteString varName, VarMap varMap) {
        // A reference argument binds the parameter name to that same reference. Otherwise the
        // value is stored with a null old value, which skips the short circuit and dereferences
        // before storing.
        if(arg.isRef()) {
        	return assignRefUncool(arg, varName, varMap);
        } else {
            return assignValUncool(arg, null, varName, varMap);
        }
    }

	public static void raiseMissingParamWarning(RuntimeInterpreter runtime, String fileName, int startLineNumber, int currentArgPos) {
		String[] activeClassInfo = runtime.getActiveClass();
		StackFrame stackFrame = runtime.getStackFrame();
		
		// The argument position is shown 1-based, so currentArgPos 0 reports argument 1. The
		// function name joins both class-info strings with the active function, and the caller's
		// file and line come from frame index 0.
		Object[] inserts = new Object[] {
                         /* argument_name   */ currentArgPos + 1,
                         /* function_name   */ activeClassInfo[0] + activeClassInfo[1] + runtime.getActiveFunction(),
                         /* called_in       */ stackFrame.getFileName(0),
                         /* line_number     */ stackFrame.getLineNumber(0)
            	 };
		// The warning is reported against the supplied file and start line, not the caller's
		// location.
		runtime.getErrorHandler().raiseError(ErrorType.E_WARNING, null, "Function.MissingParam", inserts, fileName, startLineNumber);
	}

	public static boolean isInclude(RuntimeInterpreter runtime) {
		// Only the four include and require frame types count; any other frame type returns false.
		switch (runtime.getStackFrame().getStackFrameType()) {
			case INCLUDE:
			case INCLUDE_ONCE:
			case REQUIRE:
			case REQUIRE_ONCE:
				return true;
		}
		return false;
	}
	
	public static PHPNull undef(PHPValue nullValue, RuntimeInterpreter runtime, ByteString varName) {
        // Returns the shared NULL value, not a reference; undefRef is the variant that yields a
        // fresh reference.
        Op.raiseUndefinedVariableError(runtime, varName);
        return PHPNull.NULL;
    }

	public static boolean isInstanceof(PHPValue object, RuntimeInterpreter runtime, NameString className) {
		// Non-objects fail before any class lookup.
		if(object.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
            /* this check is worth it in most cases */
            return false;
        }
        Classes classes = runtime.getClasses();
        // A class name that is not defined gives false without raising an error.
        if (!classes.isClassDefined(className, false)) {
        	return false;
        }
        return ObjectFacade.instanceOf(runtime, object, classes.getPHPClass(className));
	}

	public static boolean isInstanceof(PHPValue object, PHPValue matchValue, RuntimeInterpreter runtime) {
		PHPClass classToMatch;
		
		// Objects match by their own class and strings by class name; any other type raises
		// E_ERROR and returns false.
		switch(matchValue.getType()) {
		case PHPTYPE_OBJECT:
			classToMatch = ObjectFacade.getPHPClass(matchValue);
			break;
		case PHPTYPE_STRING: {
			Classes classes = runtime.getClasses();
			NameString className = new NameString(matchValue.getJavaString());
			if (!classes.isClassDefined(className, false)) {
				return false;
			}
			classToMatch = classes.getPHPClass(className);
			break;
		}
		default:
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.NotObjectOrString", null);
			return false;
		}
		
        // The match operand is resolved first, so a bad match type still raises its error even
        // when the tested value is not an object.
        if(object.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
            /* this check is worth it in most cases */
            return false;
        }
        return ObjectFacade.instanceOf(runtime, object, classToMatch);
	}

	public static PHPValue immutableArray(PHPValue mutableArray) {
		// The value is cast to an array and the result of immutable(false) on it is returned.
		return mutableArray.castToArray().immutable(false);
	}
	
	public static PHPValue prepareForReturnByReference(PHPValue value) {
		// Returned unchanged; the assertion only checks that a by-reference return hands back a
		// writable value.
		assert value.isWritable(): "return by reference did not return a writable value.";
		return value;
	}
	
	public static PHPValue prepareForReturnByValue(PHPValue value) {
		// cloneIfReferenced decides between the same value and a clone, depending on whether the
		// value has other holders.
		return value.cloneIfReferenced();
	}
	
	public static PHPValue prepareForReturningNull(PHPValue value, RuntimeInterpreter runtime) {
		// The value argument is ignored. Include and require frames get Java null, while all other
		// frames get PHP NULL.
		return !isInclude(runtime) ? PHPNull.NULL : null;
	}

	public static PHPReference undefRef(PHPValue value, RuntimeInterpreter runtime, ByteString varName) {
		Op.raiseUndefinedVariableError(runtime, varName);
        // Starts the new NULL reference at one count so the caller owns it, matching defNull.
        PHPReference nullValue = PHPNull.NULL.newReference();
        nullValue.incReferences();
        return nullValue;
	}

	/**
	 * @param runtime 
	 * @param className 
	 * @return PHPClass
	 */
	public static PHPClass getPHPClass(RuntimeInterpreter runtime, NameString className) {
		// Unlike isInstanceof, no defined-class check is made before the lookup.
		return runtime.getClasses().getPHPClass(className);
	}

}
