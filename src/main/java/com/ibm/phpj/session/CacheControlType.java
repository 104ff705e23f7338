package com.ibm.phpj.session;

/**
 * The values of session.cache_limiter. toString gives the value as it is written in the
 * configuration, so a type can be set back through setCacheControl.
 */
public enum CacheControlType {
	Public("public"),
	Private("private"),
	PrivateNoExpire("private_no_expire"),
	NoCache("nocache"),
	/** Any other value, including the empty string: no cache headers are sent. */
	None("");

	private final String limiter;

	private CacheControlType(String limiter) {
		this.limiter = limiter;
	}

	@Override
	public String toString() {
		return this.limiter;
	}
}
