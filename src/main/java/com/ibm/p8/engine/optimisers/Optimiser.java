package com.ibm.p8.engine.optimisers;

/**
 * perform returns whether the optimisation succeeded.
 */
public interface Optimiser {

	/**
	 * Performs the optimisation
	 */
	boolean perform();
}
