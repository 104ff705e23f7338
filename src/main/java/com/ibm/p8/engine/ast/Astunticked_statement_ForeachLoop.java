/*
 * Compiles a foreach statement into opcodes. The iterable is pushed first, then FE_INIT, then the
 * key and value assignments, then the body and an FE_NEXT that jumps back to the key assignment,
 * and finally FE_FREE. The body is generated before any of that is emitted, inside its own loop
 * nest, so its break and continue jumps can be resolved once the surrounding ops exist. The arrow
 * form and by-reference iteration together choose one of four ForeachType modes.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.LoopNest;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

public class Astunticked_statement_ForeachLoop extends Astunticked_statement {

	/**
	 * Pairs the value target with whether it was written with an ampersand, so generate can pick
	 * the mode and check referability.
	 */
	private static class NodeAndRef {
		private WritableNode node;
		private boolean isRef;
	};

	public Astunticked_statement_ForeachLoop(Astunticked_statement generic) {
		super(generic);
	}

	private static final int ITERABLE = 2;

	/**
	 * In the plain form this child is the value. In the arrow form it is the key, and the value
	 * sits inside OPTIONAL_ARG.
	 */
	private static final int KEY_OR_VALUE = 4;
	/**
	 * Empty unless the arrow form is used; isArrowSyntax tests exactly that.
	 */
	private static final int OPTIONAL_ARG = 5;

	private static final int STATEMENT_BLOCK = 7;

	private static final int EXPECTED_CHILDREN = 8;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_ForeachLoop(this);
	}

	/**
	 * An Astforeach_variable wrapper marks a by-reference value; the real target is its child 1
	 * and child 0 is the ampersand.
	 */
	private NodeAndRef getValueNode(RuntimeInterpreter runtime) {
		Ast tentativeValueNode;

		if(isArrowSyntax()) {
			Ast arrowNode = getChild(OPTIONAL_ARG);
			assert arrowNode instanceof Astforeach_optional_arg;
			tentativeValueNode = ((Astforeach_optional_arg) arrowNode).getChild(1);
		} else {
			tentativeValueNode = getChild(KEY_OR_VALUE);
		}

		NodeAndRef ret = new NodeAndRef();

		if (tentativeValueNode instanceof Astforeach_variable) {
			assert (((Astforeach_variable) tentativeValueNode).getChild(0) instanceof AstTerminal_T_AMPERSAND);
			ret.isRef = true;
			ret.node = ((Astforeach_variable) tentativeValueNode).getWritableChild(runtime,1);
		} else {
			ret.isRef = false;
			ret.node =(WritableNode) tentativeValueNode;
		}

		return(ret);
	}



	/**
	 * Chooses the value node the same way as getValueNode. It emits the target's keys and reverse,
	 * then assigns either by reference, prepared for write, or by value.
	 */
	private CodeType generateValueAssign(GeneratorContext generator) {
		 	Ast tentativeValueNode;

			if(isArrowSyntax()) {
				Ast arrowNode = getChild(OPTIONAL_ARG);
				assert arrowNode instanceof Astforeach_optional_arg;
				tentativeValueNode = ((Astforeach_optional_arg) arrowNode).getChild(1);
			} else {
				tentativeValueNode = getChild(KEY_OR_VALUE);
			}

			if (tentativeValueNode instanceof Astforeach_variable) {
				// foreach by reference
				assert (((Astforeach_variable) tentativeValueNode).getChild(0) instanceof AstTerminal_T_AMPERSAND);

				WritableNode node = ((Astforeach_variable) tentativeValueNode).getWritableChild(generator.getRuntime(),1);
				CodeType code = node.generateKeys(generator);
				code.add(node.generateReverse(generator, node.countReverseKeys()));
				code.add(node.generateAssignByRef(generator, false /* leaveOnStack */, Referability.IS_REFERABLE, ExecutionContext.PREPARING_WRITE));
				return code;
			} else {
				WritableNode node = (WritableNode) tentativeValueNode;
				CodeType code = node.generateKeys(generator);
				code.add(node.generateReverse(generator, node.countReverseKeys()));
				code.add(node.generateAssignByValue(generator, false /* leaveOnStack */));
				return code;
			}
	}


	/**
	 * Assigns the key variable; yields empty code unless isArrowSyntax()==true
	 */
	private CodeType generateKeyAssign(GeneratorContext generator) {
		if(isArrowSyntax()) {
			Ast keyNode = getChild(KEY_OR_VALUE);
			// A key written by reference is a compile error; null is returned after the error is
			// raised.
			if(keyNode instanceof Astforeach_variable) {
				generator.getRuntime().raisePreExecError(ErrorType.E_COMPILE_ERROR, "Foreach.KeyCannotBeRef", null, getFileName(), getLineNumber());
				return null;
			} else {
				WritableNode node = this.<WritableNode>getWritableChild(generator.getRuntime(), KEY_OR_VALUE);
				CodeType code = node.generateKeys(generator);
				code.add(node.generateReverse(generator, node.countReverseKeys()));
				code.add(node.generateAssignByValue(generator, false));
				return code;
			}
		}
		return new CodeType();
	}

	private boolean isArrowSyntax() {
		return this.getChild(OPTIONAL_ARG).getNumChildren() !=0;
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		assert (getNumChildren() == EXPECTED_CHILDREN) : getNumChildren();

		CodeType code = new CodeType();

		NodeAndRef nodeAndRef = getValueNode(generator.getRuntime());
		boolean isRef = nodeAndRef.isRef;


		ForeachType foreachType;
		if(!isArrowSyntax()) {
			foreachType = (isRef) ? ForeachType.NOKEYREF : ForeachType.NOKEY;
		} else {
			foreachType = (isRef) ? ForeachType.ARROWREF : ForeachType.ARROW;
		}

		// Returns the still-empty code, so nothing of the loop is emitted when a by-reference
		// target is not referable.
		if (isRef) {
			if (nodeAndRef.node.isReferableNode() != Referability.IS_REFERABLE) {
				generator.getRuntime().raiseExecError(ErrorType.E_COMPILE_ERROR, null, "Foreach.RefToConstantArray", null);
				return code;
			}
		}

		Ast iterable= getChild(ITERABLE);
		// By-reference iteration prepares the iterable for write so element references can be
		// taken; otherwise it is only read.
		code.addPush1(iterable.generate(generator, true, isRef ? ExecutionContext.PREPARING_FOREACH : ExecutionContext.READING));
		generator.pushLoops();
		CodeType bodyCode = getChild(STATEMENT_BLOCK).generate(generator, false, ctx);
		LoopNest loopNest = generator.popLoops();

		Op fe_init = new Op(this, Opcodes.FE_INIT, foreachType);

		// Branch offsets count from the op after the branch, as in the while loop.
		int fe_address = code.size();
		code.add(fe_init);
		code.add(generateKeyAssign(generator));
		code.addPop1(generateValueAssign(generator));

		code.addFlat(bodyCode);
		// Continues are resolved before FE_NEXT is appended and breaks after it, so the two sets
		// resolve at different points.
		code.resolveBranches(this, generator, loopNest.getContinues());

		// Example: FE_INIT at index 3, key code empty, value code at 4–5, body at 6–9. FE_NEXT
		// sits at 10 with offset -(10-3) = -7, so its target is 11-7 = 4, the first op after
		// FE_INIT.
		code.add(new Op(this, Opcodes.FE_NEXT, -(code.size() - fe_address)));
		code.resolveBranches(this, generator, loopNest.getBreaks());

		// Resolve the FE_INIT
		fe_init.resolveBranch(code.size() - (fe_address + 1));
		code.add(new Op(this, Opcodes.FE_FREE));

		assert(code.getPushCount()==0);
		return code;
	}

}
