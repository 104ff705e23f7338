/*
 * Implements the `http_build_query` script function for the "url" extension. At init it registers
 * the `arg_separator.output` string setting and builds the "urlencode" name used later. A call
 * checks that the first argument is an array or object and takes the separator from the third
 * argument, the setting, or "&". It then walks the data recursively: the two `urlEncodeQuery`
 * overloads pass each entry to `urlEncodeQueryPart`. That method either descends into nested
 * arrays and objects, adding "%5B" and "%5D" (encoded brackets) to the key prefix, or emits a
 * key=value pair. A `walked` set, shared along the current recursion path, stops cycles.
 */
package com.ibm.p8.library.standard;

import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@XAPIExtension("url")
public class URLFunctionsLibrary extends ExtensionBaseImpl
{
	/**
	 * Setting consulted for the pair separator when the script passes no third argument; an empty
	 * or unset value falls back to `ARG_SEPARATOR_DEFAULT`.
	 */
	private static final String ARG_SEPARATOR_OUTPUT_INI_KEY = "arg_separator.output";
	private static final String ARG_SEPARATOR_DEFAULT = "&";
	
	/**
	 * Function-name string handed to `invokeFunction` in `urlEncode`; it is only set in
	 * `initExtension`, so encoding must not happen before the extension is initialised.
	 */
	private XAPIString URLENCODE_FUNCTION;	
	
	@Override
	public void initExtension(RuntimeServices runtimeServices)
	{
		super.initExtension(runtimeServices);
		
		/* register the property */
		ConfigurationService cs = getRuntimeServices().getConfigurationService(); assert(cs != null);
		// Registered with "&" as default, no getter or setter, and this extension as context, so
		// `getStringProperty` below reads it by name alone.
		cs.registerStringProperty(null,	ARG_SEPARATOR_OUTPUT_INI_KEY, // name
				ARG_SEPARATOR_DEFAULT, // default
				0, // flags
				false,
				ConfigurationAccess.ALL,
				null, // getter - none
				null, // setter - none
				this // context
				);
		
        VariableService vs = runtimeServices.getVariableService();
        // Created once here and reused for every `urlencode` call instead of building a name per
        // encoded key or value.
        URLENCODE_FUNCTION = vs.createString("urlencode");
	}
	
	@XAPIFunction(value="http_build_query")
	@XAPIArguments(ArgumentNames={"formdata", "prefix", "arg_separator"}, MandatoryArguments=1, MaximumArguments=3, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void http_build_query(RuntimeContext runtimeContext)
	{
		/*
		 * The first argument is taken as any type so that its type can be
		 * checked below and the appropriate error raised if it is neither
		 * an array nor an object.
		 */
		String BUILD_QUERY_TYPE_SPECIFIER = "z|ss";
		int DATA_ARGUMENT = 0;
		int PREFIX_ARGUMENT = 1;
		int ARG_SEPARATOR_ARGUMENT = 2;
			
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		
		// "z|ss" takes the data as any type, then up to two optional strings; a null result means
		// parsing failed and the function returns false without a warning of its own.
		Object[] arguments = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), BUILD_QUERY_TYPE_SPECIFIER, false);
		if (arguments == null)
		{
			runtimeContext.setReturnValue(false);
			return;
		}

		// Scalars, null and resources are rejected with a warning and a false result before any
		// walking starts.
		if (!(arguments[0] instanceof XAPIArray) && !(arguments[0] instanceof XAPIObject))
		{
			runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Standard.Url.ParameterNotArrayOrObject", null);			
			runtimeContext.setReturnValue(false);
			return;
		}
		
		String prefix = "";
		// The array length is checked, so an omitted prefix stays empty and is applied only to
		// numeric top-level keys (see `constructKeyName`).
		if (arguments.length > 1)
			prefix = ((XAPIString)arguments[PREFIX_ARGUMENT]).getString();

		String separator = null;
		if (arguments.length > 2)
			separator = (((XAPIString)arguments[ARG_SEPARATOR_ARGUMENT])).getString();
		else
		{ // using ini arg_separator.output
			ConfigurationService cs = runtimeServices.getConfigurationService(); assert(cs != null);
			separator = cs.getStringProperty(null, ARG_SEPARATOR_OUTPUT_INI_KEY);
			// Both an unset and an empty setting count as missing, since an empty separator would
			// run pairs together.
			if ((separator == null) || (separator.length() == 0))
			{ 
				separator = ARG_SEPARATOR_DEFAULT;	
			}
		}
		
		String queryString = null;
		
		/* arguments[DATA_ARGUMENT] type is verified above to either be an XAPIArray or an XAPIObject, now we just call the encoding functions. */
		if (arguments[DATA_ARGUMENT] instanceof XAPIArray)
			queryString = urlEncodeQuery((XAPIArray)arguments[DATA_ARGUMENT], prefix, "", "", separator, new HashSet<Object>());
		else
			queryString = urlEncodeQuery((XAPIObject)arguments[DATA_ARGUMENT], prefix, "", "", separator, new HashSet<Object>());

		// An empty string, for empty data or data with only skipped entries, is still returned as
		// a string rather than false.
		if (queryString != null)
		{
			runtimeContext.setReturnValue(queryString);
		}
		else
			runtimeContext.setReturnValue(false);
	}
	
	/**
	 * Encodes an object's visible fields as name/value pairs joined by the separator. An object
	 * already in `walked` is an ancestor on the current path, so it adds nothing. Removing it at
	 * the end means `walked` holds only ancestors, so an object reached through two sibling fields
	 * is encoded under both.
	 */
	private String urlEncodeQuery(XAPIObject data, String numPrefix, String keyPrefix, String keySuffix, String separator, Set<Object> walked)
	{
		/* if the object has already been added to the hashset we return an empty string as
		 * the query has already been built by a parent. */
		if (walked.contains(data))
			return "";
		else
			walked.add(data);
		
		String queryString = "";
		
		XAPIField[] fields = data.getFields();
		for (int i=0; i<fields.length; i++)
		{
			if (fields[i].isVisible())
			{
				XAPIValue value = getRuntimeServices().getObjectClassService().getFieldValue(fields[i], data);
				String queryStringPart = urlEncodeQueryPart(fields[i].getName(), value, numPrefix, keyPrefix, keySuffix, separator, walked);
				// Empty or null parts are skipped, so unsupported values or empty nested
				// containers never leave doubled or trailing separators.
				if (queryStringPart != null && !queryStringPart.equals(""))
				{
					if (queryString.equals(""))
						queryString = queryStringPart;
					else
						queryString = queryString + separator + queryStringPart;
				}
			}
		}
		walked.remove(data);
		
		return queryString;
	}
		
	/**
	 * Array counterpart of the object overload, with the same cycle and joining rules; keys come
	 * from the array's iterator and may be `Long` or string keys.
	 */
	private String urlEncodeQuery(XAPIArray data, String numPrefix, String keyPrefix, String keySuffix, String separator, Set<Object> walked)
	{	
		String queryString = "";
		
		/* if the array has already been added to the hashset we return an empty string as
		 * the query has already been built by a parent. */
		if (walked.contains(data))
			return "";
		else
			walked.add(data);		
		
		XAPIArray dataArray = data;

		Iterator<Object> keysIterator = dataArray.iterator();
		while (keysIterator.hasNext())
		{
			Object key = keysIterator.next();
			// Fetches the value for the key as a plain value, which `urlEncodeQueryPart` then
			// switches on by type.
			XAPIValue value = (XAPIValue)dataArray.get2(key, false, XAPIValueType.Value);
			String queryStringPart = urlEncodeQueryPart(key, value, numPrefix, keyPrefix, keySuffix, separator, walked);
			if (queryStringPart != null && !queryStringPart.equals(""))
			{
				if (queryString.equals(""))
					queryString = queryStringPart;
				else
					queryString = queryString + separator + queryStringPart;
			}
		}
		walked.remove(data);
		
		return queryString;
	}

	/**
	 * Turns one entry into query text. Containers recurse with an empty numeric prefix, so
	 * `numPrefix` only affects top-level keys. Example: key "a" with value ["x"=>1] and empty
	 * prefixes gives `newKeyPrefix` "a%5B"; the recursive call then builds "a%5B" + "x" + "%5D" +
	 * "=" + "1", that is "a%5Bx%5D=1".
	 */
	private String urlEncodeQueryPart(Object key, XAPIValue value, String numPrefix, String keyPrefix, String keySuffix, String separator, Set<Object> walked)
	{
		XAPIValueType valueType = value.getValueType();
		
		String queryStringPart = "";
		
		switch(valueType)
		{
		case Array:
			{
				String keyName = constructKeyName(key, numPrefix);
				// The current suffix is kept before the new "%5B", so deeper levels chain, e.g.
				// "a%5Bx%5D%5By%5D".
				String newKeyPrefix = keyPrefix + keyName + keySuffix + "%5B";
				queryStringPart = urlEncodeQuery(value.getArray(), "", newKeyPrefix, "%5D", separator, walked);
				break;
			}
		case Object:
			{
				String keyName = constructKeyName(key, numPrefix);
				String newKeyPrefix = keyPrefix + keyName + keySuffix + "%5B";
				queryStringPart = urlEncodeQuery(value.getObject(), "", newKeyPrefix, "%5D", separator, walked);
				break;
			}
		default:
			{
				String valueString = null;
				String keyString = constructQueryKey(key, keyPrefix, numPrefix, keySuffix) + "=";

				switch(valueType)
				{
				case String:				
					// Only string values are passed through `urlencode`; numbers are written as
					// their string form unchanged.
					valueString = urlEncode(value.getString().getString());
					break;
				case Integer:		
					valueString = value.getString().getString();
					break;
				case Boolean:
					// Booleans are written as their long value rather than as text.
					valueString = Long.toString(value.getLong());
					break;
				case Double:
					valueString = value.getString().getString();
					break;
				// Any other type leaves `valueString` null, so the entry yields "" and the caller
				// drops it, key included.
				default:
					break;
				}
				
				if (valueString != null)
					queryStringPart = keyString + valueString;
				
				break;
			}
		}
		
		return queryStringPart;
	}
	
	/**
	 * Wraps the key name in the enclosing prefix and suffix, e.g. prefix "a%5B", key 0, suffix
	 * "%5D" gives "a%5B0%5D".
	 */
	private String constructQueryKey(Object key, String keyPrefix, String numPrefix, String keySuffix)
	{
		String queryKey = null;
		queryKey = keyPrefix + constructKeyName(key, numPrefix) + keySuffix;
		return queryKey;
	}

	/**
	 * String keys, whether runtime or Java strings, are url-encoded; `Long` keys are not encoded
	 * but get `numPrefix` in front, e.g. prefix "n_" and key 3 give "n_3".
	 */
	private String constructKeyName(Object key, String numPrefix)
	{
		String queryKey = null;
		
		if(key instanceof XAPIString)
		{
			queryKey = urlEncode(((XAPIString)key).getString());
		}
		else
		{
			if( key instanceof Long )
			{
				queryKey = numPrefix + ((Long)key).toString();
			}
			else
			{
				if( key instanceof String )
				{
					queryKey = urlEncode((String)key);
				}
			}
		}
		return queryKey;
	}
	
	/**
	 * Calls the runtime's `urlencode` function by value with one argument; any non-string result
	 * makes this return null.
	 */
	private String urlEncode(String string)
	{
		InvocationService invocation = getRuntimeServices().getInvocationService();
		XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[] {XAPIPassSemantics.ByValue};
		
		Object returnValue = invocation.invokeFunction(URLENCODE_FUNCTION, passSemantics, new Object[] {string});
	
		if (returnValue instanceof XAPIString)
		{
			// return the url-encoded string contents
			return ((XAPIString)returnValue).getString();
		}
		
		return null;		
	}
}
