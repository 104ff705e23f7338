/*
 * Unchecked exception that carries an XAPIExceptionCode along with the usual message and cause, so
 * callers can branch on getExceptionCode.
 */
package com.ibm.phpj.xapi;

/**
 * A run-time exception (unchecked exception) that encapsulates XAPI conditions.
 */
public final class XAPIException extends RuntimeException {

    static final long serialVersionUID = -1197333562651134317L;

    /**
     * Stays Error only when the no-argument constructor is used; the constructors that take a
     * cause but no code set ChainedException instead.
     */
    private XAPIExceptionCode exceptionCode = XAPIExceptionCode.Error;

    public XAPIException() {
    }

    public XAPIException( XAPIExceptionCode code ) {
	this.exceptionCode = code;
    }

    public XAPIException( XAPIExceptionCode code, Throwable cause ) {
	super( cause );
	this.exceptionCode = code;
    }

    public XAPIException( XAPIExceptionCode code, String message ) {
	super( message );
	this.exceptionCode = code;
    }

    public XAPIException( Throwable cause ) {
	super( cause );
	this.exceptionCode = XAPIExceptionCode.ChainedException;
    }

    /**
     * The message comes second here, the reverse of RuntimeException's own (message, cause) order.
     */
    public XAPIException( Throwable cause, String message ) {
	super( message, cause );
	this.exceptionCode = XAPIExceptionCode.ChainedException;
    }

    public XAPIExceptionCode getExceptionCode() {
	return exceptionCode;
    }
}
