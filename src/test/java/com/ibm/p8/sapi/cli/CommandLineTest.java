/*
 * Runs the command-line program in a child JVM on scripts from the `/cli` test resources, and
 * checks its stdout, stderr and exit code. Each `run` call builds the argument list, turns script
 * and configuration names into absolute resource paths, and stores the results in the three
 * fields. A later `run` in the same test overwrites them, so each assertion applies to the call
 * just before it. The tests cover argv, `-d` and `-c` settings, error messages with file and line,
 * output buffering, exit codes and the usage text.
 */
package com.ibm.p8.sapi.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * The command-line program run as a child JVM ({@link CliRunner}) on the scripts of
 * src/test/resources/cli: what it prints on stdout and stderr, and its exit code.
 */
class CommandLineTest {

	/**
	 * Results of the latest `run`, overwritten by each call.
	 */
	private String out;
	private String err;
	private int exitCode;

	/**
	 * Resolves a name under `/cli` to an absolute file path. A missing resource makes
	 * `getResource` return null, and this line throws.
	 */
	private static String path(String name) throws Exception {
		return new File(CommandLineTest.class.getResource("/cli/" + name).toURI()).getAbsolutePath();
	}

	/** Runs CommandLine with the arguments; a name ending in .php or "conf" is taken from /cli. */
	private void run(String... arguments) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(CliRunner.CLI);
		for (String argument : arguments) {
			// Any argument starting with "conf" (such as "conf" or "conf/php.ini") is resolved
			// too. "nothere.php.missing" does not end in ".php", so it is passed through as given.
			command.add(argument.endsWith(".php") || argument.startsWith("conf") ? path(argument) : argument);
		}
		CliRunner.Result result = CliRunner.java(null, command, null);
		out = result.text();
		err = result.err;
		exitCode = result.exitCode;
	}

	@Test
	void helloWorld() throws Exception {
		run("hello.php");
		assertEquals("Hello, world!", out);
		assertEquals("", err);
		assertEquals(0, exitCode);
	}

	@Test
	void argvHoldsTheScriptAndItsArgumentsOnly() throws Exception {
		// The `-d` option before the script does not enter argv. Only the script and its two
		// arguments do, three entries in all.
		run("-d", "precision=5", "args.php", "one", "two");
		assertEquals("3 3 3 self one two", out, err);
	}

	@Test
	void settingsFromDashDAndDashC() throws Exception {
		run("-d", "precision=7", "-d", "memory_limit=1G", "ini.php");
		assertEquals("7 1G 0 false", out, err);
		// `-c` accepts an ini file path or the folder that holds it, as the next two runs show.
		run("-c", "conf/php.ini", "ini.php");
		assertEquals("10 64M 0 false", out, err);
		// A `-d` setting overrides the same setting from the `-c` file: precision 3 replaces 10.
		run("-c", "conf", "-d", "precision=3", "ini.php");
		assertEquals("3 64M 0 false", out, err);
		// Here `-c` comes after the script name, and the settings still come from the conf folder,
		// as in the run above.
		run("ini.php", "-c", "conf");
		assertEquals("10 64M 0 false", out, err);
		// The %P8_UNSET_NAME% text is kept literally in the value. Precision falls back to 14 when
		// nothing sets it.
		run("-d", "memory_limit=%P8_UNSET_NAME%1G", "ini.php");
		assertEquals("14 %P8_UNSET_NAME%1G 0 false", out, err);
		run("-d", "open_basedir=" + new File(path("ini.php")).getParent(), "-d", "session.save_path=/", "ini.php");
		assertTrue(out.endsWith(" on line 3\n/"), out);
	}

	@Test
	void warningAndFatalErrorWithFileAndLine() throws Exception {
		String file = path("errors.php");
		run("errors.php");
		// The default error reporting shows the warning and the fatal error as plain text: no
		// notice and no `<b>` markup. Nothing after the fatal error runs.
		assertTrue(out.startsWith("start\n\nWarning: Division by zero in " + file + " on line 5\n"), out);
		assertTrue(out.contains("\nFatal error: Call to undefined function nothere() in " + file + " on line 6\n"), out);
		assertFalse(out.contains("Notice") || out.contains("not reached") || out.contains("<b>"), out);
		assertTrue(exitCode != 0);
		// With `display_errors=0`, the text after "start" is the "Exception type: ErrorRaised"
		// line instead of the warning.
		run("-d", "error_reporting=E_ALL", "-d", "display_errors=0", "errors.php");
		assertTrue(out.startsWith("start\n\nException type: ErrorRaised"), out);
		run("-d", "error_reporting=E_ALL", "errors.php");
		assertTrue(out.startsWith("start\n\nNotice: Undefined index:  none in " + file + " on line 4\n"), out);
		file = path("messages.php");
		run("messages.php");
		assertTrue(out.startsWith("Warning: Call-time pass-by-reference has been deprecated in " + file + " on line 6\n"
				+ "Trying to invoke private method Cat::purr() from scope ReflectionMethod\n\n"
				+ "Fatal error: Cannot use [] for reading in " + file + " on line 8\n"), out);
	}

	@Test
	void outputBuffering() throws Exception {
		run("buffers.php");
		assertEquals("5:inner\nba0\nAA1A1bool(false)\nff0\npbool(false)\nint(1)", out, err);
		run("fatal.php");
		// After a fatal error, the buffered text is still written first, then the message.
		// Shutdown functions still run.
		assertTrue(out.startsWith("buffered\n\nFatal error: Call to undefined function nothere() in " + path("fatal.php")
				+ " on line 6\nshutdown ran\nException type: ErrorRaised\n"), out);
	}

	@Test
	void exitCodes() throws Exception {
		// An integer passed to exit becomes the exit code. The same holds with
		// `optimization_level=int`.
		run("exit.php", "3");
		assertEquals("buffered", out, err);
		assertEquals(3, exitCode);
		run("-d", "optimization_level=int", "exit.php", "4");
		assertEquals(4, exitCode);
		// A string passed to exit is printed, and the exit code is 0.
		run("exit.php", "text");
		assertEquals("buffered\nbye", out, err);
		assertEquals(0, exitCode);
	}

	@Test
	void missingScriptAndNoArguments() throws Exception {
		// The missing file is reported on stdout with exit code 1. A run with no arguments prints
		// the usage text to stderr, and stdout stays empty.
		run("nothere.php.missing");
		assertTrue(out.contains("Could not open input file: nothere.php.missing"), out);
		assertEquals(1, exitCode);
		run();
		assertTrue(err.startsWith("Usage: "), err);
		assertEquals("", out);
		assertEquals(1, exitCode);
	}
}
