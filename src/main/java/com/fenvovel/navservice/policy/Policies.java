package com.fenvovel.navservice.policy;

import com.fenvovel.navservice.common.Clock;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The policies in force, by recorder type ("G" for GPS, "C" for cell), and when they expire.
 */
public final class Policies {
	private Hashtable byType = new Hashtable();
	private long expires;

	private Policies(long expires) {
		this.expires = expires;
	}

	/** @return policies that must be fetched again before use. */
	public static Policies createExpired() {
		return new Policies(0L);
	}

	/**
	 * Reads {"ttl": seconds, "G": {...}, "C": {...}}.
	 * 
	 * @return the policies, or null if the text is not such JSON.
	 */
	public static Policies parse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			Policies p = new Policies(Clock.now() + json.optLong("ttl", 86400L) * 1000L);
			for (Iterator keys = json.keys(); keys.hasNext();) {
				String type = (String) keys.next();
				JSONObject o = json.optJSONObject(type);
				if (o != null) {
					p.byType.put(type, Policy.parse(o));
				}
			}
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	public final boolean isExpired() {
		return Clock.now() >= expires;
	}

	/** @return the policy for the recorder type, or null if none is in force. */
	public final Policy get(String type) {
		return (Policy) byType.get(type);
	}
}
