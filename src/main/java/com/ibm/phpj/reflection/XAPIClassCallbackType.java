package com.ibm.phpj.reflection;

/**
 * Enumeration of the class (static) operations that can be routed to
 * {@link XAPIClassCallbacks3}.
 */
public enum XAPIClassCallbackType
{
    /**
     * Get the value of a static field.
     */
    GetStaticField,

    /**
     * Set the value of a static field.
     */
    SetStaticField,

    /**
     * Check if a static field is set.
     */
    IsStaticFieldSet,

    /**
     * Invoke an undefined static method.
     */
    UndefinedStaticMethodInvoked;
}
