package com.ibm.p8.engine.parser.core;

/**
 * Two symbols, T_CLONE then pw_postconversion_expr_oo, the operand level of the casts, so that clone
 * binds tighter than every binary operator; getSize and the cases in getRhs must stay equal.
 */
class Rule266 extends Rule
{
	@Override
	public int getNumber()
	{
		return(266);
	}

	@Override
	public String getLhs()
	{
		return("pw_allocation_expr_oo");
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
				return("T_CLONE");
			case(1):
				return("pw_postconversion_expr_oo");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 1"));
	}

	@Override
	public String toString()
	{
		return("Rule 266: pw_allocation_expr_oo ::= T_CLONE pw_postconversion_expr_oo " );
	}

}
