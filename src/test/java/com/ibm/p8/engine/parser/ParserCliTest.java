/*
 * Runs each parser script through CliRunner with no extension class and checks its printed text.
 * The precedence and error scripts must match exactly; the token dump and highlighter output are
 * matched by fragments, since that text is long. Error messages embed the script's absolute path,
 * taken from CliRunner.script so it matches.
 */
package com.ibm.p8.engine.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * Scripts of src/test/resources/parser run through the command line: operator precedence as PHP
 * groups it (clone too), calls inside "{...}", syntax errors with their line and expected tokens, the
 * tokenizer and highlight_string.
 */
class ParserCliTest {

	private static CliRunner.Result run(String script) throws Exception {
		return CliRunner.run(null, "../parser/" + script);
	}

	@Test
	void operatorsGroupAsInPhp() throws Exception {
		CliRunner.Result result = run("precedence.php");
		// One value per printed line, in the script's order.
		assertEquals("bool(true)\nbool(false)\n33\n2\nb\ntwo\nbool(false)\nbool(false)\nn=5\nint(5)\nint(4)\np\nq\n1\n2\nbool(true)\nbool(true)\n<x> v",
				result.text(), result.toString());
	}

	@Test
	void syntaxErrorNamesTokenExpectedTokensFileAndLine() throws Exception {
		CliRunner.Result result = run("parse_error.php");
		// The message is the whole output, so nothing after the parse error may print.
		String file = CliRunner.script("../parser/parse_error.php").getAbsolutePath();
		assertEquals("Parse error: syntax error, unexpected '$y' in " + file + " on line 4", result.text(), result.toString());

		result = run("syntax.php");
		String eval = CliRunner.script("../parser/syntax.php").getAbsolutePath() + "(%d) : eval()'d code on line %d";
		// Messages are separated by a blank line. "still running" after the last one shows that a
		// parse error inside eval does not stop the script.
		assertEquals(String.join("\n\n",
				"Parse error: syntax error, unexpected '}', expecting ';' in " + String.format(eval, 2, 1),
				"Parse error: syntax error, unexpected ';', expecting ',' or ')' or '=>' in " + String.format(eval, 3, 2),
				"Parse error: syntax error, unexpected $end in " + String.format(eval, 4, 1),
				"Parse error: syntax error, unexpected '}', expecting T_STRING or '&' in " + String.format(eval, 5, 1)
						+ "\nstill running"),
				result.text(), result.toString());
	}

	@Test
	void tokenizerAndHighlighter() throws Exception {
		CliRunner.Result result = run("tokens.php");
		String text = result.text();
		// Each token prints as name, quoted text and line. A single-character token prints as the
		// bare character, like = and ;.
		assertTrue(text.startsWith("T_OPEN_TAG '<?php ' 1\nT_VARIABLE '$a' 1\nT_WHITESPACE ' ' 1\n=\n"), result.toString());
		assertTrue(text.contains("\"\nT_ENCAPSED_AND_WHITESPACE 'x' 1\nT_VARIABLE '$b' 1\n\"\n"), result.toString());
		assertTrue(text.contains("T_DNUMBER '1.5' 1\n;\nT_WHITESPACE ' ' 1\nT_COMMENT '// c\n' 1\nT_IF 'if' 2\n"), result.toString());
		assertTrue(text.contains("T_IS_GREATER_OR_EQUAL '>=' 2\n"), result.toString());
		assertTrue(text.contains("T_CONSTANT_ENCAPSED_STRING '\\'s\\'' 2\n;\n"), result.toString());
		// A line of token names ending in UNKNOWN follows the closing tag and the inline text. The
		// highlight_string markup after it is checked as the suffix of the output.
		assertTrue(text.contains("T_CLOSE_TAG '?>' 2\nT_INLINE_HTML 'hi' 2\nT_VARIABLE T_LINE T_DOUBLE_COLON UNKNOWN\n"), result.toString());
		// quoted strings in the string colour, with or without quotes to interpolate
		assertTrue(text.endsWith("<code><span style=\"color: #000000\">\n"
				+ "<span style=\"color: #0000BB\">&lt;?php&nbsp;$a&nbsp;</span><span style=\"color: #007700\">=&nbsp;</span>"
				+ "<span style=\"color: #DD0000\">'s'</span><span style=\"color: #007700\">;&nbsp;</span>"
				+ "<span style=\"color: #FF8000\">//&nbsp;c<br /></span><span style=\"color: #007700\">echo&nbsp;</span>"
				+ "<span style=\"color: #DD0000\">\"t\"</span><span style=\"color: #007700\">;&nbsp;</span>"
				+ "<span style=\"color: #0000BB\">?&gt;</span>hi</span>\n</code>\n"
				// no tokens in an empty string; highlight_string(..., true) returns the markup
				+ "0<code><span style=\"color: #000000\">\n<span style=\"color: #0000BB\">&lt;?php&nbsp;1</span>"
				+ "<span style=\"color: #007700\">;</span>\n</span>\n</code>"), result.toString());
	}
}
