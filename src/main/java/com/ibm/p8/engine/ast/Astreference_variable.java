/*
 * Generates keys, reads and assignments for a variable reached through indexing, where child 0 is
 * the variable part. The same node serves as a plain variable, where the scope class name is null,
 * and as the member of a static property access, where Aststatic_member passes its class name as
 * the scope. In each hook a nested Astreference_variable child is handed back to that child's
 * indexed-access code. The named-variable kinds produce a name and, in the scoped read, a
 * STATIC_PROPERTY op.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

public class Astreference_variable extends Astabstract_indexable {

    private static final int VARIABLE = 0;

    @Override
    public int countIndexableKeys(String scopeClassName) {
        int keys = 0;
        Ast memberNode = getChild(VARIABLE);
        // A nested reference is checked before the scope, so its keys are counted even when there
        // is no class scope.
        if (memberNode instanceof Astreference_variable) {
            keys = ((Astreference_variable) memberNode).countIndexedKeys();
        } else if (scopeClassName == null) {
            // Without a scope the variable is read by its own generate code in
            // generateIndexableEval, so no name key is prepared.
            return 0; // No keys needed
        } else  if (memberNode instanceof AstTerminal_T_VARIABLE) {
            // Each of the three named kinds counts one key, matching the single variable name that
            // generateIndexableKeys emits for it; a scoped T_VARIABLE child, for example, gives 1.
            keys++;
        } else if (memberNode instanceof Astcompound_variable) {
            keys++;
        } else if (memberNode instanceof Astvariable_without_objects_IndirectReference) {
            keys++;
        } else {
            assert(false);
        }

        return keys;
    }

    @Override
    protected CodeType generateIndexableKeys(GeneratorContext generator, NameString scopeClassName) {
        CodeType code;
        Ast memberNode = getChild(VARIABLE);
        if (memberNode instanceof Astreference_variable) {
            code = ((Astreference_variable) memberNode).generateIndexedKeys(generator);
        } else if (scopeClassName == null) {
            return new CodeType(); // no keys needed
        } else {
            code = new CodeType();
            // These branches follow countIndexableKeys case for case, and an unexpected child is
            // logged at SEVERE and stops compilation with a FatalError.
            if (memberNode instanceof AstTerminal_T_VARIABLE) {
                code.add(((AstTerminal_T_VARIABLE) memberNode).generateVariableName(generator));
            } else if (memberNode instanceof Astcompound_variable) {
                code.add(((Astcompound_variable) memberNode).generateVariableName(generator));
            } else if (memberNode instanceof Astvariable_without_objects_IndirectReference) {
                    code.add(((Astvariable_without_objects_IndirectReference) memberNode).generateVariableName(generator));
            } else {
                if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                    Object[] inserts = {this, Integer.valueOf(VARIABLE), memberNode};
                    LOGGER.log(SAPILevel.SEVERE, "3038", inserts);
                }
                throw new FatalError("Unexpected child type in " + this + " at position " + VARIABLE + ": " + memberNode);
            }
        }
        return code;
    }

    @Override
    protected CodeType generateIndexableEval(GeneratorContext generator, ExecutionContext ctx, NameString scopeClassName) {
        CodeType code;
        Ast memberNode = getChild(VARIABLE);
        ByteString constantPropertyName = null;

        if (memberNode instanceof Astreference_variable) {
            code = ((Astreference_variable) memberNode).generateIndexedRead(generator, ctx, scopeClassName);
        } else if (scopeClassName == null) {
            // With no scope the child generates its own value, pushed, like an ordinary variable
            // read.
            code = memberNode.generate(generator, true, ctx);
        } else {
            code = new CodeType();
            if (memberNode instanceof AstTerminal_T_VARIABLE) {
                // A T_VARIABLE name is known at compile time and goes into the op, while the other
                // kinds push their name code and leave constantPropertyName null.
                constantPropertyName = ((AstTerminal_T_VARIABLE) memberNode).getVariableName();
            } else if (memberNode instanceof Astcompound_variable) {
                code.add(((Astcompound_variable) memberNode).generateVariableName(generator));
            } else if (memberNode instanceof Astvariable_without_objects_IndirectReference) {
                code.add(((Astvariable_without_objects_IndirectReference) memberNode).generateVariableName(generator));
            } else {
                if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                    Object[] inserts = {this, Integer.valueOf(VARIABLE), memberNode};
                    LOGGER.log(SAPILevel.SEVERE, "3038", inserts);
                }
                throw new FatalError("Unexpected child type in " + this + " at position " + VARIABLE + ": " + memberNode);
            }

            boolean requireWritable;

            // Unset, write and foreach preparation ask STATIC_PROPERTY for a writable property,
            // and every other context does not.
            switch (ctx) {
                case PREPARING_UNSET:
                case READING_AND_PREPARING_WRITE:
                case PREPARING_WRITE:
                case PREPARING_FOREACH:
                    requireWritable = true;
                    break;
                default:
                    requireWritable = false;
                    break;
            }

            code.add(new Op(this, Opcodes.STATIC_PROPERTY, scopeClassName, constantPropertyName, requireWritable));
        }

        // This check runs after all three branches, so a write context gets ARRAY_INIT_CHECK
        // whether the value came from a nested reference, a plain variable or a static property.
        switch (ctx) {
            case READING_AND_PREPARING_WRITE:
            case PREPARING_WRITE:
                code.add(new Op(this, Opcodes.ARRAY_INIT_CHECK));
                break;
        }
        return code;
    }

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstreference_variable(this);
    }

    /**
     * Both key counts are the indexed key count, so the forward and reverse counts of this node
     * are equal.
     */
    @Override
    public int countKeys() {
        return countIndexedKeys();
    }

    @Override
    public int countReverseKeys() {
        return countIndexedKeys();
    }

    @Override
    public CodeType generateKeys(GeneratorContext generator) {
        return generateIndexedKeys(generator);
    }

    @Override
    public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // A null scope makes the read take the plain-variable path, and a DROP discards the value
        // when the caller wants nothing pushed.
        CodeType code = generateIndexedRead(generator, ctx, null);
        if (!push) {
            code.add(new Op(this, Opcodes.DROP));
        }
        return code;
    }

    @Override
    public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack) {
        return generateIndexedAssignByValue(generator, leaveCloneOnStack, null);
    }

    /**
     * Scoped overload called by Aststatic_member; the override above passes null for the
     * plain-variable case.
     */
    public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack, NameString scopeClassName) {
        return generateIndexedAssignByValue(generator, leaveCloneOnStack, scopeClassName);
    }

    /**
     * Assigns with a null scope, the plain-variable case; the scoped overload below takes a class
     * name in place of the context.
     */
    @Override
    public CodeType generateAssignByRef(GeneratorContext generator, boolean leaveOnStack, Referability ref, ExecutionContext ctx) {
        return generateIndexedAssignByRef(generator, leaveOnStack, ref, null);
    }

    public CodeType generateAssignByRef(GeneratorContext generator, boolean leaveOnStack, Referability ref, NameString scopeClassName) {
        return generateIndexedAssignByRef(generator, leaveOnStack, ref, scopeClassName);
    }
}
