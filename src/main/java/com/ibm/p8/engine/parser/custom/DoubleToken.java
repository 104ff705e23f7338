package com.ibm.p8.engine.parser.custom;

import com.ibm.p8.engine.parser.core.Token;

/**
 * Token that holds a parsed floating point number as a double. toString prints it as Java does,
 * so 1.5 gives "1.5".
 */
public class  DoubleToken extends Token {

	private final double value;
	
	public double getValue() {
		return value;
	}
	
	public DoubleToken(double value) {
		this.value = value;
	}
	
    @Override
	public String toString() {
	     return Double.toString(value);
	}
}
