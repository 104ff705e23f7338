package com.ibm.p8.engine.opcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

/**
 * The class, object and call helpers the level-2 code calls by name (Op.jh*) and the interpreter
 * shares.
 */
public class OpObjectHelpersTest {

	private static final Class<?> V = PHPValue.class;
	private static final Class<?> R = RuntimeInterpreter.class;
	private static final Class<?> N = NameString.class;
	private static final Class<?> P = PHPPropertyref.class;
	private static final Class<?> E = ExecutableCode.class;
	private static final Class<?> REF = PHPReference.class;

	private static void helper(Class<?> returnType, String name, Class<?>... params) throws Exception {
		Method method = Op.class.getMethod("jh" + name, params);
		assertTrue(Modifier.isStatic(method.getModifiers()), name);
		assertEquals(returnType, method.getReturnType(), name);
	}

	/** Generated code links to these by descriptor: stacked values first, then the constants. */
	@Test
	public void helpersHaveTheSignaturesTheTranslatorEmits() throws Exception {
		helper(V, "PROPERTY_R", V, V, R);
		helper(V, "PROPERTY_R", V, R, P);
		helper(REF, "PROPERTY_RW", V, R, P, boolean.class);
		helper(REF, "PROPERTY_RW_INPLACE", V, V, R, boolean.class);
		helper(V, "PROPERTY_INCDEC", V, R, P, int.class, boolean.class);
		helper(void.class, "ASSIGN_VAL_PROPERTY_INPLACE", V, V, R, P);
		helper(V, "ASSIGN_REF_PROPERTY", V, V, V, R);
		helper(V, "EMPTY_PROPERTY", V, R, P);
		helper(REF, "STATIC_PROPERTY_W", R, N, P);
		helper(V, "STATIC_PROPERTY_INCDEC", R, P, N, int.class);
		helper(V, "ASSIGN_VAL_STATIC_PROPERTY_RETURN", V, R, N, P);
		helper(void.class, "UNSET_STATIC_PROPERTY_ERROR", V, R, N);
		helper(V, "CLASS_CONSTANT", V, R, N);
		helper(void.class, "ADDCLASS", UserSpaceInvocable.class, R, int.class);
		helper(void.class, "CHKCLASS", R, N);
		helper(V, "NEW_CLASS_CONST", R, N);
		helper(E, "FIND_CTOR", V, R);
		helper(E, "FIND_STATIC_METHOD", R, N, N);
		helper(E, "FIND_STATIC_VAR_METHOD", N, R, N);
		helper(E, "FIND_VAR_METHOD", N, V, R);
		helper(PHPClass.class, "FIND_METHOD_GET_CLASS", V);
		helper(int.class, "ARG_CONTEXT", E, int.class);
		helper(V, "PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE", V, E, R, int.class);
		helper(V, "PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET", Object.class, E, int.class);
		helper(V, "CATCH_ENTER", ExceptionWrapper.class, int.class, R);
		helper(boolean.class, "INSTANCEOF_FOR_CATCHENTER", V, R, N);
		helper(V, "INCLUDE", V, R, int.class);
		helper(V, "EVAL", V, R, String.class);
		helper(void.class, "EXIT");
		helper(void.class, "ERROR", R, int.class, String.class);
		helper(void.class, "CheckForSuspend", R, int.class);
	}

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
