/*
 * Describes production 328: a static_array_pair_list of a non_empty_static_array_pair_list
 * followed by possible_comma, which rule 330 can match as a T_COMMA.
 */
package com.ibm.p8.engine.parser.core;

class Rule328 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 328;
    }
    
    @Override
    public String getLhs()
    {
        return "static_array_pair_list";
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
            case 0: return "non_empty_static_array_pair_list";
            case 1: return "possible_comma";
            default:
                // Offset 0 gives the list and offset 1 gives the trailing comma slot; getSize is
                // 2.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 1");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 328: static_array_pair_list ::= non_empty_static_array_pair_list possible_comma ";
    }
}
