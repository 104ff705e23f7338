/*
 * Typed access to the session.* settings held by SessionService. Numeric settings are plain ints
 * and switches are booleans, and this interface declares no range checks.
 */
package com.ibm.phpj.session;

/**
 * The session.* configuration settings. Each setter changes the configuration property and
 * returns this configuration, so calls can be chained.
 */
public interface SessionConfiguration {

	String getSavePath();

	SessionConfiguration setSavePath(String savePath);

	String getSessionName();

	SessionConfiguration setSessionName(String sessionName);

	boolean getAutoStart();

	SessionConfiguration setAutoStart(boolean autoStart);

	int getCookieLifeTime();

	SessionConfiguration setCookieLifeTime(int lifeTime);

	String getCookiePath();

	SessionConfiguration setCookiePath(String path);

	String getCookieDomain();

	SessionConfiguration setCookieDomain(String domain);

	boolean getCookieSecure();

	SessionConfiguration setCookieSecure(boolean secure);

	boolean getCookieHttpOnly();

	SessionConfiguration setCookieHttpOnly(boolean httpOnly);

	/**
	 * One setting is exposed as both its limiter text and a CacheControlType. Every value outside
	 * the four named limiters, the empty string included, maps to CacheControlType.None, so the
	 * text can carry more than the type does.
	 */
	String getCacheControl();

	CacheControlType getCacheControlType();

	SessionConfiguration setCacheControl(String cacheControl);

	SessionConfiguration setCacheControlType(CacheControlType cacheControlType);

	int getCacheExpireTime();

	SessionConfiguration setCacheExpireTime(int cacheExpireTime);

	int getSessionMaxLifeTime();

	SessionConfiguration setSessionMaxLifeTime(int sessionMaxLifeTime);

	/**
	 * The garbage collection divisor and probability are two separate int settings.
	 */
	int getGCDivisor();

	SessionConfiguration setGCDivisor(int gcDivisor);

	int getGCProbability();

	SessionConfiguration setGCProbability(int gcProbability);
}
