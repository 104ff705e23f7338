package com.ibm.p8.library.pdo.fetchers;

import com.ibm.p8.library.pdo.FetchMode;
import com.ibm.p8.library.pdo.GroupOrUniqueEntry;
import com.ibm.p8.library.pdo.PdoProxy;
import com.ibm.p8.library.pdo.PdoResultSet;
import com.ibm.p8.library.pdo.PdoStatementObject;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Picks one subclass per fetch mode and holds the services it needs. Each fetch returns null once
 * no row is left.
 */
public abstract class Fetcher {
	protected static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	protected FetchMode fetchMode;
	protected RuntimeServices runtimeServices;
	protected VariableService variableService;
	protected ErrorService errorService;

	public final static Fetcher createFetcher(FetchMode inFetchMode, RuntimeServices inRuntimeServices) {
		Fetcher result = null;

		// The order of these checks decides which fetcher a mode gets when several flags hold.
		// Column is checked before assoc and num, and classtype before class and object.
		if (inFetchMode.isColumnMode()) {
			result = new ColumnFetcher();
		} else if (inFetchMode.isAssocMode() || inFetchMode.isNumMode()) {
			result = new ArrayFetcher();
		} else if (inFetchMode.isClasstypeMode()) {
			result = new ClasstypeFetcher();
		} else if (inFetchMode.isClassMode() || inFetchMode.isObjectMode()) {
			result = new ClassFetcher();
		} else if (inFetchMode.isIntoMode()) {
			result = new ExistingObjectFetcher();
		} else if (inFetchMode.isBoundMode()) {
			result = new BoundFetcher();
		} else if (inFetchMode.isKeyPairMode()) {
			result = new KeyPairFetcher();
		} else if (inFetchMode.isFuncMode()) {
			result = new FunctionFetcher();
		} else if (inFetchMode.isLazyMode()) {
			result = new LazyFetcher();
		} else {
			// When no mode matches, an error is raised and no fetcher is built.
			inRuntimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Error, "Could not create Fetcher for fetch mode "
					+ inFetchMode.toString());
		}
		result.fetchMode = inFetchMode;
		result.runtimeServices = inRuntimeServices;
		result.variableService = inRuntimeServices.getVariableService();
		result.errorService = inRuntimeServices.getErrorService();

		return result;
	}

	public abstract XAPIValue fetch(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset) throws SQLException;

	/**
	 * Fetches the row after the current one, as PDO::FETCH_ORI_NEXT does.
	 */
	public XAPIValue fetch(PdoStatementObject pdoStatementObject) throws SQLException {
		return fetch(pdoStatementObject, PdoProxy.Constants.FETCH_ORI_NEXT, 0);
	}

	/**
	 * Moves the cursor to the row that PDOStatement::fetch's cursor orientation and offset name.
	 * Orientations apply to scrollable cursors only: a forward-only cursor moves to the next row.
	 * 
	 * @return true if the cursor is on a row
	 * @throws SQLException
	 */
	protected boolean moveCursorPosition(PdoStatementObject pdoStatementObject, int cursorOrientation, int cursorOffset)
			throws SQLException {
		PdoResultSet resultSet = pdoStatementObject.getResultSet();
		if (!pdoStatementObject.cursorIsScrollable()) {
			return resultSet.next();
		}
		switch (cursorOrientation) {
		case PdoProxy.Constants.FETCH_ORI_NEXT:
			return resultSet.next();
		case PdoProxy.Constants.FETCH_ORI_PRIOR:
			return resultSet.previous();
		case PdoProxy.Constants.FETCH_ORI_FIRST:
			return resultSet.first();
		case PdoProxy.Constants.FETCH_ORI_LAST:
			return resultSet.last();
		case PdoProxy.Constants.FETCH_ORI_ABS:
			return resultSet.absolute(cursorOffset);
		case PdoProxy.Constants.FETCH_ORI_REL:
			return resultSet.relative(cursorOffset);
		default:
			// An unknown orientation names no row.
			return false;
		}
	}

	/**
	 * PDOStatement::fetchAll — Returns an array containing all of the result set rows
	 * 
	 * @param pdoStatementObject
	 * @return the variable to return
	 * @throws SQLException
	 */
	public XAPIValue fetchAll(PdoStatementObject pdoStatementObject) throws SQLException {
		XAPIArray resultArray = variableService.createArray();

		if (fetchMode.isGroupMode() || fetchMode.isUniqueMode()) {
			while (true) {
				GroupOrUniqueEntry entry = fetchGroupOrUnique(pdoStatementObject);
				if (entry == null) { // if all rows in the result set have been processed
					break;
				}
				if (fetchMode.isUniqueMode()) { // if FETCH_UNIQUE was specified
					// A key that repeats overwrites the earlier entry, so the last row with that
					// key wins.
					resultArray.put(entry.getKey().get(), entry.getValue()); // use the key to index the array and assign the data as the value
				} else if (fetchMode.isGroupMode()) { // if FETCH_GROUP was specified (only)
					// Rows that share a key are appended to that key's group in row order.
					XAPIArray group = (XAPIArray) resultArray.get2(entry.getKey().get(), true, XAPIValueType.Array); // otherwise, put the data in a
																														// dynamic array and assign
																														// it as the value
					group.putAtTail(entry.getValue()); // assigning the data to the dynamic array
					resultArray.put(entry.getKey().get(), group); // where the key indexes the array
				}
			}
		} else {
			while (true) {
				XAPIValue resultElement = null;
				resultElement = fetch(pdoStatementObject);
				// A null from fetch, whether at the end of the data or after an error, stops the
				// loop. Rows gathered so far are still returned.
				if (null == resultElement) {
					break;
				}
				resultArray.putAtTail(resultElement);
			}
		}
		return variableService.createValue().setArray(resultArray);
	}

	/**
	 * Fetches the next row and pairs it with the value of the key column of that row
	 * 
	 * @param pdoStatementObject
	 * @return the entry, or null when no row is left
	 * @throws SQLException
	 */
	GroupOrUniqueEntry fetchGroupOrUnique(PdoStatementObject pdoStatementObject) throws SQLException {
		XAPIValue value = fetch(pdoStatementObject);
		if (value == null) {
			return null;
		}
		// The key is read from the same row that fetch just consumed. Column 1 by default, and the
		// results start at column 2, so the key is not repeated in the value.
		XAPIValue key = pdoStatementObject.getResultSet().getXAPIValue(getGroupOrUniqueKeyColumn());
		return new GroupOrUniqueEntry(key, value);
	}

	/**
	 * For the case which the first column is the key for unique, or group.
	 * Allows overriding for different GroupOrUniqueFetchers
	 * 
	 * @return the column holding the key
	 */
	protected int getGroupOrUniqueKeyColumn() {
		return 1;
	}

	protected int getStartingColumnForResults() {
		// Column 1 is then the key, so for example a 3-column row yields columns 2 and 3 as data.
		if (fetchMode.isGroupMode() || fetchMode.isUniqueMode()) {
			return 2;
		}
		return 1;
	}
}
