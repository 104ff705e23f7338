/*
 * Converts a PHP runtime array, possibly nested, into a rectangular Java array of a requested
 * array class. convertToNativeArray counts the destination's array levels and asks getDimensions
 * for the largest element count at each nesting level. It then allocates every level at once with
 * Array.newInstance and hands the result to fillDimensions. That walk recurses into sub-arrays and
 * passes each leaf to setArrayIndex, which converts it through TypeConvertor and stores it.
 * Elements are placed by their position in iteration order, so PHP keys play no part.
 */
package com.ibm.p8.engine.xapi.types.impl;

import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

public class ArrayTypeConvertor {

  /**
   * Construction of utility class not allowed
   */
  private ArrayTypeConvertor() {
  }

  /**
   * Breadth-first, one nesting level per call: records the largest count among all arrays in
   * currentList, then recurses on every sub-array found at that level. Counts include non-array
   * elements, so [[1,2,3], 4] gives 2 at level 0 and 3 at level 1. Recursion stops at the first
   * level with no sub-arrays.
   */
  static public void getDimensions(ArrayList<PHPArray> currentList, ArrayList<Integer> dimensions) {
    int maximumDimension = 0;
    ArrayList<PHPArray> nextList = new ArrayList<PHPArray>();
    for (int index = 0; index < currentList.size(); index++) {
      PHPArray runtimeArray = currentList.get(index);
      ArrayIterator iterator = runtimeArray.iterator();
      while (iterator.hasCurrent()) {
        PHPValue value = iterator.getValue();
        if (value.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
          PHPArray current = value.castToArray();
          nextList.add(current);
        }
        iterator.next();
      }
      int arraySize = runtimeArray.count();
      if (arraySize > maximumDimension) {
        maximumDimension = arraySize;
      }
    }
    dimensions.add(maximumDimension);
    if (nextList.size() > 0) {
      getDimensions(nextList, dimensions);
    }
  }

  /**
   * Seeds level 0 with the root array alone and unboxes the collected sizes; for [[1,2,3],[4]] the
   * result is {2, 3}.
   */
  static public int[] getDimensions(PHPArray runtimeArray) {
    ArrayList<PHPArray> arrayList = new ArrayList<PHPArray>();
    arrayList.add(runtimeArray);
    ArrayList<Integer> dimensions = new ArrayList<Integer>();
    getDimensions(arrayList, dimensions);
    int[] returnValue = new int[dimensions.size()];
    for (int index = 0; index < dimensions.size(); index++) {
      returnValue[index] = dimensions.get(index);
    }
    return returnValue;
  }

  /**
   * A boxed result whose wrapper matches a primitive componentType exactly goes through the typed
   * Array setter. Everything else, including reference component types, falls through to Array.set
   * at the end. For primitive arrays, Array.set unwraps the value and throws
   * IllegalArgumentException when no widening conversion applies.
   */
  static public void setArrayIndex(Object returnValue, int currentIndex, PHPValue value, Class<?> componentType) {
    Object current = TypeConvertor.convertToNativeType(value, componentType);
    if (current instanceof Integer) {
      if (componentType.equals(Integer.TYPE)) {
        Array.setInt(returnValue, currentIndex, (Integer) current);
        return;
      }
    } else {
      if (current instanceof Short) {
        if (componentType.equals(Short.TYPE)) {
          Array.setShort(returnValue, currentIndex, (Short) current);
          return;
        }
      } else {
        if (current instanceof Character) {
          if (componentType.equals(Character.TYPE)) {
            Array.setChar(returnValue, currentIndex, (Character) current);
            return;
          }
        } else {
          if (current instanceof Byte) {
            if (componentType.equals(Byte.TYPE)) {
              Array.setByte(returnValue, currentIndex, (Byte) current);
              return;
            }
          } else {
            if (current instanceof Long) {
              if (componentType.equals(Long.TYPE)) {
                Array.setLong(returnValue, currentIndex, (Long) current);
                return;
              }
            } else {
              if (current instanceof Float) {
                if (componentType.equals(Float.TYPE)) {
                  Array.setFloat(returnValue, currentIndex, (Float) current);
                  return;
                }
              } else {
                if (current instanceof Double) {
                  if (componentType.equals(Double.TYPE)) {
                    Array.setDouble(returnValue, currentIndex, (Double) current);
                    return;
                  }
                } else {
                  if (current instanceof Boolean) {
                    if (componentType.equals(Boolean.TYPE)) {
                      Array.setBoolean(returnValue, currentIndex, (Boolean) current);
                      return;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    Array.set(returnValue, currentIndex, current);
  }

  /**
   * currentIndex counts positions, not keys: a PHP array {5=>'a', 2=>'b'} fills indexes 0 and 1.
   * Rows shorter than the allocated width keep the component type's default in their trailing
   * slots.
   */
  static public Object fillDimensions(PHPArray runtimeArray, Object returnValue, Class<?> componentType) {
    int currentIndex = 0;
    ArrayIterator iterator = runtimeArray.iterator();
    while (iterator.hasCurrent()) {
      PHPValue value = iterator.getValue();
      if (value.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
        PHPArray current = value.castToArray();
        // Array.newInstance allocated every inner level up front, so the existing sub-array is
        // filled in place rather than created.
        Object nextArray = Array.get(returnValue, currentIndex);
        fillDimensions(current, nextArray, componentType);
      } else {
        setArrayIndex(returnValue, currentIndex, value, componentType);
      }
      currentIndex++;
      iterator.next();
    }
    return returnValue;
  }

  /**
   * destinationType must be an array class; for int[][] the loop ends with dimensionCount 2 and
   * componentType int.
   */
  static public Object convertToNativeArray(PHPArray runtimeArray, Class<?> destinationType) {
    int dimensionCount = 1;
    Class<?> componentType = destinationType.getComponentType();
    while (componentType.isArray()) {
      dimensionCount++;
      componentType = componentType.getComponentType();
    }
    int[] dimensions = getDimensions(runtimeArray);
    // A runtime array nested deeper than the destination type has no slot to go into and is
    // rejected.
    if (dimensions.length > dimensionCount) {
      throw new XAPIException(XAPIExceptionCode.InvalidArgument);
    }
    // Pads a shallower runtime array with zero-length trailing dimensions, so {3} becomes {3, 0}
    // for a two-level destination and newInstance gets exactly one size per level.
    dimensions = Arrays.copyOf(dimensions, dimensionCount);
    // For [[1,2,3],[4]] into int[][] this allocates int[2][3], and the second row ends as {4, 0,
    // 0}.
    Object returnValue = Array.newInstance(componentType, dimensions);
    return fillDimensions(runtimeArray, returnValue, componentType);
  }
}
