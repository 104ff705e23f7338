/*
 * Checks trace formatting in two ways. One test logs a catalogue id with an insert through the
 * shared `P8LogManager` and reads the formatted text from an in-memory handler. The other tests
 * run a script in a child JVM whose first `CliRunner.java` argument is a fresh temporary folder.
 * The trace configuration file is written into that folder beforehand. Those runs check that
 * formatted trace files hold no bare-id records, and that the script's output and exit code are
 * unchanged when a trace file cannot be opened or created.
 */
package com.ibm.p8.utilities.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.library.example.CliRunner;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.Test;

class TraceFormattingTest {

	@Test
	void traceIdIsExpandedFromTheCatalogueWithItsInserts() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// `P8Formatter` writes into memory, and the handler's level must allow DEBUG records
		// through.
		StreamHandler handler = new StreamHandler(out, new P8Formatter());
		handler.setLevel(SAPILevel.DEBUG);
		// The manager is a shared singleton, so the handler added here is removed in the `finally`
		// block to leave later tests unaffected.
		P8LogManager manager = P8LogManager._instance;
		Logger logger = manager.getLogger(SAPIComponent.SAPI);
		// The SAPI component's trace level must also be DEBUG, or the record is not logged.
		manager.setComponentTraceLevel(SAPIComponent.SAPI, SAPILevel.DEBUG);
		manager.addHandler(handler);
		try {
			// The message is the catalogue id "5508.1" with one insert. The formatter expands it
			// to the catalogue text with the path filled in.
			logger.log(SAPILevel.DEBUG, "5508.1", new Object[] {"/etc/php.ini"});
			// `StreamHandler` buffers its output, so it must be flushed before the stream is read.
			handler.flush();
		} finally {
			manager.removeHandler(handler);
		}
		String line = out.toString();
		assertTrue(line.contains("SAPI"), line);
		assertTrue(line.contains("5508.1:Configuration file: /etc/php.ini"), line);
	}

	@Test
	void formattedTraceOfAScriptHasNoBareIdRecordAndP8StartTraceWorks() throws Exception {
		File dir = Files.createTempDirectory("trace").toFile();
		// Formatted tracing to file at every level, set up through the configuration file in the
		// run's folder.
		Files.write(new File(dir, P8LogManager.LOG_CONFIGURATION_FILE).toPath(),
				"traceToFile=formatted\ntraceLevel=ALL\n".getBytes(StandardCharsets.UTF_8));
		CliRunner.Result result = CliRunner.java(dir,
				Arrays.asList(CliRunner.CLI, CliRunner.script("../library/formatted_trace.php").getAbsolutePath()), null);
		assertEquals("bool(true)\n42\nbool(true)", result.text(), result.toString());
		int records = 0;
		// Only trace files whose names start with "p8trace" are read. Lock files ending in ".lck"
		// are skipped.
		for (File trace : dir.listFiles((d, name) -> name.startsWith("p8trace") && !name.endsWith(".lck"))) {
			for (String line : Files.readAllLines(trace.toPath(), StandardCharsets.UTF_8)) {
				// A line ending in " : " plus an id, a colon, and the id's leading digits again
				// (for example " : 5508:5508") is an id with no text behind it, and it fails the
				// test.
				assertFalse(line.matches(".* : (\\d+)(\\.\\d+)?:\\1 *"), line);
				records++;
			}
		}
		// At least one record must have been checked, so an empty or missing trace cannot pass.
		assertTrue(records > 0, "no trace records");
	}

	@Test
	void p8StartTraceRunsOnWhenTheBinaryTraceFileCannotBeOpened() throws Exception {
		File dir = Files.createTempDirectory("trace").toFile();
		// The trace file prefix points into a folder that does not exist, so the trace file cannot
		// be opened. The script must print the same output anyway.
		Files.write(new File(dir, P8LogManager.LOG_CONFIGURATION_FILE).toPath(),
				"traceFilePrefix=missing/p8trace\n".getBytes(StandardCharsets.UTF_8));
		CliRunner.Result result = CliRunner.java(dir,
				Arrays.asList(CliRunner.CLI, CliRunner.script("../library/formatted_trace.php").getAbsolutePath()), null);
		assertEquals("bool(true)\n42\nbool(true)", result.text(), result.toString());
	}

	@Test
	void scriptRunsOnWhenTheFunctionTraceFileCannotBeCreated() throws Exception {
		File dir = Files.createTempDirectory("trace").toFile();
		// The function trace file also lies in a folder that does not exist. The run must still
		// print the same output and exit with 0.
		CliRunner.Result result = CliRunner.java(dir, Arrays.asList(CliRunner.CLI,
				"-d", "debug_function_trace_class=com.ibm.p8.engine.ftrace.DebugTrace",
				"-d", "debug_function_trace_filename=missing/calls",
				CliRunner.script("../library/formatted_trace.php").getAbsolutePath()), null);
		assertEquals("bool(true)\n42\nbool(true)", result.text(), result.toString());
		assertEquals(0, result.exitCode, result.toString());
	}
}
