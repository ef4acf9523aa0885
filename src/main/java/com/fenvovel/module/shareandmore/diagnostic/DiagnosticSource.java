/*
 * Creates a DiagnosticItem for a code, and rewrites an existing item's value in place.
 */
package com.fenvovel.module.shareandmore.diagnostic;

public abstract interface DiagnosticSource
{
  public abstract DiagnosticItem createItem(int code);

  public abstract void refreshItem(DiagnosticItem item);
}
