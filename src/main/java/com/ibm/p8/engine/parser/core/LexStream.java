package com.ibm.p8.engine.parser.core;

import java.util.ArrayList;

import org.jikes.lpg.runtime.ITokenSource;

/**
 * The tokens of one scan, in source order, read by the parser one after the other. When made
 * for parsing, the last token is the end of file token ($eof).
 */
public class LexStream implements ITokenSource {

    /**
     * Index of the token last handed to the parser; -1 before the first.
     */
    public int index = -1;

    public ArrayList<Token> tokens = new ArrayList<Token>();

    private CharStream charStream;

    LexStream(CharStream charStream) {
        this.charStream = charStream;
    }

    public Token getTokenAt(int i) {
        return tokens.get(i);
    }

    /**
     * Records an error at the current token with the character stream's errors.
     */
    public void reportError(int errorCode, String locationInfo) {
        String text = (index >= 0 && index < tokens.size()) ? tokens.get(index).toString() : "";
        charStream.reportError(errorCode, locationInfo, index, index, text);
    }

    /**
     * Moves to the next token and returns its index; stays on the last token once there.
     */
    public int getNextToken() {
        if (index < tokens.size() - 1) {
            index++;
        }
        return index;
    }

    public int getKind(int i) {
        return tokens.get(i).getKind();
    }
}
