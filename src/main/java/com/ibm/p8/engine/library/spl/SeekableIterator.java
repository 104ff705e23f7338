package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.BehaviourlessPHPClassEventHandler;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIInterface;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

/**
 * The SeekableIterator interface.
 * 
 * @extends Iterator
 */
@XAPIInterface(name = "SeekableIterator", extendsInterfaces={"Iterator"})
public final class SeekableIterator extends InternalPHPClassDescriptor {

	public static final String PHP_CLASS_NAME = "SeekableIterator";
	public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
	
	//seek method
	public static final String SEEK_METHOD_NAME = "seek";
	// Name string for the single method this interface adds to Iterator.
	public static final NameString SEEK_METHOD_NAMESTRING = new NameString(SEEK_METHOD_NAME);
	
	// The one shared descriptor; getInstance always returns it, and onImplementation installs this
	// same object as the event handler of implementing classes.
	private static InternalPHPClassDescriptor instance = new SeekableIterator();
	
	private SeekableIterator() {
		//only 1 instance
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
	
	// The IteratorAggregate clash is reported before the handler is set. The handler is replaced
	// only while the class still has a behaviourless one, so any handler set earlier stays in
	// place.
	@Override
	public void onImplementation(RuntimeInterpreter runtime, PHPClass implementingClass) {
		
		//a class may not also implement IteratorAggregate (E_ERROR)
		if (implementingClass.implementsInterface(IteratorAggregate.PHP_CLASS_NAMESTRING)) {
			Object[] inserts = { implementingClass.getName(), IteratorAggregate.PHP_CLASS_NAME };
			// Inserts are the implementing class name, then the clashing interface name; the error
			// points at the class's file and start line.
			runtime.raisePreExecError(ErrorType.E_ERROR, "SPL.CouldNotImplementInterface", inserts, implementingClass.getFileName(), implementingClass.getStartLineNumber());
		}
		
		//provide default SeekableIterator object iterator
		if (implementingClass.getEventHandler() instanceof BehaviourlessPHPClassEventHandler) {
			// let this interface handle it
			implementingClass.setEventHandler(this);
		}
	}

	// Always true, whatever the implementing class.
	@Override
	public boolean providesObjectIterator(RuntimeInterpreter runtime, PHPClass implementingClass) {
		// this iterator provides iteration
		//return true to indicate that it is possible to iterate over objects of this class using foreach construct
		return true;
	}

	// seek takes exactly one argument, "position", by value, and is abstract, so implementers
	// supply the body.
	@Override
	public ObjectIterator onIteratorRequested(RuntimeInterpreter runtime, PHPValue instance) {
		// default object iterator bound to the given instance
		return new DefaultObjectIterator(runtime, instance); 
	}
	
	//Method seek
	@XAPIMethod(name = "seek")
	@XAPIAbstract
	@XAPIArguments(
			ArgumentNames = {"position"}, 
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue )
	public static void seek(RuntimeContextStack runtime, int argsPassed) {
		
	}
}
