package com.ibm.p8.engine.xapi.types.impl;

import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.xapi.types.XAPIReference;

public final class XAPIReferenceImpl implements XAPIReference
{
  private PHPReference value;

  /**
   * Constructor.
   * 
   * @param value The value for which to create a reference implementation for
   */
  public XAPIReferenceImpl(PHPValue value) {
    // A plain value is wrapped in a new reference and counted as one holder. An existing reference
    // is used as is, with no count change.
    if (!value.isRef()) {
      this.value = value.newReference();
      this.value.incReferences();
    } else {
      this.value = (PHPReference)value;
    }
    // Checked only when assertions are enabled.
    assert this.value.isWritable();
  }

  /**
   * @{inheritDoc}
   */
  public PHPReference getValue()
  {
    return this.value;
  }

}
