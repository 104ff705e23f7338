/*
 * Turns one compiled PHP code body into a newly generated Java class whose single method replays
 * the body's ops as JVM bytecode. translate walks the ops in order. For each op it emits a label,
 * a line-number entry and, in debug mode, a suspend check, then dispatches on the operation
 * number, either directly or through one of the private translate...Opcode methods, all writing
 * into the same BytecodeWriter. Most ops become a call to a named runtime helper. The helper's
 * name, return type, constant arguments and parameter types are chosen from the op's name, bool,
 * string, integer or operand. After the walk the writer is closed, the class is built and loaded,
 * and one instance of it is returned.
 */
package com.ibm.p8.engine.bytecode.level1;

import com.ibm.p8.engine.bytecode.AbstractBytecode;
import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.BytecodeBuilder;
import com.ibm.p8.engine.bytecode.BytecodeSizeLimitException;
import com.ibm.p8.engine.bytecode.persist.PersistentCacheWriter;
import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.parser.gencode.CodeType;
import com.ibm.p8.engine.parser.gencode.CodeWalker;
import com.ibm.p8.engine.parser.gencode.Op;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Translates the opcodes of the compiled language (PHP) into Java bytecode.
 */
public class CodeTranslatorLevel1
{
	/**
	 * Shared by every translation; this loader, taken from the class that generated instances are
	 * cast to, is handed to each BytecodeBuilder.
	 */
	private static ClassLoader theLoader = AbstractBytecode.class.getClassLoader();

	/**
	 * Never instantiated; all behavior lives in static methods.
	 */
	private CodeTranslatorLevel1()
	{
		super();
	}

	/**
	 * Builds and instantiates the class for one code body. pc links branch offsets to the per-op
	 * labels; lineNumber and lastCheckForSuspendLine only stop line entries and suspend checks
	 * from repeating. Throws BytecodeSizeLimitException when the JVM rejects the class for size,
	 * and TranslationError for an unsupported opcode or any other build failure.
	 */
	public static AbstractBytecode translate(RuntimeInterpreter runtime, CodeType code, String className, String sourceFile, PersistentCacheWriter pcw, NameString functionName)
			throws BytecodeSizeLimitException
	{
		// CodeWalker is iterated as raw Objects, hence the cast to Op inside the loop.
		CodeWalker codeWalker = new CodeWalker(code);
		Method overridee = BytecodeWriter.OVERRIDEE;
		// The generated class extends the class declaring OVERRIDEE, so the cast to
		// AbstractBytecode after loading holds only if that class is AbstractBytecode or a
		// subclass of it.
		AsmClassWriter cw = new AsmClassWriter(className, overridee.getDeclaringClass(), null);
		String desc = cw.getDesc(overridee);
		// The emitted method copies OVERRIDEE's name, descriptor, static flag and parameter count
		// so that it overrides that method in the generated class.
		BytecodeWriter out = new BytecodeWriter(cw, 1, overridee.getName(), desc, Modifier.isStatic(overridee
				.getModifiers()), overridee.getParameterTypes().length);
		// Whether the runtime options ask for generated bytecode to be written to a file is fixed
		// here for this builder.
		BytecodeBuilder builder = new BytecodeBuilder(theLoader, runtime.getOptions().getWriteBytecodeToFile(), sourceFile, className);

		// Index of the op being translated; incremented once per op, right after its label is
		// placed.
		int pc = 0;
		// Starts at -1, so the first op gets a line-number entry unless its own line is also -1.
		int lineNumber = -1;
		// Last line that received a CheckForSuspend call; -1 lets the first line-step op of any
		// line trigger one.
		int lastCheckForSuspendLine = -1;

		for (Object opObject : codeWalker)
		{
			Op op = (Op) opObject;

			// Every op gets a label keyed by its index, so any op can be the target of a branch,
			// catch, break or throw.
			out.emitLabelForPC(pc);

			if (op.getLineNumber() != lineNumber)
			{
				lineNumber = op.getLineNumber();
				out.emitLineNumber(pc, lineNumber);
			}

			if (runtime.getDebugProvider().isDebugMode() && (op.canBeSteppedInto() || (lineNumber != lastCheckForSuspendLine && op.checkLineStep())))
			{
				/*
				 * If we are debugging and either this opcode may be stepped into,
				 * or it is on a different line, than the last opcode that was checked for suspend
				 * then we need to check whether we need to suspend the execution.
				 */
				out.compileHelper(void.class, "CheckForSuspend", lineNumber, new Class<?>[] { RuntimeInterpreter.class });
				// Recorded even when the check came from canBeSteppedInto, so a later line-step op
				// on the same line adds no second check.
				lastCheckForSuspendLine = lineNumber;
			}

			// From here on pc is the index of the following op; every pc passed to the writer
			// below, and every pc-relative target, uses this incremented value.
			pc++;
			int operation = op.getOperation();
			switch (operation)
			{
			// Groups of operation numbers go to a shared translator; every number listed in a
			// group has a case there, so that translator's own default is reached only if the two
			// lists differ.
			case -128:
			case -127:
			case -119:
			case -114:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 94:
				translateArrayOpcode(out, op);
				break;
			case -126:
			case -125:
			case -124:
			case -118:
			case -115:
			case 51:
			case 52:
			case 54:
			case 55:
			case 56:
			case 93:
			case 95:
			case 96:
			case 97:
			case 98:
			case 99:
			case 108:
			case 109:
			case 110:
			case 124:
			case 125:
				translateObjectOpcode(out, op);
				break;
			case -123:
				// In compileHelper calls the helper's return type comes first, then its name
				// (usually the op's own name), then any constants taken from the op, and last the
				// remaining parameter types.
				out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				break;
			case -122:
				out.compileCatchEnter(op, pc);
				break;
			case -121:
			case -120:
			case 1:
			case 2:
			case 3:
			case 4:
			case 79:
			case 80:
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 126:
			case 127:
				translateVariableOpcode(out, op);
				break;
			case -117:
			case -108:
			case -107:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 53:
			case 59:
				translateOperatorOpcode(out, op);
				break;
			case -116:
			case -113:
			case -112:
			case -111:
			case 45:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 111:
			case 117:
				translateCallOpcode(out, op, pc);
				break;
			case -110:
				out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class });
				break;
			case -109:
				out.emitLoadPHPValue(op.getPhpValue());
				break;
			case 0:
				out.compileReverse(op.getInteger());
				break;
			case 5:
				out.emitLoadPHPValue(op.getPhpValue());
				// The op's PHPValue constant is emitted first so that it supplies the PHPValue
				// parameter of the helper right after it.
				out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class });
				break;
			case 6:
				out.compileReturn(op);
				break;
			case 7:
			case 8:
			case 9:
				translateBranchOpcode(out, op, pc);
				break;
			case 10:
			case 11:
			case 57:
			case 58:
				translateAssignmentOpcode(out, op);
				break;
			case 18:
				out.emitSwap();
				break;
			case 46:
				out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				break;
			case 47:
				out.emitDrop();
				break;
			case 48:
				out.emitDup();
				break;
			case 49:
				out.compileBreak(op, pc);
				break;
			case 50:
				out.compileTryEnter(op, pc);
				break;
			case 60:
				out.compileForeachInit(op, pc);
				break;
			case 61:
				out.compileForeachNext(op, pc);
				break;
			case 62:
				out.compileForeachFree();
				break;
			case 63:
				// Both the op's integer and its string go in as constants; only the runtime is
				// left as a parameter.
				out.compileHelper(void.class, op.getName(), op.getInteger(), op.getString(), new Class<?>[] { RuntimeInterpreter.class });
				break;
			case 64:
				// The bool picks between two helpers: the op's name with _BEGIN or with _END
				// appended.
				if (op.getBool())
				{
					out.compileHelper(void.class, op.getName() + "_BEGIN", new Class<?>[] { RuntimeInterpreter.class });
				}
				else
				{
					out.compileHelper(void.class, op.getName() + "_END", new Class<?>[] { RuntimeInterpreter.class });
				}
				break;
			case 65:
			case 66:
				out.compileHelper(void.class, op.getName(), op.getInteger(), new Class<?>[] { RuntimeInterpreter.class });
				break;
			case 67:
				out.compileHelper(void.class, op.getName(), op.getOperand().name, new Class<?>[] { RuntimeInterpreter.class });
				break;
			case 68:
				// Without an operand the _PV helper takes two PHPValues; with one, the operand's
				// name is passed as a constant and only one PHPValue is taken.
				if (op.getOperand() == null)
				{
					out.compileHelper(PHPValue.class, op.getName() + "_PV", new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
				}
				else
				{
					out.compileHelper(PHPValue.class, op.getName() + "_PV", op.getOperand().name, new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				}
				break;
			case 69:
				// Targets are absolute op indexes: an op at index 4 with integer 3 sees pc 5 and
				// refers to the label of op 8; the operand's first branchTable entry is passed
				// along too.
				out.compileObjectNew(pc + op.getInteger(), op.getOperand().branchTable[0]);
				break;
			case 70:
				out.compileThrow(pc + op.getInteger());
				break;
			case 71:
				out.compileTryExit(pc + op.getInteger());
				break;
			case 112:
				out.compileHelper(PHPValue.class, op.getName(), op.getString(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				break;
			case 113:
				out.compileHelper(PHPValue.class, op.getName(), op.getInteger(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				break;
			case 114:
				// A null string means the name arrives as a PHPValue parameter; otherwise the
				// string is passed as a constant.
				if (op.getString() == null)
				{
					out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				}
				else
				{
					out.compileHelper(void.class, op.getName(), op.getString(), new Class<?>[] { RuntimeInterpreter.class });
				}
				break;
			case 115:
				out.compileIndexEncaps(op);
				break;
			case 116:
				out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				break;
			case 118:
				out.compileListInit(op);
				break;
			case 119:
				out.compileListNext(op);
				break;
			case 120:
				out.compileListFree(op);
				break;
			case 121:
				out.compileHelper(PHPValue.class, op.getName(), op.getString(), new Class<?>[] { RuntimeInterpreter.class });
				break;
			// True calls the helper with a PHPValue parameter; false calls the same-named helper
			// with no parameter list at all.
			case 122:
				if (op.getBool())
				{
					out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				}
				else
				{
					out.compileHelper(void.class, op.getName());
				}
				break;
			// Unlike most cases the helper names are fixed here, not taken from the op.
			case 123:
				if (op.getBool())
				{
					out.compileHelper(void.class, "TICK_PUSH", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				}
				else
				{
					out.compileHelper(void.class, "TICK_POP", new Class<?>[] { RuntimeInterpreter.class });
				}
				break;
			// Any operation number not listed above stops translation of the whole body.
			default:
				throw new TranslationError("unsupported opcode: " + op);
			}
			// Tick runs after the op's own code, so it sees that op's effects.
			if (op.isTick())
			{
				out.compileHelper(void.class, "Tick", new Class<?>[] { RuntimeInterpreter.class });
			}
		}
		// Closing finishes the method before the class writer is handed to buildClass.
		out.close();

		try
		{
			// The persistent cache writer goes along with the class writer; a null result is
			// treated as failure.
			Class<?> clazz = builder.buildClass(cw, pcw);
			if (clazz != null)
			{
				// Uses the generated class's no-argument constructor; any exception from it is
				// wrapped by the Throwable handler below.
				AbstractBytecode bytecode = (AbstractBytecode) clazz.newInstance();
				return bytecode;
			}
			// Thrown inside the try, so the Throwable handler below catches it, dumps the bytecode
			// and wraps it in a second TranslationError.
			throw new TranslationError("failed to create a class");
		}
		catch (ClassFormatError e)
		{
			// A JVM size-limit message becomes BytecodeSizeLimitException, which leaves this
			// method directly because a throw from one catch block is not caught by a sibling
			// catch. Any other ClassFormatError dumps the bytecode and becomes TranslationError.
			String message = e.getMessage();
			// These messages indicate that the generated class exceeds JVM size limits
			if (message.contains("bytecode array size > 65535")
					|| message.contains("bytecode array size > 200000")
					|| message.contains("Invalid method Code length")
					|| message.contains("constant pool index out of range") || message.contains("Invalid constant pool index")
					|| message.contains("name must be a UTF8 string")) { throw new BytecodeSizeLimitException(e); }
			// Unexpected bytecode
			builder.writeBytecodeToFile(cw);
			throw new TranslationError("Unexpected bytecode generated.", e);
		}
		catch (Throwable e)
		{
			// Unexpected bytecode generated.
			builder.writeBytecodeToFile(cw);
			// Every other failure, including the null-class case above, has its bytecode written
			// out by the builder before the cause is wrapped.
			throw new TranslationError("Unexpected bytecode generated.", e);
		}

	}

	/**
	 * Most of these ops pass the op's string as a constant name. Some accept a null string and
	 * then take the name from a PHPValue parameter, and a bool picks between EMPTY_ and ISSET_
	 * helpers.
	 */
	private static void translateVariableOpcode(BytecodeWriter out, Op op)
	{
		switch (op.getOperation())
		{
		case -121:
		case -120:
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 126:
		case 127:
			out.compileHelper(PHPValue.class, op.getName(), op.getString(), new Class<?>[] { RuntimeInterpreter.class });
			break;
		// Four outcomes: the bool picks EMPTY_LOCAL or ISSET_LOCAL, and a null string makes the
		// name a PHPValue parameter; bool false with a string present gives ISSET_LOCAL with that
		// string as a constant.
		case 1:
			if (op.getString() == null)
			{
				if (op.getBool())
				{
					out.compileHelper(PHPValue.class, "EMPTY_LOCAL", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				}
				else
				{
					out.compileHelper(PHPValue.class, "ISSET_LOCAL", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
				}
			}
			else
			{
				if (op.getBool())
				{
					out.compileHelper(PHPValue.class, "EMPTY_LOCAL", op.getString(), new Class<?>[] { RuntimeInterpreter.class });
				}
				else
				{
					out.compileHelper(PHPValue.class, "ISSET_LOCAL", op.getString(), new Class<?>[] { RuntimeInterpreter.class });
				}
			}
			break;
		case 2:
		case 4:
			if (op.getString() == null)
			{
				out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(void.class, op.getName(), op.getString(), new Class<?>[] { RuntimeInterpreter.class });
			}
			break;
		// Only the constant-name form exists here; the bool picks EMPTY_GLOBAL or ISSET_GLOBAL.
		case 3:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, "EMPTY_GLOBAL", op.getString(), new Class<?>[] { RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, "ISSET_GLOBAL", op.getString(), new Class<?>[] { RuntimeInterpreter.class });
			}
			break;
		case 79:
		case 80:
			out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class});
			break;
		default:
			throw new TranslationError("unsupported variable opcode: " + op);
		}
	}

	/**
	 * Receives the already-incremented pc together with the op's integer and leaves target
	 * arithmetic to BytecodeWriter; 7 branches unconditionally, 8 and 9 on a true or false test.
	 */
	private static void translateBranchOpcode(BytecodeWriter out, Op op, int pc)
	{
		switch (op.getOperation())
		{
		case 7:
			out.compileBranch(pc, op.getInteger());
			break;
		case 8:
			out.compileBranchIfTrue(pc, op.getInteger());
			break;
		case 9:
			out.compileBranchIfFalse(pc, op.getInteger());
			break;
		default:
			throw new TranslationError("unsupported branch opcode: " + op);
		}
	}

	/**
	 * Two steps whose order matters. First a String name is produced, then the assignment helper
	 * runs with a PHPValue, that String and the runtime as parameters, so the name must be emitted
	 * just before the call.
	 */
	private static void translateAssignmentOpcode(BytecodeWriter out, Op op)
	{
		// A null string means the name is computed by INTERNED_STRING from a PHPValue; otherwise
		// the string is emitted as a constant.
		if (op.getString() == null)
		{
			out.compileHelper(String.class, "INTERNED_STRING", new Class<?>[] { PHPValue.class });
		}
		else
		{
			out.compilePassStringConstant(op.getString());
		}

		// With bool set the helper gets a _RETURN suffix and returns a PHPValue instead of void.
		String helper = op.getName();
		Class<?> returnType = void.class;
		if (op.getBool())
		{
			helper += "_RETURN";
			returnType = PHPValue.class;
		}
		out.compileHelper(returnType, helper, new Class<?>[] { PHPValue.class, String.class, RuntimeInterpreter.class });
	}

	/**
	 * Helpers over two PHPValues choose between the op's name and its _INPLACE form, one-PHPValue
	 * helpers are called as is, and four cases build their result from INC, DEC, CLONE and stack
	 * shuffles.
	 */
	private static void translateOperatorOpcode(BytecodeWriter out, Op op)
	{
		switch (op.getOperation())
		{
		// compileMultiConcat emits this op entirely from the op's own data.
		case -117:
			out.compileMultiConcat(op);
			break;
		case -108:
		case -107:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 30:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 39:
		case 40:
		case 41:
			// The bool picks the _INPLACE variant; both variants take two PHPValues and return
			// one.
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, op.getName() + "_INPLACE", new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 31:
		case 42:
		case 53:
		case 59:
			out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			break;
		// With bool set the value is duplicated, INC updates one copy and CLONE copies the updated
		// value, so what remains is a clone taken after the increment.
		case 38:
			if (op.getBool())
			{
				out.emitDup();
				out.compileHelper(void.class, "INC", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class});
				out.compileHelper(PHPValue.class, "CLONE", new Class<?>[] { PHPValue.class});
			}
			else
			{
				out.compileHelper(void.class, "INC", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class});
			}
			break;
		// Same shape as the case above, with DEC in place of INC.
		case 37:
			if (op.getBool())
			{
				out.emitDup();
				out.compileHelper(void.class, "DEC", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class});
				out.compileHelper(PHPValue.class, "CLONE", new Class<?>[] { PHPValue.class});
			}
			else
			{
				out.compileHelper(void.class, "DEC", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class});
			}
			break;
		// With bool set the copy is cloned before INC, then swapped so that INC gets the original;
		// the clone of the value from before the increment remains. Without bool this matches the
		// plain INC case.
		case 44:
			if (op.getBool())
			{
				out.emitDup();
				out.compileHelper(PHPValue.class, "CLONE", new Class<?>[] { PHPValue.class});
				out.emitSwap();
			}
			out.compileHelper(void.class, "INC", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class});
			break;
		// Mirror of the case above, using DEC.
		case 43:
			if (op.getBool())
			{
				out.emitDup();
				out.compileHelper(PHPValue.class, "CLONE", new Class<?>[] { PHPValue.class});
				out.emitSwap();
			}
			out.compileHelper(void.class, "DEC", new Class<?>[] { PHPValue.class, RuntimeInterpreter.class});
			break;
		default:
			throw new TranslationError("unsupported operator opcode: " + op);
		}
	}

	/**
	 * Call ops map one-to-one onto BytecodeWriter methods. Only compileArgContext needs the
	 * incremented pc, and both dynamic-target methods get just the op's integer.
	 */
	private static void translateCallOpcode(BytecodeWriter out, Op op, int pc)
	{
		switch (op.getOperation())
		{
		case 45:
			out.compileCall(op);
			break;
		case -113:
			out.compilePrepareCall(op);
			break;
		case -112:
		case -111:
		case 72:
			out.compilePrepareArg(op);
			break;
		case 77:
			out.compileArgContext(op, pc);
			break;
		case 78:
			out.compilePrepareArgForDynamicTarget(op.getInteger());
			break;
		case -116:
			out.compilePrepareArgForDynamicTargetNR(op.getInteger());
			break;
		case 111:
			out.compileFindStaticMethod(op);
			break;
		case 75:
			out.compileFindMethod(op);
			break;
		case 73:
			out.compileFindFunction(op);
			break;
		case 74:
		case 76:
		case 117:
			out.compileInvoke(op);
			break;
		default:
			throw new TranslationError("unsupported call opcode: " + op);
		}
	}

	/**
	 * The bool usually selects a variant here: EMPTY_INDEX instead of the op's own helper, _REF or
	 * _VAL, a _RETURN form returning a PHPValue instead of void, or, for 87 and 88, an overload
	 * with an extra PHPValue.
	 */
	private static void translateArrayOpcode(BytecodeWriter out, Op op)
	{
		switch (op.getOperation())
		{
		case 92:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, "EMPTY_INDEX", new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		// This case and the next differ only in parameter count: two PHPValues versus three.
		case -128:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, op.getName() + "_REF", new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, op.getName() + "_VAL", new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		case -127:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, op.getName() + "_REF", new Class<?>[] { PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, op.getName() + "_VAL", new Class<?>[] { PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		case -119:
		case 86:
		case 89:
		case 90:
			out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			break;
		case 82:
		case 83:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class<?>[] { PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		case 84:
		case 85:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		// The helper takes no parameter types at all and returns a PHPValue.
		case 81:
			out.compileHelper(PHPValue.class, op.getName());
			break;
		case 87:
		case 88:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, op.getName(),
						new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		case 94:
			out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class });
			break;
		case 91:
			out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			break;
		// compileIndexRWOpassign emits this op's code from the op alone.
		case -114:
			out.compileIndexRWOpassign(op);
			break;
		default:
			throw new TranslationError("unsupported array opcode: " + op);
		}
	}

	/**
	 * Many of these ops pass the operand's name as a constant. The bool selects a _RETURN form, an
	 * EMPTY_ or ISSET_ helper, or whether the helper's result is kept.
	 */
	private static void translateObjectOpcode(BytecodeWriter out, Op op)
	{
		switch (op.getOperation())
		{
		// A null string takes the name from a second PHPValue parameter; otherwise the string is a
		// constant and one PHPValue fewer is taken.
		case -118:
		case 99:
			if (op.getString() == null)
			{
				out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, op.getName(), op.getString(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		// The operand name and the bool both go in as constants instead of choosing between
		// helpers.
		case 93:
			out.compileHelper(PHPValue.class, op.getName(), op.getOperand().name, op.getBool(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			break;
		case 125:
			out.compileHelper(PHPValue.class, op.getName(), op.getBool(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			break;
		case 98:
			out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			break;
		case 108:
		case 124:
			out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			break;
		case 54:
			out.compileHelper(void.class, op.getName(), op.getString(), new Class<?>[] { RuntimeInterpreter.class });
			break;
		case 51:
			out.compileHelper(void.class, op.getName(), op.getOperand().name, new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			break;
		case 52:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, "EMPTY_STATIC_PROPERTY", op.getOperand().name, new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, "ISSET_STATIC_PROPERTY", op.getOperand().name, new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		// The helper always returns a PHPValue; with bool false the result is dropped at once,
		// leaving the stack as a void helper would.
		case 55:
			out.compileHelper(PHPValue.class, op.getName(), op.getOperand().name, new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			if (!op.getBool())
			{
				out.emitDrop();
			}
			break;
		case 56:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, op.getName() + "_RETURN", op.getOperand().name, new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(void.class, op.getName(), op.getOperand().name, new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		case -124:
		case -115:
		case 96:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, op.getName() + "_RETURN", new Class<?>[] { PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(void.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		// As above: a returning helper whose result is discarded when bool is false.
		case 95:
			out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			if (!op.getBool())
			{
				out.emitDrop();
			}
			break;
		// The bool picks EMPTY_PROPERTY or ISSET_PROPERTY, both over two PHPValues.
		case 97:
			if (op.getBool())
			{
				out.compileHelper(PHPValue.class, "EMPTY_PROPERTY", new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			else
			{
				out.compileHelper(PHPValue.class, "ISSET_PROPERTY", new Class<?>[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class });
			}
			break;
		case -125:
			out.compilePropertyRWOpAssign(op);
			break;
		case 109:
			out.compileHelper(PHPValue.class, op.getName(), new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			break;
		case 110:
			out.compileHelper(PHPValue.class, op.getName(), op.getOperand().name, new Class<?>[] { PHPValue.class, RuntimeInterpreter.class });
			break;
		// compilePropertyRWIncDec, like compilePropertyRWOpAssign, emits the whole sequence from
		// the op itself.
		case -126:
			out.compilePropertyRWIncDec(op);
			break;
		default:
			throw new TranslationError("unsupported object opcode: " + op);
		}

	}

}
