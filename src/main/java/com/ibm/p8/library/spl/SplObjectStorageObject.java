package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * An ordered set of PHP object implementations with a single cursor (key, current, iter).
 * Iteration follows insertion order.
 */
public class SplObjectStorageObject {

	private RuntimeServices runtimeServices; 
	private LinkedHashSet<Object> storage;
	/**
	 * iter stays null until rewind(), and until then valid() returns false whatever the storage
	 * holds.
	 */
	private Integer key = 0;
	private Object current;
	private Iterator<Object> iter = null;
	
	public SplObjectStorageObject(RuntimeServices runtimeServices)
	{
		setRuntimeServices(runtimeServices);
		storage = new LinkedHashSet<Object>();
	}	
	
	public void attach (XAPIObject obj)
	{
		// Identity is the implementation object. Attaching the same one twice keeps one entry at
		// its first position.
		Object phpObj = obj.getImplementation();
		attach(phpObj);
	}
	
	//utility function that can be used by other objects
	public void attach (Object phpObj)
	{
		// if the object is already in the storage, skip 
		// if not, add it to the storage
		storage.add(phpObj);	
		// call updateIterator to delete anything already iterated over
		updateIterator();
	}
	
	public void removeFromStorage (XAPIObject obj)
	{
		Object phpObj = obj.getImplementation();
		storage.remove(phpObj);
		// call updateIterator to delete anything already iterated over
		updateIterator();
	}
	
	public void updateIterator ()
	{
		// Changing the set breaks any live iterator, so a new iterator is built and moved past key
		// elements, then fetch() loads the element at key. For example, with [a,b,c], key 1 and
		// current b, removing a gives [b,c] and current becomes c.
		if (iter != null) {
			iter = storage.iterator();
			// progress the iterator till it equals the proper position (key).
			// i.e.: any position specified by next() or attach() will not be returned twice 
			// (since we are essentially deleting anything before that position from being iterated over)
			for (int i =0; iter.hasNext() && i < key.intValue(); i++) {
				iter.next();
			}
			fetch();
		}
	}
	
	public boolean doesStorageContain (XAPIObject obj)
	{
		Object phpObj = obj.getImplementation();
		return storage.contains(phpObj);
	}
	
	public int getSizeOfStorage()
	{
		return storage.size();
	}
	
	public byte[] getSizeOfStorageAsByteArray()
	{		
		Integer storageSize = storage.size();		
		
		// Encode the size as a decimal string in the runtime encoding
		String storageSizeAsString = storageSize.toString();  
		String runtimeEncoding=runtimeServices.getEnvironmentService().getRuntimeEncoding();	
		try {
			return storageSizeAsString.getBytes(runtimeEncoding);
		} catch (Exception e) {
			// Returns null if the runtime encoding is not supported.
			return null;
		}
	}
	
	public void rewind ()
	{
		iter = storage.iterator();
		key = 0;
		// Does not load the first element, so valid() stays false until fetch() runs.
		current = null;
	}
	
	public Boolean valid()
	{
		//if there is an iterator then return valid: true if there's still something to iterate through,
		//else, false
		if (iter != null) {
			return (current != null);
		}
		else {
			return false;
		}
	}
	
	public Integer key()
	{
		return key;
	}
	
	public Object current()
	{
		return current;
	}
	
	public void next()
	{
		// Only moves the key. The iterator moves in fetch(), so callers need both calls to keep
		// them in step.
		key++;
	}
	
	public void fetch()
	{
		if (iter != null) {
			if (iter.hasNext()) {
				current = iter.next();
			}
			else {
				current = null;
			}
		}
	}
	
	public Iterator getIteratorFromStorage() {
		// A fresh iterator, independent of the cursor used by rewind(), fetch() and valid().
		return storage.iterator();
	}
	
    protected void setRuntimeServices(RuntimeServices runtimeServices)
    {
        this.runtimeServices=runtimeServices;
    }
    
    /**
     * Throws an exception of the given type.
     * @param errorMessage - the arguments passed to the exception constructor
     * @param runtimeServices - the runtime services used to create and throw the exception
     * @param exceptionType - the name of the exception class
     */
    protected void objectStorageException(Object[] errorMessage, RuntimeServices runtimeServices, String exceptionType)
    {
    	XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(exceptionType);
		// errorMessage becomes the arguments of the exception's constructor.
		XAPIObject exceptionInstance=runtimeServices.getObjectClassService().createException(runtimeClass, errorMessage);
		runtimeServices.getObjectClassService().throwException(exceptionInstance);
    }
    
}
