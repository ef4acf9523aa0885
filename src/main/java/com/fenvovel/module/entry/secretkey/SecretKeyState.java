package com.fenvovel.module.entry.secretkey;

import com.fenvovel.app.CommManager;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;

/**
 * State of the secret-functions flow: holds the lists its screens show, wipes the local stores
 * (Clear RMS) and saves the location type and the MViewer IP typed on the input screens.
 */
final class SecretKeyState extends ServerFlow implements ScreenListener {
    SecretKeyState(AudioHost audioContext) {
        super(audioContext);
    }

    @Override
    protected final void handleAction(int action) {
        switch (action) {
        case 1:
            put(secretFunctionsKey, new String[] { "Url Group List", "Host List", "Gps List", "Clear RMS",
                    "Network Type List", "change location", "change device", "Carrier List", "Set MViewer Ip" });
            put(portsKey, new int[] { 37002, 37003, 37004, 37005, 37007, 37008, 37010, 37011, 37012 });
            put(urlGroupKey, CommManager.getServerNames());
            // Rows in the order SecretFunctionsScreen maps them to setting 1001: 10, 0, 8, 6, 5.
            put(lastCommand, new String[] { "Android GPS", "Default", "Simulated GPS", "Emulator GPS",
                    "GPS log replay" });
            // Rows in the order mapped to setting 1022: none, 1, 0, 2.
            put(ScreenListener.listeners, new String[] { "Default", "1", "0", "2" });
            // Row 0 clears the subscriber id; rows 1 and 2 set the two test ids.
            put(carrierNamesKey, new String[] { "None", "023X", "409X" });
            break;
        case 2:
            DataStoreRegistry.initAll();
            break;
        case 3:
            ServerProxyRegistry.getInstance().getMap().putInt(1031, getIntOrMinusOne(FlowConstants.locationKey));
            ServerProxyRegistry.getInstance().getMap().flush();
            break;
        case 4:
            ServerProxyRegistry.getInstance().getMap().putString(1041, getString(mviewerIpKey));
            ServerProxyRegistry.getInstance().getMap().flush();
            break;
        default:
            break;
        }
    }
}
