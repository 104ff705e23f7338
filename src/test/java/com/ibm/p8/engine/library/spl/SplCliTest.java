/*
 * Runs each SPL script through CliRunner with no extension class and compares the whole printed
 * text with the expected lines. The full result is the failure message, so a mismatch shows
 * everything the run produced. Each expected block is one entry per printed line, in print order.
 */
package com.ibm.p8.engine.library.spl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * Scripts of src/test/resources/spl run through the command line: the iterators, ArrayObject and
 * SplObjectStorage, the SPL exception classes and the exceptions SPL throws, and the autoload queue.
 */
class SplCliTest {

	/**
	 * The null is the extension class argument, so no extra library class is added to the run.
	 */
	private static CliRunner.Result run(String script) throws Exception {
		return CliRunner.run(null, "../spl/" + script);
	}

	@Test
	void iteratorsArrayObjectAndObjectStorage() throws Exception {
		CliRunner.Result result = run("iterators.php");
		assertEquals(String.join("\n",
				"array: a=1 b=2 c=3 d=4",
				"count: 4",
				"limit: b=2 c=3",
				"filter: a=1 c=3",
				"iterator: 0=5 1=6",
				"append: x=X y=Y",
				"infinite: 0=1 1=2 0=1 1=2 0=1",
				"empty:",
				"caching: p,q,r.",
				"norewind: 1=8 2=9",
				"seek: 9",
				"asort: 1=3 0=5 2=9",
				"aggregate: m=1 n=2",
				"bool(true)", "bool(false)", "bool(true)",
				"arrayobject: a=1 c=3 0=9",
				"3 ArrayIterator",
				"NULL",
				"object: a=1 b=3",
				"error 4096 0",
				"storage: 2 0:one 1:two 1 no yes",
				"directory: 0=a.txt 1=sub",
				"recursive: 0=tree/a.txt 1=tree/sub/b.txt",
				"info: a.txt 6",
				"fileobject: 0=l1 1=l2 2=",
				"string: tree/a.txt warning",
				"fgetc: l1|l2| line 2",
				"copy: 1 same",
				"subpath: 0=a.txt 1=sub/b.txt 2=sub/deep/c.txt",
				"clone: 2 1",
				"iterclone: 4 1 2",
				"NULL",
				"bool(false)", "int(0)", "NULL", "NULL"),
				result.text(), result.toString());
	}

	/**
	 * The thirteen exception lines are built from class names. Each line gives its group, the
	 * class, a message of m- plus the class name, and 7, as in "logic LogicException
	 * m-LogicException 7".
	 */
	@Test
	void exceptionClassesAndWhatSplThrows() throws Exception {
		CliRunner.Result result = run("exceptions.php");
		StringBuilder expected = new StringBuilder();
		// Seven classes of the logic group come first, then six of the runtime group. Each line
		// ends in a newline, so the joined remainder follows directly.
		for (String logic : new String[] { "LogicException", "BadFunctionCallException", "BadMethodCallException",
				"DomainException", "InvalidArgumentException", "LengthException", "OutOfRangeException" }) {
			expected.append("logic ").append(logic).append(" m-").append(logic).append(" 7\n");
		}
		for (String runtime : new String[] { "RuntimeException", "OutOfBoundsException", "OverflowException",
				"RangeException", "UnderflowException", "UnexpectedValueException" }) {
			expected.append("runtime ").append(runtime).append(" m-").append(runtime).append(" 7\n");
		}
		expected.append(String.join("\n",
				"parent bm",
				"base oor",
				"MyEx mine line 14",
				"RuntimeException LogicException",
				"wrap: Passed variable is not an array or object, using empty array instead",
				"limit: Parameter offset must be >= 0",
				"below: Cannot seek to 0 which is below the offset 1",
				"seek: Seek position 5 is out of range",
				"offset: An offset must not begin with \\0 or be empty",
				"aggregate: Exception Objects returned by Bad::getIterator() must be traversable or implement interface Iterator"));
		// Compared whole, so any extra or missing line from the thrown exceptions fails the test.
		assertEquals(expected.toString(), result.text(), result.toString());
	}

	@Test
	void autoloadQueue() throws Exception {
		// Compared as a whole, so each loader call the script triggers must print in exactly this
		// order, including the failed lookups that print bool(false).
		CliRunner.Result result = run("autoload.php");
		assertEquals(String.join("\n",
				"loader(Widget)",
				"widget",
				"loader(Nope)",
				"bool(false)",
				"bool(false)",
				"loader(Other)",
				"static load(Other)",
				"bool(false)",
				"2",
				"1 Loaders::load",
				"LogicException: Function 'no_such_fn' not found",
				"Passed array does not specify an existing static method",
				".inc,.php",
				"gadget"),
				result.text(), result.toString());
	}
}
