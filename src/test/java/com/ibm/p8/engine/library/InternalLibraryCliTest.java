package com.ibm.p8.engine.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * Scripts of src/test/resources/library run through the command line against the engine
 * libraries (dumps, serialize, arrays, callbacks, tracing, script analysis, reflection); each
 * prints what <name>.out beside it holds, %file% standing for the script's path.
 */
public class InternalLibraryCliTest {

	/** Runs library/NAME.php (with the extension class, if any) and compares with NAME.out. */
	public static void check(String extension, String name) throws Exception {
		String script = "../library/" + name + ".php";
		CliRunner.Result result = CliRunner.run(extension, script);
		String expected = new String(Files.readAllBytes(CliRunner.script("../library/" + name + ".out").toPath()),
				StandardCharsets.UTF_8);
		expected = expected.replace("%file%", CliRunner.script(script).getAbsolutePath()).trim();
		assertEquals(expected, result.text(), result.toString());
	}

	@Test
	void printRVarDumpVarExportOfNestedArraysAndObjects() throws Exception {
		check(null, "dump");
	}

	@Test
	void serializeRoundTripsAndUnserializeReportsTheOffset() throws Exception {
		check(null, "serialize");
	}

	@Test
	void arrayFunctionsSortFamilyCallbacksAndSlices() throws Exception {
		check(null, "arrays");
	}

	@Test
	void callUserFuncArrayAndHandlers() throws Exception {
		check(null, "callbacks");
	}

	@Test
	void p8TracingWritesTheTraceFile() throws Exception {
		check(null, "trace");
	}

	@Test
	void scriptAnalysisListsDeclarationsAndCalls() throws Exception {
		check("com.ibm.p8.engine.library.analysis.ScriptAnalysisLibrary", "analysis");
	}

	@Test
	void reflectionOfAClassAndAFunction() throws Exception {
		check(null, "reflection");
	}
}
