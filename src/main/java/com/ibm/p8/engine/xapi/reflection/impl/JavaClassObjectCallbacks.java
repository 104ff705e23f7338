package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.util.logging.Logger;

/**
 * Implementation of a callback to handle object based
 * operations on the JavaClass PHP class.
 */
public class JavaClassObjectCallbacks extends JavaObjectCallbacks
{
	// Name of the 'JavaClass' PHP class
	public static final String JAVA_CLASS_OBJECT_CALLBACKS_CLASS_NAME = "JavaClass";

    // Number of arguments to the JavaClass constructor
    private static final int CONSTRUCTOR_ARGUMENT_COUNT = 1;
    // Name of the magic __toString method
    private static final String TOSTRING_METHOD = "__toString";

    // Logger for messages and tracing
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Define the JavaClass PHP class when the extension is initialized
	 *
	 * @param runtimeServices SAPI runtime services
	 * @return Runtime class instance
	 */
	public static XAPIClass createJavaClassClass(RuntimeServices runtimeServices)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		ExtensionManager extensionManager = runtimeServices.getExtensionManager();

		// Define the JavaClass class
		ClassInformation javaClassInformation = objectClassService.createClassInformation();
		javaClassInformation.setName(JavaClassObjectCallbacks.JAVA_CLASS_OBJECT_CALLBACKS_CLASS_NAME);
		// JavaClass has no PHP parent class, so it inherits no methods or fields beyond __toString
		// declared below.
		javaClassInformation.setSuperClass(null);
		javaClassInformation.setFinal(false);
		javaClassInformation.setStatic(false);
		javaClassInformation.setVisibility(XAPIVisibility.Public);
		javaClassInformation.setMemberType(XAPIMemberType.Concrete);

		// Define the __toString method built into classes
		MethodInformation toStringInformation = javaClassInformation.createMethodInformation();
		toStringInformation.setName(JavaClassObjectCallbacks.TOSTRING_METHOD);
		toStringInformation.setFinal(false);
		toStringInformation.setStatic(false);
		toStringInformation.setVisibility(XAPIVisibility.Public);
		toStringInformation.setMemberType(XAPIMemberType.Concrete);

		// Register the methods the class defines
		javaClassInformation.setMethods(new MethodInformation[] { toStringInformation });

		// Define which callbacks this class will implement
		XAPIObjectCallbackType[] objectCallbackTypes = new XAPIObjectCallbackType[] {
			XAPIObjectCallbackType.UndefinedMethodInvoked,	// Custom handling for method calls (i.e. ones that aren't defined above)
			XAPIObjectCallbackType.GetField,				// Custom handling for get instances of this class
			XAPIObjectCallbackType.SetField,				// Custom handling for set instances of this class
			XAPIObjectCallbackType.UndefinedConstructorInvoked	// Custom handling for object construction
		};

		// Create a runtime class instance and bind it to the class information and the object callbacks
		XAPIObjectCallbacks objectCallbacks = new JavaClassObjectCallbacks(runtimeServices);
		// The null argument registers no class-level (static) callbacks. Only the four object
		// operations listed above are routed to the callbacks instance.
		return extensionManager.registerClass(javaClassInformation, null, objectCallbacks, objectCallbackTypes);
	}

	/**
	 * Constructor
	 *
	 * @param runtimeServices SAPI runtime services
	 */
	public JavaClassObjectCallbacks(RuntimeServices runtimeServices)
	{
		super(runtimeServices);
	}

	/**
	 * Invoke an undefined constructor - we can only define one constructor for the JavaClass
	 * so that's not undefined - so this is when the programmer instantiates a JavaClass
	 *
	 * @param objectInstance Instance of the class on which the method is being
	 * invoked
	 * @param runtimeContext Context of the current runtime invocation. This
	 * includes the constructor arguments.
	 */
	@Override
	public void onInvokeUndefinedConstructor(XAPIObject objectInstance,
			RuntimeContext runtimeContext)
	{
		// This count includes a trailing signature argument, if one was passed.
		int argumentCount = runtimeContext.countArguments();

		// Signature passed along with the arguments, if any
		Class<?>[] queryTypes = JavaReflectionUtils.getSignature(runtimeContext, true);

		// A supplied signature is counted as an argument, so leave it out
		if(queryTypes != null)
		{
			// For example, a class name plus a signature gives 2 arguments, which counts as 1 here
			// and passes the check below.
			argumentCount--;
		}

		// Exactly one real argument is accepted. Zero arguments, or two without a signature, throw
		// an exception before anything is loaded.
		if(argumentCount != CONSTRUCTOR_ARGUMENT_COUNT)
		{
			throw new XAPIException(XAPIExceptionCode.InvalidArgumentCount, "PHP classes can only define one constructor!");
		}

		// Get the name of the Java class 
		String className = runtimeContext.getStringArgument(0).getString();

		// The guard skips building the inserts array when debug logging is off.
		if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = new Object[] { className } ;
			LOGGER.log(SAPILevel.DEBUG,"4060", inserts);
		}
			
		// If loading fails, no native object is set on the instance. The failure is turned into a
		// PHP-side exception instead.
		try
		{
			// Load the class for which a PHP class was created 
			Class<?> originalClass = ClassLoaderUtils.loadClass(className);

			// We can set the class we loaded as the native value of the object
			objectInstance.setNativeObject(originalClass);
		}
		catch(Exception exception)
		{
			// Any exception from class loading, such as ClassNotFoundException, is reported to the
			// script this way.
			JavaExceptionUtility.throwException(exception);
		}
	}
}
