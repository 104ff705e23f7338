/*
 * Pairs token kinds with their fixed spellings through two parallel arrays. Token.getTokenKindName
 * scans FIXED_KINDS from the front and returns the FIXED_TEXTS entry at the first matching index,
 * or the terminal name when no entry matches. Extending PHPParsersym lets the kind constants be
 * written here without qualification.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Maps the token kinds that always have the same spelling to that spelling. FIXED_KINDS[i] is
 * spelled FIXED_TEXTS[i]; kinds whose text varies (names, numbers, strings, keywords) are not
 * listed.
 */
public interface TokenKindMap extends PHPParsersym {

    /**
     * Both arrays hold 57 entries. Index i here must line up with index i of FIXED_TEXTS: for
     * example, T_SEMICOLON sits at index 48 and FIXED_TEXTS[48] is ";". Adding or removing an
     * entry in only one array shifts every spelling after it.
     */
    int[] FIXED_KINDS = {
        T_PLUS_EQUAL, T_MINUS_EQUAL, T_MUL_EQUAL, T_DIV_EQUAL, T_CONCAT_EQUAL, T_MOD_EQUAL,
        T_AND_EQUAL, T_OR_EQUAL, T_XOR_EQUAL, T_SL_EQUAL, T_SR_EQUAL,
        T_BOOLEAN_OR, T_BOOLEAN_AND, T_IS_EQUAL, T_IS_NOT_EQUAL, T_SHR_EQUAL, T_IS_IDENTICAL,
        T_IS_NOT_IDENTICAL, T_IS_SMALLER_OR_EQUAL, T_IS_GREATER_OR_EQUAL, T_SL, T_SR, T_INC, T_DEC,
        T_OBJECT_OPERATOR, T_DOUBLE_ARROW, T_PAAMAYIM_NEKUDOTAYIM, T_DOLLAR_OPEN_CURLY_BRACES,
        T_EQUAL, T_QUESTION, T_COLON, T_VERTICAL_LINE, T_CARET, T_AMPERSAND, T_LT, T_GT,
        T_PLUS, T_MINUS, T_PERIOD, T_ASTERISK, T_SLASH, T_PERCENT, T_EXCLAMATION, T_TILDE,
        T_AT_MARK, T_BRACKET_OPEN, T_BRACKET_CLOSE, T_COMMA, T_SEMICOLON, T_LPAR, T_RPAR,
        T_CURLY_OPEN, T_CURLY_CLOSE, T_DOUBLE_QUOTE, T_SINGLE_QUOTE, T_BACK_QUOTE, T_DOLLAR
    };

    /**
     * Entries are listed in the same order and grouping as FIXED_KINDS above, six, five, six,
     * seven, four, eight, eight, seven and six per row, so the rows can be checked against each
     * other.
     */
    String[] FIXED_TEXTS = {
        "+=", "-=", "*=", "/=", ".=", "%=",
        "&=", "|=", "^=", "<<=", ">>=",
        "||", "&&", "==", "!=", "<>", "===",
        "!==", "<=", ">=", "<<", ">>", "++", "--",
        "->", "=>", "::", "${",
        "=", "?", ":", "|", "^", "&", "<", ">",
        "+", "-", ".", "*", "/", "%", "!", "~",
        "@", "[", "]", ",", ";", "(", ")",
        "{", "}", "\"", "'", "`", "$"
    };
}
