/*
 * Describes production 327: a class_constant of a fully_qualified_class_name, then
 * T_PAAMAYIM_NEKUDOTAYIM, then a T_STRING; scalar reaches it through rule 319.
 */
package com.ibm.p8.engine.parser.core;

class Rule327 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 327;
    }
    
    @Override
    public String getLhs()
    {
        return "class_constant";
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
            case 0: return "fully_qualified_class_name";
            case 1: return "T_PAAMAYIM_NEKUDOTAYIM";
            case 2: return "T_STRING";
            default:
                // Offsets 0 to 2 follow the order of the symbols, matching getSize of 3.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 2");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 327: class_constant ::= fully_qualified_class_name T_PAAMAYIM_NEKUDOTAYIM T_STRING ";
    }
}
