package com.fenvovel.serverproxy.wrapper;

/**
 * The stops sync status that the server sends in section 304 of a stops sync (StopProxy). The
 * status is the server's value; state 0 means the status has just been set from the server.
 */
public final class SyncStatus {
  public int status;
  public int state;

  public final void setStatus(int status) {
    this.status = status;
  }
}
