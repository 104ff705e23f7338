/*
 * Supplies foreach support for PHP classes that implement IteratorAggregate, through one shared
 * descriptor. When a class declares the interface, onImplementation rejects a class that also
 * implements Iterator and installs this descriptor as the class's event handler. When an iterator
 * is requested, onIteratorRequested calls the instance's getIterator method and checks that the
 * result is a Traversable object. It then asks that object's class for the real ObjectIterator, so
 * the object that getIterator returns decides how the iteration runs.
 */
package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.BehaviourlessPHPClassEventHandler;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.StandardClasses;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIInterface;
import com.ibm.phpj.xapi.annotations.XAPIMethod;

/**
 * Emulation of 'IteratorAggregate' (interface).
 */
@XAPIInterface(name="IteratorAggregate", extendsInterfaces="Traversable")
public final class IteratorAggregate extends InternalPHPClassDescriptor {
    public static final String PHP_CLASS_NAME = "IteratorAggregate";
    public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

    public static final String GETITERATOR_METHOD_NAME = "getIterator";
    public static final NameString GETITERATOR_METHOD_NAMESTRING = new NameString(GETITERATOR_METHOD_NAME);

    /**
     * Built once when the class loads; the private constructor keeps getInstance returning this
     * same object.
     */
    private static InternalPHPClassDescriptor instance = new IteratorAggregate();

    private IteratorAggregate() {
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
        // Iterator.onImplementation makes the mirror check, so the clash is reported by whichever
        // of the two descriptors runs.
        if(implementingClass.implementsInterface(Iterator.PHP_CLASS_NAMESTRING)) {
            // A class may not implement both Iterator and IteratorAggregate
            Object[] inserts = {implementingClass.getName(), Iterator.PHP_CLASS_NAME, PHP_CLASS_NAME};
            runtime.raisePreExecError(ErrorType.E_ERROR, "SPL.IteratorAggregateOrIterator",
                    inserts,
                    implementingClass.getFileName(), implementingClass.getStartLineNumber());
        }

        // Only install this handler if the class has no behaviour of its own yet
        if (implementingClass.getEventHandler() instanceof BehaviourlessPHPClassEventHandler) {
            implementingClass.setEventHandler(this);
        }
    }

    @Override
    public boolean providesObjectIterator(RuntimeInterpreter runtime, PHPClass implementingClass) {
        // Returns true for every implementing class, so foreach always reaches
        // onIteratorRequested.
        return true;
    }

    @Override
    public ObjectIterator onIteratorRequested(RuntimeInterpreter runtime, PHPValue instance) {
        // Call the method on this object to get the iterator instance
        PHPClass iteratorAggregateClass = ObjectFacade.getPHPClass(instance);
        assert iteratorAggregateClass.implementsInterface(PHP_CLASS_NAMESTRING);

        PHPMethod methodToInvoke = iteratorAggregateClass.getMethodWithoutChecks(GETITERATOR_METHOD_NAMESTRING);
        // The user's getIterator may return any value, for example an array or a plain object, so
        // the result is checked before it is used.
        PHPValue iteratorInstance = methodToInvoke.invoke(runtime, instance);
        // Check that the returned iterator is a Traversable object
        if (iteratorInstance.getType() != PHPValue.Types.PHPTYPE_OBJECT ||
                !ObjectFacade.instanceOf(runtime, iteratorInstance, Traversable.PHP_CLASS_NAMESTRING)) {
            // The message names the aggregate class and getIterator, the method that returned the
            // bad value.
            Object[] inserts = new Object[2];
            inserts[0] = iteratorAggregateClass.getName();
            inserts[1] = GETITERATOR_METHOD_NAMESTRING;

            final String message = runtime.getErrorHandler().getFormattedMsg(null, "SPL.MustBeTraversable", inserts);
            ExceptionFacade.throwException(runtime, StandardClasses.PHPException.PHP_CLASS_NAMESTRING, message, 0);
        }

        PHPClass iteratorClass = ObjectFacade.getPHPClass(iteratorInstance);

        // The returned object's own class builds the iterator: an Iterator result is driven
        // through its own methods, and a nested aggregate repeats this lookup.
        return iteratorClass.getObjectIterator(runtime, iteratorInstance);
    }

    /** 
     * IteratorAggregate::getIterator() abstract method - used via XAPI.
     */
    @XAPIAbstract
    @XAPIMethod(name = "getIterator")
    public static void getIterator(RuntimeContextStack runtime, int argsPassed) {
        
    }
}
