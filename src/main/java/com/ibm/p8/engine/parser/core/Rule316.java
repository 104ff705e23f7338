/*
 * Describes production 316: a static_class_constant of two T_STRING tokens joined by
 * T_PAAMAYIM_NEKUDOTAYIM, which differs from rule 327, whose left operand is a
 * fully_qualified_class_name.
 */
package com.ibm.p8.engine.parser.core;

class Rule316 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 316;
    }
    
    @Override
    public String getLhs()
    {
        return "static_class_constant";
    }    
    
    @Override
    public int getSize()
    {
        return 3;
    }    
    
    @Override
    public String getRhs(int offset)
    {
        switch(offset) {
            case 0: return "T_STRING";
            case 1: return "T_PAAMAYIM_NEKUDOTAYIM";
            case 2: return "T_STRING";
            default:
                // Offsets 0 and 2 both return T_STRING, and offset 1 returns the separator;
                // getSize is 3.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 2");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 316: static_class_constant ::= T_STRING T_PAAMAYIM_NEKUDOTAYIM T_STRING ";
    }
}
