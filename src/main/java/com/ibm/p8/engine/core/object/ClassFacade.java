package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.InvocableStackEntry;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;

import java.util.logging.Logger;

/**
 *
 * This facade consolidates operations on PHPClass objects
 */
public final class ClassFacade
{
    final private static Logger LOGGER = P8LogManager._instance.getLogger (SAPIComponent.Runtime);

    /**
     * Holds static helpers only and is not instantiable.
     */
    private ClassFacade ()
    {}

    /**
     * Gets a (possibly null) static property value given an property name and a class (implementing
     * class for the property name). This will behave like the PHP property lookup. This function is
     * <b>only for use when reading a property value</b>.
     *
     * @param _cspThread thread
     * @param _implementingClass the class implementing the property
     * @param _propertyName the property name
     * @return The value or null if not found.
     */
    public static PHPValue getStaticPropertyValue (RuntimeInterpreter _cspThread,
                                            PHPClass _implementingClass,
                                            PHPPropertyref _propertyName)
    {
        // Read-only shortcut with verbose diagnostics on and forWriting off.
        return getStaticPropertyValue(_cspThread, _implementingClass, _propertyName, true, false);
    }

    /**
     * Gets a (possibly null) static property value given an property name and a class (implementing
     * class for the property name). This will behave like the PHP property lookup.
     *
     * @param _cspThread thread
     * @param _implementingClass the class implementing the property
     * @param _propertyName the property name
     * @param verboseDiag should diagnostics be verbose
     * @param forWriting get the slot for writing
     * @return An PHPValue or null if not found
     */
    public static PHPValue getStaticPropertyValue (RuntimeInterpreter _cspThread,
                                            PHPClass _implementingClass,
                                            PHPPropertyref _propertyName,
                                            boolean verboseDiag,
                                            boolean forWriting)
    {
        // Every static property access goes through the class's event handler, so any
        // class-specific handling applies here too.
        PHPClassEventHandler eventHandler = _implementingClass.getEventHandler();
        return eventHandler.readStaticProperty(_cspThread, _propertyName, _implementingClass, verboseDiag, forWriting);
    }


    /**
     * Gets a (possibly null) static property value given an property name and a class (implementing
     * class for the property name). This will behave like the PHP property lookup.
     *
     * @param _cspThread thread
     * @param _implementingClass the class implementing the property
     * @param _propertyName the property name
     * @param verboseDiag should diagnostics be verbose
     * @param forWriting get the slot for writing
     * @return An PHPValue or null if not found
     */
    public static PHPValue getStaticPropertyValue (RuntimeInterpreter _cspThread,
                                            PHPClass _implementingClass,
                                            ByteString _propertyName,
                                            boolean verboseDiag, boolean forWriting)
    {
        // A new PHPPropertyref is built on every call. Callers that already hold a PHPPropertyref
        // should use the overload above.
        return getStaticPropertyValue(_cspThread, _implementingClass, new PHPPropertyref(_propertyName), verboseDiag, forWriting);
    }

    /**
     * Sets a static property value given an property name and a class (implementing
     * class for the property name). This will behave like the PHP property lookup.
     *
     * @param _cspThread thread
     * @param _implementingClass the class implementing the property
     * @param _propertyName the property name
     * @param _valueToAssign the value to assign
     */
    public static void assignStaticPropertyValue (RuntimeInterpreter _cspThread,
                                           PHPClass _implementingClass,
                                           PHPPropertyref _propertyName,
                                           PHPValue _valueToAssign)
    {

        PHPClassEventHandler eventHandler = _implementingClass.getEventHandler();
        // Argument order differs from readStaticProperty: here the class comes before the property
        // name.
        eventHandler.writeStaticProperty (_cspThread, _implementingClass, _propertyName, _valueToAssign);
    }

    /**
     * Sets a static property value given an property name and a value. The PHPValue is
     * marked as a reference and the property points to similar PHPValue.</p>This will behave like the PHP property lookup.
     *
     * @param _cspThread thread
     * @param _implementingClass the class implementing the property
     * @param _propertyName the property name
     * @param _valueToAssign the value to assign
     */
    public static void assignStaticPropertyReference (RuntimeInterpreter _cspThread,
                                           PHPClass _implementingClass,
                                           PHPPropertyref _propertyName,
                                           PHPValue _valueToAssign)
    {

        PHPClassEventHandler eventHandler = _implementingClass.getEventHandler();
        // Unlike assignStaticPropertyValue, this binds the property to the given value as a
        // reference rather than copying it in.
        eventHandler.writeStaticPropertyReference (_cspThread, _implementingClass, _propertyName, _valueToAssign);
    }

    /**
     * Unsets a static property value given an property name and a class (implementing
     * class for the property name). This will behave like the PHP property lookup.
     *
     * @param _cspThread thread
     * @param _implementingClass the class implementing the property
     * @param _propertyName the property name
     */
    public static void unsetStaticProperty(RuntimeInterpreter _cspThread,
                                     PHPClass _implementingClass,
                                     PHPPropertyref _propertyName)
    {

        PHPClassEventHandler eventHandler = _implementingClass.getEventHandler();
        eventHandler.unsetStaticProperty(_cspThread, _implementingClass, _propertyName);
    }

    /**
     * Evaluates whether there is a static property.
     *
     * @param _cspThread thread
     * @param _implementingClass the class implementing the property
     * @param _propertyName the property name
     * @param _checkType whether we need to check it exists or if it can be empty or null
     * @return True if the property is set according to the check type.
     */
    public static boolean isStaticPropertySet(RuntimeInterpreter _cspThread,
                                       PHPClass _implementingClass,
                                       PHPPropertyref _propertyName,
                                       ObjectHandlers.CheckType _checkType)
    {

        PHPClassEventHandler eventHandler = _implementingClass.getEventHandler();
        // The check type decides whether a property that exists but is null or empty counts as
        // set.
        return eventHandler.hasStaticProperty(_cspThread, _implementingClass, _propertyName, _checkType);
    }

    /**
     * Gets a static method given a method name and a class (implementing class for the method name).
     * This will behave like the PHP method lookup.
     *
     * @param _cspThread - the current thread.
     * @param theClass - the class which implements the method
     * @param methodName - the name of the method
     * @param assertVisible - when true check visibility in the current scope
     * @return <b>XAPIMethodImpl</b> - the method implementation or null if not found.
     */
    public static XAPIMethodImpl getStaticMethod(RuntimeInterpreter _cspThread,
                                          PHPClass theClass,
                                          NameString methodName,
                                          boolean assertVisible)
    {
        PHPClassEventHandler eventHandler = theClass.getEventHandler();
        return eventHandler.getStaticMethod(_cspThread, theClass, methodName, assertVisible);
    }

    /**
     * Gets an instance method given a method name and a class (implementing class for the method name).
     * This will behave like the PHP method lookup.
     *
     * @param _cspThread - the current thread.
     * @param theClass - the class which implements the method
     * @param methodName - the name of the method
     * @param assertVisible - when true check visibility in the current scope
     * @return <b>XAPIMethodImpl</b> - the method implementation or null if not found.
     */
    public static XAPIMethodImpl getInstanceMethod(RuntimeInterpreter _cspThread,
                                            PHPClass theClass,
                                            NameString methodName,
                                            boolean assertVisible)
    {
        // try regular lookup
        PHPMethod methodToCall = theClass.getMethod(_cspThread, methodName);

        // The direct method is used if it is found and visible, or if the class has no __call.
        // With no __call, a missing method gives null. An invisible method is still returned
        // unless assertVisible is true.
        if ( ((methodToCall != null) && methodToCall.isVisible(_cspThread))
            || !theClass.hasMagicMethod(MagicMethodInfo.CALL)
           )
        {
            // visible method found, or no __call to fall back on
            if (methodToCall == null)
            {
                return null;
            }

            if (assertVisible)
            {
                // Only an invisible method can fail here, and only when the class has no __call to
                // route it to.
                methodToCall.assertVisible(_cspThread);
            }

            return new XAPIMethodImpl(_cspThread, methodToCall);
        }
        else
        {
            // not found or not visible, and the class supports __call
            methodToCall = theClass.getMethodWithoutChecks (MagicMethodInfo.CALL.getName());
            // __call is fetched without visibility checks. The requested name is passed along so
            // the call can be dispatched with it.
            return new XAPIMethodImpl(_cspThread, methodToCall, InvocableStackEntry.ImplicitCallType.__Call, methodName);
        }
    }
}
