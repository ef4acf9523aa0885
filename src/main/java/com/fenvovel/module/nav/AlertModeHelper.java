/*
 * Writes an alert mode's setting, plus a companion flag of 1, into the server proxy map and then
 * flushes the map.
 */
package com.fenvovel.module.nav;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class AlertModeHelper {
	public static AlertModeHelper sInstance;
	public AudioHost    appAudio = BaseApplication.getInstance();

	public static void setAlertMode(final int mode,final boolean disabled) {
		// Modes 1 to 3 each pick a key pair. Any other mode leaves both keys at -1, so both writes
		// go to key -1.
		int modeKey = -1;
		int flagKey = -1;
		switch(mode) {
			case 1:
				modeKey = 1002;
				flagKey = 1003;
				break;
			case 2:
				modeKey = 1004;
				flagKey = 1005;
				break;
			case 3:
				modeKey = 1006;
				flagKey = 1007;
				break;
		}
		// The setting is stored inverted: disabled false writes 1, and disabled true writes 0.
		ServerProxyRegistry.getInstance().getMap().putInt(modeKey,!disabled?1:0);
		ServerProxyRegistry.getInstance().getMap().putInt(flagKey,1);
		ServerProxyRegistry.getInstance().getMap().flush();
	}
}
