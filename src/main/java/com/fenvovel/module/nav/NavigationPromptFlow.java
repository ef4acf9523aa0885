/*
 * Reacts to numbered commands by scheduling the next navigation state or by playing an audio
 * prompt, reading and writing keys through its own get, put and remove. Command 1 checks GPS and
 * picks a starting state. Command 2 plays the prompt stored under audioPromptKey. Command 5 picks
 * between two states by the arrival flag, which NavigationFlow's moving-map path clears.
 */
package com.fenvovel.module.nav;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.shortcutapp.ShortcutManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.gps.android.AndroidGpsReader;
import com.fenvovel.module.audio.AudioSyncManager;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.BaseFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class NavigationPromptFlow extends BaseFlow
		implements NavigationKeys {

	public NavigationPromptFlow(final AudioHost audioHost) {

		super(audioHost);
	}

	@Override
	protected final void onCode(final int command) {
		switch(command) {
			// Order matters. A disabled Android GPS provider stops here with a message and state
			// 117007 before any service is touched. Next, traffic item 0 equal to 99 wins over a
			// set origin; with neither, 217003 is scheduled.
			case 1: {
				GpsService gpsService = BaseApplication.getInstance().getGpsService();
				if(gpsService instanceof AndroidGpsReader && !((AndroidGpsReader)gpsService).isProviderEnabled()) {
					put(errorMessageKey,this.audioContext.getResourceCacheBase().getString(24054));
					scheduleState(117007);
					break;
				}
				BaseApplication.getInstance().shutdownLegacyServices();
				BaseApplication.getInstance();
				BaseApplication.refreshMapState();
				ShortcutManager.getInstance();
				if(ServerProxyRegistry.getInstance().getTraffic().getItemValue(0) == 99) {
					this.scheduleState(217034);
					break;
				}
				if(get(originStopKey) != null) {
					this.scheduleState(117006);
					break;
				}
				this.scheduleState(217003);
				break;
			}
			// A null or empty prompt plays nothing. A prompt with no longs plays its first child's
			// ids directly. Otherwise its first two longs and its first child go to applyBatch
			// behind an intro of 225, a style id and 30.
			case 2: {
				int routeStyle = ServerProxyRegistry.getInstance().getTraffic().getItemValue(0);
				DataBuffer prompt = (DataBuffer)this.remove(FlowConstants.audioPromptKey);
				if(prompt != null && !prompt.isEmpty()) {
					if(prompt.longCount() == 0) {
						AudioSyncManager.getInstance().playIds(prompt.getChild(0));
						break;
					}
					int first = (int)prompt.readLong(0);
					int second = (int)prompt.readLong(1);
					DataBuffer content = prompt.getChild(0);
					int styleAudioId;
					// Route styles 2, 3, 5 and 7 map to 228 through 231, and anything else maps to
					// 227. For example, style 5 gives the intro 225, 230, 30.
					switch(routeStyle) {
						case 2:
							styleAudioId = 228;
							break;
						case 3:
							styleAudioId = 229;
							break;
						case 5:
							styleAudioId = 230;
							break;
						case 7:
							styleAudioId = 231;
							break;
						default:
							styleAudioId = 227;
							break;
					}
					DataBuffer intro = this.audioContext.getBufferFactory().newBuffer();
					intro.writeLong(225L);
					intro.writeLong((long)styleAudioId);
					intro.writeLong(30L);
					AudioSyncManager.getInstance().applyBatch(first,second,intro,content,null);
				}
				break;
			}
			// arrivalKey is consumed, so a second command 5 without a new arrival schedules
			// 117008.
			case 5:
				if(removeBoolean(arrivalKey)) {
					scheduleState(117009);
					break;
				}
				scheduleState(117008);
				break;
			default:
				break;
		}
	}
}
