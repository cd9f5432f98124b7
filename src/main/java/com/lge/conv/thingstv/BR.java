/*
 * Declares bindable ids; _all is 0, the mapper table's only index.
 */
package com.lge.conv.thingstv;

public class BR {
  public static final int _all = 0;
}
