package com.ibm.p8.library.pdo;

import com.ibm.p8.library.pdo.fetchers.Fetcher;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.sql.SQLException;

/**
 * Class provides an iterator for the PDOStatement class. This enables the PDOStatement object to be used in a
 * foreach loop.
 * The class implements the XAPIIterator interface which is based on methods defined in the Iterator interface in PHP.
 * 
 */
public class PdoStatementIterator implements XAPIIterator
{
    private RuntimeServices runtimeServices;
    /**
     * A null value marks the end of iteration.
     */
    private XAPIValue nextIterValue; // Next PHP value to return from the iterator
    private long iterKey = -1;       // The index of the next value on the iterator
    private PdoStatementObject iterObject;

	PdoStatementIterator(RuntimeServices inRuntimeServices, XAPIObject objectToIterateOver)
	{
        this.runtimeServices = inRuntimeServices;
	    iterObject = (PdoStatementObject)objectToIterateOver.getNativeObject();
	    // The first row is fetched up front so that valid() and current() can answer before the
	    // first next().
	    getNextIterValue(); // Fetch the first element
	}

	/**
	 * Current method from foreach loop, equivalent to current on PHP iterator.
	 * @return an XAPIValue equivalent to PHP value of current.
	 */
	@Override
	public Object current()
	{
		return nextIterValue;
	}

	/**
	 * Key method from foreach loop, equivalent to key on the iterator.
	 * @return Next element key for the iterator.
	 */
	@Override
	public Object key()
	{
		return iterKey;
	}

	/**
	 * Next method from foreach loop, equivalent to next on the iterator.
	 * @return this iterator
	 */
	@Override
	public Object next()
	{
		getNextIterValue();
		return this;
	}

	/**
	 * rewind method from foreach loop, equivalent to rewind on the iterator. This is not implemented and returns null.
	 * @return null
	 */
	@Override
	public Object rewind()
	{
		return null;
	}

	/**
	 * Valid method from foreach loop, equivalent to valid on the iterator.
	 * @return true - always valid unless fetch returns null indicating end of result set.
	 */
	@Override
	public boolean valid()
	{
		// This turns false once a fetch returns null or fails with an SQLException.
		return nextIterValue != null;
	}

	/**
	 * Method invokes the Fetcher class to get the next row of data from the result set.
	 */
    private void getNextIterValue()
    {
    	try
		{
			// A fetcher is created from the statement's current fetch mode on every step, so a
			// mode change during a foreach affects the rows after it.
			Fetcher fetcher = Fetcher.createFetcher(iterObject.getFetchMode(), runtimeServices);
			nextIterValue = fetcher.fetch(iterObject);
		}
		catch (SQLException exc)
		{
			// The error is reported against the statement and iteration ends instead of
			// propagating.
			ErrorHandler.handleStatementError(runtimeServices, iterObject);
			nextIterValue = null;
			iterKey = -1;
		}
		
		// update the index counter
		if (nextIterValue==null)
		{
			// -1 marks the iterator as finished.
			iterKey = -1; // invalidate the iterator
		}
		else
		{
			iterKey++;
		}
    }
}
