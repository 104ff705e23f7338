package com.ibm.p8.engine.debug;

/**
 * How the hit count of a breakpoint is compared with its hit value.
 */
public enum DebugHitCondition {
	NoCondition,
	Equal,
	GreaterThanOrEqual,
	LessThanOrEqual,
	Multiple
}
