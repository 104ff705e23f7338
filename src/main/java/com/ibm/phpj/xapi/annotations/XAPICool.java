package com.ibm.phpj.xapi.annotations;

import com.ibm.phpj.reflection.XAPILocals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares how an XAPIFunction uses the local variables of its caller. A function without this
 * annotation is taken to write them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XAPICool {
    /**
     * The access to the local variables; NONE if the function does not touch them.
     */
    XAPILocals locals() default XAPILocals.NONE;
}
