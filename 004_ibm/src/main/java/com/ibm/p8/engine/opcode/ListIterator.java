package com.ibm.p8.engine.opcode;

/**
 * The state of one list() assignment: made by LIST_INIT from the assigned value and the number
 * of elements, it hands out one element for each LIST_NEXT, and LIST_FREE gives back the value
 * when the assignment's result is used. The elements are assigned last first.
 */
public class ListIterator {
}
