/*
 * Converts character encodings chunk by chunk, taking both encoding names from the filter name.
 * filter decodes the chunk from the source encoding into a Java string, holding back any trailing
 * incomplete bytes in pending for the next call, then encodes that string into the target
 * encoding. Both names pass through remapMbEncoding so PHP-style names reach Java charsets, and an
 * unsupported name raises a warning and yields empty output. closingChunk, set on each call, tells
 * the decoder whether this is the last input.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;

public class ConvertIconvFilterImpl extends StreamFilterBaseImpl {

	private RuntimeServices inRuntimeServices;

	public ConvertIconvFilterImpl(RuntimeServices inRuntimeServices,	String filterName) {
		this.inRuntimeServices = inRuntimeServices;
		setFilterName(filterName);
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		byte[] temp = new byte[length];
		System.arraycopy(in, 0, temp, 0, length);
		String name = getFilterName();
		// Must be set before decoding, because getUTF16StringFromBytes reads it to decide end of
		// input and flushing.
		this.closingChunk = closing;

		String fromEncode = null;
		String toEncode = null;
		// Index 13 is the dot ending a 14-character prefix such as "convert.iconv.";
		// "convert.iconv.UTF-8/ISO-8859-1" gives UTF-8 and ISO-8859-1 here, while
		// "convert.iconv.UTF-8.ISO-8859-1" takes the next branch with the same result.
		if(name.indexOf("/")>13){
			fromEncode = name.substring(name.lastIndexOf(".")+1, name.indexOf("/"));
			toEncode = name.substring(name.indexOf("/")+1, name.length());
		}else if(name.lastIndexOf(".") > 13){
			fromEncode = name.substring(14, name.lastIndexOf("."));
			toEncode = name.substring(name.lastIndexOf(".")+1, name.length());
		}

		String pivot = null;
		byte[] outByte = null;
		// The && chain stops at the first unsupported name, so at most one warning is raised per
		// call.
		if(fromEncode != null && toEncode != null && isEncodingValid(fromEncode, true) && isEncodingValid(toEncode, true)){
			pivot = getUTF16StringFromBytes(temp, fromEncode);
			// An empty decode, for example when every byte is held in pending, leaves outByte null
			// and so produces empty output.
			if (pivot != null && pivot.length() > 0) {
				try {
					outByte = getBytes(pivot, toEncode);
				} catch (UnsupportedEncodingException e) {
					outByte = new byte[0];
				}
			}
		}
		if(outByte != null){
			// Writes back only as much as fits in in; getOut still returns the whole result.
			System.arraycopy(outByte, 0, in, 0, Math.min(outByte.length, in.length));
		}else{
			outByte = new byte[0];
		}

		this.out = outByte;
		return this.out.length;
	}

	private byte[] out;

	/**
	 * Undecoded tail bytes from the previous call, prepended to the next chunk.
	 */
	private byte[] pending = new byte[0];

	private boolean closingChunk;

	@Override
	public byte[] getOut() {
		return this.out;
	}

	/**
	 * Remapping table - encoding that are not supported by Java
	 */
	private static final String[][] REMAP_MBSTR_TABLE = {
			{"BIG-5", "Big5"},
			{"UHC", "cp949"},
			{"UTF-16", "UTF-16BE"},
			{"UTF16", "UTF-16BE"},
			{"UNICODE", "UTF-16BE"},
			{"UCS-2", "UTF-16BE"},
			{"UCS-4BE", "UTF-32BE"},
			{"UCS-4LE", "UTF-32LE"},
			{"UCS-2BE", "UTF-16BE"},
			{"UCS-2LE", "UTF-16LE"},
			{"SJIS", "Shift_JIS"},
			{"JIS", "ISO-2022-JP"}};
	
	/**
	 * Remap PHP multi-byte encoding to a similar supported Java encoding
	 * 
	 * @return String the remapped encoding

	 */
	public String remapMbEncoding(String mbEncoding) {
		// Case-insensitive lookup returning the first match, e.g. "sjis" gives Shift_JIS; names
		// not in the table come back unchanged.
		int i;
		for (i = 0; i < REMAP_MBSTR_TABLE.length; ++i) {
			if (mbEncoding.equalsIgnoreCase(REMAP_MBSTR_TABLE[i][0])) {
				return REMAP_MBSTR_TABLE[i][1];
			}
		}
		return mbEncoding;
	}
	
	/**
	 * Encodes a Unicode string into bytes of the required encoding
	 */
	private byte[] getBytes(String unicodeStr, String requiredEnc) throws UnsupportedEncodingException {
		String remappedEncoding = remapMbEncoding(requiredEnc);
		CharsetEncoder encoder =
		Charset.forName(remappedEncoding).newEncoder();
		// Do nothing when encountering unicode characters not represented in the required encoding
		encoder.onMalformedInput(CodingErrorAction.IGNORE)
		.onUnmappableCharacter(CodingErrorAction.IGNORE);
		/*
		* bb.limit() holds where we last put a byte into it, and position() starts at index 0.
		* We then retrieve all the bytes into the byte array
		* */
		try {
			ByteBuffer bb = encoder.encode(CharBuffer.wrap(unicodeStr.toCharArray()));
			byte[] bytes = new byte[bb.limit()];
			bb.get(bytes);
			return bytes;
		} catch (CharacterCodingException e) {
			return null;
		}
	}

	/**
	 * Check encoding support by the JVM
	 */
	private boolean isEncodingValid(String encoding, boolean genWarning) 
	{
		boolean isValid = false;
		try {
			// An illegal name throws instead of returning false; the catch leaves isValid false so
			// the warning below still runs.
			isValid = Charset.isSupported(remapMbEncoding(encoding));
		} catch (IllegalCharsetNameException ee) {
			// Outer if will handle
		}
		
		if (!isValid && genWarning) {
			inRuntimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
												"mb.UnknownEncoding", new Object[] {encoding});
		}
		
		return isValid;
	}

	/*
	 * Decodes an array of bytes in the required encoding into a Java String
	 */
	private String getUTF16StringFromBytes(byte[] phpBytes, String requiredEnc)
	{
		String remappedEncoding = remapMbEncoding(requiredEnc);
		CharsetDecoder decoder = Charset.forName(remappedEncoding).newDecoder();
		decoder.onMalformedInput(CodingErrorAction.IGNORE).onUnmappableCharacter(CodingErrorAction.IGNORE);
		
		try {
			byte[] all = new byte[pending.length + phpBytes.length];
			System.arraycopy(pending, 0, all, 0, pending.length);
			System.arraycopy(phpBytes, 0, all, pending.length, phpBytes.length);
			ByteBuffer bb = ByteBuffer.wrap(all);
			// Sized for maxCharsPerByte characters per byte, plus one, so a single decode call has
			// room for all input.
			CharBuffer cb = CharBuffer.allocate((int) (all.length * decoder.maxCharsPerByte()) + 1);
			CoderResult cr = decoder.decode(bb, cb, closingChunk);
			if (cr.isError()) {
				cr.throwException();
			}
			if (closingChunk) {
				decoder.flush(cb);
			}
			// Bytes the decoder left unread, such as the first byte of a split UTF-16BE unit, are
			// saved for the next call.
			pending = new byte[bb.remaining()];
			bb.get(pending);
			cb.flip();
			return cb.toString();
		} catch (CharacterCodingException e) {
			return null;
		}
		
	}

}
