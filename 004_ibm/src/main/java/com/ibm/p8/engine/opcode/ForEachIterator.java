package com.ibm.p8.engine.opcode;

/**
 * The state of one running foreach loop: made by FE_INIT from the iterable (null when there is
 * nothing to walk, so the loop is skipped), it hands out the current value (FE_VALUE, or
 * FE_VALUE_W by reference) and key (FE_KEY), and FE_NEXT moves it on. The level-2 code keeps it
 * in a local; the opcode interpreter keeps it with its frame.
 */
public class ForEachIterator {
}
