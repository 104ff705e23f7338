package com.ibm.p8.engine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation indicates that the method to which it is applied should only be called
 * from the specified location.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DirectCall {

    /**
     * Names the location from which the annotated method should be called.
     */
    String value();

}
