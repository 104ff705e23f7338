/*
 * Grammar rule 271 derives pw_others from T_ARRAY followed by an array_pair_list in parentheses.
 */
package com.ibm.p8.engine.parser.core;

class Rule271 extends Rule
{
	@Override
	public int getNumber()
	{
		return(271);
	}

	@Override
	public String getLhs()
	{
		return("pw_others");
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
				return("T_ARRAY");
			case(1):
				return("T_LPAR");
			case(2):
				return("array_pair_list");
			case(3):
				return("T_RPAR");
		}
		// Four symbols give valid indexes 0 to 3, matching getSize of 4; any index outside that
		// range throws.
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 3"));
	}

	@Override
	public String toString()
	{
		return("Rule 271: pw_others ::= T_ARRAY T_LPAR array_pair_list T_RPAR " );
	}

}
