package com.ibm.phpj.reflection;

/**
 * Passed to {@link XAPIClass#getMethodsByName(String, XAPIInvocationMagic)} to say how the
 * method would be reached: by an explicit call, or implicitly (magic) on an instance or on the
 * class.
 */
public enum XAPIInvocationMagic
{
    /**
     * Only a method the class defines under that name; constructors and destructors are not
     * returned.
     */
    Explicit,

    /**
     * The method an instance call of that name resolves to, e.g. a constructor called by new.
     */
    ImplicitInstanceMethod,

    /**
     * The method a static call of that name resolves to.
     */
    ImplicitStaticMethod;
}
