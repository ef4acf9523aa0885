/*
 * Schedulable task that, once due, removes itself from the flow's executor, stores the sync-done
 * text id and tip 2231 in the flow, and moves the flow to state 111012. getLastRun starts the
 * clock the first time it is read, so the interval of 100 * 60 = 6000 counts from that read.
 */
package com.fenvovel.module.entry.android.tmo;

import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.module.entry.EntryKeys;
import com.fenvovel.ui.uilite.KeyCodes;

final class TmoDelayTask implements Schedulable
{
  private TmoSyncFlow flow;
  private long time;
  
  TmoDelayTask(TmoSyncFlow state)
  {
    flow = state;
    // -1 means the start time is not set yet; getLastRun replaces it with the current time on
    // first read.
    time = -1L;
  }
  
  @Override
  public final void setLastRun(long nextCheck)
  {
    time = nextCheck;
  }
  
  @Override
  public final void onDue(long lastTime)
  {
    flow.audioContext.getExecutor().removeTask(this);
    int id = KeyCodes.SYNC_DONE_ID;
    flow.putInt(EntryKeys.KEY_STARTUP_TEXT, id);
    flow.putInt(EntryKeys.KEY_STARTUP_TIP, 2231);
    flow.applyDelayedState(111012);
  }
  
  @Override
  public final long getLastRun()
  {
    if (time == -1)
    {
      time = System.currentTimeMillis();
    }
    return time;
  }
  
  @Override
  public final long getInterval()
  {
    return 100 * 60;
  }
}
