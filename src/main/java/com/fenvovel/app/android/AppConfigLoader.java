/*
 * Reads the bundled asset appConfig.dat as key/value text and copies selected entries into the
 * AppSettings singleton. It also tests whether the phone reports a usable telephony device id.
 * loadProperties turns the asset into a Hashtable, and loadAppConfig fills AppSettings from that
 * table. Missing text entries become an empty string and missing flags become false. Both methods
 * reach Android through the context held by AndroidDataManager, so that context must be set before
 * either is called.
 */
package com.fenvovel.app.android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.android.FontSizeProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class AppConfigLoader {
    private AppConfigLoader() {

    }

    /**
     * Lines end at byte 10 (LF), and trimming also strips a trailing CR, so CRLF files parse the
     * same way. Blank lines and lines starting with # are skipped, and a repeated key keeps its
     * last value. If opening or reading fails, the exception is swallowed and an empty table is
     * returned. Bytes are decoded with the platform default charset.
     */
    private static Hashtable loadProperties(final String path, final boolean external) {
        final Hashtable ret = new Hashtable();

        InputStream in = null;
        try {
            in = AndroidDataManager.getInstance().context.getAssets().open(path);
            // The stream is read to its end, so the whole file is parsed.
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            final byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                bout.write(chunk, 0, n);
            }
            final byte[] buffer = bout.toByteArray();

            int last = 0;
            // last marks where the current line starts. For the bytes of "A 1\nB", "A 1" is cut at
            // the newline (i = 3, last becomes 4), and "B" is cut at the final byte by the else
            // branch because the text has no closing newline.
            for (int i = 0; i < buffer.length; i++) {
                String line = null;
                if (buffer[i] == 10) {
                    line = new String(buffer, last, i - last).trim();
                    last = i + 1;
                } else {
                    if (i != buffer.length - 1) {
                        continue;
                    }
                    line = new String(buffer, last, i - last + 1).trim();
                    last = i + 1;
                }

                if ((line != null) && (line.length() > 0) && (!line.startsWith("#"))) {
                    // key and value are split at the first tab, or else at the first space
                    int found = line.indexOf('\t');
                    if (found == -1) {
                        found = line.indexOf(' ');
                    }
                    if (found == -1) {
                        ret.put(line, "");
                    } else {
                        // substring(found) still begins with the separator, and trim drops it
                        // along with any extra spacing, so "KEY\t  v" stores KEY -> "v".
                        ret.put(line.substring(0, found).trim(), line.substring(found).trim());
                    }
                }
            }
        } catch (final Throwable t) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Throwable t1) {
                }
            }
        }
        return ret;
    }

    /**
     * Flags compare exactly and are case-sensitive: some entries must read "Yes" and the MD_
     * entries must read "true", so "yes" or "TRUE" count as false. ServiceProvider.getResources
     * chooses and caches its factory from token and debugEnabled on first use, so this must run
     * before that call to have any effect.
     */
    public final static void loadAppConfig() {
        final Hashtable props = loadProperties("appConfig.dat", false);
        final AppSettings configuration = AppSettings.getInstance();

        configuration.token = (props.get("SCREEN_SIZE") == null ? "" : props.get("SCREEN_SIZE").toString());
        if (props.get("KEYBOARD_TYPE") != null) {
            props.get("KEYBOARD_TYPE").toString();
        }
        configuration.endpoint = (props.get("AUDIO_TYPE") == null ? "" : props.get("AUDIO_TYPE").toString());
        configuration.region = (props.get("CARRIER_NAME") == null ? "" : props.get("CARRIER_NAME").toString());
        String str;
        // With no DEVICE_TYPE entry, the platform's Build.DEVICE name is used; ShutdownTask later
        // matches this label against device models.
        if (props.get("DEVICE_TYPE") == null) {
            FontSizeProvider.getInstance();
            str = Build.DEVICE;
        } else {
            str = props.get("DEVICE_TYPE").toString();
        }
        configuration.label = str;
        configuration.sessionId = (props.get("RIM_API_VERSION") == null ? "" : props.get("RIM_API_VERSION").toString());
        if (props.get("RIM_TRACK_BUTTON") != null) {
            props.get("RIM_TRACK_BUTTON").toString();
        }
        if (props.get("DEFAULT_GPS_SOURCE") != null) {
            props.get("DEFAULT_GPS_SOURCE").toString();
        }
        configuration.verbose = "Yes".equals(props.get("BT_GPS_SUPPORTED"));
        configuration.enabled = "Yes".equals(props.get("INTERNAL_GPS_SUPPORTED"));
        "Yes".equals(props.get("IS_CDMA"));
        "Yes".equals(props.get("NEED_APN"));
        configuration.title = (props.get("APP_BUILD_NUMBER") == null ? "" : props.get("APP_BUILD_NUMBER").toString());
        "Yes".equals(props.get("APP_BUILD_ISPRELOAD"));
        "Yes".equals(props.get("RIGHTSIDE_CONVENIENCE_SUPPORTED"));
        configuration.active = "Yes".equals(props.get("TOUCH_SUPPORTED"));
        configuration.ready = "true".equals(props.get("MD_IS_TN_BUILD"));
        configuration.paused = "true".equals(props.get("MD_NEED_CHECK_DEVICE_NAME"));
        AppSettings.debugEnabled = "true".equals(props.get("MD_ONE_SCREEN_RESOLUTION"));
        configuration.userKey = (props.get("MD_MAP_DATASET") == null ? "" : props.get("MD_MAP_DATASET").toString());
        configuration.origin = (props.get("MD_AUDIO_FILE_TIMESTAMP") == null ? "" : props.get("MD_AUDIO_FILE_TIMESTAMP")
                .toString());
        configuration.path = (props.get("MD_AUDIO_FILE_INVENTORY") == null ? "" : props.get("MD_AUDIO_FILE_INVENTORY")
                .toString());
        configuration.locale = (props.get("MD_BROWSER_SCREEN_WIDTH") == null ? "" : props.get("MD_BROWSER_SCREEN_WIDTH")
                .toString());
        if (props.get("MD_BROWSER_SCREEN_HEIGHT") != null) {
            props.get("MD_BROWSER_SCREEN_HEIGHT").toString();
        }
    }

    /**
     * Returns true only when the telephony service gives a null id or the fifteen-zero string
     * checked here. Any exception while getting the service or the id yields false, the same as a
     * normal id.
     */
    public static boolean hasNoDeviceId() {
        try {
            final TelephonyManager tManager = (TelephonyManager)AndroidDataManager.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
            final String telephonyId = tManager.getDeviceId();
            if ( telephonyId == null || telephonyId.equals("000000000000000")) {
                return true;
            }
        } catch( final Exception ex) {
            return false;
        }
        return false;
    }
}
