/*
 * Grammar rule 296 derives ctor_arguments, used after T_NEW in rule 265, from a
 * function_call_parameter_list in parentheses. This is the same list used by the call rules 281 to
 * 284.
 */
package com.ibm.p8.engine.parser.core;

class Rule296 extends Rule
{
	@Override
	public int getNumber()
	{
		return(296);
	}

	@Override
	public String getLhs()
	{
		return("ctor_arguments");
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
				return("function_call_parameter_list");
			case(2):
				return("T_RPAR");
		}
		// Valid indexes are 0 to 2, matching getSize of 3.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 2"));
	}

	@Override
	public String toString()
	{
		return("Rule 296: ctor_arguments ::= T_LPAR function_call_parameter_list T_RPAR " );
	}

}
