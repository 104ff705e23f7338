package com.ibm.p8.utilities.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.Test;

class TraceFormattingTest {

	@Test
	void traceIdIsExpandedFromTheCatalogueWithItsInserts() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(out, new P8Formatter());
		handler.setLevel(SAPILevel.DEBUG);
		P8LogManager manager = P8LogManager._instance;
		Logger logger = manager.getLogger(SAPIComponent.SAPI);
		manager.setComponentTraceLevel(SAPIComponent.SAPI, SAPILevel.DEBUG);
		manager.addHandler(handler);
		try {
			logger.log(SAPILevel.DEBUG, "5508.1", new Object[] {"/etc/php.ini"});
			handler.flush();
		} finally {
			manager.removeHandler(handler);
		}
		String line = out.toString();
		assertTrue(line.contains("SAPI"), line);
		assertTrue(line.contains("5508.1:Configuration file: /etc/php.ini"), line);
	}
}
