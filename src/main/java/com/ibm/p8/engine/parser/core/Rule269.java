/*
 * Grammar rule 269 derives pw_others from an encaps_list enclosed between two T_BACK_QUOTE tokens.
 */
package com.ibm.p8.engine.parser.core;

class Rule269 extends Rule
{
	@Override
	public int getNumber()
	{
		return(269);
	}

	@Override
	public String getLhs()
	{
		return("pw_others");
	}

	@Override
	public int getSize()
	{
		return(3);
	}

	@Override
	public String getRhs(int i)
	{
		switch(i)
		{
			// Positions 0 and 2 name the same token, so a caller can tell them apart only by index
			// and not by symbol name.
			case(0):
				return("T_BACK_QUOTE");
			case(1):
				return("encaps_list");
			case(2):
				return("T_BACK_QUOTE");
		}
		throw(new ArrayIndexOutOfBoundsException(i + " not between 0 and 2"));
	}

	@Override
	public String toString()
	{
		return("Rule 269: pw_others ::= T_BACK_QUOTE encaps_list T_BACK_QUOTE " );
	}

}
