/*
 * Grammar rule 264 derives pw_allocation_expr_oo from the single symbol pw_others, so getSize is 1
 * and getRhs answers only index 0.
 */
package com.ibm.p8.engine.parser.core;

class Rule264 extends Rule
{
	@Override
	public int getNumber()
	{
		return(264);
	}

	@Override
	public String getLhs()
	{
		return("pw_allocation_expr_oo");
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
				return("pw_others");
		}
		// Any index other than 0, including a negative one, falls through the empty-handed switch
		// to here.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 0"));
	}

	@Override
	public String toString()
	{
		return("Rule 264: pw_allocation_expr_oo ::= pw_others " );
	}

}
