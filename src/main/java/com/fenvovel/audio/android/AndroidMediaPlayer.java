/*
 * Plays clips by having the audio source build one byte array, writing it to an app-private file
 * and playing that file with MediaPlayer. run blocks during playback, polling every 50 ms until
 * stop is called or 30 seconds pass. stop may come from the caller or from the completion and
 * error callbacks. Afterwards run stops and releases the player, deletes the file and sends event
 * 2 to the listener.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import android.media.MediaPlayer;

import com.fenvovel.audio.AudioTaskBase;
import com.fenvovel.audio.BaseAudioSource;
import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.handset.CapabilityQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class AndroidMediaPlayer extends AudioTaskBase implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  /**
   * This counter is shared by all instances. File names cycle through 0 to 100, so a name comes
   * back only after 101 runs.
   */
  private static int          fileCounter    = 0;
  private Context             context;
  private File                tempFile;
  private MediaPlayer         player;
  private boolean             playing        = false;
  
  private CapabilityQuery     handsetSettings;

  protected AndroidMediaPlayer(final Context context, final AudioHost host, final AudioBuffer[] data, final BaseAudioSource bufferHandler) {
    super(data, bufferHandler);
    this.context = context;
    handsetSettings = host.getDevice();
  }

  /**
   * Deletion errors are ignored, and the field is cleared either way, so later calls find nothing
   * to delete.
   */
  private void deleteTempFile() {
    try {
      if (tempFile != null) {
        tempFile.delete();
      }
    }
    catch (Throwable t) {}
    finally {
      tempFile = null;
    }
  }
  
  @Override
  public void stop() {
    super.stop();
  }

  /**
   * Returns whether playback started; any failure leaves playing false. The stopped check before
   * prepare keeps a task that was stopped during setup from starting sound.
   */
  protected boolean startPlayback() {
    playing = false;
    try {
      if (tempFile != null) {
        try {
          player = new MediaPlayer();
          player.setOnCompletionListener(this);
          player.setOnErrorListener(this);
          final FileInputStream fis = new FileInputStream(tempFile);
          try {
            player.setDataSource(fis.getFD());
          }
          finally {
            fis.close();
          }
          if (!isStopped()) {
            player.prepare();
            player.start();
            playing = true;
          }
        }
        catch (Throwable t) {
          playing = false;
        }
      }
    }
    catch (Throwable t) {
      playing = false;
    }
    return playing;
  }

  @Override
  public void run(final int threadPriority) {
    if (buffers != null) {
      if (context != null
          && (handsetSettings == null || handsetSettings.queryCapability(4) != 997)) {
        // done keeps isRunning true for the rest of the run and is cleared before the listener is
        // called.
        done = true;
        playing = false;
        try {
          final byte[] wavData = bufferHandler.getAudioData(buffers);
          final String name = "fenvovel_mediaplayer_tmp_" + fileCounter + ".audio";
          if (wavData != null) {
            FileOutputStream fos = null;
            try {
              fos = context.openFileOutput(name, Context.MODE_PRIVATE);
              fos.write(wavData);
            }
            catch (Throwable tt) {}
            finally {
              try {
                if (fos != null) {
                  fos.close();
                  fos = null;
                }
              }
              catch (IOException ioe) {}
            }
          }
          fileCounter++;
          if (fileCounter > 100) {
            fileCounter = 0;
          }
          tempFile = context.getFileStreamPath(name);
        }
        catch (Throwable t) {}
        // A task stopped while its file was being written deletes the file and ends without
        // calling the listener.
        if (isStopped()) {
          done = false;
          deleteTempFile();
        }
        else {
          final long startTime = System.currentTimeMillis();
          startPlayback();
          if (playing) {
            while (!isStopped() && (System.currentTimeMillis() - startTime) < 30000) {
              try {
                Thread.sleep(50);
              }
              catch (Exception e) {}
            }
          }
          done = false;
          try {
            if (player != null && playing) {
              player.stop();
            }
          }
          catch (Throwable t) {
            if (player != null) {
              player.release();
            }
            player = null;
            deleteTempFile();
            if (callback != null) {
              callback.onAudioEvent((byte) 2, null);
            }
            return;
          }
          if (player != null) {
            player.release();
          }
          player = null;
          deleteTempFile();
          if (callback != null) {
            callback.onAudioEvent((byte) 2, null);
          }
        }
      }
    }
  }

  	@Override
  	public void onCompletion(final MediaPlayer mp) {
  		stop();
  	}
  
  	@Override
  	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
  		stop();
  		// Returning true marks the error as handled, so MediaPlayer does not also call
  		// onCompletion.
  		return true;
  	}
}
