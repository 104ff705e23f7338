package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A container class which is used to store the set of classes and functions
 * (including static variables) of a PHP program. Each CacheEntry has last
 * modified and last used timestamps which define the state of the script it's
 * for. And also a pointer back to the main function. 
 */
public final class ProgramCacheEntry {
	
	/**
	 * Long.MAX_VALUE, so an entry not yet used reads as later than any real timestamp.
	 */
	public final static long NEVER_USED = Long.MAX_VALUE; 
	
	/**
	 * Every collection is null until init runs, so getters return null on a fresh entry.
	 */
	private UserSpaceInvocable main;
	private long lastModified;
	private long lastUsed = NEVER_USED;
	private Collection<PHPClass> classes;
	/**
	 * Conditional classes and functions are kept in their own lists, apart from classes and
	 * functions.
	 */
	private ArrayList<PHPClass> conditionalclasses;
	private Collection<Invocable> functions;
	private ArrayList<Invocable> conditionalfunctions;
	private Map<ByteString, PHPValue> globalStaticVariables;
	private Map<Invocable, Map<ByteString, PHPValue>> localStaticVariables;
	
	/**
	 * Could have been constructor, but objects are often created without values having yet
	 * been put into them.
	 */
	public void init() {
		classes = new ArrayList<PHPClass>();
		functions = new ArrayList<Invocable>();
		conditionalfunctions = new ArrayList<Invocable>();
		conditionalclasses = new ArrayList<PHPClass>();
		globalStaticVariables = new HashMap<ByteString, PHPValue>();
		localStaticVariables = new HashMap<Invocable, Map<ByteString, PHPValue>>();
	}
	
	public long getLastModified() {
		return lastModified;
	}
	
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public long getLastUsed() {
		return lastUsed;
	}
	
	public void setLastUsed(long lastUsed) {
		this.lastUsed = lastUsed;
	}
	
	public Collection<PHPClass> getClasses() {
		return classes;
	}
	
	/**
	 * Setters store the given collection itself; later changes the caller makes to it show through
	 * this entry.
	 */
	public void setClasses(Collection<PHPClass> classes) {
		this.classes = classes;
	}
	
	public ArrayList<PHPClass> getConditionalClasses() {
		return conditionalclasses;
	}
	
	public Collection<Invocable> getFunctions() {
		return functions;
	}
	
	public ArrayList<Invocable> getConditionalFunctions() {
		return conditionalfunctions;
	}
	
	public void setFunctions(Collection<Invocable> functions) {
		this.functions = functions;
	}
	
	public Map<ByteString,PHPValue> getGlobalStaticVariables() {
		return globalStaticVariables;
	}
	
	public void setGlobalStaticVariables(Map<ByteString,PHPValue> globalStaticVariables) {
		this.globalStaticVariables = globalStaticVariables;
	}
	
	public Map<Invocable,Map<ByteString,PHPValue>> getLocalStaticVariables() {
		return localStaticVariables;
	}
	
	public void setLocalStaticVariables
			(Map<Invocable,Map<ByteString,PHPValue>> localStaticVariables) {
		this.localStaticVariables = localStaticVariables;
	}
	
	public UserSpaceInvocable getMain() {
		return main;
	}
	
	public void setMain(UserSpaceInvocable main) {
		this.main = main;
	}
	
	public void setConditionalFunctions(ArrayList<Invocable> conditionalfunctions) {
		this.conditionalfunctions = conditionalfunctions;
	}
	
	public void setConditionalClasses(ArrayList<PHPClass> conditionalclasses) {
		this.conditionalclasses = conditionalclasses;
	}
	
}
