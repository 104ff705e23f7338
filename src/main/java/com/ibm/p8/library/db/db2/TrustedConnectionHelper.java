/*
 * Builds DB2 trusted pooled connections from a map with the keys DATABASE, HOSTNAME, PORT, UID and
 * PWD, and derives connections from them. getTrustedPooledConnection returns an Object array whose
 * element 0 is read as the DB2PooledConnection and element 1 as a byte-array cookie. The
 * getDB2Connection overloads and closeTrustedPooledConnection cast those positions, so they expect
 * an array in that shape.
 */
package com.ibm.p8.library.db.db2;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.DB2ConnectionPoolDataSource;
import com.ibm.db2.jcc.DB2PooledConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

public class TrustedConnectionHelper {
	
	private static DB2ConnectionPoolDataSource getPoolDataSource( Map<String,String> connectionParams ){
		
		DB2ConnectionPoolDataSource dataSource = new DB2ConnectionPoolDataSource();
		dataSource.setDatabaseName(connectionParams.get("DATABASE"));
		dataSource.setServerName(connectionParams.get("HOSTNAME"));
		// Type 4 selects the JCC pure-Java network driver.
		dataSource.setDriverType(4);
		String port = connectionParams.get("PORT");
		// Integer.valueOf throws NumberFormatException when PORT is absent or not numeric.
		dataSource.setPortNumber( Integer.valueOf(port) );

		return dataSource;
	}
	
	public static Object[] getTrustedPooledConnection( Map<String,String> connectionParams ) throws Exception{
		DB2ConnectionPoolDataSource dataSource = getPoolDataSource( connectionParams );
		Properties properties = new Properties();
		
		String user = connectionParams.get("UID");
		String password = connectionParams.get("PWD");
		
		return dataSource.getDB2TrustedPooledConnection( user, password, properties );
	}

	
    /**
     * Switches the trusted connection to newUser by using the cookie. The registry name is fixed,
     * and the security token and original user are always null.
     */
    public static Connection getDB2Connection( Object[] trustedPooledConnection, 
    										   String newUser,
    										   String newPassword,
    										   Properties properties ) throws SQLException{

    	DB2PooledConnection pooledCon = (DB2PooledConnection)trustedPooledConnection[0];
    	byte[] cookie = (byte[])trustedPooledConnection[1];

    	String userRegistry = "registry";
    	byte[] userSecTkn = null;
    	String originalUser = null;

    	return pooledCon.getDB2Connection( cookie, 
    									   newUser, 
    									   newPassword, 
    									   userRegistry,    
    									   userSecTkn,      
    									   originalUser,    
    									   properties );
    }
    
    /**
     * Gets a connection with the given properties and does not switch the user.
     */
    public static Connection getDB2Connection( Object[] trustedPooledConnection, 
    										   Properties properties ) throws SQLException{
    	DB2PooledConnection pooledCon = (DB2PooledConnection)trustedPooledConnection[0];
 
    	return pooledCon.getDB2Connection( properties );
    }
    
    /**
     * Returns null for any connection that is not a DB2Connection.
     */
    public static String getDB2ConnectionUser( Connection conn) throws SQLException{
    	
    	if( conn instanceof DB2Connection ){
    		return ( (DB2Connection)conn ).getDB2ClientUser();
    	}
    	
    	return null;
    }
    
    public static void closeTrustedPooledConnection( Object[] trustedPooledConnection) throws SQLException{
       	DB2PooledConnection pooledCon = (DB2PooledConnection)trustedPooledConnection[0];
       	pooledCon.close();
    }
    
    
}
