package com.ibm.p8.engine.core.util;

/**
 * The set operation of the array_diff and array_intersect families.
 */
public enum SetFunction {
	DIFF,
	INTERSECT
}
