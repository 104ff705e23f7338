package com.ibm.p8.engine.core;

/**
 * The kind of comparison Operators.compare makes: loose (==) or identical (===).
 */
public enum CompareType {
	COMPARE_EQUAL,
	COMPARE_IDENTICAL
}
