package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.types.PHPValue;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The ticker is in control of invoking registered callbacks every n ticks i.e. like an alarm.
 * 
 * The registered callback is run when we reach the nth tick.
 * 
 */
public final class Ticker {

	/**
	 * A list of callbacks which will be started when this ticker fires.
	 */
	private final ArrayList<TickEntry> tickCallbacks = new ArrayList<TickEntry>(); 
	
	/**
	 * Constant for the value of the tickiness if the ticker is not active.
	 */
	public static final int TICKER_NOT_FIRING = 0;	
	
	/**
	 * The number of ticks which must pass before the ticker fires.
	 * Number of instructions to execute before ticking occurs (start ticking after N instructions).
	 */
	private int tickCount = TICKER_NOT_FIRING;
	
	/**
	 * constant which identified lowest START_TICK_COUNT that is checked.  
	 * It is the number of ticks required by the declare(ticks = 1) statement.
	 * The minimum required before the ticker will start is 1.
	 */
	public static final int TICKER_START_COUNT = 1;

	/**
	 * The number of ticks which have currently occurred. 
	 */
	private int tickCurrent = TICKER_NOT_FIRING;

	/**
	 * A stack holding the tick counts to restore when each declare block ends.
	 * Every time the tickiness is registered, push the previous number of ticks to this stack. 
	 */
	private Stack<Integer> ticksStack;
	
	/**
	 * A reference to the runtime instance.
	 */
	private final RuntimeInterpreter runtimeInterpreter;
	
	public Ticker(final RuntimeInterpreter runtimeInterpreter) {
	    this.runtimeInterpreter = runtimeInterpreter;
        // The stack starts empty, so each popTicks needs an earlier pushTicks, or Stack.pop throws
        // EmptyStackException.
        ticksStack = new Stack<Integer>();
	}
	
	/**
	 * Data structure for the tick callbacks.
	 */
	private static class  TickEntry {
		private PHPCallback callback;
		private PHPValue[] params;

		TickEntry(final PHPCallback name, final PHPValue[] params) {
			this.callback = name;
			this.params = params;
		}
		
		public PHPCallback getCallback() {
			return callback;
		}

		public PHPValue[] getParams() {
			return params;
		}
	}
	
	
	
	/**
	 * Add a function to be executed on every tick.
	 *
	 * @param name the callback to invoke
	 * @param params the parameters to be passed to the callback
	 *
	 * @return always returns true
	 */
	public boolean registerTickFunction(final PHPCallback name, final PHPValue[] params) {
		// Duplicates are kept. A callback registered twice runs twice per firing and needs two
		// unregister calls.
		tickCallbacks.add(new TickEntry(name, params));
		return true;
	}

	
	/**
	 * Remove a previously registered function from the list of functions to be called, if any.
	 */
	public void unregisterTickFunction(final PHPCallback callbackToUnregister) {
		
		//Only the first matching registration is removed.
		for (int index = 0; index < tickCallbacks.size(); index++) {
			if (callbackToUnregister.equals(tickCallbacks.get(index).getCallback())) {
				tickCallbacks.remove(index);
				break;
			}
		}
			
	}
	
	
	/**
	 * Sets the ticks count.
	 * @param ticks the number of ticks needed in order to call the registered callbacks.
	 */
	public void setTicks(final int ticks) {
	    // Values of 1 or more are used as given, 0 disables ticking, and a negative value becomes
	    // 1 (for example, -5 becomes 1).
	    if (ticks >= Ticker.TICKER_START_COUNT) {
            tickCount = ticks;
        }
	    //Allowed, disables ticking
        else if (ticks == TICKER_NOT_FIRING) {
            tickCount = TICKER_NOT_FIRING;
        }
	    //Negative values fall back to the minimum tick count.
	    else {
	        tickCount = TICKER_START_COUNT;
	    }
	}
	
	/**
	 * Gets the ticks count.
	 * @return the current ticks count.
	 */
	public int getTicks() {
		return tickCount;
	}
	
	
	/**
	 * Pushes the ticks count onto a stack again for use when declare block has finished.
	 * i.e. declare(ticks=3) { sends 3 to the stack while executing the code inside the braces
	 * @param value is the new tick count to set on this ticker
	 */
	public void pushTicks(final long value) {
		
		//Push the old value onto the stack for restoring at the end of the declare block of code.
		ticksStack.push(Integer.valueOf(getTicks()));
		
		//check value will fit in an int
		int iValue = (int)value;
		// The cast keeps only the low 32 bits. For example, 4294967297 becomes 1, so the warning
		// is raised and 1 is still applied.
		if (iValue != value) {
		    runtimeInterpreter.raiseExecError(ErrorType.E_WARNING, null, 
		            "ticker.TickCountTooBig", new Object[] {Long.valueOf(value)} );
		}
		
		//set the new value for tick count
		setTicks(iValue);
			
	}
	
	/**
	 * Pops the ticks count from a stack onto the ticker.
	 * i.e. declare(ticks=3) { sends 3 to the stack while executing the code inside the braces
	 * 		when it gets to the closing brace, pop 3 from stack and call setTicks(3);
	 */
	public void popTicks() {
		// This restores the count saved by the matching pushTicks, so declare blocks nest
		// correctly.
		setTicks(ticksStack.pop());
	}

	/**
	 * Increments the ticks and calls any registered functions if necessary.
	 *
	 */
	public  void tick() {
		//  Only count ticks while the ticker is active.
		if (tickCount != TICKER_NOT_FIRING) {
			
			// Count this tick.
			tickCurrent++;
		
			// Check if we have ticked enough times to REALLY fire the functions.
			if (tickCurrent >= tickCount) {
					
				// Enumerate through the list of callbacks and call each one.
				for (int index = 0; index < tickCallbacks.size(); index++) {
				    // With a tick count of 3, callbacks fire on ticks 3, 6, 9 and so on, because
				    // tickCurrent resets to 0 after each firing. The size is reread on each pass,
				    // so an entry a callback adds also runs in this firing.
				    TickEntry entry = tickCallbacks.get(index); 
                    PHPCallback callback = entry.getCallback();
				    // A callback that is not invocable raises a warning at every firing but stays
				    // registered.
				    if(callback.isInvocable(false, true, true))
				    {
				    	// Cool the ticker down, we don't want to get stuck in a loop.

						int savedTicks = tickCount;
						tickCount = TICKER_NOT_FIRING; //Latch the ticks to avoid double tick.
							
						//Get the current stack pointer in order to restore it after exiting the function.
						PHPStack stack = runtimeInterpreter.getStack();
						// The stack height is recorded so that whatever the callback leaves on the
						// stack is discarded before the script resumes. The saved tick count
						// brings back the same period.
						int stackheight = stack.size();
						try {
							//Invoke the callback.
							callback.invoke(entry.getParams());
						} finally {
							// Restore the ticker before returning to the script.
							tickCount = savedTicks;
							tickCurrent = 0;
						}
						// Restore the stack
						stack.restoreStack(stackheight);						
					}
                    else
                    {
                        Object[] inserts = new Object[] {callback.getName()};
                        runtimeInterpreter.raiseExecError(ErrorType.E_WARNING, null, "Function.InvalidCallback", inserts);
                    }
				}
				// Start counting towards the next firing.
				tickCurrent = 0;
			}
		}
	}
	
	
	/**
	 * Determines whether the ticker is running or not
	 * @return true if a declare block is being executed and one or more ticks have been registered.
	 */
	public boolean isTicking(){
		// This is true whenever the tick count is non-zero, even when no callbacks are registered.
		return (tickCount != TICKER_NOT_FIRING ) ? true : false;
	}

	/**
	 * This removes callbacks and resets both counters, but it leaves ticksStack untouched.
	 */
	public void clear() {
		tickCallbacks.clear();
		tickCount = TICKER_NOT_FIRING;
		tickCurrent = TICKER_NOT_FIRING;
	}

}
