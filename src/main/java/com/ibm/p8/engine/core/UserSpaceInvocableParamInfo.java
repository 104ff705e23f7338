/*
 * Describes one declared parameter of a user-written function: its name, its type-hint details,
 * whether it is passed by reference and optional default-value code. A parameter has a default
 * exactly when that code is non-null. The code runs again with a null argument array on every
 * getDefaultValue call, so defaults are computed at call time, not once.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;

public class UserSpaceInvocableParamInfo implements Parameter {

    private ByteString name;
    private boolean isHinted = false;
    private String hintClassName = null;
    private boolean isRef;

    private ExecutableCode defaultValueCode = null;
    /**
     * Only set from outside through setIsDuplicate; nothing in this class reads it.
     */
    private boolean isDuplicate;

    public UserSpaceInvocableParamInfo(ByteString inName, String inHintClassName, boolean inIsHinted, boolean inIsRef, ExecutableCode inDefaultValueNode) {
        this.name = inName;
        this.isRef = inIsRef;
        this.isHinted = inIsHinted;
        this.hintClassName = inHintClassName;

        this.defaultValueCode = inDefaultValueNode;
    }

    public boolean isPassedByRef() {
        return isRef;
    }

    public ByteString getByteName() {
        return this.name;
    }

    public String getHintClassName() {
        return hintClassName;
    }

    public boolean isHinted() {
        return this.isHinted;
    }

    public boolean hasDefaultValue() {
        return defaultValueCode!=null;
    }

    public ExecutableCode getDefaultValueCode() {
        return defaultValueCode;
    }

    public PHPValue getDefaultValue(RuntimeInterpreter runtime) {
        if (!hasDefaultValue()){
            return null;
        }

        return defaultValueCode.executeFunction(runtime, null);
    }

    public boolean passedByReference() {
        return isRef;
    }

    public PHPValue getDefaultPHPValue() {
        // Evaluates the default with the runtime bound to the current thread, for callers that
        // have no runtime at hand.
        return getDefaultValue(ThreadLocalRuntime.getRuntimeInterpreter());
    }

    public void setIsDuplicate(boolean isDuplicate) {
        this.isDuplicate = isDuplicate;
    }

    public boolean isDuplicate() {
        return this.isDuplicate;
    }
}
