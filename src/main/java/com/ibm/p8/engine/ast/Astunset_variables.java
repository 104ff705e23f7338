/*
 * Generates opcodes that unset every variable in a left-recursive unset list. The nested list node
 * at child 0 is generated first, and the variable at child 2 is unset after it, so variables are
 * unset left to right. The whole sequence must push nothing.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

public class Astunset_variables extends Ast {
	
	/** unset_variables: unset_variables special_var
	 *                 |special_var**/

	private static final int SINGLE_ELEMENT_TO_UNSET   = 0;
	private static final int SINGLE_ELEMENT_EXPECTED_CHILDREN = 1;

	/**
	 * A one-variable node has a single child. A longer list has three children: the nested list, a
	 * separator and the next variable.
	 */
	private static final int LIST_MORE_ELEMENTS = 0;
	private static final int LIST_ELEMENT_TO_UNSET   = 2;
	private static final int LIST_EXPECTED_CHILDREN = 3;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunset_variables(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code;
		// the list as a whole does not push anything.
		switch (getNumChildren())
		{
			case LIST_EXPECTED_CHILDREN:
				assert getChild(LIST_MORE_ELEMENTS) instanceof Astunset_variables;
				// Recursing through child 0 handles a list of any length, down to the
				// single-variable case.
				code = getChild(LIST_MORE_ELEMENTS).generate(generator, push, ctx);
				// Unset the variable after the preceding list is unset.
				code.add(	getWritableChild(generator.getRuntime(), LIST_ELEMENT_TO_UNSET)
							.generateKeysFirstUnset(generator)
						);
				break;
			case SINGLE_ELEMENT_EXPECTED_CHILDREN:
				code = getWritableChild(generator.getRuntime(), SINGLE_ELEMENT_TO_UNSET)
				.generateKeysFirstUnset(generator);
				break;		
			// Any other child count is logged as severe and ends generation with a FatalError.
			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE)){
					Object[] inserts = {this, getNumChildren()};
					LOGGER.log(SAPILevel.SEVERE, "3033", inserts);
				}
				throw new FatalError("Unexpected number of children in " + this 
						+ ": " + getNumChildren());
		}
		
		assert code.getPushCount() == 0 : code;
		
		return code;
	}

}
