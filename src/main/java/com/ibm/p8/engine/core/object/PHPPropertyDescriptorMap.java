package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.PHPErrorHandler;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.PHPPropertyref;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The property descriptors of a class, keyed by mangled property name.
 * 
 */
public class PHPPropertyDescriptorMap implements Iterable<PHPPropertyDescriptor> {

    /**
     * Keyed by mangled name, so a public, a protected and a private property with the same plain
     * name occupy different keys.
     */
    private Map<ByteString, PHPPropertyDescriptor> propertyDescriptors;

    private PHPClass owningClass;

    /**
     * Creates an empty property map for a given class.
     * 
     * @param inOwningClass the owning class
     */
    public PHPPropertyDescriptorMap(PHPClass inOwningClass) {
        owningClass = inOwningClass;
        // A LinkedHashMap keeps insertion order: the class's own declarations first, then
        // inherited ones appended by inherit(). initPropertyValues and initStaticPropertyValues
        // build their arrays in this order.
        propertyDescriptors = new LinkedHashMap<ByteString, PHPPropertyDescriptor>();
    }

    /**
     * Copy constructor used when duplicating a class (clone).
     * @param inOwningClass cloned class owning this map
     * @param inPropertyMap the map to copy
     * @param oldToNewProperty the caller provides a container to keep track of already cloned
     */
    PHPPropertyDescriptorMap(
        PHPClass inOwningClass,
        PHPPropertyDescriptorMap inPropertyMap, 
        HashMap<PHPPropertyDescriptor, PHPPropertyDescriptor> oldToNewProperty) {
        owningClass = inOwningClass;
        // Pre-sized to the source map, which holds exactly as many entries.
        propertyDescriptors = new LinkedHashMap<ByteString, PHPPropertyDescriptor>(
                inPropertyMap.propertyDescriptors.size());

        //the property name is not changed, must use as key the map of new name to new property
        for (ByteString key: inPropertyMap.propertyDescriptors.keySet()) {
            PHPPropertyDescriptor oldProperty = inPropertyMap.propertyDescriptors.get(key);
            // The caller shares oldToNewProperty across every map copied in one clone. A
            // descriptor reachable from several keys or maps is therefore copied once, and all
            // copies point at the same new descriptor.
            PHPPropertyDescriptor newProperty = oldToNewProperty.get(oldProperty);
            if (newProperty == null) {
                newProperty = new PHPPropertyDescriptor(oldProperty);
                oldToNewProperty.put(oldProperty, newProperty);
            }
            // Keys are reused unchanged because a copied descriptor keeps its mangled name.
            propertyDescriptors.put(key, newProperty);
        }
    }

    /**
     * Counts every entry, including private properties inherited from ancestors.
     */
    public int count() {
        return propertyDescriptors.size();
    }

    // **************************************
    // This group of methods is used for checking property declaration uniqueness.
    // **************************************
    /**
     * Check if the specified name identifies a property in this map
     * 
     * For public and protected the check only uses the property name.
     * For private the check uses the name of the owning class as declaring class
     * 
     * @param propName the property name
     * @return true if the property exists
     */
    public boolean contains(ByteString propName) {
        // If you pass in ANY Name of a visible property (except private) this WILL return a true.
        // A private property is only found when it is declared by the owning class.
        if (containsNonPrivate(propName)) {
            return true;
        }

        // A private property only matches when its mangled key uses the owning class's name. With
        // no owning class, only public and protected names are checked.
        PHPClass ancestor = owningClass ;
        if ( ancestor != null ) {
        	if ( containsPrivate(ancestor, propName)) {
        		return true ;
        	}
        }

        return false;
    }

    /**
     * Check if a non private property is in this map (unmangled attribute name)
     * 
     * Public properties are stored with the original name, protected are mangled
     * with a "\000*\000" prefix.
     * @param propName the property name (without $ prefix).
     * @return true if the property is found
     */
    private boolean containsNonPrivate(ByteString propName) {
        // For plain name "foo", the public key is "foo" and the protected key is "\000*\000foo" (6
        // bytes).
        return (propertyDescriptors.containsKey(PHPPropertyHelpers.buildPublicPropertyKey(propName))
                || propertyDescriptors.containsKey(PHPPropertyHelpers.buildProtectedPropertyKey(propName)));
    }

    /**
     * Check if a private property is in this map (unmangled attribute name)
     * 
     * Private properties are mangled with the name of the declaring class.
     * @param propDeclaringClass the declaring class
     * @param propName the property name (without $ prefix).
     * @return true if the property is found
     */
    private boolean containsPrivate(PHPClass propDeclaringClass, ByteString propName) {
        // For class "A" and property "x", the key is "\000A\000x" (4 bytes).
        ByteString key = PHPPropertyHelpers.buildPrivatePropertyKey(
            propDeclaringClass.getName(), propName);
        return propertyDescriptors.containsKey(key);
    }

    // **************************************
    // The methods in this group do not check scope rules and should only be called
    // when scope checks are not needed (e.g. deserialization)
    // **************************************
    /**
     * Return the specified non-private property descriptor when it exists (unmangled attribute name)
     * 
     * @param propName the property reference
     * @return the property descriptor, null if not found
     */
    public PHPPropertyDescriptor getNonPrivate(PHPPropertyref propName) {
        // Public is tried before protected, so the public entry wins if both keys exist.
        PHPPropertyDescriptor prop = propertyDescriptors.get(propName.getPublicPropertyKey());
        if (prop == null) {
            prop = propertyDescriptors.get(propName.getProtectedPropertyKey());
        }

        // These asserts only run with assertions enabled; otherwise the method just returns the
        // lookup result.
        assert prop == null || prop.getVisibility() != Visibility.PRIVATE;

        return prop;
    }

    /**
	 * Return the specified non-private property descriptor when it exists (unmangled attribute name)
	 * 
	 * @param propName the property name without the $ prefix.
	 * @return the property descriptor, null if not found
	 */
    public PHPPropertyDescriptor getNonPrivate(ByteString propName) {
        PHPPropertyDescriptor prop = propertyDescriptors.get(PHPPropertyHelpers.buildPublicPropertyKey(propName));
        if (prop == null) {
            prop = propertyDescriptors.get(PHPPropertyHelpers.buildProtectedPropertyKey(propName));
        }

        assert prop == null || prop.getVisibility() != Visibility.PRIVATE;

        return prop;
    }

    /**
     * Return the specified private property descriptor when it exists (unmangled attribute name)
     * 
     * @param propDeclaringClass class where the property is declared
     * @param propName the property reference
     * @return the property descriptor, null if not found
     */
    public PHPPropertyDescriptor getPrivate(PHPClass propDeclaringClass, PHPPropertyref propName) {
        // The key embeds the declaring class's name. A private property declared by an ancestor is
        // only found when that ancestor is passed.
        ByteString key = propName.getPrivatePropertyKey(propDeclaringClass);

        PHPPropertyDescriptor prop = propertyDescriptors.get(key);

        assert prop == null || prop.getVisibility() == Visibility.PRIVATE;
        assert prop == null || prop.getDeclaringPHPClass() == propDeclaringClass;

        return prop;
    }

    /**
     * Return the specified private property descriptor when it exists (unmangled attribute name)
     * 
     * @param propDeclaringClass class where the property is declared
     * @param propName the property name (without $ prefix).
     * @return the property descriptor, null if not found
     */
    public PHPPropertyDescriptor getPrivate(PHPClass propDeclaringClass, ByteString propName) {
        ByteString key = PHPPropertyHelpers.buildPrivatePropertyKey(propDeclaringClass.getName(), propName);

        PHPPropertyDescriptor prop = propertyDescriptors.get(key);

        assert prop == null || prop.getVisibility() == Visibility.PRIVATE;
        assert prop == null || prop.getDeclaringPHPClass() == propDeclaringClass;

        return prop;
    }

    // **************************************
    // Method to add and inherit new property descriptor
    // **************************************
    /**
     * Add a new property descriptor
     * 
     * @param property the property descriptor to add
     */
    public void add(PHPPropertyDescriptor property) {
        // put() replaces any descriptor with the same mangled name. A replaced key keeps its
        // original position in iteration order.
        propertyDescriptors.put(property.getMangledName(), property);
    }

    /**
     * Inherit the parent class properties: add the ones that do not collide with the property
     * definitions for the current class.
     * 
     * @param runtime caller runtime
     * @param sourceMap the property map to inherit
     */
    public void inherit(RuntimeInterpreter runtime, PHPPropertyDescriptorMap sourceMap) {
        // Parent properties are visited in the parent's order and appended after this class's own
        // entries.
        for (PHPPropertyDescriptor inherited : sourceMap) {

            // Runs before the override check, so a static/non-static clash is reported whether or
            // not the child redeclares the name.
            enforceStaticInheritanceRules(runtime, inherited);

            ByteString propertyName = inherited.getName();
            // The private lookup uses this class's name, so it finds a child private that shadows
            // the inherited name, not the parent's own private.
            boolean overrideExists = containsNonPrivate(propertyName)
                    || containsPrivate(this.owningClass, propertyName);

            if (overrideExists) {
                // Never null here: overrideExists guarantees a match, and non-private entries are
                // returned before the child's private one.
                PHPPropertyDescriptor override = getWithoutChecks(propertyName);
                enforceVisibilityInheritanceRules(runtime, inherited, override);
                
                if (inherited.getVisibility() == Visibility.PRIVATE) {
                    // A child property that shadows an inherited private is flagged as changed.
                    // Both entries then stay in the map.
                    override.setChanged(true);
                }
            }

            // An override of a public or protected property replaces the inherited one.
            if (overrideExists && inherited.getVisibility() != Visibility.PRIVATE)
                continue;

            // This only covers the case of adding new properties
            // and the case of overriding an inherited private.
            // i.e The inherited private is kept as a distinct property next to the override.
            add(inherited);
        }
    }

    /**
     * Method used to check if there are redefinition errors of overriding a static with a non static property
     * @param runtime to raise the fatal error
     * @param inherited property descriptor
     */
    private void enforceStaticInheritanceRules(RuntimeInterpreter runtime, PHPPropertyDescriptor inherited) {
        // Private properties are exempt from the static clash rule.
        if (inherited.getVisibility() == Visibility.PRIVATE) {
            return;
        }

        // An inherited static property is checked against this class's instance properties, and an
        // inherited instance property against its static ones.
        PHPPropertyDescriptorMap otherProps = inherited.isStatic() ? this.owningClass.getPropertyDescriptors() : this.owningClass
                .getStaticPropertyDescriptors();
        if (otherProps.contains(inherited.getName())) {
            PHPErrorHandler errorHandler = runtime.getErrorHandler();
            String staticName = errorHandler.getFormattedMsg(null, "Class.Static", null);
            String nonstaticName = errorHandler.getFormattedMsg(null, "Class.NonStatic", null);
            String inheritedName = inherited.getName().getJavaString(runtime);
            // Insert order: kind of the inherited property, its declaring class, the name, the
            // opposite kind, this class, and the name again.
            Object[] inserts = { (inherited.isStatic() ? staticName : nonstaticName), 
                inherited.getDeclaringPHPClass().getName(), inheritedName,
                (inherited.isStatic() ? nonstaticName : staticName), this.owningClass.getName(), inheritedName};
            runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.StaticClash", inserts,
                this.owningClass.getFileName(), this.owningClass.getEndLineNumber());
        }
    }

    /**
     * Method used to check if there are redefinition errors of overriding a property with a less visible one
     * @param runtime to raise the fatal error
     * @param inherited property descriptor
     * @param override property descriptor
     */
    private void enforceVisibilityInheritanceRules(RuntimeInterpreter runtime, PHPPropertyDescriptor inherited, PHPPropertyDescriptor override) {
        if ( override.isLessVisibleThan(inherited)) {
            Object[] inserts = {
                this.owningClass.getName(),
                inherited.getName().getJavaString(),
                inherited.getVisibility().toString(),
                inherited.getDeclaringPHPClass().getName(),
                (inherited.getVisibility() == Visibility.PUBLIC ? "" : " or weaker")
            }; 

            runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR ,"Class.OverridingPropertyRestrictsAccess", inserts, 
                this.owningClass.getFileName(), this.owningClass.getEndLineNumber()) ;
        }
    }

    @Override
    public Iterator<PHPPropertyDescriptor> iterator() {
        return new PHPClassMemberMapIterator<ByteString, PHPPropertyDescriptor>(propertyDescriptors);
    }

    // **************************************
    // The methods is this group do NOT check access rights of the current class
    // (i.e. private and protected visibility)
    // **************************************
    /**
     * Get the specified property: a non-private one first, otherwise a private one
     * declared by the owning class.
     *
     * @param propertyName the property name (without $ prefix).
     * @return the property descriptor (null if not found)
     */
    public PHPPropertyDescriptor getWithoutChecks(ByteString propertyName) {
        // Same precedence as contains(): public, then protected, then the owning class's private.
        PHPPropertyDescriptor property = getNonPrivate(propertyName);
        if (property == null) {
            property = getPrivate(this.owningClass, propertyName);
        }
        return property;
    }

    /**
     * Get the specified property: a non-private one first, otherwise a private one
     * declared by the owning class.
     *
     * @param propertyName the property reference
     * @return the property descriptor (null if not found)
     */
    public PHPPropertyDescriptor getWithoutChecks(PHPPropertyref propertyName) {
        PHPPropertyDescriptor property = getNonPrivate(propertyName);
        if (property == null) {
            property = getPrivate(this.owningClass, propertyName);
        }
        return property;
    }

    /**
     * Get the specified property descriptor from the current property map (mangled attribute name)
     *
     * @param mangledName the mangled property name
     * @return the property descriptor (null if not found)
     */
    public PHPPropertyDescriptor getUsingMangledName(ByteString mangledName) {
        return propertyDescriptors.get(mangledName);
    }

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
     * @param propName property reference
     * @return PHPPropertyDescriptor the descriptor for the actual property to use.
     */
    public PHPPropertyDescriptor getBestPropertyForScope(
            RuntimeInterpreter runtime, PHPPropertyref propName) {
        PHPPropertyDescriptor property = null;

        // getting the currently executing class scope (i.e don't just blindly use
        // getParentClass) because we here trying to get the property from the object as its leading
        // up to the object. For example:
        // class myClass1 {
        //    private prop;
        //    function getPropFromClass2($obj) {
        //       echo $obj->prop;
        //    }
        //
        // class myClass2 extends myClass1 {
        //    private prop;
        //}
        //
        //$obj = new myClass2();
        //$obj->getPropFromClass2($obj); //<- should get the prop from myClass1 because
        //                               //   the scope is class1 not class2
        //
        PHPClass currentScopeClass = runtime.getStackFrame().getActiveClass();
        // A private property of the active scope class takes precedence over a public or protected
        // one with the same name. This is what the example above relies on.
        if (this.owningClass.isDerivedFrom(currentScopeClass)) {
            property = getPrivate(currentScopeClass, propName);
        }

        if (property == null) {
            property = getNonPrivate(propName);
        }

        if (property == null) {
            // case were both the owningClass and the currentScopeClass are the same. i.e property
            // does not exists in current class scope => prop is null. 
            property = getPrivate(this.owningClass, propName);
        }

        return property;
    }

    /**
     * Resolves the unresolved default values of the properties declared by the owning class
     * 
     * @param runtime the runtime
     */
    public void resolveDefaultValues(RuntimeInterpreter runtime) {
        for (PHPPropertyDescriptor propertyDesc : this) {
            // Only properties declared by this class are resolved here. Inherited ones are left to
            // the map of their declaring class.
            if (propertyDesc.isDefaultValueUnresolved() && propertyDesc.getDeclaringPHPClass() == this.getOwningClass()) {
                propertyDesc.resolveDefaultValue(runtime);
            }
        }
    }

    /**
     * Retarget class references of the properties.
     * @param oldToNewClasses the remapping container initiated by the caller
     */
    public void fixClassReferences(HashMap<PHPClass, PHPClass> oldToNewClasses) {
        for (PHPPropertyDescriptor property: this) {
            // The caller supplies the old-to-new class mapping built during the class clone.
            property.fixClassReferences(oldToNewClasses);
        }
    }

    /**
     * @return the owningClass
     */
    PHPClass getOwningClass() {
        return owningClass;
    }
}
