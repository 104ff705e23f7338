/*
 * Bridges X-API callers to the interpreter's class, object and exception machinery. Class lookups
 * go through the interpreter's Classes table. Method calls run through the prepareAndInvoke
 * helpers: they turn native Java arguments into PHPValue arrays, apply pass semantics, dispatch on
 * the method's implicit call type, and convert results back to native form. Field getters and
 * setters locate an instance property on the object, or a static property on the declaring class
 * by mangled name; every setter funnels into assignPropertyValue. Proxy object factories live in
 * an ordered list searched by exact class and then by assignability, and request-scoped entries
 * are dropped in onEndRequest.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.InvocableStackEntry;
import com.ibm.p8.engine.xapi.impl.RuntimeContextInvokeImpl;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectFactory;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.engine.xapi.types.impl.XAPIReferenceImpl;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.ProxyFactoryContext;
import com.ibm.phpj.reflection.ProxyObjectFactory;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIObjectAdaptorFactory;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.LifeCycleListenerBaseImpl;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class provides methods for managing classes, objects, invoking, getting
 * and setting properties on objects, and getting static properties.
 */
public class ObjectClassServiceImpl extends LifeCycleListenerBaseImpl implements ObjectClassService {

    // Set by constructor.
    private RuntimeServices runtimeServices;
    /**
     * Taken from the interpreter in the constructor and used only inside assert statements, so the
     * thread checks run only when assertions are enabled.
     */
    private ThreadCheck threadCheck;
    /**
     * Ordered list of factory registrations; registerProxyObjectFactory unregisters first, so it
     * holds at most one entry per native class, and list order decides which assignable factory
     * wins.
     */
    private List<ProxyFactoryContext> proxyClasses;
    private RuntimeInterpreter runtimeInterpreter;

    /**
     * Stays null until setObjectAdaptorFactory is called, so getObjectAdaptorFactory returns null
     * before then.
     */
    private XAPIObjectAdaptorFactory objectFactory = null;

    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    /**
     * Cached result of the logger level check, first taken at construction and refreshed by
     * getDebug.
     */
    private boolean debug = LOGGER.isLoggable(SAPILevel.DEBUG);

    /**
     * Number of getDebug calls between real logger level checks.
     */
    private static final int SWITCH_LEVEL = 100;

    /**
     * Counts getDebug calls since the last refresh of the cached debug flag.
     */
    private int current_tries = 0;

    /**
     * Return whether or not debug logging is enabled. The underlying
     * Logger.isLoggable() check is only repeated every SWITCH_LEVEL calls;
     * in between the cached result is returned.
     */
    private boolean getDebug() {
        // With SWITCH_LEVEL at 100, calls 1 to 99 return the cached flag, and on the 100th call
        // the counter reaches 100, is reset to 0, and the level is re-read. A change in logging
        // level therefore shows up within at most 100 calls.
        current_tries++;

        if (current_tries >= SWITCH_LEVEL) {
            current_tries = 0;
            debug = LOGGER.isLoggable(SAPILevel.DEBUG);
        }
        return debug;
    }

    /**
     * Constructor - initialise some state variables and retrieve references to
     * other classes.
     * 
     * @param services
     *            Services for this runtime.
     * @param interpreter
     *            The runtime interpreter.
     */
    public ObjectClassServiceImpl(RuntimeServices services, RuntimeInterpreter interpreter) {
        // The thread check comes from this interpreter, so the assertions in the other methods
        // compare the caller with this runtime's thread.
        this.threadCheck = interpreter.getThreadCheck();
        this.runtimeInterpreter = interpreter;
        this.proxyClasses = new ArrayList<ProxyFactoryContext>();
        this.runtimeServices = services;
    }

    /**
     * This listener method is called by the runtime at the end of the current
     * request. It removes any proxy object factories registered for the request
     * only.
     */
    @Override
    public void onEndRequest() {
        // The base listener runs first; only then are request-scoped proxy factories removed.
        super.onEndRequest();

        // Iterates over a copy, because removing from proxyClasses inside a for-each over that
        // same list would throw ConcurrentModificationException.
        List<ProxyFactoryContext> original = new ArrayList<ProxyFactoryContext>(proxyClasses);

        for (ProxyFactoryContext context : original) {
            if (context.isRequestProxyFactory()) {
                proxyClasses.remove(context);
            }
        }
    }

    /**
     * Passes useAutoload as false, so this overload never triggers autoloading; a class not yet
     * loaded reports false.
     */
    public boolean isClassDefined(String className) {
        return isClassDefined(className, false);
    }

    /**
     * Like the String overload, this never autoloads.
     */
    public boolean isClassDefined(XAPIString className) {
        return isClassDefined(className, false);
    }

    public boolean isClassDefined(String className, boolean useAutoload) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        Classes classes = runtimeInterpreter.getClasses();
        return classes.isClassDefined(new NameString(className), useAutoload);
    }

    public boolean isClassDefined(XAPIString className, boolean useAutoload) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        Classes classes = runtimeInterpreter.getClasses();
        // The XAPIString is converted to the runtime's native string and then to a NameString, so
        // both overloads query Classes with the same key type.
        NameString classNameString = TypeConvertor.convertToNativeString(className).toNameString();
        return classes.isClassDefined(classNameString, useAutoload);
    }

    public XAPIClass getXAPIClass(String className) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        NameString classNameString = new NameString(className);

        Classes classes = runtimeInterpreter.getClasses();
        // Autoloading is requested here (true), so this lookup may load and define the class
        // before answering; null is returned only when the class is still undefined afterwards.
        if (classes.isClassDefined(classNameString, true)) {
            PHPClass runtimeClass = classes.getPHPClass(classNameString);
            return runtimeClass.getXAPIClass(runtimeInterpreter);
        }
        else {
            return null;
        }
    }

    public XAPIClass getXAPIClass(XAPIString className) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        ByteString classNameStringNative = TypeConvertor.convertToNativeString(className).getByteString();
        NameString classNameString = classNameStringNative.toNameString();

        Classes classes = runtimeInterpreter.getClasses();
        if (classes.isClassDefined(classNameString, true)) {
            PHPClass runtimeClass = classes.getPHPClass(classNameString);
            return runtimeClass.getXAPIClass(runtimeInterpreter);
        }
        else {
            return null;
        }
    }

    /**
     * Wraps every class in the interpreter's table; the HashSet keeps no order and merges wrappers
     * that compare equal.
     */
    public Set<XAPIClass> getXAPIClasses() {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        Classes classes = runtimeInterpreter.getClasses();

        Set<XAPIClass> xapiClasses = new HashSet<XAPIClass>();
        for (PHPClass phpClass : classes.getIterable()) {
            XAPIClass xapiClass = phpClass.getXAPIClass(runtimeInterpreter);
            xapiClasses.add(xapiClass);
        }
        return xapiClasses;
    }

    public RuntimeContext createRuntimeContext(Object[] arguments, XAPIPassSemantics[] passSemantics) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // The returned context carries the raw arguments and pass semantics. invokeMethod and
        // invokeStaticMethod with a RuntimeContext, and createException, cast it back to
        // RuntimeContextInvokeImpl, so contexts passed to them must come from here.
        return new RuntimeContextInvokeImpl(runtimeInterpreter, arguments, passSemantics);
    }

    public String[] getActiveClass() {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        return runtimeInterpreter.getActiveClass();
    }

    /**
     * Invoke a method having setup all the right stuff.
     * 
     * 
     * @param methodAndCallType
     *            The XAPIMethod instance representing the method to invoke.
     * @param objectInstance
     *            The XAPIObject instance representing the object on which the
     *            method should be invoked.
     * @param arguments
     *            The argument array.
     * 
     * @return The return value.
     */
    private PHPValue invokeTargetMethod(XAPIMethodImpl methodAndCallType, XAPIObject objectInstance,
            PHPValue[] arguments) {
        PHPMethod runtimeMethod = methodAndCallType.getMethod();
        InvocableStackEntry.ImplicitCallType callType = methodAndCallType.getImplicitCallType();

        // NotImplicit calls the method directly, as an instance call when an object is given and
        // as a static call when it is null. __Call and __CallStatic invoke the handler method and
        // pass the requested name from getImplicitName.
        switch (callType) {
            case NotImplicit: {
                if (objectInstance != null) {
                    PHPValue objectValue = (PHPValue) objectInstance.getImplementation();
                    // The wrapper's implementation must be a PHP object value; a null object means
                    // a static call rather than a missing receiver.
                    assert (objectValue.getType() == PHPValue.Types.PHPTYPE_OBJECT);
                    return runtimeMethod.invoke(runtimeInterpreter, objectValue, arguments);
                }
                else return runtimeMethod.invokeStatic(runtimeInterpreter, null, arguments);
            }
            case __Call: {
                if (objectInstance != null) {
                    PHPValue objectValue = (PHPValue) objectInstance.getImplementation();
                    assert (objectValue.getType() == PHPValue.Types.PHPTYPE_OBJECT);

                    // This passes false in the fourth argument, while invokeVoidTargetMethod
                    // passes true in the same position; that flag is the only argument that
                    // differs between the two helpers.
                    return runtimeMethod.invokeImplicit__call(runtimeInterpreter,
                            methodAndCallType.getImplicitName(), objectValue, false, null, null, null, arguments);
                }
                else {
                    // With no object the __call handler still runs, with a null receiver.
                    return runtimeMethod.invokeImplicit__call(runtimeInterpreter,
                            methodAndCallType.getImplicitName(), null, false, null, null, null, arguments);
                }
            }
            case __CallStatic: {
                return runtimeMethod.invokeImplicit__callStatic(runtimeInterpreter,
                        methodAndCallType.getImplicitName(), false, null, null, null, arguments);
            }
            // With assertions disabled, an unexpected call type yields null rather than an error.
            default:
                // The above cases should cover all the possibilities
                assert (false);
                return null;
        }
    }

    /**
     * Invoke a method having setup all the right stuff. This method is the same
     * as #invokeTargetMethod() but is for void methods.
     * 
     * @param methodAndCallType
     *            The XAPIMethod instance representing the method to invoke.
     * @param objectInstance
     *            The XAPIObject instance representing the object on which the
     *            method should be invoked.
     * @param arguments
     *            The argument array.
     */
    private void invokeVoidTargetMethod(XAPIMethodImpl methodAndCallType, XAPIObject objectInstance,
            PHPValue[] arguments) {
        PHPMethod runtimeMethod = methodAndCallType.getMethod();
        InvocableStackEntry.ImplicitCallType callType = methodAndCallType.getImplicitCallType();

        // Mirrors invokeTargetMethod but uses the void invoke variants, so no return value is
        // produced or converted.
        switch (callType) {
            case NotImplicit:
                if (objectInstance != null) {
                    PHPValue objectValue = (PHPValue) objectInstance.getImplementation();
                    assert (objectValue.getType() == PHPValue.Types.PHPTYPE_OBJECT);
                    runtimeMethod.invokeVoid(runtimeInterpreter, objectValue, arguments);
                }
                else runtimeMethod.invokeVoidStatic(runtimeInterpreter, null, arguments);
                // Without this break the NotImplicit case would fall through into the __Call
                // branch and invoke the method a second time.
                break;
            case __Call: {
                if (objectInstance != null) {
                    PHPValue objectValue = (PHPValue) objectInstance.getImplementation();
                    assert (objectValue.getType() == PHPValue.Types.PHPTYPE_OBJECT);

                    runtimeMethod.invokeImplicit__call(runtimeInterpreter, methodAndCallType.getImplicitName(),
                            objectValue, true, null, null, null, arguments);
                }
                else {
                    runtimeMethod.invokeImplicit__call(runtimeInterpreter, methodAndCallType.getImplicitName(),
                            null, true, null, null, null, arguments);
                }
            }
                break;
            case __CallStatic: {
                runtimeMethod.invokeImplicit__callStatic(runtimeInterpreter, methodAndCallType.getImplicitName(),
                        true, null, null, null, arguments);
            }
                break;
            default:
                // The above cases should cover all the possibilities
                assert (false);
                break;
        }
    }

    /**
     * Prepare arguments and invoke the method.
     * 
     * @param method
     *            The method to call.
     * @param object
     *            The object on which the method is to be called.
     * @param runtimeContext
     *            The context containing the prepared arguments.
     */
    private void prepareAndInvokeMethod(XAPIMethod method, XAPIObject object, RuntimeContext runtimeContext) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // The cast requires a context made by createRuntimeContext; any other RuntimeContext
        // implementation fails with ClassCastException.
        RuntimeContextInvokeImpl invokeContext = (RuntimeContextInvokeImpl) runtimeContext;

        if (getDebug()) {
            Object[] inserts = { method.getName() };
            LOGGER.log(SAPILevel.DEBUG, "4051", inserts); //$NON-NLS-1$ 
        }

        // The method must be the runtime's own XAPIMethodImpl, since the call needs its PHPMethod
        // and implicit call type.
        XAPIMethodImpl methodAndCallType = (XAPIMethodImpl) method;

        // A method whose PHPMethod has no declaring class is rejected with InvalidArgument before
        // any arguments are prepared.
        if ((methodAndCallType == null) || (methodAndCallType.getMethod().getDeclaringPHPClass() == null)) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, method.getName());
        }

        PHPMethod runtimeMethod = methodAndCallType.getMethod();
        // The context builds its PHPValue array against the target method's body, so argument
        // preparation is fitted to that method's declaration.
        PHPValue[] arguments = invokeContext.prepareArguments(runtimeInterpreter, runtimeMethod.getMethodBody());
        Object returnValue = null;

        // When the caller marked the return value as redundant, the void path runs and returnValue
        // stays null, so setReturnValue receives null.
        if (runtimeContext.isReturnValueRedundant()) {
            invokeVoidTargetMethod(methodAndCallType, object, arguments);
        }
        else {
            PHPValue phpReturnValue = invokeTargetMethod(methodAndCallType, object, arguments);

            // Convert the return value to the "native" form used in the XAPI.
            returnValue = TypeConvertor.convertToNativeType(phpReturnValue);
        }

        // Codes 4051 and 4052 bracket the call in the debug log, and 5542 records the converted
        // return value.
        if (getDebug()) {
            Object[] inserts = { method.getName() };
            LOGGER.log(SAPILevel.DEBUG, "4052", inserts); //$NON-NLS-1$
            inserts = new Object[] { returnValue };
            LOGGER.log(SAPILevel.DEBUG, "5542", inserts); // $NON-NLS-1$
        }

        // store the returned value
        runtimeContext.setReturnValue(returnValue);
    }

    /**
     * Prepare arguments and invoke the method.
     * 
     * @param method
     *            The method to call.
     * @param object
     *            The object on which the method is to be called.
     * @param passSemantics
     * @param nativeArguments
     * @return Return value.
     */
    private Object prepareAndInvokeMethod(XAPIMethod method, XAPIObject object, XAPIPassSemantics[] passSemantics,
            Object[] nativeArguments) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        if (getDebug()) {
            Object[] inserts = { method.getName() };
            LOGGER.log(SAPILevel.DEBUG, "4051", inserts); //$NON-NLS-1$ 
        }

        XAPIMethodImpl methodAndCallType = (XAPIMethodImpl) method;

        if ((methodAndCallType == null) || (methodAndCallType.getMethod().getDeclaringPHPClass() == null)) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, method.getName());
        }

        PHPMethod runtimeMethod = methodAndCallType.getMethod();

        PHPValue[] runtimeArguments = null;

        // A null argument array stays null all the way down to the invoke call. An empty varargs
        // array is not null, so conversion still runs, on zero arguments.
        if (nativeArguments != null) {
            // Convert native Java values to X-API runtime Java values.
            runtimeArguments = RuntimeContextInvokeImpl.toRuntimeArgs(nativeArguments);
            // Applies the declared parameter semantics of the method body, together with the
            // caller's passSemantics, to the converted arguments; the no-semantics overloads pass
            // null here.
            ArgumentSemantics.passSemantics(runtimeMethod.getMethodBody(), runtimeArguments, passSemantics);
        }

        // Always takes the non-void path, because this variant must hand back a converted return
        // value.
        PHPValue phpReturnValue = invokeTargetMethod(methodAndCallType, object, runtimeArguments);

        // Convert the return value to the "native" form used in the X-API.
        Object returnValue = TypeConvertor.convertToNativeType(phpReturnValue);

        if (getDebug()) {
            Object[] inserts = { method.getName() };
            LOGGER.log(SAPILevel.DEBUG, "4052", inserts); //$NON-NLS-1$
            inserts = new Object[] { returnValue };
            LOGGER.log(SAPILevel.DEBUG, "5542", inserts); // $NON-NLS-1$
        }

        return returnValue;
    }

    /**
     * Prepare arguments and invoke the method.
     * 
     * @param method
     *            The method to call.
     * @param object
     *            The object on which the method is to be called.
     * @param passSemantics
     * @param nativeArguments
     */
    private void prepareAndInvokeVoidMethod(XAPIMethod method, XAPIObject object,
            XAPIPassSemantics[] passSemantics, Object[] nativeArguments) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        if (getDebug()) {
            Object[] inserts = { method.getName() };
            LOGGER.log(SAPILevel.DEBUG, "4051", inserts); //$NON-NLS-1$ 
        }

        XAPIMethodImpl methodAndCallType = (XAPIMethodImpl) method;
        if ((methodAndCallType == null) || (methodAndCallType.getMethod().getDeclaringPHPClass() == null)) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, method.getName());
        }

        PHPMethod runtimeMethod = methodAndCallType.getMethod();

        PHPValue[] runtimeArguments = null;

        if (nativeArguments != null) {
            // Convert native Java values to X-API runtime Java values.
            runtimeArguments = RuntimeContextInvokeImpl.toRuntimeArgs(nativeArguments);
            ArgumentSemantics.passSemantics(runtimeMethod.getMethodBody(), runtimeArguments, passSemantics);
        }

        // Runs through invokeVoidTargetMethod, so the void invoke variants are used and no return
        // value is converted.
        invokeVoidTargetMethod(methodAndCallType, object, runtimeArguments);

        if (getDebug()) {
            Object[] inserts = { method.getName() };
            LOGGER.log(SAPILevel.DEBUG, "4052", inserts); //$NON-NLS-1$
        }
    }

    public void invokeMethod(XAPIMethod method, XAPIObject object, RuntimeContext runtimeContext) {
        prepareAndInvokeMethod(method, object, runtimeContext);
    }

    public Object invokeMethod(XAPIMethod method, XAPIObject object, XAPIPassSemantics[] passSemantics,
            Object[] nativeArguments) {
        return prepareAndInvokeMethod(method, object, passSemantics, nativeArguments);
    }

    public void invokeVoidMethod(XAPIMethod method, XAPIObject object, XAPIPassSemantics[] passSemantics,
            Object[] nativeArguments) {
        prepareAndInvokeVoidMethod(method, object, passSemantics, nativeArguments);
    }

    public Object invokeMethod(XAPIMethod method, XAPIObject object) {
        // Passes null semantics and null arguments, so no conversion or pass semantics step runs
        // before the call.
        return prepareAndInvokeMethod(method, object, null, null);
    }

    /**
     * Varargs always arrive as an array, so a call with no extra arguments reaches the helper with
     * a zero-length array rather than null.
     */
    public Object invokeMethod(XAPIMethod method, XAPIObject object, Object... nativeArguments) {
        return prepareAndInvokeMethod(method, object, null, nativeArguments);
    }

    public void invokeVoidMethod(XAPIMethod method, XAPIObject object) {
        prepareAndInvokeVoidMethod(method, object, null, null);
    }

    public void invokeVoidMethod(XAPIMethod method, XAPIObject object, Object... nativeArguments) {
        prepareAndInvokeVoidMethod(method, object, null, nativeArguments);
    }

    public void invokeStaticMethod(XAPIMethod method, RuntimeContext runtimeContext) {
        // A null object makes a NotImplicit method run through invokeStatic; a __Call method runs
        // its handler with a null receiver.
        prepareAndInvokeMethod(method, null, runtimeContext);
    }

    public Object invokeStaticMethod(XAPIMethod method, XAPIPassSemantics[] passSemantics, Object[] arguments) {
        // Same path as the instance overload, with the object fixed to null.
        return prepareAndInvokeMethod(method, null, passSemantics, arguments);
    }

    public void invokeStaticVoidMethod(XAPIMethod method, XAPIPassSemantics[] passSemantics,
            Object[] nativeArguments) {
        prepareAndInvokeVoidMethod(method, null, passSemantics, nativeArguments);
    }

    public Object invokeStaticMethod(XAPIMethod method) {
        return prepareAndInvokeMethod(method, null, null, null);
    }

    public Object invokeStaticMethod(XAPIMethod method, Object... arguments) {
        return prepareAndInvokeMethod(method, null, null, arguments);
    }

    public void invokeStaticVoidMethod(XAPIMethod method) {
        prepareAndInvokeVoidMethod(method, null, null, null);
    }

    public void invokeStaticVoidMethod(XAPIMethod method, Object... arguments) {
        prepareAndInvokeVoidMethod(method, null, null, arguments);
    }

    public XAPIObject createObject(XAPIClass runtimeClass) {
        // Delegates with null user data.
        return createObject(runtimeClass, null);
    }

    public XAPIObject createObject(XAPIClass runtimeClass, Object userData) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        return XAPIReflectionUtils.createObject(runtimeClass, userData, runtimeServices, runtimeInterpreter);
    }

    public XAPIObject cloneObject(XAPIObject objectToClone) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        return XAPIReflectionUtils.cloneObject(objectToClone, runtimeServices, runtimeInterpreter);
    }

    public XAPIObject createObject(XAPIClass runtimeClass, Object userData, XAPIObjectCallbacks objectCallbacks,
            XAPIObjectCallbackType[] callbackTypes) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // The object is fully created first; its callbacks are attached only afterwards, by
        // setObjectCallbacks.
        XAPIObject returnValue = XAPIReflectionUtils.createObject(runtimeClass, userData, runtimeServices,
                runtimeInterpreter);

        XAPIReflectionUtils.setObjectCallbacks(returnValue, runtimeServices, runtimeInterpreter, objectCallbacks,
                callbackTypes);
        return returnValue;
    }

    public XAPIValue getFieldValue(XAPIField field, XAPIObject object) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        // Finds the ArrayNode for this descriptor in the object's properties; the value is wrapped
        // as an XAPIValue without conversion.
        ArrayNode property = XAPIReflectionUtils.findInstanceProperty(object, fieldInstance.getRuntimeProperty());
        return new XAPIValueImpl(property.getValue());
    }

    public Object getField(XAPIField field, XAPIObject object) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        ArrayNode property = XAPIReflectionUtils.findInstanceProperty(object, fieldInstance.getRuntimeProperty());
        // Unlike getFieldValue, this converts the property value into its native Java form.
        return TypeConvertor.convertToNativeType(property.getValue());
    }

    public XAPIReference getFieldReference(XAPIField field, XAPIObject object) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        ArrayNode property = XAPIReflectionUtils.findInstanceProperty(object, fieldInstance.getRuntimeProperty());
        // Uses the writable value, so writes made through the returned reference land in the
        // object's property.
        return new XAPIReferenceImpl(property.getWritableValue());
    }

    public XAPIValue getStaticFieldValue(XAPIField field) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        PHPPropertyDescriptor descriptor = fieldInstance.getRuntimeProperty();

        // Instance fields are rejected with FieldOrMethodMustBeStatic, because static storage is
        // looked up on the class rather than on an object.
        if (!field.getStatic()) {
            throw new XAPIException(XAPIExceptionCode.FieldOrMethodMustBeStatic, field.getName());
        }

        PHPClass runtimeClass = descriptor.getDeclaringPHPClass();
        // Static storage is found on the declaring class by mangled name, so a field obtained
        // through a subclass still reaches the declaring class's slot.
        ArrayNode property = runtimeClass.getStaticPropertyUsingMangledName(descriptor.getMangledName());

        return new XAPIValueImpl(property.getValue());
    }

    public Object getStaticField(XAPIField field) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        PHPPropertyDescriptor descriptor = fieldInstance.getRuntimeProperty();

        if (!field.getStatic()) {
            throw new XAPIException(XAPIExceptionCode.FieldOrMethodMustBeStatic, field.getName());
        }

        PHPClass runtimeClass = descriptor.getDeclaringPHPClass();
        ArrayNode property = runtimeClass.getStaticPropertyUsingMangledName(descriptor.getMangledName());

        // Same lookup as getStaticFieldValue, but the value is converted to native form.
        return TypeConvertor.convertToNativeType(property.getValue());
    }

    public XAPIReference getStaticFieldReference(XAPIField field) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        PHPPropertyDescriptor descriptor = fieldInstance.getRuntimeProperty();

        if (!field.getStatic()) {
            throw new XAPIException(XAPIExceptionCode.FieldOrMethodMustBeStatic, field.getName());
        }

        PHPClass runtimeClass = descriptor.getDeclaringPHPClass();
        ArrayNode property = runtimeClass.getStaticPropertyUsingMangledName(descriptor.getMangledName());

        // The writable value lets a caller change the static property through the returned
        // reference.
        return new XAPIReferenceImpl(property.getWritableValue());
    }

    public ClassInformation createClassInformation() {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        return new ClassInformationImpl();
    }

    /**
     * A shared method for assigning a new value to a variable. This copes with
     * the case where the value passed is a reference value or maybe a callback
     * value.
     * 
     * @param property
     *            The property which is to be changed.
     * @param value
     *            The object to be placed into the variable.
     */
    private void assignPropertyValue(ArrayNode property, Object value) {
        // The value is converted to a runtime value before the branch on its X-API kind, so every
        // case stores a PHPValue.
        PHPValue variableValue = TypeConvertor.convertToRuntimeType(value);

        if (!(value instanceof XAPIReference)) /* not passing a reference */
        {
            // Plain values are cloned if they are referenced, so the property does not share
            // storage with the source. Callback values skip this step and are stored as converted.
            if (!(value instanceof XAPIValueCallback)) {
                /*
                 * clone the object - taking care about fixing up any nested
                 * references
                 */

                variableValue = variableValue.cloneIfReferenced();
            }

            /* change the value of the variable to the value set */

            property.putValue(variableValue);
        }
        else {
            // A reference can only be bound when its converted value is writable; otherwise
            // NotPassByReference is thrown and the property is left unchanged.
            if (!variableValue.isWritable()) {
                throw new XAPIException(XAPIExceptionCode.NotPassByReference);
            }

            // Binds the property to the same storage as the reference, so later writes through
            // either one are seen by both.
            property.putReference(variableValue);
        }
    }

    public void setField(XAPIField field, XAPIObject object, Object value) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        // The property node is located first and then filled by assignPropertyValue, so reference
        // and callback handling is the same for every setter.
        ArrayNode property = XAPIReflectionUtils.findInstanceProperty(object, fieldInstance.getRuntimeProperty());

        assignPropertyValue(property, value);
    }

    public void setFieldValue(XAPIField field, XAPIObject object, XAPIValue value) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        ArrayNode property = XAPIReflectionUtils.findInstanceProperty(object, fieldInstance.getRuntimeProperty());

        // The XAPIValue goes through the same instanceof checks as an Object value in
        // assignPropertyValue.
        assignPropertyValue(property, value);
    }

    public void setStaticField(XAPIField field, Object value) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        PHPPropertyDescriptor descriptor = fieldInstance.getRuntimeProperty();

        // The static check comes before any lookup, so a non-static field never reaches
        // getStaticPropertyUsingMangledName.
        if (!field.getStatic()) {
            throw new XAPIException(XAPIExceptionCode.FieldOrMethodMustBeStatic, field.getName());
        }

        PHPClass runtimeClass = descriptor.getDeclaringPHPClass();
        ArrayNode property = runtimeClass.getStaticPropertyUsingMangledName(descriptor.getMangledName());

        // Static slots get the same clone and reference rules as instance properties.
        assignPropertyValue(property, value);
    }

    public void setStaticFieldValue(XAPIField field, XAPIValue value) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        XAPIFieldImpl fieldInstance = (XAPIFieldImpl) field;

        PHPPropertyDescriptor descriptor = fieldInstance.getRuntimeProperty();

        if (!field.getStatic()) {
            throw new XAPIException(XAPIExceptionCode.FieldOrMethodMustBeStatic, field.getName());
        }

        PHPClass runtimeClass = descriptor.getDeclaringPHPClass();
        ArrayNode property = runtimeClass.getStaticPropertyUsingMangledName(descriptor.getMangledName());

        // Shares the static lookup and assignment path of setStaticField.
        assignPropertyValue(property, value);
    }

    public XAPIObject createProxyObject(Object nativeObject) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        return XAPIReflectionUtils.createProxyObject(runtimeServices, runtimeInterpreter, nativeObject);
    }

    public XAPIObject createDefaultProxyObject(Object nativeObject) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        return XAPIReflectionUtils.createDefaultProxyObject(runtimeServices, runtimeInterpreter, nativeObject);
    }

    public XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks,
            XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();
        return extensionManager.registerClass(classInformation, classCallbacks, objectCallbacks, callbackTypes);
    }

    public XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks,
            XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes,
            XAPIClassCallbackType[] classCallbackTypes) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();
        return extensionManager.registerClass(classInformation, classCallbacks, objectCallbacks, callbackTypes,
                classCallbackTypes);
    }

    public XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks,
            XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes, int extensionId) {
        // Supplies an empty class callback type array instead of null before delegating.
        return registerClass(classInformation, classCallbacks, objectCallbacks, callbackTypes,
                new XAPIClassCallbackType[0], extensionId);
    }

    public XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks,
            XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes,
            XAPIClassCallbackType[] classCallbackTypes, int extensionId) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();
        return extensionManager.registerClass(classInformation, classCallbacks, objectCallbacks, callbackTypes,
                classCallbackTypes, extensionId);
    }

    public XAPIClass registerRequestClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks,
            XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes, int extensionId) {
        // Supplies an empty class callback type array instead of null before delegating.
        return registerRequestClass(classInformation, classCallbacks, objectCallbacks, callbackTypes,
                new XAPIClassCallbackType[0], extensionId);
    }

    public XAPIClass registerRequestClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks,
            XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes,
            XAPIClassCallbackType[] classCallbackTypes, int extensionId) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Request classes bypass the extension manager: the class is built directly and added to
        // this interpreter's class table.
        RuntimeManager runtimeManager = runtimeInterpreter.getRuntimeManager();

        /* create the runtime class */
        
        XAPIClass createdClass = XAPIReflectionUtils.createClass(
                runtimeManager.getRuntimeServices(), runtimeInterpreter, classInformation, classCallbacks,
                objectCallbacks, callbackTypes, classCallbackTypes);

        /* add the class to the named class repository */

        XAPIClassImpl runtimeClass = (XAPIClassImpl) createdClass;
        Classes runtimeClasses = runtimeInterpreter.getClasses();
        // Adding to the interpreter's Classes makes the class visible by name to lookups such as
        // getXAPIClass.
        runtimeClasses.addPHPClass(runtimeClass.getRuntimeClass());

        // When a script is already executing, the class is resolved at once so running code can
        // use it; otherwise it is not resolved here.
        if (runtimeManager.isExecutionInProgress()) {
            runtimeClass.getRuntimeClass().resolve(runtimeInterpreter, false);
        }

        return createdClass;
    }

    public void createConstants(XAPIClass runtimeClass, FieldInformation[] constants) {
        // The array is cast to XAPIField[], so its runtime element type must be XAPIField or a
        // subtype; unlike most methods here, no thread assertion is made.
        XAPIReflectionUtils.createConstants(runtimeInterpreter, (XAPIField[]) constants,
                ((XAPIClassImpl) runtimeClass).getRuntimeClass());
    }

    public ProxyObjectFactory getProxyObjectFactory(Class<?> nativeClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        /* Find any exact matches */

        for (ProxyFactoryContext context : proxyClasses) {
            if (context.getNativeClass() == nativeClass) {
                return context.getProxyObjectFactory();
            }
        }

        /* Search again including any factories that declared they handle assignables too */

        for (ProxyFactoryContext context : proxyClasses) {
            if (context.isIncludeAssignables()) {
                Class<?> currentClass = context.getNativeClass();

                // Assignable matches follow list order, so the earliest registration whose class
                // is a supertype of nativeClass wins; null is returned when nothing matches.
                if (currentClass.isAssignableFrom(nativeClass)) {
                    return context.getProxyObjectFactory();
                }
            }
        }

        return null;
    }

    public boolean isProxyObjectFactoryRegistered(Class<?> nativeClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Only exact class identity counts here; a factory that would match by assignability is
        // not reported.
        for (ProxyFactoryContext context : proxyClasses) {
            if (context.getNativeClass() == nativeClass) {
                return true;
            }
        }

        return false;
    }

    public List<ProxyFactoryContext> getProxyObjectFactories() {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Returns a copy, so callers can neither change the registrations nor be disturbed by
        // later ones.
        return new ArrayList<ProxyFactoryContext>(proxyClasses);
    }

    public boolean isProxyObjectFactoryIncludeAssignables(Class<?> nativeClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Returns false both when the class is unregistered and when it is registered without
        // assignables.
        for (ProxyFactoryContext context : proxyClasses) {
            if (context.getNativeClass() == nativeClass) {
                return context.isIncludeAssignables();
            }
        }

        return false;
    }

    public void registerProxyObjectFactory(Class<?> nativeClass, ProxyObjectFactory factory) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Registers with no assignable matching and for the life of the runtime rather than a
        // single request.
        registerProxyObjectFactory(nativeClass, factory, false, false);
    }

    public void registerProxyObjectFactory(Class<?> nativeClass, ProxyObjectFactory factory,
            boolean includeAssignables) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        registerProxyObjectFactory(nativeClass, factory, includeAssignables, false);
    }

    public void registerProxyObjectFactory(Class<?> nativeClass, ProxyObjectFactory factory,
            boolean includeAssignables, boolean requestProxyFactory) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Removing any earlier entry keeps one registration per class; the replacement is added at
        // the end of the list, which changes its place in assignable searches.
        unregisterProxyObjectFactory(nativeClass);

        proxyClasses
                .add(new ProxyFactoryContext((Class) nativeClass, factory, includeAssignables, requestProxyFactory));
    }

    public void unregisterProxyObjectFactory(Class<?> nativeClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // Stops after the first removal; continuing the for-each after modifying the list would
        // throw ConcurrentModificationException. Since registration keeps one entry per class, one
        // removal is enough.
        for (ProxyFactoryContext context : proxyClasses) {
            if (context.getNativeClass() == nativeClass) {
                proxyClasses.remove(context);
                break;
            }
        }
    }

    public ClassInformation createClassInformation(Class<?> annotatedClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Builds the class description from the given annotated Java class.
        return XAPIClassFactory.createClass(runtimeServices, runtimeInterpreter, annotatedClass);
    }

    public ClassInformation createClassInformationFromPlainJavaClass(Class<?> plainClass,
            Set<String> includeInterfaces, boolean includeSuperClass, String className) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Builds the class description from a plain Java class, passing through the interface
        // names, the super class flag and the class name.
        return XAPIClassFactory.createClassFromPlainJavaClass(runtimeServices, runtimeInterpreter, plainClass,
                includeInterfaces, includeSuperClass, className);
    }

    public XAPIObject createException(XAPIClass runtimeClass, RuntimeContext runtimeContext) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        String className = runtimeClass.getName();
        NameString classNameString = new NameString(className);

        // Takes the arguments already held by a context made by createRuntimeContext; no
        // conversion happens here.
        PHPValue[] arguments = ((RuntimeContextInvokeImpl) runtimeContext).getArgs();
        PHPValue value = com.ibm.p8.engine.core.object.ExceptionFacade.createException(runtimeInterpreter,
                classNameString, arguments);
        return XAPIObjectFactory.createObject(runtimeInterpreter, value);
    }

    public XAPIObject createException(XAPIClass runtimeClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        String className = runtimeClass.getName();
        NameString classNameString = new NameString(className);
        // No constructor arguments are passed for this overload.
        PHPValue value = com.ibm.p8.engine.core.object.ExceptionFacade.createException(runtimeInterpreter,
                classNameString, null);
        return XAPIObjectFactory.createObject(runtimeInterpreter, value);
    }

    public XAPIObject createException(XAPIClass runtimeClass, Object... nativeArguments) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        String className = runtimeClass.getName();
        NameString classNameString = new NameString(className);

        PHPValue[] runtimeArguments = null;

        // Native arguments are converted, but no pass semantics are applied, unlike the method
        // invocation paths.
        if (nativeArguments != null) {
            // Convert native Java values to runtime Java values.
            runtimeArguments = RuntimeContextInvokeImpl.toRuntimeArgs(nativeArguments);
        }

        PHPValue value = com.ibm.p8.engine.core.object.ExceptionFacade.createException(runtimeInterpreter,
                classNameString, runtimeArguments);

        return XAPIObjectFactory.createObject(runtimeInterpreter, value);
    }

    public void throwException(XAPIObject exception) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // The wrapper's implementation must be a PHPValue, which is handed to the runtime's
        // exception throwing.
        PHPValue value = (PHPValue) exception.getImplementation();
        com.ibm.p8.engine.core.object.ExceptionFacade.throwException(runtimeInterpreter, value);
    }

    public XAPIObjectCallbacks2 createDefaultProxyObjectCallbacks(Class<?> nativeClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Builds a new callbacks instance on every call; nothing is cached.
        return new JavaObjectCallbacks(runtimeServices, nativeClass);
    }

    public XAPIClassCallbacks2 createDefaultProxyClassCallbacks(Class<?> nativeClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Builds a new callbacks instance on every call; nothing is cached.
        return new JavaClassCallbacks(runtimeServices, nativeClass);
    }

    public XAPIObjectAdaptorFactory getObjectAdaptorFactory() {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        return objectFactory;
    }

    public void setObjectAdaptorFactory(XAPIObjectAdaptorFactory factory) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        objectFactory = factory;
    }

    public void setPropertyValue(String propertyName, XAPIObject object, XAPIValue value, XAPIClass scope) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        // The active class is saved so the finally block can restore it whatever the assignment
        // does.
        PHPClass oldActiveClass = runtimeInterpreter.getStackFrame().getActiveClass();

        try {
            // With a scope, the assignment runs as if made from inside that class. With null
            // scope, the current active class stays in force.
            if (scope != null) {
                PHPClass scopePHPClass = ((XAPIClassImpl) scope).getRuntimeClass();
                runtimeInterpreter.getStackFrame().setActiveClass(scopePHPClass);
            }

            PHPValue phpObject = TypeConvertor.convertToRuntimeType(object);
            PHPValue phpValue = TypeConvertor.convertToRuntimeType(value);

            // The property name is encoded with the runtime's string encoding before the
            // assignment.
            ObjectFacade.assignPropertyValue(runtimeInterpreter, phpObject,
                    ByteString.createRuntimeEncoded(runtimeInterpreter, propertyName), phpValue);
        } finally {
            // Restoring in finally keeps a thrown exception from leaving the stack frame in the
            // borrowed scope.
            runtimeInterpreter.getStackFrame().setActiveClass(oldActiveClass);
        }
    }

    public XAPIMethod getConstructor(XAPIClass runtimeClass) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        Classes classes = runtimeInterpreter.getClasses();
        // Looks the class up by name without autoloading, and returns null when the class has no
        // constructor.
        PHPClass phpClass = classes.getPHPClass(new NameString(runtimeClass.getName()));
        PHPMethod constructor = phpClass.getConstructorWithoutChecks();
        if (constructor == null) {
            return null;
        }
        // Wraps the constructor in a new XAPIMethodImpl on every call.
        return new XAPIMethodImpl(runtimeInterpreter, constructor);
    }

    public boolean isDerivedFrom(XAPIClass derivedClass, XAPIClass classToMatch) {
        PHPClass matchingClass = ((XAPIClassImpl) classToMatch).getRuntimeClass();
        // Compares the underlying runtime classes rather than the X-API wrappers.
        return ((XAPIClassImpl) derivedClass).getRuntimeClass().isDerivedFrom(matchingClass);
    }

    public boolean addInterfaces(XAPIClass runtimeClass, ClassInformation interfaces) {
        PHPClass theClass = ((XAPIClassImpl) runtimeClass).getRuntimeClass();

        // Interfaces are added only before the class is resolved; for a resolved class nothing
        // changes and false is returned.
        if (!theClass.isResolved()) {
            XAPIClass[] implementedInterfaces = ((ClassInformationImpl) interfaces).getImplementedInterfaces();

            for (XAPIClass newInterface : implementedInterfaces) {
                // Each interface is recorded by name; its runtime class is used only to read that
                // name.
                theClass.addInterface(((XAPIClassImpl) newInterface).getRuntimeClass().getName());
            }
            return true;
        }
        else {
            return false;
        }
    }
}
