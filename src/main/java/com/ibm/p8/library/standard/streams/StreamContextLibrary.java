/*
 * Implements the stream context functions exposed to scripts: creating contexts, reading and
 * writing their options and parameters, and managing the default context. Each entry point parses
 * its arguments through the InvocationService and uses getStreamContext to turn a resource into a
 * StreamContext; a stream resource counts as its own context. Options form a two-level array,
 * stream type then option name; parseContextOptions writes them and extractContextOptions reads
 * them back. Parameters are a flat map written by parseContextParams and read by
 * extractContextParams, which also nests the options under "options". The default context is held
 * by the ResourceService, so it is shared between calls.
 */
package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.array.XAPIArrayPosition;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValueType;

@XAPIExtension(value = "stream-context")
public final class StreamContextLibrary extends ExtensionBaseImpl {

	public void initExtension(RuntimeServices runtimeServices) {
		super.initExtension(runtimeServices);

		ResourceService resourceService = runtimeServices.getResourceService();
		resourceService.getResourceType("stream-context");
	}

	/**
	 * Resolves a resource's implementation in two ways: a StreamContext is returned as is, and a
	 * Stream yields its own context, which may itself be null. Any other implementation gives
	 * null, which every caller reports as an invalid context and answers with false.
	 */
	public static StreamContext getStreamContext(Resource resource) {
		Object o = resource.getImplementation();
		if (o instanceof StreamContext)
			return (StreamContext) o;
		else if (o instanceof Stream) {
			Stream s = (Stream) o;
			return s.getStreamContext();
		}
		return null;
	}

	/**
	 * Builds a nested array keyed first by stream type, then by option name. For example, a
	 * context holding only http/method = "POST" gives ["http" => ["method" => "POST"]], and a type
	 * with no options gives an empty inner array. The inner array is attached to the outer one
	 * before it is filled.
	 */
	private XAPIArray extractContextOptions(StreamContext context, RuntimeContext runtimeContext) {
		XAPIArray options = runtimeContext.createArray();

		for (String stype : context.getStreamTypes()) {
			XAPIArray optionsArray = runtimeContext.createArray();
			options.put(stype, optionsArray);

			for (String name : context.getOptions(stype)) {
				Object value = context.get(stype, name);
				optionsArray.put(name, value);
			}
		}

		return options;
	}

	@XAPICool
	@XAPIFunction("stream_context_get_options")
	@XAPIArguments(ArgumentNames = { "stream_or_context" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamContextGetOptions(RuntimeContext runtimeContext) {
		final int STREAM_CONTEXT_GET_OPTIONS_RESOURCE = 0;
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();

		// A null result means the single argument could not be parsed as a resource, so the
		// function returns false without a warning of its own.
		Object[] parsedArray = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), "r", false);

		if (parsedArray == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		XAPIResource resourceValue = (XAPIResource) parsedArray[STREAM_CONTEXT_GET_OPTIONS_RESOURCE];
		Resource resource = resourceValue.getResource();
		StreamContext context = getStreamContext(resource);
		if (context == null) {
			// Reached when the resource is neither a context nor a stream, or when it is a stream
			// that has no context.
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidContextParameter", null);
			runtimeContext.setReturnValue(false);
			return;
		}
		runtimeContext.setReturnValue(extractContextOptions(context, runtimeContext));
	}

	@XAPICool
	@XAPIFunction("stream_context_set_option")
	@XAPIArguments(ArgumentNames = { "stream_or_context", "wrappername", "optionname", "value" }, MandatoryArguments = 4, MaximumArguments = 4, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamContextSetOption(RuntimeContext runtimeContext) {
		final int STREAM_CONTEXT_SET_OPTION_RESOURCE = 0;
		final int STREAM_CONTEXT_SET_OPTION_ARRAY = 1;
		// Shares index 1 with the array constant because both call forms put their second value in
		// the same slot.
		final int STREAM_CONTEXT_SET_OPTION_TYPE = 1;
		final int STREAM_CONTEXT_SET_OPTION_NAME = 2;
		final int STREAM_CONTEXT_SET_OPTION_VALUE = 3;
		XAPIArray options = null;

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		// Two call shapes are accepted. The four-argument form takes a resource, a wrapper name,
		// an option name and a value of any type. The two-argument form, tried only when the first
		// parse fails, takes a resource and an options array.
		Object parsedArray[] = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), "rssz", true);
		if (parsedArray == null) { // fall back to the form taking an options array
			parsedArray = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), "ra", true);
			if (parsedArray == null) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidParameters", null);
				runtimeContext.setReturnValue(false);
				return;
			}
			// A non-null options array marks the two-argument form and picks the branch below.
			options = (XAPIArray) parsedArray[1];
		}
		XAPIResource resourceValue = (XAPIResource) parsedArray[STREAM_CONTEXT_SET_OPTION_RESOURCE];
		Resource resource = resourceValue.getResource();
		StreamContext context = getStreamContext(resource);

		if (context == null) {
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidContextParameter", null);
			runtimeContext.setReturnValue(false);
			return;
		}
		if (options == null) {
			XAPIString streamType = (XAPIString) parsedArray[STREAM_CONTEXT_SET_OPTION_TYPE];
			Object value = parsedArray[STREAM_CONTEXT_SET_OPTION_VALUE];
			XAPIString optionName = (XAPIString) parsedArray[STREAM_CONTEXT_SET_OPTION_NAME];
			// The value is stored exactly as parsed, so any type is accepted.
			context.set(streamType.getString(), optionName.getString(), value);
		} else {
			parseContextOptions(context, options);
		}
		runtimeContext.setReturnValue(true);
	}

	/**
	 * Applies a [type => [name => value]] array to the context one option at a time, so existing
	 * options not named in the array are left alone. An outer key that is not a string, or an
	 * outer value that is not an array, raises a warning and is skipped. Inner keys that are not
	 * strings are skipped without a warning. For ["http" => ["method" => "POST", 0 => "x"], 5 =>
	 * []], only http/method is set, index 0 is dropped silently, and key 5 produces a warning.
	 */
	private void parseContextOptions(StreamContext context, XAPIArray options) {
		RuntimeServices runtimeServices = getRuntimeServices();

		XAPIArrayPosition typesPosition = options.getPosition();
		typesPosition.start();
		while (typesPosition.hasCurrent()) {
			Object stringKey = typesPosition.key();
			// Array keys can come back wrapped as XAPIString, so they are unwrapped to a Java
			// String before the type check.
			if (stringKey instanceof XAPIString) {
				stringKey = ((XAPIString) stringKey).getString();
			}
			if (!(stringKey instanceof String)) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidOption", null);
				// The position must be advanced before continue; next() is the only call that
				// moves it, so without it the loop would stay on the same entry.
				typesPosition.next();
				continue;
			}
			String stringTypeKey = (String) stringKey;
			Object value = typesPosition.current(XAPIValueType.Mixed);
			if (!(value instanceof XAPIArray)) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidOption", null);
				typesPosition.next();
				continue;
			}
			XAPIArray values = (XAPIArray) value;
			XAPIArrayPosition valuesPosition = values.getPosition();
			valuesPosition.start();
			while (valuesPosition.hasCurrent()) {
				Object optionKey = valuesPosition.key();
				if (optionKey instanceof XAPIString) {
					optionKey = ((XAPIString) optionKey).getString();
				}
				if (!(optionKey instanceof String)) {
					// The position must be advanced here too, or the inner loop would never end.
					valuesPosition.next();
					continue;

				}

				Object optionValue = valuesPosition.current(XAPIValueType.Mixed);
				String key = (String) optionKey;
				context.set(stringTypeKey, key, optionValue);
				valuesPosition.next();
			}

			typesPosition.next();
		}
	}

	@XAPICool
	@XAPIFunction("stream_context_create")
	@XAPIArguments(ArgumentNames = { "options", "params" }, MandatoryArguments = 0, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamContextCreate(RuntimeContext runtimeContext) {
		final int STREAM_CONTEXT_CREATE_ARRAY = 0;
		final int STREAM_CONTEXT_CREATE_PARAMS = 1;
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();

		// Both arguments are optional. The comments below state that each may be null, and the
		// parsed array may hold fewer entries when arguments are omitted, which is why its length
		// is checked before indexing.
		Object[] parsedArray = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), "|a!a!", false);
		if (parsedArray == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		ResourceService resourceService = runtimeServices.getResourceService();
		// The new context is created first and then filled: options are applied before parameters.
		Resource resource = resourceService.createStreamContext(false);
		StreamContext streamContext = (StreamContext) resource.getImplementation();

		if (parsedArray.length > 0) {
			XAPIArray options = (XAPIArray) parsedArray[STREAM_CONTEXT_CREATE_ARRAY]; // may be null
			if (options != null) {
				parseContextOptions(streamContext, options);
			}
		}
		if (parsedArray.length > 1) {
			XAPIArray params = (XAPIArray) parsedArray[STREAM_CONTEXT_CREATE_PARAMS]; // may be null
			if (params != null) {
				parseContextParams(streamContext, params);
			}
		}
		runtimeContext.setReturnValue(resource);
	}

	/**
	 * When no default exists, a call with exactly one array creates a new default from it and
	 * returns it, and any other argument count returns null. When a default already exists, the
	 * argument is not used: the default's own options are extracted and applied back to it, and
	 * the same resource is returned.
	 */
	@XAPIFunction("stream_context_get_default")
	public void streamContextGetDefault(RuntimeContext runtimeContext) {
		final int STREAM_CONTEXT_GET_DEFAULT_ARRAY = 0;
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();

		Object[] parsedArray = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), "|a", false);
		if (parsedArray == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		ResourceService resourceService = runtimeServices.getResourceService();
		if (resourceService.getDefaultStreamContext() == null) {
			// This also covers a call with no arguments when no default has been set.
			if (runtimeContext.countArguments() != 1) {
				runtimeContext.setReturnValue(null);
				return;
			}
			Resource resource = resourceService.createStreamContext(false);
			StreamContext streamContext = (StreamContext) resource.getImplementation();
			XAPIArray options = runtimeContext.getArrayArgument(0);
			parseContextOptions(streamContext, options);
			resourceService.setDefaultStreamContext(resource);
			runtimeContext.setReturnValue(resource);
		} else {
			Resource resource = resourceService.getDefaultStreamContext();
			StreamContext streamContext = (StreamContext) resource.getImplementation();
			XAPIArray options = extractContextOptions(streamContext, runtimeContext);
			parseContextOptions(streamContext, options);
			runtimeContext.setReturnValue(resource);

		}
	}

	@XAPIFunction("stream_context_set_default")
	public void streamContextSetDefault(RuntimeContext runtimeContext) {
		final int STREAM_CONTEXT_GET_DEFAULT_ARRAY = 0;
		if (runtimeContext.countArguments() != 1) {
			wrongArgumentCount();
			return;
		}
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();

		Object[] parsedArray = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), "a", false);
		if (parsedArray == null) {
			runtimeContext.setReturnValue(false);
			return;
		}
		ResourceService resourceService = runtimeServices.getResourceService();
		Resource resource = resourceService.createStreamContext(false);
		StreamContext streamContext = (StreamContext) resource.getImplementation();
		XAPIArray options = runtimeContext.getArrayArgument(0);
		parseContextOptions(streamContext, options);
		runtimeServices.getResourceService().setDefaultStreamContext(resource);
		runtimeContext.setReturnValue(true);

	}

	@XAPICool
	@XAPIFunction("stream_context_set_params")
	@XAPIArguments(ArgumentNames = { "stream_or_context", "params" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamContextSetParameters(RuntimeContext runtimeContext) {
		final int STREAM_CONTEXT_SET_PARAMS_RESOURCE = 0;
		final int STREAM_CONTEXT_SET_PARAMS_ARRAY = 1;

		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		// Both failures here go through raiseDocRefError with the same message key, unlike the
		// other functions, which use raiseError.
		Object[] parsedArray = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), "ra", true);
		if (parsedArray == null) {
			runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.InvalidContextParameter", null);
			runtimeContext.setReturnValue(false);
			return;
		}

		XAPIArray params = (XAPIArray) parsedArray[STREAM_CONTEXT_SET_PARAMS_ARRAY];
		XAPIResource resourceValue = (XAPIResource) parsedArray[STREAM_CONTEXT_SET_PARAMS_RESOURCE];
		Resource resource = resourceValue.getResource();
		StreamContext context = getStreamContext(resource);
		if (context == null) {
			runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.InvalidContextParameter", null);
			runtimeContext.setReturnValue(false);
			return;
		}
		parseContextParams(context, params);
		runtimeContext.setReturnValue(true);
	}

	/**
	 * Parameters are flat: each string key is passed with its value, unchanged and of any type, to
	 * setParameters. Non-string keys raise a warning and are skipped. The value type is not
	 * checked here.
	 */
	private void parseContextParams(StreamContext context, XAPIArray params) {
		RuntimeServices runtimeServices = getRuntimeServices();

		XAPIArrayPosition typesPosition = params.getPosition();
		typesPosition.start();
		while (typesPosition.hasCurrent()) {
			Object stringKey = typesPosition.key();
			if (stringKey instanceof XAPIString) {
				stringKey = ((XAPIString) stringKey).getString();
			}
			if (!(stringKey instanceof String)) {
				runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidOption", null);
				typesPosition.next();
				continue;
			}
			String stringTypeKey = (String) stringKey;
			Object value = typesPosition.current(XAPIValueType.Mixed);
			context.setParameters(stringTypeKey, value);
			typesPosition.next();
		}
	}

	@XAPICool
	@XAPIFunction("stream_context_get_params")
	@XAPIArguments(ArgumentNames = { "stream_or_context" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void streamContextGetParameters(RuntimeContext runtimeContext) {
		final int STREAM_CONTEXT_SET_PARAMS_RESOURCE = 0;
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();

		Object[] parsedArray = invocationService.parseArguments(runtimeContext, runtimeContext.countArguments(), "r", true);
		if (parsedArray == null) {
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidParameters", null);
			runtimeContext.setReturnValue(false);
			return;
		}
		XAPIResource resourceValue = (XAPIResource) parsedArray[STREAM_CONTEXT_SET_PARAMS_RESOURCE];
		Resource resource = resourceValue.getResource();
		StreamContext context = getStreamContext(resource);
		if (context == null) {
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Stream.InvalidContextParameter", null);
			runtimeContext.setReturnValue(false);
			return;
		}
		runtimeContext.setReturnValue(extractContextParams(context, runtimeContext));
	}

	/**
	 * Copies every parameter under its key's toString() form, then adds the options under
	 * "options". For parameters {"notification" => cb} and option http/method = "POST", the result
	 * is ["notification" => cb, "options" => ["http" => ["method" => "POST"]]].
	 */
	private XAPIArray extractContextParams(StreamContext streamContext, RuntimeContext runtimeContext) {
		XAPIArray params = runtimeContext.createArray();
		for (Object object : streamContext.getParameters().keySet()) {

			params.put(object.toString(), streamContext.getParameters().get(object));

		}
		// This is added after the loop, so it is written last.
		params.put("options", extractContextOptions(streamContext, runtimeContext));
		return params;

	}
}
