package com.ibm.p8.utilities.util;

/**
 * Base64 encoding and decoding of binary data (RFC 2045 alphabet), as the DBGp
 * debugger protocol sends it.
 */
public final class Base64 {

  /**
   * A non-constructable class
   */
  private Base64() {
    super();
  }

  /**
   * @param data bytes to encode
   * @return the Base64 text, without line breaks
   */
  public static String encode(final byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /**
   * Line breaks and other characters outside the Base64 alphabet are skipped.
   * 
   * @param data Base64 text
   * @return the decoded bytes
   */
  public static byte[] decode(final String data) {
    return java.util.Base64.getMimeDecoder().decode(data);
  }
}
