/*
 * Runs one compiled PHP bytecode body as a plain function, a class method, an included file or the
 * main script, and recovers the PHP line number currently running. Each execute method follows the
 * same order: push a stack frame holding the receiver and arguments, check type hints, extract
 * arguments, mark this executable as the frame's active code, run the bytecode, then in a finally
 * block release argument and local references and pop the frame. Main code pushes no frame and
 * only swaps the active code on the current frame. getLineNumber matches runtime stack frames
 * against groups of virtual-opcode elements in a Java stack trace.
 */
package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrameImpl;
import com.ibm.p8.engine.core.StackFrameInt;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.logging.Logger;

public class BytecodeExecutable extends ExecutableCode {

  protected final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

  private final AbstractBytecode bytecode;
  /**
   * Null when built through the three-argument constructor, and toString then returns null.
   */
  private final String javaClassName;
  private final String fileName;
  /**
   * executeFunction tests this for null and runs main code directly. The other execute methods
   * call methods on it without such a test.
   */
  private final UserSpaceInvocable invocable; // may be null for main

  public BytecodeExecutable(AbstractBytecode bytecode, String fileName, UserSpaceInvocable invocable) {
    this(bytecode,null,fileName,invocable);
  }

  public BytecodeExecutable(AbstractBytecode bytecode, String javaClassName, String fileName, UserSpaceInvocable invocable) {
    super();
    this.bytecode = bytecode;
    this.javaClassName = javaClassName;
    this.fileName = fileName;
    this.invocable = invocable;
  }

  public String getJavaClassName() {
    return javaClassName;
  }

  public AbstractBytecode getBytecode() {
    return bytecode;
  }

  @Override
  public int getLineNumber()
  {
     // The Java stack trace may contain 'virtual' opcode frames
     // that are identical to the previous frame.
     // We need to skip those frames and find the actual caller.
     try
     {
         // Throwing and catching at once captures the Java stack trace at this point without
         // printing it; element 0 is this method.
         throw new Exception();
     }
     catch(Exception ex)
     {
       StackTraceElement[] ste = ex.getStackTrace();
       RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
       // We need to find the activation frame that matches the executable
       // at the top of the Java Stack.
       StackFrameInt sf = runtime.getStackFrame().getCallingStackFrame();
       // Index of the Java element just past the first run of virtual-opcode elements, which is
       // the frame that most recently ran opcodes.
       int latestDepth = seekCallerStackTraceElement(ste,0);
       int offsetDepth = latestDepth;
       // Moves one PHP frame outward and one virtual-opcode group deeper in the Java trace per
       // step, until the PHP frame whose active code is this executable is found. Its paired group
       // then marks this code's Java frame.
       while (sf != null && sf.getActiveCode() != this && offsetDepth != -1 && offsetDepth < ste.length) {
         offsetDepth = seekCallerStackTraceElement(ste,offsetDepth+1);
         sf = sf.getCallingStackFrame();
       }
       // The runtime frames ran out before a match, so the most recent opcode caller is used
       // instead.
       if (sf == null) {
         // If we didn't match we rollback to the first frame. 
         offsetDepth = latestDepth;
       }
       // ste[offsetDepth-1] is the last element of the group just skipped. If that element is a
       // PHP callback, the code was reached through a Java built-in, so one more group is skipped
       // to reach the PHP caller.
       while (offsetDepth != -1 && "com.ibm.p8.engine.core.PHPCallback".equals(ste[offsetDepth-1].getClassName())) {
         // for PHP callbacks we need to take the PHP caller once more back, rather than the internal function (eg usort, which is Java)
         offsetDepth = seekCallerStackTraceElement(ste, offsetDepth+1);         
       }
       return (offsetDepth==-1)? 0 : ste[offsetDepth].getLineNumber();
     }
  }
  
  /**
   * Returns the index just after the first run of consecutive virtual-opcode elements at or after
   * depthOffset, or -1 if none starts before the last element. For example, from 0 over
   * [getLineNumber, VirtualOpcodes, Op, run]: i=1 matches, ste[2] also matches so i=2, ste[3] does
   * not, and the result is 3.
   */
  private static int seekCallerStackTraceElement(StackTraceElement[] ste,int depthOffset)
  {
    for (int i=depthOffset;i<ste.length-1;i++)
    {
      if (isVirtualOpcode(ste[i]))
      {
        while (isVirtualOpcode(ste[i + 1]) && i < ste.length - 1)
          i++;
        
        return i+1;
      }
    }
    return -1;
  }
  
  private static boolean isVirtualOpcode(StackTraceElement frame)
  {
    String clazz = frame.getClassName();
    // Matches by exact class name only, so subclasses or other opcode classes are not treated as
    // virtual.
    return clazz != null &&
    ( 
     clazz.equals("com.ibm.p8.engine.bytecode.level0.VirtualOpcodes")
     || clazz.equals("com.ibm.p8.engine.parser.gencode.Op")
     || clazz.equals("com.ibm.p8.engine.core.PHPCallback")
     
    );       
  }
  
  @Override
  public String toString() {
    // Used as the "this" insert in the INFO log messages below.
    return javaClassName;
  }

  @Override
  public PHPValue executeFunction(RuntimeInterpreter runtime, PHPValue... args) {
    UserSpaceInvocable invocable = (UserSpaceInvocable) getInvocable();
    
    // Read from the frame current on entry, before any frame is pushed. It only picks the default
    // result at the end.
    boolean include = false;
    switch (runtime.getStackFrame().getStackFrameType()) {
      case INCLUDE:
      case INCLUDE_ONCE:
      case REQUIRE:
      case REQUIRE_ONCE:
        include = true;
        break;
      default:
    }
    
    // Runs with no new frame, no tracing and no null-return default, so the caller gets whatever
    // run returns. The active code is restored after run returns, not in a finally block.
    if (invocable == null) {
      // Main
      ExecutableCode prevCode = runtime.getStackFrame().getActiveCode();
      runtime.getStackFrame().setActiveCode(this);
      PHPValue returnVal = bytecode.run(runtime);
      runtime.getStackFrame().setActiveCode(prevCode);
      return returnVal;
    }

    if (LOGGER.isLoggable(SAPILevel.INFO)) {
      Object[] inserts = { invocable.getFunctionName().mixedCase(), this };
      LOGGER.log(SAPILevel.INFO, "3052", inserts);

      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        if (args != null) {
          for (int tracedArgument = 0; tracedArgument < args.length; tracedArgument++) {
            PHPValue argumentValue = args[tracedArgument];
            Object[] argumentInserts = { tracedArgument, argumentValue.getReferences(), argumentValue.toString() };
            LOGGER.log(SAPILevel.DEBUG, "2580", argumentInserts);
          }
        }
      }
    }

    ExecutableCode previousCode = null;
    PHPValue returnVal = null;
    try {
      // Main invocables reuse the current frame; setActiveCode hands back the code it replaces so
      // it can be put back.
      if (invocable.isMain()) {
        previousCode = runtime.setActiveCode(this);
      } else {
        // lets construct a new stack frame to be pushed.
        StackFrameInt sf = new StackFrameImpl(runtime, invocable, null, args);
        // The frame is pushed before hints and arguments are handled, so both act on the new
        // frame's locals. If either throws, the finally block still pops it.
        runtime.setNewStackFrame(sf);

        if (invocable.hasHints()) {
          invocable.checkHints(runtime, args);
        }
        invocable.extractArguments(runtime, args);
        // Set only after argument extraction, so getLineNumber can pair this frame with this
        // executable while the body runs.
        sf.setActiveCode(this);
      }

      if (invocable.isFunctionTraceOn()) {
        runtime.getFunctionTrace().traceCall(invocable, runtime, args);
      }

      returnVal = bytecode.run(runtime);

      if (invocable.isFunctionTraceOn()) {
        runtime.getFunctionTrace().traceReturn(runtime, returnVal);
      }

      // The finally block restores the same value again for main, so the second restore has no
      // further effect.
      if (invocable.isMain()) {
        runtime.getStackFrame().setActiveCode(previousCode);
      }
      
      // By-value returns go through cloneIfReferenced. By-reference returns are only asserted to
      // be writable and pass through unchanged.
      if (returnVal != null) {
        if (!invocable.isReturnByReference()) {
          returnVal = returnVal.cloneIfReferenced();
        }
        else {
          assert returnVal.isWritable() : "return by reference did not return a writable value.";
        }
      }

    } finally {
      // Runs even when the body throws. It releases one reference per argument and every local,
      // then pops the frame pushed above. Main pushed no frame, so it only restores the previous active code.
      if (invocable.isMain()) {
        runtime.getStackFrame().setActiveCode(previousCode);
      } else {
        if (args!=null) {
          // arguments are passed
          for (int i=0; i< args.length; i++) {
            // decReference each argument value that were passed
            args[i].decReferences();
          }
        }
        // decReference all local variables as they're gone...
        runtime.getLocals().decReferencesAllValues();
        
        runtime.collapseStackFrame();
      }
    }
    
    // if returnval is still null, check the return value for the include
    if (returnVal == null) {
      if (include) {
        // by default, return 1 for a successful include
        returnVal = PHPValue.createInt(1);
      } else {
        returnVal = PHPValue.createNull();  // this returned a void
      }
    }

    // Logs the final value after the default has been applied.
    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
      Object[] inserts = { invocable.getFunctionName().mixedCase(), returnVal };
      LOGGER.log(SAPILevel.DEBUG, "537", inserts);
    }
    
    return returnVal;
  }

  @Override
  public PHPValue executeMethod(RuntimeInterpreter runtime, PHPValue receiver, PHPValue... args) {
    UserSpaceInvocable invocable = (UserSpaceInvocable) getInvocable();
    // Methods always get their own frame, so the main path has no counterpart here.
    assert !invocable.isMain();

    if (LOGGER.isLoggable(SAPILevel.INFO)) {
      Object[] inserts = { invocable.getDeclaringClassName().mixedCase() + "::" + invocable.getFunctionName().mixedCase(),
          this };
      LOGGER.log(SAPILevel.INFO, "3052", inserts);

      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        if (args != null) {
          for (int tracedArgument = 0; tracedArgument < args.length; tracedArgument++) {
            PHPValue argumentValue = args[tracedArgument];
            Object[] argumentInserts = { tracedArgument, argumentValue.getReferences(), argumentValue.toString() };
            LOGGER.log(SAPILevel.DEBUG, "2580", argumentInserts);
          }
        }
      }
    }

    // Method
    PHPValue returnVal = null;
    try {
      // lets construct a new stack frame to be pushed.
      StackFrameInt sf = new StackFrameImpl(runtime, invocable, receiver, args);
      runtime.setNewStackFrame(sf);

      if (invocable.hasHints()) {
        invocable.checkHints(runtime, args);
      }
      invocable.extractArguments(runtime, args);
      // Bound after argument extraction, so "this" overwrites any extracted local of the same
      // name.
      runtime.getLocals().assignValue("this", receiver);

      sf.setActiveCode(this);

      if (invocable.isFunctionTraceOn()) {
        runtime.getFunctionTrace().traceCall(invocable, runtime, args);
      }

      returnVal = bytecode.run(runtime);

      if (invocable.isFunctionTraceOn()) {
        runtime.getFunctionTrace().traceReturn(runtime, returnVal);
      }

      if (returnVal != null) {
        if (!invocable.isReturnByReference()) {
          returnVal = returnVal.cloneIfReferenced();
        }
        else {
          assert returnVal.isWritable() : "return by reference did not return a writable value.";
        }
      }

    } finally {
      if (args!=null) {
        // arguments are passed
        for (int i=0; i< args.length; i++) {
          // decReference each argument value that were passed
          args[i].decReferences();
        }
      }
      // decReference all local variables as they're gone...
      runtime.getLocals().decReferencesAllValues();
      runtime.collapseStackFrame();
    }

    // Methods get no include default; a missing result always becomes PHP null.
    if (returnVal == null) {
      returnVal = PHPValue.createNull(); // this returned a void
    }

    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
      Object[] inserts = { invocable.getFunctionName().mixedCase(), returnVal };
      LOGGER.log(SAPILevel.DEBUG, "537", inserts);
    }
    return returnVal;
  }

  @Override
  public void executeVoidFunction(RuntimeInterpreter runtime, PHPValue... args) {
    UserSpaceInvocable invocable = (UserSpaceInvocable) getInvocable();
    
    if (LOGGER.isLoggable(SAPILevel.INFO)) {
      Object[] inserts = { invocable.getFunctionName().mixedCase(), this };
      LOGGER.log(SAPILevel.INFO, "3052", inserts);

      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        if (args != null) {
          for (int tracedArgument = 0; tracedArgument < args.length; tracedArgument++) {
            PHPValue argumentValue = args[tracedArgument];
            Object[] argumentInserts = { tracedArgument, argumentValue.getReferences(), argumentValue.toString() };
            LOGGER.log(SAPILevel.DEBUG, "2580", argumentInserts);
          }
        }
      }
    }

    ExecutableCode previousCode = null;

    try {
      if (invocable.isMain()) {
        previousCode = runtime.setActiveCode(this);
      } else {
        // lets construct a new stack frame to be pushed.
        StackFrameInt sf = new StackFrameImpl(runtime, invocable, null, args);
        runtime.setNewStackFrame(sf);

        if (invocable.hasHints()) {
          invocable.checkHints(runtime, args);
        }
        invocable.extractArguments(runtime, args);
        sf.setActiveCode(this);
      }

      if (invocable.isFunctionTraceOn()) {
        runtime.getFunctionTrace().traceCall(invocable, runtime, args);
      }

      bytecode.run(runtime);

      if (invocable.isFunctionTraceOn()) {
        runtime.getFunctionTrace().traceReturn(runtime, null);
      }

      // This is the only restore for main here, because the finally block below handles non-main
      // frames only.
      if (invocable.isMain()) {
        runtime.getStackFrame().setActiveCode(previousCode);
      }
    } finally {
      if (!invocable.isMain()) {
        if (args!=null) {
          // arguments are passed
          for (int i=0; i< args.length; i++) {
            // decReference each argument value that were passed
            args[i].decReferences();
          }
        }
        // decReference all local variables as they're gone...
        runtime.getLocals().decReferencesAllValues();
        runtime.collapseStackFrame();
      }
    }

    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
      Object[] inserts = { invocable.getFunctionName().mixedCase() };
      LOGGER.log(SAPILevel.DEBUG, "529", inserts);
    }
  }

  @Override
  public void executeVoidMethod(RuntimeInterpreter runtime, PHPValue receiver, PHPValue... args) {
    UserSpaceInvocable invocable = (UserSpaceInvocable) getInvocable();
    assert !invocable.isMain();

    if (LOGGER.isLoggable(SAPILevel.INFO)) {
      Object[] inserts = { invocable.getDeclaringClassName().mixedCase() + "::" + invocable.getFunctionName().mixedCase(),
          this };
      LOGGER.log(SAPILevel.INFO, "3052", inserts);

      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        if (args != null) {
          for (int tracedArgument = 0; tracedArgument < args.length; tracedArgument++) {
            PHPValue argumentValue = args[tracedArgument];
            Object[] argumentInserts = { tracedArgument, argumentValue.getReferences(), argumentValue.toString() };
            LOGGER.log(SAPILevel.DEBUG, "2580", argumentInserts);
          }
        }
      }
    }

    // Method
    try {
      // lets construct a new stack frame to be pushed.
      StackFrameInt sf = new StackFrameImpl(runtime, invocable, receiver, args);
      runtime.setNewStackFrame(sf);

      if (invocable.hasHints()) {
        invocable.checkHints(runtime, args);
      }
      invocable.extractArguments(runtime, args);
      // As in executeMethod, the receiver is bound as "this" after the arguments are extracted.
      runtime.getLocals().assignValue("this", receiver);

      sf.setActiveCode(this);

      if (invocable.isFunctionTraceOn()) {
        runtime.getFunctionTrace().traceCall(invocable, runtime, args);
      }

      bytecode.run(runtime);
      if (invocable.isFunctionTraceOn()) {
        runtime.getFunctionTrace().traceReturn(runtime, null);
      }
    } finally {
      if (args!=null) {
        // arguments are passed
        for (int i=0; i< args.length; i++) {
          // decReference each argument value that were passed
          args[i].decReferences();
        }
      }
      // decReference all local variables as they're gone...
      runtime.getLocals().decReferencesAllValues();
      // Pops the frame pushed at the start of the try block, including when hint checking,
      // extraction or the body throws.
      runtime.collapseStackFrame();
    }

    if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
      Object[] inserts = { invocable.getFunctionName().mixedCase() };
      LOGGER.log(SAPILevel.DEBUG, "529", inserts);
    }

  }

  @Override
  public String getFileName() {
    return fileName;
  }

  @Override
  public Invocable getInvocable() {
    // Null for main code built without an invocable.
    return invocable;
  }

}
