/*
 * Describes a reflected method call, made up of an optional receiver and fixed argument values,
 * with value-based equals and hashCode so that two descriptions of the same call compare equal. A
 * null target marks a static call.
 */
package com.ibm.p8.engine.bytecode;

import java.lang.reflect.Method;

/**
 * Represents a method call.
 * 
 * 
 */
public class ComponentizedMethodCall {

	/** a null target means this represents a static method call */
	private final Object target;
	private final Object[] args;
	private final Method method;

	private int hashCode;

	public ComponentizedMethodCall(Object target, Method method, Object... args) {
		this.target = target;
		this.method = method;
		// The varargs array is copied, and null becomes an empty array, so args is never null and
		// later changes by the caller do not affect it.
		this.args = (args != null) ? args.clone() : new Object[0];
	}

	public ComponentizedMethodCall(Method method, Object... args) {
		this((Object) null, method, args);
	}

	public Object getTarget() {
		return this.target;
	}

	public Object[] getArgs() {
		// Returns a shallow copy, so callers cannot change the stored array.
		return args.clone();
	}

	public Method getMethod() {
		return method;
	}

	@Override
	public int hashCode() {
		// The hash is computed lazily, with 0 meaning not yet computed, so a hash that really is 0
		// is recomputed on every call. Null arguments add nothing to the hash; equals still tells
		// them apart by position and length.
		if (hashCode == 0) {
			hashCode = method.hashCode();
			if (target != null)
				hashCode = hashCode * 13 + target.hashCode();
			for (Object obj : args)
				if (obj != null)
					hashCode = hashCode * 13 + obj.hashCode();
		}
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ComponentizedMethodCall) {
			ComponentizedMethodCall mc = (ComponentizedMethodCall) obj;
			// quick null (== object) equal check before we use equals
			if (equal(target, mc.target) && equal(method, mc.method)
					&& (args.length == mc.args.length)) {
				for (int i = 0; i < args.length; ++i) {
					if (!equal(args[i], mc.args[i])) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Null-safe comparison: two nulls are equal, and a single null equals nothing.
	 */
	private static boolean equal(Object o1, Object o2) {
		if (o1 != null && o2 != null)
			return o1.equals(o2);
		return o1 == o2;
	}
}
