/*
 * Grammar rule 295 lets exit_expr be empty, so T_EXIT or T_DIE may stand alone with no
 * parentheses.
 */
package com.ibm.p8.engine.parser.core;

class Rule295 extends Rule
{
	@Override
	public int getNumber()
	{
		return(295);
	}

	@Override
	public String getLhs()
	{
		return("exit_expr");
	}

	@Override
	public int getSize()
	{
		return(0);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
		}
		// With getSize of 0, getRhs throws for every index.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and -1"));
	}

	@Override
	public String toString()
	{
		return("Rule 295: exit_expr ::= " );
	}

}
