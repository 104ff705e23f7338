package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.LineNumberReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.StackFrameDummyImpl;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.logging.Logger;

/**
 * An ExecutableCode adapter which, when invoked, will add a stack frame to the
 * stack for debugging purposes and perform an implicit call of the magic method
 * __callStatic
 */
public class ImplicitCallStaticAdapter extends ExecutableCode {

   private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
   private final PHPMethod method;
   private final NameString methodName;

   public ImplicitCallStaticAdapter(PHPMethod method, NameString methodName) {
      // When assertions are enabled, only the __callStatic magic method is accepted.
      assert method.getName().sameAs(MagicMethodInfo.CALLSTATIC.getName());
      this.method = method;
      this.methodName = methodName;
   }

   @Override
   public PHPValue executeFunction(RuntimeInterpreter runtime,
                                   PHPValue... args) {
      Invocable wrappedExecutable = method.getMethodBody();
      
      return invoke(runtime, method, methodName, wrappedExecutable.getExecutable(runtime), false, args);
   }

   @Override
   public PHPValue executeMethod(RuntimeInterpreter runtime,
                                 PHPValue baseObject,
                                 PHPValue... args) {
      Invocable wrappedExecutable = method.getMethodBody();
      // The base object is ignored; __callStatic is always invoked without an object.
      return invoke(runtime, method, methodName, wrappedExecutable.getExecutable(runtime), false, args);
   }

   @Override
   public void executeVoidFunction(RuntimeInterpreter runtime, PHPValue... args) {
      Invocable wrappedExecutable = method.getMethodBody();
      invoke(runtime, method, methodName, wrappedExecutable.getExecutable(runtime), true, args);
   }

   @Override
   public void executeVoidMethod(RuntimeInterpreter runtime, PHPValue baseObject,
           PHPValue... args) {
      Invocable wrappedExecutable = method.getMethodBody();
      invoke(runtime, method, methodName, wrappedExecutable.getExecutable(runtime), true, args);
   }

   /**
    * 
    * Static method to perform implicit call:
    * @param method             The method being called
    * @param originalMethodName The method name that was not found
    * @param executable         The ExecutableCode for the method which is called as part of implicit call.
    * @param isReturnValueRedundant true if the caller does not use the return value
    * @param args               The params to the method being dispatched. 
    * @return The value of the method called in the implicit call.
    */
   public static PHPValue invoke(RuntimeInterpreter runtime, PHPMethod method, NameString originalMethodName, 
           ExecutableCode executable, boolean isReturnValueRedundant, PHPValue... args) {
		// PHPMethod does the implicit call: the dummy frame, the argument array and the call of __callStatic.
		return method.invokeImplicit__callStatic(runtime, originalMethodName, isReturnValueRedundant, null, null, null, args);
	}

   @Override
   public String getFileName() {
      return method.getFileName();
   }

   @Override
   public Invocable getInvocable() {
      return method.getMethodBody();
   }

   @Override
   public LineNumberReference getLineNumberReference(int depth) {
      return new LineNumberReference(this.method.getStartLineNumber());
   }

   @Override
	public PHPValue executeFunction(RuntimeInterpreter runtime, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		return method.invokeImplicit__callStatic(runtime, methodName, false, arg1, arg2, arg3, null);
	}

	@Override
	public PHPValue executeMethod(RuntimeInterpreter runtime, PHPValue baseObject, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		return method.invokeImplicit__callStatic(runtime, methodName, false, arg1, arg2, arg3, null);
	}

	@Override
	public PHPValue executeStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue[] args) {
		return executeFunction(runtime, args);
	}

	@Override
	public PHPValue executeStatic(RuntimeInterpreter runtime, PHPClass currentClass, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
		return executeFunction(runtime, arg1, arg2, arg3);
	}

	@Override
   public ImplicitCallStaticAdapter clone() {
      // Fields are final, so the instance is shared as its own clone.
      return this; // Stateless
   }
}
