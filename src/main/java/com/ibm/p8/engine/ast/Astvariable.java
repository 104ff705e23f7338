/*
 * Generates code for a variable access that may be followed by a chain of member properties.
 * Nearly every operation checks whether the MEMBER_PROPERTIES child has children. If it does, the
 * work goes to that Astvariable_properties node's direct-member methods; if not, this node's own
 * direct-member methods are used. The OBJECT child supplies the base. A function or method call is
 * generated directly and contributes no keys, while any other base is cast to KeysFirstNode and
 * produces its own keys and evaluation.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astvariable extends Astvariable_abstract {

	/**
	 * Child indices; generateEval and generateKeys assert exactly five children.
	 */
	private static final int OBJECT = 0;

	private static final int MEMBER_PROPERTIES = 4;

	private static final int EXPECTED_CHILDREN = 5;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstvariable(this);
	}

	@Override
	public CodeType generateUnsetEval(GeneratorContext generator) {
		CodeType code;
		if (hasMemberProperties()) {
			code = getMemberPropertiesNode().generateUnsetDirectMember(generator);
		} else {
			code = this.generateUnsetDirectMember(generator);
		}
		return code;
	}

	@Override
	public CodeType generateIsSetEval(GeneratorContext generator, boolean doEmpty) {
		CodeType code;
		if (hasMemberProperties()) {
			code = getMemberPropertiesNode().generateIsSetDirectMember(generator, doEmpty);
		} else {
			code = this.generateIsSetDirectMember(generator, doEmpty);
		}
		return code;
	}

	@Override
	public int countObjectKeys() {
		Ast objectNode = getChild(OBJECT);
		// Calls count zero keys, matching the empty code from generateObjectKeys. The count and
		// the emitted keys must stay in step.
		if (objectNode instanceof Astfunction_call ||
				objectNode instanceof Astclass_function_call) {
			return 0;
		} else {
			return ((KeysFirstNode) objectNode).countKeys();
		}
	}

	@Override
	protected CodeType generateObjectKeys(final GeneratorContext context) {
		Ast objectNode = getChild(OBJECT);
		if (objectNode instanceof Astfunction_call ||
				objectNode instanceof Astclass_function_call) {
			return new CodeType();
		} else {
			return ((KeysFirstNode) objectNode).generateKeys(context);
		}
	}

	@Override
	protected CodeType generateObjectEval(final GeneratorContext generator, boolean push, ExecutionContext ctx) {
		Ast objectNode = getChild(OBJECT);
		if (objectNode instanceof Astfunction_call ||
				objectNode instanceof Astclass_function_call) {
			// A call base is generated with the caller's own push flag and context.
			return getChild(OBJECT).generate(generator, push, ctx);
		} else {
			return ((KeysFirstNode) objectNode).generateEval(generator, push, ctx);
		}
	}

	private boolean hasMemberProperties() {
		// An empty properties child means a plain variable access with no member chain.
		return getMemberPropertiesNode().getNumChildren() != 0;
	}

	private Astvariable_properties getMemberPropertiesNode() {
		return (Astvariable_properties) getChild(MEMBER_PROPERTIES);
	}

	public boolean isMethodCall() {
		if (hasMemberProperties()) {
			return getMemberPropertiesNode().isDirectMemberMethodCall();
		}
		return (isDirectMemberMethodCall());
	}

	@Override
	public Referability isReferableNode() {
		if(isMethodCall())
			return Referability.UNKNOWN;
		return Referability.IS_REFERABLE;
	}

	@Override
	public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack) {
		CodeType code;
		if (hasMemberProperties()) {
			code = getMemberPropertiesNode().generateAssignToDirectMemberByValue(generator, leaveCloneOnStack);
		} else {
			code = this.generateAssignToDirectMemberByValue(generator, leaveCloneOnStack);
		}
		return code;
	}

	@Override
	public CodeType generateAssignByRef(GeneratorContext generator, boolean leaveOnStack, Referability referability, ExecutionContext ctx) {
		CodeType code;
		if (hasMemberProperties()) {
			code = getMemberPropertiesNode().generateAssignToDirectMemberByRef(generator, leaveOnStack, referability);
		} else {
			code = this.generateAssignToDirectMemberByRef(generator,leaveOnStack, referability);
		}
		return code;
	}

	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		assert(getNumChildren()==EXPECTED_CHILDREN);
		if (hasMemberProperties()) {
			return getMemberPropertiesNode().generateDirectMemberEval(generator, push, ctx);
		} else {
			return generateDirectMemberEval(generator, push, ctx);
		}
	}

	@Override
	public int countKeys() {
		if (hasMemberProperties()) {
			return getMemberPropertiesNode().countDirectMemberKeys();
		} else {
			return countDirectMemberKeys();
		}
	}

	@Override
	public int countReverseKeys() {
		if (hasMemberProperties()) {
			return getMemberPropertiesNode().countDirectMemberKeys();
		} else {
			return countDirectMemberKeys();
		}
	}

	@Override
	public CodeType generateKeys(GeneratorContext generator) {

		assert(getNumChildren()==EXPECTED_CHILDREN);

		if (hasMemberProperties()) {
			return getMemberPropertiesNode().generateDirectMemberKeys(generator);
		} else {
			return generateDirectMemberKeys(generator);
		}
	}
}
