/*
 * Describes production 300: a common_scalar made of a sign followed by T_LNUMBER, so the sign
 * nonterminal from rules 298 and 299 can prefix it.
 */
package com.ibm.p8.engine.parser.core;

class Rule300 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 300;
    }
    
    @Override
    public String getLhs()
    {
        return "common_scalar";
    }    
    
    @Override
    public int getSize()
    {
        return 2;
    }    
    
    @Override
    public String getRhs(int offset)
    {
        switch(offset) {
            case 0: return "sign";
            case 1: return "T_LNUMBER";
            default:
                // The two symbols sit at offsets 0 and 1, which matches getSize returning 2.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 1");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 300: common_scalar ::= sign T_LNUMBER ";
    }
}
