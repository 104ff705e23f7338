package com.ibm.p8.engine.core.array;

/**
 * Which end ArrayFacade.findMinMax looks for: max() or min().
 */
public enum FindType {
	FIND_MAXIMUM,
	FIND_MINIMUM
}
