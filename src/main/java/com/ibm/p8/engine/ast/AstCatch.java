/*
 * Declares one generate contract that takes a generator context and an Op list and returns a
 * CodeType.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

import java.util.ArrayList;

public interface AstCatch {
    public CodeType generate(GeneratorContext cg, ArrayList<Op> ops);
}
