package com.ibm.phpj.xapi;

/**
 * Marks the runtime's own throwables (such as script termination) that pass through extension code
 * and must not be handled as user exceptions.
 */
public interface XAPIInternalException {

}
