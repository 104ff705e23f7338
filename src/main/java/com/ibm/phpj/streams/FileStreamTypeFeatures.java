/*
 * Seven flags, one for each URL operation besides open and copy: stat, access check, unlink,
 * rename, make directory, remove directory and open directory. For example, new
 * FileStreamTypeFeatures().setStatUrl(true).setUnlink(true) turns on two flags and leaves the
 * other five at their default of false.
 */
package com.ibm.phpj.streams;

/**
 * The URL operations a file stream type serves besides open. Every operation starts off, and the
 * stream service refuses one that is off. Setters return this, so calls can be chained.
 */
public class FileStreamTypeFeatures {

	/**
	 * All seven fields rely on Java's default of false, and only their setters change them.
	 */
	private boolean statUrl;
	private boolean accessCheck;
	private boolean unlink;
	private boolean rename;
	private boolean createDirectory;
	private boolean removeDirectory;
	private boolean openDirectory;

	public boolean getStatUrl() {
		return this.statUrl;
	}

	public FileStreamTypeFeatures setStatUrl(boolean statUrl) {
		this.statUrl = statUrl;
		return this;
	}

	public boolean getAccessCheck() {
		return this.accessCheck;
	}

	public FileStreamTypeFeatures setAccessCheck(boolean accessCheck) {
		this.accessCheck = accessCheck;
		return this;
	}

	public boolean getUnlink() {
		return this.unlink;
	}

	public FileStreamTypeFeatures setUnlink(boolean unlink) {
		this.unlink = unlink;
		return this;
	}

	public boolean getRename() {
		return this.rename;
	}

	public FileStreamTypeFeatures setRename(boolean rename) {
		this.rename = rename;
		return this;
	}

	public boolean getCreateDirectory() {
		return this.createDirectory;
	}

	public FileStreamTypeFeatures setCreateDirectory(boolean createDirectory) {
		this.createDirectory = createDirectory;
		return this;
	}

	public boolean getRemoveDirectory() {
		return this.removeDirectory;
	}

	public FileStreamTypeFeatures setRemoveDirectory(boolean removeDirectory) {
		this.removeDirectory = removeDirectory;
		return this;
	}

	public boolean getOpenDirectory() {
		return this.openDirectory;
	}

	/**
	 * Governs FileStreamType.openDirectory; the other operations are listed in this class under
	 * their own names.
	 */
	public FileStreamTypeFeatures setOpenDirectory(boolean openDirectory) {
		this.openDirectory = openDirectory;
		return this;
	}
}
