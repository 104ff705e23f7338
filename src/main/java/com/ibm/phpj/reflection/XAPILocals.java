package com.ibm.phpj.reflection;

/**
 * Enum containing values to be returned by {@link XAPIFunction#getLocals} to indicate if the function
 * accesses the local variables of the calling context.
 */
public enum XAPILocals
{
    /**
     * The function does not access the local variables.
     */
    NONE,
    
    /**
     * The function only reads but does not modify the local variables.
     */
    READ,
    
    /**
     * The function modifies the local variables.
     */
    WRITE;
};
