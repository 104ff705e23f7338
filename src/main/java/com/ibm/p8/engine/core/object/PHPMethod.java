package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.StackFrameDummyImpl;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.OpCodeExecutable;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStatic;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Represents a method on a class. The actual code is stored in the Invocable
 */

public final class PHPMethod
    extends PHPClassMember
{
// Log management
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

    /**
     * May be shared with copies made by the copy constructor; abstract, static and forbid-static
     * state live here, not on this object.
     */
    private Invocable methodBody;

    // The method name, with the casing preserved.
    private NameString name;

    // Prototype of this method in the method hierarchy; null if there is none.
    private PHPMethod prototype = null;

    // Is this method only a declaration?
    private boolean declarationOnly = false;

//--------------------------------------------------------------------------------------------------------------------
//  Service Methods
//--------------------------------------------------------------------------------------------------------------------

    /**
     * Empty constructor
     */
    public PHPMethod()
    {
    }

    /**
     * This constructor is invoked when a native class is being loaded to obtain the
     * methods of that class.
     * 
     * @param runtime
     * @param javaMethod
     */
    public PHPMethod(RuntimeInterpreter runtime, java.lang.reflect.Method javaMethod, PHPClass declaringClass)
    {
        XAPIMethod methodAnnotation = javaMethod.getAnnotation(XAPIMethod.class);

        if (methodAnnotation == null)
        {
            if (LOGGER.isLoggable(SAPILevel.SEVERE))
            {
                LOGGER.log(SAPILevel.SEVERE, "2510");
            }
            // Every native method exposed to PHP must carry @XAPIMethod; without it the class
            // cannot be loaded.
            throw new FatalError("Java method has no XAPIMethod annotation");
        }

        NameString name = new NameString(methodAnnotation.name());
        setName(name);

        // The body must be set before the static, forbid-static and abstract settings below, since
        // those are stored on the body.
        InvocableMethod bodyOfMethod = InvocableMethodFactory.createInvocableMethod(runtime,
            javaMethod,
            null,
            name);
        setMethodBody(bodyOfMethod);

        // Set the declaring class
        setDeclaringPHPClass(declaringClass);
        methodBody.setDeclaringClassName(declaringClass.getName());

        // Set the visibility
        switch (methodAnnotation.visibility())
        {
        case Public:
            setVisibility(Visibility.PUBLIC);
            break;
        case Protected:
            setVisibility(Visibility.PROTECTED);
            break;
        case Private:
            setVisibility(Visibility.PRIVATE);
            break;
        default:
            if (LOGGER.isLoggable(SAPILevel.SEVERE))
            {
                Object[] inserts = { methodAnnotation.visibility() };
                LOGGER.log(SAPILevel.SEVERE, "2509", inserts);
            }
            // Reached only if the annotation holds a visibility other than public, protected or
            // private.
            throw new FatalError("Unreachable Code");
        }

        // Set whether this is a static method
        if (javaMethod.isAnnotationPresent(XAPIStatic.class))
        {
            methodBody.setStatic(true);
        }
        else
        {
            methodBody.setStatic(false);
        }
        
        // Set whether this is a forbid-static-calls method
        if (javaMethod.isAnnotationPresent(XAPIForbidStaticCalls.class))
        {
            methodBody.setForbidStaticCalls(true);
        }
        else
        {
            methodBody.setForbidStaticCalls(false);
        }

        // Set whether this method is abstract
        if (javaMethod.isAnnotationPresent(XAPIAbstract.class))
        {
            // There is no else branch; the abstract flag on the body is only ever set here, never
            // cleared.
            setAbstract();
        }

        // Set whether this method is final
        if (javaMethod.isAnnotationPresent(XAPIFinal.class))
        {
            setFinal(true);
        }
        else
        {
            setFinal(false);
        }

        setDeclaringPHPClass(declaringClass);
        methodBody.setDeclaringClassName(declaringClass.getName());

    }

    /**
     * Copy used when a class hierarchy is duplicated. The body, declaring class and name are
     * shared with the source, not copied, so abstract, static and forbid-static flags (held by the
     * body) stay in step between source and copy. The prototype is remapped through
     * oldToNewMethods, so that map must already hold the source's prototype. The declaration-only
     * flag and the XAPI token are not carried over and start at their defaults.
     */
    public PHPMethod(PHPMethod inMethod, HashMap<PHPMethod, PHPMethod> oldToNewMethods)
    {
        // all of these objects are meant to be shared
        methodBody = inMethod.methodBody;
        setDeclaringPHPClass(inMethod.getDeclaringPHPClass());
        setFinal(inMethod.isFinal());
        setName(inMethod.getName());
        setVisibility(inMethod.getVisibility());

        // prototype needs to be fixed up
        if (inMethod.prototype != null)
        {
            // Points the copy at the new counterpart of the old prototype, so the prototype chain
            // stays inside the duplicated hierarchy instead of reaching back into the old one.
            prototype = oldToNewMethods.get(inMethod.prototype);
            assert prototype != null;
        }
    }

//--------------------------------------------------------------------------------------------------------------------
//  Member Information
//--------------------------------------------------------------------------------------------------------------------
    
    /*
     * This method stores the XAPI token. This information is only known to the XAPI layer.
     */
    private Object methodToken = null;

    /**
     * Opaque value owned by the XAPI layer; this class only stores and returns it.
     */
    public void setXAPICToken(Object token)
    {
        methodToken = token;
    }
    
    public Object getXAPICToken()
    {
        return methodToken;
    }

    /**
     * Return the method name. This returns a special object with both case-sensitive and case-
     * insensitive equality.
     * @return
     */
    public NameString getName()
    {
        return name;
    }
    
    /**
     * Gets the full name of the method including the name of the class in which it is declared.
     * @return
     */
    public String getNameWithClass()
    {
    	StringBuilder fullName = new StringBuilder();
    	// For class Foo and method bar this gives "Foo::bar", with the method name in its
    	// preserved casing.
    	fullName.append(getDeclaringPHPClass().getName());
    	fullName.append("::");
    	fullName.append(name);
    	return fullName.toString();
    }

    /**
     * @param inName
     */
    public void setName(NameString inName)
    {
        name = inName;
    }

    /**
     * @return Invocable
     */
    public Invocable getMethodBody()
    {
        return methodBody;
    }

    /**
     * Set the method body
     * 
     * @param inMethodBody
     */
    public void setMethodBody(Invocable inMethodBody)
    {
        methodBody = inMethodBody;
    }

    /**
     * @return true if this method overrides a method in its parent class
     * @param classToTest may be null
     */
    boolean overridesMethodFrom(PHPClass classToTest)
    {
        if (classToTest == null)
        {
            return false;
        }

        // True only if classToTest has a method of the same name and this method's declaring class
        // derives from classToTest.
        return classToTest.hasMethod(getName()) && getDeclaringPHPClass().isDerivedFrom(classToTest);
    }

    /**
     * @param classToTest may be null
     * @return true if this method overrides a private method in its parent class.
     */
    public boolean overridesPrivateMethodFrom(PHPClass classToTest)
    {
        if (overridesMethodFrom(classToTest))
        {
            // Looked up without visibility checks so that private methods are found too.
            PHPClassMember overridden = classToTest.getMethodWithoutChecks(getName());
            assert overridden != null; // since overridesMethodFrom() returned true

            // An inherited private method does not count. The overridden method must be private
            // and declared in classToTest itself.
            return overridden.getVisibility() == Visibility.PRIVATE
                && overridden.getDeclaringPHPClass() == classToTest;
        }
        return false;
    }

    @Override
    public void raiseAccessError(RuntimeInterpreter runtime)
    {
        // Inserts in message order: visibility, declaring class, method name, and the first
        // element of the active class info.
        Object[] inserts =
        { getVisibility().toString(), getDeclaringPHPClass().getName(), getName(), runtime.getActiveClass()[0] };
        // A constructor gets its own message key, so the error names it as a constructor.
        runtime.raiseExecError(ErrorType.E_ERROR,
            null,
            isConstructor() ? "Class.HiddenCtor" : "Class.HiddenMethod",
            inserts);
    }

    /**
     * @return methodIsAbstract
     */
    public boolean isAbstract()
    {
        // Read from the body, so it is shared by all copies using the same body.
        return methodBody.isAbstract();
    }

    /**
     * @param methodIsFinal the methodIsFinal to set
     */
    @Override
    public void setFinal(boolean methodIsFinal)
    {
        super.setFinal(methodIsFinal);
    }

    /**
     * @return true if static calls should be forbidden
     */
    public boolean forbidStaticCalls()
    {
        return methodBody.forbidStaticCalls();
    }

    /*
     * Canonical flags from reflection class (subtypes of PHPClassMember override this)
     * <dl>
     * <dt>\b ABSTRACT<dd>2
     * <dt>\b FINAL<dd>4
     * <dt>\b CONSTRUCTOR<dd>8192 (0x2000)
     * <dt>\b DESTRUCTOR<dd>16384 (0x4000)
     * <dt>\b CLONE<dd>32768 (0x8000)
     * <dt>\b ALLOW_STATIC<dd>65536 (0x10000)
     * </dl> 
     * @return flags used by getModifiers in Reflection classes.  
     */
    @Override
    int getModifiersForReflection()
    {
        // Bit values: 2, 4, 8192, 16384, 32768 and 65536. An abstract final method adds 2|4 = 6 to
        // the flags from the superclass. The values fit in int, so the compound OR into the int
        // flags loses nothing.
        long ABSTRACT = 1 << 1;
        long FINAL = 1 << 2;
        long CTOR = 1 << 13;
        long DTOR = 1 << 14;
        long CLONE = 1 << 15;
        long ALLOW_STATIC = 1 << 16;

        int flags = super.getModifiersForReflection();

        if (isAbstract())
        {
            flags |= ABSTRACT;
        }
        if (isFinal())
        {
            flags |= FINAL;
        }
        // Interface methods never get the constructor, destructor, clone or allow-static bits.
        if (getDeclaringPHPClass().getType() != PHPClass.PHPClassType.INTERFACE)
        {
            if (isConstructor())
            {
                flags |= CTOR;
            }
            else if (isDestructor())
            {
                flags |= DTOR;
            }
            else if (this == getDeclaringPHPClass().getMagicMethod(MagicMethodInfo.CLONE))
            {
                flags |= CLONE;
            }
            else
            {
                // Allow-static is only set for a method that is not the constructor, destructor or
                // __clone, is not static, and does not forbid static calls.
                if (!isStatic() && !forbidStaticCalls())
                {
                    flags |= ALLOW_STATIC;
                }
            }
        }

        return flags;
    }

    /**
     * @return true if the name of this method is a constructor name (old or new style)
     */
    boolean hasConstructorName()
    {
        return hasNewConstructorName() || hasOldConstructorName();
    }

    /**
     * @return true if the name of this method is the new constructor name
     */
    boolean hasNewConstructorName()
    {
        return getName().sameAs(MagicMethodInfo.CONSTRUCT.getName());
    }

    /**
     * @return true if the name of this method is the old constructor name
     */
    boolean hasOldConstructorName()
    {
        // Old-style constructor name: the method is named like its declaring class.
        return getName().sameAs(getDeclaringPHPClass().getName());
    }

    /**
     * @return true if this is the constructor
     */
    public boolean isConstructor()
    {
        // Identity comparison: a method is the constructor only if its declaring class holds this
        // exact object as the constructor.
        return this == getDeclaringPHPClass().getConstructorWithoutChecks();
    }

    /**
     * @return true if this is the destructor
     */
    public boolean isDestructor()
    {
        return this == getDeclaringPHPClass().getMagicMethod(MagicMethodInfo.DESTRUCT);
    }

//--------------------------------------------------------------------------------------------------------------------
//  Invocation Methods
//--------------------------------------------------------------------------------------------------------------------

    /**
     * Invoke a method, discarding its result.
     * 
     * @param runtime
     * @param baseObject
     * @param args
     */
    public void invokeVoid(RuntimeInterpreter runtime, PHPValue baseObject, PHPValue... args)
    {
        getMethodBody().getExecutable(runtime).executeVoidMethod(runtime, baseObject, args);
    }

    /**
     * Invoke a method, discarding its result.
     * 
     * @param runtime
     * @param baseObject
     * @param arg1
     * @param arg2
     * @param arg3
     */
    public void invokeVoid(RuntimeInterpreter runtime,
        PHPValue baseObject,
        PHPValue arg1,
        PHPValue arg2,
        PHPValue arg3)
    {
        getMethodBody().getExecutable(runtime).executeVoidMethod(runtime, baseObject, arg1, arg2, arg3);
    }

    /**
     * Invoke a method.
     * 
     * @param runtime
     * @param baseObject
     * @param args
     */
    public PHPValue invoke(RuntimeInterpreter runtime, PHPValue baseObject, PHPValue... args)
    {
        return getMethodBody().getExecutable(runtime).executeMethod(runtime, baseObject, args);
    }

    /**
     * Invoke a method.
     * 
     * @param runtime
     * @param baseObject
     * @param arg1
     * @param arg2
     * @param arg3
     */
    public PHPValue invoke(RuntimeInterpreter runtime,
        PHPValue baseObject,
        PHPValue arg1,
        PHPValue arg2,
        PHPValue arg3)
    {
        return getMethodBody().getExecutable(runtime).executeMethod(runtime, baseObject, arg1, arg2, arg3);
    }

    /**
     * Invoke a static method.
     * 
     * We don't need the base object. We should have the reference to the PHPClass
     * 
     * @param runtime
     * @param phpClass
     * @param args
     */
    public PHPValue invokeStatic(RuntimeInterpreter runtime, PHPClass phpClass, PHPValue... args)
    {
        return getMethodBody().getExecutable(runtime).executeStatic(runtime, phpClass, args);
    }

    /**
     * Invoke a static method
     * @param runtime
     * @param phpClass
     * @param arg1
     * @param arg2
     * @param arg3
     * @return PHPValue
     */
    public PHPValue invokeStatic(RuntimeInterpreter runtime,
        PHPClass phpClass,
        PHPValue arg1,
        PHPValue arg2,
        PHPValue arg3)
    {
        return getMethodBody().getExecutable(runtime).executeStatic(runtime, phpClass, arg1, arg2, arg3);
    }

    /**
     * Invoke a static method, discarding its result.
     * @param runtime
     * @param phpClass
     * @param args
     */
    public void invokeVoidStatic(RuntimeInterpreter runtime, PHPClass phpClass, PHPValue... args)
    {
        getMethodBody().getExecutable(runtime).executeVoidStatic(runtime, phpClass, args);
    }

    /**
     * Invoke a static method, discarding its result.
     * @param runtime
     * @param phpClass
     * @param arg1
     * @param arg2
     * @param arg3
     */
    public void invokeVoidStatic(RuntimeInterpreter runtime,
        PHPClass phpClass,
        PHPValue arg1,
        PHPValue arg2,
        PHPValue arg3)
    {
        getMethodBody().getExecutable(runtime).executeVoidStatic(runtime, phpClass, arg1, arg2, arg3);
    }

    /**
     * Call the __call() magic method on behalf of a call to an inaccessible or missing method. The arguments
     * of the original call are collected into an array which is passed to __call() together with the
     * original method name.
     *
     * @param runtime The PHP runtime
     * @param originalMethodName The name of the method in the untranslated, original, case
     * @param instance One of the following:
     *              null - the call is static; the active object of the current stack frame is used
     *              valid PHPValue - this is the base object
     *                  on which the magic __call() handler will have to be invoked
     * @param isReturnValueRedundant True if the call's result won't be used
     * @param arg1 First argument. If null, the arguments are taken from args
     * @param arg2 Second argument, may be null
     * @param arg3 Third argument, may be null
     * @param args An array of argument values, used only if arg1 is null. May be null
     * @return The result of the invoked __call() method, if isReturnValueRedundant is false
     */
    public PHPValue invokeImplicit__call(RuntimeInterpreter runtime,
        NameString originalMethodName,
        PHPValue instance,
        boolean isReturnValueRedundant,
        PHPValue arg1,
        PHPValue arg2,
        PHPValue arg3,
        PHPValue[] args)
    {
        assert this == getDeclaringPHPClass().getMagicMethod(MagicMethodInfo.CALL) : "Attempted implicit __call() on "
            + "a method that isn't a __call magic method.";

        // A null arg1 selects the array form, so a fixed-form call cannot pass null as its first
        // argument with later ones set. In the fixed form, null arg2 or arg3 are skipped: arg1=a,
        // arg2=null, arg3=c gives the array [a, c].
        boolean useArrayArgs = (arg1 == null);

        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            Object[] inserts = { originalMethodName };
            LOGGER.log(SAPILevel.DEBUG, "3123", inserts);
        }

        // set a stack frame representing the original call, even though a new one is set again
        // when the __call() implementation is invoked

        boolean staticCall = (instance == null);

        // For a static call the base object comes from the caller's frame, read before the dummy
        // frame is pushed.
        PHPValue baseObject =
            (staticCall) ? runtime.getStackFrame().getActiveObject()
            : instance;

        StackFrame dummyStackFrame;
        if (useArrayArgs)
        {
            dummyStackFrame = new StackFrameDummyImpl(runtime, originalMethodName.mixedCase(), baseObject, args);
        }
        else
        {
            dummyStackFrame = new StackFrameDummyImpl(runtime, originalMethodName.mixedCase(), baseObject, arg1, arg2,
                arg3);
        }
        // The dummy frame makes the original method name and arguments visible while __call()
        // runs. It is always removed in the finally block below, so every exit must pass through
        // that block.
        runtime.setNewStackFrame(dummyStackFrame);

        PHPValue argArray = PHPArray.createArray();

        if (useArrayArgs)
        {
            if (args != null)
            {
                for (int argIndex = 0; argIndex < args.length; argIndex++)
                {
                    ArrayFacade.putAtTail(argArray, args[argIndex], false);
                }
            }
        }
        else
        {
            if (arg1 != null)
            {
                ArrayFacade.putAtTail(argArray, arg1, false);
            }
            if (arg2 != null)
            {
                ArrayFacade.putAtTail(argArray, arg2, false);
            }
            if (arg3 != null)
            {
                ArrayFacade.putAtTail(argArray, arg3, false);
            }
        }

        Invocable callMethodBody = getMethodBody();
        // The name is passed in its original casing. Both values go through the pass semantics of
        // __call()'s own first and second parameters, which may raise a warning, for example when
        // a parameter is declared by reference.
        PHPValue preparedMethodName =
            ArgumentSemantics.passSemanticsWarn(PHPString.create(originalMethodName.mixedCase()),
                callMethodBody.getParameterPassSemantics(0));
        PHPValue preparedArgArray =
            ArgumentSemantics.passSemanticsWarn(argArray, callMethodBody.getParameterPassSemantics(1));

        PHPValue returnVal = null;
        try
        {
            // __call() runs statically if it is itself static or there is no instance. A null
            // class is passed, and the unused third slot is null because __call() takes only the
            // name and the argument array.
            if (isStatic() || staticCall)
            {
                if (isReturnValueRedundant)
                {
                    invokeVoidStatic(runtime, (PHPClass) null, preparedMethodName, preparedArgArray, null);
                }
                else
                {
                    returnVal = invokeStatic(runtime, (PHPClass) null, preparedMethodName, preparedArgArray, null);
                }
            }
            else
            {
                if (isReturnValueRedundant)
                {
                    invokeVoid(runtime, baseObject, preparedMethodName, preparedArgArray, null);
                }
                else
                {
                    returnVal = invoke(runtime, baseObject, preparedMethodName, preparedArgArray, null);
                }
            }
        }
        finally
        {
            if (LOGGER.isLoggable(SAPILevel.DEBUG))
            {
                Object[] inserts = { originalMethodName };
                LOGGER.log(SAPILevel.DEBUG, "3122", inserts);
            }
            // Runs even when __call() throws, so the original arguments' references are released
            // and the frame stack is restored on every path.
            OpCodeExecutable.decrementArgumentReferences(arg1, arg2, arg3, args);
            // remove the stack frame set above
            runtime.collapseStackFrame();
        }

        // Null whenever isReturnValueRedundant is true.
        return returnVal;
    }

    /**
     * Call the __callStatic() magic method on behalf of a static call to an inaccessible or missing method.
     * The arguments of the original call are collected into an array which is passed to __callStatic()
     * together with the original method name.
     *
     * @param runtime The PHP runtime
     * @param originalMethodName The name of the method in the untranslated, original, case
     * @param isReturnValueRedundant True if the call's result won't be used
     * @param arg1 First argument. If null, the arguments are taken from args
     * @param arg2 Second argument, may be null
     * @param arg3 Third argument, may be null
     * @param args An array of argument values, used only if arg1 is null. May be null
     * @return The result of the invoked __callStatic() method, if isReturnValueRedundant is false
     */
    public PHPValue invokeImplicit__callStatic(RuntimeInterpreter runtime,
        NameString originalMethodName,
        boolean isReturnValueRedundant,
        PHPValue arg1,
        PHPValue arg2,
        PHPValue arg3,
        PHPValue[] args)
    {
        assert this == getDeclaringPHPClass().getMagicMethod(MagicMethodInfo.CALLSTATIC) : "Attempted implicit "
            + "__callStatic() on a method that isn't a __callStatic magic method.";

        boolean useArrayArgs = (arg1 == null);

        if (LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            Object[] inserts = { originalMethodName };
            LOGGER.log(SAPILevel.DEBUG, "4179", inserts);
        }

        StackFrame dummyStackFrame;
        if (useArrayArgs)
        {
            // Unlike __call(), the dummy frame carries the declaring class instead of an object,
            // because there is no instance for a static call.
            dummyStackFrame = new StackFrameDummyImpl(runtime, originalMethodName.mixedCase(), getDeclaringPHPClass(),
                args);
        }
        else
        {
            dummyStackFrame = new StackFrameDummyImpl(runtime, originalMethodName.mixedCase(), getDeclaringPHPClass(),
                arg1, arg2, arg3);
        }
        runtime.setNewStackFrame(dummyStackFrame);

        // Collect the arguments into the array passed to __callStatic()
        PHPValue argArray = PHPArray.createArray();

        if (useArrayArgs)
        {
            if (args != null)
            {
                for (int argIndex = 0; argIndex < args.length; argIndex++)
                {
                    ArrayFacade.putAtTail(argArray, args[argIndex], false);
                }
            }
        }
        else
        {
            if (arg1 != null)
            {
                ArrayFacade.putAtTail(argArray, arg1, false);
            }
            if (arg2 != null)
            {
                ArrayFacade.putAtTail(argArray, arg2, false);
            }
            if (arg3 != null)
            {
                ArrayFacade.putAtTail(argArray, arg3, false);
            }
        }

        Invocable callMethodBody = getMethodBody();
        PHPValue preparedMethodName =
            ArgumentSemantics.passSemanticsWarn(PHPString.create(originalMethodName.mixedCase()),
                callMethodBody.getParameterPassSemantics(0));
        PHPValue preparedArgsArray =
            ArgumentSemantics.passSemanticsWarn(argArray, callMethodBody.getParameterPassSemantics(1));

        PHPValue returnVal = null;
        try
        {
            if (isReturnValueRedundant)
            {
                invokeVoidStatic(runtime, (PHPClass) null, preparedMethodName, preparedArgsArray, null);
            }
            else
            {
                returnVal = invokeStatic(runtime, (PHPClass) null, preparedMethodName, preparedArgsArray, null);
            }
        }
        finally
        {
            if (LOGGER.isLoggable(SAPILevel.DEBUG))
            {
                Object[] inserts = { originalMethodName };
                LOGGER.log(SAPILevel.DEBUG, "4180", inserts);
            }
            // Same cleanup as in __call(): references released and the dummy frame removed on
            // every path, including exceptions.
            OpCodeExecutable.decrementArgumentReferences(arg1, arg2, arg3, args);
            // remove the stack frame set above
            runtime.collapseStackFrame();
        }

        return returnVal;
    }

//  Reflection Information 

    /**
     * @param runtime 
     * @return the extension of the declaring class
     */
    public ExtensionInformation getExtension(RuntimeInterpreter runtime)
    {
        return getDeclaringPHPClass().getExtension(runtime);
    }

    /**
     * The filename where this method is contained.
     */
    public String getFileName()
    {
        // Internal functions have no file and yield null. Any other body is expected to be a
        // UserSpaceInvocable; otherwise the cast throws ClassCastException.
        return methodBody.isInternalFunction() ? null
            : ((UserSpaceInvocable) methodBody).getFileName();
    }
    
    /**
     * get the start line of this function in the file
     * @return
     */
    public int getStartLineNumber()
    {
        // Internal functions report 0 as their start line.
        return methodBody.isInternalFunction() ? 0
            : ((UserSpaceInvocable) methodBody).getStartLineNumber();
    }


//--------------------------------------------------------------------------------------------------------------------
//  Visibility checks
//--------------------------------------------------------------------------------------------------------------------

    /**
     * Establish the prototype of the method from the inherited method it overrides.
     * 
     * @param inherited
     */
    void setPrototype(PHPMethod inherited)
    {
        // Rules: a private inherited method gives no prototype. An abstract one becomes the
        // prototype itself, even if it has its own prototype. Otherwise the inherited method's
        // prototype is taken, or the inherited method when it has none. Example: if B::f has
        // prototype A::f and C::f overrides B::f, C::f gets A::f. A constructor inheriting from a
        // non-interface leaves its prototype unchanged.
        if (inherited.getVisibility() == Visibility.PRIVATE)
        {
            prototype = null;
        }
        else if (inherited.isAbstract())
        {
            prototype = inherited;
        }
        else
        {
            if (!isConstructor() || inherited.getDeclaringPHPClass().getType() == PHPClass.PHPClassType.INTERFACE)
            {
                // Constructors only take a prototype from an interface
                prototype = (inherited.prototype != null) ? inherited.prototype
                    : inherited;
            }
        }
    }

    public PHPMethod getPrototype()
    {
        return prototype;
    }

    /**
     * Return the class declaring the prototype of this method, or the declaring
     * class if there is no prototype
     * @return 
     */
    public PHPClass getRootDeclaringPHPClass()
    {
        // Without a prototype, the method is its own root.
        if (prototype != null)
        {
            return prototype.getDeclaringPHPClass();
        }
        else
        {
            return getDeclaringPHPClass();
        }
    }

    /**
     * @param runtime
     * @return true if method can be accessed from the active class
     */
    @Override
    public boolean isVisible(RuntimeInterpreter runtime)
    {
        PHPClass scope = runtime.getStackFrame().getActiveClass();
        boolean visible = false;
        switch (getVisibility())
        {
        case PUBLIC:

            visible = true;
            break;

        case PROTECTED:

            // Active class is set and there is a relationship between the active class
            // and the root declaring class
            if (scope != null)
            {
                PHPClass rootDeclaringClass = getRootDeclaringPHPClass();
                // Protected access is checked in both directions against the root declaring class.
                // For example, if A declares protected f and B and C both extend A, code in C may
                // call B::f because B::f's root is A.
                if ((rootDeclaringClass.isDerivedFrom(scope)) || (scope.isDerivedFrom(rootDeclaringClass)))
                {
                    visible = true;
                }
            }
            break;

        case PRIVATE:
            PHPClass declaringClass = getDeclaringPHPClass();
            // Identity check: a private method is visible only from its exact declaring class, not
            // from subclasses.
            if (declaringClass == scope)
            {
                visible = true;
            }
            break;

        default:
            if (LOGGER.isLoggable(SAPILevel.SEVERE))
            {
                Object[] inserts = { getVisibility() };
                LOGGER.log(SAPILevel.SEVERE, "3001", inserts);
            }
            throw new FatalError("Unknown visibility: " + getVisibility());
        }

        return visible;
    }

    /**
     * @param isDeclarationOnly - true if this method is only a declaration
     */
    public void setDeclarationOnly(boolean isDeclarationOnly)
    {
        this.declarationOnly = isDeclarationOnly;
    }

    /**
     * @return true if this method is only a declaration
     */
    public boolean isDeclarationOnly()
    {
        return declarationOnly;
    }

    @Override
    public boolean isStatic()
    {
        // Read from the body, so it is shared by all copies using the same body.
        return methodBody.isStatic();
    }

    /**
     * Set the method as abstract.
     */
    public void setAbstract()
    {
        // Passes this method to the body; the body is shared, so copies see the change as well.
        methodBody.setAbstract(this);
    }

    @Override
    public String toString()
    {
        return methodBody.toString();
    }
}
