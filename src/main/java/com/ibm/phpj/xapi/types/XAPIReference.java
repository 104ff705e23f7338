package com.ibm.phpj.xapi.types;

/**
 * A PHP reference: the variables and elements set from it share one value.
 */
public interface XAPIReference
{
}
