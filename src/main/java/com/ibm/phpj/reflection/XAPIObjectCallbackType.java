package com.ibm.phpj.reflection;

/**
 * Enumeration of different object operations.
 */
public enum XAPIObjectCallbackType
{
    /**
     * Invoke constructor when creating an undefined constructor.
     */
    UndefinedConstructorInvoked,
    
    /**
     * Get the value of an instance field.
     */
    GetField,

    /**
     * Set the value of an instance field.
     */
    SetField,

    /**
     * Check if the value of an instance field is set.
     */
    IsFieldSet,

    /**
     * Unset an instance field.
     */
    UnsetField,
     
    /**
     * Invoke an undefined method.
     */
    UndefinedMethodInvoked,

    /**
     * Implements the clone object operator
     */
    CloneObject,
    
    /**
     * Read a dimension (offset) from the object.
     */
    ReadDimension,
    
    /**
     * Write a dimension (offset) to the object.
     */
    WriteDimension,
    
    /**
     * Check if a dimension (offset) is set.
     */
    IsDimensionSet,
    
    /**
     * Unset a dimension (offset) of the object.
     */
    UnsetDimension,

    /**
     * Get an array of the current fields (properties) in an object.
     */
    GetFields,
    
    /**
     * Cast the object to the specified type.
     */
    CastToType,

    /**
     * Compare.
     */
    CompareObjects,

    /**
     * Count elements (Countable).
     */
    CountElements,

    /**
     * Get the whole object.
     */
	Get;

};
