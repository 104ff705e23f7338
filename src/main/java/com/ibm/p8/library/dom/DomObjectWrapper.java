package com.ibm.p8.library.dom;

/**
 * An interface implemented by objects that act as a back pointer to the DOM Object
 * 
 */
public interface DomObjectWrapper
{
	/**
	 * Returns the DOM object this wrapper stands for.
	 */
	public Object getDomObject();
}
