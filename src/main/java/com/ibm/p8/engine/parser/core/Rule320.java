/*
 * Describes production 320, which lets scalar reduce from common_scalar, so the forms in rules 300
 * to 309 also count as scalars.
 */
package com.ibm.p8.engine.parser.core;

class Rule320 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 320;
    }
    
    @Override
    public String getLhs()
    {
        return "scalar";
    }    
    
    @Override
    public int getSize()
    {
        return 1;
    }    
    
    @Override
    public String getRhs(int offset)
    {
        switch(offset) {
            case 0: return "common_scalar";
            default:
                // There is one right-hand symbol, so only offset 0 is in range.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 320: scalar ::= common_scalar ";
    }
}
