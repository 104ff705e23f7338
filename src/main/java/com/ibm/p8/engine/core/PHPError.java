package com.ibm.p8.engine.core;

/**
 * Names the PHP error levels for code that raises errors, e.g. PHPError.E_PARSE.
 */
public final class PHPError implements ErrorType {

	private PHPError() {
	}
}
