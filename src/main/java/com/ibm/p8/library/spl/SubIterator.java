/*
 * Holds an iterator object together with an integer state that starts at 4.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.types.XAPIObject;

public class SubIterator {

   public XAPIObject iterator;
   public int state;

   public SubIterator(XAPIObject iterator) {
      this.iterator = iterator;
      state = 4;
   }
}
