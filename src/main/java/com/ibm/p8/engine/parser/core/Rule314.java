/*
 * Describes production 314: a static_scalar made of T_ARRAY followed by static_array_pair_list in
 * parentheses; that list may be empty through rule 329.
 */
package com.ibm.p8.engine.parser.core;

class Rule314 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 314;
    }
    
    @Override
    public String getLhs()
    {
        return "static_scalar";
    }    
    
    @Override
    public int getSize()
    {
        return 4;
    }    
    
    @Override
    public String getRhs(int offset)
    {
        switch(offset) {
            case 0: return "T_ARRAY";
            case 1: return "T_LPAR";
            case 2: return "static_array_pair_list";
            case 3: return "T_RPAR";
            default:
                // getSize is 4, so the valid offsets run from 0 for T_ARRAY to 3 for T_RPAR.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 3");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 314: static_scalar ::= T_ARRAY T_LPAR static_array_pair_list T_RPAR ";
    }
}
