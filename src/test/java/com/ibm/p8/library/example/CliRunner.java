package com.ibm.p8.library.example;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program of the project in a child JVM, as bin/p8 runs the command line: this JVM's java with
 * the native library folder (target/native) and the tests' class path, in a scratch working directory
 * unless one is given, and gives what it printed on stdout and stderr and its exit code.
 * {@link #run} runs a test script (see {@link #script}) through the command line
 * (com.ibm.p8.sapi.cli.CommandLine), with -d extension=CLASS when a class is given.
 * A child JVM, because extensions load per process and javaExit ends the whole JVM.
 */
public final class CliRunner {

	/** The command-line program's main class. */
	public static final String CLI = "com.ibm.p8.sapi.cli.CommandLine";

	/** What the child printed and how it ended. */
	public static final class Result {
		public final String out;
		public final String err;
		public final int exitCode;

		Result(String out, String err, int exitCode) {
			this.out = out;
			this.err = err;
			this.exitCode = exitCode;
		}

		/** The script's output without the line break the CLI prints before it. */
		public String text() {
			return out.replace("\r\n", "\n").trim();
		}

		@Override
		public String toString() {
			return "exit " + exitCode + "\n--- stdout\n" + out + "\n--- stderr\n" + err;
		}
	}

	/** What a test does while the child runs (a debugger client talking to it). */
	public interface Session {
		void run() throws Exception;
	}

	private CliRunner() {
	}

	/**
	 * A test script: a name that starts with "/" is a class-path resource as it stands; any other is
	 * taken relative to /extensions/, so "../parser/x.php" is /parser/x.php.
	 */
	public static File script(String name) throws URISyntaxException {
		String resource = name.startsWith("/") ? name : new URI("/extensions/" + name).normalize().getPath();
		URL url = CliRunner.class.getResource(resource);
		if (url == null) {
			throw new IllegalArgumentException("no test script " + name);
		}
		return new File(url.toURI());
	}

	public static Result run(String extensionClass, String scriptName, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(CLI);
		if (extensionClass != null) {
			command.add("-d");
			command.add("extension=" + extensionClass);
		}
		command.add(script(scriptName).getAbsolutePath());
		command.addAll(Arrays.asList(args));
		return java(null, command, null);
	}

	/**
	 * Runs a child JVM and waits for it to end (two minutes at most).
	 * @param dir the working directory; null for a scratch one, which keeps trace files the runtime may write out of the project
	 * @param command JVM options, the main class and its arguments; "-cp FOLDER" puts FOLDER before the tests' class path
	 * @param session what to do while the child runs, or null
	 */
	public static Result java(File dir, List<String> command, Session session) throws Exception {
		List<String> line = new ArrayList<String>();
		line.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		String libraryPath = new File("target/native").getAbsolutePath();
		String inherited = System.getProperty("java.library.path");
		if (inherited != null && inherited.length() > 0) {
			libraryPath += File.pathSeparator + inherited;
		}
		line.add("-Djava.library.path=" + libraryPath);
		StringBuilder classPath = new StringBuilder();
		int first = command.indexOf("-cp");
		if (first >= 0) {
			classPath.append(new File(command.get(first + 1)).getAbsolutePath());
		}
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.append(classPath.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
		}
		line.add("-cp");
		line.add(classPath.toString());
		for (int i = 0; i < command.size(); i++) {
			if (i == first) {
				i++;
			} else {
				line.add(command.get(i));
			}
		}
		File out = File.createTempFile("cli", ".out");
		File err = File.createTempFile("cli", ".err");
		try {
			Process process = new ProcessBuilder(line)
					.directory(dir != null ? dir : Files.createTempDirectory("cli").toFile())
					.redirectOutput(out).redirectError(err).start();
			try {
				process.getOutputStream().close();
				if (session != null) {
					session.run();
				}
				if (!process.waitFor(120, TimeUnit.SECONDS)) {
					throw new IllegalStateException("the child JVM did not end: " + line);
				}
			} finally {
				process.destroyForcibly();
			}
			return new Result(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
					new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8), process.exitValue());
		} finally {
			out.delete();
			err.delete();
		}
	}
}
