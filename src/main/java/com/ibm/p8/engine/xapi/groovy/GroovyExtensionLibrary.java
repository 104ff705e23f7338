/*
 * Provides the Groovy extension: initExtension installs an object adaptor factory and registers
 * PHP classes for closures, the Range interface, the ActiveX proxy, three range types and
 * GroovyObject. groovy_import loads a Java class or compiles a Groovy script and registers it as a
 * PHP class. groovy_eval evaluates script text, and groovy_create_closure wraps a PHP callback.
 * Each function checks its arguments through InvocationService, sets the return value to true
 * first and replaces it with false on failure. Compile, file and argument errors raise a warning,
 * while an XAPIException only returns false.
 */
package com.ibm.p8.engine.xapi.groovy;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;

import groovy.lang.EmptyRange;
import groovy.lang.GroovyClassLoader;
import groovy.lang.IntRange;
import groovy.lang.ObjectRange;
import groovy.lang.Range;
import groovy.util.Eval;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;

@XAPIExtension("groovy")
public final class GroovyExtensionLibrary extends ExtensionBaseImpl {

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	@Override
	public void initExtension(RuntimeServices runtimeServices)
	{
		super.initExtension(runtimeServices);

		ObjectClassService objectClassService = runtimeServices.getObjectClassService();

		// Add the Groovy object factory to support object creation
		GroovyObjectFactory groovyFactory = new GroovyObjectFactory();
		// The factory is installed before any Groovy class is registered.
		objectClassService.setObjectAdaptorFactory(groovyFactory);

		// Create the GroovyClosure class
		GroovyClassRegistry.createClosureClass(runtimeServices);

		// Create the Range interface
		GroovyClassRegistry.createRangeInterface(runtimeServices);

		// Create the GroovyActiveXProxy class
		GroovyClassRegistry.createActiveXProxyClass(runtimeServices);

		// The Range classes get the Range interface added to their classes
		Set<String> interfaces = new HashSet<String>();
		// The same extension id is passed to every class this extension registers.
		int extensionId = this.getExtensionId();
		// The three range classes share one interface set holding just the simple name of Range.
		interfaces.add(Range.class.getSimpleName());

		// Create classes for these basic Groovy types
		// Range types
		Class<?> integerRange = IntRange.class;
		GroovyClassRegistry.createRangeClass(runtimeServices, integerRange, interfaces, false, null, extensionId);

		Class<?> objectRange = ObjectRange.class;
		GroovyClassRegistry.createRangeClass(runtimeServices, objectRange, interfaces, false, null, extensionId);

		Class<?> emptyRange = EmptyRange.class;
		GroovyClassRegistry.createRangeClass(runtimeServices, emptyRange, interfaces, false, null, extensionId);

		// GroovyObject class
		GroovyClassRegistry.createGroovyClass(runtimeServices);
	}

	@XAPICool
	@XAPIFunction("groovy_import")
	public void groovyImport(RuntimeContext runtimeContext)
	{
		// Positions in the parsed argument array: script or class name, interface array,
		// superclass flag and class name.
		final int GROOVY_IMPORT_SCRIPT_FILE_NAME = 0;
		final int GROOVY_IMPORT_INTERFACES = 1;
		final int GROOVY_IMPORT_INCLUDE_SUPER_CLASS = 2;
		final int GROOVY_IMPORT_SCRIPT_CLASS_NAME = 3;
		// The same specifier drives both the count check and the parse, so the two stay
		// consistent.
		final String GROOVY_IMPORT_TYPE_SPECIFIER = "s|a!bs!";

		RuntimeServices runtimeServices = this.getRuntimeServices();

		XAPIString classOrScriptName = null;

		try {

			// Parse the passed in Script Name
			InvocationService invocationService = runtimeServices.getInvocationService();
			// When the count check fails, the method returns without setting a return value
			// itself.
			if(invocationService.checkArgumentCount(runtimeContext, GROOVY_IMPORT_TYPE_SPECIFIER, false) == false)
			{
				return;
			}
			// True is set early; every later failure path overwrites it with false.
			runtimeContext.setReturnValue(true);

			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), GROOVY_IMPORT_TYPE_SPECIFIER, false);
			if(arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			Class<?> groovyClass = null;
			classOrScriptName = (XAPIString)arguments[GROOVY_IMPORT_SCRIPT_FILE_NAME];
			String searchClassOrScript = classOrScriptName.getString();

			RuntimeManager runtimeManager = runtimeServices.getRuntimeManager();

			FileLoadingStrategy fileLoadingStrategy = runtimeManager.getFileLoadingStrategy();

			// Check if the passed in name is a fully qualified Java style class.
			try{
				if(LOGGER.isLoggable(SAPILevel.DEBUG)){
					Object[] inserts = {searchClassOrScript};
					LOGGER.log(SAPILevel.DEBUG, "4190", inserts);
				}
				// The name is first tried as a class on the classpath; a ClassNotFoundException is
				// swallowed, so groovyClass stays null and the name is treated as a script.
				groovyClass = ClassLoaderUtils.loadClass(searchClassOrScript);
			} catch(ClassNotFoundException e) {
				// Not a fully qualified Java style class.
			}

			if(groovyClass == null){
				// Resolve the script from the include path.
				String scriptPath = fileLoadingStrategy.findInIncludePaths(searchClassOrScript);

				// Use this extension's class loader as the parent loader
				ClassLoader classLoader = getClass().getClassLoader();

				// Compile the script
				CompilerConfiguration compilerConfig = new CompilerConfiguration();
				// Scripts are read as UTF-8 whatever the platform default is.
				compilerConfig.setSourceEncoding("UTF-8");
				// A new GroovyClassLoader is made on each call, with this extension's loader as
				// its parent.
				GroovyClassLoader loader = new GroovyClassLoader(classLoader, compilerConfig);
				groovyClass = loader.parseClass(new File(scriptPath));
			}

			// Get the list of interfaces to import to the class
			Set<String> includeInterfaces = new HashSet<String>();
			// Parse the interface list
			if( (arguments.length > GROOVY_IMPORT_INTERFACES) && (arguments[GROOVY_IMPORT_INTERFACES] instanceof XAPIArray) ){
				XAPIArray arrayInterfaces = (XAPIArray)arguments[GROOVY_IMPORT_INTERFACES];
				// The map is requested with string conversion on, and only values that come out as
				// Java Strings are kept; any other entries are skipped.
				Collection<Object> interfaceNames = arrayInterfaces.getMap(true).values();
				for (Object currentValue : interfaceNames) {
					if(currentValue instanceof String){
						includeInterfaces.add((String)currentValue);
					}
				}
			}

			boolean includeSuperClass = false;
			if(arguments.length > GROOVY_IMPORT_INCLUDE_SUPER_CLASS){
				// The third argument is cast straight to Boolean when present; otherwise the
				// superclass flag stays false.
				includeSuperClass = ((Boolean)arguments[GROOVY_IMPORT_INCLUDE_SUPER_CLASS]).booleanValue();
			}

			String importClassName = null;
			// A missing or null fourth argument leaves importClassName null for
			// createRequestClass.
			if( (arguments.length > GROOVY_IMPORT_SCRIPT_CLASS_NAME) &&
				(arguments[GROOVY_IMPORT_SCRIPT_CLASS_NAME] != null) ){
				importClassName = ((XAPIString)arguments[GROOVY_IMPORT_SCRIPT_CLASS_NAME]).getString();
			}

			// Create the class
			int extensionId = this.getExtensionId();
			GroovyClassRegistry.createRequestClass(runtimeServices, groovyClass, includeInterfaces, includeSuperClass, importClassName, extensionId);

		}
		catch(CompilationFailedException cfe)
		{
			// The compiler message becomes the warning insert.
			Object[] inserts = {cfe.getMessage()};
			runtimeServices.raiseError(XAPIErrorType.Warning, null,
					"Groovy.CompilationFailedException", inserts);
			runtimeContext.setReturnValue(false);
			return;
		}
		catch(IOException ioe)
		{
			Object[] inserts = {classOrScriptName.getString()};
			runtimeServices.raiseError(XAPIErrorType.Warning, null,
					"Groovy.ScriptNotFound", inserts);
			runtimeContext.setReturnValue(false);
			return;
		}
		catch(IllegalArgumentException ile)
		{
			Object[] inserts = {classOrScriptName.getString()};
			runtimeServices.raiseError(XAPIErrorType.Warning, null,
					"Groovy.InvalidArgument", inserts);
			runtimeContext.setReturnValue(false);
			return;
		}
		catch(XAPIException e)
		{
			// XAPIException raises no warning here and only sets false.
			runtimeContext.setReturnValue(false);
			return;
		}
	}

	@XAPICool
	@XAPIFunction("groovy_eval")
	public void groovyEvaluate(RuntimeContext runtimeContext)
	{
		final int GROOVY_EVALUATE_SCRIPT = 0;

		final String GROOVY_EVALUATE_TYPE_SPECIFIER = "s";

		RuntimeServices runtimeServices = this.getRuntimeServices();
		try{
			// Parse the passed in script
			InvocationService invocationService = runtimeServices.getInvocationService();
			if(invocationService.checkArgumentCount(runtimeContext, GROOVY_EVALUATE_TYPE_SPECIFIER, false) == false)
			{
				return;
			}
			runtimeContext.setReturnValue(true);

			// The single argument is parsed with the same specifier used for the count check.
			Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), GROOVY_EVALUATE_TYPE_SPECIFIER, false);
			if(arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			XAPIString evaluateScript = (XAPIString)arguments[GROOVY_EVALUATE_SCRIPT];

			// Use groovy to Eval script
			Object returnValue = Eval.me(evaluateScript.getString());

			runtimeContext.setReturnValue(returnValue);

		}
		catch(CompilationFailedException cfe)
		{
			Object[] inserts = {cfe.getMessage()};
			runtimeServices.raiseError(XAPIErrorType.Warning, null,
					"Groovy.CompilationFailedException", inserts);
			runtimeContext.setReturnValue(false);
			return;
		}
		catch(XAPIException e)
		{
			runtimeContext.setReturnValue(false);
			return;
		}
	}

	@XAPICool
	@XAPIFunction("groovy_create_closure")
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void groovyCreateClosure(RuntimeContext runtimeContext)
	{
		final int CLOSURE_ARGUMENT = 0;
		final String GROOVY_CLOSURE_TYPE_SPECIFIER = "f";

		RuntimeServices runtimeServices = this.getRuntimeServices();
		try{
			// Parse the passed in callback
			InvocationService invocationService = runtimeServices.getInvocationService();
			if(invocationService.checkArgumentCount(runtimeContext,GROOVY_CLOSURE_TYPE_SPECIFIER, false) == false)
			{
				return;
			}
			runtimeContext.setReturnValue(true);

			// The extended parser is used here so the callable argument comes back as an
			// InvocableResults.
			Object[] arguments = invocationService.parseArgumentsExtended(runtimeContext,runtimeContext.countArguments(),GROOVY_CLOSURE_TYPE_SPECIFIER, false);
			if(arguments == null)
			{
				runtimeContext.setReturnValue(false);
				return;
			}

			// Create a closure using this callback
			InvocableResults callback = (InvocableResults)arguments[CLOSURE_ARGUMENT];
			XAPIMethodClosure closure = new XAPIMethodClosure(runtimeServices, callback);

			// A callback that is not invocable throws NotInvokable, which the catch below turns
			// into a false return.
			if(callback.isInvocable(false) == false) {
				throw new XAPIException(XAPIExceptionCode.NotInvokable, callback.toString());
			}
			// Return the XAPIMethodClosure

			runtimeContext.setReturnValue(closure);

		}
		catch(XAPIException e)
		{
			runtimeContext.setReturnValue(false);
			return;
		}
	}
}
