package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.io.File;
import java.util.Map;

/**
 * Implementation class for the various stack frame types.
 * Final stack frame which is the default context for the execution code.
 * Constructs a global variable array that allows elements to be looked up.
 */
public final class StackFrameFirstImpl extends StackFrameBase implements StackFrame {

    private final VarMap variables;

    /** The interpreter runtime */
    private final RuntimeInterpreter runtime;

    private PHPClass activeClass;

    /**
     * The current ExecutableCode requiring execution
     */
    private ExecutableCode activeCode;

    /**
     * Construct the first StackFrame, building the global variables from the super-globals
     */
    public StackFrameFirstImpl(RuntimeInterpreter runtime, VarMapHashSuperGlobals superGlobals) {

        this.runtime = runtime;

        // We need to construct the VarMapPHPArray manually. Walk the super-globals and copy into such a manner that the GLOBALS splice is also inserted.
        PHPArray globalsArray = PHPArray.createArray();
        // GLOBALS must be added to the super-globals before the copy below, so that the globals
        // array also holds an entry for GLOBALS, that is, itself.
        superGlobals.assignValue(runtime.getCommonEncode("GLOBALS"), globalsArray);

        Map<ByteString, PHPReference> buildMap = superGlobals.getMap();
        // Each entry's PHPReference object is placed into globalsArray as it is, not a new
        // reference.
        for (Map.Entry<ByteString,PHPReference> entry: buildMap.entrySet()) {
            PHPReference value = entry.getValue();
            globalsArray.putReference(entry.getKey(), value);
        }

        // Global-scope variable lookups go through this array, so the copied entries, GLOBALS
        // included, are visible as variables.
        this.variables = new VarMapPHPArray(globalsArray);
        this.activeCode = null;
        this.activeClass = null;
    }

    /* Documented in interface. */
    @Override
    public LineNumberReference getLineNumberReference(int depth) {
        // If we have specific code involved, we should get the LineNumberReference from that
        if (activeCode != null) {
            return activeCode.getLineNumberReference(depth);
        }

        // Otherwise fall back to the default line number
        return getCallingLineNumberReference(depth);
    }

    /* Documented in interface. */
    @Override
    public LineNumberReference getCallingLineNumberReference(int depth) {
        // There is no caller, so the line number is always 0.
        return new LineNumberReference(0);
    }

    /* Documented in interface. */
    @Override
    public String getFileName(int depth) {
        // If we have specific code with a file name then we should use that.
        if (activeCode != null) {
            final String fileName = activeCode.getFileName();
            if (fileName != null) {
                return fileName;
            }
        }

        // Otherwise fall back to the default file name
        return getCallingFileName(depth);
    }

    /* Documented in interface. */
    @Override
    public String getCallingFileName(int depth) {
        // There is no caller, so the file name is unknown.
        return "Unknown";
    }

    @Override
    public String getCurrentScriptDirectory() {
        if (activeCode != null) {
            final String fileName = activeCode.getFileName();
            if (fileName != null) {
                // getParent is null for a bare name such as "a.php". That case falls through to
                // "".
                final String scriptDir = new File(fileName).getParent();
                if (scriptDir != null) {
                    return scriptDir;
                }
            }
        }
        return getCallingScriptDirectory();
    }

    @Override
    public String getCallingScriptDirectory() {
        return "";
    }

    /* Documented in interface. */
    @Override
    public StackFrame getCallingStackFrame() {
        // null marks the bottom of the stack. Code walking callers must stop here, as isFirstFrame
        // is true only for this type.
        return null;
    }

    /* Documented in interface. */
    @Override
    public boolean isFirstFrame() {
        return true;
    }

    /* Documented in interface. */
    @Override
    public String getFunctionName() {
        return "";
    }

    /* Documented in interface. */
    @Override
    public StaticVariableScope getStaticVariableScope() {
        return runtime;
    }

    /* Documented in interface. */
    @Override
    public int countArguments() {
        return 0;
    }

    /* Documented in interface. */
    @Override
    public VarMap getVariables() {
        return variables;
    }

    /* Documented in interface. */
    @Override
    public StackFrameType getStackFrameType() {
        return StackFrameType.FIRST;
    }

    /* Documented in interface. */
    @Override
    public PHPClass getReceivingClass() {
        // A receiving class is not expected at global scope. When assertions are off it returns
        // null.
        assert(false);
        return null;
    }

    /* Documented in interface. */
    @Override
    public PHPClass getActiveClass() {
        return activeClass;
    }

    /* Documented in interface. */
    @Override
    public void setActiveClass(PHPClass newActiveClass) {
        this.activeClass = newActiveClass;
    }

    /* Documented in interface. */
    @Override
    public NameString getActiveClassName() {
        PHPClass activeClass = getActiveClass();
        if (activeClass != null) {
            return activeClass.getName();
        }
        else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.core.StackFrame#getActiveObject()
     */
    @Override
    public PHPValue getActiveObject() {
        return null;
    }

    /* Documented in interface. */
    @Override
    public void setActiveCode(ExecutableCode code) {
        activeCode = code;
    }

    /* Documented in interface. */
    @Override
    public ExecutableCode getActiveCode() {
        return activeCode;
    }

    /* Documented in interface. */
    @Override
    public String getCustomErrorMsg() {
        return null;
    }

    /* Documented in interface. */
    @Override
    public boolean isInternalFunction() {
        return false;
    }

    /* Documented in interface. */
    @Override
    public boolean scopeBelongsToActiveClass() {
        return false;
    }

    public PHPValue getStackArgument(int argNo) {
        // No arguments exist at global scope. When assertions are off it returns null for any
        // argNo.
        assert (false) : "no arguments in first frame";
        return null;
    }


}
