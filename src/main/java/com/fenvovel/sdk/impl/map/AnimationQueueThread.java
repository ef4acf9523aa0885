package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.AbstractWaitableTask;
import com.fenvovel.sdk.framework.map.MapCallback;
import java.util.Vector;

public final class AnimationQueueThread extends AbstractWaitableTask {
  /**
   * All running animations.
   */
  private Vector queue = new Vector();
  
  /**
   * Helper instance used to avoid container memory allocations on every loop iteration.
   */
  private Vector pending = new Vector();
  
  private BaseMapView owner;
  
  public AnimationQueueThread(BaseMapView mapView) {
    this.owner = mapView;
  }
  
  /**
   * Performs a single animation step.
   */
  private static void stepAnimation(AnimationEntry entry, long time) {
    try {
      // If the animation has been cancelled, play the stop sequence
      if (entry.cancelled) {
        // A cancelled entry returns here without advancing frame or nextTime.
        entry.animation.onReady();
        return;
      }
      
      // Process the animation
      entry.animation.onProgress(entry.frame, entry.steps, time - entry.startTime, entry.duration);
    } catch (Throwable t) {
      // Drop animation errors
    }
    
    // Advance the frame and re-schedule the animation step
    entry.frame++;
    // Scheduled from the actual step time, not from startTime, so late steps push later ones back.
    // With interval 0 every pass is due.
    entry.nextTime = time + entry.interval;
  }

  /**
   * Convenience method to return type correct entry objects. 
   */
  private AnimationEntry entryAt(int position) {
    return (AnimationEntry)queue.elementAt(position);
  }
  
  @Override
  public final void stop() {
    super.stop();
    synchronized (queue) {
      // Wakes a wait on the queue at once instead of after up to 5 seconds.
      queue.notify(); // Notify the object so that the thread will wake up
    }
  }
  
  /**
   * Cancels all animations for the given callback.
   */
  public final void cancelFor(MapCallback animation) {
    synchronized (queue) {
      for (int i = queue.size() - 1; i >= 0; i--) {
        AnimationEntry entry = entryAt(i);
        if (entry.animation == animation) {
          // Only flagged here; onReady runs and the entry is removed on the thread's next pass.
          entry.cancelled = true;
        }
      }
    }
  }
  
  public final void enqueue(MapCallback animation, int steps, long duration, boolean isRepeatable) {
    // Create the new animation entry
    AnimationEntry entry = new AnimationEntry(animation, steps, duration, isRepeatable);
    
    // Enqueue the animation and wake up the event loop
    synchronized (queue) {
      queue.addElement(entry);
      queue.notify();
    }
  }
  
  /**
   * Cancels the animations whose state matches the given mask.
   * Animations that have been marked for cancellation are removed on the
   * thread's next run cycle, not immediately upon receiving the request.
   */
  public final void cancelByMask(int mask) {
    synchronized (queue) {
      for (int i = queue.size() - 1; i >= 0; i--) {
        AnimationEntry entry = entryAt(i);
        // Matched against the callback's state bits; for example a DecorationSlider in mode 11
        // reports 1, so mask 1 cancels it.
        if ((entry.animation.getState() & mask) != 0) {
          entry.cancelled = true;
        }
      }
    }
  }

  @Override
  public final void run(int animationSpeed) {
    while (!isStopped()) {

      // Wait for new animations if there are none (prevents
      // busy spinning and wasted CPU resource usage)
      while (queue.size() == 0 && !isStopped()) {
        synchronized (queue) {
          try {
            // Times out every 5 seconds so a stop is noticed even without a notify.
            queue.wait(5000);
          } catch (Exception e) {
            // Eat exceptions, nothing we can do
          }
        }
      }

      // Stop if the thread has been told to stop
      if (isStopped()) {
        return;
      }
      
      try {
        // Mark the map as being redrawn
        owner.setPendingRedraw(true);
        owner.touchPending(5);
        
        // While there are animations, execute them
        while (queue.size() > 0 && !isStopped()) {
          
          /*
           * Start the timer and analyze all pending animations, removing them
           * now if they've been marked for cancellation. Cancellation does not
           * occur immediately, instead a flag is set and the event processed on
           * the thread's next cycle.
           */
          long time = System.currentTimeMillis();
          synchronized (queue) {
            pending.removeAllElements();
            // Walks backwards so removeElementAt does not shift entries not yet visited.
            for (int i = queue.size() - 1; i >= 0; i--) {
              AnimationEntry entry = entryAt(i);
              if (entry.cancelled) {
                entry.animation.onReady();
                queue.removeElementAt(i);
              } else {
                pending.addElement(entry);
              }
            }
          }
          
          // Update all pending animations
          if (pending.size() > 0) {
    
            // Check whether any animation repeats
            boolean loop = false;
            for (int i = 0; !loop && i < pending.size(); i++) {
              loop = ((AnimationEntry)pending.elementAt(i)).loop;
            }
    
            // The map's active state follows whether no animation repeats
            owner.setLocked(!loop);
    
            // Iterate through the pending values
            for (int i = 0; i < pending.size(); i++) {
              AnimationEntry entry = (AnimationEntry)pending.elementAt(i);
              // Cancelled after the snapshot; the next pass calls onReady again when it removes
              // the entry, so onReady can run more than once for one entry.
              if (entry.cancelled) {
                entry.animation.onReady();
              } else {
                // The final step is forced once the duration has passed, even if nextTime has not
                // been reached.
                boolean lastFrame = time >= (entry.startTime + entry.duration);
    
                // If it is time to update, then update the animation
                if (time >= entry.nextTime || lastFrame) {
                  if (lastFrame) {
                    // The last step always reports frame steps - 1, and the entry is removed
                    // before stepping so the final onProgress runs only once.
                    entry.frame = entry.steps - 1;
                    queue.removeElement(entry);
                  }
                  stepAnimation(entry, time);
                }
              }
            }
            // The map view is invalidated once per pass, after all entries have stepped.
            owner.reset();
          }
  
          /*
           * Now we can empty the pending queue -- no point in holding on to the
           * object references if they are not being used. Finally we wait for 10 ms
           * minus the time spent processing.
           */
          pending.removeAllElements();
          // Keeps a pass at about 10 ms: 4 ms of work waits 6 ms; 10 ms or more does not wait.
          long wait = 10 - (System.currentTimeMillis() - time);
          if (wait > 0) {
            synchronized (lock) {
              try {
                lock.wait(wait);
              } catch (java.lang.Exception e) {
                // Ignore interruptions
              }
            }
          }
        }
      } catch (Exception e) {
        // For some reason the animation queue threw an exception.  Do nothing.
      }   


      // Restore the active state and clear the redraw mark
      if (!owner.isEnabled()) {
        // Restores input if the last pass left it turned off.
        owner.setLocked(true);
      }
      owner.touchPending(6);
      // Cleared only after the queue has drained or the thread stops, so isReady stays true across
      // back to back animations.
      owner.setPendingRedraw(false);
    }
  }
}
