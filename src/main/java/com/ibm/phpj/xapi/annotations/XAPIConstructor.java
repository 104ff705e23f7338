package com.ibm.phpj.xapi.annotations;

import com.ibm.phpj.reflection.XAPIVisibility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a Java constructor as the constructor of the PHP class, with its visibility.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface XAPIConstructor {
    /**
     * The visibility of the constructor.
     */
    XAPIVisibility value() default XAPIVisibility.Public;
}
