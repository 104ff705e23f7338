/*
 * Exposes java.math.BigInteger to the PHP runtime as a class named BigInteger, backed by proxy
 * objects that wrap BigInteger instances. createBigIntegerClass describes the class with one
 * constructor and a __toString method, then registers it with this callbacks object and default
 * proxy class callbacks. It then installs a GenericProxyFactory for BigInteger, which needs the
 * XAPIClass that registration returns, so registration has to come first. Every instance callback
 * except onCast goes to default proxy object callbacks made for BigInteger; onCast converts the
 * wrapped value itself.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks3;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.math.BigInteger;

public class BigIntegerObjectCallbacks extends XAPIObjectCallbacks2BaseImpl {
    private RuntimeServices runtimeServices = null;
    private XAPIObjectCallbacks2 defaultCallbacks = null;
    public static final String TOSTRING_METHOD ="__toString";
    
    @SuppressWarnings("deprecation")
    public static XAPIClass createBigIntegerClass(RuntimeServices runtimeServices){
        
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();
        
        /* The simple name of the class */
        String className = BigInteger.class.getSimpleName();
        /* The class information */
        ClassInformation classInformation = objectClassService.createClassInformation();
        // The class has no parent and is public, concrete and not final.
        classInformation.setName(className);
        classInformation.setSuperClass(null);
		classInformation.setFinal(false);
		classInformation.setStatic(false);
		classInformation.setVisibility(XAPIVisibility.Public);
		classInformation.setMemberType(XAPIMemberType.Concrete);

		 /* Information for the class constructor */
		MethodInformation constructorInformation = classInformation.createMethodInformation();
		// The constructor takes the class's own name and is the only constructor registered.
		constructorInformation.setName(className);
		constructorInformation.setFinal(false);
		constructorInformation.setStatic(false);
		constructorInformation.setVisibility(XAPIVisibility.Public);
		constructorInformation.setMemberType(XAPIMemberType.Concrete);
		classInformation.setConstructors(new MethodInformation[] {constructorInformation});
		
		MethodInformation toStringInformation = classInformation.createMethodInformation();
	    toStringInformation.setName(TOSTRING_METHOD);
	    toStringInformation.setFinal(false);
	    toStringInformation.setStatic(false);
	    toStringInformation.setVisibility(XAPIVisibility.Public);
	    toStringInformation.setMemberType(XAPIMemberType.Concrete);
	    Class<?> importClass = BigInteger.class;
	    // __toString is the only declared method; other method calls on an instance reach the
	    // default callbacks as undefined-method events.
	    classInformation.setMethods(new MethodInformation[] { toStringInformation });
		
		/* Register the object callbacks and force a proxy for the class */
        XAPIObjectCallbackType[] callbackTypes = { XAPIObjectCallbackType.UndefinedMethodInvoked,
                XAPIObjectCallbackType.IsFieldSet,
                XAPIObjectCallbackType.GetField,
                XAPIObjectCallbackType.CastToType,
                XAPIObjectCallbackType.SetField,
                XAPIObjectCallbackType.UndefinedConstructorInvoked };
            
        XAPIObjectCallbacks ObjectCallbacks = new BigIntegerObjectCallbacks(runtimeServices);
        // Static field access and undefined static calls, listed in staticCallbackTypes, are
        // served by default proxy callbacks for BigInteger.
        XAPIClassCallbacks3 classCallbacks = (XAPIClassCallbacks3)objectClassService.createDefaultProxyClassCallbacks(importClass);
        XAPIClassCallbackType[] staticCallbackTypes = { XAPIClassCallbackType.GetStaticField,
                XAPIClassCallbackType.IsStaticFieldSet,
                XAPIClassCallbackType.SetStaticField,
                XAPIClassCallbackType.UndefinedStaticMethodInvoked }; 	
        // Only the object events listed in callbackTypes are routed to the ObjectCallbacks
        // instance created above.
        XAPIClass runtimeClass = extensionManager.registerClass(classInformation, classCallbacks, ObjectCallbacks, callbackTypes, staticCallbackTypes);
        // Depends on runtimeClass, so it runs after registerClass, and it lets the runtime build
        // proxies of this class for BigInteger objects.
        objectClassService.registerProxyObjectFactory(importClass,new GenericProxyFactory(runtimeServices, runtimeClass), true);
        return runtimeClass;
    }
    
    @SuppressWarnings("deprecation")
    public BigIntegerObjectCallbacks(RuntimeServices runtimeServices){
        this.runtimeServices = runtimeServices;
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        // Created once per callbacks instance; each override below except onCast forwards to it.
        defaultCallbacks = objectClassService.createDefaultProxyObjectCallbacks(BigInteger.class);
    }

    @Override
    public void onInvokeMethod(XAPIObject objectInstance, String methodName,
            RuntimeContext runtimeContext) {
        defaultCallbacks.onInvokeMethod(objectInstance, methodName, runtimeContext);
    }

    @Override
    public void onInvokeUndefinedMethod(XAPIObject objectInstance, String methodName,
            RuntimeContext runtimeContext) {
        defaultCallbacks.onInvokeUndefinedMethod(objectInstance, methodName, runtimeContext);
    }

    @Override
    public void onInvokeConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
        defaultCallbacks.onInvokeConstructor(objectInstance, runtimeContext);
        
    }

    @Override
    public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
        defaultCallbacks.onInvokeUndefinedConstructor(objectInstance, runtimeContext);
        
    }

    @Override
    public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone,
            boolean requireWritable) {
        /* Return the the result of calling the default object callbacks */
        return defaultCallbacks.onGetField(objectInstance, fieldName);
    }

    @Override
    public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue) {
       defaultCallbacks.onSetField(objectInstance, fieldName, fieldValue);
        
    }

    /**
     * A null native object, or a target type other than Double, Integer, String or Boolean,
     * returns null. Integer comes from intValue(), and Boolean is true exactly when the value
     * is nonzero.
     */
    @Override
    public Object onCast(XAPIObject objectInstance, XAPIValueType requiredType) {
        BigInteger bigInteger = (BigInteger) objectInstance.getNativeObject();
        if(bigInteger != null){
            if (requiredType == XAPIValueType.Double) {
                return bigInteger.doubleValue();
            }else if (requiredType == XAPIValueType.Integer) {
                // intValue() keeps only the low 32 bits, so a value beyond the int range comes
                // back changed; for example, 2^32 + 5 becomes 5.
                return bigInteger.intValue();
            }else if (requiredType == XAPIValueType.String) {
                return bigInteger.toString();
            }else if (requiredType == XAPIValueType.Boolean) {
                return bigInteger.signum() != 0;
            }
        }
        return null;
    }
}
