package com.ibm.p8.engine.opcode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.util.NameString;

/**
 * The state of one script's opcode generation: the runtime, the functions the script declares,
 * whether ticks and debugging are on, and the stack of enclosing loops whose break and continue
 * branches are still to be resolved.
 */
public class GeneratorContext {

	private final RuntimeInterpreter runtime;
	private final Collection<?> functions;
	private final boolean ticks;
	private final boolean debug;

	/** declare(ticks) levels entered and not yet left. */
	private int tickDepth;

	private Stack<LoopNest> loopStack = new Stack<LoopNest>();

	/**
	 * @param functions the functions the script declares (the Invocables among them are looked up)
	 * @param ticks whether the code is generated with ticks on from the start
	 */
	public GeneratorContext(RuntimeInterpreter runtime, Collection<?> functions, boolean ticks, boolean debug) {
		this.runtime = runtime;
		this.functions = functions;
		this.ticks = ticks;
		this.debug = debug;
	}

	/**
	 * Generates the code of a script's top level, ending in a RETURN, to run as main's body; with no
	 * main, the code of an expression (a default value or a constant) that returns its value.
	 */
	public ExecutableCode generate(UserSpaceInvocable main, Ast program) {
		CodeType code = program.generate(this, main == null, ExecutionContext.READING);
		code.add(new Op(program, Op.Opcodes.RETURN, main == null));
		return new OpCodeExecutable(code, main);
	}

	public RuntimeInterpreter getRuntime() {
		return runtime;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isTick() {
		return ticks || tickDepth > 0;
	}

	public void pushTick() {
		tickDepth++;
	}

	public void popTick() {
		tickDepth--;
	}

	/**
	 * Whether the script itself declares a function of this name.
	 */
	public boolean isFunctionDefined(NameString name) {
		return lookupScriptFunction(name) != null;
	}

	/**
	 * @return the function of this name the script declares, or null
	 */
	public Invocable lookupScriptFunction(NameString name) {
		if (functions != null) {
			for (Object function : functions) {
				if (function instanceof Invocable) {
					NameString functionName = ((Invocable) function).getFunctionName();
					if (functionName != null && functionName.sameAs(name)) {
						return (Invocable) function;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Enters a loop (or switch): its breaks and continues are saved on a new level.
	 */
	public void pushLoops() {
		loopStack.push(new LoopNest());
	}

	/**
	 * Leaves the innermost loop, giving its saved breaks and continues to resolve.
	 */
	public LoopNest popLoops() {
		return loopStack.pop();
	}

	/**
	 * @return how many loops enclose the code being generated
	 */
	public int getLoopNest() {
		return loopStack.size();
	}

	/**
	 * Saves a break branch for the loop levels out (1 is the innermost).
	 */
	public void saveUnresolvedBreak(Op branch, int levels) {
		loopStack.get(loopStack.size() - levels).getBreaks().add(branch);
	}

	/**
	 * Saves a continue branch for the loop levels out (1 is the innermost).
	 */
	public void saveUnresolvedContinue(Op branch, int levels) {
		loopStack.get(loopStack.size() - levels).getContinues().add(branch);
	}

	/**
	 * Sets the enclosing loops aside, for a function body, which break and continue cannot leave.
	 *
	 * @return the loops set aside, for restoreLoopStack
	 */
	public Stack<LoopNest> saveLoopStack() {
		Stack<LoopNest> saved = loopStack;
		loopStack = new Stack<LoopNest>();
		return saved;
	}

	public void restoreLoopStack(Stack<LoopNest> saved) {
		loopStack = saved;
	}

	/**
	 * @return the enclosing loops, innermost last, each with a copy of the branches it holds now
	 */
	public ArrayList<LoopNest> breakSnapshot() {
		ArrayList<LoopNest> snapshot = new ArrayList<LoopNest>();
		for (LoopNest loopNest : loopStack) {
			snapshot.add(new LoopNest(loopNest));
		}
		return snapshot;
	}

	/**
	 * @return the enclosing loops themselves, innermost last, in the order of breakSnapshot
	 */
	public ArrayList<LoopNest> breakCopy() {
		return new ArrayList<LoopNest>(loopStack);
	}
}
