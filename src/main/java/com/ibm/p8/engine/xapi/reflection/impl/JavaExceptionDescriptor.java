/*
 * Defines the PHP-visible class "JavaException", which extends PHP's Exception and carries a Java
 * throwable into PHP code. throwException builds a message from the throwable's cause, stores the
 * converted cause in the public "cause" property and throws the PHP exception. getCause reads that
 * property back onto the runtime stack. A single descriptor is shared through getInstance.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;

@XAPIClass(name = JavaExceptionDescriptor.EXCEPTION_CLASS_NAME, extendsClass = "Exception")
public class JavaExceptionDescriptor extends InternalPHPClassDescriptor
{	
	public static final String EXCEPTION_CLASS_NAME = "JavaException"; //$NON-NLS-1$

	public static final NameString EXCEPTION_CLASS_NAMESTRING = new NameString(EXCEPTION_CLASS_NAME);

	private static final String CAUSE = "cause"; //$NON-NLS-1$
	
	@XAPIProperty
	public static PHPPropertyDescriptor cause = new PHPPropertyDescriptor(Visibility.PUBLIC, false, CAUSE, PHPValue.createString("")); //$NON-NLS-1$

	private static JavaExceptionDescriptor instance = new JavaExceptionDescriptor();

	private JavaExceptionDescriptor()
	{
	}

	public static InternalPHPClassDescriptor getInstance()
	{
		return instance;
	}
	
	@XAPIMethod(name = "getCause")
	@XAPIFinal
	public static void getCause(RuntimeContextStack runtime, int argsPassed)
	{
		RuntimeInterpreter runtimeInterpreter = runtime.getInterpreter();
		
		// Reads the property from the current $this, so it returns whatever value the property
		// holds at call time.
		PHPValue cause = ObjectFacade.getPropertyValue(runtimeInterpreter, runtime.getThisObject(), runtimeInterpreter.getCommonEncode(CAUSE));
		
		runtime.setStackReturnValue(cause);
	}
	
	public static void throwException(Throwable throwable)
	{		
		Throwable exceptionCause = throwable.getCause();
		// A cause that is already an ExceptionWrapper is rethrown as is, rather than being wrapped
		// again in a JavaException.
		if(exceptionCause instanceof ExceptionWrapper)
			throw (ExceptionWrapper)exceptionCause;
		// When there is no cause, the throwable itself is the one reported and stored.
		if(exceptionCause == null)
			exceptionCause = throwable;
		
		RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
		
		// For example, a java.io.IOException with message "x" gives "java.io.IOException: x". An
		// XAPIException also gets its code name in parentheses after the class name.
		String message = exceptionCause.getClass().getName();
		if(exceptionCause instanceof XAPIException)
		{
			message += " (" + ((XAPIException)exceptionCause).getExceptionCode().name() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(exceptionCause.getMessage() != null)
		{
			message += ": " + exceptionCause.getMessage(); //$NON-NLS-1$
		}
		// The PHP exception code is always 0.
		PHPValue exception = ExceptionFacade.createException(runtimeInterpreter, EXCEPTION_CLASS_NAMESTRING, message, 0);
		ObjectFacade.assignPropertyValue(runtimeInterpreter, exception, runtimeInterpreter.getCommonEncode(CAUSE), TypeConvertor.convertObjectToRuntimeType(exceptionCause));
		
		ExceptionFacade.throwException(runtimeInterpreter, exception);
	}
}
