package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Represents PHP nodes that can be written to (but not necessarily read from)
 */
public abstract class WritableNode extends KeysFirstNode {

	public WritableNode() {
		super();
	}

	public WritableNode(Ast ast) {
		super(ast);
	}
	
	/**
	 * Generate an assign-by-value.
	 * @param ge the generator context
	 * @param isRef
	 * @return the generated code
	 */
	public abstract CodeType generateAssignByValue(GeneratorContext ge, boolean isRef);
	
	/**
	 * Generate an assign-by-ref.
	 * @param ge the generator context
	 * @param isRef
	 * @param referability
	 * @param ec
	 * @return the generated code
	 */
	public abstract CodeType generateAssignByRef(GeneratorContext ge, boolean isRef, Ast.Referability referability, ExecutionContext ec);
	
	abstract CodeType generateUnsetEval(GeneratorContext ge);
	
	/**
	 * Key code comes first, then generateReverse over countReverseKeys() entries, then the unset
	 * itself. The eval step is emitted last and works on what the earlier steps leave.
	 */
	CodeType generateKeysFirstUnset(GeneratorContext ge) {
		CodeType code = generateKeys(ge);
		code.add(generateReverse(ge, countReverseKeys()));
		
		code.add(generateUnsetEval(ge));
		return code;
	}
	
	abstract CodeType generateIsSetEval(GeneratorContext ge, boolean forEmpty);
	
	/**
	 * Same order as the unset path. forEmpty is only passed through to the eval step.
	 */
	CodeType generateKeysFirstIsSet(GeneratorContext ge, boolean forEmpty) {
		CodeType code = generateKeys(ge);
		
		code.add(generateReverse(ge, countReverseKeys()));
		
		code.add(generateIsSetEval(ge, forEmpty));
		return code;
	}
	
	/**
	 * Every writable node reports itself as referable.
	 */
	@Override
	public Ast.Referability isReferableNode() {
		return Ast.Referability.IS_REFERABLE;
	}

}
