/*
 * Carries a preference controller and three flags, and execute resets the handset's GPS source
 * before taking exactly one path. A set code-changed token wins over all flags; after it,
 * clearSession, resumeSession and restoreBackup are checked in that order. When none of them
 * holds, a complete event is posted. Each path ends by scheduling a state or posting an event on
 * the controller, so the flags decide which outcome is reported.
 */
package com.fenvovel.module.btgps;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.module.entry.data.backup.SessionBackup;
import com.fenvovel.module.shareandmore.preference.PreferenceController;
import com.fenvovel.module.shareandmore.preference.PreferenceKeys;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public class GpsConnectAction
{
    public final PreferenceController preferences;

    public final boolean              clearSession;

    public final boolean   resumeSession;

    public final boolean               restoreBackup;

    public GpsConnectAction(PreferenceController preferences,
            boolean clearSession, boolean resumeSession, boolean restoreBackup)
    {
        this.preferences = preferences;
        this.clearSession = clearSession;
        this.resumeSession = resumeSession;
        this.restoreBackup = restoreBackup;
    }

    public void execute()
    {
        BaseApplication.getInstance().getHandsetInfo().resetGpsSource();

        // Checked before any flag, so a set token overrides all three.
        if (preferences.isSet(PreferenceKeys.codeChangedToken))
        {
            preferences.scheduleState(128019);
        }
        else if (clearSession)
        {
            PreferenceController.postSaveEvent(preferences,
                    128022);
        }
        else if (resumeSession)
        {
            // A non-empty value of setting 10 is stored in the lookup store before the sync, and
            // an empty one skips the store; length() is called on it, so it must not be null.
            String u = ServerProxyRegistry.getInstance().getTraffic().getStringSetting(
                    10);
            LookupStore lookupStore = BaseApplication.getInstance().getServerProxy();
            if (u.length() != 0)
            {
                lookupStore.putValue((byte) 0, (byte) 5, u);
            }

            // The updating mark is set before the session sync and the cancel event.
            ResourceManager.getInstance().updating = true;
            ServerProxyRegistry.getInstance().getSession().sync();
            PreferenceController.postCancelEvent(preferences,
                    128018);
        }
        else if (restoreBackup)
        {
            // The stored name is read first and handed to the backup before backupData runs.
            String name = preferences.getString(PreferenceKeys.previousStoreValueToken);
            preferences.clearPendingFlags();
            ResourceManager.getInstance().updating = true;
            SessionBackup.getInstance();
            SessionBackup.getInstance().name = name;
            SessionBackup.getInstance().backupData();
            // Navigation is attached to the audio proxy and the registry is marked offline before
            // audio starts and flushes; only then is the fail event posted.
            ServerProxyRegistry.getInstance().getNavigation().attach(
                    ServerProxyRegistry.getInstance().getAudio());
            ServerProxyRegistry.getInstance().offline = true;
            ServerProxyRegistry.getInstance().getAudio().start();
            ServerProxyRegistry.getInstance().getAudio().flush();
            PreferenceController.postFailEvent(preferences,
                    128017);
        }
        else
        {
            PreferenceController.postCompleteEvent(preferences,
                    128018);
        }
    }
}
