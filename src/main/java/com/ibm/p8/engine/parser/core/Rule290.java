/*
 * Grammar rule 290 is left-recursive, adding one dynamic_class_name_variable_property to the list
 * at each reduction. Rule 291 supplies the empty base, so three accesses reduce rule 291 once and
 * then this rule three times.
 */
package com.ibm.p8.engine.parser.core;

class Rule290 extends Rule
{
	@Override
	public int getNumber()
	{
		return(290);
	}

	@Override
	public String getLhs()
	{
		return("dynamic_class_name_variable_properties");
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
				return("dynamic_class_name_variable_properties");
			case(1):
				return("dynamic_class_name_variable_property");
		}
		// Position 0 is the list itself and position 1 is the newly added element.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 1"));
	}

	@Override
	public String toString()
	{
		return("Rule 290: dynamic_class_name_variable_properties ::= dynamic_class_name_variable_properties dynamic_class_name_variable_property " );
	}

}
