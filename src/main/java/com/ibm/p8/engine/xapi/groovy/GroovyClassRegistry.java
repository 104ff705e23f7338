package com.ibm.p8.engine.xapi.groovy;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.Range;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Class registry for Groovy
 *
 */
public final class GroovyClassRegistry
{
	public static final String GROOVY_RANGE_CLASS_NAME = "Range";
	public static final String TOSTRING_METHOD = "__toString";
	public static final String GROOVY_CLOSURE_CLASS_NAME = "Closure";
	/**
	 * This interface name is passed to createClassInformationFromPlainJavaClass for ActiveX and
	 * Range classes.
	 */
	public static final String TRAVERSABLE_INTERFACE_NAME = "Traversable";
	public static final String GROOVY_OBJECT_CLASS_NAME = "Groovy";
	/**
	 * This class is loaded by name at run time, so ActiveX support needs no compile-time
	 * dependency and is skipped when loading fails.
	 */
	public static final String GROOVY_ACTIVEX_OBJECT_CLASS_NAME = "org.codehaus.groovy.scriptom.ActiveXObject";
	private static final Logger LOGGER = P8LogManager._instance
			.getLogger(SAPIComponent.XAPI);

	private GroovyClassRegistry() {
		// private constructor
	}

	/**
	 * This method creates and registers the Groovy class.
	 *
	 * @param runtimeServices
	 *            The runtime services object
	 * @return The runtime class
	 */
	public static XAPIClass createGroovyClass(RuntimeServices runtimeServices)
	{
		// Obtain the object class service and extension manager.
		ObjectClassService objectClassService = runtimeServices
				.getObjectClassService();
		ExtensionManager extensionManager = runtimeServices
				.getExtensionManager();

		// Create class information for the Groovy class.
		ClassInformation classInformation = objectClassService
				.createClassInformation();
		classInformation.setName(GROOVY_OBJECT_CLASS_NAME);
		// With a null superclass, the class has no parent in the class information.
		classInformation.setSuperClass(null);
		classInformation.setFinal(false);
		classInformation.setStatic(false);
		classInformation.setVisibility(XAPIVisibility.Public);
		classInformation.setMemberType(XAPIMemberType.Concrete);

		// __toString method information
		MethodInformation toStringInformation = classInformation
				.createMethodInformation();
		toStringInformation.setName(TOSTRING_METHOD);
		toStringInformation.setFinal(false);
		toStringInformation.setStatic(false);
		toStringInformation.setVisibility(XAPIVisibility.Public);
		toStringInformation.setMemberType(XAPIMemberType.Concrete);

		// Instances of GroovyObject are mapped to this runtime class by the proxy factory
		// registered below.
		@SuppressWarnings("rawtypes")
		Class groovyClass = GroovyObject.class;
		// Only __toString is declared. Other method calls rely on the UndefinedMethodInvoked
		// callback requested below.
		classInformation
				.setMethods(new MethodInformation[] { toStringInformation });

		// Create an array of the callback types requested for Groovy objects.
		XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[4];
		callbackTypes[0] = XAPIObjectCallbackType.UndefinedMethodInvoked;
		callbackTypes[1] = XAPIObjectCallbackType.GetField;
		callbackTypes[2] = XAPIObjectCallbackType.SetField;
		callbackTypes[3] = XAPIObjectCallbackType.UndefinedConstructorInvoked;

		// Create callbacks
		XAPIObjectCallbacks callbacks = new GroovyObjectCallbacks(
				runtimeServices, groovyClass);

		// Register the class.
		XAPIClass runtimeClass = extensionManager.registerClass(
				classInformation, null, callbacks, callbackTypes);

		// Register the proxy object factory.
		objectClassService.registerProxyObjectFactory(groovyClass,
				new GroovyProxyFactory(runtimeServices, runtimeClass), true);

		return runtimeClass;
	}

	/**
	 * Registers ActiveX class proxy.
	 *
	 * @param runtimeServices
	 *            The runtime services.
	 */
	public static void createActiveXProxyClass(RuntimeServices runtimeServices) {

		// Obtain the object class service and extension manager.
		ObjectClassService objectClassService = runtimeServices
				.getObjectClassService();
		ExtensionManager extensionManager = runtimeServices
				.getExtensionManager();
		Set<String> implementedInterfaces = new HashSet<String>();
		implementedInterfaces.add(TRAVERSABLE_INTERFACE_NAME);
		@SuppressWarnings("rawtypes")
		Class activeXClass = null;
		// Any Exception here, including a failed class load, is only logged at DEBUG level, and
		// the method returns normally. Errors such as NoClassDefFoundError are not Exceptions and
		// still propagate.
		try {
			activeXClass = ClassLoaderUtils
					.loadClass(GROOVY_ACTIVEX_OBJECT_CLASS_NAME);

			ClassInformation classInformation = objectClassService
					.createClassInformationFromPlainJavaClass(activeXClass,
							implementedInterfaces, false,
							activeXClass.getSimpleName());

			// Create a class callbacks instance.
			XAPIClassCallbacks classCallbacks = new GroovyClassCallbacks(
					runtimeServices, activeXClass);

			// Create an array of the callback types requested for ActiveX objects.
			XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[4];
			callbackTypes[0] = XAPIObjectCallbackType.UndefinedMethodInvoked;
			callbackTypes[1] = XAPIObjectCallbackType.GetField;
			callbackTypes[2] = XAPIObjectCallbackType.SetField;
			callbackTypes[3] = XAPIObjectCallbackType.UndefinedConstructorInvoked;

			// Create callbacks
			XAPIObjectCallbacks callbacks = new GroovyObjectCallbacks(
					runtimeServices, activeXClass);

			// Create an array of the enabled static entities
			XAPIClassCallbackType[] classCallbackTypes = new XAPIClassCallbackType[4];

			classCallbackTypes[0] = XAPIClassCallbackType.GetStaticField;
			classCallbackTypes[1] = XAPIClassCallbackType.IsStaticFieldSet;
			classCallbackTypes[2] = XAPIClassCallbackType.SetStaticField;
			classCallbackTypes[3] = XAPIClassCallbackType.UndefinedStaticMethodInvoked;

			// Register the class.
			XAPIClass runtimeClass = extensionManager.registerClass(
					classInformation, classCallbacks, callbacks, callbackTypes,
					classCallbackTypes);

			// Register the proxy object factory.
			objectClassService.registerProxyObjectFactory(activeXClass,
					new GroovyProxyFactory(runtimeServices, runtimeClass), true);

		} catch (Exception e) {
			// ActiveX support unavailable, log and continue
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "4199");
			}
		}
	}

	/**
	 * This method creates and registers the Groovy closure class.
	 *
	 * @param runtimeServices
	 *            The runtime services object
	 * @return The runtime class
	 */
	public static XAPIClass createClosureClass(RuntimeServices runtimeServices)
	{
		// Obtain the object class service and extension manager.
		ObjectClassService objectClassService = runtimeServices
				.getObjectClassService();
		ExtensionManager extensionManager = runtimeServices
				.getExtensionManager();

		// Create class information for the Closure class.
		ClassInformation classInformation = objectClassService
				.createClassInformation();
		// This class is built the same way as createGroovyClass, but for Closure instances and
		// under the name Closure.
		classInformation.setName(GROOVY_CLOSURE_CLASS_NAME);
		classInformation.setSuperClass(null);
		classInformation.setFinal(false);
		classInformation.setStatic(false);
		classInformation.setVisibility(XAPIVisibility.Public);
		classInformation.setMemberType(XAPIMemberType.Concrete);

		// __toString method information
		MethodInformation toStringInformation = classInformation
				.createMethodInformation();
		toStringInformation.setName(TOSTRING_METHOD);
		toStringInformation.setFinal(false);
		toStringInformation.setStatic(false);
		toStringInformation.setVisibility(XAPIVisibility.Public);
		toStringInformation.setMemberType(XAPIMemberType.Concrete);

		@SuppressWarnings("rawtypes")
		Class groovyClass = Closure.class;
		classInformation
				.setMethods(new MethodInformation[] { toStringInformation });

		// Create an array of the callback types requested for closure objects.
		XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[4];
		callbackTypes[0] = XAPIObjectCallbackType.UndefinedMethodInvoked;
		callbackTypes[1] = XAPIObjectCallbackType.GetField;
		callbackTypes[2] = XAPIObjectCallbackType.SetField;
		callbackTypes[3] = XAPIObjectCallbackType.UndefinedConstructorInvoked;

		// Create callbacks
		XAPIObjectCallbacks callbacks = new GroovyObjectCallbacks(
				runtimeServices, groovyClass);

		// Register the class.
		XAPIClass runtimeClass = extensionManager.registerClass(
				classInformation, null, callbacks, callbackTypes);

		// Register the proxy object factory.
		objectClassService.registerProxyObjectFactory(groovyClass,
				new GroovyProxyFactory(runtimeServices, runtimeClass), true);

		return runtimeClass;
	}

	/**
	 * This builds the class from Range.class itself, with Traversable added, the superclass left
	 * out and a null import name. No class callbacks are registered.
	 */
	public static XAPIClass createRangeInterface(RuntimeServices runtimeServices)
	{
		ObjectClassService objectClassService = runtimeServices
				.getObjectClassService();
		ExtensionManager extensionManager = runtimeServices
				.getExtensionManager();

		Set<String> implementedInterfaces = new HashSet<String>();
		implementedInterfaces.add(TRAVERSABLE_INTERFACE_NAME);

		ClassInformation classInformation = objectClassService
				.createClassInformationFromPlainJavaClass(Range.class,
						implementedInterfaces, false, null);

		@SuppressWarnings("rawtypes")
		Class groovyClass = Range.class;

		// Create an array of the callback types requested for range objects.
		XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[4];
		callbackTypes[0] = XAPIObjectCallbackType.UndefinedMethodInvoked;
		callbackTypes[1] = XAPIObjectCallbackType.GetField;
		callbackTypes[2] = XAPIObjectCallbackType.SetField;
		callbackTypes[3] = XAPIObjectCallbackType.UndefinedConstructorInvoked;

		// Create callbacks
		XAPIObjectCallbacks callbacks = new GroovyObjectCallbacks(
				runtimeServices, groovyClass);

		// Register the class.
		XAPIClass runtimeClass = extensionManager.registerClass(
				classInformation, null, callbacks, callbackTypes);

		// Register the proxy object factory.
		objectClassService.registerProxyObjectFactory(groovyClass,
				new GroovyProxyFactory(runtimeServices, runtimeClass), true);

		return runtimeClass;
	}

	/**
	 * This registers a class under extensionId, with static-member callbacks going through
	 * GroovyClassCallbacks.
	 */
	public static void createRangeClass(RuntimeServices runtimeServices,
			Class<?> groovyClass, Set<String> includeInterfaces, boolean includeSuperClass,
			String importClassName, int extensionId)
	{
		ObjectClassService objectClassService = runtimeServices
				.getObjectClassService();

		// Create callbacks
		XAPIObjectCallbacks objectCallbacks = new GroovyObjectCallbacks(
				runtimeServices, groovyClass);

		// Create an array of the callback types requested for range objects.
		XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[4];
		callbackTypes[0] = XAPIObjectCallbackType.UndefinedMethodInvoked;
		callbackTypes[1] = XAPIObjectCallbackType.GetField;
		callbackTypes[2] = XAPIObjectCallbackType.SetField;
		callbackTypes[3] = XAPIObjectCallbackType.UndefinedConstructorInvoked;

		// Create a class callbacks instance.
		XAPIClassCallbacks classCallbacks = new GroovyClassCallbacks(
				runtimeServices, groovyClass);

		ClassInformation classInformation = objectClassService
				.createClassInformationFromPlainJavaClass(groovyClass,
						includeInterfaces, includeSuperClass, importClassName);

		// Create an array of the enabled static entities
		XAPIClassCallbackType[] classCallbackTypes = new XAPIClassCallbackType[4];

		classCallbackTypes[0] = XAPIClassCallbackType.GetStaticField;
		classCallbackTypes[1] = XAPIClassCallbackType.IsStaticFieldSet;
		classCallbackTypes[2] = XAPIClassCallbackType.SetStaticField;
		classCallbackTypes[3] = XAPIClassCallbackType.UndefinedStaticMethodInvoked;

		// Register the class.
		ExtensionManager extensionManager = runtimeServices
				.getExtensionManager();
		XAPIClass runtimeClass = extensionManager.registerClass(
				classInformation, classCallbacks, objectCallbacks,
				callbackTypes, classCallbackTypes, extensionId);

		// This uses the two-argument registerProxyObjectFactory, unlike the other registrations in
		// this class.
		objectClassService.registerProxyObjectFactory(groovyClass,
				new GroovyProxyFactory(runtimeServices, runtimeClass));
	}

	/**
	 * Registers a request-scoped proxy class for a Groovy class.
	 *
	 * @param runtimeServices
	 * @param groovyClass
	 * @param includeInterfaces
	 * @param includeSuperClass
	 * @param importClassName
	 * @param extensionId
	 */
	public static void createRequestClass(RuntimeServices runtimeServices,
			Class<?> groovyClass, Set<String> includeInterfaces, boolean includeSuperClass,
			String importClassName, int extensionId)
	{
		// This differs from createRangeClass in three ways: it registers through
		// registerRequestClass instead of the extension manager, it uses the default proxy class
		// callbacks directly, and it requests three more object callbacks.
		ObjectClassService objectClassService = runtimeServices
				.getObjectClassService();

		// Create callbacks
		XAPIObjectCallbacks objectCallbacks = new GroovyObjectCallbacks(
				runtimeServices, groovyClass);

		// ReadDimension, WriteDimension and CastToType are requested here in addition to the four
		// used elsewhere, so the length is 7.
		XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[7];
		callbackTypes[0] = XAPIObjectCallbackType.UndefinedMethodInvoked;
		callbackTypes[1] = XAPIObjectCallbackType.GetField;
		callbackTypes[2] = XAPIObjectCallbackType.ReadDimension;
		callbackTypes[3] = XAPIObjectCallbackType.SetField;
		callbackTypes[4] = XAPIObjectCallbackType.WriteDimension;
		callbackTypes[5] = XAPIObjectCallbackType.CastToType;
		callbackTypes[6] = XAPIObjectCallbackType.UndefinedConstructorInvoked;

		// Create the default proxy class callbacks.
		XAPIClassCallbacks classCallbacks = objectClassService
				.createDefaultProxyClassCallbacks(groovyClass);

		ClassInformation classInformation = objectClassService
				.createClassInformationFromPlainJavaClass(groovyClass,
						includeInterfaces, includeSuperClass, importClassName);

		// Create an array of the enabled static entities
		XAPIClassCallbackType[] classCallbackTypes = new XAPIClassCallbackType[4];

		classCallbackTypes[0] = XAPIClassCallbackType.GetStaticField;
		classCallbackTypes[1] = XAPIClassCallbackType.IsStaticFieldSet;
		classCallbackTypes[2] = XAPIClassCallbackType.SetStaticField;
		classCallbackTypes[3] = XAPIClassCallbackType.UndefinedStaticMethodInvoked;

		// Register the class.
		XAPIClass runtimeClass = objectClassService.registerRequestClass(
				classInformation, classCallbacks, objectCallbacks,
				callbackTypes, classCallbackTypes, extensionId);

		// The extra boolean arguments select a different registerProxyObjectFactory overload from
		// the one used in createRangeClass.
		objectClassService.registerProxyObjectFactory(groovyClass,
				new GroovyProxyFactory(runtimeServices, runtimeClass), false,
				true);
	}
}
