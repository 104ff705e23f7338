package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.types.PHPValue;

/**
 * Where a user class or function was declared, for Reflection's getFileName, getStartLine,
 * getEndLine and getDocComment. Internal classes and functions do not have it.
 */
public interface ReflectionDeclarationInfo {

	String getFileName();

	int getStartLineNumber();

	int getEndLineNumber();

	PHPValue getDocComment();
}
