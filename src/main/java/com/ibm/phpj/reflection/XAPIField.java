package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Information about a field (property) or constant of a class.
 */
public interface XAPIField extends XAPIMember
{
    /**
     * Return the default value of the field, or the value of the constant.
     */
    XAPIValue getDefaultValue();
}
