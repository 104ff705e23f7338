/*
 * Describes production 330, which rewrites possible_comma as a single T_COMMA, the comma slot that
 * rule 328 places after the pair list.
 */
package com.ibm.p8.engine.parser.core;

class Rule330 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 330;
    }
    
    @Override
    public String getLhs()
    {
        return "possible_comma";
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
            case 0: return "T_COMMA";
            default:
                // getSize is 1, so offset 0 is the only position that returns a symbol.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 330: possible_comma ::= T_COMMA ";
    }
}
