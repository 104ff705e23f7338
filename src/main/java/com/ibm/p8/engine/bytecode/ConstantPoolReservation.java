package com.ibm.p8.engine.bytecode;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import p8.org.objectweb.asm.Item;

/**
 * A reservation Table for the Constant Pool.
 * 
 * <p>It allows for reserving some existing (or forthcoming) entries in the Constant Pool in order to force 
 * the Java ClassFile Writer to use a predetermined index against the said entries whenever it encounters them.
 * 
 */
public final class ConstantPoolReservation {

	// The reserved locations are kept in an array indexed by (cpIndex - 1), grown on demand.
	// A reservation Array may (or may not) contain "holes".
	
	// An arbitrary initial array size for the beginning
	private static int INITIAL_MAX_SIZE = 256;

	/**
	 * Reserved entries are stored at index cpIndex - 1, so a cpIndex must be at least 1. Constant
	 * pool index 0 is unused in class files.
	 */
	private final int offset;
	private Item[] reservedCPEntries;
	
	private int sparseSpaceSize = 0;
	private int reservationCount = 0;
	
	/**
	 * @param offset the first cpIndex considered when placing the effective constants
	 */
	public ConstantPoolReservation(int offset) {
		this.offset = offset;
		reservedCPEntries = new Item[INITIAL_MAX_SIZE];
	}

	/**
	 * Ensure the existence of a capacity by increasing the array if necessary
	 * @param cpIndex
	 */
	private void ensureCapacity(int cpIndex) {
		// Grows the array to the smallest multiple of its old length that holds cpIndex. Example:
		// length 256 and cpIndex 300 give 300 / 256 + 1 = 2, so the new length is 512. Only the
		// first sparseSpaceSize entries are copied, because every slot past that is still null.
		if (cpIndex-1 >= reservedCPEntries.length) {
			//we know this reservation is beyond the current capacity.
			// grow the storage to a multiple of its old length
			int oldSize = sparseSpaceSize;
			Item[] old = reservedCPEntries;
			sparseSpaceSize = (cpIndex-1) + 1;
			int newMag = sparseSpaceSize/old.length + 1;
			reservedCPEntries = new Item[newMag * old.length];
			System.arraycopy(old, 0, reservedCPEntries, 0, oldSize);
		} else if (cpIndex-1 >= sparseSpaceSize) {
			sparseSpaceSize = (cpIndex-1) + 1;
		}
	}

	/**
	 * 
	 * @param cpIndex
	 * @param entry
	 */
	private void setEntry(int cpIndex, Item entry) {
		ensureCapacity(cpIndex);
		// Only newly filled slots are counted, so overwriting a reservation does not count it
		// twice.
		if (reservedCPEntries[cpIndex-1] == null) reservationCount++; 
		reservedCPEntries[cpIndex-1] = entry;
	}
	
	//////////////////////////////////////////////////////////////////////

	/**
	 * <p>Reserve an entry for the Constant Pool as a method reference
	 * <p>An Item is given a type of METHOD. The end-user can decide if it is an interface or not.
	 * @param cpIndex
	 */
	public void reserveMethod(int cpIndex, String owner, String name, String desc) {
		reserveMethod(cpIndex, owner, name, desc, false);
	}

	/**
	 * <p>Reserve an entry for the Constant Pool as a method reference
	 * <p>An Item is given a type of METH. The end-user can decide if it is an interface or not.
	 * @param cpIndex
	 * @param itf is an Interface Method ?
	 */
	public void reserveMethod(int cpIndex, String owner, String name, String desc, boolean itf) {
		// The first method reservation at an index wins. The other reserve methods overwrite
		// whatever is there.
		if(!isOccupied(cpIndex)) {
			int type = itf ? 11 : 10; // MTYPE_ITFMETH : MTYPE_METH
			Item entry = new Item(cpIndex);
			entry.set(type, owner, name, desc);
			
			setEntry(cpIndex, entry);
		}
	}

	/**
	 * <p>Reserve an entry for the Constant Pool as an int primitive
	 * <p>An Item is given a type of INT
	 * @param cpIndex
	 * @param value
	 */
	public void reserveInt(int cpIndex, int value) {
		Item entry = new Item(cpIndex);
		entry.set(value); //type should be AsmType.INT
		setEntry(cpIndex, entry);
	}

	/**
	 * <p>Reserve an entry for the Constant Pool as a Java String encoded in UTF-8
	 * <p>An Item is given a type of UTF8
	 * @param cpIndex
	 * @param value
	 */
	public void reserveUtf8(int cpIndex, String value) {
		Item entry = new Item(cpIndex);
		entry.set(1, value, null, null); // STR_UTF8
		setEntry(cpIndex, entry);
	}

	/**
	 * <p>Reserve an entry for the Constant Pool as a Java String
	 * <p>An Item is given a type of STR
	 * @param cpIndex
	 * @param value
	 */
	public void reserveString(int cpIndex, String value) {
		Item entry = new Item(cpIndex);
		entry.set(8, value, null, null); //STR
		setEntry(cpIndex, entry);
	}

	/**
	 * <p>Reserve an entry for the Constant Pool as a double primitive
	 * <p>An Item is given a type of DBL. Note that a double primitive occupies a "double-sized" slot hence +2
	 * @param cpIndex
	 * @param value
	 */
	public void reserveDouble(int cpIndex, double value) {
		Item entry = new Item(cpIndex);
		entry.set(value); //type should be AsmType.DBL
		setEntry(cpIndex, entry);
		// A double takes two consecutive constant pool slots, and both slots hold the same Item.
		setEntry(cpIndex+1, entry);
	}
	
	/**
	 * Helper method: is there already a reservation for the requested cpIndex ?
	 * @param cpIndex
	 * @return
	 */
	public boolean isOccupied(int cpIndex) {
		// Returns false past sparseSpaceSize instead of reading the array.
		return (cpIndex-1) < sparseSpaceSize && reservedCPEntries[cpIndex-1] != null;
	}
	
	public int getSparseSpaceSize() {
		return sparseSpaceSize;
	}
	
	public int getReservationCount() {
		return reservationCount;
	}
	
	public Item entryAt(int cpIndex) {
		// Bounded by array length and not sparseSpaceSize; anything beyond the array reads as
		// free. A cpIndex of 0 would index -1.
		if((cpIndex-1) < reservedCPEntries.length) {
			return reservedCPEntries[cpIndex-1];
		}
		return null;
	}
	
	//////////////////////////////////////////////////////////////////////	
	//CPReservation API
	//////////////////////////////////////////////////////////////////////	
	
	private Set<String> effectiveStringConstants = new HashSet<String>();
	public void registerEffectiveConstant(String value){
		if(value != null) effectiveStringConstants.add(value);
	}

	private Set<Double> effectiveDoubleConstants = new HashSet<Double>();
	public void registerEffectiveConstant(double value){
		effectiveDoubleConstants.add(value);
	}
	
	
	/**
	 * <p>Reserves the registered effective constants in the tightest free range found
	 * after the offset.
	 * @return an array of two ints: the CPIndex on which the effective reservation starts and its total 
	 * range size.
	 */
	public int[] reserveEffectiveConstants(){
		// Each string needs two slots (the Utf8 entry and the String entry), and each double needs
		// two slots.
		int size = effectiveStringConstants.size()*2 + effectiveDoubleConstants.size()*2;
		
		// first free cpIndex from the offset
		int startIndex = offset;
		while(entryAt(startIndex) != null) startIndex++;
		
		// the range the effective reservation would take if we insert the effective constants at the first free cpIndex.
		int endIndex = startIndex;
		// Extends the window from the first free index until it covers size free slots.
		int spaceCount = 0;
		while(spaceCount<size) {
			if(entryAt(endIndex) == null) spaceCount++;
			endIndex++;
		}
		
		//an approximation for the total Constant Pool size of the synthesized class
		int otherItems = (4+ reservationCount*3 +8);

		int allTheItems = size + reservationCount + otherItems;
		int endLimit = sparseSpaceSize < allTheItems ? allTheItems : sparseSpaceSize;
		int minStart = startIndex; 
		int minRange = (endIndex - 1) - startIndex + 1;
		// slide the window over the free slots, keeping the smallest range
		while(endIndex < endLimit) {
			if(entryAt(endIndex) == null) {
				do {startIndex++;}
				while(entryAt(startIndex) != null);
				int tmpRange = (endIndex - startIndex + 1);
				if(tmpRange < minRange) {
					minStart = startIndex;
					minRange = tmpRange;
				}
			}
			endIndex++;
		}
		
		// A double needs two adjacent free slots, so the range actually used can be wider than
		// minRange. That actual range is what gets returned.
		int range = reserveEffectiveConstantsAt(minStart);
		
		return new int[]{minStart,range};
	}
	
	/**
	 * <p>Reserves the effective constants in the free places from the given start index.
	 * @param startIndex
	 * @return the size of the range used
	 */
	private int reserveEffectiveConstantsAt(int startIndex) {
		int cpIndex = startIndex;
		for(String strValue : effectiveStringConstants) {
			while (isOccupied(cpIndex)) cpIndex++;
			reserveUtf8(cpIndex++, strValue);
			while (isOccupied(cpIndex)) cpIndex++;
			reserveString(cpIndex++, strValue);			
		}
		for(Double d: effectiveDoubleConstants){
			double doubleValue = d;
			while (isOccupied(cpIndex) || isOccupied(cpIndex+1)) cpIndex++;
			reserveDouble(cpIndex, doubleValue);
			cpIndex+=2;
		}
		// Occupied slots skipped along the way count in this span.
		return cpIndex - startIndex;
	}

	//////////////////////////////////
	//Reporting Tools for debug
	
	public void printReservation(PrintStream out) {
		out.println("Constant Pool Reservation (" + reservationCount + " reservations, size="+ sparseSpaceSize +")");
		// Indices are printed 1-based to match cpIndex; holes print as null.
		for(int i = 0; i<sparseSpaceSize; i++) {
			out.print((i+1) + "\t");
			out.println(reservedCPEntries[i]);
		}
	}
}
