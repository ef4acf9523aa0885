package com.fenvovel.app.android;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.fenvovel.data.CacheFactory;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.thread.Task;

public class BeepEndTask implements Task {
    private AndroidPlatform owner;
    private boolean cancelled;
    private boolean playing;

    public BeepEndTask() {
    }

    BeepEndTask(AndroidPlatform newOwner) {
        owner = newOwner;
        cancelled = false;
        playing = false;
    }

    public static BitOps getDataSource() {
        return CacheFactory.sharedInstance();
    }

    @Override
    public final void stop() {
        cancelled = true;
    }

    @Override
    public final boolean isRunning() {
        return playing;
    }

    @Override
    public final void run(final int event) {
        if (!cancelled) {
            playing = true;
            MediaPlayer player = null;
            try {
                synchronized (owner.lock) {
                    player = new MediaPlayer();
                    player.setOnCompletionListener(owner);
                    player.setOnErrorListener(owner);
                    AssetFileDescriptor afd = AndroidDataManager.getInstance().context.getAssets().openFd("audio/beep_end.wav");
                    try {
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } finally {
                        afd.close();
                    }
                    player.prepare();
                    player.start();
                    owner.lock.wait(1000);

                    player.stop();
                }
            } catch (Exception e) {

            } finally {
                if (null != player) {
                    player.release();
                }
            }

            playing = false;
        }
    }

    @Override
    public final boolean isStopped() {
        return cancelled;
    }
}
