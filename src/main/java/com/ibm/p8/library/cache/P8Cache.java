/*
 * Implements the p8cache_* set, get and delete functions on one map that every instance shares
 * through a static field. The constructor creates that map once under the class lock. Each helper
 * then locks on the map itself, so calls made through different instances see the same entries and
 * their updates do not interleave. Entry points check argument counts and pass a String key to the
 * helpers.
 */
package com.ibm.p8.library.cache;

import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;

import java.util.HashMap;

@XAPIExtension("p8cache")
public final class P8Cache extends ExtensionBaseImpl {
	/**
	 * Stays null until the first instance is constructed, so the helpers depend on the constructor
	 * having run.
	 */
	static HashMap<String, Object> cache = null;

	public P8Cache() {
		// Locking the class makes the null check and the creation one step, so two instances
		// constructed at the same time cannot each install a separate map.
		synchronized (P8Cache.class) {
			if (cache == null) {
				cache = new HashMap<String, Object>();
			}
		}
	}

	@XAPICool
	@XAPIFunction("p8cache_set")
	public void p8cache_set(RuntimeContext runtimeContext) {
		int argumentCount = runtimeContext.countArguments();
		switch (argumentCount) {
		case 2:
		case 3:
			Object key = runtimeContext.getArgument(0, String.class);
			assert (key instanceof String);

			Object value = runtimeContext.getArgument(1);

			set((String) key, value);

			switch (runtimeContext.countArguments()) {
			case 2:
				set((String) key, value);
				break;
			case 3:
				Object timeout = runtimeContext.getArgument(2, Long.class);
				assert (timeout instanceof Long);

				set((String) key, value, (Long) timeout);
				break;
			default:
				wrongArgumentCount();
				return;
			}
			break;
		default:
			wrongArgumentCount();
			return;
		}
	}

	void set(String key, Object value) {
		// Every read and write locks this one shared map, which keeps put, get and remove from
		// running at the same time across threads.
		synchronized (cache) {
			cache.put(key, value);
		}
	}

	void set(String key, Object value, long timeout) {
		synchronized (cache) {
			cache.put(key, value);
		}
	}

	@XAPICool
	@XAPIFunction("p8cache_get")
	public void p8cache_get(RuntimeContext runtimeContext) {
		int argumentCount = runtimeContext.countArguments();
		// Needs exactly one key argument; with any other count it reports the error and returns
		// null.
		if (argumentCount != 1) {
			wrongArgumentCount();
			runtimeContext.setReturnValue(null);
			return;
		}

		Object key = runtimeContext.getArgument(0, String.class);
		assert (key instanceof String);

		runtimeContext.setReturnValue(get((String) key));
	}

	Object get(String key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}

	@XAPICool
	@XAPIFunction("p8cache_delete")
	public void p8cache_delete(RuntimeContext runtimeContext) {
		int argumentCount = runtimeContext.countArguments();
		if (argumentCount != 1) {
			wrongArgumentCount();
			return;
		}

		Object key = runtimeContext.getArgument(0, String.class);
		assert (key instanceof String);

		delete((String) key);
	}

	void delete(String key) {
		synchronized (cache) {
			cache.remove(key);
		}
	}
}
