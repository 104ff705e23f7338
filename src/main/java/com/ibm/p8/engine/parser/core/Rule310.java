/*
 * Describes production 310, which lets static_scalar reduce from any common_scalar, so every form
 * from rules 300 to 309 also counts as a static_scalar.
 */
package com.ibm.p8.engine.parser.core;

class Rule310 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 310;
    }
    
    @Override
    public String getLhs()
    {
        return "static_scalar";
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
        return "Rule 310: static_scalar ::= common_scalar ";
    }
}
