/*
 * Writes bytecode for a code body by walking its ops in order through a ScriptCodeWriter. For each
 * op it emits a PC label, a line entry when the line changes and, in debug mode, suspend checks,
 * then dispatches the op to this evaluator's methods. The pc field advances once per op, phis
 * included, and endLabel marks the end of the body.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.bytecode.ExecutableSignature;
import com.ibm.p8.engine.bytecode.level2.CodeTranslatorLevel2;
import com.ibm.p8.engine.bytecode.level2.LocalMode;
import com.ibm.p8.engine.bytecode.level2.ScriptCodeWriter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.CodeWalker;
import com.ibm.p8.engine.opcode.Op;

import org.objectweb.asm.Label;

public abstract class Translator implements Evaluator {

    public final CodeTranslatorLevel2 codeTranslator;
    public final ScriptCodeWriter out;
    public final ExecutableSignature signature;
    final CodeType codeBody;
    final boolean isDebug;
    public final LocalMode localMode;
    public final LocalMap localMap;
    public Label endLabel;
    public int pc;

    public Translator(CodeTranslatorLevel2 codeTranslator, ScriptCodeWriter out, ExecutableSignature signature, CodeType codeBody, boolean isDebug, LocalMode localMode) {
        this.codeTranslator = codeTranslator;
        this.localMap = codeTranslator.getLocalMap();
        this.out = out;
        this.signature = signature;
        this.codeBody = codeBody;
        this.isDebug = isDebug;
        this.localMode = localMode;
        this.endLabel = new Label();
        this.pc = 0;
    }


    public void translateBody() {
        CodeWalker codeWalker = new CodeWalker(codeBody);

        // Starts at -1 so the first op on any other line emits a line entry.
        int lineNumber = -1;
        int lastCheckForSuspendLine = -1;
        for (Op op : codeWalker) {

            // phi nodes get no PC label of their own.
            if (op.getOperation() != Op.Opcodes.PHI) {
                out.emitLabelForPC(pc);
            }

            if (op.getLineNumber() != lineNumber) {
                lineNumber = op.getLineNumber();
                out.emitLineNumber(pc, lineNumber);
            }

            if (isDebug) {

                // Ops that can be stepped into always get a check; other line-step ops get one
                // only on the first such op of each new line.
                if (op.canBeSteppedInto() || (lineNumber != lastCheckForSuspendLine && op.checkLineStep())) {
                    out.compileHelper(void.class, "CheckForSuspend", lineNumber, new Class[]{RuntimeInterpreter.class});
                    lastCheckForSuspendLine = lineNumber;
                }
            }

            // Advanced before evaluation, so while an op is evaluated pc already holds the number
            // the following op labels itself with.
            pc++;
            op.getOperation().evaluateWith(this, op);

            if (op.isTick()) {
                out.compileHelper(void.class, "Tick", new Class[]{RuntimeInterpreter.class});
            }

        }

        // Placed after every op's code; it was created in the constructor, so it exists before
        // this point.
        out.emitLabel(endLabel);
        if (codeTranslator.isTypeSpecialised() && localMode == LocalMode.COOL) {
            localMap.restoreCurrentMap();
        }

    }


}
