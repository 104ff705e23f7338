package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * This interface represents the basic functionality common to Function parameters
 */
public interface Parameter {

    /**
     * Get the parameter name as a ByteString.
     * 
     * @return parameter name as a ByteString, matching the name used in
     *         the invocable source code
     */
    public ByteString getByteName();

    /**
     * Return true if this parameter is defined to be passed by reference.
     * 
     * @return boolean indicating if parameter is defined as by reference
     */
    public boolean passedByReference();
    
    /**
     * Return true if this parameter has a type hint.
     * 
     * @return boolean indicating if parameter is hinted
     */
    public boolean isHinted();

    /**
     * Return the class name of this parameter's type hint
     * 
     * @return the class name of the type hint
     */
    public String getHintClassName();
    
    /**
     * Get the PHP value representing the default value associated with
     * this parameter (or null if no default value is specified).
     * 
     * This is contained within a PHPValue for ease of use
     * 
     * @return PHP value representing the default value, or null if no such
     *         default value
     */
    public PHPValue getDefaultPHPValue();
}
