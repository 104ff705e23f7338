/*
 * Keeps the session settings (save path, session name, auto-start, cookie attributes, cache
 * limiter and expiry, garbage-collection lifetime, divisor and probability) as properties of the
 * runtime's configuration service, with a copy of each in an instance field for fast reads. The
 * constructor registers each property in the default section with a default value and an update
 * handler. Each handler reads the current property value back from the service and copies it into
 * its field; after construction only the handlers assign these setting fields. Getters return the
 * field copy. Setters never assign fields; they write the property with USER access and leave the
 * field update to the handler. Every getter and setter asserts, directly or through
 * setCacheControl, that it runs on the owning thread and runtime when assertions are enabled.
 */
package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.session.CacheControlType;
import com.ibm.phpj.session.SessionConfiguration;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Internal implement of SessionConfiguration
 */
public final class SessionConfigurationImpl implements SessionConfiguration {
	
	/**
	 * Taken from the interpreter bound to the constructing thread. Getters and setters check the
	 * caller against it only inside assert statements, so the check runs only with assertions
	 * enabled.
	 */
	private ThreadCheck threadCheck;
	
	/* Default value constants */
	private static final String DEFAULT_SAVE_PATH = ""; //$NON-NLS-1$
	/**
	 * Copy of session.save_path. Its handler assigns it only after the new path passes the
	 * base-directory check, when an execution is in progress.
	 */
	private String savePath = DEFAULT_SAVE_PATH;
	private static final String SESSION_SAVE_PATH_NAME = "session.save_path"; //$NON-NLS-1$
	
	private static final String DEFAULT_SESSION_NAME = "PHPSESSID"; //$NON-NLS-1$
	/**
	 * Like every setting field here, it starts at its DEFAULT_ constant. That constant is also the
	 * default passed at registration, so the field and the property agree before any update.
	 */
	private String sessionName = DEFAULT_SESSION_NAME;
	private static final String COOKIE_SESSION_NAME = "session.name"; //$NON-NLS-1$
	
	private static final boolean DEFAULT_AUTO_START = false;
	private boolean autoStart = DEFAULT_AUTO_START;
	private static final String COOKIE_AUTO_START_NAME = "session.auto_start"; //$NON-NLS-1$
	
	private static final int DEFAULT_COOKIE_LIFETIME = 0;
	private int cookieLifeTime = DEFAULT_COOKIE_LIFETIME;
	private static final String COOKIE_LIFETIME_NAME = "session.cookie_lifetime"; //$NON-NLS-1$
	
	private static final String DEFAULT_COOKIE_PATH = "/"; //$NON-NLS-1$
	private String cookiePath = DEFAULT_COOKIE_PATH;
	private static final String COOKIE_PATH_NAME = "session.cookie_path"; //$NON-NLS-1$
		
	private static final String DEFAULT_COOKIE_DOMAIN = ""; //$NON-NLS-1$
	private String cookieDomain = DEFAULT_COOKIE_DOMAIN;
	private static final String COOKIE_DOMAIN_NAME = "session.cookie_domain"; //$NON-NLS-1$
	
	private static final boolean DEFAULT_COOKIE_SECURE = false;
	private boolean cookieSecure = DEFAULT_COOKIE_SECURE;
	private static final String COOKIE_SECURE_NAME = "session.cookie_secure"; //$NON-NLS-1$
	
	private static final boolean DEFAULT_COOKIE_HTTPONLY = false;
	private boolean cookieHttpOnly = DEFAULT_COOKIE_HTTPONLY;
	private static final String COOKIE_HTTPONLY_NAME = "session.cookie_httponly"; //$NON-NLS-1$
	
	private static final String DEFAULT_CACHE_CONTROL = "nocache"; //$NON-NLS-1$
	private String cacheControl = DEFAULT_CACHE_CONTROL;
	private static final String CACHE_CONTROL_NAME = "session.cache_limiter"; //$NON-NLS-1$
	
	private static final int DEFAULT_CACHE_EXPIRE = 180;
	private int cacheExpireTime = DEFAULT_CACHE_EXPIRE;
	private static final String CACHE_EXPIRE_NAME = "session.cache_expire";  //$NON-NLS-1$
	
	private static final int DEFAULT_GC_MAX_LIFETIME = 1440;
	private int sessionMaxLifeTime = DEFAULT_GC_MAX_LIFETIME;
	private static final String GC_MAX_LIFETIME_NAME = "session.gc_maxlifetime"; //$NON-NLS-1$
	
	private static final int DEFAULT_GC_DIVISOR = 100;
	private int gcDivisor = DEFAULT_GC_DIVISOR;
	private static final String GC_DIVISOR_NAME = "session.gc_divisor"; //$NON-NLS-1$
	
	private static final int DEFAULT_GC_PROBABILITY = 1;
	private int gcProbability = DEFAULT_GC_PROBABILITY;
	private static final String GC_PROBABILITY_NAME = "session.gc_probability"; //$NON-NLS-1$
	
	/**
	 * Shared by all handlers. Each handler tests isLoggable at DEBUG before building its inserts
	 * array, so no array is allocated when debug logging is off.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(
			SAPIComponent.Runtime);
	
	/**
	 * Kept so the setters can reach the configuration service after construction. The save-path
	 * handler instead looks services up through ThreadLocalRuntime when it runs.
	 */
	private RuntimeServices runtimeServices;
	
	/**
	 * Registers thirteen properties in sequence, passing extensionId with each registration. The
	 * order does not matter, because each handler touches only its own field.
	 */
	public SessionConfigurationImpl (RuntimeServices runtimeServices, final int extensionId) {
		// Reads the interpreter bound to the current thread, so construction is expected to run on
		// a thread that has a runtime interpreter.
		RuntimeInterpreter interpreter = ThreadLocalRuntime.getRuntimeInterpreter();
		threadCheck = interpreter.getThreadCheck();
		
		this.runtimeServices = runtimeServices;
		
		ConfigurationService configurationService = runtimeServices.getConfigurationService();
		// Every property goes into the service's default section. The handlers and setters later
		// address them with a null section argument.
		String sectionName = configurationService.getDefaultSectionName();
		configurationService.registerStringProperty(sectionName, SESSION_SAVE_PATH_NAME,
				DEFAULT_SAVE_PATH, extensionId, false, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					// Accepts the new save path only when the base-directory check allows it.
					// Returning false leaves savePath at its previous value. Like the other
					// handlers, it reads the value back from the service instead of using
					// propertyValue.
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						// An IOException thrown while resolving or checking the path rejects the
						// update, just as a failed check does.
						try {
							String configurationSavePath = configuration.getStringProperty(
									null, propertyName);
							// This local shadows the runtimeServices field. The environment
							// service comes from whichever runtime is bound to the thread running
							// the update.
							RuntimeServices runtimeServices = ThreadLocalRuntime.getRuntimeServices();
							RuntimeManager runtimeManager = ThreadLocalRuntime.getRuntimeManager();
							EnvironmentService environment = runtimeServices.getEnvironmentService();
							if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
								Object[] inserts = {configurationSavePath};
								LOGGER.log(SAPILevel.DEBUG, "4090",inserts); //$NON-NLS-1$
							}
							// Only check against the file system while an execution is in progress
							// and the new save_path value is non-empty.
							if (runtimeManager.isExecutionInProgress() && configurationSavePath.length() > 0) {
								// The configured path is resolved through the file loading
								// strategy, starting from its current working directory. Both the
								// resolved and the configured forms are then passed to the
								// base-directory check.
								FileLoadingStrategy fileLoadingStrategy = runtimeManager.getFileLoadingStrategy();
								String currentDirectory = fileLoadingStrategy.getCurrentWorkingDirectory();
								// Find the actual save path using file loading strategy.
								String actualSavePath = fileLoadingStrategy.findStartingFrom(
										configurationSavePath, currentDirectory, false, true);
								boolean accessCheck = environment.checkAgainstBaseDirectoryPaths(actualSavePath,
										configurationSavePath, true);
								// A rejected path stops here, so savePath keeps its old value.
								if(!accessCheck){
									return false;
								}
							}
							// Reached when no execution is in progress, when the path is empty, or
							// when the check passed. An empty path is therefore stored without any
							// file-system lookup.
							savePath = configurationSavePath;
							return true;
						} catch (IOException exception) {
							return false;
						}
					}
				}, null, null);
		
		configurationService.registerStringProperty(sectionName, COOKIE_SESSION_NAME,
				DEFAULT_SESSION_NAME, extensionId, false, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						// Stores the value exactly as read. Null-character stripping happens only
						// in setSessionName, so a name set through any other route is stored
						// unfiltered.
						sessionName = configuration.getStringProperty(null, propertyName);
						if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
							Object[] inserts = {sessionName};
							LOGGER.log(SAPILevel.DEBUG, "4091",inserts); //$NON-NLS-1$
						}
						return true;
					}
				}, null, null);
		
		// Boolean properties pass the service's display boolean handler as the extra handler
		// argument. String and integer properties pass null there.
		configurationService.registerBooleanProperty(sectionName, COOKIE_AUTO_START_NAME,
				DEFAULT_AUTO_START, extensionId, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						autoStart = configuration.getBooleanProperty(null, propertyName);
						if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
							Object[] inserts = {autoStart};
							LOGGER.log(SAPILevel.DEBUG, "4093",inserts); //$NON-NLS-1$
						}
						return true;
					}
				}, configurationService.getConfigurationDisplayBooleanHandler(), null);
		
		// The integer handlers below all follow the same rule: a null value is ignored, but the
		// update is still reported as successful.
		configurationService.registerIntegerProperty(sectionName, COOKIE_LIFETIME_NAME,
				DEFAULT_COOKIE_LIFETIME, extensionId, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {

					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						
						// A null Integer leaves cookieLifeTime unchanged, yet the handler still
						// returns true. Unboxing happens only after the null test.
						Integer lifeTime = configuration.getIntegerProperty(null, propertyName);
						if(lifeTime != null){
							cookieLifeTime = lifeTime;
							if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
								Object[] inserts = {cookieLifeTime};
								LOGGER.log(SAPILevel.DEBUG, "4094",inserts); //$NON-NLS-1$
							}
						}
						return true;
					}
				}, null, null);
		
		// Default "/" until a configuration or setter changes it; the value is stored as read.
		configurationService.registerStringProperty(sectionName, COOKIE_PATH_NAME,
				DEFAULT_COOKIE_PATH, extensionId, false, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						cookiePath = configuration.getStringProperty(null, propertyName);
						if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
							Object[] inserts = {cookiePath};
							LOGGER.log(SAPILevel.DEBUG, "4095",inserts); //$NON-NLS-1$
						}
						return true;
					}
				}, null, null);
		
		// The default domain is empty; any domain string read from the service is stored as is.
		configurationService.registerStringProperty(sectionName, COOKIE_DOMAIN_NAME,
				DEFAULT_COOKIE_DOMAIN, extensionId, false, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						cookieDomain = configuration.getStringProperty(null, propertyName);
						if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
							Object[] inserts = {cookieDomain};
							LOGGER.log(SAPILevel.DEBUG, "4096",inserts); //$NON-NLS-1$
						}
						return true;
					}
				}, null, null);
		
		// Same pattern as auto-start: the boolean is read back from the service and copied into
		// cookieSecure.
		configurationService.registerBooleanProperty(sectionName, COOKIE_SECURE_NAME,
				DEFAULT_COOKIE_SECURE, extensionId, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						cookieSecure = configuration.getBooleanProperty(null, propertyName);
						if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
							Object[] inserts = {cookieSecure};
							LOGGER.log(SAPILevel.DEBUG, "4097",inserts); //$NON-NLS-1$
						}
						return true;
					}
				}, configurationService.getConfigurationDisplayBooleanHandler(), null);
		
		// Same pattern as auto-start: the boolean is read back from the service and copied into
		// cookieHttpOnly.
		configurationService.registerBooleanProperty(sectionName, COOKIE_HTTPONLY_NAME,
				DEFAULT_COOKIE_HTTPONLY, extensionId, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						cookieHttpOnly = configuration.getBooleanProperty(null, propertyName);
						if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
							Object[] inserts = {cookieHttpOnly};
							LOGGER.log(SAPILevel.DEBUG, "4098",inserts); //$NON-NLS-1$
						}
						return true;
					}
				}, configurationService.getConfigurationDisplayBooleanHandler(), null);
		
		// Stores the raw limiter text with no validation. getCacheControlType interprets it on
		// each call, so an unrecognised string is kept here and reads as None there.
		configurationService.registerStringProperty(sectionName, CACHE_CONTROL_NAME,
				DEFAULT_CACHE_CONTROL, extensionId, false, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						cacheControl = configuration.getStringProperty(null, propertyName);
						if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
							Object[] inserts = {cacheControl};
							LOGGER.log(SAPILevel.DEBUG, "4112",inserts); //$NON-NLS-1$
						}
						return true;
					}
				}, null, null);
		
		configurationService.registerIntegerProperty(sectionName, CACHE_EXPIRE_NAME,
				DEFAULT_CACHE_EXPIRE, extensionId, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {

					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {

						// A null value leaves cacheExpireTime unchanged, and the update still
						// succeeds.
						Integer lifeTime = configuration.getIntegerProperty(null, propertyName);
						if (lifeTime != null) {
							cacheExpireTime = lifeTime;
							if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
								Object[] inserts = {cacheExpireTime};
								LOGGER.log(SAPILevel.DEBUG, "4113",inserts); //$NON-NLS-1$
							}
						}
						return true;
					}
				}, null, null);
		
		// The garbage-collection properties use the same null-tolerant integer pattern as the
		// cookie lifetime.
		configurationService.registerIntegerProperty(sectionName, GC_MAX_LIFETIME_NAME,
				DEFAULT_GC_MAX_LIFETIME, extensionId, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						
						Integer lifeTime = configuration.getIntegerProperty(null, propertyName);
						if(lifeTime != null){
							sessionMaxLifeTime = lifeTime;
							if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
								// All three garbage-collection handlers log under one message id.
								// They pass the property name as the first insert to tell the
								// entries apart.
								Object[] inserts = {GC_MAX_LIFETIME_NAME, sessionMaxLifeTime};
								LOGGER.log(SAPILevel.DEBUG, "2007",inserts); //$NON-NLS-1$
							}
						}
						return true;
					}
				}, null, null);
		
		// A null value leaves gcDivisor unchanged. No range is enforced, so zero or a negative
		// value is copied as read.
		configurationService.registerIntegerProperty(sectionName, GC_DIVISOR_NAME,
				DEFAULT_GC_DIVISOR, extensionId, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						
						Integer divisor = configuration.getIntegerProperty(null, propertyName);
						if(divisor != null){
							gcDivisor = divisor;
							if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
								Object[] inserts = {GC_DIVISOR_NAME, gcDivisor};
								LOGGER.log(SAPILevel.DEBUG, "2007",inserts); //$NON-NLS-1$
							}
						}
						return true;
					}
				}, null, null);
		
		// A null value leaves gcProbability unchanged. Any integer the service returns is copied
		// without a range check.
		configurationService.registerIntegerProperty(sectionName, GC_PROBABILITY_NAME,
				DEFAULT_GC_PROBABILITY, extensionId, ConfigurationAccess.ALL, 
				new ConfigurationUpdateHandler() {
					
					@Override
					public boolean onUpdate(ConfigurationService configuration, String propertyName,
							String propertyValue, Object userData, ConfigurationStage stage) {
						
						Integer probability = configuration.getIntegerProperty(null, propertyName);
						if(probability != null){
							gcProbability = probability;
							if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
								Object[] inserts = {GC_PROBABILITY_NAME, gcProbability};
								LOGGER.log(SAPILevel.DEBUG, "2007",inserts); //$NON-NLS-1$
							}
						}
						return true;
					}
				}, null, null);
	}

	@Override
	public String getSavePath() {
		// Returns the last value accepted by the handler, which is the registered default until an
		// update succeeds.
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return savePath;
	}

	@Override
	public SessionConfiguration setSavePath(String savePath) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property. savePath changes only if the handler accepts the path, so
		// getSavePath can still return the old path right after this call.
		configuration.setStringProperty(null, SESSION_SAVE_PATH_NAME, savePath, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public String getSessionName() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return sessionName;
	}

	@Override
	public SessionConfiguration setSessionName(String sessionName) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Copies the name while dropping every '\0'. For example, "PHP\0SESS" becomes "PHPSESS",
		// and a name made only of null characters becomes the empty string.
		StringBuffer sessionBuffer = new StringBuffer();
		// There cannot be any null character in session name.
		for (int index = 0; index < sessionName.length(); index++) {
			char currentItem = sessionName.charAt(index);
			if (currentItem != '\0') {
				sessionBuffer.append(currentItem);
			}
		}
		// The cleaned name goes through the configuration service; the sessionName field changes
		// only when the handler runs.
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		configuration.setStringProperty(null, COOKIE_SESSION_NAME, sessionBuffer.toString(),
				ConfigurationAccess.USER);
		return this;
	}

	@Override
	public boolean getAutoStart() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return autoStart;
	}

	@Override
	public SessionConfiguration setAutoStart(boolean autoStart) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property; the autoStart field is updated by the handler.
		configuration.setBooleanProperty(null, COOKIE_AUTO_START_NAME, autoStart, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public int getCookieLifeTime() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return cookieLifeTime;
	}

	@Override
	public SessionConfiguration setCookieLifeTime(int lifeTime) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property. Because getIntegerProperty in the handler can yield null,
		// cookieLifeTime only changes when the handler reads a non-null value.
		configuration.setIntegerProperty(null, COOKIE_LIFETIME_NAME, lifeTime, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public String getCookiePath() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return cookiePath;
	}

	@Override
	public SessionConfiguration setCookiePath(String path) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property; the cookiePath field is updated by its handler.
		configuration.setStringProperty(null, COOKIE_PATH_NAME, path, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public String getCookieDomain() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return cookieDomain;
	}

	@Override
	public SessionConfiguration setCookieDomain(String domain) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property; the cookieDomain field is updated by its handler.
		configuration.setStringProperty(null, COOKIE_DOMAIN_NAME, domain, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public boolean getCookieSecure() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return cookieSecure;
	}

	@Override
	public SessionConfiguration setCookieSecure(boolean secure) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property; the cookieSecure field is updated by its handler.
		configuration.setBooleanProperty(null, COOKIE_SECURE_NAME, secure, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public boolean getCookieHttpOnly() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return cookieHttpOnly;
	}

	@Override
	public SessionConfiguration setCookieHttpOnly(boolean httpOnly) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property; the cookieHttpOnly field is updated by its handler.
		configuration.setBooleanProperty(null, COOKIE_HTTPONLY_NAME, httpOnly, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public String getCacheControl() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Returns the raw limiter text exactly as stored, without case folding.
		return cacheControl;
	}
	
	@Override
	public CacheControlType getCacheControlType() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		if (cacheControl.equalsIgnoreCase("public")) { //$NON-NLS-1$
			return CacheControlType.Public;
		}
		else if (cacheControl.equalsIgnoreCase("private")) { //$NON-NLS-1$
			return CacheControlType.Private;
		}
		else if (cacheControl.equalsIgnoreCase("private_no_expire")) { //$NON-NLS-1$
			return CacheControlType.PrivateNoExpire;
		}
		else if (cacheControl.equalsIgnoreCase("nocache")) { //$NON-NLS-1$
			return CacheControlType.NoCache;
		}
		else {
			// The fallback for any text outside the four recognised strings.
			return CacheControlType.None;
		}
	}

	@Override
	public SessionConfiguration setCacheControl(String cacheControl) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Any string is accepted and stored. Interpretation is deferred to getCacheControlType.
		configuration.setStringProperty(null, CACHE_CONTROL_NAME, cacheControl, ConfigurationAccess.USER);
		return this;
	}
	
	@Override
	public SessionConfiguration setCacheControlType(CacheControlType cacheControlType) {
		// Stores the enum constant's toString text through setCacheControl, which also does the
		// thread assertion. getCacheControlType maps that text back only if it matches one of its
		// four strings ignoring case; otherwise it reads as None.
		return setCacheControl(cacheControlType.toString());
	}

	@Override
	public int getCacheExpireTime() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Returns the handler-maintained copy, which is the registered default until an update
		// succeeds.
		return cacheExpireTime;
	}

	@Override
	public SessionConfiguration setCacheExpireTime(int cacheExpireTime) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property. No range is checked here, so the service and the handler
		// decide what reaches cacheExpireTime.
		configuration.setIntegerProperty(null, CACHE_EXPIRE_NAME, cacheExpireTime, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public int getSessionMaxLifeTime() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Returns the handler-maintained copy of session.gc_maxlifetime.
		return sessionMaxLifeTime;
	}

	@Override
	public SessionConfiguration setSessionMaxLifeTime(int sessionMaxLifeTime) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property; sessionMaxLifeTime is updated by the handler.
		configuration.setIntegerProperty(null, GC_MAX_LIFETIME_NAME, sessionMaxLifeTime, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public int getGCDivisor() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Returns the handler-maintained copy of session.gc_divisor.
		return gcDivisor;
	}

	@Override
	public SessionConfiguration setGCDivisor(int gcDivisor) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// No validation here. Zero or a negative divisor goes to the configuration service
		// unchanged, and whatever the service accepts reaches gcDivisor through its handler.
		configuration.setIntegerProperty(null, GC_DIVISOR_NAME, gcDivisor, ConfigurationAccess.USER);
		return this;
	}

	@Override
	public int getGCProbability() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Returns the handler-maintained copy of session.gc_probability.
		return gcProbability;
	}

	@Override
	public SessionConfiguration setGCProbability(int gcProbability) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		ConfigurationService configuration = runtimeServices.getConfigurationService();
		// Only writes the property. No range is checked here; gcProbability is updated by the
		// handler.
		configuration.setIntegerProperty(null, GC_PROBABILITY_NAME, gcProbability, ConfigurationAccess.USER);
		return this;
	}
}
