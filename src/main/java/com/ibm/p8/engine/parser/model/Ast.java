package com.ibm.p8.engine.parser.model;

import com.ibm.p8.engine.ast.AstVisitor;
import com.ibm.p8.engine.ast.Astclass_function_call;
import com.ibm.p8.engine.ast.WritableNode;
import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Parser;
import com.ibm.p8.engine.parser.core.Rule;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.custom.Factory;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * A node of the syntax tree. The parser makes one node per reduction, named after the rule's
 * left-hand side (com.ibm.p8.engine.ast.Ast + name), and one AstTerminal_ node per token.
 * A terminal node holds its token; a nonterminal node has no token (getToken() is null) and
 * only remembers the token it starts at, for its file, line and doc comment.
 */
public class Ast {

	protected static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Interpreter);

	/**
	 * How a node may be bound by reference.
	 */
	public enum Referability {
		IS_REFERABLE,
		IS_NOT_REFERABLE,
		/** Not referable, and a warning is raised when it is used as a reference. */
		SHOULD_WARN_NOT_REFERABLE,
		/** A new object. */
		NEW,
		/** A new array. */
		NEWARRAY,
		/** Only known when the code runs (the result of a call). */
		UNKNOWN
	}

	/**
	 * The forms of foreach: with or without a key (=>), by value or by reference (&).
	 */
	public enum ForeachType {
		NOKEY,
		NOKEYREF,
		ARROW,
		ARROWREF
	}

	/** Nodes made since the last setTotalNodes; each node takes the next number as its id. */
	private static int totalNodes = 0;

	private final int id;
	private Ast parent;
	private ArrayList<Ast> children = new ArrayList<Ast>();
	private Rule rule;
	/** The token of a terminal node, null for a nonterminal. */
	private Token token;
	/** The token a nonterminal starts at (for an empty one, the token after it). */
	private Token firstToken;

	public Ast() {
		id = totalNodes++;
	}

	/**
	 * Makes a node of a more specific class in place of ast: it takes over the children, the
	 * parent, the token and the rule. The caller puts it into the tree with replace.
	 */
	public Ast(Ast ast) {
		this();
		parent = ast.parent;
		rule = ast.rule;
		token = ast.token;
		firstToken = ast.firstToken;
		children = new ArrayList<Ast>(ast.children);
		for (Ast child : children) {
			child.parent = this;
		}
	}

	public static void setTotalNodes(int total) {
		totalNodes = total;
	}

	public int getID() {
		return id;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	/**
	 * Adds the symbol at one position of the rule being reduced. A null child is a terminal,
	 * and becomes an AstTerminal_ node of the token's kind. With flattening on, a child whose
	 * class is in the parser's flatten set gives its children instead of itself, and a child
	 * with a single child gives that child, unless its class is in the not-flatten set.
	 */
	public void addChild(Parser parser, Ast child, Token inToken) {
		if (child == null) {
			child = Factory.createAst("Terminal_" + terminalName(inToken.getKind()));
			child.token = inToken;
		} else {
			if (child.firstToken == null && child.token == null) {
				child.firstToken = inToken;
			}
			if (parser.getFlatten()) {
				if (parser.getAstNodesToFlatten().contains(child.getClass())) {
					for (Ast grandChild : child.children) {
						adopt(grandChild);
					}
					return;
				}
				if (child.children.size() == 1
						&& !parser.getAstNodesToNotFlatten().contains(child.getClass())) {
					child = child.children.get(0);
				}
			}
		}
		adopt(child);
	}

	private void adopt(Ast child) {
		child.parent = this;
		children.add(child);
	}

	/**
	 * The name of a token kind as the AstTerminal_ classes use it: $eof and $error become
	 * Dollareof and Dollarerror.
	 */
	private static String terminalName(int kind) {
		String name = PHPParsersym.orderedTerminalSymbols[kind];
		if (name.startsWith("$")) {
			name = "Dollar" + name.substring(1);
		}
		return name;
	}

	public Ast getChild(int index) {
		return children.get(index);
	}

	public int getNumChildren() {
		return children.size();
	}

	public Ast getParent() {
		return parent;
	}

	/**
	 * Puts newChild in the place of oldChild; nothing changes when oldChild is not a child.
	 */
	public void replace(Ast oldChild, Ast newChild) {
		int index = children.indexOf(oldChild);
		if (index >= 0) {
			children.set(index, newChild);
			newChild.parent = this;
		}
	}

	/**
	 * Puts the children of the child at index in its place, as the parser's flattening does.
	 */
	public void flattenChild(int index) {
		Ast child = children.remove(index);
		for (Ast grandChild : child.children) {
			grandChild.parent = this;
		}
		children.addAll(index, child.children);
	}

	public Token getToken() {
		return token;
	}

	private Token getLocationToken() {
		return (token != null) ? token : firstToken;
	}

	/**
	 * The file of the script this node comes from, or null when it is not known.
	 */
	public String getFileName() {
		Token t = getLocationToken();
		if (t != null && t.getScanner() != null) {
			return t.getScanner().fileName;
		}
		return (getNumChildren() > 0) ? getChild(0).getFileName() : null;
	}

	/**
	 * The line this node starts on, or 0 when it is not known.
	 */
	public int getLineNumber() {
		Token t = getLocationToken();
		if (t != null) {
			return t.getLine();
		}
		return (getNumChildren() > 0) ? getChild(0).getLineNumber() : 0;
	}

	/**
	 * The doc comment written right before this node, or null.
	 */
	public String getDocCommentString() {
		Token t = getLocationToken();
		return (t != null) ? t.getDocComment() : null;
	}

	/**
	 * Calls the visit method of this node's class. A node with none is not visited.
	 */
	public void accept(AstVisitor avisitor) {
	}

	/**
	 * Generates the code of the children in order, none of them leaving a value.
	 */
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();
		for (Ast child : children) {
			code.addFlat(child.generate(generator, false, ctx));
		}
		return code;
	}

	/**
	 * The value of this node when it is known before the code runs, else null.
	 */
	public PHPValue getConstantValue() {
		return null;
	}

	/**
	 * For a node with a constant value: a PUSH of it (nothing when push is false). Null when
	 * the value is not constant, and the node must generate its own code.
	 */
	public CodeType getConstantCode(boolean push) {
		PHPValue value = getConstantValue();
		if (value == null) {
			return null;
		}
		CodeType code = new CodeType();
		if (push) {
			code.add(new Op(this, Op.Opcodes.PUSH, value));
		}
		return code;
	}

	public Referability isReferableNode() {
		return Referability.IS_NOT_REFERABLE;
	}

	/**
	 * The child at index as a node that can be assigned to. A function or method call cannot:
	 * that raises a compile error.
	 */
	@SuppressWarnings("unchecked")
	public <T extends WritableNode> T getWritableChild(RuntimeInterpreter runtime, int index) {
		Ast child = getChild(index);
		if (child instanceof WritableNode) {
			return (T) child;
		}
		Object[] inserts = { (child instanceof Astclass_function_call) ? "method" : "function" };
		runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Parser.WriteContext", inserts, child.getFileName(), child.getLineNumber());
		throw new FatalError("Can't use " + inserts[0] + " return value in write context");
	}

	/**
	 * True when the value of this (static) expression names a constant, which must be looked up
	 * when the code runs rather than when it is declared.
	 */
	public boolean requiresDelayedEvaluation() {
		if (token != null) {
			return token.getKind() == PHPParsersym.T_STRING && getConstantValue() == null;
		}
		for (Ast child : children) {
			if (child.requiresDelayedEvaluation()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a static array, array(...), as a default value or constant.
	 */
	public boolean isStaticArrayDeclaration() {
		if (getNumChildren() == 0) {
			return false;
		}
		Token first = getChild(0).getToken();
		return first != null && first.getKind() == PHPParsersym.T_ARRAY;
	}

	@Override
	public String toString() {
		String name = getClass().getSimpleName();
		return (token != null) ? name + "(" + token + ")" : name;
	}
}
