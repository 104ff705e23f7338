/*
 * Runs each streams script through FileStreamsCliTest.run, so in a child JVM with a scratch
 * working directory and no extension class. The script's trimmed stdout is compared with the
 * expected lines joined by line feeds. A warning line names the script by the absolute path
 * CliRunner.script resolves, plus the script line, and inside the text an empty line comes before
 * each warning.
 */
package com.ibm.p8.library.standard.streams;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * Scripts of src/test/resources/streams run through the command line: CSV, php://memory and
 * php://temp, built-in and user filters, a user stream wrapper, and a TCP server and client, with
 * persistent udp and tcp sockets to its port.
 */
class StreamsCliTest {

	/**
	 * The comparison is on trimmed text, so leading and trailing blank output from the script does
	 * not count.
	 */
	@Test
	void csvIsReadAndCopiedThroughMemoryAndTemp() throws Exception {
		CliRunner.Result result = FileStreamsCliTest.run("memory.php");
		// Some expected values span entries: a quoted string that holds a line break is printed
		// over two joined lines.
		assertEquals(String.join("\n",
				"3:name|qty|note",
				"3:Smith, J|3|say \"hi\"",
				"3:last||x",
				"48",
				"name,qty,note",
				"name,qty,note",
				"tail",
				"h, J\",3,\"say \"\"hi\"\"\"",
				"last,,x",
				"--",
				"'' true 10",
				"'qrstuvwxyz' '",
				"' '\"a b\",\"c,d\",\"e\"\"f\"",
				"'",
				"false",
				"",
				"Warning: rename(): Cannot rename a file across wrapper types in "
						+ CliRunner.script("../streams/memory.php").getAbsolutePath() + " on line 32",
				"false false false",
				"'one' '' 'three'",
				"0 '' -1 10 -1 10",
				"0 ''"), result.text(), result.toString());
	}

	@Test
	void builtInAndUserFiltersApplyToReadsAndWrites() throws Exception {
		CliRunner.Result result = FileStreamsCliTest.run("filters.php");
		String file = CliRunner.script("../streams/filters.php").getAbsolutePath();
		assertEquals(String.join("\n",
				"bool(true)",
				"bool(true)",
				"bool(true)",
				"bool(true)",
				"[create]",
				"BANANA SPLIT",
				"b[A]n[A]n[A] split",
				"[closing after 26]",
				"[close]",
				"BANANA SPLIT",
				"banana split",
				"onanan fcyvg",
				"[create]",
				"[closing after 7]",
				"[close]",
				"BANANA SPLIT",
				"banana split",
				"c[A]b[A]n[A]",
				"",
				"Warning: stream_filter_append(): Unable to create or locate filter \"no.such\" in " + file
						+ " on line 40",
				"bool(false)",
				"[create]",
				"[closing after 8192]",
				"[close]",
				"int(24576)",
				"string(6) \"[A][A]\"",
				"int(16384)",
				"int(16384)",
				"string(2) \"AA\""), result.text(), result.toString());
	}

	@Test
	void refusedAndDroppingUserFiltersMultiLineTagsNotificationSeverityAndCloseOutput() throws Exception {
		CliRunner.Result result = FileStreamsCliTest.run("filters2.php");
		String file = CliRunner.script("../streams/filters2.php").getAbsolutePath();
		// No empty line comes before this warning because it is the first output, and text() trims
		// the leading line break.
		assertEquals(String.join("\n",
				"Warning: stream_filter_append(): Unable to create or locate filter \"refuse\" in " + file
						+ " on line 19",
				"bool(false)",
				"string(15) \"keep this",
				"keep",
				"\"",
				"bool(true)",
				"bool(true)",
				"string(12) \"Hello World",
				"\"",
				"string(8) \"YWJjZA==\""), result.text(), result.toString());
	}

	@Test
	void userWrapperIsReadAndWritten() throws Exception {
		CliRunner.Result result = FileStreamsCliTest.run("wrapper.php");
		assertEquals(String.join("\n",
				"bool(true)",
				"bool(true)",
				"first line",
				"> first line",
				"> SECOND line",
				"bool(true)",
				"bool(false)",
				"int(20480)",
				"int(20480)",
				"[x][y]closedir",
				"bool(true)",
				"int(27)",
				"written through the wrapper",
				"written through the wrapper",
				"int(27)",
				"int(20480)",
				"bool(true)",
				"bool(false)",
				"bool(true)",
				"int(7)",
				"bool(true)",
				"bool(false)",
				"int(3)",
				"int(3)",
				"string(3) \"abc\"",
				"string(15) \"start YWJjZA==!\"",
				"string(5) \"NOPQR\""), result.text(), result.toString());
	}

	@Test
	void scriptTalksToItsOwnTcpServer() throws Exception {
		CliRunner.Result result = FileStreamsCliTest.run("tcp.php");
		assertEquals(String.join("\n",
				"true '127.0.0.1:' true",
				"1",
				"true '127.0.0.1:' true",
				"server got: hello server",
				"2",
				"client got: hello client",
				"false true",
				"false",
				"false true",
				"false 'php_network_getaddresses: getaddrinfo failed: 127.0.0.1:x1'"), result.text(), result.toString());
	}
}
