package com.ibm.p8.engine.bytecode.level2;

/** Skinniness "Levels".
 * <i>Original</i> java class has no code changes.<br>
 * <i>Skinny</i> java class has a minimal change e.g. adding an overloading method.<br>
 * <i>Skeletal</i> methods, static variables and constant are only used where necessary.
 */
public enum SkinnyMode {
	/** Skinniness NOT applied. */
	ORIGINAL,
	
	/** Minimal class changes. */
	SKINNY,
	
	/** Minimal translets, skeletons and constants. */
	SKELETAL;
}
