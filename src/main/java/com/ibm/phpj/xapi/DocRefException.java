package com.ibm.phpj.xapi;

import java.util.ResourceBundle;

/**
 * An exception which can be thrown by invocation targets to indicate a custom warning.
 * By default, the errors generated are warnings.
 */
public final class DocRefException extends RuntimeException {

    /**
     * Fixed serialization id; changing it stops older serialized instances from deserializing.
     */
    private static final long serialVersionUID = -7488603617268601661L;
    
    /**
     * Used by the key-only constructor and as the field default.
     */
    private static final XAPIErrorType DEFAULT_WARNING_SETTING = XAPIErrorType.Warning;

    private String messageKey = null;
    
    private Object[] arguments = null;

    private XAPIErrorType errorType = DEFAULT_WARNING_SETTING;
    
    private ResourceBundle messageBundle = null;

    /**
     * The documentation reference and the two parameters passed on to raiseDocRefError; null
     * unless the constructor that takes them is used.
     */
    private String docRef = null;

    private String param1 = null;

    private String param2 = null;

    /**
     * Produces a warning with the standard message bundle and format.
     */
    public DocRefException( String key, Object ... args ) {
	// A null bundle selects the standard message bundle.
	this( DEFAULT_WARNING_SETTING, null, key, args );
    }

    /**
     * Produces an exception with the standard message bundle and format.
     */
	public DocRefException(XAPIErrorType errorType, String key, Object ... args) {
		this(errorType, null, key, args);
	}

    /**
     * Produces an exception as specified.
     *
     * @param key Key in the message bundle to be formatted for this error.
     * @param args Optional list of arguments to apply to format the key's value message.
     */
	public DocRefException(XAPIErrorType errorType, ResourceBundle messageBundle, String key, Object ... args) {
		this.messageKey = key;
		// The varargs array is kept without copying, so later changes by a caller that passed its
		// own array show through getArguments.
		this.arguments = args;
		// A null errorType is stored as given, overriding the Warning default.
		this.errorType = errorType;
		this.messageBundle = messageBundle;
	}

    /**
     * Returns the key for the message.
     */
    public String getMessageKey() {
	return messageKey;
    }

    /**
     * Returns the list of arguments.
     */
	public Object[] getArguments() {
		return arguments;
	}

    /**
     * Produces an exception as specified, with the documentation reference and parameters that
     * raiseDocRefError reports.
     */
	public DocRefException(String docRef, String param1, String param2, XAPIErrorType errorType, ResourceBundle messageBundle, String key, Object ... args) {
		this(errorType, messageBundle, key, args);
		this.docRef = docRef;
		this.param1 = param1;
		this.param2 = param2;
	}

	public String getDocRef() {
		return docRef;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

	public XAPIErrorType getErrorType() {
		return errorType;
	}

	public ResourceBundle getMessageBundle() {
		return messageBundle;
	}
}
