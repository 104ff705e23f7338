package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.types.PHPValue;

import java.util.ArrayList;

public class ShutdownHandler{

	private ArrayList<ShutdownEntry> shutdownCallbacks = new ArrayList<ShutdownEntry>();
	//List of entries.
	
	private RuntimeInterpreter interpreter; 
	
	public ShutdownHandler(RuntimeInterpreter ininterpreter){
		interpreter = ininterpreter;
	}
	
	/**
	 * Called on each request reset, so callbacks never carry over to the next request.
	 */
	public void reset(){
		shutdownCallbacks.clear();
	}
	
	private static class ShutdownEntry { 
		private PHPCallback callback; 
		private PHPValue[] params; 
		
		ShutdownEntry(PHPCallback c, PHPValue[] p){
			callback = c;
			params = p;
		}
		public PHPCallback getCallback(){
			return callback;
		}
		public PHPValue[] getParams(){
			return params;
		}
	}
	
	/**
	 * Register Shutdown Function
	 * 
	 * @param callback
	 * @param params
	 * @return true
	 */
	public boolean registerShutdownFunction(PHPCallback callback, PHPValue[] params)
	{
		shutdownCallbacks.add(new ShutdownEntry(callback, params));
		return true;
	}
	
	/**
	 * Activate Shutdown Functions
	 *
	 */
	public void shutdown(){
		try{
			// size() is read on every pass, so callbacks registered during shutdown also run.
			for(int i =0; i<shutdownCallbacks.size(); i++){
				ShutdownEntry g = shutdownCallbacks.get(i);
				g.getCallback().isInvocable(false, true, true);
				g.getCallback().invoke(g.getParams());
			}	
		} catch (ExceptionWrapper e){
			//if uncaught exception occurs within a shutdown handler, an E_ERROR will be raised.
			try
			{
				// An uncaught exception stops the remaining callbacks. If raising the error
				// terminates the script, that is absorbed here.
				interpreter.raiseExecError(ErrorType.E_ERROR, null, "Throw.NoStackFrame", null); //exception is _destroyed_, not saved for later debugging.
			}
			catch(TerminateScript ts)
			{
				return;
			}
		}
		catch(TerminateScript ts){
			// Termination from inside a callback skips all the callbacks after it.
			return;
		}
	}	
	
	
}
