/*
 * Describes production 323: a scalar of encaps_list between two T_SINGLE_QUOTE tokens after
 * possibly_binary, the single-quote form of rule 322.
 */
package com.ibm.p8.engine.parser.core;

class Rule323 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 323;
    }
    
    @Override
    public String getLhs()
    {
        return "scalar";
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
            case 0: return "possibly_binary";
            case 1: return "T_SINGLE_QUOTE";
            case 2: return "encaps_list";
            case 3: return "T_SINGLE_QUOTE";
            default:
                // T_SINGLE_QUOTE appears at offsets 1 and 3, around the list at offset 2; getSize
                // is 4.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 3");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 323: scalar ::= possibly_binary T_SINGLE_QUOTE encaps_list T_SINGLE_QUOTE ";
    }
}
