/*
 * Runs PHP include, include_once, require and require_once, and prepares eval() source for the
 * evaluator. includeFile resolves the name through the runtime's file loading strategy, skips
 * files already evaluated for the once variants, and checks that the path is a readable regular
 * file. It then evaluates the file inside a new include stack frame. Each failure goes through
 * failInclusion, which raises a warning for include or an E_ERROR for require and yields FALSE.
 * evaluate decodes the snippet's bytes with getStringForEval before evaluating them.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.sapi.RuntimeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.logging.Logger;

public final class IncludeEval {

  private static final Logger LOGGER =
    P8LogManager._instance.getLogger(SAPIComponent.Interpreter);

  /**
   * This is read once when the class loads, so tracing must be configured before this class is
   * first used.
   */
  private static final boolean FUNCTION_TRACE_ON =
    Options.getPHPFunctionTraceClass() != null;

  /**
   * These four codes are the only values mapIntToStackFrameType accepts, and includeFile tells the
   * once and require variants apart by equality with them.
   */
  public static final int TYPE_INCLUDE = 0;
  public static final int TYPE_INCLUDE_ONCE = 1;
  public static final int TYPE_REQUIRE = 2;
  public static final int TYPE_REQUIRE_ONCE = 3;

  /**
   * Any other value logs SEVERE message 2600 and throws FatalError, so a call with 4 never
   * returns.
   */
  public static StackFrame.StackFrameType mapIntToStackFrameType(int includeType) {
    switch (includeType) {
      case TYPE_INCLUDE :
        return StackFrame.StackFrameType.INCLUDE;

      case TYPE_INCLUDE_ONCE :
        return StackFrame.StackFrameType.INCLUDE_ONCE;

      case TYPE_REQUIRE :
        return StackFrame.StackFrameType.REQUIRE;

      case TYPE_REQUIRE_ONCE :
        return StackFrame.StackFrameType.REQUIRE_ONCE;
    }

    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
      Object[] inserts = { includeType };
      LOGGER.log(SAPILevel.SEVERE, "2600", inserts);
    }
    // unknown include type
    throw new FatalError("Invalid include type: " + includeType);
  }

  private IncludeEval() {
  }

  /**
   * Returns the script's own return value, integer 1 when it returned nothing, TRUE for a repeated
   * once-include, or FALSE after a failure that did not stop execution.
   */
  public static PHPValue includeFile(RuntimeInterpreter runtime, String includedFileName, int includeType) {

    RuntimeManager runtimeManager = runtime.getRuntimeManager();
    FileLoadingStrategy strategy = runtimeManager.getFileLoadingStrategy();

    // include_once and require_once share the check against already evaluated files, and require
    // and require_once share the fatal error kind.
    boolean includeOnce = (includeType == TYPE_INCLUDE_ONCE)
                          || (includeType == TYPE_REQUIRE_ONCE);
    boolean require = (includeType == TYPE_REQUIRE)
                      || (includeType == TYPE_REQUIRE_ONCE);
    String absolutePath;
    try {
      // Any exception from the lookup ends the inclusion, but the stream warning is raised only
      // for I/O exceptions, FileNotFoundException included; other exceptions go straight to
      // failInclusion.
      absolutePath = strategy.findInIncludePaths(includedFileName);
    } catch (Exception e) {
      if (e instanceof FileNotFoundException) {
        runtime.raiseDocRefError("function.require", includedFileName, null, ErrorType.E_WARNING, null, "Stream.OpenFailedNoSuchFileDirectory", null);
      } else if (e instanceof IOException) {
        runtime.raiseDocRefError("function.require", includedFileName, null, ErrorType.E_WARNING, null, "Stream.OpenFailedNoSuchFileDirectory", null);
      }
      return failInclusion(runtime, includedFileName, require);
    }

    Evaluator evaluator = runtime.getEvaluator();
    // The check compares resolved absolute paths, so two relative names for the same file count as
    // one, and a repeat returns TRUE without running the file again.
    if (includeOnce && evaluator.getEvaluatedFiles().contains(absolutePath)) {
      return PHPBoolean.TRUE;
    }

    File file = new File(absolutePath);
    if (!file.canRead()) {
      if (LOGGER.isLoggable(SAPILevel.INFO)) {
        Object[] inserts = {absolutePath};
        LOGGER.log(SAPILevel.WARNING, "3015", inserts);
      }
      return failInclusion(runtime, includedFileName, require);
    } else if (!file.isFile()) {
      try {
        FileInputStream fis = new FileInputStream(file);
        fis.close();
      } catch (FileNotFoundException e) {
        runtime.raiseDocRefError("function.require", includedFileName, null, ErrorType.E_WARNING, null, "Stream.OpenFailedPermissionDenied", null);
      } catch (IOException e) {
        // the stream was opened only to test access; a failed close changes nothing here
      }
    if (LOGGER.isLoggable(SAPILevel.INFO)) {
      Object[] inserts = {absolutePath};
      LOGGER.log(SAPILevel.WARNING, "3015", inserts);
    }
    return failInclusion(runtime, includedFileName, require);
    }

    if (FUNCTION_TRACE_ON) {
      runtime.getFunctionTrace().traceInclude(runtime, absolutePath, includeOnce, require);
    }

    EngineScriptResults scriptResults;
    // The included file runs in its own include frame, collapsed even when evaluation throws.
    runtime.setNewStackFrame(new StackFrameIncludeImpl(runtime, mapIntToStackFrameType(includeType)));
    try {
      // A FileNotFoundException here becomes an ordinary inclusion failure, and any other
      // exception propagates once the finally block has collapsed the frame.
      scriptResults = evaluator.evaluateFile(file);
    } catch ( FileNotFoundException fnf) {
      if (LOGGER.isLoggable(SAPILevel.INFO)) {
        Object[] inserts = {absolutePath};
        LOGGER.log(SAPILevel.WARNING, "3015", inserts);
      }
      return failInclusion(runtime, includedFileName, require);
    } finally {
      runtime.collapseStackFrame();
    }
    // scriptResults is set here, because the only catch returns early.
    PHPValue retVal = scriptResults.getReturnValue();
    
    if (FUNCTION_TRACE_ON) {
      runtime.getFunctionTrace().traceIncludeReturn(runtime, absolutePath,
          includeOnce, require);
    }
    
    if (retVal == null) {
      // Returns 1 if successful 
      return PHPInteger.ONE;
    }

    return retVal;
  }

  /**
   * The include path is passed as a message insert so the error shows where the name was searched;
   * FALSE is returned for both kinds, and any stop on E_ERROR is up to raiseDocRefError.
   */
  private static PHPBoolean failInclusion(RuntimeInterpreter runtime, String includedFileName, boolean require) {

    RuntimeManager runtimeManager = runtime.getRuntimeManager();
    FileLoadingStrategy strategy = runtimeManager.getFileLoadingStrategy();
    String includePath = strategy.getIncludePaths();
    Object[] inserts = {includedFileName, includePath};

    if (require) {
      runtime.raiseDocRefError("function.require", null, null, ErrorType.E_ERROR, null, "Require.FileNotFound", inserts);
    } else {
      runtime.raiseDocRefError("function.include", null, null, ErrorType.E_WARNING, null, "Include.FileNotFound", inserts);
    }
    return PHPBoolean.FALSE;
  }

  /**
   * The snippet runs under the given fileName, and a null return value becomes FALSE here, while
   * includeFile maps it to 1.
   */
  public static PHPValue evaluate(RuntimeInterpreter runtime,
                                  PHPValue snippetValue,
                                  String fileName) {
    PHPString snippet = snippetValue.getPHPString();
    String contents = getStringForEval(runtime, snippet);

    Evaluator evaluator = runtime.getEvaluator();

    EngineScriptResults scriptResults =
      evaluator.evaluateString(contents, fileName, null);

    PHPValue returnVal = scriptResults.getReturnValue();
    if (returnVal == null) {
      returnVal = PHPBoolean.FALSE;
    }
    return returnVal;
  }

  /**
   * The decoder uses REPORT mode so that bad bytes are not replaced silently; each byte that fails
   * is written as a \x escape of its lowercase hex value without padding, so 0xFF becomes \xff and
   * 0x07 becomes \x7.
   */
  private static String getStringForEval(RuntimeInterpreter runtime,
                                         PHPString snippet) {
    byte[] value = snippet.getByteArray();

    String runtimeEncoding =
      runtime.getRuntimeEncoder().getEncoding();

    CharsetDecoder decoder = Charset.forName(runtimeEncoding).newDecoder();
    decoder.onMalformedInput(CodingErrorAction.REPORT);
    decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

    // This sets the initial size of both the builder and the char buffer, with a floor of 4 chars;
    // overflow drains the buffer, so the size only changes how often that happens.
    int size = Math.max(4, (int) decoder.averageCharsPerByte() * value.length);
    StringBuilder sb = new StringBuilder(size);

    // allocate a temporary buffer for decoding
    CharBuffer cb = CharBuffer.allocate(size);

    // create a byte buffer for our array
    ByteBuffer bb = ByteBuffer.wrap(value);

    // this is clunky but seems to work as desired
    boolean workToDo = true;
    while(workToDo) {
      // endOfInput is true on every call because the whole array is wrapped at once.
      CoderResult result = decoder.decode(bb, cb, true);

      // Chars decoded so far are appended before the escape to keep the output in order, and
      // bb.get() then consumes exactly one byte of the failing sequence before decoding resumes.
      if (result.isError()) {
        // a problem - we need to append the char buffer
        // we have, then escape the offending bytes
        cb.flip();
        sb.append(cb);
        cb.clear();

        // this actually stuffs the buffer with escaped bytes, all resembling
        // something like:
        // \x47\x7f
        sb.append("\\x");
        sb.append(Integer.toHexString(bb.get() & 0xff));
      } else if (result.isOverflow()) {
        // now we need to append the char buffer
        // but we can still go again
        cb.flip();
        sb.append(cb);
        cb.clear();
      } else {
        // we've finished with the input and hopefully all is now in the
        // buffer
        workToDo = false;
      }
    }

    // flush the decoder
    decoder.flush(cb);
    // flush may write final chars the decoder still holds, and they are appended the same way as
    // the chunks inside the loop.
    cb.flip();
    sb.append(cb);

    return sb.toString();
  }

}
