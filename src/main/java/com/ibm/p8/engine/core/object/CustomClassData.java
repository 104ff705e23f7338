package com.ibm.p8.engine.core.object;

/**
 * Marks the Java state an internal class keeps on each of its objects (PHPObject.setCustomData),
 * e.g. the storage of an ArrayObject or the reflected entity of a Reflection object. A clone
 * shares the custom data of its source.
 */
public interface CustomClassData {
}
