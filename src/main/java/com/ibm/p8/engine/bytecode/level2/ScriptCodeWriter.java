/*
 * Turns the ops of a translated PHP script into JVM bytecode, building on the emit primitives of
 * ExecutableCodeWriter. Most ops become a static call to Op.jh<NAME>: the compileHelper overloads
 * push the runtime wherever RuntimeInterpreter appears in the argument types, then push any
 * compile-time constants, then emit the call. A function or method call is built in stages. A find
 * or prepare step pushes the ExecutableCode, the runtime, any class or receiver and an argument
 * holder, and records the argument count on argPrepStack; each prepare-arg step fills one slot; a
 * call or invoke step emits the execute call and pops the count. Iterators, try states and
 * looked-up code are kept in locals from localMap stacks, so push and pop steps must come in
 * matched, nested order. Call-site caches live in instance fields whose names come from
 * callSiteNum or from the called names.
 */
package com.ibm.p8.engine.bytecode.level2;

import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.ComponentizedMethodCall;
import com.ibm.p8.engine.bytecode.EmbeddedConstantValue;
import com.ibm.p8.engine.bytecode.ExecutableCodeWriter;
import com.ibm.p8.engine.bytecode.InstanceField;
import com.ibm.p8.engine.bytecode.TranslationError;
import com.ibm.p8.engine.bytecode.VirtualConstants;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Options;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractNumberPHPValue;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPStringImmutable;
import com.ibm.p8.engine.core.types.PHPStringMutable;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.ForEachIterator;
import com.ibm.p8.engine.opcode.ListIterator;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.optimisers.InternalSymbol;
import com.ibm.p8.engine.optimisers.LocalMap;
import com.ibm.p8.engine.optimisers.LocalStack;
import com.ibm.p8.engine.optimisers.LocalSymbol;
import com.ibm.p8.engine.optimisers.Symbol;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Stack;

import org.objectweb.asm.Label;
import org.objectweb.asm.Type;

/**
 * The code writer that emits bytecode for translated PHP scripts.
 */
public class ScriptCodeWriter extends ExecutableCodeWriter {

	/**
	 * Passes null for both the array-constant map and the local map, so a writer built this way
	 * only supports methods that use neither.
	 */
	public ScriptCodeWriter(AsmClassWriter cw, int access, String name,
			String desc, boolean isStatic, int length, Class<?> helper) {
		this(cw, access, name, desc, isStatic, length, helper, null, null);
	}

	/**
	 * The two cache flags are read from the current thread's runtime options once, here, so they
	 * stay fixed for every op this writer compiles; the local map's stacks are prepared before any
	 * op can push or pop temporaries.
	 */
	public ScriptCodeWriter(AsmClassWriter cw, int access, String name,
			String desc, boolean isStatic, int length, Class<?> helper,
			Map<PHPValue, InstanceField> arrayConstantMap, LocalMap localMap) {
		super(cw, access, name, desc, isStatic, length, helper);
		this.arrayConstantMap = arrayConstantMap;
		Options options = ThreadLocalRuntime.getRuntimeInterpreter()
				.getOptions();
		this.variableCallSiteCacheEnabled = options
				.isVariableCallSiteCacheEnabled();
		this.fixedCallSiteCacheEnabled = options.isFixedCallSiteCacheEnabled();
		this.localMap = localMap;
		if (localMap != null) {
			localMap.initStacks();
		}
	}

	// Counter used to name the per-call-site cache fields
	private int callSiteNum = 0;

	// Frequently used method descriptions
	private static final Method NAMESTRING_SAMEAS = reflectMethod(
			NameString.class, "sameAs", NameString.class);
	/**
	 * Used by compileThisAssign to bump the reference count of the value stored into the local for
	 * $this.
	 */
	private static final Method INC_REFERENCES = reflectMethod(PHPValue.class,
			"incReferences");

	/**
	 * When set, dynamic call sites (variable names or receiver classes) get per-site cache fields
	 * keyed by callSiteNum.
	 */
	private final boolean variableCallSiteCacheEnabled;
	/**
	 * When set, call sites with a fixed name get a cache field whose name is built from that name.
	 */
	private final boolean fixedCallSiteCacheEnabled;
	/**
	 * Maps each constant array value to the instance field that holds its prebuilt copy; its
	 * current size supplies the numeric suffix of each new field name.
	 */
	private final Map<PHPValue, InstanceField> arrayConstantMap;
	/**
	 * Source of the typed temporaries and the per-construct local stacks (foreach, try/catch,
	 * list, call preparation) used throughout.
	 */
	private LocalMap localMap;
	/**
	 * Raised by compileTryEnter and lowered by compileTryExit, so it tracks how deeply try blocks
	 * are nested at the op being compiled.
	 */
	private int tryBlockDepth = 0;

	/**
	 * Prefixes for generated instance fields; each is joined with a call-site number or a
	 * lower-cased name to make a unique field name.
	 */
	private static final String CLASS_CACHE = "classCache_";
	private static final String NAME_CACHE = "nameCache_";
	private static final String EXE_CACHE = "exeCache_";
	private static final String ARRAY_CONST = "array_";

	// Argument counts of the calls being prepared, innermost call on top
	private Stack<Integer> argPrepStack;

	protected void compilePushExecutionContext() {
		// The runtime is passed as argument 1
		emitLoadArgument(1);
	}

	/**
	 * A null string becomes aconst_null; a string that passes the size check for class-file
	 * constants is embedded directly, and any other string is loaded from outside the class
	 * instead.
	 */
	protected void compilePassStringConstant(String constantString) {
		if (constantString == null) {
			emitLoadNullConstant();
		} else if (constant_UTF8_64k_check(constantString)) {
			emitLoadStringConstant(constantString);
		} else {
			emitLoadExternal(constantString);
		}
	}

	/**
	 * The bytes are decoded to a Java string only to run the size check; an embedded value is
	 * rebuilt at run time by calling the create-ByteString method on that string.
	 */
	public void compilePassStringConstant(ByteString constantString) {
		if (constantString == null) {
			emitLoadNullConstant();
			return;
		}
		String decoded = constantString.getJavaString();
		if (constant_UTF8_64k_check(decoded)) {
			EmbeddedConstantValue embedded = new EmbeddedConstantValue(
					ByteString.class, createMethodCallInfo(decoded));
			emitLoadConstant(embedded);
		} else {
			emitLoadExternal(constantString);
		}
	}

	/**
	 * The size check runs on the mixed-case spelling, which is the form createMethodCallInfo
	 * embeds through toString.
	 */
	protected void compilePassStringConstant(NameString constantString) {
		if (constantString == null) {
			emitLoadNullConstant();
		} else if (constant_UTF8_64k_check(constantString.mixedCase())) {
			EmbeddedConstantValue embedded = new EmbeddedConstantValue(
					NameString.class, createMethodCallInfo(constantString));
			emitLoadConstant(embedded);
		} else {
			emitLoadExternal(constantString);
		}
	}

	/**
	 * A property reference is embedded with no size check, so the caller must never pass null.
	 */
	protected void compilePassStringConstant(PHPPropertyref constantString) {
		assert constantString != null;
		EmbeddedConstantValue embedded = new EmbeddedConstantValue(
				PHPPropertyref.class, createMethodCallInfo(constantString));
		emitLoadConstant(embedded);
	}

	/**
	 * Reverses the top count stack values through temporaries: with a, b, c (c on top) and count
	 * 3, temp 0 gets c, temp 1 gets b and temp 2 gets a, so loading temps 0..2 leaves c, b, a. The
	 * temps are popped at the end so later ops can reuse them.
	 */
	public void compileReverse(int count) {
		LocalStack<InternalSymbol> tempStack = localMap
				.newStackOfTemporaryLocals();
		for (int i = 0; i < count; i++) {
			Symbol temp = tempStack.push(PHPValue.class);
			emitStoreLocalVar(temp);
		}
		for (int i = 0; i < count; i++) {
			emitLoadLocalVar(tempStack.elementAt(i));
		}
		for (int i = 0; i < count; i++) {
			tempStack.pop();
		}
	}

	/**
	 * Works like compileReverse, but the i-th temporary is typed with the Java class defined for
	 * the i-th operand edge, so values that are not PHPValue keep their own local type.
	 */
	public void compileSpecReverse(Op op) {
		int count = op.getInteger();
		LocalStack<InternalSymbol> tempStack = localMap
				.newStackOfTemporaryLocals();
		for (int i = 0; i < count; i++) {
			Class nextClass = op.operandEdges().get(i).def()
					.getJavaClass();
			Symbol temp = tempStack.push(nextClass);
			emitStoreLocalVar(temp);
		}
		for (int i = 0; i < count; i++) {
			emitLoadLocalVar(tempStack.elementAt(i));
		}
		for (int i = 0; i < count; i++) {
			tempStack.pop();
		}
	}

	/**
	 * Pushes the length and emits anewarray for the class's internal name, leaving an empty array
	 * on the stack.
	 */
	public void compileNewArray(int count, Class<?> type) {
		emitLoadIntConstant(count);
		emitNewArray(Type.getType(type).getInternalName());
	}

	/**
	 * Two operands go straight to the two-argument CONCAT helper; any other count is packed into a
	 * PHPValue[] for the op's own helper.
	 */
	public void compileMultiConcat(Op op) {
		int count = op.getInteger();
		switch (count) {
		case 2:
			compileHelper(PHPStringMutable.class, "CONCAT", PHPValue.class,
					PHPValue.class);
			break;
		default:
			LocalStack<InternalSymbol> tempStack = localMap
					.newStackOfTemporaryLocals();
			// Operands are stored from the top down, so the last operand lands in the first temp
			// pushed and the first operand in the last one.
			for (int i = count - 1; i >= 0; i--) {
				Symbol temp = tempStack.push(PHPValue.class);
				emitStoreLocalVar(temp);
			}
			compileNewArray(count, PHPValue.class);
			// Popping returns the temps in reverse push order, which restores source order: for x,
			// y, z the array becomes [x, y, z].
			for (int i = 0; i < count; i++) {
				Symbol temp = tempStack.pop();
				emitDup();
				emitLoadIntConstant(i);
				emitLoadLocalVar(temp);
				emitAArrayStore();
			}
			compileHelper(PHPValue.class, op.getName(), PHPValue[].class);
			break;
		}
	}

	/**
	 * All non-runtime arguments must already be on the stack; the runtime is pushed now, on top of
	 * them, so a RuntimeInterpreter entry has to follow the stacked values in args. Each such
	 * entry causes its own push.
	 */
	@Override
	public void compileHelper(Class<?> returnType, String name,
			Class<?>... args) {
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
		}
		compileHelperCall(name, returnType, args);
	}

	/**
	 * Same pattern for every overload below: stacked arguments and the runtime come first in the
	 * helper's parameter list, and the constants are appended after them in the order they are
	 * declared here. This one adds one String constant as the last parameter.
	 */
	public void compileHelper(Class<?> returnType, String name,
			String constantString, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = String.class;
		compilePassStringConstant(constantString);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a ByteString constant, embedded or loaded from outside by size, as the last helper
	 * parameter.
	 */
	public void compileHelper(Class<?> returnType, String name,
			ByteString constantString, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = ByteString.class;
		compilePassStringConstant(constantString);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends an embedded property reference as the last helper parameter.
	 */
	public void compileHelper(Class<?> returnType, String name,
			PHPPropertyref constantString, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = PHPPropertyref.class;
		compilePassStringConstant(constantString);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a ByteString then a boolean, in that order, after the stacked arguments and runtime.
	 */
	public void compileHelper(Class<?> returnType, String name,
			ByteString constantString, boolean constantBool, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = ByteString.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends three constants in order: property reference, NameString, int.
	 */
	public void compileHelper(Class<?> returnType, String name,
			PHPPropertyref constantString, NameString constantNameString,
			int constantInt, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 3];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = PHPPropertyref.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantNameString);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a property reference followed by a boolean.
	 */
	public void compileHelper(Class<?> returnType, String name,
			PHPPropertyref constantString, boolean constantBool,
			Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = PHPPropertyref.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a constant PHPValue, loaded through emitLoadPHPValue so its form depends on its PHP
	 * type.
	 */
	public void compileHelper(Class<?> returnType, String name,
			PHPValue constantValue, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = PHPValue.class;
		emitLoadPHPValue(constantValue);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a single boolean constant.
	 */
	public void compileHelper(Class<?> returnType, String name,
			boolean constantBool, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends two boolean constants in declaration order.
	 */
	public void compileHelper(Class<?> returnType, String name,
			boolean constantBool1, boolean constantBool2, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool1);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool2);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a NameString constant as the last parameter.
	 */
	public void compileHelper(Class<?> returnType, String name,
			NameString constantString, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a NameString and then a property reference.
	 */
	public void compileHelper(Class<?> returnType, String name,
			NameString constantString, PHPPropertyref propref,
			Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = PHPPropertyref.class;
		compilePassStringConstant(propref);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a NameString and then a boolean.
	 */
	public void compileHelper(Class<?> returnType, String name,
			NameString constantString, boolean constantBool, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a String and then an int.
	 */
	public void compileHelper(Class<?> returnType, String name,
			String constantString, int constantInt, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = String.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends an int and then a String, the reverse order of the previous overload, so the two
	 * resolve to different helper signatures.
	 */
	public void compileHelper(Class<?> returnType, String name,
			int constantInt, String constantString, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = String.class;
		compilePassStringConstant(constantString);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends one int constant, which fills the final slot of the parameter array.
	 */
	public void compileHelper(Class<?> returnType, String name,
			int constantInt, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i] = int.class;
		emitLoadIntConstant(constantInt);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * The PHPClass is loaded from outside the class rather than embedded, then passed as the last
	 * parameter.
	 */
	public void compileHelper(Class<?> returnType, String name,
			PHPClass phpClass, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = PHPClass.class;
		emitLoadExternal(phpClass);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * The Invocable is loaded from outside the class and passed as the last parameter.
	 */
	public void compileHelper(Class<?> returnType, String name,
			Invocable invocable, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 1];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = Invocable.class;
		emitLoadExternal(invocable);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends an int and then a boolean.
	 */
	@Override
	public void compileHelper(Class<?> returnType, String name,
			int constantInt, boolean constantBool, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a String and two ints, in that order.
	 */
	public void compileHelper(Class<?> returnType, String name,
			String constantString, int constantInt, int constantInt2,
			Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 3];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = String.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt2);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a ByteString, an int and a boolean.
	 */
	public void compileHelper(Class<?> returnType, String name,
			ByteString constantString, int constantInt, boolean constantBool,
			Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 3];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = ByteString.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a property reference, an int and a boolean.
	 */
	public void compileHelper(Class<?> returnType, String name,
			PHPPropertyref constantString, int constantInt,
			boolean constantBool, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 3];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = PHPPropertyref.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends a NameString and then an int.
	 */
	public void compileHelper(Class<?> returnType, String name,
			NameString constantString, int constantInt, Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Appends two NameString constants in declaration order.
	 */
	public void compileHelper(Class<?> returnType, String name,
			NameString constantString, NameString constantString2,
			Class<?>... args) {
		Class<?>[] myArgs = new Class[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class) {
				compilePushRuntime();
			}
			myArgs[i++] = arg;
		}
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString2);
		compileHelperCall(name, returnType, myArgs);
	}

	/**
	 * Every helper resolves to a static method on Op named jh plus the op name; for example,
	 * CONCAT with two PHPValue arguments calls Op.jhCONCAT(PHPValue, PHPValue) returning
	 * PHPStringMutable.
	 */
	private void compileHelperCall(String name, Class<?> returnType,
			Class<?>[] myArgs) {
		emitStaticCall(Op.class, "jh" + name, returnType, myArgs);
	}

	/**
	 * Records the create-NameString method with the name's string form, so the embedded constant
	 * is rebuilt by that call when it is loaded.
	 */
	private static ComponentizedMethodCall createMethodCallInfo(
			NameString constantValue) {
		return new ComponentizedMethodCall(
				VirtualConstants.getCreateNameStringMethod(),
				constantValue.toString());
	}

	/**
	 * Reached from the ByteString overload with the decoded Java string; the embedded constant is
	 * rebuilt through the create-ByteString method.
	 */
	private static ComponentizedMethodCall createMethodCallInfo(
			String constantValue) {
		return new ComponentizedMethodCall(
				VirtualConstants.getCreateByteStringMethod(), constantValue);
	}

	/**
	 * The accessing class is passed as null when absent; the property name is passed as a Java
	 * string.
	 */
	private static ComponentizedMethodCall createMethodCallInfo(
			PHPPropertyref constantValue) {
		NameString accessingClass = constantValue.getAccessingClass();
		return new ComponentizedMethodCall(
				VirtualConstants.getCreatePropertyrefMethod(), accessingClass == null ? null
						: accessingClass.toString(), constantValue.getName()
						.getJavaString());
	}

	/**
	 * op.getBool says whether a value is on the stack. A void method drops such a value; a
	 * value-returning method gets null pushed when none is there, so the shared epilogue at
	 * endLabel always sees the stack shape it expects.
	 */
	public void compileReturn(Op op, Label endLabel, boolean returnsVoid) {
		if (returnsVoid) {
			if (op.getBool()) {
				emitDrop();
			}
		} else {
			if (!op.getBool()) { // no value on the stack, return null
				emitLoadNullConstant();
			}
		}
		emitBranch(endLabel);
	}

	/**
	 * Wraps the value on the stack through PHPValue.create.
	 */
	public void emitPHPValueWrapping() {
		emitStaticCall(PHPValue.class, "create", PHPValue.class, PHPValue.class);
	}

	public void emitPHPValueWrappingForVariable() {
	}

	public void emitPHPValueUnwrapping() {
	}

	/**
	 * A negative distance is a backward jump, which is how loops close, so a timeout check is
	 * placed before it: with nextPC 20 and distance -8, CHECK_TIMEOUT is emitted and the branch
	 * goes to 12.
	 */
	public void compileBranch(int nextPC, int relativeDistance) {
		if (relativeDistance < 0) {
			compileHelper(void.class, "CHECK_TIMEOUT", RuntimeInterpreter.class);
		}
		emitBranch(nextPC + relativeDistance);
	}

	/**
	 * IF_TRUE turns the PHP value into a Java boolean, and a nonzero result takes the branch.
	 */
	public void compileBranchIfTrue(int nextPC, int relativeDistance) {
		if (relativeDistance < 0) {
			compileHelper(void.class, "CHECK_TIMEOUT", RuntimeInterpreter.class);
		}
		compileHelper(boolean.class, "IF_TRUE", PHPValue.class);
		emitBranchIfNonZero(nextPC + relativeDistance);
	}

	/**
	 * IF_FALSE returns true for a false value, so the jump still uses a nonzero test.
	 */
	public void compileBranchIfFalse(int nextPC, int relativeDistance) {
		if (relativeDistance < 0) {
			compileHelper(void.class, "CHECK_TIMEOUT", RuntimeInterpreter.class);
		}
		compileHelper(boolean.class, "IF_FALSE", PHPValue.class);
		emitBranchIfNonZero(nextPC + relativeDistance);
	}

	/**
	 * The helper returns an int that picks the exit target. With loopNests 3 at pc 40 the switch
	 * maps 0, 1, 2 to labels 40, 41, 42, and any other value falls to 40; with no nesting there is
	 * a single case going to pc.
	 */
	public void compileBreak(Op op, int pc) {
		int loopNests = op.getInteger();
		compileHelper(int.class, op.getName(), loopNests, PHPValue.class,
				RuntimeInterpreter.class);
		if (loopNests > 0) {
			int[] targets = new int[loopNests];
			for (int i = 0; i < targets.length; i++) {
				targets[i] = pc + i;
			}
			emitTableSwitch(0, loopNests - 1, pc, targets);
		} else {
			// No nesting: a single target at pc
			int[] targets = new int[1];
			targets[0] = pc;
			emitTableSwitch(0, 0, pc, targets);
		}
	}

	/**
	 * Pushes a foreach local that holds the iterator until compileForeachNext pops it. A null
	 * iterator jumps past the loop to pc plus the op's offset. Otherwise the negative label -pc
	 * marks the body start, kept apart from the op's own label. Each pass pushes the value, or a
	 * writable value for by-reference loops, then the key for arrow syntax.
	 */
	public void compileForeachInit(Op op, int pc) {
		Symbol variable = (Symbol) localMap.variablesForForeach().push(
				PHPValue.class);
		int targetPC = pc + op.getInteger();
		Ast.ForeachType foreachType = op.getForeachType();
		boolean arrowSyntax = foreachType == Ast.ForeachType.ARROW
				|| foreachType == Ast.ForeachType.ARROWREF;
		boolean assignByRef = foreachType == Ast.ForeachType.NOKEYREF
				|| foreachType == Ast.ForeachType.ARROWREF;
		Class iterableType = Object.class;
		compileHelper(ForEachIterator.class, op.getName(), arrowSyntax,
				assignByRef, iterableType, RuntimeInterpreter.class);
		emitDup();
		emitStoreLocalVar(variable);
		emitBranchIfNull(targetPC);
		emitLabelForPC(-pc);
		emitLoadLocalVar(variable);
		if (!assignByRef) {
			compileHelper(PHPValue.class, "FE_VALUE", ForEachIterator.class);
		} else {
			compileHelper(PHPValue.class, "FE_VALUE_W", ForEachIterator.class);
		}
		if (arrowSyntax) {
			emitLoadLocalVar(variable);
			compileHelper(PHPValue.class, "FE_KEY", ForEachIterator.class);
		}
	}

	/**
	 * Pops the local pushed by the matching compileForeachInit. A true result jumps back to label
	 * -targetPC: with init at pc 10 and this op at pc 25 with offset -15, targetPC is 10 and the
	 * branch goes to label -10.
	 */
	public void compileForeachNext(Op op, int pc) {
		Symbol variable = (Symbol) localMap.variablesForForeach().pop();
		int targetPC = pc + op.getInteger();
		emitLoadLocalVar(variable);
		compileHelper(boolean.class, op.getName(), ForEachIterator.class,
				RuntimeInterpreter.class);
		emitBranchIfNonZero(-targetPC);
	}

	public void compileForeachFree() {
	}

	/**
	 * The THROW helper takes the thrown value and the runtime; nothing it returns is left on the
	 * stack.
	 */
	public void compileThrow(int lineNumber) {
		compileHelper(void.class, "THROW", PHPValue.class,
				RuntimeInterpreter.class);
	}

	/**
	 * For pc 30 and offset 5, the guarded range is 30 to 34 and the handler is at 35. The helper's
	 * int result is kept in a try/catch local, which compileCatchEnter reads back.
	 */
	public void compileTryEnter(Op op, int pc) {
		int start = pc;
		int end = pc + op.getInteger() - 1;
		int handler = pc + op.getInteger();
		Symbol variable = (Symbol) localMap.variablesForTryCatchBlock().push(
				int.class);
		compileHelper(int.class, op.getName(), RuntimeInterpreter.class);
		emitStoreIntLocalVar(variable.index());
		if (op.getInteger() > 2) {
			// Only register an exception handler when the block spans more
			// than two ops
			emitTryCatchBlock(start, end, handler, "com/ibm/p8/engine/core/ExceptionWrapper");
		}
		tryBlockDepth++;
	}

	/**
	 * Only the first catch clause pops the try local and turns the ExceptionWrapper on the stack
	 * into a PHP exception value. Each clause then tests a copy against its class name; on a
	 * mismatch it jumps to pc plus the offset, with the exception still on the stack for the next
	 * clause.
	 */
	public void compileCatchEnter(Op op, int pc) {
		NameString exceptionName = op.getNameOperand();
		boolean first = op.getBool();
		int blockEnd = pc + op.getInteger();
		if (first) {
			// First catch clause: fetch the caught exception value
			Symbol variable = (Symbol) localMap.variablesForTryCatchBlock()
					.pop();
			emitLoadIntLocalVar(variable.index());
			compileHelper(PHPValue.class, op.getName(),
					ExceptionWrapper.class, int.class,
					RuntimeInterpreter.class);
		}
		emitDup();
		compileHelper(boolean.class, "INSTANCEOF_FOR_CATCHENTER", exceptionName,
				PHPValue.class, RuntimeInterpreter.class);
		emitBranchIfZero(blockEnd);
	}

	/**
	 * Emits no bytecode; only the nesting count changes.
	 */
	public void compileTryExit(int lineNumber) {
		tryBlockDepth--;
	}

	/**
	 * With getBool false, the function is found through a per-site ExecutableCode field: on a miss
	 * FIND_FUNCTION fills the field, then the field is read again. The result is the stack [exe,
	 * runtime] plus an argument array when arrays are used. With getBool true, only a count of
	 * three is recorded for compileCall to pop.
	 */
	public void compilePrepareCall(Op op) {
		if (!op.getBool()) {
			int nargs = op.getInteger();
			// Usual case is the cache will be already full
			NameString funcName = op.getInvocable().getFunctionName();
			int callSiteId = callSiteNum++;
			InstanceField exeField = createInstanceField(ExecutableCode.class, EXE_CACHE
					+ callSiteId);
			emitLoadThis();
			emitLoadField(exeField);
			Label nonNull = new Label();
			emitBranchIfNonNull(nonNull);
			// Cache miss: look the function up and store it in the field
			emitLoadThis();
			compileHelper(ExecutableCode.class, "FIND_FUNCTION", funcName,
					RuntimeInterpreter.class);
			emitStoreField(exeField);
			emitLabel(nonNull);
			emitLoadThis();
			emitLoadField(exeField);
			compilePushRuntime();
			pushArgPrep(nargs);
			if (useArrayArgs()) {
				if (nargs == 0) {
					emitLoadNullConstant();
				} else {
					compileNewArray(op.getInteger(), PHPValue.class);
					emitDup();
					emitLoadIntConstant(0);
				}
			}
		} else {
			pushArgPrep(3);
		}
	}

	/**
	 * A stack rather than a single count lets an argument that is itself a call record its own
	 * count without losing the outer call's.
	 */
	private void pushArgPrep(int nargs) {
		if (argPrepStack == null) {
			argPrepStack = new Stack<Integer>();
		}
		argPrepStack.push(nargs);
	}

	private int currentArgPrep() {
		return argPrepStack.peek();
	}

	private void popArgPrep() {
		argPrepStack.pop();
	}

	/**
	 * Returns true if the arguments of the current call are passed in an
	 * array, false if they are passed as up to three individual values.
	 */
	private boolean useArrayArgs() {
		// The option forces arrays for every call; otherwise 0 arguments (passed as a null array)
		// and more than 3 use arrays, and 1 to 3 arguments are passed as separate values.
		return ThreadLocalRuntime.getRuntimeInterpreter().getOptions()
				.isIndividualArgsDisabled() || currentArgPrep() == 0
				|| currentArgPrep() > 3;
	}

	public void compilePrepareArg(Op op, boolean byRef) {
		// The helper turns the value on the stack into the form to pass, leaving it where
		// compilePostPrepareArg expects it.
		compileHelper(PHPValue.class, op.getName(), PHPValue.class);

		int argIndex = op.getInteger();
		// Now pass the value that is left on the stack to the array store, or
		// proceed to next arg as required
		compilePostPrepareArg(argIndex);
	}

	/**
	 * In array mode the stack is [array, array, index, value], and aastore leaves [array]. If more
	 * arguments follow, the array is duplicated and the next index pushed: for three arguments,
	 * storing index 0 sets up index 1, and storing index 2 sets up nothing.
	 */
	private void compilePostPrepareArg(int argIndex) {
		if (useArrayArgs()) {
			emitAArrayStore();
			argIndex++;
			if (argIndex < currentArgPrep()) {
				emitDup();
				emitLoadIntConstant(argIndex);
			}
		} else {
			// After the last argument, fill the unused slots with null
			if (argIndex == currentArgPrep() - 1) {
				// Pads to exactly three values: for one argument at index 0, the loop pushes two
				// nulls; at index 2 it pushes none.
				while (argIndex++ < 2) {
					emitLoadNullConstant();
				}
			}
		}
	}

	/**
	 * Peeks, not pops, the looked-up code, since every argument of the call needs it. The helper
	 * runs as jh<op>(PHPValue, ExecutableCode, int), with the parameter position last.
	 */
	public void compilePrepareArgForDynamicTarget(Op op, int paramPos) {
		String opname = op.getName();
		Symbol variable = (Symbol) localMap.variablesForCallPreparation()
				.peek();
		emitLoadLocalVar(variable);
		compileHelper(PHPValue.class, opname, paramPos, PHPValue.class,
				ExecutableCode.class);

		int argIndex = paramPos;
		// Now pass the value that is left on the stack to the array store, or
		// proceed to next arg as required
		compilePostPrepareArg(argIndex);
	}

	/**
	 * Same as compilePrepareArgForDynamicTarget, but the stacked argument is typed Object in the
	 * helper signature.
	 */
	public void compilePrepareObjectForDynamicTarget(Op op, int paramPos) {
		String opname = op.getName();
		Symbol variable = (Symbol) localMap.variablesForCallPreparation()
				.peek();
		emitLoadLocalVar(variable);
		compileHelper(PHPValue.class, opname, paramPos, Object.class,
				ExecutableCode.class);

		int argIndex = paramPos;
		// Now pass the value that is left on the stack to the array store, or
		// proceed to next arg as required
		compilePostPrepareArg(argIndex);
	}

	/**
	 * The position comes from the op, and the runtime sits between the code and the position:
	 * jh<op>(PHPValue, ExecutableCode, RuntimeInterpreter, int).
	 */
	public void compilePrepareArgForDynamicTargetNR(Op op) {
		String opname = op.getName();
		int paramPos = op.getInteger();
		Symbol variable = (Symbol) localMap.variablesForCallPreparation()
				.peek();
		emitLoadLocalVar(variable);
		compileHelper(PHPValue.class, opname, paramPos, PHPValue.class,
				ExecutableCode.class, RuntimeInterpreter.class);

		int argIndex = paramPos;
		// Now pass the value that is left on the stack to the array store, or
		// proceed to next arg as required
		compilePostPrepareArg(argIndex);
	}

	/**
	 * Pushes a call-preparation local that keeps the looked-up code until compileInvokeStatic pops
	 * it. The fixed cache field is named from the lower-cased class and method names: class Foo
	 * and method Bar give exeCache_foo$bar. The final stack is [exe, runtime, PHPClass] plus the
	 * argument holder.
	 */
	public void compileFindStaticMethod(Op op) {
		Symbol variable = (Symbol) localMap.variablesForCallPreparation().push(
				PHPValue.class);
		NameString methodName = op.getNameOperand2();
		NameString className = op.getNameOperand();
		if (fixedCallSiteCacheEnabled) {
			InstanceField exeField = createInstanceField(ExecutableCode.class, EXE_CACHE
					+ className.lowerCase() + '$' + methodName.lowerCase());
			emitLoadThis();
			emitLoadField(exeField); // load the cached code
			emitDup();
			Label nonNull = new Label();
			emitBranchIfNonNull(nonNull); // if cache null then look up and
											// cache the code
			emitDrop();
			emitLoadThis();
			compileHelper(ExecutableCode.class, op.getName(), methodName,
					className, RuntimeInterpreter.class);
			// Store the exe in the cache and keep a copy on the stack
			emitDupX1();
			emitStoreField(exeField);
			emitLabel(nonNull);
		} else {
			compileHelper(ExecutableCode.class, op.getName(), methodName,
					className, RuntimeInterpreter.class);
		}
		emitDup();
		emitStoreLocalVar(variable);
		compilePushRuntime();
		compilePushRuntime(); // For getPHPClass
		compilePassStringConstant(className);
		emitStaticCall(ScriptHelpers.class, "getPHPClass", PHPClass.class,
				RuntimeInterpreter.class, NameString.class);
		compileNewArgArray(op.getInteger());
	}

	/**
	 * The per-site cache holds the last method name resolved here and its code. A null cached name
	 * or a sameAs mismatch leads to the miss path with [name] on the stack, which stores the name,
	 * calls the lookup (the class name constant comes last) and stores the code. A hit drops the
	 * name and loads the cached code.
	 */
	public void compileFindStaticVarMethod(Op op) {
		NameString className = op.getNameOperand();
		Symbol variable = (Symbol) localMap.variablesForCallPreparation().push(
				PHPValue.class);
		if (variableCallSiteCacheEnabled) {
			// Cache the last method name seen at this call site and its code
			int callSiteId = callSiteNum++;
			InstanceField exeField = createInstanceField(ExecutableCode.class, EXE_CACHE
					+ callSiteId);
			InstanceField nameField = createInstanceField(NameString.class, NAME_CACHE
					+ callSiteId);
			compileHelper(NameString.class, "FIND_STATIC_METHOD_GET_NAME",
					PHPValue.class, RuntimeInterpreter.class);
			emitDup();
			emitLoadThis();
			emitLoadField(nameField);
			emitDup();
			Label nameNull = new Label();
			emitBranchIfNull(nameNull);
			emitVirtualCall(NAMESTRING_SAMEAS);
			Label nameMiss = new Label();
			emitIfEQ(nameMiss);
			// Name hit
			emitDrop();
			emitLoadThis();
			emitLoadField(exeField);
			Label cacheDone = new Label();
			emitBranch(cacheDone);
			// Name null
			emitLabel(nameNull);
			// Both the compared name and the null cached value are dropped, so this path reaches
			// the miss label with only [name], the same shape as a failed compare.
			emitDrop();
			emitDrop();
			// Name miss
			emitLabel(nameMiss);
			emitDup();
			emitLoadThis();
			emitSwap();
			emitStoreField(nameField);
			compileHelper(ExecutableCode.class, op.getName(),
					op.getNameOperand(), NameString.class,
					RuntimeInterpreter.class);
			emitDup();
			emitLoadThis();
			emitSwap();
			emitStoreField(exeField);
			// Done both ways
			emitLabel(cacheDone);
		} else {
			compileHelper(NameString.class, "FIND_STATIC_METHOD_GET_NAME",
					PHPValue.class, RuntimeInterpreter.class);
			compileHelper(ExecutableCode.class, op.getName(),
					op.getNameOperand(), NameString.class,
					RuntimeInterpreter.class);
		}
		emitDup();
		emitStoreLocalVar(variable);
		compilePushRuntime();
		compilePushRuntime(); // For getPHPClass
		compilePassStringConstant(className);
		emitStaticCall(ScriptHelpers.class, "getPHPClass", PHPClass.class,
				RuntimeInterpreter.class, NameString.class);
		compileNewArgArray(op.getInteger());
	}

	/**
	 * The fixed cache field is named from the called function's name, giving one field per
	 * distinct name. The stack ends as [exe, runtime] plus the argument holder.
	 */
	public void compileFindFunction(Op op) {
		Symbol variable = (Symbol) localMap.variablesForCallPreparation().push(
				PHPValue.class);
		if (fixedCallSiteCacheEnabled) {
			InstanceField exeField = createInstanceField(ExecutableCode.class, EXE_CACHE
					+ op.getNameOperand());
			emitLoadThis();
			emitLoadField(exeField); // load the cached code
			emitDup();
			Label nonNull = new Label();
			emitBranchIfNonNull(nonNull); // if cache null then look up and
											// cache the code
			emitDrop();
			emitLoadThis();
			compileHelper(ExecutableCode.class, op.getName(),
					op.getNameOperand(), RuntimeInterpreter.class);
			// Store the exe in the cache and keep a copy on the stack
			emitDupX1();
			emitStoreField(exeField);
			emitLabel(nonNull);
		} else {
			compileHelper(ExecutableCode.class, op.getName(),
					op.getNameOperand(), RuntimeInterpreter.class);
		}

		emitDup();
		emitStoreLocalVar(variable);
		compilePushRuntime();
		compileNewArgArray(op.getInteger());
	}

	/**
	 * Records the count, then stages the holder: null for zero arguments in array mode, a new
	 * array with a duplicate and index 0 ready for the first argument otherwise, and nothing at
	 * all when arguments are passed separately.
	 */
	private void compileNewArgArray(int nargs) {
		pushArgPrep(nargs);
		if (useArrayArgs()) {
			if (nargs == 0) {
				emitLoadNullConstant();
			} else {
				compileNewArray(nargs, PHPValue.class);

				emitDup();
				emitLoadIntConstant(0);
			}
		}
	}

	/**
	 * Caches the last function name seen here and its code, using the same hit, null and miss
	 * paths as compileFindStaticVarMethod. With caching on, the lookup receives the extracted
	 * name; with it off, it receives the original PHP value.
	 */
	public void compileFindVarFunction(Op op) {
		Symbol variable = (Symbol) localMap.variablesForCallPreparation().push(
				PHPValue.class);
		if (variableCallSiteCacheEnabled) {
			// Cache the last function name seen at this call site and its code
			int callSiteId = callSiteNum++;
			InstanceField exeField = createInstanceField(ExecutableCode.class, EXE_CACHE
					+ callSiteId);
			InstanceField nameField = createInstanceField(NameString.class, NAME_CACHE
					+ callSiteId);
			compileHelper(NameString.class, "FIND_FUNCTION_GET_NAME",
					PHPValue.class);
			emitDup();
			emitLoadThis();
			emitLoadField(nameField);
			emitDup();
			Label nameNull = new Label();
			emitBranchIfNull(nameNull);
			emitVirtualCall(NAMESTRING_SAMEAS);
			Label nameMiss = new Label();
			emitIfEQ(nameMiss);
			// Name hit
			emitDrop();
			emitLoadThis();
			emitLoadField(exeField);
			Label cacheDone = new Label();
			emitBranch(cacheDone);
			// Name null
			emitLabel(nameNull);
			emitDrop();
			emitDrop();
			// Name miss
			emitLabel(nameMiss);
			emitDup();
			emitLoadThis();
			emitSwap();
			emitStoreField(nameField);
			compileHelper(ExecutableCode.class, op.getName(),
					NameString.class, RuntimeInterpreter.class);
			emitDup();
			emitLoadThis();
			emitSwap();
			emitStoreField(exeField);
			// Done both ways
			emitLabel(cacheDone);
		} else {
			compileHelper(ExecutableCode.class, op.getName(), PHPValue.class,
					RuntimeInterpreter.class);
		}

		emitDup();
		emitStoreLocalVar(variable);
		compilePushRuntime();
		compileNewArgArray(op.getInteger());
	}

	/**
	 * Two locals are pushed, the code and then the receiver. The receiver's class is compared by
	 * reference with the cached class, and a null class always takes the miss path, which stores
	 * the class and looks up and stores the code. Either path then reloads the code from the
	 * field. The receiver local is popped before the arguments, leaving the code local for
	 * compileInvokeMethod.
	 */
	public void compileFindMethod(Op op) {
		Symbol execodeVariable = (Symbol) localMap.variablesForCallPreparation()
				.push(PHPValue.class);
		Symbol receiverVariable = (Symbol) localMap
				.variablesForCallPreparation().push(PHPValue.class);

		emitDup();
		emitStoreLocalVar(receiverVariable);
		if (variableCallSiteCacheEnabled) {
			// Cache the receiver class last seen at this call site and its code
			int callSiteId = callSiteNum++;
			InstanceField exeField = createInstanceField(ExecutableCode.class, EXE_CACHE
					+ callSiteId);
			InstanceField classField = createInstanceField(PHPClass.class, CLASS_CACHE
					+ callSiteId);
			Label classMiss = new Label();
			compileHelper(PHPClass.class, "FIND_METHOD_GET_CLASS", // [object]
																	// =>
																	// [class]
					PHPValue.class);
			emitDup(); // [...,class,class]
			emitBranchIfNull(classMiss); // [...,class]
			emitDup(); // [...,class,class]
			emitLoadThis(); // [...,class,class,this]
			emitLoadField(classField); // [...,class,class,cache]
			emitIfRefCompareNE(classMiss);
			// Class hit
			Label cacheDone = new Label();
			emitDrop();
			emitBranch(cacheDone);
			// No class or not hit
			emitLabel(classMiss);
			emitLoadThis();
			emitSwap(); // [..., this, class]
			emitStoreField(classField);
			emitLoadThis();
			emitLoadLocalVar(receiverVariable);
			compileHelper(ExecutableCode.class, op.getName(),
					op.getNameOperand(), PHPValue.class, RuntimeInterpreter.class);
			emitStoreField(exeField);
			emitLabel(cacheDone);
			emitLoadThis();
			emitLoadField(exeField); // load the cached code
		} else {
			compileHelper(ExecutableCode.class, op.getName(),
					op.getNameOperand(), PHPValue.class, RuntimeInterpreter.class);
		}
		// Keep the exe for the duration of the method call
		emitDup();
		emitStoreLocalVar(execodeVariable);
		compilePushRuntime();
		// The receiver
		emitLoadLocalVar(receiverVariable);
		compileHelper(PHPValue.class, "ARG_PASS_BY_VALUE", PHPValue.class);
		// The receiver variable is no longer needed
		localMap.variablesForCallPreparation().pop();
		compileNewArgArray(op.getInteger());
	}

	/**
	 * Expects the method-name value under the object. The cache needs both the class (by
	 * reference) and the name (sameAs) to match. A class hit with a new name, and a class miss,
	 * both store the class, the name and the looked-up code. All paths reach cacheDone with an
	 * empty stack and reload the code, so the final stack is [exe, runtime, receiver] plus the
	 * argument holder.
	 */
	public void compileFindVarMethod(Op op) {
		Symbol execodeVariable = (Symbol) localMap.variablesForCallPreparation()
				.push(PHPValue.class);
		Symbol receiverVariable = (Symbol) localMap
				.variablesForCallPreparation().push(PHPValue.class);

		emitDup();
		emitStoreLocalVar(receiverVariable);
		if (variableCallSiteCacheEnabled) {
			// Cache the receiver class and method name last seen at this call
			// site and their code
			int callSiteId = callSiteNum++;
			InstanceField exeField = createInstanceField(ExecutableCode.class, EXE_CACHE
					+ callSiteId);
			InstanceField classField = createInstanceField(PHPClass.class, CLASS_CACHE
					+ callSiteId);
			InstanceField nameField = createInstanceField(NameString.class, NAME_CACHE
					+ callSiteId);
			Label classMiss = new Label();
			compileHelper(PHPClass.class, "FIND_METHOD_GET_CLASS",
					PHPValue.class);
			emitDup();
			emitBranchIfNull(classMiss);
			emitDup();
			emitLoadThis();
			emitLoadField(classField);
			emitIfRefCompareNE(classMiss);
			// Class hit
			Label cacheDone = new Label();
			// Stack is [nameValue, class]; the swap brings the name value to the top to extract
			// the NameString while the class waits below.
			emitSwap();
			compileHelper(NameString.class, "FIND_METHOD_GET_NAME",
					PHPValue.class, RuntimeInterpreter.class);
			emitDup();
			emitLoadThis();
			emitLoadField(nameField);
			emitVirtualCall(NAMESTRING_SAMEAS);
			Label nameMiss = new Label();
			emitIfEQ(nameMiss);
			// Class and name hit
			emitDrop();
			emitDrop();
			emitBranch(cacheDone);
			// Name miss
			emitLabel(nameMiss);
			emitSwap();
			emitLoadThis();
			emitSwap();
			emitStoreField(classField);
			// Store the name into the call site cache
			emitDup();
			emitLoadThis();
			emitSwap();
			emitStoreField(nameField);
			// Look up the code and cache it
			emitLoadLocalVar(receiverVariable);
			compileHelper(ExecutableCode.class, op.getName(), NameString.class,
					PHPValue.class, RuntimeInterpreter.class);
			emitLoadThis();
			emitSwap();
			emitStoreField(exeField);

			emitBranch(cacheDone);
			// Class miss
			emitLabel(classMiss);
			// Same reordering as on the hit path, so the class can be stored and the name kept for
			// the lookup.
			emitSwap();
			compileHelper(NameString.class, "FIND_METHOD_GET_NAME",
					PHPValue.class, RuntimeInterpreter.class);
			emitSwap();
			// Store the class into the call site cache
			emitLoadThis();
			emitSwap();
			emitStoreField(classField);

			// Store the name into the call site cache
			emitDup();
			emitLoadThis();
			emitSwap();
			emitStoreField(nameField);
			// Look up the code and cache it
			emitLoadLocalVar(receiverVariable);
			compileHelper(ExecutableCode.class, op.getName(),
					NameString.class, PHPValue.class, RuntimeInterpreter.class);
			emitLoadThis();
			emitSwap();
			emitStoreField(exeField);

			// Cache is up to date either way, so load the code onto the stack
			emitLabel(cacheDone);
			emitLoadThis();
			emitLoadField(exeField);
		} else {
			compileHelper(ExecutableCode.class, op.getName(), PHPValue.class,
					PHPValue.class, RuntimeInterpreter.class);
		}
		// Keep the exe for the duration of the method call
		emitDup();
		emitStoreLocalVar(execodeVariable);
		compilePushRuntime();
		// The receiver
		emitLoadLocalVar(receiverVariable);
		compileHelper(PHPValue.class, "ARG_PASS_BY_VALUE", PHPValue.class);
		// The receiver variable is no longer needed
		localMap.variablesForCallPreparation().pop();
		compileNewArgArray(op.getInteger());
	}

	/**
	 * With getBool set, the built-in's direct method is called statically, and a VOID expectation
	 * drops its result. Otherwise the code prepared by compilePrepareCall is executed, with
	 * arguments as an array or three values to match how they were staged. REFERENCE and VALUE
	 * emit the same call. No call-preparation local is popped, because compilePrepareCall pushes
	 * none.
	 */
	public void compileCall(Op op) {
		if (op.getBool()) {
			// Direct static call of a lightweight built-in function
			assert op.getInvocable() instanceof InvocableFunction;
			Method lightWeightMethod = ((InvocableFunction) op.getInvocable())
					.getDirectMethod();
			emitStaticCall(lightWeightMethod);
			switch (op.getExpectedReturn()) {
			case VOID:
				emitDrop();
				break;
			case REFERENCE:
			case VALUE:
				break;
			default:
				assert false;
			}
		} else {
			switch (op.getExpectedReturn()) {
			case VOID:
				if (useArrayArgs()) {
					emitVirtualCall(ExecutableCode.class, "executeVoidFunction",
							void.class, RuntimeInterpreter.class,
							PHPValue[].class);
				} else {
					emitVirtualCall(ExecutableCode.class, "executeVoidFunction",
							void.class, RuntimeInterpreter.class,
							PHPValue.class, PHPValue.class, PHPValue.class);
				}
				break;
			case REFERENCE:
				if (useArrayArgs()) {
					emitVirtualCall(ExecutableCode.class, "executeFunction",
							PHPValue.class, RuntimeInterpreter.class,
							PHPValue[].class);
				} else {
					emitVirtualCall(ExecutableCode.class, "executeFunction",
							PHPValue.class, RuntimeInterpreter.class,
							PHPValue.class, PHPValue.class, PHPValue.class);
				}
				break;
			case VALUE:
				if (useArrayArgs()) {
					emitVirtualCall(ExecutableCode.class, "executeFunction",
							PHPValue.class, RuntimeInterpreter.class,
							PHPValue[].class);
				} else {
					emitVirtualCall(ExecutableCode.class, "executeFunction",
							PHPValue.class, RuntimeInterpreter.class,
							PHPValue.class, PHPValue.class, PHPValue.class);
				}
				break;
			default:
				assert false;
			}
		}
		// Must come after the useArrayArgs checks, which read this call's count.
		popArgPrep();
	}

	/**
	 * Pops the code local pushed by compileFindFunction or compileFindVarFunction; the argument
	 * form again follows useArrayArgs for this call's count.
	 */
	public void compileInvoke(Op op) {
		localMap.variablesForCallPreparation().pop();
		// The executable code, runtime and arguments are on the stack
		switch (op.getExpectedReturn()) {
		case VOID:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeVoidFunction",
						void.class, RuntimeInterpreter.class, PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeVoidFunction",
						void.class, RuntimeInterpreter.class, PHPValue.class,
						PHPValue.class, PHPValue.class);
			}
			break;
		case REFERENCE:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeFunction",
						PHPValue.class, RuntimeInterpreter.class,
						PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeFunction",
						PHPValue.class, RuntimeInterpreter.class,
						PHPValue.class, PHPValue.class, PHPValue.class);
			}
			break;
		case VALUE:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeFunction",
						PHPValue.class, RuntimeInterpreter.class,
						PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeFunction",
						PHPValue.class, RuntimeInterpreter.class,
						PHPValue.class, PHPValue.class, PHPValue.class);
			}
			break;
		default:
			assert false;
		}
		popArgPrep();
	}

	/**
	 * Pops the local from the static-method find ops; the PHPClass pushed there is passed between
	 * the runtime and the arguments.
	 */
	public void compileInvokeStatic(Op op) {
		localMap.variablesForCallPreparation().pop();
		// The executable code, runtime, class and arguments are on the stack
		switch (op.getExpectedReturn()) {
		case VOID:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeVoidStatic",
						void.class, RuntimeInterpreter.class, PHPClass.class,
						PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeVoidStatic",
						void.class, RuntimeInterpreter.class, PHPClass.class,
						PHPValue.class, PHPValue.class, PHPValue.class);
			}
			break;
		case REFERENCE:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeStatic",
						PHPValue.class, RuntimeInterpreter.class,
						PHPClass.class, PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeStatic",
						PHPValue.class, RuntimeInterpreter.class,
						PHPClass.class, PHPValue.class, PHPValue.class,
						PHPValue.class);
			}
			break;
		case VALUE:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeStatic",
						PHPValue.class, RuntimeInterpreter.class,
						PHPClass.class, PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeStatic",
						PHPValue.class, RuntimeInterpreter.class,
						PHPClass.class, PHPValue.class, PHPValue.class,
						PHPValue.class);
			}
			break;
		default:
			assert false;
		}
		popArgPrep();
	}

	/**
	 * Pops the code local left by compileFindMethod or compileFindVarMethod; the receiver comes
	 * right after the runtime.
	 */
	public void compileInvokeMethod(Op op) {
		localMap.variablesForCallPreparation().pop();
		switch (op.getExpectedReturn()) {
		case VOID:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeVoidMethod",
						void.class, RuntimeInterpreter.class, PHPValue.class,
						PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeVoidMethod",
						void.class, RuntimeInterpreter.class, PHPValue.class,
						PHPValue.class, PHPValue.class, PHPValue.class);
			}
			break;
		case REFERENCE:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeMethod",
						PHPValue.class, RuntimeInterpreter.class,
						PHPValue.class, PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeMethod",
						PHPValue.class, RuntimeInterpreter.class,
						PHPValue.class, PHPValue.class, PHPValue.class,
						PHPValue.class);
			}
			break;
		case VALUE:
			if (useArrayArgs()) {
				emitVirtualCall(ExecutableCode.class, "executeMethod",
						PHPValue.class, RuntimeInterpreter.class,
						PHPValue.class, PHPValue[].class);
			} else {
				emitVirtualCall(ExecutableCode.class, "executeMethod",
						PHPValue.class, RuntimeInterpreter.class,
						PHPValue.class, PHPValue.class, PHPValue.class,
						PHPValue.class);
			}
			break;
		default:
			assert false;
		}
		popArgPrep();
	}

	/**
	 * Constructors are always run as void methods; this pops the code local left by
	 * compileClassNew or compileConstClassNew.
	 */
	public void compileInvokeConstructor(Op op) {
		localMap.variablesForCallPreparation().pop();
		if (useArrayArgs()) {
			emitVirtualCall(ExecutableCode.class, "executeVoidMethod",
					void.class, RuntimeInterpreter.class, PHPValue.class,
					PHPValue[].class);
		} else {
			emitVirtualCall(ExecutableCode.class, "executeVoidMethod",
					void.class, RuntimeInterpreter.class, PHPValue.class,
					PHPValue.class, PHPValue.class, PHPValue.class);
		}
		popArgPrep();
	}

	/**
	 * Builds each distinct array constant only once: the first time, a field named array_N is
	 * created, with N the map size before insertion (so the third distinct array gets array_2),
	 * and its initialiser is written to the class writer.
	 */
	private InstanceField getArrayConstField(PHPValue array) {
		InstanceField field = arrayConstantMap.get(array);
		if (field == null) {
			String fieldName = ARRAY_CONST + arrayConstantMap.size();
			field = createInstanceField(PHPValue.class, fieldName);
			ArrayInitialiserWriter.write(getClassWriter(), fieldName, array);
			arrayConstantMap.put(array, field);
		}
		return field;
	}

	/**
	 * Loads the prebuilt array from its field and hands it to the op's helper.
	 */
	public void compileArrayConstant(Op op) {
		InstanceField arrayConst = getArrayConstField(op.getPHPValue());
		emitLoadThis();
		emitLoadField(arrayConst);
		compileHelper(PHPValue.class, op.getName(), PHPValue.class);
	}

	/**
	 * Emits the same sequence as compileArrayConstant; only the helper name taken from the op
	 * differs.
	 */
	public void compileWritableArrayConstant(Op op) {
		InstanceField arrayConst = getArrayConstField(op.getPHPValue());
		emitLoadThis();
		emitLoadField(arrayConst);
		compileHelper(PHPValue.class, op.getName(), PHPValue.class);
	}

	/**
	 * Asks the code in the current call-preparation local for the context of this argument index
	 * and switches on the result: with pc 50 and branch table {3, 7}, 0 goes to 53, 1 to 57 and
	 * anything else to 50.
	 */
	public void compileArgContext(Op op, int pc) {
		int argIndex = op.getInteger();
		int[] branchTable = op.getBranchTable();

		Symbol variable = (Symbol) localMap.variablesForCallPreparation()
				.peek();
		emitLoadLocalVar(variable);
		emitLoadIntConstant(argIndex);
		compileHelper(int.class, "ARG_CONTEXT", ExecutableCode.class,
				int.class);

		// Branch on the context returned for the argument
		emitTableSwitch(0, 1, pc, new int[] { pc + branchTable[0],
				pc + branchTable[1] });
	}

	public void compileIndexEncaps(Op op) {

		// A constant key is pushed before the helper; without one, both operands are already on
		// the stack, so the helper signature is the same. The bool picks the _W helper.
		if (op.getPHPValue() != null) {
			emitLoadPHPValue(op.getPHPValue());
			if (op.getBool()) {
				compileHelper(PHPValue.class, op.getName() + "_W",
						PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
			} else {
				compileHelper(PHPValue.class, op.getName(), PHPValue.class,
						PHPValue.class, RuntimeInterpreter.class);
			}
		} else {
			if (op.getBool()) {
				compileHelper(PHPValue.class, op.getName() + "_W",
						PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
			} else {
				compileHelper(PHPValue.class, op.getName(), PHPValue.class,
						PHPValue.class, RuntimeInterpreter.class);
			}
		}

	}

	/**
	 * Creates the object from a constant class name and looks up its constructor, keeping both in
	 * call-preparation locals. A null constructor jumps to jumpto with the new object left on the
	 * stack. Otherwise the stack becomes [object, exe, runtime, receiver] plus the argument
	 * holder, and the void constructor call later leaves the object as the result. The receiver
	 * local is popped here; the code local waits for compileInvokeConstructor.
	 */
	public void compileConstClassNew(NameString name, int jumpto, int actualArgs) {
		Symbol execodeVariable = (Symbol) localMap.variablesForCallPreparation()
				.push(PHPValue.class);
		Symbol receiverVariable = (Symbol) localMap
				.variablesForCallPreparation().push(PHPValue.class);
		compileHelper(PHPValue.class, "NEW_CLASS_CONST", name,
				RuntimeInterpreter.class);
		// Keep the new object as the receiver and look up its constructor
		emitDup();
		emitStoreLocalVar(receiverVariable);
		emitDup();
		compileHelper(ExecutableCode.class, "FIND_CTOR", PHPValue.class,
				RuntimeInterpreter.class);
		emitDup();
		emitStoreLocalVar(execodeVariable);
		// No constructor: skip the call
		emitBranchIfNull(jumpto);
		emitLoadLocalVar(execodeVariable);
		compilePushRuntime();
		// The receiver
		emitLoadLocalVar(receiverVariable);
		localMap.variablesForCallPreparation().pop();
		pushArgPrep(actualArgs);
		if (useArrayArgs()) {
			if (actualArgs == 0) {
				emitLoadNullConstant();
			} else {
				compileNewArray(actualArgs, PHPValue.class);

				emitDup();
				emitLoadIntConstant(0);
			}
		}
	}

	/**
	 * Same as compileConstClassNew, except the class comes from the PHP value on the stack instead
	 * of a constant name.
	 */
	public void compileClassNew(int jumpto, int actualArgs) {
		Symbol execodeVariable = (Symbol) localMap.variablesForCallPreparation()
				.push(PHPValue.class);
		Symbol receiverVariable = (Symbol) localMap
				.variablesForCallPreparation().push(PHPValue.class);
		compileHelper(PHPValue.class, "NEW_CLASS", PHPValue.class,
				RuntimeInterpreter.class);
		emitDup();
		emitStoreLocalVar(receiverVariable);
		emitDup();
		compileHelper(ExecutableCode.class, "FIND_CTOR", PHPValue.class,
				RuntimeInterpreter.class);
		emitDup();
		emitStoreLocalVar(execodeVariable);
		emitBranchIfNull(jumpto);
		emitLoadLocalVar(execodeVariable);
		compilePushRuntime();
		emitLoadLocalVar(receiverVariable);
		localMap.variablesForCallPreparation().pop();
		pushArgPrep(actualArgs);
		if (useArrayArgs()) {
			if (actualArgs == 0) {
				emitLoadNullConstant();
			} else {
				compileNewArray(actualArgs, PHPValue.class);

				emitDup();
				emitLoadIntConstant(0);
			}
		}
	}

	/**
	 * The iterator is built from the list size and kept in a list local until compileListFree pops
	 * it. The same op name is then called again with a (ListIterator, boolean) signature to fetch
	 * the first element.
	 */
	public void compileListInit(Op op) {
		Symbol variable = (Symbol) localMap.variablesForList().push(
				ListIterator.class);
		int listSize = op.getInteger();
		compileHelper(ListIterator.class, op.getName(), listSize,
				PHPValue.class, RuntimeInterpreter.class);
		emitDup();
		emitStoreLocalVar(variable);
		boolean silent = op.getBool();
		compileHelper(PHPValue.class, op.getName(), silent,
				ListIterator.class);
	}

	/**
	 * Peeks rather than pops, since later elements and the free step need the same iterator.
	 */
	public void compileListNext(Op op) {
		Symbol variable = (Symbol) localMap.variablesForList().peek();
		emitLoadLocalVar(variable);
		boolean silent = op.getBool();
		compileHelper(PHPValue.class, op.getName(), silent,
				ListIterator.class);
	}

	/**
	 * Always pops the local to keep the list stack balanced, but only emits the free helper when
	 * op.getBool asks for it.
	 */
	public void compileListFree(Op op) {
		Symbol variable = (Symbol) localMap.variablesForList().pop();
		if (op.getBool()) { // if freeIterator
			emitLoadLocalVar(variable);
			compileHelper(PHPValue.class, op.getName(), ListIterator.class);
		}
	}

	/**
	 * Every case shapes the stack as [a, key, b]. dup2_x1 gives [key, b, a, key, b], and the
	 * helper takes the top pair, leaving [key, b, a, reference]. Without a key, null is pushed and
	 * swapped into the key slot for the _NOKEY helper; a constant key is swapped in the same way.
	 */
	public void compileIndexRWOpassign(Op op) {
		boolean keyIsStacked = op.getBool();
		PHPValue key = op.getPHPValue();
		if (keyIsStacked && key == null) {
			emitDup2X1();
			compileHelper(PHPReference.class, op.getName(), PHPValue.class,
					PHPValue.class, RuntimeInterpreter.class);
		} else if (key == null) {
			emitLoadNullConstant();
			emitSwap();
			emitDup2X1();
			compileHelper(PHPReference.class, op.getName() + "_NOKEY",
					PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
		} else {
			emitLoadPHPValue(key);
			emitSwap();
			emitDup2X1();
			compileHelper(PHPReference.class, op.getName(), PHPValue.class,
					PHPValue.class, RuntimeInterpreter.class);
		}
	}

	/**
	 * With the name on the stack ([rhs, name, object], object on top), the three values go into
	 * temps and are reloaded as [name, object, name, object]; the helper consumes one pair, and
	 * the stack ends as [name, object, reference, rhs]. With a constant name, a property reference
	 * scoped to the declaring class is embedded instead, ending as [object, reference, rhs].
	 */
	public void compilePropertyRWOpAssign(Op op, UserSpaceInvocable invocable) {
		boolean warnOnInstanciation = op.getBool();
		if (op.getByteString() == null) { // property name is on the stack
			LocalStack<InternalSymbol> tempStack = localMap
					.newStackOfTemporaryLocals();
			Symbol objectVar = tempStack.push(PHPValue.class);
			emitStoreLocalVar(objectVar);
			Symbol fieldVar = tempStack.push(PHPValue.class);
			emitStoreLocalVar(fieldVar);
			Symbol rhsVar = tempStack.push(PHPValue.class);
			emitStoreLocalVar(rhsVar);
			emitLoadLocalVar(fieldVar);
			emitLoadLocalVar(objectVar);
			emitDup2();
			compileHelper(PHPReference.class, "PROPERTY_RW_INPLACE",
					warnOnInstanciation, PHPValue.class, PHPValue.class,
					RuntimeInterpreter.class);
			emitLoadLocalVar(rhsVar);
			for (int i = 0; i < 3; i++) {
				tempStack.pop();
			}
		} else {
			LocalStack<InternalSymbol> tempStack = localMap
					.newStackOfTemporaryLocals();
			Symbol objectVar = tempStack.push(PHPValue.class);
			emitStoreLocalVar(objectVar);
			PHPPropertyref propref = new PHPPropertyref(
					invocable.getDeclaringClassName(), op.getByteString());
			Symbol rhsVar = tempStack.push(PHPValue.class);
			emitStoreLocalVar(rhsVar);
			emitLoadLocalVar(objectVar);
			emitDup();
			compileHelper(PHPReference.class, "PROPERTY_RW_INPLACE", propref,
					warnOnInstanciation, PHPValue.class, RuntimeInterpreter.class);
			emitLoadLocalVar(rhsVar);
			tempStack.pop();
			tempStack.pop();
		}
	}

	/**
	 * The inc/dec kind is passed as its enum ordinal; a nonzero op integer means the result is
	 * wanted, otherwise it is dropped. The stacked-name form calls (PHPValue, PHPValue,
	 * RuntimeInterpreter, int, boolean); the constant-name form puts a property reference scoped
	 * to the declaring class in place of the second stacked value.
	 */
	public void compilePropertyIncDec(Op op, UserSpaceInvocable invocable) {
		int incdec = op.getIncDecOperation().ordinal();
		boolean warnOnInstantiation = op.getBool();
		boolean returnClone = op.getInteger() != 0;
		if (op.getByteString() == null) {
			compileHelper(PHPValue.class, "PROPERTY_INCDEC", incdec,
					warnOnInstantiation, PHPValue.class, PHPValue.class,
					RuntimeInterpreter.class);
		} else {
			PHPPropertyref propref = new PHPPropertyref(
					invocable.getDeclaringClassName(), op.getByteString());
			compileHelper(PHPValue.class, "PROPERTY_INCDEC", propref, incdec,
					warnOnInstantiation, PHPValue.class, RuntimeInterpreter.class);
		}
		if (!returnClone) {
			emitDrop();
		}
	}

	public void compileStaticPropertyIncDec(Op op, UserSpaceInvocable invocable) {
		// Mostly the same as previous method
		NameString className = op.getNameOperand();
		int incdec = op.getIncDecOperation().ordinal();
		// Unlike compilePropertyIncDec, whether the result is kept comes from the op's bool, not
		// its integer.
		boolean returnClone = op.getBool();
		if (op.getByteString() == null) {
			compileHelper(PHPValue.class, "STATIC_PROPERTY_INCDEC", className,
					incdec, PHPValue.class, RuntimeInterpreter.class);
		} else {
			PHPPropertyref propertyref = new PHPPropertyref(
					invocable.getDeclaringClassName(), op.getByteString());
			compileHelper(PHPValue.class, "STATIC_PROPERTY_INCDEC",
					propertyref, className, incdec, RuntimeInterpreter.class);
		}
		if (!returnClone) {
			emitDrop();
		}
	}

	/**
	 * Null and boolean use dedicated loaders. Strings are embedded as PHPStringImmutable, arrays
	 * as PHPArray, and any other type under its runtime class. If building the embedded form
	 * throws TranslationError, the value is loaded from outside the class instead.
	 */
	public void emitLoadPHPValue(PHPValue constantValue) {
		switch (constantValue.getType()) {
		case PHPTYPE_NULL:
			compilePHPNull();
			break;
		case PHPTYPE_BOOLEAN:
			compilePHPBoolean(constantValue.getBoolean());
			break;
		case PHPTYPE_STRING:
			try {
				EmbeddedConstantValue embedded = new EmbeddedConstantValue(
						PHPStringImmutable.class,
						createMethodCallInfo(constantValue));
				emitLoadConstant(embedded);
			} catch (TranslationError te) {
				emitLoadExternal(constantValue);
			}
			break;
		case PHPTYPE_ARRAY:
			try {
				EmbeddedConstantValue embedded = new EmbeddedConstantValue(
						PHPArray.class, createMethodCallInfo(constantValue));
				emitLoadConstant(embedded);
			} catch (TranslationError te) {
				emitLoadExternal(constantValue);
			}
			break;
		default:
			try {
				EmbeddedConstantValue embedded = new EmbeddedConstantValue(
						constantValue.getClass(),
						createMethodCallInfo(constantValue));
				emitLoadConstant(embedded);
			} catch (TranslationError te) {
				emitLoadExternal(constantValue);
			}
			break;
		}
	}

	/**
	 * For i above zero, the branch is taken when the stacked int is at most i (i = 3 branches on
	 * values up to 3); otherwise ifle tests the value against zero, with no constant push.
	 */
	public void compileLessBranch(int i, Label less) {
		if (i > 0) {
			emitLoadIntConstant(i);
			emitIfCompareLE(less);
		} else {
			emitIfLE(less);
		}
	}

	public void compileCreateVarMap() {
	}

	/**
	 * Expects [value, name]. Each entry compares the name by reference with that entry's embedded
	 * key constant, so only the identical object matches. A match stores the value in the entry's
	 * local, plus a copy left on the stack when leaveValue is set. When nothing matches, the name
	 * is dropped, and so is the value unless leaveValue is set.
	 */
	public void compileAssignLocalByName(Map<ByteString, LocalSymbol> localMap,
			boolean leaveValue) {
		Label done = new Label();
		for (Map.Entry<ByteString, LocalSymbol> localSym : localMap.entrySet()) {
			Label next = new Label();
			emitDup();
			compilePassStringConstant(localSym.getKey());
			emitIfRefCompareNE(next);
			emitDrop();
			if (leaveValue) {
				emitDup();
			}
			emitStoreLocalVar(localSym.getValue());
			emitBranch(done);
			emitLabel(next);
		}
		emitDrop();
		if (!leaveValue) {
			emitDrop();
		}
		emitLabel(done);
	}

	/**
	 * Expects the incoming argument value on the stack. In MAIN mode it goes through
	 * argumentAssignUncool into the variable map and the result is dropped. In COOL mode
	 * argumentAssignCool's result goes straight into the parameter's local. In UNCOOL mode the map
	 * is updated and the result is also kept in that local. The localMap parameter hides the field
	 * of the same name.
	 */
	public void compileArgumentAssign(ByteString varName, LocalMap localMap,
			LocalMode localMode) {
		Symbol paramLocal = null;
		switch (localMode) {
		case MAIN:
			compilePushRuntime();
			compilePassStringConstant(varName);
			emitLoadLocalVar(localMap.varMap());
			emitStaticCall(ScriptHelpers.class, "argumentAssignUncool",
					PHPValue.class, PHPValue.class, RuntimeInterpreter.class,
					ByteString.class, VarMap.class);
			emitDrop();
			break;
		case COOL:
			paramLocal = localMap.get(varName);

			emitStaticCall(ScriptHelpers.class, "argumentAssignCool",
					PHPValue.class, PHPValue.class);
			emitStoreLocalVar(paramLocal);
			break;
		case UNCOOL:
			paramLocal = localMap.get(varName);
			compilePushRuntime();
			compilePassStringConstant(varName);
			emitLoadLocalVar(localMap.varMap());
			emitStaticCall(ScriptHelpers.class, "argumentAssignUncool",
					PHPValue.class, PHPValue.class, RuntimeInterpreter.class,
					ByteString.class, VarMap.class);
			emitStoreLocalVar(paramLocal);
			break;
		default:
			assert false;
		}
	}

	/**
	 * In MAIN and UNCOOL modes null is passed as the second argument to assignValUncool along with
	 * the name and variable map; MAIN drops the result, and UNCOOL keeps it in the $this local.
	 * COOL clones the value if it is a reference, bumps the reference count on one copy and stores
	 * the other in the $this local.
	 */
	public void compileThisAssign(ByteString varName, LocalMap localMap,
			LocalMode localMode) {
		Class valueType = PHPValue.class;
		switch (localMode) {
		case MAIN:
			emitLoadNullConstant();
			compilePassStringConstant(varName);
			emitLoadLocalVar(localMap.varMap());
			emitStaticCall(ScriptHelpers.class, "assignValUncool",
					PHPValue.class, valueType, PHPValue.class,
					ByteString.class, VarMap.class);
			// The result is not stored in a local here, so drop it
			emitDrop();
			break;
		case COOL:
			emitVirtualCall(PHPValue.class, "cloneIfRef", PHPValue.class);
			emitDup();
			emitVirtualCall(INC_REFERENCES);
			emitStoreLocalVar(localMap.localThis());
			break;
		case UNCOOL:
			emitLoadNullConstant();
			compilePassStringConstant(varName);
			emitLoadLocalVar(localMap.varMap());
			emitStaticCall(ScriptHelpers.class, "assignValUncool",
					PHPValue.class, valueType, PHPValue.class,
					ByteString.class, VarMap.class);
			emitStoreLocalVar(localMap.localThis());
			break;
		default:
			assert false;
		}
	}

	/**
	 * Converts the long on top of the stack into an AbstractNumberPHPValue.
	 */
	public void compileBoxLongToPHPValue() {
		emitStaticCall(PHPValue.class, "boxLong", AbstractNumberPHPValue.class,
				long.class);
	}
}
