package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.BehaviourlessPHPClassEventHandler;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.xapi.annotations.XAPIInterface;
import com.ibm.phpj.xapi.annotations.XAPIMethod;

/**
 * Emulation of 'Iterator' (interface).
 */

@XAPIInterface(name="Iterator", extendsInterfaces="Traversable")
public final class Iterator extends InternalPHPClassDescriptor {
    /**
     * The NameString forms are the keys used to look up the implementing class's methods during
     * iteration.
     */
    public static final String PHP_CLASS_NAME = "Iterator";
    public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

    public static final String REWIND_METHOD_NAME = "rewind";
    public static final NameString REWIND_METHOD_NAMESTRING = new NameString(REWIND_METHOD_NAME);
    public static final String CURRENT_METHOD_NAME = "current";
    public static final NameString CURRENT_METHOD_NAMESTRING = new NameString(CURRENT_METHOD_NAME);
    public static final String KEY_METHOD_NAME = "key";
    public static final NameString KEY_METHOD_NAMESTRING = new NameString(KEY_METHOD_NAME);
    public static final String NEXT_METHOD_NAME = "next";
    public static final NameString NEXT_METHOD_NAMESTRING = new NameString(NEXT_METHOD_NAME);
    public static final String VALID_METHOD_NAME = "valid";
    public static final NameString VALID_METHOD_NAMESTRING = new NameString(VALID_METHOD_NAME);

    /**
     * One shared descriptor is created when the class loads. Every class implementing Iterator
     * gets this same handler.
     */
    private static InternalPHPClassDescriptor instance = new Iterator();

    private Iterator() {
        // Private to force the singleton pattern
    }

    /**
     * @return the (singleton instance of) this internal class descriptor.
     */
    public static InternalPHPClassDescriptor getInstance() {
        return instance;
    }

    /**
     * Event method for when this interface is implemented by a PHPClass.
     */
    @Override
    public void onImplementation(RuntimeInterpreter runtime, PHPClass implementingClass) {
        // IteratorAggregate makes the same check, so whichever of the two interfaces is
        // implemented second triggers the error.
        if(implementingClass.implementsInterface(IteratorAggregate.PHP_CLASS_NAMESTRING)) {
            // A class may not implement both Iterator and IteratorAggregate
            Object[] inserts = {implementingClass.getName(), IteratorAggregate.PHP_CLASS_NAMESTRING, PHP_CLASS_NAMESTRING};
            runtime.raisePreExecError(ErrorType.E_ERROR, "SPL.IteratorAggregateOrIterator",
                    inserts,
                    implementingClass.getFileName(), implementingClass.getStartLineNumber());
        }

        // Only install this handler if the class has no behaviour of its own yet
        if (implementingClass.getEventHandler() instanceof BehaviourlessPHPClassEventHandler) {
            implementingClass.setEventHandler(this);
        }
    }

    /**
     * Every Iterator class can be walked through its own methods, so an object iterator can always
     * be supplied.
     */
    @Override
    public boolean providesObjectIterator(RuntimeInterpreter runtime, PHPClass implementingClass) {
        // In emulating this interface, all classes must currently generate some DefaultObjectIterator to satisfy
        // calls to foreach - therefore this always returns true.
        return true;
    }

    @Override
    public ObjectIterator onIteratorRequested(RuntimeInterpreter runtime, PHPValue instance) {
        // A new iterator is made for each request, so separate foreach loops share no Java-side
        // state. Any position lives in the PHP object itself.
        return new DefaultObjectIterator(runtime, instance);
    }

    /** 
     * Iterator::current() abstract method - used via XAPI.
     */
    @XAPIMethod(name = "current")
    public static void current(RuntimeContextStack runtime, int argsPassed) {
        
    }

    /** 
     * Iterator::next() abstract method - used via XAPI.
     */
    @XAPIMethod(name = "next")
    public static void next(RuntimeContextStack runtime, int argsPassed) {
        
    }

    /** 
     * Iterator::key() abstract method - used via XAPI.
     */
    @XAPIMethod(name = "key")
    public static void key(RuntimeContextStack runtime, int argsPassed) {
        
    }

    /** 
     * Iterator::valid() abstract method - used via XAPI.
     */
    @XAPIMethod(name = "valid")
    public static void valid(RuntimeContextStack runtime, int argsPassed) {
        
    }

    /** 
     * Iterator::rewind() abstract method - used via XAPI.
     */
    @XAPIMethod(name = "rewind")
    public static void rewind(RuntimeContextStack runtime, int argsPassed) {
        
    }

}
