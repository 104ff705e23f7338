package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * Resolves a value for the given key.
 */

public interface ValueResolver {
    /**
     * Returns the value found for key, starting from originValue.
     */
    public PHPValue resolve(PHPValue originValue, ByteString key);
}
