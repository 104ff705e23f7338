package com.ibm.phpj.streams;

/**
 * The options of one stream operation (the open flags of PHP's stream layer). Setters return
 * this, so calls can be chained.
 */
public class ConfigurationOptions {

	/**
	 * Errors are reported unless a caller turns it off, as the quiet stat flag does.
	 */
	private boolean reportErrors = true;
	private boolean usePath = false;
	/**
	 * URL wrappers may be used unless a caller turns it off.
	 */
	private boolean useUrl = true;
	private boolean enforceSafeMode = false;
	private boolean mustSeek = false;
	private boolean disableOpenBaseDirectory = false;
	private boolean persistent = false;

	public boolean getReportErrors() {
		return this.reportErrors;
	}

	public ConfigurationOptions setReportErrors(boolean reportErrors) {
		this.reportErrors = reportErrors;
		return this;
	}

	/**
	 * Whether the include path is searched for the file.
	 */
	public boolean getUsePath() {
		return this.usePath;
	}

	public ConfigurationOptions setUsePath(boolean usePath) {
		this.usePath = usePath;
		return this;
	}

	public boolean getUseUrl() {
		return this.useUrl;
	}

	public ConfigurationOptions setUseUrl(boolean useUrl) {
		this.useUrl = useUrl;
		return this;
	}

	public boolean getEnforceSafeMode() {
		return this.enforceSafeMode;
	}

	public ConfigurationOptions setEnforceSafeMode(boolean enforceSafeMode) {
		this.enforceSafeMode = enforceSafeMode;
		return this;
	}

	/**
	 * Whether the caller needs a seekable stream; the stream service then gives a seekable copy
	 * of a stream that cannot seek.
	 */
	public boolean getMustSeek() {
		return this.mustSeek;
	}

	public ConfigurationOptions setMustSeek(boolean mustSeek) {
		this.mustSeek = mustSeek;
		return this;
	}

	/**
	 * Whether the open_basedir check is skipped.
	 */
	public boolean getDisableOpenBaseDirectory() {
		return this.disableOpenBaseDirectory;
	}

	public ConfigurationOptions setDisableOpenBaseDirectory(boolean disableOpenBaseDirectory) {
		this.disableOpenBaseDirectory = disableOpenBaseDirectory;
		return this;
	}

	public boolean getPersistent() {
		return this.persistent;
	}

	public ConfigurationOptions setPersistent(boolean persistent) {
		this.persistent = persistent;
		return this;
	}
}
