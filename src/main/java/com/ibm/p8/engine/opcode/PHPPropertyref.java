package com.ibm.p8.engine.opcode;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPPropertyHelpers;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.util.NameString;

/**
 Represents a property on an object i.e. $foo->bar.

 In the case the property is on $this i.e. $this->bar, the accessingClass is used to determine
 what class to use when calculating the private instance variable key.

 */
public final class PHPPropertyref {
    private final NameString accessingClass;
    private final ByteString name;
    private final ByteString protectedPropertyKey;
    private final ByteString privatePropertyKey;

    public PHPPropertyref(NameString accessingClass,
                          ByteString propertyName) {
        this (accessingClass, propertyName, true);
    }

    public PHPPropertyref(NameString accessingClass,
                          ByteString propertyName,
                          boolean constant) {
        assert propertyName != null;
        this.accessingClass = accessingClass;
        ByteString myPublicKey = PHPPropertyHelpers.buildPublicPropertyKey(propertyName);
        ByteString myProtectedKey = PHPPropertyHelpers.buildProtectedPropertyKey(propertyName);
        // A private key is built only when there is an accessing class with a mixed case name;
        // otherwise it stays null and getPrivatePropertyKey() returns null.
        ByteString myPrivateKey = (accessingClass == null || accessingClass.mixedCase() == null)
                ? null
                : PHPPropertyHelpers.buildPrivatePropertyKey(accessingClass, propertyName);
        // Keys from constant property names are interned so repeated references share one
        // instance; keys from dynamic names are left uninterned.
        this.name = constant ? myPublicKey.intern() : myPublicKey;
        this.protectedPropertyKey = constant ? myProtectedKey.intern() : myProtectedKey;
        // The null check is needed because a ref with no accessing class has no private key to
        // intern.
        this.privatePropertyKey = (constant && myPrivateKey != null) ? myPrivateKey.intern() : myPrivateKey;
    }

    public PHPPropertyref(PHPClass accessingClass,
                          ByteString propertyName,
                          boolean constant) {
        this(accessingClass != null ? accessingClass.getName() : null,
                propertyName, constant);
    }

    public PHPPropertyref(ByteString name ) {
        // The cast picks the NameString constructor, since a bare null would match both it and the
        // PHPClass one.
        this((NameString)null, name, false );
    }

    /**
     * @return the property byte string key to use when looking up the property
     * in an object's properties array.
     */
    public ByteString getPublicPropertyKey() {
        return this.name;
    }

    /**
     * @return the protected property byte string key to use when looking up the property
     * in an object's properties array.
     */
    public ByteString getProtectedPropertyKey() {
        return this.protectedPropertyKey;
    }

    /**
     * @return the mixed case class reference for the context that the property is
     * being retrieved from (for determining accessibility)
     */
    public NameString getAccessingClass() {
        return this.accessingClass;
    }

    /**
     * @return the mixed case property name
     */
    public ByteString getName() {
        // This returns the same value as getPublicPropertyKey().
        return this.name;
    }

    /**
     * @return the private property key built for the accessing class, or null if there is none
     */
    public ByteString getPrivatePropertyKey() {
        return this.privatePropertyKey;
    }

    /** Gets the private property key. If possible this method will leverage the
     * existing key.
     *
     * To determine whether the key can be reused or not the accessing class
     * name is compared with the given class name.
     *
     * @return the private property key
     */
    public ByteString getPrivatePropertyKey(PHPClass classUsedToBuildKey) {
        assert classUsedToBuildKey != null;
        // The cached private key is reused only when the accessing class is the same as the given
        // class; any other class gets a freshly built key.
        boolean classesMatch = this.accessingClass != null
                               && this.accessingClass.sameAs( classUsedToBuildKey.getName());
        if ( classesMatch ) {
            return this.getPrivatePropertyKey();
        } else {
            return PHPPropertyHelpers.buildPrivatePropertyKey(classUsedToBuildKey.getName(), this.getName());
        }
    }

    public boolean isEmpty() {
        return this.name.getBytes().length == 0;
    }

    @Override
    public String toString() {
        return this.name.getJavaString();
    }
}
