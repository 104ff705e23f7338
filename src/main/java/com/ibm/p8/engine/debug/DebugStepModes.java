package com.ibm.p8.engine.debug;

/**
 * How the debugger steps through a script; stepOff means only breakpoints suspend it.
 */
public enum DebugStepModes {
	stepOff,
	stepInto,
	stepOver,
	stepReturn
}
