/*
 * Ast subclass adding no members; all behaviour is inherited from Ast.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

public class AstTerminal_T_LOWER_BINARY extends Ast {

}
