/*
 * Registers the PDO_JDBC_DB2 extension, and on initialization loads each listed JDBC driver class
 * by name so its static initializer can register it with DriverManager.
 */
package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;

@XAPIExtension( value = "PDO_JDBC_DB2" )
public class PdoJdbcDb2Library extends ExtensionBaseImpl {

  private static final String[] DRIVERS = new String[] {
    "com.ibm.db2.jcc.DB2Driver"
  };

  @Override
  public void initExtension(RuntimeServices runtimeServices) {
    super.initExtension(runtimeServices);

    for (String driver : DRIVERS) {
      // A driver missing from the classpath is skipped silently, so extension initialization still
      // succeeds.
      try {
        Class.forName(driver);
      } catch (ClassNotFoundException e) {
        // Ignore
      }
    }
  }
}
