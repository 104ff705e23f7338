/*
 * Runs stream scripts in a child JVM with no extension class and compares the trimmed stdout with
 * the expected lines joined by line feeds. The scripts resolve under the streams resource folder
 * and run in a scratch working directory that CliRunner makes, so the files and directories they
 * create stay out of the project. StreamsCliTest reuses run() for its own scripts.
 */
package com.ibm.p8.library.standard.streams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * Scripts of src/test/resources/streams run through the command line, in a scratch working
 * directory: files written, read, appended, seeked and locked; directories made, listed and removed;
 * a file renamed to another file system.
 */
class FileStreamsCliTest {

	static CliRunner.Result run(String script) throws Exception {
		// "../streams/" is taken relative to /extensions/, so the script is the /streams/
		// resource.
		return CliRunner.run(null, "../streams/" + script);
	}

	@Test
	void filesAreWrittenReadAppendedSeekedAndLocked() throws Exception {
		CliRunner.Result result = run("files.php");
		// Warnings name the script by its absolute path and line, so the expected text takes the
		// same resolved path.
		String file = CliRunner.script("../streams/files.php").getAbsolutePath();
		assertEquals(String.join("\n",
				"18 true",
				"got: line one",
				"got: line two",
				"got: line three",
				"true 0 'one' 8",
				"'three' true 'l'",
				"'e o' true",
				"true true true true",
				"'line' 2 array (",
				"  0 => 'lineyz',",
				")",
				"true 6 true true false",
				"",
				"Warning: fopen(no/such/file.txt): failed to open stream: No such file or directory in " + file
						+ " on line 27",
				"false false false false",
				"3 false '' true true true"), result.text(), result.toString());
	}

	@Test
	void directoriesAreMadeListedAndRemoved() throws Exception {
		CliRunner.Result result = run("dirs.php");
		assertEquals(String.join("\n",
				"true false true false true",
				"true true false 5",
				"true 1000000000 true",
				"384 true false true",
				"[d1/a.txt][d1/c.txt][d1/d2]",
				"[.][..][a.txt][c.txt][d2][d2][c.txt][a.txt][..][.]",
				"[.][..][a.txt][c.txt][d2] again",
				"'Directory' 'd1' 5 true true",
				"true 'd1' true 'd1/d2' 'x'",
				"true 'a.txt' 'a.txt' true true",
				"true 'pre' true false",
				"false false false",
				"true true true true true false"), result.text(), result.toString());
	}

	@Test
	void renameToAnotherFileSystemMovesTheFile() throws Exception {
		Path shm = Paths.get("/dev/shm");
		// The scratch working directory is under java.io.tmpdir; /dev/shm must be another file system.
		assumeTrue(Files.isDirectory(shm)
				&& !Files.getFileStore(shm).equals(Files.getFileStore(Paths.get(System.getProperty("java.io.tmpdir")))));
		// The target directory is made on /dev/shm and passed as the script's argument, so the
		// rename crosses from the scratch directory to the other file system.
		Path dir = Files.createTempDirectory(shm, "rename");
		try {
			CliRunner.Result result = CliRunner.run(null, "../streams/rename.php", dir.toString());
			assertEquals(String.join("\n",
					"bool(true)",
					"bool(false)",
					"string(5) \"moved\""), result.text(), result.toString());
		} finally {
			// Cleanup runs even when the assertion fails; moved.txt is removed, if present, before
			// the directory, which must then be empty to be deleted.
			Files.deleteIfExists(dir.resolve("moved.txt"));
			Files.delete(dir);
		}
	}
}
