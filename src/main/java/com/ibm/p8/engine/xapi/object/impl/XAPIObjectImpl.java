/*
 * XAPIObjectImpl wraps one PHPObject and exposes it through the XAPIObject interface. Reflection
 * queries read the object's properties or its class's methods. The native object and token slots
 * and the callbacks are passed through, and the object can be changed only in a limited way:
 * public, non-static, null-default fields can be added or removed, while every method-changing
 * call throws. Each public method first asserts, when Java assertions are on, that the caller is
 * on the thread and runtime recorded in threadCheck. Java serialization goes through PHP
 * serialization: the wrapped object is written as PHP-serialized bytes and rebuilt against the
 * current thread's interpreter.
 */
package com.ibm.p8.engine.xapi.object.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.ClassFacade;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.Unserializer;
import com.ibm.p8.engine.library.UnserializerException;
import com.ibm.p8.engine.xapi.array.impl.XAPIArrayImpl;
import com.ibm.p8.engine.xapi.reflection.impl.FieldInformationImpl;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIFieldImpl;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIReflectionUtils;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIInvocationMagic;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class XAPIObjectImpl implements XAPIObject
{
    /**
     * Not final because readObject assigns it again after deserialization.
     */
    private ThreadCheck threadCheck;
    private RuntimeInterpreter runtimeInterpreter;
    /**
     * The wrapped PHP object; almost every method delegates to it or to its class.
     */
    private PHPObject object;

    /**
     * Fixed stream version for the custom writeObject/readObject pair below; changing it stops
     * earlier serialized streams from loading.
     */
    private static final long serialVersionUID = 345938575892736L;

    /**
     * Protected, so instances are made from this package, as XAPIObjectFactory does. The value is
     * converted with castToObject, and the thread check is taken from the same interpreter that
     * will serve later calls.
     */
    protected XAPIObjectImpl(RuntimeInterpreter runtimeInterpreter, PHPValue phpValue) {
        this.runtimeInterpreter = runtimeInterpreter;
        this.threadCheck = runtimeInterpreter.getThreadCheck();
        object = phpValue.castToObject();
    }

    public XAPIClass getXAPIClass() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        PHPClass runtimeClass = object.getPHPClass();
        return runtimeClass.getXAPIClass(runtimeInterpreter);
    }

    /**
     * Walks the object's property table in order and skips nodes without a property descriptor. A
     * new XAPIFieldImpl is built for each property on every call, so results from two calls are
     * not the same instances. An object with no described properties gives an empty array.
     */
    public XAPIField[] getFields() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        ArrayList<XAPIField> fields = new ArrayList<XAPIField>();
        ArrayIterator iterator = object.getProperties().iterator();
        while (iterator.hasCurrent()) {
            PHPPropertyDescriptor propertyDescriptor = iterator.getCurrentNode().getPropertyDescriptor();
            if (propertyDescriptor != null) {
                fields.add(new XAPIFieldImpl(runtimeInterpreter, propertyDescriptor));
            }
            iterator.next();
        }
        return fields.toArray(new XAPIField[0]);
    }

    public XAPIMethod[] getMethods() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // Methods come from the object's class, not from the instance, so they match
        // getXAPIClass().getMethods().
        return getXAPIClass().getMethods();
    }

    public boolean isInstanceOf(XAPIClass xapiClass) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // The check goes by class name only: the XAPIClass is reduced to its name and resolved in
        // this object's runtime.
        return ObjectFacade.instanceOf(runtimeInterpreter, object, new NameString(xapiClass.getName()));
    }

    public Object getNativeObject() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        return object.getNativeObject();
    }

    public void setNativeObject(Object nativeObject) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        object.setNativeObject(nativeObject);
    }

    public Object getXAPICToken() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        return object.getXAPICToken();
    }

    public void setXAPICToken(Object xapicToken) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        object.setXAPICToken(xapicToken);
    }

    public XAPIObjectCallbacks getObjectCallbacks() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // Callback storage and lookup are handled by XAPIReflectionUtils; this object keeps no
        // callback state of its own.
        return XAPIReflectionUtils.getObjectCallbacks(this);
    }

    public void setObjectCallbacks(XAPIObjectCallbacks callbacks, XAPIObjectCallbackType[] callbackTypes) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        RuntimeManager runtimeManager = runtimeInterpreter.getRuntimeManager();
        RuntimeServices runtimeServices = runtimeManager.getRuntimeServices();
        XAPIReflectionUtils.setObjectCallbacks(this, runtimeServices, runtimeInterpreter, callbacks, callbackTypes);
    }
    
    // ---------------------------------------
    // MODIFICATION METHODS
    
    public FieldInformation createFieldInformation() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        return new FieldInformationImpl();
    }

    public XAPIField addField(FieldInformation field) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // The cast needs the FieldInformationImpl that createFieldInformation returns; any other
        // FieldInformation implementation fails here with ClassCastException.
        FieldInformationImpl runtimeField = (FieldInformationImpl)field;
        // 1. Check the field does not already exist
        String propertyName = runtimeField.getName();
        ByteString bytePropertyName = ByteString.createRuntimeEncoded(propertyName);
        // The duplicate check runs before the checks on the field's settings. A field that both
        // exists and is invalid is therefore reported as FieldAlreadyExists.
        ArrayNode checkProperty = object.getProperty(runtimeInterpreter, bytePropertyName);
        if (checkProperty != null) {
            throw new XAPIException(XAPIExceptionCode.FieldAlreadyExists, "Field already exists! [" + propertyName + "]");
        }

        // 1.5 Check the field information matches expectations
        if (field.getVisibility() != XAPIVisibility.Public) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Field visibility must be public [" + propertyName + "]");
        }
        // getDefaultValue must return a value, because its type is read straight away.
        if (field.getDefaultValue().getValueType() != XAPIValueType.Null) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Default field value must be null [" + propertyName + "]");
        }
        if (field.getMemberType() != XAPIMemberType.Concrete) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Field must be concrete [" + propertyName + "]");
        }
        if (field.getStatic() != false) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Field must not be static [" + propertyName + "]");
        }
        if (field.getFinal() != false) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Field must not be marked final [" + propertyName + "]");
        }
        // The empty-name check comes after the lookup, so an empty name is looked up before it is
        // rejected.
        if (propertyName.length() == 0) {
            throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Invalid zero length field name!");
        }

        // 2. Add the field
        object.addProperty(bytePropertyName, runtimeInterpreter);

        // 3. Return an appropriate XAPIField instance representing the newly created field
        for (XAPIField tmpField : getFields()) {
            // The new field is found again by rescanning getFields and comparing names, because
            // addProperty returns nothing that could be wrapped directly.
            if (tmpField.getName().equals(propertyName)) {
                return tmpField;
            }
        }

        // Reached only if the property just added has no matching descriptor in the property
        // table.
        throw new XAPIException(XAPIExceptionCode.Error, "Oops, field is missing! [" + propertyName + "]");
    }

    public void removeField(XAPIField field) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // The cast needs an XAPIFieldImpl that was built with a runtime property, such as one
        // returned by getFields or addField.
        XAPIFieldImpl runtimeField = (XAPIFieldImpl)field;
        assert runtimeField.getRuntimeProperty() != null;
        // Search for the instance data property belonging to the field
        ArrayNode checkProperty = XAPIReflectionUtils.findInstanceProperty(this, runtimeField.getRuntimeProperty());
        object.unsetProperty(checkProperty);
    }

    public MethodInformation createMethodInformation() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // Methods can never be changed on an object. This and the next two methods always throw
        // MethodsCannotBeChanged, whatever the argument.
        throw new XAPIException(XAPIExceptionCode.MethodsCannotBeChanged);
    }

    public XAPIMethod addMethod(MethodInformation method) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        throw new XAPIException(XAPIExceptionCode.MethodsCannotBeChanged);
    }

    public void removeMethod(XAPIMethod method) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        throw new XAPIException(XAPIExceptionCode.MethodsCannotBeChanged);
    }
    
    public XAPIArray getFieldValues() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // The array wraps the PHP object itself; no copy of its property values is taken here.
        return new XAPIArrayImpl(object);
    }

    public Object getImplementation() {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // Returns the internal PHPObject itself, so changes made through it are seen by this
        // wrapper.
        return object;
    }

    public XAPIMethod[] getMethodsByName(String name) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        return getXAPIClass().getMethodsByName(name);
    }

    public XAPIMethod[] getMethodsByName(String methodName, XAPIInvocationMagic invocationMagic) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        // A null invocationMagic fails at this switch with NullPointerException before the default
        // branch can be reached.
        switch (invocationMagic) {
            case Explicit:
                // Explicit lookup returns every method of that name that the class reports.
                return getXAPIClass().getMethodsByName(methodName);
            case ImplicitStaticMethod: {
                PHPClass runtimeClass = object.getPHPClass();
                // An implicit lookup resolves one method through the class or object facade with
                // the flag set to false. The result is wrapped in a one-element array.
                XAPIMethodImpl method = ClassFacade.getStaticMethod(runtimeInterpreter, runtimeClass, new NameString(methodName), false);
                return new XAPIMethod[] { method };
            }
            case ImplicitInstanceMethod: {
                XAPIMethodImpl method = ObjectFacade.getMethod(runtimeInterpreter, object, new NameString(methodName), false);
                return new XAPIMethod[] { method };
            }
            default:
                throw new XAPIException(XAPIExceptionCode.UnknownInvocationMagic, "Unknown invocation magic [" + invocationMagic.toString() + "]");
        }
    }

    public XAPIField[] getFieldsByName(String fieldName) {
        assert threadCheck.assertableCheckCallingThreadAndRuntime();
        ArrayList<XAPIField> fields = new ArrayList<XAPIField>();
        ArrayIterator iterator = object.getProperties().iterator();
        // The name is encoded once with this runtime's encoding and then compared as a ByteString
        // against each descriptor name.
        ByteString byteStringFieldName = ByteString.createRuntimeEncoded(runtimeInterpreter, fieldName);
        while (iterator.hasCurrent()) {
            PHPPropertyDescriptor propertyDescriptor = iterator.getCurrentNode().getPropertyDescriptor();
            if (propertyDescriptor != null) {
                // Every matching descriptor is added, so the result can hold more than one field;
                // if nothing matches, it is empty.
                if (propertyDescriptor.getName().equals(byteStringFieldName)) {
                    fields.add(new XAPIFieldImpl(runtimeInterpreter, propertyDescriptor));
                }
            }
            iterator.next();
        }
        return fields.toArray(new XAPIField[0]);
    }

    /**
     * Only the wrapped object is written, as PHP-serialized bytes inside one byte[]. No
     * defaultWriteObject call is made, so runtimeInterpreter and threadCheck are not written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        object.serialize(runtimeInterpreter, baos, new SerializationData());
        out.writeObject(baos.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The stream carries no interpreter, so deserialization must run on a thread where
        // ThreadLocalRuntime already holds one. The object is bound to that runtime.
        runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
        byte[] bytes = (byte[])in.readObject();        
        Unserializer unserializer = new Unserializer(runtimeInterpreter, bytes);
        try {
            PHPValue unserial = unserializer.unserializeNext();
            object = unserial.castToObject();
            // threadCheck is set only after unserialization succeeds. It comes from the new
            // interpreter, so later calls are checked against the deserializing thread's runtime.
            threadCheck = runtimeInterpreter.getThreadCheck();
        } catch (UnserializerException e) {
            // Only the message of the UnserializerException is kept; its cause is not attached to
            // the IOException.
            throw new IOException(e.getMessage());
        }
    }
    
}
