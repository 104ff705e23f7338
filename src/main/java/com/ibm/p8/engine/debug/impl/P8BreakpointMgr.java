package com.ibm.p8.engine.debug.impl;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.debug.DebugHitCondition;
import com.ibm.p8.engine.debug.DebugStackFrame;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Handles breakpoints 
 */
public class P8BreakpointMgr {
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Debugger);
	
	private P8DebugProvider dbgProvider;
	private Map<Integer, Breakpoint> breakPoints = new HashMap<Integer, Breakpoint>();
	/**
	 * This map is keyed by LineBreakpoint equality, which uses filename and line only. It lets a
	 * breakpoint set again at the same location keep its id.
	 */
	private Map<Breakpoint, Integer> breakPointsReverse = new HashMap<Breakpoint, Integer>();
	/**
	 * The field is static, so ids keep increasing across all manager instances.
	 */
	private static int idGen = 0;
	
	/**
	 * Decided once from os.name when the class loads. It controls case-insensitive filename
	 * matching.
	 */
	private static boolean isWindows;
	static {
		String osName = System.getProperty("os.name").toLowerCase();
		
		if (osName.startsWith("windows")) {
			isWindows = true;
		}
		else {
			isWindows = false;
		}
	}
	
	/**
	 * Keeps track of breakpoints supported by the debugger.  Subclasses need to determine if a breakpoint should
	 * stop or not.
	 */
	static abstract class Breakpoint {
		private long hitCount = 0;
		private long hitValue = 0;
		private DebugHitCondition hitCondition;
		
		/**
		 * Set up the base breakpoint
		 */
		Breakpoint(long hitValue, DebugHitCondition hitCondition) {
			setHitValue(hitValue);
			setHitCondition(hitCondition);
		}
		
		DebugHitCondition getHitCondition() {
			return hitCondition;
		}

		void setHitCondition(DebugHitCondition hitCondition) {
			this.hitCondition = hitCondition;
		}

		long getHitCount() {
			return hitCount;
		}

		long getHitValue() {
			return hitValue;
		}

		/**
		 * Set the hit value of the breakpoint
		 * @param hitValue
		 */
		void setHitValue(long hitValue) {
			this.hitValue = hitValue;
		}

		/**
		 * Based on the hit count and hitCondition, determine if we should stop or not
		 * @return true if we should stop the processing
		 */
		boolean isHitConditionStatisfied()
		{
			// The count grows on every call, even when no condition applies. shouldSuspend calls
			// this only after the location matches, so it counts hits at that location.
			hitCount++;
			// A hitValue of 0 or less, or no condition, always stops. This also keeps the modulo
			// below from dividing by zero.
			if ( hitValue <= 0 || hitCondition == null || hitCondition == DebugHitCondition.NoCondition) {
				return true;
			}
			
			boolean result = false;
			switch(hitCondition) {
				case Equal:
					// With hitValue 3: Equal stops only on hit 3, GreaterThanOrEqual on hits 3 and
					// later, Multiple on 3, 6, 9, and LessThanOrEqual on hits 1 to 3.
					result = hitCount == hitValue;
					break;
				case GreaterThanOrEqual:
					result = hitCount >= hitValue;
					break;
				case Multiple:
					result = (hitCount % hitValue) == 0;
					break;
					
				case LessThanOrEqual:
					result = hitCount <= hitValue;
					break;
				default:
					assert false;
			}
			return result;
		}
		
		/**
		 * Determines if we should stop execution at the requested place
		 * @param dbgProvider The provider debugging 
		 * @param currentFrame The current stack frame in use
		 * @return true if execution should be suspended
		 */
		abstract boolean shouldSuspend( P8DebugProvider dbgProvider, DebugStackFrame currentFrame);
		
	}
	
	/**
	 * A breakpoint on a given line of a file, optionally guarded by a conditional expression.
	 */
	static class LineBreakpoint extends Breakpoint {
		private String filename;
		private int lineNo;
		private String conditionalExpression;

		public LineBreakpoint(String infilename, int inlineNo, long hitValue, DebugHitCondition hitCondition, String expression ) {
			super(hitValue, hitCondition);
			filename = infilename;
			// Canonicalizing lets different spellings of one path match. If it fails, the given
			// name is kept.
			if ( filename != null ) {
				try {
					filename = new File(infilename).getCanonicalPath();
				} catch (IOException e) {
					// It's ok if we cannot resolve a canonical name
				}
			}
			lineNo = inlineNo;
			conditionalExpression = expression;
		}
		
		@Override
		public boolean shouldSuspend(P8DebugProvider provider, DebugStackFrame currentLine) {
			boolean isStopped = false;
			
			String currentFile = currentLine.getFilename();
			int currentLineNo = currentLine.getLineNo();
			// The line is compared first, so the canonical-path file lookup runs only on matching
			// lines.
			if ( lineNo == currentLineNo ) {
				// The line number is equal, we need to process the file now to determine if both are the same
				if ( currentFile != null ) {
					try {
						currentFile = new File(currentFile).getCanonicalPath();
					} catch (IOException e) {
						// Use the name that we were given
					}
				}
				boolean filenamesEqual = false;
				if(isWindows) {
					//Windows file systems are not case sensitive so ignore case while finding
					//the breakpoint.
					filenamesEqual = filename == null ? (currentFile == null) : filename.equalsIgnoreCase(currentFile);
				}
				else {
					filenamesEqual = filename == null ? (currentFile == null) : filename.equals(currentFile);
				}
				// The order matters. The hit count advances only when the location matches. It
				// advances even if the expression turns out false, and the expression is evaluated
				// only after the hit condition passes.
				isStopped = filenamesEqual && isHitConditionStatisfied() && isConditionSatisfied(provider);
			}
			return isStopped;
		}

		private boolean isConditionSatisfied(P8DebugProvider provider) {
			if ( conditionalExpression == null || conditionalExpression.length() == 0) {
				return true;
			}
			// A null evaluation result does not stop execution.
			PHPValue res = provider.evaluate(conditionalExpression, true);
			if(res != null){
				return res.getBoolean();
			}
			return false;
		}

		/**
		 * hashCode and equals ignore the hit settings and the expression, so two breakpoints at
		 * the same file and line are treated as the same breakpoint.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((filename == null) ? 0 : (isWindows ? caseInsensitiveHash(filename) : filename.hashCode()));
			result = prime * result + lineNo;
			return result;
		}

		/**
		 * Hash that matches equalsIgnoreCase, so names equal ignoring case hash alike.
		 */
		private static int caseInsensitiveHash(String s) {
			int h = 0;
			for (int i = 0; i < s.length(); ) {
				int cp = s.codePointAt(i);
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
				i += Character.charCount(cp);
			}
			return h;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LineBreakpoint other = (LineBreakpoint) obj;
			boolean namesEqual = false;
			if(isWindows) {
				//Windows file systems are not case sensitive so ignore case while finding
				//the breakpoint.
				namesEqual = filename == null ? (other.filename == null) : filename.equalsIgnoreCase(other.filename);
			}
			else {
				namesEqual = filename == null ? (other.filename == null) : filename.equals(other.filename);
			}
			
			return namesEqual && (lineNo == other.lineNo);
		}

	}
	
	/**
	 * Set up the breakpoint manager.  Uses the provider as a callback for evaluated expressions
	 * @param prov The debug provider being used
	 */
	P8BreakpointMgr( P8DebugProvider prov ) {
		dbgProvider = prov;
	}

    /**
     * Add a line breakpoint
     * @param filename
     * @param lineNo
     * @param hitValue 
     * @param hitCondition 
     * @param expression 
     * @return the breakpoint id created, or the existing id if the same breakpoint was already set.
     */
    public int addLineBreakpoint( String filename, int lineNo, long hitValue, DebugHitCondition hitCondition, String expression) 
    {
    	int nextId=0;
    	synchronized(breakPoints) {
    		// A fresh object is always built, so setting a breakpoint again applies the new hit
    		// settings and expression and restarts its hit count at 0.
    		LineBreakpoint nb = new LineBreakpoint(filename, lineNo, hitValue, hitCondition, expression);
    		Integer id = breakPointsReverse.get(nb);
    		if(id != null) {
    			nextId = id;
    			if(LOGGER.isLoggable(SAPILevel.INFO)) LOGGER.log(SAPILevel.INFO,"5596",new Object[] {nextId,filename,lineNo,hitCondition,hitValue,expression});
    		} else {
	        	nextId = getNextId();
	        	if(LOGGER.isLoggable(SAPILevel.INFO)) LOGGER.log(SAPILevel.INFO,"5597",new Object[] {nextId,filename,lineNo,hitCondition,hitValue,expression});
    		}
    		// For an existing location this replaces the old breakpoint under its old id.
    		breakPoints.put(nextId, nb);
    		breakPointsReverse.put(nb,nextId);
    	}
    	return nextId;
    }
    
    /**
	 * Remove a breakpoint if it was set
	 * @param id The breakpoints unique id
	 * @return true if the breakpoint was found and removed
     */
    public boolean removeBreakpoint(int id) 
    {
    	boolean removed = false;
    	synchronized(breakPoints) {
	    	// An unknown id changes nothing and returns false. The call is logged either way.
	    	if ( breakPoints.containsKey(id) ) {
	        	Breakpoint bp = breakPoints.remove(id);
	        	breakPointsReverse.remove(bp);
	    		removed = true;
	    	}
    	}
    	if(LOGGER.isLoggable(SAPILevel.INFO)) LOGGER.log(SAPILevel.INFO,"5598",new Object[] {id,removed});
    	return removed;
    }
    
    /**
     * Return the number of breakpoints
     * @return the number of breakpoints available
     * The value may change right after it is returned, but the lock at least prevents reading it
     * in the middle of modifying the breakpoint collection
     */
    public int getBreakpointCount()
    {
    	int count = 0;
    	synchronized(breakPoints) {
    		count = breakPoints.size();
    	}
    	return count;
    }
    
    /**
     * Removes all breakpoints that are known to the debugger.
     */
    public void removeAllBreakpoints()
    {
    	synchronized(breakPoints) {
    		breakPoints.clear();
    		breakPointsReverse.clear();
    	}
    }
    
    /**
     * Check if execution should be suspended at the specified stack frame
     * @param currentFrame The stack frame to be tested
     * @return true if a breakpoint requests suspension at this frame
     */
    public boolean checkSuspendExecution(DebugStackFrame currentFrame) 
    {
    	boolean isStopped = false;
    	synchronized(breakPoints) {
        	// Iteration holds the lock, so breakpoints cannot be added or removed meanwhile. The
        	// HashMap order is unspecified.
        	Set entrySet = breakPoints.entrySet();
	    	Iterator entries = entrySet.iterator();

    		// The loop ends at the first breakpoint that stops. Breakpoints not yet reached do not
    		// count this frame as a hit.
    		while ( !isStopped && entries.hasNext() ) {
	    		Map.Entry entry = (Map.Entry)entries.next();
	    		Breakpoint bp = (Breakpoint) entry.getValue();
	    	    isStopped = bp.shouldSuspend(dbgProvider, currentFrame);
	    	}
    	}
    	return isStopped;
    }
	
    /**
     * Get the next ID to use for a breakpoint
     * @return the next positive breakpoint id
     */
    private synchronized int getNextId()
    {
    	idGen++;
    	// After Integer.MAX_VALUE the increment wraps negative, so ids restart at 1 and stay
    	// positive.
    	if ( idGen < 0 ) {
    		idGen = 1;
    	}
    	return idGen;
    }


}
