package com.ibm.phpj.xapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an XAPIFunction as deprecated (FunctionInformation.setDeprecated).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XAPIDeprecated {
    /**
     * Whether the function is deprecated.
     */
    boolean value() default true;
}
