package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.phpj.session.CacheControlType;
import com.ibm.phpj.session.SessionConfiguration;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sends the HTTP cache headers that session.cache_limiter asks for when a session starts.
 */
public final class CacheControlUtils
{
  /**
   * The Expires date PHP sends so that a page is taken as expired long ago.
   */
  private static final String EXPIRED_DATE = "Thu, 19 Nov 1981 08:52:00 GMT";

  private CacheControlUtils()
  {
    // this class should not be instantiated
  }

  /**
   * Sends the headers of the configured cache limiter. Nothing is sent for an empty or unknown
   * limiter, and only a warning is raised when the headers have already gone.
   */
  public static void sendCacheControlHeaders(RuntimeServices runtimeServices)
  {
    SessionConfiguration sessionConfiguration = runtimeServices.getSessionService().getSessionConfiguration();
    CacheControlType cacheControlType = sessionConfiguration.getCacheControlType();
    if (cacheControlType == CacheControlType.None)
    {
      return;
    }

    if (SessionHandlerUtils.getHeadersSent(runtimeServices))
    {
      runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                                       "Session.CannotSendCacheLimiterHeadersSent", new Object[] {});
      return;
    }

    // session.cache_expire is in minutes
    long maxAge = sessionConfiguration.getCacheExpireTime() * 60L;
    switch (cacheControlType)
    {
      case Public:
        SessionHandlerUtils.setHeader(runtimeServices,
            "Expires: " + formatDate(System.currentTimeMillis() + maxAge * 1000L));
        SessionHandlerUtils.setHeader(runtimeServices, "Cache-Control: public, max-age=" + maxAge);
        break;
      case Private:
        SessionHandlerUtils.setHeader(runtimeServices, "Expires: " + EXPIRED_DATE);
        SessionHandlerUtils.setHeader(runtimeServices,
            "Cache-Control: private, max-age=" + maxAge + ", pre-check=" + maxAge);
        break;
      case PrivateNoExpire:
        SessionHandlerUtils.setHeader(runtimeServices,
            "Cache-Control: private, max-age=" + maxAge + ", pre-check=" + maxAge);
        break;
      case NoCache:
        SessionHandlerUtils.setHeader(runtimeServices, "Expires: " + EXPIRED_DATE);
        SessionHandlerUtils.setHeader(runtimeServices,
            "Cache-Control: no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
        SessionHandlerUtils.setHeader(runtimeServices, "Pragma: no-cache");
        break;
      default:
        break;
    }
  }

  /**
   * An HTTP date (RFC 1123) in GMT, e.g. "Thu, 19 Nov 1981 08:52:00 GMT".
   */
  private static String formatDate(long millis)
  {
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format.format(new Date(millis));
  }
}
