package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.phpj.xapi.annotations.XAPIInterface;

/**
 * Root interface, with no parents; Iterator and IteratorAggregate extend it.
 */
@XAPIInterface(name=Traversable.PHP_CLASS_NAME)
public final class Traversable extends InternalPHPClassDescriptor{
	
	
	/**
	 * Traversable interface name
	 */
	public static final String PHP_CLASS_NAME = "Traversable";
	
	public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
	
	
	/**
	 * SPL Traversable singleton instance
	 */
	private static InternalPHPClassDescriptor instance = new Traversable();
	
	/**
	 * Prevents instances to be created from other classes.
	 */
	private Traversable(){
		
	}
	
	/**
	 * @return instance of SPL Traversable class.
	 */
	public static InternalPHPClassDescriptor getInstance(){
		return instance;
	}
	
	/*
	 * Traversable can only be implemented through Iterator, IteratorAggregate
	 * or a class that provides its own object iterator.
	 */
	@Override
	public void onImplementation(RuntimeInterpreter runtime, PHPClass implementingClass){
		// A class may implement Traversable only through Iterator, IteratorAggregate, or an event
		// handler that supplies an object iterator; otherwise this raises an E_ERROR before
		// execution, reported at the class's file and start line.
		if(!implementingClass.implementsInterface(Iterator.PHP_CLASS_NAMESTRING) &&
				!implementingClass.implementsInterface(IteratorAggregate.PHP_CLASS_NAMESTRING) && 
				!implementingClass.getEventHandler().providesObjectIterator(runtime, implementingClass)){
			Object[] inserts = {implementingClass.getName()};
			runtime.raisePreExecError(ErrorType.E_ERROR, "SPL.CantImplementTraversable", inserts, 
					implementingClass.getFileName(), implementingClass.getStartLineNumber());
		}
	}
}
