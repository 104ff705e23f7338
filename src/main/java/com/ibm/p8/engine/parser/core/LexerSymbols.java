package com.ibm.p8.engine.parser.core;

/**
 * Character-level symbols shared by the character stream and the lexers that read it.
 */
public interface LexerSymbols {

    /**
     * The character the stream returns once its input is used up, and for every read past it.
     */
    char CHAR_EOF = (char) -1;
}
