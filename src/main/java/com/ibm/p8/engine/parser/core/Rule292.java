/*
 * Grammar rule 292 defines one list element: T_OBJECT_OPERATOR followed by object_property. This
 * is the same pair that rule 288 requires once before the list that rule 290 repeats.
 */
package com.ibm.p8.engine.parser.core;

class Rule292 extends Rule
{
	@Override
	public int getNumber()
	{
		return(292);
	}

	@Override
	public String getLhs()
	{
		return("dynamic_class_name_variable_property");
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
				return("T_OBJECT_OPERATOR");
			case(1):
				return("object_property");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 1"));
	}

	@Override
	public String toString()
	{
		return("Rule 292: dynamic_class_name_variable_property ::= T_OBJECT_OPERATOR object_property " );
	}

}
