/*
 * Token carrying an integer literal as an immutable long, printed in decimal by toString.
 */
package com.ibm.p8.engine.parser.custom;

import com.ibm.p8.engine.parser.core.Token;

public class  IntegerToken extends Token {

	private final long value;
	
	public long getValue() {
		return value;
	}
	
	public IntegerToken(long value) {
		this.value = value;
	}
	
    @Override
	public String toString() {
	     return Long.toString(value);
	}
}
