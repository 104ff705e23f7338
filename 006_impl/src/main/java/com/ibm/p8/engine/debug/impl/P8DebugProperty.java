/*
 * Wraps one debugger-visible value, either a runtime PHPValue or an arbitrary Java object, as a
 * node in a property tree that a debugger front end can walk. The constructor converts XAPI values
 * to runtime values and records whether the result is a PHPValue, and every query then branches on
 * that flag. Children are built lazily on the first getChildren call and cached. PHP arrays give
 * one child per element and PHP objects one per property, while Java-bridge objects and plain Java
 * objects are expanded by reflection into array elements or instance fields. Type strings, display
 * strings, byte forms and the long name are all derived from the held value and from the chain of
 * owner properties.
 */
package com.ibm.p8.engine.debug.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPResource;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.PHPValue.Types;
import com.ibm.p8.engine.debug.DebugProperty;
import com.ibm.p8.engine.debug.DebugVisibility;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.resources.Resource;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a property object
 */
public class P8DebugProperty implements DebugProperty {

    /** PHP debug type strings */
    public static final String DEBUGTYPE_INT = "int";
    public static final String DEBUGTYPE_BOOLEAN = "bool";
    public static final String DEBUGTYPE_DOUBLE = "float";
    public static final String DEBUGTYPE_NULL = "null";
    public static final String DEBUGTYPE_ARRAY = "array";
    public static final String DEBUGTYPE_OBJECT = "object";
    public static final String DEBUGTYPE_RESOURCE = "resource";
    public static final String DEBUGTYPE_STRING = "string";
    /**
     * Returned by getTypeString when the held value is null.
     */
    public static final String DEBUGTYPE_UNINIT = "uninitialized";

    /**
     * Short name exactly as given; getLongName combines it with the owner's long name.
     */
    private final String name;
    /**
     * Parent node in the tree; null marks a root, whose long name gets a leading "$".
     */
    private final DebugProperty ownerProperty;
    /**
     * Not final because the constructor may replace the given value with its converted runtime
     * form; null means the value is uninitialized.
     */
    private Object property;
    /**
     * True only when the value after conversion is a PHPValue; every accessor uses it to choose
     * between the PHP branch and the plain Java branch.
     */
    private final boolean isPHPProperty;
    private final boolean constant;
    /**
     * Filled at most once by getChildren; stays null while the value has no children.
     */
    private DebugProperty[] children;
    private final boolean isStatic;
    private final DebugVisibility visibility;
    /**
     * Three-state cache: null until isBinaryValue first computes the answer, then TRUE or FALSE
     * for the life of the object.
     */
    private Boolean isBinary;

    /**
     * Byte-string form for array keys; the property is non-static and has no visibility.
     */
    public P8DebugProperty(ByteString theName, DebugProperty owner, Object theValue, boolean isConstant) {
        this(theName, owner, theValue, isConstant, false, null);
    }
    public P8DebugProperty(String theName, DebugProperty owner, Object theValue, boolean isConstant) {
        this(theName, owner, theValue, isConstant, false, null);
    }

    /**
     * Turns the byte name into a Java string with getJavaString and delegates; used for PHP object
     * properties, which carry static and visibility data.
     */
    private P8DebugProperty(ByteString theName, DebugProperty owner, Object theValue, boolean isConstant, boolean instatic, DebugVisibility invis) {
        this(theName.getJavaString(), owner, theValue, isConstant, instatic, invis);
    }
    public P8DebugProperty(String theName, DebugProperty owner, Object theValue, boolean isConstant, boolean instatic, DebugVisibility invis) {
        name = theName;
        ownerProperty = owner;
        constant = isConstant;
        property = theValue;
        if (property != null) {
            // XAPI types are converted to runtime PHP values
            if (P8DebugProvider.isXAPIType(property))
                property = TypeConvertor.convertToRuntimeType(theValue);
            // Checked after conversion, so a converted XAPI value counts as a PHP value.
            isPHPProperty = property instanceof PHPValue;
        }
        else
            isPHPProperty = false;
        isStatic = instatic;
        visibility = invis;

    }

    /**
     * Null values and binary-like values are leaves, so strings, byte[] and char[] never expand. A
     * PHP array reports children even when empty, and a PHP object does unless it is a bridged
     * Java primitive. Any Java value the provider does not treat as primitive reports children,
     * including Java arrays other than byte[] and char[].
     */
    @Override
    public boolean hasChildren() {
        // this means uninitialized types
        if (property ==  null)
            return false;

        if (isBinaryValue())
            return false;

        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            // only arrays or objects may have children
            if (phpProp.getType() == Types.PHPTYPE_ARRAY ||
                    (phpProp.getType() == Types.PHPTYPE_OBJECT &&
                    !(P8DebugProvider.isJavaBridgeObject(phpProp) &&
                    P8DebugProvider.isJavaPrimitive(phpProp.castToObject().getNativeObject())))) 
                return true;
            
            // other types don't
            return false;
        }
        else if (!P8DebugProvider.isJavaPrimitive(property))
            return true;

        return false;
    }

    /**
     * A PHP array is counted through ArrayFacade.count without building child nodes. Objects and
     * Java values force getChildren, so the count equals the number of children actually built,
     * and fields that failed to read are not counted.
     */
    @Override
    public int getNumChildren() {
        if (!hasChildren())
            return 0;

        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            if (phpProp.getType() == Types.PHPTYPE_ARRAY)
                return ArrayFacade.count(null, phpProp);
            else if (phpProp.getType() == Types.PHPTYPE_OBJECT) {
                // Called for its side effect of filling children; because hasChildren is true
                // here, children is non-null afterwards.
                getChildren();
                return children.length;
            }
            return 0;
        }
        // Java objects children
        getChildren();
        return children.length;
    }

    /**
     * Returns null for leaves. The result is cached, so later changes to the underlying array or
     * object are not reflected.
     */
    @Override
    public DebugProperty[] getChildren() {
        if (children == null && hasChildren()) {
            List<DebugProperty> childList = new ArrayList<DebugProperty>();
            if (isPHPProperty) 
                getPHPChildren(childList);
            else
                getJavaObjectChildren(childList, property);
            // An empty list still yields a zero-length array rather than null, so later calls skip
            // the rebuild.
            children = childList.toArray(new DebugProperty[0]);
        }

        return children;
    }

    /**
     * Get PHP style children where the property is one of the PHP types
     */
    private void getPHPChildren(List<DebugProperty> childList) {
        PHPValue phpProp = (PHPValue)property;
        if (phpProp.getType() == Types.PHPTYPE_ARRAY)
            getPHPArrayChildren(childList, phpProp);
        else if (phpProp.getType() == Types.PHPTYPE_OBJECT) {
            // Bridged Java objects are expanded by their native object's elements or fields rather
            // than by PHP properties.
            if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                Object unknown = phpProp.castToObject().getNativeObject();
                getJavaObjectChildren(childList, unknown);
            }
            else
                getPHPObjectChildren(childList, phpProp);
        }
    }
    /**
     * Get the children elements for a PHP array type. Add children to the
     * child list.
     * 
     * @param childList the list where the children should be added
     * @param phpProp the php array that contains values for the children
     */
    private void getPHPArrayChildren(List<DebugProperty> childList, PHPValue phpProp) {
        // The runtime is needed only to encode integer keys as ByteStrings.
        RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
        ArrayIterator it = ArrayFacade.iterator(null, phpProp);

        while (it.hasCurrent()) {
            ByteString key;
            // Integer keys become their decimal text, so key 3 gives a child named "3" whose long
            // name ends in "[3]".
            if (it.isIntegerKey())
                key = ByteString.createRuntimeEncoded(runtime, Long.toString(it.getIntegerKey()));
            else
                key = it.getStringKey();

            PHPValue value = it.getValue();
            // Array elements use the four-argument constructor, so they are non-static and have
            // null visibility.
            P8DebugProperty child = new P8DebugProperty(key, this, value, false);
            childList.add(child);
            // The iterator must be advanced by hand, or the loop never ends.
            it.next();
        }

    }

    /**
     * Get the children for a PHP object type
     * @param childList
     * @param phpProp
     */
    private void getPHPObjectChildren(List<DebugProperty> childList, PHPValue phpProp) {
        // Walks the object's property table; each node supplies the plain name, value, static flag
        // and runtime visibility for one child.
        ArrayIterator propIterator = ObjectFacade.getProperties(phpProp).iterator();
        while (propIterator.hasCurrent()) {
            ArrayNode prop = propIterator.getCurrentNode();
            ByteString key = prop.getPlainName();
            PHPValue value = prop.getValue();
            boolean isStatic = prop.isStatic();

            DebugVisibility vis = convertPHPVisibility(prop.getVisibility());
            // non-constant values
            P8DebugProperty child = new P8DebugProperty(key, this, value, false, isStatic, vis);
            childList.add(child);
            propIterator.next();
        }
    }

    /**
     * Get property children for an arbitrary Java type
     * @param childList
     * @param unknown
     */
    private void getJavaObjectChildren(List<DebugProperty> childList, Object unknown) {
        // if this is an array then we can iterate through just the elements
        try {
            // Array.getLength throws IllegalArgumentException for a non-array, and that exception
            // switches to field expansion. Elements are named "0", "1" and so on, and primitive
            // elements arrive boxed from Array.get.
            int len = Array.getLength(unknown);
            for (int i = 0; i < len; i += 1) {
                P8DebugProperty child = new P8DebugProperty(Integer.toString(i), this, Array.get(unknown, i), false);
                childList.add(child);
            }
        }
        catch (IllegalArgumentException e) {
            // not an array so get all non-static fields
            Class theClz = unknown.getClass();
            Class currentClz = theClz;
            // Climbs from the runtime class through every superclass, so inherited fields are
            // included; a field hidden by a subclass field of the same name appears twice.
            while (currentClz != null) {
                Field[] declaredFields = currentClz.getDeclaredFields();
                for (int i = 0; i < declaredFields.length; i += 1) {
                    Field field = declaredFields[i];
                    try {
                        int modifiers = field.getModifiers();
                        // Static fields are skipped, so the static flag passed to the child below
                        // is always false.
                        if ((modifiers & Modifier.STATIC) != 0) {
                            continue;
                        }
                        // need to make accessible to read non-public fields
                        field.setAccessible(true);

                        // Reading can fail, for example when access cannot be granted; any
                        // exception drops only that field and the loop continues.
                        Object obj = field.get(unknown);
                        P8DebugProperty child = 
                            new P8DebugProperty(field.getName(), this, obj, false, Modifier.isStatic(modifiers), convertJavaVisibility(modifiers));
                        childList.add(child);
                    }
                    catch (Exception ex) {
                        // do nothing
                    }
                }
                currentClz = currentClz.getSuperclass();
            }

        }        
    }


    /**
     * Copies a window of the cached children. It returns an empty array for leaves or when start
     * is out of range, and it clips count to what remains. Example: with 10 children, start 8 and
     * count 5, childCount becomes 2 and children 8 and 9 are returned.
     */
    @Override
    public DebugProperty[] getChildrenSubset(int start, int count) {
        // make sure we have all children
        getChildren();

        if (children == null || children.length <= 0
                || start >= children.length || start < 0)
            return new DebugProperty[0];

        int childCount = count;
        if (start + count > children.length)
            childCount = children.length - start;

        DebugProperty[] subset = new DebugProperty[childCount];
        System.arraycopy(children, start, subset, 0, childCount);
        return subset;
    }

    /**
     * Maps the three runtime visibilities one to one; null is reached only for a value outside
     * those three cases.
     */
    private DebugVisibility convertPHPVisibility(Visibility p8vis) {
        switch (p8vis) {
        case PRIVATE:
            return DebugVisibility.private_;
        case PROTECTED:
            return DebugVisibility.protected_;
        case PUBLIC:
            return DebugVisibility.public_;
        }
        // shouldn't get here
        return null;
    }

    /**
     * Tests the public, private and protected bits in that order. A field with none of them is
     * package-private and gets null.
     */
    private DebugVisibility convertJavaVisibility(int modifier) {
        if ((modifier & Modifier.PUBLIC) != 0)
            return DebugVisibility.public_;
        else if ((modifier & Modifier.PRIVATE) != 0)
            return DebugVisibility.private_;
        else if ((modifier & Modifier.PROTECTED) != 0)
            return DebugVisibility.protected_;

        // package-private fields have no debug visibility
        return null;
    }

    /**
     * A PHP object reports its PHP class name in mixed case, and a bridged or plain Java value
     * reports its Java class name. Other PHP types, including arrays and strings, and an
     * uninitialized value give null.
     */
    @Override
    public String getClassName() {
        String className = null;

        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            if (phpProp.getType() == Types.PHPTYPE_OBJECT) {
                if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                    Object nativeObj = phpProp.castToObject().getNativeObject();
                    className = nativeObj.getClass().getName();
                }
                else {
                    PHPClass cls = ObjectFacade.getPHPClass(phpProp);
                    if (cls != null)
                        className = cls.getName().mixedCase();
                }
            }
        }
        else {
            if (property != null) {
                className = property.getClass().getName();
            }
        }

        return className;
    }

    /**
     * Builds the name recursively through the owners. Example: root "a" holding an array whose key
     * "k" is an object with property "p" gives "$a", then "$a[k]", then "$a[k]->p"; a static
     * property gives "$obj::$count". Brackets depend on the owner's type string, so Java arrays
     * also use them, as in "$x->data[0]".
     */
    @Override
    public String getLongName() {
        if (ownerProperty != null) {
            if (ownerProperty.getTypeString().equals(DEBUGTYPE_ARRAY))
                return ownerProperty.getLongName() + "[" + name + "]";
            else if (isStatic)
                return ownerProperty.getLongName() + "::$" + name;

            return ownerProperty.getLongName() + "->" + name;
        }

        // the name may already start with a dollar sign (i.e. a global variable)
        if (name.startsWith("$"))
            return name;

        return "$" + name;
    }

    @Override
    public String getShortName() {
        return name;
    }

    /**
     * The binary test comes before the type switch, so PHP strings and Java String, Byte, byte[],
     * char[] and Character all report "string", even byte[], which would otherwise report "array".
     */
    @Override
    public String getTypeString() {
        String typeString = DEBUGTYPE_UNINIT;

        if (property == null)
            return typeString;

        // if this is binary then return that
        if (isBinaryValue()) 
            return DEBUGTYPE_STRING;

        // first convert to the PHP equivalent
        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            switch (phpProp.getType()) {
            case PHPTYPE_BOOLEAN:
                typeString = DEBUGTYPE_BOOLEAN;
                break;
            case PHPTYPE_INT:
                typeString = DEBUGTYPE_INT;
                break;
            case PHPTYPE_DOUBLE:
                typeString = DEBUGTYPE_DOUBLE;
                break;
            case PHPTYPE_NULL:
                typeString = DEBUGTYPE_NULL;
                break;
            case PHPTYPE_ARRAY:
                typeString = DEBUGTYPE_ARRAY;
                break;
            case PHPTYPE_OBJECT:
                if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                    Object obj = phpProp.castToObject().getNativeObject();
                    typeString = getJavaDebugType(obj);
                }
                else
                    typeString = DEBUGTYPE_OBJECT;
                break;
            case PHPTYPE_RESOURCE:
                typeString = DEBUGTYPE_RESOURCE;
                break;
            case PHPTYPE_STRING:
                typeString = DEBUGTYPE_STRING;
                break;
            // Any other runtime type is reported as null.
            default:                
                typeString = DEBUGTYPE_NULL;
                break;
            }
        }
        else {
            typeString = getJavaDebugType(property);
        }

        return typeString;

    }

    /**
     * Compares exact classes, so BigInteger, AtomicInteger and any other class not listed fall to
     * "object", while every Java array becomes "array". In getTypeString, Byte and Character never
     * reach here because the binary test has already claimed them. The argument must be non-null.
     */
    private String getJavaDebugType(Object javaObject) {
        Class theClz = javaObject.getClass();
        String typeString;

        // now convert that to the Xdebug equivalent
        if (Integer.class == theClz || 
                Short.class == theClz || 
                Long.class == theClz) 
            typeString = DEBUGTYPE_INT;
        else if (Float.class == theClz || 
                Double.class == theClz) 
            typeString = DEBUGTYPE_DOUBLE;
        else if (Boolean.class == theClz) 
            typeString = DEBUGTYPE_BOOLEAN;
        else if (theClz.isArray()) 
            typeString = DEBUGTYPE_ARRAY;
        else
            // default is object
            typeString = DEBUGTYPE_OBJECT;
        return typeString;
    }

    /**
     * Computes the answer once and caches it. The set of Java classes counted as binary is the
     * same for bridged and plain values: String, Byte, byte[], char[] and Character.
     */
    @Override
    public boolean isBinaryValue() {

        if (isBinary == null) {
            isBinary = Boolean.FALSE;
            if (property != null) {
                // first convert to the PHP equivalent
                if (isPHPProperty) {
                    PHPValue phpProp = (PHPValue)property;
                    if (phpProp.getType() == Types.PHPTYPE_STRING)  {
                        isBinary = Boolean.TRUE;
                    }
                    else if (phpProp.getType() == Types.PHPTYPE_OBJECT &&
                            P8DebugProvider.isJavaBridgeObject(phpProp)) {
                        Class objClz = phpProp.castToObject().getNativeObject().getClass();
                        if (objClz == String.class || objClz == Byte.class || objClz == byte[].class || objClz == char[].class || objClz == Character.class)
                            isBinary = Boolean.TRUE;
                    }
                } else {
                    // Java types
                    Class propClz = property.getClass();
                    if (propClz == String.class || propClz == Byte.class || propClz == byte[].class || propClz == char[].class || propClz == Character.class) {
                        isBinary = Boolean.TRUE;
                    }
                }
            }
        }
        return isBinary;
    }

    /**
     * Meant for values that isBinaryValue reports as binary. A PHP string returns its raw bytes
     * without re-encoding, a bridged object goes through convertToBinary, and any other PHP type
     * reaches the assert and gives an empty array.
     */
    @Override
    public byte[] getValueAsBinary(String responseEncoding) {
        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            switch (phpProp.getType()) {
            case PHPTYPE_STRING:
                return phpProp.getByteArray();
            case PHPTYPE_OBJECT :
                if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                    Object obj = phpProp.castToObject().getNativeObject();
                    return convertToBinary(obj, responseEncoding);
                }
                break;
            default:
                break;
            }

            assert(false);
            return new byte[0];
        }
        else
            return convertToBinary(property, responseEncoding);
    }
    /**
     * Character data is encoded with the debugger's response encoding, a Byte becomes a one-byte
     * array, and a byte[] is returned as the same array. Anything else gives an empty array.
     */
    private byte[] convertToBinary(Object obj, String responseEncoding) {

        Class objClz = obj.getClass();
        String strVal = null;
        if (objClz == String.class || objClz == char[].class || objClz == Character.class) {
            if (objClz == String.class)
                strVal = (String)obj;
            else if (objClz == char[].class)
                strVal = new String((char[])obj);
            else {
                char[] objArray = new char[1];
                objArray[0] = (Character)obj;                
                strVal = new String(objArray);
            }
            
        // need to convert the debugger response encoding into bytes
            if (responseEncoding != null && responseEncoding.length() > 0) {
                try {
                    return strVal.getBytes(responseEncoding);
                }
                catch (UnsupportedEncodingException e) {
                    // fall back to the platform default encoding
                }
            }

            return strVal.getBytes();
        }

        if (objClz == Byte.class) {
            // simple byte value

            if (objClz.isArray()) {
                Byte[] objArray = (Byte[])obj;
                byte[] bytes = new byte[objArray.length];
                for (int i = 0; i < bytes.length; i += 1)
                    bytes[i] = objArray[i];
                return bytes;
            }

            byte[] bytes = new byte[1];
            Byte theByte = (Byte)obj;
            bytes[0] = theByte;
            return bytes;
        }
        else if (objClz == byte[].class) {
            return (byte[])obj;
        }
        else if (objClz == Character.class) {
        }

        return new byte[0];
    }

    /**
     * A null value prints as the text "null". Booleans become "1" or "0" as PHP prints them.
     * Arrays and non-primitive objects print as an empty string because their contents are shown
     * as children. Every other runtime type goes through getJavaString.
     */
    @Override
    public String getValueAsString() {
        String strValue = null;
        if (property == null)
            return DEBUGTYPE_NULL;

        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            switch (phpProp.getType()) {
            case PHPTYPE_BOOLEAN:
                if (phpProp.getBoolean())
                    strValue = "1";
                else
                    strValue = "0";
                break;
            case PHPTYPE_ARRAY:
                strValue = "";
                break;
            case PHPTYPE_OBJECT:
                // objects don't have getJavaString; only a wrapped Java primitive is shown
                if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                    Object obj = phpProp.castToObject().getNativeObject();
                    if (P8DebugProvider.isJavaPrimitive(obj)) {
                        // convert booleans to PHP
                        if (obj instanceof Boolean) {
                            if (((Boolean)obj))
                                strValue = "1";
                            else
                                strValue = "0";
                        }
                        else
                            strValue = obj.toString();
                    }
                    else
                        strValue = "";
                }
                else
                    strValue = "";
                break;
            case PHPTYPE_RESOURCE:
                // format this as PHP "resource(<id>) of type (<type>)" 
                PHPResource phpRes = (PHPResource)phpProp;
                Resource resource = phpRes.getResource();
                // Example: instance id 7 with a resource type named T gives "resource(7) of type
                // (T)".
                long id = resource.getInstanceId();
                String resName = resource.getResourceType().getName();
                strValue = "resource(" + id + ") of type (" + resName + ")";
                break;
            default:
                strValue = phpProp.getJavaString();
                break;
            }
        }
        else {
            // Only values the provider treats as primitive are printed, through toString, so a
            // Double 1.5 gives "1.5". Other Java objects give an empty string.
            if (P8DebugProvider.isJavaPrimitive(property)) {
                // Java booleans must be converted to PHP equivalents
                if (property instanceof Boolean) {
                    if (((Boolean)property))
                        strValue = "1";
                    else
                        strValue = "0";
                }
                else
                    strValue = property.toString();
            }
            else
                strValue = "";

        }
        return strValue;
    }

    @Override
    public boolean isConstant() {
        return constant;
    }

    /**
     * Null for array elements, Java array elements, package-private fields and any node built
     * without a visibility.
     */
    @Override
    public DebugVisibility getVisibility() {
        return visibility;
    }

    /**
     * Among children built here, only PHP object properties flagged static by the runtime can
     * return true, because Java static fields are skipped and the other constructors pass false.
     */
    @Override
    public boolean isStatic() {
        return isStatic;
    }
}
