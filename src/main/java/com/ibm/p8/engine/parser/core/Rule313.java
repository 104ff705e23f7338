/*
 * Describes production 313, the single-quote counterpart of rule 312: possibly_binary, then
 * static_encaps_list between two T_SINGLE_QUOTE tokens, as a static_scalar.
 */
package com.ibm.p8.engine.parser.core;

class Rule313 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 313;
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
            case 1: return "T_SINGLE_QUOTE";
            case 2: return "static_encaps_list";
            case 3: return "T_SINGLE_QUOTE";
            default:
                // The four symbols sit at offsets 0 to 3, in the order matched; T_SINGLE_QUOTE
                // appears at both 1 and 3.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 3");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 313: static_scalar ::= possibly_binary T_SINGLE_QUOTE static_encaps_list T_SINGLE_QUOTE ";
    }
}
