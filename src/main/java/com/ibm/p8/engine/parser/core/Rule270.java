/*
 * Grammar rule 270 derives pw_others from an expr wrapped in T_LPAR and T_RPAR. getRhs accepts
 * indexes 0 to 2 to match getSize of 3.
 */
package com.ibm.p8.engine.parser.core;

class Rule270 extends Rule
{
	@Override
	public int getNumber()
	{
		return(270);
	}

	@Override
	public String getLhs()
	{
		return("pw_others");
	}

	@Override
	public int getSize()
	{
		return(3);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
			case(0):
				return("T_LPAR");
			case(1):
				return("expr");
			case(2):
				return("T_RPAR");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 2"));
	}

	@Override
	public String toString()
	{
		return("Rule 270: pw_others ::= T_LPAR expr T_RPAR " );
	}

}
