/*
 * Rewrites a SQL query whose raw bytes are not valid UTF-8 by turning each closed quoted literal
 * that holds bad bytes into a hex literal of the form x'...'. processBlobs first checks the whole
 * byte array, and only on failure does processBadUtf8 rescan it. That rescan tracks single- or
 * double-quoted literals and collects BadUtf8 ranges, which rebuildstring then applies in one
 * left-to-right copy. A bad byte outside a literal, a multi-byte sequence cut off at the end, or
 * an empty range list makes the original query string come back unchanged. Tracing is static
 * shared state: setDebug(true) opens a log file that the debugPrint helpers append to.
 */
package com.ibm.p8.library.blobs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Rewrites SQL statements whose quoted string literals contain invalid UTF-8,
 * replacing each such literal with a hex literal (x'...').
 */
public class BlobHandler {


	private BlobHandler(){

	}

	private static boolean tracemode = false;

	/**
	 * Enabling opens the log file once; disabling only clears the flag, and an already opened
	 * stream is kept for reuse.
	 */
	public static void setDebug(boolean isset){
		tracemode = isset;
		if(tracemode && log == null){
			log = createStream();
		}
	}
	/**
	 * This initialiser runs after tracemode, which is still false here, so createStream returns
	 * null and no file is created at class load.
	 */
	private static FileOutputStream log = createStream();

	/**
	 * Opens blob_handler.dat in the working directory, truncating any existing file; any failure
	 * yields null, which silently leaves tracing without output.
	 */
	private static FileOutputStream createStream()  {
		try{
			if(!tracemode){
				return null;
			}
			return new FileOutputStream(new File("blob_handler.dat"));
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Writes one CRLF-terminated line in the platform default charset and flushes at once; write
	 * errors are swallowed so they do not reach the caller.
	 */
	private static void debugPrint(String trace){
		if(log == null){
			return;
		}
		try {
			log.write(trace.getBytes());
			log.write('\r');
			log.write('\n');
			log.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Raw-byte variant, used to dump the query bytes exactly as received.
	 */
	private static void debugPrint(byte[] trace){
		if( log == null){
			return;
		}
		try {
			log.write(trace);
			log.write('\r');
			log.write('\n');
			log.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Checks by bit pattern only: 0xxxxxxx stands alone, while 110xxxxx, 1110xxxx and 11110xxx
	 * must be followed by 1, 2 or 3 bytes of the form 10xxxxxx. Example: C3 A9 passes, because C3
	 * asks for one continuation and A9 is 10xxxxxx. A lone A9 fails, because 10xxxxxx is not a
	 * lead pattern, and C3 as the last byte fails on the leftover count.
	 */
	private static boolean checkForValidUtf8(byte[] bytes){

		int index = 0;
		int follow_up_bytes = 0;

		while( index < bytes.length){
			if(follow_up_bytes > 0){
				// Masking after the shift drops the sign bits Java adds when shifting a negative
				// byte, so (byte)0xA9 >> 6 & 0x03 gives 0x02.
				if(((bytes[index] >> 6)& 0x03) == 0x02 ){
					index++;
					follow_up_bytes--;
				}else{
					if(tracemode){
						debugPrint("Failed badutf8 - odd followup byte");
					}
					return false;
				}
			}else {
				if( (bytes[index] & 0x80) == 0){
					follow_up_bytes = 0;
				}else if( ((bytes[index] >> 5 ) & 0x07) == 0x06){
					follow_up_bytes = 1;
				}else if( ((bytes[index] >> 4) & 0x0f) == 0x0E){
					follow_up_bytes = 2;
				}else if( ((bytes[index] >> 3) & 0x1f) == 0x1E){
					follow_up_bytes = 3;
				}else{
					if(tracemode){
						debugPrint("Failed badutf8 - unexpected byte");
					}
					return false;
				}
				index++;
			}
		}
		if(follow_up_bytes > 0){
			if(tracemode){
				debugPrint("failed badutf8 - extra followup");
			}
			return false;
		}
		if(tracemode){
			debugPrint("Succeeded badutf8 - no bad");
		}
		return true;
	}


	/**
	 * Null bytes and valid UTF-8 both return query itself, so the rescan and rebuild run only for
	 * input that fails the check.
	 */
	public static String processBlobs( byte []original, String query){
		if(tracemode){
			debugPrint("Entered processBlobs");
		}
		if(original == null ){
			if(tracemode){
				debugPrint("processBlobs - the query bytes were null");
			}
			return query;
		}
		boolean isvalidutf8 = checkForValidUtf8(original);
		if(isvalidutf8){
			return query;
		}
		if(tracemode){
			debugPrint("There was bad utf8");
		}
		return processBadUtf8(original,query);
	}

	/**
	 * Returns query unchanged when a bad byte lies outside any literal, when the bytes end
	 * mid-sequence, or when no literal holding bad bytes is ever closed.
	 */
	private static String processBadUtf8(byte[]original, String query){

		int index = 0;
		int follow_up_bytes = 0;
		// stringstart holds the opening quote byte, or 0 outside a literal; stringstartindex is
		// that quote's offset and becomes the range start.
		int stringstartindex = 0;
		byte stringstart = 0x00;
		List<BadUtf8> badutf8list = new LinkedList<BadUtf8>();
		BadUtf8 currentbadutf8 = null;

		while(index < original.length){

			// A byte that breaks an expected sequence marks the literal as bad but is not skipped:
			// control falls through so the same byte is examined again as a lead byte or a quote.
			if(follow_up_bytes > 0){
				if(((original[index] >> 6) & 0x03) == 0x02){
					index++;
					follow_up_bytes--;
					continue;
				}else {
					if(stringstart == 0){
						if(tracemode){
							debugPrint("Bad utf8 outside a string at a followup byte");
						}
						return query;
					}
					// Only one BadUtf8 is made per literal; later bad bytes in the same literal
					// reuse it.
					if(currentbadutf8 == null){
						currentbadutf8 = new BadUtf8(stringstartindex);
					}
				}
			}
			if((original[index] & 0x80) == 0){
				// Not multi byte and therefore valid just check for the state of the
				// string to potentially disable the processing
				
				// Must double check that it isn't the string marker that is escaped
				if( (original[index] == '\'' || original[index] == '\"') && index > 0){
					// A quote after an odd run of backslashes, or at offset 0, never opens or closes a literal.
					// Inside a literal the other quote character is ordinary text.
					if(!isEscaped(original, index)){
						// mark the start of the string or end of string
						if(stringstart == 0){
							stringstart = original[index];
							stringstartindex = index;
						}else if(stringstart == original[index]){
							// end of string so reset the string start point and
							// current bad utf8 flag if set
							if(currentbadutf8 != null){
								// A literal still open when the bytes run out never reaches this
								// point, so its range is dropped.
								currentbadutf8.setStop(index);
								badutf8list.add(currentbadutf8);
								currentbadutf8 = null;
							}
							stringstartindex = 0;
							stringstart = 0x00;
						}	
					}
				}
				index++;
				follow_up_bytes = 0;
			}else if( ((original[index]>> 5 ) & 0x07) == 0x06){
				follow_up_bytes = 1;
				index++;
			} else if( ((original[index] >> 4) & 0x0f) == 0x0E){
				follow_up_bytes = 2;
				index++;
			} else if( ((original[index] >> 3) & 0x1f) == 0x1E){
				follow_up_bytes = 3;
				index++;
			}else{
				// Reached by 10xxxxxx bytes in lead position and by bytes 0xF8 to 0xFF.
				if(stringstart == 0){
					if(tracemode){
						debugPrint("Bad utf8 outside a string");
					}
					return query;
				}
				if(currentbadutf8 == null){
					currentbadutf8 = new BadUtf8(stringstartindex);
				}
				follow_up_bytes = 0;
				index++;
			}
		}
		// A sequence cut off by the end of the bytes abandons the rewrite, even inside a literal.
		if( follow_up_bytes != 0){
			if(tracemode){
				debugPrint("string ends too early");
			}
			return query;
		}
		if(badutf8list.size() == 0){
			if(tracemode){
				debugPrint("Oddly - no bad utf8 reported");
			}
			// Shouldn't happen but just in case
			return query;
		}
		return rebuildstring(original,query,badutf8list);
	}

	/**
	 * Counts the run of backslashes directly before index; an odd run escapes the quote. Example:
	 * two backslashes before a quote cancel out and leave it live, three escape it.
	 */
	private static boolean isEscaped(byte[] bytes, int index){
		int count = 0;
		while(index - count - 1 >= 0 && bytes[index - count - 1] == '\\'){
			count++;
		}
		return (count % 2) == 1;
	}

	/**
	 * Indexed by a 4-bit value 0 to 15 to give its uppercase ASCII hex digit.
	 */
	private static final byte[] HEXBYTES = {
		0x30,   // 0
		0x31,   // 1
		0x32,   // 2
		0x33,   // 3
		0x34,   // 4
		0x35,   // 5
		0x36,   // 6
		0x37,   // 7
		0x38,   // 8
		0x39,   // 9
		0x41,   // A
		0x42,   // B
		0x43,   // C
		0x44,   // D
		0x45,   // E
		0x46   // F
	};

	/**
	 * topHex and botHex give the high and low hex digits of a byte; the 0x0F masks keep negative
	 * bytes in range, so (byte)0xE9 yields 'E' and '9'.
	 */
	protected static byte topHex(byte in){
		return HEXBYTES[((in >> 4) & 0x0F)];
	}
	protected static byte botHex(byte in){
		return HEXBYTES[in & 0x0F];
	}

	/**
	 * Maps the character after a backslash to the byte it stands for, for example 'n' to 0x0A.
	 * 0xFF means the escape is not recognised, so the caller hex-encodes the backslash itself and
	 * then the next byte on its own.
	 */
	protected static byte unescape(byte in){
		switch(in){
		case '\'': return '\'';
		case '\"': return 0x22;
		case '\\': return 0x5C;
		case '0': return 0x00;
		case 'n': return 0x0A;
		case 'r': return 0x0D;
		case 'Z': return 0x1A;
		}
		return (byte)0xFF;		
	}
	/**
	 * Copies bytes in one pass, replacing each range from opening quote to closing quote with x',
	 * two hex digits per content byte, and a closing quote. Example: the four bytes ' A 0xFF '
	 * become x'41FF'. A literal of n content bytes plus two quotes grows to 2n+3 bytes, within the
	 * doubled buffer. The pass relies on the ranges arriving in ascending, non-overlapping order,
	 * as processBadUtf8 adds them.
	 */
	private static String rebuildstring(byte []bytes, String query, List<BadUtf8> badutf8){
		int index = 0;
		int outdex = 0;
		byte[] newbytes = new byte[bytes.length * 2 + badutf8.size()];// double length plus marker overhead for x' '

		if(tracemode){
			debugPrint("Rebuild String - query");
			debugPrint(query);
			debugPrint("Bytes length is " + bytes.length );
			debugPrint("Buffer is :");

			debugPrint(bytes);
			debugPrint("Newly allocated size is " + newbytes.length);
		}

		Iterator<BadUtf8> iter = badutf8.iterator();
		while(iter.hasNext()){
			BadUtf8 bad = iter.next();
			if(tracemode){
				debugPrint("Bad UTF8 found from " + bad.getStart() + " to " + bad.getStop() );
				debugPrint("Current Index " + index + " Outdex " + outdex);
			}
			while(index < bad.getStart()){
				// not utf8 yet so copy valid content
				newbytes[outdex++] = bytes[index++];
			}
			if(tracemode){
				debugPrint("Moved to start:Current Index " + index + " Outdex " + outdex);
			}
			newbytes[outdex++] = 'x';
			newbytes[outdex++] = '\'';
	
			// account for the existing string mark
			index++;
			//Deal with badness
			while(index < bad.getStop()){
				// An escaped pair becomes one decoded byte, so the hex literal carries the value
				// the quoted text meant; the bounds test keeps bytes[index+1] inside the array.
				if(bytes[index] == '\\' && (index < bytes.length -1) ){
					byte unesced = unescape(bytes[index+1]);
					if(unesced != (byte)0xFF){
						// valid escaped byte so convert to hex and move on
						index = index + 2;
						newbytes[outdex++] = topHex(unesced);
						newbytes[outdex++] = botHex(unesced);
						continue;
					}
				}
				newbytes[outdex++] = topHex(bytes[index]);
				newbytes[outdex++] = botHex(bytes[index++]);
			}
			// Closes the hex literal; the index step that follows skips the original closing
			// quote, so it is not copied before the next range.
			newbytes[outdex++] = '\'';
			// skip the closing string marker
			index++;
			if(tracemode){
				debugPrint("Reached stop:Current Index " + index + " Outdex " + outdex);
			}
		}
		if(tracemode){
			debugPrint("Finished processing:Current Index " + index + " Outdex " + outdex);
		}
	
		// Copies everything after the last range unchanged.
		while(index < bytes.length){
			newbytes[outdex++] = bytes[index++];
		}
		if(tracemode){
			debugPrint("Walked to end of string:Current Index " + index + " Outdex " + outdex);
		}
		try {
			// Decodes only the outdex bytes written, not the unused end of the buffer; an
			// UnsupportedEncodingException falls back to the original query.
			return new String(newbytes,0,outdex,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			return query;
		}
	}
}
