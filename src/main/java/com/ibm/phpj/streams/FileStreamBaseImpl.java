package com.ibm.phpj.streams;

/**
 * Base file stream: StreamBaseImpl plus the actual file name. Data operations are left to the
 * subclass, as in StreamBaseImpl.
 */
public class FileStreamBaseImpl extends StreamBaseImpl implements FileStream {

	private String actualFileName;

	public String getActualFileName() {
		return this.actualFileName;
	}

	public void setActualFileName(String actualFileName) {
		this.actualFileName = actualFileName;
	}
}
