/*
 * Grammar rule 277 lets pw_others be a lone pw_unary_plus_expr. Because getSize is 1, getRhs
 * accepts only index 0 and throws for any other.
 */
package com.ibm.p8.engine.parser.core;

class Rule277 extends Rule
{
	@Override
	public int getNumber()
	{
		return(277);
	}

	@Override
	public String getLhs()
	{
		return("pw_others");
	}

	@Override
	public int getSize()
	{
		return(1);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
			case(0):
				return("pw_unary_plus_expr");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 0"));
	}

	@Override
	public String toString()
	{
		return("Rule 277: pw_others ::= pw_unary_plus_expr " );
	}

}
