package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Base interface for dealing transparently with PHP data types.
 * Via this interface:
 *
 * <ul>
 * <li>Data is pulled as Java-objects from parameters.</li>
 * <li>Values are passed into PHP-variables or returned as PHP return values.</li>
 * </ul>
 */
public interface RuntimeContext {

    /**
     * Gets services related to the current thread.
     */
    public RuntimeServices getRuntimeServices();
    
    /**
     * Returns the number of arguments for extension function.
     */
    public int countArguments();
    
    /**
     * Returns information for the invoked method/function.
     */
    public XAPIFunction getFunctionInformation();
    
    /** Creates a new {@link XAPIValue} instance
     * @return created instance
     */
    public XAPIValue createValue();
    
    /** Creates a new {@link XAPIArray} instance
     * @return created instance
     */
    public XAPIArray createArray();
    
    /** Creates a new {@link XAPIResource} instance
     * @return created instance
     */
    public XAPIResource createResource(Resource resource);
    
    /** Creates a new {@link XAPIString} instance
     * @return created instance
     */
    public XAPIString createString(String value);
    
    /** Creates a new {@link XAPIString} instance
     * @return created instance
     */
    public XAPIString createString(byte[] value);
    
    /** Creates a new {@link XAPIString} instance
     * @return created instance
     */
    public XAPIString createString(byte[] data, int offset, int length);

    /**
     * Gets the type of the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the type of the argument
     */
    public XAPIValueType getArgumentType(int index);

    /**
     * Checks whether the argument with the specified index was passed by reference.
     * @param index argument index, starting with 0
     * @return <code>true</code> if passed by reference
     */
    public boolean isArgumentPassByReference(int index);

    /**
     * Gets the argument with the specified index as Java object.
     * @param index argument index, starting with 0
     * @return the argument as Java object
     */
    public Object getArgument(int index);

    /**
     * Gets the argument with the specified index as Java object.
     * @param index argument index, starting with 0
     * @param interfaceType {@link Class} instance that the converted object is assignable to.
     * @return the argument as Java object
     */
    public Object getArgument(int index, Class<?> interfaceType);

    /**
     * Gets the argument with the specified index as Java object, like getArgument, but integers
     * come back as Long, not narrowed to 32 bits.
     * @param index argument index, starting with 0
     */
    public Object getArgument2(int index);

    /**
     * Is the argument with the specified index assignable to this class?
     * @param index argument index, starting with 0
     * @param interfaceType {@link Class} to check for assignability.
     */
    public boolean isAssignable(int index, Class<?> interfaceType);

    /**
     * Unwraps a Java object if it is a wrapped XAPIValue. 
     * @param value the value to be unwrapped
     * @return the unwrapped value
     */
    public Object unwrapValue(Object value, boolean isReference);

    /**
     * Gets the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the argument
     */
    public XAPIValue getValueArgument(int index);

    /**
     * Gets the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the argument
     */
    public XAPIString getStringArgument(int index);

    /**
     * Gets the argument with the specified index as binary string data.
     * @param index argument index, starting with 0
     */
    public byte[] getBinaryStringArgument(int index);

    /**
     * Gets the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the argument
     */
    public int getIntegerArgument(int index);

    /**
     * Gets the argument with the specified index as a long, without narrowing it to int.
     * @param index argument index, starting with 0
     */
    public long getLongArgument(int index);

    /**
     * Gets the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the argument
     */
    public double getDoubleArgument(int index);

    /**
     * Gets the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the argument
     */
    public boolean getBooleanArgument(int index);

    /**
     * Gets the argument with the specified index as a number.
     * @param index Argument index to treat in coaxed way.
     * @return either an Integer, Double or NULL.
     */
    public Object getArgCoaxNumber(int index, boolean strict);

    /**
     * Like getArgCoaxNumber, but an integer result is a Long, not narrowed to 32 bits.
     */
    public Object getArgCoaxNumber2(int index, boolean strict);

    /**
     * Coaxes a PHP string to a number.
     * @param str PHP string to convert to a number.
     * @param allowErr Allow errors, return null value.
     * @return An integer, Double or NULL.
     */
    public Object coaxNumber(String str, boolean allowErr);

    /**
     * Coaxes a PHP string to a number, as VariableService.coaxNumber2 does.
     */
    public Object coaxNumber2(String str, boolean allowErr);

    /**
     * Gets the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the argument
     */
    public XAPIResource getResourceArgument(int index);

    /**
     * Gets the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the argument
     */
    public XAPIArray getArrayArgument(int index);

    /**
     * Gets the argument with the specified index.
     * @param index argument index, starting with 0
     * @return the argument
     */
    public XAPIObject getObjectArgument(int index);

    /**
     * Determines whether the return value is redundant.
     */
    public boolean isReturnValueRedundant();

    /**
     * Returns the return value.
     */
    public Object getReturnValue();

    /**
     * Returns this RuntimeContext.
     * @param redundant Is the return value redundant?
     */
    public RuntimeContext setReturnValueRedundant(boolean redundant);

    /**
     * Returns this RuntimeContext.
     * @param value Java return value to set.
     */
    public RuntimeContext setReturnValue(Object value);

    /**
     * Returns this RuntimeContext.
     * @param index Index of the argument to set (beginning with 0).
     * @param value Java value to set.
     */
    public RuntimeContext setArgument(int index, Object value);

    /**
     * Returns this RuntimeContext.
     * @param value Value to set.
     */
    public RuntimeContext setValueArgument(int index, XAPIValue value);

    /**
     * Returns this RuntimeContext.
     * @param index Index of the argument to set (beginning with 0).
     * @param value Java value to set.
     */
    public RuntimeContext setStringArgument(int index, String value);

    /**
     * Returns this RuntimeContext. Sets a String value argument.
     * @param index Index of the argument to set (starting with 0)
     * @param bytes Java value to set
     */
    public RuntimeContext setStringArgument(int index, byte[] bytes);

    /**
     * Returns this RuntimeContext. Sets a String value argument.
     * @param index Index of the argument to set (starting with 0)
     * @param xstr value to set
     */
    public RuntimeContext setStringArgument(int index, XAPIString xstr);

    /**
     * Returns this RuntimeContext. Sets an Integer value argument.
     * @param index Index of the argument to set (starting with 0)
     * @param value Java value to set
     */
    public RuntimeContext setIntegerArgument(int index, long value);

    /**
     * Returns this RuntimeContext. Sets a Boolean value argument.
     * @param index Index of the argument to set (starting with 0)
     * @param value Java value to set
     */
    public RuntimeContext setBooleanArgument(int index, boolean value);

    /**
     * Returns this RuntimeContext. Sets a Double value argument.
     * @param index Index of the argument to set (starting with 0)
     * @param value Java value to set
     */
    public RuntimeContext setDoubleArgument(int index, double value);

    /**
     * Returns this RuntimeContext. Sets an argument using
     * an XAPIResource instance
     * @param index Index of the argument to set (starting with 0)
     * @param value value to set
     */
    public RuntimeContext setResourceArgument(int index, XAPIResource value);

    /**
     * Returns this RuntimeContext. Sets an argument using
     * a Resource instance
     * @param index Index of the argument to set (starting with 0)
     * @param value value to set
     */
    public RuntimeContext setResourceArgument(int index, Resource value);

    /**
     * Returns this RuntimeContext. Sets an argument using
     * an XAPIArray instance
     * @param index Index of the argument to set (starting with 0)
     * @param value value to set
     */
    public RuntimeContext setArrayArgument(int index, XAPIArray value);

    /**
     * Returns this RuntimeContext. Sets an argument using
     * an XAPIObject instance
     * @param index Index of the argument to set (starting with 0)
     * @param value value to set
     */
    public RuntimeContext setObjectArgument(int index, XAPIObject value);

    /**
     * Returns this RuntimeContext. Sets an argument as a null value
     * @param index Index of the argument to set (starting with 0)
     */
    public RuntimeContext setNullArgument(int index);

}
