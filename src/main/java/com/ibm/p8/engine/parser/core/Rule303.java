/*
 * Describes production 303: an unsigned T_DNUMBER standing alone as a common_scalar, beside the
 * signed form in rule 301.
 */
package com.ibm.p8.engine.parser.core;

class Rule303 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 303;
    }
    
    @Override
    public String getLhs()
    {
        return "common_scalar";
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
            case 0: return "T_DNUMBER";
            default:
                // getSize is 1, so offset 0 is the only position that returns a symbol.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 303: common_scalar ::= T_DNUMBER ";
    }
}
