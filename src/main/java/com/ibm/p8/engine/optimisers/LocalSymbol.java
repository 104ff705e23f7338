/*
 * A named local or parameter slot whose Java type follows the lattice type of the op defining its
 * current SSA version.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.core.string.ByteString;

public class LocalSymbol extends Symbol {

	private boolean isParam;
	private SSAEdge ssaEdge;

	public SSAEdge getSSAEdge() {
		return ssaEdge;
	}

	public void setSSAEdge(SSAEdge ssaEdge) {
		this.ssaEdge = ssaEdge;
	}

	public LocalSymbol(ByteString symbolName) {
		this(symbolName, false);
	}

	/**
	 * The name is not stored; toString takes it from the defining op.
	 */
	public LocalSymbol(ByteString symbolName, boolean isParam) {
		this.isParam = isParam;
	}

	/**
	 * Throws NullPointerException until an SSA edge is set.
	 */
	public LatticeType getLatticeType() {
		return ssaEdge.def().getLatticeType();
	}

	@Override
	public Class getJavaClass() {
		if (ssaEdge != null) {
			return getLatticeType().getJavaClass();
		}
		// Without an SSA edge the symbol falls back to the bottom class.
		return LatticeType.BOTTOM_CLASS;
	}

	public boolean isParam() {
		return isParam;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		sb.append(isParam ? "param" : "local");
		sb.append(">");
		if (ssaEdge != null && ssaEdge.def() != null && ssaEdge.def().getByteString() != null) {
			ssaEdge.def().getByteString().appendName(sb);
		} else {
			sb.append("unnamed");
		}
		sb.append("[");
		sb.append(index);
		sb.append("]");
		sb.append('\n');
		sb.append("    +--> ");
		sb.append(getSSAEdge());
		sb.append('\n');
		return sb.toString();
	}
}
