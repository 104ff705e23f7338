package com.ibm.p8.library.example;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a test script (see {@link #script}) through the command line
 * (com.ibm.p8.sapi.cli.CommandLine) in a child JVM, with -d extension=CLASS when a class is given.
 * A child JVM, because extensions load per process and javaExit ends the whole JVM.
 */
public final class CliRunner {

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

	public static Result run(String extensionClass, String scriptName, String... args)
			throws IOException, InterruptedException, URISyntaxException {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		String libraryPath = new File("target/native").getAbsolutePath();
		String inherited = System.getProperty("java.library.path");
		if (inherited != null && inherited.length() > 0) {
			libraryPath += File.pathSeparator + inherited;
		}
		command.add("-Djava.library.path=" + libraryPath);
		command.add("-cp");
		command.add(absoluteClassPath());
		command.add("com.ibm.p8.sapi.cli.CommandLine");
		if (extensionClass != null) {
			command.add("-d");
			command.add("extension=" + extensionClass);
		}
		command.add(script(scriptName).getAbsolutePath());
		for (String arg : args) {
			command.add(arg);
		}
		// A scratch working directory keeps trace files the runtime may write out of the project.
		File work = Files.createTempDirectory("ext-cli").toFile();
		Process process = new ProcessBuilder(command).directory(work).start();
		process.getOutputStream().close();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
		errReader.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(process.getInputStream(), out);
		if (!process.waitFor(120, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		errReader.join();
		return new Result(new String(out.toByteArray(), StandardCharsets.UTF_8),
				new String(err.toByteArray(), StandardCharsets.UTF_8), process.exitValue());
	}

	private static String absoluteClassPath() {
		StringBuilder path = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (path.length() > 0) {
				path.append(File.pathSeparator);
			}
			path.append(new File(entry).getAbsolutePath());
		}
		return path.toString();
	}

	private static void copy(InputStream in, ByteArrayOutputStream to) {
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				to.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// the child ended; what was read stays
		}
	}
}
