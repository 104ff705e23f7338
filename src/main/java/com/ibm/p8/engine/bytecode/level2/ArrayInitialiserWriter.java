/*
 * Emits into a class being written a private no-argument method that returns PHPValue. The method
 * rebuilds the given array value and passes it through ScriptHelpers.immutableArray; write returns
 * the method's name.
 */
package com.ibm.p8.engine.bytecode.level2;

import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.ExecutableCodeWriter;
import com.ibm.p8.engine.core.types.PHPValue;

import java.lang.reflect.Method;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ArrayInitialiserWriter extends ExecutableCodeWriter {

    /**
     * Descriptor for a method that takes no arguments and returns PHPValue.
     */
    private static final String METHOD_DESC = Type.getMethodDescriptor(Type.getType(PHPValue.class), new Type[0]);
    private static final Method IMMUTABLE_ARRAY = reflectMethod(ScriptHelpers.class, "immutableArray", PHPValue.class);

    public static String write(AsmClassWriter classWriter, String fieldName, PHPValue array) {
        // For the field name "Foo", the generated method is named "initFoo".
        String methodName = "init" + fieldName;
        ArrayInitialiserWriter aw = new ArrayInitialiserWriter(classWriter, methodName);
        aw.writeInit(array);
        aw.close();

        return methodName;
    }

    public ArrayInitialiserWriter(AsmClassWriter classWriter, String methodName) {
        super(classWriter, Opcodes.ACC_PRIVATE, methodName, METHOD_DESC, true, 0, ScriptHelpers.class);
    }

    private void writeInit(PHPValue array) {
        compileArrayValue(array);
        // The array must already be on the stack, because immutableArray takes it as its argument;
        // emitAReturn then returns the call's result.
        emitStaticCall(IMMUTABLE_ARRAY);
        emitAReturn();
        close();
    }

}
