/*
 * Declares the names and numbers shared across the DB2 library: ini setting keys, PHP constant
 * names with their integer values, option keys grouped by whether they apply to statements,
 * connections or both, resource type names, connection-string keywords and default values. All
 * fields are implicitly public static final, so callers read them directly, as
 * ConnectionHolderWrapper does for the case option. The db2_* methods each take only a
 * RuntimeContext and return void.
 */
package com.ibm.p8.library.db.db2;

import com.ibm.phpj.xapi.RuntimeContext;

public interface DB2Constants {

	// config strings
	String CFG_IBM_DB2_BINMODE = "ibm_db2.binmode";
	/**
	 * These ini keys share the ibm_db2. prefix, and each has a DEFAULT_VALUE_ entry further down
	 * named after its suffix.
	 */
	String CFG_IBM_DB2_I5_ALL_PCONNECT = "ibm_db2.i5_all_pconnect";
	String CFG_IBM_DB2_I5_ALLOW_COMMIT = "ibm_db2.i5_allow_commit";
	String CFG_IBM_DB2_I5_DBCS_ALLOC = "ibm_db2.i5_dbcs_alloc";
	String CFG_IBM_DB2_INSTANCE_NAME = "ibm_db2.instance_name";
	String CFG_IBM_DB2_I5_IGNORE_USERID = "ibm_db2.i5_ignore_userid";

	// global consts
	String CONST_VARIABLE_DB2_BINARY = "DB2_BINARY";
	/**
	 * Each name here pairs by suffix with a CONST_DB2_ int below, for example DB2_CONVERT with
	 * CONST_DB2_CONVERT = 2.
	 */
	String CONST_VARIABLE_DB2_CONVERT = "DB2_CONVERT";
	String CONST_VARIABLE_DB2_PASSTHRU = "DB2_PASSTHRU";
	String CONST_VARIABLE_DB2_SCROLLABLE = "DB2_SCROLLABLE";
	String CONST_VARIABLE_DB2_FORWARD_ONLY = "DB2_FORWARD_ONLY";
	String CONST_VARIABLE_DB2_PARAM_IN = "DB2_PARAM_IN";
	String CONST_VARIABLE_DB2_PARAM_OUT = "DB2_PARAM_OUT";
	String CONST_VARIABLE_DB2_PARAM_INOUT = "DB2_PARAM_INOUT";
	String CONST_VARIABLE_DB2_PARAM_FILE = "DB2_PARAM_FILE";
	String CONST_VARIABLE_DB2_AUTOCOMMIT_ON = "DB2_AUTOCOMMIT_ON";
	String CONST_VARIABLE_DB2_AUTOCOMMIT_OFF = "DB2_AUTOCOMMIT_OFF";
	String CONST_VARIABLE_DB2_DOUBLE = "DB2_DOUBLE";
	String CONST_VARIABLE_DB2_LONG = "DB2_LONG";
	String CONST_VARIABLE_DB2_CHAR = "DB2_CHAR";
	String CONST_VARIABLE_DB2_XML = "DB2_XML";
	String CONST_VARIABLE_DB2_CASE_NATURAL = "DB2_CASE_NATURAL";
	String CONST_VARIABLE_DB2_CASE_LOWER = "DB2_CASE_LOWER";
	String CONST_VARIABLE_DB2_CASE_UPPER = "DB2_CASE_UPPER";
	String CONST_VARIABLE_DB2_DEFERRED_PREPARE_ON = "DB2_DEFERRED_PREPARE_ON";
	String CONST_VARIABLE_DB2_DEFERRED_PREPARE_OFF = "DB2_DEFERRED_PREPARE_OFF";
	String CONST_VARIABLE_DB2_ROWCOUNT_PREFETCH_ON = "DB2_ROWCOUNT_PREFETCH_ON";
	String CONST_VARIABLE_DB2_ROWCOUNT_PREFETCH_OFF = "DB2_ROWCOUNT_PREFETCH_OFF";
	String CONST_VARIABLE_DB2_TRUSTED_CONTEXT_ENABLE = "DB2_TRUSTED_CONTEXT_ENABLE";

	/**
	 * Values repeat across groups: 2 is CONVERT, PARAM_INOUT, DOUBLE, CASE_UPPER and
	 * DEFERRED_PREPARE_OFF, so a number has meaning only together with the option or parameter it
	 * is given for.
	 */
	int CONST_DB2_CONVERT = 2;
	int CONST_DB2_PASSTHRU = 3;
	/**
	 * These equal java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE (1004) and TYPE_FORWARD_ONLY (1003).
	 */
	int CONST_DB2_SCROLLABLE = 1004;
	int CONST_DB2_FORWARD_ONLY = 1003;
	int CONST_DB2_PARAM_IN = 0;
	int CONST_DB2_PARAM_OUT = 1;
	int CONST_DB2_PARAM_INOUT = 2;
	int CONST_DB2_PARAM_FILE = 11;
	int CONST_DB2_AUTOCOMMIT_ON = 1;
	int CONST_DB2_AUTOCOMMIT_OFF = 0;
	int CONST_DB2_BINARY = 1;
	int CONST_DB2_DOUBLE = 2;
	int CONST_DB2_LONG = 3;
	int CONST_DB2_CHAR = 4;
	int CONST_DB2_XML = 2222;
	/**
	 * CASE_NATURAL 0 is the fallback that ConnectionHolderWrapper.getAttributeCaseOption returns
	 * when no Integer case option is stored.
	 */
	int CONST_DB2_CASE_NATURAL = 0;
	int CONST_DB2_CASE_LOWER = 1;
	int CONST_DB2_CASE_UPPER = 2;
	/**
	 * Deferred prepare uses 1 and 2, not the 1 and 0 of the autocommit and rowcount pairs, so 0
	 * matches neither setting.
	 */
	int CONST_DB2_DEFERRED_PREPARE_ON = 1;
	int CONST_DB2_DEFERRED_PREPARE_OFF = 2;
	int CONST_DB2_ROWCOUNT_PREFETCH_ON = 1;
	int CONST_DB2_ROWCOUNT_PREFETCH_OFF = 0;
	/**
	 * ConnectionHolderWrapper.isTrustedContextEnabled compares the trustedcontext option against
	 * this same value, 1, as an Integer.
	 */
	int CONST_DB2_TRUSTED_CONTEXT_ENABLE = 1;

	/**
	 * Inherits the shared keys, so attributeCase is reachable as
	 * StatementOptionKeys.attributeCase, which is how ConnectionHolderWrapper reads it.
	 */
	interface StatementOptionKeys extends SharedOptionKeys {
		String cursor = "cursor"; // DB2_SCROLLABLE or DB2_FORWARD_ONLY
		String rowCount = "rowcount"; // DB2_ROWCOUNT_PREFETCH_ON or DB2_ROWCOUNT_PREFETCH_OFF
		String deferredPrepare = "deferred_prepare"; 
		String i5FetchOnly = "i5_fetch_only";
	}


	/**
	 * These strings match the literals ConnectionHolderWrapper uses directly, such as trusted_user
	 * and trusted_password, so either spelling finds the same map entry.
	 */
	interface ConnectionOptionKeys extends SharedOptionKeys {
		String trustedContext = "trustedcontext";
		String trustedUser = "trusted_user";
		String trustedPassword = "trusted_password";
		String autoCommit = "autocommit";
	}

	/**
	 * Member interfaces of an interface are implicitly public and static, so all three key groups
	 * can be reached from outside this package.
	 */
	interface SharedOptionKeys { // options applicable for statements and connections
		String binMode = "binmode";
		String attributeCase = "db2_attr_case";
		String userId = "userid";
		String acctstr = "acctstr";
		String appName = "applname";
		String workstationName = "wrkstnname";
	}

	// resource type names
	public static final String CONNECTION_DATA_RESOURCE = "DB2 Connection";
	/**
	 * Distinct type names for ordinary and persistent connections, statements, result sets and the
	 * two LOB kinds.
	 */
	public static final String PCONNECTION_DATA_RESOURCE = "DB2 Persistent Connection";
	public static final String STATEMENT_DATA_RESOURCE = "DB2 Statement";
	public static final String RESULTSET_DATA_RESOURCE = "DB2 Resultset";
	public static final String BLOB_RESOURCE = "DB2 blob";
	public static final String CLOB_RESOURCE = "DB2 clob";

	/**
	 * Keywords of the DB2 connection string; the user and password go under UID and PWD.
	 */
	public static final String CONNECTION_KEYWORD_DATABASE = "DATABASE";
	public static final String CONNECTION_KEYWORD_HOSTNAME = "HOSTNAME";
	public static final String CONNECTION_KEYWORD_PORT = "PORT";
	public static final String CONNECTION_KEYWORD_USERNAME = "UID";
	public static final String CONNECTION_KEYWORD_PASSWORD = "PWD";


	/**
	 * DEFAULT_VALUE_BINMODE 1 equals CONST_DB2_BINARY, so binary mode is the default.
	 */
	int DEFAULT_VALUE_BINMODE = 1;
	int DEFAULT_VALUE_I5_ALL_PCONNECT = 0;
	int DEFAULT_VALUE_I5_ALLOW_COMMIT = 0;
	int DEFAULT_VALUE_I5_DBCS_ALLOC = 0;
	String DEFAULT_VALUE_INSTANCE_NAME = null;
	int DEFAULT_VALUE_I5_IGNORE_USERID = 0;
	String default_socket = "";
	String default_host = "localhost";
	/**
	 * Held as a string, unlike the int defaults above.
	 */
	String default_port = "50000";
	String PHP_IBM_DB2_VERSION = "1.8.2";

	/**
	 * One entry per db2_* function; each takes only the RuntimeContext and returns nothing, so
	 * whatever it reads or produces can pass only through that context or shared state.
	 */
	void db2_autocommit(RuntimeContext ctx);
	void db2_bind_param(RuntimeContext ctx);
	void db2_client_info(RuntimeContext ctx);
	void db2_close(RuntimeContext ctx);
	void db2_column_privileges(RuntimeContext ctx);
	void db2_columns(RuntimeContext ctx);
	void db2_commit(RuntimeContext ctx);
	void db2_conn_error(RuntimeContext ctx);
	void db2_conn_errormsg(RuntimeContext ctx);
	void db2_connect(RuntimeContext ctx);
	void db2_cursor_type(RuntimeContext ctx);
	void db2_escape_string(RuntimeContext ctx);
	void db2_exec(RuntimeContext ctx);
	void db2_execute(RuntimeContext ctx);
	void db2_fetch_array(RuntimeContext ctx);
	void db2_fetch_assoc(RuntimeContext ctx);
	void db2_fetch_both(RuntimeContext ctx);
	void db2_fetch_object(RuntimeContext ctx);
	void db2_fetch_row(RuntimeContext ctx);
	void db2_field_display_size(RuntimeContext ctx);
	void db2_field_name(RuntimeContext ctx);
	void db2_field_num(RuntimeContext ctx);
	void db2_field_precision(RuntimeContext ctx);
	void db2_field_scale(RuntimeContext ctx);
	void db2_field_type(RuntimeContext ctx);
	void db2_field_width(RuntimeContext ctx);
	void db2_foreign_keys(RuntimeContext ctx);
	void db2_free_result(RuntimeContext ctx);
	void db2_free_stmt(RuntimeContext ctx);
	void db2_get_option(RuntimeContext ctx);
	void db2_last_insert_id(RuntimeContext ctx);
	void db2_lob_read(RuntimeContext ctx);
	void db2_next_result(RuntimeContext ctx);
	void db2_num_fields(RuntimeContext ctx);
	void db2_num_rows(RuntimeContext ctx);
	void db2_pclose(RuntimeContext ctx);
	void db2_pconnect(RuntimeContext ctx);
	void db2_prepare(RuntimeContext ctx);
	void db2_primary_keys(RuntimeContext ctx);
	void db2_procedure_columns(RuntimeContext ctx);
	void db2_procedures(RuntimeContext ctx);
	void db2_result(RuntimeContext ctx);
	void db2_rollback(RuntimeContext ctx);
	void db2_server_info(RuntimeContext ctx);
	void db2_set_option(RuntimeContext ctx);
	void db2_special_columns(RuntimeContext ctx);
	void db2_statistics(RuntimeContext ctx);
	void db2_stmt_error(RuntimeContext ctx);
	void db2_stmt_errormsg(RuntimeContext ctx);
	void db2_table_privileges(RuntimeContext ctx);
	void db2_tables(RuntimeContext ctx);
}
