package com.ibm.p8.engine.core;

/**
 * The PHP error levels (the E_* constants of PHP 5.2), as the error handler and the error
 * raising calls use them.
 */
public interface ErrorType {
	int E_ERROR = 1;
	int E_WARNING = 2;
	int E_PARSE = 4;
	int E_NOTICE = 8;
	int E_CORE_ERROR = 16;
	int E_CORE_WARNING = 32;
	int E_COMPILE_ERROR = 64;
	int E_COMPILE_WARNING = 128;
	int E_USER_ERROR = 256;
	int E_USER_WARNING = 512;
	int E_USER_NOTICE = 1024;
	int E_STRICT = 2048;
	int E_RECOVERABLE_ERROR = 4096;
	/** All levels but E_STRICT, as in PHP 5.2. */
	int E_ALL = 6143;
}
