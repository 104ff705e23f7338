package com.ibm.p8.engine.core;

import com.ibm.phpj.xapi.ConfigurationService;

/**
 * Makes the encoders of a runtime: the runtime encoding (unicode.runtime_encoding) for the
 * engine's own strings and the script encoding (unicode.script_encoding) for script text.
 */
public final class StringEncoderFactory {

	private StringEncoderFactory() {
	}

	public static StringEncoder createRuntimeEncoder(RuntimeInterpreter runtime, ConfigurationService cs) {
		return create(cs, "unicode.runtime_encoding", Options.DEFAULT_RUNTIME_ENCODING);
	}

	public static StringEncoder createScriptEncoder(RuntimeInterpreter runtime, ConfigurationService cs) {
		return create(cs, "unicode.script_encoding", Options.DEFAULT_SCRIPT_ENCODING);
	}

	/**
	 * An empty or unset property takes the default. A name the JVM does not know is a
	 * FatalError, as StringEncoder makes one of a known but unsupported charset.
	 */
	private static StringEncoder create(ConfigurationService cs, String property, String defaultEncoding) {
		String encoding = cs.getStringProperty(cs.getDefaultSectionName(), property);
		if (encoding == null || encoding.length() == 0) {
			encoding = defaultEncoding;
		}
		try {
			return new StringEncoder(encoding);
		} catch (IllegalArgumentException e) {
			throw new FatalError("Unsupported character encoding " + encoding + " for " + property, e);
		}
	}
}
