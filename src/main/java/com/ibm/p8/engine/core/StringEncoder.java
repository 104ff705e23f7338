package com.ibm.p8.engine.core;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The class responsible for character encoding and decoding of PHPString objects.
 */
public class StringEncoder {
    
    /**
     * The CharacterSet encoder
     */
    private CharsetEncoder encoder;
    
    /**
     * The CharacterSet decoder
     */
    private CharsetDecoder decoder;
    
    /**
     * The configured encoding, may be an abbreviation as passed by the caller.
     */
    private String encoding;
    
    /**
     * The logger for System messages.
     */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
    
    /**
     * Constructs the encoder and decoder etc
     */
    public StringEncoder(String encoding){
        this.encoding = encoding;
        // Charset.forName throws for an unknown or illegal name before the support check, so only
        // a name the JVM recognises reaches isSupported.
        Charset charset = Charset.forName(encoding);
        if (!isSupported(charset)) {
            // If the charsetName is unsupported throw an error
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                Object[] inserts = new Object[] {charset.name()};
                LOGGER.log(SAPILevel.SEVERE, "510", inserts); 
            }
            throw new FatalError("P8 does not support character encoding: " + charset.name());
        }
        // With REPLACE set on both coders, bad input is substituted rather than reported, so the
        // catch blocks in encode and decode are not expected to run.
        this.decoder = charset.newDecoder();
        // Replace unknown characters.
        // Don't report an error
        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        
        this.encoder = charset.newEncoder();
        // Replace unknown characters.
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
    }
    
    /**
     * Encode a String into a byte array.
     */
    public byte[] encode(String source){
        try {
            ByteBuffer bb;
            
            // Each instance reuses one encoder and one decoder, so calls on the same instance must
            // not overlap across threads.
            bb = encoder.encode(CharBuffer.wrap(source));        
            // The returned buffer may be larger than its content; only the bytes up to limit are
            // the encoded output.
            byte[] retval = new byte[bb.limit()];
            bb.get(retval);
            return retval;
        } catch (CharacterCodingException e) {
            // This should never happen as we have used the REPLACE option for Exceptions above
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                LOGGER.log(SAPILevel.SEVERE, "507"); 
            }
            throw new FatalError("Unexpected Character Coding Exception");
        }
    }
    
    /**
     * Decode a byte array into a String.
     */
    public String decode(byte[] source){
        try {
            return decoder.decode(ByteBuffer.wrap(source)).toString();
        } catch (CharacterCodingException e) {
            // This should never happen as we have used the REPLACE option for Exceptions above
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                LOGGER.log(SAPILevel.SEVERE, "508"); 
            }
            throw new FatalError("Unexpected Character Coding Exception");
        }
    }

    /**
     * @return the encoding
     */
    public String getEncoding() {
        // This is the name as passed in, not the canonical one, for example "latin1" rather than
        // "ISO-8859-1".
        return encoding;
    }

    /**
     * Check the charset is supported by P8
     */
    static final String[] BASE_CHARSETS = new String[] {"UTF-8", "US-ASCII", "ISO-8859-1"};
    /**
     * A charset is accepted when its canonical name or one of its aliases exactly matches a base
     * name. For example, "latin1" resolves to ISO-8859-1 and passes, while "UTF-16" fails.
     */
    private boolean isSupported(Charset charset) {
        Set<String> aliases = charset.aliases();
        
        for (String baseCharset : BASE_CHARSETS) {
            if (charset.name().equals(baseCharset) || aliases.contains(baseCharset)) return true;
        }
        return false;
    }

    /**
     * @return the string used to replace input that fails to decode
     */
    public String getDecoderReplacement() {
        return this.decoder.replacement();
    }

    /**
     * @return bytes representing the character used for an encoding failure
     */
    public byte[] getEncoderReplacement() {
        return this.encoder.replacement();
    }

}
