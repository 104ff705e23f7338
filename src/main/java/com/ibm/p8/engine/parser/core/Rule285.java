/*
 * Grammar rule 285 makes fully_qualified_class_name a single T_STRING. This is the only form shown
 * here, and rules 283 and 284 place it before T_PAAMAYIM_NEKUDOTAYIM.
 */
package com.ibm.p8.engine.parser.core;

class Rule285 extends Rule
{
	@Override
	public int getNumber()
	{
		return(285);
	}

	@Override
	public String getLhs()
	{
		return("fully_qualified_class_name");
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
				return("T_STRING");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 0"));
	}

	@Override
	public String toString()
	{
		return("Rule 285: fully_qualified_class_name ::= T_STRING " );
	}

}
