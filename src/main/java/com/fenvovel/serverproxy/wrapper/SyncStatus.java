package com.fenvovel.serverproxy.wrapper;

/**
 * The sync status that the server sends in section 304 of a stops sync. StopProxy sets the status
 * from the section and resets state to 0.
 */
public final class SyncStatus {
  public int status;
  public int state;

  public final void setStatus(int status) {
    this.status = status;
  }
}
