package com.ibm.phpj.logging;

/**
 * The components of the runtime that each own a trace logger.
 */
public enum SAPIComponent {
	XAPI,
	Runtime,
	SAPI,
	Interpreter,
	Extensions,
	CoreLibrary,
	Parser,
	Debugger,
	PHP
}
