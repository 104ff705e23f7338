package com.ibm.p8.engine.opcode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * An exception nobody catches ends the script with PHP's fatal error, through the opcode
 * interpreter (optimization level "int") and through the compiled code (the default "level2").
 * The scripts that both levels run to the end are CompiledScriptsTest's.
 */
class OpCodeExecutableTest {

	private static String run(String level, String script) throws Exception {
		File file = new File(OpCodeExecutableTest.class.getResource("/opcode/" + script).toURI());
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dp8OptimizationLevel.default=" + level, "-cp", absoluteClassPath(),
				"com.ibm.p8.sapi.cli.CommandLine", file.getAbsolutePath());
		builder.redirectErrorStream(true);
		// a scratch working directory keeps trace files the runtime may write out of the project
		builder.directory(Files.createTempDirectory("opcode-cli").toFile());
		Process process = builder.start();
		process.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(process.getInputStream(), out);
		process.waitFor(120, TimeUnit.SECONDS);
		return new String(out.toByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n").trim();
	}

	private static String absoluteClassPath() {
		StringBuilder path = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			path.append(path.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
		}
		return path.toString();
	}

	private static void copy(InputStream in, ByteArrayOutputStream to) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			to.write(buffer, 0, n);
		}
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
