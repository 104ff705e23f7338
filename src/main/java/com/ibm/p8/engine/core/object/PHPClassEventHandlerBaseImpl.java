/*
 * Provides the default class-level handling of static properties and static method lookup. Each
 * property operation first fetches the declared static property and tests its visibility. Only
 * when that fails, the class has the matching magic static hook, and the class does not report
 * that name as guarded for the hook does it call the hook. Otherwise it either raises
 * undeclared-property or access errors through the interpreter, or reads and writes the property
 * node directly. Method lookup falls back to __call on the active object, then __callStatic, and
 * the bridging, implementation, instantiation and iteration hooks do nothing or return false or
 * null.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.InvocableStackEntry;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;

/**
 * A base implementation for an event handler for the class.
 * Implements the default behavior for static properties and methods.
 */
public class PHPClassEventHandlerBaseImpl implements PHPClassEventHandler {

	@Override
	public boolean isBridged() {
		return false;
	}

	@Override
	public void onImplementation(RuntimeInterpreter interpreter, PHPClass implementingClass)
    {
    }
	
	@Override
	public void onInstantiation(RuntimeInterpreter interpreter, PHPValue parg, Object baseForClientData)
	{
	}

	@Override
	public ObjectIterator onIteratorRequested(RuntimeInterpreter interpreter, PHPValue object)
	{
		// Matches providesObjectIterator returning false: this default supplies no custom
		// iterator.
		return null;
	}

	@Override
	public boolean providesObjectIterator(RuntimeInterpreter interpreter, PHPClass implementingClass)
	{
		return false;
	}

	@Override
	public boolean hasStaticProperty(RuntimeInterpreter interpreter, PHPClass implementingClass, PHPPropertyref propertyName, ObjectHandlers.CheckType checkType)
    {
        // A missing property and one not visible from the current interpreter context both leave
        // isPropAccessible false, so either case can reach the __issetStatic hook.
        ArrayNode property = implementingClass.getStaticProperty(interpreter, propertyName);
        boolean isPropAccessible = (property != null && property.isVisible(interpreter));
        if(!isPropAccessible && implementingClass.hasMagicMethod(MagicMethodInfo.ISSETSTATIC) && !implementingClass.isGuarded(PHPClass.ClassGuardType.ISSETSTATIC, propertyName.getName()))
        {
            PHPValue rvalue = implementingClass.invokeStaticIssetter(interpreter, propertyName.getName());
            boolean isetterRetVal = rvalue.getBoolean();
            // For EnsureTrue, a true isset hook result is not enough when __getStatic is also
            // usable: the fetched value's truthiness decides. For example, an issetter returning
            // true and a getter returning 0 give false.
            if(checkType == ObjectHandlers.CheckType.EnsureTrue && isetterRetVal && implementingClass.hasMagicMethod(MagicMethodInfo.GETSTATIC) && !implementingClass.isGuarded(PHPClass.ClassGuardType.GETSTATIC, propertyName.getName()))
            {
                PHPValue propValue = implementingClass.invokeStaticGetter(interpreter, propertyName.getName());
                return propValue.getBoolean();
            }
            else
            {
                return isetterRetVal;
            }
        }
        else
        {
            if(isPropAccessible)
            {
                // EnsureTrue tests truthiness, and the other check only rejects NULL. A stored
                // empty string gives false for EnsureTrue but true otherwise.
                if(checkType == ObjectHandlers.CheckType.EnsureTrue)
                {
                    return property.getValue().getBoolean();
                }
                else
                {
                    return property.getValue().getType() != PHPValue.Types.PHPTYPE_NULL;
                }
            }
            else
            {
                // A missing or invisible property with no usable hook just reports false; no error
                // is raised here.
                return false;
            }
        }
    }

	@Override
	public PHPValue readStaticProperty(RuntimeInterpreter interpreter, PHPPropertyref propertyName, PHPClass implementingClass, boolean verboseError, boolean requireWritable)
    {
		ArrayNode property = implementingClass.getStaticProperty(interpreter, propertyName);
        boolean isPropAccessible = (property != null && property.isVisible(interpreter));
        if(!isPropAccessible && implementingClass.hasMagicMethod(MagicMethodInfo.GETSTATIC) && !implementingClass.isGuarded(PHPClass.ClassGuardType.GETSTATIC, propertyName.getName()))
        {
            PHPValue retval = implementingClass.invokeStaticGetter(interpreter, propertyName.getName());
            // A writable result from the getter must be a reference. A non-reference value drops
            // one reference count if it holds any, then is wrapped in a new reference whose count
            // is raised before it is returned.
            if(requireWritable && !retval.isRef())
            {
                if(retval.getReferences() > 0)
                {
                    retval.decReferences();
                }
                PHPValue ref = retval.newReference();
                ref.incReferences();
                return ref;
            }
            else
            {
                return retval;
            }
        }
        else
        {
            // Here no hook applies. With verboseError false, an undeclared property quietly reads
            // as NULL instead of raising an E_ERROR.
            if(property == null)
            {
                if(verboseError)
                {
                    Object[] inserts = new Object[2];
                    inserts[0] = implementingClass.getName();
                    inserts[1] = propertyName.getName().getJavaString();
                    interpreter.raiseExecError(ErrorType.E_ERROR, null, "Class.UndeclaredProperty", inserts);
                }
                return PHPNull.NULL;
            }
            else if(!isPropAccessible)
            {
                // raiseAccessError is expected not to return; the null return only satisfies the
                // method's return type.
                property.raiseAccessError(interpreter);
                assert(false):"Should not continue past access error!";
                return null;
            }
            else
            {
                if(requireWritable)
                {
                    // The writable form is used when the caller will modify the result in place.
                    // Plain reads take getValue.
                    return property.getWritableValue();
                }
                else
                {
                    return property.getValue();
                }
            }
        }
    }

	@Override
	public void writeStaticProperty(RuntimeInterpreter interpreter, PHPClass implementingClass,
			PHPPropertyref propertyName, PHPValue valueToAssign)
    {
        ArrayNode property = implementingClass.getStaticProperty(interpreter, propertyName);
        boolean isPropAccessible = property != null && property.isVisible(interpreter);
        // When __setStatic handles the write, nothing is stored on any property node, even if an
        // invisible property of that name exists.
        if(!isPropAccessible && implementingClass.hasMagicMethod(MagicMethodInfo.SETSTATIC) && !implementingClass.isGuarded(PHPClass.ClassGuardType.SETSTATIC, propertyName.getName()))
        {
            implementingClass.invokeStaticSetter(interpreter, propertyName.getName(), valueToAssign);
            return;
        }
        else
        {
            if(property == null)
            {
                Object[] inserts = new Object[2];
                inserts[0] = implementingClass.getName();
                inserts[1] = propertyName.getName().getJavaString(interpreter);
                interpreter.raiseExecError(ErrorType.E_ERROR, null, "Class.UndeclaredProperty", inserts);
                assert(false);  // We'll crash, or NULL Object Reference, if we continue past this one
            }
            else if(!isPropAccessible)
            {
                property.raiseAccessError(interpreter);
            }
             // This assignment runs after both error branches and relies on the raised errors to
             // stop execution before a null or invisible property is written.
             property.putValue(valueToAssign);
        }
    }
	
	@Override
	public void writeStaticPropertyReference(RuntimeInterpreter interpreter, PHPClass implementingClass, PHPPropertyref propertyName, PHPValue valueToAssign)
    {
        ArrayNode property = implementingClass.getStaticProperty(interpreter, propertyName);
        boolean isPropAccessible = property != null && property.isVisible(interpreter);
        // Reference assignment through __getStatic is not supported. After an optional notice when
        // the getter's value is not an effective reference, an E_ERROR is raised whatever the
        // getter returned.
        if(!isPropAccessible && implementingClass.hasMagicMethod(MagicMethodInfo.GETSTATIC) && !implementingClass.isGuarded(PHPClass.ClassGuardType.GETSTATIC, propertyName.getName()))
        {
            PHPValue value = implementingClass.invokeStaticGetter(interpreter, propertyName.getName());
            if(!value.isEffectiveReference())
            {
                Object[] inserts = new Object[2];
                inserts[0] = implementingClass.getName();
                inserts[1] = propertyName;
                interpreter.raiseExecError(ErrorType.E_NOTICE, null, "Object.PropertyModificationHasNoEffect", inserts);
            }
            interpreter.raiseExecError(ErrorType.E_ERROR, null, "Object.OverloadedReferenceAssignment", null);
            return;  // TODO: Create exception for this case
        }
        else
        {
            if(property == null)
            {
                Object[] inserts = new Object[2];
                inserts[0] = implementingClass.getName();
                inserts[1] = propertyName;
                interpreter.raiseExecError(ErrorType.E_ERROR, null, "Class.UndeclaredProperty", inserts);
                assert(false);  // We'll crash, or NULL Object Reference, if we continue past this one
            }
            else if(!isPropAccessible)
            {
                property.raiseAccessError(interpreter);
                assert(false):"Should not continue past access error.";
                return;
            }
            // Binds the property to the given value as a reference, unlike the putValue store used
            // by writeStaticProperty.
            property.putReference(valueToAssign);
        }
    }
	@Override
	public void unsetStaticProperty(RuntimeInterpreter interpreter, PHPClass implementingClass, PHPPropertyref propName)
    {
		//TODO : NOTYET
    }

	@Override
	public XAPIMethodImpl getStaticMethod(RuntimeInterpreter interpreter, PHPClass implementingClass, NameString methodName, boolean assertVisible)
    {
        PHPMethod method = implementingClass.getMethod(interpreter, methodName);
        // A request for __construct that finds no method by that name falls back to the class
        // constructor lookup. It raises an error and returns null if the class has none.
        if(method == null && methodName.sameAs(MagicMethodInfo.CONSTRUCT.getName()))
        {
            method = implementingClass.getConstructorWithoutChecks();
            if(method == null)
            {
                interpreter.raiseExecError(ErrorType.E_ERROR, null, "Class.CannotCallConstructor", null);
                return null;
            }
        }
        else if(method == null || !method.isVisible(interpreter))
        {
            // The active object comes from the current stack frame. __call is preferred over
            // __callStatic when that object is an instance of this class, and the hook is taken
            // from the active object's own class.
            PHPValue activeObject = interpreter.getStackFrame().getActiveObject();
            if(activeObject != null && implementingClass.hasMagicMethod(MagicMethodInfo.CALL) && ObjectFacade.instanceOf(interpreter, activeObject, implementingClass))
            {
                // Invoke the magic __call method on the class of the active object!
                method = ObjectFacade.getPHPClass(activeObject).getMagicMethod(MagicMethodInfo.CALL);
                // The requested methodName is passed along with the implicit call type so the
                // magic hook receives the name that was asked for.
                return new XAPIMethodImpl(interpreter, method, InvocableStackEntry.ImplicitCallType.__Call, methodName);
            }
            else if(implementingClass.hasMagicMethod(MagicMethodInfo.CALLSTATIC))
            {
                // Invoke the magic __callStatic method
                method = implementingClass.getMagicMethod(MagicMethodInfo.CALLSTATIC);
                return new XAPIMethodImpl(interpreter, method, InvocableStackEntry.ImplicitCallType.__CallStatic, methodName);
            }
        }
        // A missing method with no applicable hook yields null without an error. An invisible
        // method with no hook still falls through to the visibility assertion below.
        if(method == null)
        {
            return null;
        }
        else
        {
            // Visibility is checked only when requested, so callers passing false receive the
            // method even when it is not visible.
            if(assertVisible)
            {
                method.assertVisible(interpreter);
            }
            return new XAPIMethodImpl(interpreter, method);
        }
    }

}
