package com.ibm.phpj.xapi;

/**
 * In some methods, it is necessary to throw an exception back to the user. These are the exceptions.
 * 
 */
public final class XAPIException extends RuntimeException {

	static final long serialVersionUID = -1197333562651134317L;
	/**
	 * Every constructor overwrites this field, so Error never survives construction; the two
	 * Throwable-only constructors assign ChainedException.
	 */
	private XAPIExceptionCode exceptionCode = XAPIExceptionCode.Error;

	/**
	 * Create a new XAPIException with no other message than the code.
	 * 
	 * @param code
	 *            the exception code
	 */
	public XAPIException(XAPIExceptionCode code) {
		// A null code throws NullPointerException here; the code's name becomes the message, so
		// getMessage shows it twice, as in "Error (Exception code: [Error])".
		super(code.toString());
		exceptionCode = code;
	}

	/**
	 * Create a new exception
	 * 
	 * @param code
	 *            The exception code
	 * @param cause
	 *            the cause
	 */
	public XAPIException(XAPIExceptionCode code, Throwable cause) {
		super(code.toString(), cause);
		exceptionCode = code;
	}

	/**
	 * Create a new exception with a description.
	 * 
	 * @param code
	 *            the exception code
	 * @param cause
	 *            the cause
	 * @param description
	 *            a description of the error
	 */
	public XAPIException(XAPIExceptionCode code, Throwable cause, String description) {
		super(description, cause);
		exceptionCode = code;
	}

	/**
	 * Create a new exception with a description.
	 * 
	 * @param code
	 *            the exception code
	 * @param description
	 *            a description of the error
	 */
	public XAPIException(XAPIExceptionCode code, String description) {
		// Unlike the constructors that call code.toString(), a null code is not rejected here.
		super(description);
		exceptionCode = code;
	}

	/**
	 * Create a new exception from a Java Throwable.
	 * 
	 * @param throwable
	 *            the java throwable (probably an exception or an error)
	 */
	public XAPIException(Throwable throwable) {
		super(throwable);
		exceptionCode = XAPIExceptionCode.ChainedException;
	}

	/**
	 * Create a new exception with a Java Throwable and a description.
	 * 
	 * @param throwable
	 *            the java throwable (probably an exception or an error)
	 * @param description
	 *            a description of the error
	 */
	public XAPIException(Throwable throwable, String description) {
		super(description, throwable);
		exceptionCode = XAPIExceptionCode.ChainedException;
	}

	/**
	 * Get the exception code
	 * 
	 * @return the exception code
	 */
	public XAPIExceptionCode getExceptionCode() {
		return exceptionCode;
	}

	@Override
	public String getMessage() {
		String msg = super.getMessage();
		// A null or blank message collapses to the code alone; otherwise the code is appended, as
		// in "bad mode (Exception code: [Error])".
		if (msg == null || msg.trim().equals("")) {
			msg = "Exception code: [" + getExceptionCode() + "]";
		} else {
			msg = msg + " (Exception code: [" + getExceptionCode() + "])";
		}
		return msg;

	}

}
