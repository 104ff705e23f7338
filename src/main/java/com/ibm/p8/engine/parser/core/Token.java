package com.ibm.p8.engine.parser.core;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.util.NameString;

/**
 * One token of a script: its kind (a PHPParsersym number), the line it starts on and the
 * offsets of its first and last character in the scanned text (both inclusive, so an empty
 * token ends one before it starts). A token made without a scanner has no text of its own and
 * stands for the fixed spelling of its kind.
 */
public class Token {

    int kind;
    int line;
    int startOffset;
    int endOffset;
    Scanner scanner;
    /**
     * The scanned characters the offsets point into; null when there is no scanner.
     */
    char[] chars;
    /**
     * Text of the doc comment that came right before this token, or null.
     */
    String docComment;

    protected Token() {
    }

    public int getKind() {
        return kind;
    }

    public int getLine() {
        return line;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public Scanner getScanner() {
        return scanner;
    }

    public String getDocComment() {
        return docComment;
    }

    /**
     * The fixed spelling of this token's kind, such as ";", or the kind's terminal name, such as
     * "T_STRING", for kinds whose text varies.
     */
    public String getTokenKindName() {
        for (int i = 0; i < TokenKindMap.FIXED_KINDS.length; i++) {
            if (TokenKindMap.FIXED_KINDS[i] == kind) {
                return TokenKindMap.FIXED_TEXTS[i];
            }
        }
        return getTokenName(kind);
    }

    /**
     * The terminal name of a token kind, or "" for a number that is no kind.
     */
    public static String getTokenName(int kind) {
        if (kind <= 0 || kind > PHPParsersym.NUM_TOKENS) {
            return "";
        }
        return PHPParsersym.orderedTerminalSymbols[kind];
    }

    @Override
    public String toString() {
        if (chars == null) {
            return (kind == PHPParsersym.$eof) ? "" : getTokenKindName();
        }
        if (endOffset < startOffset) {
            return "";
        }
        return new String(chars, startOffset, endOffset - startOffset + 1);
    }

    public NameString toNameString() {
        return new NameString(toString());
    }

    public ByteString toByteString() {
        return ByteString.createRuntimeEncoded(toString());
    }
}
