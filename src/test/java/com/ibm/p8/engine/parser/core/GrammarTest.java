/*
 * Parses space-separated words with the generated PHP parse tables and records every reduction as
 * text, so tests can check how operators group and what a parse error reports. KINDS, filled once
 * from terminal names, gives each operator or keyword word its kind. Words hands the parser token
 * indices, and getKind maps an index to its kind. The RuleAction then joins each rule's symbols
 * into one string and stores it as that rule's result, so the start rule's result spells out the
 * whole script.
 */
package com.ibm.p8.engine.parser.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jikes.lpg.runtime.BadParseException;
import org.jikes.lpg.runtime.DeterministicParser;
import org.jikes.lpg.runtime.ITokenSource;
import org.jikes.lpg.runtime.RuleAction;
import org.junit.jupiter.api.Test;

/**
 * Drives DeterministicParser over PHPParserprs with words standing for terminals. The reductions
 * are recorded as a bracketed string: a rule of two or more symbols is put in brackets, a rule of
 * one symbol passes that symbol on, so the brackets show how operators group.
 */
class GrammarTest {

	/**
	 * Maps a word, spelled as it appears in a script, to its terminal kind number. Words not found
	 * here are classed later as variable, number or name.
	 */
	private static final Map<String, Integer> KINDS = new HashMap<String, Integer>();

	static {
		// Each pair is a word and its terminal name. A name missing from
		// PHPParsersym.orderedTerminalSymbols makes kindOf throw, and class initialisation fails
		// with it.
		String[][] words = { { "=", "T_EQUAL" }, { "+", "T_PLUS" }, { "-", "T_MINUS" }, { "*", "T_ASTERISK" },
				{ ".", "T_PERIOD" }, { "?", "T_QUESTION" }, { ":", "T_COLON" }, { "!", "T_EXCLAMATION" },
				{ "&&", "T_BOOLEAN_AND" }, { "||", "T_BOOLEAN_OR" }, { "and", "T_LOGICAL_AND" }, { "or", "T_LOGICAL_OR" },
				{ "instanceof", "T_INSTANCEOF" }, { "print", "T_PRINT" }, { ";", "T_SEMICOLON" }, { "(", "T_LPAR" },
				{ ")", "T_RPAR" }, { "{", "T_CURLY_OPEN" }, { "}", "T_CURLY_CLOSE" }, { ",", "T_COMMA" },
				{ "=>", "T_DOUBLE_ARROW" }, { "[", "T_BRACKET_OPEN" }, { "]", "T_BRACKET_CLOSE" }, { "==", "T_IS_EQUAL" },
				{ "<", "T_LT" }, { "function", "T_FUNCTION" }, { "return", "T_RETURN" }, { "class", "T_CLASS" },
				{ "public", "T_PUBLIC" }, { "foreach", "T_FOREACH" }, { "as", "T_AS" }, { "if", "T_IF" },
				{ "else", "T_ELSE" }, { "echo", "T_ECHO" }, { "new", "T_NEW" }, { "->", "T_OBJECT_OPERATOR" },
				{ "&", "T_AMPERSAND" }, { "include", "T_INCLUDE" } };
		for (String[] word : words) {
			KINDS.put(word[0], Integer.valueOf(kindOf(word[1])));
		}
	}

	private static int kindOf(String name) {
		// The position in orderedTerminalSymbols is the kind number. The search starts at 1 and
		// includes NUM_TOKENS itself.
		for (int i = 1; i <= PHPParsersym.NUM_TOKENS; i++) {
			if (PHPParsersym.orderedTerminalSymbols[i].equals(name)) {
				return i;
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The words of a script, then the end-of-file token. */
	private static final class Words implements ITokenSource {
		final List<String> words = new ArrayList<String>();
		final List<Integer> kinds = new ArrayList<Integer>();
		/**
		 * Starts at -1 so that the first getNextToken call returns index 0.
		 */
		int index = -1;

		Words(String script) {
			// Tokens must be separated by spaces: "$a=1" stays one word and is classed as a
			// variable. The script needs at least one word, because an empty word would reach
			// charAt(0).
			for (String word : script.trim().split(" +")) {
				words.add(word);
				Integer kind = KINDS.get(word);
				if (kind == null) {
					// Fallback classification: "$x" becomes T_VARIABLE, "12" becomes T_LNUMBER and
					// anything else, such as "B", becomes T_STRING.
					kind = Integer.valueOf(word.startsWith("$") ? PHPParsersym.T_VARIABLE
							: Character.isDigit(word.charAt(0)) ? PHPParsersym.T_LNUMBER : PHPParsersym.T_STRING);
				}
				kinds.add(kind);
			}
			// The "<eof>" entry keeps both lists the same length, so one token index serves for
			// both the text and the kind.
			words.add("<eof>");
			kinds.add(Integer.valueOf(PHPParsersym.$eof));
		}

		public int getNextToken() {
			// Stops at the last index, so calls made after the end keep returning the end-of-file
			// token.
			if (index < kinds.size() - 1) {
				index++;
			}
			return index;
		}

		public int getKind(int i) {
			return kinds.get(i).intValue();
		}
	}

	private static String parse(String script) throws Exception {
		final Words words = new Words(script);
		// A one-element array lets the action reach the parser, which can only be built after the
		// action because its constructor takes it.
		final DeterministicParser[] parser = new DeterministicParser[1];
		RuleAction shapes = new RuleAction() {
			public void ruleAction(int ruleNumber) {
				Rule rule = Rule.RULES[ruleNumber];
				List<String> parts = new ArrayList<String>();
				for (int i = 0; i < rule.getSize(); i++) {
					// Rule positions are 1-based. A terminal yields the word at its token index,
					// and a nonterminal yields the string made by its earlier reduction.
					Object sym = rule.isTerminal(i) ? words.words.get(parser[0].getToken(i + 1)) : parser[0].getSym(i + 1);
					// Empty strings from empty rules are dropped, so they add no spaces or
					// brackets.
					if (!"".equals(sym)) {
						parts.add((String) sym);
					}
				}
				// For example, "$a + $b * 2 ;" reduces "$b * 2" to "($b * 2)", then to "($a + ($b
				// * 2))", then the statement adds "(… ;)".
				parser[0].setSym1(parts.size() == 1 ? parts.get(0) : parts.isEmpty() ? "" : "(" + String.join(" ", parts) + ")");
			}
		};
		parser[0] = new DeterministicParser(words, new PHPParserprs(), shapes);
		return (String) parser[0].parse();
	}

	@Test
	void operatorsGroupAsInPhp() throws Exception {
		// The expectations show that "and"/"or" bind looser than "=" and print, that "+" and "."
		// share a level and group to the left, and that the ternary groups to the left.
		assertEquals("((($a = $b) and $c) ;)", parse("$a = $b and $c ;"));
		assertEquals("(((print ($a . 1)) or $b) ;)", parse("print $a . 1 or $b ;"));
		assertEquals("(((1 + 2) . 3) ;)", parse("1 + 2 . 3 ;"));
		assertEquals("(((3 . 1) + 2) ;)", parse("3 . 1 + 2 ;"));
		assertEquals("(($a + ($b * 2)) ;)", parse("$a + $b * 2 ;"));
		assertEquals("(($a = ($b = ($c || ($d && $e)))) ;)", parse("$a = $b = $c || $d && $e ;"));
		assertEquals("((($a ? 1 : 2) ? 3 : 4) ;)", parse("$a ? 1 : 2 ? 3 : 4 ;"));
		assertEquals("((! ($a instanceof B)) ;)", parse("! $a instanceof B ;"));
		assertEquals("(($a = ((! $b) == 1)) ;)", parse("$a = ! $b == 1 ;"));
		assertEquals("((include ($a . 2)) ;)", parse("include $a . 2 ;"));
	}

	@Test
	void errorNamesTheTokenAndWhatWasExpected() throws Exception {
		// Word indices run from "$a"=0 to the second ")"=8, which is where no rule accepts the
		// input.
		BadParseException e = assertThrows(BadParseException.class, () -> parse("$a = 1 ; if ( $a ) ) ;"));
		assertEquals(8, e.error_token);
		PHPParserprs prs = new PHPParserprs();
		List<String> expected = new ArrayList<String>();
		// Walks the action-symbol entries from asi(last_state) up to a zero entry, naming each
		// terminal the failing state could have shifted.
		for (int t = prs.asi(e.last_state); prs.asr(t) != 0; t++) {
			expected.add(prs.name(prs.terminalIndex(prs.asr(t))));
		}
		assertTrue(expected.contains("T_VARIABLE") && expected.contains("T_IF") && !expected.contains("')'"), expected.toString());
		e = assertThrows(BadParseException.class, () -> parse("$a = 1 +"));
		// The input ends mid-expression, so the error token is the appended end-of-file. A fresh
		// Words gives it the same index.
		assertEquals(PHPParsersym.$eof, new Words("$a = 1 +").getKind(e.error_token));
	}
}
