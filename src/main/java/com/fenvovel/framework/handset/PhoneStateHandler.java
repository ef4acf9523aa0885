package com.fenvovel.framework.handset;

import java.util.Vector;

/**
 * Handler with control, lifecycle and value listeners and state queries.
 */
public interface PhoneStateHandler {
    void playTone(int volume);
    
    void dial(String number);
    
    /**
     * Control listeners receive start and stop and are removed with removeControlListener.
     */
    void addControlListener(ControlListener listener);
    
    /**
     * Lifecycle callbacks are removed with removeLifecycleListener; value callbacks have no
     * matching remove method here.
     */
    void addLifecycleListener(LifecycleCallback callback);
    
    void addValueCallback(ValueCallback callback);
    
    void openUrl(String url);

    void sendMessage(String recipient, String subject, String mailBody);

    /** A mail to the recipients with an attachment of the given type (none when null). */
    void sendMessage(String[] recipients, String subject, String mailBody, byte[] attachment, String type);
    
    Vector getControlListeners();
    
    void vibrate(int duration);
    
    int getBatteryLevel();
    
    IntPair getNetworkTypeAndSignal();
    
    void resumeWifi();
    
    String getPhoneNumber();
    
    int getSignalStrength();
    
    void suspendWifi();


    boolean isWifiConnected();

    boolean isRoaming();
    
    boolean isConnected();
    
    boolean isAirplaneModeOn();
    
    void removeControlListener(ControlListener listener);
    
    void removeLifecycleListener(LifecycleCallback callback);
    
    void disableKeyguard();
    
    boolean isOffline();

    /**
     * True when the device has a phone radio at all (the radio checks test this before isAirplaneModeOn).
     */
    boolean isPresent();

    /**
     * The network operator's name (the stats fall back to it when the server gives no carrier).
     */
    String getCarrierName();

    /**
     * The GPS mode the location preference stores (map setting 1001: 10 the phone's own GPS, 0 the
     * default, 8/6/5 the test sources; -1 without a store). The Bluetooth GPS check reads it.
     */
    int getGpsMode();

    /** After a GPS mode change: forgets the GPS source chosen from the old mode. */
    void resetGpsSource();
}
