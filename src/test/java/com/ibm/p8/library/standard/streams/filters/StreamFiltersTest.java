/*
 * Runs each built-in stream filter on byte chunks the way the stream service hands them over, and
 * checks the text that comes out. The helper `apply` copies a chunk into a fixed buffer, calls
 * `filter`, and then reads the result. It reads the buffer itself when the returned length fits,
 * or `getOut()` when the length is larger than the buffer. Filters that need runtime services get
 * a proxy that encodes strings as ISO-8859-1; the others get null. Stateful filters are reused
 * across calls, so bytes held back from one chunk must turn up in the output of the next.
 */
package com.ibm.p8.library.standard.streams.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

/**
 * The transforms of the built-in filters, on chunks as the stream service passes them.
 */
public class StreamFiltersTest
{
    /**
     * Runtime services whose environment encodes strings as ISO-8859-1.
     */
    private static RuntimeServices runtimeServices()
    {
        // Every method of this proxy answers by casting its first argument to String and returning
        // that string's ISO-8859-1 bytes, whatever the method is.
        final EnvironmentService environment = (EnvironmentService) Proxy.newProxyInstance(
                EnvironmentService.class.getClassLoader(), new Class<?>[] { EnvironmentService.class },
                (proxy, method, args) -> ((String) args[0]).getBytes(StandardCharsets.ISO_8859_1));
        // Every method of this proxy, whatever its name, returns the one environment built above.
        return (RuntimeServices) Proxy.newProxyInstance(RuntimeServices.class.getClassLoader(),
                new Class<?>[] { RuntimeServices.class }, (proxy, method, args) -> environment);
    }

    /**
     * Passes one chunk through the filter as the stream service does and returns the output.
     */
    private static String apply(com.ibm.phpj.streams.StreamFilter filter, String chunk, boolean closing)
    {
        // The chunk must fit in these 9096 bytes or `arraycopy` throws. The longest chunk in these
        // tests is 5000 bytes.
        byte[] in = new byte[9096];
        byte[] bytes = chunk.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, in, 0, bytes.length);
        // The filter reads and writes `in` in place and returns the output length. A length above
        // `in.length` means the output lives in `getOut()` instead. For example, quoted-printable
        // encoding of 5000 bytes returns 15000.
        int length = filter.filter(in, 0, closing, bytes.length);
        return new String((length > in.length) ? filter.getOut() : in, 0, length, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void stringFiltersChangeOnlyLetters()
    {
        // Only letters change case. The comma, the space, the digit and the `!` pass through
        // unchanged.
        assertEquals("HELLO, WORLD 1!", apply(new StringToUpperFilterImpl(runtimeServices()), "Hello, World 1!", false));
        assertEquals("hello, world 1!", apply(new StringToLowerFilterImpl(runtimeServices()), "Hello, World 1!", false));
        // ROT13 moves each letter 13 places and wraps around the alphabet: H→U, e→r, W→J.
        assertEquals("Uryyb, Jbeyq 1!", apply(new StringRot13FilterImpl(runtimeServices()), "Hello, World 1!", false));
    }

    @Test
    public void base64EncodeCarriesAnUnfinishedGroupToTheNextChunkAndPadsAtClose()
    {
        // Null runtime services are enough here because the base64 encoder never reads them.
        ConvertBase64EncodeFilterImpl filter = new ConvertBase64EncodeFilterImpl(null);
        // "Hello" is one whole group plus two bytes that wait for more data.
        assertEquals("SGVs", apply(filter, "Hello", false));
        // The two held bytes "lo" plus " " form the three-byte group "lo ", which encodes to
        // "bG8g".
        assertEquals("bG8g", apply(filter, " ", false));
        // With closing set, the last two bytes "wo" make no full group, so they are padded to
        // "d28=" with one `=`.
        assertEquals("d28=", apply(filter, "wo", true));
    }

    @Test
    public void decodersTakeLineBreaksAndChunkedFraming()
    {
        // The CRLF and LF inside and after the base64 text are skipped, not decoded.
        assertEquals("Hello, World!",
                apply(new ConvertBase64DecodeFilterImpl(null), "SGVsbG8sIFdv\r\ncmxkIQ==\n", false));
        // "=3D" decodes to "=". The soft breaks "=\r\n" and "=\n" join the lines around them. The
        // plain "\r\n" and "\n" are kept as real line ends.
        assertEquals("a=b line\r\nxy\n",
                apply(new ConvertQuotedPrintableDecodeFilterImpl(null), "a=3Db li=\r\nne\r\nx=\ny\n", false));
        // Chunk sizes are hex: 5 bytes, then 7 bytes whose ";x=1" extension is ignored. The size 0
        // ends the body.
        assertEquals("Hello, World",
                apply(new DechunkFilterImpl(null), "5\r\nHello\r\n7;x=1\r\n, World\r\n0\r\n\r\n", false));
    }

    @Test
    public void outputLongerThanTheChunkBufferIsWhole()
    {
        // The string is 5000 'é' characters, each one byte (0xE9) in ISO-8859-1.
        String text = new String(new char[5000]).replace('\0', '\u00e9');
        // Each 0xE9 byte becomes the three characters "=E9": 5000 × 3 = 15000. That is more than
        // the 9096-byte buffer, so the text comes from `getOut()`.
        assertEquals(15000, apply(new ConvertQuotedPrintableEncodeFilterImpl(null), text, false).length());
        // 'é' takes two bytes in UTF-8, so the 5000 characters convert to 10000 bytes. That is
        // also past the buffer.
        assertEquals(10000, apply(new ConvertIconvFilterImpl(runtimeServices(), "convert.iconv.ISO-8859-1/UTF-8"),
                text, false).length());
    }

    @Test
    public void iconvCarriesACharacterSplitBetweenChunks()
    {
        ConvertIconvFilterImpl filter = new ConvertIconvFilterImpl(runtimeServices(), "convert.iconv.UTF-8/ISO-8859-1");
        // 'é' in UTF-8 is C3 A9. The first chunk ends on C3, which the filter must keep back. The
        // second chunk starts with A9 (shown as '©' in ISO-8859-1), which completes the character.
        assertEquals("caf\u00e9!", apply(filter, "caf\u00c3", false) + apply(filter, "\u00a9!", false));
    }

    @Test
    public void deflateWritesOneStreamOverAllChunks() throws Exception
    {
        ZlibDeflateFilterImpl deflate = new ZlibDeflateFilterImpl(null);
        // Neither call passes closing, yet the two outputs joined must inflate to the whole text.
        // So each call must flush everything it has compressed so far into one continuing stream.
        byte[] compressed = (apply(deflate, "the quick brown fox ", false) + apply(deflate, "ok", false))
                .getBytes(StandardCharsets.ISO_8859_1);
        // `nowrap` set to true reads raw deflate data with no zlib header or checksum, which is
        // the form the filter's output must take.
        Inflater inflater = new Inflater(true);
        inflater.setInput(compressed);
        byte[] out = new byte[100];
        assertEquals("the quick brown fox ok",
                new String(out, 0, inflater.inflate(out), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void inflateUndoesDeflateEvenWhenTheDataComesInPieces()
    {
        String text = "the quick brown fox jumps over the lazy dog, the quick brown fox";
        ZlibDeflateFilterImpl deflate = new ZlibDeflateFilterImpl(null);
        byte[] in = new byte[9096];
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, in, 0, bytes.length);
        // The returned length is not compared with the buffer size. The compressed form of this
        // short text fits well inside 9096 bytes.
        int length = deflate.filter(in, 0, false, bytes.length);
        String compressed = new String(in, 0, length, StandardCharsets.ISO_8859_1);

        ZlibInflateFilterImpl inflate = new ZlibInflateFilterImpl(null);
        // Cutting the compressed bytes in the middle gives the inflater a partial stream first. It
        // must keep its state and finish the text when the rest arrives.
        int half = compressed.length() / 2;
        String out = apply(inflate, compressed.substring(0, half), false)
                + apply(inflate, compressed.substring(half), false);
        assertEquals(text, out);
    }
}
