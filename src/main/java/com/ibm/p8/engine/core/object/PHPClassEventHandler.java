package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;

/**
 * Handler interface for all the object-related operations.
 * This allows the runtime to plug in alternative handling, e.g. of PHPJ bridged classes.
 */
public interface PHPClassEventHandler
{
	/**
	 * Indicates whether this event handler is a PHPJ bridge
	 * @return true if this is a PHPJ bridge, false otherwise
	 */
	boolean isBridged();
	
	/**
	 * Retrieve a static method reference
	 * @param runtime the invoking runtime
	 * @param cls the implementing class
	 * @param methodName the name of the method being sought (might not be PHP-casing)
	 * @param assertVisible true if there is a need to assert the method is also visible
	 * @return the method and call type
	 */
	XAPIMethodImpl getStaticMethod(RuntimeInterpreter runtime, PHPClass cls, NameString methodName, boolean assertVisible);
	
	/**
	 * Read a static property value
	 * @param runtime the invoking runtime
	 * @param propName the name of the property being read
	 * @param cls the implementing class
	 * @param strict whether an error should be raised if the property is not declared
	 * @param forReference true if the result of this operation is required as a reference
	 * @return the value/reference of the property, a null value if it is not declared, or null if it is not accessible
	 */
	PHPValue readStaticProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPClass cls, boolean strict, boolean forReference);
	
	/**
	 * Check existence of a static property
	 * @param runtime the invoking runtime
	 * @param cls the implementing class
	 * @param propName the property name
	 * @param ct the check type (existence, not null etc.)
	 * @return true or false
	 */
	boolean hasStaticProperty(RuntimeInterpreter runtime, PHPClass cls, PHPPropertyref propName, ObjectHandlers.CheckType ct);
	
	/**
	 * Assign a static property value
	 * @param runtime the invoking runtime
	 * @param cls the implementing class
	 * @param propName the property name
	 * @param value the value to assign
	 */
	void writeStaticProperty(RuntimeInterpreter runtime, PHPClass cls, PHPPropertyref propName, PHPValue value);
	
	/**
	 * Assign a static property value reference
	 * @param runtime the invoking runtime
	 * @param cls the implementing class
	 * @param propName the property name
	 * @param value the value to assign
	 */
	public void writeStaticPropertyReference(RuntimeInterpreter runtime, PHPClass cls, PHPPropertyref propName, PHPValue value);
	
	/**
	 * Invoked on static property unset
	 * @param runtime the invoking runtime
	 * @param cls the implementing class
	 * @param propName the property name
	 */
	void unsetStaticProperty(RuntimeInterpreter runtime, PHPClass cls, PHPPropertyref propName);
	
	/**
	 * Invoked whenever a class entry has been set to implement this interface
	 * @param runtime the invoking runtime
	 * @param phpClass the class implementing
	 */
	void onImplementation(RuntimeInterpreter runtime, PHPClass phpClass);
	
	/**
	 * Invoked after an object instance has been instantiated from a class that
	 * had been declared in an entity with this event handler
	 * @param runtime the invoking (and instantiating) runtime
	 * @param object the object instance
	 * @param userData optional user data (used to bridge PHPJ instances to regular PHP objects)
	 */
	void onInstantiation(RuntimeInterpreter runtime, PHPValue object, Object userData);
	
	/**
	 * Specifies whether an object that is instance of this class is also traversable
	 * @param runtime the invoking runtime
	 * @param cls the class to check
	 * @return true if this is an object iterator, false otherwise
	 */
	boolean providesObjectIterator(RuntimeInterpreter runtime, PHPClass cls);
	
	/**
	 * Return a PHP-level iterator object for a PHP object that provides an object iterator
	 * @param runtime the invoking runtime
	 * @param object the object to return an iterator for
	 * @return the iterator instance or null if none is provided
	 */
	ObjectIterator onIteratorRequested(RuntimeInterpreter runtime, PHPValue object);
}
