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

  /**
   * @return the case constant this converter stands for: PDO.CASE_NATURAL,
   * PDO.CASE_UPPER or PDO.CASE_LOWER
   */
  public int getType();
}
