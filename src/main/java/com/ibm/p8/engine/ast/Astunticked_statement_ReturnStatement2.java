/*
 * Compiles a return with an expression. It walks up the parents to find the enclosing function or
 * method. If that declaration returns by reference, the value's referability picks both the
 * evaluation context and the prepare op. Otherwise the value is read and prepared by value. Both
 * paths end with RETURN flagged as carrying a value.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

public class Astunticked_statement_ReturnStatement2 extends Astunticked_statement {

	public Astunticked_statement_ReturnStatement2(Astunticked_statement generic) {
		super(generic);
	}

	public static final int ID = 0;
	public static final int RETURN_VALUE = 1;
	public static final int SEMICOLON = 2;
	public static final int NUM_CHILDREN = 3;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_ReturnStatement2(this);
	}

	/**
	 * Stops at the first InvocableDeclarationNode, or at null once the root is passed.
	 */
	private Ast getOwningInvocableNode() {
		// Walk up the parents to the nearest enclosing function or method declaration
		Ast node = this;
		while (node != null &&
				!(node instanceof InvocableDeclarationNode)) {
			node = node.getParent();
		}
		return node;
	}

	private boolean isReturnByReference() {
		Ast owningFunctionNode = getOwningInvocableNode();
		// With no enclosing declaration, for example a top-level return, the value is returned by
		// value.
		return owningFunctionNode != null && ((InvocableDeclarationNode) owningFunctionNode).isReturnByReference();
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();

		Ast returnValueNode = getChild(RETURN_VALUE);

		if (isReturnByReference()) {
			// Referable or new values are prepared for write. UNKNOWN, such as a method call
			// result, gets the checking op. Values that are not referable are only read and get
			// the dummy op.
			switch(returnValueNode.isReferableNode()) {
			case IS_REFERABLE:
			case NEW:
				code.addPush1 (returnValueNode.generate(generator, true, ExecutionContext.PREPARING_WRITE));
				code.add(new Op(this, Opcodes.PREP_RET_BY_REF));
				break;
			case UNKNOWN:
				code.addPush1 (returnValueNode.generate(generator, true, ExecutionContext.PREPARING_WRITE));
				code.add(new Op(this, Opcodes.PREP_RET_BY_REF_CHECK));
				break;
			case IS_NOT_REFERABLE:
			case SHOULD_WARN_NOT_REFERABLE:
			case NEWARRAY:
				code.addPush1 (returnValueNode.generate(generator, true, ExecutionContext.READING));
				code.add(new Op(this, Opcodes.PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE));
				break;
			default:
				assert(false);
				break;
			}
		} else {
			code.addPush1 (returnValueNode.generate(generator, true, ExecutionContext.READING));
			code.add(new Op(this, Opcodes.PREPARE_RETURN_BY_VALUE));
		}

		code.add(new Op(this, Opcodes.RETURN, true)); // true = has return value

		assert (code.getPushCount() == 0);
		return code;
	}

}
