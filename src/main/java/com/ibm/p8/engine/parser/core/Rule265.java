/*
 * Grammar rule 265 derives pw_allocation_expr_oo from three symbols in order: T_NEW,
 * class_name_reference, then ctor_arguments.
 */
package com.ibm.p8.engine.parser.core;

class Rule265 extends Rule
{
	@Override
	public int getNumber()
	{
		return(265);
	}

	@Override
	public String getLhs()
	{
		return("pw_allocation_expr_oo");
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
				return("T_NEW");
			case(1):
				return("class_name_reference");
			case(2):
				return("ctor_arguments");
		}
		// getRhs covers positions 0 to 2 to match getSize of 3; any other index, negative or too
		// large, reaches this throw.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 2"));
	}

	@Override
	public String toString()
	{
		return("Rule 265: pw_allocation_expr_oo ::= T_NEW class_name_reference ctor_arguments " );
	}

}
