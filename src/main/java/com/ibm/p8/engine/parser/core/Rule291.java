/*
 * Grammar rule 291 makes dynamic_class_name_variable_properties empty, so getSize is 0.
 */
package com.ibm.p8.engine.parser.core;

class Rule291 extends Rule
{
	@Override
	public int getNumber()
	{
		return(291);
	}

	@Override
	public String getLhs()
	{
		return("dynamic_class_name_variable_properties");
	}

	@Override
	public int getSize()
	{
		return(0);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
		}
		// With no symbols, every index reaches this throw, including 0, which is why the message
		// reads 0 and -1.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and -1"));
	}

	@Override
	public String toString()
	{
		return("Rule 291: dynamic_class_name_variable_properties ::= " );
	}

}
