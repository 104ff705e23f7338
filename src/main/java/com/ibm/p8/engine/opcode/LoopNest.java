package com.ibm.p8.engine.opcode;

import java.util.ArrayList;

/**
 * The break and continue branches of one loop (or switch) level whose targets are not known
 * until the loop's code is complete. The loop resolves them with CodeType.resolveBranches.
 */
public class LoopNest {

	private final ArrayList<Op> breaks;
	private final ArrayList<Op> continues;

	public LoopNest() {
		breaks = new ArrayList<Op>();
		continues = new ArrayList<Op>();
	}

	/**
	 * A snapshot: new lists holding the branches the given level holds now.
	 */
	LoopNest(LoopNest other) {
		breaks = new ArrayList<Op>(other.breaks);
		continues = new ArrayList<Op>(other.continues);
	}

	public ArrayList<Op> getBreaks() {
		return breaks;
	}

	public ArrayList<Op> getContinues() {
		return continues;
	}
}
