package com.ibm.p8.library.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.engine.library.cache.APCCache;
import com.ibm.p8.library.example.CliRunner;

import org.junit.jupiter.api.Test;

/**
 * APC and P8Cache from the command line: values stored, fetched, added, expired (an expired key
 * added again, a ttl dropped when a key is stored again without one) and deleted; and
 * apc_store undefined when the extension is not loaded.
 */
public class APCCliTest {

	@Test
	public void apcStoreFetchExpire() throws Exception {
		CliRunner.Result result = CliRunner.run(APCCache.class.getName(), "apc.php");
		assertEquals("bool(true)\narray(2) {\n  [0]=>\n  string(5) \"hello\"\n  [1]=>\n  int(42)\n}\n"
				+ "bool(false)\nbool(false)\nbool(false)\nsoon gone\nbool(true)\nbool(false)\nagain stays\nbool(true)\nbool(false)\nbool(true)",
				result.text(), result.toString());
	}

	@Test
	public void p8cacheSetGetDelete() throws Exception {
		CliRunner.Result result = CliRunner.run(P8Cache.class.getName(), "p8cache.php");
		assertEquals("string(1) \"v\"\nNULL", result.text(), result.toString());
	}

	@Test
	public void apcFunctionIsUndefinedWithoutTheExtension() throws Exception {
		CliRunner.Result result = CliRunner.run(null, "undefined.php");
		assertTrue(result.text().startsWith("before\n"), result.toString());
		assertTrue(result.text().contains("Fatal error: Call to undefined function apc_store() in "), result.toString());
		assertTrue(!result.text().contains("after"), result.toString());
	}
}
