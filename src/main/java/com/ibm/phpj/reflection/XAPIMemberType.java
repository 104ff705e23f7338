package com.ibm.phpj.reflection;

/**
 * Kind of a class or class member.
 */
public enum XAPIMemberType
{
    /**
     * A member with an implementation.
     */
    Concrete,

    /**
     * A member declared abstract.
     */
    Abstract,

    /**
     * An interface (classes only).
     */
    Interface;
}
