/*
 * Generates the code for a static property access made of a class name, the :: operator and a
 * member. The member decides the path. A nested Astreference_variable is delegated to its
 * indexed-access methods with this node's class name as scope, and a T_VARIABLE member puts its
 * name as a constant inside the op. A compound or indirect member has its name pushed by
 * generateMemberName through generateKeys. Read, isset, unset and both assignments each emit a
 * single static-property opcode carrying the class name and that constant name, which is null when
 * the name is computed.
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

public class Aststatic_member extends WritableNode {

    private static final int CLASS_NAME = 0;
    private static final int OPERATOR = 1;
    private static final int MEMBER = 2;
    private static final int EXPECTED_CHILDREN = 3;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAststatic_member(this);
    }

    @Override
    public int countKeys() {
        Ast memberNode = getChild(MEMBER);
        if (memberNode instanceof Astreference_variable) {
            return ((Astreference_variable) memberNode).countKeys();
        }
        // A T_VARIABLE name travels inside the op, so it needs no key, while a compound or
        // indirect member needs the one key that generateMemberName pushes.
        if (memberNode instanceof AstTerminal_T_VARIABLE) {
            return 0;
        }
        return 1;
    }

    @Override
    public int countReverseKeys() {
        Ast memberNode = getChild(MEMBER);
        if (memberNode instanceof Astreference_variable) {
            return ((Astreference_variable) memberNode).countReverseKeys();
        }
        // Same rule as countKeys, with nested references using their reverse count.
        if (memberNode instanceof AstTerminal_T_VARIABLE) {
            return 0;
        }
        return 1;
    }

    @Override
    public CodeType generateKeys(GeneratorContext generator) {
        assert getNumChildren() == EXPECTED_CHILDREN;
        assert (getChild(OPERATOR) instanceof AstTerminal_T_PAAMAYIM_NEKUDOTAYIM);

        Ast memberNode = getChild(MEMBER);
        if (memberNode instanceof Astreference_variable) {
            return ((Astreference_variable) memberNode).generateIndexedKeys(generator);
        }
        // For members that are not nested references, the keys are just the member name, which is
        // empty code for a T_VARIABLE.
        return generateMemberName(generator);
    }

    @Override
    public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        assert getNumChildren() == EXPECTED_CHILDREN;
        assert (getChild(OPERATOR) instanceof AstTerminal_T_PAAMAYIM_NEKUDOTAYIM);

        Ast memberNode = getChild(MEMBER);
        if (memberNode instanceof Astreference_variable) {
            // The nested reference builds the whole read with this class as scope, including its
            // own write-context checks.
            return ((Astreference_variable) memberNode).generateIndexedRead(generator, ctx, getPHPClassName());
        }
        ByteString constantPropertyName = null;
        CodeType code;
        boolean requireWritable;

        // Unset, write and foreach preparation need a writable property, isset and plain reading
        // do not, and any other context is logged at SEVERE and aborts with a FatalError.
        switch (ctx) {
            case PREPARING_UNSET:
            case READING_AND_PREPARING_WRITE:
            case PREPARING_WRITE:
            case PREPARING_FOREACH:
                requireWritable = true;
                break;
            case PREPARING_ISSET:
            case READING:
                requireWritable = false;
                break;
            default:
                if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                    Object[] inserts = {ctx};
                    LOGGER.log(SAPILevel.SEVERE, "3047", inserts);
                }
                throw new FatalError("Unknown Execution context.");
        }

        if (memberNode instanceof AstTerminal_T_VARIABLE) {
            constantPropertyName = ((AstTerminal_T_VARIABLE) memberNode).getVariableName();
        }
        code = new CodeType();
        // A null constantPropertyName here means the member name is computed, and that name code
        // comes from generateKeys, not from this method.
        code.add(new Op(this, Opcodes.STATIC_PROPERTY, getPHPClassName(), constantPropertyName, requireWritable));

        // Emit a drop if we don't want to leave the result on the stack
        if (!push) {
            code.add(new Op(this, Opcodes.DROP));
        }
        code.setTick(generator.isTick());
        return code;
    }

    @Override
    public CodeType generateIsSetEval(GeneratorContext generator, boolean doEmpty) {
        assert getNumChildren() == EXPECTED_CHILDREN;
        assert (getChild(OPERATOR) instanceof AstTerminal_T_PAAMAYIM_NEKUDOTAYIM);

        NameString phpClassName = getPHPClassName();

        CodeType code;
        Ast memberNode = getChild(MEMBER);
        if (memberNode instanceof Astreference_variable) {
            code = ((Astreference_variable) memberNode).generateIndexedIsSet(generator, doEmpty, phpClassName);
        } else {
            ByteString constantPropertyName = null;
            if (memberNode instanceof AstTerminal_T_VARIABLE) {
                constantPropertyName = ((AstTerminal_T_VARIABLE) memberNode).getVariableName();
            }

            code = new CodeType();
            // No name code is emitted here, so, as in generateEval, a computed name is left to the
            // key code.
            code.add(new Op(this, Opcodes.ISSET_STATIC_PROPERTY, phpClassName, constantPropertyName, doEmpty));
        }

        return code;
    }

    @Override
    public CodeType generateUnsetEval(GeneratorContext generator) {
        NameString phpClassName = getPHPClassName();

        CodeType code;
        Ast memberNode = getChild(MEMBER);
        if (memberNode instanceof Astreference_variable) {
            code = ((Astreference_variable) memberNode).generateIndexedUnset(generator, phpClassName);
        } else {
            ByteString constantPropertyName = null;

            if (memberNode instanceof AstTerminal_T_VARIABLE) {
                constantPropertyName = ((AstTerminal_T_VARIABLE) memberNode).getVariableName();
            }
            code = new CodeType();
            // The op gets only the class and the constant name, which is null for a computed
            // member name.
            code.add(new Op(this, Opcodes.UNSET_STATIC_PROPERTY_ERROR, phpClassName, constantPropertyName));
        }

        return code;
    }

    private NameString getPHPClassName() {
        // Child 0 is expected to be a T_STRING terminal; its token is converted to the NameString
        // used as the class name in every static-property op.
        assert getChild(CLASS_NAME) instanceof AstTerminal_T_STRING;
        return getChild(CLASS_NAME).getToken().toNameString();
    }

    public CodeType generateMemberName(GeneratorContext generator) {

        CodeType code = new CodeType();
        Ast memberNode = getChild(MEMBER);

        // A T_VARIABLE name is embedded in the op, so returning empty code matches its zero key
        // count.
        if (memberNode instanceof AstTerminal_T_VARIABLE) {
            // no code needed;
            return code;
        }
        if (memberNode instanceof Astcompound_variable) {
            code = ((Astcompound_variable) memberNode).generateVariableName(generator);
        } else if (memberNode instanceof Astvariable_without_objects_IndirectReference) {
            code = ((Astvariable_without_objects_IndirectReference) memberNode).generateVariableName(generator);
        } else {
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                Object[] inserts = {this, Integer.valueOf(MEMBER), memberNode};
                LOGGER.log(SAPILevel.SEVERE, "3037", inserts);
            }
            throw new FatalError("Unexpected child type in " + this + " at position " + MEMBER + ": " + memberNode);
        }
        // A computed name must leave exactly one value, the key counted by countKeys and
        // countReverseKeys.
        assert (code.getPushCount() == 1);

        return code;
    }

    @Override
    public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack) {
        NameString phpclassName = getPHPClassName();

        CodeType code;
        Ast memberNode = getChild(MEMBER);
        if (memberNode instanceof Astreference_variable) {
            // The scoped overload of Astreference_variable is chosen so that the indexed
            // assignment targets this class's static property.
            code = ((Astreference_variable) memberNode).generateAssignByValue(generator, leaveCloneOnStack, phpclassName);
        } else {
            ByteString constantPropertyName = null;

            if (memberNode instanceof AstTerminal_T_VARIABLE) {
                constantPropertyName = ((AstTerminal_T_VARIABLE) memberNode).getVariableName();
            }
            code = new CodeType();
            // leaveCloneOnStack is passed into the op unchanged, and the member name is constant
            // or null exactly as in generateEval.
            code.add(new Op(this, Opcodes.ASSIGN_VAL_STATIC_PROPERTY, phpclassName, constantPropertyName, leaveCloneOnStack));
        }

        return code;
    }

    @Override
    public CodeType generateAssignByRef(GeneratorContext generator, boolean leaveOnStack, Referability ref, ExecutionContext ctx) {
        NameString phpclassName = getPHPClassName();

        CodeType code;
        Ast memberNode = getChild(MEMBER);
        if (memberNode instanceof Astreference_variable) {
            // As with assignment by value, the nested reference gets the class name as scope; the
            // execution context is used on neither path.
            code = ((Astreference_variable) memberNode).generateAssignByRef(generator, leaveOnStack, ref, phpclassName);
        } else {
            ByteString constantPropertyName = null;

            if (memberNode instanceof AstTerminal_T_VARIABLE) {
                constantPropertyName = ((AstTerminal_T_VARIABLE) memberNode).getVariableName();
            }
            code = new CodeType();
            code.add(new Op(this, Opcodes.ASSIGN_REF_STATIC_PROPERTY, phpclassName, constantPropertyName, leaveOnStack, ref));
        }

        return code;
    }
}
