package com.ibm.p8.library.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.p8.engine.nonstandard.DiagnosticLibrary;
import com.ibm.p8.library.iterator.example.IteratorExampleExtension;

import org.junit.jupiter.api.Test;

/**
 * The sample extensions and java-diagnostics from the command line.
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
	public void diagnosticsReportTheJvmAndJavaExitEndsIt() throws Exception {
		CliRunner.Result result = CliRunner.run(DiagnosticLibrary.class.getName(), "diagnostics.php");
		assertEquals("bool(true)\n3 ok\n0", result.text(), result.toString());
		assertEquals(3, result.exitCode, result.toString());
	}
}
