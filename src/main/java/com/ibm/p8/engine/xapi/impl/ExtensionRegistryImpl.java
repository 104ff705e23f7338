/*
 * Keeps the registry of XAPI extensions and their functions. Extension classes are read through
 * reflection, and each annotated public method becomes a FunctionInformation. Each function name
 * and each alias also gets its own InvocableFunction, cached by name. loadExtensionsFromList and
 * loadExtensionClassByName resolve classes and pass them to loadExtensionClass, which registers
 * the extension, then each function, then the dependency pairs. Three maps share the state:
 * extensions keyed by the name as declared, functions keyed by primary name, and invocables keyed
 * by primary name and alias alike. Extension names match case-insensitively by scanning keys,
 * while function and alias lookups are exact.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.annotation.DirectCall;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.reflection.impl.ExtensionInformationImpl;
import com.ibm.p8.engine.xapi.reflection.impl.FunctionInformationImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.xapi.Extension;
import com.ibm.phpj.xapi.ExtensionRegistry;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIDependencies;
import com.ibm.phpj.xapi.annotations.XAPIDeprecated;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIVersion;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Implementation for the XAPI Extension Registry
 * 
 */
public class ExtensionRegistryImpl implements ExtensionRegistry {

	/**
	 * Extensions that are registered
	 */
	private Map<String, ExtensionInformation> extensions;

	/**
	 * Count of extensions
	 */
	private int extensionNumberHighWaterMark = 0;

	/**
	 * Functions and methods by name
	 */
	private Map<String, FunctionInformation> functions = new LinkedHashMap<String, FunctionInformation>();

	/**
	 * Cache of invocables created for functions, instance methods, static methods
	 */
	private Map<String, Invocable> invocables;

	/**
	 * LOGGER to handle the XAPI messages.
	 */
	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Constructor.
	 */
	public ExtensionRegistryImpl() {
		// LinkedHashMap keeps insertion order, so a function's invocable comes before those of its
		// aliases.
		invocables = new LinkedHashMap<String, Invocable>();
		// A HashMap, so the order of getExtensions and getLoadedExtensions is not the order
		// extensions were loaded.
		extensions = new HashMap<String, ExtensionInformation>();
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
			LOGGER.log(SAPILevel.DEBUG, "5526");
	}

	@Override
	public ExtensionInformation[] getExtensions()
	{
		// Returns a snapshot array; later registrations do not change it.
		return extensions.values().toArray(new ExtensionInformation[] {});
	}

	@Override
	public FunctionInformation[] getFunctions()
	{
		// Array in registration order, because functions is a LinkedHashMap; it holds primary
		// names only, never aliases.
		return functions.values().toArray(new FunctionInformation[] {});
	}

	@Override
	public FunctionInformation getFunction(String functionName)
	{
		// Exact-case lookup of a primary name only; an alias returns null here, though
		// getInvocable finds it.
		return functions.get(functionName);
	}

	@Override
	public ExtensionInformation getExtensionInformation(String extensionName)
	{
		// Keys keep the case they were registered with, so both sides are lowered and every key is
		// scanned; "Foo" and "foo" reach the same entry.
		String lowerCaseName = extensionName.toLowerCase();

		for (String name : extensions.keySet())
		{
			if (name.toLowerCase().equals(lowerCaseName))
				return extensions.get(name);
		}
		return null;
	}

	public ExtensionInformation getExtensionInformationById(int i)
	{
		// Linear scan by id; ids from registerExtension start at 1, so 0 or an id never issued
		// returns null.
		for (ExtensionInformation ei : extensions.values())
		{
			if (ei.getExtensionId() == i)
				return ei;
		}
		return null;
	}

	/**
	 * Loads the annotated function up into a FunctionInformation object,
	 * which is returned.
	 */
	public FunctionInformation loadFunctionInformation(Method m) {
		// Stays null for methods without XAPIFunction, which loadExtensionClass takes as "not a
		// function" and skips.
		FunctionInformation fp = null;
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
			LOGGER.log(SAPILevel.DEBUG, "5530", new Object[] { m.getName() });

		XAPIFunction fAnnotation = m.getAnnotation(XAPIFunction.class);
		if (fAnnotation != null) {
			int modifiers = m.getModifiers();
			// An annotated method that is not public throws instead of being skipped.
			if ((modifiers & Modifier.PUBLIC) == 0)
				throw new XAPIException(XAPIExceptionCode.MethodNotPublic,"Method not public ["+m.getName()+"]");
			fp = new FunctionInformationImpl();
			// The PHP-visible name comes from the annotation value, not from the Java method name.
			String fName = fAnnotation.value();
			fp.setFunctionName(fName);
			fp.setReflectionMethod(m);
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
				LOGGER.log(SAPILevel.DEBUG, "5532", new Object[] { fName });
      // Handle any aliases that exist
			XAPIAliases aAnnotation = m.getAnnotation(XAPIAliases.class);
			if (aAnnotation != null) {
				fp.setFunctionAliases(aAnnotation.value());
			}
      // Handle any argument information that might exist
			XAPIArguments argsAnn = m.getAnnotation(XAPIArguments.class);
			if ( argsAnn != null ) {
				fp.loadArgumentInformationFromAnnotation(argsAnn);
			}
      // Handle any locals access annotations
			XAPICool cAnnotation = m.getAnnotation(XAPICool.class);
			if ( cAnnotation != null ) {
				fp.setLocals(cAnnotation.locals());
			}
			else
			{
				// Without XAPICool the function gets WRITE locals access. The warning prints only
				// when the runtime's debug-cool option is set, and reading that option needs a
				// runtime interpreter bound to the current thread.
				fp.setLocals(XAPILocals.WRITE);
				boolean printWarning = ThreadLocalRuntime.getRuntimeInterpreter().getOptions().isDebugCool();
				if ( printWarning)
					System.out.println("WARNING: *** Function: "+fName+" has no XAPICool annotation");
			}
      // Handle any deprecated annotation
			XAPIDeprecated deprecatedAnnotation = m.getAnnotation(XAPIDeprecated.class);
			if (deprecatedAnnotation != null) {
				fp.setDeprecated(deprecatedAnnotation.value());
			}
      // Handle any light-weight annotation
			DirectCall lweightAnnotation = m.getAnnotation(DirectCall.class);
			if ( lweightAnnotation != null ) {
				try
				{
					// The companion method is found with getMethod, so it must be public, declared
					// or inherited by the declaring class, and take exactly one PHPValue. A miss
					// prints the stack trace and leaves the function without a direct call method
					// rather than failing the load.
					Method directCallMethod = m.getDeclaringClass().getMethod(lweightAnnotation.value(), PHPValue.class);
					((FunctionInformationImpl)fp).setDirectCallMethod(directCallMethod);
				} catch (NoSuchMethodException nsme)
				{
					nsme.printStackTrace(System.out);
				}
			}
		}
		return fp;
	}

	public ExtensionInformation loadExtensionClass(Class<?> extnClass) {
		XAPIExtension exAnnotation = extnClass.getAnnotation(XAPIExtension.class);
		if (exAnnotation == null)
		{
			throw new XAPIException(XAPIExceptionCode.AnnotationsMissing, "XAPIExtension annotation missing on [" + extnClass.getName()+"]");
		}
		String extnName = exAnnotation.value();
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
			LOGGER.log(SAPILevel.DEBUG, "5531", new Object[] { extnClass.getName() });

		String lowerCaseName = extnName.toLowerCase();
		// An extension already registered under this name, in any case, is returned as is. Its
		// version, class and functions are not read again, so loading the same class twice changes
		// nothing.
		for (String name : extensions.keySet())
		{
			if (name.toLowerCase().equals(lowerCaseName))
				return extensions.get(name);
		}

		// Registering first gives the extension its id, which each function below is stamped with.
		ExtensionInformationImpl ep = (ExtensionInformationImpl) registerExtension(extnName);
		XAPIVersion vAnnotation = extnClass.getAnnotation(XAPIVersion.class);
		if (vAnnotation != null) {
			String version = vAnnotation.value();
			ep.setExtensionVersion(version);
		}
		// Must be set before the function loop, because registerFunction reads the extension class
		// to decide whether instance methods are allowed.
		ep.setExtensionClass(extnClass);

		// getMethods yields public methods including inherited ones, so annotated methods of
		// superclasses are registered too.
		Method[] extnMethods = extnClass.getMethods();
		for (Method cm : extnMethods)
		{
			FunctionInformation fp = loadFunctionInformation(cm);
			if ( fp != null ) {
				String fName = fp.getFunctionName();
				// The extension and its id are attached before registerFunction, which reads the
				// extension back from the FunctionInformation.
				fp.setExtension(ep);
				int id = ep.getExtensionId();
				fp.setExtensionId(id);
				registerFunction(fName, fp);
			}
		}
		XAPIDependencies dAnnotation = extnClass.getAnnotation(XAPIDependencies.class);
		if (dAnnotation != null) {
			// An array of <extensionName,version>
			String[] extensions = dAnnotation.dependencies();
			// The array is read as name, version pairs, stepping by two; {"a","1.0","b","2.0"}
			// gives two dependencies, so an even length is expected. The local array shadows the
			// extensions field inside this block.
			for (int i = 0; i < extensions.length; i++, i++)
				ep.setDependencies(extensions[i], extensions[i + 1]);
		}
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
			LOGGER.log(SAPILevel.DEBUG, "5533", new Object[] { extnName });

		return ep;
	}

	@Override
	public void registerFunction(String functionName, FunctionInformation fp)
	{
		ExtensionInformationImpl xp = (ExtensionInformationImpl)fp.getExtensionInformation();

		// A name already present is silently ignored, so the first registration wins and its
		// aliases stay as they were.
		if (functions.containsKey(functionName))
			return;

		Class<?> extnClass = xp.getExtensionClass();
		if (LOGGER.isLoggable(SAPILevel.INFO))
			LOGGER.log(SAPILevel.INFO, "4134", new Object[] { functionName });

		// Classes implementing Extension may supply instance methods. For any other extension
		// class, each function must be static, or registration throws before any map changes.
		boolean instanceExtension = Extension.class.isAssignableFrom(extnClass);
		if (!instanceExtension) {
			// Functions of a non-instance extension class must be static
			Method reflectionMethod = fp.getReflectionMethod();
			int modifiers = reflectionMethod.getModifiers();
			if ((modifiers & Modifier.STATIC) == 0)
				throw new XAPIException(XAPIExceptionCode.InstanceMethodOnStaticExtensionClass, functionName);
		}

		// Updates run in order: the extension's own list, the functions map, then invocables. A
		// failed static check therefore leaves all three untouched.
		xp.registerFunction(fp);
		functions.put(functionName, fp);
    // Cache an invocable entry for this function
		Invocable invocable = new InvocableFunction(fp, functionName);
		invocables.put(functionName, invocable);
    // Register all of the aliases too
		String[] aliases = fp.getFunctionAliases();
		for (String alias : aliases) {
			// Each alias gets its own InvocableFunction that shares fp but carries the alias as
			// its name; any invocable already stored under that name is replaced.
			invocable = new InvocableFunction(fp, alias);
			if (LOGGER.isLoggable(SAPILevel.INFO))
				LOGGER.log(SAPILevel.INFO, "4135", new Object[] { alias });
			invocables.put(alias, invocable);
		}
	}

	@Override
	public void registerFunctionAlias(String functionName, String aliasName)
	{
		FunctionInformation fi = getFunction(functionName);
		if (fi == null)
		{
			throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Unknown function not listed in registry [" + functionName + "]");
		}
		// Rebuilds the alias array with the new name appended; an alias already present returns
		// early with nothing changed.
		ArrayList<String> aliases = new ArrayList<String>();
		for (String alias : fi.getFunctionAliases())
		{
			if (alias.equals(aliasName))
				return;
			aliases.add(alias);
		}
		aliases.add(aliasName);
		fi.setFunctionAliases(aliases.toArray(new String[]{}));
		Invocable invocable = new InvocableFunction(fi, aliasName);
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
			LOGGER.log(SAPILevel.DEBUG, "4184", new Object[] { aliasName });
		// Only invocables learns the alias; functions still maps just the primary name, and the
		// extension aliases are not touched here.
		invocables.put(aliasName, invocable);
	}
	@Override
  public void registerFunctionAlias(String functionName, String aliasName, String extensionName)
    {
      FunctionInformation fi = getFunction(functionName);
      if (fi!=null)
      {
        int i=0;
        ArrayList<String> extensions = new ArrayList<String>();
        ArrayList<String> aliases = new ArrayList<String>();
        // Extension aliases run parallel to function aliases by index.
        String[] currentExtns = fi.getExtensionAliases();
        for (String alias: fi.getFunctionAliases())
        {
            if (alias.equals(aliasName))
            {	
              return;
            }
            aliases.add(alias);
            // When the extension array is shorter, empty strings pad it so both arrays keep the
            // same length. With aliases {a,b} and extension aliases {x}, this builds {x,""} before
            // the new extension name is appended.
            if ( currentExtns.length <= i) {
            	extensions.add("");
            	i++;
            } else {
            	extensions.add(currentExtns[i]);
            	i++;
            }
        }
        aliases.add(aliasName);
        extensions.add(extensionName);
        fi.setFunctionAliases(aliases.toArray(new String[]{}));
        fi.setExtensionAliases(extensions.toArray(new String[]{}));
        Invocable invocable = new InvocableFunction(fi, aliasName);
        if (LOGGER.isLoggable(SAPILevel.DEBUG))
          LOGGER.log(SAPILevel.DEBUG, "4184", new Object[] {aliasName});

        this.invocables.put(aliasName, invocable);
      }
      else
      {
        // Error. Not found.
        throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Unknown function not listed in registry [" + functionName + "]");
      }
    }

	public Invocable getInvocable(String fName) {
		return invocables.get(fName);
	}

	public void unregisterFunction(String functionName)
  {
    // Unknown names are ignored here, unlike unregisterFunctionAlias, which throws.
    FunctionInformation fp = functions.get(functionName);
    if ( fp != null ) {
      ExtensionInformationImpl xp = (ExtensionInformationImpl)fp.getExtensionInformation();
      if (LOGGER.isLoggable(SAPILevel.INFO))
        LOGGER.log(SAPILevel.INFO, "4136", new Object[] {functionName});
      functions.remove(functionName);
      xp.unregisterFunction(functionName);
      invocables.remove(functionName);
      // Unregister any alias functions too
      String[] aliases = fp.getFunctionAliases();
      for (String alias: aliases) {
        if (LOGGER.isLoggable(SAPILevel.INFO))
          LOGGER.log(SAPILevel.INFO, "4137", new Object[] {alias});
        invocables.remove(alias);
      }
    }
	
	}
	@Override
  public void unregisterFunctionAlias(String functionName, String aliasName)
    {
      FunctionInformation fi = getFunction(functionName);
      if ( fi != null ) {
        ArrayList<String> aliases = new ArrayList<String>();
        ArrayList<String> extensions = new ArrayList<String>();
        String[] currentExtns = fi.getExtensionAliases();
        String[] currentAliases = fi.getFunctionAliases();
        // Drops every copy of aliasName and its paired extension alias. An extension alias is kept
        // only when its index exists: with aliases {a,b,c}, extension aliases {x,y} and aliasName
        // b, the result is {a,c} and {x}.
        for (int i = 0; i < currentAliases.length; i++) {
          if (!currentAliases[i].equals(aliasName)) {
            aliases.add(currentAliases[i]);
            if (i < currentExtns.length)
              extensions.add(currentExtns[i]);
          }
        }
        // The invocable under aliasName is removed whether or not aliasName was in the list.
        invocables.remove(aliasName);
        if (LOGGER.isLoggable(SAPILevel.DEBUG))
          LOGGER.log(SAPILevel.DEBUG, "4185", new Object[] {aliasName});
        fi.setFunctionAliases(aliases.toArray(new String[]{}));
        fi.setExtensionAliases(extensions.toArray(new String[]{}));
      }
      else
      {
        // Error. Not found.
        throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Unknown function not listed in registry [" + functionName + "]");
      }
    }

	public ExtensionInformation registerExtension(String extnName)
  {
    // A case-insensitive match returns the existing entry, so "Foo" and "foo" never receive two
    // ids.
    String lowerCaseName = extnName.toLowerCase();
    for (String name : extensions.keySet()) {
      if (name.toLowerCase().equals(lowerCaseName))
        return extensions.get(name);
    }
    ExtensionInformation ep = null;
    if (LOGGER.isLoggable(SAPILevel.INFO))
      LOGGER.log(SAPILevel.INFO, "4138", new Object[] {extnName});
    ep = new ExtensionInformationImpl();
    ep.setExtensionName(extnName);
    // Pre-increment, so the first extension gets id 1 and the second gets 2.
    int eid = ++extensionNumberHighWaterMark;
    ep.setExtensionId(eid);
    extensions.put(extnName, ep);
    return ep;
  }

	public int getExtensionId(String extnName)
  {
    String lowerCaseName = extnName.toLowerCase();
    for (String name : extensions.keySet()) {
      if (name.toLowerCase().equals(lowerCaseName)) {
        ExtensionInformation xip = extensions.get(name);
        return xip.getExtensionId();
      }
    }
    // An unknown name throws here, whereas getExtensionName returns null for an unknown id.
    throw new XAPIException(XAPIExceptionCode.ExtensionNotRegistered, extnName);
  }

	public String getExtensionName(int id)
  {
    for (ExtensionInformation xp : extensions.values()) {
      if (xp.getExtensionId() == id) {
        return xp.getExtensionName();
      }
    }
    return null;
  }

	public boolean isExtensionLoaded(String extnName)
  {
    String lowerCaseName = extnName.toLowerCase();
    for (String name : extensions.keySet()) {
      if (name.toLowerCase().equals(lowerCaseName)) {
        return true;
      }
    }
    return false;
  }

	public Set<String> getLoadedExtensions()
	{
		// A copy, so changes by the caller do not reach the registry; names keep their registered
		// case.
		return new HashSet<String>(extensions.keySet());
	}

	/**
	 * Load up the extensions found in the list, each given by its class name.
	 */
	public void loadExtensionsFromList(String[] extnList)
	{
		// Entries load in order. The first class not found stops the loop by throwing, and
		// extensions loaded before it stay registered.
		for ( String extnNameOrClassName : extnList )
		{
			try
			{
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
					LOGGER.log(SAPILevel.DEBUG, "5534", new Object[] { extnNameOrClassName });

				loadExtensionClassByName(extnNameOrClassName);

			} catch (ClassNotFoundException cnfe)
			{
				if (LOGGER.isLoggable(SAPILevel.WARNING))
					LOGGER.log(SAPILevel.WARNING, "5536", new Object[] { extnNameOrClassName });
				throw new XAPIException(cnfe, "Loading extension [" + extnNameOrClassName+"]");
			}
		}
	}

	/**
	 * Load the specified class and register that extension implementation.
	 */
	@Override
	public ExtensionInformation loadExtensionClassByName(String className) throws ClassNotFoundException
	{
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
			LOGGER.log(SAPILevel.DEBUG, "5537", new Object[] { className });
		Class<?> c = ClassLoaderUtils.loadClass(className);
		return loadExtensionClass(c);
	}

	@Override
	public ExtensionInformation getExtensionInformation(Class<?> extensionClass)
	{
		// Expects XAPIExtension on the class; the lookup then goes by its declared name,
		// case-insensitively.
		XAPIExtension e = extensionClass.getAnnotation(XAPIExtension.class);
		return getExtensionInformation(e.value());
	}
}
