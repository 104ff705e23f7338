package com.ibm.phpj.xapi.array;

import java.util.Map;

/**
 * A Java map view of a PHP array: changes made through either show in the other.
 */
public interface XAPIArrayMap extends Map<Object, Object>
{
}
