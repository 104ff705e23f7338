package com.ibm.p8.library.standard;

import static com.ibm.p8.engine.library.InternalLibraryCliTest.check;

import org.junit.jupiter.api.Test;

/**
 * Scripts of src/test/resources/library for the standard libraries: class and object functions,
 * ini_get/ini_set, sleep, address conversions and proc_open.
 */
public class StandardLibraryCliTest {

	@Test
	void classAndObjectFunctions() throws Exception {
		check(null, "classes");
	}

	@Test
	void iniGetAndSet() throws Exception {
		check(null, "ini");
	}

	@Test
	void sleepAddressesAndProcessOutputToAFile() throws Exception {
		check(null, "basic");
	}
}
