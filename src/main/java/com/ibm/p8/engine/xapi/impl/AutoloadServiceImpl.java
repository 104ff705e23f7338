/*
 * Adapts the extension-facing autoload interface onto the interpreter's class table, fetching
 * `runtimeInterpreter.getClasses()` on every call and delegating to it. Callbacks cross the
 * boundary in two directions: incoming `InvocableResults` are unwrapped to their `PHPCallback`,
 * and outgoing `PHPCallback`s are wrapped in new `InvocableResultsImpl` objects. The only state
 * held is the interpreter reference.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.phpj.xapi.AutoloadService;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.RuntimeServices;

import java.util.ArrayList;
import java.util.List;

public class AutoloadServiceImpl implements AutoloadService
{
	private RuntimeInterpreter runtimeInterpreter;

	public AutoloadServiceImpl(RuntimeServices services, RuntimeInterpreter interpreter)
	{		  
		runtimeInterpreter = interpreter;
	}

	public boolean addAutoloadFunction(InvocableResults callback)
	{
		// The callback must be an `InvocableResultsImpl`; any other implementation makes this cast
		// throw `ClassCastException`. `removeAutoloadFunc` relies on the same rule.
		PHPCallback runtimeCallback = ((InvocableResultsImpl)callback).getRuntimeCallback();
		return runtimeInterpreter.getClasses().setAutoloadFunc(runtimeCallback);
	}  

	public List<InvocableResults> getAutoloadFunc()
	{
		List<PHPCallback> runtimeAutoloaders = runtimeInterpreter.getClasses().getAutoloadFunc();
		// A new list with new wrappers is built on each call, so an empty runtime stack yields an
		// empty list rather than null.
		List<InvocableResults> returnValue = new ArrayList<InvocableResults>();
		for (PHPCallback autoloader : runtimeAutoloaders)
		{
			returnValue.add(new InvocableResultsImpl(autoloader, runtimeInterpreter));  	
		}
		return returnValue;
	}

	public boolean isAutoloadSet()
	{
		return runtimeInterpreter.getClasses().isAutoloadStackSet();
	}

	public void setAutoloadStack(boolean value)
	{
		runtimeInterpreter.getClasses().setAutoloadStack(value);
	}

	public boolean removeAutoloadFunc(InvocableResults callback)
	{
		PHPCallback runtimeCallback = ((InvocableResultsImpl)callback).getRuntimeCallback();
		return runtimeInterpreter.getClasses().removeAutoloadFunc(runtimeCallback);
	}

	public boolean autoloadCalledByEngine()
	{
		return runtimeInterpreter.getClasses().isCalledByEngine();
	}
}
