package com.ibm.phpj.xapi.types;

/**
 * State kept across the values of one serialization, so that values already
 * written are written again as back references.
 */
public interface SerializationState
{
}
