/*
 * Registers an extension that, after base initialization, loads each listed JDBC driver class by
 * name so its static initializer runs.
 */
package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;

@XAPIExtension("PDO_JDBC_MYSQL")
public class PdoJdbcMysqlLibrary extends ExtensionBaseImpl {
	
	private static final String[] DRIVERS = { "com.mysql.jdbc.Driver" };
	
	@Override
	public void initExtension(RuntimeServices rs) {
		super.initExtension(rs);
		
		//load the drivers
		for (String driverName : DRIVERS) {
			try {
				// A missing driver class is ignored, so initialization still completes without it.
				Class.forName(driverName);
			} catch (ClassNotFoundException e) {
				//do nothing
			}
		}
		
	}
}
