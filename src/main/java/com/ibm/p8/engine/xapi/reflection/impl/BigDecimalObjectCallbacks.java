/*
 * Exposes java.math.BigDecimal to the PHP runtime as a class named BigDecimal, backed by proxy
 * objects that wrap BigDecimal instances. createBigDecimalClass describes the class with one
 * constructor and a __toString method, then registers it with this callbacks object and default
 * proxy class callbacks. It then installs a GenericProxyFactory for BigDecimal, which needs the
 * XAPIClass that registration returns, so the two steps must run in that order. Every instance
 * callback except onCast goes to default proxy object callbacks made for BigDecimal; onCast does
 * its own conversion of the wrapped value.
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

import java.math.BigDecimal;

public class BigDecimalObjectCallbacks extends XAPIObjectCallbacks2BaseImpl {
    private RuntimeServices runtimeServices = null;
    private XAPIObjectCallbacks2 defaultCallbacks = null;
    public static final String TOSTRING_METHOD ="__toString";
    
    @SuppressWarnings("deprecation")
    public static XAPIClass createBigDecimalClass(RuntimeServices runtimeServices){
        
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();
        
        /* The simple name of the class */
        String className = BigDecimal.class.getSimpleName();
        /* The class information */
        ClassInformation classInformation = objectClassService.createClassInformation();
        // The class has no parent and is public, concrete and not final, so scripts can
        // instantiate and extend it.
        classInformation.setName(className);
        classInformation.setSuperClass(null);
		classInformation.setFinal(false);
		classInformation.setStatic(false);
		classInformation.setVisibility(XAPIVisibility.Public);
		classInformation.setMemberType(XAPIMemberType.Concrete);

		 /* Information for the class constructor */
		MethodInformation constructorInformation = classInformation.createMethodInformation();
		// The constructor takes the class's own name, and its information is attached as the
		// single constructor.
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
	    Class<?> importClass = BigDecimal.class;
	    // __toString is the only method declared; other method calls on an instance arrive as
	    // undefined-method events and go to the default callbacks.
	    classInformation.setMethods(new MethodInformation[] { toStringInformation });
		
		/* Register the object callbacks and force a proxy for the class */
        XAPIObjectCallbackType[] callbackTypes = { XAPIObjectCallbackType.UndefinedMethodInvoked,
                XAPIObjectCallbackType.IsFieldSet,
                XAPIObjectCallbackType.GetField,
                XAPIObjectCallbackType.CastToType,
                XAPIObjectCallbackType.SetField,
                XAPIObjectCallbackType.UndefinedConstructorInvoked };
            
        XAPIObjectCallbacks ObjectCallbacks = new BigDecimalObjectCallbacks(runtimeServices);
        // Static field access and undefined static calls, listed in staticCallbackTypes, are
        // served by default proxy callbacks for BigDecimal instead of by this class.
        XAPIClassCallbacks3 classCallbacks = (XAPIClassCallbacks3)objectClassService.createDefaultProxyClassCallbacks(importClass);
        XAPIClassCallbackType[] staticCallbackTypes = { XAPIClassCallbackType.GetStaticField,
                XAPIClassCallbackType.IsStaticFieldSet,
                XAPIClassCallbackType.SetStaticField,
                XAPIClassCallbackType.UndefinedStaticMethodInvoked }; 	
        // Only the object events listed in callbackTypes are routed to the ObjectCallbacks
        // instance created above.
        XAPIClass runtimeClass = extensionManager.registerClass(classInformation, classCallbacks, ObjectCallbacks, callbackTypes, staticCallbackTypes);
        // Uses the runtimeClass just registered, so the runtime can build proxies of this class
        // for BigDecimal objects.
        objectClassService.registerProxyObjectFactory(importClass,new GenericProxyFactory(runtimeServices, runtimeClass), true);
        return runtimeClass;
    }
    
    @SuppressWarnings("deprecation")
    public BigDecimalObjectCallbacks(RuntimeServices runtimeServices){
        this.runtimeServices = runtimeServices;
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        // The default BigDecimal proxy callbacks are created once per instance and receive every
        // call below except onCast.
        defaultCallbacks = objectClassService.createDefaultProxyObjectCallbacks(BigDecimal.class);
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
        return defaultCallbacks.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
    }

    @Override
    public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue) {
       defaultCallbacks.onSetField(objectInstance, fieldName, fieldValue);
        
    }

    /**
     * A null native object, or a target type other than Double, Integer, String or Boolean,
     * returns null. Integer uses intValue(), which drops any fraction: 2.9 becomes 2. Boolean is
     * true exactly when the decimal value is nonzero.
     */
    @Override
    public Object onCast(XAPIObject objectInstance, XAPIValueType requiredType) {
        BigDecimal bigDec = (BigDecimal) objectInstance.getNativeObject();
        if(bigDec != null){
            if (requiredType == XAPIValueType.Double) {
                return bigDec.doubleValue();
            }else if (requiredType == XAPIValueType.Integer) {
                return bigDec.intValue();
            }else if (requiredType == XAPIValueType.String) {
                return bigDec.toString();
            }else if (requiredType == XAPIValueType.Boolean) {
                return bigDec.signum() != 0;
            }
        }
        return null;
    }
}
