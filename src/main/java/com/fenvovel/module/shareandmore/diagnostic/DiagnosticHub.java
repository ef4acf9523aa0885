/*
 * Forwards item creation and refresh to a single DiagnosticSource held by a shared instance.
 * setHandler must run before either call, because both dereference the stored handler, which
 * starts as null.
 */
package com.fenvovel.module.shareandmore.diagnostic;

public final class DiagnosticHub
{
  private static DiagnosticHub instance = new DiagnosticHub();
  private DiagnosticSource handler = null;

  public static DiagnosticHub getInstance()
  {
    return instance;
  }

  public final DiagnosticItem createItem(int code)
  {
    return handler.createItem(code);
  }

  public final void refreshItem(DiagnosticItem item)
  {
    handler.refreshItem(item);
  }

  public final void setHandler(DiagnosticSource handler)
  {
    this.handler = handler;
  }
}
