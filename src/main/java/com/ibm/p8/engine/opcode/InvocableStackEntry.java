package com.ibm.p8.engine.opcode;

/**
 * An entry for a callee found for a call. ImplicitCallType tells whether the method is called
 * as itself or through __call or __callStatic, because no method of the called name exists.
 */
public class InvocableStackEntry {

	public enum ImplicitCallType {
		NotImplicit,
		__Call,
		__CallStatic
	}
}
