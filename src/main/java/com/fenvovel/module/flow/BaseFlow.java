/*
 * Base for flow states bound to an audio session. It offers static helpers for server traffic
 * settings and for trimming the browser's history stack. It also builds a per-session tracking id
 * backed by a counter in config section 10010. onChanged answers a flag callback by storing a
 * marker buffer and scheduling one of two states.
 */
package com.fenvovel.module.flow;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.BrowserView;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.flow.FlowState;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Stack;

public abstract class BaseFlow extends FlowState implements FlagCallback {
	public BaseFlow(AudioHost session) {
		audioContext = session;
	}

	public static int getServerInt(short field) {		
		// Reads one setting from the server proxy's traffic settings.
		return ServerProxyRegistry.getInstance().getTraffic().getSetting(field);
	}

	protected static void sendServerSetting(int field, int value) {
		// Each write is committed straight away, so two calls make two commits.
		ServerProxyRegistry.getInstance().getTraffic().putSetting(field, value);
		ServerProxyRegistry.getInstance().getTraffic().commit();
	}
	
	/**
	 * @param reset
	 * true to empty the browser history, false to keep only its top entry.
	 */
	public static void clearBrowserStack(boolean reset) {
		// With no browser window nothing happens. Otherwise every entry is popped; when reset is
		// false the former top is pushed back, so a stack of 3 leaves 1 entry, and an empty stack
		// stays empty.
		BrowserView w = BrowserCore.getInstance()
				.getWindow();
		if (w != null) {
			Stack s = w.getHistoryStack();
			int size = s.size();
			if (size > 0) {
				Object old = s.peek();
				while (size-- > 0) {
					s.pop();
				}
				if (!reset) {
					s.push(old);
				}
			}
		}
	}
	
	private static final Integer KEY_TRACKING_ID = new Integer(0xe3);
	private static final byte[] VALUE_TRACKING_ID = "0".getBytes();

	/**
	 * Section 10010 holds a long counter and two strings. The counter goes up by one while both
	 * strings match the current values, and restarts at 1 otherwise: stored 4 with matching values
	 * gives 5, a changed value gives 1. The new count and the current values are written back
	 * before the id is assembled as resource 7301, first value, separator 7302, second value,
	 * separator, count.
	 */
	public final String buildTrackingId(AudioHost session) {
		String faName = session.getStringResource().getMonthName();
		String laName = session.getStringResource().getDayOfMonth();
		String locale = faName;
		DataBuffer r = session.getConfigStore().getSectionById(10010);
		long number;
		// the counter grows while both stored values stay the same
		if (r != null) {
			String en = r.readString(0);
			String curLocale = r.readString(1);
			// When no section exists yet, or either value differs, the count falls back to 1.
			if (curLocale.equals(laName)
					&& en.equals(locale)) {
				number = r.readLong(0) + 1;
			} else {
				number = 1;
			}
		} else {
			number = 1;
		}
		DataBuffer w = session.getDataFactory().getBuffer();
		w.writeLong(number);
		w.writeString(faName);
		w.writeString(laName);
		session.getConfigStore().putSection(10010, w);
		ResourceStore res = audioContext.getResourceCacheBase();
		String start = res.getString(7301);
		String sp = res.getString(7302);
		String eId = new StringBuffer().append(start).append(faName).append(sp).append(laName).append(sp).append(number).toString();
		return eId;
	}
	
	/**
	 * A new buffer from the session's data factory for a location's stop to be written into: Stop.loadFromData
	 * serializes the stop into the buffer it is given, as StopDataUtils.getStopData does.
	 */
	protected DataBuffer getLocationData(AudioHost session) {
		return session.getDataFactory().getBuffer();
	}

	protected void saveAddress(Address address) {
		SearchSuggestions.getInstance();
		SearchSuggestions.saveAddress(address);
	}
	
	@Override
	public void onChanged(boolean enabled) {
		// An empty buffer is stored under TEMP_DISABLE_UPDATE before either state is scheduled,
		// whichever way the flag changed.
		BrowserCore.getInstance().putTransientData("TEMP_DISABLE_UPDATE", BaseApplication.getInstance().getDataFactory().getBuffer());
		if (enabled) {
			scheduleState(100110);
		} else {
			scheduleState(11);
		}
	}
	
	/**
	 * The session passed to the constructor; buildTrackingId reads its resources from here rather
	 * than from its session argument.
	 */
	public AudioHost audioContext; 
}
