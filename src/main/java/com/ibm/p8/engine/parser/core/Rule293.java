/*
 * Grammar rule 293 lets exit_expr be an empty pair of parentheses, T_LPAR then T_RPAR, with
 * nothing between them.
 */
package com.ibm.p8.engine.parser.core;

class Rule293 extends Rule
{
	@Override
	public int getNumber()
	{
		return(293);
	}

	@Override
	public String getLhs()
	{
		return("exit_expr");
	}

	@Override
	public int getSize()
	{
		return(2);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
			case(0):
				return("T_LPAR");
			case(1):
				return("T_RPAR");
		}
		// Only indexes 0 and 1 exist, matching getSize of 2.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 1"));
	}

	@Override
	public String toString()
	{
		return("Rule 293: exit_expr ::= T_LPAR T_RPAR " );
	}

}
