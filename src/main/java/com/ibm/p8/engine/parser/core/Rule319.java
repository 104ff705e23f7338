/*
 * Describes production 319, which lets scalar reduce from class_constant, the form that rule 327
 * defines.
 */
package com.ibm.p8.engine.parser.core;

class Rule319 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 319;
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
            case 0: return "class_constant";
            default:
                // There is one right-hand symbol, so only offset 0 is in range.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 319: scalar ::= class_constant ";
    }
}
