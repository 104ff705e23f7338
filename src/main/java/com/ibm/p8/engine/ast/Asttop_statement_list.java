/*
 * Turns a top-level statement list into one flat opcode sequence by generating each child in
 * order, with push false, and appending its opcodes; it also reports the line number of its last
 * child as the list's end line.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Asttop_statement_list extends Ast {

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAsttop_statement_list(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();

		if (getNumChildren() != 0) {
			for (int i = 0; i < getNumChildren(); i++) {
				Ast child = getChild(i);

				// Add these opcodes to the end of "code", very possible that "code" is empty.
				code.addFlat(child.generate(generator, false,ctx));
			}
		}
		return code;
	}
	
    /**
     * Falls back to this node's own line number when the list has no children.
     */
    public int getEndLineNumber()
    {
    	//Last child line number
    	if (this.getNumChildren()>0){
    		return this.getChild(this.getNumChildren()-1).getLineNumber();
    	}
    	return this.getLineNumber();
    }

}
