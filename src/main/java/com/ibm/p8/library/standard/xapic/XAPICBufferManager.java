/*
 * Keeps a pool of direct ByteBuffers in native byte order, registered with the native library,
 * into which argument values are written as records of argument number, type tag and payload for
 * native code to read. allocateBuffer reuses the best-fitting freed buffer or creates one rounded
 * up to a 10240-byte bucket. Ids are indexes into byteBufferTable, and freeBuffer only puts an id
 * back on the free list, so buffers are never released. The put methods append records at the
 * current position and the get methods read them back in the same order, which is why getBuffer
 * and rewind reset the position.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.phpj.xapi.types.XAPIString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class XAPICBufferManager
{
	private XAPICLibrary nativeLibrary;
	/**
	 * Indexed by buffer id; entries are only ever appended, never removed.
	 */
	private ArrayList<ByteBuffer> byteBufferTable;
	/**
	 * Ids of freed buffers that may be reused; each one is still present in byteBufferTable.
	 */
	private ArrayList<Integer> freeByteBuffers;
	
	/**
	 * Record layout: a 4-byte argument number, a 4-byte type tag, then the payload, with strings
	 * adding a 4-byte length before their bytes.
	 */
	private final static int SIZEOF_TYPE = 4;
	private final static int SIZEOF_INT = 4;
	private final static int SIZEOF_LONG = LibraryUtils.SIZEOF_LONG;
	private final static int SIZEOF_DOUBLE = 8;
	
	/**
	 * Tags written after the argument number; the get methods assert the same values when reading.
	 */
	private final static int XTYPE_LONG = 1;
	private final static int XTYPE_DOUBLE = 2;	
	private final static int XTYPE_BOOLEAN = 3;
	private final static int XTYPE_STRING = 8;
	
	private final static int DEFAULT_SIZE = 10240;
	private final static int INCREMENT_SIZE = 10240;
	
	public XAPICBufferManager(XAPICLibrary nativeLibrary)
	{
		this.nativeLibrary = nativeLibrary;
		this.byteBufferTable = new ArrayList<ByteBuffer>();
		this.freeByteBuffers = new ArrayList<Integer>();
	}
	
	/**
	 * Rounds a request up to the bucket size: 100 gives 10240, 10240 gives 10240, 10241 gives
	 * (1+1)*10240 = 20480, and 20480 gives (2+1)*10240 = 30720.
	 */
	private int toBucketSize(int size)
	{
		if (size > DEFAULT_SIZE) {
			return ((size / INCREMENT_SIZE) + 1) * INCREMENT_SIZE;
		} else {
			return DEFAULT_SIZE;
		}
	}
	
	public int findFreeBuffer(int requiredCapacity)
	{
		// Declared as Integer so the remove calls below use remove(Object) and delete the id by
		// value, not by list position.
		Integer bestFit = -1;
		int excessSpace = Integer.MAX_VALUE;
		for (Integer buffer_id : freeByteBuffers)
		{
			int capacity = getBuffer(buffer_id.intValue()).capacity();
			if (capacity >= requiredCapacity && (capacity - requiredCapacity) < excessSpace)
			{
				// Best fit is the free buffer with the least capacity above the required capacity
				excessSpace = capacity - requiredCapacity;
				bestFit = buffer_id;
				// A fitting DEFAULT_SIZE buffer is already the smallest bucket, so the search
				// stops early.
				if (capacity == DEFAULT_SIZE)
				{
					// Ignore the rest of the stack
					freeByteBuffers.remove(bestFit);
					return bestFit;
				}
			}
		}
		if (bestFit != -1) freeByteBuffers.remove(bestFit);
		return bestFit;
	}

	public int allocateBuffer(int requiredCapacity)
	{
		int buffer_id;
		// A negative id means no free buffer is large enough.
		if ((buffer_id = findFreeBuffer(requiredCapacity)) < 0)
		{
			int capacity = toBucketSize(requiredCapacity);
            // Direct and in native order so native code can read the ints, longs and doubles in
            // place.
            ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
            buffer.order(ByteOrder.nativeOrder());
            buffer_id = nativeLibrary.newDirectBuffer(buffer, capacity);
            // The native library returns the new id, which must equal the table size so that ids
            // stay valid indexes into byteBufferTable.
            assert(byteBufferTable.size() == buffer_id);
            byteBufferTable.add(buffer_id, buffer);
			return buffer_id;
		} else {
			return buffer_id;
		}
	}
	
	private ByteBuffer getBuffer(int buffer_id)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		assert (buffer != null);
		// Rewinding here means each free buffer scanned by findFreeBuffer, including the one
		// handed out, starts its next write at position 0.
		buffer.rewind();
		return buffer;
	}
	
	/**
	 * Readers call this before the get methods, because those read from the current position.
	 */
	public void rewind(int buffer_id)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		assert (buffer != null);
		buffer.rewind();
	}

	public void freeBuffer(int buffer_id)
	{
		assert(buffer_id != -1);
		// Contents and position are left as they are; the position is reset only when the buffer
		// is next scanned for reuse.
		freeByteBuffers.add(buffer_id);
	}
	
	/**
	 * Returns the bytes one record takes: Long and Integer both reserve SIZEOF_LONG for the
	 * payload, and a 5-byte string needs 4+4+4+5 = 17. null and unsupported types count as 0.
	 */
	public int spaceRequired(Object argument)
	{
		int size;
		if (null == argument)
		{
			size = 0;
		}
		else if (argument instanceof Long)
		{
			size = SIZEOF_INT + SIZEOF_TYPE + SIZEOF_LONG;
		}
		else if (argument instanceof Integer)
		{
			size = SIZEOF_INT + SIZEOF_TYPE + SIZEOF_LONG;
		}
		else if (argument instanceof Double)
		{
			size = SIZEOF_INT + SIZEOF_TYPE + SIZEOF_DOUBLE;
		}
		else if (argument instanceof Boolean)
		{
			size = SIZEOF_INT + SIZEOF_TYPE + SIZEOF_INT;
		}
		else if (argument instanceof XAPIString)
		{
			size = SIZEOF_INT + SIZEOF_TYPE + SIZEOF_INT;
			size += ((XAPIString)argument).getBinaryLength();
		}
		else if (byte[].class.isInstance(argument))
		{
			size = SIZEOF_INT + SIZEOF_TYPE + SIZEOF_INT;
			size += ((byte[])argument).length;
		}
		else
		{
			size = 0;
		}
		return size;
	}
	
	public void putLong(int bufferId, int argNum, long value)
	{
		ByteBuffer buffer = byteBufferTable.get(bufferId);
		buffer.putInt(argNum);
		buffer.putInt(XTYPE_LONG);
		// The payload width follows the platform: an int when LibraryUtils.IS_32_BIT is set,
		// otherwise a long, and getLong reads it with the same test.
		if (LibraryUtils.IS_32_BIT)
		{
			buffer.putInt((int)value);
		}
		else
		{
			buffer.putLong(value);
		}
	}
	
	public Long getLong(int bufferId)
	{
		ByteBuffer buffer = byteBufferTable.get(bufferId);
		// Each getter skips the argument number, checks the tag under assertions and reads the
		// payload, leaving the position at the next record.
		buffer.getInt(); // Skip
		int type = buffer.getInt();
		
		assert(type == XTYPE_LONG);
		
		if (LibraryUtils.IS_32_BIT)
		{
			return (long)buffer.getInt();
		}
		else
		{
			return buffer.getLong();
		}
	}
	
	public void putDouble(int buffer_id, int argNum, double value)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		buffer.putInt(argNum);
		buffer.putInt(XTYPE_DOUBLE);
		buffer.putDouble(value);
	}
	
	public Double getDouble(int buffer_id)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		buffer.getInt(); // Skip
		int type = buffer.getInt();
		assert(type == XTYPE_DOUBLE);
		return new Double(buffer.getDouble());
	}
	
	public void putBoolean(int buffer_id, int argNum, boolean value)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		buffer.putInt(argNum);
		buffer.putInt(XTYPE_BOOLEAN);
		// Stored as int 1 or 0; getBoolean treats only 1 as true.
		buffer.putInt(value ? 1 : 0);
	}
	
	public Boolean getBoolean(int buffer_id)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		buffer.getInt(); // Skip
		int type = buffer.getInt();
		assert(type == XTYPE_BOOLEAN);
		return buffer.getInt() == 1;
	}

	/**
	 * Writes a byte[] as a string record with the same layout putString uses.
	 */
	public void put(int buffer_id, int argNum, byte[] value)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		buffer.putInt(argNum);
		buffer.putInt(XTYPE_STRING);
		buffer.putInt(value.length);
		buffer.put(value);
	}
	
	public void putString(int buffer_id, int argNum, XAPIString value)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		buffer.putInt(argNum);
		buffer.putInt(XTYPE_STRING);
		buffer.putInt(value.getBinaryLength());
		value.copyTo(buffer);
	}
	
	public byte[] getString(int buffer_id)
	{
		ByteBuffer buffer = byteBufferTable.get(buffer_id);
		buffer.getInt(); // Skip
		int type = buffer.getInt();
		assert(type == XTYPE_STRING);
		int string_len = buffer.getInt();
		// Allocates exactly the stored length and moves the position past the string bytes.
		byte[] string_res = new byte[string_len];
		buffer.get(string_res, 0, string_len);
		return string_res;
	}
	
}
