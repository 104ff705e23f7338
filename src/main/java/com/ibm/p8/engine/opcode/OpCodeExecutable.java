/*
 * Interprets a CodeType op by op on the runtime's shared operand stack. Every public entry point
 * funnels into execute, which builds the callee's frame, binds $this and the arguments, runs the
 * body through interpret and run, prepares the return value and releases the frame. interpret
 * pushes an Activation onto a per-thread list and always pops it and trims the operand stack back
 * to its entry depth, whether run returns or throws. Inside run, FIND_*, PREPARE_CALL and
 * NEW_CLASS ops open CallPreparation entries, PREPARE_ARG_* ops fill them, and INVOKE_* or CALL
 * ops consume them. A caught ExceptionWrapper rewinds the stack, calls and lists to the innermost
 * open TryBlock and resumes at its first catch. Arrays and property references built from ops are
 * cached per instance, keyed by Op identity.
 */
package com.ibm.p8.engine.opcode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import com.ibm.p8.engine.bytecode.level2.ScriptHelpers;
import com.ibm.p8.engine.bytecode.thunk.ThunkHelpers;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.LineNumberReference;
import com.ibm.p8.engine.core.PHPStack;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.UserSpaceInvocableParamInfo;
import com.ibm.p8.engine.core.VarMapHash;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPStringMutable;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;

/**
 * Runs a CodeType by interpreting its ops (optimization level "int", and the fallback when
 * level-2 translation fails). Each op does what the code CodeTranslatorLevel2 emits for it in
 * MAIN mode does: it takes its operands from the runtime's PHPStack and calls the same Op.jh
 * helper. Branches, try blocks, foreach and list state and the call protocol are kept per run.
 * The prolog and epilog of a function or method are those of the translated code: a new
 * stack frame, $this, the arguments, and on leaving the release of the arguments and locals.
 */
public class OpCodeExecutable extends ExecutableCode {

	/** The runs of interpreted code on this thread, innermost last; line numbers count depth in it. */
	private static final ThreadLocal<ArrayList<Activation>> ACTIVATIONS = new ThreadLocal<ArrayList<Activation>>() {
		@Override
		protected ArrayList<Activation> initialValue() {
			return new ArrayList<Activation>();
		}
	};

	/**
	 * The ops run by run(), indexed from 0 by pc; branch offsets and toString use the same index.
	 */
	private final CodeType code;

	/** null for code generated outside any function (constant and default value expressions). */
	private final UserSpaceInvocable invocable;

	/** The immutable arrays of ARRAY_CONSTANT ops, made once per instance as the translated class does. */
	private IdentityHashMap<Op, PHPValue> arrayConstants;

	/**
	 * PHPPropertyref objects for ops with a constant property name, keyed by Op identity and built
	 * lazily by propertyRef; like arrayConstants, cleared in clone so a copy builds its own.
	 */
	private IdentityHashMap<Op, PHPPropertyref> propertyRefs;

	/**
	 * Both caches start null and are only created when the first op that needs them runs.
	 */
	public OpCodeExecutable(CodeType code, UserSpaceInvocable invocable) {
		this.code = code;
		this.invocable = invocable;
	}

	public CodeType getCode() {
		return code;
	}

	@Override
	public UserSpaceInvocable getInvocable() {
		return invocable;
	}

	@Override
	public String getFileName() {
		// Code with no invocable, such as constant and default value expressions, reports no file
		// name.
		return (invocable == null) ? null : invocable.getFileName();
	}

	/**
	 * The line of the op running in the run depth levels below the innermost one.
	 */
	@Override
	public LineNumberReference getLineNumberReference(int depth) {
		// The list is per thread and holds the runs of every OpCodeExecutable, not just this one,
		// so depth counts across nested calls of different code.
		ArrayList<Activation> activations = ACTIVATIONS.get();
		int index = activations.size() - 1 - depth;
		return new LineNumberReference((index >= 0) ? activations.get(index).line : 0);
	}

	@Override
	public ExecutableCode clone() {
		// Nulling both maps means the copy does not share this instance's caches and builds its
		// own on first use.
		OpCodeExecutable copy = (OpCodeExecutable) super.clone();
		copy.arrayConstants = null;
		copy.propertyRefs = null;
		return copy;
	}

	@Override
	public String toString() {
		// One op per line, prefixed by its index, which is the value pc takes and from which
		// branch offsets are counted.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < code.size(); i++) {
			sb.append(i).append("\t").append(code.get(i)).append('\n');
		}
		return sb.toString();
	}

	/* ENTRY POINTS */

	@Override
	public PHPValue executeFunction(RuntimeInterpreter runtime, PHPValue[] params) {
		// The twelve entry points differ only in the flags passed to execute: a class for the
		// static forms, isMethod and the receiver for the method forms, arrayArgs choosing params
		// over arg1..arg3, and returnsValue false for the Void forms.
		return execute(runtime, null, false, null, true, null, null, null, params, true);
	}

	@Override
	public PHPValue executeFunction(RuntimeInterpreter runtime, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		// Unused argument slots arrive as null; extractArguments counts the arguments from the
		// highest slot that is not null.
		return execute(runtime, null, false, null, false, arg1, arg2, arg3, null, true);
	}

	@Override
	public void executeVoidFunction(RuntimeInterpreter runtime, PHPValue[] params) {
		execute(runtime, null, false, null, true, null, null, null, params, false);
	}

	@Override
	public void executeVoidFunction(RuntimeInterpreter runtime, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		execute(runtime, null, false, null, false, arg1, arg2, arg3, null, false);
	}

	@Override
	public PHPValue executeMethod(RuntimeInterpreter runtime, PHPValue target, PHPValue[] params) {
		return execute(runtime, null, true, target, true, null, null, null, params, true);
	}

	@Override
	public PHPValue executeMethod(RuntimeInterpreter runtime, PHPValue target, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		return execute(runtime, null, true, target, false, arg1, arg2, arg3, null, true);
	}

	@Override
	public void executeVoidMethod(RuntimeInterpreter runtime, PHPValue target, PHPValue[] params) {
		execute(runtime, null, true, target, true, null, null, null, params, false);
	}

	@Override
	public void executeVoidMethod(RuntimeInterpreter runtime, PHPValue target, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		execute(runtime, null, true, target, false, arg1, arg2, arg3, null, false);
	}

	@Override
	public PHPValue executeStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue[] params) {
		return execute(runtime, currentClass, false, null, true, null, null, null, params, true);
	}

	@Override
	public PHPValue executeStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		return execute(runtime, currentClass, false, null, false, arg1, arg2, arg3, null, true);
	}

	@Override
	public void executeVoidStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue[] params) {
		execute(runtime, currentClass, false, null, true, null, null, null, params, false);
	}

	@Override
	public void executeVoidStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		execute(runtime, currentClass, false, null, false, arg1, arg2, arg3, null, false);
	}

	/**
	 * Prolog, body and epilog, as CodeTranslatorLevel2 writes them for MAIN mode. Main code runs in
	 * the caller's frame with only the active code swapped; other code gets a frame of its own,
	 * which is collapsed on leaving, also when the body throws.
	 *
	 * @param phpClass the class of a static call, else null
	 * @param isMethod whether target is the receiver passed by the caller
	 * @param arrayArgs whether the arguments are in args rather than arg1..arg3
	 * @param returnsValue whether the caller takes the result
	 */
	private PHPValue execute(RuntimeInterpreter runtime, PHPClass phpClass, boolean isMethod, PHPValue target,
			boolean arrayArgs, PHPValue arg1, PHPValue arg2, PHPValue arg3, PHPValue[] args, boolean returnsValue) {
		// Code with no invocable is handled as main code, so it never builds a frame and release
		// is never reached with a null varMap.
		boolean isMain = (invocable == null) || invocable.isMain();
		ExecutableCode lastActive = null;
		VarMapHash varMap = null;

		if (isMain) {
			// setActiveCode returns the code that was active before; it is put back after the
			// body, in main code only.
			lastActive = runtime.setActiveCode(this);
		} else {
			// An instance method here is any non-static invocable with a declaring class.
			boolean isInstanceMethod = (invocable.getDeclaringClassName() != null) && !invocable.isStatic();
			PHPValue receiver = null;
			if (isMethod) {
				receiver = target;
			} else if (isInstanceMethod) {
				// Called without a receiver, an instance method takes $this from the calling
				// context; the result is checked for null below before $this is assigned.
				receiver = ThunkHelpers.inheritThisWithErrors(this, runtime);
			}
			// Sized for parameters plus locals; for example 2 parameters and 3 locals give an
			// initial capacity of 5.
			varMap = new VarMapHash(invocable.getParameterInfoList().size() + invocable.getLocals().size());
			// The frame is pushed before any argument is bound, so default value code run by
			// extractArguments runs inside the new frame.
			if (arrayArgs) {
				ScriptHelpers.setNewStackFrameArrayArgs(runtime, phpClass, receiver, args, varMap, this);
			} else {
				ScriptHelpers.setNewStackFrameSingleArgs(runtime, phpClass, receiver, arg1, arg2, arg3, varMap, this);
			}
			// $this is made only for instance methods, and skipped when no object came with the call
			if (isInstanceMethod && (isMethod || receiver != null)) {
				ScriptHelpers.assignValUncool(receiver, null, runtime.getCommonEncode("this"), varMap);
			}
			// Arguments are bound after $this, with varMap already holding it.
			extractArguments(runtime, arrayArgs, arg1, arg2, arg3, args, varMap);
		}

		// The function trace sees the raw arguments, before any return processing; trace calls
		// happen for function and main code alike once the frame exists.
		if (invocable != null && invocable.isFunctionTraceOn()) {
			ScriptHelpers.functionTraceCall(invocable, arg1, arg2, arg3, args, runtime);
		}
		// Initialiser code (class constants, static defaults) has no function to trace.
		if (invocable != null) {
			ScriptHelpers.traceCall(this, arg1, arg2, arg3, args);
		}

		PHPValue returnValue;
		try {
			// Any Throwable from the body is caught only to release a non-main frame and is then
			// rethrown unchanged.
			returnValue = interpret(runtime);
		} catch (Throwable t) {
			if (!isMain) {
				release(runtime, arrayArgs, arg1, arg2, arg3, args, varMap);
			}
			throw t;
		}

		// The traced return sees the raw value from interpret; when the caller wants a value, the
		// trace may hand back a replacement that is then prepared below.
		if (invocable != null && invocable.isFunctionTraceOn()) {
			if (returnsValue) {
				returnValue = ScriptHelpers.functionTraceReturn(returnValue, runtime);
			} else {
				ScriptHelpers.functionTraceReturn(runtime);
			}
		}
		if (isMain) {
			runtime.setActiveCode(lastActive);
		}
		// A null result means the body ended without RETURN or with a valueless RETURN; for
		// example, a void RETURN in a by-reference function still goes through
		// prepareForReturningNull, not prepareForReturnByReference.
		if (returnsValue) {
			if (returnValue == null) {
				returnValue = ScriptHelpers.prepareForReturningNull(null, runtime);
			} else if (invocable != null && invocable.isReturnByReference()) {
				returnValue = ScriptHelpers.prepareForReturnByReference(returnValue);
			} else {
				returnValue = ScriptHelpers.prepareForReturnByValue(returnValue);
			}
		}
		// The frame is released only after the return value has been prepared.
		if (!isMain) {
			release(runtime, arrayArgs, arg1, arg2, arg3, args, varMap);
		}
		// Void callers always get null, whatever the body returned.
		return returnsValue ? returnValue : null;
	}

	/**
	 * Binds each declared parameter to its argument, or to its default value, or warns that it is
	 * missing; hinted parameters are checked first.
	 */
	private void extractArguments(RuntimeInterpreter runtime, boolean arrayArgs, PHPValue arg1, PHPValue arg2,
			PHPValue arg3, PHPValue[] args, VarMapHash varMap) {
		// Parameters are matched to arguments by their position in the full declared list,
		// duplicates included.
		ArrayList<UserSpaceInvocableParamInfo> params = invocable.getParameterInfoList();
		int numParams = params.size();
		int argCount;
		if (arrayArgs) {
			argCount = (args == null) ? 0 : args.length;
		} else {
			// counted from the highest slot that is set; never less than one
			argCount = (arg3 != null) ? 3 : (arg2 != null) ? 2 : 1;
		}
		// Duplicate parameters are skipped and not bound; their count only shifts the position
		// reported in a missing parameter warning.
		int duplicates = 0;
		for (int i = 0; i < numParams; i++) {
			UserSpaceInvocableParamInfo param = params.get(i);
			if (param.isDuplicate()) {
				duplicates++;
				continue;
			}
			// Parameters past the supplied arguments fall to their default value or, without one,
			// to a warning.
			if (i < argCount) {
				PHPValue arg;
				if (arrayArgs) {
					arg = args[i];
				} else {
					arg = (i == 0) ? arg1 : (i == 1) ? arg2 : (i == 2) ? arg3 : null;
				}
				// The hint is checked before binding, so a failing check happens before the
				// argument lands in the frame.
				if (invocable.isHinted(i)) {
					invocable.checkHint(arg, i, runtime);
				}
				ScriptHelpers.argumentAssignUncool(arg, runtime, param.getByteName(), varMap);
			} else {
				// A hinted parameter with neither argument nor default is checked against null,
				// which lets the hint raise its own error before the missing parameter warning.
				if (invocable.isHinted(i) && !param.hasDefaultValue()) {
					invocable.checkHint(null, i, runtime);
				}
				if (param.hasDefaultValue()) {
					ExecutableCode defaultCode = param.getDefaultValueCode();
					// Default values must be interpretable ops; any other ExecutableCode is a
					// fatal error.
					if (!(defaultCode instanceof OpCodeExecutable)) {
						throw new FatalError("default code expected to be OpCodeExecutable");
					}
					// the default expression runs in this frame and its value is taken as is
					PHPValue defaultValue = ((OpCodeExecutable) defaultCode).interpret(runtime);
					ScriptHelpers.argumentAssignUncool(defaultValue, runtime, param.getByteName(), varMap);
				} else {
					// For example with parameters (a, a, b), the second a a duplicate, and one
					// argument, b sits at i = 2 and is reported at position 2 - 1 = 1.
					ScriptHelpers.raiseMissingParamWarning(runtime, invocable.getFileName(), invocable.getStartLineNumber(),
							i - duplicates);
				}
			}
		}
	}

	/**
	 * Releases the arguments and the frame's locals, and collapses the frame.
	 */
	private static void release(RuntimeInterpreter runtime, boolean arrayArgs, PHPValue arg1, PHPValue arg2,
			PHPValue arg3, PHPValue[] args, VarMapHash varMap) {
		// Arguments are released in the form they were passed in, array or single slots, matching
		// how the frame was built.
		if (arrayArgs) {
			decrementArgumentReferences(args);
		} else {
			decrementArgumentReferences(arg1, arg2, arg3);
		}
		// Locals are released before the frame is collapsed, while the map still belongs to the
		// live frame.
		varMap.decReferencesAllValues();
		runtime.collapseStackFrame();
	}

	/* THE INTERPRETER */

	/**
	 * The state of one run of the code: the line of the current op, the depth of the operand
	 * stack at entry, and the calls, try blocks, foreach loops and list() assignments in progress.
	 */
	private static final class Activation {
		/**
		 * Written by run before each op and read by getLineNumberReference for stack traces.
		 */
		int line;
		final PHPStack stack;
		/**
		 * The operand stack depth at entry; interpret trims back to it on exit, so anything a run
		 * leaves on the stack is dropped.
		 */
		final int base;
		/**
		 * Calls being prepared, innermost last; a call nested in an argument is added and removed
		 * above its outer call.
		 */
		final ArrayList<CallPreparation> calls = new ArrayList<CallPreparation>();
		/**
		 * Open try blocks, innermost last; a caught exception goes to the last one.
		 */
		final ArrayList<TryBlock> tries = new ArrayList<TryBlock>();
		/**
		 * list() assignments in progress, innermost last; LIST_NEXT and LIST_FREE act on the last
		 * one.
		 */
		final ArrayList<ListIterator> lists = new ArrayList<ListIterator>();
		/**
		 * Iterators keyed by their FE_INIT op, created at the first FE_INIT; FE_NEXT finds the
		 * iterator through the FE_INIT op just before the loop head.
		 */
		IdentityHashMap<Op, ForEachIterator> foreachs;
		/** The exception a try block caught, until its first CATCH_ENTER takes it. */
		ExceptionWrapper caught;
		/**
		 * The value jhTRY_ENTER returned when the block was entered, handed back to jhCATCH_ENTER
		 * with the exception.
		 */
		int caughtState;

		Activation(PHPStack stack) {
			this.stack = stack;
			this.base = stack.size();
		}
	}

	/** A try block entered and not yet left: where its catches start and what to restore. */
	private static final class TryBlock {
		/**
		 * Index of the block's first catch op: the pc after TRY_ENTER plus its offset.
		 */
		final int handler;
		/**
		 * The value from jhTRY_ENTER, copied to the activation when this block catches.
		 */
		final int state;
		/**
		 * Operand stack size, call count and list count at entry; an exception trims all three
		 * back to these.
		 */
		final int stackSize;
		final int calls;
		final int lists;

		TryBlock(int handler, int state, int stackSize, int calls, int lists) {
			this.handler = handler;
			this.state = state;
			this.stackSize = stackSize;
			this.calls = calls;
			this.lists = lists;
		}
	}

	/**
	 * A call being prepared: the callee, the receiver or class, and the arguments. As in the
	 * translated code, one to three arguments go singly unless the options say otherwise; no
	 * arguments are passed as a null array.
	 */
	private static final class CallPreparation {
		final ExecutableCode exe;
		final PHPValue receiver;
		final PHPClass phpClass;
		final boolean arrayArgs;
		final PHPValue[] args;

		CallPreparation(ExecutableCode exe, PHPValue receiver, PHPClass phpClass, int nargs, boolean individualArgsDisabled) {
			this.exe = exe;
			this.receiver = receiver;
			this.phpClass = phpClass;
			// For example 2 arguments with the option off use three single slots, the third left
			// null; 0 arguments use a null array; 5 arguments, or any count with the option on,
			// use an array of exactly nargs.
			this.arrayArgs = individualArgsDisabled || nargs == 0 || nargs > 3;
			if (arrayArgs) {
				args = (nargs == 0) ? null : new PHPValue[nargs];
			} else {
				args = new PHPValue[3];
			}
		}

		/** A direct call: exactly the arguments the Java method takes. */
		CallPreparation(int nargs) {
			// No callee, receiver or class: invokeDirect calls the op's Java method itself.
			this.exe = null;
			this.receiver = null;
			this.phpClass = null;
			this.arrayArgs = true;
			// The array length must match the Java method's parameter count, since it is passed to
			// Method.invoke as the whole parameter list.
			this.args = new PHPValue[nargs];
		}
	}

	/**
	 * Runs the code in a new activation and returns the value its RETURN gives (null when none).
	 */
	PHPValue interpret(RuntimeInterpreter runtime) {
		// Runs can nest on one thread, for example a default value expression interpreted from
		// extractArguments or a call made by an INVOKE op.
		ArrayList<Activation> activations = ACTIVATIONS.get();
		Activation act = new Activation(runtime.getStack());
		activations.add(act);
		try {
			return run(runtime, act);
		} finally {
			// Done in finally so the activation list and operand stack are restored on exceptions
			// as well, leaving callers at the depth they started with.
			activations.remove(activations.size() - 1);
			if (act.stack.size() > act.base) {
				act.stack.restoreStack(act.base);
			}
		}
	}

	/**
	 * The loop over the ops. pc is the index of the next op; a branch of an op at index i with
	 * offset n goes to i + 1 + n. An ExceptionWrapper thrown while a try block is open goes to
	 * the block's first catch with the operand stack as it was when the block was entered.
	 */
	private PHPValue run(RuntimeInterpreter runtime, Activation act) {
		final PHPStack s = act.stack;
		// Both flags are read once per run, so a change during the run takes effect only in the
		// next run.
		final boolean debug = runtime.getDebugProvider().isDebugMode();
		final boolean individualArgsDisabled = runtime.getOptions().isIndividualArgsDisabled();
		final int size = code.size();
		int pc = 0;
		// -1 matches no line, so the first line-step op of the run always checks for suspension.
		int lastCheckForSuspendLine = -1;

		// The outer loop restarts the op loop with pc at a catch handler after each caught
		// ExceptionWrapper.
		while (true) {
			try {
				while (pc < size) {
					Op op = code.get(pc);
					int lineNumber = op.getLineNumber();
					act.line = lineNumber;
					// Ops that can be stepped into check every time; other line-step ops check
					// only on the first op of a new line.
					if (debug && (op.canBeSteppedInto() || (lineNumber != lastCheckForSuspendLine && op.checkLineStep()))) {
						Op.jhCheckForSuspend(runtime, lineNumber);
						lastCheckForSuspendLine = lineNumber;
					}
					// pc moves on before dispatch, so offsets count from the next op: a BRANCH at
					// index 10 with offset -6 goes to 11 - 6 = 5.
					pc++;

					PHPValue value;
					PHPValue key;
					PHPValue container;
					CallPreparation call;

					switch (op.getOperation()) {
					// misc
					case REVERSE:
						// Reverses the order of the top n values, n taken from the op.
						s.reverse(op.getInteger());
						break;

					// variables
					case LOCAL_R:
						s.push(Op.jhLOCAL_R(runtime, op.getByteString()));
						break;
					case LOCAL_FE:
						s.push(Op.jhLOCAL_FE(runtime, op.getByteString()));
						break;
					case LOCAL_U:
						s.push(Op.jhLOCAL_U(runtime, op.getByteString()));
						break;
					case LOCAL_W:
						s.push(Op.jhLOCAL_W(runtime, op.getByteString()));
						break;
					case LOCAL_RW:
						s.push(Op.jhLOCAL_RW(runtime, op.getByteString()));
						break;
					case LOCAL_I:
						s.push(Op.jhLOCAL_I(runtime, op.getByteString()));
						break;
					case INDIRECT:
						s.push(Op.jhINDIRECT(s.pop(), runtime));
						break;
					case INDIRECT_W:
						s.push(Op.jhINDIRECT_W(s.pop(), runtime));
						break;
					case ISSET_LOCAL:
						// With no constant name, the name is popped from the stack; getBool picks
						// empty() over isset().
						if (op.getByteString() == null) {
							s.push(op.getBool() ? Op.jhEMPTY_LOCAL(s.pop(), runtime) : Op.jhISSET_LOCAL(s.pop(), runtime));
						} else {
							s.push(op.getBool() ? Op.jhEMPTY_LOCAL(runtime, op.getByteString())
									: Op.jhISSET_LOCAL(runtime, op.getByteString()));
						}
						break;
					case UNSET_LOCAL:
						if (op.getByteString() == null) {
							Op.jhUNSET_LOCAL(s.pop(), runtime);
						} else {
							Op.jhUNSET_LOCAL(runtime, op.getByteString());
						}
						break;
					case GLOBAL_R:
						s.push(Op.jhGLOBAL_R(runtime, op.getByteString()));
						break;
					case GLOBAL_FE:
						s.push(Op.jhGLOBAL_FE(runtime, op.getByteString()));
						break;
					case GLOBAL_U:
						s.push(Op.jhGLOBAL_U(runtime, op.getByteString()));
						break;
					case GLOBAL_W:
						s.push(Op.jhGLOBAL_W(runtime, op.getByteString()));
						break;
					case GLOBAL_RW:
						s.push(Op.jhGLOBAL_RW(runtime, op.getByteString()));
						break;
					case GLOBAL_I:
						s.push(Op.jhGLOBAL_I(runtime, op.getByteString()));
						break;
					case ISSET_GLOBAL:
						s.push(op.getBool() ? Op.jhEMPTY_GLOBAL(runtime, op.getByteString())
								: Op.jhISSET_GLOBAL(runtime, op.getByteString()));
						break;
					case UNSET_GLOBAL:
						if (op.getByteString() == null) {
							Op.jhUNSET_GLOBAL(s.pop(), runtime);
						} else {
							Op.jhUNSET_GLOBAL(runtime, op.getByteString());
						}
						break;
					case LOAD_STATIC:
						// Pushes nothing; the helper acts on the current frame only.
						Op.jhLOAD_STATIC(runtime, op.getByteString());
						break;
					case MAKE_GLOBAL:
						if (op.getByteString() == null) {
							Op.jhMAKE_GLOBAL(s.pop(), runtime);
						} else {
							Op.jhMAKE_GLOBAL(runtime, op.getByteString());
						}
						break;

					// values
					case PUSH:
					case PUSHTEMP:
						// The op's own constant value is pushed as it is, with no copy made here.
						s.push(op.getPHPValue());
						break;
					case CONSTANT:
						s.push(Op.jhCONSTANT(runtime, op.getByteString()));
						break;
					case RETURN:
						// Values still on the operand stack are dropped by interpret when this run
						// ends.
						return op.getBool() ? s.pop() : null;

					// branches
					case BRANCH:
						// Only backward branches, which close loops, check the timeout; forward
						// ones do not.
						if (op.getInteger() < 0) {
							Op.jhCHECK_TIMEOUT(runtime);
						}
						pc += op.getInteger();
						// continue skips the tick check at the bottom of the loop for every taken
						// branch.
						continue;
					case BRTRUE:
						if (op.getInteger() < 0) {
							Op.jhCHECK_TIMEOUT(runtime);
						}
						// The condition is popped whether or not the branch is taken.
						if (Op.jhIF_TRUE(s.pop())) {
							pc += op.getInteger();
							continue;
						}
						break;
					case BRFALSE:
						if (op.getInteger() < 0) {
							Op.jhCHECK_TIMEOUT(runtime);
						}
						if (Op.jhIF_FALSE(s.pop())) {
							pc += op.getInteger();
							continue;
						}
						break;
					case BREAK: {
						int loopNests = op.getInteger();
						int level = Op.jhBREAK(s.pop(), runtime, loopNests);
						// pc skips level ops beyond the one after BREAK, so level 0 goes to the
						// next op and level 2 to the third; a level outside 0..loopNests - 1 also
						// goes to the next op.
						if (level >= 0 && level < loopNests) {
							pc += level;
						}
						continue;
					}

					// assignments
					case ASSIGN_REF_LOCAL:
					case ASSIGN_VAL_LOCAL:
						assignLocal(runtime, s, op);
						break;
					case ASSIGN_REF_GLOBAL:
					case ASSIGN_VAL_GLOBAL: {
						// A name that is not constant is on top of the stack, above the value.
						ByteString name = (op.getByteString() == null) ? Op.jhINTERNED_STRING(s.pop()) : op.getByteString();
						value = s.pop();
						boolean byRef = op.getOperation() == Op.Opcodes.ASSIGN_REF_GLOBAL;
						// getBool selects the form that pushes the assignment's result.
						if (op.getBool()) {
							s.push(byRef ? Op.jhASSIGN_REF_GLOBAL_RETURN(value, name, runtime)
									: Op.jhASSIGN_VAL_GLOBAL_RETURN(value, name, runtime));
						} else if (byRef) {
							Op.jhASSIGN_REF_GLOBAL(value, name, runtime);
						} else {
							Op.jhASSIGN_VAL_GLOBAL(value, name, runtime);
						}
						break;
					}

					// stack
					case SWAP:
						s.swap();
						break;
					case DROP:
						s.pop();
						break;
					case DUP:
					// Both duplicate the top value; this interpreter makes no difference between
					// them.
					case DUP_W_TO_RW:
						s.push(s.peek());
						break;

					// operators
					case CMPLT:
					case CMPLE:
					case CMPGT:
					case CMPGE:
					case CMPID:
					case CMPEQ:
					case CMPNE:
					case CMPNI:
					case ADD:
					case SUB:
					case REM:
					case MUL:
					case DIV:
					case CASTARRY:
					case CASTBOOL:
					case CASTDOUB:
					case CASTINT:
					case CASTOBJ:
					case CASTSTR:
					case BITAND:
					case BITNOT:
					case BITOR:
					case BITSLEFT:
					case BITSRIGHT:
					case BITXOR:
					case CONCAT:
					case CONCAT_ASBUF:
					case PREDEC:
					case PREINC:
					case POSTDEC:
					case POSTINC:
					case LOGAND:
					case LOGOR:
					case LOGXOR:
					case LOGNOT:
					case NEG:
					case PLUS:
					case MULTI_CONCAT:
						// All arithmetic, comparison, cast, logical and concatenation ops share
						// one dispatcher that pops operands and pushes one result, or none for the
						// NORETURN inc and dec forms.
						operator(s, op);
						break;

					case ECHO:
						Op.jhECHO(s.pop(), runtime);
						break;
					case ERROR:
						Op.jhERROR(runtime, op.getInteger(), op.getString());
						break;
					case SILENCE:
						if (op.getBool()) {
							Op.jhSILENCE_BEGIN(runtime);
						} else {
							Op.jhSILENCE_END(runtime);
						}
						break;
					case TICKER:
						if (op.getBool()) {
							Op.jhTICK_PUSH(s.pop(), runtime);
						} else {
							Op.jhTICK_POP(runtime);
						}
						break;
					case EXIT:
						// getBool tells whether an exit value is on the stack.
						if (op.getBool()) {
							Op.jhEXIT(s.pop(), runtime);
						} else {
							Op.jhEXIT();
						}
						break;

					// declarations and classes
					case ADDFUNC:
						// The integer operand is passed with the owning invocable; what it selects
						// is left to the helper.
						Op.jhADDFUNC(invocable, runtime, op.getInteger());
						break;
					case ADDCLASS:
						Op.jhADDCLASS(invocable, runtime, op.getInteger());
						break;
					case CHKCLASS:
						Op.jhCHKCLASS(runtime, op.getNameOperand());
						break;
					case INSTANCEOF:
						// With no class name in the op, the class value is on top and the object
						// below it.
						if (op.getNameOperand() == null) {
							value = s.pop();
							s.push(Op.jhINSTANCEOF(s.pop(), value, runtime));
						} else {
							s.push(Op.jhINSTANCEOF(s.pop(), runtime, op.getNameOperand()));
						}
						break;
					case CLASS_CLONE:
						s.push(Op.jhCLASS_CLONE(s.pop(), runtime));
						break;
					case NEW_CLASS:
					case NEW_CLASS_CONST: {
						// The object is pushed before the constructor lookup, so it stays as the
						// result of the new expression.
						PHPValue object = (op.getOperation() == Op.Opcodes.NEW_CLASS) ? Op.jhNEW_CLASS(s.pop(), runtime)
								: Op.jhNEW_CLASS_CONST(runtime, op.getNameOperand());
						s.push(object);
						ExecutableCode constructor = Op.jhFIND_CTOR(object, runtime);
						if (constructor == null) {
							// no constructor: its call is skipped and the object is the result
							pc += op.getInteger();
							continue;
						}
						// The new object is the receiver and getInteger2 the argument count;
						// INVOKE_CONSTRUCTOR pushes nothing, leaving the object as the result.
						act.calls.add(new CallPreparation(constructor, object, null, op.getInteger2(), individualArgsDisabled));
						break;
					}

					// exceptions
					case THROW:
						Op.jhTHROW(s.pop(), runtime);
						break;
					case TRY_ENTER:
						// The block records the handler index and the current stack, call and list
						// sizes so a catch can rewind to them.
						act.tries.add(new TryBlock(pc + op.getInteger(), Op.jhTRY_ENTER(runtime), s.size(), act.calls.size(),
								act.lists.size()));
						break;
					case TRY_EXIT:
						// Leaving normally drops the block, so a later exception goes to the next
						// outer block or out of the run.
						act.tries.remove(act.tries.size() - 1);
						break;
					case CATCH_ENTER:
						if (op.getBool()) {
							// the first catch takes the exception the try block caught
							s.push(Op.jhCATCH_ENTER(act.caught, act.caughtState, runtime));
							act.caught = null;
						}
						// the exception stays for the catch body, or for the next catch
						if (!Op.jhINSTANCEOF_FOR_CATCHENTER(s.peek(), runtime, op.getNameOperand())) {
							// On no match pc jumps past this catch body, to the next catch or
							// beyond, with the exception still on top.
							pc += op.getInteger();
							continue;
						}
						break;

					// calls
					case PREPARE_CALL:
						// getBool marks a direct call of a built-in's Java method; otherwise the
						// function is looked up by the invocable's name.
						if (op.getBool()) {
							act.calls.add(new CallPreparation(op.getInteger()));
						} else {
							ExecutableCode exe = Op.jhFIND_FUNCTION(runtime, op.getInvocable().getFunctionName());
							act.calls.add(new CallPreparation(exe, null, null, op.getInteger(), individualArgsDisabled));
						}
						break;
					case FIND_FUNCTION:
						act.calls.add(new CallPreparation(Op.jhFIND_FUNCTION(runtime, op.getNameOperand()), null, null,
								op.getInteger(), individualArgsDisabled));
						break;
					case FIND_VAR_FUNCTION:
						act.calls.add(new CallPreparation(Op.jhFIND_VAR_FUNCTION(s.pop(), runtime), null, null,
								op.getInteger(), individualArgsDisabled));
						break;
					case FIND_METHOD: {
						// The receiver is popped and passed by value into the call;
						// FIND_VAR_METHOD below takes it from the top, with the method name under
						// it.
						PHPValue receiver = s.pop();
						ExecutableCode exe = Op.jhFIND_METHOD(receiver, runtime, op.getNameOperand());
						act.calls.add(new CallPreparation(exe, Op.jhARG_PASS_BY_VALUE(receiver), null, op.getInteger(),
								individualArgsDisabled));
						break;
					}
					case FIND_VAR_METHOD: {
						PHPValue receiver = s.pop();
						ExecutableCode exe = Op.jhFIND_VAR_METHOD(s.pop(), receiver, runtime);
						act.calls.add(new CallPreparation(exe, Op.jhARG_PASS_BY_VALUE(receiver), null, op.getInteger(),
								individualArgsDisabled));
						break;
					}
					case FIND_STATIC_METHOD: {
						// The class name operand gives both the lookup and the class passed to the
						// static call.
						ExecutableCode exe = Op.jhFIND_STATIC_METHOD(runtime, op.getNameOperand2(), op.getNameOperand());
						act.calls.add(new CallPreparation(exe, null, ScriptHelpers.getPHPClass(runtime, op.getNameOperand()),
								op.getInteger(), individualArgsDisabled));
						break;
					}
					case FIND_STATIC_VAR_METHOD: {
						ExecutableCode exe = Op.jhFIND_STATIC_VAR_METHOD(Op.jhFIND_STATIC_METHOD_GET_NAME(s.pop(), runtime),
								runtime, op.getNameOperand());
						act.calls.add(new CallPreparation(exe, null, ScriptHelpers.getPHPClass(runtime, op.getNameOperand()),
								op.getInteger(), individualArgsDisabled));
						break;
					}
					case ARG_CONTEXT: {
						// Uses the innermost call's callee to choose a path for the next argument.
						call = act.calls.get(act.calls.size() - 1);
						int context = Op.jhARG_CONTEXT(call.exe, op.getInteger());
						// Contexts 0 and 1 take the matching branch table offset, for example a
						// table of {4, 0} with context 0 skips 4 ops; any other context runs the
						// next op.
						if (context == 0 || context == 1) {
							pc += op.getBranchTable()[context];
						}
						continue;
					}
					case PREPARE_ARG_BY_VALUE:
						// Each PREPARE_ARG op pops one value, converts it as its name says, and
						// stores it at the position given by the op's integer in the innermost
						// call.
						setArg(act, op, Op.jhPREPARE_ARG_BY_VALUE(s.pop()));
						break;
					case PREPARE_ARG_BY_TEMPREF:
						setArg(act, op, Op.jhPREPARE_ARG_BY_TEMPREF(s.pop()));
						break;
					case PREPARE_ARG_BY_REFERENCE:
						setArg(act, op, Op.jhPREPARE_ARG_BY_REFERENCE(s.pop()));
						break;
					case PREPARE_ARG_PREFER_REFERENCE:
						setArg(act, op, Op.jhPREPARE_ARG_PREFER_REFERENCE(s.pop()));
						break;
					case PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE:
						setArg(act, op, Op.jhPREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE(s.pop()));
						break;
					case PREPARE_ARG_DYNAMIC_TARGET:
						call = act.calls.get(act.calls.size() - 1);
						setArg(act, op, Op.jhPREPARE_ARG_DYNAMIC_TARGET(s.pop(), call.exe, op.getInteger()));
						break;
					case PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE:
						call = act.calls.get(act.calls.size() - 1);
						setArg(act, op, Op.jhPREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE(s.pop(), call.exe, runtime, op.getInteger()));
						break;
					case PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE:
						call = act.calls.get(act.calls.size() - 1);
						setArg(act, op, Op.jhPREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE(s.pop(), call.exe, runtime,
								op.getInteger()));
						break;
					case PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET:
						call = act.calls.get(act.calls.size() - 1);
						setArg(act, op, Op.jhPREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET((Object) s.pop(), call.exe, op.getInteger()));
						break;
					case INVOKE_FUNCTION:
					case INVOKE_METHOD:
					case INVOKE_STATIC_METHOD:
					case INVOKE_CONSTRUCTOR:
					case CALL:
						// The call is removed before invoking, so its entry is gone even when the
						// callee throws.
						call = act.calls.remove(act.calls.size() - 1);
						value = invoke(runtime, op, call);
						// Constructors and calls expecting no value push nothing, which matches
						// invoke returning null in those cases.
						if (op.getOperation() != Op.Opcodes.INVOKE_CONSTRUCTOR && op.getExpectedReturn() != Op.ExpectedReturn.VOID) {
							s.push(value);
						}
						break;

					// foreach
					case FE_INIT: {
						Ast.ForeachType foreachType = op.getForeachType();
						// ARROW forms also produce a key; NOKEYREF and ARROWREF bind the value by
						// reference.
						boolean arrowSyntax = foreachType == Ast.ForeachType.ARROW || foreachType == Ast.ForeachType.ARROWREF;
						boolean assignByRef = foreachType == Ast.ForeachType.NOKEYREF || foreachType == Ast.ForeachType.ARROWREF;
						ForEachIterator iterator = Op.jhFE_INIT((Object) s.pop(), runtime, arrowSyntax, assignByRef);
						if (act.foreachs == null) {
							act.foreachs = new IdentityHashMap<Op, ForEachIterator>();
						}
						// Stored even when null, so the entry for this op is always replaced on
						// each new loop.
						act.foreachs.put(op, iterator);
						if (iterator == null) {
							// nothing to walk: the loop is skipped
							pc += op.getInteger();
							continue;
						}
						pushForEachValues(s, op, iterator);
						break;
					}
					case FE_NEXT: {
						// the loop head is the op after FE_INIT
						int head = pc + op.getInteger();
						Op init = code.get(head - 1);
						ForEachIterator iterator = act.foreachs.get(init);
						if (Op.jhFE_NEXT(iterator, runtime)) {
							pushForEachValues(s, init, iterator);
							// A further element pushes its values and jumps to the head; at the
							// end FE_NEXT falls through to the op after the loop without a timeout
							// check.
							pc = head;
							continue;
						}
						break;
					}
					case FE_FREE:
						// The iterator stays in foreachs until this op runs again or the
						// activation is dropped.
						break;

					// list()
					case LIST_INIT: {
						// The new iterator is added before its first value is pushed, so LIST_NEXT
						// finds it as the last entry.
						ListIterator iterator = Op.jhLIST_INIT(s.pop(), runtime, op.getInteger());
						act.lists.add(iterator);
						s.push(Op.jhLIST_INIT(iterator, op.getBool()));
						break;
					}
					case LIST_NEXT:
						s.push(Op.jhLIST_NEXT(act.lists.get(act.lists.size() - 1), op.getBool()));
						break;
					case LIST_FREE: {
						ListIterator iterator = act.lists.remove(act.lists.size() - 1);
						// getBool selects the form that pushes a final value from the iterator.
						if (op.getBool()) {
							s.push(Op.jhLIST_FREE(iterator));
						}
						break;
					}

					// arrays
					case NEW_ARRAY:
						s.push(Op.jhNEW_ARRAY());
						break;
					case ARRAY_CONSTANT:
						// The array is built once per op and instance and then reused by every run
						// of this code.
						s.push(Op.jhARRAY_CONSTANT(arrayConstant(op)));
						break;
					case ARRAY_CONSTANT_W:
						s.push(Op.jhARRAY_CONSTANT_W(arrayConstant(op)));
						break;
					case ASSIGN_REF_ARRAY:
						value = s.pop();
						container = s.pop();
						// Ops marked not referable use the warning form of the helper instead of
						// binding a reference.
						if (op.getReferability() != Ast.Referability.IS_NOT_REFERABLE) {
							if (op.getBool()) {
								s.push(Op.jhASSIGN_REF_ARRAY_RETURN(container, value));
							} else {
								Op.jhASSIGN_REF_ARRAY(container, value);
							}
						} else {
							if (op.getBool()) {
								s.push(Op.jhASSIGN_REF_ARRAY_RETURN_WARNING_NOT_REFERABLE(container, value));
							} else {
								Op.jhASSIGN_REF_ARRAY_WARNING_NOT_REFERABLE(container, value);
							}
						}
						break;
					case ASSIGN_VAL_ARRAY:
						value = s.pop();
						container = s.pop();
						if (op.getBool()) {
							s.push(Op.jhASSIGN_VAL_ARRAY_RETURN(container, value));
						} else {
							Op.jhASSIGN_VAL_ARRAY(container, value);
						}
						break;
					case ASSIGN_REF_INDEX:
						// With a constant key in the op only the value and container are on the
						// stack.
						if (op.getPHPValue() == null) {
							value = s.pop();
							key = s.pop();
							container = s.pop();
							if (op.getBool()) {
								s.push(Op.jhASSIGN_REF_INDEX_RETURN(container, key, value));
							} else {
								Op.jhASSIGN_REF_INDEX(container, key, value);
							}
						} else {
							value = s.pop();
							container = s.pop();
							if (op.getBool()) {
								s.push(Op.jhASSIGN_REF_INDEX_RETURN_CONSTANTKEY(container, value, op.getPHPValue()));
							} else {
								Op.jhASSIGN_REF_INDEX_CONSTANTKEY(container, value, op.getPHPValue());
							}
						}
						break;
					case ASSIGN_VAL_INDEX:
						if (op.getPHPValue() == null) {
							value = s.pop();
							key = s.pop();
							container = s.pop();
							if (op.getBool()) {
								s.push(Op.jhASSIGN_VAL_INDEX_RETURN(container, key, value));
							} else {
								Op.jhASSIGN_VAL_INDEX(container, key, value);
							}
						} else {
							value = s.pop();
							container = s.pop();
							if (op.getBool()) {
								s.push(Op.jhASSIGN_VAL_INDEX_RETURN_CONSTANTKEY(container, value, op.getPHPValue()));
							} else {
								Op.jhASSIGN_VAL_INDEX_CONSTANTKEY(container, value, op.getPHPValue());
							}
						}
						break;
					case ARRAY_APPEND:
						value = s.pop();
						container = s.pop();
						s.push(op.getBool() ? Op.jhARRAY_APPEND_REF(container, value) : Op.jhARRAY_APPEND_VAL(container, value));
						break;
					case ARRAY_INSERT:
						value = s.pop();
						key = s.pop();
						container = s.pop();
						s.push(op.getBool() ? Op.jhARRAY_INSERT_REF(container, key, value)
								: Op.jhARRAY_INSERT_VAL(container, key, value));
						break;
					case INDEX_R:
						if (op.getPHPValue() != null) {
							s.push(Op.jhINDEX_R_CONSTANTKEY(s.pop(), runtime, op.getPHPValue()));
						} else {
							key = s.pop();
							s.push(Op.jhINDEX_R(s.pop(), key, runtime));
						}
						break;
					case INDEX_I:
						if (op.getPHPValue() != null) {
							s.push(Op.jhINDEX_I_CONSTANTKEY(s.pop(), runtime, op.getPHPValue()));
						} else {
							key = s.pop();
							s.push(Op.jhINDEX_I(s.pop(), key, runtime));
						}
						break;
					case INDEX_FE:
						if (op.getPHPValue() != null) {
							s.push(Op.jhINDEX_FE_CONSTANTKEY(s.pop(), runtime, op.getPHPValue()));
						} else {
							key = s.pop();
							s.push(Op.jhINDEX_FE(s.pop(), key, runtime));
						}
						break;
					case INDEX_U:
						if (op.getPHPValue() != null) {
							s.push(Op.jhINDEX_U_CONSTANTKEY(s.pop(), runtime, op.getPHPValue()));
						} else {
							key = s.pop();
							s.push(Op.jhINDEX_U(s.pop(), key, runtime));
						}
						break;
					case INDEX_W:
						// Three forms: neither a key on the stack nor a constant key, a constant
						// key from the op, or a key popped from the stack.
						if (!op.getBool() && op.getPHPValue() == null) {
							s.push(Op.jhINDEX_W(s.pop(), runtime));
						} else if (op.getPHPValue() != null) {
							s.push(Op.jhINDEX_W(s.pop(), runtime, op.getPHPValue()));
						} else {
							key = s.pop();
							s.push(Op.jhINDEX_W(s.pop(), key, runtime));
						}
						break;
					case INDEX_RW:
						if (!op.getBool() && op.getPHPValue() == null) {
							s.push(Op.jhINDEX_RW(s.pop(), runtime));
						} else if (op.getPHPValue() != null) {
							s.push(Op.jhINDEX_RW(s.pop(), runtime, op.getPHPValue()));
						} else {
							key = s.pop();
							s.push(Op.jhINDEX_RW(s.pop(), key, runtime));
						}
						break;
					case INDEX_RW_OPASSIGN: {
						// [rhs, key, array] (key missing or constant: [rhs, array]) becomes
						// [key, array, rhs, reference]
						container = s.pop();
						if (op.getBool() && op.getPHPValue() == null) {
							key = s.pop();
						} else {
							// When there is no key at all, null is taken, so the layout pushed
							// below is the same in every form.
							key = op.getPHPValue();
						}
						value = s.pop();
						s.push(key);
						s.push(container);
						s.push(value);
						if (op.getBool() || op.getPHPValue() != null) {
							s.push(Op.jhINDEX_RW_OPASSIGN(key, container, runtime));
						} else {
							s.push(Op.jhINDEX_RW_OPASSIGN_NOKEY(key, container, runtime));
						}
						break;
					}
					case ISSET_INDEX:
						if (op.getPHPValue() == null) {
							key = s.pop();
							container = s.pop();
							s.push(op.getBool() ? Op.jhEMPTY_INDEX(container, key, runtime) : Op.jhISSET_INDEX(container, key, runtime));
						} else {
							container = s.pop();
							s.push(op.getBool() ? Op.jhEMPTY_INDEX_CONSTANTKEY(container, runtime, op.getPHPValue())
									: Op.jhISSET_INDEX_CONSTANTKEY(container, runtime, op.getPHPValue()));
						}
						break;
					case UNSET_INDEX:
						if (op.getPHPValue() == null) {
							key = s.pop();
							Op.jhUNSET_INDEX(s.pop(), key, runtime);
						} else {
							Op.jhUNSET_INDEX(s.pop(), runtime, op.getPHPValue());
						}
						break;
					case ARRAY_INIT_CHECK:
						s.push(Op.jhARRAY_INIT_CHECK(s.pop()));
						break;
					case INDEX_ENCAPS:
						// A constant key comes from the op; otherwise it is on top of the
						// container.
						key = (op.getPHPValue() != null) ? op.getPHPValue() : s.pop();
						container = s.pop();
						s.push(op.getBool() ? Op.jhINDEX_ENCAPS_W(container, key, runtime) : Op.jhINDEX_ENCAPS(container, key, runtime));
						break;

					// properties
					case STATIC_PROPERTY:
					case ASSIGN_REF_PROPERTY:
					case ASSIGN_VAL_PROPERTY:
					case ASSIGN_VAL_PROPERTY_INPLACE:
					case ASSIGN_VAL_PROP_INDEXED:
					case ISSET_PROPERTY:
					case UNSET_PROPERTY:
					case PROPERTY_R:
					case PROPERTY_I:
					case PROPERTY_U:
					case PROPERTY_RW:
					case PROPERTY_FE:
					case PROPERTY_INCDEC:
					case PROPERTY_RW_INPLACE:
					case ASSIGN_REF_STATIC_PROPERTY:
					case ASSIGN_VAL_STATIC_PROPERTY:
					case OBJECT_INIT_CHECK:
					case UNSET_STATIC_PROPERTY_ERROR:
					case ISSET_STATIC_PROPERTY:
					case CLASS_CONSTANT:
					case STATIC_PROPERTY_INCDEC:
						// Property, static property and class constant ops share one dispatcher
						// that resolves constant names through the property reference cache.
						objectOp(runtime, s, op);
						break;

					// include, eval and returns
					case INCLUDE:
						// The integer operand is passed to the helper with the popped path value.
						s.push(Op.jhINCLUDE(s.pop(), runtime, op.getInteger()));
						break;
					case EVAL:
						s.push(Op.jhEVAL(s.pop(), runtime, op.getString()));
						break;
					case PREP_RET_BY_REF_CHECK:
						s.push(Op.jhPREP_RET_BY_REF_CHECK(s.pop(), runtime));
						break;
					case PREP_NEW_BY_REF:
						s.push(Op.jhPREP_NEW_BY_REF(s.pop()));
						break;
					case PREP_RET_BY_REF:
						s.push(Op.jhPREP_RET_BY_REF(s.pop()));
						break;
					case PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE:
						s.push(Op.jhPREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE(s.pop()));
						break;
					case PREPARE_RETURN_BY_VALUE:
						s.push(Op.jhPREPARE_RETURN_BY_VALUE(s.pop()));
						break;

					default:
						// Any opcode not handled above ends the script with a fatal error.
						throw new FatalError("unsupported opcode: " + op);
					}

					// Only ops that finish with break reach the tick; RETURN and branches that
					// continue skip it.
					if (op.isTick()) {
						Op.jhTick(runtime);
					}
				}
				// Running past the last op is a return with no value.
				return null;
			} catch (ExceptionWrapper exception) {
				// With no open try block the exception leaves this run and goes to the caller's
				// activation.
				if (act.tries.isEmpty()) {
					throw exception;
				}
				// go to the first catch of the innermost open try block
				TryBlock block = act.tries.remove(act.tries.size() - 1);
				// For example a block entered with stack size 2, one call and no lists, thrown at
				// stack size 5 with three calls, resumes with stack size 2 and one call.
				if (s.size() > block.stackSize) {
					s.restoreStack(block.stackSize);
				}
				// Calls and list() assignments begun inside the block are abandoned, so later ops
				// do not fill or consume them.
				while (act.calls.size() > block.calls) {
					act.calls.remove(act.calls.size() - 1);
				}
				while (act.lists.size() > block.lists) {
					act.lists.remove(act.lists.size() - 1);
				}
				act.caught = exception;
				act.caughtState = block.state;
				// The outer loop resumes the op loop at the first catch, whose CATCH_ENTER takes
				// the exception from act.caught.
				pc = block.handler;
			}
		}
	}

	/**
	 * ASSIGN_VAL_LOCAL and ASSIGN_REF_LOCAL: the value, and the name when it is not constant, are
	 * on the stack.
	 */
	private static void assignLocal(RuntimeInterpreter runtime, PHPStack s, Op op) {
		// A name that is not constant is on top, popped before the value below it.
		ByteString name = (op.getByteString() == null) ? Op.jhINTERNED_STRING(s.pop()) : op.getByteString();
		PHPValue value = s.pop();
		// Reference assignment never pushes a result; only the value form with getBool does.
		if (op.getOperation() == Op.Opcodes.ASSIGN_REF_LOCAL) {
			if (op.getReferability() != Ast.Referability.IS_NOT_REFERABLE) {
				Op.jhASSIGN_REF_LOCAL(value, name, runtime);
			} else {
				Op.jhASSIGN_REF_LOCAL_WARNING_NOT_REFERABLE(value, name, runtime);
			}
		} else if (op.getBool()) {
			s.push(Op.jhASSIGN_VAL_LOCAL_RETURN(value, name, runtime));
		} else {
			Op.jhASSIGN_VAL_LOCAL(value, name, runtime);
		}
	}

	/**
	 * The operators: the right operand is on top. The _INPLACE forms (op.getBool()) take the
	 * reference being assigned to on top.
	 */
	private static void operator(PHPStack s, Op op) {
		PHPValue right;
		PHPValue left;
		switch (op.getOperation()) {
		case CMPLT:
			right = s.pop();
			s.push(Op.jhCMPLT(s.pop(), right));
			break;
		case CMPLE:
			right = s.pop();
			s.push(Op.jhCMPLE(s.pop(), right));
			break;
		case CMPGT:
			right = s.pop();
			s.push(Op.jhCMPGT(s.pop(), right));
			break;
		case CMPGE:
			right = s.pop();
			s.push(Op.jhCMPGE(s.pop(), right));
			break;
		case CMPID:
			right = s.pop();
			s.push(Op.jhCMPID(s.pop(), right));
			break;
		case CMPEQ:
			right = s.pop();
			s.push(Op.jhCMPEQ(s.pop(), right));
			break;
		case CMPNE:
			right = s.pop();
			s.push(Op.jhCMPNE(s.pop(), right));
			break;
		case CMPNI:
			right = s.pop();
			s.push(Op.jhCMPNI(s.pop(), right));
			break;
		case ADD:
			right = s.pop();
			left = s.pop();
			// In the in-place forms the operand below is the value and the reference on top is
			// what receives the result.
			s.push(op.getBool() ? Op.jhADD_INPLACE(left, (PHPReference) right) : Op.jhADD(left, right));
			break;
		case SUB:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhSUB_INPLACE(left, (PHPReference) right) : Op.jhSUB(left, right));
			break;
		case REM:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhREM_INPLACE(left, (PHPReference) right) : Op.jhREM(left, right));
			break;
		case MUL:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhMUL_INPLACE(left, (PHPReference) right) : Op.jhMUL(left, right));
			break;
		case DIV:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhDIV_INPLACE(left, (PHPReference) right) : Op.jhDIV(left, right));
			break;
		case BITAND:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhBITAND_INPLACE(left, (PHPReference) right) : Op.jhBITAND(left, right));
			break;
		case BITOR:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhBITOR_INPLACE(left, (PHPReference) right) : Op.jhBITOR(left, right));
			break;
		case BITSLEFT:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhBITSLEFT_INPLACE(left, (PHPReference) right) : Op.jhBITSLEFT(left, right));
			break;
		case BITSRIGHT:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhBITSRIGHT_INPLACE(left, (PHPReference) right) : Op.jhBITSRIGHT(left, right));
			break;
		case BITXOR:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhBITXOR_INPLACE(left, (PHPReference) right) : Op.jhBITXOR(left, right));
			break;
		case CASTARRY:
			s.push(Op.jhCASTARRY(s.pop()));
			break;
		case CASTDOUB:
			s.push(Op.jhCASTDOUB(s.pop()));
			break;
		case CASTINT:
			s.push(Op.jhCASTINT(s.pop()));
			break;
		case CASTOBJ:
			s.push(Op.jhCASTOBJ(s.pop()));
			break;
		case CASTSTR:
			s.push(Op.jhCASTSTR(s.pop()));
			break;
		case PLUS:
			s.push(Op.jhPLUS(s.pop()));
			break;
		case CASTBOOL:
			s.push(Op.jhCASTBOOL(s.pop()));
			break;
		case LOGNOT:
			s.push(Op.jhLOGNOT(s.pop()));
			break;
		case BITNOT:
			s.push(Op.jhBITNOT(s.pop()));
			break;
		case NEG:
			s.push(Op.jhNEG(s.pop()));
			break;
		case CONCAT:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhCONCAT_INPLACE(left, (PHPReference) right) : Op.jhCONCAT(left, right));
			break;
		case CONCAT_ASBUF:
			right = s.pop();
			left = s.pop();
			// The left operand is a mutable string buffer; the right goes to the PHPString
			// overload when the op says a string class is expected.
			if (op.getExpectingType() != null && PHPString.class.isAssignableFrom(op.getExpectingType())) {
				s.push(Op.jhCONCAT_ASBUF((PHPStringMutable) left, (PHPString) right));
			} else {
				s.push(Op.jhCONCAT_ASBUF((PHPStringMutable) left, right));
			}
			break;
		case PREDEC:
			// getBool selects the form that pushes the result; the NORETURN form leaves nothing on
			// the stack.
			if (op.getBool()) {
				s.push(Op.jhPREDEC((PHPReference) s.pop()));
			} else {
				Op.jhPREDEC_NORETURN((PHPReference) s.pop());
			}
			break;
		case PREINC:
			if (op.getBool()) {
				s.push(Op.jhPREINC((PHPReference) s.pop()));
			} else {
				Op.jhPREINC_NORETURN((PHPReference) s.pop());
			}
			break;
		case POSTDEC:
			if (op.getBool()) {
				s.push(Op.jhPOSTDEC((PHPReference) s.pop()));
			} else {
				Op.jhPOSTDEC_NORETURN((PHPReference) s.pop());
			}
			break;
		case POSTINC:
			if (op.getBool()) {
				s.push(Op.jhPOSTINC((PHPReference) s.pop()));
			} else {
				Op.jhPOSTINC_NORETURN((PHPReference) s.pop());
			}
			break;
		case LOGAND:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhLOGAND_INPLACE(left, (PHPReference) right) : Op.jhLOGAND(left, right));
			break;
		case LOGOR:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhLOGOR_INPLACE(left, (PHPReference) right) : Op.jhLOGOR(left, right));
			break;
		case LOGXOR:
			right = s.pop();
			left = s.pop();
			s.push(op.getBool() ? Op.jhLOGXOR_INPLACE(left, (PHPReference) right) : Op.jhLOGXOR(left, right));
			break;
		case MULTI_CONCAT: {
			int count = op.getInteger();
			// Two parts use plain concatenation instead of building an array.
			if (count == 2) {
				right = s.pop();
				s.push(Op.jhCONCAT(s.pop(), right));
			} else {
				// in source order: the deepest value first
				PHPValue[] values = new PHPValue[count];
				// For example count 3 with a, b, c on the stack, c on top, fills values as {a, b,
				// c}.
				for (int i = count - 1; i >= 0; i--) {
					values[i] = s.pop();
				}
				s.push(Op.jhMULTI_CONCAT(values));
			}
			break;
		}
		default:
			throw new FatalError("unsupported operator opcode: " + op);
		}
	}

	/**
	 * The property, static property and class constant ops. A constant property name goes to the
	 * helper as a PHPPropertyref resolved against the class the code is declared in; otherwise
	 * the name is on the stack under the object.
	 */
	private void objectOp(RuntimeInterpreter runtime, PHPStack s, Op op) {
		PHPValue value;
		PHPValue name;
		PHPValue object;
		// An op with a byte string has a constant name; the property reference is looked up or
		// built only then.
		boolean constantName = op.getByteString() != null;
		PHPPropertyref propref = constantName ? propertyRef(op) : null;

		switch (op.getOperation()) {
		case STATIC_PROPERTY:
			if (op.getBool()) {
				s.push(constantName ? Op.jhSTATIC_PROPERTY_W(runtime, op.getNameOperand(), propref)
						: Op.jhSTATIC_PROPERTY_W(s.pop(), runtime, op.getNameOperand()));
			} else {
				s.push(constantName ? Op.jhSTATIC_PROPERTY_R(runtime, op.getNameOperand(), propref)
						: Op.jhSTATIC_PROPERTY_R(s.pop(), runtime, op.getNameOperand()));
			}
			break;
		case ASSIGN_REF_PROPERTY:
			if (constantName) {
				// The object is on top, then the name when it is not constant, then the value.
				object = s.pop();
				value = Op.jhASSIGN_REF_PROPERTY(s.pop(), object, runtime, propref);
			} else {
				object = s.pop();
				name = s.pop();
				value = Op.jhASSIGN_REF_PROPERTY(s.pop(), name, object, runtime);
			}
			// The helper always returns the result; it is pushed only when getBool asks for it.
			if (op.getBool()) {
				s.push(value);
			}
			break;
		case ASSIGN_VAL_PROPERTY:
			object = s.pop();
			if (constantName) {
				value = s.pop();
				if (op.getBool()) {
					s.push(Op.jhASSIGN_VAL_PROPERTY_RETURN(value, object, runtime, propref));
				} else {
					Op.jhASSIGN_VAL_PROPERTY(value, object, runtime, propref);
				}
			} else {
				name = s.pop();
				value = s.pop();
				if (op.getBool()) {
					s.push(Op.jhASSIGN_VAL_PROPERTY_RETURN(value, name, object, runtime));
				} else {
					Op.jhASSIGN_VAL_PROPERTY(value, name, object, runtime);
				}
			}
			break;
		case ASSIGN_VAL_PROPERTY_INPLACE:
			object = s.pop();
			if (constantName) {
				value = s.pop();
				if (op.getBool()) {
					s.push(Op.jhASSIGN_VAL_PROPERTY_INPLACE_RETURN(value, object, runtime, propref));
				} else {
					Op.jhASSIGN_VAL_PROPERTY_INPLACE(value, object, runtime, propref);
				}
			} else {
				name = s.pop();
				value = s.pop();
				if (op.getBool()) {
					s.push(Op.jhASSIGN_VAL_PROPERTY_INPLACE_RETURN(value, name, object, runtime));
				} else {
					Op.jhASSIGN_VAL_PROPERTY_INPLACE(value, name, object, runtime);
				}
			}
			break;
		case ASSIGN_VAL_PROP_INDEXED: {
			// The three operands are passed deepest first, the order they were pushed in.
			PHPValue third = s.pop();
			PHPValue second = s.pop();
			PHPValue first = s.pop();
			if (op.getBool()) {
				s.push(Op.jhASSIGN_VAL_PROP_INDEXED_RETURN(first, second, third, runtime));
			} else {
				Op.jhASSIGN_VAL_PROP_INDEXED(first, second, third, runtime);
			}
			break;
		}
		case ISSET_PROPERTY:
			object = s.pop();
			if (constantName) {
				s.push(op.getBool() ? Op.jhEMPTY_PROPERTY(object, runtime, propref) : Op.jhISSET_PROPERTY(object, runtime, propref));
			} else {
				name = s.pop();
				s.push(op.getBool() ? Op.jhEMPTY_PROPERTY(name, object, runtime) : Op.jhISSET_PROPERTY(name, object, runtime));
			}
			break;
		case UNSET_PROPERTY:
			object = s.pop();
			if (constantName) {
				Op.jhUNSET_PROPERTY(object, runtime, propref);
			} else {
				Op.jhUNSET_PROPERTY(s.pop(), object, runtime);
			}
			break;
		case PROPERTY_R:
			object = s.pop();
			s.push(constantName ? Op.jhPROPERTY_R(object, runtime, propref) : Op.jhPROPERTY_R(s.pop(), object, runtime));
			break;
		case PROPERTY_I:
			object = s.pop();
			s.push(constantName ? Op.jhPROPERTY_I(object, runtime, propref) : Op.jhPROPERTY_I(s.pop(), object, runtime));
			break;
		case PROPERTY_U:
			object = s.pop();
			s.push(constantName ? Op.jhPROPERTY_U(object, runtime, propref) : Op.jhPROPERTY_U(s.pop(), object, runtime));
			break;
		case PROPERTY_FE:
			object = s.pop();
			s.push(constantName ? Op.jhPROPERTY_FE(object, runtime, propref) : Op.jhPROPERTY_FE(s.pop(), object, runtime));
			break;
		case PROPERTY_RW:
			object = s.pop();
			s.push(constantName ? Op.jhPROPERTY_RW(object, runtime, propref, op.getBool())
					: Op.jhPROPERTY_RW(s.pop(), object, runtime, op.getBool()));
			break;
		case PROPERTY_INCDEC: {
			// The inc or dec kind is passed as its enum ordinal.
			int incdec = op.getIncDecOperation().ordinal();
			object = s.pop();
			value = constantName ? Op.jhPROPERTY_INCDEC(object, runtime, propref, incdec, op.getBool())
					: Op.jhPROPERTY_INCDEC(s.pop(), object, runtime, incdec, op.getBool());
			// This op uses its integer to decide whether to push the result, while getBool goes to
			// the helper.
			if (op.getInteger() != 0) {
				s.push(value);
			}
			break;
		}
		case PROPERTY_RW_INPLACE:
			// [rhs, name, object] becomes [name, object, reference, rhs]; [rhs, object] becomes
			// [object, reference, rhs]
			object = s.pop();
			if (constantName) {
				value = s.pop();
				s.push(object);
				s.push(Op.jhPROPERTY_RW_INPLACE(object, runtime, propref, op.getBool()));
			} else {
				name = s.pop();
				value = s.pop();
				s.push(name);
				s.push(object);
				s.push(Op.jhPROPERTY_RW_INPLACE(name, object, runtime, op.getBool()));
			}
			// The right hand side goes back on top, above the reference.
			s.push(value);
			break;
		case ASSIGN_REF_STATIC_PROPERTY:
			if (constantName) {
				value = Op.jhASSIGN_REF_STATIC_PROPERTY(s.pop(), runtime, op.getNameOperand(), propref);
			} else {
				name = s.pop();
				value = Op.jhASSIGN_REF_STATIC_PROPERTY(s.pop(), name, runtime, op.getNameOperand());
			}
			if (op.getBool()) {
				s.push(value);
			}
			break;
		case ASSIGN_VAL_STATIC_PROPERTY:
			if (constantName) {
				value = s.pop();
				if (op.getBool()) {
					s.push(Op.jhASSIGN_VAL_STATIC_PROPERTY_RETURN(value, runtime, op.getNameOperand(), propref));
				} else {
					Op.jhASSIGN_VAL_STATIC_PROPERTY(value, runtime, op.getNameOperand(), propref);
				}
			} else {
				name = s.pop();
				value = s.pop();
				if (op.getBool()) {
					s.push(Op.jhASSIGN_VAL_STATIC_PROPERTY_RETURN(value, name, runtime, op.getNameOperand()));
				} else {
					Op.jhASSIGN_VAL_STATIC_PROPERTY(value, name, runtime, op.getNameOperand());
				}
			}
			break;
		case OBJECT_INIT_CHECK:
			s.push(Op.jhOBJECT_INIT_CHECK(s.pop(), runtime));
			break;
		case UNSET_STATIC_PROPERTY_ERROR:
			if (constantName) {
				Op.jhUNSET_STATIC_PROPERTY_ERROR(runtime, op.getNameOperand(), propref);
			} else {
				Op.jhUNSET_STATIC_PROPERTY_ERROR(s.pop(), runtime, op.getNameOperand());
			}
			break;
		case ISSET_STATIC_PROPERTY:
			if (constantName) {
				s.push(op.getBool() ? Op.jhEMPTY_STATIC_PROPERTY(runtime, op.getNameOperand(), propref)
						: Op.jhISSET_STATIC_PROPERTY(runtime, op.getNameOperand(), propref));
			} else {
				name = s.pop();
				s.push(op.getBool() ? Op.jhEMPTY_STATIC_PROPERTY(name, runtime, op.getNameOperand())
						: Op.jhISSET_STATIC_PROPERTY(name, runtime, op.getNameOperand()));
			}
			break;
		case CLASS_CONSTANT:
			s.push(Op.jhCLASS_CONSTANT(s.pop(), runtime, op.getNameOperand()));
			break;
		case STATIC_PROPERTY_INCDEC: {
			int incdec = op.getIncDecOperation().ordinal();
			value = constantName ? Op.jhSTATIC_PROPERTY_INCDEC(runtime, propref, op.getNameOperand(), incdec)
					: Op.jhSTATIC_PROPERTY_INCDEC(s.pop(), runtime, op.getNameOperand(), incdec);
			// Unlike PROPERTY_INCDEC, here getBool decides whether the result is pushed.
			if (op.getBool()) {
				s.push(value);
			}
			break;
		}
		default:
			throw new FatalError("unsupported object opcode: " + op);
		}
	}

	/**
	 * Stores a prepared argument at the position the op gives, in the innermost call.
	 */
	private static void setArg(Activation act, Op op, PHPValue arg) {
		// With single-slot calls the index is 0 to 2, leaving later slots null; with array calls
		// it indexes an array of nargs values.
		act.calls.get(act.calls.size() - 1).args[op.getInteger()] = arg;
	}

	/**
	 * Calls the prepared callee: INVOKE_* after a FIND_* (or NEW_CLASS), CALL after PREPARE_CALL.
	 *
	 * @return the callee's result, or null for a call whose result is not used
	 */
	private static PHPValue invoke(RuntimeInterpreter runtime, Op op, CallPreparation call) {
		// Calls expecting no value use the Void entry points, so the callee skips preparing a
		// return value.
		boolean wantValue = op.getExpectedReturn() != Op.ExpectedReturn.VOID;
		PHPValue[] a = call.args;
		switch (op.getOperation()) {
		case CALL:
			if (op.getBool()) {
				// The direct method comes from the op's invocable, not from any FIND_ op.
				return invokeDirect(((InvocableFunction) op.getInvocable()).getDirectMethod(), a);
			}
			// fall through: a function found by PREPARE_CALL
		case INVOKE_FUNCTION:
			if (!wantValue) {
				if (call.arrayArgs) {
					call.exe.executeVoidFunction(runtime, a);
				} else {
					call.exe.executeVoidFunction(runtime, a[0], a[1], a[2]);
				}
				return null;
			}
			return call.arrayArgs ? call.exe.executeFunction(runtime, a) : call.exe.executeFunction(runtime, a[0], a[1], a[2]);
		case INVOKE_STATIC_METHOD:
			if (!wantValue) {
				if (call.arrayArgs) {
					call.exe.executeVoidStatic(runtime, call.phpClass, a);
				} else {
					call.exe.executeVoidStatic(runtime, call.phpClass, a[0], a[1], a[2]);
				}
				return null;
			}
			return call.arrayArgs ? call.exe.executeStatic(runtime, call.phpClass, a)
					: call.exe.executeStatic(runtime, call.phpClass, a[0], a[1], a[2]);
		case INVOKE_METHOD:
			if (!wantValue) {
				if (call.arrayArgs) {
					call.exe.executeVoidMethod(runtime, call.receiver, a);
				} else {
					call.exe.executeVoidMethod(runtime, call.receiver, a[0], a[1], a[2]);
				}
				return null;
			}
			return call.arrayArgs ? call.exe.executeMethod(runtime, call.receiver, a)
					: call.exe.executeMethod(runtime, call.receiver, a[0], a[1], a[2]);
		case INVOKE_CONSTRUCTOR:
			// A constructor is always run as a void method on the new object; the object itself is
			// the expression's result.
			if (call.arrayArgs) {
				call.exe.executeVoidMethod(runtime, call.receiver, a);
			} else {
				call.exe.executeVoidMethod(runtime, call.receiver, a[0], a[1], a[2]);
			}
			return null;
		default:
			throw new FatalError("unsupported call opcode: " + op);
		}
	}

	/**
	 * A direct call of a built-in function's static Java method with the prepared arguments.
	 */
	private static PHPValue invokeDirect(Method method, PHPValue[] args) {
		try {
			// A null target invokes the method as static, with the array spread as its parameters.
			return (PHPValue) method.invoke(null, (Object[]) args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// Unchecked exceptions and errors from the method are rethrown unwrapped, so run's
			// catch and callers see the same types as from a plain call; checked ones become a
			// FatalError.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new FatalError(cause);
		} catch (IllegalAccessException e) {
			throw new FatalError(e);
		}
	}

	/**
	 * Pushes the current value of a foreach (a reference when it assigns by reference), and its
	 * key with "key =>".
	 */
	private static void pushForEachValues(PHPStack s, Op init, ForEachIterator iterator) {
		Ast.ForeachType foreachType = init.getForeachType();
		// By-reference loops push a writable value so assignments to it reach the iterated
		// element.
		if (foreachType == Ast.ForeachType.NOKEYREF || foreachType == Ast.ForeachType.ARROWREF) {
			s.push(Op.jhFE_VALUE_W(iterator));
		} else {
			s.push(Op.jhFE_VALUE(iterator));
		}
		// The key is pushed after the value, so it ends up on top.
		if (foreachType == Ast.ForeachType.ARROW || foreachType == Ast.ForeachType.ARROWREF) {
			s.push(Op.jhFE_KEY(iterator));
		}
	}

	/**
	 * Builds the map on first use and stores one value per ARRAY_CONSTANT op, made once and reused
	 * on every later run of this instance.
	 */
	private PHPValue arrayConstant(Op op) {
		if (arrayConstants == null) {
			arrayConstants = new IdentityHashMap<Op, PHPValue>();
		}
		PHPValue array = arrayConstants.get(op);
		if (array == null) {
			// a constant the generator already made immutable is used as it is
			array = (op.getPHPValue() instanceof PHPArray) ? ScriptHelpers.immutableArray(op.getPHPValue()) : op.getPHPValue();
			arrayConstants.put(op, array);
		}
		return array;
	}

	/**
	 * Resolves constant property names against the class the code is declared in, or none for code
	 * outside a function, and builds one reference per op for reuse across runs.
	 */
	private PHPPropertyref propertyRef(Op op) {
		if (propertyRefs == null) {
			propertyRefs = new IdentityHashMap<Op, PHPPropertyref>();
		}
		PHPPropertyref propref = propertyRefs.get(op);
		if (propref == null) {
			propref = new PHPPropertyref((invocable == null) ? null : invocable.getDeclaringClassName(), op.getByteString());
			propertyRefs.put(op, propref);
		}
		return propref;
	}
}
