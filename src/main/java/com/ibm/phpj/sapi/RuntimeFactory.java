package com.ibm.phpj.sapi;

import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.XAPIException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates the configuration service and the runtime for a SAPI. The engine classes are found by
 * name, so this API does not depend on the engine at compile time.
 */
public final class RuntimeFactory {

	private static final String CONFIGURATION_SERVICE_CLASS = "com.ibm.p8.engine.xapi.configuration.impl.ConfigurationServiceImpl";

	private static final String RUNTIME_MANAGER_CLASS = "com.ibm.p8.engine.sapi.impl.RuntimeManagerImpl";

	private RuntimeFactory() {
	}

	/**
	 * Creates a configuration service loaded from the given php.ini file. With a null file name
	 * only the built-in settings are used. The SAPI may set overrides and settings on it before
	 * createRuntime.
	 */
	public static ConfigurationService createConfigurationService(String configurationFile) {
		ConfigurationService configurationService = (ConfigurationService) create(CONFIGURATION_SERVICE_CLASS, new Class<?>[0]);
		try {
			configurationService.loadConfigurationFile(configurationFile);
		} catch (IOException exception) {
			throw new XAPIException(exception, "Loading configuration file [" + configurationFile + "]");
		}
		return configurationService;
	}

	/**
	 * Creates a runtime with the given configuration.
	 * @param loadExtensions whether to load the configured extensions
	 */
	public static RuntimeManager createRuntime(ConfigurationService configurationService, boolean loadExtensions) {
		return (RuntimeManager) create(RUNTIME_MANAGER_CLASS, new Class<?>[] { ConfigurationService.class, boolean.class },
				configurationService, Boolean.valueOf(loadExtensions));
	}

	/**
	 * Unchecked exceptions and errors of the constructor pass through as they are; a checked one
	 * (a SAPIException) is wrapped in an XAPIException.
	 */
	private static Object create(String className, Class<?>[] parameterTypes, Object... arguments) {
		try {
			return Class.forName(className).getConstructor(parameterTypes).newInstance(arguments);
		} catch (InvocationTargetException exception) {
			Throwable cause = exception.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new XAPIException(cause, "Creating [" + className + "]");
		} catch (ReflectiveOperationException exception) {
			throw new XAPIException(exception, "Creating [" + className + "]");
		}
	}
}
