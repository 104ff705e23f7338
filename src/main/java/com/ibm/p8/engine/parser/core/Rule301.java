/*
 * Describes production 301: a common_scalar made of a sign followed by T_DNUMBER, the counterpart
 * of rule 300 for the other number token.
 */
package com.ibm.p8.engine.parser.core;

class Rule301 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 301;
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
            case 1: return "T_DNUMBER";
            default:
                // Offsets 0 and 1 are the only ones in range, because getSize returns 2.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 1");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 301: common_scalar ::= sign T_DNUMBER ";
    }
}
