package com.ibm.p8.engine.bytecode.level2;

/* Whether or not the bytecode of a method is written to a separate body method
 */
public enum OutsourceMode { ORIGINAL, OUTSOURCE }
