/*
 * Compiles assigning a newly created object by reference to a writable target. generateKeys emits
 * the lhs keys, then the class name's keys when that child is a KeysFirstNode, and countKeys
 * counts the same keys in the same order. generateEval raises an E_STRICT pre-execution error and
 * builds the constructor argument code ending in INVOKE_CONSTRUCTOR. It then emits the class
 * creation op, appends the constructor code, converts the record with PREP_NEW_BY_REF, and assigns
 * by reference to the lhs. Its reverse steps and final assertion expect the keys from generateKeys
 * to be on the stack already.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_assignment_AssignObjectRefStatement extends Astpw_assignment
{
    /**
     * Child 0 is the lhs, child 4 the class name and child 5 the constructor arguments; both
     * generators assert exactly six children.
     */
    public static final int CLASS_NAME = 4;
    public static final int CONSTRUCTOR_ARGS = 5;
    public static final int NUM_CHILDREN = 6;

    public Astpw_assignment_AssignObjectRefStatement(Astpw_assignment ast)
    {
        super(ast);
    }

    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstpw_assignment_AssignObjectRefStatement(this);
    }

    @Override
    public CodeType generateKeys(GeneratorContext generator)
    {
        assert getNumChildren() == NUM_CHILDREN;

        // Lhs keys come first, so the class name's keys sit above them on the stack.
        WritableNode lhs  = getWritableChild(generator.getRuntime(), 0);
        CodeType code = lhs.generateKeys(generator);

        Ast classNameNode = getChild(CLASS_NAME);
        // Only a keys-first class name contributes keys here; any other class name is generated in
        // full inside generateEval.
        if (classNameNode instanceof KeysFirstNode) {
            code.add(((KeysFirstNode) classNameNode).generateKeys(generator));
        }

        return code;
    }

    @Override
    public int countKeys()
    {
        // The lhs keys, then the class name's keys, as generateKeys pushes them.
        int keys = super.countKeys();
        Ast classNameNode = getChild(CLASS_NAME);
        if (classNameNode instanceof KeysFirstNode) {
            keys += ((KeysFirstNode) classNameNode).countKeys();
        }
        return keys;
    }

    @Override
    public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        assert getNumChildren() == NUM_CHILDREN;

        // assigning a new object by reference raises a pre-execution error
        generator.getRuntime().raisePreExecError(ErrorType.E_STRICT, "Object.ReferenceAllocation", null, getFileName(), getLineNumber());

        WritableNode lhs = getWritableChild(generator.getRuntime(), 0);



        // The cast requires child 5 to be an Astctor_arguments node. When it has no parameter
        // list, the constructor code starts empty, so the argument count is 0.
        Astctor_arguments constructorArgumentListNode = (Astctor_arguments) getChild(CONSTRUCTOR_ARGS);
        Astfunction_call_parameter_list paramList = constructorArgumentListNode.getParameterList();



        CodeType constructor = null;
        if (paramList != null) {
            constructor = paramList.generate(generator);
        }
        else {
            constructor = new CodeType();
        }

        // The push count of the argument code is the argument count: two arguments push 2, giving
        // INVOKE_CONSTRUCTOR(2).
        int constructorArgCount = constructor.getPushCount();



        // ARG ...
        // INVOKE_CONSTRUCTOR(n)

        constructor.add(new Op(this, Op.Opcodes.INVOKE_CONSTRUCTOR, constructorArgCount, Op.ExpectedReturn.VOID));

        CodeType code;

        Ast className = getChild(CLASS_NAME);

        // NEW_OBJECT.
        {
            PHPValue classNameValue = className.getConstantValue();
            // A constant class name is embedded in NEW_CLASS_CONST, so nothing is pushed for it.
            // Both NEW ops carry the size of the constructor code that follows them and the
            // argument count.
            if (classNameValue != null) {
                code = new CodeType();
                NameString classNameString = classNameValue.getPHPString().toNameString();

                // CODE3: NEW_CLASS_CONST(className, constructorCodeSize, numberOfArgs)
                code.add(new Op(this, Op.Opcodes.NEW_CLASS_CONST, classNameString, constructor.size(), constructorArgCount));
            }
            else {
                // CODE3: <class name expression>
                // CODE3: NEW_CLASS(constructorCodeSize, numberOfArgs)
                // A keys-first class name takes the keys generateKeys pushed and only evaluates here.
                if (className instanceof KeysFirstNode) {
                    // The class name's keys are reversed into place before its keys-first
                    // evaluation, which then consumes them.
                    code = generateReverse(generator, ((KeysFirstNode) className).countReverseKeys());
                    code.add(((KeysFirstNode) className).generateEval(generator, true, ExecutionContext.READING));
                }
                else {
                    code = getChild(CLASS_NAME).generate(generator, true, ExecutionContext.READING);
                }
                code.add(new Op(this, Op.Opcodes.NEW_CLASS, constructor.size(), constructorArgCount));
            }
        }

        // After this, the assertion below expects a push count of 1 minus the class name's keys: 1
        // for a plain or constant name, and -1 for a keys-first name with 2 keys.
        code.add(constructor);

        // After the constructor code, the new object is the only value pushed, less any class
        // name keys taken.
        assert(code.getPushCount() == 1 + super.countKeys() - countKeys()) : code;

        // Convert a new object record to a by-ref new object record.
        code.add(new Op(this, Op.Opcodes.PREP_NEW_BY_REF));

        // [ keys ]
        // assign by reference to lhs

        code.add(generateReverse(generator, lhs.countReverseKeys() + 1));
        // The reverse just above covers the lhs keys plus one for the new object on top.
        // Referability.NEW tells the lhs assignment that the value is a freshly created object.
        code.add(lhs.generateAssignByRef(generator, push, Ast.Referability.NEW, ctx));

        return code;
    }

}
