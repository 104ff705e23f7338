/*
 * Declares session reading and writing that pass PHP arrays directly rather than XAPIString data.
 */
package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.p8.engine.core.types.PHPArray;

public interface InternalSessionHandler
{

  public abstract void internalWriteSession(PHPArray sessionData);

  public abstract PHPArray internalReadSession();
}
