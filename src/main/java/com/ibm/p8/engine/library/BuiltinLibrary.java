package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPValue;

import java.io.PrintStream;

/**
 * This is the implementation of the PHP built in functions library.
 *
 * Each of the static methods defined in this class are the implementations of the built in
 * functions.
 *
 * @see BaseInternalLibrary
 */
public final class BuiltinLibrary {

    private BuiltinLibrary() {}

    /**
     * echo()
     * @param runtime The runtime interpreter
     * @param value The value to echo
     */
    public static void echo(RuntimeInterpreter runtime, PHPValue value) {
        PrintStream printStream = runtime.getPrintStream();
        byte[] buffer = value.getByteArrayForOutput();
        // The value's output bytes are written as-is, in full, with nothing added.
        printStream.write(buffer, 0, buffer.length);
    }

}
