/*
 * Wraps a PHP runtime value or a plain Java object as one node in a debugger's variable tree,
 * answering questions about its type, value, names and children. The constructor turns XAPI-typed
 * values into runtime values and records whether the result is a PHPValue; each query then
 * branches on that flag. Children are built on demand from array entries, PHP object properties,
 * or Java array elements and instance fields read by reflection, each made through
 * createDebugProperty with this node as owner, and cached after the first build. Long names are
 * built from the owner's long name, and names, children and the binary flag are all cached once
 * computed.
 */
package com.ibm.p8.engine.debug.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectHandlers;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPResource;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.PHPValue.Types;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectFactory;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIObjectEventHandler;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.reflection.XAPIDebugProperty;
import com.ibm.phpj.reflection.XAPIDebugVisibility;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectDebugCallbacks;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the concrete implementation of a debug property
 *
 */
public class P8DebugProperty implements XAPIDebugProperty  {
    
    // String containing the name of the variable
    private final String name;
    
    // XAPIDebugProperty representing the owner of this property, will be null if non-class variable
    private final XAPIDebugProperty ownerProperty;
        
    // Either PHP or Java property being debugged
    private Object property;
    
    // True if the property field is a PHPValue object, false if it is a Java value type
    private final boolean isPHPProperty;
    
    /**
     * Set only by the factory and returned unchanged by isConstant; every child built here is
     * created with false.
     */
    private final boolean constant;
    
    // Cache of complex object/array children after getChildren() call
    private XAPIDebugProperty[] children;
    
    // Cached full name
    private String longName = null;
    
    // Cached short name
    private String shortName = null;

    /**
     * For PHP object children this comes from the property node and makes getLongName use "::$"
     * instead of "->". Java field children are only collected for non-static fields, so for them
     * it is false.
     */
    private final boolean isStatic;

    /**
     * Null when no visibility is known: array entries, top-level values, and Java fields that are
     * neither public, private nor protected.
     */
    private final XAPIDebugVisibility visibility;

    /**
     * A Boolean rather than a boolean so that null can mean "not yet computed"; isBinaryValue
     * fills it on first use.
     */
    private Boolean isBinary;
    
    /**
     * Private so that every instance goes through createDebugProperty, which may hand the object
     * to debug callbacks instead of returning it.
     */
    private P8DebugProperty(String theName, XAPIDebugProperty owner, Object theValue, boolean isConstant, 
                    boolean instatic, XAPIDebugVisibility invis){
        this.name = theName;
        this.ownerProperty = owner;
        this.constant = isConstant;
        this.property = theValue;
        if (property != null) {
            // XAPI-typed values are converted first so that they are handled by the PHPValue
            // branches of every later query.
            if (P8DebugProvider.isXAPIType(property)) {
                property = TypeConvertor.convertToRuntimeType(theValue);
            }
            // Tested after the conversion, so a converted XAPI value counts as a PHP property
            // while the raw argument might not.
            isPHPProperty = property instanceof PHPValue;
        } else {
            isPHPProperty = false;
        }
        
        this.isStatic = instatic;
        this.visibility = invis;
    }
    
    /**
     * A null property has no children.
     */
    @Override
    public boolean hasChildren(){
        if (property == null) return false;
        
        // Binary values are tested first, so strings, byte[] and char[] are shown as scalars even
        // though Java arrays would otherwise expand.
        if (isBinaryValue()) {
            return false;
        } else if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            
            // Arrays and objects expand, except a Java bridge object whose native value is a
            // primitive, which is shown as a scalar. Plain Java values expand unless primitive.
            if (phpProp.getType() == Types.PHPTYPE_ARRAY ||
                (phpProp.getType() == Types.PHPTYPE_OBJECT &&
                !(P8DebugProvider.isJavaBridgeObject(phpProp) &&
                P8DebugProvider.isJavaPrimitive(phpProp.castToObject().getNativeObject())))) {
                    return true;
                }
            else {
                return false;
            }
        } else {
            return !P8DebugProvider.isJavaPrimitive(property);
        }
    }

    /**
     * Gives 0 without building anything when hasChildren is false.
     */
    @Override
    public int getNumChildren(){
        
        if (!hasChildren()) return 0;
        
        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            
            if(phpProp.getType() == Types.PHPTYPE_ARRAY){
                // PHP arrays are counted directly, so asking for the count of a large array does
                // not build its child nodes.
                return ArrayFacade.count(null, phpProp);
            }
            else if (phpProp.getType() == Types.PHPTYPE_OBJECT){
                // Can we get the count of properties without creating all of the XAPIDebugProperty objects?
                getChildren();
                return children.length;
            }
            else {
                return 0;
            }
        } else {
            // Always need to create the array in this case
            getChildren();
            return children.length;
        }
    }

    @Override    
    public XAPIDebugProperty[] getChildren(){
        
        // The null check makes the child list get built at most once. When hasChildren is false
        // the field stays null and null is returned, which getChildrenSubset allows for.
        if (hasChildren() && children == null) {            
            
            List<XAPIDebugProperty> childList = new ArrayList<XAPIDebugProperty>();
            if (isPHPProperty) {
                getPHPChildren(childList);
            } else {
                getJavaObjectChildren(childList, property);
            }
                        
            // Freezes the collected list into the cached array that getNumChildren and
            // getChildrenSubset read.
            children = childList.toArray(new XAPIDebugProperty[0]);
        }
        
        return children;
        
    }

    /**
     * Java bridge objects are inspected as the Java object they wrap, not through PHP property
     * tables.
     */
    private void getPHPChildren(List<XAPIDebugProperty> childList) {
        PHPValue phpProp = (PHPValue)property;

        if(phpProp.getType() == Types.PHPTYPE_ARRAY){
            getPHPArrayChildren(childList, phpProp);
        }
        else if (phpProp.getType() == Types.PHPTYPE_OBJECT){
            if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                Object unknown = phpProp.castToObject().getNativeObject();
                getJavaObjectChildren(childList, unknown);
            } else {        
                getPHPObjectChildren(childList, phpProp);
            }
        } 
    }

    /**
     * Integer keys become their decimal text, so key 3 gives a child named "3" whose long name is,
     * for example, $arr[3]. String keys are used as they are. Array children are created
     * non-static with no visibility.
     */
    private void getPHPArrayChildren(List<XAPIDebugProperty> childList, PHPValue phpProp) {
            
        RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
        ArrayIterator it = ArrayFacade.iterator(null, phpProp);
        while(it.hasCurrent()){
            
            ByteString key;
            if (it.isIntegerKey()) {
                key = ByteString.createRuntimeEncoded(runtime, Long.toString(it.getIntegerKey()));
            } else {
                key = it.getStringKey();
            }
            PHPValue value = it.getValue();
            XAPIDebugProperty z = createDebugProperty(key.getJavaString(),this,value, false);
            childList.add(z);
            // The loop only moves forward through this call; without it the loop would never end.
            it.next();
        }
    }
    
    /**
     * Each property node supplies its plain name, its static flag and a visibility mapped to the
     * debugger's values. An XAPIException ends the walk early, and the children already added are
     * kept.
     */
    private void getPHPObjectChildren(List<XAPIDebugProperty> childList, PHPValue phpProp) {
        try {
            ArrayIterator propIterator = ObjectFacade.getProperties(phpProp).iterator();
            while(propIterator.hasCurrent()){
                ArrayNode prop = propIterator.getCurrentNode();
                ByteString key = prop.getPlainName();
                PHPValue value = prop.getValue();                
                boolean isStatic = prop.isStatic();
                XAPIDebugVisibility vis = convertPHPVisibility(prop.getVisibility());
                XAPIDebugProperty z = createDebugProperty(key.getJavaString(),this,value, false, isStatic, vis);
                
                childList.add(z);
                propIterator.next();
            }
        } catch (XAPIException e) {
            // Properties could not be read; keep the children found so far
        }

    }

    /**
     * Java arrays yield one child per element, named "0", "1" and so on, with Array.get boxing
     * primitive elements. Other objects yield their non-static fields, gathered from the runtime
     * class and then each superclass up the chain.
     */
    private void getJavaObjectChildren(List<XAPIDebugProperty> childList, Object unknown) {
        
        // First check if it is an array
        // "Array.getLength" will throw an IllegalArgumentException exception if "unknown" is not an array.
        try{
            // Throws IllegalArgumentException for non-arrays, which is how the array case is told
            // apart from the field case.
            int len = Array.getLength(unknown);
            for (int i = 0; i < len; i ++) {
                XAPIDebugProperty z = createDebugProperty(Integer.toString(i),this, Array.get(unknown, i), false);
                childList.add(z);
            } 
            return;
        }catch(IllegalArgumentException iae){
            // This means it is not an array.
        }
        
        // Obtain fields and super classes
        Class currentClz;
        Class theClz = unknown.getClass();

        currentClz = theClz;
        while (currentClz != null) {
            Field[] declaredFields = currentClz.getDeclaredFields();
            
            for (int i = 0; i < declaredFields.length; i++) {
                Field field = declaredFields[i];
                
                try {
                    int modifiers = field.getModifiers();
                    if ((modifiers & Modifier.STATIC) == 0){
                        // Needed to read private and protected fields; if it or the read throws,
                        // the catch below skips only that field.
                        field.setAccessible(true);
                        final Object val = field.get(unknown);
                        
                        XAPIDebugProperty z = createDebugProperty(field.getName(),this, val, false, Modifier.isStatic(modifiers), convertJavaVisibility(modifiers)); 
                        childList.add(z);
                    }
                } catch (Exception e) { }
            }
            // Ends after java.lang.Object, whose superclass is null.
            currentClz = currentClz.getSuperclass();
        }
    
    }
    
    /**
     * Builds or reuses the cached children, then copies a slice of them. With 10 children, start 8
     * and count 5, childCount is cut to 2 and children 8 and 9 are returned. With no children, or
     * a start outside 0 to length-1, the result is an empty array.
     */
    @Override    
    public XAPIDebugProperty[] getChildrenSubset(int start, int count){
        getChildren();
        if(children == null || children.length <= 0 || start >= children.length || start < 0){
            return new XAPIDebugProperty[0];
        }
        else{
        	int childCount = count;
        	if (start + count > children.length) {
        		childCount = children.length - start;
        	}
            XAPIDebugProperty[] subset = new XAPIDebugProperty[childCount];
            System.arraycopy(children, start, subset, 0, childCount);
            return subset;
        }
    }

    /**
     * Maps the runtime's PHP visibility to the debugger's values; any other value maps to null.
     */
    private XAPIDebugVisibility convertPHPVisibility(Visibility p8vis) {
        switch (p8vis){
        case PRIVATE: 
            return XAPIDebugVisibility.private_;
        case PROTECTED:
            return XAPIDebugVisibility.protected_;
        case PUBLIC: 
            return XAPIDebugVisibility.public_;
        default:
            return null;
        }
    }
    
    /**
     * Tests the Java modifier bits in the order public, private, protected; package-private fields
     * have none of these and map to null.
     */
    private XAPIDebugVisibility convertJavaVisibility(int modifier) {
        if ((modifier & Modifier.PUBLIC) != 0){
            return XAPIDebugVisibility.public_;
        } else if ((modifier & Modifier.PRIVATE) != 0){
            return XAPIDebugVisibility.private_;
        } else if ((modifier & Modifier.PROTECTED) != 0){
            return XAPIDebugVisibility.protected_;
        } else 
            return null;        
    }

    /**
     * Bridge objects report the Java class of their native object, PHP objects report their class
     * name in its original case, and other PHP values give null. Plain Java values report their
     * runtime class name.
     */
    @Override
    public String getClassName(){
        
        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            
            if (phpProp.getType() == Types.PHPTYPE_OBJECT) {
                if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                    Object nativeObj = phpProp.castToObject().getNativeObject();
                    return nativeObj.getClass().getName();
                } else {
                    PHPClass cls = ObjectFacade.getPHPClass(phpProp);
                    if (cls != null) return cls.getName().mixedCase();
                }
            }
            
            return null;
        } else {
            if (property == null) return null;
            
            return property.getClass().getName();
        }
    }
    
    /**
     * Built once and cached. An owner of type "array" gives brackets: owner $arr and name key give
     * $arr[key]. Other owners give $obj->x, or $obj::$x when static. Without an owner the name
     * gets a leading "$" unless it already has one. Java arrays also report type "array", so their
     * elements use brackets too.
     */
    @Override
    public String getLongName(){
        
        if (longName == null) {
        
            if (ownerProperty != null) {
                // This means it refers to an entry in a collection
                // unless it is a static property, where it is $Class::$name
                if(ownerProperty.getTypeString().equals("array")){
                    longName = ownerProperty.getLongName()+"["+name+"]";
                }
                else{
                	if(isStatic){ // Display PHP static property accessors
                		longName = ownerProperty.getLongName()+"::$"+name;
                	} else {
                        longName = ownerProperty.getLongName()+"->"+name;
                	}
                }
            } else if (name.startsWith("$")) {
                // This is probably a top-level property
                longName = name;
            } else {
                longName = "$" + name;
            }
        }
        
        return longName;
    }
    
    @Override
    public String getShortName(){

        // Top-level names are cut after the last '>' or ':' that is not the final character. Thus
        // "$obj->x" gives "x" and "Cls::$y" gives "$y", while a name ending in ':' is kept whole
        // rather than cut to an empty string.
        if (shortName == null) {

            if (ownerProperty == null) {
                int startFrom = 0;
                int lookfrom = name.length() - 1;
                for (int i = lookfrom; i >= 0; i--) {
                    char chr = name.charAt(i);
                    // If we see a colon, stop processing when we get to the first character
                    // of the class name
                    if ((chr == '>' || chr == ':') && i < lookfrom) {
                        startFrom = i+1;
                        break;
                    }
                }
                shortName = name.substring(startFrom);
            } else {
                // This means it refers to an entry in a collection
                shortName = name;
            }
        }
        
        return shortName;
    }
        
    /**
     * The binary test comes before the others, so PHP strings and Java String, byte[], char[],
     * Byte and Character values all report "string". Without it, byte[] would report "array"
     * through getJavaDebugType.
     */
    @Override
    public String getTypeString(){
        
        if (property == null) return "uninitialized";
        
        if (isBinaryValue())
            return "string";
        
        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            
            switch (phpProp.getType()) {
                case PHPTYPE_BOOLEAN:
                    return "bool";
                case PHPTYPE_INT:
                    return "int";
                case PHPTYPE_DOUBLE:
                    return "float";
                case PHPTYPE_NULL:
                    return "null";
                case PHPTYPE_ARRAY:
                    return "array";
                case PHPTYPE_OBJECT:
                {
                    if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                        Object obj = phpProp.castToObject().getNativeObject();
                        return getJavaDebugType(obj);
                    }
                    return "object";
                }
                case PHPTYPE_RESOURCE:
                    return "resource";
                case PHPTYPE_STRING:
                    return "string";
                default:
                    return "null";
    
            }
        } else 
            return getJavaDebugType(property);
    }

    /**
     * Integer, Short and Long map to "int"; Float and Double map to "float"; Boolean maps to
     * "bool"; Java arrays map to "array". Everything else, including Byte and Character when they
     * reach here, maps to "object".
     */
    private String getJavaDebugType(Object javaObject) {
        Class theClz = javaObject.getClass();
        
        if(Integer.class == theClz || Short.class == theClz || Long.class == theClz){
            return "int";
        }
        else if(Float.class == theClz || Double.class == theClz){
            return "float";
        }
        else if(Boolean.class == theClz){
            return "bool";
        }
        else if (theClz.isArray()) {
            return "array";
        } else
            return "object";
    }
    
    /**
     * The result is cached in isBinary. False is stored before the null check, so a null property
     * is cached as non-binary too.
     */
    @Override
    public boolean isBinaryValue () {
        if (isBinary == null) {
            
            isBinary = Boolean.FALSE;
            if (property == null)
                return isBinary;
           
            if (isPHPProperty) {
                PHPValue phpProp = (PHPValue)property;
            
                if (phpProp.getType() == Types.PHPTYPE_STRING)
                    isBinary = Boolean.TRUE;
                else if (phpProp.getType() == Types.PHPTYPE_OBJECT &&
                         P8DebugProvider.isJavaBridgeObject(phpProp)) {
                    Object obj = phpProp.castToObject().getNativeObject();
                    Class objClz = obj.getClass();
                    if (objClz == String.class ||
                        objClz == Byte.class ||
                        objClz == byte[].class ||
                        objClz == char[].class ||
                        objClz == Character.class)
                        isBinary = Boolean.TRUE;
                }
            } else {
                // We need to look at the Java Type
                Class propClz = property.getClass();
                if (propClz == String.class ||
                    propClz == Byte.class ||
                    propClz == byte[].class ||
                    propClz == char[].class ||
                    propClz == Character.class)
                    isBinary = Boolean.TRUE;
            }            
        }
        return isBinary;
    }
    
    /**
     * PHP strings return their own bytes. Java bridge objects are converted like plain Java
     * values. Any other PHP type, including non-bridge objects, which break out of the switch,
     * ends with an empty array.
     */
    @Override
    public byte[] getValueAsBinary (String responseEncoding) {
        
        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            switch (phpProp.getType()) {
                case PHPTYPE_OBJECT: {
                    if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                        Object obj = phpProp.castToObject().getNativeObject();
                        return convertToBinary(obj, responseEncoding);
                    }
                }
                break;
                case PHPTYPE_STRING:
                    return phpProp.getByteArray();
                default:
                  break;
            }
            assert false;
            return new byte[0];
            
        } else {
            return convertToBinary(property, responseEncoding);
        }
    }

    /**
     * String, char[] and Character are encoded with responseEncoding when it is non-empty and
     * supported, otherwise with the platform default charset. For example, the string "é" under
     * "UTF-8" gives two bytes. A byte[] is returned as the same array, a Byte becomes a one-byte
     * array, and other classes give an empty array.
     */
    private byte[] convertToBinary(Object obj, String responseEncoding) {
        Class objClz = obj.getClass();
        if (objClz == String.class || 
            objClz == char[].class ||
            objClz == Character.class) {
            String strVal = null;
            if (objClz == String.class)
                strVal = (String)obj;
            else if (objClz == char[].class) {
                char[] charArray = (char[])obj;
                strVal = new String(charArray);
            } else {
                strVal = new String(new char[] {((Character) obj).charValue()});
            }
            
            // An unsupported encoding name is not an error here: control falls through to the
            // default charset.
            if (responseEncoding != null && responseEncoding.length() > 0) {
                try {
                    return strVal.getBytes(responseEncoding);
                } catch (UnsupportedEncodingException e) {
                    // ignore & use default
                }
            }
            return strVal.getBytes();
        } else if (objClz == Byte.class) {
            if (objClz.isArray()) {
                Byte[] objArray = (Byte[])obj;
                byte[] bytes = new byte[objArray.length];
                for (int i = 0; i < bytes.length; i++)
                    bytes[i] = (byte) objArray[i];
                
                return bytes;
            } else {
                return new byte [] {((Byte)obj).byteValue()};
            }
        } else if (objClz == byte[].class) {
            // prim byte[] to return
            return (byte[])obj;
        } else if (objClz == Character.class) {
            // todo- what to return here
        }
        // return just an empty byte array for now
        return new byte[0];
    }
    
    /**
     * Booleans print as "1" or "0" for both PHP and Java values. Resources print as "resource(id)
     * of type (name)". Other PHP scalars use getJavaString. PHP arrays and objects that are not
     * Java primitives give null, and non-primitive plain Java values give an empty string.
     */
    @Override
    public String getValueAsString(){

        if (property == null) return "null";
        
        if (isPHPProperty) {
            PHPValue phpProp = (PHPValue)property;
            
            switch (phpProp.getType()) {
                case PHPTYPE_BOOLEAN:
                {
                    if (phpProp.getBoolean())
                        return "1";
                    else
                        return "0";
                }
                case PHPTYPE_ARRAY:
                    return null; // FIXME: What should be returned here -- to do with how the returned contents look?
                case PHPTYPE_OBJECT:
                {
                    if (P8DebugProvider.isJavaBridgeObject(phpProp)) {
                        Object obj = phpProp.castToObject().getNativeObject();
                        if (P8DebugProvider.isJavaPrimitive(obj)) {
                            if (obj instanceof Boolean)
                                if (((Boolean)obj).booleanValue())
                                    return "1";
                                else
                                    return "0";
                        
                            else return obj.toString();
                        }
                    }
                    return null; // What values can an PHP object return?
                }
                case PHPTYPE_RESOURCE: {
                    // Relies on values typed PHPTYPE_RESOURCE being PHPResource instances; the id
                    // and type name come from the wrapped Resource.
                    PHPResource phpRes = (PHPResource)phpProp;
                    Resource resource = phpRes.getResource();
                    long id = resource.getInstanceId();
                    String resName = resource.getResourceType().getName();
                    return "resource(" + id + ") of type (" + resName + ")";
                }
                default:
                    return phpProp.getJavaString();
            }
        } else {
            if (P8DebugProvider.isJavaPrimitive(property)) {
                if (property instanceof Boolean) {
                    if (((Boolean)property).booleanValue())
                        return "1";
                    else
                        return "0";
                }
                
                return  property.toString();
            }
            // Other Java values probably should never get here.
            return "";
        }
    
    }
    
    @Override
    public boolean isConstant() {
        return constant;
    }

    @Override
    public XAPIDebugVisibility getVisibility() {
        return visibility;
    }

    @Override
    public boolean isStatic() {
        return isStatic;
    }
    
    // Factory method to create properties based on their input types
    public static XAPIDebugProperty createDebugProperty(String theName, XAPIDebugProperty owner, Object theValue, boolean isConstant) {
    	// Shorthand for array entries and top-level values: non-static and with no visibility.
    	return createDebugProperty(theName, owner, theValue, isConstant, false, null);
    }
    
    /**
     * Builds the node first, since the callbacks below receive it. A PHP object whose handlers are
     * XAPIObjectEventHandler with callbacks implementing XAPIObjectDebugCallbacks is represented
     * by whatever onGetDebugInfo returns. Any other value gets the plain node.
     */
    public static XAPIDebugProperty createDebugProperty(String theName, XAPIDebugProperty owner, Object theValue, boolean isConstant, 
                                                        boolean instatic, XAPIDebugVisibility invis) {
    	P8DebugProperty internalProperty = new P8DebugProperty(theName,owner,theValue, isConstant, instatic, invis);
    	
        // Objects whose handlers provide debug callbacks supply their own debug property
    	if (internalProperty.isPHPProperty) {
    	    PHPValue phpProp = (PHPValue)internalProperty.property;
    	    if (phpProp.getType() == Types.PHPTYPE_OBJECT) {
    	        ObjectHandlers o = phpProp.castToObject().getObjectHandlers();
    	        if (o instanceof XAPIObjectEventHandler) {
    	            XAPIObjectCallbacks cb = ((XAPIObjectEventHandler)o).getObjectCallbacks();
    	            if (cb instanceof XAPIObjectDebugCallbacks) {
    	                // The runtime object is wrapped as an XAPIObject because the callback
    	                // interface takes XAPI types. The prepared node is passed along, so the
    	                // callback can return it or build on it.
    	                XAPIObject objectInstance = XAPIObjectFactory.createObject(ThreadLocalRuntime.getRuntimeInterpreter(), phpProp.castToObject());
    	                return ((XAPIObjectDebugCallbacks)cb).onGetDebugInfo(objectInstance, internalProperty);
    	            }
    	        }
    	    }
    	}
    	
    	return internalProperty;
    }

}
