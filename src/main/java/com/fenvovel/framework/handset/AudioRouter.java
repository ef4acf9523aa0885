package com.fenvovel.framework.handset;

import android.content.Context;
import android.media.AudioManager;

/**
 * Controls the music stream volume and the audio output route.
 */
public class AudioRouter {
    public AudioManager audioManager;
    
    public boolean available;
    
    public int route;
    
    public int minVolume;
    
    public int maxVolume;

    /** The mode that DrivingStateDetector keeps here: 1 while the phone state handler is active, else 0. */
    public int mode;
    
    public Context context;
    
    public CapabilityQuery capabilities;
    
    public AudioRouter(ServiceProvider provider, Context ctx) {
        this.context = ctx;
        this.capabilities = provider.getDevice();
        // Audio control is used only when capability 11 reports 999
        this.available = this.capabilities
                .queryCapability(11) == 999;
        
        if (this.available) {
            try {
                audioManager =
                        (AudioManager) ctx
                                .getSystemService(Context.AUDIO_SERVICE);
                // Initialize volume bounds from the system
                maxVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The stream range is 0..maxVolume, and setVolume clamps requests into it.
                minVolume = 0;
            } catch (Exception e) {
                // Audio service could not be initialized
                this.available = false;
            }
            // getSystemService can return null, and every later call would then throw
            // NullPointerException.
            if (audioManager == null) {
                this.available = false;
            }
        }
    }
    
    /**
     * Retrieves the current volume.
     */
    public int getVolume() {
        // Returns 0 when audio is unavailable, so callers cannot tell that apart from a silent
        // stream.
        if (this.available) {
            // Query current music stream volume
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            return 0;
        }
    }
    
    /**
     * Sets volume.
     */
    public void setVolume(int volume) {
        // Does nothing when audio is unavailable.
        if (available) {
            if (volume == 2147483646) {
                // Special value: set the maximum volume without showing UI
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                             maxVolume, 0);
            } else {
                // Out-of-range values are clamped: with maxVolume 15, a request of 20 sets 15 and
                // -3 sets 0.
                if (volume > maxVolume) {
                    // Cap volume to the maximum
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                 maxVolume,
                                                 AudioManager.FLAG_SHOW_UI);
                } else if (volume < 0) {
                    // Ensure volume doesn't go below zero
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                                                 AudioManager.FLAG_SHOW_UI);
                } else {
                    // Set requested volume on the music stream
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                 volume,
                                                 AudioManager.FLAG_SHOW_UI);
                }
            }
        }
    }
    
    /**
     * Retrieves the current audio route.
     */
    public int getRoute() {
        // Refresh the cached route first
        updateRoute();
        return this.route;
    }
    
    /**
     * Sets the audio route: 1 Bluetooth A2DP (the speaker off), 3 speaker (A2DP off), anything else
     * turns the speaker off.
     */
    public void setRoute(int value) {
        
        if (this.available) {
            // The stored value is overwritten by updateRoute below, so 1 or 3 reads back only if
            // the manager reports that route.
            this.route = value;

            if (value == 1) {
                this.audioManager.setSpeakerphoneOn(false);
                this.audioManager.setBluetoothA2dpOn(true);
            } else if (value == 3) {
                this.audioManager.setBluetoothA2dpOn(false);
                this.audioManager.setSpeakerphoneOn(true);
            } else {
                // Any other value, 4 included, only turns the speaker off; Bluetooth A2DP is not
                // switched off here.
                this.audioManager.setSpeakerphoneOn(false);
            }
            // Refresh the cached route from the manager state
            updateRoute();
        }
    }
    
    /**
     * Keeps a mode of its own; the output route is not changed.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns whether Bluetooth A2DP output is on.
     */
    public boolean isBluetoothOn() {
        // false when audio is unavailable.
        boolean bOn = false;
        if (available) {
            bOn = audioManager.isBluetoothA2dpOn();
        }
        return bOn;
    }
    
    /**
     * Leaves route unchanged when audio is unavailable, so getRoute then returns the last stored
     * value, which is 0 initially.
     */
    public void updateRoute() {
        if (this.available) {
            // Current output: 1 Bluetooth A2DP, 3 speaker, 4 otherwise
            if (this.audioManager.isBluetoothA2dpOn()) {
                route = 1;
            } else if (this.audioManager.isSpeakerphoneOn()) {
                route = 3;
            } else {
                route = 4;
            }
        }
    }
}
