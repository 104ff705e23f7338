/*
 * Describes production 321: a scalar made of possibly_binary, then encaps_list between
 * T_START_HEREDOC and T_END_HEREDOC, in that order.
 */
package com.ibm.p8.engine.parser.core;

class Rule321 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 321;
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
            case 1: return "T_START_HEREDOC";
            case 2: return "encaps_list";
            case 3: return "T_END_HEREDOC";
            default:
                // getSize is 4, so the valid offsets run from 0 for the prefix to 3 for
                // T_END_HEREDOC.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 3");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 321: scalar ::= possibly_binary T_START_HEREDOC encaps_list T_END_HEREDOC ";
    }
}
