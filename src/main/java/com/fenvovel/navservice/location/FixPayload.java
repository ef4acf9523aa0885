package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.data.RichJSONObject;
import com.fenvovel.navservice.model.Descriptors;

/**
 * A FixPayload is a fix entry of a Packet: the fix under its source key,
 * together with the device and app data of the packet's body.
 * <p>
 * 
 */
final class FixPayload extends RichJSONObject implements Descriptors.Fix {

	/**
	 * Each entry repeats the body's device and app data, with the fix stored under its source
	 * name, e.g. "cell".
	 */
	FixPayload(Packet p, Fix fix) {
		super();
		String source = fix.getSource();
		putValue(source, fix);
		putValue("device", Packet.getBody(p).getObject("device"));
		putValue("app", Packet.getBody(p).getObject("app"));
	}

}
