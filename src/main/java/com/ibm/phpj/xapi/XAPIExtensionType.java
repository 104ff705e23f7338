package com.ibm.phpj.xapi;

/**
 * Kind of a configured extension: a Java class, or a native module (name ending in a module suffix).
 */
public enum XAPIExtensionType {
	Class, Module
}
