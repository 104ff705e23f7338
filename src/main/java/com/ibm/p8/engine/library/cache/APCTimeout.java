/*
 * Tracks expiry deadlines for cache keys in a static doubly linked list sorted by ascending time,
 * together with a map from key to record. The map holds at most one record per key, and its object
 * is also the lock for the list. APCCache registers deadlines, reads the head as the next one to
 * expire and removes records by key.
 */
package com.ibm.p8.engine.library.cache;

import com.ibm.p8.engine.core.string.ByteString;

import java.util.HashMap;
import java.util.Map;

public class APCTimeout implements Comparable<APCTimeout> {

    /**
     * Deadline in seconds since the epoch, as computed by APCCache.addTimeout.
     */
    private long time;
    private ByteString key;

    private APCTimeout next;
    private APCTimeout prev;
    private static final Map<ByteString, APCTimeout> BY_NAME = new HashMap<>();
    /**
     * Earliest deadline; null exactly when the list is empty.
     */
    private static APCTimeout head = null;
    private static APCTimeout tail = null;

    /**
     * Returns the head without unlinking it, so the caller must delete the record before asking
     * again.
     */
    public static APCTimeout nextTimeout() {
        synchronized (BY_NAME) {
            if (head != null) return head;
            return null;
        }
    }

    public static void addTimeout(ByteString key, long time) {
        APCTimeout timeout = new APCTimeout(key, time);
        synchronized (BY_NAME) {
            // Any earlier record for the key is unlinked, so a key never appears twice in the
            // list.
            APCTimeout oldTimeout = BY_NAME.put(key, timeout);
            if (oldTimeout != null) {
                oldTimeout.delete();
            }
            timeout.insert();
        }
    }

    public static void deleteTimeout(APCTimeout timeout) {
        synchronized (BY_NAME) {
            APCTimeout oldTimeout = BY_NAME.remove(timeout.key);
            assert (oldTimeout != null);
            assert (oldTimeout == timeout);
            oldTimeout.delete();
        }
    }

    public static void deleteTimeout(ByteString key) {
        synchronized (BY_NAME) {
            APCTimeout oldTimeout = BY_NAME.remove(key);
            if (oldTimeout != null) {
                oldTimeout.delete();
            }
        }
    }

    private APCTimeout(ByteString key, long time) {
        this.time = time;
        this.key = key;
    }

    @Override
    public int compareTo(APCTimeout o) {
        // Only the sign is used, by insert, to order deadlines.
        return (int) (time - o.time);
    }

    public ByteString getKey() {
        return key;
    }

    public long getTime() {
        return time;
    }

    /**
     * Tries the tail first and otherwise walks backward to the first record whose predecessor is
     * not later. Example: inserting 7 into [5, 10] gives [5, 7, 10], and inserting 3 becomes the
     * new head.
     */
    private void insert() {
        // Insert into list
        if (head == null) {
            assert (tail == null);
            head = this;
            tail = this;
            prev = null;
            next = null;
        } else if (compareTo(tail) > 0) {
            next = null;
            prev = tail;
            tail.next = this;
            tail = this;
        } else {
            APCTimeout curr;
            for (curr = tail; curr.prev != null && curr.prev.compareTo(this) > 0; curr = curr.prev)
                ;
            if (curr.prev == null) {
                assert (curr == head);
                prev = null;
                next = head;
                head.prev = this;
                head = this;
            } else {
                prev = curr.prev;
                next = curr;
                curr.prev = this;
                prev.next = this;
            }
        }
    }

    /**
     * Unlinks this record by fixing its neighbours or head and tail; it must run under the BY_NAME
     * lock.
     */
    private void delete() {
        // Remove me from the list
        if (next == null) {
            assert (this == tail);
            tail = tail.prev;
        } else {
            next.prev = prev;
        }

        if (prev == null) {
            assert (this == head);
            head = head.next;
        } else {
            prev.next = next;
        }
    }

    public static void clear() {
        // Clear the Timeouts
        synchronized (BY_NAME) {
            head = null;
            tail = null;
            BY_NAME.clear();
        }
    }
}
