/*
 * Sends the user's stored profile settings to the server as a SyncPreference request and records
 * the opt-in choice locally. It reads the settings Hashtable under settingsToken and maps integer
 * keys 25, 26 and 24 to FIRSTNAME, LASTNAME and EMAIL. It adds ISOPTIN from optInToken and writes
 * that same value to map key 1039, which the settings page falls back to.
 */
package com.fenvovel.module.shareandmore.preference.android.tmo;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.module.shareandmore.preference.PreferenceController;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Hashtable;

public final class CarrierSyncPreferenceTask extends PreferenceController {
    public CarrierSyncPreferenceTask(AudioHost audioHost, ConnectionInfo connectionInfo) {
        super(audioHost, connectionInfo);
    }

    @Override
    protected final void sendSyncPreferences() {
        BaseApplication.getInstance();
        // A fresh SyncPreference connection is created on each send, separate from the one passed
        // to the constructor.
        ConnectionInfo connection = BaseApplication.getServiceLocator().createHostByAction("SyncPreference");
        ProfileStore profileStore = audioContext.getModule().createLoginRequest(connection, audioContext.getCommManager(),
            audioContext.getDataFactory(), this);
        Hashtable table = new Hashtable();
        Object settings = get(settingsToken);
        // Without stored settings nothing is sent and key 1039 is left unchanged, although the
        // connection and request object above are already created.
        if(settings != null) {
            Hashtable settingsTable = (Hashtable)settings;
            table
                .put("FIRSTNAME", nullToMarker((String)settingsTable.get(new Integer(25))));
            table
                .put("LASTNAME", nullToMarker((String)settingsTable.get(new Integer(26))));
            table
                .put("EMAIL", nullToLiteral((String)settingsTable.get(new Integer(24))));
            String s = getString(optInToken);
            // Hashtable rejects null values, so a missing opt-in string throws here before
            // anything is stored or sent.
            table.put("ISOPTIN", s);
            ServerProxyRegistry.getInstance().getMap().putString(1039, s);
            // The opt-in value is flushed to the map before the request is sent, so it is kept
            // locally even if the sync itself fails.
            ServerProxyRegistry.getInstance().getMap().flush();
            profileStore.syncPreference((byte) 1, table);
        }
    }
}
