/*
 * Runs the PHP lexer through two entry points and compares token kinds against the PHPParsersym
 * constants this class implements. scanString returns only the tokens the parser consumes, while
 * getAllTokens also returns tags, whitespace and comments. Tests pick tokens by position to check
 * their values, line numbers and text.
 */
package com.ibm.p8.engine.parser.custom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.engine.parser.core.LexStream;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Token;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The PHP lexer: the tokens the parser gets, and the tokens token_get_all and highlight_string get.
 */
public class PHPScannerTest implements PHPParsersym
{
    private static LexStream scan(String source) throws Exception
    {
        return new PHPScanner().scanString(null, source, "t.php");
    }

    /**
     * Reads the kinds in order, including the final $eof token.
     */
    private static int[] kinds(LexStream lex)
    {
        int[] kinds = new int[lex.tokens.size()];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = lex.tokens.get(i).getKind();
        }
        return kinds;
    }

    @Test
    public void codeBetweenTagsGivesParserTokens() throws Exception
    {
        // For the parser, whitespace, the open tag and "// note" make no token. Text outside the
        // tags becomes T_INLINE_HTML, and the close tag stands in for a missing ";".
        LexStream lex = scan("a<?php $x = (int) 0x1F + 1.5; // note\necho \"v $x[0] {$y->list}\" ?>\nb");
        // Inside the double-quoted string, "0" after "[" is T_NUM_STRING and "list" after "->" is
        // T_STRING.
        assertArrayEquals(new int[] { T_INLINE_HTML, T_VARIABLE, T_EQUAL, T_INT_CAST, T_LNUMBER, T_PLUS, T_DNUMBER,
            T_SEMICOLON, T_ECHO, T_DOUBLE_QUOTE, T_ENCAPSED_AND_WHITESPACE, T_VARIABLE, T_BRACKET_OPEN, T_NUM_STRING,
            T_BRACKET_CLOSE, T_ENCAPSED_AND_WHITESPACE, T_CURLY_OPEN, T_VARIABLE, T_OBJECT_OPERATOR, T_STRING,
            T_CURLY_CLOSE, T_DOUBLE_QUOTE, T_SEMICOLON, T_INLINE_HTML, $eof }, kinds(lex));
        // 0x1F is read as hexadecimal 31.
        assertEquals(31, ((IntegerToken) lex.tokens.get(4)).getValue());
        assertEquals(1.5, ((DoubleToken) lex.tokens.get(6)).getValue());
        assertEquals(2, lex.tokens.get(8).getLine());
        // The newline right after "?>" is not part of the trailing inline text.
        assertEquals("b", lex.tokens.get(23).toString());
    }

    @Test
    public void heredocAndSingleQuotedStringsHoldTheirText() throws Exception
    {
        // The PHP source is 'it\'s \\ \n': only \' and \\ are escapes in single quotes, so \n
        // stays as two characters.
        LexStream lex = scan("<?php\n$s = 'it\\'s \\\\ \\n' . <<<EOT\nHi $n\n  EOT;\nEOT;\n");
        assertArrayEquals(new int[] { T_VARIABLE, T_EQUAL, T_CONSTANT_ENCAPSED_STRING, T_PERIOD, T_START_HEREDOC,
            T_ENCAPSED_AND_WHITESPACE, T_VARIABLE, T_ENCAPSED_AND_WHITESPACE, T_END_HEREDOC, T_SEMICOLON, $eof }, kinds(lex));
        assertEquals("it's \\ \\n", lex.tokens.get(2).toString());
        // the newline before the closing label is not part of the string
        assertEquals("\n  EOT;", lex.tokens.get(7).toString());
        assertEquals(5, lex.tokens.get(8).getLine());
    }

    @Test
    public void numbersKeywordsAndBinaryPrefix() throws Exception
    {
        // 017 is octal 15, 2147483648 is scanned as a double, "3." is a double, keywords match in
        // any case, and "class" after "->" is a name.
        LexStream lex = scan("<?php 017 + 2147483648 + 3. ; IF ELSEIF $o->class b'x' (Bool) <> ");
        assertArrayEquals(new int[] { T_LNUMBER, T_PLUS, T_DNUMBER, T_PLUS, T_DNUMBER, T_SEMICOLON, T_IF, T_ELSEIF,
            T_VARIABLE, T_OBJECT_OPERATOR, T_STRING, T_BINARY, T_CONSTANT_ENCAPSED_STRING, T_BOOL_CAST, T_SHR_EQUAL,
            $eof }, kinds(lex));
        assertEquals(15, ((IntegerToken) lex.tokens.get(0)).getValue());
        assertEquals(2147483648.0, ((DoubleToken) lex.tokens.get(2)).getValue());
    }

    @Test
    public void allTokensCoverTheSource() throws Exception
    {
        String source = "<p><?php /** d */ $a = \"q\" . 0x10; ?>\n<?= $a ?>";
        PHPScanner scanner = new PHPScanner();
        LexStream lex = scanner.getAllTokens(null, source.getBytes(StandardCharsets.UTF_8));
        StringBuilder joined = new StringBuilder();
        // End offsets are inclusive, hence the +1. Rebuilding the exact source proves the tokens
        // are contiguous and cover every character.
        for (Token token : lex.tokens) {
            joined.append(source, token.getStartOffset(), token.getEndOffset() + 1);
        }
        assertEquals(source, joined.toString());
        // Index 0 is the "<p>" inline text, and the open tag takes its trailing space, so the doc
        // comment follows at index 2.
        assertEquals(T_OPEN_TAG, lex.tokens.get(1).getKind());
        assertEquals(T_DOC_COMMENT, lex.tokens.get(2).getKind());
        assertEquals(T_WHITESPACE, lex.tokens.get(3).getKind());
        assertEquals("\"q\"", lex.tokens.get(8).toString());
        assertEquals("0x10", lex.tokens.get(12).toString());
        // For a one-character token, getTokenKindName returns the character itself.
        Token semicolon = lex.tokens.get(13);
        assertNull(semicolon.getScanner());
        assertEquals(";", semicolon.getTokenKindName());
        assertTrue(scanner.isLanguageElement(semicolon));
        assertEquals(T_CLOSE_TAG, lex.tokens.get(15).getKind());
        assertEquals("T_OPEN_TAG_WITH_ECHO", Token.getTokenName(lex.tokens.get(16).getKind()));
        // Kind 0 has an empty name.
        assertEquals("", Token.getTokenName(0));
    }

    @Test
    public void escapesOfADoubleQuotedPartBecomeBytes() throws Exception
    {
        // In PHP this is "A\x42\103\t\$\"\q": hex \x42 and octal \103 become bytes, \t becomes a
        // tab, \$ and \" lose their backslash, and the unknown escape \q keeps it.
        LexStream lex = scan("<?php \"A\\x42\\103\\t\\$\\\"\\q\"");
        byte[] bytes = PHPScanner.phpStringFromEscapedString(lex.tokens.get(1)).getByteString().getBytes();
        assertArrayEquals("ABC\t$\"\\q".getBytes(StandardCharsets.US_ASCII), bytes);
    }
}
