/*
 * Loads extensions for one runtime interpreter, starts them, and publishes their functions into
 * that interpreter's function table. loadExtensionClass records an extension's metadata in an
 * extension registry that every instance shares, because it is held in a static field.
 * createExtension then builds and initialises the extension, and the extension's functions and
 * aliases are added to the interpreter. Each instance keeps its own extension objects, keyed by
 * extension id, and its own class registry. It forwards request start, request end and dispose to
 * those objects. Every method except the constructor first asserts the calling thread and runtime,
 * a check that runs only when assertions are enabled.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Functions;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.Extension;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIExtension;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Extension metadata and functions go to the shared registry, so lookups return registrations made
 * through any instance. Extension objects, loaded names and XAPI classes stay with this instance.
 */
public class ExtensionManagerImpl extends DisposableBaseImpl implements ExtensionManager {

	private ThreadCheck threadCheck;
	private RuntimeInterpreter runtimeInterpreter;
	/**
	 * Holds one extension object per extension id. A value can be null because
	 * setExtensionInstance accepts null, so every loop over the values skips null entries.
	 */
	private Map<Integer, Extension> extensions = new HashMap<Integer, Extension>();
	/**
	 * Holds lowercased extension names loaded through this instance, so the duplicate check in
	 * loadExtensionClass ignores case.
	 */
	private List<String> loadedExtensions = new ArrayList<String>();
	/**
	 * Created for each interpreter, so XAPI classes registered here are not seen by other
	 * instances.
	 */
	private ClassRegistryImpl classRegistry;
	/**
	 * Always refers to the static registry shared by all instances, never to a private one.
	 */
	private ExtensionRegistryImpl extensionRegistry;

	// Extension initialisation method
	private static final String INITIALISE_EXTENSION = "initExtension";

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	// Extension registry which contains base extensions.
	private static ExtensionRegistryImpl systemExtensionRegistry = new ExtensionRegistryImpl();

	/**
	 * Needs a non-null interpreter, because its thread check is read at once and a class registry
	 * is built from it.
	 */
	public ExtensionManagerImpl(RuntimeInterpreter runtimeInterpreter) {
		super();
		this.threadCheck = runtimeInterpreter.getThreadCheck();
		this.runtimeInterpreter = runtimeInterpreter;
		this.classRegistry = new ClassRegistryImpl(runtimeInterpreter);
		// Sharing this registry means extension metadata registered before this instance was built
		// is already visible through it.
		this.extensionRegistry = systemExtensionRegistry;
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			LOGGER.log(SAPILevel.DEBUG, "5526"); //$NON-NLS-1$
		}
	}

	@Override
	public void dispose() {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		// The base dispose runs before the extensions are disposed. The map is not cleared
		// afterwards, so later calls still find the disposed objects.
		super.dispose();
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			LOGGER.log(SAPILevel.DEBUG, "5527"); //$NON-NLS-1$
		}
		for (Extension extension : this.extensions.values()) {
			if (extension != null) {
				extension.dispose();
			}
		}
	}

	/**
	 * Function to call the XAPI onStartRequest for any loaded extensions
	 */
	public void onStartRequest() {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		/* Allow the XAPI classes being registered in extension registry to find the internal classes */
		this.classRegistry.resolveExtensionClasses();
		assert (this.classRegistry.verifyExtensionClasses()) : "Extension classes not resolved after first request!"; //$NON-NLS-1$
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			LOGGER.log(SAPILevel.DEBUG, "5544"); //$NON-NLS-1$
		}
		// A HashMap has no defined iteration order, so extensions receive onStartRequest in no
		// guaranteed order.
		for (Extension extension : this.extensions.values()) {
			if (extension != null) {
				extension.onStartRequest();
			}
		}
	}

	/**
	 * Function to call the XAPI onEndRequest for any loaded extensions
	 */
	public void onEndRequest() {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			LOGGER.log(SAPILevel.DEBUG, "5545"); //$NON-NLS-1$
		}
		// As with start, the order in which extensions get onEndRequest is unspecified, and it
		// need not match the start order.
		for (Extension extension : this.extensions.values()) {
			if (extension != null) {
				extension.onEndRequest();
			}
		}
	}

	/**
	 * This getter and the ones below it pass the call straight to the shared registry, so their
	 * results also cover extensions and functions registered through other instances.
	 */
	public ExtensionInformation[] getExtensions() {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getExtensions();
	}

	public FunctionInformation[] getFunctions() {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getFunctions();
	}
	
	public FunctionInformation getFunction(String functionName) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getFunction(functionName);
	}

	public ExtensionInformation getExtensionInformation(String extensionName) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getExtensionInformation(extensionName);
	}

	public ExtensionInformation getExtensionInformationById(int extensionId) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getExtensionInformationById(extensionId);
	}
	
	/* Loads the function information for the given method from the extension registry. */ 
	public FunctionInformation loadFunctionInformation(Method method) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.loadFunctionInformation(method);
	}
	
	/** Load an Extension with the given id
	 *  Note - It is up to the caller to load the class before calling this
	 *  @param extensionId
	 *  @return Extension
	 */
	private Extension createExtension(int extensionId) {
		// The id must already be registered, because the information returned below is used
		// without a null check.
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		Extension extension = null;
		ExtensionInformation extensionInformation = getExtensionInformationById(extensionId);
		Class<?> extensionClass = extensionInformation.getExtensionClass();
		String extensionName = extensionInformation.getExtensionName();
		RuntimeServices runtimeServices = this.runtimeInterpreter.getRuntimeServices();
		// A class that does not implement Extension gets no instance. Instead, a public static
		// initExtension(RuntimeServices) is called by reflection if it exists, and null is
		// returned either way.
		if(!Extension.class.isAssignableFrom(extensionClass)){
			// Extension class does not implement Extension. Invoke initialisation routine, if there is one
			try {
				if (LOGGER.isLoggable(SAPILevel.INFO)) {
					Object [] inserts = new Object[] { extensionName };
					LOGGER.log(SAPILevel.INFO, "4141", inserts); //$NON-NLS-1$					
				}
				Class<?>[] arguments = new Class[] { RuntimeServices.class };
				// getMethod finds only public methods. A non-public initialiser therefore counts
				// as missing and is skipped quietly.
				Method initialise = extensionClass.getMethod(INITIALISE_EXTENSION, arguments);
				// The target is null, so the method must be static. An instance method would make
				// invoke throw NullPointerException, which the generic catch below wraps as
				// InvalidExtension.
				initialise.invoke(null, runtimeServices);
			} catch (NoSuchMethodException nsme) { // No initialisation routine. Just return null - nothing else to do
				if (LOGGER.isLoggable(SAPILevel.INFO)) {
					Object [] inserts = new Object[] { extensionName };
					LOGGER.log(SAPILevel.INFO, "3201", inserts); //$NON-NLS-1$					
				}
			} catch (Exception exception) { // Anything else is something we should know about
				throw new XAPIException(XAPIExceptionCode.InvalidExtension, exception, "Error initialising class ["+ extensionClass.getName() +"] in extension ["+ extensionName +"]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return null;
		}
		
		try {
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				Object [] inserts = new Object[] { extensionName };
				LOGGER.log(SAPILevel.INFO, "4139", inserts); //$NON-NLS-1$					
			}
			// newInstance needs an accessible no-argument constructor. A failure here is reported
			// through the catch below.
			extension = (Extension)extensionClass.newInstance();
			if (extension == null) {
				throw new XAPIException(XAPIExceptionCode.InvalidExtension, "Invalid extension class [" + extensionClass.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				Object [] inserts = new Object[] { extensionName };
				LOGGER.log(SAPILevel.INFO, "4140", inserts); //$NON-NLS-1$					
			}
		}
		catch (Exception exception) {
			// An XAPIException is rethrown unchanged so it keeps its code. Any other exception is
			// wrapped without a specific code.
			if(exception instanceof XAPIException){
				throw (XAPIException)exception;
			} else {
				throw new XAPIException(exception, "Creating extension instance [" + extensionName + "]");
			}
		}
		// Put the new extension instance in the map, but don't dispose of an existing one if it is already there
		try {
			// Because the put comes before initExtension, getExtensionInstance returns this object
			// while it initialises. The entry also stays in the map if initialisation fails.
			this.extensions.put(extensionInformation.getExtensionId(), extension);
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object [] inserts = new Object[] { extensionName };
				LOGGER.log(SAPILevel.DEBUG, "5533", inserts); //$NON-NLS-1$					
			}
			// Failure here follows one of two paths, told apart by the exception code.
			extension.initExtension(runtimeServices);
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object [] inserts = new Object[] { extensionName };
				LOGGER.log(SAPILevel.DEBUG, "4069", inserts); //$NON-NLS-1$					
			}
		} catch (Exception exception) {
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				Object [] inserts = new Object[] { extensionName };
				LOGGER.log(SAPILevel.INFO, "4143", inserts); //$NON-NLS-1$					
			}
			// A missing native library only logs a warning and returns null. Loading then goes on,
			// and loadExtensionClass still records the name and adds the functions.
			if (exception instanceof XAPIException && ((XAPIException)exception).getExceptionCode() == XAPIExceptionCode.NativeLibraryNotAvailable) {	
				if (LOGGER.isLoggable(SAPILevel.WARNING)) {
					final Object [] inserts = new Object[] { extensionName };
					LOGGER.log(SAPILevel.WARNING, "3511", inserts); //$NON-NLS-1$							
				}
				return null;
			}
			// Every other failure becomes a FatalError. Only an XAPIException has its text added
			// to the message, for example "Failed to initialize extension 'x'. XAPI Exception:
			// ...".
			String msg = "Failed to initialize extension '"+ extensionName + "'.";
			if (exception instanceof XAPIException) {
				msg += " XAPI Exception: " + exception;
			}
			if(LOGGER.isLoggable(SAPILevel.SEVERE)) {
				Object [] inserts = new Object[] { extensionName };
				LOGGER.log(SAPILevel.SEVERE, "3510", inserts); //$NON-NLS-1$
			}
			
			// Initialisation failed, throw an error
			throw new FatalError(msg, exception);
		}

		return extension;
	}

	/**
	 * Loads and starts an extension from its class. It returns the extension's metadata, or null
	 * when an extension with the same name was already loaded here.
	 */
	public ExtensionInformation loadExtensionClass(Class<?> extensionClass) {
		// Check this is allowed
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();
		XAPIExtension xapiExtension = extensionClass.getAnnotation(XAPIExtension.class);
		// The XAPIExtension annotation supplies the extension name. A class without it is rejected
		// before any registry is touched.
		if (xapiExtension == null) {
			throw new XAPIException(XAPIExceptionCode.AnnotationsMissing, extensionClass.getName());
		}
		final String extensionName = xapiExtension.value();
		// Repeats are matched case-insensitively. After "Foo" is loaded, loading a class named
		// "foo" raises an E_WARNING and returns null without throwing, so callers must accept a
		// null result.
		if (this.loadedExtensions.contains(extensionName.toLowerCase())) {
			Object[] inserts = new Object[] {extensionName};
			this.runtimeInterpreter.raisePreExecError(
					ErrorType.E_WARNING,
					"Extension.AlreadyRegistered",
					inserts,
					"Unknown",
					0);
			return null;
		}

		// Find or register extension
		ExtensionInformation extensionInformation = this.extensionRegistry.getExtensionInformation(extensionClass);
		if (extensionInformation == null) {
			extensionInformation = extensionRegistry.loadExtensionClass(extensionClass);
		}

		// Fail if a different class is already registered for this extension
		Class<?> inExtensionClass = extensionInformation.getExtensionClass();
		// The registry's record for this extension can name another class. Mixing two classes
		// under one extension is refused with AlreadyRegistered.
		if (!inExtensionClass.equals(extensionClass)) {
			throw new XAPIException(XAPIExceptionCode.AlreadyRegistered, extensionName);
		}

		// Initialize extension
		this.createExtension(extensionInformation.getExtensionId());
		
		// Add extension to list of loaded extensions
		this.loadedExtensions.add(extensionInformation.getExtensionName().toLowerCase());
		// Now add all the functions for this extension to the global functions list
		final Functions functions = this.runtimeInterpreter.getFunctions();
		// A function the registry has no invocable for is skipped together with all of its
		// aliases. An alias is added only after its primary function has been added.
		for (XAPIFunction extensionFunction : extensionInformation.getFunctions()) {
			final String functionName = extensionFunction.getFunctionName();
			final Invocable invocableFunction = this.extensionRegistry.getInvocable(functionName);

			if (invocableFunction != null) {
				functions.addFunction(invocableFunction);

				for (String functionAlias : extensionFunction.getFunctionAliases()) {
					functions.addFunction(this.extensionRegistry.getInvocable(functionAlias));
				}
			}
		}

		return extensionInformation;
	}

	/**
	 * The function is registered in the shared registry first, then its invocable and one
	 * invocable per alias are added to this interpreter's table.
	 */
	public void registerFunction(String name, FunctionInformation functionInfo) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		this.extensionRegistry.registerFunction(name, functionInfo);

		final Functions functions = this.runtimeInterpreter.getFunctions();

		functions.addFunction(this.extensionRegistry.getInvocable(name));

		for (String functionAlias : functionInfo.getFunctionAliases()) {
			functions.addFunction(extensionRegistry.getInvocable(functionAlias));
		}
	}
	
	/**
	 * Adds only the alias to the interpreter's table. The target function has to be in the table
	 * already by some other route.
	 */
	public void registerFunctionAlias(String functionName, String alias) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		this.extensionRegistry.registerFunctionAlias(functionName, alias);
		
		final Functions functions = this.runtimeInterpreter.getFunctions();
		functions.addFunction(this.extensionRegistry.getInvocable(alias));
	}
	
	/**
	 * Works like the two-argument form, but also passes the extension the alias should belong to
	 * down to the registry.
	 */
	public void registerFunctionAlias(String functionName, String alias, String aliasExtensionName) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		this.extensionRegistry.registerFunctionAlias(functionName, alias, aliasExtensionName);
		
		final Functions functions = this.runtimeInterpreter.getFunctions();
		functions.addFunction(this.extensionRegistry.getInvocable(alias));
	}

	/**
	 * An unknown name does nothing.
	 */
	public void unregisterFunction(String functionName) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		// The information is read before unregistering, so its alias list is still there to remove
		// each alias from the interpreter's table.
		final FunctionInformation functionInfo = this.extensionRegistry.getFunction(functionName);
		if (functionInfo != null) {
			final Functions functions = this.runtimeInterpreter.getFunctions();
			this.extensionRegistry.unregisterFunction(functionName);

			functions.removeFunction(new NameString(functionName));

			for (String functionAlias : functionInfo.getFunctionAliases()) {
				functions.removeFunction(new NameString(functionAlias));
			}
		}
	}
	
	/**
	 * Removes one alias from the registry and from the table. The target function stays
	 * registered.
	 */
	public void unregisterFunctionAlias(String functionName, String functionAlias) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		this.extensionRegistry.unregisterFunctionAlias(functionName, functionAlias);
		
		final Functions functions = this.runtimeInterpreter.getFunctions();
		functions.removeFunction(new NameString(functionAlias));
	}
	
	public int getExtensionId(String extensionName) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getExtensionId(extensionName);
	}

	public ExtensionInformation registerExtension(String extensionName) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.registerExtension(extensionName);
	}

	public String getExtensionName(int extensionId) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getExtensionName(extensionId);
	}

	public boolean isExtensionLoaded(String extensionName) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.isExtensionLoaded(extensionName);
	}

	/**
	 * Returns null for an unknown id, for an extension whose class does not implement Extension,
	 * and for an id stored with null.
	 */
	public Extension getExtensionInstance(int extensionId) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensions.get(Integer.valueOf(extensionId));
	}

	/**
	 * @param extensionId
	 * @param extensionInstance
	 */
	public void setExtensionInstance(int extensionId, Extension extensionInstance) {
		// Accepts null, which the request and dispose loops then skip.
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		// Put the new extension instance in the map, but don't dispose of an existing one if it is already there
		this.extensions.put(Integer.valueOf(extensionId), extensionInstance);
	}

	public Set<String> getLoadedExtensions() {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getLoadedExtensions();
	}

	/**
	 * Loads the classes in array order. The first missing class stops the loop with an
	 * XAPIException, and classes loaded before it stay loaded. A repeated name only warns and the
	 * loop goes on.
	 */
	public void loadExtensionsFromList(String[] extensionClasses) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		for (String extensionClassName : extensionClasses) {
			// Load the Extension and instantiate the extension class
			try {
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					Object [] inserts = new Object[] { extensionClassName };
					LOGGER.log(SAPILevel.DEBUG, "5534", inserts); //$NON-NLS-1$					
				}
				this.loadExtensionClassByName(extensionClassName);				
			} catch (ClassNotFoundException classNotFound) {
				if (LOGGER.isLoggable(SAPILevel.WARNING)) {
					final Object [] inserts = new Object[] { extensionClassName };
					LOGGER.log(SAPILevel.WARNING, "5536", inserts); //$NON-NLS-1$					
				}
				
				throw new XAPIException(classNotFound,"Loading extension [" + extensionClassName + "]");
			} 
		}

	}

	/**
     * Loads an extension class by its fully qualified name and registers it as an extension.
     * @param extensionClass The name of the extension class to load
     * @return ExtensionInformation of the loaded extension class
     * @throws ClassNotFoundException
     */
	public ExtensionInformation loadExtensionClassByName(String extensionClass) throws ClassNotFoundException {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object [] inserts = new Object[] { extensionClass };
			LOGGER.log(SAPILevel.DEBUG, "5537", inserts); //$NON-NLS-1$					
		}
		
		// Resolves the name to a Class, then follows the same path as loading by class. The
		// declared ClassNotFoundException is passed to the caller.
		Class<?> extClass = ClassLoaderUtils.loadClass(extensionClass);
		return this.loadExtensionClass(extClass);
	}

	public ExtensionInformation getExtensionInformation(Class<?> extensionClass) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.extensionRegistry.getExtensionInformation(extensionClass);
	}

	/**
	 * This overload and the three below pass the call to this instance's class registry. They
	 * differ only in whether a class-level operation list and an extension id are supplied.
	 */
	public XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] interceptedOperations) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.classRegistry.registerClass(classInformation, classCallbacks, objectCallbacks, interceptedOperations);
	}

	public XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] interceptedOperations,
			XAPIClassCallbackType[] classInterceptedOperations) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.classRegistry.registerClass(classInformation, classCallbacks, objectCallbacks, interceptedOperations, classInterceptedOperations);
	}

	public XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] interceptedOperations,
			int extensionId) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.classRegistry.registerClass(classInformation, classCallbacks, objectCallbacks, interceptedOperations, extensionId);
	}

	public XAPIClass registerClass(ClassInformation classInformation, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] interceptedOperations,
			XAPIClassCallbackType[] classInterceptedOperations, int extensionId) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.classRegistry.registerClass(classInformation, classCallbacks, objectCallbacks, interceptedOperations, classInterceptedOperations, extensionId);
	}

	/**
	 * Registers an XAPIClass that is already built under the given extension id in this instance's
	 * class registry.
	 */
	public void registerPreparedClass(XAPIClass xapiClass, int extensionId) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		this.classRegistry.registerPreparedClass(xapiClass, extensionId);
	}

	public void unregisterClass(String className) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		this.classRegistry.unregisterClass(className);
	}

	/**
	 * Checks only this instance's class registry, not classes registered through other instances.
	 */
	public boolean isClassDefined(String className) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.classRegistry.isClassDefined(className);
	}

	public XAPIClass getXAPIClass(String className) {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.classRegistry.getXAPIClass(className);
	}
	
	/**
	 * Returns the class registry's set directly. Whether it is a copy depends on the class
	 * registry.
	 */
	public Set<XAPIClass> getXAPIClasses() {
		assert this.threadCheck.assertableCheckCallingThreadAndRuntime();

		return this.classRegistry.getXAPIClasses();
	}
}
