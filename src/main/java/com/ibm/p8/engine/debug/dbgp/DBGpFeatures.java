/*
 * Holds the feature name strings that DBGpWireProtocol inherits by implementing this interface,
 * and matches exactly, case included, against the name a client sends.
 */
package com.ibm.p8.engine.debug.dbgp;

/**
 * The names of the DBGp features that feature_get and feature_set know.
 */
public interface DBGpFeatures {
	/**
	 * Of these names, setFeatureContent changes only encoding and the three max_ ones; the others
	 * can only be read.
	 */
	String LANGUAGE_SUPPORTS_THREADS = "language_supports_threads";
	String LANGUAGE_NAME = "language_name";
	String LANGUAGE_VERSION = "language_version";
	String ENCODING = "encoding";
	String PROTOCOL_VERSION = "protocol_version";
	String SUPPORTS_ASYNC = "supports_async";
	String DATA_ENCODING = "data_encoding";
	String BREAKPOINT_TYPES = "breakpoint_types";
	String MULTIPLE_SESSIONS = "multiple_sessions";
	String MAX_CHILDREN = "max_children";
	String MAX_DATA = "max_data";
	String MAX_DEPTH = "max_depth";
}
