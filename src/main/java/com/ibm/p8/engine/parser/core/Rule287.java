/*
 * Grammar rule 287 gives class_name_reference its other form, dynamic_class_name_reference. That
 * symbol in turn is either a bare base_variable (rule 289) or a property chain (rule 288).
 */
package com.ibm.p8.engine.parser.core;

class Rule287 extends Rule
{
	@Override
	public int getNumber()
	{
		return(287);
	}

	@Override
	public String getLhs()
	{
		return("class_name_reference");
	}

	@Override
	public int getSize()
	{
		return(1);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
			case(0):
				return("dynamic_class_name_reference");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 0"));
	}

	@Override
	public String toString()
	{
		return("Rule 287: class_name_reference ::= dynamic_class_name_reference " );
	}

}
