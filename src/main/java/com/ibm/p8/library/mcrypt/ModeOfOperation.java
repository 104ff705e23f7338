/*
 * Names the two block-cipher modes; Algorithms puts each constant's name into the cipher
 * transformation string.
 */
package com.ibm.p8.library.mcrypt;

public enum ModeOfOperation {
	ECB,
	/**
	 * Only CBC makes Algorithms build an IV, while ECB initializes without one.
	 */
	CBC
}
