package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * ArgumentParser provides functionality needed to parse
 * arguments to native functions.
 * 
 * Each argument is represented by a single specifier.
 * Each of these specifiers and its meanings can be
 * found under its corresponding variable declaration, below.
 * 
 * The "varargs" modifiers can be used to specify a
 * variable number of arguments.
 * 
 * The "optional" modifier can be used to separate
 * mandatory arguments from optional arguments. Arguments
 * after the "optional" modifier are optional. Arguments before
 * the "optional" modifier will be mandatory.
 * 
 * Valid specifiers:
 * 
 * 'l' : required integer
 * 'L' : required integer
 * 'd' : required double
 * 's' : required string
 * 'b' : required boolean
 * 'r' : required resource
 * 'a' : required array
 *     - will not accept objects
 * 'A' : required array
 *     - will also accept objects
 * 
 * 'h' : required hashtable
 *     - will not accept objects
 * 'H' : required hashtable
 *     - will also accept objects
 * 
 * 'f' : required function
 *     - produces a PHPCallback
 * 
 * 'z' : required "mixed" type
 *     - any value is passed through unchanged
 * 'Z' : required "mixed" type
 * 
 * 'o' : required object
 * 'O' : required object of class given by PHPClass in the class array
 *         (or any object if that entry is null)
 * 'C' : required class name of a class given by PHPClass in the class array
 *         (or any defined class if that entry is null)
 * 
 * '|' : optional - following arguments are optional
 * 
 * '*' : 0 - n arguments (vararg, type 'z')
 * '+' : 1 - n arguments (vararg, type 'z')
 * '/' : separate modifier. If the value of the preceding argument
 *         is not writable, the result argument is given a writable
 *         copy of it, held by a reference.
 * '!' : null indicator. (Changes a mandatory argument from indicating
 *         that null should be rejected to accepting null. After a null argument,
 *         PHPNull.NULL will be used for the result.
 * 
 * Variable arguments always have type z.
 * 
 * See parseArguments() for parsing options.  
 */
public class ArgumentParser {

       private final static String DEFAULT_DESCRIPTION = "";

       // character to specify integer types
       protected final static char INTEGER_SPECIFIER = 'l';
       // character to specify integer types (long)
       protected final static char LONG_SPECIFIER = 'L';
       // character to specify double types
       protected final static char DOUBLE_SPECIFIER = 'd';
       // character to specify string types
       protected final static char STRING_SPECIFIER = 's';
       // character to specify boolean types
       protected final static char BOOLEAN_SPECIFIER = 'b';
       // character to specify resource types
       protected final static char RESOURCE_SPECIFIER = 'r';
       // character to specify array types
       protected final static char ARRAY_LOWER_SPECIFIER = 'a';
       protected final static char ARRAY_UPPER_SPECIFIER = 'A';
       // character to specify hashtable types
       protected final static char HASHTABLE_LOWER_SPECIFIER = 'h';
       protected final static char HASHTABLE_UPPER_SPECIFIER = 'H';
       // character to specify function (callback) types
       protected final static char FUNCTION_SPECIFIER = 'f';
       // character to specify PHPValue types
       protected final static char MIXED_LOWER_SPECIFIER = 'z';
       protected final static char MIXED_UPPER_SPECIFIER = 'Z';
       // character to specify object types
       protected final static char OBJECT_LOWER_SPECIFIER = 'o';
       protected final static char OBJECT_UPPER_SPECIFIER = 'O';
       protected final static char CLASS_UPPER_SPECIFIER = 'C';
       
       // Logging
       private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

       /**
        * Private constructor, as this class is meant to be used via its
        * static methods.
        */
       private ArgumentParser(){
       }


       /**
        * Retrieves an unformatted message based on the provided message ID
        *
        * @param runtimeInterpreter		The runtime interpreter
        * @param bundle					The resource bundle from which to retrieve the message
        * @param messageID				The ID for the message.  Will be used directly as the resource name in the resource bundle
        * @return The unformatted message
        *
        */
       public static String getMessageFromBundle(RuntimeInterpreter runtimeInterpreter, ResourceBundle bundle, String messageID) {
               return runtimeInterpreter.getErrorHandler().getUnformattedMsg(bundle, messageID);
       }

       /**
        * Raise an error because a bad type specifier was used.
        * 
        * The active class and function are used to substitute
        * the class/method parameters in the error message.
        * 
        * This should only occur in the case of a developer making a mistake
        * in a specifier string.
        *
        * @param runtimeInterpreter
        */
       public static void badTypeSpecifier(RuntimeInterpreter runtimeInterpreter) {
               String functionName = runtimeInterpreter.getActiveFunction();
               String[] activeClass = runtimeInterpreter.getActiveClass();

               // The message inserts are the two active-class parts followed by the active
               // function name.
               Object inserts[] = {activeClass[0], activeClass[1], functionName};

               PHPErrorHandler errorHandler = runtimeInterpreter.getErrorHandler();
               errorHandler.raiseError(ErrorType.E_WARNING, null, "Argument.BadTypeSpecifier", inserts, null, 0);
       }

       /**
        * Builds the argument-count error. The "exactly", "at least" or "at most" wording is chosen
        * from the three counts, and the singular or plural noun from the bound that was missed.
        */
       public static void incorrectArguments(RuntimeInterpreter runtimeInterpreter, int numArguments, int minArguments, int maxArguments) {
    	   String[] activeClass = runtimeInterpreter.getActiveClass();
           String argumentDescription = DEFAULT_DESCRIPTION;	// description of the required number of arguments: "at least 10", "exactly 1" etc
           String parameters; 									// parameter or parameters, depending on how many must be passed
           // Equal bounds always give the "exactly" wording, whichever side was missed. Otherwise
           // the missed bound is named. For min 1, max 2 and 3 arguments the text is "at most 2".
           String functionName = runtimeInterpreter.getActiveFunction();
           // Get the description of the required number of arguments
           if (minArguments == maxArguments) {
               // Case:  "exactly 1"
               argumentDescription = getMessageFromBundle(runtimeInterpreter, null, "Argument.Exactly") + " " + Integer.toString(maxArguments);
           } else if (numArguments < minArguments) {
               // Case:  "at least 10"
               argumentDescription = getMessageFromBundle(runtimeInterpreter, null, "Argument.AtLeast") + " " + Integer.toString(minArguments);
           } else {
               // case: "at most 2"
               assert(numArguments > maxArguments);
               argumentDescription = getMessageFromBundle(runtimeInterpreter, null, "Argument.AtMost") + " " + Integer.toString(maxArguments);
           }

           // Get the number of parameters (plural or singular)
           if ((numArguments < minArguments ? minArguments : maxArguments) == 1) {
               parameters = getMessageFromBundle(runtimeInterpreter, null, "Argument.SingleParameter");
           } else {
               parameters = getMessageFromBundle(runtimeInterpreter, null, "Argument.PluralParameters");
           }

           Object[] insert = new Object[6];

           insert[0] = activeClass[0];
           insert[1] = activeClass[1];
           insert[2] = functionName;
           insert[3] = argumentDescription;
           insert[4] = parameters;
           // The actual count supplied goes last, after the description and the noun.
           insert[5] = new Integer(numArguments);

           PHPErrorHandler errorHandler = runtimeInterpreter.getErrorHandler();
           errorHandler.raiseError(ErrorType.E_WARNING, null, "Argument.IncorrectArguments", insert, null, 0);

       }
       
    /**
     * Private method for argument parsing. Attempt to parse a single
     * argument, returning false on failure. On failure this method may
     * write its own errors, so callers must not write errors in addition
     * to those written by this method.
     *
     * @param context
     * @param returnValues
     * @param currentType
     * @param internalClass
     * @param index
     * @param allowNull
     * @param quiet
     * @param specifiers The list of parsed specifiers to extend
     * @return true if success, false on failure.
     * 
     */
    private static boolean parseArgument (RuntimeContextStack context, 
                                          ArrayList<Object> returnValues,
                                          char currentType,
                                          PHPClass internalClass,
                                          int index,
                                          boolean allowNull,
                                          boolean quiet,
                                          ArrayList<String> specifiers) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        // The specifier is recorded before dispatch and before success is known. A failed parse
        // leaves an extra entry, which is harmless only because every failure discards the whole
        // result.
        specifiers.add(String.valueOf(currentType));
        
        switch (currentType) {
            // 'L' is handled the same as 'l', and 'Z' the same as 'z'. 'h' and 'H' map to the same
            // array parsing as 'a' and 'A'.
            case LONG_SPECIFIER:
            case INTEGER_SPECIFIER: {
                return parseIntegerArgument(context, returnValues, index, quiet);
            }
            case DOUBLE_SPECIFIER: {
                return parseDoubleArgument(context, returnValues, index, quiet);
            }
            case STRING_SPECIFIER: {
                return parseStringArgument(context, returnValues, index, allowNull, quiet);
            }
            case BOOLEAN_SPECIFIER: {
                return parseBooleanArgument(context, returnValues, index, quiet);
            }
            case RESOURCE_SPECIFIER: {
                return parseResourceArgument(context, returnValues, index, allowNull, quiet);
            }
            case ARRAY_LOWER_SPECIFIER: {
                return parseArrayArgument(context, returnValues, index, allowNull, false, quiet);
            }
            case ARRAY_UPPER_SPECIFIER: {
                return parseArrayArgument(context, returnValues, index, allowNull, true, quiet);
            }
            case HASHTABLE_LOWER_SPECIFIER: {
                return parseArrayArgument(context, returnValues, index, allowNull, false, quiet);
            }
            case HASHTABLE_UPPER_SPECIFIER: {
                return parseArrayArgument(context, returnValues, index, allowNull, true, quiet);
            }
            case FUNCTION_SPECIFIER: {
                return parseFunctionArgument(context, returnValues, index, allowNull, quiet);
            }
            case MIXED_LOWER_SPECIFIER:
            case MIXED_UPPER_SPECIFIER: {
                return parseMixedArgument(context, returnValues, index, quiet);
            }
            case OBJECT_LOWER_SPECIFIER: {
                return parseObjectArgument(context, returnValues, index, allowNull, quiet);
            }
            case OBJECT_UPPER_SPECIFIER: {
                return parseObjectArgumentExtended(context, internalClass, returnValues, index, allowNull, quiet);
            }
            case CLASS_UPPER_SPECIFIER: {
                return parseClassArgumentExtended(context, internalClass, returnValues, index, allowNull, quiet);
            } 
            // When called from parseArgsToObjects this branch is not reached, because
            // countArguments has already rejected unknown characters.
            default: {
                if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                    Object[] parms = new Object[1];
                    parms[0] = currentType;
                    LOGGER.log(SAPILevel.DEBUG, "501", parms);
                }
                String typename = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Unknown");
                if (!quiet)
                    argumentTypeIncorrect(context, index, typename);
                return false;
            }
        }
    
    }

    /**
     * Private method for parsing integer arguments. Will deposit a PHPInteger
     * into returnValues from the argument provided in context,
     * at the given index.
     * 
     * @param context The context containing the stack 
     * @param returnValues The list of arguments to build
     * @param index The index of the current argument
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    private static boolean parseIntegerArgument(RuntimeContextStack context, 
                                                ArrayList<Object> returnValues,
                                                int index,
                                                boolean quiet) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        PHPValue.Types valueType = context.getStackArgumentType(index);
        String typename;
        
        if (valueType == PHPValue.Types.PHPTYPE_STRING) {
            
            PHPValue stringValue = context.getStackArgument(index);
            // The partial test accepts a string with a numeric prefix, such as "12abc". The full
            // test accepts only a string that is numeric as a whole. A string with no numeric
            // prefix falls through to the type error.
            PHPValue.Types typePartial = stringValue.getNumericType(true);
            PHPValue.Types typeFull = stringValue.getNumericType(false);
            if ((typePartial == PHPValue.Types.PHPTYPE_INT) || (typePartial == PHPValue.Types.PHPTYPE_DOUBLE)) {
                // A string with a numeric prefix but trailing text raises the not-well-formed
                // error as E_NOTICE and is still accepted. This is raised even when quiet is set.
                if ((typeFull != PHPValue.Types.PHPTYPE_INT) && (typeFull != PHPValue.Types.PHPTYPE_DOUBLE)) {
                    /*
                     * not well-formed
                     */
                    RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
                    runtime.raiseExecError(ErrorType.E_NOTICE, null, "Argument.NotWellFormed", null);
                }
                /*
                 * Convert the number(truncating trailing non-numerics),
                 * and add it.
                 */
                long numberValue = stringValue.coaxNumber(runtimeInterpreter, true).getInt();
                                       
                // A numeric string always yields a new PHPInteger.
                returnValues.add(PHPInteger.createInt(numberValue));
                
                return true;
            }
        } else if (valueType == PHPValue.Types.PHPTYPE_INT) {
            // An integer argument is passed on as the same stack value, without copying.
            returnValues.add(context.getStackArgument(index));
            return true;
        } else if ((valueType == PHPValue.Types.PHPTYPE_NULL) || (valueType == PHPValue.Types.PHPTYPE_DOUBLE) || (valueType == PHPValue.Types.PHPTYPE_BOOLEAN)) {
            // null, double and boolean are converted through getInt. '!' has no effect on 'l', so
            // null is never passed through as null.
            long numericValue = context.getStackArgument(index).getInt();
            returnValues.add(PHPInteger.createInt(numericValue));
            return true;
        }

        // No conversion to an integer is possible
        typename = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Long");

        // Arrays, objects, resources and strings with no numeric prefix end here.
        if (!quiet)
            argumentTypeIncorrect(context, index, typename); 

        return false;
    }

    /**
     * Private method for parsing double arguments. Will deposit a PHPDouble
     * into returnValues from the argument provided in context,
     * at the given index.
     * 
     * @param context The context containing the stack 
     * @param returnValues The list of arguments to build
     * @param index The index of the current argument
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    private static boolean parseDoubleArgument(RuntimeContextStack context,
                                               ArrayList<Object> returnValues, 
                                               int index,
                                               boolean quiet) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();
        
        PHPValue.Types valueType = context.getStackArgumentType(index);
        String typename;

        if (valueType == PHPValue.Types.PHPTYPE_STRING) {

            PHPValue stringValue = context.getStackArgument(index);
            PHPValue.Types typePartial = stringValue.getNumericType(true);
            PHPValue.Types typeFull = stringValue.getNumericType(false);
            if ((typePartial == PHPValue.Types.PHPTYPE_INT) || (typePartial == PHPValue.Types.PHPTYPE_DOUBLE)) {
                // The same partial and full numeric test as in parseIntegerArgument. A string with
                // trailing text raises the notice even when quiet is set, and is then accepted.
                if ((typeFull != PHPValue.Types.PHPTYPE_INT) && (typeFull != PHPValue.Types.PHPTYPE_DOUBLE)) {
                    /*
                     * not well-formed
                     */
                    RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
                    runtime.raiseExecError(ErrorType.E_NOTICE, null, "Argument.NotWellFormed", null);
                }
                /*
                 * Convert the number(truncating trailing non-numerics),
                 * and add it.
                 */
                double numberValue = stringValue.coaxNumber(runtimeInterpreter, true).getDouble();
                                       
                returnValues.add(PHPDouble.createDouble(numberValue));
                
                return true;
            }
        } else if (valueType == PHPValue.Types.PHPTYPE_DOUBLE) {
            // A double argument is passed on as the same stack value.
            returnValues.add(context.getStackArgument(index));
            return true;
        } else if ((valueType == PHPValue.Types.PHPTYPE_NULL) || (valueType == PHPValue.Types.PHPTYPE_INT) || (valueType == PHPValue.Types.PHPTYPE_BOOLEAN)) {
        
            PHPDouble numericValue = context.getStackArgument(index).toDouble();

            returnValues.add(numericValue);

            return true;
        }

        // No conversion to a double is possible
        typename = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Double");
    
        if (!quiet)
            argumentTypeIncorrect(context, index, typename);

        return false;
    }

    /**
     * Parses a single string argument, returning false on failure.
     * On failure this method may write its own errors, so callers must
     * not write errors in addition to those written by this method.
     *
     * @param context
     * @param returnValues
     * @param index
     * @param allowNull
     * @param quiet
     * @return true if success, false on failure.
     * 
     */
    public static boolean parseStringArgument(RuntimeContextStack context, 
                                                       ArrayList<Object> returnValues,
                                                       int index,
                                                       boolean allowNull,
                                                       boolean quiet) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        PHPValue.Types valueType = context.getStackArgumentType(index);
        String typename;

        // Without allowNull, null is not rejected. It falls through and is converted by
        // getPHPString below.
        if (allowNull && valueType == PHPValue.Types.PHPTYPE_NULL) {
            returnValues.add(PHPNull.NULL);
            return true;
        }

        // Check for object convert
        if (valueType == PHPValue.Types.PHPTYPE_OBJECT) {
            // castObject returns the same object when it cannot produce a string. The identity
            // check below detects that case, and the object is then rejected.
            PHPValue strValue = ObjectFacade.castObject(context.getStackArgument(index), PHPValue.Types.PHPTYPE_STRING);
            if (strValue != context.getStackArgument(index)) {
                returnValues.add(strValue);
                return true;
            }
        }
        // PHPTYPE_OBJECT is still listed here for objects whose cast failed. Successful casts have
        // already returned.
        if ((valueType == PHPValue.Types.PHPTYPE_ARRAY) || (valueType == PHPValue.Types.PHPTYPE_RESOURCE) || (valueType == PHPValue.Types.PHPTYPE_OBJECT)) {
            // No conversion to a string is possible
            typename = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.String");
        
            if (!quiet)
                argumentTypeIncorrect(context, index, typename);

            return false;
        }

        // A string argument is passed on as the same stack value. Other scalars are converted.
        if (valueType == PHPValue.Types.PHPTYPE_STRING) {
            returnValues.add(context.getStackArgument(index));
        } else {
            // Cast to PHPString from lots of types
            PHPString stringValue = context.getStackArgument(index).getPHPString();

            returnValues.add(stringValue);
        }

        return true;
    }

    /**
     * Parses boolean arguments. Will deposit a boolean
     * directly into returnValues from the argument provided in context,
     * at the given index.
     * 
     * All types except array, resource and object are acceptable
     * 
     * @param context The context containing the stack 
     * @param returnValues The list of arguments to build
     * @param index The index of the current argument
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    public static boolean parseBooleanArgument(RuntimeContextStack context, 
            ArrayList<Object> returnValues,
            int index,
            boolean quiet) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        PHPValue.Types valueType = context.getStackArgumentType(index);
        String typename;

        // Null is not rejected either. It is converted through getBoolean, since 'b' has no
        // allowNull.
        if ((valueType == PHPValue.Types.PHPTYPE_ARRAY) || (valueType == PHPValue.Types.PHPTYPE_RESOURCE) || (valueType == PHPValue.Types.PHPTYPE_OBJECT)) {

            // No conversion to a boolean is possible
            typename = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Boolean");

            if (!quiet)
                argumentTypeIncorrect(context, index, typename);

            return false;
        }

        // A boolean argument is passed on as the same stack value. Other accepted types yield a
        // fresh PHPBoolean.
        if (valueType == PHPValue.Types.PHPTYPE_BOOLEAN) {
        	returnValues.add(context.getStackArgument(index));
        } else {
        	PHPValue value = context.getStackArgument(index);
        	PHPBoolean newValue;

        	newValue = PHPBoolean.createBool(value.getBoolean());

        	returnValues.add(newValue);
        }

        return true;
    }

    /**
     * Parses resource arguments. Will deposit a resource
     * directly into returnValues from the argument provided in context,
     * at the given index.
     * 
     * @param context The context containing the stack 
     * @param returnValues The list of arguments to build
     * @param index The index of the current argument
     * @param allowNull true if a null argument should be treated as null and not
     * 			a resource
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    public static boolean parseResourceArgument(RuntimeContextStack context, 
            ArrayList<Object> returnValues,
            int index,
            boolean allowNull,
            boolean quiet) {
    	RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

    	PHPValue.Types valueType = context.getStackArgumentType(index);
    	String typename;

    	// Only a real resource, or null when '!' follows, is accepted. No conversion is tried.
    	if ((valueType == PHPValue.Types.PHPTYPE_NULL) && (allowNull)) {
    		returnValues.add(PHPNull.NULL);

    		return true;
    	}

    	if (valueType == PHPValue.Types.PHPTYPE_RESOURCE) {
    		returnValues.add(context.getStackArgument(index));
    	} else {
    		// Only resources are accepted
    		typename = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Resource");

    		if (!quiet)
    			argumentTypeIncorrect(context, index, typename);

    		return false;
    	}

    	return true;
    }

    /**
     * Parses array arguments. Will deposit an array
     * directly into returnValues from the argument provided in context,
     * at the given index.
     * 
     * @param context The context containing the stack 
     * @param returnValues The list of arguments to build
     * @param index The index of the current argument
     * @param allowNull true if a null argument should be treated as null and not
     * 			an array
     * @param allowObject true if an argument of type object should be accepted.
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    public static boolean parseArrayArgument(RuntimeContextStack context, 
            ArrayList<Object> returnValues,
            int index,
            boolean allowNull,
            boolean allowObject,
            boolean quiet) {
    
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        PHPValue.Types valueType = context.getStackArgumentType(index);
        String typename;

        if ((valueType == PHPValue.Types.PHPTYPE_NULL) && (allowNull)) {
        	returnValues.add(PHPNull.NULL);

        	return true;
        }

        // Objects pass only for the upper-case forms, 'A' and 'H'. The value is passed on without
        // conversion.
        if ((valueType == PHPValue.Types.PHPTYPE_ARRAY) || ((allowObject) && (valueType == PHPValue.Types.PHPTYPE_OBJECT))) {
        	returnValues.add(context.getStackArgument(index));
        } else {
        	// Only arrays (and objects, if allowed) are accepted
        	typename = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Array");

        	if (!quiet)
        		argumentTypeIncorrect(context, index, typename);

        	return false;
        }

        return true;
    }

    /**
     * Parses "Mixed" type arguments. This will deposit
     * whatever value is provided (data, reference, callback, etc) directly 
     * into returnValues from the argument provided in context,
     * at the given index.
     * 
     * @param context The context containing the stack 
     * @param returnValues The array of arguments to build
     * @param index The index of the current argument
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    public static boolean parseMixedArgument(RuntimeContextStack context, 
            ArrayList<Object> returnValues,
            int index,
            boolean quiet) {
            
            // A mixed argument never fails and never raises an error, so quiet has no effect here.
            returnValues.add(context.getStackArgument(index));
            return true;
    }

    /**
     * A callback array holds exactly two entries, the class or object and the method name.
     */
    private static final int EXPECTED_ARRAY_ARGUMENTS = 2;

    /**
     * Parses callback arguments. Will deposit a 
     * <tt>PHPCallback</tt> object
     * directly into returnValues from the argument provided in context,
     * at the given index.
     * 
     * @param context The context containing the stack 
     * @param returnValues The array of arguments to build
     * @param index The index of the current argument
     * @param allowNull true if the callback argument can be null
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    public static boolean parseFunctionArgument(RuntimeContextStack context, 
                                                ArrayList<Object> returnValues,
                                                int index,
                                                boolean allowNull,
                                                boolean quiet) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        PHPValue.Types valueType = context.getStackArgumentType(index);

        // Null is accepted only with '!'. Otherwise null fails the array-or-string check below.
        if ((valueType == PHPValue.Types.PHPTYPE_NULL) && (allowNull)) {
            returnValues.add(PHPNull.NULL);

            return true;
        }

        String functionName = runtimeInterpreter.getActiveFunction();
        String[] activeClass = runtimeInterpreter.getActiveClass();
        PHPErrorHandler errorHandler = runtimeInterpreter.getErrorHandler();
        if ((valueType != PHPValue.Types.PHPTYPE_ARRAY) && (valueType != PHPValue.Types.PHPTYPE_STRING)) {
            Object[] inserts;
            inserts = new Object[4];
            inserts[0] = activeClass[0];
            inserts[1] = activeClass[1];
            inserts[2] = functionName;
            inserts[3] = index + 1;
            if (!quiet)
                errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackNotArrayOrString", inserts, null, 0);
            return false;
        }

        PHPValue value = context.getStackArgument(index);
        // The count check runs first, so an array with two entries under keys other than 0 and 1
        // reaches the null checks below. It then reports the class entry as incorrect.
        if (valueType == PHPValue.Types.PHPTYPE_ARRAY) {
            // Check that the arrays length is 2.
            if (value.castToArray().count() != EXPECTED_ARRAY_ARGUMENTS) {
                Object[] inserts;
                inserts = new Object[4];
                inserts[0] = activeClass[0];
                inserts[1] = activeClass[1];
                inserts[2] = functionName;
                inserts[3] = index + 1;
                if (!quiet)
                    errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackArrayIncorrect", inserts, null, 0);
                return false;
            }

            PHPArray arrayValue = value.castToArray();

            // Entries are read by integer keys 0 and 1, not by position.
            PHPValue classOrObject = arrayValue.get((long) 0, false, false);
            PHPValue methodName = arrayValue.get((long) 1, false, false);

            if ((classOrObject == null) || (methodName == null)) {
                Object[] inserts;
                inserts = new Object[4];
                inserts[0] = activeClass[0];
                inserts[1] = activeClass[1];
                inserts[2] = functionName;
                inserts[3] = index + 1;
                if (classOrObject == null) {
                    if (!quiet)
                        errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackClassIncorrect", inserts, null, 0);
                } else {
                    if (!quiet)
                        errorHandler.raiseError(ErrorType.E_WARNING, null,  "ArgumentType.CallbackMethodIncorrect", inserts, null, 0);
                }
                return false;
            }

            // The class entry may be an object or a class-name string. Any other type is rejected
            // before a PHPCallback is built.
            if ((classOrObject.getType() != PHPValue.Types.PHPTYPE_OBJECT) && 
                (classOrObject.getType() != PHPValue.Types.PHPTYPE_STRING)) {
                
                Object[] inserts;
                inserts = new Object[4];
                inserts[0] = activeClass[0];
                inserts[1] = activeClass[1];
                inserts[2] = functionName;
                inserts[3] = index + 1;
                if (!quiet)
                    errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackClassIncorrect", inserts, null, 0);
                return false;
            }
            if (methodName.getType() != PHPValue.Types.PHPTYPE_STRING) {
                Object[] inserts;
                inserts = new Object[4];
                inserts[0] = activeClass[0];
                inserts[1] = activeClass[1];
                inserts[2] = functionName;
                inserts[3] = index + 1;
                if (!quiet)
                    errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackMethodIncorrect", inserts, null, 0);
                return false;
            }

        }

        // Strings, and arrays that passed the shape checks, are both resolved here. Only the
        // status code decides the outcome.
        PHPCallback callback = new PHPCallback(value, runtimeInterpreter);
        
        PHPCallbackStatusCode statusCode = callback.isInvocableStatusCode(false, false, true);
        // A valid callback succeeds even when the static-method check fails. That case only raises
        // an E_STRICT error, and the callback is still added.
        if (statusCode == PHPCallbackStatusCode.CallbackValid) {
            /*
             * A valid callback that is not a valid static method call
             * still succeeds, but raises a notice.
             */
            if (!callback.isValidStaticMethodCall()) {
                String callbackName = callback.getName();
                Object[] inserts = new Object[5];
                inserts[0] = activeClass[0];
                inserts[1] = activeClass[1];
                inserts[2] = functionName;
                inserts[3] = index + 1;
                inserts[4] = callbackName;
                if (!quiet) {
                    errorHandler.raiseError(ErrorType.E_STRICT, null, "ArgumentType.CallbackNotStaticMethod", inserts, null, 0);
                }
            }
            // The result entry is the PHPCallback object, not the original array or string.
            returnValues.add(callback);
            return true;
        } else if ((statusCode == PHPCallbackStatusCode.InvalidClass) && (valueType == PHPValue.Types.PHPTYPE_ARRAY)) {
            // This branch must stay before the plain InvalidClass branch. It alone tells an
            // invalid object apart from an invalid class name, and only for arrays. A string
            // callback with InvalidClass falls to the later branch.
            PHPArray arrayValue = value.castToArray();
            Object[] inserts;
            inserts = new Object[4];
            inserts[0] = activeClass[0];
            inserts[1] = activeClass[1];
            inserts[2] = functionName;
            inserts[3] = index + 1;

            PHPValue classOrObject = arrayValue.get((long) 0, false, false);
            // Index 0 is known to be present here, because arrays without it were rejected above.
            if (classOrObject.getType() == PHPValue.Types.PHPTYPE_OBJECT) {
                if (!quiet)
                    errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackNotValidObject", inserts, null, 0);
            } else {
                if (!quiet)
                    errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackNotValidClassName", inserts, null, 0);
            }
            return false;
            
        } else if (statusCode == PHPCallbackStatusCode.InvalidFunction) {
            // From here on each branch only raises its error. All of them share the false return
            // at the end.
            String callbackFunctionName = callback.getMethodName().mixedCase();
            Object[] inserts;
            inserts = new Object[5];
            inserts[0] = activeClass[0];
            inserts[1] = activeClass[1];
            inserts[2] = functionName;
            inserts[3] = index + 1;
            inserts[4] = callbackFunctionName;
            if (!quiet)
                errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackIncorrect", inserts, null, 0);

        } else if (statusCode == PHPCallbackStatusCode.InvalidClass) {
            Object[] inserts;
            inserts = new Object[4];
            inserts[0] = activeClass[0];
            inserts[1] = activeClass[1];
            inserts[2] = functionName;
            inserts[3] = index + 1;
            if (!quiet)
                errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackClassIncorrect", inserts, null, 0);
        } else if (statusCode == PHPCallbackStatusCode.PrivateMethodNotAccessible) {
            Object[] inserts;
            inserts = new Object[5];
            inserts[0] = activeClass[0];
            inserts[1] = activeClass[1];
            inserts[2] = functionName;
            inserts[3] = index + 1;
            inserts[4] = callback.getName();
            if (!quiet)
                errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackMethodPrivate", inserts, null, 0);
        } else if (statusCode == PHPCallbackStatusCode.ProtectedMethodNotAccessible) {
            Object[] inserts;
            inserts = new Object[5];
            inserts[0] = activeClass[0];
            inserts[1] = activeClass[1];
            inserts[2] = functionName;
            inserts[3] = index + 1;
            inserts[4] = callback.getName();
            if (!quiet)
                errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackMethodProtected", inserts, null, 0);
        } else if (statusCode == PHPCallbackStatusCode.CallbackMethodDoesNotExist) {
            String methodName = callback.getMethodName().lowerCase();
            Object[] inserts;
            inserts = new Object[6];
            inserts[0] = activeClass[0];
            inserts[1] = activeClass[1];
            inserts[2] = functionName;
            inserts[3] = index + 1;
            inserts[4] = callback.getClassName();
            inserts[5] = methodName;
            if (!quiet)
                errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackMethodDoesNotExist", inserts, null, 0);
        } else {
            Object[] inserts;
            inserts = new Object[4];
            inserts[0] = activeClass[0];
            inserts[1] = activeClass[1];
            inserts[2] = functionName;
            inserts[3] = index + 1;
            if (!quiet)
                errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.CallbackMethodIncorrect", inserts, null, 0);
        }

        // Every status other than CallbackValid reaches this return.
        return false;
    }

    /**
     * Parses object arguments. Will deposit an object
     * directly into returnValues from the argument provided in context,
     * at the given index.
     * 
     * @param context The context containing the stack 
     * @param returnValues The list of arguments to build
     * @param index The index of the current argument
     * @param allowNull true if a null argument should be treated as null and not
     * 			an object
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    public static boolean parseObjectArgument(RuntimeContextStack context, 
            ArrayList<Object> returnValues,
            int index,
            boolean allowNull,
            boolean quiet) {
    
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        PHPValue.Types valueType = context.getStackArgumentType(index);
        String typename;

        if ((valueType == PHPValue.Types.PHPTYPE_NULL) && (allowNull)) {
        	returnValues.add(PHPNull.NULL);

        	return true;
        }

        if (valueType == PHPValue.Types.PHPTYPE_OBJECT) {
        	returnValues.add(context.getStackArgument(index));
        } else {
        	// Only objects are accepted
        	typename = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Object");

        	if (!quiet)
        		argumentTypeIncorrect(context, index, typename);

        	return false;
        }

        return true;
    }

    /**
     * Parses object arguments of a required class. Will deposit an object
     * directly into returnValues from the argument provided in context,
     * at the given index.
     * 
     * @param context The context containing the stack 
     * @param internalClass The internal class object that's required
     * @param returnValues The list of arguments to build
     * @param index The index of the current argument
     * @param allowNull true if a null argument should be treated as null and not
     * 			an object
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    public static boolean parseObjectArgumentExtended(RuntimeContextStack context, 
    		PHPClass internalClass,
            ArrayList<Object> returnValues,
            int index,
            boolean allowNull,
            boolean quiet) {
    
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        PHPValue.Types valueType = context.getStackArgumentType(index);

        if ((valueType == PHPValue.Types.PHPTYPE_NULL) && (allowNull)) {
        	returnValues.add(PHPNull.NULL);

        	return true;
        }

        PHPValue value = context.getStackArgument(index);

        // The class test is reached only for objects, so castToObject is never applied to a
        // non-object. A null internalClass accepts any object.
        if ((valueType != PHPValue.Types.PHPTYPE_OBJECT) || 
        	((null != internalClass) && 
              !value.castToObject().getPHPClass().isDerivedFrom(internalClass))) {
        	
        	if (!quiet) {
        		String message;

        		// The error names the required class when there is one, and otherwise the generic
        		// object type.
        		if (null != internalClass) {
        			message = internalClass.getName().mixedCase();
        		} else {
        			message = getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Object"); 
        		}

        		argumentTypeIncorrect(context, index, message);
        	}

        	return false;
        }

        returnValues.add(context.getStackArgument(index));

        return true;
    }

    /**
     * Parses class name arguments. Will deposit the named class's
     * <tt>PHPClass</tt> directly into returnValues from 
     * the argument provided in context, at the given index.
     * 
     * @param context The context containing the stack 
     * @param internalClass If non-null, a PHPClass the named class
     * 					must be derived from
     * @param returnValues The list of arguments to build
     * @param index The index of the current argument
     * @param allowNull true if a null argument should be treated as null and not
     * 			a class name
     * @param quiet If true, suppress error messages.
     * @return true if success, false on failure.
     */
    public static boolean parseClassArgumentExtended(RuntimeContextStack context, 
            PHPClass internalClass,
            ArrayList<Object> returnValues,
            int index,
            boolean allowNull,
            boolean quiet) { 
        PHPValue.Types valueType = context.getStackArgumentType(index);
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        if (allowNull && (valueType == PHPValue.Types.PHPTYPE_NULL)) {
        	returnValues.add(PHPNull.NULL);

        	return true;
        }

        // No type check is done, so any value, such as an integer, is converted to a string and
        // looked up as a class name.
        PHPString className = context.getStackArgument(index).getPHPString();

        PHPClass callerClass = null;
        NameString classNameStr = new NameString(className.getJavaString());
        if (runtimeInterpreter.getClasses().isClassDefined(classNameStr, true)) {
        	callerClass = runtimeInterpreter.getClasses().getPHPClass(classNameStr);
        }
        // When a required class is given, an undefined name is reported as not derived from it
        // rather than as an invalid class.
        if (null != internalClass) { 
        	// the named class must exist and be derived from the required class
        	if ((null == callerClass) || !(callerClass.isDerivedFrom(internalClass))) {
        		if (!quiet) {
        			PHPErrorHandler errorHandler = runtimeInterpreter.getErrorHandler();
        			String[] activeClass = runtimeInterpreter.getActiveClass();
        			String functionName = runtimeInterpreter.getActiveFunction();
        			Object inserts[] = new Object[6];
        			inserts[0] = activeClass[0];
        			inserts[1] = activeClass[1];
        			inserts[2] = functionName;
        			inserts[3] = index + 1;
        			inserts[4] = internalClass.getName().mixedCase();
        			inserts[5] = className.getJavaString();
        			errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.ClassNotDerivedFrom", inserts, null, 0);
        		}

        		return false;
        	}
        }
        // Reached with no required class, or with a derived class that was found. Only an
        // undefined name fails here.
        if (null == callerClass) {
        	if (!quiet) {
        		PHPErrorHandler errorHandler = runtimeInterpreter.getErrorHandler();
        		String[] activeClass = runtimeInterpreter.getActiveClass();
        		String functionName = runtimeInterpreter.getActiveFunction();
        		Object inserts[] = new Object[5];
        		inserts[0] = activeClass[0];
        		inserts[1] = activeClass[1];
        		inserts[2] = functionName;
        		inserts[3] = index + 1;
        		inserts[4] = className.getJavaString();
        		errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.InvalidClass", inserts, null, 0);
        	}

        	return false;
        }

        // The result entry is the PHPClass itself, not the name string.
        returnValues.add(callerClass);

        return true;
    }

    /**
     * Provides user-friendly text for a PHPValue.Types value
     * (i.e. for arrays, integers, doubles, etc.).
     * 
     * @param type The type to get the representative value for.
     * @return a String containing a user-friendly/human-readable
     * version of the PHPValue.Types values.
     */
    public static String getArgumentTypeName(RuntimeInterpreter runtimeInterpreter, PHPValue.Types type) {
    	// Any type not listed, such as a reference type, is reported with the unknown-type text.
    	switch(type) {
    	case PHPTYPE_NULL: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Null");
    	case PHPTYPE_INT: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Integer");
    	case PHPTYPE_DOUBLE: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Double");
    	case PHPTYPE_STRING: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.String");
    	case PHPTYPE_BOOLEAN: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Boolean");
    	case PHPTYPE_ARRAY: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Array");
    	case PHPTYPE_OBJECT: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Object");
    	case PHPTYPE_RESOURCE: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Resource");
    	default: return getMessageFromBundle(runtimeInterpreter, null, "ArgumentType.Unknown");
    	}
    }

    /**
     * Error handling when providing a malformed argument
     * of the wrong type to an extension function
     * 
     * @param context The context containing the stack 
     * @param index The index of the argument that was malformed
     * @param expectedType The expected type of the argument (a user-friendly
     * 		text string)
     */
    public static void argumentTypeIncorrect(RuntimeContextStack context, int index, String expectedType) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        PHPErrorHandler errorHandler = runtimeInterpreter.getErrorHandler();
        
        String functionName = runtimeInterpreter.getActiveFunction();
        String[] activeClass = runtimeInterpreter.getActiveClass();
        Object[] inserts;
        inserts = new Object[6];
        inserts[0] = activeClass[0];
        inserts[1] = activeClass[1];
        inserts[2] = functionName;
        // Positions are reported 1-based, so stack index 0 is shown as argument 1.
        inserts[3] = index + 1;
        inserts[4] = expectedType;
        PHPValue.Types valueType = context.getStackArgumentType(index);
        // The type actually supplied is read again from the stack, so index must still refer to
        // the failing argument.
        inserts[5] = getArgumentTypeName(runtimeInterpreter, valueType);
    	errorHandler.raiseError(ErrorType.E_WARNING, null, "ArgumentType.Incorrect", inserts, null, 0);
    }

    /**
     * Checks the number of arguments on the stack to be between the
     * <tt>min</tt> and <tt>max</tt> values for the given argument string.
     * 
     * @param context The stack containing the provided arguments
     * @param argumentString The string specifying how many arguments should be provided (and how)
     * @param quiet Whether to be quiet in the case of errors
     * @return true if the argument count is within the established min/max bounds
     * 		for the given argument string
     */
    public static boolean checkArgumentCount(RuntimeContextStack context,
                                             String argumentString, boolean quiet) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        // quiet only governs errors in the specifier string itself. A count outside the range
        // always reports through wrongParameterCount.
        ArgInfo argumentCounts = countArguments(runtimeInterpreter, argumentString, quiet);
        if (argumentCounts == null) {
            return false;
        }
        
        // This compares the real stack size, not a caller-supplied count.
        int argumentCount = context.countStackArguments();
        
        // a null maximum means varargs: there is no upper bound
        if ((argumentCount >= argumentCounts.getMin()) && 
            (argumentCounts.getMax() == null || argumentCount <= argumentCounts.getMax())) {
            return true; 
        } else {
            // For example, with "s|l" the range is 1 to 2, so 0 or 3 arguments end here.
            BaseInternalLibrary.wrongParameterCount(runtimeInterpreter);
        }

        return false;
    }

    /**
     * Count the number of arguments for either a type or class variant
     * of argument string parsing methods.
     * 
     * @param runtimeInterpreter The current runtimeInterpreter
     * @param string The argument string to count
     * @return An ArgInfo containing min/max information, or null if
     * 			there's an error in the string.
     */
    public static ArgInfo countArguments(RuntimeInterpreter runtimeInterpreter, String string, boolean quiet) {
        // Min is the number of arguments before the optional marker
        Integer min = null; // null until an optional marker is seen
        // Max counts every argument specifier (including '+'); null when there are varargs
        Integer max = 0;
        // Post-varags uses for counting the number of "post-varargs arguments"
        // There can be any number of other arguments before or after the varargs
        // indicators (+, * etc.), so post-varargs helps us keep track of how
        // many after varargs.
        Integer postVarargs = null;
        // haveVarargs marks that a '*' or '+' was seen. That allows the second-marker check above
        // and sets max to null after the loop.
        boolean haveVarargs = false;
        for (int i = 0; i < string.length(); i++) {
            char current = string.charAt(i);
            switch (current) {
                case '|':
                    // min records how many specifiers came before the '|'. If more than one '|'
                    // appears, the last one wins.
                    min = max;
                    break;
                case '!':
                case '/':
                    // nothing
                    break;
                case INTEGER_SPECIFIER:
                case LONG_SPECIFIER:
                case DOUBLE_SPECIFIER:
                case STRING_SPECIFIER:
                case BOOLEAN_SPECIFIER:
                case RESOURCE_SPECIFIER:
                case ARRAY_UPPER_SPECIFIER:
                case ARRAY_LOWER_SPECIFIER:
                case HASHTABLE_UPPER_SPECIFIER:
                case HASHTABLE_LOWER_SPECIFIER:
                case FUNCTION_SPECIFIER:
                case MIXED_LOWER_SPECIFIER:
                case MIXED_UPPER_SPECIFIER:
                case OBJECT_LOWER_SPECIFIER:
                case OBJECT_UPPER_SPECIFIER:
                case CLASS_UPPER_SPECIFIER: {
                    max++;
                    break;
                }
                case '*':
                case '+': {
                    // Only one varargs marker is allowed per specifier string. A second one is
                    // reported as a bad specifier.
                    if (haveVarargs) {
                        if (!quiet)
                            badTypeSpecifier(runtimeInterpreter);
                        return null;
                    }
                    // '+' counts one slot, so a '+' before any '|' raises min by one and
                    // guarantees at least one vararg. For "s+", min is 2. '*' adds nothing.
                    if (current == '+') {
                        max++;
                    }
                    haveVarargs = true;
                    // For now postVarargs holds the specifier count up to and including the
                    // varargs marker. After the loop it becomes the number of fixed arguments that
                    // follow the marker.
                    postVarargs = max;
                    break;
                }
                default: {
                    if (!quiet)
                        badTypeSpecifier(runtimeInterpreter);
                    return null;
                }
            }
        }
        // Without a '|' every specifier is mandatory, so min equals max.
        if (min == null) {
            min = max;
        }
        if (haveVarargs) {
            // For "sl|b*d", max is 4 and postVarargs was 3, so 1 fixed argument follows the
            // varargs. The result is min 2, max null (no upper bound), postVarargs 1.
            postVarargs = max - postVarargs;
            max = null;
        }
        return new ArgInfo(min, max, postVarargs);
    }
    
    /**
     * Parse the argument string for passed-in arguments. Use in 
     * one-to-one type argument listings (not classes). This
     * is a public interface method.
     * 
     * On success, the returned array contains the PHPValues in argument
     * order; entries that are not PHPValues are left null.
     * 
     * On failure, this method can deal with its own error logging.
     * Try not to raise additional errors (though it may corrupt scope
     * if it does not, leading to extra error output).
     *
     * @param context
     * @param numArguments
     * @param argumentString
     * @param quiet
     * @return null on failure, or the array of arguments on success.
     */
    public static PHPValue[] parseArguments(RuntimeContextStack context,
                                            int numArguments,
                                            String argumentString,
                                            boolean quiet) {
        // Passing null internalClasses means 'O' and 'C' cannot be used through this method.
        ArrayList<Object> values = parseArgsToObjects(context, numArguments, argumentString, null, quiet, false);
        if (values == null) {
            return null;
        }
        // The array has one slot per parsed argument. Any result that is not a PHPValue stays
        // null, so callers that need callbacks or classes should use parseArgumentsExtended or a
        // map variant.
        PHPValue[] returnValue = new PHPValue[values.size()];
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            // A null slot can mean either an argument that is not a PHPValue or a value the caller
            // cannot use. Both look the same here.
            if (value instanceof PHPValue) {
               returnValue[i] = (PHPValue) value;
            }
        }
        return returnValue;        
    }
    
    /**
     * Parse the argument string for passed-in arguments, returning
     * value and specifier pairs. This is a public interface method.
     * 
     * On success, entries whose value is neither a PHPValue nor a
     * PHPClass are replaced by a pair of nulls.
     * 
     * On failure, this method can deal with its own error logging.
     * Try not to raise additional errors (though it may corrupt scope
     * if it does not, leading to extra error output).
     *
     * @param context
     * @param numArguments
     * @param argumentString
     * @param internalClasses
     * @param quiet
     * @return null on failure, or the list of value/specifier pairs on success.
     */
    public static ArrayList<Object[]> parseArgumentsMap(RuntimeContextStack context,
                                                        int numArguments,
                                                        String argumentString,
                                                        PHPClass[] internalClasses,
                                                        boolean quiet) {
        ArrayList<Object[]> values = parseArgsToObjects(context, numArguments, argumentString, internalClasses, quiet, true);
        if (values == null) {
            return null;
        }
        // Entries that are neither a PHPValue nor a PHPClass lose their specifier too, so the pair
        // becomes {null, null}. The list keeps its length and order.
        for (int i = 0; i < values.size(); i++) {
            Object currentValue = values.get(i)[0];
            if ((currentValue instanceof PHPValue) || (currentValue instanceof PHPClass)) {
                continue;
            }
            values.set(i, new Object[]{null, null});
        }
        return values;        
    }

    /**
     * Parse the argument string for passed-in arguments. Use in 
     * one-to-one type argument listings (not classes). This
     * is a public interface method.
     * 
     * On failure, this method can deal with its own error logging.
     * Try not to raise additional errors (though it may corrupt scope
     * if it does not, leading to extra error output).
     * 
     * Elements on success will be in the list in the order of the
     * arguments.
     *
     * @param context The current context
     * @param numArguments The number of arguments
     * @param specifier The specifying string
     * @param quiet If true, silence errors (assume that caller will
     * 				raise them themselves on failure).
     * @return null on failure, or the array of arguments on success.
     */
    public static Object[] parseArgumentsExtended(RuntimeContextStack context,
            int numArguments,
            String specifier,
            boolean quiet) {
        ArrayList<Object> values = parseArgsToObjects(context, numArguments, specifier, null, quiet, false);
        if (values == null) {
            return null;
        }
        // Unlike parseArguments, every result object is kept, including callbacks. Passing null
        // internalClasses means 'O' and 'C' cannot be used here.
        return values.toArray();
    }

    /**
     * Parse the argument string for passed-in arguments. Use in 
     * one-to-many type argument listings (i.e. classes)
     * where an identifier may be passed.
     * 
     * On failure, this method can deal with its own error logging.
     * Try not to raise additional errors (though it may corrupt scope
     * if it does not, leading to extra error output).
     * 
     * On success, the returned list will be comprised of
     * two-element arrays holding, in order, the parsed value and
     * the String specifier that produced it.
     * 
     * Items on input must be in order.
     * 
     * @param context The current context
     * @param numArguments The number of arguments
     * @param specifier The specifying string
     * @param internalClasses The list of classes to use when providing class variables
     * @param quiet If true, silence errors (assume that caller will
     * 				raise them themselves on failure).
     * @return null on failure, or the list of arguments on success.
     */
    public static ArrayList<Object[]> parseArgumentsMapExtended(RuntimeContextStack context,
            int numArguments,
            String specifier,
            PHPClass[] internalClasses,
            boolean quiet) {
        // Returned unchanged, so callback entries keep their PHPCallback value and specifier.
        ArrayList<Object[]> values = parseArgsToObjects(context, numArguments, specifier, internalClasses, quiet, true);
        if (values == null) {
            return null;
        }
        return values;
    }
    
    /**
     * Private method. Parse the argument string for passed-in arguments, 
     * returning an ArrayList of objects as a result. Used to reduce
     * code duplication.
     * 
     * @param context The context containing the arguments
     * @param numArguments The number of arguments to parse
     * @param argumentString The string containing the specifier
     * @param internalClasses The internal classes for use in class argument listings
     * @param quiet Whether to be quiet in the case of errors
     * @param returnAsMap If true, return a mapped list of Object pairs,
     * 					with the first being the value, and the second the 
     * 					argument specifier. If false, return only the argument
     * 					values as a 1-D list.
     * @return The list (or mapped-list) of values, or null on failure.
     */
    private static ArrayList parseArgsToObjects(RuntimeContextStack context, 
        int numArguments, String argumentString, PHPClass[] internalClasses,
        boolean quiet, boolean returnAsMap) {
        RuntimeInterpreter runtimeInterpreter = context.getInterpreter();

        ArgInfo argumentCounts = countArguments(runtimeInterpreter, argumentString, quiet);
        
        if (argumentCounts == null) {
            /*
             * An error occurred in the argument string 
             */
            return null;
        }
        int min = argumentCounts.getMin();
        Integer max = argumentCounts.getMax();
        Integer postVarargs = argumentCounts.getPostVarargs();
        boolean haveVarargs = (max == null);
        
        ArrayList<Object[]> returnValue = null;
        ArrayList<Object> returnValues = null;
        
        // The range check runs before any argument is read, so a count error never leaves partial
        // results behind.
        if (numArguments < min || (max != null && numArguments > max)) {
            // With varargs there is no upper bound, so only numArguments < min can fail here.
            // Passing 0 as the maximum then produces the "at least" wording.
            if (!quiet)
                incorrectArguments(runtimeInterpreter, numArguments, min, haveVarargs ? 0 : max);            
            return null;
        }
        
        assert (numArguments >= min);
        assert haveVarargs || numArguments <= max;
        
        int argIndex = 0;
        boolean parseOk = true;
        
        // Any exception thrown while parsing, including one from a missing internalClasses entry,
        // is caught and ends parsing with null. No error is raised for it.
        try {
            returnValues = new ArrayList<Object>();
            ArrayList<String> specifiers = new ArrayList<String>();
            int intClassIndex = 0;
            argumentLoop:
            for (int i = 0; i < argumentString.length(); i++) {
                boolean allowNull = false; // used when type specifier is followed by '!'
                char currentType = argumentString.charAt(i);
                // '!' is recognised by looking one character ahead. It applies only to the
                // specifier right before it, and its own turn in the loop does nothing.
                if (i + 1 < argumentString.length()) {
                    char nextType = argumentString.charAt(i + 1);
                    if (nextType == '!') {
                        allowNull = true;
                    }
                }
                switch (currentType) {
                    case '|': {
                        // optional marker
                        break;
                    }
                    case '!': {
                        // nothing -- allow-null
                        break;
                    }
                    // '/' acts on the result produced by the specifier just before it, so it must
                    // follow that specifier directly. It adds no specifier entry, so values and
                    // specifiers stay aligned.
                    case '/': {
                        // separate parameter -- need to add reference
                        int args = argIndex - 1;
                        // A '/' with no preceding parsed argument ends parsing with null and
                        // raises no error.
                        if (args < 0) {
                            // no preceding argument to separate
                            return null;
                        }
                        Object arg = returnValues.get(args);
                        if (arg instanceof PHPValue) {
                            PHPValue phpArg = (PHPValue) arg;
                            // For a reference, the referenced value is replaced by a clone when it
                            // is not writable. The entry in returnValues stays the same reference
                            // object.
                            if (phpArg.isRef()) {
                                if (!phpArg.isWritable()) {
                                    // copy the value into the existing reference
                                    AbstractDirectPHPValue cloned = phpArg.clone();
                                    phpArg.castToReference().setReference(cloned);
                                }
                            } else {
                                assert (phpArg instanceof AbstractDirectPHPValue);
                                // A direct value that is not writable is cloned and wrapped in a
                                // new reference, and that reference replaces the entry. A writable
                                // value, or a non-PHPValue result such as a callback, is left
                                // unchanged.
                                if (!phpArg.isWritable()) {
                                    phpArg = phpArg.clone();
                                    PHPReference ref = phpArg.newReference();
                                    // take an extra reference on the new reference
                                    ref.incReferences();
                                    // The replaced entry keeps its position, so the specifier
                                    // recorded at the same index still pairs with it.
                                    returnValues.set(args, ref);
                                }
                            }
                        }
                        break;
                    }
                    case '+':
                    case '*': {
                        // The slot count for '*' or '+' is whatever is left after the arguments
                        // already parsed and the fixed arguments that follow. For "sl|b*d" with 6
                        // arguments, 's', 'l' and 'b' use indexes 0 to 2, so this is 6 - 3 - 1 = 2
                        // varargs at indexes 3 and 4, and 'd' then takes index 5. If the result is
                        // zero or negative, the loop does not run.
                        int maxVarargs = numArguments - argIndex - postVarargs;
                        for (int j = 0; j < maxVarargs; j++) {
                            // Each vararg is parsed as 'z' and records "z" as its specifier. A '!'
                            // right after '*' or '+' sets allowNull, but the mixed parser ignores
                            // it.
                            parseOk = parseArgument(context, returnValues, MIXED_LOWER_SPECIFIER, null, argIndex, allowNull, quiet, specifiers);
                            if (!parseOk) {
                                return null;
                            }
                            argIndex++;
                        }
                        break;
                    }
                    default: {
                        // Presence is checked against the real stack size, while the range check
                        // and vararg count above use numArguments. An optional argument that was
                        // not supplied ends the loop here, so the result has one entry per parsed
                        // argument, not one per specifier.
                        if (argIndex < context.countStackArguments()) {
                            PHPClass internalClass = null;
                            // internalClasses must hold one entry per 'O' or 'C', in the order
                            // those specifiers appear. An entry may be null, which accepts any
                            // object or any defined class. parseArguments and
                            // parseArgumentsExtended pass null here, so those specifiers throw
                            // with them and end in the silent null below.
                            if ((currentType == OBJECT_UPPER_SPECIFIER) ||
                                (currentType == CLASS_UPPER_SPECIFIER)) { 
                                assert (internalClasses.length > intClassIndex);
                                internalClass = internalClasses[intClassIndex];
                                intClassIndex++;
                            }
                            parseOk = parseArgument(context, returnValues, currentType, internalClass, 
                                argIndex, allowNull, quiet, specifiers);
                            if (!parseOk) {
                                return null;
                            }
                            argIndex += 1;
                        } else {
                            // Running out of stack arguments before min is reached returns null
                            // without raising an error.
                            if (argIndex >= min) {
                                // no more arguments supplied: stop parsing
                                break argumentLoop;
                            }
                            // incorrect number of parameters
                            return null;
                        }
                    }
                }
            }

            // Pairs are built by index. This works because parseArgument records exactly one
            // specifier for each value it adds on success, and any failure returns before this
            // point.
            if (returnAsMap) {
                returnValue = new ArrayList<Object[]>(returnValues.size());
                for (int i = 0; i < returnValues.size(); i++) {
                    returnValue.add(new Object[]{returnValues.get(i), specifiers.get(i)});
                }
                return returnValue;
            } else {
                return returnValues;
            }
        } catch (Exception e) {
            // catch errors not handled by the above code
            return null;
        }
    }
}
