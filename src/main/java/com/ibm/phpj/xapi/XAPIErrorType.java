package com.ibm.phpj.xapi;

/**
 * PHP error levels (E_*) an extension can raise. TypeConvertor.getErrorType maps each to its PHP bit value.
 */
public enum XAPIErrorType {

	/**
	 * E_ERROR, E_WARNING, E_PARSE, E_NOTICE, E_CORE_ERROR, E_CORE_WARNING, E_COMPILE_ERROR,
	 * E_COMPILE_WARNING, E_USER_ERROR, E_USER_WARNING, E_USER_NOTICE, E_RECOVERABLE_ERROR, E_STRICT.
	 */
	Error, Warning, ParseError, Notice, CoreError, CoreWarning, CompileError, CompileWarning,
	UserError, UserWarning, UserNotice, RecoverableError, Strict
}
