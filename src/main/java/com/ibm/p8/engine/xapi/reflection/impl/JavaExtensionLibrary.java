package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks3;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * SAPI extension providing the java_import function
 */
@XAPIExtension("java")
public final class JavaExtensionLibrary extends ExtensionBaseImpl
{
    // Define the Java primitive types as PHP constants
	public static final int JAVA_BOOLEAN = 0x01;
	/**
	 * Each type constant is a distinct power of two, from 0x01 up to 0x400.
	 */
	public static final int JAVA_BYTE = 0x02;
	public static final int JAVA_CHAR = 0x04;
	public static final int JAVA_SHORT = 0x08;
	public static final int JAVA_INT = 0x10;
	public static final int JAVA_LONG = 0x20;
	public static final int JAVA_FLOAT = 0x40;
	public static final int JAVA_DOUBLE = 0x80;
	public static final int JAVA_STRING = 0x100;
	public static final int JAVA_OBJECT = 0x200;
	public static final int JAVA_ARRAY = 0x400;

	// Minimum and maximum values of a Java primitive type
	public static final int JAVA_MINIMUM_TYPE = JAVA_BOOLEAN;
	/**
	 * The range ends at JAVA_OBJECT (0x200), so JAVA_ARRAY (0x400) lies outside it.
	 */
	public static final int JAVA_MAXIMUM_TYPE = JAVA_OBJECT;

    // Name of the common import interface
    private static final String TRAVERSABLE_INTERFACE_NAME	= "Traversable";

    // Logger for messages and tracing
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	
	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ExtensionBaseImpl#initExtension(com.ibm.phpj.xapi.RuntimeServices)
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices)
	{
		// The base initialisation runs before any classes are registered.
		super.initExtension(runtimeServices);
		
		// Create the special extension classes used for Java interop
		BigIntegerObjectCallbacks.createBigIntegerClass(runtimeServices);
		JavaObjectCallbacks.createJavaClass(runtimeServices);
		BigDecimalObjectCallbacks.createBigDecimalClass(runtimeServices);
		JavaClassObjectCallbacks.createJavaClassClass(runtimeServices);
		JavaSignatureCallbacks.createJavaSignatureClass(runtimeServices);
		// JavaException is registered after the other classes, and it looks up the PHP Exception
		// class by name at this point.
		JavaExceptionObjectCallbacks.createJavaExceptionClass(runtimeServices);
		
		// Bind the primitive types to PHP constants
		VariableService variableService = runtimeServices.getVariableService();
		// Each Java type constant is published to scripts under the same name and with the same
		// value.
		variableService.set(VariableScope.Constant, "JAVA_BOOLEAN", JAVA_BOOLEAN, 0);
		variableService.set(VariableScope.Constant, "JAVA_BYTE",	JAVA_BYTE, 0);
		variableService.set(VariableScope.Constant, "JAVA_CHAR",	JAVA_CHAR, 0);
		variableService.set(VariableScope.Constant, "JAVA_SHORT",	JAVA_SHORT, 0);
		variableService.set(VariableScope.Constant, "JAVA_INT",		JAVA_INT, 0);
		variableService.set(VariableScope.Constant, "JAVA_LONG",	JAVA_LONG, 0);
		variableService.set(VariableScope.Constant, "JAVA_FLOAT",	JAVA_FLOAT, 0);
		variableService.set(VariableScope.Constant, "JAVA_DOUBLE",	JAVA_DOUBLE, 0);
		variableService.set(VariableScope.Constant, "JAVA_STRING",	JAVA_STRING, 0);
		variableService.set(VariableScope.Constant, "JAVA_OBJECT",	JAVA_OBJECT, 0);
		variableService.set(VariableScope.Constant, "JAVA_ARRAY",	JAVA_ARRAY, 0);
	}

	/**
	 * Import a class from Java; generate a PHP proxy class
	 * that will access the Java class and execute methods on it
	 * 
	 * Function parameters:
	 *          1. String Java class name
	 *          2. Array Java interfaces to implement
	 *          3. Bool include super classes implemented methods
	 *          4. String PHP name of the imported Java class. NULL is default - means use the simple name
	 *          5. Bool import nested classes inside the specified class
	 */
	@XAPICool
	@XAPIFunction("java_import")
	public void javaImport(RuntimeContext runtimeContext)
	{
        // Define the parameters for this function
        final int JAVA_IMPORT_CLASS_NAME = 0;
        // These indexes are positions in the type specifier "s|a!bs!b". The class name is
        // required. The optional ones are an array or null, a bool, a string or null, and a bool.
        final int JAVA_IMPORT_INTERFACES = 1;
        final int JAVA_IMPORT_INCLUDE_SUPER_CLASS = 2;
        final int JAVA_IMPORT_SCRIPT_CLASS_NAME = 3;
        final int JAVA_IMPORT_INCLUDE_NESTED_CLASSES = 4;

		// Listing of arguments that this function expects
		final String JAVA_IMPORT_TYPE_SPECIFIER = "s|a!bs!b";

		RuntimeServices runtimeServices = getRuntimeServices();
		String className = null;

		try
		{
			InvocationService invocationService = runtimeServices.getInvocationService();

			// If the argument count check fails, the function returns without setting any return
			// value here.
			if (!invocationService.checkArgumentCount(runtimeContext, JAVA_IMPORT_TYPE_SPECIFIER,
					false))
			{
				return;
			}

			// Set the return value to true if we made it to this point 
			runtimeContext.setReturnValue(true);

			// Extract the arguments from the context
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext
					.countArguments(), JAVA_IMPORT_TYPE_SPECIFIER, false);

			// If we were unable to parse the arguments from the context return false
			if (arguments == null)
			{
				// A parse failure makes java_import return false.
				runtimeContext.setReturnValue(false);
				return;
			}

			// Name of the class we're importing
			className = ((XAPIString)arguments[JAVA_IMPORT_CLASS_NAME]).getString();

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				Object[] inserts = new Object[] { className } ;
				LOGGER.log(SAPILevel.INFO, "4148", inserts);
			}

			// Is this a self class methods only wrapper
			boolean includeSuperClass = false;
			boolean includeNestedClasses = true;
			// arguments.length shows how many optional arguments were passed. If they are absent,
			// super classes are excluded and nested classes are included.
			if(arguments.length > JAVA_IMPORT_INCLUDE_SUPER_CLASS) {
				includeSuperClass = (Boolean)arguments[JAVA_IMPORT_INCLUDE_SUPER_CLASS];
			}
			Class<?> importClass = null;

			if(arguments.length > JAVA_IMPORT_INCLUDE_NESTED_CLASSES) {
				includeNestedClasses = (Boolean)arguments[JAVA_IMPORT_INCLUDE_NESTED_CLASSES];
			}

			String importClassName = null;

			// Load the class we're importing
			try
			{
				// A null or missing PHP name leaves importClassName null, so the simple Java name
				// is used.
				if(arguments.length > JAVA_IMPORT_SCRIPT_CLASS_NAME && arguments[JAVA_IMPORT_SCRIPT_CLASS_NAME] != null) {
					importClassName = ((XAPIString)arguments[JAVA_IMPORT_SCRIPT_CLASS_NAME]).getString();
				}
				importClass = ClassLoaderUtils.loadClass(className);
			} catch (ClassNotFoundException cnfe){
                // Attempt to load an inner class (we assume it's a public static one)
                // First find where the simple classname begins (after the last dot)
				int position = className.lastIndexOf("."); //$NON-NLS-1$
				// The fallback needs a dot that is neither first nor last. "a.b.Outer.Inner" is
				// retried as "a.b.Outer$Inner". Only the last dot is replaced, so only one level
				// of nesting is reached this way. If that load also fails, the outer catch handles
				// it.
				if (position > 0 && position < (className.length()-1)){
					// Need both a package and a class
					// Build up the inner class name to replace the last dot with a $
					String innerClassName = className.substring(0, position)+"$"+className.substring(position+1);   //$NON-NLS-1$
                    
					// Try and load that name
					importClass = ClassLoaderUtils.loadClass(innerClassName);
				} else {
                    // It's not a package.class so rethrow the CNFE
					throw cnfe;
				}
			}

			// Set of Class-implemented interface names
			Set<String> includeInterfaces = new HashSet<String>();

			// We need to generate the interfaces from the arguments we receive from the caller
			if(arguments.length > JAVA_IMPORT_INTERFACES) {
				// A null interfaces argument is not an XAPIArray, so no interfaces are added.
				// Traversable is not added either, because that only happens when the argument is
				// absent. Non-string entries are skipped.
				if(arguments[JAVA_IMPORT_INTERFACES] instanceof XAPIArray) {
					XAPIArray arrayInterfaces = (XAPIArray)arguments[JAVA_IMPORT_INTERFACES];

					// Iterate over the array and add each interface name to the set
					for(Object currentValue : arrayInterfaces.getMap(true).values()) {
						if(currentValue instanceof String) {
							includeInterfaces.add((String)currentValue);
						}
					}
				}
			} else {
				// We need to determine whether this item provides the Iterable interface
				// for iterating over it - if so add this...
				if(Iterable.class.isAssignableFrom(importClass)){
					// Traversable is added automatically only when the caller passed no interfaces
					// argument at all.
					includeInterfaces.add(TRAVERSABLE_INTERFACE_NAME);
				}
			}

			// We have enough information to build a PHP class wrapper to correspond to the Java
			// import class
			createRequestClass(importClass, includeInterfaces, includeSuperClass, importClassName);

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				Object[] inserts = new Object[] { className } ;
				LOGGER.log(SAPILevel.INFO, "4149", inserts);
			}

			// Generate proxies for the inner classes
			if(includeNestedClasses) {
				// getDeclaredClasses returns direct members only, so deeper nesting is not
				// proxied. Each nested class reuses the same interface set and super-class flag,
				// and takes its simple name as its PHP name.
				Class[] nestedClasses = importClass.getDeclaredClasses();
				for(Class nestedClass : nestedClasses) {
					// We only care about public static classes
					if(((nestedClass.getModifiers() & Modifier.PUBLIC) != 0) && ((nestedClass.getModifiers() & Modifier.STATIC) != 0)) {
						if (LOGGER.isLoggable(SAPILevel.INFO))
						{
							Object[] inserts = new Object[] { nestedClass.getSimpleName() } ;
							LOGGER.log(SAPILevel.INFO, "4150", inserts);
						}

						createRequestClass(nestedClass, includeInterfaces, includeSuperClass, null);
					}
				}
			}
		}
		catch (ClassNotFoundException cnfe)
		{
			String displayName = cnfe.getMessage();
			// "$" is shown as "." so the script sees the dotted name it used, e.g.
			// "a.b.Outer$Inner" becomes "a.b.Outer.Inner". A null message falls back to the
			// requested class name.
			displayName = (displayName == null) ? className : displayName.replace("$", "."); //$NON-NLS-1$ //$NON-NLS-2$
			Object[] inserts = { displayName };
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.ClassNotFoundException", //$NON-NLS-1$
					inserts);
			runtimeContext.setReturnValue(false);
		}
		catch (NoClassDefFoundError ncdfe)
		{
			String displayName = ncdfe.getMessage();
			displayName = (displayName == null) ? className : displayName.replace("$", "."); //$NON-NLS-1$ //$NON-NLS-2$
			Object[] inserts = { displayName };
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoClassDefFoundError", //$NON-NLS-1$
					inserts);
			runtimeContext.setReturnValue(false);
		}
		catch (XAPIException xe)
		{
			// An XAPIException makes the function return false without raising a warning.
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * Create a request class to represent the imported Java class
	 * 
	 * @param importClass Class we're importing
	 * @param includeInterfaces Set of interfaces to include
	 * @param includeSuperClass Bool include a self-owned Java class methods only
	 * @param importClassName String PHP name of the imported Java class
	 */
	private void createRequestClass(Class<?> importClass, Set<String> includeInterfaces, boolean includeSuperClass, String importClassName)
	{
		RuntimeServices runtimeServices = getRuntimeServices();
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();

		// Create a set of default callbacks we'll use to handle simple
		// interop access to the class
		XAPIClassCallbacks3 classCallbacks = (XAPIClassCallbacks3) objectClassService
				.createDefaultProxyClassCallbacks(importClass);

		// Define which callbacks this class will implement
		XAPIObjectCallbackType[] objectCallbackTypes = new XAPIObjectCallbackType[] { XAPIObjectCallbackType.UndefinedMethodInvoked, // Custom handling for method calls (i.e. ones that aren't defined above)
				XAPIObjectCallbackType.GetField, // Custom handling for get of non-const member (fields and constants)
				XAPIObjectCallbackType.IsFieldSet,			// Custom handling for is set
				XAPIObjectCallbackType.CastToType, // Custom handling for cast to type
				XAPIObjectCallbackType.SetField, // Custom handling for set
				XAPIObjectCallbackType.ReadDimension, // Custom handling for read dimension
				XAPIObjectCallbackType.WriteDimension, // Custom handling for write dimension
				XAPIObjectCallbackType.IsDimensionSet, // Custom handling for is dimension set
				XAPIObjectCallbackType.UnsetDimension, // Custom handling for unset dimension
				XAPIObjectCallbackType.UndefinedConstructorInvoked // Custom handling for object construction
		};

		// Get the identifier generated for the extension
		int extensionId = getExtensionId();

		// The class information holds the definition of what
		// of the Java class is accessible to PHP
		ClassInformation requestClassInformation = objectClassService
				.createClassInformationFromPlainJavaClass(importClass, includeInterfaces,
						includeSuperClass, importClassName);

		// The object instance callbacks are used to manage access from PHP
		// to an instance of the class
		XAPIObjectCallbacks objectCallbacks = objectClassService
				.createDefaultProxyObjectCallbacks(importClass);

		// Define which static callbacks this class will implement
		XAPIClassCallbackType[] classCallbackTypes = new XAPIClassCallbackType[] {
				XAPIClassCallbackType.GetStaticField,
				XAPIClassCallbackType.IsStaticFieldSet,
				XAPIClassCallbackType.SetStaticField,
				XAPIClassCallbackType.UndefinedStaticMethodInvoked };

		// The class must be registered first, because the proxy factory below is bound to the
		// returned runtime class.
		XAPIClass runtimeClass = objectClassService.registerRequestClass(requestClassInformation,
				classCallbacks, objectCallbacks, objectCallbackTypes, classCallbackTypes,
				extensionId);

		// Define the runtime factory used to create instances of the class
		objectClassService.registerProxyObjectFactory(importClass, new GenericProxyFactory(
				runtimeServices, runtimeClass), false, true);

	}

}
