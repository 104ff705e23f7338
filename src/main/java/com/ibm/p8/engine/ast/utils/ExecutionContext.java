package com.ibm.p8.engine.ast.utils;

/**
 * What the code of a node is generated for: how a variable or element it names is to be
 * fetched.
 */
public enum ExecutionContext {
	/** The value is read. */
	READING,
	/** The value is read and then written back (compound assignment, ++). */
	READING_AND_PREPARING_WRITE,
	/** The variable or element is made ready to be written, created when missing. */
	PREPARING_WRITE,
	/** The variable or element is made ready to be unset. */
	PREPARING_UNSET,
	/** The variable or element is made ready to be tested by isset or empty. */
	PREPARING_ISSET,
	/** The array is made ready to be iterated by reference by foreach. */
	PREPARING_FOREACH,
	/** The value is a temporary, such as a new object, with no variable behind it. */
	NOT_APPLICABLE
}
