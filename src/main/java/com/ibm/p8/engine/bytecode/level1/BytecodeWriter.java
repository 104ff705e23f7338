/*
 * Compiles interpreter ops into JVM bytecode for one generated method body. Most ops become a
 * static call to a helper on Op named "jh" plus the op name. Operands are already on the operand
 * stack, the runtime is pushed when a helper's argument list names RuntimeInterpreter, and
 * compile-time constants are pushed last. Nested constructs (foreach, list, call preparation, try)
 * each keep a NestedLocalVariableUsage that hands out one local slot per nesting depth. Init, find
 * or enter calls push a slot, and the matching next, free, invoke or catch call pops it, so ops
 * must arrive properly nested. Argument arrays follow argPrepStack: each call being built pushes
 * its argument count, and compileCall or compileInvoke pops it.
 */
package com.ibm.p8.engine.bytecode.level1;

import com.ibm.p8.engine.bytecode.AbstractBytecode;
import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.AsmMethodWriter;
import com.ibm.p8.engine.bytecode.ComponentizedMethodCall;
import com.ibm.p8.engine.bytecode.EmbeddedConstantValue;
import com.ibm.p8.engine.bytecode.PHPStringEncode;
import com.ibm.p8.engine.bytecode.VirtualConstants;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.parser.gencode.ForEachIterator;
import com.ibm.p8.engine.parser.gencode.InvocableStackEntry;
import com.ibm.p8.engine.parser.gencode.ListIterator;
import com.ibm.p8.engine.parser.gencode.Op;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import p8.org.objectweb.asm.Label;
import p8.org.objectweb.asm.Type;

public class BytecodeWriter extends AsmMethodWriter
{
	/**
	 * The AbstractBytecode.run(RuntimeInterpreter) method, looked up reflectively in the static
	 * initializer; its parameter list determines PARAM_RUNTIME_OFFSET.
	 */
	public final static Method OVERRIDEE;
	public final static int PARAM_THIS_OFFSET = 0; // "this" is the first parameter;
	public final static int PARAM_RUNTIME_OFFSET; // "runtime" may be in different position depending on the parameter lists of "abstractBytecode run()"
												  // see initializer block below

	public BytecodeWriter(AsmClassWriter cw, int access, String name, String desc, boolean isStatic, int length)
	{
		super(cw, access, name, desc, isStatic, length);
	}


	/**
	 * Shared by every writer; nextTemporaryName is synchronized because volatile alone does not
	 * make the read-increment-write of id++ atomic.
	 */
	private static volatile int id = 1;

	/**
	 * Returns "Bytecode1" on the first call, then "Bytecode2" and so on, counting across all
	 * instances.
	 */
	public synchronized static String nextTemporaryName()
	{
		return "Bytecode" + id++;
	}

	/**
	 * Next unreserved local slot. Nested-usage slots are taken from it permanently; temporary
	 * spills use slots at or above it and leave it unchanged overall.
	 */
	private int localVariableNum = 0; // max locals

	/**
	 * Maps each nesting depth to one local slot, allocated from localVariableNum the first time
	 * that depth is reached and reused afterwards. Example starting at slot n: push gives n, a
	 * nested push gives n+1, two pops return n+1 then n, and a later sibling push at depth 0 gets
	 * n again.
	 */
	class NestedLocalVariableUsage
	{
		private int depth = 0;
		private Map<Integer, Integer> variablesInUse = new HashMap<Integer, Integer>();

		int push()
		{
			Integer varIndex = variablesInUse.get(depth);
			if (varIndex == null)
			{
				varIndex = new Integer(localVariableNum++);
				variablesInUse.put(depth, varIndex);
			}
			depth++;
			return varIndex;
		}

		/**
		 * Returns the innermost open slot without changing depth; at depth 0 there is no entry and
		 * unboxing the null result throws NullPointerException.
		 */
		int peek()
		{
			return variablesInUse.get(depth - 1);
		}

		/**
		 * Must balance an earlier push; it returns the same slot that push returned.
		 */
		int pop()
		{
			depth--;
			return variablesInUse.get(depth);
		}
	}

	/**
	 * Each construct kind counts its own depth, so a list inside a foreach does not disturb the
	 * foreach slot numbering.
	 */
	private NestedLocalVariableUsage variablesForForeach = new NestedLocalVariableUsage();
	private NestedLocalVariableUsage variablesForList = new NestedLocalVariableUsage();
	private NestedLocalVariableUsage variablesForCallPreparation = new NestedLocalVariableUsage();
	private NestedLocalVariableUsage variablesForTryCatchBlock = new NestedLocalVariableUsage();
	/**
	 * Raised by compileTryEnter and lowered by compileTryExit.
	 */
	private int tryBlockDepth = 0;  // how many try blocks are nested

	static
	{
		// Default slot used if run declares no RuntimeInterpreter parameter.
		int paramRuntimeOffset = PARAM_THIS_OFFSET + 1;
		try
		{
			Class<?>[] params;
			OVERRIDEE = AbstractBytecode.class.getMethod("run", RuntimeInterpreter.class);
			params = OVERRIDEE.getParameterTypes();
			
			// If several parameters are RuntimeInterpreter, the last one decides the offset.
			for(int i = 0; i < params.length; i++)
			{
				if(params[i] == RuntimeInterpreter.class)
				{
					paramRuntimeOffset = PARAM_THIS_OFFSET + 1 + i;
				}
			}
		}
		catch (Exception ex)
		{
			// A missing run method fails class initialization, so no writer can be created.
			throw new RuntimeException("unexpected environment", ex);
		}
		PARAM_RUNTIME_OFFSET = paramRuntimeOffset;
	}

	@Override
	protected void compilePushRuntime()
	{
		emitLoadArgument(0);
	}

	@Override
	protected void compilePushExecutionContext()
	{
		emitLoadArgument(PARAM_THIS_OFFSET + 1);
	}

	@Override
	protected void compilePassStringConstant(String constantString)
	{
		// Null becomes a null reference. Strings of 21846 chars or more are loaded through
		// emitLoadExternal instead of a literal; for example, a 21845-char string is embedded and
		// a 21846-char one is not.
		if(constantString == null)
		{
			emitLoadNullConstant();
		}
		else if(constantString.length() >= 21846)
		{
			emitLoadExternal(constantString);
		}
		else emitLoadStringConstant(constantString);
	}

	@Override
	protected void compilePassStringConstant(NameString constantString)
	{
		if(constantString == null)
		{
			emitLoadNullConstant();
		}
		else if(constantString.toString().length() >= 21846)
		{
			emitLoadExternal(constantString);
		}
		else
		{
			// Short names are embedded as a recipe that rebuilds the value through the
			// case-insensitive symbol factory from its text.
			EmbeddedConstantValue embedded = new EmbeddedConstantValue(NameString.class, createMethodCallInfo(constantString));
			emitLoadConstant(embedded);
		}
	}

	@Override
	public void compileReverse(int count)
	{
		// Reverses the top count stack values through slots starting at localVariableNum. For
		// stack a,b,c (c on top): c, b, a are stored to slots L, L+1, L+2, then reloaded L, L+1,
		// L+2, leaving c,b,a with a on top.
		for(int i = 0; i < count; i++)
		{
			emitStoreLocalVar(i + localVariableNum);
		}
		for(int i = 0; i < count; i++)
		{
			emitLoadLocalVar(i + localVariableNum);
		}
	}

	@Override
	public void compileNewArray(int count, Class<?> type)
	{
		emitLoadIntConstant(count);
		emitNewArray(Type.getType(type).getInternalName());
	}

	@Override
	public void compileMultiConcat(Op op)
	{
		int count = op.getInteger();
		// Two operands go straight to the binary CONCAT helper. Larger counts are packed into a
		// PHPValue[] and passed to the helper named by the op.
		switch(count)
		{
		case 2:
			compileHelper(PHPValue.class, "CONCAT", PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
			break;
		default:
			// Spills from the top down, so the deepest value lands in slot L+0. For stack a,b,c
			// this stores c to L+2, b to L+1 and a to L+0, and the array becomes [a,b,c] in source
			// order.
			for(int i = count - 1; i >= 0; i--)
			{
				emitStoreLocalVar(i + localVariableNum);
			}
			compileNewArray(count, PHPValue.class);
			for(int i = 0; i < count; i++)
			{
				emitDup();
				emitLoadIntConstant(i);
				emitLoadLocalVar(i + localVariableNum);
				emitAArrayStore();
			}
			compileHelper(PHPValue.class, op.getName(), PHPValue[].class, RuntimeInterpreter.class);
		}
	}



	/**
	 * Types in args describe the helper's parameters. Values for every type except
	 * RuntimeInterpreter must already be on the stack; the runtime is pushed when the loop reaches
	 * it, so it has to be the last entry for the stack to match the descriptor.
	 */
	public void compileHelper(Class<?> returnType, String name, Class<?>... args)
	{
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
		}
		emitStaticCall(Op.class, "jh"+name, returnType, args);
	}

	public void compileHelper(Class<?> returnType, String name, String constantString, Class<?>... args)
	{
		// Same convention, with the string constant appended as a final String parameter and
		// pushed after the runtime.
		Class<?>[] myArgs = new Class<?>[args.length + 1];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = String.class;
		compilePassStringConstant(constantString);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}
	
	public void compileHelper(Class<?> returnType, String name, boolean constantBool, Class<?>... args)
	{
		// The boolean constant becomes the last parameter and is pushed after any runtime
		// argument.
		Class<?>[] myArgs = new Class<?>[args.length + 1];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}

	public void compileHelper(Class<?> returnType, String name, boolean constantBool1, boolean constantBool2, Class<?>... args)
	{
		// Two trailing boolean parameters, pushed in declaration order after the stacked operands
		// and runtime.
		Class<?>[] myArgs = new Class<?>[args.length + 2];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool1);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool2);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}

	public void compileHelper(Class<?> returnType, String name, NameString constantString, Class<?>... args)
	{
		// The NameString constant is pushed by compilePassStringConstant, either embedded or
		// external depending on its length.
		Class<?>[] myArgs = new Class<?>[args.length + 1];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}

	public void compileHelper(Class<?> returnType, String name, NameString constantString, boolean constantBool, Class<?>... args)
	{
		// Appends a NameString and then a boolean, in that order, to both the descriptor and the
		// stack.
		Class<?>[] myArgs = new Class<?>[args.length + 2];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}
	
	public void compileHelper(Class<?> returnType, String name, String constantString, int constantInt, Class<?>... args)
	{
		// Appends String then int parameters; the push order matches the descriptor order.
		Class<?>[] myArgs = new Class<?>[args.length + 2];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = String.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}
	
	public void compileHelper(Class<?> returnType, String name, int constantInt, String constantString, Class<?>... args)
	{
		// Appends int then String, the reverse order of the previous overload.
		Class<?>[] myArgs = new Class<?>[args.length + 2];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = String.class;
		compilePassStringConstant(constantString);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}

	public void compileHelper(Class<?> returnType, String name, int constantInt, Class<?>... args)
	{
		// The int constant becomes the single extra trailing parameter.
		Class<?>[] myArgs = new Class<?>[args.length + 1];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i] = int.class;
		emitLoadIntConstant(constantInt);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}

	public void compileHelper(Class<?> returnType, String name, PHPClass phpClass, Class<?>... args)
	{
		Class<?>[] myArgs = new Class<?>[args.length + 1];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = PHPClass.class;
		// Class objects are always loaded through emitLoadExternal and never embedded.
		emitLoadExternal(phpClass);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}

	public void compileHelper(Class<?> returnType, String name, Invocable invocable, Class<?>... args)
	{
		Class<?>[] myArgs = new Class<?>[args.length + 1];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = Invocable.class;
		// Invocables are likewise always loaded through emitLoadExternal.
		emitLoadExternal(invocable);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}
	
	public void compileHelper(Class<?> returnType, String name, int constantInt, boolean constantBool, Class<?>... args)
	{
		// Appends int then boolean constants after the stacked arguments.
		Class<?>[] myArgs = new Class<?>[args.length + 2];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}
	
	public void compileHelper(Class<?> returnType, String name, NameString constantString, int constantInt, boolean constantBool, Class<?>... args)
	{
		// Appends NameString, int and boolean constants, in that order.
		Class<?>[] myArgs = new Class<?>[args.length + 3];
		int i = 0;
		for(Class<?> arg : args)
		{
			if(arg == RuntimeInterpreter.class) compilePushRuntime();
			myArgs[i++] = arg;
		}
		myArgs[i++] = NameString.class;
		compilePassStringConstant(constantString);
		myArgs[i++] = int.class;
		emitLoadIntConstant(constantInt);
		myArgs[i++] = boolean.class;
		emitLoadBooleanConstant(constantBool);
		emitStaticCall(Op.class, "jh"+name, returnType, myArgs);
	}


	/**
	 * Shared recipes reused by every boolean and null constant instead of building a new recipe
	 * each time.
	 */
	private final static ComponentizedMethodCall FALSE_INIT = initBCM(false);
	private final static ComponentizedMethodCall TRUE_INIT = initBCM(true);
	private static ComponentizedMethodCall initBCM(boolean truth)
	{
		return new ComponentizedMethodCall(VirtualConstants.getCreateBoolMethod(), truth);
	}
	private final static ComponentizedMethodCall NULL_INIT = initNCM();
	private static ComponentizedMethodCall initNCM()
	{
		return new ComponentizedMethodCall(VirtualConstants.getCreateNullMethod());
	}
	
	/**
	 * Builds a recipe that recreates a constant at run time. Pure-Java strings are passed as their
	 * Java text; other strings as the base-16 encoding of their bytes to the bytes-string factory.
	 * Int and double are boxed. Any other type throws RuntimeException.
	 */
	private static ComponentizedMethodCall createMethodCallInfo(PHPValue constantValue)
	{
		switch(constantValue.getType())
		{
		case PHPTYPE_STRING:
			PHPString phpStr = (PHPString) (constantValue.getContent());
			if (phpStr.isPureJava())
			{
				return new ComponentizedMethodCall(VirtualConstants.getCreateStringMethod(), constantValue.getJavaString());
			}
			else
			{
				return new ComponentizedMethodCall(VirtualConstants.getCreateBytesStringMethod(), PHPStringEncode.encodeBase16(phpStr
						.getByteArray()));
			}
		case PHPTYPE_BOOLEAN:
			if(constantValue.getBoolean())
				return TRUE_INIT;
			else return FALSE_INIT;
		case PHPTYPE_INT:
			return new ComponentizedMethodCall(VirtualConstants.getCreateIntMethod(), Integer.valueOf(constantValue.getInt()));
		case PHPTYPE_DOUBLE:
			return new ComponentizedMethodCall(VirtualConstants.getCreateDoubleMethod(), Double.valueOf(constantValue.getDouble()));
		case PHPTYPE_NULL:
			return NULL_INIT;
		default:
			throw new RuntimeException("not implemented for PHP value: " + constantValue);
		}
	}

	private static ComponentizedMethodCall createMethodCallInfo(NameString constantValue)
	{
		return new ComponentizedMethodCall(VirtualConstants.getCreateCaseInsensitiveSymbolMethod(), constantValue.toString());
	}

	@Override
	public void compileReturn(Op op)
	{
		// A false flag means the return carries no value, so null is pushed for areturn to return.
		if(! op.getBool())
		{
			emitLoadNullConstant();
		}
		emitAReturn();
	}

	public void compileBranch(int nextPC, int relativeDistance)
	{
		// Any backward jump, such as a loop repeating, first calls CHECK_TIMEOUT. Example: nextPC
		// 10 with distance -6 targets 4 and gets the check; distance +3 targets 13 without it.
		if(relativeDistance < 0)
		{
			compileHelper(void.class, "CHECK_TIMEOUT", RuntimeInterpreter.class);
		}
		emitBranch(nextPC+relativeDistance);
	}

	public void compileBranchIfTrue(int nextPC, int relativeDistance)
	{
		if(relativeDistance < 0)
		{
			compileHelper(void.class, "CHECK_TIMEOUT", RuntimeInterpreter.class);
		}
		// IF_TRUE reduces the top PHPValue to a Java boolean, and ifne jumps when it is true.
		compileHelper(boolean.class, "IF_TRUE", PHPValue.class);
		emitBranchIfNonZero(nextPC+relativeDistance);
	}

	public void compileBranchIfFalse(int nextPC, int relativeDistance)
	{
		if(relativeDistance < 0)
		{
			compileHelper(void.class, "CHECK_TIMEOUT", RuntimeInterpreter.class);
		}
		// IF_FALSE returns true for a false value, so the same ifne jump implements
		// branch-if-false.
		compileHelper(boolean.class, "IF_FALSE", PHPValue.class);
		emitBranchIfNonZero(nextPC+relativeDistance);
	}

	public void compileBreak(Op op, int pc)
	{
		// The helper returns the index of the loop level to leave. A tableswitch maps index i to
		// pc+i; the existing comment says one branch instruction per level follows there. Example:
		// two levels at pc 20 send 0 to 20 and 1 to 21, and any other value to 20.
		int loopNests = op.getInteger();
		compileHelper(int.class, op.getName(), loopNests, PHPValue.class, RuntimeInterpreter.class);
		if(loopNests > 0)
		{
			int[] targets = new int[loopNests];
			for(int i=0;i<targets.length;i++)
			{
				targets[i] = pc+i; // each would be a branch4 instruction
			}
			emitTableSwitch(0, loopNests-1, pc, targets);
		}
		else
		{
			// With no levels, a one-entry table sends every result to pc.
			int[] targets = new int[1];
			targets[0]=pc; // should not reach to that instruction unless there is a bug in parser.
			emitTableSwitch(0, 0, pc, targets);
		}
	}

	/**
	 * Produces the bytecode to do the equivalent of the following Java code:
	 *
	 * ForEachIterator x = new Fetch.ForEachIterator(php_value_array, runtime,
	 * by_ref, key_used); if(x == null) goto PC_OF_FEBRF; LABEL0 : if(!x.next())
	 * goto PC_OF_LABEL1; php_value_index = x.getIndex(); php_value_value =
	 * x.getValue();
	 *
	 * PC_OF_FEBRF: LABEL1 : ;
	 *
	 * STACK: value => k, v
	 */
	public void compileForeachInit(Op op, int pc)
	{
		// The iterator lives in the foreach slot for this depth. A null iterator skips straight to
		// targetPC, past the loop.
		int variableIndex = variablesForForeach.push();
		int targetPC = pc + op.getInteger();
		boolean arrowSyntax = op.getBool();
		// By-reference iteration is signalled by the presence of an operand.
		boolean assignByRef = op.getOperand() != null;
		compileHelper(ForEachIterator.class, op.getName(), arrowSyntax, assignByRef, PHPValue.class, RuntimeInterpreter.class);
		emitDup();
		emitStoreLocalVar(variableIndex);
		emitBranchIfNull(targetPC);

		//--> loop
		emitLabelForPC(-pc);
		emitLoadLocalVar(variableIndex);
		compileHelper(PHPValue.class, "FE_VALUE", ForEachIterator.class);
		if(arrowSyntax)
		{
			emitLoadLocalVar(variableIndex);
			compileHelper(PHPValue.class, "FE_KEY", ForEachIterator.class);
		}
		//<-- loop
	}

	public void compileForeachNext(Op op, int pc)
	{
		// Pops the slot opened by compileForeachInit; a true result from the advance helper jumps
		// back to the loop head, and false falls through out of the loop.
		int variableIndex = variablesForForeach.pop();
		int targetPC = pc + op.getInteger();
		emitLoadLocalVar(variableIndex);
		compileHelper(boolean.class, op.getName(), ForEachIterator.class, RuntimeInterpreter.class);
		emitBranchIfNonZero(-targetPC);
	}

	/**
	 * Nothing to emit; the iterator slot was already released by compileForeachNext.
	 */
	public void compileForeachFree() {}

	@Override
	public void compileThrow(int lineNumber)
	{
		// The thrown value and runtime go to the THROW helper.
		compileHelper(void.class, "THROW", PHPValue.class, RuntimeInterpreter.class);
	}

	public void compileTryEnter(Op op, int pc)
	{
		int start = pc;  			// start of the code protected by try block
		// Example: pc 10 with offset 5 protects 10 through 14, and handler code starts at 15.
		int end = pc + op.getInteger() - 1;    		/* end of the code protected by the try block,
		                             * the last instruction of protected block, NOT the next instruction after the protected block
		                             */
		int go = pc + op.getInteger();		// same value as catchPC of the first GO_CATCH_CLASS
		int variableIndex = variablesForTryCatchBlock.push();
		// The helper's int result is kept in this depth's try slot so that the first catch can
		// pass it back to the runtime.
		compileHelper(int.class, op.getName(), RuntimeInterpreter.class);
		emitStoreIntLocalVar(variableIndex);
		// The protected range and handler are registered only when the offset exceeds 2; the
		// handler catches ExceptionWrapper.
		if(op.getInteger() > 2)
		{
			emitTryCatchBlock(start, end, go, "com/ibm/p8/engine/core/ExceptionWrapper");
		}
		tryBlockDepth++;
	}

	public void compileCatchEnter(Op op, int pc)
	{
		NameString exceptionName = op.getOperand().name;
		boolean first = op.getBool();
		int blockEnd = pc + op.getInteger();

		// Only the first catch clause pops the try slot and converts the caught ExceptionWrapper,
		// together with the saved int, into a PHP exception value.
		if(first)
		{
			int variableIndex = variablesForTryCatchBlock.pop();
			emitLoadIntLocalVar(variableIndex);
			compileHelper(PHPValue.class, op.getName(), ExceptionWrapper.class, Integer.TYPE, RuntimeInterpreter.class);
		}
		// Every clause tests a copy, so the exception stays on the stack for the next clause when
		// INSTANCEOF fails and the jump goes to blockEnd.
		emitDup();
		compileHelper(boolean.class, "INSTANCEOF", exceptionName, PHPValue.class, RuntimeInterpreter.class);
		emitBranchIfZero(blockEnd);
	}

	public void compileTryExit(int lineNumber)
	{
		tryBlockDepth--;
	}


	/**
	 * Created on first use; holds the argument count of each call under construction, innermost on
	 * top, so calls nested in arguments track their own count.
	 */
	private Stack<Integer> argPrepStack;

	public void compilePrepareCall(Op op)
	{
		int nargs = op.getInteger();
		pushArgPrep(nargs);
		// With arguments, leaves array, array and 0 on the stack, ready for the first
		// compilePrepareArg; with none, the argument array is null.
		if(nargs > 0)
		{
			compileNewArray(op.getInteger(), PHPValue.class);
			emitDup();
			emitLoadIntConstant(0);
		}
		else emitLoadNullConstant();
	}

	private void pushArgPrep(int nargs)
	{
		if(argPrepStack == null) argPrepStack = new Stack<Integer>();
		argPrepStack.push(nargs);
	}

	private int currentArgPrep()
	{
		return argPrepStack.peek();
	}

	private void popArgPrep()
	{
		argPrepStack.pop();
	}

	/**
	 * This assumes <code>ValueArray</code> is already created and the reference to it and the index on
	 * the stack are both ready.
	 * PUSH VAL => [ValueArray, Index, Value]
	 * AArrayStore() simply sets the PHPValue "Value" to the ValueArray " ValueArray" at index "Index".
	 * [...] => [ValueArray]
	 *
	 * @param op
	 */
	public void compilePrepareArg(Op op)
	{
		compileHelper(PHPValue.class, op.getName(), PHPValue.class);
		int argIndex = op.getInteger();
		emitAArrayStore();
		argIndex++;
		// While more arguments remain, pushes the array again and the next index. Example with 2
		// arguments: after storing index 0 it pushes array and 1; after index 1 it pushes nothing,
		// leaving only the array for the call.
		if(argIndex < currentArgPrep())
		{
			emitDup();
			emitLoadIntConstant(argIndex);
		}
	}

	public void compilePrepareArgForDynamicTarget(int paramPos)
	{
		// The innermost find or new op's entry decides how the argument at paramPos is prepared;
		// the stack then holds value and entry, and paramPos is pushed as the trailing int.
		int variableIndex = variablesForCallPreparation.peek();
		emitLoadLocalVar(variableIndex);
		compileHelper(PHPValue.class, "PREPARE_ARG_DYNAMIC_TARGET", paramPos, PHPValue.class, InvocableStackEntry.class);
		int argIndex = paramPos;
		emitAArrayStore();
		argIndex++;
		if(argIndex < currentArgPrep())
		{
			emitDup();
			emitLoadIntConstant(argIndex);
		}
	}

	public void compilePrepareArgForDynamicTargetNR(int paramPos)
	{
		// Like compilePrepareArgForDynamicTarget, but the runtime is also passed, pushed before
		// the paramPos constant.
		int variableIndex = variablesForCallPreparation.peek();
		emitLoadLocalVar(variableIndex);
		compileHelper(PHPValue.class, "PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE", paramPos, PHPValue.class, InvocableStackEntry.class, RuntimeInterpreter.class);
		int argIndex = paramPos;
		emitAArrayStore();
		argIndex++;
		if(argIndex < currentArgPrep())
		{
			emitDup();
			emitLoadIntConstant(argIndex);
		}
	}

	public void compileFindStaticMethod(Op op)
	{
		// Resolves the static method from the constant name in the operand plus a stacked value,
		// stores the entry in a fresh call-preparation slot, then sets up the argument array as
		// compilePrepareCall does.
		int variableIndex = variablesForCallPreparation.push();
		compileHelper(InvocableStackEntry.class, op.getName(), op.getOperand().name, PHPValue.class, RuntimeInterpreter.class);
		emitStoreLocalVar(variableIndex);

		int nargs = op.getInteger();
		pushArgPrep(nargs);
		if(nargs > 0)
		{
			compileNewArray(op.getInteger(), PHPValue.class);
			emitDup();
			emitLoadIntConstant(0);
		}
		else emitLoadNullConstant();
	}

	public void compileFindFunction(Op op)
	{
		// Without an operand, the function name is taken from a value on the stack; otherwise the
		// constant name is passed.
		NameString functionName = op.getOperand() == null ? null : op.getOperand().name;
		int variableIndex = variablesForCallPreparation.push();

		if(op.getOperand() == null)
		{
			compileHelper(InvocableStackEntry.class, op.getName(), PHPValue.class, RuntimeInterpreter.class);
		}
		else
		{
			compileHelper(InvocableStackEntry.class, op.getName(), functionName, RuntimeInterpreter.class);
		}
		emitStoreLocalVar(variableIndex);

		int nargs = op.getInteger();
		pushArgPrep(nargs);
		if(nargs > 0)
		{
			compileNewArray(op.getInteger(), PHPValue.class);
			emitDup();
			emitLoadIntConstant(0);
		}
		else emitLoadNullConstant();
	}

	public void compileFindMethod(Op op)
	{
		// Both the object and the method name are expected on the stack.
		int variableIndex = variablesForCallPreparation.push();

		compileHelper(InvocableStackEntry.class, op.getName(), PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
		emitStoreLocalVar(variableIndex);
		int nargs = op.getInteger();
		pushArgPrep(nargs);
		if(nargs > 0)
		{
			compileNewArray(op.getInteger(), PHPValue.class);
			emitDup();
			emitLoadIntConstant(0);
		}
		else emitLoadNullConstant();
	}

	public void compileCall(Op op)
	{
		// The target is resolved once and cached in a field per function name: the field is
		// loaded, and only when it is null is GetInvocable called and its result stored. Later
		// executions skip the lookup.
		popArgPrep();
		NameString funcName = op.getOperand().invocable.getFunctionName();
		String fieldName = createInvocableField(funcName);
		emitLoadInvocable(fieldName);
		Label label = new Label();
		emitBranchIfNonNull(label);
		compileHelper(Invocable.class, "GetInvocable", funcName, RuntimeInterpreter.class);
		emitStoreInvocable(fieldName);
		emitLabel(label);
		emitLoadInvocable(fieldName);
		compileHelper(PHPValue.class, op.getName(), op.getBool(), PHPValue[].class, Invocable.class, RuntimeInterpreter.class);
	}

	public void compileInvoke(Op op)
	{
		// Releases the slot and argument count pushed by the matching find or new op, then hands
		// the argument array and stored entry to the helper.
		int variableIndex = variablesForCallPreparation.pop();
		popArgPrep();
		emitLoadLocalVar(variableIndex);
		compileHelper(PHPValue.class, op.getName(), op.getBool(), PHPValue[].class, InvocableStackEntry.class, RuntimeInterpreter.class);
	}

	public void compileArgContext(Op op, int pc)
	{
		int argIndex = op.getInteger();
		int branchTable[] = op.getOperand().branchTable;
		int variableIndex = variablesForCallPreparation.peek();
		// ARG_CONTEXT returns 0 or 1 for argument argIndex of the pending call; these select
		// pc+branchTable[0] or pc+branchTable[1], and any other value goes to pc.
		emitLoadLocalVar(variableIndex);
		emitLoadIntConstant(argIndex);
		compileHelper(int.class, "ARG_CONTEXT", InvocableStackEntry.class, int.class);
		emitTableSwitch(0, 1, pc, 	new int[]
				         { pc + branchTable[0], pc + branchTable[1] });
	}

	public void compileIndexEncaps(Op op)
	{
		// A constant index from the op is pushed when present. The write flag selects the helper
		// whose name ends in _W.
		if(op.getPhpValue() != null) emitLoadPHPValue(op.getPhpValue());
		if(op.getBool())
			compileHelper(PHPValue.class, op.getName()+"_W", PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
		else compileHelper(PHPValue.class, op.getName(), PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
	}

	public void compileObjectNew(int jumpto, int actualArgs)
	{
		// Stack trace: object, object; FIND_CTOR gives object, entry; dup and store keep the entry
		// in the slot; ifnull consumes the other copy. With no constructor, control goes to jumpto
		// with only the object left.
		int variableIndex = variablesForCallPreparation.push();
		compileHelper(PHPValue.class, "CLASS_NEW", PHPValue.class, RuntimeInterpreter.class);
		emitDup();
		compileHelper(InvocableStackEntry.class, "FIND_CTOR", PHPValue.class, RuntimeInterpreter.class);
		emitDup();
		emitStoreLocalVar(variableIndex);
		emitBranchIfNull(jumpto);
		pushArgPrep(actualArgs);
		if(actualArgs > 0)
		{
			compileNewArray(actualArgs, PHPValue.class);
			emitDup();
			emitLoadIntConstant(0);
		}
		else emitLoadNullConstant();
	}

	/**
	 * Builds a list iterator from the value on top of the stack, keeps it in a
	 * local variable and fetches the first list element from it.
	 */
	public void compileListInit(Op op)
	{
		// The iterator is built with the expected element count, kept in this depth's list slot,
		// and the first element is fetched at once; both helpers share the op's name and differ by
		// signature.
		int variableIndex = variablesForList.push();
		int listSize = op.getInteger();
		compileHelper(ListIterator.class, op.getName(), listSize, PHPValue.class, RuntimeInterpreter.class);
		emitDup();
		emitStoreLocalVar(variableIndex);
		boolean silent = op.getBool();
		compileHelper(PHPValue.class, op.getName(), silent, ListIterator.class);
	}


	public void compileListNext(Op op)
	{
		// Fetches the next element from the innermost open list iterator without releasing it.
		int variableIndex = variablesForList.peek();
		emitLoadLocalVar(variableIndex);
		boolean silent = op.getBool();
		compileHelper(PHPValue.class, op.getName(), silent, ListIterator.class);
	}

	public void compileListFree(Op op)
	{
		// The slot is always released, but the helper only runs, pushing its result, when the list
		// expression contains a reference.
		int variableIndex = variablesForList.pop();
		if(op.getBool()) // Whether the list expression contains a reference.
		{
			emitLoadLocalVar(variableIndex);
			compileHelper(PHPValue.class, op.getName(), ListIterator.class);
		}
	}

	public void compileIndexRWOpassign(Op op)
	{
		boolean keyIsStacked = op.getBool();
		// With the key stacked, dup2_x1 turns container, key, and x into a copy of the pair below
		// x before the helper consumes the top two.
		if(keyIsStacked)
		{
			emitDup2X1();
			compileHelper(PHPValue.class, op.getName(), PHPValue.class, PHPValue.class, RuntimeInterpreter.class);
		}
		else
		{
			// Without a key, a null key is added. Trace for stack a,b: a,b,null → a,null,b →
			// null,b,a,null,b → null,b,a,b,null → null,b,a,b. The helper then consumes b.
			emitLoadNullConstant();
			emitSwap();
			emitDup2X1();
			emitSwap();
			emitDrop();
			compileHelper(PHPValue.class, op.getName(), PHPValue.class, RuntimeInterpreter.class);
		}
	}

	public void compilePropertyRWOpAssign(Op op)
	{
		boolean warnOnInstanciation = op.getBool();
		// Three spill slots are reserved for this span and released at the end. Trace: object,
		// field and rhs are stored in that order from the top. Reloading field then object and
		// doing dup2 gives field,object,field,object; the helper consumes the top pair, and rhs is
		// pushed above its result.
		int objectVarNum = localVariableNum++;						// object
		emitStoreLocalVar(objectVarNum);
		int fieldVarNum = localVariableNum++; 						// field
		emitStoreLocalVar(fieldVarNum);
		int rhsVarNum = localVariableNum++; 						// rhs
		emitStoreLocalVar(rhsVarNum);
		emitLoadLocalVar(fieldVarNum);								// field
		emitLoadLocalVar(objectVarNum);								// object
		emitDup2();
		// ------------------------------- stack: object, field, object, field
		compileHelper(PHPValue.class, "PROPERTY_RW_INPLACE", warnOnInstanciation,
				PHPValue.class, PHPValue.class, RuntimeInterpreter.class); // Stack before this line: PHPValue.class, PHPValue.class
		emitLoadLocalVar(rhsVarNum);								// rhs
		localVariableNum -= 3;
	}

	public void compilePropertyRWIncDec(Op op)
	{
		boolean warnOnInstanciation = op.getBool();
		boolean returnClone = op.getInteger() != 0;
		// For stack a,b, dup2 and the helper give a,b,p, where p is the property value fetched in
		// place.
		emitDup2();
		compileHelper(PHPValue.class, "PROPERTY_RW_INPLACE", warnOnInstanciation,
				PHPValue.class, PHPValue.class, RuntimeInterpreter.class); // Stack before this line: PHPValue.class, PHPValue.class
		if(returnClone)
		{
			// Keeps a copy of the value before modification. Trace: a,b,p,p → store p → a,b,p →
			// clone c → dup_x2 gives c,a,b,c → drop → c,a,b → reload → c,a,b,p. The clone ends up
			// below the pair and the live property on top.
			emitDup();
			int resultVarNum = localVariableNum++; 						// result
			emitStoreLocalVar(resultVarNum);
			compileHelper(PHPValue.class, "CLONE", PHPValue.class);
			emitDupX2();
			emitDrop();
			emitLoadLocalVar(resultVarNum);								// result
			localVariableNum--;
		}
	}

	public void compilePropertyRWOpAssign2(Op op)
	{
		// Trace for stack a,b: a,b,a,b → a,b,p → a,b,c after CLONE → c,a,b,c after dup_x2 → c,a,b
		// after the drop.
		emitDup2();
		compileHelper(PHPValue.class, "PROPERTY_RW_INPLACE", PHPValue.class, PHPValue.class, RuntimeInterpreter.class); // Stack before this line: PHPValue.class, PHPValue.class
		compileHelper(PHPValue.class, "CLONE", PHPValue.class, RuntimeInterpreter.class);
		emitDupX2();
		emitDrop();
	}

	@Override
	protected void emitLoadPHPValue(PHPValue constantValue)
	{
		// Embeddable constants are rebuilt from a recipe; others are loaded through
		// emitLoadExternal.
		if(isPossibleToEmbed(constantValue))
		{
			EmbeddedConstantValue embedded = new EmbeddedConstantValue(PHPValue.class, createMethodCallInfo(constantValue));
			emitLoadConstant(embedded);
		}
		else emitLoadExternal(constantValue);
	}

	private boolean isPossibleToEmbed(PHPValue constantValue)
	{
		// Only strings whose byte array is longer than 65535 bytes are refused. Every other value
		// reports true and goes on to createMethodCallInfo, which throws for unsupported types.
		if (PHPValue.Types.PHPTYPE_STRING == constantValue.getType()) {
			byte[] bytes = ((PHPString)constantValue.getContent()).getByteArray();
			if (bytes!=null && bytes.length > 65535) {
				return false;
			}
		}
		return true;
	}
}
