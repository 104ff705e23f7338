package com.ibm.p8.engine.library.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.p8.engine.core.string.ByteString;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The expiry list behind apc_store's ttl: the earliest expiry is always at the head, whatever
 * the order the keys were stored in, and a key stored again keeps only its latest expiry.
 */
public class APCTimeoutTest {

	private static ByteString key(String s) {
		return new ByteString(s.getBytes(StandardCharsets.US_ASCII));
	}

	/** Takes the head off the list, as APCCache's sweep does, and returns its key. */
	private static String pop() {
		APCTimeout head = APCTimeout.nextTimeout();
		APCTimeout.deleteTimeout(head);
		return new String(head.getKey().getBytes(), StandardCharsets.US_ASCII) + "@" + head.getTime();
	}

	@AfterEach
	public void clear() {
		APCTimeout.clear();
	}

	@Test
	public void headIsTheEarliestExpiry() {
		APCTimeout.clear();
		APCTimeout.addTimeout(key("b"), 1060);
		APCTimeout.addTimeout(key("c"), 1090);
		APCTimeout.addTimeout(key("a"), 1030);
		assertEquals("a@1030", pop());
		assertEquals("b@1060", pop());
		assertEquals("c@1090", pop());
		assertNull(APCTimeout.nextTimeout());
	}

	@Test
	public void storingAKeyAgainReplacesItsExpiry() {
		APCTimeout.clear();
		APCTimeout.addTimeout(key("a"), 1030);
		APCTimeout.addTimeout(key("b"), 1060);
		APCTimeout.addTimeout(key("a"), 1100);
		assertEquals("b@1060", pop());
		assertEquals("a@1100", pop());
		assertNull(APCTimeout.nextTimeout());
	}

	@Test
	public void deletedKeyLeavesTheList() {
		APCTimeout.clear();
		APCTimeout.addTimeout(key("a"), 1030);
		APCTimeout.addTimeout(key("b"), 1060);
		APCTimeout.deleteTimeout(key("a"));
		assertEquals("b@1060", pop());
		assertNull(APCTimeout.nextTimeout());
	}
}
