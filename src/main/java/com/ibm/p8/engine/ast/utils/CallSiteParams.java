/*
 * Carries the data gathered about a single call site: the invocable being called, the argument
 * count and whether the call is direct. It also holds a growable list of ExecutionContext entries
 * that callers fill through the getter.
 */
package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.core.Invocable;

import java.util.ArrayList;

public class CallSiteParams {

	private int parameterCount;
	private Invocable callee;
	private boolean directCall = false;
	
	/**
	 * Created empty and never replaced, so the getter always returns this same mutable list.
	 */
	private ArrayList<ExecutionContext> exeContexts = new ArrayList<ExecutionContext>();

	public CallSiteParams(Invocable callee) {
		setCallee(callee);
	}

	public void setParameterCount(int parameterCount) {
		this.parameterCount = parameterCount;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	public void setCallee(Invocable callee) {
		this.callee = callee;
	}

	public Invocable getCallee() {
		return callee;
	}

	public ArrayList<ExecutionContext> getExeContexts() {
		return exeContexts;
	}
	
	public void setDirect(boolean isDirect) {
		this.directCall = isDirect;
	}
	
	public boolean isDirect() {
		return this.directCall;
	}

}
