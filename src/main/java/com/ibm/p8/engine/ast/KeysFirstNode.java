package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * This is used by abstract nodes which support processing of keys and values.
 * These nodes are used to represent those items and get to a point where EVAL
 * opcode usually instructs interpreter to process whatever operation it is. 
 *
 */
public abstract class KeysFirstNode extends Ast {

    public KeysFirstNode() { }

    /**
     * @param ast The instance to copy.
     */
    public KeysFirstNode(Ast ast) {
        super(ast);
    }

    /**
     * Checks for required REVERSE opcodes in the supplied node, generates those required and adds to the supplied code.
     * @param generator generator context containing the code being collected.
     * @param keys the number of keys
     * @return CodeType a code fragment containing any REVERSE operators.
     */
    public CodeType generateReverse(GeneratorContext generator, int keys) {
        // For the ops, we only want to call reverse where we need to, so 0 and 1
        // don't do anything
        CodeType code = new CodeType();
        assert (keys >= 0);
        // Example: 0 or 1 keys emit nothing, 2 keys emit SWAP and 5 keys emit REVERSE 5.
        switch (keys) {
        case 0:
        case 1:
            break;
            
        case 2: // change reverse with 2 keys to a swap operator.
            code.add(new Op(this, Op.Opcodes.SWAP));
            break;
            
        default: // 3 or whatever comes out to reverse
            code.add(new Op(this, Op.Opcodes.REVERSE, keys));
            break;
        }
        return code;
    }

    /**
     * Generates the code required to compute the key and value for this node and
     * sets the execute mode.
     * 
     * @param generator generator controlling the code generation.
     * @param push true if the resulting code will result in a pushed value.
     * @param ctx the execution context.
     * @return CodeType conditionally generated opcodes and operands.
     */
    @Override
    public final CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // first generate any keys
        CodeType code = generateKeys(generator);
        
        // Reorders by countReverseKeys, which may differ from countKeys; generateKeys leaves keys
        // in whatever order it produces them.
        code.add(generateReverse(generator, countReverseKeys()));
        
        // the actually operation
        code.add(generateEval(generator, push, ctx));
        
        return code;
    }

    /**
     * This generates any keys required for the node in whatever form, it's up to the callers
     * to flip and reverse them as necessary.
     * 
     * @param generator GeneratorContext containing the code being generated.
     * @return CodeType the generated keys code.
     */
    public abstract CodeType generateKeys(GeneratorContext generator);
    
    /**
     * This performs the EVAL of the node in whatever form is appropriate, given the key count
     * and whether we are writing or reading a value out.
     * 
     * @param generator
     * @param push
     * @param ctx
     * @return
     */
    public abstract CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx);

    public KeysFirstNode getKeysFirstChild(int childId) {
        KeysFirstNode returnNode;
        
        Ast child = getChild(childId);
        
        // Throws ClassCastException when the child is not a KeysFirstNode; a null child passes
        // through as null.
        returnNode = ((KeysFirstNode) child);
        
        return returnNode;
    }
    
    public abstract int countKeys();
    public abstract int countReverseKeys();

}
