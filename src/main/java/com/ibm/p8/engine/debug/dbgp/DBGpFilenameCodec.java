package com.ibm.p8.engine.debug.dbgp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns file names into the file:/// URIs DBGp uses, and back.
 */
public class DBGpFilenameCodec {

	private static final String FILE_SCHEME = "file:";

	private DBGpFilenameCodec() {
	}

	/**
	 * @param filename a file name; a relative one is taken from the current directory
	 * @param logger not needed here, since a URI can always be made from a file name
	 * @return the URI, such as "file:///tmp/a%20b.php"; "" for a null or empty name
	 */
	public static String getFileURIString(String filename, Logger logger) {
		if (filename == null || filename.length() == 0) {
			return "";
		}
		// toURI escapes characters such as spaces, and gives the path a leading '/' on all
		// systems ("/C:/dir/a.php" on Windows). The empty authority makes the three slashes.
		String path = new File(filename).getAbsoluteFile().toURI().getRawPath();
		return "file://" + path;
	}

	/**
	 * @param uriString a file URI from the client; anything else is returned as it is
	 * @param logger where a URI that cannot be read is reported
	 * @return the file name
	 */
	public static String getFilenameFromURIString(String uriString, Logger logger) {
		if (uriString == null || !uriString.regionMatches(true, 0, FILE_SCHEME, 0, FILE_SCHEME.length())) {
			return uriString;
		}
		try {
			return new File(new URI(uriString)).getPath();
		} catch (URISyntaxException e) {
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "file URI could not be parsed: " + uriString, e);
			}
		} catch (IllegalArgumentException e) {
			// A URI with a host part, such as file://host/a.php, has no File of its own.
			if (logger != null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "file URI does not name a local file: " + uriString, e);
			}
		}
		// Fall back to the path after the scheme and any slashes, decoded.
		String path = uriString.substring(FILE_SCHEME.length());
		while (path.startsWith("//")) {
			path = path.substring(1);
		}
		try {
			return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return path;
		} catch (IllegalArgumentException e) {
			return path;
		}
	}
}
