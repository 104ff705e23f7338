/*
 * Defines three fixed constants with no fields or methods of their own.
 */
package com.ibm.p8.engine.bytecode.level2;

public enum LocalMode {
	MAIN,
	COOL,
	UNCOOL
}
