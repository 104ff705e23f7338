/*
 * Describes production 307, which accepts the single token T_CLASS_C as a common_scalar, giving
 * its number, left side, size and printable form.
 */
package com.ibm.p8.engine.parser.core;

class Rule307 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 307;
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
            case 0: return "T_CLASS_C";
            default:
                // getSize is 1, so any offset other than 0 ends here with an exception.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and 0");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 307: common_scalar ::= T_CLASS_C ";
    }
}
