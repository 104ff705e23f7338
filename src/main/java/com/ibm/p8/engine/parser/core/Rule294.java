/*
 * Grammar rule 294 lets exit_expr be a single expr in parentheses. This gives T_EXIT and T_DIE in
 * rules 267 and 268 an argument.
 */
package com.ibm.p8.engine.parser.core;

class Rule294 extends Rule
{
	@Override
	public int getNumber()
	{
		return(294);
	}

	@Override
	public String getLhs()
	{
		return("exit_expr");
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
		return("Rule 294: exit_expr ::= T_LPAR expr T_RPAR " );
	}

}
