/*
 * Puts the Android system services behind the PhoneStateHandler interface: telephony,
 * connectivity, Wi-Fi, audio, vibrator, keyguard and the battery broadcast. Listener registration
 * with the telephony service is not done directly; it is posted to UiThreadDispatcher as small
 * Callback tasks. Those tasks share this object's package-private fields: telephonyManager, which
 * the first task or method that needs it fetches, and callListeners, which maps each observer to
 * its listener. The constructor posts a SignalRegisterTask that feeds dBm readings back into
 * onValue, so getSignalStrength and getNetworkTypeAndSignal report 0 until the first reading
 * arrives. suspendWifi, resumeWifi and getBatteryLevel block the calling thread while they poll.
 */
package com.fenvovel.handset.android;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.fenvovel.framework.handset.ControlListener;
import com.fenvovel.framework.handset.IntPair;
import com.fenvovel.framework.handset.LifecycleCallback;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.handset.ValueCallback;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.TypedRecordStore;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Android PhoneStateHandler that is also its own ValueCallback: signal readings arrive through
 * onValue and are reported by getSignalStrength and getNetworkTypeAndSignal.
 */
public class AndroidHandset implements PhoneStateHandler, ValueCallback
{
    /**
     * Shared with the register and unregister tasks; it starts null and is fetched by whichever
     * method or task needs it first, so code in this package checks for null before use.
     */
    TelephonyManager telephonyManager;
    /**
     * True only while Wi-Fi is off because suspendWifi turned it off; resumeWifi acts only when
     * this is set, so Wi-Fi that was off for another reason stays off.
     */
    private boolean wifiSuspended = false;

    /**
     * Maps each LifecycleCallback to the CallStateListener registered for it, so
     * CallStateUnregisterTask can find and stop the same listener; registering the same callback
     * again replaces the entry, and null callbacks are filtered out before they reach this
     * Hashtable.
     */
    Hashtable callListeners = new Hashtable();
    /**
     * ControlListeners held without duplicates or nulls; getControlListeners returns this same
     * Vector, so changes made through it affect this handset.
     */
    private Vector statusListeners = new Vector();
    /**
     * Last dBm value delivered through onValue; 0 until the first reading.
     */
    int signalStrength = 0;
    private KeyguardManager keyguardManager = null;
    /**
     * Created on the first disableKeyguard call and reused afterwards; KeyguardDisableThread and
     * KeyguardExitListener read this field directly.
     */
    KeyguardManager.KeyguardLock keyguardLock = null;

    protected Context context;
    /**
     * Result of the previous isOffline call, so the next call can tell whether the state has just
     * changed to offline.
     */
    private boolean noDataConnection = false;

    public AndroidHandset(Context context)
    {
        this.context = context;
        new KeyguardExitListener(this);
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        try
        {
            // Posted rather than run here; any Throwable from the dispatcher is swallowed, so
            // construction never fails because of it.
            UiThreadDispatcher.getInstance().post(new SignalRegisterTask(this));
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Takes the first three characters of an operator string; for example, "310260" gives 310.
     * Null input and strings of five characters or fewer give -1, so "31026" gives -1. Non-digit
     * text makes Integer.parseInt throw NumberFormatException.
     */
    protected static int parseMobileCountryCode(String string)
    {
        String mcc = "";
        if (string != null && string.length() > 5)
        {
            String first3 = string.substring(0, 3);
            mcc = first3;
        }
        return mcc != null && !mcc.equals("") ? Integer.parseInt(mcc) : -1;
    }

    /**
     * Same length rule as the country code, but it parses everything after the first three
     * characters: "310260" gives 260, and "234015" gives 15 because the leading zero is lost in
     * parsing.
     */
    protected static int parseMobileNetworkCode(String string)
    {
        String mnc = "";
        if (string != null && string.length() > 5)
        {
            String substr = string.substring(3);
            mnc = substr;
        }
        return mnc != null && !mnc.equals("") ? Integer.parseInt(mnc) : -1;
    }

    /**
     * Only DATA_DISCONNECTED gives false, so CONNECTING and SUSPENDED count as a data connection;
     * a missing telephony service also gives false.
     */
    private boolean hasDataConnection()
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            int state = tm.getDataState();
            return state != TelephonyManager.DATA_DISCONNECTED;
        }
        return false;
    }

    /**
     * Keeps only the last ten characters, so a number such as "+15551234567" becomes "5551234567".
     * A null number from the service is returned as null, while any exception gives an empty
     * string.
     */
    @Override
    public final String getPhoneNumber()
    {
        String phoneNumber = "";
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tm.getLine1Number();
            if (phoneNumber != null && phoneNumber.length() > 10)
            {
                phoneNumber = phoneNumber.substring((phoneNumber.length() - 10), phoneNumber.length());
            }
        }
        catch (Exception e)
        {
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * Kept so that the next playTone can release the previous generator before it makes a new one.
     */
    private ToneGenerator toneGen = null;

    /**
     * i is passed as the ToneGenerator volume; zero or negative values fall back to 200.
     */
    @Override
    public final void playTone(int i)
    {
        int j = i > 0 ? i : 200;
        if (toneGen != null)
        {
            // Frees the previous generator's native resources before the field is overwritten.
            toneGen.release();
        }
        toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, j);
        toneGen.startTone(ToneGenerator.TONE_PROP_PROMPT);
    }

    @Override
    public final void addControlListener(ControlListener controlListener)
    {
        if (controlListener != null && !statusListeners.contains(controlListener))
        {
            statusListeners.addElement(controlListener);
        }
    }

    /**
     * The actual registration happens later in CallStateRegisterTask; if posting fails, the error
     * is swallowed and the callback never gets call events.
     */
    @Override
    public final void addLifecycleListener(LifecycleCallback callback)
    {
        if (callback != null)
        {
            try
            {
                UiThreadDispatcher.getInstance().post(new CallStateRegisterTask(this, callback));
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Each call posts its own SignalListenerTask, which subscribes a new listener that sends dBm
     * values to the given callback; these listeners are not recorded in callListeners.
     */
    @Override
    public final void addValueCallback(ValueCallback getDBMValue)
    {
        if (getDBMValue != null)
        {
            try
            {
                UiThreadDispatcher.getInstance().post(new SignalListenerTask(this, getDBMValue));
            }
            catch (Throwable t)
            {
            }
        }
    }

    @Override
    public final void openUrl(String s)
    {
        try
        {
            if (s.toLowerCase().startsWith("market:"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context
                // that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
            {
                if (!s.toLowerCase().startsWith("http"))
                {
                    s = "http://" + s;
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(s));
                context.startActivity(intent);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Shows a chooser of apps that handle ACTION_SEND; nothing is caught here, so exceptions from
     * startActivity reach the caller.
     */
    @Override
    public final void sendMessage(final String recipient,final String subject, String mailBody)
    {
        String[] toEmail = {recipient};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, toEmail);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, mailBody);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent,"Choose Email Client"));
    }

    /**
     * As sendMessage to one recipient; the attachment is written to a file of the app's that the
     * mail app reads (EXTRA_STREAM).
     */
    @Override
    public final void sendMessage(final String[] recipients, final String subject, String mailBody, byte[] attachment, String type)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, mailBody);
        intent.setType("text/plain");
        if (attachment != null)
        {
            try
            {
                // Uses external cache storage when it exists and the internal cache otherwise;
                // because the file name is fixed, each call overwrites the previous attachment.
                java.io.File file = new java.io.File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "feedback.audio");
                java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                try
                {
                    out.write(attachment);
                }
                finally
                {
                    out.close();
                }
                intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file));
                // The MIME type changes to the attachment's only after the file has been written,
                // so on failure the mail keeps text/plain.
                intent.setType(type);
            }
            catch (java.io.IOException e)
            {
                // the mail goes without the recording
            }
        }
        context.startActivity(Intent.createChooser(intent,"Choose Email Client"));
    }


    @Override
    public final Vector getControlListeners()
    {
        return statusListeners;
    }

    @Override
    public final void vibrate(int i)
    {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
    }

    @Override
    public final void removeControlListener(ControlListener listener)
    {
        if (listener != null && statusListeners.contains(listener))
        {
            statusListeners.removeElement(listener);
        }
    }

    /**
     * Posted to the dispatcher in the same way as registration; the task does nothing for a
     * callback that was never registered.
     */
    @Override
    public final void removeLifecycleListener(LifecycleCallback callback)
    {
        if (callback != null)
        {
            try
            {
                UiThreadDispatcher.getInstance().post(new CallStateUnregisterTask(this, callback));
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer; a missing permission
     * (SecurityException) or a missing handler is swallowed by the catch.
     */
    @Override
    public final void dial(String s)
    {
        try
        {
            final Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.setData(Uri.parse("tel:" + s));
            context.startActivity(callIntent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Receives dBm values from the SignalStrengthListener that SignalRegisterTask registers with
     * this handset as its callback.
     */
    @Override
    public final void onValue(int i)
    {
        signalStrength = i;
    }

    /**
     * Unlike isConnected, this considers any active network, such as Wi-Fi, and not only mobile
     * data.
     */
    @Override
    public final boolean isOffline()
    {
        boolean noConnection = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // With no active network, the answer falls back to the telephony data state.
        if (ni == null)
        {
            noConnection = !hasDataConnection();
        }
        else if (ni.isAvailable() && ni.isConnected())
        {
            noConnection = false;
        }
        else if (ni.isAvailable() || ni.isConnected())
        {
            // Reached when only one of available and connected holds: a connected WiMAX network,
            // or a mobile network whose data state is not DISCONNECTED, still counts as online.
            // When neither holds, the earlier branches are skipped and noConnection stays true.
            if (ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIMAX)
            {
                noConnection = false;
            }
            else if (ni.getType() == ConnectivityManager.TYPE_MOBILE && hasDataConnection())
            {
                noConnection = false;
            }
            else
            {
                noConnection = true;
            }
        }

        if (noConnection && !noDataConnection)
        {
            String nwInfoStr = ni != null ? (" network info :: " + ni) : "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmInfoStr = tm != null ? (" telephony manager :: data state = "+tm.getDataState()) : "";
        }
        // Stored for the next call's comparison.
        noDataConnection = noConnection;
        return noConnection;
    }

    @Override
    public final boolean isRoaming()
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isRoaming() : false;
    }

    /**
     * Wi-Fi must be both enabled and at supplicant state COMPLETED; an interface that is enabled
     * but still associating or authenticating gives false.
     */
    @Override
    public final boolean isWifiConnected()
    {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null)
        {
            return false;
        }
        else if (wifi.isWifiEnabled())
        {
            WifiInfo info = wifi.getConnectionInfo();
            if (SupplicantState.COMPLETED == info.getSupplicantState())
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A missing setting is read as 0, that is, off.
     */
    @Override
    public final boolean isAirplaneModeOn()
    {
        return (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
    }

    /**
     * Looks only at mobile data, and CONNECTING counts as connected while SUSPENDED and
     * DISCONNECTED do not; Wi-Fi is ignored.
     */
    @Override
    public final boolean isConnected()
    {
        if (telephonyManager == null)
        {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        int dataState = telephonyManager.getDataState();
        if (dataState == TelephonyManager.DATA_CONNECTED ||
                dataState == TelephonyManager.DATA_CONNECTING)
        {
            return true;
        }
        return false;
    }

    /**
     * False on a device without a phone radio (Wi-Fi only tablets).
     */
    @Override
    public final boolean isPresent()
    {
        if (telephonyManager == null)
        {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Gives an empty string instead of null when there is no telephony service or no operator
     * name.
     */
    @Override
    public final String getCarrierName()
    {
        if (telephonyManager == null)
        {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        String name = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * Reads setting 1001 from the server proxy's record store; returns -1 while no store is
     * available.
     */
    @Override
    public final int getGpsMode()
    {
        TypedRecordStore map = ServerProxyRegistry.getInstance().getMap();
        return map != null ? map.getSetting(1001) : -1;
    }

    @Override
    public final void resetGpsSource()
    {
        ServiceProvider.resetGpsSource();
    }

    @Override
    public final int getSignalStrength()
    {
        return signalStrength;
    }

    /**
     * Blocks the caller for up to about two seconds: it registers a BatteryReceiver for
     * ACTION_BATTERY_CHANGED, then checks every 50 ms whether batteryLevel has left -1. It returns
     * the value it finds, or -1 on timeout or on any exception.
     */
    @Override
    public final int getBatteryLevel()
    {
        try
        {
            // Reset first so that a reading left over from an earlier call is not taken as a fresh
            // one.
            batteryLevel = -1;

            BatteryReceiver br = new BatteryReceiver(this);
            IntentFilter ifl = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(br, ifl);

            long start = System.currentTimeMillis();
            while (batteryLevel == -1)
            {
                long now = System.currentTimeMillis();
                if (now - start >= 2000L) //timeout period
                {
                    break;
                }

                try
                {
                    Thread.sleep(50L);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is ignored and polling goes on; the two-second limit still ends
                    // the loop.
                    ;
                }
            }
            // Reached on both the reading path and the timeout path.
            context.unregisterReceiver(br);
        }
        catch (Exception e)
        {
        }
        return batteryLevel;

    }

    /**
     * -1 means no reading has arrived yet; getBatteryLevel waits for this to change.
     */
    volatile int batteryLevel = -1;

    /**
     * First holds TelephonyManager.getNetworkType(); second holds the last dBm value from onValue,
     * which is 0 before any reading.
     */
    @Override
    public IntPair getNetworkTypeAndSignal()
    {
        IntPair values = new IntPair();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tm.getCellLocation();
        int cellId = -1;
        int lac = -1;
        String mnc = "" + parseMobileNetworkCode(tm.getNetworkOperator());
        String mcc = "" + parseMobileCountryCode(tm.getNetworkOperator());
        int networkType = tm.getNetworkType();
        values.setFirst(networkType);
        if (cellLocation instanceof GsmCellLocation)
        {
            cellId = ((GsmCellLocation) cellLocation).getCid();
            cellId = ((GsmCellLocation) cellLocation).getCid();
            lac = ((GsmCellLocation) cellLocation).getLac();
        }
        values.setSecond(signalStrength);
        return values;
    }

    /**
     * The lock is created once and kept in keyguardLock, so KeyguardExitListener re-enables the
     * same lock; the disable runs on a new KeyguardDisableThread, so this method returns at once.
     */
    @Override
    public final void disableKeyguard()
    {
        if (keyguardLock == null)
        {
            keyguardLock = keyguardManager.newKeyguardLock("FenvoVel App");
        }
        Thread thread = new KeyguardDisableThread(this);
        thread.start();
    }

    /**
     * Blocks for up to 10 seconds (20 checks 500 ms apart) until the active network is mobile. A
     * call while already suspended does nothing, and any exception, including an interrupt during
     * the wait, ends it quietly.
     */
    @Override
    public final void suspendWifi()
    {
        if (!wifiSuspended && context != null)
        {
            try
            {

                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null && wifi.isWifiEnabled())
                {
                    WifiInfo info = wifi.getConnectionInfo();
                    // Wi-Fi is turned off only when it is associated with a network (network id
                    // not -1), so an idle Wi-Fi interface stays on and wifiSuspended stays false.
                    if (info != null && info.getNetworkId() != -1)
                    {
                        wifi.setWifiEnabled(false);
                        // Set before the wait, so resumeWifi can undo it even if the wait is cut
                        // short.
                        wifiSuspended = true;
                        for (int i = 0; i < 20; i++)
                        {
                            Thread.currentThread().sleep(500);
                            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo ni = cm.getActiveNetworkInfo();
                            if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE)
                            {
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Turns Wi-Fi back on only if suspendWifi turned it off, then waits up to 10 seconds for Wi-Fi to
     * become active.
     */
    @Override
    public final void resumeWifi()
    {
        if (wifiSuspended && context != null)
        {
            try
            {

                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null)
                {
                    wifi.setWifiEnabled(true);
                    // Cleared right after re-enabling, so a later suspendWifi can act again even
                    // if the wait below is cut short.
                    wifiSuspended = false;
                    for (int i = 0; i < 20; i++)
                    {
                        Thread.currentThread().sleep(500);
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo ni = cm.getActiveNetworkInfo();
                        if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI)
                        {
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
