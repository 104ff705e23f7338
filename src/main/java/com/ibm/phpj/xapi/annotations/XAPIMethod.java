package com.ibm.phpj.xapi.annotations;

import com.ibm.phpj.reflection.XAPIVisibility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a Java method as a method of the PHP class, by its PHP name and visibility.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XAPIMethod {
    /**
     * The PHP method name.
     */
    String name();

    /**
     * The method visibility.
     */
    XAPIVisibility visibility() default XAPIVisibility.Public;
}
