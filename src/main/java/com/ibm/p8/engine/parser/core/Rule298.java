/*
 * Describes production 298, rewriting sign as the single terminal T_PLUS, with its number, left
 * side, size and printable form.
 */
package com.ibm.p8.engine.parser.core;

class Rule298 extends Rule
{
    @Override
    public int getNumber()
    {
        return 298;
    }
    
    @Override
    public String getLhs()
    {
        return "sign";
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
            case 0: return "T_PLUS";
            default:
                // Only offset 0 is valid, because getSize is 1; any other offset throws.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }

    @Override
    public String toString()
    {
        return "Rule 298: sign ::= T_PLUS ";
    }
}
