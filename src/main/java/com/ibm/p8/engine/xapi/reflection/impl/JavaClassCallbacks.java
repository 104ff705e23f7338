/*
 * Exposes one Java class's static fields and static methods to the runtime through reflection, and
 * hands out iterators over the Java objects that instances wrap. Each field callback looks the
 * name up with JavaObjectUtils.findMatchingField and treats a non-static match as missing. Static
 * calls go through invokeStaticMethod. It resolves a Method once per cache key into methodCache,
 * then converts each runtime argument to the declared parameter type before invoking. Each catch
 * block hands the exception to JavaExceptionUtility.throwException. That method rethrows a wrapped
 * PHP exception or builds a JavaException object whose cause is the Java exception.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks3BaseImpl;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Class callbacks exposing the static members of a Java class through reflection
 */
public class JavaClassCallbacks extends XAPIClassCallbacks3BaseImpl {

  private RuntimeServices runtimeServices = null;
  private Class<?> nativeClass = null;

  private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

  /**
   * Resolved methods keyed by ReflectionCache.createCacheKey. Entries are never removed, so a
   * method found once is reused for the life of this callbacks object.
   */
  private Map<String, ReflectionCache> methodCache = new HashMap<String, ReflectionCache>();

  /**
   * Creates a new JavaClassCallbacks
   * 
   * @param runtimeServices
   * @param nativeClass
   */
  public JavaClassCallbacks(RuntimeServices runtimeServices, Class<?> nativeClass) {
    this.nativeClass = nativeClass;
    this.runtimeServices = runtimeServices;
  }

  @Override
  public  XAPIIterator  onIteratorRequested(XAPIObject objectInstance)  {
    Object nativeObject = objectInstance.getNativeObject();
    // Use the correct Iterator for the associated object.
    // If the object isn't iterable, an iterator is still
    // returned that yields no values.
    if (Iterable.class.isInstance(nativeObject)) {
      return  new JavaIterableIterator((Iterable) nativeObject);
    } else if (Collection.class.isInstance(nativeObject)) {
      return  new JavaCollectionIterator((Collection) nativeObject);
    }
    return  new  JavaCollectionIterator(null);
  }

  @Override
  public  boolean  providesIterator(XAPIClass runtimeClass) {
    // With no native class this answers true and leaves the choice to onIteratorRequested, which
    // decides from the wrapped object's runtime type. For example, an ArrayList class gives true
    // and a String class gives false.
    return (nativeClass != null)
        ? (Collection.class.isAssignableFrom(nativeClass) ||
            Iterable.class.isAssignableFrom(nativeClass))
        : true;
  }

  @Override
  public Object onGetStaticField(XAPIClass runtimeClass, String fieldName, boolean requireWritable) {
    try {
      Field targetField = JavaObjectUtils.findMatchingField(nativeClass, fieldName);
      // The static bit is tested directly, so a public instance field gets the same warning and
      // NoSuitableField exception as a name that does not exist.
      if (targetField == null || (targetField.getModifiers() & Modifier.STATIC) == 0) {
        runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoSuitableField", //$NON-NLS-1$
            new Object[] {fieldName});
        throw new XAPIException(XAPIExceptionCode.NoSuitableField, fieldName);
      }
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] loggerParameters = new Object[] {fieldName};
        LOGGER.log(SAPILevel.DEBUG, "4177", loggerParameters); //$NON-NLS-1$
      }

      // A null receiver is valid here because the check above guarantees the field is static.
      Object fieldValue = targetField.get(null);

      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] loggerParameters = new Object[] {fieldName};
        LOGGER.log(SAPILevel.DEBUG, "4178", loggerParameters); //$NON-NLS-1$
      }
      return fieldValue;
    } catch (Exception e) {
      // The XAPIException thrown above for a missing field is also caught here. When it is the
      // cause throwException uses, its exception code is added to the message.
      JavaExceptionUtility.throwException(e);
      if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
        Object[] loggerParameters = new Object[] {fieldName};
        LOGGER.log(SAPILevel.SEVERE, "4063", //$NON-NLS-1$
            loggerParameters);
      }
    }
    throw new XAPIException(XAPIExceptionCode.Error, "Unreachable code setting field!"); //$NON-NLS-1$
  }

  @Override
  public boolean onIsStaticFieldSet(XAPIClass runtimeClass, String fieldName) {
    try {
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] loggerParameters = new Object[] {fieldName};
        LOGGER.log(SAPILevel.DEBUG, "4174", //$NON-NLS-1$
            loggerParameters);
      }
      Field f = JavaObjectUtils.findMatchingField(nativeClass, fieldName);
      // "Set" means only that a static field of that name exists. A static field holding null
      // still reports true.
      if (f == null || (f.getModifiers() & Modifier.STATIC) == 0) return false;
      return true;
    } catch (Exception e) {
      JavaExceptionUtility.throwException(e);
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] loggerParameters = new Object[] {fieldName};
        LOGGER.log(SAPILevel.DEBUG, "4173", //$NON-NLS-1$
            loggerParameters);
      }
    }
    throw new XAPIException(XAPIExceptionCode.Error, "Unreachable code looking up static field!"); //$NON-NLS-1$
  }

  @Override
  public void onSetStaticField(XAPIClass runtimeClass, String fieldName, XAPIValue fieldValue) {
    VariableService variableService = runtimeServices.getVariableService();
    try {
      Field targetField = JavaObjectUtils.findMatchingField(nativeClass, fieldName);
      if (targetField == null || (targetField.getModifiers() & Modifier.STATIC) == 0) {
        runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoSuitableField", //$NON-NLS-1$
            new Object[] {fieldName});
        throw new XAPIException(XAPIExceptionCode.NoSuitableField, fieldName);
      }
      Class<?> argumentType = targetField.getType();
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] loggerParameters = new Object[] {fieldName};
        LOGGER.log(SAPILevel.DEBUG, "4167", loggerParameters); //$NON-NLS-1$
      }

      // The runtime value is converted to the field's declared type. A field of type Object gives
      // no target type, so that value is then passed through the variable service's unwrapValue
      // before being stored.
      Object setFieldValue = fieldValue.get(argumentType);
      if (argumentType == Object.class) {
        setFieldValue = variableService.unwrapValue(setFieldValue, true);
      }
      targetField.set(null, setFieldValue);

      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] loggerParameters = new Object[] {fieldName};
        LOGGER.log(SAPILevel.DEBUG, "4168", loggerParameters); //$NON-NLS-1$
      }
    } catch (Exception e) {
      JavaExceptionUtility.throwException(e);
    }
  }

  private ReflectionCache getReflectionCache(Class<?> classToSearch, String methodName,
      RuntimeContext runtimeContext, int signatureOffset, Class<?>[] signature) {
    // A cache hit skips findBestMatchingMethod entirely, so the overload chosen first for a key is
    // reused on later calls with that key.
    String key =
        ReflectionCache.createCacheKey(classToSearch, methodName, runtimeContext, signatureOffset,
            signature);
    ReflectionCache fromCache;
    fromCache = methodCache.get(key);
    if (fromCache != null) {
      return fromCache;
    }

    Method targetMethod =
        JavaObjectUtils.findBestMatchingMethod(classToSearch, methodName, runtimeContext,
            signatureOffset);
    // Failed lookups are not cached. Every call with no match raises the warning and throws again.
    if (targetMethod == null) {
      // Cannot find a suitable method.
      runtimeServices.raiseError(XAPIErrorType.Warning, null,
          "Java.NoSuitableStaticMethodToInvoke", new Object[] {methodName}); //$NON-NLS-1$
      throw new XAPIException(XAPIExceptionCode.NoSuitableMethodToInvoke, methodName);
    }
    // The ReflectionCache is stored before the assert, so a successful lookup is cached even when
    // assertions are enabled and fail.
    fromCache = new ReflectionCache(targetMethod);
    methodCache.put(key, fromCache);

    assert fromCache.getParameterTypes() != null;

    return fromCache;
  }

  /**
   * @param runtimeClass
   * @param methodName
   * @param runtimeContext
   */
  public void invokeStaticMethod(XAPIClass runtimeClass, String methodName, RuntimeContext runtimeContext) {
    // A non-null signature occupies runtime argument 0, so the offset becomes 1 and reading starts
    // after it.
    Class<?>[] signature = JavaReflectionUtils.getSignature(runtimeContext, false);

    int signatureOffset = 0;
    if (signature != null) {
      signatureOffset++;
    }

    Class<?>[] parameterTypes = null;
    try {
      ReflectionCache reflectionCache =
          getReflectionCache(nativeClass, methodName, runtimeContext, signatureOffset, signature);
      parameterTypes = reflectionCache.getParameterTypes();
      int numberOfParameters = parameterTypes.length;
      Method targetMethod = reflectionCache.getMethod();

      // Collect the arguments
      Object[] arguments = new Object[numberOfParameters];
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] loggerParameters = new Object[] {methodName, parameterTypes.length};
        LOGGER.log(SAPILevel.DEBUG,
            "4181", loggerParameters); //$NON-NLS-1$
      }
      // n indexes Java parameters and i indexes runtime arguments. For example, with a signature
      // and a two-parameter method, runtime arguments 1 and 2 fill arguments[0] and arguments[1].
      for (int n = 0, i = signatureOffset; n < numberOfParameters; i++, n++) {
        Class parameterType = parameterTypes[n];
        arguments[n] = runtimeContext.getArgument(i, parameterType);
        // Parameters typed Object are unwrapped the same way as Object fields, because no narrower
        // target type guides the conversion.
        if (parameterType == Object.class) {
          arguments[n] = runtimeContext.unwrapValue(arguments[n], true);
        }
      }

      // Invoke the method
      Object returnValue = targetMethod.invoke(null, arguments);
      // Reflection wraps an exception thrown by the target method in InvocationTargetException.
      // Its cause is the method's own exception, and throwException reports that cause.
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] loggerParameters = new Object[] {methodName};
        LOGGER.log(SAPILevel.DEBUG, "4182", loggerParameters); //$NON-NLS-1$
      }

      // Set the return value
      runtimeContext.setReturnValue(returnValue);
    } catch (Exception e) {
      // Lookup failures from getReflectionCache also arrive here after their warning has already
      // been raised.
      JavaExceptionUtility.throwException(e);
    }
  }

  @Override
  public void onInvokeStaticMethod(XAPIClass runtimeClass, String methodName,
      RuntimeContext runtimeContext) {
    // Declared static calls go through the shared lookup-and-invoke path.
    invokeStaticMethod(runtimeClass, methodName, runtimeContext);
  }

  @Override
  public void onInvokeUndefinedStaticMethod(XAPIClass runtimeClass, String methodName,
      RuntimeContext runtimeContext) {
    // Undefined static method names take the same path. A name with no matching Java method
    // produces the NoSuitableStaticMethodToInvoke warning.
    invokeStaticMethod(runtimeClass, methodName, runtimeContext);
  }
}
