/*
 * Picks the public constructor, method or field of a Java class that a call from PHP should use.
 * Each finder keeps the candidates whose parameter count fits, then tries stricter rules before
 * looser ones: exact class equality first, then assignability with primitive boxing through
 * isAssignable and getBoxedClass. For live arguments, a last pass asks the RuntimeContext whether
 * each PHP argument converts. When JavaReflectionUtils.getSignature yields a signature, the
 * argument-driven finders hand off to the WithSignature variants, which compare against that Class
 * array instead. Candidates sit in a HashMap, so among several matches at one stage the winner
 * follows hash iteration order, not declaration order.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for creation of objects and class inspection for symbol lookup within a Java object.
 */
public class JavaObjectUtils {

    /**
     * Private, so the class cannot be instantiated from outside; it is used only through its
     * static methods.
     */
    private JavaObjectUtils() {
    }

    /**
     * Returns boxed class if applicable
     * 
     * @param classToCheck
     */
    public static Class<?> getBoxedClass(Class<?> classToCheck) {
        // Maps each of the eight primitive types to its wrapper, e.g. int.class becomes
        // Integer.class. Any other class, including void.class and array types, is returned as
        // given, and so is null.
        if (classToCheck != null) {
            if (classToCheck == byte.class) {
                return Byte.class;
            } else if (classToCheck == int.class) {
                return Integer.class;
            } else if (classToCheck == boolean.class) {
                return Boolean.class;
            } else if (classToCheck == char.class) {
                return Character.class;
            } else if (classToCheck == float.class) {
                return Float.class;
            } else if (classToCheck == double.class) {
                return Double.class;
            } else if (classToCheck == long.class) {
                return Long.class;
            } else if (classToCheck == short.class) {
                return Short.class;
            }
        }
        return classToCheck;
    }
    
    

    /**
     * Returns true if object of the class fromClass can be pased into the arg of type toClass
     * 
     * @param toClass
     * @param fromClass
     */
    public static boolean isAssignable(Class<?> toClass, Class<?> fromClass) {
        // In the callers a null fromClass comes from a null argument (getArgumentClass returns
        // null for it), which fits any reference parameter but no primitive one.
        if (fromClass == null)
            return !(toClass.isPrimitive());
        // Boxing is checked in both directions. isAssignable(int.class, Integer.class) is true
        // because getBoxedClass(int.class) is Integer.class, and isAssignable(Integer.class,
        // int.class) is true the other way round. No widening is done, so isAssignable(long.class,
        // Integer.class) falls through to isAssignableFrom and is false.
        if (getBoxedClass(fromClass) == toClass || getBoxedClass(toClass) == fromClass)
            return true;
        // Covers subclass and interface relations, e.g. an Object parameter accepts String.
        return toClass.isAssignableFrom(fromClass);
    }

    /**
     * Get the java class of a PHP argument, if any
     * 
     * @param runtimeServices
     * @param argumentValue
     */
    public static Class<?> getArgumentClass(RuntimeServices runtimeServices, Object argumentValue) {
        VariableService variableService = runtimeServices.getVariableService();
        Class<?> argumentClass = null;
        // The PHP-side value is unwrapped through the VariableService before its runtime class is
        // taken. A null value, before or after unwrapping, gives null, which isAssignable treats
        // as a null argument and which never equals a parameter type in the exact-match passes.
        if (argumentValue != null) {
            argumentValue = variableService.unwrapValue(argumentValue, true);
            if (argumentValue != null) {
                argumentClass = argumentValue.getClass();
            }
        }
        return argumentClass;
    }

    /**
     * Returns java.lang.Reflect.Constructor for the mathcing signature, using predefined <i>signature</i>
     * 
     * @param runtimeServices
     * @param signature
     * @param classToSearch
     */
    public static Constructor findBestMatchingConstructorWithSignature(RuntimeServices runtimeServices,
            Class<?>[] signature, Class<?> classToSearch) {
        // Class.getConstructors returns only public constructors. Each is kept with its parameter
        // types only if its arity equals the signature length, so a zero-length signature selects
        // the no-argument constructor.
        Constructor[] classConstructors = classToSearch.getConstructors();
        Map<Constructor, Class<?>[]> constructors = new HashMap<Constructor, Class<?>[]>();

        // consider all public constructors with same number of args as signature
        // provided one
        for (Constructor currentConstructor : classConstructors) {
            int currentModifiers = currentConstructor.getModifiers();
            if ((currentModifiers & Modifier.PUBLIC) != 0) {
                Class<?>[] parameterTypes = currentConstructor.getParameterTypes();
                if (signature.length == parameterTypes.length) {
                    constructors.put(currentConstructor, parameterTypes);
                }
            }
        }

        /*
         * Case 1:
         * Signature matches exactly
         */
        for (Constructor currentConstructor : constructors.keySet()) {
            Class<?>[] parameterTypes = constructors.get(currentConstructor);

            boolean matchingParameters = true;
            // Case 1 compares classes by equality, so a signature entry Integer.class does not
            // match an int parameter here; it can match in Case 2 through boxing.
            for (int index = 0; index < signature.length; index++) {
                if (!(parameterTypes[index].equals(signature[index]))) {
                    matchingParameters = false;
                    break;
                }
            }
            if (matchingParameters) {
                return currentConstructor;
            }
        }

        /*
         * Case 2:
         * Signature matches by superclass hierarchy
         */
        for (Constructor currentConstructor : constructors.keySet()) {
            Class<?>[] parameterTypes = constructors.get(currentConstructor);

            boolean matchingParameters = true;
            for (int index = 0; index < signature.length; index++) {
                // Case 2 uses isAssignable, so a signature entry String.class matches an Object
                // parameter. If no candidate passes either case, null is returned.
                if (!(JavaObjectUtils.isAssignable(parameterTypes[index], signature[index]))) {
                    matchingParameters = false;
                    break;
                }
            }
            if (matchingParameters) {
                return currentConstructor;
            }
        }

        return null;
    }

    /**
     * Returns java.lang.Reflect.Constructor for the mathcing signature, if any
     * 
     * @param runtimeContext
     * @param classToSearch
     * @param includesClassName
     * @param argumentStartIndex
     */
    public static Constructor findBestMatchingConstructor(RuntimeContext runtimeContext, Class<?> classToSearch,
            boolean includesClassName, int argumentStartIndex) {
        Map<Constructor, Class<?>[]> constructors = new HashMap<Constructor, Class<?>[]>();
        Class<?>[] signature = JavaReflectionUtils.getSignature(runtimeContext, includesClassName);
        // The first argumentStartIndex arguments are not constructor arguments. For example, with
        // 3 arguments and argumentStartIndex 1, only two-parameter constructors are considered,
        // and parameter 0 is matched against argument 1.
        int argumentCount = runtimeContext.countArguments() - argumentStartIndex;
        RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();

        // An explicit signature, when getSignature yields one, replaces the argument-driven search
        // entirely.
        if (signature != null) {
            return findBestMatchingConstructorWithSignature(runtimeServices, signature, classToSearch);
        }

        /*
         * Get all public constructors with argumentCount arguments
         */
        Constructor[] classConstructors = classToSearch.getConstructors();

        // consider all public constructors with same number of args as PHP args
        for (Constructor currentConstructor : classConstructors) {
            int currentModifiers = currentConstructor.getModifiers();
            if ((currentModifiers & Modifier.PUBLIC) != 0) {
                Class<?>[] parameterTypes = currentConstructor.getParameterTypes();
                if (argumentCount == parameterTypes.length) {
                    constructors.put(currentConstructor, parameterTypes);
                }
            }
        }

        /*
         * Case 1:
         * Constructor has all the same java.lang.Class as the arguments
         */
        for (Map.Entry<Constructor, Class<?>[]> constructor : constructors.entrySet()) {
            Class<?>[] parameterTypes = constructor.getValue();
            boolean deliciousMatch = true;

            // Each candidate re-reads and re-unwraps the arguments. A null argument yields a null
            // class, so it can never produce a Case 1 match.
            for (int index = 0; index < parameterTypes.length; index++) {
                int argumentIndex = argumentStartIndex + index;
                Object currentValue = getJavaObjectFromArgument(runtimeContext, argumentIndex);
                Class<?> argumentClass = getArgumentClass(runtimeServices, currentValue);
                if (!parameterTypes[index].equals(argumentClass)) {
                    deliciousMatch = false;
                    break;
                }
            }

            if (deliciousMatch) {
                return constructor.getKey();
            }
        }

        Constructor bestMatchingConstructor = null;

        /*
         * Case 2:
         * Constructor parameters are assignable from the provided arguments by superclass hierarchy
         */
        for (Map.Entry<Constructor, Class<?>[]> constructor : constructors.entrySet()) {
            Class<?>[] parameterTypes = constructor.getValue();
            boolean tastyMatch = true;
            for (int index = 0; index < parameterTypes.length; index++) {
                int argumentIndex = argumentStartIndex + index;
                Object currentValue = getJavaObjectFromArgument(runtimeContext, argumentIndex);
                Class<?> argumentClass = getArgumentClass(runtimeServices, currentValue);
                // Here a null argument matches any non-primitive parameter, and boxed or subclass
                // argument classes are accepted.
                if (!(isAssignable(parameterTypes[index], argumentClass))) {
                    tastyMatch = false;
                    break;
                }
            }
            if (tastyMatch) {
                return constructor.getKey();
            }
        }

        int collisions = 0;

        /*
         * Case 3:
         * Check for potential type (not class) conversion
         */
        for (Map.Entry<Constructor, Class<?>[]> constructor : constructors.entrySet()) {
            Class<?>[] parameterTypes = constructor.getValue();
            boolean yuckyMatch = true;
            for (int index = 0; index < parameterTypes.length; index++) {
                int argumentIndex = argumentStartIndex + index;
                // Case 3 leaves the decision to RuntimeContext.isAssignable on the argument
                // itself, which can allow a conversion between types rather than only a relation
                // between Java classes.
                if (!(runtimeContext.isAssignable(argumentIndex, parameterTypes[index]))) {
                    yuckyMatch = false;
                    break;
                }
            }

            if (yuckyMatch) {
                return constructor.getKey();
            }

            // Each candidate that fails Case 3 is counted, and the first one iterated is kept as
            // the fallback. So whenever at least one constructor has the right arity, one is
            // returned even though none of its checks passed.
            if (bestMatchingConstructor == null) {
                bestMatchingConstructor = constructor.getKey();
            }
            collisions++;
        }

        // Null only when no public constructor has the required arity.
        if (bestMatchingConstructor == null) {
            return null;
        }

        // A notice naming the class is raised only when two or more candidates failed all three
        // cases. With a single candidate, the fallback is returned without a notice.
        if (collisions > 1) {
            runtimeServices.raiseError(XAPIErrorType.Notice, null, "Java.NoSignatureOnAmbiguousConstructor",
                    new Object[] { classToSearch.getName() });
        }

        return bestMatchingConstructor;
    }

    /**
     * Returns java.lang.Reflect.Method for a method on a class which matches signature.
     * 
     * @param classToSearch
     * @param signature
     * @param methodName 
     */
    public static Method findBestMatchingMethodWithSignature(Class<?> classToSearch, Class<?>[] signature, String methodName) {
        Map<Method, Class<?>[]> methods = new HashMap<Method, Class<?>[]>();
        // getMethods returns the public methods of the class including inherited ones, static and
        // instance alike. Only the arity filter is applied while collecting; the name is checked
        // inside each case.
        Method[] classMethods = classToSearch.getMethods();
        
        // Filter applicable methods on arguments, and accept both static or non static
        for (Method currentMethod : classMethods) {
            int currentModifiers = currentMethod.getModifiers();
            if ((currentModifiers & Modifier.PUBLIC) != 0) {
                Class<?>[] parameterTypes = currentMethod.getParameterTypes();
                if (signature.length == parameterTypes.length) {
                	methods.put(currentMethod, parameterTypes);                	
                }
            }
        }

        /* 
         * Case 1:
         * 
         * Method has all the same java.lang.Class as the arguments
         */
        for (Method currentMethod : methods.keySet()) {
        	Class<?>[] parameterTypes = methods.get(currentMethod);
        	
        	// The name comparison ignores case, so "getvalue" finds getValue, and overloads whose
        	// names differ only in case can both qualify.
        	if (currentMethod.getName().equalsIgnoreCase(methodName)) {
            boolean matchingParameters = true;
            for (int index = 0; index < signature.length; index++) {
                if (!(parameterTypes[index].equals(signature[index]))) {
                    matchingParameters = false;
                    break;
                }
            }
            if (matchingParameters) {
                return currentMethod;
            }     
        	}
        }
        
        /* 
         * Case 2:
         * Signature matches by super class hierachy
         */
        for (Method currentMethod : methods.keySet()) {
        	Class<?>[] parameterTypes = methods.get(currentMethod);
        	
        	if (currentMethod.getName().equalsIgnoreCase(methodName)) {
            boolean matchingParameters = true;
            for (int index = 0; index < signature.length; index++) {
                // Same boxing and supertype rule as the constructor search; null when no method of
                // that name and arity passes.
                if (!(JavaObjectUtils.isAssignable(parameterTypes[index], signature[index]))) {
                    matchingParameters = false;
                    break;
                }
            }
            if (matchingParameters) {
                return currentMethod;
            }
        	}
        }

        return null;
    }

    /**
     * Returns java.lang.Reflect.Method for a method on a class
     * 
     * @param classToSearch
     * @param methodName
     * @param runtimeContext
     * @param argumentStartIndex
     */
    public static Method findBestMatchingMethod(Class<?> classToSearch, String methodName, RuntimeContext runtimeContext,
            int argumentStartIndex) {
        // getSignature is called with false here, whereas the constructor search passes its
        // includesClassName flag through.
        Class<?>[] signature = JavaReflectionUtils.getSignature(runtimeContext, false);
        Map<Method, Class<?>[]> methods = new HashMap<Method, Class<?>[]>();
        int argumentCount = runtimeContext.countArguments() - argumentStartIndex;
        RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();

        if (signature != null) {
            return findBestMatchingMethodWithSignature(classToSearch, signature, methodName);
        }

        Method[] classMethods = classToSearch.getMethods();

        /* 
         * Consider all public methods with the same number of arguments as PHP
         */
        for (Method currentMethod : classMethods) {
            int currentModifiers = currentMethod.getModifiers();
            // Unlike the signature variant, the name filter is applied while collecting, so every
            // later case sees only same-named methods of the right arity.
            if ((currentModifiers & Modifier.PUBLIC) != 0 && currentMethod.getName().equalsIgnoreCase(methodName)) {
                Class<?>[] parameterTypes = currentMethod.getParameterTypes();
                if (argumentCount == parameterTypes.length) {
                    methods.put(currentMethod, parameterTypes);
                }
            }
        }

        /* 
         * Case 1:
         * 
         * Method has all the same java.lang.Class as the arguments
         */
        for (Method currentMethod : methods.keySet()) {
            Class<?>[] parameterTypes = methods.get(currentMethod);
            boolean deliciousMatch = true;
            for (int index = 0; index < parameterTypes.length; index++) {
                int argumentIndex = argumentStartIndex + index;
                Object currentValue = getJavaObjectFromArgument(runtimeContext, argumentIndex);
                Class<?> argumentClass = getArgumentClass(runtimeServices, currentValue);
                if (!parameterTypes[index].equals(argumentClass)) {
                    deliciousMatch = false;
                    break;
                }
            }
            if (deliciousMatch) {
                return currentMethod;
            }
        }

        Method bestMatchingMethod = null;


        /* 
         * Case 2:
         * Signature matches by super class hierachy
         */
        for (Method currentMethod : methods.keySet()) {
            Class<?>[] parameterTypes = methods.get(currentMethod);
            boolean tastyMatch = true;
            for (int index = 0; index < parameterTypes.length; index++) {
                int argumentIndex = argumentStartIndex + index;
                Object currentValue = getJavaObjectFromArgument(runtimeContext, argumentIndex);
                Class<?> argumentClass = getArgumentClass(runtimeServices, currentValue);
                if (!(JavaObjectUtils.isAssignable(parameterTypes[index], argumentClass))) {
                    tastyMatch = false;
                    break;
                }
            }
            if (tastyMatch) {
                return currentMethod;
            }
        }
        int collisions = 0;

        /*
         * Case 3:
         * Check for potential type conversion
         */
        for (Method currentMethod : methods.keySet()) {
            Class<?>[] parameterTypes = methods.get(currentMethod);
            boolean yuckyMatch = true;
            for (int index = 0; index < parameterTypes.length; index++) {
                int argumentIndex = argumentStartIndex + index;
                // Same runtime conversion check as Case 3 of the constructor search.
                if (!(runtimeContext.isAssignable(argumentIndex, parameterTypes[index]))) {
                    yuckyMatch = false;
                    break;
                }
            }
            if (yuckyMatch) {
                return currentMethod;
            }
            // As with constructors, the first candidate that fails is kept as the fallback.
            if (bestMatchingMethod == null) {
                bestMatchingMethod = currentMethod;
            }
            collisions++;
        }

        if (bestMatchingMethod == null) {
            return null;
        }

        // For methods the notice is raised as soon as any candidate failed all cases, so even a
        // single fallback candidate produces it. The notice names the method, not the class.
        if (collisions > 0) {
            runtimeServices.raiseError(XAPIErrorType.Notice, null, "Java.NoSignatureOnAmbiguousMethod",
                    new Object[] { methodName });
        }

        return bestMatchingMethod;
    }

    /**
     * Returns the raw argument; getArgumentClass unwraps it afterwards.
     */
    private static Object getJavaObjectFromArgument(RuntimeContext runtimeContext, int argumentIndex) {
        return runtimeContext.getArgument(argumentIndex);
    }

    /**
     * Returns java.lang.Reflect.Field for a public field on a class which case insensitive matches fieldName
     *
     * @param classToSearch
     * @param fieldName
     */
    public static Field findMatchingField(Class<?> classToSearch, String fieldName) {
        // getFields lists public fields including inherited ones. The first whose name equals
        // fieldName ignoring case is returned, in the array's order, or null when none does.
        Field[] fields = classToSearch.getFields();
        for (Field currentField : fields) {
            if (((currentField.getModifiers() & Modifier.PUBLIC) != 0) && currentField.getName().equalsIgnoreCase(fieldName)) {
                return currentField;
            }
        }
        return null;
    }

}
