/*
 * Grammar rule 267 derives pw_others from T_EXIT followed by exit_expr. The two cases in getRhs
 * match getSize of 2, and any other index throws.
 */
package com.ibm.p8.engine.parser.core;

class Rule267 extends Rule
{
	@Override
	public int getNumber()
	{
		return(267);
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
				return("T_EXIT");
			case(1):
				return("exit_expr");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 1"));
	}

	@Override
	public String toString()
	{
		return("Rule 267: pw_others ::= T_EXIT exit_expr " );
	}

}
