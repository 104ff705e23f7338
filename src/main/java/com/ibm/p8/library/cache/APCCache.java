/*
 * Implements the apc_* script functions on a HashMap held by each instance of the extension. Each
 * public entry point checks the argument count through the runtime context and reads a String key,
 * plus a value or timeout where accepted. It then calls a private helper that reads or changes the
 * map, and apc_fetch returns the looked-up value through setReturnValue. The map is neither static
 * nor synchronized, so entries are shared only by calls that reach the same instance.
 */
package com.ibm.p8.library.cache;

import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;

import java.util.HashMap;

@XAPIExtension("apc")
public final class APCCache extends ExtensionBaseImpl {
	/**
	 * A key stored with a null value and a key that is absent both read back as null.
	 */
	private final HashMap<String, Object> cache = new HashMap<String, Object>();

	@XAPICool
	@XAPIFunction("apc_store")
	public void apc_store(RuntimeContext runtimeContext) {
		int argumentCount = runtimeContext.countArguments();
		// Accepts a key, a value and an optional timeout; any other count reports a wrong argument
		// count and stores nothing.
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

	/**
	 * put replaces any earlier value under the key, so storing "a"→1 and then "a"→2 leaves 2.
	 */
	private void set(String key, Object value) {
		cache.put(key, value);
	}

	private void set(String key, Object value, long timeout) {
		cache.put(key, value);
	}

	@XAPICool
	@XAPIFunction("apc_fetch")
	public void apc_fetch(RuntimeContext runtimeContext) {
		int argumentCount = runtimeContext.countArguments();
		// With any count other than one, the call reports the error and returns null instead of
		// doing a lookup.
		if (argumentCount != 1) {
			wrongArgumentCount();
			runtimeContext.setReturnValue(null);
			return;
		}

		Object key = runtimeContext.getArgument(0, String.class);
		assert (key instanceof String);

		runtimeContext.setReturnValue(get((String) key));
	}

	private Object get(String key) {
		return cache.get(key);
	}

	@XAPICool
	@XAPIFunction("apc_delete")
	public void apc_delete(RuntimeContext runtimeContext) {
		int argumentCount = runtimeContext.countArguments();
		if (argumentCount != 1) {
			wrongArgumentCount();
			return;
		}

		Object key = runtimeContext.getArgument(0, String.class);
		assert (key instanceof String);

		delete((String) key);
	}

	private void delete(String key) {
		// Removing an absent key leaves the map unchanged.
		cache.remove(key);
	}

	@XAPICool
	@XAPIFunction("apc_add")
	public void apc_add(RuntimeContext runtimeContext) {
		int argumentCount = runtimeContext.countArguments();
		// Takes the same arguments as apc_store, but the helpers store only when the key is
		// absent.
		switch (argumentCount) {
		case 2:
		case 3:
			Object key = runtimeContext.getArgument(0, String.class);
			assert (key instanceof String);

			Object value = runtimeContext.getArgument(1);

			add((String) key, value);

			switch (runtimeContext.countArguments()) {
			case 2:
				add((String) key, value);
				break;
			case 3:
				Object timeout = runtimeContext.getArgument(2, Long.class);
				assert (timeout instanceof Long);

				add((String) key, value, (Long) timeout);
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

	private void add(String key, Object value) {
		// Uses containsKey so that a key stored with a null value still counts as present; after
		// add("k", 1), a later add("k", 2) keeps 1.
		if (!cache.containsKey(key)) {
			cache.put(key, value);
		}
	}

	private void add(String key, Object value, long timeout) {
		if (!cache.containsKey(key)) {
			cache.put(key, value);
		}
	}

	@XAPICool
	@XAPIFunction("apc_clear_cache")
	public void apc_clear_cache(RuntimeContext runtimeContext) {
		// An optional argument is allowed but not read, and the whole map is emptied.
		if (runtimeContext.countArguments() > 1) {
			wrongArgumentCount();
			return;
		}

		clear();
	}

	private void clear() {
		cache.clear();
	}

	@XAPICool
	@XAPIFunction("apc_cache_info")
	public void apc_cache_info(RuntimeContext runtimeContext) {
		// Up to two arguments are allowed and ignored; the result is a new empty array whatever
		// the map holds.
		if (runtimeContext.countArguments() > 2) {
			wrongArgumentCount();
			return;
		}
		runtimeContext.setReturnValue(runtimeContext.createArray());
	}

	@XAPICool
	@XAPIFunction("apc_sma_info")
	public void apc_sma_info(RuntimeContext runtimeContext) {
		if (runtimeContext.countArguments() > 1) {
			wrongArgumentCount();
			return;
		}
		runtimeContext.setReturnValue(runtimeContext.createArray());
	}
}
