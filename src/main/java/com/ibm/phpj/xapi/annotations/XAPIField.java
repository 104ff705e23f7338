package com.ibm.phpj.xapi.annotations;

import com.ibm.phpj.reflection.XAPIVisibility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a field of a PHP class, by its PHP name and visibility.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XAPIField {
    /**
     * The field name.
     */
    String name();

    /**
     * The field visibility.
     */
    XAPIVisibility visibility() default XAPIVisibility.Public;
}
