/*
 * Leaves an SQL query unchanged when its raw bytes are well-formed UTF-8. Otherwise it rewrites
 * each quoted string holding malformed bytes as a hex literal. processBlobs first calls
 * checkForValidUtf8, then processBadUtf8, which records string spans as BadUtf8 start and stop
 * positions, and finally rebuildstring, which builds the new text from those spans. Whenever a
 * step cannot go on, the original query string is returned.
 */
package com.ibm.p8.library.db;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BlobHandler {

	private BlobHandler() {

	}

	protected static void debugPrint(byte[] trace) {
		MysqlLibrary.debugPrint(trace);
	}

	protected static void debugPrint(String trace) {
		MysqlLibrary.debugPrint(trace);
	}

	/**
	 * Counts the continuation bytes each lead byte announces: a top bit of 0 needs none, and top
	 * bits 110, 1110 and 11110 need one, two and three, each with top bits 10. Any other lead
	 * byte, a wrong continuation or input ending mid-sequence gives false, and an empty array
	 * gives true.
	 */
	private static boolean checkForValidUtf8(byte[] bytes) {
		int index = 0;
		int follow_up_bytes = 0;

		while (index < bytes.length) {

			if (follow_up_bytes > 0) {
				if (((bytes[index] >> 6) & 3) == 2) {
					index++;
					follow_up_bytes--;
					continue;
				} else {
					if (MysqlLibrary.trace_mode) {
						MysqlLibrary.debugPrint("Failed badutf8 - odd followup byte");
					}
					return false;
				}
			} else {
				if ((bytes[index] & 0x80) == 0) {
					follow_up_bytes = 0;
				} else if (((bytes[index] >> 5) & 7) == 6) {
					follow_up_bytes = 1;
				} else if (((bytes[index] >> 4) & 15) == 14) {
					follow_up_bytes = 2;
				} else if (((bytes[index] >> 3) & 31) == 30) {
					follow_up_bytes = 3;
				} else {
					if (MysqlLibrary.trace_mode) {
						MysqlLibrary.debugPrint("Failed badutf8 - unexpected byte");
					}
					return false;
				}
			}
			index++;
		}

		if (follow_up_bytes > 0) {
			if (MysqlLibrary.trace_mode) {
				MysqlLibrary.debugPrint("failed badutf8 - extra followup");
			}
			return false;
		}
		if (MysqlLibrary.trace_mode) {
			MysqlLibrary.debugPrint("Succeeded badutf8 - no bad");
		}

		return true;
	}

	/**
	 * The rewrite is built from original alone, so original must hold the bytes of the same query
	 * text.
	 */
	public static String processBlobs(byte[] original, String query) {
		if (MysqlLibrary.trace_mode) {
			debugPrint("Entered processBlobs");
		}

		if (original == null) {
			if (MysqlLibrary.trace_mode) {
				debugPrint("processBlobs - the query bytes were null");
			}
			return query;
		}

		if (checkForValidUtf8(original)) {
			return query;
		}
		if (MysqlLibrary.trace_mode) {
			debugPrint("There was bad utf8");
		}
		return processBadUtf8(original, query);
	}
	
	
	private final static byte QUOTE = 0x27;
	private final static byte DQUOTE = 0x22;
	private final static byte ESC = (byte) 0x5C;

	// True when the byte at index follows an odd run of backslashes.
	private static boolean isEscaped(byte[] bytes, int index) {
		int count = 0;
		while (index - count > 0 && bytes[index - count - 1] == ESC) {
			count++;
		}
		return (count & 1) == 1;
	}

	/**
	 * One scan keeps the open quote byte in stringstart and its position in stringstartindex. At
	 * the first malformed sequence inside a string it opens a BadUtf8 at that quote, which joins
	 * badutf8list only when the matching quote closes the string. Bad bytes outside a string, a
	 * truncated final sequence or no closed span all return query unchanged.
	 */
	private static String processBadUtf8(byte[] original, String query) {

		int index = 0, follow_up_bytes = 0, stringstartindex = 0;

		byte stringstart = 0;
		List<BadUtf8> badutf8list = new LinkedList<BadUtf8>();
		BadUtf8 currentbadutf8 = null;

		while (index < original.length) {

			if (follow_up_bytes > 0) {
				if (((original[index] >> 6) & 3) == 2) {
					index++;
					follow_up_bytes--;
					continue;
				} else {
					if (stringstart == 0) {
						if (MysqlLibrary.trace_mode) {
							debugPrint("Bad utf8 outside a string at a followup byte");
						}
						return query;
					}

					// No continue follows, so after the span is opened the byte that broke the
					// sequence falls through and is read again as a lead byte.
					if (currentbadutf8 == null) {
						currentbadutf8 = new BadUtf8(stringstartindex);
					}
				}
			}

			if ((original[index] & 0x80) == 0) {
				// A quote after an odd run of backslashes is escaped and neither opens nor closes a
				// string.
				if ((original[index] == QUOTE || original[index] == DQUOTE)
						&& index > 0 && !isEscaped(original, index)) {
					// Only the byte that opened the string can close it, so a double quote inside
					// a single-quoted string is plain content.
					if (stringstart == 0) {
						stringstart = original[index];
						stringstartindex = index;
					} else if (stringstart == original[index]) {
						if (currentbadutf8 != null) {
							// close bad utf8
							currentbadutf8.setStop(index);
							badutf8list.add(currentbadutf8);
							currentbadutf8 = null;
						}
						stringstart = 0;
						stringstartindex = 0;
					}

				}

				index++;
				follow_up_bytes = 0;
				continue;

			} else if (((original[index] >> 5) & 7) == 6) {
				follow_up_bytes = 1;
			} else if (((original[index] >> 4) & 15) == 14) {
				follow_up_bytes = 2;
			} else if (((original[index] >> 3) & 31) == 30) {
				follow_up_bytes = 3;
			}

			else {
				if (stringstart == 0) {
					if (MysqlLibrary.trace_mode) {
						debugPrint("Bad utf8 outside a string");
					}
					return query;
				}

				if (currentbadutf8 == null) {
					currentbadutf8 = new BadUtf8(stringstartindex);
				}

				follow_up_bytes = 0;
			}
			index++;
		}

		if (follow_up_bytes != 0) {
			if (MysqlLibrary.trace_mode) {
				debugPrint("string ends too early");
			}
			return query;
		}

		if (badutf8list.size() == 0) {
			if (MysqlLibrary.trace_mode) {
				debugPrint("Oddly - no bad utf8 reported");
			}
			return query;
		}

		return rebuildstring(original, query, badutf8list);
	}

	private static final byte[] HEXBYTES = { 0x30, 0x31, 0x32, 0x33, 0x34,
			0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46 };

	/**
	 * The mask is needed because a negative byte sign-extends when shifted: 0xE9 shifts to
	 * 0xFFFFFFFE, and the mask reduces that to index 14.
	 */
	protected static byte topHex(byte b) {
		return (HEXBYTES[(b >> (byte) 4) & 0xf]);
	}

	protected static byte botHex(byte b) {
		return (HEXBYTES[b & 0xf]);
	}

	/**
	 * Maps the byte after a backslash to the byte that escape stands for, or returns -1 when the
	 * pair is not one of the listed escapes.
	 */
	protected static byte unescape(byte b) {
		switch (b) {
		case 0x5C:
			return 0x5C;
		case 0x6e:
			return 0x0a;
		case 0x30:
			return 0x00;
		case 0x27:
			return 0x27;
		case 0x22:
			return 0x22;
		case 0x72:
			return 0x0d;
		case 0x5a:
			return 0x1a;
		}

		return (byte) -1;

	}

	// Rewrites each quoted string holding bad UTF-8 as a hex literal x'..'
	private static String rebuildstring(byte[] bytes, String query,
			List<BadUtf8> badutf8list) {
		// Per span, the opening quote becomes two bytes, each inner byte becomes two digits and
		// the closing quote stays one byte, so twice the input length plus one per span is enough.
		byte[] newbytes = new byte[(bytes.length * 2) + badutf8list.size()];
		int index = 0, outdex = 0;
		byte unesc;

		if (MysqlLibrary.trace_mode) {
			debugPrint("Rebuild String - query");
			debugPrint(query);
			debugPrint("Bytes length is " + bytes.length);
			debugPrint("Buffer is :");
			debugPrint(bytes);
			debugPrint("Newly allocated size is " + newbytes.length);
		}

		Iterator<BadUtf8> iterator = badutf8list.iterator();
		while (iterator.hasNext()) {
			BadUtf8 bad = iterator.next();
			if (MysqlLibrary.trace_mode) {
				debugPrint("Bad UTF8 found from " + bad.getStart() + " to "
						+ bad.getStop());
				debugPrint("Current Index " + index + " Outdex " + outdex);
			}

			while (index < bad.getStart()) {
				newbytes[outdex++] = bytes[index++];
			}
			if (MysqlLibrary.trace_mode) {
				debugPrint("Moved to start:Current Index " + index + " Outdex "
						+ outdex);
			}
			newbytes[outdex++] = 0x78;
			newbytes[outdex++] = QUOTE;
			// Skips the opening quote, which the two bytes above replace.
			index++;
			while (index < bad.getStop()) {
				// A listed escape is encoded as the one byte it stands for and consumes two input
				// bytes; an unlisted one leaves the backslash to be encoded as itself.
				if (bytes[index] == ESC && index < bytes.length - 1) {
					unesc = unescape(bytes[index + 1]);
					if (unesc != -1) {
						index = index + 2;					
						newbytes[outdex++] = topHex(unesc);
						newbytes[outdex++] = botHex(unesc);
						continue;
					}

				}
				newbytes[outdex++] = topHex(bytes[index]);
				newbytes[outdex++] = botHex(bytes[index++]);

			}
			newbytes[outdex++] = QUOTE;
			index++;
			if (MysqlLibrary.trace_mode) {
				debugPrint("Reached stop:Current Index " + index + " Outdex "
						+ outdex);
			}
		}

		if (MysqlLibrary.trace_mode) {
			debugPrint("Finished processing:Current Index " + index + " Outdex "
					+ outdex);
		}
		while (index < bytes.length) {
			newbytes[outdex++] = bytes[index++];
		}
		if (MysqlLibrary.trace_mode) {
			debugPrint("Walked to end of string:Current Index " + index + " Outdex "
					+ outdex);
		}
		try {
			// Only the first outdex bytes are decoded, because the buffer is sized for the worst
			// case.
			return new String(newbytes, 0, outdex, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return query;
		}

	}

}
