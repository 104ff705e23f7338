package com.ibm.p8.engine.parser.custom;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.parser.model.Ast;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the parser pieces: create(0) a parser, create(1) a scanner, and createAst the Ast node
 * class named after a grammar symbol (com.ibm.p8.engine.ast.Ast + symbol).
 */
public class Factory {

	private static final String AST_PREFIX = "com.ibm.p8.engine.ast.Ast";

	/**
	 * Constructors of the Ast classes found so far, by symbol.
	 */
	private static final ConcurrentHashMap<String, Constructor<? extends Ast>> AST_CONSTRUCTORS =
		new ConcurrentHashMap<String, Constructor<? extends Ast>>();

	public static Object create(int kind) {
		switch (kind) {
		case 0:
			return new CustomParser();
		case 1:
			return new PHPScanner();
		default:
			throw new FatalError("Unknown parser object kind: " + kind);
		}
	}

	public static Ast createAst(String lhs) {
		Constructor<? extends Ast> constructor = AST_CONSTRUCTORS.get(lhs);
		try {
			if (constructor == null) {
				constructor = Class.forName(AST_PREFIX + lhs).asSubclass(Ast.class).getConstructor();
				AST_CONSTRUCTORS.put(lhs, constructor);
			}
			return constructor.newInstance();
		} catch (Exception e) {
			throw new FatalError("Cannot create Ast node for " + lhs, e);
		}
	}
}
