/*
 * Represents a variable reference such as $x and turns it into opcodes for each way the variable
 * can be used: read, write, read-and-write, unset, isset, foreach, and assignment by value or by
 * reference. The name comes from the token text without its leading $, is encoded and interned
 * once, and is then cached. prepare(RuntimeInterpreter) must run before code generation, because
 * every generator picks between GLOBAL_* and LOCAL_* opcodes from the flag it sets. Without
 * prepare the flag stays false and local opcodes are emitted. Assigning to the name this raises a
 * compile error instead of producing code.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * This is a terminal node that holds the name of a variable, directly from the parser
 *
 */
public class AstTerminal_T_VARIABLE extends WritableNode {

    /**
     * Set only by prepare(RuntimeInterpreter); when true, every generator below emits the GLOBAL_*
     * form of its opcode instead of the LOCAL_* form.
     */
    private boolean isSuperGlobal = false;
    /**
     * Cache for the undecorated, interned name; it stays null until getVariableName first runs.
     */
    private ByteString varName = null;

    /**
     * Decides if this is a superglobal or just a regular variable. Needs the runtime so this has to be
     * explicitly called during file preparation.
     *
     * @param runtime
     *            is the runtime context in which to check
     */
    public void prepare(RuntimeInterpreter runtime) {
        // The lookup uses the name without its $, so for $_GET the name checked is _GET.
        isSuperGlobal = runtime.getSuperGlobals().isVariable(getVariableName());
    }

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstTerminal_T_VARIABLE(this);
    }

    /**
     * @return variableName, without the leading $
     */
    public ByteString getVariableName() {
        // Only the first call derives the name; later calls return the cached instance without
        // reading the token again.
        if (varName == null) {
            // the token text still starts with the $, so we
            // trim the first character.

            String decoratedVarName = getToken().toString();
            // For a token $count, substring(1) yields count, which is then encoded with the
            // runtime encoding and interned.
            assert decoratedVarName.startsWith("$") : "Variable name token does not start with $: " + decoratedVarName;

            // this undecorated name is now an encoded string
            varName = ByteString.createRuntimeEncoded(decoratedVarName.substring(1)).intern();

            // force hash computation for subsequent lookups
            varName.hashCode();
        }
        return varName;
    }

    /**
     * Pushes the bare name as a string constant, for use where the name itself is needed rather
     * than the variable's value.
     */
    public CodeType generateVariableName(GeneratorContext generator) {
        CodeType code = new CodeType();
        PHPString value = PHPString.create(getVariableName());
        code.add(new Op(this, Op.Opcodes.PUSHTEMP, value));
        return code;
    }

    /**
     * UNSET_LOCAL and UNSET_GLOBAL need the name
     */
    @Override
    public CodeType generateUnsetEval(GeneratorContext generator) {
        // Unset needs nothing pushed first; the single op carries the name, and its scope is
        // chosen by isSuperGlobal.
        CodeType code = new CodeType();

        ByteString varName = getVariableName();
        if (isSuperGlobal)
            code.add(new Op(this, Op.Opcodes.UNSET_GLOBAL, varName));
        else
            code.add(new Op(this, Op.Opcodes.UNSET_LOCAL, varName));

        return code;
    }

    @Override
    public CodeType generateIsSetEval(GeneratorContext generator, boolean doEmpty) {
        // The doEmpty flag is passed on the op unchanged; this method adds no other ops.
        CodeType code = new CodeType();

        ByteString varName = getVariableName();
        if (isSuperGlobal)
            code.add(new Op(this, Op.Opcodes.ISSET_GLOBAL, varName, doEmpty));
        else
            code.add(new Op(this, Op.Opcodes.ISSET_LOCAL, varName, doEmpty));

        return code;
    }

    @Override
    public CodeType generateKeys(GeneratorContext generator) {
        // AstTerminal_T_VARIABLE is a leaf node in the AST, so when operator expressions are being
        // flattened into ascending and descending key lists, variables are never added to those lists.

        // That means they don't require evaluation when PUSH_DUP_ASC and PUSH_DUP_DESC are called

        return new CodeType();
    }

    /**
     * Emits exactly one push when push is true and none otherwise, as the closing assert checks.
     */
    @Override
    public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        CodeType code = new CodeType();
        ByteString varName = getVariableName();

        if (isSuperGlobal) {
            // READING, PREPARING_UNSET and READING_AND_PREPARING_WRITE always emit the fetch op
            // and then add DROP when the caller wants nothing left on the stack.
            switch (ctx) {
            case READING:
                code.add(new Op(this, Op.Opcodes.GLOBAL_R, varName));
                if (!push)
                    code.add(new Op(this, Op.Opcodes.DROP));
                break;
            case PREPARING_UNSET:
                code.add(new Op(this, Op.Opcodes.GLOBAL_U, varName));
                if (!push)
                    code.add(new Op(this, Op.Opcodes.DROP));
                break;
            // Write, isset and foreach preparation emit nothing at all when push is false, so the
            // push count stays zero without needing a DROP.
            case PREPARING_WRITE:
                if (push)
                {
                    code.add(new Op(this, Op.Opcodes.GLOBAL_W, varName));
                }
                break;
            case READING_AND_PREPARING_WRITE:
                code.add(new Op(this, Op.Opcodes.GLOBAL_RW, varName));
                if (!push)
                    code.add(new Op(this, Op.Opcodes.DROP));
                break;
            case PREPARING_ISSET:
                if (push)
                    code.add(new Op(this, Op.Opcodes.GLOBAL_I, varName));
                break;
            case PREPARING_FOREACH:
                if (push)
                    code.add(new Op(this, Op.Opcodes.GLOBAL_FE, varName));
                break;
            // Any other context falls back to a plain read, emitted only when push is true.
            default:
                if (push)
                    code.add(new Op(this, Op.Opcodes.GLOBAL_R, varName));
                break;
            }
        } else {
            // Mirrors the superglobal branch case for case, with LOCAL_* opcodes in place of
            // GLOBAL_*.
            switch (ctx) {
            case READING:
                code.add(new Op(this, Op.Opcodes.LOCAL_R, varName));
                if (!push)
                    code.add(new Op(this, Op.Opcodes.DROP));
                break;
            case PREPARING_UNSET:
                code.add(new Op(this, Op.Opcodes.LOCAL_U, varName));
                if (!push)
                    code.add(new Op(this, Op.Opcodes.DROP));
                break;
            case PREPARING_WRITE:
                if (push)
                    code.add(new Op(this, Op.Opcodes.LOCAL_W, varName));
                break;
            case READING_AND_PREPARING_WRITE:
                code.add(new Op(this, Op.Opcodes.LOCAL_RW, varName));
                if (!push)
                    code.add(new Op(this, Op.Opcodes.DROP));
                break;
            case PREPARING_ISSET:
                if (push)
                    code.add(new Op(this, Op.Opcodes.LOCAL_I, varName));
                break;
            case PREPARING_FOREACH:
                if (push)
                    code.add(new Op(this, Op.Opcodes.LOCAL_FE, varName));
                break;
            default:
                if (push)
                    code.add(new Op(this, Op.Opcodes.LOCAL_R, varName));
                break;
            }
        }

        assert code.getPushCount() == (push ? 1 : 0);
        return code;
    }

    @Override
    public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack) {
        // leaveCloneOnStack is handed to the op unchanged; no push or DROP is added here.
        ByteString varName = getVariableName();
        RuntimeInterpreter runtime = generator.getRuntime();

        // Assigning to $this is rejected: an E_COMPILE_ERROR is raised and null is returned in
        // place of a CodeType.
        if (varName.equals(runtime.getCommonEncode("this"))) {
            generator.getRuntime().raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.CannotReassignThis", null, getFileName(), getLineNumber());
            return null;
        }

        CodeType code = new CodeType();
        if (isSuperGlobal)
            code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_GLOBAL, varName, leaveCloneOnStack));
        else
            code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_LOCAL, varName, leaveCloneOnStack));
        return code;
    }

    @Override
    public CodeType generateAssignByRef(GeneratorContext generator, boolean push, Ast.Referability referability, ExecutionContext ctx) {
        ByteString varName = getVariableName();

        // Same $this check as in assignment by value, with the same null result.
        if (varName.equals(generator.getRuntime().getCommonEncode("this"))) {
            generator.getRuntime().raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.CannotReassignThis", null, getFileName(), getLineNumber());
            return null;
        }
        CodeType code = new CodeType();
        // The write-mode contexts (write, foreach, read-and-write, unset) get a plain DUP; every
        // other context, READING included, gets DUP_W_TO_RW.
        if (push) {
            // Duplicate the R-value of the source, which may be in write flag mode
            if (ctx == ExecutionContext.PREPARING_WRITE ||
                    ctx == ExecutionContext.PREPARING_FOREACH ||
                    ctx == ExecutionContext.READING_AND_PREPARING_WRITE ||
                    ctx == ExecutionContext.PREPARING_UNSET)
                code.add(new Op(this, Op.Opcodes.DUP));
            else
                code.add(new Op(this, Op.Opcodes.DUP_W_TO_RW));
        }

        // The referability value travels on the op unchanged; scope is again chosen by
        // isSuperGlobal.
        if (isSuperGlobal)
            code.add(new Op(this, Op.Opcodes.ASSIGN_REF_GLOBAL, varName, referability));
        else
            code.add(new Op(this, Op.Opcodes.ASSIGN_REF_LOCAL, varName, referability));
        return code;
    }

    /**
     * Returning zero matches generateKeys, which emits an empty CodeType.
     */
    @Override
    public int countKeys() {
        // This is always a leaf node
        return 0;
    }

    /**
     * Zero for the same reason as countKeys; the descending key list never holds this node.
     */
    @Override
    public int countReverseKeys() {
        // This is always a leaf node
        return 0;
    }

	/**
	 * Returns false until prepare(RuntimeInterpreter) has run.
	 */
	public boolean isSuperGlobal() {
		return isSuperGlobal;
	}
}
