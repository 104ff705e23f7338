package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;

/**
 * Helper methods for property value arrays and property keys.
 * 
 */
public class PHPPropertyHelpers {

    /**
     * Static helpers only; this class is never instantiated.
     */
    private PHPPropertyHelpers() {
    };

    //*********************************************************************
    // Methods used to create default values
    //*********************************************************************
    /**
     * Create the properties backing array.
     * @param descriptors Used to lookup the descriptor of resolved various properties.
     */
    public static PHPArray initPropertyValues(PHPPropertyDescriptorMap descriptors) {
        PHPArray propertyValues = new PHPArray();

        for (PHPPropertyDescriptor descriptor: descriptors) {
            // Instance arrays must contain no statics and no unresolved defaults, so default
            // values must be resolved first.
            assert(!descriptor.isStatic()) : "Use initStaticPropertyValues.";
            assert(descriptor.getDefaultValue().getType() != PHPValue.Types.PHPTYPE_UNRESOLVED);
            ArrayNode node = propertyValues.putValue(descriptor.getMangledName(), descriptor.getDefaultValue());
            // Each value node carries its descriptor, which later supplies the visibility and
            // declaring class checked by the lookups below.
            node.setPropertyDescriptor(descriptor);
        }
        return propertyValues;
    }

    /**
     * Create the static properties backing array.
     * @param descriptors Used to lookup the descriptor of resolved various properties.
     */
    public static PHPArray initStaticPropertyValues(PHPPropertyDescriptorMap descriptors) {
        PHPArray propertyValues = new PHPArray();

        for (PHPPropertyDescriptor descriptor: descriptors) {
            ByteString mangledName = descriptor.getMangledName();

            ArrayNode node;
            // An inherited static shares storage with the declaring class. The node is a reference
            // to the parent's value, so a write through either class is seen by both. The
            // declaring class's static array must already exist.
            if (descriptor.getDeclaringPHPClass() != descriptors.getOwningClass()) {
                assert(descriptors.getOwningClass().isDerivedFrom(descriptor.getDeclaringPHPClass()));
                //when the property is inherited from parent, create a reference to parent's static property
                //as the static store is of ArrayNode type, we get the parent's array node, then get the reference value from there
                ArrayNode inheritedValue = descriptor.getDeclaringPHPClass().getStaticPropertyUsingMangledName(mangledName);
                node = propertyValues.putReference(mangledName, inheritedValue.getWritableValue());
            } else {
                // Statics declared here start from their own default value.
                node = propertyValues.putValue(mangledName, descriptor.getDefaultValue());
            }
            node.setPropertyDescriptor(descriptor);
        }
        return propertyValues;
    }

    // **************************************
    // Utility methods used for property lookup
    // **************************************
    /**
     * Get the "best" property named propName. Try to find the property using the scoping rules.
     * First, if the owning class is derived from the current class (scope class), check for
     * the private property of the scope class.
     * If the property is not found in the first step, check for the
     * property which is PUBLIC or PROTECTED. If the property is not
     * found in the second step check for the private property of the owning class.
     * 
     * If the property is found in any step return the property, otherwise return
     * null.
     * 
     * @param runtime the runtime
     * @param propertyValues properties values
     * @param owningClass the owning class
     * @param plainPropName property reference
     * @return ArrayNode the array node for the actual property to use, null if none
     */
    public static ArrayNode getBestForScope(
            RuntimeInterpreter runtime, PHPArray propertyValues, PHPClass owningClass, PHPPropertyref plainPropName) {
        //first check the scope
        ArrayNode prop = null;
        // Same precedence as PHPPropertyDescriptorMap.getBestPropertyForScope: scope-class
        // private, then public or protected, then owning-class private.
        PHPClass currentScopeClass = runtime.getStackFrame().getActiveClass();
        if (owningClass.isDerivedFrom(currentScopeClass)) {
            prop = getPrivate(propertyValues, currentScopeClass, plainPropName);
        }

        if (prop == null) {
            //then check the property visibility as it might be public/protected and so it will be available during execution
            prop = getNonPrivate(propertyValues, plainPropName);
        }

        if (prop == null) {
            prop = getPrivate(propertyValues, owningClass, plainPropName);
        }

        return prop;
    }

    /**
     * Return the specified non-private property node when it exists (unmangled attribute name)
     * 
     * @param propertyValues properties values
     * @param plainPropName the property reference
     * @return the property array node, null if not found
     */
    private static ArrayNode getNonPrivate(PHPArray propertyValues, PHPPropertyref plainPropName) {
        ArrayNode prop = propertyValues.findNode(plainPropName.getPublicPropertyKey());
        if (prop == null) {
            prop = propertyValues.findNode(plainPropName.getProtectedPropertyKey());
        }

        assert (prop == null || prop.getVisibility() != Visibility.PRIVATE);

        return prop;
    }

    /**
     * Return the specified private property node when it exists (unmangled attribute name)
     * 
     * @param propertyValues properties values
     * @param propDeclaringClass class where the property is declared
     * @param plainPropName the property reference
     * @return the property array node, null if not found
     */
    private static ArrayNode getPrivate(
            PHPArray propertyValues, PHPClass propDeclaringClass, PHPPropertyref plainPropName) {
        ByteString mangledName = plainPropName.getPrivatePropertyKey(propDeclaringClass);

        ArrayNode prop = propertyValues.findNode(mangledName);

        assert (prop == null || prop.getVisibility() == Visibility.PRIVATE);
        // The message is evaluated only on failure, when prop is non-null.
        assert (prop == null || prop.getDeclaringPHPClass() == propDeclaringClass) : 
            "propClass " + prop.getDeclaringPHPClass() + " accessClass " + propDeclaringClass;

        return prop;
    }

    //*********************************************************************
    // Methods used to create mangled property names
    //*********************************************************************
    /**
     * Create the unique ID of the private property.
     * PHP format is "\000<declaring class name>\000<property name>".
     * @param declaringClassName declaring class name
     * @param privatePropertyName the property name
     * @return the mangled property name
     */
    public static ByteString buildPrivatePropertyKey(NameString declaringClassName, ByteString privatePropertyName) {
        byte[] propertyBytes = privatePropertyName.getBytes();
        byte[] classNameBytes = declaringClassName.getMixedBytes();

        // There are two zero separators. For class "Foo" and property "bar", the result is
        // "\000Foo\000bar", 2 + 3 + 3 = 8 bytes.
        byte[] bytes = new byte[2 + propertyBytes.length + classNameBytes.length];

        int destPos = 0;
        bytes[destPos++] = 0;
        System.arraycopy(classNameBytes, 0, bytes, destPos, classNameBytes.length);
        destPos += classNameBytes.length;
        bytes[destPos++] = 0;
        System.arraycopy(propertyBytes, 0, bytes, destPos, propertyBytes.length);

        return new ByteString(bytes);
    }

    /**
     * Create the unique ID of the protected property.
     * PHP format is "\000*\000<property name>".
     * @param propertyName the property name
     * @return the mangled property name
     */
    public static ByteString buildProtectedPropertyKey(ByteString propertyName) {
        byte[] propertyBytes = propertyName.getBytes();
        // For property "bar", the result is "\000*\000bar", 3 + 3 = 6 bytes.
        byte[] bytes = new byte[3 + propertyBytes.length];

        int destPos = 0;
        bytes[destPos++] = 0;
        bytes[destPos++] = '*';
        bytes[destPos++] = 0;
        System.arraycopy(propertyBytes, 0, bytes, destPos, propertyBytes.length);

        return new ByteString(bytes);
    }

    /**
     * Creates unique ID of public property, which is the property name itself.
     * 
     * @return the propertyName, unchanged
     */
    public static ByteString buildPublicPropertyKey(ByteString propertyName) {
        // Returns the same instance, so the public key is interchangeable with the plain name.
        return propertyName;
    }

}
