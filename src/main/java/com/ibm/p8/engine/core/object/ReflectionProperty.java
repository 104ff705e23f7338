package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.util.logging.Logger;

/**
 * Native PHP class ReflectionProperty, one per reflected property. Every getter reads the
 * ReflectionData stored as custom data on $this, so each instance must be built through
 * __construct or createReflectionPropertyInstance.
 */
@XAPIClass(name = "ReflectionProperty")
@XAPIImplements("Reflector")
public class ReflectionProperty extends InternalPHPClassDescriptor {
    /** Logger */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.CoreLibrary);

    /** Property holding the name of the reflected property */
    private static final String PROPERTY_PROPERTY_NAME = "name";

    /** Property holding the name of the class that declared the reflected property */
    private static final String CLASS_PROPERTY_NAME = "class";

    /** The name of this native PHP class */
    public static final String PHP_CLASS_NAME = "ReflectionProperty";

    /** The name of this native PHP class as a NameString */
    public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

    /** Expected number of arguments passed to the constructor */
    private static final int CONSTRUCTOR_EXPECTED_NUM_ARGS = 2;

    /** String name for the property storing the reflected property's name */
    @XAPIProperty
    public static PHPPropertyDescriptor propertyNameProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, PROPERTY_PROPERTY_NAME, PHPString.create(""));

    /** String name for the property storing the reflected property's declaring class name */
    @XAPIProperty
    public static PHPPropertyDescriptor classProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, CLASS_PROPERTY_NAME, PHPString.create(""));

    /** Singleton instance */
    private static InternalPHPClassDescriptor instance = new ReflectionProperty();

    /** Private constructor, use getInstance() */
    private ReflectionProperty() {
    }

    /** Get the singleton instance of this class */
    public static InternalPHPClassDescriptor getInstance() {
        // One shared descriptor serves every ReflectionProperty object; per-object state lives
        // only in the custom ReflectionData.
        return instance;
    }

    /**
     * @see com.ibm.p8.engine.core.object.InternalPHPClassDescriptor#onInstantiation(com.ibm.p8.engine.core.RuntimeInterpreter, com.ibm.p8.engine.core.types.PHPValue, java.lang.Object)
     */
    @Override
    public void onInstantiation(RuntimeInterpreter runtime, PHPValue instantiatedObject, Object userData) {
        PHPObject runtimeObject = instantiatedObject.castToObject();
        // Every new ReflectionProperty object gets the reflection object handlers, whether it is
        // created from PHP or through createReflectionPropertyInstance.
        runtimeObject.setObjectHandlers(ReflectionObjectHandlers.getHandlers());
    }

    /**
     * Create a ReflectionProperty instance for the given PHPClass and property
     * @param runtime
     * @param phpclass
     * @param descriptor
     * @return the new ReflectionProperty object
     */
    static PHPValue createReflectionPropertyInstance(RuntimeContextStack runtime, PHPClass phpclass, PHPPropertyDescriptor descriptor) {
        // Builds the object without running the PHP constructor, so this method must set the same
        // ReflectionData and the same "class" and "name" properties that __construct sets.
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        Classes classes = interpreter.getClasses();
        PHPClass reflectionPropertyClass = classes.getPHPClass(PHP_CLASS_NAMESTRING);
        PHPValue reflectionProperty = PHPObject.createObject(reflectionPropertyClass);
        ReflectionData reflectionData = new ReflectionData();
        // The reflected class is the phpclass passed in, but the "class" property below comes from
        // the descriptor's declaring class. For an inherited property the two can differ.
        reflectionData.setReflectedClass(phpclass);
        reflectionData.setReflectedProperty(descriptor);
        ObjectFacade.setCustomData(reflectionProperty, reflectionData);

        // The mixed-case name is kept, so the "class" property shows the name as it was declared.
        ObjectFacade.assignPropertyValue(interpreter, reflectionProperty, interpreter.getCommonEncode(CLASS_PROPERTY_NAME),
                PHPString.create(descriptor.getDeclaringPHPClass().getName().mixedCase()));
        ObjectFacade.assignPropertyValue(interpreter, reflectionProperty, interpreter.getCommonEncode(PROPERTY_PROPERTY_NAME),
                PHPString.create(descriptor.getName()));

        return reflectionProperty;
    }


    /**
     * Actual implementation of the cloning process - prevents the cloning of the object
     *
     * @param runtime     Runtime
     * @param argsPassed  Number of arguments passed
     */
    @XAPIMethod(name = "__clone",
                    visibility = XAPIVisibility.Public)
    @XAPIFinal
    public static void clone(RuntimeContextStack runtime, int argsPassed) {
        // This always raises an error naming the object's class, so a ReflectionProperty can never
        // be cloned.
        PHPClass phpClass = ObjectFacade.getPHPClass(runtime.getThisObject());
        Object[] inserts = { phpClass.getName() };
        runtime.getInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Object.Uncloneable", inserts);
    }

    /**
     * PHP signature: ReflectionProperty::__construct ( string|object $class , string $name )
     * The first parameter may be the class as a string OR an object (class instance). The second parameter is the name of the property.
     * The constructor instantiates the PHP ReflectionProperty object corresponding to the given class and property.
     * A ReflectionException is thrown if the class or the property does not exist.
     * @param runtime
     * @param argsPassed
     */
    @XAPIMethod(name = "__construct",
                    visibility = XAPIVisibility.Public)
    @XAPIArguments(ArgumentNames = { "class", "argument" },
                    MandatoryArguments = 2,
                    MaximumArguments = 2,
                    StrictChecking = XAPIStrictChecking.NONE)
    public static void constructor(RuntimeContextStack runtime, int argsPassed) {

        // Positions on the argument stack, matching the PHP signature (class or object, property
        // name).
        final int CLASS_OR_OBJECT_ARGUMENT = 0;
        final int PROPERTY_ARGUMENT = 1;

        RuntimeInterpreter interpreter = runtime.getInterpreter();

        // check mandatory and maximum arguments
        if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, CONSTRUCTOR_EXPECTED_NUM_ARGS, CONSTRUCTOR_EXPECTED_NUM_ARGS)) {
            // The return stops construction when the argument count is wrong, so no ReflectionData
            // is attached.
            return;
        }

        // get arguments
        Classes classes = interpreter.getClasses();
        PHPValue classOrObject = runtime.getStackArgument(CLASS_OR_OBJECT_ARGUMENT);
        PHPValue propertyArgument = runtime.getStackArgument(PROPERTY_ARGUMENT);
        ByteString propertyName = propertyArgument.getByteString();
        PHPClass definingClass;
        PHPPropertyDescriptor reflectedPropertyDescriptor = null;

        switch (classOrObject.getType()) {
        case PHPTYPE_STRING: {
            // A class name given as a string must name a defined class. Otherwise a
            // ReflectionException is raised before any lookup is made.
            NameString className = new NameString(classOrObject.getJavaString());

            if (!classes.isClassDefined(className, true)) {
                ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Class " + className + " does not exist", 0);
                // Nothing below may run after the exception, since definingClass would be unset.
                return;
            }

            // get property descriptor (null if the property does not exist in the class)
            definingClass = classes.getPHPClass(className);
            // Only properties known to the class descriptor are found here, so a dynamic property
            // that exists on some instance is not visible through a class-name string.
            reflectedPropertyDescriptor = definingClass.getPropertyDescriptor(propertyName);

            break;
        }
        case PHPTYPE_OBJECT: {
                // With an object, the lookup goes through the instance itself, so dynamic
                // properties added at run time are found too. The defining class is the object's
                // runtime class.
                definingClass = ObjectFacade.getPHPClass(classOrObject);
                ArrayNode reflectedProperty = classOrObject.castToObject().getProperty(interpreter, propertyName);
                if (reflectedProperty != null) {
                    reflectedPropertyDescriptor = reflectedProperty.getPropertyDescriptor();
                }
            break;
        }
        default: {
            // Any argument that is neither a string nor an object is rejected, including null, int
            // and array.
            ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "The parameter class is expected to be either a string or an object", 0);
            return;
        }
        }
        // Both branches leave the descriptor null when the property is missing. The message names
        // the class that was searched, for example "Property Foo::$bar does not exist".
        if (reflectedPropertyDescriptor == null) {
            ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Property " + definingClass.getName() + "::$" + propertyName.getJavaString(interpreter) +
                            " does not exist", 0);
            return;
        }


        // get ReflectionProperty $this object pointer
        PHPValue thisObject = runtime.getThisObject();
        // The custom data must be set before any other method is called on this object, because
        // getReflectedProperty casts it without a check.
        ReflectionData reflectionData = new ReflectionData();
        reflectionData.setReflectedClass(definingClass);
        reflectionData.setReflectedProperty(reflectedPropertyDescriptor);
        ObjectFacade.setCustomData(thisObject, reflectionData);

        // fill in the "class" and "name" properties
        ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(CLASS_PROPERTY_NAME),
                                         PHPString.create(reflectedPropertyDescriptor.getDeclaringPHPClass().getName().mixedCase()));
        // The "name" property is the descriptor's own name, not the raw argument.
        ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(PROPERTY_PROPERTY_NAME),
                                         PHPString.create(reflectedPropertyDescriptor.getName()));
    }

    /**
     * PHP signature: string __toString ( void )
     * Returns a string representation of this ReflectionProperty object.
     * @param runtime
     * @param argsPassed
     */
    @XAPIMethod(name = "__toString",
                    visibility = XAPIVisibility.Public)
    public static void toString(RuntimeContextStack runtime, int argsPassed) {

        // The top-level string has no indent. Other callers of getPropertyAsString may pass one.
        PHPPropertyDescriptor property = getReflectedProperty(runtime);

        String propertyAsString =  getPropertyAsString(runtime.getInterpreter(), property, "");
        runtime.setStackReturnValue(PHPString.create(propertyAsString));
   }

   /**
    * Static export(class, name [, return]). Builds a temporary ReflectionProperty through the real
    * constructor and prints or returns its __toString text.
    */
   @XAPIMethod(name = "export",
                   visibility = XAPIVisibility.Public)
   @XAPIArguments(ArgumentNames = { "argument", "return" },
                   MandatoryArguments = 1,
                   MaximumArguments = 2,
                   StrictChecking = XAPIStrictChecking.NONE)
   @XAPIStatic
   public static void export(RuntimeContextStack runtime, int argsPassed) {
       final int CLASS_ARGUMENT = 0;
       final int PROPERTY_ARGUMENT = 1;
       final int RETURN_ARGUMENT = 2;
       final int MIN_NUM_ARGS = 2;
       final int MAX_NUM_ARGS = 3;

       final NameString toString = new NameString("__toString");

       // Accepts 2 or 3 arguments, the third being the return flag.
       if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, MIN_NUM_ARGS, MAX_NUM_ARGS)) {
           return;
       }
       RuntimeInterpreter interpreter = runtime.getInterpreter();
       Classes classes = interpreter.getClasses();

       PHPClass reflectionPropertyClass = classes.getPHPClass(ReflectionProperty.PHP_CLASS_NAMESTRING);
       PHPValue reflectionPropertyObject = PHPObject.createObject(reflectionPropertyClass);
       // Running the registered constructor reuses its argument and existence checks, so a missing
       // class or property raises the same ReflectionException.
       reflectionPropertyClass.invokeConstructor(interpreter, reflectionPropertyObject,
                                                 new PHPValue[] { runtime.getStackArgument(CLASS_ARGUMENT),
                                                                 runtime.getStackArgument(PROPERTY_ARGUMENT) });

       PHPValue exportString = reflectionPropertyClass.getMethodWithoutChecks(toString).invoke(interpreter, reflectionPropertyObject);


       PHPValue returnArg;
       // The return flag is read only when all 3 arguments are passed. Otherwise it defaults to
       // false and the text is printed.
       if (argsPassed == MAX_NUM_ARGS) {
           returnArg = runtime.getStackArgument(RETURN_ARGUMENT);
       } else {
           returnArg = PHPBoolean.createBool(false);
       }
       if (returnArg.getBoolean()) {
           runtime.setStackReturnValue(exportString);
       } else {
           // A newline is added only when printing. A returned string keeps the __toString text
           // unchanged, which already ends in "\n".
           interpreter.getPrintStream().print(exportString.getJavaString() + "\n");
       }
   }

   /**
    * PHP signature: string getName ( void )
    * Returns the name of the reflected property.
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "getName",
                   visibility = XAPIVisibility.Public)
   public static void getName(RuntimeContextStack runtime, int argsPassed) {
       // Any argument is rejected with a parameter-count error and no return value.
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }
       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       ByteString propertyNameString = property.getName();
       PHPValue propertyName = PHPString.create(propertyNameString);
       runtime.setStackReturnValue(propertyName);
   }

   /**
    * PHP signature: bool isPublic ( void )
    * Checks whether the property is public.
    *
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "isPublic",
                   visibility = XAPIVisibility.Public)
   public static void isPublic(RuntimeContextStack runtime, int argsPassed) {
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }
       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       // Each visibility test is an exact match, so exactly one of isPublic, isPrivate and
       // isProtected is true for a given property.
       PHPValue isPublic = PHPBoolean.createBool((property.getVisibility() == Visibility.PUBLIC));
       runtime.setStackReturnValue(isPublic);
   }

   /**
    * PHP signature: bool isPrivate ( void )
    * Checks whether the property is private.
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "isPrivate",
                   visibility = XAPIVisibility.Public)
   public static void isPrivate(RuntimeContextStack runtime, int argsPassed) {
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }
       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       PHPValue isPrivate = PHPBoolean.createBool((property.getVisibility() == Visibility.PRIVATE));
       runtime.setStackReturnValue(isPrivate);
   }

   /**
    * PHP signature: bool isProtected ( void )
    * Checks whether the property is protected.
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "isProtected",
                   visibility = XAPIVisibility.Public)
   public static void isProtected(RuntimeContextStack runtime, int argsPassed) {
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }

       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       PHPValue isProtected = PHPBoolean.createBool((property.getVisibility() == Visibility.PROTECTED));
       runtime.setStackReturnValue(isProtected);
   }

   /**
    * PHP signature: bool isStatic ( void )
    * Checks whether the property is static.
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "isStatic",
                   visibility = XAPIVisibility.Public)
   public static void isStatic(RuntimeContextStack runtime, int argsPassed) {
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }

       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       PHPValue isStatic = PHPBoolean.createBool(property.isStatic());
       runtime.setStackReturnValue(isStatic);
   }
   /**
    * PHP signature: bool isDefault ( void )
    * Checks whether the property was declared at compile-time, or not. If the property was declared at compile-time, true is returned. If it was
    * created at run-time, false is returned.
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "isDefault",
                   visibility = XAPIVisibility.Public)
   public static void isDefault(RuntimeContextStack runtime, int argsPassed) {
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }

       // Only a non-static dynamic property reports false. A static property always reports true,
       // even if it is marked dynamic.
       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       // static properties and non-dynamic properties count as declared
       boolean isDefault = (property.isStatic() || !property.isDynamic());
       runtime.setStackReturnValue(PHPBoolean.createBool(isDefault));
   }

   /**
    * Get Modifier for ReflectionProperty
    * Bitmask will contain bits defining whether is property is static, public,
    * protected or private
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "getModifiers",
                   visibility = XAPIVisibility.Public)
   @XAPIForbidStaticCalls
   public static void getModifiers(RuntimeContextStack runtime, int argsPassed) {
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }

       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       // The bitmask comes entirely from the descriptor; no bits are added or removed here.
       int modifiers = property.getModifiersForReflection();

       runtime.setStackReturnValue(PHPInteger.createInt((modifiers)));
   }

   /**
    * Get the value of an instance property.
    * Can also be used with public static properties.
    *
    * PHP signature: mixed getValue ([ object $object ] )
    *
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "getValue",
                   visibility = XAPIVisibility.Public)
   @XAPIArguments(ArgumentNames = { "object" },
                   MandatoryArguments = 0,
                   MaximumArguments = 1,
                   StrictChecking = XAPIStrictChecking.NONE)
   public static void getValue(RuntimeContextStack runtime, int argsPassed) {
       RuntimeInterpreter interpreter = runtime.getInterpreter();
       // Both the reflected class and the property are read from the ReflectionData set at
       // construction.
       PHPClass declaringClass = getReflectedClass(runtime);
       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       PHPValue propertyValue;

       // checks the visibility of the property first
       if (property.getVisibility() != Visibility.PUBLIC) {
           // Visibility is checked before the argument count, so a non-public property always
           // raises this exception, even for static properties or bad arguments.
           ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Cannot access non-public member " + declaringClass.getName() + "::" +
                           property.getName().getJavaString(interpreter), 0);
           return;
       }

       // static property ?
       if (property.isStatic()) {
           // For a static property the object argument is ignored, so both getValue() and
           // getValue($obj) are accepted.
           propertyValue = declaringClass.getStaticPropertyValue(interpreter, property.getName(), false, false);
           // instance property - parse object argument
       } else if (BaseInternalLibrary.checkParameterCount(runtime, argsPassed, 1, 1)) {
           // single parameter, which must be the object instance
           PHPValue[] objectArgument = runtime.parseStackArguments(runtime.countStackArguments(), "o|z", false);
           // A null result means the argument did not match the parse spec. The method returns
           // without setting a value.
           if (objectArgument == null) {
               return;
           }

           // instance property for an object given, return its value
           propertyValue = ObjectFacade.getPropertyValue(interpreter, objectArgument[0], property.getName(), false, false, false);
       // instance property, wrong parameter count
       } else {
           // An instance property needs exactly one object argument. checkParameterCount has
           // already reported the mismatch, so the method returns without setting a value.
           return;
       }

       runtime.setStackReturnValue(propertyValue);
   }

   /**
    * PHP signature: void setValue ( object $object , mixed $value )
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "setValue",
                   visibility = XAPIVisibility.Public)
   @XAPIArguments(ArgumentNames = { "object", "value" },
                   MandatoryArguments = 2,
                   MaximumArguments = 2,
                   StrictChecking = XAPIStrictChecking.NONE)
   public static void setValue(RuntimeContextStack runtime, int argsPassed) {
       final int INSTANCE_ARG = 0;
       final int VALUE_ARG = 1;
       final int EXPECTED_NUM_ARGS = 2;
       RuntimeInterpreter interpreter = runtime.getInterpreter();
       PHPClass declaringClass = getReflectedClass(runtime);
       PHPPropertyDescriptor property = getReflectedProperty(runtime);
       PHPValue value;

       // checks the visibility of the property first
       if (property.getVisibility() != Visibility.PUBLIC) {
           // Non-public properties are refused before any argument is inspected.
           ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Cannot access non-public member " + declaringClass.getName() + "::" + property.getName().getJavaString(interpreter), 0);
           return;
       }

       if (property.isStatic()) {
           // setValue(mixed $value)
           if (argsPassed == 1) {
               // A static property accepts either setValue($value) or setValue($obj, $value). In
               // the two-argument form the object is ignored and only the second argument is
               // assigned.
               value = runtime.getStackArgument(0);
           } else if (BaseInternalLibrary.checkParameterCount(runtime, argsPassed, EXPECTED_NUM_ARGS, EXPECTED_NUM_ARGS)) {
                // setValue(object $object, mixed $value)
                value = runtime.getStackArgument(VALUE_ARG);
            } else {// param check was not correct
               return;
           }
           // check for access and assign static value
           declaringClass.assignStaticPropertyValue(interpreter, property.getName(), value);
       } else {// it is an instance property
           // ensure we got the right amount of parameters
           if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, EXPECTED_NUM_ARGS, EXPECTED_NUM_ARGS)) {
               // An instance property always needs both the object and the value.
               return;
           }

           // get the instance object
           PHPValue[] objectArgument = runtime.parseStackArguments(runtime.countStackArguments(), "o|z", false);
           if (objectArgument == null) {
               return;
           }

           // The value is taken from the parsed arguments, so it comes from the same parse that
           // checked the object.
           value = objectArgument[1];

           // check property access permission and assign it to the object instance
           ObjectFacade.assignPropertyValue(interpreter, objectArgument[0], property.getName(), value);
       }

   }

   /**
    * PHP signature: ReflectionClass getDeclaringClass ( void )
    * Get declaring class. Gets the class that declared the reflected property.
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "getDeclaringClass",
                   visibility = XAPIVisibility.Public)
   public static void getDeclaringClass(RuntimeContextStack runtime, int argsPassed) {
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }

       PHPPropertyDescriptor reflectedProperty = getReflectedProperty(runtime);
       // The class that declared the property is used, not the reflected class. For an inherited
       // property this gives the parent class.
       PHPClass declaringClass = reflectedProperty.getDeclaringPHPClass();
       // The lowercase name is passed, so the lookup inside createReflectionClassInstance does not
       // depend on how the name was written.
       PHPValue reflectionClass = ReflectionClass.createReflectionClassInstance(runtime, declaringClass.getName().lowerCase());

       runtime.setStackReturnValue(reflectionClass);
   }

   /**
    * PHP signature: string getDocComment ( void )
    * Gets doc comment. Gets the doc comment for the property.
    * @param runtime
    * @param argsPassed
    */
   @XAPIMethod(name = "getDocComment",
                   visibility = XAPIVisibility.Public)
   @XAPIForbidStaticCalls
   public static void getDocComment(RuntimeContextStack runtime, int argsPassed) {
       if (argsPassed > 0) {
           BaseInternalLibrary.wrongParameterCount(runtime);
           return;
       }
       PHPPropertyDescriptor reflectedProperty = getReflectedProperty(runtime);
       // The descriptor's doc comment value is returned directly, with no conversion here.
       runtime.setStackReturnValue(reflectedProperty.getDocComment());
   }

   /**
    * Get the PHPPropertyDescriptor for this ReflectionProperty instance
    * @param runtime
    * @return the reflected property descriptor
    */
   private static PHPPropertyDescriptor getReflectedProperty(RuntimeContextStack runtime) {
       // Requires ReflectionData to have been attached by __construct or
       // createReflectionPropertyInstance. The cast has no fallback if it is missing.
       PHPValue thisObject = runtime.getThisObject();
       ReflectionData reflectionData = (ReflectionData)ObjectFacade.getCustomData(thisObject);
       return reflectionData.getReflectedProperty();
   }

   /**
    * Gets PHPClass for this ReflectionProperty instance
    * @param runtime
    * @return the reflected class
    */
   private static PHPClass getReflectedClass(RuntimeContextStack runtime) {
       PHPValue thisObject = runtime.getThisObject();
       ReflectionData reflectionData = (ReflectionData)ObjectFacade.getCustomData(thisObject);
       return reflectionData.getReflectedClass();
   }

   /**
    * Writes a property to a string
    * @param runtime
    * @param property
    * @param indent
    */
   static String getPropertyAsString(RuntimeInterpreter runtime, PHPPropertyDescriptor property, String indent) {
       // Builds one line, for example "Property [ <default> public $foo ]\n", or "Property [
       // public static $count ]\n" for a static property.
       StringBuilder propString = new StringBuilder();
       propString.append(indent);
       propString.append("Property [ ");

       // The <dynamic>/<default> marker is written only for non-static properties; static ones get
       // the "static " keyword after the visibility instead.
       if (!property.isStatic()) {
           if (property.isDynamic()) {
               propString.append("<dynamic> ");
           } else {
               propString.append("<default> ");
           }
       }
       switch (property.getVisibility()) {
       case PUBLIC: propString.append("public "); break;
       case PRIVATE: propString.append("private "); break;
       case PROTECTED: propString.append("protected "); break;
       // Every visibility has a case above. Any other value adds no keyword and is only logged at
       // INFO when assertions are off.
       default:
           assert(false): "Unreachable code";
           if (LOGGER.isLoggable(SAPILevel.INFO)) {
               Object[] inserts = { property.getVisibility() };
               LOGGER.log(SAPILevel.INFO, "2514", inserts);
           }
           break;
       }
       if (property.isStatic()) {
           propString.append("static ");
       }
       propString.append("$");
       propString.append(property.getName().getJavaString(runtime));
       propString.append(" ]\n");

       return propString.toString();
   }
}
