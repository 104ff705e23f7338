package com.ibm.p8.engine.parser.core;

import com.ibm.p8.engine.core.RuntimeInterpreter;

import java.io.IOException;

/**
 * Base of the lexers. It loads a script into a CharStream, lets the subclass turn the characters
 * into tokens, and hands the tokens back as a LexStream.
 */
public abstract class Scanner {

    /**
     * Name of the script being scanned; null for a string given without one.
     */
    public String fileName;

    /**
     * The characters of the script being scanned.
     */
    protected CharStream stream;

    /**
     * The tokens found so far.
     */
    protected LexStream lexStream;

    /**
     * Text of a doc comment waiting for the next token added; it goes with that token.
     */
    protected String docComment;

    /**
     * Scans a script given as bytes in the script encoding.
     */
    public LexStream scan(RuntimeInterpreter runtime, byte[] input, String inFileName) throws IOException {
        start(runtime, inFileName);
        stream.load(input);
        lex(runtime);
        return lexStream;
    }

    /**
     * Scans a script given as a string.
     */
    public LexStream scanString(RuntimeInterpreter runtime, String input, String inFileName) throws IOException {
        start(runtime, inFileName);
        stream.setContents(input);
        lex(runtime);
        return lexStream;
    }

    private void start(RuntimeInterpreter runtime, String inFileName) {
        fileName = inFileName;
        docComment = null;
        stream = new CharStream(runtime, inFileName);
        lexStream = new LexStream(stream);
    }

    /**
     * Reads the whole of stream and adds its tokens to lexStream.
     */
    protected abstract void lex(RuntimeInterpreter runtime);

    /**
     * Adds a token of the given kind spanning start..end (inclusive) to lexStream.
     */
    protected Token addToken(int kind, int start, int end, int line, boolean withScanner) {
        return addToken(new Token(), kind, start, end, line, withScanner);
    }

    /**
     * Fills in the given token and adds it to lexStream. A token without a scanner keeps no text
     * and stands for the fixed spelling of its kind.
     */
    protected Token addToken(Token token, int kind, int start, int end, int line, boolean withScanner) {
        token.kind = kind;
        token.startOffset = start;
        token.endOffset = end;
        token.line = line;
        if (withScanner) {
            token.scanner = this;
            token.chars = stream.getContents();
        }
        token.docComment = docComment;
        docComment = null;
        lexStream.tokens.add(token);
        return token;
    }
}
