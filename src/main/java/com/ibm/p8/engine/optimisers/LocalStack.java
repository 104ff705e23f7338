/*
 * A stack of helper slots whose push names the Java class held.
 */
package com.ibm.p8.engine.optimisers;

public interface LocalStack<Item> {
	public abstract Item push(Class clazz);
	public abstract Item peek();
	public abstract Item pop();
	public abstract Item elementAt(int i);
	public abstract boolean isEmpty();
}
