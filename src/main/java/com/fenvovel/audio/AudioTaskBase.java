/*
 * Holds shared state for audio playback tasks: the clips, the source that turns them into bytes,
 * an optional listener and two flags. stop only raises the stopped flag, which a subclass's run
 * loop must poll. isRunning reports done, which subclasses set.
 */
package com.fenvovel.audio;

import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioListener;
import com.fenvovel.framework.thread.Task;

public abstract class AudioTaskBase implements Task {
  protected AudioBuffer[]           buffers;
  protected BaseAudioSource         bufferHandler;
  protected boolean                 done;
  protected AudioListener           callback;
  private boolean                   stopped;

  public AudioTaskBase(final AudioBuffer[] data, final BaseAudioSource bufferHandler) {
    this.buffers = data;
    this.bufferHandler = bufferHandler;
  }
  
  @Override
  public void stop() {
    stopped = true;
  }
  
  public final void setCallback(final AudioListener callback) {
    this.callback = callback;
  }
  
  @Override
  public final boolean isRunning() {
    return done;
  }

  @Override
  public final boolean isStopped() {
    return stopped;
  }
}
