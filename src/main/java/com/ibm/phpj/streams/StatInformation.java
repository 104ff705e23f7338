/*
 * A plain holder for one file's status, with fourteen long fields for the numeric stat values and
 * seven booleans for the kind of file. Each field has a getter and a setter, and no setter checks
 * its value or changes any other field. Nothing keeps the booleans in line with filetype or
 * accessModeFlags, and more than one boolean can be true at once. Whoever fills an instance
 * decides which values are consistent.
 */
package com.ibm.phpj.streams;

/**
 * The status of a file, as stat() gives it. Values not set stay 0 or false.
 */
public class StatInformation {

	private long device;
	private long node;
	private long accessModeFlags;
	private long numberLinks;
	private long ownerUser;
	private long ownerGroup;
	private long specialDevice;
	/**
	 * A long, so sizes beyond the int limit of about 2.1 billion bytes still fit.
	 */
	private long size;
	private long lastAccessedTime;
	private long lastModifiedTime;
	private long lastChangedTime;
	private long blocksSize;
	private long blocksAllocated;
	/**
	 * Stored apart from accessModeFlags; this class never derives it from the mode bits.
	 */
	private long filetype;
	/**
	 * Each of these flags is set on its own, and setting one leaves the others as they are.
	 */
	private boolean isFile;
	private boolean isDirectory;
	private boolean isLink;
	private boolean isChrDev;
	private boolean isBlkDev;
	private boolean isSocket;
	private boolean isFifo;

	/**
	 * The device of the file (st_dev).
	 */
	public long getDevice() {
		return this.device;
	}

	public void setDevice(long device) {
		this.device = device;
	}

	/**
	 * The inode number (st_ino).
	 */
	public long getNode() {
		return this.node;
	}

	public void setNode(long node) {
		this.node = node;
	}

	/**
	 * The file type and permission bits (st_mode).
	 */
	public long getAccessModeFlags() {
		return this.accessModeFlags;
	}

	/**
	 * Named setAccessMode, yet it stores the value getAccessModeFlags returns.
	 */
	public void setAccessMode(long accessModeFlags) {
		this.accessModeFlags = accessModeFlags;
	}

	public long getNumberLinks() {
		return this.numberLinks;
	}

	public void setNumberLinks(long numberLinks) {
		this.numberLinks = numberLinks;
	}

	public long getOwnerUser() {
		return this.ownerUser;
	}

	public void setOwnerUser(long ownerUser) {
		this.ownerUser = ownerUser;
	}

	public long getOwnerGroup() {
		return this.ownerGroup;
	}

	public void setOwnerGroup(long ownerGroup) {
		this.ownerGroup = ownerGroup;
	}

	/**
	 * The device a special file stands for (st_rdev).
	 */
	public long getSpecialDevice() {
		return this.specialDevice;
	}

	public void setSpecialDevice(long specialDevice) {
		this.specialDevice = specialDevice;
	}

	public long getSize() {
		return this.size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Seconds since the epoch, as are the other times.
	 */
	public long getLastAccessedTime() {
		return this.lastAccessedTime;
	}

	/**
	 * Named setLastAccessTime, yet it stores the value getLastAccessedTime returns.
	 */
	public void setLastAccessTime(long lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}

	public long getLastModifiedTime() {
		return this.lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public long getLastChangedTime() {
		return this.lastChangedTime;
	}

	public void setLastChangedTime(long lastChangedTime) {
		this.lastChangedTime = lastChangedTime;
	}

	public long getBlocksSize() {
		return this.blocksSize;
	}

	public void setBlocksSize(long blocksSize) {
		this.blocksSize = blocksSize;
	}

	public long getBlocksAllocated() {
		return this.blocksAllocated;
	}

	public void setBlocksAllocated(long blocksAllocated) {
		this.blocksAllocated = blocksAllocated;
	}

	/**
	 * The native file type code.
	 */
	public long getFiletype() {
		return this.filetype;
	}

	public void setFiletype(long filetype) {
		this.filetype = filetype;
	}

	public boolean getIsFile() {
		return this.isFile;
	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	public boolean getIsDirectory() {
		return this.isDirectory;
	}

	public void setIsDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public boolean getIsLink() {
		return this.isLink;
	}

	public void setIsLink(boolean isLink) {
		this.isLink = isLink;
	}

	public boolean getIsChrDev() {
		return this.isChrDev;
	}

	public void setIsChrDev(boolean isChrDev) {
		this.isChrDev = isChrDev;
	}

	public boolean getIsBlkDev() {
		return this.isBlkDev;
	}

	public void setIsBlkDev(boolean isBlkDev) {
		this.isBlkDev = isBlkDev;
	}

	public boolean getIsSocket() {
		return this.isSocket;
	}

	public void setIsSocket(boolean isSocket) {
		this.isSocket = isSocket;
	}

	public boolean getIsFifo() {
		return this.isFifo;
	}

	public void setIsFifo(boolean isFifo) {
		this.isFifo = isFifo;
	}
}
