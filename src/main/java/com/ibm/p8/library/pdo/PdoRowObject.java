package com.ibm.p8.library.pdo;

/**
 * A PDO row, holding the result set it belongs to.
 * 
 */
public class PdoRowObject {

	/**
	 * A row keeps no column values of its own, only the result set it came from.
	 */
	private PdoResultSet pdoResultSet;

	/**
	 * Constructs a new PDORowObject object.
	 * 
	 * @param inPdoResultSet
	 *            The result set of the row
	 */
	public PdoRowObject(PdoResultSet inPdoResultSet) {
		this.pdoResultSet = inPdoResultSet;
	}

	PdoResultSet getResultSet() {
		return pdoResultSet;
	}
}
