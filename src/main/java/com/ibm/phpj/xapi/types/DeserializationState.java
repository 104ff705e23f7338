package com.ibm.phpj.xapi.types;

/**
 * State kept across the values of one deserialization, so that back references
 * resolve to the values read before them.
 */
public interface DeserializationState
{
}
