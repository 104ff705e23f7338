/*
 * Grammar rule 288 derives dynamic_class_name_reference from a base_variable with at least one
 * T_OBJECT_OPERATOR object_property access. Further accesses come from
 * dynamic_class_name_variable_properties, which rules 290 and 291 make a list of zero or more
 * pairs.
 */
package com.ibm.p8.engine.parser.core;

class Rule288 extends Rule
{
	@Override
	public int getNumber()
	{
		return(288);
	}

	@Override
	public String getLhs()
	{
		return("dynamic_class_name_reference");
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
				return("base_variable");
			case(1):
				return("T_OBJECT_OPERATOR");
			case(2):
				return("object_property");
			case(3):
				return("dynamic_class_name_variable_properties");
		}
		// Valid indexes are 0 to 3, matching getSize of 4.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 3"));
	}

	@Override
	public String toString()
	{
		return("Rule 288: dynamic_class_name_reference ::= base_variable T_OBJECT_OPERATOR object_property dynamic_class_name_variable_properties " );
	}

}
