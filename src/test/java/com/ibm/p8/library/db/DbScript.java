package com.ibm.p8.library.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assumptions;

import com.ibm.p8.library.example.CliRunner;

/**
 * Runs a script of src/test/resources/db through the command line ({@link CliRunner})
 * with -d extension=CLASS for each extension, and checks what it prints against the
 * file of expected output beside it (messages name the script without its folder). Also names the
 * MySQL test database, which .ci/mariadb.sh makes: the environment variables P8_TEST_MYSQL_URL,
 * P8_TEST_MYSQL_USER and P8_TEST_MYSQL_PASSWORD point the tests at another one.
 */
public final class DbScript {

	public static final String MYSQL_URL = setting("P8_TEST_MYSQL_URL",
			"jdbc:mysql://127.0.0.1:3306/p8test?useSSL=false");
	public static final String MYSQL_USER = setting("P8_TEST_MYSQL_USER", "p8test");
	public static final String MYSQL_PASSWORD = setting("P8_TEST_MYSQL_PASSWORD", "p8test");

	private DbScript() {
	}

	private static String setting(String name, String byDefault) {
		String value = System.getenv(name);
		return value == null || value.length() == 0 ? byDefault : value;
	}

	/** The MySQL URL without "jdbc:", for its host, port and database. */
	private static URI mysqlUri() {
		return URI.create(MYSQL_URL.substring("jdbc:".length()));
	}

	/** host:port of the MySQL server, as mysql_connect takes it. */
	public static String mysqlHost() {
		URI uri = mysqlUri();
		return uri.getHost() + ":" + (uri.getPort() < 0 ? 3306 : uri.getPort());
	}

	/** The MySQL test database's name. */
	public static String mysqlDatabase() {
		return mysqlUri().getPath().substring(1);
	}

	/**
	 * Skips the calling test when no MySQL server answers, except under CI (CI=true), where the
	 * server is started for the tests and they must run.
	 */
	public static void assumeMysql() {
		if ("true".equals(System.getenv("CI"))) {
			return;
		}
		URI uri = mysqlUri();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 3306 : uri.getPort()), 2000);
		} catch (IOException e) {
			Assumptions.abort("no MySQL server answers at " + MYSQL_URL + " (.ci/mariadb.sh starts one)");
		}
	}

	/**
	 * Runs db/NAME.php with the extensions and arguments and checks its output against db/EXPECTED.
	 */
	public static void check(String expected, String name, String[] extensions, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(CliRunner.CLI);
		for (String extension : extensions) {
			command.add("-d");
			command.add("extension=" + extension);
		}
		File script = resource(name + ".php");
		command.add(script.getPath());
		command.addAll(Arrays.asList(args));
		// The scratch working directory takes derby.log and any trace file.
		CliRunner.Result result = CliRunner.java(null, command, null);
		String want = new String(Files.readAllBytes(resource(expected).toPath()), StandardCharsets.UTF_8);
		// Messages name the script by its path: the folder is left out.
		String out = (result.out + result.err).replace(script.getParent() + File.separator, "").replace("\r\n", "\n");
		assertEquals(want.trim(), out.trim(), "output of db/" + name + ".php");
	}

	private static File resource(String name) throws Exception {
		return Paths.get(DbScript.class.getResource("/db/" + name).toURI()).toFile();
	}
}
