package com.ibm.p8.engine.opcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The class, object and call helpers the level-2 code calls by name (Op.jh*) and the interpreter
 * shares.
 */
public class OpObjectHelpersTest {

	/** A returned value that is no variable still leaves as a reference, to a value of its own. */
	@Test
	public void returnByReferenceOfAValueMakesAReference() {
		PHPInteger value = PHPInteger.createInt(7);
		PHPValue returned = Op.jhPREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE(value);
		assertTrue(returned.isRef());
		assertEquals(7, returned.getInt());
		assertSame(returned, Op.jhPREP_RET_BY_REF(returned));
		assertTrue(!Op.jhPREPARE_RETURN_BY_VALUE(returned).isRef());
	}
}
