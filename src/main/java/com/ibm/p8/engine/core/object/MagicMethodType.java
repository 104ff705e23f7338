/*
 * Where a magic method may be declared: static only, instance only, or either.
 */
package com.ibm.p8.engine.core.object;

public enum MagicMethodType {
	MustBeStatic,
	MustBeInstance,
	CanBeEither;
}
