package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPType.Types;
import com.ibm.p8.engine.core.util.NameString;

/**
 * The per-object operation table. Every PHPObject reached through ObjectFacade must supply one,
 * and that is asserted there.
 */
public interface ObjectHandlers {

    void addRef(RuntimeInterpreter runtime, PHPValue objectContainer);

    void delRef(RuntimeInterpreter runtime, PHPValue objectContainer);

    PHPValue cloneObj(RuntimeInterpreter runtime, PHPValue objectContainer);

    PHPValue readProperty(RuntimeInterpreter runtime, ByteString propName, PHPValue objectContainer,
            boolean createPropertyIfNone, boolean verboseError, boolean requireWritable);

    void writeProperty(RuntimeInterpreter runtime, ByteString propName, PHPValue objectContainer,
            PHPValue valueToAssign);

    void writePropertyReference(RuntimeInterpreter runtime, ByteString propName, PHPValue objectContainer,
            PHPValue valueToAssign);

    void getPropertyPtrPtr();

    PHPValue readDimension(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue index,
            boolean requireWritable);

    void writeDimension(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue index, PHPValue valueToAssign);

    PHPValue get(RuntimeInterpreter runtime, PHPValue objectContainer);

    boolean hasGetHandler(PHPValue objectContainer);

    void set(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue valueToAssign);

    boolean hasProperty(RuntimeInterpreter runtime, PHPValue objectContainer, ByteString propName, CheckType checkType);

    boolean hasDimension(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue index, boolean ensureTrue);

    void unsetProperty(RuntimeInterpreter runtime, PHPValue objectContainer, ByteString propName);

    void unsetDimension(RuntimeInterpreter runtime, PHPValue objectContainer, PHPValue index);

    PHPArray getProperties(PHPValue objectContainer);

    PHPMethodAndCallType getMethod(RuntimeInterpreter runtime, PHPValue objectContainer, NameString methodName,
            boolean assertVisible);

    int callMethod(RuntimeInterpreter runtime, PHPValue objectContainer, NameString methodName, int argCount);

    PHPMethod getConstructor(RuntimeInterpreter runtime, PHPValue objectContainer);

    PHPClass getClassEntry(PHPValue objectContainer);

    String getClassName(RuntimeInterpreter runtime, PHPValue objectContainer, boolean fullyQualified);

    /**
     * ObjectFacade calls this only for non-identity comparisons. Identity is settled there by
     * instance reference before any handler runs.
     */
    int compareObjects(PHPValue val1, PHPValue val2);

    /**
     * When ObjectFacade asks a native object for an array, returning null or the given container
     * means the object has no array form, and its properties are used instead.
     */
    PHPValue castObject(RuntimeInterpreter runtime, PHPValue objectContainer, Types type);

    long countElements(RuntimeInterpreter runtime, PHPValue objectContainer);

    /**
     * Selects how strictly hasProperty judges a property to be set.
     */
    enum CheckType {
        Exists, NonNull, EnsureTrue
    }

}
