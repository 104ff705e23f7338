package com.ibm.p8.library.pdo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.library.pdo.fetchers.ArrayFetcher;
import com.ibm.p8.library.pdo.fetchers.Fetcher;
import com.ibm.p8.library.pdo.fetchers.KeyPairFetcher;
import com.ibm.p8.library.pdo.fetchers.LazyFetcher;
import com.ibm.phpj.xapi.RuntimeServices;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class FetcherChoiceTest {

	/** Runtime services that answer null to everything: createFetcher only keeps them. */
	private static final RuntimeServices NO_SERVICES = (RuntimeServices) Proxy.newProxyInstance(
			RuntimeServices.class.getClassLoader(), new Class<?>[] { RuntimeServices.class },
			(proxy, method, args) -> null);

	@Test
	void eachFetchStyleGetsItsFetcher() {
		assertTrue(Fetcher.createFetcher(new FetchMode(1L), NO_SERVICES) instanceof LazyFetcher);
		assertTrue(Fetcher.createFetcher(new FetchMode(2L), NO_SERVICES) instanceof ArrayFetcher);
		assertTrue(Fetcher.createFetcher(new FetchMode(12L), NO_SERVICES) instanceof KeyPairFetcher);
	}
}
