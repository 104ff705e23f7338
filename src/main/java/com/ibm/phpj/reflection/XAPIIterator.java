package com.ibm.phpj.reflection;

/**
 * Iterator an extension provides for iterating (foreach) over its objects.
 * 
 * The methods follow PHP's Iterator interface; values and keys are Java objects that are
 * converted to PHP values.
 */
public interface XAPIIterator
{
    /**
     * Return the value at the current position.
     */
    Object current();

    /**
     * Return the key at the current position.
     */
    Object key();

    /**
     * Move to the next position.
     */
    Object next();

    /**
     * Move to the first position.
     */
    Object rewind();

    /**
     * Return <code>true</code> if the current position holds a value.
     */
    boolean valid();
}
