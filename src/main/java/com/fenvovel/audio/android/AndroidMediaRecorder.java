/*
 * Records microphone audio with MediaRecorder into a file. When an output is given, it copies the
 * file's new bytes to that output while recording runs. run starts the recorder, waits 200 ms,
 * opens the same file for reading and drains new bytes until stopped, no longer recording or past
 * maxDuration. finishRecording then copies the rest, releases the recorder and deletes the file.
 * Without a reader, it keeps the whole file in audioBytes instead. parseFeature is a static
 * map-feature decoder and shares no state with recording.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import android.media.MediaRecorder;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.record.RecordListener;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.map.features.FeatureVisual;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.map60.MapScaleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

/**
 * A {@link Task} that records audio with the Android {@link MediaRecorder}
 * into a local file and copies the recorded bytes to the given output
 * while recording.
 */
public class AndroidMediaRecorder implements Task {
  private RecordListener                 listener;
  private RecordOutput               outputHandler;
  private boolean                        recording;
  private boolean                        stopRequested;
  private long                           maxDuration;
  private int                            outputFormat;
  private boolean                        started       = false;
  private Context                        context;
  private MediaRecorder                  recorder;
  private String                         outputPath;
  private RandomAccessFile               randomAccessFile;
  private byte[]                         audioBytes;
  private CapabilityQuery                handsetSettings;
  private File                           outputDir;
  
  /**
   * startRecorder sets this to audio/amr for output format 1 and to audio/3gpp for every other
   * value.
   */
  String                                 mimeType;
  
  AndroidMediaRecorder() {
  }
  
  protected AndroidMediaRecorder(final Context context, final AudioHost host, final RecordListener recordListener, final int af ,final long maxDurationMsec,
                                 final RecordOutput output, final int outputFormat, final int location) {
    this.context = context;
    listener = recordListener;
    handsetSettings = host.getDevice();
    host.getAudioRouter();
    maxDuration = maxDurationMsec;
    outputHandler = output;
    this.outputFormat = outputFormat;
    
    // Location 1 prefers a fixed folder on external storage and creates it when missing. It falls
    // back to the app cache directory when that folder cannot be written or any step throws. All
    // other values use the cache directory.
    if (location == 1) {
      final File outputDirStart = new File("/sdcard/fenvovel_recorder_output");
      try {
        if (!outputDirStart.exists()) {
          outputDirStart.mkdirs();
        }
        if (outputDirStart.exists() && outputDirStart.canWrite()) {
          outputDir = outputDirStart;
        }
        else {
          outputDir = this.context.getCacheDir();
        }
      }
      catch (Throwable e) {
        outputDir = this.context.getCacheDir();
      }
    }
    else {
      outputDir = context.getCacheDir();
    }
  }

  /**
   * Decodes one feature record starting at ofs[0], leaves ofs[0] just past the record and returns
   * the bytes consumed. The record is one skipped byte, an icon type byte, a varint label length
   * and that many UTF-8 bytes. Varints for angle, an ignored value, flags and two position deltas
   * follow.
   */
  public static int parseFeature(final BitOps bitOps, final byte[] data, final int[] ofs, final FeatureVisual feat, final int startXMu, final int startYMu, final int nextShiftMu) {
    int retVal = 0;
    int bstart = ofs[0];
    ofs[0]++;
    feat.setIconType(data[ofs[0]]);
    ofs[0]++;
    final int length = (int) bitOps.readVarLong(data, ofs);
    if (length > 0) {
      try {
        feat.setLabel(new String(data, ofs[0], length, "UTF-8"));
      }
      catch (Throwable t) { }
      // The offset moves past the label even when decoding it failed, so the later fields stay
      // aligned.
      ofs[0] = length + ofs[0];
    }
    feat.setAngle((short) bitOps.readVarLong(data, ofs));
    bitOps.readVarLong(data, ofs);
    feat.setFlags((byte) bitOps.readVarLong(data, ofs));
    final int dresLong = (int) bitOps.readVarLong(data, ofs);
    final int dresLat = (int) bitOps.readVarLong(data, ofs);
    // Each delta is shifted left and added to its start. Example: delta 5, shift 2 and start 100
    // give 120.
    final int xLong = (dresLong << nextShiftMu) + startXMu;
    final int yLat = (dresLat << nextShiftMu) + startYMu;
    feat.setPosition(MapScaleUtil.levelIndexOf(xLong), MapScaleUtil.toMapUnits(yLat));
    retVal = ofs[0] - bstart;
    return retVal;
  }

  private void startRecorder() {
    try {
      if (listener != null) {
        try {
          listener.onStart();
        }
        catch (Exception e) {
        }
      }
      // Output formats 0, 1 and 2 select 3GPP, AMR-NB and MPEG-4, while the encoder is always
      // AMR-NB. Any throw here, including one from prepare or start, clears recording, which ends
      // run's loop at its first check.
      recorder = new MediaRecorder();
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      switch (outputFormat) {
        case 0:
          recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
          break;
        case 1:
          recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
          break;
        case 2:
          recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
          break;
      }
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      recorder.setOutputFile(outputPath);
      if (outputFormat == 1) {
        mimeType = "audio/amr";
      }
      else {
        mimeType = "audio/3gpp";
      }
      recorder.prepare();
      recorder.start();
      // started tells finishRecording whether it may call stop on the recorder.
      started = true;
    }
    catch (Throwable t) {
      recording = false;
    }
  }

  private void finishRecording() {
    try {
      // Stop recorder so that output file is complete.
      if (recorder != null && started) {
        recorder.stop();
      }
      // Bytes written after the streaming loop's last read are copied here, so the output receives
      // the whole file.
      if (randomAccessFile != null) {
        try {
          final byte[] tail = new byte[256];
          int lenRead;
          while ((lenRead = randomAccessFile.read(tail)) > 0) {
            outputHandler.getOutputStream().write(tail, 0, lenRead);
          }
        }
        catch (Throwable t) {
        }
        try {
          randomAccessFile.close();
        }
        catch (Throwable t) {
        }
      }
      if (recorder != null) {
        recorder.release();
        recorder = null;
      }
      final File f = new File(outputPath);
      if (!f.exists()) {
        return;
      }
      // With no streaming reader, for example when no output was given or opening the file failed,
      // the whole file is kept in audioBytes, sized by available.
      if (randomAccessFile == null) {
        FileInputStream is = null;
        try {
          is = new FileInputStream(f);
          final int size = is.available();
          if (size > 0) {
            audioBytes = new byte[size];
            is.read(audioBytes);
          }
        }
        catch (Throwable t) {
        }
        finally {
          if (is != null) {
            try {
              is.close();
            }
            catch (Exception e) {}
          }
        }
      }
      try {
        // The file is removed once its bytes have been copied or read.
        f.delete();
      }
      catch (Exception e) {
      }
      randomAccessFile = null;
    }
    catch (Throwable t) {}
  }

  @Override
  public final void stop() {
    stopRequested = true;
  }

  @Override
  public final boolean isRunning() {
    return recording;
  }

  @Override
  public final boolean isStopped() {
    return stopRequested;
  }

  @Override
  public final void run(final int threadPriority) {
    if (handsetSettings != null && handsetSettings.queryCapability(4) == 997) return;
    recording = true;
    started = false;
    try {
      // A millisecond timestamp names the file. A failure here, such as a null outputDir, ends the
      // run without calling the listener.
      outputPath = outputDir.getAbsolutePath() + "/recorder_audio_" + System.currentTimeMillis() + ".amr";
    }
    catch (Throwable t) {
      recording = false;
      return;
    }
    if (!stopRequested) {
      final long startTime = System.currentTimeMillis();
      startRecorder();
      byte[] buffer = null;
      if (outputHandler != null) {
        try {
          // The pause gives the recorder time to create the file before it is opened for reading.
          // If opening fails, the loop only waits and nothing is streamed.
          Thread.sleep(200);
        }
        catch (Exception e) {}
        try {
          randomAccessFile = new RandomAccessFile(outputPath, "r");
          buffer = new byte[256];
        }
        catch (Exception e) {}
      }
      while (recording && !stopRequested && System.currentTimeMillis() - startTime < maxDuration) {
        if (randomAccessFile != null) {
          try {
            // While the file is longer than the amount read so far, chunks are copied back to back
            // without sleeping. A read or write error falls through to the 50 ms wait.
            if (randomAccessFile.length() > randomAccessFile.getFilePointer()) {
              int lenRead = randomAccessFile.read(buffer);
              outputHandler.getOutputStream().write(buffer, 0, lenRead);
              continue;
            }
          }
          catch (final Exception e) {
          }
        }
        try {
          Thread.sleep(50);
        }
        catch (Exception e) {}
      }
      // finishRecording runs whichever condition ended the loop, before recording is cleared and
      // onStop is called.
      finishRecording();
      recording = false;
      if (listener != null) listener.onStop();
    }
    else {
      // The task was stopped before recording began: no recorder is created and the listener is
      // not called.
      recording = false;
      final File f = new File(outputPath);
      try {
        if (f.exists()) {
          f.deleteOnExit();
        }
      }
      catch (Exception e) {}
    }
  }
}
