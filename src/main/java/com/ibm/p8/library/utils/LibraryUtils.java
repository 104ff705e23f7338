package com.ibm.p8.library.utils;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.IOException;

/**
 * Platform checks and small helpers shared by the libraries; only static members.
 */
public final class LibraryUtils {

	private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

	/**
	 * PHP integers in this runtime are 32-bit (PHP_INT_SIZE is 4 and the engine's integers keep
	 * to the int range), so the libraries follow the 32-bit rules whatever the JVM's word size.
	 */
	public static final boolean IS_32_BIT = true;

	/**
	 * Bytes a long takes in the buffers shared with the native library; follows IS_32_BIT.
	 */
	public static final int SIZEOF_LONG = IS_32_BIT ? 4 : 8;

	/**
	 * The ASCII code page used on z/OS for text that leaves the EBCDIC world (file names, locale).
	 */
	private static final String ZOS_ASCII_ENCODING = "ISO-8859-1";

	private LibraryUtils() {
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	/**
	 * z/OS reports itself as "z/OS", older releases as "OS/390".
	 */
	public static boolean isZos() {
		return OS_NAME.startsWith("z/os") || OS_NAME.startsWith("os/390");
	}

	public static boolean isMac() {
		return OS_NAME.startsWith("mac");
	}

	public static boolean isSolaris() {
		return OS_NAME.startsWith("sunos") || OS_NAME.startsWith("solaris");
	}

	public static String getZosAsciiEncoding() {
		return ZOS_ASCII_ENCODING;
	}

	/**
	 * Tells whether the first length bytes read as EBCDIC text rather than ASCII text. Each byte
	 * that is a letter, digit, space or line end in one code page (the two sets do not overlap)
	 * counts for it; EBCDIC wins only with more such bytes, so no bytes at all give false.
	 */
	public static boolean isEBCDICBytes(byte[] bytes, int length) {
		int ebcdic = 0;
		int ascii = 0;
		for (int i = 0; i < length; i++) {
			int b = bytes[i] & 0xFF;
			if (b == 0x40 || b == 0x15 || b == 0x25
					|| (b >= 0x81 && b <= 0x89) || (b >= 0x91 && b <= 0x99) || (b >= 0xA2 && b <= 0xA9)
					|| (b >= 0xC1 && b <= 0xC9) || (b >= 0xD1 && b <= 0xD9) || (b >= 0xE2 && b <= 0xE9)
					|| (b >= 0xF0 && b <= 0xF9)) {
				ebcdic++;
			} else if (b == 0x20 || b == 0x0A || b == 0x0D
					|| (b >= 0x30 && b <= 0x39) || (b >= 0x41 && b <= 0x5A) || (b >= 0x61 && b <= 0x7A)) {
				ascii++;
			}
		}
		return ebcdic > ascii;
	}

	/**
	 * Starts a command through the platform shell ("cmd /c" on Windows, "/bin/sh -c" elsewhere).
	 * Standard input is always a pipe (Process.getOutputStream).
	 *
	 * @param captureOutput true sends the child's standard output on to this process's own
	 *            output; false keeps it in a pipe the caller reads through Process.getInputStream
	 * @param captureErrors the same for standard error and Process.getErrorStream
	 */
	public static Process invokeProcess(String command, boolean captureOutput, boolean captureErrors)
			throws IOException {
		ProcessBuilder builder;
		if (isWindows()) {
			builder = new ProcessBuilder("cmd", "/c", command);
		} else {
			builder = new ProcessBuilder("/bin/sh", "-c", command);
		}
		if (captureOutput) {
			builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		}
		if (captureErrors) {
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		}
		return builder.start();
	}

	/**
	 * Converts the object argument at index to a string through its __toString method, with the
	 * engine's usual checks of what __toString returns.
	 *
	 * @return the string, or null if the object's class has no __toString
	 */
	public static XAPIString invokeMagicToString(RuntimeContext runtimeContext, int index) {
		XAPIObject object = runtimeContext.getObjectArgument(index);
		if (object.getMethodsByName("__toString").length == 0) {
			return null;
		}
		return runtimeContext.getStringArgument(index);
	}
}
