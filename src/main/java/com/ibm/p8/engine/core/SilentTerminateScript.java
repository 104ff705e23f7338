package com.ibm.p8.engine.core;

/**
 * Internal runtime exception, silently terminates script but returns
 * stored results.
 */
public class SilentTerminateScript extends TerminateScript {
	private static final long serialVersionUID = -3532011980595017477L;
	
	private EngineScriptResults results;
	
	SilentTerminateScript(Reasons theReason, EngineScriptResults theResults) {
		// Nothing is passed to the parent for its second argument; the results are carried here
		// for whoever catches this.
		super(theReason, null);
		results = theResults;
	}
	
	public EngineScriptResults getResults() {
		return results;
	}
}
