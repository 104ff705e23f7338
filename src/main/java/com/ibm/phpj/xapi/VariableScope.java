package com.ibm.phpj.xapi;

/**
 * The scope a variable is looked up in: the constants, the superglobals ($_SERVER, ...), the
 * global variables, or the local variables of the calling function.
 */
public enum VariableScope {
	Constant, SuperGlobal, Global, Local
}
