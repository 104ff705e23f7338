/*
 * Compiles assigning an existing value by reference, with the ampersand at child 2 and the rhs at
 * child 3. generateKeys pushes the lhs keys, then the rhs keys when the rhs is keys-first.
 * generateEval evaluates the rhs in the PREPARING_WRITE context, reverses the lhs keys past that
 * value, and assigns by reference. It passes along the rhs's own referability.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_assignment_AssignRefStatement extends Astpw_assignment
{
    public static final int AMPERSAND = 2;
    public static final int RHS = 3;
    public static final int NUM_CHILDREN = 4;

    public Astpw_assignment_AssignRefStatement(Astpw_assignment ast)
    {
        super(ast);

        // The constructor asserts that child 2 is the ampersand terminal.
        assert(getChild(AMPERSAND) instanceof AstTerminal_T_AMPERSAND);
    }

    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstpw_assignment_AssignRefStatement(this);
    }

    @Override
    public CodeType generateKeys(GeneratorContext generator)
    {
        assert(getNumChildren() == NUM_CHILDREN);

        WritableNode lhs  = getWritableChild(generator.getRuntime(), 0);
        CodeType code = lhs.generateKeys(generator);
        Ast rhs = getChild(RHS);
        if (rhs instanceof KeysFirstNode) {
            code.add(((KeysFirstNode)rhs).generateKeys(generator));
        }

        return code;
    }

    @Override
    public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        assert(getNumChildren() == NUM_CHILDREN);

        CodeType code;

        Ast rhs = getChild(RHS);
        WritableNode lhs = getWritableChild(generator.getRuntime(), 0);

        // CODE3: <ASSIGN>
        // [ rhs keys ]
        // <rhs>.eval for writing
        // [ keys ]
        // assign by reference to lhs
        if (rhs instanceof KeysFirstNode) {
            code = generateReverse(generator, ((KeysFirstNode)rhs).countReverseKeys());
            // The rhs is generated with PREPARING_WRITE rather than READING, whether or not it is
            // keys-first.
            code.add(((KeysFirstNode)rhs).generateEval(generator, true, ExecutionContext.PREPARING_WRITE));
        }
        else {
            code = rhs.generate(generator, true, ExecutionContext.PREPARING_WRITE);
        }
        // The + 1 accounts for the rhs value pushed above the lhs keys.
        code.add(generateReverse(generator, lhs.countReverseKeys() + 1));
        code.add(lhs.generateAssignByRef(generator, push, rhs.isReferableNode(), ctx));


        return code;
    }

    @Override
    public Referability isReferableNode() {
        // The whole assignment reports IS_REFERABLE, so a check for IS_NOT_REFERABLE, such as the
        // instanceof lhs check, accepts it.
        return Referability.IS_REFERABLE;
    }
}
