/*
 * Adapts an object to XAPIIterator by invoking the object's own current, key, next, rewind and
 * valid methods through ObjectClassService, which runs all five calls through one lookup helper.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.util.HashMap;

/*
 * Default implementation for XAPIIterator
 * delegates to object's implementation of the Iterator interface
 */
public class XAPIDefaultIterator implements XAPIIterator {

   private XAPIObject objectInstance;
   private RuntimeServices runtimeServices;

   /**
    * Per-iterator cache from method name to the resolved method, so each name is looked up on the
    * class at most once while the lookup keeps succeeding.
    */
   private HashMap<String, XAPIMethod> methodcache = new HashMap<String, XAPIMethod>();

   public XAPIDefaultIterator(XAPIObject objectInstance, RuntimeServices runtimeServices) {
      this.objectInstance = objectInstance;
      this.runtimeServices = runtimeServices;
   }

   @Override
   public Object current() {
      return callObjectInstanceMethod("current");
   }

   @Override
   public Object key() {
      return callObjectInstanceMethod("key");
   }

   @Override
   public Object next() {
      return callObjectInstanceMethod("next");
   }

   @Override
   public Object rewind() {
      return callObjectInstanceMethod("rewind");
   }

   @Override
   public boolean valid() {
      // The object's valid method must return a Boolean, because the result is cast and then
      // unboxed.
      return ((Boolean) callObjectInstanceMethod("valid")).booleanValue();
   }

   private Object callObjectInstanceMethod(String method) {

      ObjectClassService objectClassService = runtimeServices.getObjectClassService();
      XAPIClass iteratorClass = objectInstance.getXAPIClass();
      // A cache hit skips the class lookup. On a miss, the first method returned by
      // getMethodsByName is cached and used.
      XAPIMethod currentmethod = methodcache.get(method);
      if (currentmethod == null) {
         XAPIMethod methods[] = iteratorClass.getMethodsByName(method);
         if (methods != null) {
            if (methods[0] != null) {
               methodcache.put(method, methods[0]);
               currentmethod = methods[0];
            }
         }
      }
      // Invokes the resolved method on the wrapped object and returns its result unchanged.
      return objectClassService.invokeMethod(currentmethod, objectInstance);
   }
}
