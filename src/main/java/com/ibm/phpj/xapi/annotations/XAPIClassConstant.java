package com.ibm.phpj.xapi.annotations;

import com.ibm.phpj.reflection.XAPIVisibility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a field as a PHP class constant. Class constants must be public, and neither static nor final.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XAPIClassConstant {
    /**
     * The constant name.
     */
    String name() default "";

    /**
     * The constant visibility; only Public is accepted.
     */
    XAPIVisibility visibility() default XAPIVisibility.Public;
}
