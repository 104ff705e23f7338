/*
 * Registers the PDO_JDBC_DERBY extension, and on initialization loads each listed Derby JDBC
 * driver class by name so its static initializer can register it with DriverManager.
 */
package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;

@XAPIExtension( value = "PDO_JDBC_DERBY" )
public class PdoJdbcDerbyLibrary extends ExtensionBaseImpl {

  private static final String[] DRIVERS = new String[] {
    "org.apache.derby.jdbc.EmbeddedDriver",
    "org.apache.derby.jdbc.ClientDriver"
  };

  @Override
  public void initExtension(RuntimeServices runtimeServices) {
    super.initExtension(runtimeServices);

    // Each driver is tried on its own, so the embedded driver can load without the client driver,
    // or the reverse.
    for (String driver : DRIVERS) {
      try {
        Class.forName(driver);
      } catch (ClassNotFoundException e) {
        // Ignore
      }
    }
  }
}
