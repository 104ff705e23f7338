/*
 * Describes grammar production 297, where ctor_arguments matches an empty sequence, so getSize
 * reports zero symbols.
 */
package com.ibm.p8.engine.parser.core;

class Rule297 extends Rule
{
    @Override
    public int getNumber()
    {
        return 297;
    }
    
    @Override
    public String getLhs()
    {
        return "ctor_arguments";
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
                // With no right-hand symbols, every offset, even 0, reaches this throw, hence the
                // range 0 to -1.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and -1");
        }        
    }

    @Override
    public String toString()
    {
        return "Rule 297: ctor_arguments ::= ";
    }
}
