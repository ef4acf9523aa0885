/*
 * Pulls sound resources named by a traffic incident into the shared audio store. After the
 * superclass constructor has parsed the incident, each of its two child buffers is scanned for
 * wave-file entries. A wave file that arrives inline is stored straight away; one that is missing
 * is requested through one search service, created on first need and kept on the SyncScheduler
 * singleton, and only when the audio store has no entry for that id yet.
 */
package com.fenvovel.traffic;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;

/**
 * Processes traffic incidents and their sychronized resources
 * 
 * 
 */
public final class IncidentSyncer extends TrafficIncident {
	IncidentSyncer(DataBuffer buffer, ResourceStore resources) {
		super(buffer, resources);
		if (primaryData != null) {
			syncResources(primaryData);
		}
		// The secondary buffer is scanned the same way as the primary one, so wave files listed
		// under either child are fetched.
		if (secondaryData != null) {
			syncResources(secondaryData);
		}
	}

	IncidentSyncer(ResourceStore resources) {
		super(resources);
	}

	/**
	 * Syncronizes the incidents and any associated resources to the device
	 * 
	 * @param buffer
	 *            -- the databuffer
	 */
	private static void syncResources(DataBuffer buffer) {
		final short SLOT_TYPE = 0;
		final short SLOT_ID = 1;
		final long TYPE_WAVEFILE = 33L;

		for (int i = 0; i < buffer.getChildCount(); i++) {
			DataBuffer element = buffer.getChild(i);
			// The id is read before the type check; slot 1 holds the resource id and slot 0 holds
			// its type.
			int id = (int) element.readLong(SLOT_ID);
			if (element.readLong(SLOT_TYPE) == TYPE_WAVEFILE) {
				if (element.getBinary() != null) {
					ServerProxyRegistry.getInstance().getAudio()
							.storeResponse(id, element.getBinary());
				} else {
					SyncScheduler scheduler = SyncScheduler.getInstance();
					// The service is built once and then reused by every later incident, because
					// it lives on the scheduler singleton.
					if (scheduler.service == null) {
						scheduler.service = BaseApplication
								.getInstance()
								.getModule()
								.createSearchRequest(
										BaseApplication
												.getInstance()
												.getServiceLocator()
												.createHostByAction("SyncResource"),
										BaseApplication.getInstance()
												.getCommManager(),
										BaseApplication.getInstance()
												.getDataFactory(), null);
					}
					// Ids already in the audio store are not requested again.
					if (ServerProxyRegistry.getInstance().getAudio()
							.lookup(id) == null) {
						scheduler.service.request(id);
					}
				}
			}
		}
	}
}
