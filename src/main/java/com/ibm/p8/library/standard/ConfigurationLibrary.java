/*
 * Implements the script-facing configuration and extension-query functions as static handlers.
 * Each handler reads its arguments from a RuntimeContext and reports its result through
 * setReturnValue. The ini and include-path handlers go through the ConfigurationService under the
 * "PHP" section and write with USER access. They turn a ConfigurationUpdateDenied exception into
 * false, or into a quiet return for restores, and rethrow any other exception code. The extension
 * handlers ask the extension manager, then sort names through a TreeSet before filling the
 * returned array. No state is shared between calls except the section-name constant.
 */
package com.ibm.p8.library.standard;

import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationProperty;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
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
import com.ibm.phpj.xapi.types.XAPIString;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Registers the class as the "configuration" extension; every function it offers is a static
 * method carrying its own XAPIFunction and XAPIArguments annotations.
 */
@XAPIExtension("configuration")
public final class ConfigurationLibrary
{
	
	/**
	 * The private, empty constructor stops instantiation, since all entry points are static.
	 */
	private ConfigurationLibrary()
	{
		
	}
	
	/**
	 * Section that every ini_* and include-path handler reads and writes; ini_get_all and
	 * get_cfg_var do not use it to select properties.
	 */
	private static final String PHP_SECTION_NAME = "PHP";
	
	/**
	 * Sets a registered PHP property and returns its previous value, or false when the name is
	 * unknown, the write is refused, or no previous value exists.
	 */
	@XAPICool
	@XAPIFunction("ini_set")
	@XAPIArguments
	(
		ArgumentNames =
		{
			"varname",
			"newvalue"
		},
		MandatoryArguments = 2,
		MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	@XAPIAliases("ini_alter")
	public static void ini_set(RuntimeContext runtimeContext)
	{
		final int PROPERTY_NAME_ARGUMENT = 0;
		final int PROPERTY_VALUE_ARGUMENT = 1;
		
		// Repeats the annotated argument bounds at run time; on a mismatch the standard
		// wrong-count error is raised and null is returned.
		if(runtimeContext.countArguments() != 2)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			
			return;
		}
		
		String propertyName = runtimeContext.getStringArgument(PROPERTY_NAME_ARGUMENT).getString();
		String propertyValue = runtimeContext.getStringArgument(PROPERTY_VALUE_ARGUMENT).getString();
		
		ConfigurationService configService = runtimeContext.getRuntimeServices().getConfigurationService();
		
		// A name that is not registered yields false before any write is tried, so this function
		// cannot create new properties.
		if(!configService.isRegistered(PHP_SECTION_NAME, propertyName))
		{
			runtimeContext.setReturnValue(false);
			return;
		}
		
		// The old value must be read before the write, because reading it afterwards would return
		// the new value instead.
		String currentValue = configService.getStringProperty(PHP_SECTION_NAME, propertyName);
		
		try
		{
			// The service can refuse a USER write in two ways, a false result or a
			// ConfigurationUpdateDenied exception, and both give false; any other exception code
			// propagates to the caller.
			if(!configService.setStringProperty(PHP_SECTION_NAME, propertyName, propertyValue, ConfigurationAccess.USER))
			{
				runtimeContext.setReturnValue(false);
				return;
			}
		}
		catch(XAPIException exception)
		{
			if(exception.getExceptionCode() == XAPIExceptionCode.ConfigurationUpdateDenied)
			{
				runtimeContext.setReturnValue(false);
				return;
			}
			else
			{
				throw exception;
			}
		}
		
		// On success the previous value is returned, but a null previous value becomes false even
		// though the write took effect; ini_get instead reports a null value as an empty string.
		runtimeContext.setReturnValue(currentValue);
		if(currentValue == null) 
		{
			runtimeContext.setReturnValue(false);
		}
	}
		
	/**
	 * Returns the current string value of a registered PHP property, or false for an unregistered
	 * name.
	 */
	@XAPICool
	@XAPIFunction("ini_get")
	@XAPIArguments
	(
		ArgumentNames =
		{
			"varname"
		},
		MandatoryArguments = 1,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void ini_get(RuntimeContext runtimeContext)
	{
		final int PROPERTY_NAME_ARGUMENT = 0;
		
		if(runtimeContext.countArguments() != 1)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		}
		
		String propertyName = runtimeContext.getStringArgument(PROPERTY_NAME_ARGUMENT).getString();
		
		ConfigurationService configService = runtimeContext.getRuntimeServices().getConfigurationService();
		
		if(configService.isRegistered(PHP_SECTION_NAME, propertyName))
		{
			Object ret = configService.getStringProperty(PHP_SECTION_NAME, propertyName);
			
			// A registered property holding null is reported as "", which keeps it distinct from
			// the false returned for an unknown name.
			if(null == ret)
			{
				runtimeContext.setReturnValue("");
			}
			else
			{
				runtimeContext.setReturnValue(ret);
			}
		}
		else
		{
			// An unregistered name gives false here, while a registered name with a null
			// value gives an empty string.
			runtimeContext.setReturnValue(false);
		}
	}
	
	/**
	 * Returns include_path directly, with no isRegistered check, so whatever getStringProperty
	 * yields, null included, becomes the result.
	 */
	@XAPICool 
	@XAPIFunction("get_include_path") 
	@XAPIArguments
	(
		MandatoryArguments = 0,
		MaximumArguments = 0,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void get_include_path(RuntimeContext runtimeContext)
	{
		final String INCLUDE_PATH_NAME = "include_path";
		
		if(runtimeContext.countArguments() != 0)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		}
		
		ConfigurationService configService = runtimeContext.getRuntimeServices().getConfigurationService();
		
		// The zero-argument check above runs first, so a call with extra arguments returns null
		// and never reads the property.
		runtimeContext.setReturnValue(configService.getStringProperty(PHP_SECTION_NAME, INCLUDE_PATH_NAME));
	}
	
	/**
	 * Works like ini_set fixed to include_path, but it skips the registration check and returns
	 * the previous value unchanged even when that value is null.
	 */
	@XAPICool 
	@XAPIFunction("set_include_path") 
	@XAPIArguments
	(
		ArgumentNames =
		{
			"new_include_path"
		},
		MandatoryArguments = 1,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void set_include_path(RuntimeContext runtimeContext)
	{
		final String INCLUDE_PATH_NAME = "include_path";
		final int PROPERTY_VALUE_ARGUMENT = 0;
		
		if(runtimeContext.countArguments() != 1)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			
			return;
		}
		
		String propertyValue = runtimeContext.getStringArgument(PROPERTY_VALUE_ARGUMENT).getString();
		
		ConfigurationService configService = runtimeContext.getRuntimeServices().getConfigurationService();
		// The previous value is captured before the write. A false result from the setter or a
		// denied update returns false.
		String currentValue = configService.getStringProperty(PHP_SECTION_NAME, INCLUDE_PATH_NAME);
		
		try
		{
			// A refused write leaves include_path unchanged, and the caller sees false rather than
			// the old path.
			if(!configService.setStringProperty(PHP_SECTION_NAME, INCLUDE_PATH_NAME, propertyValue, ConfigurationAccess.USER))
			{
				runtimeContext.setReturnValue(false);
				return;
			}
		}
		catch(XAPIException exception)
		{
			if(exception.getExceptionCode() == XAPIExceptionCode.ConfigurationUpdateDenied)
			{
				runtimeContext.setReturnValue(false);
				return;
			}
			else
			{
				throw exception;
			}
		}
		
		runtimeContext.setReturnValue(currentValue);
	}
	
	
	/**
	 * Restores include_path with USER access and always returns null.
	 */
	@XAPICool 
	@XAPIFunction("restore_include_path")
	@XAPIArguments
	(
		MandatoryArguments = 0,
		MaximumArguments = 0, 
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void restore_include_path(RuntimeContext runtimeContext)
	{
		final String INCLUDE_PATH_NAME = "include_path";
		// The return value is set before the argument check, so the wrong-count path and the
		// denied path both return null without further work.
		runtimeContext.setReturnValue(null);
		
		if(runtimeContext.countArguments() != 0)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			return;
		}
		
		ConfigurationService configService = runtimeContext.getRuntimeServices().getConfigurationService();
		
		if(configService.isRegistered(PHP_SECTION_NAME, INCLUDE_PATH_NAME))
		{
			try
			{
				// Only ConfigurationUpdateDenied is ignored here; any other exception code from
				// the restore is rethrown.
				configService.restoreProperty(PHP_SECTION_NAME, INCLUDE_PATH_NAME, ConfigurationAccess.USER);
			}
			catch(XAPIException exception)
			{
				if(exception.getExceptionCode() == XAPIExceptionCode.ConfigurationUpdateDenied)
				{
					return;
				}
				else
				{
					throw exception;
				}
			}		
		}
		// Silently fail if there is no property to restore
	}
	
	
	
	/**
	 * Same flow as restore_include_path, applied to the property named by the single argument.
	 */
	@XAPICool 
	@XAPIFunction("ini_restore")
	@XAPIArguments
	(
		ArgumentNames =
		{
			"varname"
		},
		MandatoryArguments = 1,
		MaximumArguments = 1, 
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void ini_restore(RuntimeContext runtimeContext)
	{
		final int PROPERTY_NAME_ARGUMENT = 0;
		// Null is set first, so every exit path, including a wrong argument count, a denied
		// restore and an unregistered name, returns null.
		runtimeContext.setReturnValue(null);
		
		if(runtimeContext.countArguments() != 1)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			return;
		}

		String propertyName = runtimeContext.getStringArgument(PROPERTY_NAME_ARGUMENT).getString();
		
		ConfigurationService configService = runtimeContext.getRuntimeServices().getConfigurationService();
		
		if(configService.isRegistered(PHP_SECTION_NAME, propertyName))
		{
			try
			{
				configService.restoreProperty(PHP_SECTION_NAME, propertyName, ConfigurationAccess.USER);
			}
			catch(XAPIException exception)
			{
				if(exception.getExceptionCode() == XAPIExceptionCode.ConfigurationUpdateDenied)
				{
					return;
				}
				else
				{
					throw exception;
				}
			}		
		}
		// Silently fail if there is no property to restore
		}
	
	/**
	 * Builds an array keyed by property name, where each entry holds global_value, local_value and
	 * access, optionally limited to one extension's properties.
	 */
	@XAPICool
	@XAPIFunction("ini_get_all")
	@XAPIArguments
	(
		ArgumentNames =
		{
			"extension"
		},
		MandatoryArguments = 0,
		MaximumArguments = 1,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void ini_get_all(RuntimeContext runtimeContext)
	{
		final int EXTENSION_NAME_ARGUMENT = 0;
		// Pattern given to parseArguments for one optional string argument; a null parse result
		// makes the function return false.
		final String INI_GET_ALL_TYPE_SPECIFIER = "|s";
		
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		Object[] arguments = invocationService.parseArguments
		(
			runtimeContext, runtimeContext.countArguments(), INI_GET_ALL_TYPE_SPECIFIER, false
		);
		
		// Zero means no filter, and every property in every section is listed.
		int extensionId = 0;
		
		if(null == arguments)
		{
			runtimeContext.setReturnValue(false);
			return;
		}
		
		else if(arguments.length == 1)
		{
			// The cast relies on the "s" specifier having produced an XAPIString at index 0.
			String extensionName = ((XAPIString) arguments[EXTENSION_NAME_ARGUMENT]).getString();
			try
			{
				// An unregistered extension name raises a Configuration.ExtensionNotFound warning
				// carrying that name and returns false; other exception codes propagate.
				extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionName);
			}
			catch(XAPIException exception)
			{
				if(exception.getExceptionCode() == XAPIExceptionCode.ExtensionNotRegistered)
				{
					// Raise warning
					runtimeContext.getRuntimeServices().raiseDocRefError
					(
						null, 
						null, 
						null,
						XAPIErrorType.Warning, 
						null, 
						"Configuration.ExtensionNotFound", 
						new Object[]{extensionName}
					);
					runtimeContext.setReturnValue(false);
					return;
				}
				else
				{
					throw exception;
				}
			}
		}
		
		XAPIArray returnValue = runtimeContext.createArray();
		
		ConfigurationService configService = 
			runtimeContext.getRuntimeServices().getConfigurationService();
		
		// Walks every section the service reports, not only "PHP", so properties from all sections
		// appear in one flat array.
		String[] sectionNames = configService.getAllSectionNames();
		
		for(int i=0; i < sectionNames.length; i++)
		{
			Map<String, ConfigurationProperty> propertiesMap = configService.getProperties(sectionNames[i]);
			Collection<ConfigurationProperty> properties = propertiesMap.values();
			Iterator<ConfigurationProperty> propertiesIterator = properties.iterator();
			
			while(propertiesIterator.hasNext())
			{
				ConfigurationProperty property = propertiesIterator.next();
				
				// Skip if the extension id filter was specified and does not match
				if(extensionId != 0 && extensionId != property.getExtensionId())
				{
					continue;
				}
				
				String propertyName = property.getPropertyName();
				
				XAPIArray propertyDetails = runtimeContext.createArray();
				
				String originalValue = property.getOriginalPropertyValue();
				String currentValue = property.getPropertyValue();
				
				// When no original value is recorded, the current value doubles as the global one.
				// For example, an original of null and a current value of "1" give global_value
				// "1" and local_value "1".
				if(null != originalValue)
				{
					propertyDetails.put("global_value", originalValue);
				}
				else
				{
					propertyDetails.put("global_value", currentValue);
				}
				
				propertyDetails.put("local_value", currentValue);
				
				// Access is stored as the integer form of the property's access level, boxed for
				// the array.
				propertyDetails.put
				(
					"access", 
					Integer.valueOf(property.getPropertyAccess().getInt())
				);
				
				returnValue.put(propertyName, propertyDetails);
			}
		}
		
		runtimeContext.setReturnValue(returnValue);
	}
	
	/**
	 * Returns the override recorded for the given name, or false when the name has no override; no
	 * section is involved.
	 */
	@XAPICool
	@XAPIFunction("get_cfg_var") 
	@XAPIArguments
	(
		ArgumentNames =
		{
			"option_name"
		},
		MandatoryArguments = 1,
		MaximumArguments = 1, 
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void get_cfg_var(RuntimeContext runtimeContext)
	{
		final int PROPERTY_NAME_ARGUMENT = 0;
		
		if(runtimeContext.countArguments() != 1)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		}
		
		String propertyName = runtimeContext.getStringArgument(PROPERTY_NAME_ARGUMENT).getString();
		
		ConfigurationService configService = runtimeContext.getRuntimeServices().getConfigurationService();
		
		// The isOverridden check keeps a missing override apart from one whose value is itself
		// empty or null.
		if(!configService.isOverridden(propertyName))
		{
			runtimeContext.setReturnValue(false);
			return;
		}
		
		String propertyValue = configService.getOverride(propertyName);
		runtimeContext.setReturnValue(propertyValue);
	}
	
	/**
	 * Returns true when the named extension is loaded; the name is lowercased first, so "Standard"
	 * and "standard" lead to the same lookup.
	 */
	@XAPICool
	@XAPIFunction("extension_loaded") 
	@XAPIArguments
	(
		ArgumentNames =
		{
			"extension_name"
		},
		MandatoryArguments = 1,
		MaximumArguments = 1, 
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void extension_loaded(RuntimeContext runtimeContext)
	{
		final int EXTENSION_NAME_ARGUMENT = 0;
		
		if(runtimeContext.countArguments() != 1)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		}
		
		String extensionName = runtimeContext.getStringArgument(EXTENSION_NAME_ARGUMENT).getString().toLowerCase();
		
		if(runtimeContext.getRuntimeServices().getExtensionManager().isExtensionLoaded(extensionName))
		{
			runtimeContext.setReturnValue(true);
		}
		else
		{
			runtimeContext.setReturnValue(false);
		}
	}
	
	/**
	 * Lists the loaded extension names in sorted order; the optional boolean argument is parsed
	 * with the "|b" pattern.
	 */
	@XAPICool
	@XAPIFunction("get_loaded_extensions")
	@XAPIArguments
	(
		ArgumentNames =
		{
			"zend_extensions"
		},
		MandatoryArguments = 0,
		MaximumArguments = 1, 
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void get_loaded_extensions(RuntimeContext runtimeContext)
	{
		final int ZEND_EXTENSIONS_ARGUMENT = 0;
		final String GET_LOADED_EXTENSIONS_TYPE_SPECIFIER = "|b";
		
		boolean zendExtensions = false;
		
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		Object[] arguments = invocationService.parseArguments
		(
			runtimeContext, runtimeContext.countArguments(), GET_LOADED_EXTENSIONS_TYPE_SPECIFIER, false
		);
		
		// A failed parse returns null, which differs from ini_get_all, where a failed parse
		// returns false.
		if(null == arguments)
		{
			runtimeContext.setReturnValue(null);
			return;
		}
		
		else if(arguments.length == 1) {	
			// The unboxing cast assumes the "b" specifier produced a Boolean.
			zendExtensions = (Boolean)arguments[ZEND_EXTENSIONS_ARGUMENT];
		}
				
		XAPIArray array = runtimeContext.createArray();
		
		// Passing true leaves the array empty, so the result is an empty array rather than false.
		if(!zendExtensions) // only accept when zend_extensions is false and return non zend extensions
		{
			// TreeSet orders the names by natural String order and drops duplicates before they
			// are appended in that order.
			TreeSet<String> sortedExtensions = new TreeSet<String>();
			
			// Sort the loaded extension names
			for(String extensionName : runtimeContext.getRuntimeServices().getExtensionManager().getLoadedExtensions())
			{
				sortedExtensions.add(extensionName);
			}
			
			// Iterate over sorted set and add to array
			for(String extension : sortedExtensions)
			{
				array.putAtTail(extension);
			}
		}
		
		runtimeContext.setReturnValue(array);
	}
	
	/**
	 * Returns the sorted names of the functions registered by a loaded extension, or false when
	 * the extension is not loaded.
	 */
	@XAPICool
	@XAPIFunction("get_extension_funcs")
	@XAPIArguments
	(
		ArgumentNames =
		{
			"extension_name"
		},
		MandatoryArguments = 1,
		MaximumArguments = 1, 
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public static void get_extension_funcs(RuntimeContext runtimeContext)
	{
		final int EXTENSION_NAME_ARGUMENT = 0;
		
		if(runtimeContext.countArguments() != 1)
		{
			ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
			runtimeContext.setReturnValue(null);
			return;
		}
		
		// The name is lowercased so the loaded check and the id lookup below both see the same
		// form.
		String extensionName = runtimeContext.getStringArgument(EXTENSION_NAME_ARGUMENT).getString().toLowerCase();
		
		if(!runtimeContext.getRuntimeServices().getExtensionManager().isExtensionLoaded(extensionName))
		{
			runtimeContext.setReturnValue(false);
			return;
		}
		
		// The id is looked up only after the loaded check, so an unknown name returns false before
		// this call can run.
		int extensionId = runtimeContext.getRuntimeServices().getExtensionManager().getExtensionId(extensionName);
		
		XAPIArray array = runtimeContext.createArray();
		
		TreeSet<String> sortedFuncs = new TreeSet<String>();
		
		for(FunctionInformation function : runtimeContext.getRuntimeServices().getExtensionManager().getFunctions())
		{
			// Every registered function is scanned, and only those whose extension id matches are
			// kept; a loaded extension with no functions gives an empty array.
			if(function.getExtensionInformation().getExtensionId() == extensionId)
			{
				sortedFuncs.add(function.getFunctionName());
			}
		}
		
		// Iterate over sorted set and add to array
		for(String function : sortedFuncs)
		{
			array.putAtTail(function);
		}
		
		runtimeContext.setReturnValue(array);
		
	}
}
