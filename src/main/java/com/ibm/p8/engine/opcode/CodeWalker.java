package com.ibm.p8.engine.opcode;

import java.util.Iterator;

/**
 * Walks the ops of a code body in code order, the order their pcs count in.
 */
public class CodeWalker implements Iterable<Op> {

	private final CodeType code;

	public CodeWalker(CodeType code) {
		this.code = code;
	}

	public Iterator<Op> iterator() {
		return code.iterator();
	}
}
