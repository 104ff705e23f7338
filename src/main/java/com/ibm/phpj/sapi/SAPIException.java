/*
 * Checked exception thrown by runtime manager calls. It carries a SAPIExceptionCode, which
 * defaults to RuntimeError, and optionally the ScriptResults of the failed script. Wrapping an
 * XAPIException switches the code to XAPIException.
 */
package com.ibm.phpj.sapi;

import com.ibm.phpj.xapi.XAPIException;

public final class SAPIException extends Exception {

    static final long serialVersionUID = -3462290238173726824L;

    private SAPIExceptionCode exceptionCode = SAPIExceptionCode.RuntimeError;

    /**
     * Stays null unless the four-argument constructor supplies results, so callers of
     * getScriptResults must handle null.
     */
    private ScriptResults scriptResults = null;

    public SAPIException() {
        super();
    }

    public SAPIException(SAPIExceptionCode code) {
        super();
        this.exceptionCode = code;
    }

    public SAPIException(SAPIExceptionCode code, String description) {
        super(description);
        this.exceptionCode = code;
    }

    public SAPIException(SAPIExceptionCode code, String description, ScriptResults scrResults) {
        super(description);
        this.exceptionCode = code;
        this.scriptResults = scrResults;
    }

    public SAPIException(Throwable throwable) {
        super(throwable);
        // wrapped XAPI exceptions get their own code
        if (throwable instanceof XAPIException) {
            this.exceptionCode = SAPIExceptionCode.XAPIException;
        }
    }

    public SAPIException(Throwable throwable, String description) {
        // The description becomes the message and the throwable the cause. In the one-argument
        // form, the message comes from the cause instead.
        super(description, throwable);
        // wrapped XAPI exceptions get their own code
        if (throwable instanceof XAPIException) {
            this.exceptionCode = SAPIExceptionCode.XAPIException;
        }
    }

    public SAPIExceptionCode getExceptionCode() {
        return this.exceptionCode;
    }

    public ScriptResults getScriptResults() {
        return scriptResults;
    }
}
