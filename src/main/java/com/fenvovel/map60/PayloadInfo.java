package com.fenvovel.map60;

import com.fenvovel.framework.comm.Connection;

/**
 * Plain data holder with two strings and a count.
 */
public final class PayloadInfo implements Connection
{
  /**
   * Public fields that start as null, 0 and null.
   */
  public String name;
  public int count;
  public String label;
}
