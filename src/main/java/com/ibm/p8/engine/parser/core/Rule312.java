/*
 * Describes production 312: a static_scalar of static_encaps_list between two T_DOUBLE_QUOTE
 * tokens, after a possibly_binary prefix that may match nothing through rule 326.
 */
package com.ibm.p8.engine.parser.core;

class Rule312 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 312;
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
            case 0: return "possibly_binary";
            case 1: return "T_DOUBLE_QUOTE";
            case 2: return "static_encaps_list";
            case 3: return "T_DOUBLE_QUOTE";
            default:
                // The four symbols sit at offsets 0 to 3, in the order matched; T_DOUBLE_QUOTE
                // appears at both 1 and 3.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 3");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 312: static_scalar ::= possibly_binary T_DOUBLE_QUOTE static_encaps_list T_DOUBLE_QUOTE ";
    }
}
