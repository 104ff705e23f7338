package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ConstructLocatorVisitor;
import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

import java.util.ArrayList;

/** unticked_class_declaration_statement:
 * 			 class_modifiers T_CLASS T_STRING extends_from implements_list '{' class_statement_list '}'
 * 			|T_CLASS T_STRING extends_from implements_list '{' class_statement_list '}'
 *          |T_INTERFACE T_STRING interface_extends_list '{' class_statement_list '}' ;
 */
public class Astunticked_class_declaration_statement extends Ast {
	private static final int NAME = 1;
	/**
	 * Starts at 0, so an ADDCLASS op is emitted unless a negative index is set.
	 */
	private int dynamicindex = 0;
	/** Sets the dynamic index; a value >= 0 makes generate emit an ADDCLASS op with it. */
	public void setDynamicIndex(int index)
	{
		dynamicindex = index;
	}
	/** Returns the index saved above. */
	public int getDynamicIndex()
	{
		return dynamicindex;
	}
	
	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_class_declaration_statement(this);
	}
	
	public NameString getClassName()
	{
		return this.getChild(NAME).getToken().toNameString();
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		// Only class_statement_list children are generated and their returned code is dropped.
		// Only what that generation does to the generator and runtime is kept.
		for (int i=0;i<getNumChildren();i++){
			Ast child = getChild(i);
			//generate only the methods in this class
			if (child instanceof Astclass_statement_list) {				
				child.generate(generator, false, ctx);
			}
		}		
		CodeType code = new CodeType();
		if (dynamicindex >= 0)
		{
			// Locate the class declared by this node and add it dynamically.
			int index = dynamicindex;
			// The locator is built from the parent node but visits only this node.
			ConstructLocatorVisitor locator = new ConstructLocatorVisitor(generator.getRuntime(), getParent(), generator.isTick(), generator.isDebug(), null);
			locator.visit(this);
			dynamicindex = index; // Restore the index, which the visit may have changed
			ArrayList<PHPClass> newClasses = locator.getClasses();
			// When no unconditional class is found, the conditional classes are used. get(0)
			// throws if both lists are empty.
			if (newClasses.size() == 0)
				newClasses = locator.getConditionalClasses();
			PHPClass phpClass = newClasses.get(0);
			assert phpClass!=null && phpClass.getName().sameAs(this.getClassName());
			// ADDCLASS comes before CHKCLASS, so the class is added before it is checked.
			code.add(new Op(this, Op.Opcodes.ADDCLASS, index));
		}
		code.add(new Op(this, Op.Opcodes.CHKCLASS, getClassName()));
		return code;
	}
	
	
}
