package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.framework.map.MapCallback;

/**
 * A class that represents an entry in the animation thread. An entry contains
 * all callback information needed to execute it.
 * 
 */
public final class AnimationEntry
{
  /**
   * When the animation was started and when its next step is due.
   */
  public long startTime, nextTime;
  
  /**
   * The interval for the animation (scheduling value).
   */
  public int interval;

  /**
   * The total amount of time for this animation to complete.
   */
  public long duration;

  /**
   * The total number of steps of the animation.
   */
  public int steps;

  /**
   * Whether or not this animation is repeating.
   */
  public boolean loop;

  /**
   * The current step of the animation.
   */
  public int frame;

  /**
   * The animation callback for this animation.
   */
  public MapCallback animation;
  
  /**
   * Whether this animation entry has been cancelled.
   */
  public boolean cancelled;

  /**
   * Creates a new entry for the animation queue.
   * @param animation The animation callback for this animation
   * @param steps The total number of steps to complete
   * @param duration The total time for the animation to complete
   * @param loop Whether or not the animation repeats
   */
  public AnimationEntry(MapCallback animation, int steps, long duration, boolean loop)
  {
    this.animation = animation;
    this.steps = steps;
    this.duration = duration;
    this.loop = loop;
    // startTime and nextTime start equal, so the first step is due on the first pass.
    nextTime = System.currentTimeMillis();
    startTime = nextTime;
    if (steps > 1)
    {
      // Spreads steps over the duration with the first at 0 and the last at duration: 1000 ms and
      // 11 steps give 100 ms. With one step or fewer interval stays 0 and every pass is due.
      interval = (int)(duration / (steps - 1));
    }
  }
}
