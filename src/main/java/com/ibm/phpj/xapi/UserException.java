package com.ibm.phpj.xapi;

/**
 * The base interface for direct communication between user code and the platform.
 */
public interface UserException {

}
