/*
 * Grammar rule 283 derives class_function_call from six symbols. They are a
 * fully_qualified_class_name, T_PAAMAYIM_NEKUDOTAYIM, and a T_STRING, followed by a
 * function_call_parameter_list in parentheses.
 */
package com.ibm.p8.engine.parser.core;

class Rule283 extends Rule
{
	@Override
	public int getNumber()
	{
		return(283);
	}

	@Override
	public String getLhs()
	{
		return("class_function_call");
	}

	@Override
	public int getSize()
	{
		return(6);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
			case(0):
				return("fully_qualified_class_name");
			case(1):
				return("T_PAAMAYIM_NEKUDOTAYIM");
			case(2):
				return("T_STRING");
			case(3):
				return("T_LPAR");
			case(4):
				return("function_call_parameter_list");
			case(5):
				return("T_RPAR");
		}
		// Valid indexes are 0 to 5. Positions 3 to 5 repeat the parameter-list tail of rules 281
		// and 282, shifted by two.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 5"));
	}

	@Override
	public String toString()
	{
		return("Rule 283: class_function_call ::= fully_qualified_class_name T_PAAMAYIM_NEKUDOTAYIM T_STRING T_LPAR function_call_parameter_list T_RPAR " );
	}

}
