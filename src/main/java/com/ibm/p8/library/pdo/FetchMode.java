package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.sql.SQLException;

/**
 * Splits a fetch flag int: the low 16 bits select the mode, and the high 16 bits hold option bits
 * (group, unique, classtype, serialize, props-late).
 */
public class FetchMode {

	// mask to determine the fetch mode
	private static final int FETCH_MODE_MASK = 0x0000FFFF;
	// mask to determine the fetch style
	private static final int FETCH_OPTIONS_MASK = 0xFFFF0000;
	// fetch modes must be below this value
	private static final int MAX_FETCH_MODE = 13;

	private int fetchFlags;
	private int fetchMode;
	private int fetchOptions;

	/**
	 * Construct a new FetchMode object from an int value
	 * 
	 * @param inFetchFlags
	 *            Determines how the returned row is organized.
	 */
	public FetchMode(long inFetchFlags) {
		this.fetchFlags = (int) inFetchFlags;
		// Example: flags 0x10007 give mode 7 (column) and options 0x10000 (group).
		this.fetchMode = fetchFlags & FETCH_MODE_MASK;
		this.fetchOptions = fetchFlags & FETCH_OPTIONS_MASK;

		// if we see a value of 0 (meaning no fetch mode was speified), then set
		// it to FETCH_BOTH
		if (fetchMode == 0) {
			// Mode 0 becomes FETCH_BOTH in both fetchFlags and fetchMode, so toString reports it
			// too. Option bits are kept as given.
			fetchFlags |= PdoProxy.Constants.FETCH_BOTH;
			fetchMode |= PdoProxy.Constants.FETCH_BOTH;
		}
	}

	/**
	 * Checks whether this FetchMode object is valid. The validity depends on
	 * arguments passed.
	 * 
	 * @param rs
	 *            Runtime services
	 * @param stmt
	 *            PDOStatement object on which the error happened
	 */
	public boolean isValid(RuntimeServices rs, PdoStatementObject stmt) {
		ErrorService errSvc = rs.getErrorService();

		// check validity of fetch mode
		if (fetchMode < 0 || fetchMode >= MAX_FETCH_MODE) {
			// Every failed check raises HY000 with a specific bundle message under the statement's
			// error mode, then returns false.
			ErrorHandler.raiseError(rs, stmt, new SQLException(errSvc.getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
					errSvc.getMessageFromBundle(null, "PDO.InvalidFetchMode"));
			return false;
		}

		// FUNC fetchMode is only allowed from fetchAll
		if (!userFuncIsFetchAll(rs) && isFuncMode()) {
			ErrorHandler.raiseError(rs, stmt, new SQLException(errSvc.getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
					errSvc.getMessageFromBundle(null, "PDO.FuncNotAllowed"));
			return false;
		}

		// fetch all with lazy mode
		if (userFuncIsFetchAll(rs) && isLazyMode()) {
			ErrorHandler.raiseError(rs, stmt, new SQLException(errSvc.getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
					errSvc.getMessageFromBundle(null, "PDO.LazyNotAllowed"));
			return false;
		}

		// check for FETCH_CLASSTYPE allowed only with FETCH_CLASS
		if (isClasstypeMode() && !isClassMode() && !userFuncIsSetFetchMode(rs)) {
			ErrorHandler.raiseError(rs, stmt, new SQLException(errSvc.getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
					errSvc.getMessageFromBundle(null, "PDO.ClasstypeNotAllowed"));
			return false;
		}

		// check that FETCH_SERIALIZE is allowed only with FETCH_CLASS
		if (isSerializeMode() && !isClassMode()) {
			ErrorHandler.raiseError(rs, stmt, new SQLException(errSvc.getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
					errSvc.getMessageFromBundle(null, "PDO.SerializeNotAllowed"));
			return false;
		}

		return true;
	}

	/**
	 * Creates the default fetch mode.
	 * 
	 * @return Default fetchMode (FETCH_BOTH) to retrieve data from resultset
	 */
	public static FetchMode createDefaultFetchMode() {
		return new FetchMode(PdoProxy.Constants.FETCH_BOTH);
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_CLASS.
	 * 
	 * @return true if the FetchMode is FETCH_CLASS
	 */
	public boolean isClassMode() {
		return fetchMode == PdoProxy.Constants.FETCH_CLASS;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_OBJ.
	 * 
	 * @return true if the FetchMode mode is FETCH_OBJ
	 */
	public boolean isObjectMode() {
		return fetchMode == PdoProxy.Constants.FETCH_OBJ;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_INTO.
	 * 
	 * @return true if the FetchMode mode is FETCH_INTO
	 */
	public boolean isIntoMode() {
		return fetchMode == PdoProxy.Constants.FETCH_INTO;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_CLASSTYPE.
	 * 
	 * @return true if the FetchMode mode is FETCH_CLASSTYPE
	 */
	public boolean isClasstypeMode() {
		return (fetchOptions & PdoProxy.Constants.FETCH_CLASSTYPE) == PdoProxy.Constants.FETCH_CLASSTYPE;
	}

	/**
	 * Indicates whether the FETCH_GROUP option is set without FETCH_UNIQUE.
	 * 
	 * @return true if the FetchMode has FETCH_GROUP but not FETCH_UNIQUE
	 */
	public boolean isGroupMode() {
		// Unique is 0x30000, which contains the group bit 0x10000, so group is reported only when
		// bit 0x20000 is clear.
		return (fetchOptions & PdoProxy.Constants.FETCH_GROUP) == PdoProxy.Constants.FETCH_GROUP && !isUniqueMode();
	}

	/**
	 * Indicates whether the FETCH_UNIQUE option is set.
	 * 
	 * @return true if the FetchMode has FETCH_UNIQUE
	 */
	public boolean isUniqueMode() {
		// Both bits 0x10000 and 0x20000 must be set.
		return (fetchOptions & PdoProxy.Constants.FETCH_UNIQUE) == PdoProxy.Constants.FETCH_UNIQUE;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_NUM or FETCH_BOTH.
	 * 
	 * @return true if the FetchMode is FETCH_NUM or FETCH_BOTH
	 */
	public boolean isNumMode() {
		return fetchMode == PdoProxy.Constants.FETCH_NUM || fetchMode == PdoProxy.Constants.FETCH_BOTH;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_ASSOC or FETCH_BOTH.
	 * 
	 * @return true if the FetchMode is FETCH_ASSOC or FETCH_BOTH
	 */
	public boolean isAssocMode() {
		return fetchMode == PdoProxy.Constants.FETCH_ASSOC || fetchMode == PdoProxy.Constants.FETCH_BOTH;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_FUNC.
	 * 
	 * @return true if the FetchMode is FETCH_FUNC
	 */
	public boolean isFuncMode() {
		return fetchMode == PdoProxy.Constants.FETCH_FUNC;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_LAZY.
	 * 
	 * @return true if the FetchMode is FETCH_LAZY
	 */
	public boolean isLazyMode() {
		return fetchMode == PdoProxy.Constants.FETCH_LAZY;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_SERIALIZE.
	 * 
	 * @return true if the FetchMode is FETCH_SERIALIZE
	 */
	public boolean isSerializeMode() {
		return (fetchOptions & PdoProxy.Constants.FETCH_SERIALIZE) == PdoProxy.Constants.FETCH_SERIALIZE;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_COLUMN
	 * 
	 * @return true if the FetchMode mode is FETCH_COLUMN.
	 */
	public boolean isColumnMode() {
		return fetchMode == PdoProxy.Constants.FETCH_COLUMN;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_BOUND
	 * 
	 * @return true if the FetchMode is FETCH_BOUND.
	 */
	public boolean isBoundMode() {
		return fetchMode == PdoProxy.Constants.FETCH_BOUND;
	}

	/**
	 * Indicates whether the FetchMode mode is FETCH_KEY_PAIR
	 * 
	 * @return true if the FetchMode mode is FETCH_KEY_PAIR.
	 */
	public boolean isKeyPairMode() {
		return fetchMode == PdoProxy.Constants.FETCH_KEY_PAIR;
	}

	/**
	 * Indicates whether the FETCH_PROPS_LATE option is set.
	 * 
	 * @return true if the FetchMode has FETCH_PROPS_LATE
	 */
	public boolean isFetchPropsLateMode() {
		return (fetchOptions & PdoProxy.Constants.FETCH_PROPS_LATE) == PdoProxy.Constants.FETCH_PROPS_LATE;
	}

	/**
	 * @return the fetch flags as PDO::ATTR_DEFAULT_FETCH_MODE reports them
	 */
	public long getLongValue() {
		return fetchFlags;
	}

	@Override
	public String toString() {
		// Reports the flags including a defaulted mode, so new FetchMode(0) prints "4".
		return Integer.valueOf(fetchFlags).toString();
	}

	/*
	 * Returns whether the fetch with Func was called from fetchAll
	 */
	private boolean userFuncIsFetchAll(RuntimeServices rs) {
		String userFuncName = rs.getInvocationService().getActiveFunction();
		// Compared case-insensitively because PHP method names are case-insensitive.
		return userFuncName.equalsIgnoreCase("fetchAll");
	}

	/*
	 * Returns whether the fetch mode was set from setFetchMode or query
	 */
	private boolean userFuncIsSetFetchMode(RuntimeServices rs) {
		// need to treat query and setFetchMode calls with the same semantics
		String userFuncName = rs.getInvocationService().getActiveFunction();
		// query sets a fetch mode with the same rules as setFetchMode.
		return userFuncName.equalsIgnoreCase("setFetchMode") || userFuncName.equalsIgnoreCase("query");
	}
}
