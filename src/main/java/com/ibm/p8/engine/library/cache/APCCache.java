/*
 * Implements the user-cache functions of the apc extension for PHP scripts: storing, adding,
 * fetching, deleting and clearing values in a static map keyed by byte strings, plus two info
 * functions that return fixed arrays. Each public function checks its argument count and types,
 * raising a warning and returning null on a mismatch, and then calls a private helper that works
 * on CACHE. Expiry is lazy. set, get, add and delete first call checkTimeouts, which removes every
 * entry whose deadline, kept in APCTimeout, has passed. An expired key therefore stays in the map
 * until the next cache call.
 */
package com.ibm.p8.engine.library.cache;

import com.ibm.p8.engine.core.ArgumentParser;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.types.XAPIString;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@XAPIExtension("apc")
public class APCCache {

    /**
     * Private, so the class is used only through its static functions.
     */
    private APCCache() {}

    /**
     * Static, so every caller in this class loader shares one store. The synchronized wrapper
     * makes single calls atomic, and check-then-act sequences such as add() hold its lock for the
     * whole sequence.
     */
    private static final Map<ByteString, PHPValue> CACHE = Collections.synchronizedMap(new HashMap<ByteString, PHPValue>());

    /**
     * 
     * function apc_store(string $key, mixed $var, int $ttl = 0): boolean
     * Stores a variable in the cache with a given TTL
     * 
     * @param runtimeContext
     */
    @XAPICool
    @XAPIFunction(value = "apc_store")
    @XAPIArguments(ArgumentNames = { "key", "value", "timeout" }, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public static void apc_store(RuntimeContextStack runtimeContext) {
        // check arguments
        long timeout = 0L;
        // The argument count decides the ttl. With two arguments it stays 0, so the entry never
        // expires; with three arguments the third must be an int; zero, one, or four or more
        // arguments raise a warning and return null.
        switch (runtimeContext.countStackArguments()) {
            case 1:
            case 0:
                runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "APC.TooFewParams",
                        new Object[] { "apc_store", 2, runtimeContext.countStackArguments() });
                runtimeContext.setStackReturnValue(PHPNull.NULL);
                return;
            case 2:
                break;
            case 3:
                if (runtimeContext.getStackArgumentType(2) != PHPValue.Types.PHPTYPE_INT) {
                    ArgumentParser.argumentTypeIncorrect(runtimeContext, 2, PHPValue.getTypeName(PHPValue.Types.PHPTYPE_INT));
                    runtimeContext.setStackReturnValue(PHPNull.NULL);
                    return;
                }
                // The ttl is read only when the interpreter option enables APC timeouts. Otherwise
                // an int third argument is accepted but ignored, and the entry never expires.
                if (runtimeContext.getInterpreter().getOptions().isAPCTimeoutEnabled()) {
                    timeout = runtimeContext.getStackArgument(2).getInt();
                }
                break;
            default:
                runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "APC.TooManyParams",
                        new Object[] { "apc_store", 3, runtimeContext.countStackArguments() });
                runtimeContext.setStackReturnValue(PHPNull.NULL);
                return;
        }

        // The key type is checked only after the count, so a call with one non-string argument
        // gets the count warning, not a type error.
        if (runtimeContext.getStackArgumentType(0) != PHPValue.Types.PHPTYPE_STRING) {
            ArgumentParser.argumentTypeIncorrect(runtimeContext, 0, PHPValue.getTypeName(PHPValue.Types.PHPTYPE_STRING));
            runtimeContext.setStackReturnValue(PHPNull.NULL);
            return;
        }

        ByteString key = runtimeContext.getStackArgument(0).getByteString();
        PHPValue value = runtimeContext.getStackArgument(1);
        // The value is stored as returned by immutable(true); fetchValue hands back
        // value.mutable() when it reads the entry.
        value = value.immutable(true);
        set(key, value, timeout);
        runtimeContext.setStackReturnValue(PHPBoolean.createBool(true));
    }

    /**
     * Expired entries are swept before the new timeout is registered. A ttl of 0 or less leaves no
     * timeout: one already registered for the key is dropped.
     */
    private static void set(ByteString key, PHPValue value, long timeout) {
        // Sweeping before the store lets expired records leave the timeout list before the new one
        // is inserted.
        checkTimeouts();
        // Without this step a ttl of 0 would keep the key's earlier deadline, and the new value
        // would be removed at the old time.
        APCTimeout.deleteTimeout(key);
        addTimeout(key, timeout);
        CACHE.put(key, value);
    }

    private static void addTimeout(ByteString key, long timeout) {
        // Deadlines are whole seconds since the epoch. Example: a ttl of 60 at a clock of 1000
        // registers 1060, and checkTimeouts removes the entry once the clock reaches 1060.
        if (timeout > 0) {
            timeout += System.currentTimeMillis() / 1000;
            APCTimeout.addTimeout(key, timeout);
        }
    }

    private static void checkTimeouts() {
        APCTimeout timeout;
        // nextTimeout returns the list head, which is the earliest deadline, so the loop can stop
        // at the first deadline still in the future.
        while ((timeout = APCTimeout.nextTimeout()) != null) {
            long nowTime = System.currentTimeMillis() / 1000;
            // Strict comparison: a deadline equal to the current second counts as expired.
            if (timeout.getTime() > nowTime) break;
            // delete removes this key's timeout record before anything else, so the next call to
            // nextTimeout sees a new head. Without that, the loop would keep returning the same
            // record. delete also runs checkTimeouts again, which nests a sweep inside this one.
            delete(timeout.getKey());
        }
    }

    /**
     * function apc_fetch(string $key, bool &$success = null): mixed
     * Fetch a stored variable from the cache
     * 
     * @param runtimeContext
     */

    @XAPICool
    @XAPIFunction("apc_fetch")
    @XAPIArguments(ArgumentNames = { "key", "success" }, PassSemantics = { XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference, XAPIPassSemantics.ByValue })
    public static void apc_fetch(RuntimeContextStack runtimeContext) {
        // check arguments
        if (runtimeContext.countStackArguments() == 0) {
            runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Standard.TooFewParams",
                    new Object[] { "apc_fetch", runtimeContext.countStackArguments() });
            runtimeContext.setStackReturnValue(PHPNull.NULL);
            return;
        }
        if (runtimeContext.countStackArguments() > 2) {
            runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Standard.TooManyParams",
                    new Object[] { "apc_fetch", runtimeContext.countStackArguments() });
            runtimeContext.setStackReturnValue(PHPNull.NULL);
            return;
        }

        // success stays null when the caller omits the second argument, and fetchValue writes to
        // it only when it is present.
        PHPReference success = null;
        if (runtimeContext.countStackArguments() > 1) {
            success = runtimeContext.getWritableStackArgument(1);
        }

        switch (runtimeContext.getStackArgumentType(0)) {
            case PHPTYPE_STRING:
                ByteString key = runtimeContext.getStackArgument(0).getByteString();
                runtimeContext.setStackReturnValue(fetchValue(key, success));
                return;
            default:
                ArgumentParser.argumentTypeIncorrect(runtimeContext, 0, PHPValue.getTypeName(PHPValue.Types.PHPTYPE_STRING));
                runtimeContext.setStackReturnValue(PHPNull.NULL);
                return;
        }
    }

    /**
     * A missing key returns PHP false, so a stored false and a miss look the same to the caller
     * unless the success reference is passed.
     */
    private static PHPValue fetchValue(ByteString key, PHPReference success) {
        PHPValue value = get(key);
        if (value == null) {
            if (success != null) {
                success.setReference(PHPBoolean.FALSE);
            }
            return PHPBoolean.FALSE;
        } else {
            if (success != null) {
                success.setReference(PHPBoolean.TRUE);
            }
            return value.mutable();
        }
    }

    @SuppressWarnings("unused")
    private static PHPValue fetchArray(RuntimeInterpreter runtimeInterpreter, PHPValue keyArray, PHPReference success) {
        PHPValue returnArrayValue = PHPArray.createArray();
        ArrayIterator iterator = ArrayFacade.iterator(runtimeInterpreter, keyArray);
        iterator.reset();
        PHPReference mySuccess = PHPBoolean.FALSE.newReference();
        mySuccess.incReferences();

        for (; iterator.hasCurrent(); iterator.next()) {
            ByteString key = iterator.getValue().getByteString();
            PHPValue fetched = fetchValue(key, mySuccess);
            if (mySuccess.getBoolean()) {
                ArrayFacade.assignValue(returnArrayValue, key, fetched);
            }
        }
        return returnArrayValue;
    }

    /**
     * The sweep runs before the lookup, so a key past its deadline reads as null even though the
     * entry is still in the map until now.
     */
    private static PHPValue get(ByteString key) {
        checkTimeouts();
        return CACHE.get(key);
    }

    /**
     * function apc_delete(string $key): bool; Removes a stored variable from the cache
     * 
     * @param runtimeContext
     */
    @XAPICool
    @XAPIFunction(value = "apc_delete")
    @XAPIArguments(ArgumentNames = "key", PassSemantics = XAPIPassSemantics.ByValue)
    public static void apc_delete(RuntimeContextStack runtimeContext) {
        // check arguments
        if (runtimeContext.countStackArguments() != 1) {
            // Exactly one argument is allowed; zero or two both warn and return null.
            runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Standard.ExactParams",
                    new Object[] { "apc_delete", runtimeContext.countStackArguments() });
            runtimeContext.setStackReturnValue(PHPNull.NULL);
            return;
        }
        if (runtimeContext.getStackArgumentType(0) != PHPValue.Types.PHPTYPE_STRING) {
            ArgumentParser.argumentTypeIncorrect(runtimeContext, 0, PHPValue.getTypeName(PHPValue.Types.PHPTYPE_STRING));
            runtimeContext.setStackReturnValue(PHPNull.NULL);
            return;
        }
        ByteString key = runtimeContext.getStackArgument(0).getByteString();
        // The result is true only if the map held a value for the key at removal time.
        boolean result = delete(key);
        runtimeContext.setStackReturnValue(PHPBoolean.createBool(result));
    }

    private static boolean delete(ByteString key) {
        // The key's own record is removed before the sweep. An entry past its deadline but not yet
        // swept is still found here, and the call returns true.
        APCTimeout.deleteTimeout(key);
        checkTimeouts();
        PHPValue removed = CACHE.remove(key);
        return removed != null;
    }

    /**
     * function apc_add(string $key, mixed $var, int $ttl = 0): bool; Cache a new variable in the data store if the key does not already exist
     * 
     * @param runtimeContext
     */
    @XAPICool
    @XAPIFunction(value = "apc_add")
    @XAPIArguments(ArgumentNames = { "key", "value", "timeout" }, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public static void apc_add(RuntimeContextStack runtimeContext) {
        // check arguments
        long timeout = 0L;
        switch (runtimeContext.countStackArguments()) {
            case 1:
            case 0:
                runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "APC.TooFewParams",
                        new Object[] { "apc_add", 2, runtimeContext.countStackArguments() });
                runtimeContext.setStackReturnValue(PHPNull.NULL);
                return;
            case 2:
                break;
            case 3:
                if (runtimeContext.getStackArgumentType(2) != PHPValue.Types.PHPTYPE_INT) {
                    ArgumentParser.argumentTypeIncorrect(runtimeContext, 2, PHPValue.getTypeName(PHPValue.Types.PHPTYPE_INT));
                    runtimeContext.setStackReturnValue(PHPNull.NULL);
                    return;
                }
                if (runtimeContext.getInterpreter().getOptions().isAPCTimeoutEnabled()) {
                    timeout = runtimeContext.getStackArgument(2).getInt();
                }
                break;
            default:
                runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "APC.TooManyParams",
                        new Object[] { "apc_add", 3, runtimeContext.countStackArguments() });
                runtimeContext.setStackReturnValue(PHPNull.NULL);
                return;
        }
        if (runtimeContext.getStackArgumentType(0) != PHPValue.Types.PHPTYPE_STRING) {
            ArgumentParser.argumentTypeIncorrect(runtimeContext, 0, PHPValue.getTypeName(PHPValue.Types.PHPTYPE_STRING));
            runtimeContext.setStackReturnValue(PHPNull.NULL);
            return;
        }

        ByteString key = runtimeContext.getStackArgument(0).getByteString();
        PHPValue value = runtimeContext.getStackArgument(1);
        value = value.immutable(true);
        boolean result = add(key, value, timeout);
        runtimeContext.setStackReturnValue(PHPBoolean.createBool(result));
    }

    /**
     * Expired entries are swept before the key is tested, so a key that has expired counts as
     * absent. An existing key is left untouched and its timeout is unchanged.
     */
    private static boolean add(ByteString key, PHPValue value, long timeout) {
        checkTimeouts();
        // Holding the map's lock makes the containsKey test and the put one step with respect to
        // other CACHE calls. addTimeout takes the BY_NAME lock while this lock is held.
        synchronized (CACHE) {
            if (!CACHE.containsKey(key)) {
                addTimeout(key, timeout);
                CACHE.put(key, value);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * function apc_clear_cache ([string $cache_type = ""]) : bool; Clears the APC cache
     * 
     * @param runtimeContext
     */
    @XAPICool
    @XAPIFunction(value = "apc_clear_cache")
    @XAPIArguments(ArgumentNames = "type", MandatoryArguments = 0, MaximumArguments = 1, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public static void apc_clear_cache(RuntimeContext runtimeContext) {
        if (runtimeContext.countArguments() > 1) {
            runtimeContext.getRuntimeServices().wrongParameterCount();
            return;
        }
        if (runtimeContext.countArguments() == 1) {
            XAPIString cacheName = runtimeContext.getStringArgument(0);
            // Only "user" counts, in any letter case; "USER" clears the cache, while any other
            // name returns false and leaves it untouched.
            if (!cacheName.getString().equalsIgnoreCase("user")) {
                runtimeContext.setReturnValue(false);
                return;
            }
        }
        // With no argument the cache is cleared as for "user".
        clear();
        runtimeContext.setReturnValue(true);
    }

    private static void clear() {
        CACHE.clear();
        // Deadlines are dropped along with the entries. Otherwise stale deadlines could later
        // remove keys that were stored again under the same name.
        APCTimeout.clear();
    }

    /**
     * function apc_cache_info()
     * 
     * @param runtimeContext
     */
    @XAPICool
    @XAPIFunction(value = "apc_cache_info")
    @XAPIArguments(ArgumentNames = { "type", "limited" }, MandatoryArguments = 1, MaximumArguments = 2, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public static void apc_cache_info(RuntimeContext runtimeContext) {
        // Only the upper bound is checked here. type and limited are never read, so the result
        // does not depend on them.
        if (runtimeContext.countArguments() > 2) {
            runtimeContext.getRuntimeServices().wrongParameterCount();
            return;
        }

        // Every value below is a constant and does not depend on what CACHE holds.
        PHPValue arrayValue = PHPArray.createArray();
        // Return Fake values
        ArrayFacade.assignValue(arrayValue, PHPString.create("num_slots"), PHPInteger.createInt(1L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("ttl"), PHPInteger.createInt(0L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("num_hits"), PHPInteger.createInt(0L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("num_misses"), PHPInteger.createInt(0L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("start_time"), PHPInteger.createInt(0L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("expunges"), PHPInteger.createInt(0L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("mem_size"), PHPInteger.createInt(0L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("num_entries"), PHPInteger.createInt(0L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("num_inserts"), PHPInteger.createInt(0L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("file_upload_progress"), PHPInteger.createInt(1L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("memory_type"), PHPString.create("Java"));
        ArrayFacade.assignValue(arrayValue, PHPString.create("locking_type"), PHPString.create("Java"));

        runtimeContext.setReturnValue(arrayValue);
    }

    /**
     * function apc_sma_info()
     * 
     * @param runtimeContext
     */
    @XAPICool
    @XAPIFunction(value = "apc_sma_info")
    @XAPIArguments(ArgumentNames = { "limited" }, MandatoryArguments = 0, MaximumArguments = 1, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public static void apc_sma_info(RuntimeContext runtimeContext) {
        if (runtimeContext.countArguments() > 1) {
            runtimeContext.getRuntimeServices().wrongParameterCount();
            return;
        }
        // These three entries are constants and do not depend on the cache contents.
        PHPValue arrayValue = PHPArray.createArray();

        // Return Fake values
        ArrayFacade.assignValue(arrayValue, PHPString.create("num_seg"), PHPInteger.createInt(1L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("seg_size"), PHPInteger.createInt(1L));
        ArrayFacade.assignValue(arrayValue, PHPString.create("avail_mem"), PHPInteger.createInt(1L));

        runtimeContext.setReturnValue(arrayValue);
    }
}
