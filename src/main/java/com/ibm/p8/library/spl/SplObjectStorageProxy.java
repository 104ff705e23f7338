/*
 * Binds the SplObjectStorage class to a SplObjectStorageObject held as each instance's native
 * object. onObjectCreated installs that object, and every annotated method except __construct
 * fetches it through getNativeObject and forwards attach, detach, contains, count and cursor calls
 * to it. Runtime iteration goes through XAPIDefaultIterator, which calls the same current, key,
 * next, rewind and valid methods by name. serialize writes x:i:<count>; then each attached
 * object's serialized form followed by a semicolon, then m: and the serialized field values.
 * unserialize walks that same layout with a byte index, re-attaching each object and restoring
 * matching fields.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIDirectObjectCallbacks;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@XAPIClass(name = "SplObjectStorage")
@XAPIImplements({"Countable", "Iterator", "Serializable"})
public class SplObjectStorageProxy extends XAPIObjectCallbacks4BaseImpl implements XAPIObjectCallbacks4, XAPIClassCallbacks2, XAPIDirectObjectCallbacks {

   protected String className = "SplObjectStorageProxy";

   // Supplies the invocation, environment and object-class services that every method here uses;
   // it is set once, in the constructor.
   private RuntimeServices runtimeServices;

   public SplObjectStorageProxy(RuntimeServices runtimeServices) {
      this.runtimeServices = runtimeServices;
   }

   @XAPIMethod(name = "__construct")
   public void construct(RuntimeContext runtimeContext, XAPIObject instanceObject) {
   }

   @XAPIMethod(name = "attach")
   @XAPIArguments(ArgumentNames = {"object"},
   MandatoryArguments = 1,
   MaximumArguments = 1,
   StrictChecking = XAPIStrictChecking.NONE)
   public void attach(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      // Parses exactly one argument with the spec "o". A null result means parsing failed, and the
      // method returns without touching the storage.
      Object[] args = runtimeServices.getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "o", false);
      if (args == null) {
         return;
      }
      getNativeObject(instanceObject).attach((XAPIObject) args[0]);
   }

   @XAPIMethod(name = "detach")
   @XAPIArguments(ArgumentNames = {"object"},
   MandatoryArguments = 1,
   MaximumArguments = 1,
   StrictChecking = XAPIStrictChecking.NONE)
   public void detach(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      // Same parsing as attach; on failure nothing is removed.
      Object[] args = runtimeServices.getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "o", false);
      if (args == null) {
         return;
      }
      getNativeObject(instanceObject).removeFromStorage((XAPIObject) args[0]);
   }

   @XAPIMethod(name = "contains")
   @XAPIArguments(ArgumentNames = {"object"},
   MandatoryArguments = 1,
   MaximumArguments = 1,
   StrictChecking = XAPIStrictChecking.NONE)
   public void contains(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      Object[] args = runtimeServices.getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "o", false);
      if (args == null) {
         return;
      }
      // The boolean from doesStorageContain becomes the script-level return value.
      runtimeContext.setReturnValue(getNativeObject(instanceObject).doesStorageContain((XAPIObject) args[0]));
   }

   @XAPIMethod(name = "count")
   public void count(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      long returnValue = getNativeObject(instanceObject).getSizeOfStorage();
      runtimeContext.setReturnValue(returnValue);
   }

   @XAPIMethod(name = "rewind")
   public void rewind(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      // fetch() runs after the cursor has been reset, so it sees the new position; next below
      // keeps the same order.
      getNativeObject(instanceObject).rewind();
      getNativeObject(instanceObject).fetch();
   }

   @XAPIMethod(name = "valid")
   public void valid(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      runtimeContext.setReturnValue(getNativeObject(instanceObject).valid());
   }

   @XAPIMethod(name = "key")
   public void key(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      runtimeContext.setReturnValue(getNativeObject(instanceObject).key());
   }

   @XAPIMethod(name = "current")
   public void current(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      runtimeContext.setReturnValue(getNativeObject(instanceObject).current());
   }

   @XAPIMethod(name = "next")
   public void next(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      getNativeObject(instanceObject).next();
      getNativeObject(instanceObject).fetch();
   }

   @XAPIMethod(name = "unserialize")
   @XAPIArguments(ArgumentNames = {"serialized"},
   MandatoryArguments = 1,
   MaximumArguments = 1,
   StrictChecking = XAPIStrictChecking.NONE,
   DefaultPassSemantics = XAPIPassSemantics.ByValue)
   public void unserialize(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      // Byte index into the encoded input. Every check reads through hasByte, so an index past the
      // end fails the check instead of throwing.
      int pointer = 0;
      Object[] args = runtimeServices.getInvocationService().parseArguments(runtimeContext, runtimeContext.countArguments(), "s", false);
      if (args == null) {
         return;
      }
      String serializedData = ((XAPIString) args[0]).getString();
      // Empty input raises UnexpectedValueException through the backing object before any decoding
      // is tried.
      if (serializedData.length() == 0) {
         getNativeObject(instanceObject).objectStorageException(new Object[]{"Empty serialized string cannot be empty", 0}, runtimeServices, "UnexpectedValueException");
         return;
      }
      String runtimeEncoding = runtimeServices.getEnvironmentService().getRuntimeEncoding();
      byte[] serializedByteArray = null;
      // If the runtime encoding name is rejected, the array stays null and the error reports
      // offset 0 of 0 bytes.
      try {
         serializedByteArray = serializedData.getBytes(runtimeEncoding);
      } catch (Exception e) {
      }
      if (serializedByteArray == null) {
         outExcept(pointer, 0);
         return;
      }
      // The header must match what serialize writes; each mismatch reports the current index and
      // the input length.
      if (hasByte(serializedByteArray, pointer, 120)) { //--x
         pointer++;
         if (hasByte(serializedByteArray, pointer, 58)) {//x:-
         } else {
            outExcept(pointer, serializedByteArray.length);
            return;
         }
      } else {
         outExcept(pointer, serializedByteArray.length);
         return;
      }
      pointer++;
      if (hasByte(serializedByteArray, pointer, 105)) {//x:i-
         pointer++;
         if (hasByte(serializedByteArray, pointer, 58)) {//x:i:-
         } else {
            outExcept(pointer, serializedByteArray.length);
            return;
         }
      } else {
         outExcept(pointer, serializedByteArray.length);
         return;
      }
      // Steps back from the colon so that the copy passed to unserialize starts at the whole
      // i:<count>; token.
      pointer--;
      byte[] byteArrayToUnserialize = new byte[serializedByteArray.length];
      int counter = 0;
      for (int i = pointer; i < serializedByteArray.length; i++) {
         byteArrayToUnserialize[counter] = serializedByteArray[i];
         counter++;
      }
      // The runtime's unserialize parses the count; any result other than an Integer aborts.
      Object numberOfElements = runtimeServices.getInvocationService().invokeFunction(runtimeContext.createString("unserialize"), new Object[]{byteArrayToUnserialize});
      if (numberOfElements == null || !(numberOfElements instanceof Integer)) {
         outExcept(pointer, serializedByteArray.length);
         return;
      }
      Integer storageCount = (Integer) numberOfElements;
      // Moves the index onto the semicolon after the count. For input x:i:12;… the pointer is 2,
      // plus 3 plus two digits gives 7, minus 1 gives 6, which is the index of that semicolon.
      pointer = pointer + 3 + storageCount.toString().length();
      pointer--;
      // Runs storageCount times. Each pass expects the index on a semicolon, then unserializes one
      // object from the byte after it.
      for (; Integer.valueOf((storageCount)).intValue() > 0; storageCount = Integer.valueOf(storageCount.intValue() - 1)) {
         if (hasByte(serializedByteArray, pointer, 59)) {//x:i:<numberOfElements>;-
         } else {
            outExcept(pointer, serializedByteArray.length);
            return;
         }
         pointer++;
         byteArrayToUnserialize = new byte[serializedByteArray.length];
         counter = 0;
         for (int i = pointer; i < serializedByteArray.length; i++) {
            byteArrayToUnserialize[counter] = serializedByteArray[i];
            counter++;
         }
         // unserialize reads one value from the copied tail but does not say how many bytes it
         // consumed, hence the re-serialize step below.
         Object unserOb = runtimeServices.getInvocationService().invokeFunction(runtimeContext.createString("unserialize"), new Object[]{byteArrayToUnserialize});
         if (!(unserOb instanceof XAPIObject)) {
            outExcept(pointer, serializedByteArray.length);
            return;
         }
         // the length of the re-serialized object is used to skip past it
         Object reserialized = runtimeServices.getInvocationService().invokeFunction(runtimeContext.createString("serialize"), new Object[]{unserOb});
         if (!(reserialized instanceof XAPIString)) {
            outExcept(pointer, serializedByteArray.length);
            return;
         }
         XAPIString objectSerializedData = (XAPIString) reserialized;
         // Advances by the re-encoded byte length. This lands on the semicolon after the object
         // only if re-serializing reproduces the input bytes exactly.
         pointer = pointer + objectSerializedData.getString().getBytes(Charset.forName(runtimeEncoding)).length;
         // Objects are attached in the order they appear in the input.
         getNativeObject(instanceObject).attach(unserOb);
      }
      // After the last object, or right after the count when it is zero, a semicolon must come
      // before m:.
      if (hasByte(serializedByteArray, pointer, 59)) {//x:i:<numberOfElements>;-
      } else {
         outExcept(pointer, serializedByteArray.length);
         return;
      }
      pointer++;
      if (hasByte(serializedByteArray, pointer, 109)) { //x:i:<numberOfElements>;m-
         pointer++;
         if (hasByte(serializedByteArray, pointer, 58)) {//x:i:<numberOfElements>;m:-
         } else {
            outExcept(pointer, serializedByteArray.length);
            return;
         }
      } else {
         outExcept(pointer, serializedByteArray.length);
         return;
      }
      pointer++;
      // Only the instance's declared fields are restored; unserialized entries that match no field
      // are ignored.
      XAPIField[] currentFields = instanceObject.getFields();
      byteArrayToUnserialize = new byte[serializedByteArray.length];
      counter = 0;
      for (int i = pointer; i < serializedByteArray.length; i++) {
         byteArrayToUnserialize[counter] = serializedByteArray[i];
         counter++;
      }
      // The remainder must unserialize to an array, because serialize writes the field values as
      // one value.
      Object unserializedFieldsValue = runtimeServices.getInvocationService().invokeFunction(runtimeContext.createString("unserialize"), new Object[]{byteArrayToUnserialize});
      if (!(unserializedFieldsValue instanceof XAPIArray)) {
         outExcept(pointer, serializedByteArray.length);
         return;
      }
      XAPIArray unserializedFields = (XAPIArray) unserializedFieldsValue;
      Map<Object, Object> unserializedFieldsAsMap = unserializedFields.copyOut();
      Set<Map.Entry<Object, Object>> unserializedFieldsAsSet = unserializedFieldsAsMap.entrySet();
      // Each field scans the remaining entries in map order. A matched entry is removed and
      // the search moves to the next field.
      for (int i = 0; i < currentFields.length; i++) {
         XAPIField currentField = currentFields[i];
         Iterator<Map.Entry<Object, Object>> unserializedFieldsIter = unserializedFieldsAsSet.iterator();
         // The visibility enum's name is compared as the text "Protected" or "Private"; any other
         // visibility uses the whole key.
         String currentFieldVisibility = currentField.getVisibility().name();
         while (unserializedFieldsIter.hasNext()) {
            Map.Entry<Object, Object> unserializedCurrentField = unserializedFieldsIter.next();
            XAPIValue value = runtimeContext.createValue();
            String currentFieldKey = unserializedCurrentField.getKey().toString();
            int prefixLength = 0;
            // Keys of non-public fields carry a prefix that is stripped before comparing.
            // Protected fields strip 3 characters. Private fields strip the class name length plus
            // 2, so a class named SplObjectStorage (16 characters) loses 18.
            if (currentFieldVisibility.equals("Protected")) {
               prefixLength = 3;
            } else if (currentFieldVisibility.equals("Private")) {
               prefixLength = instanceObject.getXAPIClass().getName().toString().length() + 2;
            }
            // A key shorter than the prefix cannot match, and substring would throw on it.
            if (currentFieldKey.length() < prefixLength) {
               continue;
            }
            currentFieldKey = currentFieldKey.substring(prefixLength);
            if (currentField.getName().equals(currentFieldKey)) {
               value.set(unserializedCurrentField.getValue());
               runtimeServices.getObjectClassService().setFieldValue(currentField, instanceObject, value);
               // Removing the entry stops a later field from claiming it, and the break moves on
               // to the next field.
               unserializedFieldsIter.remove();
               break;
            }
         }
      }
   }

   @XAPIMethod(name = "serialize")
   public void serialize(RuntimeContext runtimeContext, XAPIObject instanceObject) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      baos.write(120);// add "x"
      baos.write(58);
      baos.write(105);
      baos.write(58);// add "x:i:"
      try {
         // The catch exists because OutputStream.write(byte[]) declares IOException.
         baos.write(getNativeObject(instanceObject).getSizeOfStorageAsByteArray());//add number of attached objects
      } catch (IOException e) {
      }
      baos.write(59);// add ";"
      // The storage iteration order here fixes the order in which unserialize later re-attaches
      // the objects.
      Iterator serIter = getNativeObject(instanceObject).getIteratorFromStorage();
      while (serIter.hasNext()) {
         Object current = serIter.next();
         // The cast assumes the runtime's serialize returns a string for every attached object.
         XAPIString storageXAPISerializationData = (XAPIString) runtimeServices.getInvocationService().invokeFunction(runtimeContext.createString("serialize"), new Object[]{current});
         String storageSerializationData = storageXAPISerializationData.getString();
         // Written in the runtime encoding, which the byte array is decoded with below.
         writeEncoded(baos, storageSerializationData);//add serialized object data
         baos.write(59);// add ";"
      }
      baos.write(109);
      baos.write(58);// add "m:"

      // All field values are serialized as a single value, which unserialize reads back as an
      // array.
      XAPIString storageXAPISerializationData = (XAPIString) runtimeServices.getInvocationService().invokeFunction(runtimeContext.createString("serialize"), new Object[]{instanceObject.getFieldValues()});
      String storageSerializationData = storageXAPISerializationData.getString();
      writeEncoded(baos, storageSerializationData);//add serialized field values
      String retval;
      String runtimeEncoding = runtimeServices.getEnvironmentService().getRuntimeEncoding();
      Charset charset = Charset.forName(runtimeEncoding);
      // Every piece was written either as single header bytes or as runtime-encoding bytes, so
      // decoding the whole buffer with that charset rebuilds the text.
      ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
      retval = charset.decode(buffer).toString(); // convert to a unicode Java String object
      runtimeContext.setReturnValue(retval);
   }

   private static boolean hasByte(byte[] data, int index, int expected) {
      // Out-of-range indexes, including negative ones, return false instead of throwing.
      return index >= 0 && index < data.length && data[index] == expected;
   }

   private void writeEncoded(ByteArrayOutputStream baos, String data) {
      byte[] encoded = data.getBytes(Charset.forName(runtimeServices.getEnvironmentService().getRuntimeEncoding()));
      baos.write(encoded, 0, encoded.length);
   }

   // Raises UnexpectedValueException with "Error at offset <offset> of <total> bytes"; each caller
   // returns immediately afterwards.
   private void outExcept(int offset, int total) {
      splObjectStorage_exception(new Object[]{"Error at offset " + offset + " of " + total + " bytes", 0}, runtimeServices, "UnexpectedValueException");
   }

   public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
      // With assertions enabled, any call fails with an AssertionError naming the method.
      assert (false) : "Iterator's onInvokeMethod gets called for " + methodName;
   }

   public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
      // Each request gets a new iterator with its own method cache.
      return new XAPIDefaultIterator(objectInstance, runtimeServices);
   }

   public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass) {
      // Returns true for any class passed in.
      return true;
   }

   public void onObjectCreated(XAPIObject instantiatedObject) {
      // Every getNativeObject cast depends on this backing object having been installed when the
      // instance was created.
      SplObjectStorageObject backingObject = new SplObjectStorageObject(runtimeServices);
      instantiatedObject.setNativeObject(backingObject);
   }

   public void splObjectStorage_exception(Object[] errorMessage, RuntimeServices runtimeServices, String exceptionType) {
      // Looks up the exception class by name and builds it from {message, code}. The runtime, not
      // Java, throws it.
      com.ibm.phpj.reflection.XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(exceptionType);
      XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass, errorMessage);
      runtimeServices.getObjectClassService().throwException(exceptionInstance);
   }

   private SplObjectStorageObject getNativeObject(XAPIObject instanceObject) {
      // The cast fails with ClassCastException if the native object is not a
      // SplObjectStorageObject.
      return (SplObjectStorageObject) instanceObject.getNativeObject();
   }
}
