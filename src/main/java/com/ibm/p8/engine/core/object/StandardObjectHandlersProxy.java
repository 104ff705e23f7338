/*
 * Implements the object-handler interface by passing each call to the standard handlers, which are
 * fetched once when the proxy is built and held in one field. Each method hands its arguments on
 * in the same order and returns the delegate's result unchanged, so behaviour matches the standard
 * handlers exactly. The proxy keeps no state of its own beyond that single reference.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;

/**
 * Implements ObjectHandlers by forwarding each call, with the same arguments, to the handlers from
 * StandardObjectHandlers.getHandlers().
 */
public class StandardObjectHandlersProxy implements ObjectHandlers {

    /**
     * Fetched once when the proxy is created. Every method below delegates to this instance.
     */
    private ObjectHandlers standardObjectHandlers = StandardObjectHandlers.getHandlers();

    /**
     * The method found, and any exception thrown while looking it up, come straight from the
     * delegate; assertVisible is passed on unchanged, so the visibility check is the delegate's.
     */
    @Override
    public XAPIMethodImpl getMethod(RuntimeInterpreter runtime, PHPValue object, NameString methodName,
            boolean assertVisible) {
        return standardObjectHandlers.getMethod(runtime, object, methodName, assertVisible);
    }

    /**
     * checkType goes to the delegate unchanged, so the kind of existence test is decided there and
     * not by the proxy.
     */
    @Override
    public boolean hasProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propName, CheckType checkType) {
        return standardObjectHandlers.hasProperty(runtime, object, propName, checkType);
    }

    /**
     * Parameter order differs across these methods: readProperty, writeProperty and
     * writePropertyReference take propName before object, while the others take object first. Each
     * call keeps its own declared order.
     */
    @Override
    public PHPValue readProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object,
            boolean createPropertyIfNone, boolean verboseError, boolean requireWritable) {
        return standardObjectHandlers.readProperty(runtime, propName, object, createPropertyIfNone, verboseError,
                requireWritable);
    }

    /**
     * Takes object before propName, the reverse of writeProperty below, so the arguments must not
     * be reordered when editing either call.
     */
    @Override
    public void unsetProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propName) {
        standardObjectHandlers.unsetProperty(runtime, object, propName);
    }

    /**
     * Here propName comes before object, matching readProperty and writePropertyReference rather
     * than unsetProperty.
     */
    @Override
    public void writeProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object, PHPValue valueToAssign) {
        standardObjectHandlers.writeProperty(runtime, propName, object, valueToAssign);
    }

    /**
     * Unlike the other methods, this one takes a PHPObject rather than a PHPValue, yet still
     * returns a PHPValue, exactly as the delegate produces it.
     */
    @Override
    public PHPValue cloneObj(RuntimeInterpreter runtime, PHPObject object) {
        return standardObjectHandlers.cloneObj(runtime, object);
    }

    /**
     * Same argument order as writeProperty; only the delegate decides how a reference assignment
     * differs from a plain one.
     */
    @Override
    public void writePropertyReference(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object,
            PHPValue valueToAssign) {
        standardObjectHandlers.writePropertyReference(runtime, propName, object, valueToAssign);
    }

    @Override
    public void addRef(RuntimeInterpreter runtime, PHPValue object) {
        standardObjectHandlers.addRef(runtime, object);
    }

    /**
     * The int result is whatever the delegate's callMethod returns; numArgs is not checked or
     * changed here.
     */
    @Override
    public int callMethod(RuntimeInterpreter runtime, PHPValue object, NameString methodName, int numArgs) {
        return standardObjectHandlers.callMethod(runtime, object, methodName, numArgs);
    }

    @Override
    public PHPValue castObject(RuntimeInterpreter runtime, PHPValue object, PHPValue.Types type) {
        return standardObjectHandlers.castObject(runtime, object, type);
    }

    /**
     * Needs no runtime argument, so the ordering result depends only on the two values and the
     * delegate's rules.
     */
    @Override
    public int compareObjects(PHPValue firstObject, PHPValue secondObject) {
        return standardObjectHandlers.compareObjects(firstObject, secondObject);
    }

    @Override
    public long countElements(RuntimeInterpreter runtime, PHPValue object) {
        return standardObjectHandlers.countElements(runtime, object);
    }

    /**
     * Forwarded in the same way as addRef above, so the count changes are made only by the
     * delegate.
     */
    @Override
    public void delRef(RuntimeInterpreter runtime, PHPValue object) {
        standardObjectHandlers.delRef(runtime, object);
    }

    @Override
    public PHPValue get(RuntimeInterpreter runtime, PHPValue object) {
        return standardObjectHandlers.get(runtime, object);
    }

    /**
     * Like getProperties, this is called without a runtime and relies on the delegate alone to
     * find the class.
     */
    @Override
    public PHPClass getClassEntry(PHPValue object) {
        return standardObjectHandlers.getClassEntry(object);
    }

    @Override
    public String getClassName(RuntimeInterpreter runtime, PHPValue object, boolean parent) {
        return standardObjectHandlers.getClassName(runtime, object, parent);
    }

    @Override
    public PHPMethod getConstructor(RuntimeInterpreter runtime, PHPValue object) {
        return standardObjectHandlers.getConstructor(runtime, object);
    }

    @Override
    public PHPArray getProperties(PHPValue object) {
        return standardObjectHandlers.getProperties(object);
    }

    /**
     * Takes no arguments and returns nothing, but the call is still forwarded so that any effect
     * the delegate has is kept.
     */
    @Override
    public void getPropertyPtrPtr() {
        standardObjectHandlers.getPropertyPtrPtr();
    }

    /**
     * propName is a PHPValue here, not a PHPPropertyref as in hasProperty, since dimension access
     * is keyed by a runtime value.
     */
    @Override
    public boolean hasDimension(RuntimeInterpreter runtime, PHPValue object, PHPValue propName, boolean ensureTrue) {
        return standardObjectHandlers.hasDimension(runtime, object, propName, ensureTrue);
    }

    @Override
    public PHPValue readDimension(RuntimeInterpreter runtime, PHPValue object, PHPValue index, boolean requireWritable) {
        return standardObjectHandlers.readDimension(runtime, object, index, requireWritable);
    }

    /**
     * oldObject comes before newObject, and both are passed in that order to the delegate.
     */
    @Override
    public void set(RuntimeInterpreter runtime, PHPValue oldObject, PHPValue newObject) {
        standardObjectHandlers.set(runtime, oldObject, newObject);
    }

    @Override
    public void unsetDimension(RuntimeInterpreter runtime, PHPValue object, PHPValue propName) {
        standardObjectHandlers.unsetDimension(runtime, object, propName);
    }

    /**
     * index and valueToAssign keep their order; the delegate decides what happens for an index it
     * does not accept.
     */
    @Override
    public void writeDimension(RuntimeInterpreter runtime, PHPValue object, PHPValue index, PHPValue valueToAssign) {
        standardObjectHandlers.writeDimension(runtime, object, index, valueToAssign);
    }

    /**
     * Answers from the delegate only; this proxy adds no get handler of its own.
     */
    @Override
    public boolean hasGetHandler(PHPValue object) {
        return standardObjectHandlers.hasGetHandler(object);
    }

    /**
     * Same as hasGetHandler, but for the cast handler used by castObject.
     */
    @Override
    public boolean hasCastHandler(PHPValue object) {
        return standardObjectHandlers.hasCastHandler(object);
    }
}
