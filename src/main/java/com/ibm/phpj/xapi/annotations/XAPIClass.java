package com.ibm.phpj.xapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a Java class as a PHP class, by its PHP name and optionally the PHP class it extends.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XAPIClass {
    /**
     * The PHP class name.
     */
    String name();

    /**
     * The name of the PHP superclass; empty for none.
     */
    String extendsClass() default "";
}
