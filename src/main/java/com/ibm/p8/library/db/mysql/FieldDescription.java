package com.ibm.p8.library.db.mysql;

/**
 * Small Class for holding Primary key value and Data Type
 */
public class FieldDescription {
	/**
	 * Positions 0, 1 and 2 follow the same order as the constructor arguments: key, type, extra.
	 */
	public final static int KEYCOL = 0;
	public final static int TYPECOL = 1;
	public final static int EXTRACOL = 2;

	// Fields
	private String key;
	private String type;
	private String extra;

	// Construtor
	public FieldDescription(String inkey, String intype, String inextra) {

		// Nothing is checked here, so null or empty strings are stored as given and the getters
		// return them unchanged.
		key = inkey;
		type = intype;
		extra = inextra;
	}

	/**
	 * getKey
	 *
	 * @return
	 */
	public String getKey() {
		return key;
	}

	/**
	 * getType
	 *
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * getExtra
	 *
	 * @return
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * setKey
	 *
	 * @param inkey
	 */
	public void setKey(String inkey) {
		key = inkey;
	}

	/**
	 * setType
	 *
	 * @param intype
	 */
	public void setType(String intype) {
		type = intype;
	}

	/**
	 * setExtra
	 *
	 * @param inextra
	 */
	public void setExtra(String inextra) {
		extra = inextra;
	}
}
