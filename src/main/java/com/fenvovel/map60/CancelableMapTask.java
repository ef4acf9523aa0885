package com.fenvovel.map60;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.common.SharedHolder;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.thread.Task;

/**
 * Base class for background map tasks that can be cancelled.
 * Provides stopping, a cancellable wait and state queries, and holds
 * the map state and map view the task works on.
 */
abstract class CancelableMapTask implements Task {
  /**
   * Only the constructors set it to false, so a stopped task stays stopped.
   */
  private boolean cancelled;
  protected boolean rendering;
  protected Object lock;
  protected ZoomLevels mapProvider;
  protected HandlePool dataManager;
  protected BitOps dataEngine;
  protected MapState mapContext;
  protected MapViewBase renderer;
  protected MapGrid mapView;
  protected int  frameId;
  protected int currentLevel;

  /**
   * Returns the application's resource string with the given id (unit names for the scale bar).
   */
  static String getString(int id) {
    return BaseApplication.getInstance().getResourceStore().getString(id);
  }

  public CancelableMapTask(MapController renderer) {
    cancelled = false;
    rendering = false;
    lock = new Object();
    frameId = 0;
    this.renderer = (MapViewBase) renderer;
  }

  /**
   * The private constructors leave renderer, mapContext and the other references null.
   */
  private CancelableMapTask() {
    this(SharedHolder.getInstance(), new Object());
  }

  private CancelableMapTask(Connection commThread, Object lock) {
    this.cancelled = false;
    this.rendering = false;
    this.frameId = 0;
    this.lock = lock;
  }

  /**
   * Requests cancellation of this task. Sets the cancelled flag and wakes
   * up any thread blocked in {@link #waitFor} so it can exit promptly.
   */
  @Override
  public void stop() {
    synchronized (this.lock) {
      this.cancelled = true;
      // Wakes a thread waiting in waitFor so its timed wait ends early.
      this.lock.notify();
    }
  }

  /**
   * Blocks the current thread for up to the requested number of milliseconds.
   * Returns immediately if the requested wait is not positive or if the task has
   * already been cancelled. An {@link InterruptedException} is ignored.
   *
   * @param millis
   *          the maximum time to wait in milliseconds
   */
  protected final void waitFor(int millis) {
    // A task already stopped skips the wait entirely.
    if (millis > 0) {
      synchronized (this.lock) {
        try {
          // By Java's rules, wait may also return early without notify; callers check isStopped
          // afterwards.
          if (!this.cancelled) {
            this.lock.wait(millis);
          }
        } catch (InterruptedException ie) {
        }
      }
    }
  }

  /**
   * Returns the current rendering state of this task.
   *
   * @return true if this task is actively rendering, false otherwise
   */
  @Override
  public boolean isRunning() {
    return this.rendering;
  }

  /**
   * Returns whether this task has been cancelled.
   *
   * @return true if the task has been requested to stop, false otherwise
   */
  @Override
  public boolean isStopped() {
    return this.cancelled;
  }
}
