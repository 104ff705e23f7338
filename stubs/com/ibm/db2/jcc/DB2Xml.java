/*
 * Stand-in for com.ibm.db2.jcc.DB2Xml of the DB2 JDBC driver, written for this project: the value of
 * an XML column. The ibm_db2 library finds it by name and reads it by reflection.
 */
package com.ibm.db2.jcc;

import java.io.InputStream;
import java.sql.SQLException;

public interface DB2Xml {

	/**
	 * The XML document as bytes in the given encoding, with a declaration naming that encoding.
	 */
	InputStream getDB2XmlBinaryStream(String encoding) throws SQLException;
}
