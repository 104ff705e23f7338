/*
 * Provides line-number lookups for stack frames: the int forms unwrap the LineNumberReference
 * results, and the calling line at a given depth is read from the calling frame one level deeper.
 */
package com.ibm.p8.engine.core;

public abstract class StackFrameBase implements StackFrame {

	@Override
	public final int getLineNumber(int depth) {
		return getLineNumberReference(depth).toInt();
	}

	@Override
	public final int getCallingLineNumber(int depth) {
		return getCallingLineNumberReference(depth).toInt();
	}
	
	@Override
	public LineNumberReference getCallingLineNumberReference(int depth) {
		return getCallingStackFrame().getLineNumberReference(depth + 1);
	}
	
}
