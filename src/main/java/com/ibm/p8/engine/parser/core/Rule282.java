/*
 * Grammar rule 282 is the second form of function_call. It matches rule 281 except that the callee
 * at position 0 is variable_without_objects instead of T_STRING.
 */
package com.ibm.p8.engine.parser.core;

class Rule282 extends Rule
{
	@Override
	public int getNumber()
	{
		return(282);
	}

	@Override
	public String getLhs()
	{
		return("function_call");
	}

	@Override
	public int getSize()
	{
		return(4);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
			case(0):
				return("variable_without_objects");
			case(1):
				return("T_LPAR");
			case(2):
				return("function_call_parameter_list");
			case(3):
				return("T_RPAR");
		}
		// Valid indexes are 0 to 3, matching getSize of 4; the parenthesized parameter list takes
		// positions 1 to 3.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 3"));
	}

	@Override
	public String toString()
	{
		return("Rule 282: function_call ::= variable_without_objects T_LPAR function_call_parameter_list T_RPAR " );
	}

}
