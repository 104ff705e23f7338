package com.ibm.p8.library.db;
import com.ibm.p8.library.db.db2.ConnectionHolderWrapper;
import com.ibm.p8.library.db.db2.DB2Constants;
import com.ibm.p8.library.db.db2.ResourceWrapper;
import com.ibm.p8.library.db.db2.StatementHolderWrapper;
import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIVersion;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

@XAPIExtension("ibm_db2")
@XAPIVersion("1.8.2")
public final class DB2Library extends JdbcLibrarySupport
  implements DB2Constants
{
  private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

  private static final String CLASS_NAME = DB2Library.class.getCanonicalName();

  private static final ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.p8.library.db.db2.ErrorMessages");
  private Exception last_error = null;

  /**
   * Applies autocommit and the shared options to a connection and records the map on the holder.
   * SQL errors from autocommit are reported, not thrown.
   */
  private void setConnectionOptions(ConnectionHolderWrapper ch, String methodName, Map<Object, Object> optionsMap)
  {
    // A null or empty map changes nothing and stores nothing.
    if ((optionsMap == null) || ((optionsMap != null) && (optionsMap.size() == 0))) {
      if (LOGGER.isLoggable(SAPILevel.FINER)) {
        LOGGER.log(Level.FINER,"No options found in function {0}", methodName);
      }
      return;
    }

    Object autocommit = optionsMap.get("autocommit");

    if (autocommit != null) {
      try {
        // autocommit must be an Integer. Values other than 0 and 1 leave the connection's setting
        // unchanged, yet the "set option" line is still logged.
        if (((Integer)autocommit).intValue() == 1) {
          ch.getConnection().setAutoCommit(true);
        } else if (((Integer)autocommit).intValue() == 0) {
          ch.getConnection().setAutoCommit(false);
        } else if (LOGGER.isLoggable(SAPILevel.FINER)) {
          LOGGER.log(Level.FINER,"Invalid value for option ''{0}'' in function {1}", new Object[] { "autocommit", methodName });
        }

        if (LOGGER.isLoggable(SAPILevel.FINER)) {
          LOGGER.log(Level.FINER,"set option {0} to {1} in function {2}", new Object[] { "autocommit", autocommit, methodName });
        }
      } catch (SQLException e) {
        sqlException(methodName, e);
      }
    }

    // The trusted_user and trusted_password warnings are raised only when trusted context is not
    // enabled on the holder. The options are still passed on and stored below.
    if (!ch.isTrustedContextEnabled()) {
      Object trusted_user = optionsMap.get("trusted_user");
      Object trusted_password = optionsMap.get("trusted_password");
      if (trusted_user != null) {
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, 
          "DB2.AttributeSettingRestrict", 
          new Object[] { methodName, 
          "TRUSTED USER", 
          "when TRUSTED CONTEXT is enabled" });
      }

      if (trusted_password != null) {
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, 
          "DB2.AttributeSettingRestrict", 
          new Object[] { methodName, 
          "TRUSTED PASSWORD", 
          "when TRUSTED CONTEXT is enabled" });
      }
    }
    setSharedOptions(ch, methodName, optionsMap);
    // The whole map is stored, including values that were rejected with a warning above.
    ch.storeOptions(optionsMap);
  }

  /**
   * Applies cursor, rowcount and deferred_prepare, then the shared options. Only an invalid
   * statement under deferred_prepare 2 or a prepare failure propagates as SQLException.
   */
  private void setStmtOptions(StatementHolderWrapper sh, String methodName, Map<Object, Object> optionsMap)
    throws SQLException
  {
    if ((optionsMap == null) || ((optionsMap != null) && (optionsMap.size() == 0))) {
      if (LOGGER.isLoggable(SAPILevel.FINER)) {
        LOGGER.log(Level.FINER,"No options found in function {0}", methodName);
      }
      return;
    }

    Object cursorOptionValue = optionsMap.get("cursor");
    if (cursorOptionValue != null) {
      // 1003 and 1004 are the values of ResultSet.TYPE_FORWARD_ONLY and TYPE_SCROLL_INSENSITIVE.
      // The value must be an Integer, or the cast throws ClassCastException.
      switch (((Integer)cursorOptionValue).intValue()) {
      case 1003:
        sh.setResultSetType(1003);
        break;
      case 1004:
        sh.setResultSetType(1004);
        break;
      default:
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.SqlException", new Object[] { 
          methodName, 
          "CURSOR statement attribute value must be one of DB2_SCROLLABLE or DB2_FORWARD_ONLY" });
      }
    }

    Object rowCountOption = optionsMap.get("rowcount");
    if (rowCountOption != null) {
      // Only 0 and 1 are accepted, and any other value raises a warning.
      switch (((Integer)rowCountOption).intValue()) {
      case 0:
        sh.setRowcountPreFetch(0);
        break;
      case 1:
        sh.setRowcountPreFetch(1);
        break;
      default:
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.SqlException", new Object[] { 
          methodName, 
          "ROWCOUNT statement attribute value must be one of DB2_ROWCOUNT_PREFETCH_ON or DB2_ROWCOUNT_PREFETCH_OFF" });
      }
    }

    Object deferredPrepare = optionsMap.get("deferred_prepare");
    if (null != deferredPrepare){
      // 1 leaves preparation for later. 2 prepares now, as a call when the text invokes a stored
      // procedure and as a plain statement otherwise.
      switch (((Integer)deferredPrepare).intValue()) {
        case 1:
          break;
        case 2:
          String statement = sh.getQuery();
          if (isValidSQLStatement(statement)) {
            if (isCallingStoredProcedure(statement)){
              sh.prepareCall();
            }
            else {
              sh.preparedStmt();
            }
          }
          else{
            // Throwing here skips the shared options and storeOptions, so none of this map is
            // stored on the statement.
            throw new SQLException("invalid statement.");
          }
          break;
          default:
          getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "DB2.IllegalOptionValue", new String[]{String.valueOf(deferredPrepare)});
          break;
      }
    }
      
    setSharedOptions(sh, methodName, optionsMap);
    sh.storeOptions(optionsMap);
  }

  /**
   * Validates binmode and db2_attr_case and sets them on the wrapper. Invalid values raise a
   * warning and are not set.
   */
  private void setSharedOptions(ResourceWrapper wrapper, String methodName, Map<Object, Object> optionsMap)
  {
    Object binMode = optionsMap.get("binmode");
    // Unlike cursor, rowcount and deferred_prepare, non-Integer values here are ignored without a
    // warning.
    if ((binMode instanceof Integer)) {
      // Only 1 to 3 are accepted.
      switch (((Integer)binMode).intValue()) {
      case 1:
      case 2:
      case 3:
        wrapper.setOption("binmode", (Integer)binMode);
        break;
      default:
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.SqlException", new Object[] { 
          methodName, 
          "binmode attribute must be one of DB2_BINARY, DB2_CONVERT, or DB2_PASSTHRU" });
      }

    }

    Object attributeCase = optionsMap.get("db2_attr_case");
    if ((attributeCase instanceof Integer)) {
      // Only 0 to 2 are accepted.
      switch (((Integer)attributeCase).intValue()) {
      case 0:
      case 1:
      case 2:
        wrapper.setOption("db2_attr_case", (Integer)attributeCase);
        break;
      default:
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.SqlException", new Object[] { 
          methodName, 
          "DB2_ATTR_CASE attribute must be one of DB2_CASE_LOWER, DB2_CASE_UPPER, or DB2_CASE_NATURAL" });
      }
    }
  }

  /**
   * Returns an object of server properties, or false when the argument count or connection is
   * unusable.
   */
  @XAPIFunction("db2_server_info")
  public void db2_server_info(RuntimeContext runtimeContext)
  {
    final String METHOD_NAME = "db2_server_info";

    if (LOGGER.isLoggable(SAPILevel.FINER)) {
      LOGGER.entering(CLASS_NAME, "db2_server_info");
    }
    last_error = null;
    XAPIValue result = runtimeContext.createValue();
    result.setBoolean(false);

    // More than one argument returns false without raising an error.
    if (runtimeContext.countArguments() > 1) {
      runtimeContext.setReturnValue(result);
      return;
    }
    
    ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_server_info", 0);
    if (ch == null) {
      runtimeContext.setReturnValue(result);
      return;
    }

    Map<String, Object> valueMap = new HashMap<String, Object>();

    Map<String, String> dbCfg = new HashMap<String, String>();
    try {
      Connection con = ch.getConnection();
      DatabaseMetaData metadata = con.getMetaData();
      
      // A product version starting with "DSN" selects the z/OS path. That path never queries the
      // SYSIBMADM views and reads the version from metadata instead.
      boolean onZOS = metadata.getDatabaseProductVersion().startsWith("DSN");
      if (!onZOS) {
            
        Statement stmt = null;
        ResultSet srs = null;
        try {
          stmt = con.createStatement();
          srs = stmt.executeQuery("SELECT NAME, VALUE FROM SYSIBMADM.DBCFG WHERE NAME = 'codepage'");
          while (srs.next()) {
            String name = srs.getString("NAME");
            String value1 = srs.getString("VALUE");
            dbCfg.put(name, value1);
          }
        } finally {
          if (srs != null) {
            srs.close();
          }
          if (stmt != null) {
            stmt.close();
          }
        }
  
        
        String codePage = dbCfg.get("codepage");
        
        int dbCodePage = 0;
        
        if (codePage != null) {
          // A database with no codepage row reports 0.
          dbCodePage = Integer.valueOf(codePage).intValue();
        }   
  
        XAPIValue dbCodePageValue = runtimeContext.createValue();
        dbCodePageValue.setInteger(dbCodePage);
        valueMap.put("DB_CODEPAGE", dbCodePageValue);
     } else {
       XAPIValue dbCodePageValue = runtimeContext.createValue();
       // On z/OS the codepage is a fixed value, not one read from the server.
       dbCodePageValue.setInteger(1208L);
       valueMap.put("DB_CODEPAGE", dbCodePageValue);
     }
     
      String dbServerName = metadata.getDatabaseProductName();
      valueMap.put("DBMS_NAME", runtimeContext.createString(dbServerName));
      
      String dbName = ch.getDataSourceName();
      valueMap.put("DB_NAME", runtimeContext.createString(dbName));

      // The cases follow the java.sql.Connection isolation constants: 0 none, 1 read uncommitted,
      // 2 read committed, 4 repeatable read, 8 serializable. Any other value leaves DFT_ISOLATION
      // as an empty string.
      int dftIsolation = metadata.getDefaultTransactionIsolation();
      String dftIsolationStr = "";
      switch(dftIsolation)
      {
        case 2: dftIsolationStr = "CS"; break;
        case 8: dftIsolationStr = "RR"; break;
        case 1: dftIsolationStr = "UR"; break;
        case 0: dftIsolationStr = "NC"; break;
        case 4: dftIsolationStr = "RS"; break;
      }
      valueMap.put("DFT_ISOLATION", runtimeContext.createString(dftIsolationStr));

      String identifierQuoteChar = metadata.getIdentifierQuoteString();
      valueMap.put("IDENTIFIER_QUOTE_CHAR", runtimeContext.createString(identifierQuoteChar));

      if (!onZOS) {
        Statement stmt2 = con.createStatement();
        ResultSet srs2 = stmt2.executeQuery("SELECT INST_NAME, SERVICE_LEVEL FROM SYSIBMADM.ENV_INST_INFO");
            
        String instName = "";
        String serviceLevel = "";
        
        // Only the last row is kept, and with no rows both values stay empty.
        while (srs2.next()) {
          instName = srs2.getString("INST_NAME");
          serviceLevel = srs2.getString("SERVICE_LEVEL");
        }
            
        srs2.close();
        stmt2.close();
            
        valueMap.put("INST_NAME", runtimeContext.createString(instName));
            
        // The db version is the part of SERVICE_LEVEL that follows the first 'v'
        String dbVersion = serviceLevel.substring(serviceLevel.indexOf('v') + 1);
        valueMap.put("DBMS_VER", runtimeContext.createString(dbVersion));
      } else {
         // DB2 for z/OS
         int dbMajorVersion = metadata.getDatabaseMajorVersion();
         int dbMinorVersion = metadata.getDatabaseMinorVersion();
         String dbProductVersion = metadata.getDatabaseProductVersion();
         String dbVersion = String.format("%d.%d.%s.%d", dbMajorVersion, dbMinorVersion, dbProductVersion.charAt(7), 0);
         valueMap.put("DBMS_VER", runtimeContext.createString(dbVersion));
         
         // Need to retrieve inst_name
         Statement stmt2 = con.createStatement();
         ResultSet srs2 = stmt2.executeQuery("SELECT CURRENT SERVER FROM SYSIBM.SYSDUMMY1");
             
         String instName = "";
         
         while (srs2.next()) {
           instName = srs2.getString(1);
         }
             
         srs2.close();
         stmt2.close();
             
         valueMap.put("INST_NAME", runtimeContext.createString(instName));    
      }
          
      // Entries are appended in the order UR, CS, RS, RR, NC, and only for levels the metadata
      // reports as supported.
      XAPIArray isolationOption = runtimeContext.createArray();
      if (metadata.supportsTransactionIsolationLevel(1))
        isolationOption.putAtTail(runtimeContext.createString("UR"));
      if (metadata.supportsTransactionIsolationLevel(2)) {
        isolationOption.putAtTail(runtimeContext.createString("CS"));
      }
      if (metadata.supportsTransactionIsolationLevel(4))
        isolationOption.putAtTail(runtimeContext.createString("RS"));
      if (metadata.supportsTransactionIsolationLevel(8))
        isolationOption.putAtTail(runtimeContext.createString("RR"));
      if (metadata.supportsTransactionIsolationLevel(0)) {
        isolationOption.putAtTail(runtimeContext.createString("NC"));
      }
      
      valueMap.put("ISOLATION_OPTION", isolationOption);

      String sqlKeywords = metadata.getSQLKeywords();
      XAPIArray keywords = runtimeContext.createArray();
      if (sqlKeywords != null) {
        // No trimming is done, so "A, B" yields " B" for the second entry. Keys run 0 to n-1. A
        // null keyword list gives an empty array.
        String[] keywordArray = sqlKeywords.split(",");
        for (int i = 0; i < keywordArray.length; i++) {
          keywords.put(Integer.valueOf(i), keywordArray[i]);
        }
      }
      valueMap.put("KEYWORDS", keywords);
      
      Boolean likeEscapeClause = metadata.supportsLikeEscapeClause();
      XAPIValue likeEscapeClauseValue = runtimeContext.createValue();      
      likeEscapeClauseValue.setBoolean(likeEscapeClause);     
      valueMap.put("LIKE_ESCAPE_CLAUSE", likeEscapeClauseValue);
      
      int maxColNameLen = metadata.getMaxColumnNameLength();
      XAPIValue maxColNameLenValue = runtimeContext.createValue();
      maxColNameLenValue.setInteger(maxColNameLen);
      valueMap.put("MAX_COL_NAME_LEN", maxColNameLenValue);
      
 
      // MAX_IDENTIFIER_LEN is always 0 and does not come from the metadata.
      int maxIndexLen = 0;
      XAPIValue maxIndexLenValue = runtimeContext.createValue();
      maxIndexLenValue.setInteger(maxIndexLen);
      valueMap.put("MAX_IDENTIFIER_LEN", maxIndexLenValue);
      
      int maxIndexSize = metadata.getMaxIndexLength();
      XAPIValue maxIndexSizeValue = runtimeContext.createValue();
      maxIndexSizeValue.setInteger(maxIndexSize);
      valueMap.put("MAX_INDEX_SIZE", maxIndexSizeValue);
      
      int maxProNameLen = metadata.getMaxProcedureNameLength();
      XAPIValue maxProNameLenValue = runtimeContext.createValue();
      maxProNameLenValue.setInteger(maxProNameLen);
      valueMap.put("MAX_PROC_NAME_LEN", maxProNameLenValue);

      int maxRowSize = metadata.getMaxRowSize();
      XAPIValue maxRowSizeValue = runtimeContext.createValue();
      maxRowSizeValue.setInteger(maxRowSize);
      valueMap.put("MAX_ROW_SIZE", maxRowSizeValue);

      int maxSchemaNameLen = metadata.getMaxSchemaNameLength();
      XAPIValue maxSchemaNameLenValue = runtimeContext.createValue();
      maxSchemaNameLenValue.setInteger(maxSchemaNameLen);
      valueMap.put("MAX_SCHEMA_NAME_LEN", maxSchemaNameLenValue);

      int maxStatementLen = metadata.getMaxStatementLength();
      XAPIValue maxStatementLenValue = runtimeContext.createValue();
      maxStatementLenValue.setInteger(maxStatementLen);
      valueMap.put("MAX_STATEMENT_LEN", maxStatementLenValue);

      int maxTableNameLen = metadata.getMaxTableNameLength();
      XAPIValue maxTableNameLenValue = runtimeContext.createValue();
      maxTableNameLenValue.setInteger(maxTableNameLen);
      valueMap.put("MAX_TABLE_NAME_LEN", maxTableNameLenValue);

      Boolean noNullableColumns = metadata.supportsNonNullableColumns();
      XAPIValue noNullableColumnsValue = runtimeContext.createValue();
      noNullableColumnsValue.setBoolean(noNullableColumns);
      valueMap.put("NON_NULLABLE_COLUMNS", noNullableColumnsValue);

      Boolean proceduers = metadata.allProceduresAreCallable();
      XAPIValue procduersValue = runtimeContext.createValue();
      procduersValue.setBoolean(proceduers);
      valueMap.put("PROCEDURES", procduersValue);

      // SPECIAL_CHARS is always empty.
      String specialChars = "";
      valueMap.put("SPECIAL_CHARS", runtimeContext.createString(specialChars));

      String sqlConformance = "FIPS127";
      Boolean supportsANSI92EntryLevelSQL = metadata.supportsANSI92EntryLevelSQL();
      Boolean supportsANSI92IntermediateSQL = metadata.supportsANSI92IntermediateSQL();
      Boolean supportsANSI92FullSQL = metadata.supportsANSI92FullSQL();
      // Entry level is tested first, so a server reporting all three levels yields "ENTRY".
      // "FIPS127" remains only when none is supported.
      if (supportsANSI92EntryLevelSQL.booleanValue())
        sqlConformance = "ENTRY";
      else if (supportsANSI92IntermediateSQL.booleanValue())
        sqlConformance = "INTERMEDIATE";
      else if (supportsANSI92FullSQL.booleanValue()) {
        sqlConformance = "FULL";
      }
      valueMap.put("SQL_CONFORMANCE", runtimeContext.createString(sqlConformance));
    } catch (SQLException e) {
      // The object is still assembled after this, so every field gathered before the failing call
      // is returned and later fields are absent.
      sqlException("db2_server_info", e);
    }

    JdbcLibrarySupport.XAPIObjectAssembleStrategy objAssembler = 
      new JdbcLibrarySupport.XAPIObjectAssembleStrategy(this, null, null);
    // HashMap keeps no order, so fields are added to the object in hash order, not in the order
    // they were collected. Map values may be an XAPIValue, an XAPIArray or a plain String, and
    // each is copied into a fresh value by set.
    for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
      XAPIValue value1 = runtimeContext.createValue();
      value1.set(entry.getValue());
      objAssembler.setField(entry.getKey(), value1);
    }
    result.setObject(objAssembler.getXAPIObject());
    runtimeContext.setReturnValue(result);
    if (LOGGER.isLoggable(SAPILevel.FINER)) {
      LOGGER.exiting(CLASS_NAME, "db2_server_info");
    }
  }

  @XAPIFunction("db2_client_info")
  public void db2_client_info(RuntimeContext runtimeContext)
  {
    final String METHOD_NAME = "db2_client_info";

    if (LOGGER.isLoggable(SAPILevel.FINER)) {
      LOGGER.entering(CLASS_NAME, "db2_client_info");
    }
    XAPIValue result = runtimeContext.createValue();

    Map<String, Object> valueMap = new HashMap<String, Object>(8);

    ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_client_info", 0);
    // An empty object is still returned after the parameter-type error.
    if (ch == null) {
      wrongParameterType(runtimeContext, 0, "resource");
    } else {
      try {
        DatabaseMetaData metadata = ch.getConnection().getMetaData();

        int appCodepage = 1208;
        XAPIValue appCodepageValue = runtimeContext.createValue();
        appCodepageValue.setInteger(appCodepage);
        valueMap.put("APPL_CODEPAGE", appCodepageValue);

        valueMap.put("CONN_CODEPAGE", appCodepageValue);

        String driverName = metadata.getDriverName();
        valueMap.put("DRIVER_NAME", runtimeContext.createString(driverName));

        String driverVersion = metadata.getDriverVersion();
        valueMap.put("DRIVER_VER", runtimeContext.createString(driverVersion));

        String dataSourceName = ch.getDataSourceName();
        valueMap.put("DATA_SOURCE_NAME", runtimeContext.createString(dataSourceName));

        // This and ODBC_SQL_CONFORMANCE go in as plain Strings and are wrapped by the assembly
        // loop below.
        valueMap.put("DRIVER_ODBC_VER", "03.51");

        valueMap.put("ODBC_VER", runtimeContext.createString("03.01.0000"));

        String sqlConformance = "";

        if (metadata.supportsCoreSQLGrammar())
          sqlConformance = "CORE";
        else if (metadata.supportsMinimumSQLGrammar())
          sqlConformance = "MINIMUM";
        else if (metadata.supportsExtendedSQLGrammar()) {
          sqlConformance = "EXTENDED";
        }
        valueMap.put("ODBC_SQL_CONFORMANCE", sqlConformance);
      }
      catch (SQLException e) {
        sqlException("db2_client_info", e);
      }

    }

    JdbcLibrarySupport.XAPIObjectAssembleStrategy objAssembler = 
      new JdbcLibrarySupport.XAPIObjectAssembleStrategy(this, null, null);
    for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
      XAPIValue value = runtimeContext.createValue();
      value.set(entry.getValue());
      objAssembler.setField(entry.getKey(), value);
    }
    result.setObject(objAssembler.getXAPIObject());
    runtimeContext.setReturnValue(result);
    if (LOGGER.isLoggable(SAPILevel.FINER)) {
      LOGGER.exiting(CLASS_NAME, "db2_client_info");
    }
  }
}
