package com.ibm.phpj.xapi.annotations;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * XAPIArguments connects method parameters to the PHP values that the java method expects.
 * <p>
 * Strict Checking performs a number of checks if turned on:<br>
 * Name matching: the parameter names are checked against ArgumentNames.<br>
 * Hint: If there is a Hint (e.g. an implements class name) then the value being passed in should implement the particular class. <br>
 * PassSemantics: Each parameter is checked against the value of the PassSemantics
 * </p>
 * <p>
 * Generally, the StrictChecking should be set to ALL or NONE. ALL is the default.
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface XAPIArguments {
    // Equals the default of MaximumArguments, so leaving that element unset means no upper limit;
    // keep the constant and the default in step.
    static final public int UNLIMITED_MAXIMUM_ARGUMENTS = -1;
    // Annotation element values must be compile-time constants, so this field can appear directly
    // inside a DefaultValues array.
    static final public String DEFAULT_VALUE = "";

    /**
     * MandatoryArguments specifies the minimum number of arguments required by this method. Traditionally this will be the number of declared arguments as per an API.
     */
    public int MandatoryArguments() default 0;

    /**
     * MaximumArguments specifies the maximum number of arguments. If it is not set (as in given a default values of -1) then there is not limit to the number of parameters an API method can accept. Traditionally this value will be the size of ArgumentNames
     * (legal API method parameter set)
     */
    public int MaximumArguments() default -1;

    /**
     * DefaultValues specifies the default PHP values to be used on a per-argument basis if an argument is not included at call-time. If a default value is present for one argument, each argument to follow it must also have a default value.
     */
    public String[] DefaultValues() default {};

    /**
     * DefaultValueTypes specifies the data-types used for the default values.
     */
    public XAPIValueType[] DefaultValueTypes() default {};

    /**
     * The type and class hint information.
     */
    public String[] HintClassNames() default {};

    /**
     * The pass semantics used for arguments that have no entry in PassSemantics.
     */
    public XAPIPassSemantics DefaultPassSemantics() default XAPIPassSemantics.ByValue;

    /**
     * Optionally specifies how to treat arguments by-value or by-reference.
     */
    public XAPIPassSemantics[] PassSemantics() default {};

    /**
     * Names of the arguments for this method. e.g. for the fopen method we have "mode". These should be arranged so that their position matches their argument position.
     */
    public String[] ArgumentNames() default {};

    /**
     * Which checks to perform on the arguments.
     */
    public XAPIStrictChecking StrictChecking() default XAPIStrictChecking.ALL;
}
