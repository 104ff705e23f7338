package com.ibm.phpj.reflection;

/**
 * How an argument is passed to a function or method.
 * 
 * The order of the constants is relied on: the opcode switch maps index arrays by ordinal.
 */
public enum XAPIPassSemantics
{
    /**
     * The argument is passed by value (a copy).
     */
    ByValue,

    /**
     * The argument must be passed by reference.
     */
    ByReference,

    /**
     * The argument is passed by reference when the caller supplies a variable, else by value.
     */
    PreferByReference;
}
