package com.fenvovel.audio;

import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioPlayer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.handset.LifecycleCallback;
import com.fenvovel.framework.thread.ThreadManager;

public abstract class AudioPlayerBase implements AudioPlayer, LifecycleCallback {
  protected ThreadManager thread;
  protected BaseAudioSource audioSource;
  private boolean paused = false;
  private boolean enabled = true;
  private boolean running = false;
  private boolean autoResume;
  
  public AudioPlayerBase(final ThreadManager thread, final DataFactory data, final BaseAudioSource audioSource,
                         final boolean autoResume) {
    this.thread = thread;
    this.audioSource = audioSource;
    this.autoResume = autoResume;
  }
  
  /**
   * With autoResume set, the player is marked paused and all queued playback is stopped. Otherwise
   * it is unpaused.
   */
  private void applyPlayState() {
    if (autoResume) {
      paused = true;
      stop();
    }
    else {
      paused = false;
    }
  }

  /**
   * Plays the stored clip with this id: the id travels in the sample rate field, which the cache
   * resolves. It is dropped while paused or while disabled through setLooping.
   */
  @Override
  public final void play(final int level) {
    if (canPlay()) {
      final AudioBuffer buffer = new AudioBuffer();
      buffer.setSampleRate(level);
      queueWithListener(new AudioBuffer[] {
          buffer
      }, null);
    }
  }
  
  @Override
  public final void setLooping(final boolean enabled) {
    this.enabled = enabled;
  }
  
  @Override
  public final void queue(final AudioBuffer[] data) {
    queueWithListener(data, null);
  }

  @Override
  public final boolean isPlaying() {
    return !thread.isIdle();
  }
  
  @Override
  public final void stop() {
    thread.stopAll();
  }
  
  @Override
  public final void setPaused(final boolean paused) {
    // The value is only recorded here. It takes effect at once while shown, otherwise at the next
    // onCallStarted.
    autoResume = paused;
    if (running) {
      applyPlayState();
    }
  }

  protected final boolean canPlay() {
    return !paused && enabled;
  }
  
  @Override
  public final void onCallStarted() {
    applyPlayState();
    running = true;
  }
  
  @Override
  public final void onCallEnded() {
    // Hiding clears paused, so until the next onCallStarted only the enabled flag decides canPlay.
    paused = false;
    running = false;
  }
  
  @Override
  public final void onRinging() {
  }
}
