package com.ibm.phpj.xapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a Java class as a PHP interface, by its PHP name and the interfaces it extends.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XAPIInterface {
    /**
     * The PHP interface name.
     */
    String name();

    /**
     * The names of the interfaces this one extends.
     */
    String[] extendsInterfaces() default {};
}
