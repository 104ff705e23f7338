/*
 * Assembles CodeType op lists by hand, as the code generators do, and checks three things they
 * rely on. Branch operands left open during generation are filled in from GeneratorContext's loop
 * stack. The push count tracks the stack effect of every op added or removed. A result type is
 * known only when control can leave the code through its last op alone. Branch operands are
 * relative: an op at index i with operand n lands on index i + 1 + n.
 */
package com.ibm.p8.engine.opcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.Op.Opcodes;

class CodeTypeTest {

	private static CodeType code(Op... ops) {
		CodeType code = new CodeType();
		for (Op op : ops) {
			code.add(op);
		}
		return code;
	}

	@Test
	void loopBreaksAndContinuesResolveToTheEndsOfBodyAndLoop() {
		GeneratorContext generator = new GeneratorContext(null, new ArrayList<Object>(), false, false);
		// Two nested loops: a level-1 break belongs to the inner one, while a level-2 break waits
		// on the outer one until that loop is popped.
		generator.pushLoops();
		generator.pushLoops();
		Op innerBreak = new Op(null, Opcodes.BRANCH, 0);
		Op outerBreak = new Op(null, Opcodes.BRANCH, 0);
		Op innerContinue = new Op(null, Opcodes.BRANCH, 0);
		generator.saveUnresolvedBreak(innerBreak, 1);
		generator.saveUnresolvedBreak(outerBreak, 2);
		generator.saveUnresolvedContinue(innerContinue, 1);
		assertEquals(2, generator.getLoopNest());
		// popLoops hands back the innermost nest with its pending breaks and continues.
		LoopNest inner = generator.popLoops();
		assertEquals(1, generator.getLoopNest());

		// A while loop as the generators build it: cond, BRFALSE, body, BRANCH back.
		CodeType body = code(innerContinue, innerBreak, new Op(null, Opcodes.PUSH, PHPBoolean.TRUE), new Op(null, Opcodes.ECHO));
		// Continues resolve to the end of the body: the continue at index 0 of the four-op body
		// gets 3, landing on 0 + 1 + 3 = 4.
		body.resolveBranches(null, generator, inner.getContinues());
		assertEquals(3, innerContinue.getInteger());
		CodeType cond = code(new Op(null, Opcodes.PUSH, PHPBoolean.TRUE));
		// BRFALSE skips the body and the back branch, 1 + 1 + 5 = 7. It also carries cond's type,
		// PHPBoolean for a pushed TRUE.
		cond.add(new Op(null, Opcodes.BRFALSE, body.size() + 1, cond.type()));
		CodeType loop = new CodeType();
		loop.addFlat(cond);
		loop.addFlat(body);
		// The back branch sits at loop index 6; -(1 + 4 + 2) = -7 lands on 6 + 1 - 7 = 0, the
		// start of cond.
		loop.add(new Op(null, Opcodes.BRANCH, -(1 + body.size() + cond.size())));
		loop.resolveBranches(null, generator, inner.getBreaks());
		// the break is at index 3; the op after the loop will be at 7
		assertEquals(3, innerBreak.getInteger());
		// The BRFALSE operand, set before resolution, keeps its 5.
		assertEquals(5, cond.get(1).getInteger());
		// Nothing stays on the stack across the whole loop.
		assertEquals(0, loop.getPushCount());
		assertSame(PHPBoolean.class, cond.get(1).getExpectingType());
		assertTrue(generator.popLoops().getBreaks().contains(outerBreak));
	}

	@Test
	void tryCopiesShareTheLiveLoopsWhileSnapshotsKeepOldBranches() {
		GeneratorContext generator = new GeneratorContext(null, null, false, false);
		generator.pushLoops();
		Op before = new Op(null, Opcodes.BRANCH, 0);
		generator.saveUnresolvedBreak(before, 1);
		// A snapshot copies the pending breaks, so a break saved afterwards is not in it.
		ArrayList<LoopNest> snapshot = generator.breakSnapshot();
		Op inside = new Op(null, Opcodes.BRANCH, 0);
		generator.saveUnresolvedBreak(inside, 1);
		assertFalse(snapshot.get(0).getBreaks().contains(inside));
		// A copy shares the live lists: removing a break through it removes it from the generator
		// too, leaving one.
		ArrayList<LoopNest> live = generator.breakCopy();
		live.get(0).getBreaks().remove(inside);
		assertEquals(1, generator.popLoops().getBreaks().size());

		// a function body does not see the loops around its declaration
		generator.pushLoops();
		// Saving hands back the whole loop stack and leaves an empty one. Restoring brings the
		// nest back.
		java.util.Stack<LoopNest> saved = generator.saveLoopStack();
		assertEquals(0, generator.getLoopNest());
		generator.restoreLoopStack(saved);
		assertEquals(1, generator.getLoopNest());
	}

	@Test
	void pushCountFollowsOpsAddedAndRemoved() {
		ByteString name = null;
		// $obj->$name++ : object, name, PROPERTY_RW(null) is replaced by PROPERTY_INCDEC
		CodeType code = new CodeType();
		code.addPush1(code(new Op(null, Opcodes.LOCAL_RW, new ByteString("obj".getBytes())),
				new Op(null, Opcodes.LOCAL_R, new ByteString("name".getBytes())), new Op(null, Opcodes.PROPERTY_RW, name, false)));
		// Removing the last op must also take back its stack effect, leaving the two pushed
		// operands.
		Op last = code.remove(code.size() - 1);
		assertEquals(2, code.getPushCount());
		// The replacement consumes both operands and pushes one result, so the count falls to 1.
		code.add(new Op(null, Opcodes.PROPERTY_INCDEC, last.getByteString(), last.getBool(), true, Op.IncDecOperation.POSTINC));
		assertEquals(1, code.getPushCount());

		// a call: arguments counted by the push count of their code
		CodeType args = code(new Op(null, Opcodes.PUSH, PHPBoolean.TRUE), new Op(null, Opcodes.PREPARE_ARG_BY_VALUE, 0),
				new Op(null, Opcodes.PUSH, PHPBoolean.TRUE), new Op(null, Opcodes.PREPARE_ARG_BY_VALUE, 1));
		CodeType call = code(new Op(null, Opcodes.FIND_FUNCTION, (com.ibm.p8.engine.core.util.NameString) null, 2));
		// Adding the argument code reports 2, one for each PUSH and PREPARE_ARG_BY_VALUE pair.
		assertEquals(2, call.add(args));
		// A VOID invocation leaves nothing, so the call's count returns to 0.
		call.add(new Op(null, Opcodes.INVOKE_FUNCTION, 2, Op.ExpectedReturn.VOID));
		assertEquals(0, call.getPushCount());
		// MULTI_CONCAT of 3 pops three and pushes one, a net -2. A RETURN built with true consumes
		// a value; one built with false consumes none.
		assertEquals(-2, new Op(null, Opcodes.MULTI_CONCAT, 3).stackEffect());
		assertEquals(-1, new Op(null, Opcodes.RETURN, true).stackEffect());
		assertEquals(0, new Op(null, Opcodes.RETURN, false).stackEffect());
		assertEquals(0, new Op(null, Opcodes.POSTINC, true).stackEffect());
	}

	@Test
	void typeIsKnownOnlyWhenNoBranchLandsPastTheLastOp() {
		CodeType compare = code(new Op(null, Opcodes.PUSH, PHPBoolean.TRUE), new Op(null, Opcodes.PUSH, PHPBoolean.TRUE),
				new Op(null, Opcodes.CMPLT));
		// Two pushes and a CMPLT have a single exit, so the comparison's PHPBoolean is the type.
		assertSame(PHPBoolean.class, compare.type());
		assertFalse(compare.hasBranches());

		// test ? 1 : $a < $b -- the true path reaches the end with another value
		CodeType ternary = code(new Op(null, Opcodes.PUSH, PHPBoolean.TRUE), new Op(null, Opcodes.BRFALSE, 2),
				new Op(null, Opcodes.LOCAL_R, new ByteString("x".getBytes())), new Op(null, Opcodes.BRANCH, 3));
		// BRFALSE at index 1 with 2 lands on 4, the first compare op. BRANCH at index 3 with 3
		// lands on 7, one past the last op once the three compare ops are added. The end is
		// therefore also reached with the LOCAL_R value, and the type falls back to PHPValue.
		ternary.add(compare);
		assertTrue(ternary.hasBranches());
		assertSame(PHPValue.class, ternary.type());
		// An empty CodeType has no known type either.
		assertSame(PHPValue.class, new CodeType().type());
	}
}
