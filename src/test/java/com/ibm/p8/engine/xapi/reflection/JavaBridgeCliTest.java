package com.ibm.p8.engine.xapi.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * src/test/resources/java/arraylist.php through the command line: java_import of
 * java.util.ArrayList, method calls on it, foreach over it, a Java exception caught in the script,
 * a class that cannot be found, unset and isset through the Java class, and BigDecimal and
 * BigInteger cast to boolean.
 */
class JavaBridgeCliTest {

	@Test
	void importArrayList() throws Exception {
		CliRunner.Result result = CliRunner.run(null, "../java/arraylist.php");
		String file = CliRunner.script("../java/arraylist.php").getAbsolutePath();
		assertEquals(String.join("\n",
				"bool(true)",
				"ArrayList 3",
				"alpha 42",
				"0:alpha 1:beta 2:42 ",
				"bool(true)",
				"bool(false)",
				"2 beta",
				"JavaException",
				"",
				"Warning: Java class no.such.Clazz not found in " + file + " on line 16",
				"bool(false)",
				"0:'beta' 1:42 2:7 ",
				"bool(true)",
				"bool(false)",
				"bool(true)",
				"bool(true)"),
				result.text(), result.toString());
	}
}
