/*
 * Grammar rule 286 gives class_name_reference, which follows T_NEW in rule 265, its plain form: a
 * single T_STRING.
 */
package com.ibm.p8.engine.parser.core;

class Rule286 extends Rule
{
	@Override
	public int getNumber()
	{
		return(286);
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
				return("T_STRING");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 0"));
	}

	@Override
	public String toString()
	{
		return("Rule 286: class_name_reference ::= T_STRING " );
	}

}
