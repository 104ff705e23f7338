/*
 * A Symbol whose Java class is fixed at construction and returned by getJavaClass.
 */
package com.ibm.p8.engine.optimisers;

public class InternalSymbol extends Symbol {

    private Class javaClass;

    public InternalSymbol(Class clazz) {
        javaClass = clazz;
    }
    
    @Override
    public Class getJavaClass() {
        return javaClass;
    }
}
