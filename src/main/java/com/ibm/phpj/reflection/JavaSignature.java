package com.ibm.phpj.reflection;

/**
 * The Java argument types a script gives (with a JavaSignature object) to pick one of several
 * overloaded Java constructors or methods.
 */
public class JavaSignature
{
    private Class<?>[] argumentTypes;

    /**
     * @param argumentTypes The argument types, in order.
     */
    public JavaSignature(Class<?>[] argumentTypes)
    {
        this.argumentTypes = argumentTypes;
    }

    /**
     * Return the argument types, in order.
     */
    public Class<?>[] getArgumentTypes()
    {
        return argumentTypes;
    }
}
