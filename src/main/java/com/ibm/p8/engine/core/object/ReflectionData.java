/*
 * Holds the per-object reflection state as CustomClassData: the reflected class, method, property,
 * function, parameter data, object and extension. Each field has a plain getter and setter, and
 * the setters store the given reference without copying or checking it.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.types.PHPValue;

public class ReflectionData implements CustomClassData {

    /**
     * Every field stays null until its setter is called, so each getter returns null for any
     * aspect that was never set.
     */
    private PHPClass reflectedClass;
    private PHPMethod reflectedMethod;
    private PHPPropertyDescriptor reflectedProperty;
    private Invocable reflectedFunction;
    private ReflectionParameterData reflectedParameter;
    private PHPValue reflectedObject;
    private PHPValue reflectedExtension;
    
    public PHPClass getReflectedClass() {
        return this.reflectedClass;
    }
    
    public void setReflectedClass(PHPClass cls) {
        reflectedClass = cls;
    }
    
    public Invocable getReflectedFunction() {
        return this.reflectedFunction;
    }
    
    public void setReflectedFunction(Invocable function) {
        this.reflectedFunction = function;
    }
    
    public PHPMethod getReflectedMethod() {
        return this.reflectedMethod;
    }
    
    public void setReflectedMethod(PHPMethod method) {
        this.reflectedMethod = method;
    }
    
    public PHPPropertyDescriptor getReflectedProperty() {
        return reflectedProperty;
    }

    public void setReflectedProperty(PHPPropertyDescriptor descriptor) {
        reflectedProperty = descriptor;
    }

    public void setReflectedParameter(ReflectionParameterData parameter) {
        reflectedParameter = parameter;
    }
    
    public ReflectionParameterData getReflectedParameter() {
        return reflectedParameter;
    }
    
    public void setReflectedObject(PHPValue object) {
        reflectedObject = object;
    }
    
    public PHPValue getReflectedObject() {
        return reflectedObject;
    }

    public void setReflectedExtension(PHPValue object) {
        reflectedExtension = object;
    }

    public PHPValue getReflectedExtension() {
        return reflectedExtension;
    }


}
