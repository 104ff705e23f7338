package com.ibm.phpj.reflection;

/**
 * Visibility of a class member.
 */
public enum XAPIVisibility
{
    /**
     * Visible from everywhere.
     */
    Public,

    /**
     * Visible from the declaring class and its subclasses.
     */
    Protected,

    /**
     * Visible from the declaring class only.
     */
    Private;
}
