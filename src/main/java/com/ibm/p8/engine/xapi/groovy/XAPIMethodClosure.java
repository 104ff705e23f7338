/*
 * Exposes a script-side invocable as a Groovy Closure. call passes its arguments to
 * InvocableResults.invoke, converts a non-null result with the VariableService, and hands any
 * exception to JavaExceptionUtility.throwException.
 */
package com.ibm.p8.engine.xapi.groovy;

import com.ibm.p8.engine.xapi.reflection.impl.JavaExceptionUtility;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import groovy.lang.Closure;

public class XAPIMethodClosure extends Closure 
{
	private InvocableResults invocable;	
	private RuntimeServices runtimeServices;
	
	public XAPIMethodClosure(RuntimeServices runtimeServices, InvocableResults invocable ) 
	{
		// The runtime services also act as the closure's owner.
		super(runtimeServices);
		this.runtimeServices = runtimeServices;
		this.invocable = invocable;
	}

	@Override
    public Object call(Object[] arguments)
    {
        // arguments is declared Object[], so any non-null array is used as is; a null array
        // becomes [null].
        Object[] argumentList = new Object[]{arguments};
        if ( arguments instanceof Object[])
        {
            argumentList = arguments;
        }
        try
        {
            VariableService variableService = runtimeServices.getVariableService();
            Object returnValue =invocable.invoke(argumentList);
            if( returnValue != null )
            {
                returnValue = variableService.unwrapValue(returnValue, true);
            }            
            return returnValue;
        }
        catch(Exception e )
        {
            // Failures from the invocation or from converting the result surface through this
            // utility.
            JavaExceptionUtility.throwException(e);
        }

        //The call to JavaExceptionUtility.throwException will always throw an exception
        //which makes this unreachable.  Adding this to make the compiler happy:
        throw new XAPIException( XAPIExceptionCode.Error );
    }

}
