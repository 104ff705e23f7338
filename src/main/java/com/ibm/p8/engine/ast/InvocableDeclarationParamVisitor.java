/*
 * Collects the parameter list of a user-defined function or method by visiting its
 * parameter_declaration nodes. Each visit reads an optional class or array hint from child 0 and
 * takes the name and by-reference flag from the child count. It compiles any default value into
 * ExecutableCode with a fresh GeneratorContext and appends a UserSpaceInvocableParamInfo in visit
 * order. The hasHints and thisUsedAsParamName flags accumulate over all visits, so callers read
 * the getters only after traversal ends.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.PreOrderVisitor;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocableParamInfo;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.ArrayList;
import java.util.logging.Logger;

public class InvocableDeclarationParamVisitor extends PreOrderVisitor
		implements AstVisitor {

	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Interpreter);
	
	private RuntimeInterpreter runtime;
	/**
	 * Set once any parameter carries a hint and never reset, so it describes the whole declaration
	 * rather than the last parameter.
	 */
	private boolean hasHints = false;
	private final boolean ticks;
	private final boolean debug;
	private final static int INITIAL_CAPACITY = 8;
	private ArrayList<UserSpaceInvocableParamInfo> parameterInfo = new ArrayList<UserSpaceInvocableParamInfo>(
			INITIAL_CAPACITY);
	
	/**
	 * Stays true once any parameter is named "this".
	 */
	private boolean thisUsedAsParamName;
	@Override
	protected void preVisit(Ast node) {
	}

	public InvocableDeclarationParamVisitor(RuntimeInterpreter runtime, boolean ticks, boolean debug) {
		this.runtime = runtime;
		this.ticks = ticks;
		this.debug = debug;
	}
	
	@Override
	protected void postVisit(Ast node) {
	}

	@Override
	public void visitAstparameter_declaration(Astparameter_declaration node) {
		ByteString name;
		String hintName = null;
		boolean isHinted = false;
		boolean isRef;
		Ast defaultValueNode = null;
		ExecutableCode defaultValueCode = null;

		// Child 0 may carry no token, which means the parameter is unhinted; any token kind other
		// than T_STRING or T_ARRAY is also treated as unhinted.
		Token hintToken = node.getChild(0).getToken();
		if (hintToken != null) {
			// T_STRING is a class name hint, T_ARRAY an array hint
			if (hintToken.getKind() == PHPParsersym.T_STRING) {
				hintName = hintToken.toString();
				isHinted = true;
				hasHints = true;
			} else if (hintToken.getKind() == PHPParsersym.T_ARRAY) {
				isHinted = true;
				hasHints = true;
			}
		}

		// The child count selects the layout, and cases 5 and 4 fall through into 3 and 2 to read
		// the name. For example, 4 children put the default at child 3 and the name at child 1,
		// with isRef false; 5 children put the default at child 4 and the name at child 2, with
		// isRef true.
		switch (node.getNumChildren()) {
		case 5:

			defaultValueNode = node.getChild(4);
			if (isHinted) {

				// The hint is checked before generating code, so a bad default reports its error
				// at the default value's own file and line.
				checkHintedDefaultValue(defaultValueNode, hintToken);
			}

			// A new GeneratorContext with an empty list is used, so the default value's code is
			// compiled separately from the body of the function.
			GeneratorContext generator = new GeneratorContext(runtime,
					new ArrayList<Ast>(), ticks, debug);
			defaultValueCode = generator.generate(null, defaultValueNode);
		case 3:
			AstTerminal_T_VARIABLE nameNode3 = (AstTerminal_T_VARIABLE) node
					.getChild(2); // - this node contains the parameter name
			name = nameNode3.getVariableName();
			isRef = true;
			break;

		case 4:

			defaultValueNode = node.getChild(3);
			if (isHinted) {

				checkHintedDefaultValue(defaultValueNode, hintToken);
			}

			GeneratorContext gen = new GeneratorContext(runtime,
					new ArrayList<Ast>(), ticks, debug);
			defaultValueCode = gen.generate(null, defaultValueNode);
		case 2:
			AstTerminal_T_VARIABLE nameNode2 = (AstTerminal_T_VARIABLE) node
					.getChild(1); // - this node contains the parameter name
			name = nameNode2.getVariableName();
			isRef = false;
			break;

		default:
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				Object[] inserts = new Object[] { node, node.getNumChildren() };
				LOGGER.log(SAPILevel.SEVERE, "3021", inserts);
			}
			// Any other child count cannot be mapped to a name, so the visitor logs it and aborts.
			throw new FatalError("unexpected number of children in node " + node);
		}
		
		//Here we check if 'this' is used as a parameter
		if(name.equals(runtime.getCommonEncode("this"))) {	
			thisUsedAsParamName = true;
		}
		
		UserSpaceInvocableParamInfo paramInfo = new UserSpaceInvocableParamInfo(
				name, hintName, isHinted, isRef, defaultValueCode);
		// The list order matches the declaration order of the parameters, since each visit appends
		// one entry.
		parameterInfo.add(paramInfo);
	}

	/**
	 * A class hint (T_STRING) accepts only a null default. An array hint (T_ARRAY) accepts null or
	 * a static array declaration. Anything else raises a pre-execution error at the default value's
	 * file and line.
	 */
	private void checkHintedDefaultValue(Ast defaultValueNode, Token hintToken) {
		if (hintToken.getKind() == PHPParsersym.T_STRING) {

			if (!(defaultValueNode instanceof AstTerminal_T_NULL)) {

				runtime.raisePreExecError(
						ErrorType.E_COMPILE_ERROR,
						"Parser.BadClassHintDefaultValue", null,
						defaultValueNode.getFileName(),
						defaultValueNode.getLineNumber());
			}

		} else if (hintToken.getKind() == PHPParsersym.T_ARRAY) {

			if (!defaultValueNode.isStaticArrayDeclaration()
					&& !(defaultValueNode instanceof AstTerminal_T_NULL)) {

				runtime.raisePreExecError(
						ErrorType.E_COMPILE_ERROR,
						"Parser.BadArrayHintDefaultValue", null,
						defaultValueNode.getFileName(),
						defaultValueNode.getLineNumber());
			}
		}
	}

	/**
	 * Returns the live list that the visitor keeps appending to, not a snapshot.
	 */
	public ArrayList<UserSpaceInvocableParamInfo> getParameterInfoList() {
		return parameterInfo;
	}

	boolean hasHints() {
		return this.hasHints;
	}
	
	public boolean thisUsedAsParamName() {
		return thisUsedAsParamName;
	}

}
