/*
 * Gives each PHPValue its own mutable counter, keyed by identity rather than equals, for
 * formatForOutput to use while walking nested values.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.utilities.MutableInteger;

import java.util.IdentityHashMap;
import java.util.Map;

public final class RecursionCounter {

	private Map<PHPValue, MutableInteger> counters = new IdentityHashMap<PHPValue, MutableInteger>();
	
	public MutableInteger get(PHPValue value) {
		MutableInteger counter = counters.get(value);
		// A value seen for the first time gets a counter starting at zero, and later calls return
		// that same counter object.
		if (counter == null) {
			counter = new MutableInteger(0);
			counters.put(value, counter);
		}
		return counter;
	}
	
}
