/*
 * Grammar rule 268 derives pw_others from T_DIE followed by exit_expr. exit_expr is shared with
 * rule 267, so T_DIE takes the same three argument forms as T_EXIT.
 */
package com.ibm.p8.engine.parser.core;

class Rule268 extends Rule
{
	@Override
	public int getNumber()
	{
		return(268);
	}

	@Override
	public String getLhs()
	{
		return("pw_others");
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
				return("T_DIE");
			case(1):
				return("exit_expr");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 1"));
	}

	@Override
	public String toString()
	{
		return("Rule 268: pw_others ::= T_DIE exit_expr " );
	}

}
