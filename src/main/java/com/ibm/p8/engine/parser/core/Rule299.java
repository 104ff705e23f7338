/*
 * Describes production 299, the T_MINUS alternative of sign, mirroring rule 298 so that sign has
 * both a plus and a minus form.
 */
package com.ibm.p8.engine.parser.core;

class Rule299 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 299;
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
            case 0: return "T_MINUS";
            default:
                // getSize returns 1, so offset 0 is the only accepted position.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 299: sign ::= T_MINUS ";
    }
}
