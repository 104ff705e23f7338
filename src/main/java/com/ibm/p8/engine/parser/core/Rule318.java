/*
 * Describes production 318, which accepts the single token T_STRING_VARNAME as a scalar, giving
 * its number, left side, size and printable form.
 */
package com.ibm.p8.engine.parser.core;

class Rule318 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 318;
    }
    
    @Override
    public String getLhs()
    {
        return "scalar";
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
            case 0: return "T_STRING_VARNAME";
            default:
                // getSize is 1, so offset 0 is the only position that returns a symbol.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 318: scalar ::= T_STRING_VARNAME ";
    }
}
