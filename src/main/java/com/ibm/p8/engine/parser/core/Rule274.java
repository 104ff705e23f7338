/*
 * Grammar rule 274 lets pw_others be a lone list_expression. Because getSize is 1, getRhs accepts
 * only index 0 and throws for every other.
 */
package com.ibm.p8.engine.parser.core;

class Rule274 extends Rule
{
	@Override
	public int getNumber()
	{
		return(274);
	}

	@Override
	public String getLhs()
	{
		return("pw_others");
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
				return("list_expression");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 0"));
	}

	@Override
	public String toString()
	{
		return("Rule 274: pw_others ::= list_expression " );
	}

}
