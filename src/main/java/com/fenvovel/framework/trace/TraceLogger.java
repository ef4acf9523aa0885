/*
 * A trace sink: each log call hands it one piece of text and a one-byte severity.
 */
package com.fenvovel.framework.trace;

public interface TraceLogger {

  public void log(String logData, byte severity);

}
