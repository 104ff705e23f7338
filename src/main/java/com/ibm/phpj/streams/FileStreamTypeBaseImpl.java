/*
 * Holds what a file stream type reports about itself: its scheme name, which also serves as its
 * label, and two feature objects created empty. A new instance therefore claims no stream feature
 * and no URL operation until its setters, or the chained setters of the feature objects it
 * returns, turn some on.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

/**
 * Base file stream type holding the scheme name and the two feature sets. Every operation throws
 * NotImplemented here; a subclass overrides open and the operations its FileStreamTypeFeatures
 * declare, which are the only ones the stream service forwards (copy excepted).
 */
public class FileStreamTypeBaseImpl implements FileStreamType {

	/**
	 * Has no initializer, so it stays null until setSchemeName is called; getLabel then returns
	 * null too.
	 */
	private String schemeName;
	/**
	 * getStreamFeatures returns this same object, so flags set on the returned object change this
	 * type's features directly.
	 */
	private StreamFeatures streamFeatures = new StreamFeatures();
	/**
	 * Like streamFeatures, it is created per instance with every flag false and handed out by
	 * reference.
	 */
	private FileStreamTypeFeatures fileStreamTypeFeatures = new FileStreamTypeFeatures();

	/**
	 * The label is the scheme name unless a subclass names itself otherwise.
	 */
	public String getLabel() {
		// Goes through getSchemeName rather than the field, so a subclass that overrides
		// getSchemeName changes the label as well.
		return this.getSchemeName();
	}

	public String getSchemeName() {
		return this.schemeName;
	}

	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	public StreamFeatures getStreamFeatures() {
		return this.streamFeatures;
	}

	/**
	 * Replaces the object outright, with no null check; after setStreamFeatures(null) the getter
	 * returns null.
	 */
	public void setStreamFeatures(StreamFeatures streamFeatures) {
		this.streamFeatures = streamFeatures;
	}

	public FileStreamTypeFeatures getFileStreamTypeFeatures() {
		return this.fileStreamTypeFeatures;
	}

	/**
	 * Replaces the whole feature set, so flags set earlier on the old object no longer count.
	 */
	public void setFileStreamTypeFeatures(FileStreamTypeFeatures fileStreamTypeFeatures) {
		this.fileStreamTypeFeatures = fileStreamTypeFeatures;
	}

	public Resource open(ConfigurationOptions configurationOptions, StreamContext context, String url, String mode) {
		// There is no default way to open a URL, so a subclass that leaves this in place cannot
		// open anything.
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public Resource openDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url, String mode) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public StatInformation statUrl(ConfigurationOptions configurationOptions, StreamContext context, String url, boolean linkStatus) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public boolean checkAccess(ConfigurationOptions configurationOptions, StreamContext context, String url, CheckAccessType accessType) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public boolean unlink(ConfigurationOptions configurationOptions, StreamContext context, String url) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public boolean createDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url, boolean recursive, int mode) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public boolean removeDirectory(ConfigurationOptions configurationOptions, StreamContext context, String url) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	public boolean rename(ConfigurationOptions configurationOptions, StreamContext context, String from, String to) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	/**
	 * No feature flag covers copy, so this throw is the only signal that a subclass has not
	 * provided it.
	 */
	public boolean copy(ConfigurationOptions configurationOptions, StreamContext context, String from, String to) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
}
