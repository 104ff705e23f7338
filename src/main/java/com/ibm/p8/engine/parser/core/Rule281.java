/*
 * Grammar rule 281 derives function_call from a T_STRING followed by a
 * function_call_parameter_list in parentheses.
 */
package com.ibm.p8.engine.parser.core;

class Rule281 extends Rule
{
	@Override
	public int getNumber()
	{
		return(281);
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
				return("T_STRING");
			case(1):
				return("T_LPAR");
			case(2):
				return("function_call_parameter_list");
			case(3):
				return("T_RPAR");
		}
		// Four symbols give valid indexes 0 to 3; the bound in this message must change together
		// with getSize and the cases above.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 3"));
	}

	@Override
	public String toString()
	{
		return("Rule 281: function_call ::= T_STRING T_LPAR function_call_parameter_list T_RPAR " );
	}

}
