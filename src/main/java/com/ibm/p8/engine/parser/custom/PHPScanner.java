package com.ibm.p8.engine.parser.custom;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.parser.core.LexStream;
import com.ibm.p8.engine.parser.core.LexerSymbols;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Scanner;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.core.TokenKindMap;
import com.ibm.phpj.xapi.ConfigurationService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The PHP 5 lexer. Outside the PHP tags the text is inline HTML; inside, it yields the tokens of
 * PHPParsersym. For the parser (scan, scanString) it leaves out whitespace and comments, turns
 * the close tag into ';' and the echo open tag into echo, ends the stream with $eof, and splits
 * double quoted strings, backquoted strings and heredocs into their literal parts and variables.
 * For the tokenizer (getAllTokens) it keeps every token with its source text, so that the tokens
 * cover the whole input.
 */
public class PHPScanner extends Scanner implements PHPParsersym, LexerSymbols, TokenKindMap {

	/**
	 * The reserved words; KEYWORD_VALUES[i] is the kind of KEYWORDS[i]. Each kind appears once.
	 */
	public static final char[][] KEYWORDS;
	public static final int[] KEYWORD_VALUES;

	private static final Object[] KEYWORD_TABLE = {
		"abstract", T_ABSTRACT, "and", T_LOGICAL_AND, "array", T_ARRAY, "as", T_AS,
		"break", T_BREAK, "case", T_CASE, "catch", T_CATCH, "class", T_CLASS, "clone", T_CLONE,
		"const", T_CONST, "continue", T_CONTINUE, "declare", T_DECLARE, "default", T_DEFAULT,
		"die", T_DIE, "do", T_DO, "echo", T_ECHO, "else", T_ELSE, "elseif", T_ELSEIF,
		"empty", T_EMPTY, "enddeclare", T_ENDDECLARE, "endfor", T_ENDFOR,
		"endforeach", T_ENDFOREACH, "endif", T_ENDIF, "endswitch", T_ENDSWITCH,
		"endwhile", T_ENDWHILE, "eval", T_EVAL, "exit", T_EXIT, "extends", T_EXTENDS,
		"final", T_FINAL, "for", T_FOR, "foreach", T_FOREACH, "function", T_FUNCTION,
		"global", T_GLOBAL, "if", T_IF, "implements", T_IMPLEMENTS, "include", T_INCLUDE,
		"include_once", T_INCLUDE_ONCE, "instanceof", T_INSTANCEOF, "interface", T_INTERFACE,
		"isset", T_ISSET, "list", T_LIST, "new", T_NEW, "or", T_LOGICAL_OR, "print", T_PRINT,
		"private", T_PRIVATE, "protected", T_PROTECTED, "public", T_PUBLIC,
		"require", T_REQUIRE, "require_once", T_REQUIRE_ONCE, "return", T_RETURN,
		"static", T_STATIC, "switch", T_SWITCH, "throw", T_THROW, "try", T_TRY,
		"unset", T_UNSET, "use", T_USE, "var", T_VAR, "while", T_WHILE, "xor", T_LOGICAL_XOR,
		"__class__", T_CLASS_C, "__function__", T_FUNC_C, "__method__", T_METHOD_C,
		"__line__", T_LINE_C, "__file__", T_FILE_C, "__halt_compiler", T_HALT_COMPILER
	};

	/**
	 * Keyword kinds by lower case spelling.
	 */
	private static final HashMap<String, Integer> KEYWORD_KINDS = new HashMap<String, Integer>();

	/**
	 * Operator and punctuation kinds by spelling; "${" is left out, since in code it is '$' '{'.
	 */
	private static final HashMap<String, Integer> OPERATORS = new HashMap<String, Integer>();

	/**
	 * The kinds that are part of the language itself: keywords, operators, punctuation and casts.
	 */
	private static final HashSet<Integer> LANGUAGE_KINDS = new HashSet<Integer>();

	/**
	 * Cast kinds by the lower case type name between the parentheses.
	 */
	private static final HashMap<String, Integer> CASTS = new HashMap<String, Integer>();

	static {
		int count = KEYWORD_TABLE.length / 2;
		KEYWORDS = new char[count][];
		KEYWORD_VALUES = new int[count];
		for (int i = 0; i < count; i++) {
			String word = (String) KEYWORD_TABLE[2 * i];
			int kind = ((Integer) KEYWORD_TABLE[2 * i + 1]).intValue();
			KEYWORDS[i] = word.toCharArray();
			KEYWORD_VALUES[i] = kind;
			KEYWORD_KINDS.put(word, kind);
			LANGUAGE_KINDS.add(kind);
		}
		for (int i = 0; i < FIXED_KINDS.length; i++) {
			if (FIXED_KINDS[i] != T_DOLLAR_OPEN_CURLY_BRACES) {
				OPERATORS.put(FIXED_TEXTS[i], FIXED_KINDS[i]);
			}
			LANGUAGE_KINDS.add(FIXED_KINDS[i]);
		}
		String[] castNames = { "int", "integer", "bool", "boolean", "float", "double", "real",
			"string", "binary", "array", "object", "unset" };
		int[] castKinds = { T_INT_CAST, T_INT_CAST, T_BOOL_CAST, T_BOOL_CAST, T_FLOAT_CAST,
			T_DOUBLE_CAST, T_DOUBLE_CAST, T_STRING_CAST, T_STRING_CAST, T_ARRAY_CAST,
			T_OBJECT_CAST, T_UNSET_CAST };
		for (int i = 0; i < castNames.length; i++) {
			CASTS.put(castNames[i], castKinds[i]);
			LANGUAGE_KINDS.add(castKinds[i]);
		}
	}

	/**
	 * A literal part of a quoted string or heredoc; quote is the delimiter ('"', '`', or 0 for a
	 * heredoc), which decides whether \" and \` are escapes.
	 */
	private static class EncapsedToken extends Token {
		private final char quote;

		EncapsedToken(char quote) {
			this.quote = quote;
		}
	}

	/** True when scanning for the tokenizer: every token is kept with its text. */
	private boolean allTokens;
	private boolean shortTags;
	private boolean aspTags;
	/** Kind of the last token that is not whitespace or a comment. */
	private int lastKind;
	/** Set by __halt_compiler: scanning stops after the next ';' or close tag. */
	private boolean haltPending;
	private boolean halted;
	/** Set by the open tag check: the tag opens with echo. */
	private boolean openTagEcho;

	/**
	 * Scans a script for the tokenizer: every token with its source text, including open and
	 * close tags, whitespace and comments, and no $eof. One-character tokens are made without a
	 * scanner and stand for their spelling.
	 */
	public LexStream getAllTokens(RuntimeInterpreter runtime, byte[] input) throws IOException {
		allTokens = true;
		try {
			return scan(runtime, input, null);
		} finally {
			allTokens = false;
		}
	}

	/**
	 * Tells whether a token is part of the language (keyword, operator, punctuation, cast)
	 * rather than a name, a number or a string.
	 */
	public boolean isLanguageElement(Token token) {
		return LANGUAGE_KINDS.contains(token.getKind());
	}

	/**
	 * The value of a literal string part: escapes decoded, the other characters in the runtime
	 * encoding.
	 */
	public static PHPString phpStringFromEscapedString(Token token) {
		return unescape(token, null);
	}

	/**
	 * Like phpStringFromEscapedString, with the other characters in the script encoding (for
	 * binary strings).
	 */
	public static PHPString scriptEncodePHPStringFromEscapedString(Token token) {
		return unescape(token, ThreadLocalRuntime.getRuntimeInterpreter().getScriptEncoder());
	}

	/**
	 * Decodes the escapes of a double quoted string, backquoted string or heredoc part. \x and
	 * octal escapes give single bytes; other characters are encoded with the encoder (the
	 * runtime's when null). Unknown escapes keep their backslash.
	 */
	private static PHPString unescape(Token token, StringEncoder encoder) {
		String text = token.toString();
		char quote = (token instanceof EncapsedToken) ? ((EncapsedToken) token).quote : '"';
		StringBuilder plain = new StringBuilder(text.length());
		ByteArrayOutputStream bytes = null;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (c != '\\' || i + 1 >= length) {
				plain.append(c);
				continue;
			}
			char d = text.charAt(i + 1);
			int value = -1;
			switch (d) {
			case 'n': plain.append('\n'); i++; continue;
			case 't': plain.append('\t'); i++; continue;
			case 'r': plain.append('\r'); i++; continue;
			case 'v': plain.append((char) 11); i++; continue;
			case 'f': plain.append('\f'); i++; continue;
			case '\\': plain.append('\\'); i++; continue;
			case '$': plain.append('$'); i++; continue;
			case '"':
			case '`':
				if (d == quote) {
					plain.append(d);
					i++;
					continue;
				}
				break;
			case 'x':
			case 'X':
				if (i + 2 < length && Character.digit(text.charAt(i + 2), 16) >= 0) {
					value = Character.digit(text.charAt(i + 2), 16);
					i += 2;
					if (i + 1 < length && Character.digit(text.charAt(i + 1), 16) >= 0) {
						value = value * 16 + Character.digit(text.charAt(i + 1), 16);
						i++;
					}
				}
				break;
			default:
				if (d >= '0' && d <= '7') {
					value = 0;
					int digits = 0;
					while (digits < 3 && i + 1 < length && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '7') {
						value = value * 8 + (text.charAt(i + 1) - '0');
						i++;
						digits++;
					}
				}
				break;
			}
			if (value < 0) {
				plain.append(c);
				continue;
			}
			if (encoder == null) {
				encoder = ThreadLocalRuntime.getActiveEncoder();
			}
			if (bytes == null) {
				bytes = new ByteArrayOutputStream(length);
			}
			byte[] encoded = encoder.encode(plain.toString());
			bytes.write(encoded, 0, encoded.length);
			plain.setLength(0);
			bytes.write(value & 0xFF);
		}
		if (bytes == null && encoder == null) {
			return PHPString.create(plain.toString());
		}
		if (encoder == null) {
			encoder = ThreadLocalRuntime.getActiveEncoder();
		}
		if (bytes == null) {
			bytes = new ByteArrayOutputStream(length);
		}
		byte[] encoded = encoder.encode(plain.toString());
		bytes.write(encoded, 0, encoded.length);
		return PHPString.create(bytes.toByteArray());
	}

	@Override
	protected void lex(RuntimeInterpreter runtime) {
		shortTags = false;
		aspTags = false;
		if (runtime != null && runtime.getConfigurationService() != null) {
			ConfigurationService configuration = runtime.getConfigurationService();
			shortTags = Boolean.TRUE.equals(configuration.getBooleanProperty(null, "short_open_tag"));
			aspTags = Boolean.TRUE.equals(configuration.getBooleanProperty(null, "asp_tags"));
		}
		lastKind = 0;
		haltPending = false;
		halted = false;

		while (la(1) != CHAR_EOF && !halted) {
			scanInlineHtml();
			if (la(1) != CHAR_EOF && !halted) {
				scanScript(false);
			}
		}
		// After __halt_compiler(); the rest is data: the tokenizer shows it as inline HTML.
		if (allTokens && la(1) != CHAR_EOF) {
			int start = pos();
			int line = stream.getLine();
			while (la(1) != CHAR_EOF) {
				stream.getChar();
			}
			emit(T_INLINE_HTML, start, line);
		}
		if (!allTokens) {
			addToken($eof, pos(), pos() - 1, stream.getLine(), true);
		}
	}

	/**
	 * The character k places ahead: la(1) is the next one to read.
	 */
	private char la(int k) {
		return stream.peekChar(k);
	}

	/**
	 * Offset of the next character to read.
	 */
	private int pos() {
		return stream.getIndex() + 1;
	}

	private void skip(int n) {
		for (int i = 0; i < n; i++) {
			stream.getChar();
		}
	}

	/**
	 * Adds a token from start up to the last character read.
	 */
	private Token emit(int kind, int start, int line) {
		return emit(null, kind, start, stream.getIndex(), line);
	}

	private Token emit(Token token, int kind, int start, int end, int line) {
		// For the tokenizer a one-character token of fixed spelling carries no scanner, as
		// token_get_all gives such tokens as plain strings.
		Integer single = (allTokens && end == start) ? OPERATORS.get(String.valueOf(stream.getChar(start))) : null;
		boolean withScanner = (single == null || single.intValue() != kind);
		if (kind != T_WHITESPACE && kind != T_COMMENT && kind != T_DOC_COMMENT) {
			lastKind = kind;
		}
		if (token == null) {
			return addToken(kind, start, end, line, withScanner);
		}
		return addToken(token, kind, start, end, line, withScanner);
	}

	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isLabelStart(char c) {
		// A NUL starts the names create_function gives its functions ("\0lambda_1").
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == 0 || (c >= 0x7f && c != CHAR_EOF);
	}

	private static boolean isLabelChar(char c) {
		return isLabelStart(c) || isDigit(c);
	}

	/**
	 * Number of label characters starting k places ahead.
	 */
	private int labelLength(int k) {
		int n = 0;
		if (isLabelStart(la(k))) {
			while (isLabelChar(la(k + n))) {
				n++;
			}
		}
		return n;
	}

	private String lookahead(int k, int n) {
		StringBuilder text = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			text.append(la(k + i));
		}
		return text.toString();
	}

	/**
	 * Length of the open tag that starts at the next character, or 0 if none does; sets
	 * openTagEcho.
	 */
	private int openTagLength() {
		openTagEcho = false;
		if (la(1) == '<' && la(2) == '?') {
			if (lookahead(3, 3).equalsIgnoreCase("php")) {
				char c = la(6);
				if (c == CHAR_EOF || c == ' ' || c == '\t' || c == '\n') {
					return (c == CHAR_EOF) ? 5 : 6;
				}
				if (c == '\r') {
					return (la(7) == '\n') ? 7 : 6;
				}
			}
			if (la(3) == '=') {
				openTagEcho = true;
				return 3;
			}
			return shortTags ? 2 : 0;
		}
		if (aspTags && la(1) == '<' && la(2) == '%') {
			openTagEcho = (la(3) == '=');
			return openTagEcho ? 3 : 2;
		}
		return 0;
	}

	/**
	 * Reads inline HTML up to an open tag and the tag itself.
	 */
	private void scanInlineHtml() {
		int start = pos();
		int line = stream.getLine();
		while (la(1) != CHAR_EOF && !(la(1) == '<' && openTagLength() > 0)) {
			stream.getChar();
		}
		if (pos() > start) {
			emit(T_INLINE_HTML, start, line);
		}
		if (la(1) == CHAR_EOF) {
			return;
		}
		int length = openTagLength();
		boolean echo = openTagEcho;
		start = pos();
		line = stream.getLine();
		skip(length);
		if (echo) {
			emit(allTokens ? T_OPEN_TAG_WITH_ECHO : T_ECHO, start, line);
		} else if (allTokens) {
			emit(T_OPEN_TAG, start, line);
		}
	}

	/**
	 * Reads PHP code up to a close tag or the end. When nested (code inside {$ or ${ of a string)
	 * it returns after the '}' that closes it.
	 */
	private void scanScript(boolean nested) {
		int depth = 0;
		while (!halted) {
			char c = la(1);
			if (c == CHAR_EOF) {
				return;
			}
			int start = pos();
			int line = stream.getLine();
			if (isWhitespace(c)) {
				while (isWhitespace(la(1))) {
					stream.getChar();
				}
				if (allTokens) {
					emit(T_WHITESPACE, start, line);
				}
			} else if (!nested && ((c == '?' && la(2) == '>') || (aspTags && c == '%' && la(2) == '>'))) {
				// The close tag takes one newline after it; for the parser it ends a statement.
				skip(2);
				if (la(1) == '\n') {
					skip(1);
				} else if (la(1) == '\r') {
					skip(la(2) == '\n' ? 2 : 1);
				}
				emit(allTokens ? T_CLOSE_TAG : T_SEMICOLON, start, line);
				halted = haltPending;
				return;
			} else if (c == '#' || (c == '/' && la(2) == '/')) {
				scanLineComment(start, line);
			} else if (c == '/' && la(2) == '*') {
				scanBlockComment(start, line);
			} else if (c == '$' && isLabelStart(la(2))) {
				skip(1 + labelLength(2));
				emit(T_VARIABLE, start, line);
			} else if (isLabelStart(c)) {
				scanWord(start, line);
			} else if (isDigit(c) || (c == '.' && isDigit(la(2)))) {
				scanNumber(start, line);
			} else if (c == '\'') {
				scanSingleQuoted(start, line);
			} else if (c == '"' || c == '`') {
				scanQuoted(c, start, line);
			} else if (c == '<' && la(2) == '<' && la(3) == '<' && heredocLabel() != null) {
				scanHeredoc(start, line);
			} else if (c == '(' && scanCast(start, line)) {
				continue;
			} else if (c == '{') {
				skip(1);
				emit(T_CURLY_OPEN, start, line);
				depth++;
			} else if (c == '}') {
				skip(1);
				emit(T_CURLY_CLOSE, start, line);
				if (nested && depth == 0) {
					return;
				}
				depth--;
			} else {
				scanOperator(start, line);
			}
		}
	}

	private void scanOperator(int start, int line) {
		for (int length = 3; length > 0; length--) {
			Integer kind = OPERATORS.get(lookahead(1, length));
			if (kind != null) {
				skip(length);
				emit(kind.intValue(), start, line);
				if (kind.intValue() == T_SEMICOLON && haltPending) {
					halted = true;
				}
				return;
			}
		}
		skip(1);
		emit(T_BAD_CHARACTER, start, line);
	}

	/**
	 * A # or // comment runs to the end of the line (newline included) or up to a close tag.
	 */
	private void scanLineComment(int start, int line) {
		while (true) {
			char c = la(1);
			if (c == CHAR_EOF || (c == '?' && la(2) == '>') || (aspTags && c == '%' && la(2) == '>')) {
				break;
			}
			stream.getChar();
			if (c == '\n') {
				break;
			}
			if (c == '\r') {
				if (la(1) == '\n') {
					stream.getChar();
				}
				break;
			}
		}
		if (allTokens) {
			emit(T_COMMENT, start, line);
		}
	}

	/**
	 * A block comment; one that opens with "/**" and whitespace is a doc comment. An unclosed one
	 * runs to the end.
	 */
	private void scanBlockComment(int start, int line) {
		boolean doc = la(3) == '*' && isWhitespace(la(4));
		skip(2);
		while (la(1) != CHAR_EOF && !(la(1) == '*' && la(2) == '/')) {
			stream.getChar();
		}
		skip(la(1) == CHAR_EOF ? 0 : 2);
		if (allTokens) {
			emit(doc ? T_DOC_COMMENT : T_COMMENT, start, line);
		} else if (doc) {
			docComment = new String(stream.getContents(), start, pos() - start);
		}
	}

	private void scanWord(int start, int line) {
		int length = labelLength(1);
		String word = lookahead(1, length);
		char next = la(length + 1);
		if (length == 1 && (word.equals("b") || word.equals("B"))
				&& (next == '\'' || next == '"' || (next == '<' && la(3) == '<' && la(4) == '<'))) {
			// b"..." marks a binary string
			skip(1);
			emit(T_BINARY, start, line);
			return;
		}
		skip(length);
		Integer kind = null;
		// After -> a word is always a property or method name.
		if (lastKind != T_OBJECT_OPERATOR) {
			kind = KEYWORD_KINDS.get(word.toLowerCase(Locale.ENGLISH));
		}
		if (kind == null) {
			emit(T_STRING, start, line);
			return;
		}
		if (kind.intValue() == T_HALT_COMPILER) {
			haltPending = true;
		}
		emit(kind.intValue(), start, line);
	}

	/**
	 * Integers (decimal, octal, hexadecimal) and floating point numbers. An integer beyond the
	 * PHP integer range becomes a floating point number.
	 */
	private void scanNumber(int start, int line) {
		boolean isDouble = false;
		boolean hex = false;
		if (la(1) == '0' && (la(2) == 'x' || la(2) == 'X') && Character.digit(la(3), 16) >= 0) {
			hex = true;
			skip(2);
			while (Character.digit(la(1), 16) >= 0 && la(1) < 0x80) {
				stream.getChar();
			}
		} else {
			while (isDigit(la(1))) {
				stream.getChar();
			}
			if (la(1) == '.' && pos() > start && !isDigit(la(2))) {
				stream.getChar();
				isDouble = true;
			} else if (la(1) == '.') {
				stream.getChar();
				while (isDigit(la(1))) {
					stream.getChar();
				}
				isDouble = true;
			}
			if ((la(1) == 'e' || la(1) == 'E')
					&& (isDigit(la(2)) || ((la(2) == '+' || la(2) == '-') && isDigit(la(3))))) {
				skip(2);
				while (isDigit(la(1))) {
					stream.getChar();
				}
				isDouble = true;
			}
		}
		int end = stream.getIndex();
		if (allTokens) {
			emit(isDouble ? T_DNUMBER : T_LNUMBER, start, line);
			return;
		}
		String text = new String(stream.getContents(), start, end - start + 1);
		if (isDouble) {
			emit(new DoubleToken(Double.parseDouble(text)), T_DNUMBER, start, end, line);
			return;
		}
		double value;
		if (hex) {
			value = parseDigits(text.substring(2), 16);
		} else if (text.length() > 1 && text.charAt(0) == '0') {
			// octal: like PHP, the digits stop at the first one that is not octal
			int digits = 1;
			while (digits < text.length() && text.charAt(digits) <= '7') {
				digits++;
			}
			value = parseDigits(text.substring(1, digits), 8);
		} else {
			value = parseDigits(text, 10);
		}
		if (value > PHPInteger.MAX_INT_VALUE) {
			emit(new DoubleToken(hex ? value : Double.parseDouble(text)), T_DNUMBER, start, end, line);
		} else {
			emit(new IntegerToken((long) value), T_LNUMBER, start, end, line);
		}
	}

	private static double parseDigits(String digits, int radix) {
		double value = 0;
		for (int i = 0; i < digits.length(); i++) {
			value = value * radix + Character.digit(digits.charAt(i), radix);
		}
		return value;
	}

	/**
	 * A single quoted string. For the parser the token holds the string's value: the quotes are
	 * outside it and the backslashes of \\ and \' are taken out of the text.
	 */
	private void scanSingleQuoted(int start, int line) {
		skip(1);
		int contentStart = pos();
		while (la(1) != CHAR_EOF && la(1) != '\'') {
			if (la(1) == '\\' && (la(2) == '\\' || la(2) == '\'')) {
				stream.getChar();
				if (!allTokens) {
					stream.deleteChars(stream.getIndex(), 1);
					continue;
				}
			}
			stream.getChar();
		}
		if (la(1) == CHAR_EOF) {
			// unterminated: the parser reports it
			emit(T_ENCAPSED_AND_WHITESPACE, start, line);
			return;
		}
		int contentEnd = stream.getIndex();
		skip(1);
		if (allTokens) {
			emit(T_CONSTANT_ENCAPSED_STRING, start, line);
		} else {
			emit(null, T_CONSTANT_ENCAPSED_STRING, contentStart, contentEnd, line);
		}
	}

	/**
	 * A double quoted or backquoted string: the delimiters, and between them the literal parts
	 * and the variables. The tokenizer gives a double quoted string without variables as one
	 * constant string, as PHP does.
	 */
	private void scanQuoted(char quote, int start, int line) {
		if (allTokens && quote == '"' && !hasVariables()) {
			skip(1);
			while (la(1) != CHAR_EOF && la(1) != '"') {
				skip(la(1) == '\\' && la(2) != CHAR_EOF ? 2 : 1);
			}
			skip(la(1) == CHAR_EOF ? 0 : 1);
			emit(T_CONSTANT_ENCAPSED_STRING, start, line);
			return;
		}
		int kind = (quote == '"') ? T_DOUBLE_QUOTE : T_BACK_QUOTE;
		skip(1);
		emit(kind, start, line);
		if (scanEncapsed(quote, null)) {
			start = pos();
			line = stream.getLine();
			skip(1);
			emit(kind, start, line);
		}
	}

	/**
	 * Looks ahead through a double quoted string for a variable.
	 */
	private boolean hasVariables() {
		for (int k = 2; la(k) != CHAR_EOF && la(k) != '"'; k++) {
			char c = la(k);
			if (c == '\\') {
				k++;
			} else if ((c == '$' && (isLabelStart(la(k + 1)) || la(k + 1) == '{')) || (c == '{' && la(k + 1) == '$')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The label of a heredoc that opens at the next character ("<<<" LABEL newline), or null.
	 */
	private String heredocLabel() {
		int k = 4;
		while (la(k) == ' ' || la(k) == '\t') {
			k++;
		}
		int length = labelLength(k);
		if (length == 0 || (la(k + length) != '\n' && la(k + length) != '\r')) {
			return null;
		}
		return lookahead(k, length);
	}

	private void scanHeredoc(int start, int line) {
		String label = heredocLabel();
		while (la(1) != '\n' && la(1) != '\r') {
			stream.getChar();
		}
		skip(la(1) == '\r' && la(2) == '\n' ? 2 : 1);
		emit(T_START_HEREDOC, start, line);
		if (scanEncapsed((char) 0, label)) {
			start = pos();
			line = stream.getLine();
			skip(label.length());
			emit(T_END_HEREDOC, start, line);
		}
	}

	/**
	 * Tells whether a heredoc's closing label starts at the next character: the label at the
	 * start of a line, then an optional ';' and the end of the line.
	 */
	private boolean atHeredocEnd(String label) {
		char before = stream.getChar(pos() - 1);
		if (before != '\n' && before != '\r') {
			return false;
		}
		int length = label.length();
		if (labelLength(1) != length || !lookahead(1, length).equals(label)) {
			return false;
		}
		char after = la(length + 1);
		if (after == ';') {
			after = la(length + 2);
		}
		return after == '\n' || after == '\r' || after == CHAR_EOF;
	}

	/**
	 * Reads the inside of a quoted string (quote '"' or '`') or of a heredoc (quote 0 and its
	 * label) up to its end, which is left unread. Returns false if the input ends first.
	 */
	private boolean scanEncapsed(char quote, String label) {
		int start = pos();
		int line = stream.getLine();
		while (true) {
			char c = la(1);
			if (c == CHAR_EOF) {
				addLiteral(quote, start, stream.getIndex(), line);
				return false;
			}
			if (label != null && atHeredocEnd(label)) {
				int end = stream.getIndex();
				if (!allTokens) {
					// the newline before the closing label is not part of the string
					end -= (end >= start && stream.getChar(end) == '\n') ? 1 : 0;
					end -= (end >= start && stream.getChar(end) == '\r') ? 1 : 0;
				}
				addLiteral(quote, start, end, line);
				return true;
			}
			if (label == null && c == quote) {
				addLiteral(quote, start, stream.getIndex(), line);
				return true;
			}
			if (c == '\\') {
				skip(la(2) == CHAR_EOF ? 1 : 2);
				continue;
			}
			if (c == '$' && isLabelStart(la(2))) {
				addLiteral(quote, start, stream.getIndex(), line);
				scanSimpleVariable();
			} else if (c == '$' && la(2) == '{') {
				addLiteral(quote, start, stream.getIndex(), line);
				scanDollarCurly();
			} else if (c == '{' && la(2) == '$') {
				addLiteral(quote, start, stream.getIndex(), line);
				int open = pos();
				int openLine = stream.getLine();
				skip(1);
				emit(T_CURLY_OPEN, open, openLine);
				scanScript(true);
			} else {
				stream.getChar();
				continue;
			}
			start = pos();
			line = stream.getLine();
		}
	}

	private void addLiteral(char quote, int start, int end, int line) {
		if (end >= start) {
			emit(new EncapsedToken(quote), T_ENCAPSED_AND_WHITESPACE, start, end, line);
		}
	}

	/**
	 * $name in a string, with an optional [offset] or ->property after it.
	 */
	private void scanSimpleVariable() {
		int start = pos();
		int line = stream.getLine();
		skip(1 + labelLength(2));
		emit(T_VARIABLE, start, line);
		if (la(1) == '[') {
			start = pos();
			skip(1);
			emit(T_BRACKET_OPEN, start, line);
			start = pos();
			if (isLabelStart(la(1))) {
				skip(labelLength(1));
				emit(T_STRING, start, line);
			} else if (isDigit(la(1))) {
				while (isDigit(la(1))) {
					stream.getChar();
				}
				emit(T_NUM_STRING, start, line);
			} else if (la(1) == '$' && isLabelStart(la(2))) {
				skip(1 + labelLength(2));
				emit(T_VARIABLE, start, line);
			}
			if (la(1) == ']') {
				start = pos();
				skip(1);
				emit(T_BRACKET_CLOSE, start, line);
			}
		} else if (la(1) == '-' && la(2) == '>' && isLabelStart(la(3))) {
			start = pos();
			skip(2);
			emit(T_OBJECT_OPERATOR, start, line);
			start = pos();
			skip(labelLength(1));
			emit(T_STRING, start, line);
		}
	}

	/**
	 * ${expr} or ${name[expr]} in a string.
	 */
	private void scanDollarCurly() {
		int start = pos();
		int line = stream.getLine();
		skip(2);
		emit(T_DOLLAR_OPEN_CURLY_BRACES, start, line);
		int length = labelLength(1);
		if (length > 0 && (la(length + 1) == '[' || la(length + 1) == '}')) {
			start = pos();
			skip(length);
			emit(T_STRING_VARNAME, start, line);
		}
		scanScript(true);
	}

	/**
	 * A cast: a type name in parentheses, spaces and tabs allowed inside.
	 */
	private boolean scanCast(int start, int line) {
		int k = 2;
		while (la(k) == ' ' || la(k) == '\t') {
			k++;
		}
		int nameStart = k;
		while ((la(k) >= 'a' && la(k) <= 'z') || (la(k) >= 'A' && la(k) <= 'Z')) {
			k++;
		}
		Integer kind = CASTS.get(lookahead(nameStart, k - nameStart).toLowerCase(Locale.ENGLISH));
		while (la(k) == ' ' || la(k) == '\t') {
			k++;
		}
		if (kind == null || la(k) != ')') {
			return false;
		}
		skip(k);
		emit(kind.intValue(), start, line);
		return true;
	}
}
