package com.ibm.p8.library.zlib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.p8.library.example.CliRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

/**
 * zlib from the command line: a gz file written with gzopen/gzwrite and read back with gzread,
 * gzgets, gzfile, readgzfile and a compress.zlib:// stream; then a gzip member appended and all lines
 * read back; then seeks back after gzeof in the gz file, and a seek and a read to gzeof in a plain file.
 */
public class ZLibCliTest {

	@Test
	public void gzFileWrittenAndReadBack() throws Exception {
		File gz = File.createTempFile("zlib", ".gz");
		CliRunner.Result result = CliRunner.run(ZLibLibrary.class.getName(), "zlib.php", gz.getPath());
		String lines = "first line\nsecond line\n";
		assertEquals("1f8b\nfirst |line\n2:second line\n" + lines + lines + "3:third line\n1:irst\n6:text\n3", result.text(), result.toString());
		// what the script wrote is a gzip file any reader takes
		try (InputStream in = new GZIPInputStream(new FileInputStream(gz))) {
			assertEquals(lines + "third line\n", new String(in.readAllBytes(), "US-ASCII"));
		}
		gz.delete();
	}
}
