/*
 * Builds syntax trees for small scripts and checks them by walking children by index: node
 * classes, parent links, tokens, line numbers, file names and doc comments. parse creates a
 * scanner and a parser through Factory, scans the script and parses the token stream. Two tests
 * first run NodeSpecialiserVisitor or ArrayCompressionVisitor over the tree. Because the child
 * indices are fixed in the tests, a grammar change that adds or drops a kept node shifts them.
 */
package com.ibm.p8.engine.parser.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.engine.ast.AstTerminal_T_COMMA;
import com.ibm.p8.engine.ast.AstTerminal_T_ECHO;
import com.ibm.p8.engine.ast.AstTerminal_T_OBJECT_OPERATOR;
import com.ibm.p8.engine.ast.AstTerminal_T_SEMICOLON;
import com.ibm.p8.engine.ast.AstTerminal_T_VARIABLE;
import com.ibm.p8.engine.ast.Astecho_expr_list;
import com.ibm.p8.engine.ast.Astmethod_or_not;
import com.ibm.p8.engine.ast.Astnon_empty_array_pair;
import com.ibm.p8.engine.ast.Astnon_empty_array_pair_list;
import com.ibm.p8.engine.ast.Astpw_additive_expr_oo;
import com.ibm.p8.engine.ast.Asttop_statement_list;
import com.ibm.p8.engine.ast.Astunticked_function_declaration_statement;
import com.ibm.p8.engine.ast.Astunticked_statement;
import com.ibm.p8.engine.ast.Astunticked_statement_EchoStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_IfStatement;
import com.ibm.p8.engine.ast.Astvariable;
import com.ibm.p8.engine.ast.Astvariable_name;
import com.ibm.p8.engine.ast.Astvariable_properties;
import com.ibm.p8.engine.ast.utils.ArrayCompressionVisitor;
import com.ibm.p8.engine.ast.utils.NodeSpecialiserVisitor;
import com.ibm.p8.engine.parser.core.LexStream;
import com.ibm.p8.engine.parser.core.Parser;
import com.ibm.p8.engine.parser.core.Scanner;
import com.ibm.p8.engine.parser.custom.Factory;

import org.junit.jupiter.api.Test;

/**
 * The trees the parser builds: terminals, flattened chains and lists, and what the visitors
 * that run before code generation make of them.
 */
class AstTest {

	/**
	 * Holds the parser from the latest parse call, because ArrayCompressionVisitor takes it. parse
	 * must therefore run before that visitor.
	 */
	private Parser parser;

	private Ast parse(String script) throws Exception {
		// The casts show that Factory.create(1) yields the scanner and create(0) yields the
		// parser.
		Scanner scanner = (Scanner) Factory.create(1);
		LexStream lexStream = scanner.scanString(null, script, "t.php");
		parser = (Parser) Factory.create(0);
		// The parser has to be tied to the scanner and its token stream before parse is called.
		parser.setLexStream(scanner, lexStream);
		return parser.parse();
	}

	@Test
	void singleChildNodesAreFlattenedUnlessKept() throws Exception {
		Ast root = parse("<?php\necho 1 + 2, $a;");
		assertTrue(root instanceof Asttop_statement_list);
		Ast statement = root.getChild(0);
		// unticked_statement is kept; statement and top_statement above it are not
		assertTrue(statement instanceof Astunticked_statement);
		assertSame(root, statement.getParent());
		assertTrue(statement.getChild(0) instanceof AstTerminal_T_ECHO);
		assertTrue(statement.getChild(2) instanceof AstTerminal_T_SEMICOLON);
		Ast list = statement.getChild(1);
		assertTrue(list instanceof Astecho_expr_list);
		assertTrue(list.getChild(1) instanceof AstTerminal_T_COMMA);
		assertTrue(list.getChild(2) instanceof AstTerminal_T_VARIABLE);
		// the one-expression echo_expr_list is kept, the expression chain under it is not
		Ast first = list.getChild(0);
		assertTrue(first instanceof Astecho_expr_list);
		assertTrue(first.getChild(0) instanceof Astpw_additive_expr_oo);
		// Nonterminal nodes carry no token; terminal nodes, such as the $a at index 2, carry their
		// token.
		assertEquals(null, first.getChild(0).getToken());
		assertEquals("$a", list.getChild(2).getToken().toString());
		assertEquals(2, list.getLineNumber());
		assertEquals("t.php", list.getFileName());
	}

	@Test
	void listsAndPropertiesAreSpliced() throws Exception {
		Ast root = parse("<?php\n$a;\n$b;\n$o->p->q;");
		// Three statements give three children of the root, so the statement list is spliced flat
		// rather than nested.
		assertEquals(3, root.getNumChildren());
		assertEquals(4, root.getChild(2).getLineNumber());
		Ast variable = root.getChild(2).getChild(0);
		assertTrue(variable instanceof Astvariable);
		Ast properties = variable.getChild(4);
		assertTrue(properties instanceof Astvariable_properties);
		// variable_property's three symbols stand in variable_properties
		assertEquals(4, properties.getNumChildren());
		assertTrue(properties.getChild(1) instanceof AstTerminal_T_OBJECT_OPERATOR);
		assertTrue(properties.getChild(2) instanceof Astvariable_name);
		assertTrue(properties.getChild(3) instanceof Astmethod_or_not);
		// Child 0 comes from the empty variable_properties rule, so it has no children.
		assertEquals(0, properties.getChild(0).getNumChildren());
	}

	@Test
	void specialiserReplacesNodesInPlace() throws Exception {
		Ast root = parse("<?php if (1) echo 2; else echo 3;");
		new NodeSpecialiserVisitor(null).visit(root);
		Ast ifStatement = root.getChild(0);
		assertTrue(ifStatement instanceof Astunticked_statement_IfStatement);
		assertSame(root, ifStatement.getParent());
		// The if node's children are "if", "(", the condition, ")" and the statement, so index 4
		// is the echo statement after specialising.
		Ast echo = ifStatement.getChild(4);
		assertTrue(echo instanceof Astunticked_statement_EchoStatement);
		assertSame(ifStatement, echo.getParent());
		assertTrue(echo.getID() > ifStatement.getChild(2).getID());
	}

	@Test
	void arrayElementsAreLiftedIntoOneList() throws Exception {
		Ast root = parse("<?php $a = array(1, 2 => 3, 4,);");
		new ArrayCompressionVisitor(parser).visit(root);
		// The index path leads from the statement to the assignment, then to the array expression,
		// then to the pair list inside its parentheses.
		Ast list = root.getChild(0).getChild(0).getChild(2).getChild(2).getChild(0);
		assertTrue(list instanceof Astnon_empty_array_pair_list);
		// The three pairs sit at 0, 2 and 4, with the commas between them. The trailing comma adds
		// no child.
		assertEquals(5, list.getNumChildren());
		for (int i = 0; i < 5; i += 2) {
			assertTrue(list.getChild(i) instanceof Astnon_empty_array_pair);
			assertSame(list, list.getChild(i).getParent());
		}
		// The second pair's first child is the key token "2" of "2 => 3".
		assertEquals("2", list.getChild(2).getChild(0).getToken().toString());
	}

	@Test
	void declarationCarriesItsDocComment() throws Exception {
		Ast root = parse("<?php\n/** Adds. */\nfunction f() {}\nfunction g() {}");
		Ast f = root.getChild(0);
		assertTrue(f instanceof Astunticked_function_declaration_statement);
		assertEquals("/** Adds. */", f.getDocCommentString());
		assertEquals(3, f.getLineNumber());
		// g has no doc comment of its own; the one before f is not passed on to it.
		assertEquals(null, root.getChild(1).getDocCommentString());
	}
}
