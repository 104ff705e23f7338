/*
 * Compiles a PHP array literal into op-codes that build the array. Constant elements are folded
 * into a PHPArray at compile time when the runtime's constant-array option is on and the literal
 * is not a direct child of a foreach loop. constructConstantArray walks the pair list's op-codes
 * and adds each constant append or key/value insert through updateConstantArray. At the first
 * element it cannot fold, it hands the folded array, the ops already read and the rest of the
 * stream to constructArrayInitializer.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

import java.util.Iterator;

public class Astpw_others_ConstantArray extends Astpw_others {

	private static final int PAIR_LIST = 2;
	
	
	/**
	 * Construct AST from original AST. 
	 * We need this to overwrite method 'generate'.
	 * @param ast
	 */
	public Astpw_others_ConstantArray(Astpw_others ast) {
		super(ast);
	}
	
	@Override
	public void accept(AstVisitor visitor) {
	    visitor.visitAstpw_others_ConstantArray(this);
	}

	@Override
	public Ast.Referability isReferableNode() {
	    return Ast.Referability.NEWARRAY;
	}
	
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code;

		// Fold constant elements only when the option is enabled and the array
		// is not the subject of a foreach loop
		if (generator.getRuntime().getOptions().isConstantArrayEnabled() &&
				!(getParent() instanceof Astunticked_statement_ForeachLoop)) {

			// ex) expr_or_refrence=PUSH/ARRAY_INSERT/expr_or_refrence=PUSH/ARRAY_APPEND
		    code = constructConstantArray(generator, push, ctx);
		} else {
			code = new CodeType();
			code.add(new Op(this, Opcodes.NEW_ARRAY));
			// The pair list is generated without a result, so its ops fill the array that
			// NEW_ARRAY left on the stack.
			code.add(getChild(PAIR_LIST).generate(generator, false, ctx));
		}
		// Both paths leave exactly one array, which is dropped here when no result is wanted.
		if (!push) code.add(new Op(this, Opcodes.DROP));

		code.setTick(generator.isTick());

		assert code.getPushCount() == (push ? 1 : 0) : code + " : " + code.getPushCount() + " : " + (push ? 1 : 0) ;
		return code;
	}
	
	/**
	 * Folds the leading constant elements of the array into a PHPArray built at
	 * generation time. As soon as a non-constant element is met, the remaining
	 * element op-codes are emitted after an initializer for the folded part.
	 * 
	 * @return op-codes
	 */
	private CodeType constructConstantArray(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType elementalCode = getChild(PAIR_LIST).generate(generator, false, ctx);
		PHPArray constantArray = null;
		// Reads ops in element groups: either a constant value then ARRAY_APPEND, or a constant
		// key, a constant value then ARRAY_INSERT. E.g. PUSH 1, ARRAY_APPEND, PUSH 'a', PUSH 2,
		// ARRAY_INSERT, then a non-constant op X, folds [1, 'a' => 2] and emits ARRAY_CONSTANT_W
		// followed by X and every later op.
		for (Iterator<Op> ite = elementalCode.iterator();ite.hasNext() ;) {
			Op keyOrValuePush = ite.next();
			if (!isConstant(keyOrValuePush)) return constructArrayInitializer(ite, constantArray, keyOrValuePush);
			if (!ite.hasNext()) return constructArrayInitializer(ite, constantArray, keyOrValuePush);
			Op pushOrAppend = ite.next();
			if (pushOrAppend.getOperation() == Opcodes.ARRAY_APPEND) {
				constantArray = updateConstantArray(constantArray, keyOrValuePush);
			} else if (isConstant(pushOrAppend)) {
				if (!ite.hasNext()) return constructArrayInitializer(ite, constantArray, keyOrValuePush, pushOrAppend);
				Op insert = ite.next();
				// A key that canBeArrayKey rejects is not folded and is left to the runtime
				// insert.
				if (insert.getOperation() == Opcodes.ARRAY_INSERT && keyOrValuePush.getPHPValue().canBeArrayKey()) {
					constantArray = updateConstantArray(constantArray, keyOrValuePush, pushOrAppend);
				} else {
					return constructArrayInitializer(ite, constantArray, keyOrValuePush, pushOrAppend, insert);
				}
			} else {
				return constructArrayInitializer(ite, constantArray, keyOrValuePush, pushOrAppend);				
			}
		}
		CodeType code = new CodeType();		
		// Everything folded; null here means the literal had no elements, so a plain NEW_ARRAY is
		// enough.
		if (constantArray != null) {
			code.add(new Op(this, Opcodes.ARRAY_CONSTANT, constantArray.immutable(false)));
		} else {
			code.add(new Op(this, Opcodes.NEW_ARRAY));
		}
		return code;
	}
	
	private boolean isConstant(Op op) {
		// ARRAY_CONSTANT counts as constant, so a nested literal that folded completely can itself
		// fold into its parent.
		return op.getOperation() == Opcodes.PUSH || op.getOperation() == Opcodes.ARRAY_CONSTANT;
	}
	
	private CodeType constructArrayInitializer(Iterator<Op> rest, PHPArray constantArray, Op... ops) {
		CodeType code = new CodeType();		
		// ARRAY_CONSTANT_W carries the folded part when more ops follow to finish the array; if
		// nothing was folded, a plain NEW_ARRAY is used.
		if (constantArray == null) {
			code.add(new Op(this, Opcodes.NEW_ARRAY));
		} else {
			code.add(new Op(this, Opcodes.ARRAY_CONSTANT_W, constantArray.immutable(false)));
		}
		// Ops already taken from the iterator but not folded are replayed first, in their original
		// order, so no element is lost.
		for (Op op : ops) {
			code.add(op);
		}
		while (rest.hasNext()){
			code.add(rest.next());
		}
		// Set explicitly to the single array this sequence leaves, which generate's assert checks.
		code.setPushCount(1);
		return code;
	}
	
	private PHPArray updateConstantArray(PHPArray constantArray, Op... ops) {
		// One op means an append of its value, and two mean a key and a value for putValue. The
		// array is created on first use, so null still signals that nothing was folded.
		assert (1 <= ops.length && ops.length < 3);
		if (constantArray == null) {
		    constantArray = new PHPArray();
		}
		if (ops.length == 1) {
		    PHPValue value = ops[0].getPHPValue();
		    assert(value != null) : "op" + ops[0].getName();
		    constantArray.putAtTail(value);
		} else {
		    PHPValue key = ops[0].getPHPValue();
		    assert(key != null) : "op" + ops[0].getName();
		    PHPValue value = ops[1].getPHPValue();
            assert(value != null) : "op" + ops[1].getName();
            constantArray.putValue(key, value);
		}
		return constantArray;
	}
}
