/*
 * Describes production 315, which lets static_scalar reduce from static_class_constant, the
 * three-symbol form that rule 316 defines.
 */
package com.ibm.p8.engine.parser.core;

class Rule315 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 315;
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
            case 0: return "static_class_constant";
            default:
                // Only offset 0 is valid here, because the right side has one symbol.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 315: static_scalar ::= static_class_constant ";
    }
}
