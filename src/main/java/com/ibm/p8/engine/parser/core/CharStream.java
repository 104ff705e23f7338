package com.ibm.p8.engine.parser.core;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import org.jikes.lpg.runtime.ParseErrorCodes;

/**
 * This class intents to be a methodics point to all the parser stream input
 * operations. At the same time it will fix:
 * <ul>
 * <li> character encoding and any other information relate to the stream.</li>
 * <li> index position at the current character stream: in this way, the parser
 * can ask for more characters or replay what it has already parsed (two-states
 * lexer).</li>
 * <li> line number of last parsed character.</li>
 * <li> Error list of one token.</li>
 * </ul>
 * 
 * <p>
 * To create a new char stream for parsing, the user must set this char stream
 * contents using either load() or setContents() methods.
 * 
 * <p>
 * All the character stream contents are cached in a character array, so the
 * lexer can go back and read the same character(s) more than one time.
 *
 */
public class CharStream implements LexerSymbols, TokenKindMap, ParseErrorCodes {
    /** 
     * The input file name.
     */
    private String    fileName;
    
    /**
     * Size of the input buffer, including the end of file marker.
     */
    private int numberOfChars;
    /**
     * buffer that contains all the contents of the input file.
     */
    private char[] inputChars;
    /**
     * Current index position of buffer input contents.
     */
    private int index = -1;
    
    /**
     * Current line of source file buffer currently processed.
     */
    private int line = -1;
    
    /**
     * Internal lexical errors.
     */
    private ArrayList<Error> errors;
    
    /**
     * Hard-coded to report every token kind as valid for the parser.
     */
    public boolean isValidForParser() {
        return true; // assume that all token kind are valid for the parse. 
    }
    /**
     * Cache of line offsets, where position 0 represents first line, etc.
     * To know the exact line number of one character position.
     */
    private int [] lineOffsets;
    
    /**
     * Current length of line offsets cache.
     */
    private int newLength = 0;
    
    /**
     * Initial, default size to the line offsets cache.
     */
    private static final int INITIAL = 4000;
    
	/**
	 * Logger for SAPIComponent
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);
    
    /**
     * input module encoding type.
     */
    private String encoding = "";
    
    /**
     * Default character encoding type for source modules.
     */
    private static final String DEFAULTENCODING = "UTF-8";
    
    /** 
     * Internal static EOF character.
     */
    private static final char EOF_CHAR = (char)-1; 
    
    /**
     * general char stream constructor.
     */
    CharStream(RuntimeInterpreter runtime, String filename){
        super();
        // Inside CharStream, Error means the nested CharStream.Error class, not java.lang.Error.
        errors = new ArrayList<Error>();
        fileName = filename;
        index = -1;
        // Starts line tracking: line goes from -1 to 0, line 0 is recorded as starting at offset
        // 0, and the first call allocates the offset cache.
        setLineOffset(0);
        
        // Without a runtime or runtime manager, the configured encoding is skipped and the default
        // applies.
        if((null != runtime) && (null != runtime.getRuntimeManager())) {
			encoding = runtime.getRuntimeManager().getRuntimeServices().getConfigurationService().getStringProperty("PHP", "unicode.script_encoding");
        }
        
        if ("".equals(encoding) || encoding == null) {
            encoding = DEFAULTENCODING;
        }
        
        // An unsupported encoding is fatal at construction, so load() can call Charset.forName
        // without checking it again.
        if(!Charset.isSupported(encoding)){
			if(LOGGER.isLoggable(SAPILevel.SEVERE)){
				LOGGER.log(SAPILevel.SEVERE, "2005");
			}
            throw new FatalError("Unsupported or Invalid script encoding");
        }
    }
    
    /**
     * Gets the buffered input characters.
     */
    public char[] getContents(){
        return inputChars;
    }
    
    /**
     * Loads this input stream with the characters of the given string.
     */
    public void setContents(String input){
    	// Moves the read position back before the first character, so the next getChar() reads
    	// index 0.
    	index = -1;
        setLineOffset(0);
        int length = input.length();
        // One extra slot holds EOF_CHAR. For "ab" the array is {'a','b',EOF} and numberOfChars is
        // 3.
        inputChars = new char[length+1];
        System.arraycopy(input.toCharArray(), 0, inputChars, 0, length);
        inputChars[length] = EOF_CHAR;
        numberOfChars = inputChars.length;
    }

    /**
     * Load input stream from a buffer of bytes in the script encoding.
     * @throws IOException
     */
    public void load(byte[] input) throws IOException{
        index = -1;
        setLineOffset(0);
        
        CharsetDecoder decoder = Charset.forName(encoding).newDecoder();
        // Malformed or unmappable bytes become the decoder's replacement character instead of
        // raising, so the catch below is not expected to fire for bad input bytes.
        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        
        CharBuffer cB;
        try {
            cB = decoder.decode(ByteBuffer.wrap(input));
        } catch (CharacterCodingException e) {
    		if(LOGGER.isLoggable(SAPILevel.SEVERE)){
    			LOGGER.log(SAPILevel.SEVERE, "509");
    		}
            throw new FatalError("unexpected Character Coding Exception.");
        }
        // allocate additional slots; the first one holds the end of file marker.
        int limit = cB.limit();
        // Two extra slots. For 10 decoded characters the array has 12: EOF_CHAR at index 10 and
        // the last slot left as '\0'.
        inputChars = new char[limit + 2];
        cB.get(inputChars, 0, limit);

        inputChars[limit] = EOF_CHAR; // important to aid Lexer
        numberOfChars = inputChars.length;
    }

    /**
     * Gets the next character from the input. 
     */
    public char getChar() {
    	char c;
    	// Once the index sits on EOF_CHAR it stays there, so repeated calls keep returning EOF.
    	// EOF_CHAR is U+FFFF, so an input character of that value also stops reading.
    	if (index >= 0 && inputChars[index] == EOF_CHAR)
    		c = EOF_CHAR;
    	else {
    		index ++;
    		c = inputChars[index];
    		// A newline makes the next line start at the following index. For example, '\n' at
    		// index 4 records a line beginning at 5.
    		if (c == '\n')
    			setLineOffset(index+1);    
    	}
        return c;
    }
    
    /**
     * Reads next character without changing index marker. 
     * Note: users of this method should make sure they don't read
     * past the marker for end of file.
     * 
     * @param offset the offset to be added to the current index.
     * @return the character at that position, or EOF past the buffer end.
     */
    public char peekChar(int offset) {
    	// Relative to the current index: with index 3, peekChar(2) reads inputChars[5]. Positions
    	// at or past numberOfChars read as EOF.
    	int position = index + offset;
    	if(position >= numberOfChars)
    		return EOF_CHAR;
    	return inputChars[position];
    }
    
    /**
     * Gets the character in the specified offset. 
     */
    public char getChar(int offset) {
    	// The offset is an absolute buffer position and does not depend on the current index.
    	if (offset >= numberOfChars)
    		return EOF_CHAR;
    	return inputChars[offset];
    }
    
    /**
     * Gets the character pointer index offset.
     */
    public int getIndex() {
        return index;
    }
    
    /**
     * Move forward current index offset, keeping it inside the buffer.
     * Keep in mind to not move the index too much, otherwise the error message 
     * will report the error in other place.
     */
    public void moveIndex(int offset) {
    	// The result is clamped to the last array slot and never below 0. For example, index 8
    	// plus 10 on a 12-slot buffer becomes 11.
    	assert(offset >= 0);
        index += offset;
        // Let's be resilient
		if(index >= inputChars.length)
			index = inputChars.length-1;
		if(index < 0)
			index = 0;
    }

    /**
     * Gets current line number.
     */
    public int getLine(){
        return line;
    }
    
    /**
     * Get the line number where the character is
     * 
     * @param i the character index
     * @return the line number containing that character
     */
    int getLineNumberOfCharAt(int i)
    {
        // Relies on lineOffsets being ascending; unused slots hold Integer.MAX_VALUE so they sort
        // after any index. For an index between line starts, the insertion point is the 1-based
        // line number: offsets {0,5,12} and i=7 give -3, then 2.
        int lineNo = Arrays.binarySearch(lineOffsets, i);
        return lineNo < 0 ? -lineNo - 1 : lineNo + 1;
    }
    
    /**
     * Get the column where the character is
     * 
     * @param i the character index
     * @return the column containing that character
     */
    int getColumnOfCharAt(int i)
    {
        int lineNo = getLineNumberOfCharAt(i);
        // The column is zero-based and counted from that line's start offset. With offsets
        // {0,5,12}, i=7 is line 2, column 7-5=2.
        return i - lineOffsets[lineNo - 1];
    }
    /**
     * Advances the current line and records its start offset.
     */
    void setLineOffset(int i){
        // The increment happens before the store, so the call in the constructor fills slot 0.
        line++;
        // Grows the cache before writing so that line never indexes past newLength.
        if(line >= newLength){
            reallocateLineOffsetsArray();
        }
        lineOffsets[line] = i;
    }
    
    /**
     * Get line offset (in characters) for specific line
     * @param line line number
     * @return line offset in characters, or 0 beyond the cache.
     */
    public int getLineOffset(int line){
        // Lines beyond the cache read as 0 rather than throwing.
        if(line >= newLength){
            return 0;
        }
        return lineOffsets[line];
    }
    
    /**
     * Re-allocates and enlarges line offset array.
     */
    void reallocateLineOffsetsArray(){
        int oldLength = ((null == lineOffsets) ? 0 : newLength);
        // First use allocates INITIAL slots; later calls double the size, for example from 4000 to
        // 8000, and copy the old offsets.
        if(0 == oldLength) {
            newLength = INITIAL;
            lineOffsets = new int[newLength];
        } else {
            newLength = (oldLength + oldLength);
            int n[] = new int[newLength];
            System.arraycopy(lineOffsets, 0, n, 0, oldLength);
            lineOffsets = n;
        }
        // New slots are padded with MAX_VALUE so the array stays ascending for the binary search
        // in getLineNumberOfCharAt.
        Arrays.fill(lineOffsets, oldLength, (newLength - 1), Integer.MAX_VALUE);
    }

    /**
     * Gets current file name to parse.
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }
    
    /**
     * Errors are appended in the order they are reported; nothing in this class removes them.
     */
    public void reportError(int errorCode, String locationInfo, int leftToken, int rightToken, String tokenText){
        Error error = new Error(errorCode, locationInfo, leftToken, rightToken, tokenText);
        errors.add(error);
    }
    /**
     * Error class to allow LexicalErrors data.
     *
     */
    public static class Error{
        private int errorCode;
        private String locationInfo;
        private int leftToken;
        private int rightToken;
        private String tokenText;
        
        /**
         * Plain holder: every field is set once here and only read afterwards.
         */
        public Error(int errorCode, String locationInfo, int leftToken, int rightToken, String tokenText){
            this.errorCode = errorCode;
            this.locationInfo = locationInfo;
            this.leftToken = leftToken;
            this.rightToken = rightToken;
            this.tokenText = tokenText;
        }
        
        public int getErrorCode(){
            return errorCode;
        }
        public String getLocationInfo(){
            return locationInfo;
        }
        public int getLeftToken(){
            return leftToken;
        }
        public int getRightToken(){
            return rightToken;
        }
        public String getTokenText(){
            return tokenText;
        }
    }
    /**
     * Removes len number of chars from given offset position and shifts
     * all the consecutive chars to the new offset position
     * @param offset - position to start deleting from
     * @param len - number of chars to delete
     */
    public void deleteChars(int offset, int len) {
        // Shifts the tail left by len. The array length and numberOfChars stay the same, so the
        // last len slots keep their old characters. For example, deleting 2 at offset 1 from
        // {a,b,c,d,EOF} gives {a,d,EOF,d,EOF}.
        System.arraycopy(inputChars, offset + len, inputChars, offset, inputChars.length
                - offset - len);
    }
}
