/*
 * Each test runs one script in a child JVM through CliRunner with one extension loaded, and
 * compares the script's trimmed stdout with the expected text. On a mismatch, the failure message
 * is the whole Result: exit code, stdout and stderr. An extension is named by its class, or for
 * the native sample by its module file name. The buffer test builds its JVM command itself so it
 * can cap direct memory, and the diagnostics test also checks the exit code the JVM ended with.
 */
package com.ibm.p8.library.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.p8.engine.nonstandard.DiagnosticLibrary;
import com.ibm.p8.library.iterator.example.IteratorExampleExtension;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The sample extensions (the native one through the XAPIC stand-in) and java-diagnostics from the command line.
 */
public class SamplesCliTest {

	@Test
	public void exampleCallsBackIntoItsOwnMethod() throws Exception {
		CliRunner.Result result = CliRunner.run(ExampleLib.class.getName(), "example.php");
		assertEquals("Example: Second call called with hello\nExample: Second call called with direct", result.text(), result.toString());
	}

	@Test
	public void traversableClassIteratesItsFourValues() throws Exception {
		CliRunner.Result result = CliRunner.run(IteratorExampleExtension.class.getName(), "iterator.php");
		assertEquals("0=first\n1=second\n2=third\n3=fourth", result.text(), result.toString());
	}

	@Test
	public void nativeSampleModuleComputesAndWarns() throws Exception {
		// The extension is given as a native module file name rather than a class name.
		CliRunner.Result result = CliRunner.run("sample.so", "native.php");
		// The warning names the script by the absolute path it was run from, so the expected text
		// is built from the same resolved path.
		String file = CliRunner.script("native.php").getAbsolutePath();
		assertEquals("bool(true)\nbool(true)\nbool(true)\nstring(6) \"ababab\"\nfloat(5)\nint(15000)\n\nWarning: sample_repeat(): "
				+ "Second argument has to be greater than or equal to 0 in " + file + " on line 4\nNULL", result.text(), result.toString());
	}

	@Test
	public void nativeCallsEndedByAnExceptionFreeTheirBuffers() throws Exception {
		// Each call ended by the error handler's exception leaked its 10 KB argument buffer until 2 MB of direct memory ran out.
		CliRunner.Result result = CliRunner.java(null, Arrays.asList("-XX:MaxDirectMemorySize=2m", CliRunner.CLI,
				"-d", "extension=sample.so", CliRunner.script("native-handler-throws.php").getAbsolutePath()), null);
		assertEquals("string(69) \"sample_repeat(): Second argument has to be greater than or equal to 0\"\nstring(4) \"abab\"",
				result.text(), result.toString());
	}

	@Test
	public void diagnosticsReportTheJvmAndJavaExitEndsIt() throws Exception {
		CliRunner.Result result = CliRunner.run(DiagnosticLibrary.class.getName(), "diagnostics.php");
		assertEquals("bool(true)\n3 ok\n0", result.text(), result.toString());
		assertEquals(3, result.exitCode, result.toString());
	}
}
