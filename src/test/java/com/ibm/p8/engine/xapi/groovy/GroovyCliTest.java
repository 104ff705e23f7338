package com.ibm.p8.engine.xapi.groovy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.p8.library.example.CliRunner;

import org.junit.jupiter.api.Test;

/**
 * The Groovy bridge from the command line: an expression evaluated, a Groovy range iterated, and a
 * closure over a PHP function called from PHP.
 */
public class GroovyCliTest {

	@Test
	public void evalRangeAndClosure() throws Exception {
		CliRunner.Result result = CliRunner.run(GroovyExtensionLibrary.class.getName(), "groovy.php");
		assertEquals("42\n1234\n42", result.text(), result.toString());
	}
}
