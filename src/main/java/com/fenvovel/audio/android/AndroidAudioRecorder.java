/*
 * Records 8 kHz mono 16-bit audio from the voice recognition source and streams it as bytes to a
 * RecordOutput. run first checks a device capability. recordLoop then notifies the listener, waits
 * half a second and copies samples until stop is requested, recording is cleared or maxDuration
 * has passed. stop may come from another thread: it sets the flag that both loops poll and closes
 * the output stream.
 */
package com.fenvovel.audio.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.record.RecordListener;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.thread.Task;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AndroidAudioRecorder implements Task {
  private RecordListener   listener;
  private RecordOutput outputHandler;
  private boolean          recording;
  private boolean          stopRequested;
  private long             maxDuration;
  private CapabilityQuery  handsetSettings;

  public AndroidAudioRecorder() {  }
  protected AndroidAudioRecorder(final AudioHost host, final RecordListener recordListener, final long maxDurationMsec, final RecordOutput output) {
    new Object();
    listener = recordListener;
    handsetSettings = host.getDevice();
    maxDuration = maxDurationMsec;
    outputHandler = output;
  }
  
  private void recordLoop() {
    try {
      // The time limit counts from here, so the half-second wait after onStart uses up part of
      // maxDuration.
      final long startTime = System.currentTimeMillis();
      if (listener != null) {
        try {
          listener.onStart();
          Thread.sleep(500);
        }
        catch (Exception e) {}
      }
      
// ====== Android Recorder ===================================== //

      if (!stopRequested) {
        final BufferedOutputStream bos = new BufferedOutputStream(outputHandler.getOutputStream(), 642);
        final DataOutputStream dos = new DataOutputStream(bos);

        final int minBufferSize = AudioRecord.getMinBufferSize(8000,
            AudioFormat.CHANNEL_CONFIGURATION_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
        
        // round the buffer up to a multiple of 320 bytes, but never below 3200 bytes
        int bufferSize = 320 * (minBufferSize / 320);
        // Example: a minimum of 3500 bytes gives 3200 + 320 = 3520. A minimum of 1000 gives 1280,
        // which the floor raises to 3200.
        if (minBufferSize % 320 != 0) {
          bufferSize += 320;
        }
        if (bufferSize < 3200) {
          bufferSize = 3200;
        }
        
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
            8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        
        final short[] buffer = new short[bufferSize / 2];
        
        try {
          record.startRecording();
        
        while (recording && !stopRequested && System.currentTimeMillis() - startTime < maxDuration) {
          final int bytesRead = record.read(buffer, 0, bufferSize / 2);
          // Each sample goes out low byte first. The stop check inside this loop drops the rest of
          // a block once stop is requested.
          for (int i = 0; i < bytesRead && !stopRequested; i++) {
            // write 16-bit short as two unsigned 8-bit bytes
            dos.write(buffer[i] & 0x0ff);
            dos.write((buffer[i] >>> 8) & 0x0ff);
          }
          try {
            Thread.sleep(10);
          }
          catch (Exception e) {}
        }
        
        dos.close();
        }
        finally {
          // The recorder is stopped and released even when recording fails, and an
          // IllegalStateException from stop is ignored.
          try {
            record.stop();
          }
          catch (IllegalStateException e) {}
          record.release();
        }
      }

// ====== Android Recorder ===================================== //
    }
    catch (Throwable t) {}
    // Any failure above ends recording quietly. The output reference is dropped, so a later stop
    // has nothing to close.
    recording = false;
    outputHandler = null;
  }

  @Override
  public final void stop() {
    stopRequested = true;
    if (outputHandler != null && outputHandler.getOutputStream() != null) {
      // close the current stream
      try {
        outputHandler.getOutputStream().close();
        outputHandler = null;
        
      }
      catch (IOException e) {}
    }
  }

  @Override
  public final boolean isRunning() { return recording; }
  @Override
  public final boolean isStopped() { return stopRequested; }
  
  @Override
  public final void run(final int threadPriority) {
    // When capability 4 reports 997, the task returns at once without setting recording or calling
    // the listener.
    if (handsetSettings != null && handsetSettings.queryCapability(4) == 997) return;
    recording = true;
    // A task stopped before it runs records nothing and never calls onStop.
    if (stopRequested) {
      recording = false;
    }
    else {
      recordLoop();
      recording = false;
      if (listener != null) listener.onStop();
    }
  }
}
