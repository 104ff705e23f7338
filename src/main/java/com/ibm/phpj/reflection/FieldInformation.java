package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Field or constant information filled in by an extension before registering a class.
 */
public interface FieldInformation extends XAPIField, MemberInformation
{
    /**
     * Set the default value of the field (or the value of the constant).
     * 
     * @return this object, for chaining.
     */
    FieldInformation setDefaultValue(XAPIValue defaultValue);
}
