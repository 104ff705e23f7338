package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Argument information filled in by an extension when it registers a function or method.
 * 
 * The setters return this object so that calls can be chained.
 */
public interface ArgumentInformation extends XAPIArgument
{
    ArgumentInformation setName(String name);

    ArgumentInformation setArgumentType(XAPIValueType argumentType);

    ArgumentInformation setDefaultValue(Object defaultValue);

    ArgumentInformation setPassSemantics(XAPIPassSemantics passSemantics);

    ArgumentInformation setHintClassName(String hintClassName);
}
