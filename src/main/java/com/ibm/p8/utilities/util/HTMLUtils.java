package com.ibm.p8.utilities.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Escaping of text for HTML output, as PHP's htmlspecialchars does it.
 */
public final class HTMLUtils {

  /** Quote style bit: single quotes are escaped (ENT_QUOTES = 3 sets both bits). */
  private static final int QUOTE_SINGLE = 1;
  /** Quote style bit: double quotes are escaped (ENT_COMPAT = 2). */
  private static final int QUOTE_DOUBLE = 2;

  /**
   * A non-constructable class
   */
  private HTMLUtils() {
    super();
  }

  /**
   * Replaces the characters &amp; &lt; &gt; and, as the quote style asks, " and '
   * by their HTML entities. The bytes are in the given charset: the characters are
   * looked for, and the entities written, in that charset's encoding.
   * 
   * @param old the text to escape
   * @param quoteStyle 0 (ENT_NOQUOTES), 2 (ENT_COMPAT: double quotes) or 3 (ENT_QUOTES: both)
   * @param charSet name of the charset of the text
   * @param all 0: only the characters above are replaced (the only form supported)
   * @return the escaped text, or null if the charset is not known
   */
  public static byte[] html_entities(final byte[] old, final int quoteStyle, final String charSet, final int all) {
    if (all != 0) {
      throw new UnsupportedOperationException("html_entities: only the special characters are escaped");
    }
    Charset charset;
    try {
      charset = Charset.forName(charSet);
    } catch (IllegalArgumentException e) {
      return null;
    }

    // Entity bytes by the byte of the character they replace; a character that is not
    // a single byte in the charset is never replaced.
    byte[][] entities = new byte[256][];
    addEntity(entities, charset, '&', "&amp;");
    addEntity(entities, charset, '<', "&lt;");
    addEntity(entities, charset, '>', "&gt;");
    if ((quoteStyle & QUOTE_DOUBLE) != 0) {
      addEntity(entities, charset, '"', "&quot;");
    }
    if ((quoteStyle & QUOTE_SINGLE) != 0) {
      addEntity(entities, charset, '\'', "&#039;");
    }

    ByteArrayOutputStream result = new ByteArrayOutputStream(old.length + 16);
    for (byte b : old) {
      byte[] entity = entities[b & 0xff];
      if (entity == null) {
        result.write(b);
      } else {
        result.write(entity, 0, entity.length);
      }
    }
    return result.toByteArray();
  }

  private static void addEntity(final byte[][] entities, final Charset charset, final char c, final String entity) {
    byte[] code = String.valueOf(c).getBytes(charset);
    if (code.length == 1) {
      entities[code[0] & 0xff] = entity.getBytes(charset);
    }
  }
}
