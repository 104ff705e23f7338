/*
 * Runs the session scripts through CliRunner and compares their printed output. The files test
 * runs one script three times against the same temporary save directory, so each run sees the
 * count and list written by the one before. The final "destroy" run removes the session file. The
 * handlers test checks the open, read, write and close trace of each handler within a single run.
 */
package com.ibm.p8.engine.xapi.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.p8.library.example.CliRunner;

/**
 * Scripts of src/test/resources/session run through the command line: the files handler keeps a
 * session across separate runs that share session.save_path and a session id; the internal, user
 * and memory handlers within one run.
 */
class SessionCliTest {

	@Test
	void filesHandlerAcrossRequests(@TempDir Path savePath) throws Exception {
		String dir = savePath.toString();
		// The script receives the save path and a mode word. Only "destroy" changes what the run
		// does at its end.
		CliRunner.Result first = CliRunner.run(null, "../session/files.php", dir, "count");
		assertEquals("bool(true)\nfiles cli42 PHPSESSID\n1 1\ncount|i:1;seen|a:1:{i:0;s:4:\"run1\";}",
				first.text(), first.toString());
		CliRunner.Result second = CliRunner.run(null, "../session/files.php", dir, "count");
		assertEquals("bool(true)\nfiles cli42 PHPSESSID\n2 2\ncount|i:2;seen|a:2:{i:0;s:4:\"run1\";i:1;s:4:\"run2\";}",
				second.text(), second.toString());
		CliRunner.Result third = CliRunner.run(null, "../session/files.php", dir, "destroy");
		assertEquals("bool(true)\nfiles cli42 PHPSESSID\n3 3\n"
				+ "count|i:3;seen|a:3:{i:0;s:4:\"run1\";i:1;s:4:\"run2\";i:2;s:4:\"run3\";}\nbool(true)\nbool(false)",
				third.text(), third.toString());
		// After destroy, no session file is left in the save directory.
		assertEquals(0, new File(dir).list().length);
	}

	@Test
	void internalUserAndMemoryHandlers() throws Exception {
		CliRunner.Result result = CliRunner.run(null, "../session/handlers.php");
		assertEquals(String.join("\n",
				"internal",
				"yes",
				"bool(true)",
				"user",
				"open PHPSESSID",
				"read u1",
				"42",
				"write u1 n|i:42;",
				"close",
				"n|i:42;",
				"open PHPSESSID",
				"read u1",
				"42",
				"write u1 n|i:42;",
				"close",
				"memory",
				"2 m1",
				"bool(true)",
				"5 hi 3",
				"0"),
				result.text(), result.toString());
	}
}
