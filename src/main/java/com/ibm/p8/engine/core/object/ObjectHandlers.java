/*
 * A table of operations that ObjectFacade fetches from each PHPObject and calls, so each kind of
 * object supplies its own property, dimension, method lookup, comparison, cast and reference-count
 * behaviour. Most operations receive the running interpreter along with the object's PHPValue.
 * Property operations take the name wrapped in a PHPPropertyref built by the facade.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue.Types;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;

public interface ObjectHandlers {

    void addRef(RuntimeInterpreter runtime, PHPValue objectContainer);

    void delRef(RuntimeInterpreter runtime, PHPValue objectContainer);

    PHPValue cloneObj(RuntimeInterpreter runtime, PHPObject objectContainer);

    /**
     * createPropertyIfNone, verboseError and requireWritable arrive unchanged from
     * ObjectFacade.getPropertyValue, which has already rejected non-objects and empty names.
     */
    PHPValue readProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue objectContainer,
            boolean createPropertyIfNone, boolean verboseError, boolean requireWritable);

    /**
     * Reached from ObjectFacade.assignPropertyValue only after a non-object has been turned away
     * with a warning.
     */
    void writeProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue objectContainer,
            PHPValue valueToAssign);

    void writePropertyReference(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue objectContainer,
            PHPValue valueToAssign);

    void getPropertyPtrPtr();

    PHPValue readDimension(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue index,
            boolean requireWritable);

    void writeDimension(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue index, PHPValue valueToAssign);

    PHPValue get(RuntimeInterpreter runtime, PHPValue objectContainer);

    boolean hasGetHandler(PHPValue objectContainer);

    /**
     * True when castObject should be asked first when the object is converted to a scalar.
     */
    boolean hasCastHandler(PHPValue objectContainer);

    void set(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue valueToAssign);

    /**
     * checkType arrives unchanged from ObjectFacade.isPropertySet.
     */
    boolean hasProperty(RuntimeInterpreter runtime, PHPValue objectContainer, PHPPropertyref propName, CheckType checkType);

    boolean hasDimension(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue index, boolean ensureTrue);

    void unsetProperty(RuntimeInterpreter runtime, PHPValue objectContainer, PHPPropertyref propName);

    void unsetDimension(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue index);

    /**
     * Its result also serves as the fallback array when the facade casts an object to an array.
     */
    PHPArray getProperties(PHPValue objectContainer);

    XAPIMethodImpl getMethod(RuntimeInterpreter runtime, PHPValue objectContainer, NameString methodName,
            boolean assertVisible);

    int callMethod(RuntimeInterpreter runtime, PHPValue objectContainer, NameString methodName, int argCount);

    PHPMethod getConstructor(RuntimeInterpreter runtime, PHPValue objectContainer);

    PHPClass getClassEntry(PHPValue objectContainer);

    String getClassName(RuntimeInterpreter runtime, PHPValue objectContainer, boolean fullyQualified);

    /**
     * ObjectFacade calls this on val1's handlers only, for every comparison type except identity,
     * without checking which handlers val2 has.
     */
    int compareObjects(PHPValue val1, PHPValue val2);

    /**
     * castObjectToArray treats a null-typed result, or the input value returned unchanged, as a
     * refusal and falls back to getProperties.
     */
    PHPValue castObject(RuntimeInterpreter runtime, PHPValue objectContainer, Types type);

    long countElements(RuntimeInterpreter runtime, PHPValue objectContainer);

    /**
     * Strictness of hasProperty, passed through by ObjectFacade.isPropertySet.
     */
    enum CheckType {
        Exists, NonNull, EnsureTrue
    }

}
