package com.ibm.phpj.reflection;

/**
 * Information common to classes and class members (methods, fields, constants).
 */
public interface XAPIMember
{
    /**
     * Return the name of the member.
     */
    String getName();

    /**
     * Return whether the member is concrete, abstract or an interface.
     */
    XAPIMemberType getMemberType();

    /**
     * Return the visibility the member is declared with.
     */
    XAPIVisibility getVisibility();

    /**
     * Return <code>true</code> if the member can be seen from the current scope.
     */
    boolean isVisible();

    /**
     * Return <code>true</code> if the member is declared final.
     */
    boolean getFinal();

    /**
     * Return <code>true</code> if the member is declared static.
     */
    boolean getStatic();

    /**
     * Return the doc comment of the member, or null if it has none.
     */
    String getDocComment();
}
