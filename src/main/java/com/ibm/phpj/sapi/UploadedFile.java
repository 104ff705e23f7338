package com.ibm.phpj.sapi;

/**
 * A file uploaded with the request, as the SAPI gives it to RuntimeManager.setUploadedFile; the
 * runtime builds $_FILES from these.
 */
public interface UploadedFile {

	/**
	 * @return the name of the form element, e.g. "userfile" or "files[a]".
	 */
	String getFormElementName();

	/**
	 * @return the file name on the client.
	 */
	String getOriginalName();

	/**
	 * @return the MIME type the client sent, or null.
	 */
	String getContentType();

	/**
	 * @return where the SAPI stored the uploaded data.
	 */
	String getTempPathname();
}
