package com.ibm.p8.engine.opcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Scripts of src/test/resources/opcode run through the command line in a child JVM, with the
 * opcode interpreter (optimization level "int") and with the compiled code (the default
 * "level2"): both must print what PHP prints.
 */
class OpCodeExecutableTest {

	private static final String CONTROL = "xxx abab\n0=10,1=20,2=30,\n0:10 1:10 \npr\npd\ncaught inner\n0 out";

	private static final String OBJECTS = "square 9cm Square(3) 1\nred none go:1,2\n3\n66\n2\n42";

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

	@Test
	void controlFlowInterpreted() throws Exception {
		assertEquals(CONTROL, run("int", "control.php"));
	}

	@Test
	void controlFlowCompiled() throws Exception {
		assertEquals(CONTROL, run("level2", "control.php"));
	}

	@Test
	void classesAndCallsInterpreted() throws Exception {
		assertEquals(OBJECTS, run("int", "objects.php"));
	}

	@Test
	void classesAndCallsCompiled() throws Exception {
		assertEquals(OBJECTS, run("level2", "objects.php"));
	}
}
