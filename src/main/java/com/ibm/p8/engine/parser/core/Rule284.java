/*
 * Grammar rule 284 matches rule 283 symbol for symbol, except that position 2 is
 * variable_without_objects instead of T_STRING.
 */
package com.ibm.p8.engine.parser.core;

class Rule284 extends Rule
{
	@Override
	public int getNumber()
	{
		return(284);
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
				return("variable_without_objects");
			case(3):
				return("T_LPAR");
			case(4):
				return("function_call_parameter_list");
			case(5):
				return("T_RPAR");
		}
		// Valid indexes are 0 to 5, matching getSize of 6. This mirrors rule 283, so a change to
		// one usually needs the same change in the other.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 5"));
	}

	@Override
	public String toString()
	{
		return("Rule 284: class_function_call ::= fully_qualified_class_name T_PAAMAYIM_NEKUDOTAYIM variable_without_objects T_LPAR function_call_parameter_list T_RPAR " );
	}

}
