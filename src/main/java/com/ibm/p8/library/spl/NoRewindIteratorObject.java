/*
 * Backing object that caches the wrapped iterator's current value. current() fetches the value
 * once and reuses it until next() clears the flag and advances the wrapped iterator.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;

public class NoRewindIteratorObject extends IteratorIteratorObject
{
  /**
   * True once current() has stored a value for the present position. next() clears it, so the
   * following current() queries the wrapped iterator again.
   */
  private boolean currentUnchanged = false;

  /**
   * Constructor
   * 
   * @param runtimeServices
   */
  public NoRewindIteratorObject(RuntimeServices runtimeServices)
  {
    super(runtimeServices);
    this.setRuntimeServices(runtimeServices);
    currentUnchanged = false;
  }

  @Override
  public void next()
  {
    currentUnchanged = false;
    voidcall("next", this.getIterator(), null);
  }

  public Object current()
  {
    if(currentUnchanged == true)
      return this.getCurrent();
    
    currentUnchanged = true;
    this.setCurrent(super.call("current", this.getIterator(), null));
    return this.getCurrent();
  }
}
