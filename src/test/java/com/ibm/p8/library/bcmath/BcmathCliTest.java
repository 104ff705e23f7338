package com.ibm.p8.library.bcmath;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.p8.library.example.CliRunner;

/**
 * src/test/resources/bcmath/bcmath.php through the command line: each bcmath function with and
 * without a scale, bcscale, and the division by zero and negative square root warnings.
 */
class BcmathCliTest {

	@Test
	void arithmeticWithScales() throws Exception {
		CliRunner.Result result = CliRunner.run(null, "../bcmath/bcmath.php");
		String file = CliRunner.script("../bcmath/bcmath.php").getAbsolutePath();
		assertEquals(String.join("\n",
				"2222222212111111110",
				"3.750 -1.50",
				"121932631112635269 -3.1250",
				"0.33333 2 2.50",
				"2 -2 0 -2 4",
				"18446744073709551616 -27 1",
				"1.414213 12 0 0.50 9 2 1.00000",
				"1 0 -1",
				"3.00 0.66 1.2",
				"",
				"Warning: bcdiv(): Division by zero in " + file + " on line 13",
				"NULL",
				"",
				"Warning: bcsqrt(): Square root of negative number in " + file + " on line 14",
				"NULL",
				"NULL"),
				result.text(), result.toString());
	}
}
