/*
 * Calls Op's static jh helpers directly on values built here, checking both what each returns and
 * what it leaves in the reference passed in. integer wraps PHPInteger.createInt, and array appends
 * integers in order, so keys run 0, 1, 2.
 */
package com.ibm.p8.engine.opcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The value helpers the level-2 code calls by name (Op.jh*) and the interpreter shares.
 */
public class OpValueHelpersTest {

	private static PHPInteger integer(long value) {
		return PHPInteger.createInt(value);
	}

	private static PHPArray array(long... values) {
		PHPArray array = new PHPArray();
		for (long value : values) {
			array.putAtTail(integer(value), false);
		}
		return array;
	}

	@Test
	public void compoundAssignmentTakesTheVariableAsLeftOperand() {
		PHPReference variable = integer(10).newReference();
		// The variable comes second but is the left operand: 10 - 3 gives 7, which is returned and
		// also stored in the variable.
		PHPValue result = Op.jhSUB_INPLACE(integer(3), variable);
		assertEquals(7, result.getInt());
		assertEquals(7, variable.getInt());
		// For comparisons the first argument is the left side: 3 >= 3 holds, but 2 >= 3 does not.
		assertTrue(Op.jhCMPGE(integer(3), integer(3)).getBoolean());
		assertFalse(Op.jhCMPGE(integer(2), integer(3)).getBoolean());
	}

	@Test
	public void postIncrementGivesTheValueBeforeTheChange() {
		PHPReference variable = integer(5).newReference();
		// POSTINC returns 5 and leaves 6. PREDEC then takes 6 to 5 and returns the new 5.
		assertEquals(5, Op.jhPOSTINC(variable).getInt());
		assertEquals(6, variable.getInt());
		assertEquals(5, Op.jhPREDEC(variable).getInt());
		PHPReference unset = PHPNull.NULL.newReference();
		// On a null variable, the old value handed back is the NULL singleton itself, while the
		// variable becomes 1.
		assertSame(PHPNull.NULL, Op.jhPOSTINC(unset));
		assertEquals(1, unset.getInt());
	}

	@Test
	public void writeThroughAnIndexTurnsOnlyEmptyValuesIntoArrays() {
		PHPReference unset = PHPNull.NULL.newReference();
		// The same reference comes back. Null and false become arrays, but 0 stays an integer.
		assertSame(unset, Op.jhARRAY_INIT_CHECK(unset));
		assertEquals(PHPValue.Types.PHPTYPE_ARRAY, unset.getType());
		PHPReference no = PHPBoolean.FALSE.newReference();
		Op.jhARRAY_INIT_CHECK(no);
		assertEquals(PHPValue.Types.PHPTYPE_ARRAY, no.getType());
		PHPReference number = integer(0).newReference();
		Op.jhARRAY_INIT_CHECK(number);
		assertEquals(PHPValue.Types.PHPTYPE_INT, number.getType());
	}

	@Test
	public void listHandsOutElementsLastFirst() {
		PHPArray value = array(1, 2, 3);
		// Prepared for three variables. The first element handed out is the last, 3, then 2 and 1,
		// and freeing gives back the original array.
		ListIterator iterator = Op.jhLIST_INIT(value, null, 3);
		assertEquals(3, Op.jhLIST_INIT(iterator, true).getInt());
		assertEquals(2, Op.jhLIST_NEXT(iterator, true).getInt());
		assertEquals(1, Op.jhLIST_NEXT(iterator, true).getInt());
		assertSame(value, Op.jhLIST_FREE(iterator));
		// a value that is not an array gives null for each variable
		assertSame(PHPNull.NULL, Op.jhLIST_INIT(Op.jhLIST_INIT(integer(7), null, 1), false));
	}

	@Test
	public void foreachWalksValuesAndKeysAndSkipsEmptyArrays() {
		// An empty array gives no iterator at all, so the caller has nothing to walk.
		assertNull(Op.jhFE_INIT(new PHPArray(), null, true, false));
		PHPArray value = array(4, 5);
		ForEachIterator iterator = Op.jhFE_INIT(value, null, true, false);
		assertEquals(4, Op.jhFE_VALUE(iterator).getInt());
		assertEquals(0, Op.jhFE_KEY(iterator).getInt());
		// FE_NEXT answers whether another element follows: true after the first of two, false
		// after the second.
		assertTrue(Op.jhFE_NEXT(iterator, null));
		assertEquals(5, Op.jhFE_VALUE(iterator).getInt());
		assertEquals(1, Op.jhFE_KEY(iterator).getInt());
		assertFalse(Op.jhFE_NEXT(iterator, null));
		// the count held during the walk is given back at its end
		assertEquals(0, value.getReferences());
	}

	@Test
	public void foreachByReferenceWritesIntoTheArray() {
		PHPArray value = array(1, 2);
		// The by-reference walk passes false, true where the by-value walk passes true, false, and
		// reads elements through FE_VALUE_W.
		ForEachIterator iterator = Op.jhFE_INIT(value, null, false, true);
		// do-while fits because FE_INIT gave an iterator for this non-empty array. 1 and 2 become
		// 10 and 20 in the array itself, so key 1 reads back 20.
		do {
			PHPValue element = Op.jhFE_VALUE_W(iterator);
			element.set(integer(element.getInt() * 10));
		} while (Op.jhFE_NEXT(iterator, null));
		assertEquals(20, Op.jhINDEX_R_CONSTANTKEY(value, null, integer(1)).getInt());
	}

	@Test
	public void breakChoosesTheBranchOfItsLevel() {
		// Level 2 picks 1; the entry for level n is n minus 1.
		assertEquals(1, Op.jhBREAK(integer(2), null, 3));
		// break 0 leaves one loop, as in PHP 5
		assertEquals(0, Op.jhBREAK(integer(0), null, 3));
	}
}
