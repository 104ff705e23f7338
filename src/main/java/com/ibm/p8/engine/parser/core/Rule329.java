/*
 * Describes production 329, where static_array_pair_list is empty, so the parentheses in rule 314
 * may hold no pairs.
 */
package com.ibm.p8.engine.parser.core;

class Rule329 extends Rule
{
    
    @Override
    public int getNumber()
    {
        return 329;
    }
    
    @Override
    public String getLhs()
    {
        return "static_array_pair_list";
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
                // With no right-hand symbols, every offset, even 0, reaches this throw.
                throw new ArrayIndexOutOfBoundsException(offset+" not between 0 and -1");
        }        
    }
    
    @Override
    public String toString()
    {
        return "Rule 329: static_array_pair_list ::= ";
    }
}
