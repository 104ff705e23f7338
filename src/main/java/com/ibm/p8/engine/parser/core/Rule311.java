/*
 * Describes production 311, which accepts a bare T_STRING token as a static_scalar, giving its
 * number, left side, size and printable form.
 */
package com.ibm.p8.engine.parser.core;

class Rule311 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 311;
    }
    
    @Override
    public String getLhs()
    {
        return "static_scalar";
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
            case 0: return "T_STRING";
            default:
                // getSize is 1, so offset 0 is the only position that returns a symbol.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 311: static_scalar ::= T_STRING ";
    }
}
