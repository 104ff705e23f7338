/*
 * Grammar rule 289 derives dynamic_class_name_reference from a bare base_variable with no property
 * access. This is the shorter alternative to rule 288.
 */
package com.ibm.p8.engine.parser.core;

class Rule289 extends Rule
{
	@Override
	public int getNumber()
	{
		return(289);
	}

	@Override
	public String getLhs()
	{
		return("dynamic_class_name_reference");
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
				return("base_variable");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 0"));
	}

	@Override
	public String toString()
	{
		return("Rule 289: dynamic_class_name_reference ::= base_variable " );
	}

}
