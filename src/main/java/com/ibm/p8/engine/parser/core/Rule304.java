/*
 * Describes production 304: a common_scalar of T_CONSTANT_ENCAPSED_STRING preceded by
 * possibly_binary, which rules 324 to 326 let be T_BINARY, T_LOWER_BINARY or nothing.
 */
package com.ibm.p8.engine.parser.core;

class Rule304 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 304;
    }
    
    @Override
    public String getLhs()
    {
        return "common_scalar";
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
            case 0: return "possibly_binary";
            case 1: return "T_CONSTANT_ENCAPSED_STRING";
            default:
                // Offset 0 gives the prefix and offset 1 gives the string token; getSize is 2.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 1");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 304: common_scalar ::= possibly_binary T_CONSTANT_ENCAPSED_STRING ";
    }
}
