package com.ixdetro.cartoon.http;

import java.util.Collections;
import java.util.Map;

/**
 * Key-value store of response entries with a hard expiry (ttl) and a soft refresh time (softTtl).
 */
public interface Cache {

	public class Entry {
		/** The data returned from cache. */
		public byte[] data;

		/** The ETag for cache coherency. */
		public String etag;

		/** The date for this entry as reported by the server. */
		public long serverDate;

		/** TTL for this record. */
		public long ttl;

		/** Soft TTL for this record. */
		public long softTtl;

		/** Immutable response headers as received from server; must be non-null. */
		public Map<String, String> responseHeaders = Collections.emptyMap();

		/** True if the entry is expired. */
		public boolean isExpired() {
			// ttl and softTtl are absolute epoch times in milliseconds, not durations; for
			// example, ttl = now + 60000 expires one minute later.
			return this.ttl < System.currentTimeMillis();
		}

		/** True if a refresh is needed from the original data source. */
		public boolean refreshNeeded() {
			return this.softTtl < System.currentTimeMillis();
		}

	}

	Entry get(String key);

	void put(String key, Entry entry);

	void initialize();

	void invalidate(String key, boolean fullExpire);

	void remove(String key);

	void clear();

}
