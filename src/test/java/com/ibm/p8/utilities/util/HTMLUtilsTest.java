/*
 * Checks HTMLUtils.html_entities with different quote styles and charsets, then a Base64 encode
 * and decode round trip.
 */
package com.ibm.p8.utilities.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * HTML escaping of error texts and phpinfo values, and the Base64 data of the debugger.
 */
public class HTMLUtilsTest
{
    /**
     * Encodes the text as UTF-8, escapes it with the charset named as "UTF-8", and decodes the
     * result as UTF-8, so the test can compare plain strings.
     */
    private static String escape(String text, int quoteStyle)
    {
        byte[] out = HTMLUtils.html_entities(text.getBytes(StandardCharsets.UTF_8), quoteStyle, "UTF-8", 0);
        return new String(out, StandardCharsets.UTF_8);
    }

    @Test
    public void quoteStylesChooseWhichQuotesAreEscaped()
    {
        String text = "<a href=\"x\">Tom's & \u00e9</a>";
        // Style 3 escapes both quote kinds, the single quote as &#039;, while é passes through
        // unchanged.
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom&#039;s &amp; \u00e9&lt;/a&gt;", escape(text, 3));
        // Style 2 escapes only double quotes, and style 0 below leaves both quote kinds as they
        // are.
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom's &amp; \u00e9&lt;/a&gt;", escape(text, 2));
        assertEquals("&lt;a href=\"x\"&gt;Tom's &amp; \u00e9&lt;/a&gt;", escape(text, 0));
    }

    @Test
    public void ebcdicTextIsEscapedInItsOwnEncoding()
    {
        Charset ebcdic = Charset.forName("IBM1047");
        byte[] out = HTMLUtils.html_entities("a<b".getBytes(ebcdic), 2, "IBM1047", 0);
        assertArrayEquals("a&lt;b".getBytes(ebcdic), out);
        // An unknown charset name yields null instead of an exception.
        assertNull(HTMLUtils.html_entities(new byte[] { 1 }, 2, "no-such-charset", 0));
    }

    @Test
    public void base64RoundTripsAndSkipsLineBreaks()
    {
        byte[] data = { 0, (byte) 0xff, 'p', 'h', 'p' };
        String encoded = Base64.encode(data);
        // 00 FF 70 gives "AP9w", and the last two bytes 68 70 give "aHA" with one '=' pad.
        assertEquals("AP9waHA=", encoded);
        assertArrayEquals(data, Base64.decode("AP9w\r\naHA="));
    }
}
