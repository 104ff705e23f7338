/*
 * Abstract cursor over an object's entries with rewind, valid, key, current and next steps, each
 * given the running interpreter; current can return an entry by reference.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;

public abstract class ObjectIterator {

    public abstract boolean valid(RuntimeInterpreter runtime);

    public abstract PHPValue key(RuntimeInterpreter runtime);

    public abstract PHPValue current(RuntimeInterpreter runtime, boolean byReference);

    public abstract void next(RuntimeInterpreter runtime);

    public abstract void rewind(RuntimeInterpreter runtime);
}
