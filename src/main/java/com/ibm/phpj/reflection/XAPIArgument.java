package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Information about one argument of a function or method.
 */
public interface XAPIArgument
{
    /**
     * Return the name of the argument, or null if it has none.
     */
    String getName();

    /**
     * Return the type of the argument's default value.
     */
    XAPIValueType getArgumentType();

    /**
     * Return the default value as a Java object, or null if the argument has no default.
     */
    Object getDefaultValue();

    /**
     * Return how the argument is passed.
     */
    XAPIPassSemantics getPassSemantics();

    /**
     * Return the class name of the argument's type hint, or null if it has none.
     */
    String getHintClassName();
}
