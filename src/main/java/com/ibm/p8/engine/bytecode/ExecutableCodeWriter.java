/*
 * Adds higher-level emitters on top of AsmMethodWriter for the body of a translated method. They
 * push the runtime from argument 0, call static helpers on a replaceable helper class, count call
 * arguments, load PHP constants and throw assertion errors. Strings, ints, doubles and names are
 * loaded as EmbeddedConstantValue objects that wrap a ComponentizedMethodCall to a factory. Null
 * and booleans come from static fields. Array literals are rebuilt element by element with
 * createArray and assignValue calls.
 */
package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPArrayImmutable;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.lang.reflect.Method;

import org.objectweb.asm.Label;

public class ExecutableCodeWriter extends AsmMethodWriter {

	/**
	 * Boxes integer array keys, which are passed as Object to assignValue.
	 */
	private static final Method LONG_VALUE_OF = reflectMethod(Long.class, "valueOf", long.class);

	private static final Method PHPTYPE_CREATE_INT = reflectMethod(PHPInteger.class, "createInt", long.class);
	private static final Method PHPTYPE_CREATE_DOUBLE = reflectMethod(PHPDouble.class, "createDouble", double.class);

	private static final Method VC_STRING_INIT = reflectMethod(VirtualConstants.class, "createPHPString", String.class);
	private static final Method VC_STRING_INIT_BASE16 = reflectMethod(VirtualConstants.class, "createPHPStringBase16", String.class);

	/**
	 * The class whose static methods every compileHelper call targets; it can be replaced through
	 * setHelper.
	 */
	private Class<?> helper;

	/* ========================================================================================== */

	public ExecutableCodeWriter(AsmClassWriter classWriter, int access, String name, String desc, boolean isStatic, 
			int argc, Class<?> helper) {
		super(classWriter, access, name, desc, isStatic, argc);
		this.helper = helper;
	}

	/* ========================================================================================== */
	
	/** append instruction to push the runtime onto the stack */
	public void compilePushRuntime() {
		// the runtime is always in arg 0, so ...
		emitLoadArgument(0);
	}

	/**
	 * @param returnType
	 * @param name
	 * @param args
	 */
	public void compileHelper(Class<?> returnType, String name, Class<?>... args) {
		// Only RuntimeInterpreter parameters get a value pushed here, on top of whatever the
		// caller has already pushed. A runtime parameter therefore lines up only when the values
		// for the parameters before it are already on the stack.
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class)
				compilePushRuntime();
		}
		emitStaticCall(helper, name, returnType, args);
	}

	/**
	 * @param returnType
	 * @param name
	 * @param constantInt
	 * @param constantBool
	 * @param args
	 */
	public void compileHelper(Class<?> returnType, String name, int constantInt, boolean constantBool, Class<?>... args) {
		// The descriptor gains a trailing int and boolean. For example, args (PHPValue) becomes
		// (PHPValue, int, boolean), and the two constants are pushed in that order after any
		// runtime push.
		Class<?>[] myArgs = new Class<?>[args.length + 2];
		int i = 0;
		for (Class<?> arg : args) {
			if (arg == RuntimeInterpreter.class)
				compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		emitStaticCall(helper, name, returnType, myArgs);
	}

	/**
	 * Leaves an int argument count on the stack. In array mode a null array counts as 0. Otherwise
	 * up to three arguments sit in slots argsIndex..argsIndex+2, and the count is the highest
	 * non-null slot plus one, with a minimum of 1. For example, slot+2 null and slot+1 non-null
	 * gives 2.
	 */
	public void compileArgsLength(int argsIndex, boolean useArrayArgs) {
		if (useArrayArgs) {
			// a null argument array means zero args, otherwise its length
			Label nonNull = new Label();
			Label done = new Label();
			emitLoadArgument(argsIndex);
			emitBranchIfNonNull(nonNull);
			emitLoadIntConstant(0);
			emitBranch(done);
			emitLabel(nonNull);
			emitLoadArgument(argsIndex);
			emitArrayLength();
			emitLabel(done);
		} else {
			// count args from the highest non-null argument slot
			Label threeArgs = new Label();
			Label twoArgs = new Label();
			Label done = new Label();
			emitLoadArgument(argsIndex+2);
			emitBranchIfNonNull(threeArgs);
			emitLoadArgument(argsIndex+1);
			emitBranchIfNonNull(twoArgs);
			// otherwise one arg
			emitLoadIntConstant(1);
			emitBranch(done);
			emitLabel(threeArgs);
			emitLoadIntConstant(3);
			emitBranch(done);
			emitLabel(twoArgs);
			emitLoadIntConstant(2);
			emitLabel(done);
		}
	}

	/* ========================================================================================== */

	/**
	 * Create a method information structure for a constant value
	 * 
	 * @param constantValue
	 * @return
	 */
	protected static ComponentizedMethodCall createMethodCallInfo(PHPValue constantValue) {
		// Only strings, ints and doubles are handled here; compileLoadPHPValue deals with null and
		// booleans before reaching this switch, and any other type raises TranslationError.
		switch (constantValue.getType()) {
			case PHPTYPE_STRING:
				return createPHPStringInitMethodInfo((PHPString)constantValue);
	
			case PHPTYPE_INT:
				return new ComponentizedMethodCall(PHPTYPE_CREATE_INT, constantValue.getInt());
	
			case PHPTYPE_DOUBLE:
				return new ComponentizedMethodCall(PHPTYPE_CREATE_DOUBLE, constantValue.getDouble());
	
			default:
				throw new TranslationError("not implemented for PHP value: " + constantValue);
		}
	}
	
	/**
	 * Create a method information structure for a constant value
	 * 
	 * @param phpString
	 * @return
	 */
	private static ComponentizedMethodCall createPHPStringInitMethodInfo(PHPString phpString) {
		// Strings accepted by isSafe are embedded as they are. All others are embedded as the
		// base-16 form of their bytes, which takes two characters per byte, so a 40000-byte string
		// grows to 80000 characters. Either form must pass the 64k UTF-8 constant check, or a
		// TranslationError is thrown, which compileCodeNode catches and logs.
		if (PHPStringEncode.isSafe(phpString)) {
			String initString = phpString.getJavaString();
			if (! constant_UTF8_64k_check(initString))
				throw new TranslationError("string exceeds limit");
			return new ComponentizedMethodCall(VC_STRING_INIT, phpString.getJavaString());
		}
		String initString = PHPStringEncode.encodeBase16(phpString.getByteArray());
		if (! constant_UTF8_64k_check(initString))
			throw new TranslationError("string exceeds limit");
		return new ComponentizedMethodCall(VC_STRING_INIT_BASE16, PHPStringEncode.encodeBase16(phpString.getByteArray()));
	}		
	
	/**
	 * Create a method information structure for a constant value
	 * 
	 * @param constantValue
	 * @return
	 */
	private static ComponentizedMethodCall createMethodCallInfo(NameString constantValue) {
		// Builds the name from toString, while compileLoadNameString checks mixedCase against the
		// size limit.
		return new ComponentizedMethodCall(VirtualConstants.getCreateNameStringMethod(), constantValue.toString());
	}

	/**
	 *  Append an instruction constantValue[] {number creation, string creation, etc.)
	 *  
	 * @param constantValue
	 */
	public void compileLoadPHPValue(PHPValue constantValue) {
		// Null and booleans reuse shared static fields instead of an embedded constant.
		switch(constantValue.getType()) {
			case PHPTYPE_NULL:
				compilePHPNull();
				break;
			case PHPTYPE_BOOLEAN:
				compilePHPBoolean(constantValue.getBoolean());
				break;
			default:
				EmbeddedConstantValue embedded = new EmbeddedConstantValue(PHPValue.class, createMethodCallInfo(constantValue));
				emitLoadConstant(embedded);
				break;
		}
	}
	
	/**
	 * Add an instruction to load a {@link NameString} constant.
	 * 
	 * @param constantValue
	 */
	public void compileLoadNameString(NameString constantValue) {
		// Verify that encoding will work
		assert constant_UTF8_64k_check(constantValue.mixedCase());
		EmbeddedConstantValue embedded = new EmbeddedConstantValue(NameString.class, createMethodCallInfo(constantValue));
		emitLoadConstant(embedded);
	}

	/* ========================================================================================== */

	/**
	 * Emits the bytecode necessary to branch to label iff assertions are disabled.
	 * 
	 * @param label
	 */
	public void compileAssertCheck(Label label) {
		// Jumps to the label when the assertions-disabled flag is nonzero, so the code that
		// follows runs only when assertions are enabled.
		emitGetAssertionsDisabled();
		emitBranchIfNonZero(label);
	}

	/**
	 * Emits the bytecode necessary to throw an assertion.
	 * 
	 * @param msg message to include in the assertion message
	 */
	public void compileAssertThrow(String msg) {
		// throw new AssertionError(message)
		emitNew(AssertionError.class);
		// The duplicate reference is consumed by the constructor call, which leaves the original
		// for emitThrow.
		emitDup();
		emitLoadStringConstant(msg);
		emitSpecialCall(AssertionError.class, "<init>", void.class, String.class);
		emitThrow();
	}

	public void setHelper(Class<?> helper) {
		this.helper = helper;
	}

	/* ========================================================================================== */

	/* static methods */
	private static final Method CREATE_BOOL = reflectMethod(PHPBoolean.class, "createBool", boolean.class);
	private static final Method CREATE_INT = reflectMethod(PHPInteger.class, "createInt", long.class);
	private static final Method CREATE_DOUBLE = reflectMethod(PHPDouble.class, "createDouble", double.class);
	private static final Method CREATE_STRING = reflectMethod(PHPString.class, "create", ByteString.class);
	private static final Method CREATE_ARRAY = reflectMethod(PHPArray.class, "createArray");

	/* methods */
	private static final Method ARRAY_ASSIGN_VALUE = reflectMethod(ArrayFacade.class, "assignValue", PHPValue.class, Object.class, PHPValue.class);
	
	/**
	 * Append instruction to push an array onto the stack.
	 * 
	 * @param array A reference {@link PHPValue} regarded as an array type
	 */
	public void compileArrayValue(PHPValue array) {
		// References are unwrapped first. A value that is not a PHPArray must be a
		// PHPArrayImmutable, or the cast throws.
		array = array.deref();
		if (array instanceof PHPArray) {
			compileArrayDim(((PHPArray)array).iterator());
		} else {
			compileArrayDim(((PHPArrayImmutable)array).iterator());
		}
	}
	
	/**
	 * Append instructions to create and load an array onto the stack.
	 */
	public void compileArrayDim(ArrayIterator arrayIterator) {
		// The new array stays on the stack. Each element duplicates it, then pushes the key and
		// value, so the static assignValue call takes the copy, key and value as its three
		// arguments.
		emitStaticCall(CREATE_ARRAY);

		while (arrayIterator.hasCurrent()) {
			emitDup();
			Object key = arrayIterator.getKey();
			compileLoadArrayKey(key);
			
			PHPValue element = arrayIterator.getValue();
			switch (element.getType()) {
				case PHPTYPE_ARRAY :
					// Nested arrays recurse, so their new array becomes the value pushed. For
					// example, [1, [2]] emits the outer create, then key 0 with createInt(1), then
					// key 1 followed by the inner create and its own elements.
					Object array = element;
					if (array instanceof PHPArray) {
						compileArrayDim(((PHPArray)array).iterator());
					} else {
						compileArrayDim(((PHPArrayImmutable)array).iterator());
					}
					break;
				case PHPTYPE_BOOLEAN :
					emitLoadBooleanConstant( (element).getBoolean());
					emitStaticCall(CREATE_BOOL);
					break;
				case PHPTYPE_DOUBLE :
					emitLoadDoubleConstant( (element).getDouble());
					emitStaticCall(CREATE_DOUBLE);
					break;
				case PHPTYPE_INT :
					emitLoadLongConstant(element.getInt());
					emitStaticCall(CREATE_INT);
					break;
				case PHPTYPE_STRING :
					PHPString phpStr = ((PHPString)element);
					emitLoadByteStringConstant(phpStr.getByteString());
					emitStaticCall(CREATE_STRING);
					break;
				case PHPTYPE_NULL :
					compilePHPNull();
					break;
				default:
					throw new RuntimeException("not implemented for type: " + element.getTypeName());
			}
	
			emitStaticCall(ARRAY_ASSIGN_VALUE);
			
			// Advances only after the element has been assigned, keeping key and value in pairs.
			arrayIterator.next();
		}
	}

	public void compileLoadArrayKey(Object key) {
		// Keys are either ByteString or Long. A Long key is pushed as a primitive long and then
		// boxed through Long.valueOf to fit the Object parameter.
		Class<?> keyClass = key.getClass();
		if (keyClass == ByteString.class) {
			emitLoadByteStringConstant((ByteString)key);
		} else {
			assert keyClass == Long.class;
			emitLoadLongConstant((Long)key);
			emitStaticCall(LONG_VALUE_OF);
		}
	}

	public void compilePHPNull() {
		emitGetStaticField(PHPNull.class, "NULL", PHPNull.class);
	}

	public void compilePHPBoolean(boolean val) {
		if (val) {
			emitGetStaticField(PHPBoolean.class, "TRUE", PHPBoolean.class);
		} else {
			emitGetStaticField(PHPBoolean.class, "FALSE", PHPBoolean.class);
		}
	}
}
