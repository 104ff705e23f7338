package com.ibm.p8.library.pdo;

/**
 * Maps a column name returned by JDBC to the name given back to scripts.
 */
public interface NameConverter {

  /**
   * Creates a name according to how we should return names from the PDO
   * and DB2 driver via JDBC.
   * @param jdbcName The name from JDBC
   * @return The name
   */
  public String convert(String jdbcName);
}
