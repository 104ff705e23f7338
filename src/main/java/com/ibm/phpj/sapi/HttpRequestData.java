package com.ibm.phpj.sapi;

import java.util.List;

/**
 * The data of the current HTTP request: the GET, POST and cookie name/value pairs (fetched from
 * the SAPICallbacks) and the uploaded files.
 */
public interface HttpRequestData {

	/**
	 * Called once for each uploaded file.
	 */
	void setUploadedFile(UploadedFile uploadedFile);

	List<UploadedFile> getUploadedFiles();

	List<String[]> getHttpGetData();

	List<String[]> getHttpPostData();

	List<String[]> getHttpCookieData();
}
