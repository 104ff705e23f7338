package com.ibm.p8.engine.xapi.types.impl;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.types.XAPIResource;

public final class XAPIResourceImpl implements XAPIResource
{
  private PHPValue value;
  private Resource resource;

  /**
   * Constructor.
   * 
   * @param value The value for which to create a resource implementation for
   */
  public XAPIResourceImpl(PHPValue value) {
    this.value = value;
    // The resource is captured once at construction. Later changes to value are not reflected in
    // getResource.
    this.resource = value.getResource();
  }

  /**
   * getValue
   * @return PHPValue
   */
  public PHPValue getValue()
  {
    return value;
  }

  /**
   * @{inheritDoc}
   */
  public Resource getResource()
  {
    return resource;
  }

}
