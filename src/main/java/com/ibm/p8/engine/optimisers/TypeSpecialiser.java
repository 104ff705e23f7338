/*
 * Turns SSA ops into JVM bytecode through `out`. Values whose Java class is `long.class` are kept
 * as raw two-slot longs on the operand stack and in SSA locals. A long is boxed with
 * `PHPInteger.createInt` only where the next code expects an object. Each public `evaluateXXX`
 * entry point sends its op to a `specialiseXXX` method, to `unspecialised` (full
 * `codeTranslator.translateOp`), or to `eDEFAULT`, which asserts. Every handler decides types by
 * reading `op.getJavaClass()` and the Java class of each operand edge's defining op. Stores first
 * record the new SSA local in the inherited `localMap` under the variable's name, so later loads
 * and phi handling find the latest version.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.bytecode.ExecutableSignature;
import com.ibm.p8.engine.bytecode.level2.CodeTranslatorLevel2;
import com.ibm.p8.engine.bytecode.level2.LocalMode;
import com.ibm.p8.engine.bytecode.level2.ScriptCodeWriter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;

import org.objectweb.asm.Label;

/**
 * Core of type specialisation
 */

public class TypeSpecialiser extends Translator {
	/**
	 * Every argument is handed straight to `Translator`, which supplies the `out`,
	 * `codeTranslator`, `signature`, `codeBody` and `localMode` fields used by all the handlers
	 * below.
	 */
	public TypeSpecialiser (CodeTranslatorLevel2 codeTranslator, ScriptCodeWriter out, ExecutableSignature signature, CodeType codeBody, boolean isDebug, LocalMode localMode) {
		super(codeTranslator, out, signature, codeBody, isDebug, localMode);
	}

	private void specialiseReverse(Op op) {
		// The whole op goes to the writer's dedicated reverse compiler; no operand types are
		// checked here.
		out.compileSpecReverse(op);		
	}
	

	private void specialiseLocalVariable(Op op) {
		// long-typed locals are loaded straight from their SSA slot,
		// everything else goes through the standard code translator
		if (op.getJavaClass() == long.class) {
			// `nameMapLocal` is read only by the assertion below. In code without branches, the
			// name-keyed entry must be the same symbol as the SSA local found through the
			// operand's definition.
			Symbol nameMapLocal = localMap.get(op.getByteString());
			// The single operand edge's defining op selects which SSA version of the variable to
			// load.
			Op def = op.operandEdges().get(0).def();
			Symbol local = localMap.getSSALocal(op.getByteString(), def);
			assert codeBody.hasBranches() || local == nameMapLocal :
				"TODO: fix to make work without the original map just the SSA map, especially using original CodeTrLvl2";
			// A raw long is pushed with no `PHPValue` wrapper, so whatever consumes it must accept
			// `long.class`.
			out.emitLoadLocalVar(local);
		}
		else {
			codeTranslator.translateVariableOpcode(out, op, localMode);
		}
	}
	
	private void specialisePush(Op op) {
		if (op.getJavaClass() == long.class) {
			// For a long-typed push, the constant's integer value is emitted as a primitive long
			// constant instead of loading the `PHPValue` object.
			out.emitLoadLongConstant(op.getPHPValue().getInt());
		}
		else {
			out.emitLoadPHPValue(op.getPHPValue());
		}
	}

	private void specialiseReturn(Op op) {
		// The third argument is true exactly when the signature is not a value signature. Jumps to
		// the shared `endLabel` are left to `compileReturn`.
		out.compileReturn(op, endLabel, !(signature.isValue()));
	}
	
	private void specialiseAssignLocal(Op op) {
		ByteString localName = op.getByteString();
		
		// This op itself keys its SSA version. It is put into `localMap` before any code is
		// emitted, so later reads of the name resolve to this store.
		LocalSymbol local = localMap.getSSALocal(localName, op);
	
		localMap.put(localName, local);
		
		if (op.getJavaClass() == long.class) {
			// A long-typed assignment stores the raw long straight into its SSA local and skips
			// the generic assignment code.
			out.emitStoreLocalVar(local);
		}
		else {
			// box if necc.
			SSAEdge edge = op.operandEdges().get(0);
			// The operand's defining op tells whether the value on the stack is still a raw long,
			// even though this assignment is not long-typed.
			Class stackType = edge.def().getJavaClass();
			if (stackType == long.class) {
				// Box the long
				out.emitStaticCall(PHPInteger.class, "createInt", PHPInteger.class, long.class);
			}
			// After optional boxing, the top of the stack is always an object, which is what the
			// generic assignment translation receives.
			codeTranslator.translateAssignmentOpcode(out, op, localMap, localMode);
		}
	}
	
	private void specialiseSwap(Op op) {
		assert (op.operandEdges().size() == 2);
		Class aType = op.operandEdges().get(0).def().getJavaClass();
		Class bType = op.operandEdges().get(1).def().getJavaClass();
		// Both types are passed because a long occupies two stack slots. The JVM's plain swap
		// works only on two single-slot values, so the writer must choose the instruction from the
		// pair.
		out.emitSwap(aType, bType);
	}
	
	private void specialiseBinaryOperator(Op op) {
		if ( op.getJavaClass() == long.class) {
			// `getBool()` marks the in-place form (for example `$x += y`). The operands are
			// swapped first, then the helper result is duplicated with `dup2` and one copy is
			// stored in the op's SSA local, so the result both updates the variable and stays on
			// the stack.
			if (op.getBool()) { // if inPlaceOnLhs		
				out.emitSwap (long.class, long.class); // need to switch around lhs and rhs for inplace.	
				out.compileHelper (long.class, op.getName(), new Class[] {long.class, long.class} );
				out.emitDup2();
				ByteString localName = op.getByteString();						
				LocalSymbol local = localMap.getSSALocal(localName, op);
				assert local.getJavaClass() == long.class;
				localMap.put(localName, local);
				out.emitStoreLocalVar(local);
			}
			else {
				// just a nice pair of longs
				out.compileHelper (long.class, op.getName(), new Class[] {long.class, long.class} );
			}
		}
		else {			
			assert (op.operandEdges().size() == 2);		
			// Operand 1 is treated as the top of the stack and operand 0 as the value beneath it.
			// The in-place form swaps these roles to match the swapped stack order.
			Class arg0Type = op.operandEdges().get(0).def().getJavaClass();
			Class arg1Type = op.operandEdges().get(1).def().getJavaClass();
			// switch them around for inPlace hack
			if (op.getBool()) {
				Class temp = arg1Type;
				arg1Type = arg0Type;
				arg0Type = temp;
			}
			// Example: ADD with a `PHPValue` result, operand 0 long and operand 1 `PHPValue`. Only
			// the `arg0Type` block below runs, boxing the lower value before the generic operator
			// code.
			if (arg1Type == long.class) {            		        
				// 0 PHPInteger a; long b
				out.emitStaticCall(PHPInteger.class, "createInt", PHPInteger.class, long.class); // TODO cache and reuse PHPIntegers for speed
				// 0 PHPInteger a; 1 PHPInteger b
				if (op.getBool()) {                    		           			
					// load o1 into a local (b), InPlaceOnLHS
					// 0 PHPInteger a; 1 PHPInteger b // plus post code
					ByteString localName = op.getByteString();						
					// In-place form: a new SSA local is registered. The variable is then loaded by
					// name through `LOAD_RW` with the runtime and name as arguments, duplicated,
					// and one copy is stored in that local.
					LocalSymbol local = localMap.getSSALocal(localName, op);
					localMap.put(localName, local);
					out.compilePushRuntime();
					out.compilePassStringConstant(op.getByteString());
					out.emitStaticCall(CodeTranslatorLevel2.LOAD_RW);
					// 0 PHPInteger a; 1 ??? b
					out.emitDup();
					// 0 PHPInteger a; 1 PHPInteger b; 1 PHPInteger b                                            
					out.emitStoreLocalVar(local);                 
					// 0 PHPInteger a; 1 PHPInteger b                                                                        
				}
			}
			// The long sits beneath the top value, so it is swapped up, boxed, and swapped back.
			// The original left/right order is restored before `translateOperatorOpcode` runs.
			if (arg0Type == long.class) {
				out.emitSwap(arg0Type, PHPInteger.class);
				out.emitStaticCall(PHPInteger.class, "createInt", PHPInteger.class, long.class); // TODO cache and reuse PHPIntegers for speed
				out.emitSwap();
			}
			codeTranslator.translateOperatorOpcode(out, op);
		}
	}
	
	/**
	 * Exactly one operand is required. A long result calls the op name plus `_SPECIALISED`;
	 * otherwise the plain-named helper returns `PHPBoolean`. The operand's class picks a long or
	 * `PHPValue` parameter. Example: LOGNOT on a long with a non-long result calls the plain
	 * helper taking `(long)` and returning `PHPBoolean`.
	 */
	private void specialiseUnaryReturnsBoolean(Op op) {
		assert (op.operandEdges().size() == 1);
		if ( op.getJavaClass() == long.class) {
			Class firstArg = op.operandEdges().get(0).def().getJavaClass();
			if (firstArg == long.class) {
				out.compileHelper (long.class, op.getName() + "_SPECIALISED", new Class[] {long.class} ); // TODO name clash here (vs PHPValue version)?
			}
			else {
				out.compileHelper (long.class, op.getName() + "_SPECIALISED", new Class[] {PHPValue.class} );
			}
		}
		else {
			Class firstArg = op.operandEdges().get(0).def().getJavaClass();
			if (firstArg == long.class) {
				out.compileHelper (PHPBoolean.class, op.getName(), new Class[] {long.class} );
			}
			else {
				out.compileHelper (PHPBoolean.class, op.getName(), new Class[] {PHPValue.class} );
			}
		}
		
	}

	/**
	 * Same four-way choice as the boolean case, but a non-long result is a `PHPValue`. Helper
	 * names gain `_SPECIALISED` only when the result is a long.
	 */
	private void specialiseUnary(Op op) {
		assert (op.operandEdges().size() == 1);

		if ( op.getJavaClass() == long.class) {
			Class firstArg = op.operandEdges().get(0).def().getJavaClass();
			if (firstArg == long.class) {
				out.compileHelper (long.class, op.getName() + "_SPECIALISED", new Class[] {long.class} );
			}
			else {
				out.compileHelper (long.class, op.getName() + "_SPECIALISED", new Class[] {PHPValue.class} );
			}
		}
		else {
			Class firstArg = op.operandEdges().get(0).def().getJavaClass();
			if (firstArg == long.class) {
				out.compileHelper (PHPValue.class, op.getName(), new Class[] {long.class} );
			}
			else {
				out.compileHelper (PHPValue.class, op.getName(), new Class[] {PHPValue.class} );
			}

		}
	}

	private void specialiseUnaryCast(Op op) {
		assert (op.operandEdges().size() == 1);
		Class firstArgClass = op.operandEdges().get(0).def().getJavaClass();
		// The target type is the op's own Java class; the source is the operand's defining op's
		// class.
		Class targetClass = op.getJavaClass();
		convertType(op, firstArgClass, targetClass);
	}
	
	private void convertType(Op op, Class fromClass, Class toClass) {
		// Long to long emits nothing, because the raw value is already right. Example: CASTINT
		// whose operand and result are both long leaves the stack untouched.
		if (toClass == long.class) {
			if (fromClass != long.class) {
				// A non-long source becomes a long only through the `_SPECIALISED` helper, which
				// takes a `PHPValue`.
				out.compileHelper (long.class, op.getName() + "_SPECIALISED", new Class[] {PHPValue.class} );	
			}
		}
		else {
			// A long feeding a non-long target is boxed first, because the generic operator
			// translation expects objects.
			if (fromClass == long.class) {
	    		out.emitStaticCall(PHPInteger.class, "createInt", PHPInteger.class, long.class); 
	    	}					
			codeTranslator.translateOperatorOpcode(out, op);			
		}
	}

	private void specialiseAssignUnaryOperator(Op op) {
		// two cases, special (PRE/POSTINC|DEC) and normal (one argument, arg0 class PHPValue)
		if (op.getJavaClass() == long.class) {
			// 0 long
			if (op.getBool() && // (isInplace on LHS)
					(    op.getOperation() == Opcodes.POSTDEC
					||  op.getOperation() == Opcodes.POSTINC)) {
				// 0 long 1 long
				out.emitDup2();
				// 0 long 1 long 0 long
			}

			// TODO else throw exception

			// 0 long 1 long
			out.emitLoadLongConstant(1L);
			// 0 long 1 long 2 long
			switch (op.getOperation()) {
			case PREDEC:
			case POSTDEC:
				out.emitLongSub();
				break;
			case PREINC:
			case POSTINC:
				out.emitLongAdd();
				break;
			default:
				// Only the four increment/decrement opcodes are expected on the long path.
				assert (false);
			break;
			}
			// 0 long 1 <result>

			if (op.getBool() && // (isInplace on LHS)
					(    op.getOperation() == Opcodes.PREDEC
					||  op.getOperation() == Opcodes.PREINC)) {
				// 0 long 1 <result>    1 <result>  // post code
				out.emitDup2();
				// 0 long 1 result        0 long 1 <result> 
			}

			// Without an in-place flag there is no duplicate, so this store consumes the only copy
			// and nothing stays on the stack.
			assert (op.operandEdges().size() == 1);
			ByteString localName = op.getByteString();						
			LocalSymbol local = localMap.getSSALocal(localName, op);
			assert local.getJavaClass() == long.class;
			localMap.put(localName, local);

			out.emitStoreLocalVar(local);

			// <result>  // post code


		}
		else {
			codeTranslator.translateOperatorOpcode (out, op);
		}

	}
	
	private void specialiseCall(Op op) {
		// Calls need the current `pc`, so it is passed along with the op to the generic call
		// translation.
		codeTranslator.translateCallOpcode(out, op, pc);			
	}
	
	private void specialiseEcho(Op op) {
		// The echo helper takes a `PHPValue` and a `RuntimeInterpreter`, so a raw long operand is
		// boxed before the call.
		if (op.operandEdges().get(0).def().getJavaClass() == long.class) {
			out.compileBoxLongToPHPValue();
		}		
		out.compileHelper (void.class, op.getName(), new Class[] {PHPValue.class, RuntimeInterpreter.class} );			
	}
	
	private void specialiseDrop(Op op) {
		// could be dropping a primitive long
		out.emitDrop(op.getJavaClass());   
	}
	
	private void specialiseDup(Op op) {
		// The duplicated value's type comes from the operand's defining op, so a long is copied as
		// two slots.
		Class javaClass = op.operandEdges().get(0).def().getJavaClass();
		out.emitDup(javaClass);   
	}
	
	private void specialisePrepareArg(Op op) {		
		// Argument preparation is done by the generic call code, which works on objects, so a raw
		// long is boxed first.
		if (op.operandEdges().get(0).def().getJavaClass() == long.class) {
			out.compileBoxLongToPHPValue();
		}			
		codeTranslator.translateCallOpcode(out, op, pc);			

	}
	
	private void specialisePrepareCall(Op op) {
		codeTranslator.translateCallOpcode(out, op, pc);			
	}
	
	private void specialiseArray(Op op) {
		// Array ops get no type specialisation; their operands are assumed to be objects already.
		codeTranslator.translateArrayOpcode(out, op);		
	}

	private void specialiseIndex(Op op) {
    	// constant key carried on the op itself
    	if (op.getPHPValue()!=null) {
                // A constant key travels on the op as a `PHPValue`. The `_CONSTANTKEY` helper
                // receives it directly, and only one stack `PHPValue` plus the runtime are
                // parameters.
                out.compileHelper(PHPValue.class, op.getName()+"_CONSTANTKEY", op.getPHPValue(), new Class[] { PHPValue.class, RuntimeInterpreter.class });
    	}
    	else {
            // Without a constant key, operand 1's class picks a helper whose first parameter is
            // long or `PHPValue`. The helper name stays the same.
            Class arg1type = op.operandEdges().get(1).def().getJavaClass();  
            if (arg1type == long.class) {
                out.compileHelper(PHPValue.class, op.getName(), new Class[] { long.class, PHPValue.class, RuntimeInterpreter.class }); 
            }
            else {
                out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class, RuntimeInterpreter.class }); 
            }

        }
	}
	
	private void specialiseAssignArray(Op op) {
        // Four helpers are possible. Operand 1's class picks the long or `PHPValue` first
        // parameter. `getBool()` picks the `_RETURN` variant, which returns a `PHPValue` and
        // leaves a result on the stack, instead of the void helper.
        Class arg1type = op.operandEdges().get(1).def().getJavaClass();  
        if (arg1type == long.class) {
            if (op.getBool()) {
                out.compileHelper(PHPValue.class, op.getName()+"_RETURN", new Class[] { long.class, PHPValue.class });                        
            }
            else {
                out.compileHelper(void.class, op.getName(), new Class[] { long.class, PHPValue.class }); 
            }
        }        
        else {
            if (op.getBool()) {
                out.compileHelper(PHPValue.class, op.getName()+"_RETURN", new Class[] { PHPValue.class, PHPValue.class });                        
            }
            else {
                out.compileHelper(void.class, op.getName(), new Class[] { PHPValue.class, PHPValue.class }); 
            }

        }
	}

	private void specialisePrepareReturn(Op op) {
        if (op.getJavaClass() == long.class) {
            // A long return value is only boxed to `PHPInteger`; no helper runs on this path.
            out.emitStaticCall(PHPInteger.class, "createInt", PHPInteger.class, long.class); // TODO cache and reuse PHPIntegers for speed                	                    
            }
        else {
            out.compileHelper(PHPValue.class, op.getName(), new Class[] { PHPValue.class });                
        }
	}



	private void unspecialised(Op op) {
		// Full generic translation, given the local map, signature, mode, `pc` and end label, for
		// ops that are never type-specialised.
		codeTranslator.translateOp(out, localMap, signature, localMode, pc, endLabel, op);
	}

	
	/**
	 * Handles a run of consecutive phis as one unit. Values for the fall-through path are loaded
	 * and then jumped over. The branch path enters at this phi's label and loads its own values.
	 * Both paths meet at `L_straight` and share the stores.
	 */
	private void specialisePhi(Op op)
	{
		// With at most one incoming flow edge there is nothing to merge, so no code is emitted.
		if (op.flowEdgesIn().size() <= 1) {
			// drop phi, only one flow edge (optimised out)
			return;
		}
		assert op.flowEdgesIn().size() == 2 : "More than two incoming flow edges into node unsupported: " + op;
		// this code branches around a long strand of phi nodes:
		// the straight path loads its values and jumps over the
		// branch path's loads, then both share the stores
		Label L_straight = new Label();
		Op phi=op, succPhi;
		int straightIndex = -1;
		int j;
		for (j = 0; j < phi.flowEdgesIn().size(); j++) {
			// The straight edge is the one whose start is the op just before this phi in
			// side-index order. Example: a phi at 10 with preds at 9 and 4 gets `straightIndex` =
			// the edge from 9 and `branchIndex` = the other.
			if (phi.flowEdgesIn().get(j).start().getSideIndex() == phi.getSideIndex() - 1) {
				straightIndex = j;
				break;
			}
		}
		assert straightIndex != -1 :
			"expected to find index for straight path for " + phi;
		int branchIndex = 1 - straightIndex;
		// emit the straight values
		while (phi.getOperation() == Opcodes.PHI) {
			ByteString v = phi.getByteString();
			Op v_def;
			v_def = phi.operandEdges().get(straightIndex).def();
			Symbol local = localMap.getSSALocal(v, v_def);	
			out.emitLoadLocalVar(local);
			succPhi = phi.flowEdgesOut().get(0).end();
			phi = succPhi;
		}
		out.emitBranch (L_straight);
		// The label for this phi's side index is placed after the jump. Code reaching that label
		// runs only the branch-path loads below.
		out.emitLabelForPC(op.getSideIndex());
		// emit the forward branch values
		phi = op;
		// Walks the same strand again, loading the branch-path values. It stops on the last phi,
		// which is needed because the stores walk backwards from there.
		while (true) {
			ByteString v = phi.getByteString();
			Op v_def;
			v_def = phi.operandEdges().get(branchIndex).def();
			Symbol local = localMap.getSSALocal(v, v_def);
			out.emitLoadLocalVar(local);
			Op succPhi1 = phi.flowEdgesOut().get(0).end();
			if (succPhi1.getOperation() != Opcodes.PHI) {
				break;				
			}
			phi = succPhi1;
		}
		// end of the two branch variations, so emit straight store - inner strand
		out.emitLabel(L_straight);
		// now we are ready to emit the straight strand for the inner strand of phi and
		// save the selected value to the named variable
		while (phi.getOperation() == Opcodes.PHI) {
			ByteString v = phi.getByteString();
			LocalSymbol local = localMap.getSSALocal(v, phi);
			// Each stored version becomes the name's current local, so code after the merge reads
			// the merged values.
			localMap.put(v, local);
			out.emitStoreLocalVar(local);
			Op predPhi = phi.flowEdgesIn().get(0).start();
			assert phi.flowEdgesIn().size() == 1 || predPhi.getOperation() != Opcodes.PHI;
			phi = predPhi;
		}
	}

	
	
    private void eDEFAULT(Op op) {
        // When assertions are disabled, this emits no code for the op.
        assert false : "unsupported operator opcode: " + op;
    }

	public void evaluateREVERSE(Op op) {
		specialiseReverse(op);
	}

	/**
	 * Isset/unset on locals and globals bypass specialisation and use the complete generic
	 * translation.
	 */
	public void evaluateISSET_LOCAL(Op op) {
		unspecialised(op);
	}

	public void evaluateUNSET_LOCAL(Op op) {
		unspecialised(op);
	}

	public void evaluateISSET_GLOBAL(Op op) {
		unspecialised(op);
	}

	public void evaluateUNSET_GLOBAL(Op op) {
		unspecialised(op);
	}

	public void evaluatePUSH(Op op) {
		specialisePush(op);	
	}

	public void evaluateRETURN(Op op) {
		specialiseReturn(op);	
	}

	public void evaluateBRANCH(Op op) {
		// All three branch kinds go to the generic branch translation with the current `pc`.
		codeTranslator.translateBranchOpcode(out, op, pc);
	}

	public void evaluateBRTRUE(Op op) {
		codeTranslator.translateBranchOpcode(out, op, pc);
	}

	public void evaluateBRFALSE(Op op) {
		codeTranslator.translateBranchOpcode(out, op, pc);
	}

	public void evaluateASSIGN_REF_LOCAL(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_LOCAL(Op op) {
		specialiseAssignLocal(op);
	}

	/**
	 * Comparisons share the binary path; a long result type selects the `(long, long)` helper.
	 */
	public void evaluateCMPLT(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCMPLE(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCMPID(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCMPEQ(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCMPNE(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCMPNI(Op op) {
		specialiseBinaryOperator(op);	
	}

	public void evaluateSWAP(Op op) {
		specialiseSwap(op);
	}

	public void evaluateADD(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateSUB(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateREM(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateMUL(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateDIV(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCASTARRY(Op op) {
		// Every cast kind goes through `convertType`, which depends only on the source and target
		// classes.
		specialiseUnaryCast(op);
	}

	public void evaluateCASTBOOL(Op op) {
		specialiseUnaryCast(op);
	}

	public void evaluateCASTDOUB(Op op) {
		specialiseUnaryCast(op);
	}

	public void evaluateCASTINT(Op op) {
		specialiseUnaryCast(op);
	}

	public void evaluateCASTOBJ(Op op) {
		specialiseUnaryCast(op);
	}

	public void evaluateCASTSTR(Op op) {
		specialiseUnaryCast(op);
	}

	public void evaluateBITAND(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateBITNOT(Op op) {
		specialiseUnary(op);
	}

	public void evaluateBITOR(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateBITSLEFT(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateBITSRIGHT(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateBITXOR(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCONCAT(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCONCAT_ASBUF(Op op) {
		specialiseBinaryOperator(op);
	}

	/**
	 * Pre/post increment and decrement take the long path shown above when the op is long-typed.
	 */
	public void evaluatePREDEC(Op op) {
		specialiseAssignUnaryOperator(op);
	}

	public void evaluatePREINC(Op op) {
		specialiseAssignUnaryOperator(op);
	}

	public void evaluateLOGAND(Op op) {
		specialiseBinaryOperator(op);
	}
	
	public void evaluateLOGOR(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateLOGXOR(Op op) {
		specialiseBinaryOperator(op);
	}
	
	public void evaluateNEG(Op op) {
		specialiseUnary(op);
	}
	
	public void evaluatePOSTDEC(Op op) {
		specialiseAssignUnaryOperator(op);
	}

	public void evaluatePOSTINC(Op op) {
		specialiseAssignUnaryOperator(op);
	}

	public void evaluateCALL(Op op) {
		specialiseCall(op);
	}

	public void evaluateECHO(Op op) {		
		specialiseEcho(op);
	}
	
	public void evaluateDROP(Op op) {
		specialiseDrop(op);
	}

	public void evaluateDUP(Op op) {
		specialiseDup(op);
	}
	
	public void evaluateDUP_W_TO_RW(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateBREAK(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateTRY_ENTER(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateUNSET_STATIC_PROPERTY_ERROR(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateISSET_STATIC_PROPERTY(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateLOGNOT(Op op) {
		// Logical not is the only op routed to the boolean-returning unary handler.
		specialiseUnaryReturnsBoolean(op);
	}

	public void evaluateLOAD_STATIC(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateASSIGN_REF_STATIC_PROPERTY(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateASSIGN_VAL_STATIC_PROPERTY(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateASSIGN_REF_GLOBAL(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateASSIGN_VAL_GLOBAL(Op op) {
		eDEFAULT(op);				
	}

	public void evaluatePLUS(Op op) {
		specialiseUnary(op);
	}

	public void evaluateFE_INIT(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateFE_NEXT(Op op) {
		eDEFAULT(op);				
	}
	
	public void evaluateFE_FREE(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateERROR(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateSILENCE(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateADDFUNC(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateADDCLASS(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateCHKCLASS(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateINSTANCEOF(Op op) {
		// INSTANCEOF goes through the generic unary handler, so its helper is named after the op
		// like NEG, PLUS and BITNOT.
		specialiseUnary(op);		
	}
	
	public void evaluateNEW_CLASS(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateTHROW(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateTRY_EXIT(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateARG_CONTEXT(Op op) {
		eDEFAULT(op);				
	}

	/**
	 * Every by-value or by-reference argument preparation boxes a long first. The dynamic-target
	 * variants are asserted instead.
	 */
	public void evaluatePREPARE_ARG_BY_VALUE(Op op) {
		specialisePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_BY_TEMPREF(Op op) {
		specialisePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_BY_REFERENCE(Op op) {
		specialisePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_PREFER_REFERENCE(Op op) {
		specialisePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_DYNAMIC_TARGET(Op op) {
		eDEFAULT(op);				
	}

	public void evaluatePREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE(Op op) {
		specialisePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE(Op op) {
		eDEFAULT(op);				
	}

	public void evaluatePREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE(Op op) {
		eDEFAULT(op);				
	}

	public void evaluatePREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateFIND_FUNCTION(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateINVOKE_FUNCTION(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_METHOD(Op op) {
		eDEFAULT(op)	;			
	}

	public void evaluateINVOKE_METHOD(Op op) {
		eDEFAULT(op);				
	}

	public void evaluateINVOKE_CONSTRUCTOR(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDIRECT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDIRECT_W(Op op) {
		eDEFAULT(op);
	}

	public void evaluateNEW_ARRAY(Op op) {
		// NEW_ARRAY, ASSIGN_VAL_INDEX, ARRAY_INIT_CHECK and both ARRAY_CONSTANT forms share the
		// generic array translation.
		specialiseArray(op);
	}

	public void evaluateASSIGN_REF_INDEX(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_INDEX(Op op) {
		specialiseArray(op);
	}

	public void evaluateASSIGN_REF_ARRAY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_ARRAY(Op op) {
		// Only the value-assigning array op gets the typed helper choice; the reference form is
		// asserted.
		specialiseAssignArray(op);		
	}

	public void evaluateINDEX_R(Op op) {
		// Reading an index is the only index access with a specialised helper; the write,
		// read-write, unset and isset forms assert.
		specialiseIndex(op);
	}

	public void evaluateINDEX_W(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_RW(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_U(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_I(Op op) {
		eDEFAULT(op);
	}

	public void evaluateUNSET_INDEX(Op op) {
		eDEFAULT(op);
	}

	public void evaluateISSET_INDEX(Op op) {
		eDEFAULT(op);
	}

	public void evaluateSTATIC_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_INIT_CHECK(Op op) {
		specialiseArray(op);
	}

	public void evaluateASSIGN_REF_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateISSET_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateUNSET_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_R(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLOCAL_R(Op op) {		
		// Read, write and read-write local access share one handler, which loads raw longs from
		// their SSA slot.
		specialiseLocalVariable(op);
	}

	public void evaluateLOCAL_W(Op op) {
		specialiseLocalVariable(op);
	}

	public void evaluateLOCAL_RW(Op op) {
		specialiseLocalVariable(op);
	}

	public void evaluateLOCAL_I(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLOCAL_U(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_R(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_W(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_RW(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_I(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_U(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_U(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_I(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_RW(Op op) {
		eDEFAULT(op);
	}

	public void evaluateOBJECT_INIT_CHECK(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCLASS_CONSTANT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_STATIC_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateEVAL(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINCLUDE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateMAKE_GLOBAL(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_ENCAPS(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCLASS_CLONE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINVOKE_STATIC_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLIST_INIT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLIST_NEXT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLIST_FREE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCONSTANT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateENTRY(Op op) {
		
	}
	public void evaluateEXIT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateTICKER(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_APPEND(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_INSERT(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_INCDEC(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_RW_INPLACE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_PROPERTY_INPLACE(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREP_RET_BY_REF_CHECK(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCATCH_ENTER(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_FE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLOCAL_FE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_FE(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_FE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateMULTI_CONCAT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_PROP_INDEXED(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_RW_OPASSIGN(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREPARE_CALL(Op op) {
		// Call preparation uses the generic call translation with `pc` and needs no boxing.
		specialisePrepareCall(op);
	}

	public void evaluatePREP_NEW_BY_REF(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePUSHTEMP(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCMPGE(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateCMPGT(Op op) {
		specialiseBinaryOperator(op);
	}

	public void evaluateSTATIC_PROPERTY_INCDEC(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_CONSTANT(Op op) {
		specialiseArray(op);
	}

	public void evaluateFIND_STATIC_VAR_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_VAR_FUNCTION(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_VAR_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_CONSTANT_W(Op op) {
		specialiseArray(op);
	}

	public void evaluatePREP_RET_BY_REF(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREPARE_RETURN_BY_VALUE(Op op) {
		// By-value return preparation boxes longs; returning by reference is not specialised.
		specialisePrepareReturn(op);
	}

	public void evaluateNEW_CLASS_CONST(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePHI(Op op) {		
		// Phi ops are the only ones whose handling inspects the control-flow edges around them.
		specialisePhi(op);
	}
	
	public void evaluateEND_OF_OPCODES(Op op) {
		eDEFAULT(op);
	}
}
