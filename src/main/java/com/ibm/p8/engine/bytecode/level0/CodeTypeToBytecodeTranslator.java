/*
 * Turns a parsed CodeType opcode stream into a loaded JVM class whose one generated method
 * overrides VirtualBytecodeWriter.OVERRIDEE, and separately plans the constant-pool entries such
 * code will use. translate walks the ops once through a CodeWalker. For each op it places a label
 * at the op's index, records line changes, optionally inserts a debugger suspend check, and then
 * either calls the VirtualBytecodeWriter directly or routes the op through a family helper that
 * maps the opcode to a named delegation. When the walk ends, the writer is closed, BytecodeBuilder
 * builds the class, and one instance is returned. reserveUsedMethods makes its own pass over a
 * CodeWalker, reserving a method slot per opcode value, constant-factory slots and effective
 * string and double constants, then packs the effective-constant range into an int slot.
 */
package com.ibm.p8.engine.bytecode.level0;

import com.ibm.p8.engine.bytecode.AbstractBytecode;
import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.BytecodeBuilder;
import com.ibm.p8.engine.bytecode.BytecodeSizeLimitException;
import com.ibm.p8.engine.bytecode.CachingError;
import com.ibm.p8.engine.bytecode.ConstantPoolReservation;
import com.ibm.p8.engine.bytecode.PersistentCacheWriter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.parser.gencode.CodeType;
import com.ibm.p8.engine.parser.gencode.CodeWalker;
import com.ibm.p8.engine.parser.gencode.ForEachParams;
import com.ibm.p8.engine.parser.gencode.Op;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.logging.Logger;

public class CodeTypeToBytecodeTranslator {

	/**
	 * Used only to record a CachingError from class building, and only when DEBUG logging is
	 * enabled.
	 */
	private static final Logger LOGGER =
			P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	/**
	 * Static and shared by every translate call: each BytecodeBuilder created there receives this
	 * loader, the one that loaded AbstractBytecode.
	 */
	private static ClassLoader theLoader =
			AbstractBytecode.class.getClassLoader();

	/**
	 * Translate CodeType to bytecode
	 */
	public static AbstractBytecode translate(RuntimeInterpreter runtime,
			CodeType code, String className, String sourceFile,
			PersistentCacheWriter pcw, NameString functionName)
			throws BytecodeSizeLimitException {
		// Iterates the ops of code in order; translate makes exactly one pass over it, so each op
		// is emitted once and its position is tracked by pc.
		CodeWalker codeWalker = new CodeWalker(code);
		// The reflective method taken as the template: its declaring class becomes the superclass
		// handed to AsmClassWriter, and its name, descriptor, static modifier and parameter count
		// shape the single method the writer produces.
		Method overridee = VirtualBytecodeWriter.OVERRIDEE;

		// create class bytecode writing utility
		AsmClassWriter cw =
				new AsmClassWriter(className, overridee.getDeclaringClass(),
						null);
		// The JVM descriptor of the overridden method is derived by the class writer from the
		// reflective Method, so the generated method's signature follows OVERRIDEE exactly.
		String desc = cw.getDesc(overridee);

		// create method writer to write one public method
		VirtualBytecodeWriter out =
				new VirtualBytecodeWriter(cw, 1,
						overridee.getName(), desc,
						Modifier.isStatic(overridee.getModifiers()),
						overridee.getParameterTypes().length);

		// Created up front but used only after every op has been emitted and the method writer
		// closed; the runtime option decides whether the built bytecode is also written to a file.
		BytecodeBuilder builder =
				new BytecodeBuilder(theLoader, runtime.getOptions()
						.getWriteBytecodeToFile(), sourceFile, className);

		// Index of the op being translated when its label is placed; after the increment below it
		// holds the index of the following op, which is the base every relative target is added
		// to.
		int pc = 0;
		// Starts at -1 so the first op always triggers emitLineNumber unless that op itself
		// reports line -1; afterwards a line entry is emitted only when the line actually changes.
		int lineNumber = -1;
		// Remembers the line that last got a checkForSuspend call, so a run of line-step ops on
		// one line produces just one check.
		int lastCheckForSuspendLine = -1;
		/* walk through opcodes and emit corresponding bytecode */
		for (Op op : codeWalker) {
			// Every op gets a label at its own index before anything else is emitted, including
			// ops that emit no code, so any branch, try or foreach target index has a label to
			// resolve to.
			out.emitLabelForPC(pc);
			if (op.getLineNumber() != lineNumber) {
				lineNumber = op.getLineNumber();
				out.emitLineNumber(pc, lineNumber);
			}

			// The debug decision is made while translating, so a class built outside debug mode
			// contains no suspend checks even if debugging is enabled later.
			if (runtime.getDebugProvider().isDebugMode()) {
				if (op.canBeSteppedInto()
						|| (((lineNumber != lastCheckForSuspendLine) && op
								.checkLineStep()))) {
					out.compileDelegationWithInteger("checkForSuspend", lineNumber);
					lastCheckForSuspendLine = lineNumber;
				}
			}
			// Incremented before dispatch, so handlers below see the index of the next op. For
			// example, a foreachInit at index 3 with integer 5 sees pc 4 and targets op 9.
			pc++;
			// Opcodes are grouped into families: several go to a helper that maps each value to a
			// named delegation, the rest call the writer directly. A value not listed throws
			// TranslationError and the partly written class is abandoned.
			switch (op.getOperation()) {

				case 57:// assignGlobalRef (varname)
				case 58:// assignGlobalValue (varname, boolCheckErrors)
				case 10:// assignLocalRef (varName, boolCheckErrors)
				case 11:// assignLocalValue (varName, boolCheckErrors)
					translateAssignmentOpcode(out, op);
					break;
				case 19: // add
				case 30: // bitwiseAnd
				case 32: // bitwiseOr
				case 33: // bitwiseShiftLeft
				case 34: // bitwiseShiftRight
				case 35: // bitwiseXOr
				case 23: // divide
				case 22: // multiply
				case 44: // postinc
				case 43: // postdec
				case 37: // predec
				case 38: // preinc
				case 21: // remainder
				case 20: // subtract
				case 53: // logicalNot
				case 39: // logicalAnd
				case 40: // logicalOr
				case 41: // logicalXOr
				case -107: // compareGreaterThan
				case -108: // compareGreaterThanOrEqual
				case 12: // compareLessThan
				case 13: // compareLessThanOrEqual
				case 15: // compareEqual
				case 17: // compareNotIndentical
				case 14: // compareIdentical
				case 16: // compareNotEqual
				case 24: // arrayCast
				case 25: // boolCast
				case 26: // doubleCast
				case 27: // intCast
				case 28: // objectCast
				case 29: // stringCast
				case 36: // concatenate (boolCheckErrors)
				case -117: // multiConcat
				case 31: // bitwiseNot
				case 42: // negateValue
				case 59: // unaryPlus
					translateOperatorOpcode(out, op);
					break;
				case 49: // break (int countToBreakAt)
					// Passes the break count from the op and the index of the op after the break
					// as separate arguments.
					out.compileBreak(op.getInteger(), pc);
					break;
				case 45:// call (Operand, boolCheckErrors, int argcount)
				case -110:// prepNewByRef ()
				case -112:// prepareArgByReference ()
				case -111:// prepareArgPreferReference ()
				case 72: // prepareArgByValue
				case 78: // prepareArgForDynamicTarget
				case -116: // prepareArgForDynamicTargetNR
				case 73:// findFunction (String)
				case 74:// invokeFunction (int, boolcheckErrors)
				case 75:// findMethod ()
				case 76:// invokeMethod (int, boolcheckErrors)
				case 111:// findStaticMethod (String)
				case 117:// invokeStaticMethod (int, bool)
				case 77:// argContext (int, ArgContext[])
					// The call family is the only helper that receives pc, which argContext needs
					// together with its operand's branch table.
					translateCallOpcode(out, op, pc);
					break;
				case -122: // catchEnter
					// Target is relative to the following op; a missing operand passes a null name
					// rather than failing, and the op's boolean is forwarded unchanged.
					out.compileCatchEnter(pc + op.getInteger(), op
							.getOperand() == null ? null : op.getOperand().name,
							op.getBool());
					break;
				// Emits nothing, but the label and line number above were already placed for this
				// index, so branches to it still resolve.
				case -113:
					/* no code emitted */
					break;
				case 67: // checkClass
					out.compileCheckClass(op.getOperand().name);
					break;
				case 65: // declareFunction (int)
					out.compileDeclareFunction(op.getInteger());
					break;
				case 66: // declareClass (int)
					out.compileDeclareClass(op.getInteger());
					break;
				case -128:// arrayAppend (boolCheckErrors)
				case -127:// arrayInsert (boolCheckErrors)
				case 84:// arrayAssignRef (boolCheckErrors)
				case 85:// arrayAssignVal (boolCheckErrors)
				case 86:// indexR ()
				case 87:// indexW (boolCheckErrors)
				case 88:// indexRW (boolCheckErrors)
				case 89:// indexU ()
				case 90:// indexI ()
				case 91:// unsetIndex ()
				case 92:// issetIndex (boolCheckExists)
				case -119:// indexFE ()
				case -114:// indexRWAssign (boolCheckExists)
				case 82:// assignIndexRef (boolCheckErrors)
				case 83:// assignIndexVal (boolCheckErrors)
				case 94:// arrayInitCheck ()
				case 81:// newArray
					translateArrayOpcode(out, op);
					break;
				// Global variables
				case 107:// loadGlobalVarI
				case 104:// loadGlobalVarR
				case 106:// loadGlobalVarRW
				case 127:// loadGlobalVarU
				case 105:// loadGlobalVarW
					// Global loads and the local variable group below both go to
					// translateVariableOpcode, whose own switch must list every value routed here
					// or it throws.
					translateVariableOpcode(out, op);
					break;
				// Local variables
				case 103:// loadLocalVarI
				case 100:// loadLocalVarR
				case 102:// loadLocalVarRW
				case 126:// loadLocalVarU
				case 101:// loadLocalVarW
				case -120:// loadLocalVarFE
				case -121:// loadGlobalVarFE
				case 1:// isSetLocalVar
				case 3:// isSetGlobalVar
				case 2:// unsetLocalVar
				case 4:// unsetGlobalVar
				case 79:// loadLocalVarIndirect
				case 80:// loadLocalVarIndirectW
					translateVariableOpcode(out, op);
					break;
				case 114:// makeGlobal (String)
					out.compileDelegationWithString("makeGlobal", op
							.getString());
					break;
				case 121:// fetchConstant (String)
					out.compileDelegationWithString("fetchConstant", op
							.getString());
					break;
				case 46: // echo ()
					out.compileEcho();
					break;
				case 7: // branch (PC)
				case 8: // branchIfTrue (PC)
				case 9: // branchIfFalse (PC)
					// The branch helper gets pc, the next op's index, and forwards it with the
					// op's integer untouched.
					translateBranchOpcode(out, op, pc);
					break;
				/* Stack */
				case 18: // swap, no args
					out.compileDelegation("swap");
					break;
				case 48: // dup, no args
					out.compileDup();
					break;
				case 5: // push (PHPValue)
					out.compilePushConstant(op.getPhpValue());
					break;
				case 47: // drop, no args
					out.compileDrop();
					break;
				case -109:// pushTempConst
					out.compilePushTempConstant(op.getPhpValue());
					break;
				case 0: // reverse (int)
					out.compileDelegationWithInteger("reverse", op.getInteger());
					break;
				/* Array functions */
				case 60: // foreachInit (boolValue, hasKey, PC)
					// The key flag is derived from whether the op carries an operand, not from a
					// separate field; the op's boolean is the first ForEachParams argument.
					ForEachParams fe =
							new ForEachParams(op.getBool(),
									op.getOperand() != null);
					// End target is computed here as next index plus the op's integer, unlike the
					// branch ops, whose offsets are passed raw.
					out.compileForeachInit(fe, pc + op.getInteger());
					break;
				case 61: // foreachNext (PC)
					out.compileForeachNext(pc + op.getInteger());
					break;
				case 62: // foreachFree, no-args
					out.compileForeachFree();
					break;
				case 118: // listInit (int, boolCheckErrors)
					out.compileListInit(op.getInteger(), op.getBool());
					break;
				case 119:// listNext (boolCheckErrors)
					out.compileListNext(op.getBool());
					break;
				case 120:// listFree (boolCheckErrors)
					out.compileListFree(op.getBool());
					break;
				/* Error handling */
				case 63: // raiseExecError (level, mssg)
					out.compileRaiseExecError(op.getInteger(), op.getString());
					break;
				case 64:// silence (boolCheckErrors)
					out.compileSilence(op.getBool());
					break;
				case 50: // tryEnter
					// Given tryEnter at index 10 with integer 6, pc is 11 and the writer receives
					// 11, 16 and 17: the first covered op, the last one before the target, and the
					// target itself.
					out.compileTryEnter(pc, pc + op.getInteger() - 1, pc + op.getInteger());
					break;
				case 71: // tryExit (PC)
					// Like throw and objectNew below, the target is the next op's index plus the
					// op's integer.
					out.compileTryExit(pc + op.getInteger());
					break;
				case 70: // throw
					out.compileThrow(pc + op.getInteger());
					break;
				/* Object Access */
				case 69: // objectNew
					out.compileObjectNew(pc + op.getInteger());
					break;
				case 68:// instanceOf (String)
					// A missing operand passes a null class name to the writer instead of
					// throwing.
					out.compileInstanceOf(op.getOperand() == null ? null : op
							.getOperand().name);
					break;
				case 99:// propertyR (propname)
				case 125:// propertyRW (boolcheckerrors)
				case 108: // propertyU, no-arg
				case 93: // staticProperty (Operand, boolcheckexists)
				case 109:// objectInitCheck
				case 98:// unsetProperty ()
				case 51:// unsetStaticPropertyError (Operand)
				case 97:// issetProperty (boolCheckerrors)
				case 52:// issetStaticProperty (Operand, boolCheckerrors)
				case -126: // propertyRWIncdec (boolCheckErrors, int)
				case 124: // propertyI
				case -125: // propertyRWAssign (boolCheckErrors)
				case -124: // assignPropertyVal2 (boolCheckErrors)
				case -118:// propertyFE (String)
				case -115: // assignIndexedPropertyVal (boolCheckErrors)
				case 54:// loadStatic (String)
				case 55:// assignStaticPropertyRef (Operand, boolCheckErrors)
				case 56:// assignStaticPropertyVal (Operand, boolCheckErrors)
				case 95:// assignPropertyRef (boolCheckErrors)
				case 96:// assignPropertyVal (boolCheckErrors)
				case 110:// classConstant (Operand)
					translateObjectOpcode(out, op);
					break;
				case 115:// indexEncaps (str, isOrd)
					out.compileIndexEncaps(op.getPhpValue(), op.getBool());
					break;
				case 6: // return (boolByRef)
					out.compileReturn(op.getBool());
					break;
				case -123:// returnByRefCheck ()
					out.compileDelegation("returnByRefCheck");
					break;
				case 112:// eval
					out.compileEval(op.getString());
					break;
				case 113:// include (type)
					out.compileDelegationWithInteger("include", op.getInteger());
					break;
				case 116:// classClone ()
					out.compileDelegation("classClone");
					break;
				case 122: // exit (boolean)
					out.compileDelegationWithBoolean("exit", op
							.getBool());
					break;
				case 123:// ticker
					out.compileTicker(op.getBool());
					break;
				default:
					throw new TranslationError("unsupported opcode: " + op);
			}
		}
		// Must precede buildClass: the method writer is finished before the class bytes are taken
		// from cw.
		out.close();

		Class<?> clazz = null;
		// The inner try handles only CachingError from building; the outer one turns class-format
		// problems and any other failure, including the TranslationError thrown just below, into
		// the two exceptions translate can raise.
		try {
			try {
				clazz = builder.buildClass(cw, pcw);
			} catch (CachingError e) {
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					// The message array is built only when DEBUG is loggable; "1561" is the log
					// message key and the error text its single insert.
					Object[] inserts = { e.getMessage() };
					LOGGER.log(SAPILevel.DEBUG, "1561", inserts);
				}
			}
			// This TranslationError is caught by the Throwable clause of the enclosing try and
			// reaches the caller wrapped as "Unexpected bytecode generated.".
			if (clazz == null)
				throw new TranslationError("failed to create a class");

			// One instance is created reflectively through the no-argument constructor and
			// returned; a failing constructor or cast also ends up wrapped by the Throwable
			// clause.
			AbstractBytecode bytecode = (AbstractBytecode) clazz.newInstance();
			return bytecode;
		} catch (ClassFormatError e) {
			String message = e.getMessage();
			// Class-format messages that report code length or constant-pool limits become the
			// checked BytecodeSizeLimitException; any other class-format error becomes
			// TranslationError with the original as cause.
			if (message.contains("bytecode array size > 65535")
					|| message.contains("bytecode array size > 200000")
					|| message.contains("Invalid method Code length")
					|| message.contains("constant pool index out of range")
					|| message.contains("Invalid constant pool index")
					|| message.contains("name must be a UTF8 string")) {
				throw new BytecodeSizeLimitException(e);
			}
			throw new TranslationError("Unexpected bytecode generated.", e);
		} catch (Throwable e) {
			throw new TranslationError("Unexpected bytecode generated.", e);
		}
	}

	/**
	 * Maps each load, isset and unset variable opcode to the VirtualOpcodes operation of the same
	 * name; most pass the op's string, and an unlisted value throws TranslationError.
	 */
	private static void translateVariableOpcode(VirtualBytecodeWriter out,
			Op op) {
		switch (op.getOperation()) {
			case 107:
				out.compileDelegationWithString("loadGlobalVarI", op
						.getString());
				break;
			case 103:
				out.compileDelegationWithString("loadLocalVarI", op
						.getString());
				break;
			case 102:
				out.compileDelegationWithString("loadLocalVarRW", op
						.getString());
				break;
			case 101:
				out.compileDelegationWithString("loadLocalVarW", op
						.getString());
				break;
			case 126:
				out.compileDelegationWithString("loadLocalVarU", op
						.getString());
				break;
			case 127:
				out.compileDelegationWithString("loadGlobalVarU", op
						.getString());
				break;
			case 105:
				out.compileDelegationWithString("loadGlobalVarW", op
						.getString());
				break;
			case 100:
				out.compileDelegationWithString("loadLocalVarR", op
						.getString());
				break;
			case 104:
				out.compileDelegationWithString("loadGlobalVarR", op
						.getString());
				break;
			case 106:
				out.compileDelegationWithString("loadGlobalVarRW", op
						.getString());
				break;
			case 79:
				// The two indirect loads pass no argument at all, unlike the direct loads that
				// pass the op's string.
				out.compileDelegation("loadLocalVarIndirect");
				break;
			case 80:
				out.compileDelegation("loadLocalVarIndirectW");
				break;
			case 1:
				// The isset variants are the only ones here that also forward the op's boolean
				// together with the string.
				out.compileDelegationWithStringBoolean("isSetLocalVar", op
						.getString(), op.getBool());
				break;
			case 3:
				out.compileDelegationWithStringBoolean("isSetGlobalVar", op
						.getString(), op.getBool());
				break;
			case -120:
				out.compileDelegationWithString("loadLocalVarFE", op
						.getString());
				break;
			case -121:
				out.compileDelegationWithString("loadGlobalVarFE", op
						.getString());
				break;
			case 2:
				out.compileDelegationWithString("unsetLocalVar", op
						.getString());
				break;
			case 4:
				out.compileDelegationWithString("unsetGlobalVar", op
						.getString());
				break;
			default:
				throw new TranslationError(
						"unsupported variable opcode: " + op);
		}
	}

	/**
	 * pc is the index of the op after the branch; both it and the op's raw integer go to the
	 * writer, which resolves the actual target.
	 */
	private static void translateBranchOpcode(VirtualBytecodeWriter out,
			Op op, int pc) {
		switch (op.getOperation()) {
			case 7: // branch (PC)
				out.compileBranch(pc, op.getInteger());
				break;
			case 8: // branchIfTrue (PC)
				out.compileBranchIfTrue(pc, op.getInteger());
				break;
			case 9: // branchIfFalse (PC)
				out.compileBranchIfFalse(pc, op.getInteger());
				break;
			default:
				throw new TranslationError("unsupported branch opcode: " + op);
		}
	}

	/**
	 * The parameter named builder is the same method writer called out elsewhere. The three value
	 * assignments forward the name and the op's boolean; assignGlobalRef forwards only the name.
	 */
	private static void translateAssignmentOpcode(VirtualBytecodeWriter builder,
			Op op) {
		switch (op.getOperation()) {
			case 10:// assignLocalRef (varName, boolCheckErrors)
				builder.compileDelegationWithStringBoolean("assignLocalRef", op
						.getString(), op.getBool());
				break;
			case 11:// assignLocalValue (varName, boolCheckErrors)
				builder.compileDelegationWithStringBoolean("assignLocalValue", op
						.getString(), op.getBool());
				break;
			case 58:// assignGlobalValue (varname, boolCheckErrors)
				builder.compileDelegationWithStringBoolean("assignGlobalValue", op
						.getString(), op.getBool());
				break;
			case 57: // assignGlobalRef (varname)
				builder.compileDelegationWithString("assignGlobalRef", op
						.getString());
				break;
			default:
				throw new TranslationError(
						"unsupported assignment opcode: " + op);
		}
	}

	/**
	 * Maps arithmetic, bitwise, logical, comparison, cast, increment and unary opcodes to named
	 * delegations; binary arithmetic, bitwise, concatenate and the increment and decrement forms
	 * forward the op's boolean, the rest pass nothing.
	 */
	private static void translateOperatorOpcode(VirtualBytecodeWriter out,
			Op op) {
		switch (op.getOperation()) {
			case 19: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("add", op.getBool());
				break;
			case 30: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("bitwiseAnd", op.getBool());
				break;
			case 32: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("bitwiseOr", op.getBool());
				break;
			case 33: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("bitwiseShiftLeft", op.getBool());
				break;
			case 34: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("bitwiseShiftRight", op.getBool());
				break;
			case 35: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("bitwiseXOr", op.getBool());
				break;
			case 23: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("divide", op.getBool());
				break;
			case 22: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("multiply", op.getBool());
				break;
			case 36: // (boolCheckThrowException)
				out.compileDelegationWithBoolean("concatenate", op.getBool());
				break;
			case 43:
				out.compileDelegationWithBoolean("postdec", op.getBool());
				break;
			case 44:
				out.compileDelegationWithBoolean("postinc", op.getBool());
				break;
			case 37:
				out.compileDelegationWithBoolean("predec", op.getBool());
				break;
			case 38:
				out.compileDelegationWithBoolean("preinc", op.getBool());
				break;
			case 21: // (boolCheckErrors)
				out.compileDelegationWithBoolean("remainder", op.getBool());
				break;
			case 20: // (boolCheckThrowExceptions)
				out.compileDelegationWithBoolean("subtract", op.getBool());
				break;
			case 53:
				out.compileDelegation("logicalNot");
				break;
			case 39:
				out.compileDelegation("logicalAnd");
				break;
			case 40:
				out.compileDelegation("logicalOr");
				break;
			case 41:
				out.compileDelegation("logicalXOr");
				break;
			case 31:
				out.compileDelegation("bitwiseNot");
				break;
			case 42:
				out.compileDelegation("negateValue");
				break;
			case 59:
				out.compileDelegation("unaryPlus");
				break;
			// No operand is read for the comparison cases; the delegation name alone selects the
			// operation.
			case -107: // no-arg
				out.compileDelegation("compareGreaterThan");
				break;
			case -108: // no-arg
				out.compileDelegation("compareGreaterThanOrEqual");
				break;
			case 12: // no-arg
				out.compileDelegation("compareLessThan");
				break;
			case 13: // no-arg
				out.compileDelegation("compareLessThanOrEqual");
				break;
			case 15: // no-arg
				out.compileDelegation("compareEqual");
				break;
			case 17:
				out.compileDelegation("compareNotIndentical");
				break;
			case 14:
				out.compileDelegation("compareIdentical");
				break;
			case 16:
				out.compileDelegation("compareNotEqual");
				break;

			case 28:// no-arg
				out.compileDelegation("objectCast");
				break;
			case 24:
				out.compileDelegation("arrayCast");
				break;
			case 25:
				out.compileDelegation("boolCast");
				break;
			case 26:
				out.compileDelegation("doubleCast");
				break;
			case 27:
				out.compileDelegation("intCast");
				break;
			case 29:
				out.compileDelegation("stringCast");
				break;
			// The only operator that forwards the op's integer instead of its boolean.
			case -117:
				out.compileDelegationWithInteger("multiConcat", op
						.getInteger());
				break;
			default:
				throw new TranslationError("unsupported operator opcode: "
						+ op);
		}
	}

	/**
	 * Call this method to translate a call opcode.
	 */
	private static void translateCallOpcode(VirtualBytecodeWriter out, Op op,
			int pc) {
		// Call-related opcodes: each calls a dedicated writer method, not a named delegation. An
		// unlisted value throws TranslationError.
		switch (op.getOperation()) {
			case 77: // argContext (int pos)
				// Requires an operand carrying a branch table; pc, the next op's index, is
				// forwarded as well.
				out.compileArgContext(op.getInteger(), op
						.getOperand().branchTable, pc);
				break;
			case 45: // call (Operand, boolCheckErrors, paramcount)
				// Requires an operand whose invocable supplies the function name; the op's boolean
				// and integer follow it.
				out.compileCall(op.getOperand().invocable.getFunctionName(), op
						.getBool(), op.getInteger());
				break;
			case 73: // findFunction (String)
				// findFunction and findStaticMethod accept a missing operand and pass a null name.
				out.compileFindFunction(op.getOperand() == null ? null : op
						.getOperand().name);
				break;
			case 75: // findMethod, no args
				out.compileFindMethod();
				break;
			case 111: // findStaticMethod (String)
				out.compileFindStaticMethod(op.getOperand() == null ? null : op
						.getOperand().name);
				break;
			case 74: // invokeFunction (index, boolCheckExists)
				out.compileInvokeFunction(op.getInteger(), op.getBool());
				break;
			case 76: // invokeMethod (index, boolCheckExists)
				out.compileInvokeMethod(op.getInteger(), op.getBool());
				break;
			case 117: // invokeStaticMethod (index, boolCheckExists)
				out.compileInvokeStaticMethod(op.getInteger(), op.getBool());
				break;
			case -112: // prepareArgByReference
				out.compilePrepareArgByReference();
				break;
			case 72: // prepareArgByValue
				out.compilePrepareArgByValue();
				break;
			case 78: // prepareArgForDynamicTarget (int)
				out.compilePrepareArgForDynamicTarget(op.getInteger());
				break;
			case -116: // prepareArgForDynamicTargetNR (int)
				out.compilePrepareArgForDynamicTargetNR(op.getInteger());
				break;
			case -111: // prepareArgPreferReference
				out.compilePrepareArgPreferReference();
				break;
			case -110: // prepNewByRef ()
				out.compilePrepNewByRef();
				break;
			default:
				throw new TranslationError("unsupported call opcode: " + op);
		}

	}

	/**
	 * Array opcodes mapped to named delegations; the boolean-carrying ones forward op.getBool(),
	 * the others pass nothing. An unlisted value throws TranslationError.
	 */
	private static void translateArrayOpcode(VirtualBytecodeWriter out, Op op) {
		switch (op.getOperation()) {
			case 81: // no-args
				out.compileDelegation("newArray");
				break;
			case 94:
				out.compileDelegation("arrayInitCheck");
				break;
			case 87:// (boolCheckErrors)
				out.compileDelegationWithBoolean("indexW", op.getBool());
				break;
			case 88:// (boolCheckErrors)
				out.compileDelegationWithBoolean("indexRW", op.getBool());
				break;
			case -127:// (boolCheckErrors)
				out.compileDelegationWithBoolean("arrayInsert", op.getBool());
				break;
			case -128:// (boolCheckErrors)
				out.compileDelegationWithBoolean("arrayAppend", op.getBool());
				break;
			case 82:// (boolCheckErrors)
				out.compileDelegationWithBoolean("assignIndexRef", op.getBool());
				break;
			case 83:// (boolCheckErrors)
				out.compileDelegationWithBoolean("assignIndexVal", op.getBool());
				break;
			case 84:
				out.compileDelegationWithBoolean("arrayAssignRef", op.getBool());
				break;
			case 85:
				out.compileDelegationWithBoolean("arrayAssignVal", op.getBool());
				break;
			case 92:
				out.compileDelegationWithBoolean("issetIndex", op.getBool());
				break;
			case -114:
				out.compileDelegationWithBoolean("indexRWAssign", op.getBool());
				break;
			case 86: // no args
				out.compileDelegation("indexR");
				break;
			case 89:
				out.compileDelegation("indexU");
				break;
			case 90:
				out.compileDelegation("indexI");
				break;
			case -119:
				out.compileDelegation("indexFE");
				break;
			case 91:
				out.compileDelegation("unsetIndex");
				break;
			default:
				throw new TranslationError("unsupported array opcode: " + op);
		}
	}

	/**
	 * Property, static property and class constant opcodes mapped to named delegations. An
	 * unlisted value throws TranslationError.
	 */
	private static void translateObjectOpcode(VirtualBytecodeWriter out, Op op) {
		switch (op.getOperation()) {
			case -126: // propertyRWIncdec (boolCheckErrors, int)
			{

				// The only delegation in this file that forwards both the op's boolean and its
				// integer.
				out.compileDelegationWithBooleanInteger("propertyRWIncdec", op
						.getBool(), op.getInteger());
			}
				break;
			case 125:
				out.compileDelegationWithBoolean("propertyRW", op
						.getBool());
				break;
			case -124: // (boolCheckErrors)
				out.compileDelegationWithBoolean("assignPropertyVal2", op
						.getBool());
				break;
			case 96:
				out.compileDelegationWithBoolean("assignPropertyVal", op
						.getBool());
				break;
			case 95:
				out.compileDelegationWithBoolean("assignPropertyRef", op
						.getBool());
				break;
			case -125:
				out.compileDelegationWithBoolean("propertyRWAssign", op
						.getBool());
				break;
			case 99:// (propname)
				out.compileDelegationWithString("propertyR", op
						.getString());
				break;
			case -118:
				out.compileDelegationWithString("propertyFE", op
						.getString());
				break;
			case 93: // (Operand, boolcheckexists)
				// The static property cases 93, 52, 55, 56 and 51 and the class constant case 110
				// read the name from the operand, so those ops must carry one.
				out.compileDelegationWithStringBoolean("staticProperty", op
						.getOperand().name, op.getBool());
				break;
			case 52:// (Operand, boolcheckerrors)
				out.compileDelegationWithStringBoolean("issetStaticProperty", op
						.getOperand().name, op.getBool());
				break;
			case 109:
				out.compileDelegation("objectInitCheck");
				break;
			case 98:
				out.compileDelegation("unsetProperty");
				break;
			case 55:
				out.compileDelegationWithStringBoolean("assignStaticPropertyRef", op
						.getOperand().name, op.getBool());
				break;
			case 56:
				out.compileDelegationWithStringBoolean("assignStaticPropertyVal", op
						.getOperand().name, op.getBool());
				break;
			case 54:
				out.compileDelegationWithString("loadStatic", op
						.getString());
				break;
			case 51:// (Operand)
				out.compileDelegationWithString("unsetStaticPropertyError", op
						.getOperand().name);
				break;
			case -115:
				out.compileDelegationWithBoolean("assignIndexedPropertyVal", op
						.getBool());
				break;
			case 108: // no-arg
				out.compileDelegation("propertyU");
				break;
			case 124:
				out.compileDelegation("propertyI");
				break;
			case 110:
				out.compileDelegationWithString("classConstant", op
						.getOperand().name);
				break;
			case 97:// (boolCheckerrors)
				out.compileDelegationWithBoolean("issetProperty", op
						.getBool());
				break;
			default:
				throw new TranslationError("unsupported object opcode: " + op);
		}
	}

	/**
	 * Reserves the constant pool entries for the methods and constants used
	 * by the given code.
	 * 
	 * @param code
	 *            is the code to scan.
	 */
	public static ConstantPoolReservation reserveUsedMethods(CodeWalker code) {
		// The same offset is given to the reservation and to the scan, so constant-factory and
		// opcode slots are numbered relative to it.
		int offset = 6;
		ConstantPoolReservation res = new ConstantPoolReservation(offset);
		reserveUsedMethods0(res, code, offset);
		// Called only after the scan, because the scan is what registers the effective string and
		// double constants this step lays out; index 0 is their starting position and index 1
		// their count.
		int[] offset_range = res.reserveEffectiveConstants();

		// write int constants
		res.reserveInt(1, -1);
		res.reserveInt(2, -1);
		res.reserveInt(3, -1);
		res.reserveInt(4, -1);
		int ecpOffsetIndex = offset_range[0];
		int ecpCounts = offset_range[1];
		// Packs the start index into the high 16 bits and the count into the low bits. For
		// example, start 300 and count 12 give 300 * 65536 + 12 = 19660812. The halves stay
		// separable only while the count is below 65536.
		res.reserveInt(5, (ecpOffsetIndex << 16) + ecpCounts);

		return res;

	}

	/**
	 * Adds a string to the effective constants unless it is null or too long.
	 */
	private static void registerEffectiveStringConstant(ConstantPoolReservation res, String strValue) {
		// skip missing strings and strings too long to be registered
		if(strValue == null || strValue.length() > 21843)
			return;
		res.registerEffectiveConstant(strValue);
	}	
	
	/**
	 * Scans every op in code and reserves, per opcode, a VirtualOpcodes method at the slot derived
	 * from its value, plus a VirtualConstants factory slot for each pushed constant's type.
	 * Name-bearing ops also register their string as an effective constant. Returns the res it was
	 * given; an opcode or constant type not listed throws TranslationError.
	 */
	public static ConstantPoolReservation reserveUsedMethods0(ConstantPoolReservation res, CodeWalker code, int offset) {
				
		final String VC        = "com/ibm/p8/engine/bytecode/VirtualConstants";
		final String sigS_P    = "(Ljava/lang/String;)Lcom/ibm/p8/engine/core/PHPValue;";
		final String sigZ_P    = "(Z)Lcom/ibm/p8/engine/core/PHPValue;";
		final String sigI_P    = "(I)Lcom/ibm/p8/engine/core/PHPValue;";
		final String sigD_P    = "(D)Lcom/ibm/p8/engine/core/PHPValue;";
		final String sig_P     = "()Lcom/ibm/p8/engine/core/PHPValue;";

		final String VO        = "com/ibm/p8/engine/bytecode/VirtualOpcodes";
		final String sigR_V    = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;)V";
		final String sigR_Z    = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;)Z";
		final String sigRZ_V   = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Z)V";
		final String sigRZI_V  = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;ZI)V";
		final String sigRP_V   = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/core/PHPValue;)V";
		final String sigRS_V   = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Ljava/lang/String;)V";
		final String sigRSZ_V   = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Ljava/lang/String;Z)V";
		final String sigRSZI_V  = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Ljava/lang/String;ZI)V";
		final String sigRFei_Z = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/parser/gencode/ForEachIterator;)Z";
		final String sigRFep_Fei = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/parser/gencode/ForEachParams;)Lcom/ibm/p8/engine/parser/gencode/ForEachIterator;";
		final String sigRI_V   = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;I)V";
		final String sigRPZ_V   = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/core/PHPValue;Z)V";
		final String sigRIS_V = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;ILjava/lang/String;)V";
		final String sigRIZ_Li = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;IZ)Lcom/ibm/p8/engine/parser/gencode/ListIterator;";
		final String sigRLiZ_V = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/parser/gencode/ListIterator;Z)V";
		final String sigRToken_V = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/parser/core/Token;)V";
		final String sigRIseI_V = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/parser/gencode/InvocableStack$InvocableStackEntry;I)V";
		final String sigRIseIZ_V = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/parser/gencode/InvocableStack$InvocableStackEntry;IZ)V";
		final String sigRIseI_I = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/parser/gencode/InvocableStack$InvocableStackEntry;I)I";
		final String sigRI_I   = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;I)I";
		final String sigR_I    = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;)I";
		final String sigR_Ise  = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;)Lcom/ibm/p8/engine/parser/gencode/InvocableStack$InvocableStackEntry;";
		final String sigRS_Ise  = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Ljava/lang/String;)Lcom/ibm/p8/engine/parser/gencode/InvocableStack$InvocableStackEntry;";
		final String sigREI_V   = "(Lcom/ibm/p8/engine/core/RuntimeInterpreter;Lcom/ibm/p8/engine/core/ExceptionWrapper;I)V";  
				
		for (Op op : code) {
			// method slot derived from the unsigned opcode value, past the constant factory slots
			// 1+offset through 6+offset
			int mn = ((op.getOperation() + 256) % 256) + 7 + offset;
			// With offset 6, opcode -128 maps to 128 + 7 + 6 = 141, opcode 0 to 13, and opcode 127
			// to 140, so opcode slots start right after the factory slots 7 to 12.
			switch(op.getOperation()) {
				case -128 : {res.reserveMethod(mn, VO, "arrayAppend",              sigRZ_V);} break;
				case 84   : {res.reserveMethod(mn, VO, "arrayAssignRef",           sigRZ_V);} break;
				case 85   : {res.reserveMethod(mn, VO, "arrayAssignVal",           sigRZ_V);} break;
				case 94   : {res.reserveMethod(mn, VO, "arrayInitCheck",           sigR_V);} break;
				case -127 : {res.reserveMethod(mn, VO, "arrayInsert",              sigRZ_V);} break;
				case -115 : {res.reserveMethod(mn, VO, "assignIndexedPropertyVal", sigRZ_V);} break;
				case 82   : {res.reserveMethod(mn, VO, "assignIndexRef",           sigRZ_V);} break;
				case 83   : {res.reserveMethod(mn, VO, "assignIndexVal",           sigRZ_V);} break;
				case -124 : {res.reserveMethod(mn, VO, "assignPropertyVal2",       sigRZ_V);} break;
				case 95   : {res.reserveMethod(mn, VO, "assignPropertyRef",        sigRZ_V);} break;
				case 96   : {res.reserveMethod(mn, VO, "assignPropertyVal",        sigRZ_V);} break;
				// Name-taking ops register op.getString() as an effective string constant, subject
				// to the null and length filter.
				case 55   : {res.reserveMethod(mn, VO, "assignStaticPropertyRef",  sigRSZ_V);
					                                 registerEffectiveStringConstant(res,op.getString());
				                                    } 
				                                    break;
				case 56   : {res.reserveMethod(mn, VO, "assignStaticPropertyVal",  sigRSZ_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				                                    }
				                                    break;
				case 10   : {res.reserveMethod(mn, VO, "assignLocalRef",           sigRSZ_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 11   : {res.reserveMethod(mn, VO, "assignLocalValue",         sigRSZ_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 57   : {res.reserveMethod(mn, VO, "assignGlobalRef",          sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 58   : {res.reserveMethod(mn, VO, "assignGlobalValue",        sigRSZ_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 19   : {res.reserveMethod(mn, VO, "add",                      sigRZ_V);} break;
				case 24   : {res.reserveMethod(mn, VO, "arrayCast",                sigR_V);} break;
				case 30   : {res.reserveMethod(mn, VO, "bitwiseAnd",               sigRZ_V);} break;
				case 31   : {res.reserveMethod(mn, VO, "bitwiseNot",               sigR_V);} break;
				case 32   : {res.reserveMethod(mn, VO, "bitwiseOr",                sigRZ_V);} break;
				case 33   : {res.reserveMethod(mn, VO, "bitwiseShiftLeft",         sigRZ_V);} break;
				case 34   : {res.reserveMethod(mn, VO, "bitwiseShiftRight",        sigRZ_V);} break;
				case 35   : {res.reserveMethod(mn, VO, "bitwiseXOr",               sigRZ_V);} break;
				case 25   : {res.reserveMethod(mn, VO, "boolCast",                 sigR_V);} break;
				case 49   : {res.reserveMethod(mn, VO, "breakOut",                 sigRI_I);} break;
				case 8    : {res.reserveMethod(mn, VO, "ifTrue",                   sigR_Z);} break;
				case 9    : {res.reserveMethod(mn, VO, "ifFalse",                  sigR_Z);} break;
				case 45   : {res.reserveMethod(mn, VO, "call",                     sigRSZI_V);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				// Both the initCatch and the prepareCatch reservation use the same slot number mn.
				case -122 : {res.reserveMethod(mn, VO, "initCatch",                sigREI_V);
				                                     res.reserveMethod(mn, VO, "prepareCatch",                sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				                                     
				} 
				break;
				case 67   : {res.reserveMethod(mn, VO, "checkClass",               sigRS_V);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				case 15   : {res.reserveMethod(mn, VO, "compareEqual",             sigR_V);} break;
				case -107 : {res.reserveMethod(mn, VO, "compareLessThan",          sigR_V);} break; // flipped!
				case -108 : {res.reserveMethod(mn, VO, "compareLessThanOrEqual",   sigR_V);} break; // flipped!
				case 14   : {res.reserveMethod(mn, VO, "compareIdentical",         sigR_V);} break;
				case 12   : {res.reserveMethod(mn, VO, "compareLessThan",          sigR_V);} break;
				case 13   : {res.reserveMethod(mn, VO, "compareLessThanOrEqual",   sigR_V);} break;
				case 16   : {res.reserveMethod(mn, VO, "compareNotEqual",          sigR_V);} break;
				case 17   : {res.reserveMethod(mn, VO, "compareNotIndentical",     sigR_V);} break;
				case 36   : {res.reserveMethod(mn, VO, "concatenate",              sigRZ_V);} break;
				case 116  : {res.reserveMethod(mn, VO, "classClone",               sigR_V);} break;
				case 110  : {res.reserveMethod(mn, VO, "classConstant",            sigRS_V);} break;
				case 66   : {res.reserveMethod(mn, VO, "declareClass",             sigRI_V);} break;
				case 65   : {res.reserveMethod(mn, VO, "declareFunction",          sigRI_V);} break;
				case 23   : {res.reserveMethod(mn, VO, "divide",                   sigRZ_V);} break;
				case 26   : {res.reserveMethod(mn, VO, "doubleCast",               sigR_V);} break;
				case 47   : {res.reserveMethod(mn, VO, "drop",                     sigR_V);} break;
				case 48   : {res.reserveMethod(mn, VO, "dup",                      sigR_V);} break;
				case 46   : {res.reserveMethod(mn, VO, "echo",                     sigR_V);} break;
				case 112  : {res.reserveMethod(mn, VO, "eval",                     sigRToken_V);} break;
				case 122  : {res.reserveMethod(mn, VO, "exit",                     sigRZ_V);} break;
				case 121  : {res.reserveMethod(mn, VO, "fetchConstant",            sigRS_V);
                                                        registerEffectiveStringConstant(res,op.getString());				
				} break;
				case 73   : {res.reserveMethod(mn, VO, "findFunction",             sigRS_Ise);
                                                        registerEffectiveStringConstant(res,op.getString());				
				} break;
				case 75   : {res.reserveMethod(mn, VO, "findMethod",               sigR_Ise);} break;
				case 111  : {res.reserveMethod(mn, VO, "findStaticMethod",         sigRS_Ise);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				case 60   : {res.reserveMethod(mn, VO, "foreachInit",              sigRFep_Fei);} break; 
				case 61   : {res.reserveMethod(mn, VO, "foreachNext",              sigRFei_Z);} break;
				case 113  : {res.reserveMethod(mn, VO, "include",                  sigRI_V);} break;
				case 115  : {res.reserveMethod(mn, VO, "indexEncaps",              sigRPZ_V);
				                                    registerEffectiveStringConstant(res,op.getString());
				                                    } break;
				case -119 : {res.reserveMethod(mn, VO, "indexFE",                  sigR_V);} break;
				case 90   : {res.reserveMethod(mn, VO, "indexI",                   sigR_V);} break;
				case 86   : {res.reserveMethod(mn, VO, "indexR",                   sigR_V);} break;
				case 88   : {res.reserveMethod(mn, VO, "indexRW",                  sigRZ_V);} break;
				case -114 : {res.reserveMethod(mn, VO, "indexRWAssign",            sigRZ_V);} break;
				case 89   : {res.reserveMethod(mn, VO, "indexU",                   sigR_V);} break;
				case 87   : {res.reserveMethod(mn, VO, "indexW",                   sigRZ_V);} break;
				case 68   : {res.reserveMethod(mn, VO, "instanceOf",               sigRS_V);
				                                    registerEffectiveStringConstant(res,op.getString());
				                                    } break;
				case 27   : {res.reserveMethod(mn, VO, "intCast",                  sigR_V);} break;
				case 74   : {res.reserveMethod(mn, VO, "invokeFunction",           sigRIseIZ_V);} break;
				case 76   : {res.reserveMethod(mn, VO, "invokeMethod",             sigRIseIZ_V);} break;
				case 72   : {res.reserveMethod(mn, VO, "prepareArgByValue" ,       sigR_V);} break;
				case 117  : {res.reserveMethod(mn, VO, "invokeStaticMethod",       sigRIseIZ_V);} break;
				case 92   : {res.reserveMethod(mn, VO, "issetIndex",               sigRZ_V);} break;
				case 1    : {res.reserveMethod(mn, VO, "isSetLocalVar",       sigRSZ_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 3    : {res.reserveMethod(mn, VO, "isSetGlobalVar",       sigRSZ_V);
				registerEffectiveStringConstant(res,op.getString());
			} break;
				case 97   : {res.reserveMethod(mn, VO, "issetProperty",            sigRZ_V);} break;
				case 52   : {res.reserveMethod(mn, VO, "issetStaticProperty",      sigRSZ_V);} break;
				case 77   : {res.reserveMethod(mn, VO, "argContext",               sigRIseI_I);} break;
				case 120  : {res.reserveMethod(mn, VO, "listFree",                 sigRLiZ_V);} break;
				case 118  : {res.reserveMethod(mn, VO, "listInit",                 sigRIZ_Li);} break;
				case 119  : {res.reserveMethod(mn, VO, "listNext",                 sigRLiZ_V);} break;
				case 54   : {res.reserveMethod(mn, VO, "loadStatic",               sigRS_V);
				                                    registerEffectiveStringConstant(res,op.getString());
				                                    } break;
				case 39   : {res.reserveMethod(mn, VO, "logicalAnd",               sigR_V);} break;
				case 53   : {res.reserveMethod(mn, VO, "logicalNot",               sigR_V);} break;
				case 40   : {res.reserveMethod(mn, VO, "logicalOr",                sigR_V);} break;
				case 41   : {res.reserveMethod(mn, VO, "logicalXOr",               sigR_V);} break;
				case -121 : {res.reserveMethod(mn, VO, "loadGlobalVarFE",          sigRS_V);
				                                    registerEffectiveStringConstant(res,op.getString());
				                                    } break;
				case -120 : {res.reserveMethod(mn, VO, "loadLocalVarFE",       sigRS_V);
				                                    registerEffectiveStringConstant(res,op.getString());

				} break;
				case 103  : {res.reserveMethod(mn, VO, "loadLocalVarI",       sigRS_V);
				                                    registerEffectiveStringConstant(res,op.getString());
				                                  } break;
				case 102  : {res.reserveMethod(mn, VO, "loadLocalVarRW",       sigRS_V);
				                                    registerEffectiveStringConstant(res,op.getString());
				                                    } break;
				case 101  : {res.reserveMethod(mn, VO, "loadLocalVarW",       sigRS_V);
				                                    registerEffectiveStringConstant(res,op.getString());				
				                                   } break;
				case 100  : {res.reserveMethod(mn, VO, "loadLocalVarR",       sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 126  : {res.reserveMethod(mn, VO, "loadLocalVarU",       sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 107  : {res.reserveMethod(mn, VO, "loadGlobalVarI",       sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 106  : {res.reserveMethod(mn, VO, "loadGlobalVarRW",       sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 105  : {res.reserveMethod(mn, VO, "loadGlobalVarW",       sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());				
				                                   } break;
				case 104  : {res.reserveMethod(mn, VO, "loadGlobalVarR",       sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 127  : {res.reserveMethod(mn, VO, "loadGlobalVarU",       sigRS_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				} break;
				case 79   : {res.reserveMethod(mn, VO, "loadLocalVarIndirect",    sigR_V);
				                                     registerEffectiveStringConstant(res,op.getString());
				                                    } break;
				case 80   : {res.reserveMethod(mn, VO, "loadLocalVarIndirectW",   sigR_V);} break;
				case -117 : {res.reserveMethod(mn, VO, "concatenate",      sigRI_V);} break;
				case 114  : {res.reserveMethod(mn, VO, "makeGlobal",               sigRS_V);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				case 22   : {res.reserveMethod(mn, VO, "multiply",                 sigRZ_V);} break;
				case 81   : {res.reserveMethod(mn, VO, "newArray",                 sigR_V);} break;
				case 42   : {res.reserveMethod(mn, VO, "negateValue",              sigR_V);} break;
				case 28   : {res.reserveMethod(mn, VO, "objectCast",               sigR_V);} break;
				case 69   : {res.reserveMethod(mn, VO, "objectNew",                sigR_Ise);} break;
				case 109  : {res.reserveMethod(mn, VO, "objectInitCheck",          sigR_V);} break;
				case 43   : {res.reserveMethod(mn, VO, "postdec",                  sigRZ_V);} break;
				case 44   : {res.reserveMethod(mn, VO, "postinc",                  sigRZ_V);} break;
				case 37   : {res.reserveMethod(mn, VO, "predec",                   sigRZ_V);} break;
				case 38   : {res.reserveMethod(mn, VO, "preinc",                   sigRZ_V);} break;
				case -110 : {res.reserveMethod(mn, VO, "prepNewByRef",             sigR_Ise);} break;
				case -111 : {res.reserveMethod(mn, VO, "prepareArgPreferReference", sigR_V);} break;
				case -112 : {res.reserveMethod(mn, VO, "prepareArgByReference",    sigR_V);} break;
				case 78   : {res.reserveMethod(mn, VO, "prepareArgForDynamicTarget",  sigRIseI_V);} break;
				case -116 : {res.reserveMethod(mn, VO, "prepareArgForDynamicTargetNR",  sigRIseI_V);} break;
				case -118 : {res.reserveMethod(mn, VO, "propertyFE",               sigRS_V);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				case 124  : {res.reserveMethod(mn, VO, "propertyI",                sigR_V);} break;
				case 99   : {res.reserveMethod(mn, VO, "propertyR",                sigRS_V);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				case 125  : {res.reserveMethod(mn, VO, "propertyRW",               sigRZ_V);} break;
				case -126 : {res.reserveMethod(mn, VO, "propertyRWIncdec",         sigRZI_V);} break;
				case -125 : {res.reserveMethod(mn, VO, "propertyRWAssign",         sigRZ_V);} break;
				case 108  : {res.reserveMethod(mn, VO, "propertyU",                sigR_V);} break;
				// Push reserves its own opcode slot and then a factory slot chosen by the pushed
				// value's constant type.
				case 5    : {res.reserveMethod(mn, VO, "push",        sigRP_V);
				                                 // Type ids handled here are 1 string, 3 boolean, 4
				                                 // integer, 5 double and 6 null; each uses slot id +
				                                 // offset, so with offset 6 a string uses 7 and a
				                                 // null uses 12.
				                                 switch (VirtualBytecodeWriter.getConstantTypeID(op.getPhpValue())) {
				                                     case 1: { // string
						                                 res.reserveMethod(1 + offset, VC, "createString", sigS_P);
				                                         // Only string and double constants are registered as
				                                         // effective constants; boolean, integer and null
				                                         // pushes reserve just their factory.
				                                         registerEffectiveStringConstant(res,op.getPhpValue().getJavaString());
				                                     }
							                            break;
					                              	  case 3 : { // boolean
							                            res.reserveMethod(3 + offset, VC, "createBool", sigZ_P);							                            
							                          }
							                          break;
					                                  case 4 :  { // integer
							                            res.reserveMethod(4 + offset, VC, "createInt", sigI_P);
							                           }
					                               		break;
						                              case 5 :  { // double
								                        res.reserveMethod(5 + offset, VC, "createDouble", sigD_P);
								                        res.registerEffectiveConstant(op.getPhpValue().getDouble());
								                      }
								                      break;
						                              case 6 :  { // null
								                        res.reserveMethod(6 + offset, VC, "createNull", sig_P);
								                      }
								                      break;
						                        // Any other type id, including 2, aborts the whole
						                        // reservation with TranslationError.
						                        default:
						                        	throw new TranslationError("unsupported constant type: " + op.getPhpValue());
					                                }
				                                 
				} break;
				case 63   : {res.reserveMethod(mn, VO, "raiseExecError",           sigRIS_V);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				case 21   : {res.reserveMethod(mn, VO, "remainder",                sigRZ_V);} break;
				case 0    : {res.reserveMethod(mn, VO, "reverse",                  sigRI_V);} break;
				case -123 : {res.reserveMethod(mn, VO, "returnByRefCheck",         sigR_V);} break;
				case 64   : {res.reserveMethod(mn, VO, "silence",                  sigRZ_V);} break;
				case 93   : {res.reserveMethod(mn, VO, "staticProperty",           sigRSZ_V);
                                                         registerEffectiveStringConstant(res,op.getString());
				} break;
				case 29   : {res.reserveMethod(mn, VO, "stringCast",               sigR_V);} break;
				case 18   : {res.reserveMethod(mn, VO, "swap",                     sigR_V);} break;
				case 123  : {res.reserveMethod(mn, VO, "ticker",                   sigRZ_V);} break;
				case 20   : {res.reserveMethod(mn, VO, "subtract",                 sigRZ_V);} break;
				case 70   : {res.reserveMethod(mn, VO, "throwException",           sigRZ_V);} break;
				case 50   : {res.reserveMethod(mn, VO, "tryEnter",                 sigR_I);} break;
				case 59   : {res.reserveMethod(mn, VO, "unaryPlus",                sigR_V);} break;
				case 4    : {res.reserveMethod(mn, VO, "unsetGlobalVar",           sigRS_V);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				case 91   : {res.reserveMethod(mn, VO, "unsetIndex",               sigR_V);} break;
				case 2    : {res.reserveMethod(mn, VO, "unsetLocalVar",            sigRS_V);
                                                        registerEffectiveStringConstant(res,op.getString());
				} break;
				case 98   : {res.reserveMethod(mn, VO, "unsetProperty",            sigR_V);} break;
				case 51   : {res.reserveMethod(mn, VO, "unsetStaticPropertyError", sigRS_V);} break;
				// no method needed
				case 6    :
				case 7    :
				case 62   :
				case 71   : break;
				// Any opcode not listed, including ones translate itself accepts, aborts the scan
				// with TranslationError.
				default: {
					throw new TranslationError("unsupported opcode: " + op);
				}
			}
		}
		
		// The same reservation object that was passed in is returned, now filled, so callers may
		// use either reference.
		return res;
	}
}
