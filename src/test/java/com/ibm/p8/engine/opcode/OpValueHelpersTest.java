package com.ibm.p8.engine.opcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.AbstractNumberPHPValue;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPStringMutable;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The value helpers the level-2 code calls by name (Op.jh*) and the interpreter shares.
 */
public class OpValueHelpersTest {

	private static final Class<?> V = PHPValue.class;
	private static final Class<?> R = RuntimeInterpreter.class;
	private static final Class<?> B = ByteString.class;
	private static final Class<?> REF = PHPReference.class;

	private static void helper(Class<?> returnType, String name, Class<?>... params) throws Exception {
		Method method = Op.class.getMethod("jh" + name, params);
		assertTrue(Modifier.isStatic(method.getModifiers()), name);
		assertEquals(returnType, method.getReturnType(), name);
	}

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

	/** Generated code links to these by descriptor: a wrong one fails only when a script runs. */
	@Test
	public void helpersHaveTheSignaturesTheTranslatorEmits() throws Exception {
		helper(void.class, "ECHO", V, R);
		helper(V, "CONSTANT", R, B);
		helper(V, "LOCAL_R", R, B);
		helper(REF, "LOCAL_W", R, B);
		helper(REF, "GLOBAL_FE", R, B);
		helper(V, "ASSIGN_VAL_LOCAL_RETURN", V, B, R);
		helper(void.class, "ASSIGN_REF_GLOBAL", V, B, R);
		helper(V, "EMPTY_LOCAL_COOL", V);
		helper(ByteString.class, "INTERNED_STRING", V);
		helper(boolean.class, "IF_FALSE", PHPBoolean.class);
		helper(int.class, "BREAK", V, R, int.class);
		helper(PHPBoolean.class, "CMPNI", V, V);
		helper(AbstractDirectPHPValue.class, "BITSLEFT_INPLACE", V, REF);
		helper(REF, "CONCAT_INPLACE", V, REF);
		helper(PHPStringMutable.class, "CONCAT_ASBUF", PHPStringMutable.class, com.ibm.p8.engine.core.types.PHPString.class);
		helper(AbstractNumberPHPValue.class, "NEG", V);
		helper(void.class, "POSTDEC_NORETURN", REF);
		helper(V, "MULTI_CONCAT", PHPValue[].class);
		helper(V, "ASSIGN_VAL_INDEX_RETURN_CONSTANTKEY", V, V, V);
		helper(V, "ASSIGN_REF_ARRAY_RETURN_WARNING_NOT_REFERABLE", V, V);
		helper(V, "ARRAY_INSERT_REF", V, V, V);
		helper(V, "INDEX_FE_CONSTANTKEY", V, R, V);
		helper(REF, "INDEX_RW", V, R, V);
		helper(REF, "INDEX_RW_OPASSIGN_NOKEY", V, V, R);
		helper(V, "EMPTY_INDEX_CONSTANTKEY", V, R, V);
		helper(void.class, "UNSET_INDEX", V, R, V);
		helper(V, "INDEX_ENCAPS_W", V, V, R);
		helper(ListIterator.class, "LIST_INIT", V, R, int.class);
		helper(V, "LIST_INIT", ListIterator.class, boolean.class);
		helper(ForEachIterator.class, "FE_INIT", Object.class, R, boolean.class, boolean.class);
		helper(boolean.class, "FE_NEXT", ForEachIterator.class, R);
		helper(void.class, "TICK_PUSH", V, R);
	}

	@Test
	public void compoundAssignmentTakesTheVariableAsLeftOperand() {
		PHPReference variable = integer(10).newReference();
		PHPValue result = Op.jhSUB_INPLACE(integer(3), variable);
		assertEquals(7, result.getInt());
		assertEquals(7, variable.getInt());
		assertTrue(Op.jhCMPGE(integer(3), integer(3)).getBoolean());
		assertFalse(Op.jhCMPGE(integer(2), integer(3)).getBoolean());
	}

	@Test
	public void postIncrementGivesTheValueBeforeTheChange() {
		PHPReference variable = integer(5).newReference();
		assertEquals(5, Op.jhPOSTINC(variable).getInt());
		assertEquals(6, variable.getInt());
		assertEquals(5, Op.jhPREDEC(variable).getInt());
		PHPReference unset = PHPNull.NULL.newReference();
		assertSame(PHPNull.NULL, Op.jhPOSTINC(unset));
		assertEquals(1, unset.getInt());
	}

	@Test
	public void writeThroughAnIndexTurnsOnlyEmptyValuesIntoArrays() {
		PHPReference unset = PHPNull.NULL.newReference();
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
		assertNull(Op.jhFE_INIT(new PHPArray(), null, true, false));
		PHPArray value = array(4, 5);
		ForEachIterator iterator = Op.jhFE_INIT(value, null, true, false);
		assertEquals(4, Op.jhFE_VALUE(iterator).getInt());
		assertEquals(0, Op.jhFE_KEY(iterator).getInt());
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
		ForEachIterator iterator = Op.jhFE_INIT(value, null, false, true);
		do {
			PHPValue element = Op.jhFE_VALUE_W(iterator);
			element.set(integer(element.getInt() * 10));
		} while (Op.jhFE_NEXT(iterator, null));
		assertEquals(20, Op.jhINDEX_R_CONSTANTKEY(value, null, integer(1)).getInt());
	}

	@Test
	public void breakChoosesTheBranchOfItsLevel() {
		assertEquals(1, Op.jhBREAK(integer(2), null, 3));
		// break 0 leaves one loop, as in PHP 5
		assertEquals(0, Op.jhBREAK(integer(0), null, 3));
	}
}
