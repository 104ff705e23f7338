package com.ibm.p8.engine.opcode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.ibm.p8.library.example.CliRunner;

/**
 * An exception nobody catches ends the script with PHP's fatal error, through the opcode
 * interpreter (optimization level "int") and through the compiled code (the default "level2").
 * The scripts that both levels run to the end are CompiledScriptsTest's.
 */
class OpCodeExecutableTest {

	private static String run(String level, String script) throws Exception {
		File file = new File(OpCodeExecutableTest.class.getResource("/opcode/" + script).toURI());
		CliRunner.Result result = CliRunner.java(null, Arrays.asList("-Dp8OptimizationLevel.default=" + level,
				CliRunner.CLI, file.getAbsolutePath()), null);
		return (result.out + result.err).replace("\r\n", "\n").trim();
	}

	@ParameterizedTest
	@ValueSource(strings = { "int", "level2" })
	void uncaughtExceptionEndsTheScript(String level) throws Exception {
		String out = run(level, "uncaught.php");
		assertTrue(out.startsWith("before\ncaught\n\nFatal error: Uncaught exception 'Exception' with message 'boom' in "), out);
		assertTrue(out.contains("uncaught.php(5): fail('boom')\n#1 {main}\n  thrown in "), out);
		assertFalse(out.contains("after"), out);
	}
}
