/*
 * Describes production 326, where possibly_binary matches nothing, so the prefix in rules 304,
 * 312, 313 and 321 to 323 may be left out.
 */
package com.ibm.p8.engine.parser.core;

class Rule326 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 326;
    }
    
    @Override
    public String getLhs()
    {
        return "possibly_binary";
    }    
    
    @Override
    public int getSize()
    {
        return 0;
    }    
    
    @Override
    public String getRhs(int offset)
    {
        switch(offset) {
            default:
                // With zero symbols, every offset reaches this throw, hence the range 0 to -1.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and -1");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 326: possibly_binary ::= ";
    }
}
