package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * StaticVariableScope describes the scope that holds static function variables.
 *
 */
public interface StaticVariableScope {

    /**
     * Adds a static variable under the given name.
     *
     * @param runtime
     * @param name
     * @param variable
     */
    void addStaticVariable(RuntimeInterpreter runtime, ByteString name, PHPValue variable);

    /**
     * Hook to load the static variable indicated by name.
     *
     * @param runtime
     * @param name
     */
    void loadStaticVariable(RuntimeInterpreter runtime, ByteString name);

    /**
     * Get the static variable indicated by name.
     *
     * @param runtime
     * @param name
     * @return the variable's value
     */
    PHPValue getStaticVariable(
                 RuntimeInterpreter runtime,
                 ByteString name);
}
