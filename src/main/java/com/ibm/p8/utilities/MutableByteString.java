package com.ibm.p8.utilities;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Holds a byte array that replaceBytes swaps for a new one. The constructor and getBytes hand over
 * the array itself, so changes made by the caller to it show through.
 */
public class MutableByteString
{
  private byte[] bytes;
  
  /** 
   * Default constructor from a byte array
   * @param bytes
   */
  public MutableByteString(byte[] bytes)
  {
    this.bytes = bytes;
  }
  
  /**
   * Retrieve the current representation of this (possibly mutated) byte string.
   * @return byte array
   */
  public byte[] getBytes()
  {
    return this.bytes;
  }

  /**
   * Replaces all occurrences of needle bytes within haystack bytes with replaceStr
   * bytes. 
   * @param needle needle bytes
   * @param replaceStr replace bytes 
   * @return number of replacements performed
   */
  public int replaceBytes(byte[] needle, byte[] replaceStr)
  {
    int replaceCount = 0;
    
    int haystackLength = this.bytes.length;
    int needleLength = needle.length;
    int replaceLength = replaceStr.length;
    
    // An empty needle would match everywhere, so nothing is replaced.
    if (needleLength == 0)
      return 0;
    
    // If needleLength is longer than the haystack then we cannot match
    if (needleLength < haystackLength)
    {
      // Replace bytes can be of the same length as the needle bytes, which means we can replace directly in the
      // haystack byte array.
      if (needleLength == replaceLength)
      {
        // Initialize newStr as a copy of the current haystack
        byte[] newStr = this.bytes.clone();
        
        int foundIndex = 0;
        // Ensure we don't go beyond the point at which a match could physically make a match
        for (int startIndex = 0; startIndex <= (haystackLength - needleLength);)
        {
          // The search always runs over the unmodified original, so inserted replacement bytes can
          // never form new matches.
          foundIndex = ByteArrayUtils.findBytes(this.bytes, needle, startIndex);
          if (foundIndex < 0)
            break;
          System.arraycopy(replaceStr, 0, newStr, foundIndex, replaceLength);
          replaceCount++;
          // Matches do not overlap. For example, "aaa" with the needle "aa" gives a single
          // replacement at 0.
          startIndex = foundIndex + needleLength;
        }       
        
        // Replace the current bytes with the new string
        this.bytes = newStr;
      }
      else
      {
        // Optimize for the common cases (0, 1, or few) of needle occurrences in haystack by maintaining a list of 
        // occurrence offsets instead of buffering in the haystack bytes sequentially (e.g. we don't need to use a
        // StringBuffer)
        ArrayList<Integer> foundIndexes = new ArrayList<Integer>();
        
        int foundIndex = 0;
        // Ensure we don't go beyond the point at which a match could physically make a match
        for (int startIndex = 0; startIndex <= (haystackLength - needleLength);)
        {
          foundIndex = ByteArrayUtils.findBytes(this.bytes, needle, startIndex);
          if (foundIndex < 0)
            break;
          foundIndexes.add(Integer.valueOf(foundIndex));
          startIndex = foundIndex + needleLength;
        }
        
        // With no match, the current array is kept as it is.
        if (foundIndexes.isEmpty()) return replaceCount;
        
        // Create a new array large enough to capture the replacements and construct the new string
        byte[] newStr = new byte[haystackLength + ((replaceLength - needleLength)*foundIndexes.size())];
        // For example, haystack 10, needle 2, replacement 5 and 3 matches give 10 + 3*3 = 19
        // bytes. An empty replacement gives 10 - 3*2 = 4.
        ListIterator<Integer> iter = foundIndexes.listIterator();
        
        // Beginning of unreplaced haystack substring
        int startIndex = 0;
        
        // Index into newStr byte array
        int copyIndex = 0;
        
        int nextIndex = 0;
        // Each step jumps past one match. If the last match ends exactly at the haystack end, the
        // loop exits with no tail left to copy.
        for (int haystackIndex=0; haystackIndex<haystackLength; haystackIndex=nextIndex+needleLength)
        {
          // Once the offsets run out, the rest of the haystack from startIndex is copied and the
          // rebuild is finished.
          if (!iter.hasNext())
          {
            // We are copying haystack bytes all the way to the end, there are no more needle occurrences
            System.arraycopy(this.bytes, startIndex, newStr, copyIndex, haystackLength-startIndex);
            break;
          }
          nextIndex = iter.next();
          
          // Copy the unreplaced haystack substring
          System.arraycopy(this.bytes, startIndex, newStr, copyIndex, nextIndex-startIndex);
          
          // Update indexes
          copyIndex += (nextIndex-startIndex);
          // The needle bytes in the haystack are skipped, so they are never copied.
          startIndex = nextIndex+needleLength; 
          
          // Replace the occurrence of needle with the replacement string
          System.arraycopy(replaceStr, 0, newStr, copyIndex, replaceLength);
          replaceCount++;
          
          // Update index
          copyIndex += replaceLength;
        }
        
        // Replace the current bytes with the new string
        this.bytes = newStr;
      }
    }
    else if (needleLength == haystackLength)
    {
      // There is only one way of matching - haystack equal to needle byte for byte, so it must start
      // at 0 offset
      int matched = ByteArrayUtils.findBytes(this.bytes, needle, 0);
      if (matched < 0) 
        return replaceCount;
      replaceCount++;
      // The replacement array itself is stored, not a copy of it.
      this.bytes = replaceStr;
    }
    
    return replaceCount;
  }
}
