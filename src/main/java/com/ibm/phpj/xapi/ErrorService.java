/*
 * Raises PHP errors and warnings, either as literal text or as messages looked up by key in a
 * ResourceBundle and formatted with arguments. It also holds the settings that control reporting
 * and logging. Each setter takes a ConfigurationAccess source with the new value and is paired
 * with a getter that reads the value back.
 */
package com.ibm.phpj.xapi;

import java.util.ResourceBundle;

/**
 * The ErrorService allows management of errors, warning, logging messages
 * and the settings that control how errors are reported.
 */
public interface ErrorService {

    /**
     * Raises a wrong argument count error.
     */
    public void wrongArgumentCount();

    /**
     * Triggers a custom error.
     */
    public void raiseError(XAPIErrorType errorType, ResourceBundle bundle, String propertyName, Object[] arguments);

    /**
     * Takes message text that is already built, so no bundle lookup or argument formatting is
     * involved.
     */
    public void raiseError(XAPIErrorType error, String message);

    /**
     * docRef, function and number are reported along with the message; DocRefException carries the
     * same three values (docRef, param1, param2) for handlers that pass them on to this call.
     */
    public void raiseDocRefError(String docRef, String function, String number, XAPIErrorType errorType, ResourceBundle bundle, String propertyName, Object[] arguments);

    public void raiseDocRefError(String docRef, String function, String number, XAPIErrorType errorType, String message);

    public void setErrorReportingLevel(int newLevel, ConfigurationAccess source);

    public int getErrorReportingLevel();

    public void setErrorHandlingMode(XAPIErrorHandlingType errorHandlingMode, String handlingClassName);

    public XAPIErrorHandlingType getErrorHandlingMode();

    public void setLogErrors(boolean logErrors, ConfigurationAccess source);

    public boolean isLogErrors();

    public void setDisplayErrors(boolean displayErrors, ConfigurationAccess source);

    public boolean isDisplayErrors();

    public void setHtmlErrors(boolean htmlErrors, ConfigurationAccess source);

    public boolean isHtmlErrors();

    public void setIgnoreRepeatedErrors(boolean ignoreRepeated, ConfigurationAccess source);

    public boolean isIgnoreRepeatedErrors();

    public void setIgnoreRepeatedSource(boolean ignoreRepeatedSource, ConfigurationAccess source);

    public boolean isIgnoreRepeatedSource();

    public String getFormattedMessage(ResourceBundle bundle, String key, Object[] arguments);

    public String getMessageFromBundle(ResourceBundle bundle, String propertyName);

}
