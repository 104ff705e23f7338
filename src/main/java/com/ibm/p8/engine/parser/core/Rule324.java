/*
 * Describes production 324, which rewrites possibly_binary as the single terminal T_BINARY, one of
 * its three alternatives in rules 324 to 326.
 */
package com.ibm.p8.engine.parser.core;

class Rule324 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 324;
    }
    
    @Override
    public String getLhs()
    {
        return "possibly_binary";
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
            case 0: return "T_BINARY";
            default:
                // getSize is 1, so offset 0 is the only position that returns a symbol.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 324: possibly_binary ::= T_BINARY ";
    }
}
