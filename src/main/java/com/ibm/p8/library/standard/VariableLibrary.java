package com.ibm.p8.library.standard;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Variables functions defined in the sections
 * "Variable Handling" and "Constants API"
 */
@XAPIExtension("variable-handling")
public final class VariableLibrary {
	private static final int VAR_ARG = 0;
	private static final int BASE_HEXADECIMAL = 16;
	private static final int BASE_DECIMAL = 10;
	/**
	 * Extension id given to constants created by define(), paired with the "user" category name
	 * below.
	 */
	private static final int USER_SCRIPT_EXTENSION = -1;
	private static final String USER_SCRIPT_EXTENSION_NAME = "user";
	/**
	 * Extension id listed under the "internal" category name in get_defined_constants.
	 */
	private static final int RUNTIME_EXTENSION = 0;
	private static final String RUNTIME_EXTENSION_NAME = "internal";
	private static final String INCOMPLETE_CLASS_NAME = "__PHP_Incomplete_Class";

	private VariableLibrary() {
	}

	/**
	 * Gets a scalar value to use as a constant.
	 * If a PHP5 object with __toString is passed in,
	 * its __toString function will be invoked and its return value
	 * is used as a scalar value.
	 * 
	 * If there is a problem a warning will be raised,
	 * the return from the function will be set to false
	 * and an XAPIException will be thrown.
	 * 
	 * @param runtimeContext interface to PHP runtime
	 * @param index position of the argument
	 * @return scalar type which can be used in constant
	 */
	private static Object getScalarConstant(RuntimeContext runtimeContext, int index) {
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		switch (runtimeContext.getArgumentType(index)) {
			case Object:
				Object toStringResult = LibraryUtils.invokeMagicToString(runtimeContext, index);
				if (toStringResult != null) {
					return toStringResult;
				}
			// An object whose __toString yields nothing falls through from the Object case into
			// this branch. It is then rejected exactly like an array or resource: the return value
			// is set to false, a warning is raised, and the exception is thrown.
			case Array:
			case Resource:
				runtimeContext.setReturnValue(false);
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "ArgumentType.Scalar", null);
				throw new XAPIException(XAPIExceptionCode.OnlyScalarAndNullTypesAllowed);
			default:
				return runtimeContext.getArgument2(index);
		}
	}
	/**
	 * Defines a named constant
	 * 
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("define")
	@XAPIArguments(
		    ArgumentNames = {"constant_name", "value", "case_insensitive"}, 
		    MandatoryArguments = 3,
		    MaximumArguments = 3, 
		    StrictChecking = XAPIStrictChecking.NONE, 
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void define(RuntimeContext runtimeContext) {
		final String DEFINE_TYPE_SPECIFIER = "sz|b";

		final int DEFINE_CONSTANT_NAME = 0;
		final int DEFINE_CONSTANT_VALUE = 1;
		final int DEFINE_CASE_INSENSITIVE = 2;

		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		VariableService variableService = runtimeServices.getVariableService();
		ScriptVariables variables = variableService.getVariables(VariableScope.Constant);	
		
		int argumentCount = runtimeContext.countArguments();

		Object constantValue = null;
		boolean caseInsensitive = false;
		
		Object[] arguments = invocationService.parseArguments2(
				runtimeContext,
				argumentCount,
				DEFINE_TYPE_SPECIFIER,
				false);
		// A null parse result ends the call here without this method setting any return value.
		if (arguments == null) {
			return;
		}

		try {
			// For a non-scalar value the helper has already set false and raised the warning. The
			// catch only stops define before the name is read or anything is stored.
			constantValue = getScalarConstant(runtimeContext, DEFINE_CONSTANT_VALUE);
		} catch (XAPIException ex) {
			runtimeContext.setReturnValue(false);
			return;
		}

		// Interning makes equal constant names share one String instance.
		String constantName =
			runtimeContext.getStringArgument(DEFINE_CONSTANT_NAME).
				getString().intern();

		// "sz|b" makes the flag optional when parsing, so it is read only if a third argument was
		// parsed. Otherwise the constant stays case-sensitive.
		if (arguments.length > 2) {
			caseInsensitive =
					runtimeContext.getLongArgument(DEFINE_CASE_INSENSITIVE) != 0;
		}

		// An existing constant is never overwritten. A second define of the same name only raises
		// a notice and returns false.
		if (!variables.isVariable(constantName)) {
			// Storing with USER_SCRIPT_EXTENSION is what puts script-defined constants under the
			// "user" key of get_defined_constants(true).
			variables.set(constantName, constantValue, caseInsensitive, USER_SCRIPT_EXTENSION);
			runtimeContext.setReturnValue(true);
		} else {
			// Lowercasing happens after the existence check. It changes only the name shown in the
			// notice, not what was looked up.
			if (caseInsensitive) {
				constantName = constantName.toLowerCase();
			}
			
			runtimeServices.raiseError(
					XAPIErrorType.Notice,
					null,
					"Standard.ConstantAlreadyDefined",
					new Object[] {constantName});
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 *  Checks whether a given named constant exists
	 *  
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("defined")
	@XAPIArguments(
		    ArgumentNames = {"constant_name"}, 
		    MandatoryArguments = 1,
		    MaximumArguments = 1, 
		    StrictChecking = XAPIStrictChecking.NONE, 
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void defined(RuntimeContext runtimeContext) {
		final String DEFINED_TYPE_SPECIFIER = "s";
		final int DEFINED_CONSTANT_NAME = 0;
		final String DOUBLE_COLON = "::";

		try {
			RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			VariableService variableService = runtimeServices.getVariableService();
			ScriptVariables variables = variableService.getVariables(VariableScope.Constant);
			
			//The parm $constant_name can be just a constant name or ClassName::ConstantName
			//The checkArgumentCount validates that we have $constant_name 
			if (!invocationService.checkArgumentCount(runtimeContext, DEFINED_TYPE_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}

			// This is the default once the count is valid. A plain name that is not defined leaves
			// false, since only a successful lookup overwrites it.
			runtimeContext.setReturnValue(false);

			Object[] arguments = invocationService.parseArguments(
					runtimeContext,
					runtimeContext.countArguments(),
					DEFINED_TYPE_SPECIFIER,
					false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}

			String constantName = ((XAPIString)arguments[DEFINED_CONSTANT_NAME]).getString();
			
			if (constantName.contains(DOUBLE_COLON)) {
				// Only the first "::" splits the name, so "A::B::C" looks for constant "B::C" in
				// class "A".
				int doubleColonIndex = constantName.indexOf(DOUBLE_COLON);
				String className     = constantName.substring(0, doubleColonIndex);
				constantName         = constantName.substring(doubleColonIndex + DOUBLE_COLON.length());
				ObjectClassService objectClassService = runtimeContext.getRuntimeServices().getObjectClassService();
				boolean foundClassConstant = false;
				if (objectClassService.isClassDefined(className)) {
					XAPIClass xapiClass = objectClassService.getXAPIClass(className);
					for (XAPIField field : xapiClass.getConstants()) {
						// Class constant names are compared with equals, so this match is
						// case-sensitive.
						if (field.getName().equals(constantName)) {
							foundClassConstant = true;
							break;
						}
					}
				} 
				// An undefined class gives false without any warning.
				runtimeContext.setReturnValue(foundClassConstant);
			} else if (variables.isVariable(constantName)) {
				runtimeContext.setReturnValue(true);
			}
		} catch (XAPIException e) {
			runtimeContext.setReturnValue(false);
		}
	}
	
	/**
	 * Gets the defined constants, returning an array containing
	 * the names and values of all the defined constants. If the optional parameter
	 * categorize is set to true then the returned values will be categorized by
	 * extensions (as @XAPIExtension).
	 *
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("get_defined_constants")
	@XAPIArguments(
		    ArgumentNames = {"categorize"}, 
		    MandatoryArguments = 0,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE, 
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void get_defined_constants(RuntimeContext runtimeContext) {
		final String GET_DEFINED_CONSTANTS_TYPE_SPECIFIER = "|b";
		final int    CATEGORIZE_ARGUMENT = 0;
		boolean categorize = false;

		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		Object[] arguments = invocationService.parseArguments(
				runtimeContext,
				runtimeContext.countArguments(),
				GET_DEFINED_CONSTANTS_TYPE_SPECIFIER,
				false);

		if (null == arguments) {
			runtimeContext.setReturnValue(null);
			return;
		}

		// "|b" has no required arguments. Without the flag the flat, uncategorized list is
		// returned.
		if (arguments.length == 1) {
			// The cast assumes the 'b' specifier placed a Boolean at this position.
			categorize = (Boolean) arguments[CATEGORIZE_ARGUMENT];
		} 

		try {
			VariableService variableService = runtimeServices.getVariableService();
			ScriptVariables variables = variableService.getVariables(VariableScope.Constant);
			// The names are taken as an array before any value is read from the same scope.
			Object[] names = variables.getNamesX().toArray();
			XAPIArray returnValue = variableService.createArray();
			
			if (!categorize) {
				for (int i = 0; i < names.length; i++) {
					returnValue.put(names[i], variables.getValue((XAPIString)names[i], false), false);
				}
			} else {
				/* The extensions are kept sorted by name, giving a repeatable order */
				Map<String, Integer> extensionNames = new TreeMap<String, Integer>();
				// The two fixed categories are seeded first. An extension reporting the same name
				// replaces that id, since the map keeps one value per key.
				extensionNames.put(RUNTIME_EXTENSION_NAME, RUNTIME_EXTENSION);
				extensionNames.put(USER_SCRIPT_EXTENSION_NAME, USER_SCRIPT_EXTENSION);
				
				ExtensionManager extensionManager = runtimeServices.getExtensionManager();
				for (ExtensionInformation extension : extensionManager.getExtensions()) {
					String extensionName = extension.getExtensionName();
					int extensionId = extension.getExtensionId();
					extensionNames.put(extensionName, extensionId);
				}

				for (Map.Entry<String, Integer> extension : extensionNames.entrySet()) {
					XAPIArray extensionArray = variableService.createArray();
					
					int extensionId = extension.getValue();

					// Constants are gathered by extension id. Two category names sharing one id
					// would each list the same constants.
					for (XAPIString constantName : variables.getNamesByExtensionX(extensionId)) {
						Object constantValue = variables.getValue(constantName, false);
						extensionArray.put(constantName, constantValue);
					}
					
					/* Don't include extension with no constants */
					if (extensionArray.count(false) > 0)
						returnValue.put(extension.getKey(), extensionArray);
				}
			}

			runtimeContext.setReturnValue(returnValue);
		} catch (XAPIException e) {
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * The constant returns the value of the constant indicated by its name.
	 * 
	 * This is useful in a variable-variable situation or to get the value of 
	 * a constant, but not know its name. I.e. it's stored in a class property.
	 * 
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("constant")
	@XAPIArguments(
		    ArgumentNames = {"const_name"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE, 
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void constant(RuntimeContext runtimeContext) {
		final String CONSTANT_TYPE_SPECIFIER = "Z";
		final int    CONSTANT_CONSTANT_NAME = 0;

		try {
			RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
			InvocationService invocationService = runtimeServices.getInvocationService();
			VariableService variableService = runtimeServices.getVariableService();
			String functionName = runtimeContext.getFunctionInformation().getFunctionName();
			ScriptVariables variables = variableService.getVariables(VariableScope.Constant);
			
			if (!invocationService.checkArgumentCount(runtimeContext, CONSTANT_TYPE_SPECIFIER, false)) {
				runtimeContext.setReturnValue(null);
				return;
			}
			
			Object[] arguments = invocationService.parseArguments(
					runtimeContext, runtimeContext.countArguments(),
					CONSTANT_TYPE_SPECIFIER, false);
			if (arguments == null) {
				runtimeContext.setReturnValue(null);
				return;
			}
			
			XAPIString constantName = runtimeContext.getStringArgument(CONSTANT_CONSTANT_NAME);
			/* If the constant isn't defined the warning names the called function and the constant */
			if (!variables.isVariable(constantName)) {
				// The warning inserts are the called function's name followed by the requested
				// constant's text.
				Object[] inserts = new Object[] {functionName,constantName.getString()};
				runtimeServices.raiseError(XAPIErrorType.Warning, null, 
						"Standard.ConstantNotFound", inserts);
				// A missing constant returns null, while a runtime failure caught below returns
				// false.
				runtimeContext.setReturnValue(null); 
			} else {
				/* constants are read only: a writable fetch would throw ConstantsReadOnly */
				Object returnValue = variables.getValue(constantName, false);
				assert (returnValue != null);

				runtimeContext.setReturnValue(returnValue);
			}

		} catch (XAPIException e) {
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Checks if the variable is of type array.
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("is_array")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void is_array(RuntimeContext runtimeContext) {
    	boolean isArray = checkType(runtimeContext, XAPIValueType.Array);
    	runtimeContext.setReturnValue(isArray);
    }

    /**
     * Checks if the variable is of type boolean
     * @param runtimeContext interface to PHP runtime
     */
	@XAPICool
	@XAPIFunction("is_bool")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public static void is_bool(RuntimeContext runtimeContext) {
    	boolean isBool = checkType(runtimeContext, XAPIValueType.Boolean);
    	runtimeContext.setReturnValue(isBool);
    }

    /**
     * Checks if the variable is of type float
     * @param runtimeContext interface to PHP runtime
     */
	@XAPICool
	@XAPIFunction("is_float")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPIAliases({"is_real", "is_double"})
    public static void is_float(RuntimeContext runtimeContext) {
    	boolean isFloat = checkType(runtimeContext, XAPIValueType.Double);
    	runtimeContext.setReturnValue(isFloat);
    }

    /**
     * Checks if the variable is of integer type
     * @param runtimeContext interface to PHP runtime
     */
	@XAPICool
	@XAPIFunction("is_int")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPIAliases({"is_long", "is_integer"})
    public static void is_int(RuntimeContext runtimeContext) {
		boolean isInt = checkType(runtimeContext, XAPIValueType.Integer);
		runtimeContext.setReturnValue(isInt);
	}

    /**
     * Checks if a variable is null
     * @param runtimeContext interface to PHP runtime
     */
	@XAPICool
	@XAPIFunction("is_null")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void is_null(RuntimeContext runtimeContext) {
		boolean isNull = checkType(runtimeContext, XAPIValueType.Null);
		runtimeContext.setReturnValue(isNull);
	}

    /**
     * Checks if a variable is of  string type
     * @param runtimeContext interface to PHP runtime
     */
	@XAPICool
	@XAPIFunction("is_string")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void is_string(RuntimeContext runtimeContext) {
		boolean isString = checkType(runtimeContext, XAPIValueType.String);
		runtimeContext.setReturnValue(isString);
	}

    /**
     * Checks if a variable is of object type
     * @param runtimeContext interface to PHP runtime
     */
	@XAPICool
	@XAPIFunction("is_object")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void is_object(RuntimeContext runtimeContext) {
		boolean isObject = checkType(runtimeContext, XAPIValueType.Object);
		if (isObject) {
			/* An object of the incomplete class is not reported as an object */
			XAPIObject object = runtimeContext.getObjectArgument(0);
			String className = object.getXAPIClass().getName();
			if (INCOMPLETE_CLASS_NAME.equals(className)) {
				isObject = false;
			}
		}
		runtimeContext.setReturnValue(isObject);
	}

	/**
     * Checks if a variable is of resource type and is still active
     * @param runtimeContext interface to PHP runtime
     */
	@XAPICool
	@XAPIFunction("is_resource")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void is_resource(RuntimeContext runtimeContext) {
		boolean isResource = checkType(runtimeContext, XAPIValueType.Resource);
		if (isResource) {
			XAPIResource resourceValue = runtimeContext.getResourceArgument(VAR_ARG);
			Resource resource = resourceValue.getResource();
			if (resource.isDisposed()) {
				/* The resource has been closed, it is no longer a resource */	
				isResource = false;
			}
		}
		runtimeContext.setReturnValue(isResource);
	}
	
	/**
	 * Check the type of a single argument.
	 * 
	 * @param runtimeContext interface to PHP runtime
	 * @param type the required type of the argument   
	 * @return false if there is a problem with the arguments, true
	 * otherwise:
	 * <ul>
	 *  <li>No arguments, it is an error
	 *  <li>Too many arguments, it is an error
	 *  <li>The main argument is of the specified type, return true
	 *  <li>The main argument is of a different type or type is unknown, return false 
	 */
	private static boolean checkType(RuntimeContext runtimeContext, XAPIValueType type) {
		boolean result = true;
		
		/* If there is not exactly one argument it's an error */
		if (runtimeContext.countArguments() != 1) {
			// Any count other than one raises a warning and reports false. The is_* functions
			// built on this therefore return false for a wrong count, while is_scalar and gettype
			// return null.
			runtimeContext.getRuntimeServices().raiseDocRefError(
					null, null, null,
					XAPIErrorType.Warning, null, "Argument.OneArgExpected", null);
			result = false;
		} else {
			/* There is one argument check if it is of the right type */
			XAPIValueType argumentType = runtimeContext.getArgumentType(VAR_ARG);
			if (argumentType != type) {
				return false;	
			}
		}
		
		return result;
	}

	/**
	 * Checks to see if the argument is a scalar, that is
	 * not an Array, Object, Resource or Null.
	 * 
	 * Therefore is_scalar will return true for strings but false for an object no matter what object is
	 * passed in.
	 * 
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("is_scalar")
	@XAPIArguments(
		    ArgumentNames = {"value"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void is_scalar(RuntimeContext runtimeContext) {
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		if (runtimeContext.countArguments() != 1) {			
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		} 
		
		boolean result = true;
		XAPIValueType argumentType = runtimeContext.getArgumentType(VAR_ARG);
		/* 
		 * Return false for Array, Object and Resource (as they are complex
		 * objects) and true for all others as they are scalars.
		 */
		switch (argumentType) {
			case Object:
			case Array:
			case Resource:
			case Null: /* Null is not scalar */ 
				result = false;
				break;
			case Integer:
			case Double:
			case Boolean:
			case String:
				break;
			// The unknown type raises an error, but result stays true, so such a value is still
			// reported as scalar.
			default:
				/* Not a valid type name */
				runtimeServices.raiseError(
					  XAPIErrorType.Error,
					  null,
					  "Engine.UnknownRuntimeType",
					  new Object[] {argumentType.toString()});
				
				/* Return the result which is true */
		}

		runtimeContext.setReturnValue(result);
	}
	
	/**
	 * Finds whether a variable is a number or a numeric string
	 * 
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("is_numeric")
	@XAPIArguments(
		    ArgumentNames = {"value"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void is_numeric(RuntimeContext runtimeContext) {
		boolean result = true;
		
		if (runtimeContext.countArguments() != 1) {			
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		} 
		
		XAPIValueType argumentType = runtimeContext.getArgumentType(VAR_ARG);
		
		switch (argumentType) {
			case Integer:
			case Double:
				break;
			case String:
				String str = runtimeContext.getStringArgument(VAR_ARG).getString();
				final int strLen = str.length();
				/* Look for leading whitespace */
				int i = 0;
				// Every character at or below ' ' counts as leading whitespace, control characters
				// included, so "  12" is tested as "12" and is numeric.
				for (; i < strLen; i++) {
					char ch = str.charAt(i);
					/* The space test includes allowable ascii whitespace and control characters - see C libraries isspace() */
					if (ch > ' ') break;
				}
				/* Remove leading whitespace */
				if (i > 0)
					str = str.substring(i);
				
				/* str should now match str.trim(), if not then it was followed by whitespace */
				if (str != str.trim()) {
					/* Trailing whitespace is not valid */
					result = false;
					break;
				}
				 
				// An empty or all-whitespace string reaches parseDouble as "" and fails, giving
				// false.
				try {
					/* Test for a hex literal */
					if (str.length() >= 2 && str.substring(0, 2).toLowerCase().equals("0x")) {
						// A string starting with "0x" is judged by the runtime's own numeric
						// check, not by parseDouble. "-0x1A" does not start with "0x" and goes to
						// parseDouble instead.
						VariableService varaibleService = runtimeContext.getRuntimeServices().getVariableService();
						XAPIValue val = varaibleService.createValue().setString(str);
						
						result = val.isNumeric();
						
						break;
					}
					
					/* Try to parse a number. On failure an exception is thrown */
					Double d = Double.parseDouble(str);
					
					// parseDouble accepts "NaN" and "Infinity", and "1e999" overflows to Infinity.
					// All three are rejected here.
					if (d.isNaN() || d.isInfinite()) {
						result = false;
						break;
					}
					
				} catch (NumberFormatException nfe) {
					/* Exception indicates a non-numeric string */
					result = false;
				}

				break;
			default:
				result = false;
		}

		runtimeContext.setReturnValue(result);
	}
	
	/**
	 * The gettype() returns the variable type as a string.
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("gettype")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void gettype(RuntimeContext runtimeContext) {
		String result;

		/* gettype() requires a single parameter */
		if (runtimeContext.countArguments() != 1) {
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		}
		
		XAPIValueType argumentType = runtimeContext.getArgumentType(VAR_ARG);
		switch (argumentType) {
		case Integer:
			result = "integer"; 
			break;
		case Double:
			result = "double";
			break;
		case Boolean:
			result = "boolean";
			break;
		case String:
			result = "string";
			break;
		case Object:
			result = "object";
			break;
		case Null: 
			result = "NULL"; 
			break;
		case Array:
			result = "array";
			break;
		case Resource:		
			XAPIResource resourceValue = runtimeContext.getResourceArgument(VAR_ARG);
			Resource resource = resourceValue.getResource();
			if (!resource.isDisposed()) {
				/* The resource is still open */
				result = "resource";
			} else {
				/* A closed resource is reported as unknown type */
				result = "unknown type";
			}
			break;
		default:
			/* Prototypes include a none type */
			result = "unknown type";
		}

		runtimeContext.setReturnValue(result);
	}
	
	/**
	 * Get the resource type name for a given resource
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("get_resource_type")
	@XAPIArguments(
		    ArgumentNames = {"res"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void get_resource_type(RuntimeContext runtimeContext) {
		String resourceTypeName = null;

		/* get_resource_type() requires a single parameter */
		if (runtimeContext.countArguments() != 1) {
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		}
		
		XAPIValueType argumentType = runtimeContext.getArgumentType(VAR_ARG);

		// Only resources have a type name. Any other value gets a warning and false.
		if (argumentType == XAPIValueType.Resource) {   
			XAPIResource resourceValue = runtimeContext.getResourceArgument(VAR_ARG);
			Resource resource = resourceValue.getResource();
			
			// The type name is read before the disposed check, so it is queried even for a closed
			// resource.
			resourceTypeName = resource.getResourceType().getName();
			
			/* Default to Unknown resource type, when the resource is closed or an empty name is returned */
			if (resource.isDisposed() || "".equals(resourceTypeName)) { 
				runtimeContext.setReturnValue("Unknown");	
			} else {
				runtimeContext.setReturnValue(resourceTypeName);
			}
			
		} else {
			runtimeContext.getRuntimeServices().raiseError(
					XAPIErrorType.Warning,
					null,
					"Standard.NotResource", (Object[])null);

			/* Invalid arguments return false */
			runtimeContext.setReturnValue(false);	
		}
		
	}

	/**
	 * Convert a string or int to a float
	 *  
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("floatval")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	@XAPIAliases( {"doubleval"} )
	public static void floatval(RuntimeContext runtimeContext) {
		/* Check the argument count is correct */
		if (runtimeContext.countArguments() != 1) {
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		} 
		
		runtimeContext.setReturnValue(runtimeContext.getDoubleArgument(VAR_ARG));
	}

	/**
	 * Convert string or double to int using the specified base
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("intval")
	@XAPIArguments(
		    ArgumentNames = {"var", "base"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 2,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void intval(RuntimeContext runtimeContext) {
		final int BASE_ARG = 1;
		int base;
		
		/* Check the argument count is correct */
		switch (runtimeContext.countArguments()) {
		case 1:
			/* We will use a base of 10 if no base is present */
			base = BASE_DECIMAL;
			break;
		case 2:
			/* Get the required base to use for evaluation */
			base = runtimeContext.getIntegerArgument(BASE_ARG);
			break;
		default:
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		} 

		/* Strings are parsed using the given base, other types are converted directly */
		if (runtimeContext.getArgumentType(VAR_ARG) == XAPIValueType.String) {
			/* Get the string argument */
			String strVal = runtimeContext.getStringArgument(VAR_ARG).getString();
			
			// Trimming drops surrounding whitespace. Uppercasing lets lowercase hex letters pass
			// the 'A'-based letter test below.
			strVal = strVal.trim().toUpperCase();

			final int strLen = strVal.length();

			/* Don't try to process an empty string */
			if (strLen == 0) {
				runtimeContext.setReturnValue(0);
				return;
			}
			
			/* Get the sign, if there is one */
			boolean isNegative = false;
			double value = 0.0;
			/* i holds the current string position */
			int i = 0;
			/* Take a look at the next position in the string */
			char nextChar = strVal.charAt(i);
			// Only one sign is consumed. A lone "-" or "+" leaves no digits, so the result is 0.
			if (nextChar == '-'	|| nextChar == '+') {
				isNegative = nextChar == '-';
				i++;
				/* A lone sign has no digits after it */
				nextChar = i < strLen ? strVal.charAt(i) : '\0';
			}
			
			// The "0x" prefix is skipped only in base 16. In base 10, "0x1A" stops at the 'X' and
			// gives 0.
			if (base == BASE_HEXADECIMAL) {
				if (strLen > 2 && nextChar == '0' 
					&& strVal.charAt(i+1) == 'X') {
					i += 2;
				}
			}
			
			for (; i < strLen; i++) {
				nextChar = strVal.charAt(i);
								
				// Valid digits for the base are '0' up to '0'+min(base-1, 9), then 'A' up to
				// 'A'+(base-11). In base 16, "1F" gives 1*16+15 = 31. In base 8, "19" stops at '9'
				// and gives 1. With a base of 1 or below no digit adds any value, so the result is
				// 0.
				if (nextChar >= '0'
					&& nextChar <= '0' + Math.min(base - 1, 9)) {
					// The value accumulates in a double, so a long digit string cannot wrap before
					// the clamping below.
					value = value * base + (nextChar - '0');
				} else if (base > 10 && nextChar >= 'A'
							&& nextChar <= 'A' + (base - 11)) {
					value = value * base + (nextChar - 'A' + 10);
				} else {
					/* This character is not part of the number in the given base */ 
					break; 
				}
			}
			
			if (isNegative)
				value = -value;
			
			int intValue;
			
			// Results outside the int range are clamped, not wrapped. "99999999999" gives
			// 2147483647 and "-99999999999" gives -2147483648.
			if (value > 0) {
				if (value <= Integer.MAX_VALUE) {
					intValue = (int)value;
				} else {
					intValue = Integer.MAX_VALUE;
				}
			} else {
				if (value >= Integer.MIN_VALUE) {
					intValue = (int)value;
				} else {
					intValue = Integer.MIN_VALUE;
				}
			}
			
			runtimeContext.setReturnValue(intValue);
		} else {
			// Non-string values ignore the base and use the runtime's integer conversion.
			runtimeContext.setReturnValue(runtimeContext.getIntegerArgument(VAR_ARG));
		}
	}

	/**
	 * Get string value of a variable
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool
	@XAPIFunction("strval")
	@XAPIArguments(
		    ArgumentNames = {"var"}, 
		    MandatoryArguments = 1,
		    MaximumArguments   = 1,
		    StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void strval(RuntimeContext runtimeContext) {
		/* Check the argument count is correct */
		if (runtimeContext.countArguments() != 1) {
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		} 

		/* Return the argument converted to a string */
		runtimeContext.setReturnValue(runtimeContext.getStringArgument(VAR_ARG));
	}
	
	/**
	 * Returns an array of all defined variables, with the variable names
	 * as string keys and their content as values
	 * @param runtimeContext interface to PHP runtime
	 */
	@XAPICool(locals = XAPILocals.READ)
	@XAPIFunction("get_defined_vars")
	@XAPIArguments(
		    ArgumentNames = {}, 
		    MandatoryArguments = 0,
		    MaximumArguments   = 0,
		    StrictChecking = XAPIStrictChecking.NONE,
		    DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void get_defined_vars(RuntimeContext runtimeContext) {
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		VariableService variableService  = runtimeServices.getVariableService();
		XAPIArray returnValue = runtimeContext.createArray();
		
		/* Get the local variables */
		ScriptVariables localVars = variableService.getVariables(VariableScope.Local);
		Set<XAPIString> localVarNames = localVars.getNamesX();

		/* Get a set of superglobal variables */
		Set<XAPIString> superGlobalNames = variableService.getVariables(VariableScope.SuperGlobal).getNamesX();
		
		// The scope is read once. Superglobals are filtered out only when not in the global scope.
		boolean isGlobalScope = runtimeContext.getRuntimeServices().getInvocationService().isGlobalScope();
		
		for (XAPIString varName : localVarNames) {
			/* Only include superglobals in global scope */
			if (!isGlobalScope && superGlobalNames.contains(varName)) {
				continue;
			}
			
			XAPIValue var = localVars.getValue(varName, false);
			returnValue.put(varName, var);
		}
		
		runtimeContext.setReturnValue(returnValue);
	}	
}
