package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIInterface;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

/**
 * Native PHP interface Reflector that reflection classes such as ReflectionProperty declare they
 * implement.
 */
@XAPIInterface(name = "Reflector")
public class Reflector extends InternalPHPClassDescriptor {
    /** The name of this native PHP interface */
    static final String PHP_CLASS_NAME = "Reflector";

    /** Reflector class name as a NameString */
    static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

    /** String representing the name property */
    static final String NAME_PROPERTY = "name";

    /** String representation of the '::' operator */
    static final String DOUBLE_COLON = "::";

    /** String name for the Reflector's name property */
    @XAPIProperty
    public static PHPPropertyDescriptor nameProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, NAME_PROPERTY, PHPString.create(""));

    /* Singleton instance */
    private static InternalPHPClassDescriptor instance = new Reflector();

    /** Private constructor, use getInstance() */
    private Reflector() {
    }

    /** Get the singleton instance of this class */
    public static InternalPHPClassDescriptor getInstance() {
        // One shared descriptor serves every use of the interface.
        return instance;
    }


    /**
     * Abstract in PHP, so the body is never run. Implementing classes supply __toString.
     */
    @XAPIMethod(name = "__toString")
    @XAPIAbstract
    public static void __toString(RuntimeContextStack runtime, int argsPassed) {
    }

    /**
     * Abstract static export with no argument checking here. Each implementing class defines its
     * own argument list and count checks.
     */
    @XAPIMethod(name = "export",
                    visibility = XAPIVisibility.Public)
    @XAPIArguments(StrictChecking = XAPIStrictChecking.NONE)
    @XAPIStatic
    @XAPIAbstract
    public static void export(RuntimeContextStack runtime, int argsPassed) {
    }
}
