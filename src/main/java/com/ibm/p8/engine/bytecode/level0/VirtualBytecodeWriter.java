/*
 * Generates the body of a method that runs compiled PHP code, turning each operation into a static
 * call on VirtualOpcodes (or Operators) whose first argument is the RuntimeInterpreter, followed
 * by constant arguments pushed by the caller. Constants are either embedded as an
 * EmbeddedConstantValue that describes a VirtualConstants factory call, or loaded externally when
 * too large; the factory-call descriptions are cached in static maps shared by all writers.
 * Foreach, list, call-preparation and try/catch constructs each get local variable slots from a
 * NestedLocalVariableUsage tracker. A slot is pushed by an opening compile call and peeked or
 * popped by later calls, so those compile calls must come in matched, properly nested order.
 * tryBlockDepth counts open try blocks so that a throw can tell whether it is bare.
 */
package com.ibm.p8.engine.bytecode.level0;

import com.ibm.p8.engine.bytecode.AbstractBytecode;
import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.AsmMethodWriter;
import com.ibm.p8.engine.bytecode.ComponentizedMethodCall;
import com.ibm.p8.engine.bytecode.EmbeddedConstantValue;
import com.ibm.p8.engine.bytecode.PHPStringEncode;
import com.ibm.p8.engine.bytecode.VirtualConstants;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.PHPValue.Types;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.parser.gencode.ForEachIterator;
import com.ibm.p8.engine.parser.gencode.ForEachParams;
import com.ibm.p8.engine.parser.gencode.InvocableStackEntry;
import com.ibm.p8.engine.parser.gencode.ListIterator;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VirtualBytecodeWriter extends AsmMethodWriter {

	/**
	 * Reflective handle on AbstractBytecode.run(RuntimeInterpreter); the static initializer reads
	 * its parameter list to work out PARAM_RUNTIME_OFFSET.
	 */
	public static final Method OVERRIDEE;

	public static final int PARAM_THIS_OFFSET = 0;

	/**
	 * Set to 1 plus the index of the last RuntimeInterpreter parameter of run; with run's single
	 * parameter this is 1, the slot after the receiver at PARAM_THIS_OFFSET.
	 */
	public static final int PARAM_RUNTIME_OFFSET;

	/**
	 * Counter behind nextTemporaryName; the static initializer starts it at 1.
	 */
	protected static volatile int id;

	/**
	 * Synchronized so that concurrent callers each get a distinct suffix: "Bytecode1", then
	 * "Bytecode2", and so on.
	 */
	public static synchronized String nextTemporaryName() {
		return "Bytecode" + (id++);
	}

	static {
		try {
			// A missing run method or any other reflective failure aborts class initialization
			// with a RuntimeException.
			OVERRIDEE = AbstractBytecode.class.getMethod("run",
					RuntimeInterpreter.class);
			Class<?>[] params = OVERRIDEE.getParameterTypes();
			int paramRuntimeOffset = 1;
			for (int i = 0; i < params.length; i++) {
				if (params[i] == RuntimeInterpreter.class) {
					paramRuntimeOffset = 1 + i;
				}
			}
			PARAM_RUNTIME_OFFSET = paramRuntimeOffset;
		} catch (Exception ex) {
			throw new RuntimeException("unexpected environment", ex);
		}
		id = 1;

		// The caches are static and shared by every writer instance, so they are wrapped as
		// synchronized maps.
		stringInits = Collections
				.synchronizedMap(new HashMap<String, ComponentizedMethodCall>());
		nameInits = Collections
				.synchronizedMap(new HashMap<String, ComponentizedMethodCall>());
		intInits = Collections
				.synchronizedMap(new HashMap<Integer, ComponentizedMethodCall>());
		doubleInits = Collections
				.synchronizedMap(new HashMap<Double, ComponentizedMethodCall>());
		// Booleans and null have fixed initializer calls, so they are built once here instead of
		// being cached per value.
		boolFalseInit = initBCM(false);
		boolTrueInit = initBCM(true);

		nullInit = initNCM();
	}

	public VirtualBytecodeWriter(AsmClassWriter cw, int access, String name,
			String desc, boolean isStatic, int length) {
		super(cw, access, name, desc, isStatic, length);

	}

	/**
	 * Every delegated static call receives the value loaded here as its leading RuntimeInterpreter
	 * argument.
	 */
	protected void compilePushRuntime() {
		emitLoadArgument(0);
	}

	protected void compilePushExecutionContext() {
		emitLoadArgument(1);
	}

	/**
	 * A null string loads a null reference. Strings of 21846 characters or more are loaded
	 * externally instead of being embedded.
	 */
	protected void compilePassStringConstant(String constantString) {
		// Example: a 21845-character string is embedded as a constant, while one of 21846
		// characters goes through emitLoadExternal.
		if (constantString == null) {
			emitLoadNullConstant();
		} else if (constantString.length() >= 21846) {
			// Load externally
			emitLoadExternal(constantString);
		} else {
			// create load string constant
			emitLoadStringConstant(constantString);
		}
	}

	/**
	 * Same null and length rules as the String overload, but a short name is embedded as a
	 * NameString built by VirtualConstants.createCaseInsensitiveSymbol rather than as a plain
	 * string constant.
	 */
	protected void compilePassStringConstant(NameString constantString) {
		if (constantString == null) {
			emitLoadNullConstant();
		} else if (constantString.toString().length() >= 21846) {
			// Load externally
			emitLoadExternal(constantString);
		} else {
			// create load string constant
			EmbeddedConstantValue embedded = new EmbeddedConstantValue(
					NameString.class, createMethodCallInfo(constantString));
			emitLoadConstant(embedded);
		}

	}

	// compile delegation
	public void compileDelegation(String name) {
		openCompileDelegation();
		closeCompileDelegationWithExtraArgs(name);

	}

	/**
	 * Like compileDelegation(String), but the call's declared return type is returnType, so its
	 * result stays on the operand stack for the instructions that follow.
	 */
	public void compileDelegation(Class<?> returnType, String name) {
		openCompileDelegation();
		closeCompileDelegationWithExtraArgs(returnType, name);

	}

	/**
	 * Each compileDelegationWith variant pushes the runtime, then its constants in parameter
	 * order, then closes with matching parameter types; the push order and the type list must
	 * agree.
	 */
	public void compileDelegationWithString(String name, String constantString) {
		openCompileDelegation();
		compilePassStringConstant(constantString);
		closeCompileDelegationWithExtraArgs(name, String.class);
	}

	public void compileDelegationWithString(String name,
			NameString constantString) {
		openCompileDelegation();
		compilePassStringConstant(constantString);
		closeCompileDelegationWithExtraArgs(name, NameString.class);
	}

	public void compileDelegationWithBoolean(String name, boolean constantBoolean) {
		openCompileDelegation();
		emitLoadBooleanConstant(constantBoolean);
		closeCompileDelegationWithExtraArgs(name, Boolean.TYPE);
	}

	public void compileDelegationWithInteger(String name, int constantInteger) {
		openCompileDelegation();
		emitLoadIntConstant(constantInteger);
		closeCompileDelegationWithExtraArgs(name, Integer.TYPE);
	}

	public void compileDelegationWithStringBoolean(String name,
			NameString constantString, boolean constantBoolean) {
		openCompileDelegation();
		compilePassStringConstant(constantString);
		emitLoadBooleanConstant(constantBoolean);
		closeCompileDelegationWithExtraArgs(name, NameString.class,
				Boolean.TYPE);
	}

	public void compileDelegationWithStringBoolean(String name,
			String constantString, boolean constantBoolean) {
		openCompileDelegation();
		compilePassStringConstant(constantString);
		emitLoadBooleanConstant(constantBoolean);
		closeCompileDelegationWithExtraArgs(name, String.class, Boolean.TYPE);
	}

	public void compileDelegationWithBooleanInteger(String name,
			boolean constantBoolean, int constantInteger) {
		openCompileDelegation();
		emitLoadBooleanConstant(constantBoolean);
		emitLoadIntConstant(constantInteger);
		closeCompileDelegationWithExtraArgs(name, Boolean.TYPE, Integer.TYPE);
	}

	/**
	 * Must be paired with a closeCompileDelegationWithExtraArgs call after any extra arguments
	 * have been pushed.
	 */
	public void openCompileDelegation() {
		compilePushRuntime();
	}

	/**
	 * Shorthand for a void-returning delegated call.
	 */
	public void closeCompileDelegationWithExtraArgs(String name,
			Class<?>... extraArgTypes) {
		closeCompileDelegationWithExtraArgs(Void.TYPE, name, extraArgTypes);
	}

	/**
	 * Builds the parameter list as RuntimeInterpreter followed by the extra types; a null varargs
	 * array gives just the runtime. For example, "call" with NameString, boolean and int resolves
	 * VirtualOpcodes.call(RuntimeInterpreter, NameString, boolean, int).
	 */
	public void closeCompileDelegationWithExtraArgs(Class<?> returnType,
			String name, Class<?>... extraArgTypes) {

		Class<?>[] args;
		if (extraArgTypes == null) {
			args = new Class<?>[] { RuntimeInterpreter.class };
		} else {
			args = new Class<?>[extraArgTypes.length + 1];
			args[0] = RuntimeInterpreter.class;
			for (int i = 0; i < extraArgTypes.length; i++) {
				args[i + 1] = extraArgTypes[i];
			}
		}
		// emit the call
		emitStaticCall(VirtualOpcodes.class, name, returnType, args);

	}

	/**
	 * Same shape as compileDelegation, but the target is a void static method on Operators instead
	 * of VirtualOpcodes.
	 */
	public void compileOperatorDelegation(String name) {
		compilePushRuntime();
		emitStaticCall(Operators.class, name, Void.TYPE,
				RuntimeInterpreter.class);
	}

	/**
	 * Loads the constant either embedded or externally, then passes it to VirtualOpcodes.push;
	 * compilePushTempConstant differs only in calling pushTemp.
	 */
	public void compilePushConstant(PHPValue constantValue) {
		openCompileDelegation();

		if (isPossibleToEmbed(constantValue)) {
			// load it internally
			EmbeddedConstantValue embedded = new EmbeddedConstantValue(
					PHPValue.class, createMethodCallInfo(constantValue));
			emitLoadConstant(embedded);
		} else {
			// Load externally
			emitLoadExternal(constantValue);
		}

		closeCompileDelegationWithExtraArgs("push", PHPValue.class);
	}

	public void compilePushTempConstant(PHPValue constantValue) {
		openCompileDelegation();

		if (isPossibleToEmbed(constantValue)) {
			// load it internally
			EmbeddedConstantValue embedded = new EmbeddedConstantValue(
					PHPValue.class, createMethodCallInfo(constantValue));
			emitLoadConstant(embedded);
		} else {
			// Load externally
			emitLoadExternal(constantValue);
		}

		closeCompileDelegationWithExtraArgs("pushTemp", PHPValue.class);
	}

	// Strings longer than 65535 bytes cannot be embedded in the class file
	private boolean isPossibleToEmbed(PHPValue constantValue) {
		if (constantValue.getType() == Types.PHPTYPE_STRING) {
			PHPString str = (PHPString) constantValue.getContent();
			byte[] bytes = str.getByteArray();
			if (bytes != null && bytes.length > 65535) {
				return false;
			}
		}
		return true;
	}

	// create constants
	private static Map<String, ComponentizedMethodCall> stringInits;

	private static Map<String, ComponentizedMethodCall> nameInits;

	private static Map<Integer, ComponentizedMethodCall> intInits;

	private static Map<Double, ComponentizedMethodCall> doubleInits;

	private static ComponentizedMethodCall boolFalseInit;

	private static ComponentizedMethodCall boolTrueInit;

	private static ComponentizedMethodCall nullInit;

	/**
	 * Describes VirtualConstants.createBool(value); returns null if the reflective lookup throws.
	 */
	private static ComponentizedMethodCall initBCM(boolean value) {
		try {
			ComponentizedMethodCall methodCall = new ComponentizedMethodCall(VirtualConstants.class
					.getMethod("createBool", Boolean.TYPE), value);
			return methodCall;
		} catch (Exception e) {
			return null;
		}
		
	}
	/**
	 * Describes VirtualConstants.createNull(); returns null if the lookup throws.
	 */
	private static ComponentizedMethodCall initNCM() {
		try {
			ComponentizedMethodCall methodCall = new ComponentizedMethodCall(VirtualConstants.class
					.getMethod("createNull"));
			return methodCall;
		} catch (Exception e) {
			return null;
		}
		
	}

	
	/**
	 * Picks or builds the factory call for a constant by type: booleans and null get the prebuilt
	 * calls, and ints, doubles and strings are looked up in their cache and created on a miss. Any
	 * other type throws.
	 */
	private static ComponentizedMethodCall createMethodCallInfo(PHPValue val) {

		if (val.getType() == Types.PHPTYPE_STRING) {
			ComponentizedMethodCall meth = stringInits
					.get((PHPString) val.getContent());
			if (meth != null) {
				// method has been created
				return meth;
			}
			meth = new ComponentizedMethodCall(getInitializerMethod(val),
					getInitializerArgs(val));
			// The new entry is stored under the value's Java string form.
			stringInits.put(((PHPString) val.getContent()).getJavaString(),
					meth);
			return meth;
		} else if (val.getType() == Types.PHPTYPE_BOOLEAN) {
			if (val.getBoolean()) {
				return boolTrueInit;
			} else {
				return boolFalseInit;
			}
		} else if (val.getType() == Types.PHPTYPE_INT) {
			ComponentizedMethodCall meth = intInits.get(val.getInt());
			if (meth != null) {
				// method has been created
				return meth;
			}
			meth = new ComponentizedMethodCall(getInitializerMethod(val),
					getInitializerArgs(val));
			intInits.put(val.getInt(), meth);
			return meth;

		} else if (val.getType() == Types.PHPTYPE_DOUBLE) {
			// Double keys compare with Double.equals, so 0.0 and -0.0 get separate entries, while
			// every NaN shares one.
			ComponentizedMethodCall meth = doubleInits.get(val.getDouble());
			if (meth != null) {
				// method has been created
				return meth;
			}
			meth = new ComponentizedMethodCall(getInitializerMethod(val),
					getInitializerArgs(val));
			doubleInits.put(val.getDouble(), meth);
			return meth;

		} else if (val.getType() == Types.PHPTYPE_NULL) {
			return nullInit;

		} else {
			throw new RuntimeException("not implemented yet");
		}
	}

	/**
	 * Names are cached by their toString text, so two NameStrings with the same text share one
	 * call description.
	 */
	private static ComponentizedMethodCall createMethodCallInfo(NameString val) {
		String caseSensitiveName = val.toString();
		ComponentizedMethodCall meth = nameInits.get(caseSensitiveName);
		if (meth == null) {
			meth = new ComponentizedMethodCall(getInitializerMethod(val),
					getInitializerArgs(val));
			nameInits.put(caseSensitiveName, meth);
		}
		return meth;
	}

	/**
	 * Builds the argument array for the factory chosen by getInitializerMethod, and its type
	 * checks must stay in step with that method. A string with no pure Java form is passed as
	 * base-16 text of its bytes; otherwise its Java string is passed directly.
	 */
	private static Object[] getInitializerArgs(PHPValue constantValue) {

		if (constantValue.getType() == Types.PHPTYPE_BOOLEAN) {
			return new Object[] { constantValue.getBoolean() };

		} else if (constantValue.getType() == Types.PHPTYPE_INT) {
			return new Object[] { constantValue.getInt() };

		} else if (constantValue.getType() == Types.PHPTYPE_DOUBLE) {
			return new Object[] { constantValue.getDouble() };

		} else if (constantValue.getType() == Types.PHPTYPE_NULL) {
			return new Object[0];

		} else if (constantValue.getType() == Types.PHPTYPE_STRING) {
			PHPString phpStr = (PHPString)constantValue.getContent();
			if (phpStr.tryToGetPureString() == null) {
				return new Object[] {PHPStringEncode.encodeBase16(phpStr.getByteArray()) };
			} else {
				return new Object[] {constantValue.getJavaString()};
			}
			

		} else {
			throw new RuntimeException("not implemented yet");
		}
	}

	private static Object[] getInitializerArgs(NameString constantValue) {
		return new Object[]{ constantValue.toString() };
	}

	/**
	 * Dispatches on the codes from getConstantTypeID. The string case repeats the
	 * tryToGetPureString test so that the factory matches the argument built by
	 * getInitializerArgs. An unsupported type already throws in getConstantTypeID, and that
	 * exception is wrapped by the catch below.
	 */
	private static Method getInitializerMethod(PHPValue constantValue) {
		try {
			switch (getConstantTypeID(constantValue)) {
			case 1:
				PHPString phpStr = (PHPString)constantValue.getContent();
				if (phpStr.tryToGetPureString() == null) {
					return VirtualConstants.class.getMethod("createBytesString",
							String.class);
				} else {
					return VirtualConstants.class.getMethod("createString",
							String.class);
				}

			case 3:
				return VirtualConstants.class.getMethod("createBool",
						Boolean.TYPE);

			case 4:
				return VirtualConstants.class.getMethod("createInt",
						Integer.TYPE);

			case 5:
				return VirtualConstants.class.getMethod("createDouble",
						Double.TYPE);

			case 6:
				return VirtualConstants.class.getMethod("createNull");
				
			default:
			    throw new RuntimeException("not implemented yet for PHP value: "  + constantValue);
			}

		} catch (Exception ex) {
			throw new RuntimeException("un expected exception", ex);
		}
	}

	private static Method getInitializerMethod(NameString constantValue) {
		try {
			
			return VirtualConstants.class.getMethod("createCaseInsensitiveSymbol",
					String.class);
			

		} catch (Exception ex) {
			throw new RuntimeException("un expected exception", ex);
		}
	}

	/**
	 * Maps the supported constant types to the numeric codes used by getInitializerMethod's
	 * switch; no type yields 2, and unsupported types throw.
	 */
	public static int getConstantTypeID(PHPValue constantValue) {
		if (constantValue.getType() == Types.PHPTYPE_STRING) {
			return 1;

		} else if (constantValue.getType() == Types.PHPTYPE_BOOLEAN) {
			return 3;

		} else if (constantValue.getType() == Types.PHPTYPE_INT) {
			return 4;

		} else if (constantValue.getType() == Types.PHPTYPE_DOUBLE) {
			return 5;

		} else if (constantValue.getType() == Types.PHPTYPE_NULL) {
			return 6;

		} else {
			throw new RuntimeException("not implemented yet for PHP value: "  + constantValue);
		}
	}
	
	

	/**
	 * Separate trackers for each construct, so one kind of nesting never disturbs the slots of
	 * another.
	 */
	NestedLocalVariableUsage variablesForForeach = new NestedLocalVariableUsage();
	NestedLocalVariableUsage variablesForList = new NestedLocalVariableUsage();
	
	NestedLocalVariableUsage variablesForCallPreparation = new NestedLocalVariableUsage();
	NestedLocalVariableUsage variablesForTryCatchBlock = new NestedLocalVariableUsage();


	/**
	 * Next unused local slot, shared by all four trackers and by startCatch, so slots from
	 * different kinds never collide.
	 */
	int localVariableNum = 0;
	
	// Reuses one local variable slot per nesting depth
	class NestedLocalVariableUsage {
		
		private int depth = 0;
		Map<Integer, Integer> variablesInUse = new HashMap<Integer, Integer>();
	
		int push() {
			
			Integer varIndex = variablesInUse.get(depth);

			
			if (varIndex == null) {
				varIndex = new Integer(localVariableNum++);
				variablesInUse.put(depth, varIndex);
			}
			
								
			depth++;
			
			return varIndex;
		}
		
		/**
		 * Returns the slot of the innermost open level without closing it; it must follow an
		 * unmatched push.
		 */
		int peek() {
			return variablesInUse.get(depth - 1);
		}
		
		/**
		 * Closes the innermost level and returns its slot; it must follow a matching push.
		 */
		int pop() {
			depth--;
			return variablesInUse.get(depth);
		}
	}
	/**
	 * Incremented by compileTryEnter and decremented by compileTryExit; compileThrow reads it.
	 */
	int tryBlockDepth = 0;
	
	// COMPILATION

	public void compileReturn(boolean returnsValue) {
		// With no value, the method returns a null reference; otherwise it returns the PHPValue
		// popped by VirtualOpcodes.pop.
		if (!returnsValue) {
			emitLoadNullConstant();

		} else {
			compileDelegation(PHPValue.class, "pop");
		}

		emitAReturn();
	}

	/**
	 * The target is absolute: nextPC 10 with distance -4 branches to 6. A negative distance first
	 * emits checkBeforeBackwordBranch, so every backward jump passes through that check.
	 */
	public void compileBranch(int nextPC, int relativeDistance) {
		if (relativeDistance < 0) {
			compileDelegation("checkBeforeBackwordBranch");
		}
		emitBranch(nextPC + relativeDistance);
	}

	/**
	 * ifTrue leaves a boolean, and a nonzero result takes the branch.
	 */
	public void compileBranchIfTrue(int nextPC, int relativeDistance) {
		if (relativeDistance < 0) {
			compileDelegation("checkBeforeBackwordBranch");
		}
		compileDelegation(Boolean.TYPE, "ifTrue");
		// comparison result
		emitBranchIfNonZero(nextPC + relativeDistance);
	}

	/**
	 * Branches when ifFalse returns true, using the same nonzero test as compileBranchIfTrue.
	 */
	public void compileBranchIfFalse(int nextPC, int relativeDistance) {
		if (relativeDistance < 0) {
			compileDelegation("checkBeforeBackwordBranch");
		}

		compileDelegation(Boolean.TYPE, "ifFalse");
		// comparison result
		emitBranchIfNonZero(nextPC + relativeDistance);
	}

	/**
	 * Pushes runtime, name, flag and count in the order of the NameString, boolean and int
	 * parameter types given to the close call.
	 */
	public void compileCall(NameString functionName,
			boolean isRedundent, int argNum) {
		openCompileDelegation();
		compilePassStringConstant(functionName);
		emitLoadBooleanConstant(isRedundent);
		emitLoadIntConstant(argNum);
		closeCompileDelegationWithExtraArgs("call", NameString.class, Boolean.TYPE, Integer.TYPE);
	}
	
	/**
	 * The Invocable is loaded externally rather than embedded.
	 */
	public void compileCall(Invocable invocable, int argNum){
		openCompileDelegation();
		emitLoadExternal(invocable);
		emitLoadIntConstant(argNum);
		closeCompileDelegationWithExtraArgs("call", Invocable.class, Integer.TYPE);
		
	}

	public void compileEcho(int argNum) {
		openCompileDelegation();
		emitLoadIntConstant(argNum);
		closeCompileDelegationWithExtraArgs("echo", Integer.TYPE);

	}

	public void compileEcho() {
		compileDelegation("echo");
	}


	public void compileDrop() {
		compileDelegation("drop");
	}

	public void compileDup() {
		compileDelegation("dup");
	}

	/**
	 * breakOut returns an int that selects the target: with count 3 and pc 40, results 0, 1 and 2
	 * jump to 40, 41 and 42. A count of zero or less emits nothing.
	 */
	public void compileBreak(int count, int pc) {
		if (count > 0) {
			openCompileDelegation();
			emitLoadIntConstant(count);
			closeCompileDelegationWithExtraArgs(Integer.TYPE, "breakOut",
					Integer.TYPE);

			int[] targets = new int[count];

			for (int i = 0; i < targets.length; i++) {
				targets[i] = pc + i;
			}

			// dispatch on the value returned by breakOut
			emitTableSwitch(0, count - 1, pc, targets);
		}

	}

	/**
	 * Opens a foreach slot that the matching compileForeachNext pops. The iterator is stored, then
	 * reloaded so that a null iterator jumps to lineNumber and the loop body is skipped.
	 */
	public void compileForeachInit(ForEachParams feParams, int lineNumber) {
	
		//Create variable for storing iterator
		int variableIndex = variablesForForeach.push();

		openCompileDelegation();

		emitLoadExternal(feParams);

		closeCompileDelegationWithExtraArgs(ForEachIterator.class,
				"foreachInit", ForEachParams.class);

		//Store return result as local variable
		emitStoreLocalVar(variableIndex);
		
		//Push the iterator
		emitLoadLocalVar(variableIndex);

		//Branch if null
		emitBranchIfNull(lineNumber);

	}

	/**
	 * Pops the slot opened by the matching compileForeachInit, so foreach init and next calls must
	 * be nested like the loops themselves. The branch back to lineNumber is taken when foreachNext
	 * returns true.
	 */
	public void compileForeachNext(int lineNumber) {
		int variableIndex = variablesForForeach.pop();
		
		openCompileDelegation();
		
		emitLoadLocalVar(variableIndex);

		closeCompileDelegationWithExtraArgs(Boolean.TYPE, "foreachNext",
				ForEachIterator.class);

		emitBranchIfNonZero(lineNumber);
	}

	public void compileForeachFree() {

	}

	// throw
	public void compileThrow(int lineNumber) {
		// A throw counts as bare only when no try block opened by compileTryEnter is still open.
		boolean isBareThrow = tryBlockDepth <= 0;
		compileDelegationWithBoolean("throwException", isBareThrow);

	}
	
	/**
	 * Allocates a fresh slot on every call and never reuses it, unlike the nested trackers.
	 */
	private int startCatch() {
		int catchIndex = localVariableNum++;
		return catchIndex;
	}
	
	// try block
	public void compileTryEnter(int start, int end, int go) {
		
		//Push the variable
		int variableIndex = variablesForTryCatchBlock.push();
						
		//Call into the variable
		compileDelegation(Integer.TYPE, "tryEnter");
		
		//store the variable
		emitStoreIntLocalVar(variableIndex);

		//Declare try catch block
		emitTryCatchBlock(start, end, go, "com/ibm/p8/engine/core/ExceptionWrapper");

		//Increase the depth
		tryBlockDepth++;
	}

	// catches
	public void compileCatchEnter(int blockEnd, NameString exceptionName, boolean first) {
		
		// Only the first catch clause stores the caught value, which initCatch receives as an
		// ExceptionWrapper, and closes the try slot. Later clauses rely on that setup having run.
		if (first) {
			//Pop the exception wrapper
			//Start catch block
			int catchIndex = startCatch();
			
			//Store into local var
			emitStoreLocalVar(catchIndex);
			
			//Pop the var
			int variableIndex = variablesForTryCatchBlock.pop();
			openCompileDelegation();
			emitLoadLocalVar(catchIndex);
			emitLoadIntLocalVar(variableIndex);
			closeCompileDelegationWithExtraArgs("initCatch", ExceptionWrapper.class, Integer.TYPE);
		}


		//Now check class name
		openCompileDelegation();
		compilePassStringConstant(exceptionName);
		closeCompileDelegationWithExtraArgs(Boolean.TYPE, "prepareCatch", NameString.class);
		emitBranchIfZero(blockEnd);
		
	

	}
	
	

	/**
	 * Only the depth counter changes here; the try slot itself is released by the first
	 * compileCatchEnter.
	 */
	public void compileTryExit(int lineNumber) {
		compileDelegation("tryExit");
		tryBlockDepth--;
	}
	
	/**
	 * A null message loads a null reference through compilePassStringConstant.
	 */
	public void compileRaiseExecError(int errno, String message) {
		openCompileDelegation();
		emitLoadIntConstant(errno);
		compilePassStringConstant(message);
		closeCompileDelegationWithExtraArgs("raiseExecError", Integer.TYPE, String.class);
		
	}

	public void compileSilence(boolean toBegin) {
		openCompileDelegation();
		emitLoadBooleanConstant(toBegin);
		closeCompileDelegationWithExtraArgs("silence", Boolean.TYPE);
	}

	public void compileDeclareFunction(int index) {
		openCompileDelegation();
		emitLoadIntConstant(index);
		closeCompileDelegationWithExtraArgs("declareFunction", Integer.TYPE);
	}

	public void compileDeclareClass(int index) {
		openCompileDelegation();
		emitLoadIntConstant(index);
		closeCompileDelegationWithExtraArgs("declareClass", Integer.TYPE);
		
	}

	public void compileCheckClass(NameString className) {
		openCompileDelegation();
		compilePassStringConstant(className);
		closeCompileDelegationWithExtraArgs("checkClass", NameString.class);
		
	}
	
	public void compileInstanceOf(NameString className) {
		openCompileDelegation();
		compilePassStringConstant(className);
		closeCompileDelegationWithExtraArgs("instanceOf", NameString.class);
		
	}

	public void compilePrepareArgByValue() {
		// Prepare argument by value
		compileDelegation("prepareArgByValue");
	}
	
	public void compilePrepareArgByReference() {
		// Prepare argument by reference
		compileDelegation("prepareArgByReference");
	}
	public void compilePrepareArgPreferReference() {
		// Prepare argument, preferring reference
		compileDelegation("prepareArgPreferReference");
	}
	/**
	 * Peeks the InvocableStackEntry slot opened by the innermost findFunction, findStaticMethod,
	 * findMethod or objectNew call, leaving it open for the invoke that follows.
	 */
	public void compilePrepareArgForDynamicTarget(int paramPos) {
		int variableIndex = variablesForCallPreparation.peek();
		
		openCompileDelegation();
		emitLoadLocalVar(variableIndex);
		emitLoadIntConstant(paramPos);
		closeCompileDelegationWithExtraArgs("prepareArgForDynamicTarget", InvocableStackEntry.class, Integer.TYPE);
		
	}

	/**
	 * Same slot handling as compilePrepareArgForDynamicTarget, but calls
	 * prepareArgForDynamicTargetNR.
	 */
	public void compilePrepareArgForDynamicTargetNR(int paramPos) {
		int variableIndex = variablesForCallPreparation.peek();
		
		openCompileDelegation();
		emitLoadLocalVar(variableIndex);
		emitLoadIntConstant(paramPos);
		closeCompileDelegationWithExtraArgs("prepareArgForDynamicTargetNR", InvocableStackEntry.class, Integer.TYPE);
		
	}

	/**
	 * Each find method opens a call-preparation slot holding the InvocableStackEntry it returns.
	 * The matching compileInvoke call pops it, and argument preparation in between peeks it.
	 */
	public void compileFindStaticMethod(NameString methodName) {
		int variableIndex = variablesForCallPreparation.push();
		
		openCompileDelegation();
		compilePassStringConstant(methodName);
		closeCompileDelegationWithExtraArgs(InvocableStackEntry.class, "findStaticMethod", NameString.class);
		emitStoreLocalVar(variableIndex);
		
	}

	public void compileFindFunction(NameString functionName) {
		int variableIndex = variablesForCallPreparation.push();
		
		openCompileDelegation();
		compilePassStringConstant(functionName);
		closeCompileDelegationWithExtraArgs(InvocableStackEntry.class, "findFunction", NameString.class);
		emitStoreLocalVar(variableIndex);
		
	}
	public void compileFindMethod() {
		int variableIndex = variablesForCallPreparation.push();
		
		compileDelegation(InvocableStackEntry.class, "findMethod");
		emitStoreLocalVar(variableIndex);
		
	}

	/**
	 * Closes the slot opened by the matching find call and passes its entry, the argument count
	 * and the discards flag to invokeFunction.
	 */
	public void compileInvokeFunction(int argc, boolean discards) {
		int variableIndex = variablesForCallPreparation.pop();
		
		openCompileDelegation();
		emitLoadLocalVar(variableIndex);
		emitLoadIntConstant(argc);
		emitLoadBooleanConstant(discards);
		closeCompileDelegationWithExtraArgs("invokeFunction", InvocableStackEntry.class, Integer.TYPE, Boolean.TYPE);
		
	}
	
	public void compileInvokeStaticMethod(int argc, boolean discards) {
		int variableIndex = variablesForCallPreparation.pop();
		
		openCompileDelegation();
		emitLoadLocalVar(variableIndex);
		emitLoadIntConstant(argc);
		emitLoadBooleanConstant(discards);
		closeCompileDelegationWithExtraArgs("invokeStaticMethod", InvocableStackEntry.class,Integer.TYPE, Boolean.TYPE);
		
	}
	

	
	public void compileInvokeMethod(int argc, boolean discards) {
		int variableIndex = variablesForCallPreparation.pop();
		
		openCompileDelegation();
		emitLoadLocalVar(variableIndex);
		emitLoadIntConstant(argc);
		emitLoadBooleanConstant(discards);
		closeCompileDelegationWithExtraArgs("invokeMethod", InvocableStackEntry.class, Integer.TYPE, Boolean.TYPE);
		
	}
	
	
	/**
	 * argContext must return 0 or 1, and both targets are offsets from pc: with pc 100 and
	 * branchTable {3, 7}, 0 jumps to 103 and 1 to 107.
	 */
	public void compileArgContext(int passSemantics, int[] branchTable, int pc) {
		int variableIndex = variablesForCallPreparation.peek();
	
		//Get pass semantics
		openCompileDelegation();
		emitLoadLocalVar(variableIndex);
		emitLoadIntConstant(passSemantics);
		closeCompileDelegationWithExtraArgs(Integer.TYPE, "argContext", InvocableStackEntry.class, Integer.TYPE);
	
				
		emitTableSwitch(0, 1, pc, new int[] { 
				pc + branchTable[0],		                                 
				pc + branchTable[1]
			} );
				
	}
	/**
	 * Loads the file name with emitLoadStringConstant directly, skipping the null and length
	 * handling of compilePassStringConstant.
	 */
	public void compileEval(String fileName) {
		
		openCompileDelegation();
		emitLoadStringConstant(fileName);		
		closeCompileDelegationWithExtraArgs("eval", String.class);
	
	}
	/**
	 * The value is always loaded externally, whatever its size.
	 */
	public void compileIndexEncaps(PHPValue val, boolean encode) {
		
		
		openCompileDelegation();
		emitLoadExternal(val);
		emitLoadBooleanConstant(encode);		
		closeCompileDelegationWithExtraArgs("indexEncaps", PHPValue.class, Boolean.TYPE);
	
	}

	/**
	 * Opens a call-preparation slot like the find methods, so a later invoke pops it. A null entry
	 * jumps to jumpto.
	 */
	public void compileObjectNew(int jumpto) {
		int variableIndex = variablesForCallPreparation.push();
		
		compileDelegation(InvocableStackEntry.class, "objectNew");
		emitStoreLocalVar(variableIndex);
		
		//Push the variable again
		emitLoadLocalVar(variableIndex);
		
		//Branch if null
		emitBranchIfNull(jumpto);
	}
	public void compilePrepNewByRef() {
		
		compileDelegation("prepNewByRef");
	}
	/**
	 * The returned entry stays on the operand stack; unlike objectNew, it takes no slot.
	 */
	public void compileClassClone() {
		compileDelegation(InvocableStackEntry.class, "classClone");
	}
	/**
	 * Opens a list slot holding the ListIterator; compileListNext peeks it and compileListFree
	 * pops it.
	 */
	public void compileListInit(int listSize, boolean silent) {
		int variableIndex = variablesForList.push();
			
		openCompileDelegation();
		emitLoadIntConstant(listSize);
		emitLoadBooleanConstant(silent);
		//Create the list iterator
		closeCompileDelegationWithExtraArgs(ListIterator.class, "listInit", Integer.TYPE, Boolean.TYPE);
		//Store return result as local variable
		emitStoreLocalVar(variableIndex);
		
	}
	
	public void compileListNext(boolean silent) {
	
		int variableIndex = variablesForList.peek();
		
		openCompileDelegation();
		emitLoadLocalVar(variableIndex);
		emitLoadBooleanConstant(silent);
		closeCompileDelegationWithExtraArgs("listNext", ListIterator.class, Boolean.TYPE);
	}
	public void compileListFree(boolean leaveLHS) {
		
		int variableIndex = variablesForList.pop();
		
		openCompileDelegation();
		emitLoadLocalVar(variableIndex);		
		emitLoadBooleanConstant(leaveLHS);
		closeCompileDelegationWithExtraArgs("listFree", ListIterator.class, Boolean.TYPE);
	}
	
	public void compileTicker(boolean toPush) {
		compileDelegationWithBoolean("ticker", toPush);
	}

}
