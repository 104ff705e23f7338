/*
 * Generates opcodes for expressions that apply a key to an indexable subject, for reading,
 * foreach, isset, unset and assignment by value or by reference. Subclasses supply code for the
 * subject through generateIndexableEval and generateIndexableKeys, and this class appends the
 * indexing op. Each generator picks among three shapes of key child: an empty offset with no
 * children, a constant whose value is embedded in the op, or a runtime expression. Runtime keys
 * are counted by countIndexedKeys and pushed by generateIndexedKeys, so those two methods must
 * agree on when a key is added.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * The base class for array and hash indexing expressions.
 */
public abstract class Astabstract_indexable extends WritableNode {

    /**
     * Child position of the key expression; the subject itself is built by subclasses.
     */
    protected static final int KEY = 2;

    /**
     * Emits the key-stack code of the subject only; the key child is added on top by
     * generateIndexedKeys.
     */
    protected abstract CodeType generateIndexableKeys(GeneratorContext generator, NameString scopeClassName);

    /**
     * Emits code that evaluates the subject for the given context; every generator below starts
     * from this code.
     */
    protected abstract CodeType generateIndexableEval(GeneratorContext generator, ExecutionContext ctx,
            NameString scopeClassName);

    /**
     * True for an empty offset node, the $a[] form, which names no key and is only meaningful when
     * writing.
     */
    private boolean keyIsEmpty() {
        Ast keyNode = getChild(KEY);
        return keyNode instanceof Astdim_offset && keyNode.getNumChildren() == 0;
    }

    /**
     * A non-null constant value means the key is folded into the op instead of being pushed.
     */
    private boolean keyIsConstant() {
        return getChild(KEY).getConstantValue() != null;
    }

    /**
     * Builds the subject, then one INDEX_* op chosen by context, carrying the constant key when
     * there is one and null otherwise.
     */
    protected CodeType generateIndexedRead(final GeneratorContext generator, final ExecutionContext ctx,
            NameString scopeClassName) {
        CodeType
                code =
                generateIndexableEval(generator, ctx, scopeClassName);

        // if there's no key
        if (keyIsEmpty()) {
            // An empty key while reading, iterating or testing isset emits a runtime ERROR op and
            // returns without any INDEX op. For unset, a pre-execution E_ERROR is raised and null
            // is returned, so callers get no code. Write contexts fall through, because an empty
            // key there is allowed.
            switch (ctx) {
                case READING:
                case PREPARING_FOREACH:
                case PREPARING_ISSET: {
                    code.add(new Op(this, Op.Opcodes.ERROR, 1, "Array.NoKeyWhenReading"));
                    return code;
                }
                case PREPARING_UNSET: {
                    generator.getRuntime()
                            .raisePreExecError(ErrorType.E_ERROR, "Array.NoKeyWhenUnsetting", null, this.getFileName(),
                                    this.getLineNumber());
                    return null;
                }
                case PREPARING_WRITE:
                case READING_AND_PREPARING_WRITE:
                default:
                    break;
            }
        }

        // Stays null for a runtime key, whose value then comes from generateIndexedKeys.
        PHPValue key = null;
        if (keyIsConstant()) {
            key = getChild(KEY).getConstantValue();
            assert key != null;
        }
        // now add the operation on this
        switch (ctx) {
            case READING: {
                code.add(new Op(this, Op.Opcodes.INDEX_R, key));
                break;
            }
            case PREPARING_FOREACH: {
                code.add(new Op(this, Op.Opcodes.INDEX_FE, key));
                break;
            }
            case PREPARING_ISSET: {
                code.add(new Op(this, Op.Opcodes.INDEX_I, key));
                break;
            }
            case PREPARING_UNSET: {
                code.add(new Op(this, Op.Opcodes.INDEX_U, key));
                break;
            }
            case READING_AND_PREPARING_WRITE: {
                // The boolean tells the op whether a key exists; it is false for an empty key such
                // as $a[] in a write.
                code.add(new Op(this, Op.Opcodes.INDEX_RW, key, !keyIsEmpty()));
                break;
            }
            case PREPARING_WRITE: {
                code.add(new Op(this, Op.Opcodes.INDEX_W, key, !keyIsEmpty()));
                break;
            }
            default:
                assert false : "unknown execution context";
                break;
        }
        code.setTick(generator.isTick());

        return code;
    }

    /**
     * Returns the number of keys that the indexable part of this node will
     * occupy on the key stack should they be generated. Keys of the key child
     * (3rd child) are not counted here.
     */
    public abstract int countIndexableKeys(String keyspace);

    /**
     * Example: a subject reporting 2 keys with key $i gives 3, while key 'x' (constant) or an
     * empty key gives 2.
     */
    public int countIndexedKeys() {
        int keys = countIndexableKeys(null);
        if (!keyIsEmpty() && !keyIsConstant()) {
            keys++;
        }
        return keys;
    }

    /**
     * Pushes the key expression only under the same condition countIndexedKeys uses, so the
     * counted and generated key totals match.
     */
    protected CodeType generateIndexedKeys(GeneratorContext generator) {
        CodeType code = generateIndexableKeys(generator, null);
        if (!keyIsEmpty() && !keyIsConstant()) {
            code.addPush1(getChild(KEY).generate(generator, true, ExecutionContext.READING));
        }
        return code;
    }

    /**
     * An empty key emits ASSIGN_VAL_ARRAY, a constant key emits ASSIGN_VAL_INDEX with the key
     * embedded, and any other key emits ASSIGN_VAL_INDEX without a key operand.
     */
    protected CodeType generateIndexedAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack,
            NameString scopeClassName) {
        CodeType code = generateIndexableEval(generator, ExecutionContext.PREPARING_WRITE, scopeClassName);
        if (keyIsEmpty()) {
            code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_ARRAY, leaveCloneOnStack));
        } else if (keyIsConstant()) {
            PHPValue key = getChild(KEY).getConstantValue();
            code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_INDEX, key, leaveCloneOnStack));
        } else {
            code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_INDEX, leaveCloneOnStack));
        }
        code.setTick(generator.isTick());
        return code;
    }

    /**
     * Uses the same three-way key choice as by-value assignment, with the REF opcodes and the
     * referability passed to the op.
     */
    protected CodeType generateIndexedAssignByRef(GeneratorContext generator, boolean leaveOnStack, Referability ref,
            NameString scopeClassName) {
        CodeType code = generateIndexableEval(generator, ExecutionContext.PREPARING_WRITE, scopeClassName);
        if (keyIsEmpty()) {
            code.add(new Op(this, Op.Opcodes.ASSIGN_REF_ARRAY, leaveOnStack, ref));
        } else if (keyIsConstant()) {
            PHPValue key = getChild(KEY).getConstantValue();
            assert key != null;
            code.add(new Op(this, Op.Opcodes.ASSIGN_REF_INDEX, key, leaveOnStack, ref));
        } else {
            code.add(new Op(this, Op.Opcodes.ASSIGN_REF_INDEX, leaveOnStack, ref));
        }
        code.setTick(generator.isTick());
        return code;
    }

    /**
     * With an empty key, the code emits an ERROR op and then pushes null, so the stack still gains
     * one value. The subject is never evaluated in that case.
     */
    public CodeType generateIndexedIsSet(GeneratorContext generator, boolean ensureTrue, NameString scopeClassName) {
        CodeType code;
        if (keyIsEmpty()) {
            code = new CodeType();
            code.add(new Op(this, Op.Opcodes.ERROR, 1, "Array.NoKeyWhenReading"));
            code.add(new Op(this, Op.Opcodes.PUSH, PHPNull.NULL));
        } else {
            code = generateIndexableEval(generator, ExecutionContext.PREPARING_ISSET, scopeClassName);
            if (keyIsConstant()) {
                PHPValue key = getChild(KEY).getConstantValue();
                assert key != null;
                code.add(new Op(this, Op.Opcodes.ISSET_INDEX, key, ensureTrue));
            } else {
                code.add(new Op(this, Op.Opcodes.ISSET_INDEX, ensureTrue));
            }
        }
        return code;
    }

    /**
     * An empty key yields only a runtime ERROR op, without evaluating the subject;
     * generateIndexedRead raises a pre-execution error in the unset context instead.
     */
    public CodeType generateIndexedUnset(GeneratorContext generator, NameString scopeClassName) {
        CodeType code;
        if (keyIsEmpty()) {
            code = new CodeType();
            code.add(new Op(this, Op.Opcodes.ERROR, 1, "Array.NoKeyWhenUnsetting"));
        } else {
            code = generateIndexableEval(generator, ExecutionContext.PREPARING_UNSET, scopeClassName);
            if (keyIsConstant()) {
                PHPValue key = getChild(KEY).getConstantValue();
                assert key != null;
                code.add(new Op(this, Op.Opcodes.UNSET_INDEX, key));
            } else {
                code.add(new Op(this, Op.Opcodes.UNSET_INDEX));
            }
        }
        return code;
    }

    /**
     * Forwards doEmpty as ensureTrue and passes a null scope class name.
     */
    @Override
    public final CodeType generateIsSetEval(GeneratorContext generator, boolean doEmpty) {
        // TODO: this scopeClassName needs to be resolved
        return generateIndexedIsSet(generator, doEmpty, null);
    }

    @Override
    public CodeType generateUnsetEval(GeneratorContext generator) {
        // TODO: this scopeClassName needs to be resolved
        return generateIndexedUnset(generator, null);
    }

}
