package com.ibm.p8.library.dom;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * An encoder.
 */
public class DomEncoder
{
	/**
	 * Encoders are cached by the exact name string, so "utf-8" and "UTF-8" get separate entries.
	 */
	private Map<String, CharsetEncoder> encoders = new HashMap<String, CharsetEncoder>();
	
	/**
	 * Find or create an encoder.
	 */
	private CharsetEncoder getEncoder(String encoding)
	{
		// Return the existing encoder if it exists.
		if (encoders.containsKey(encoding)) {
			return encoders.get(encoding);
		}
		
		// Create a new encoder.
		Charset charset = Charset.forName(encoding);
		// Charset.forName throws for unknown or illegal names. Nothing here catches that, so it
		// reaches the caller of encode.
		CharsetEncoder encoder = charset.newEncoder();
		
		// Make sure that byte sequences that are malformed and character sequences that are not properly mappable are replaced instead of failing.
		encoder.onMalformedInput(CodingErrorAction.REPLACE);
		// With REPLACE on both errors, encode substitutes the charset's replacement bytes instead
		// of throwing.
		encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
		
		encoders.put(encoding, encoder);
		return encoder;
	}
	
	/**
	 * Encode the given string with the given character set.
	 */
	public byte[] encode(String encoding, String subject)
	{
		CharsetEncoder encoder = getEncoder(encoding);

		// Only CharacterCodingException is caught. Charset lookup errors from getEncoder happen
		// before this block.
		try {
			// Encode the subject into a byte buffer.
			ByteBuffer buffer = encoder.encode(CharBuffer.wrap(subject));
			
			// Copy the contents of the byte buffer into a byte array.
			byte[] byteSubject = new byte[buffer.limit()];
			// The buffer returned by encode starts at position 0 and its limit is the encoded
			// length. For example, "é" in UTF-8 gives a 2-byte array.
			buffer.get(byteSubject);
			
			return byteSubject;
		}
		catch (CharacterCodingException cce) {
			// An exception should never occur because we told the encoder to replace illegal sequences instead of raising the exception
			return null;
		}
	}
	
	/**
	 * Get the encoding of the given document.
	 */
	public String getDocumentEncoding(Document document)
	{
		// Always UTF-8, regardless of the document
		return "UTF-8";
	}

}
