/*
 * Fetches a configuration from a server and keeps the policy and ldl urls it returns. The
 * constructor builds a fixed TxNode55 request tree from app and device data. fetchConfig
 * serializes that tree, posts it through the Http handler, parses the reply as a TxNode55 tree and
 * copies two strings from it into the public url fields. Attempts are limited to one per hour
 * until a response arrives, and after that no further requests are made.
 */
package com.fenvovel.navservice.network;

import com.fenvovel.navservice.common.Config;
import com.fenvovel.navservice.common.Util;
import com.fenvovel.navservice.common.data.INode;
import com.fenvovel.navservice.common.data.TxNode55;
import com.fenvovel.navservice.logger.Logger;
import com.fenvovel.navservice.model.App;
import com.fenvovel.navservice.model.AppData;
import com.fenvovel.navservice.model.DeviceData;

public class CServer {

	private INode request;
	private Http http;
	private byte[] response;
	private boolean haveData = false;
	public String policyUrl = "http://trackingpolicy.provider.example:80/policy.json";
	public String ldlUrl = "ldl.provider.example:10837";
	/**
	 * Epoch milliseconds of the last attempt; the starting value of 0 lets the first call try at
	 * once.
	 */
	private long lastTried = 0;
	private Logger logger;

	public CServer(String url, App app) {
		this(app.getConnections().createHttp(url, app.getLogger()), app.getAppData(), app.getDevice().getDeviceData(), app.getLogger());
	}

	private CServer(Http http, AppData app, DeviceData md, Logger logger) {
		this.logger = logger;
		if (request == null) {
			// A missing platform property becomes an empty string, which is then uppercased into
			// the profile node.
			String pla = md.getProperty("platform");
			if (pla == null) {
				pla = "";
			}

			request = new TxNode55().addChild(
					new TxNode55().addString("SyncResource")).addChild(
					new TxNode55().addString("profile").addChild(
							new TxNode55().addValue(82L).addString("ALL").addString(pla.toUpperCase())
									.addString("1.0").addString(app.getCarrier() + "_" + app.getDeviceName()).addString("1001").
									addString("AGPS").addString("").addString(app.getCarrier()).addString(app.getDeviceName())));
		}

		this.request = request;

		this.http = http;

		if (Config.debug) {
			log("ctor for " + http);
		}
	}

	public void log(Object message) {
		if(logger != null) {
			logger.log(System.currentTimeMillis() + "] CServer: " + message);
		}
	}

	public boolean fetchConfig() {
		if (Config.debug) {
			log("have data? " + haveData + ", last tried at " + lastTried);
		}
		// One hour is 3,600,000 ms: with lastTried at 1,000,000, a retry is allowed only after
		// 4,600,000.
		if (!haveData && lastTried + 1 * 60 * 60 * 1000 < System.currentTimeMillis()) {
			if (Config.debug) {
				System.out
						.println("Getting configuration from c-server=" + http);
			}
			lastTried = System.currentTimeMillis();
			try {
				byte[] data = request.toBytes();
				if (Config.debug) {
					log("sending " + request + "\n" + Util.formatBytes(data));
				}
				response = null;
				response = http.send(request.toBytes());
				if (Config.debug) {
					System.out
							.println(response == null ? "got nothing"
									: "got bytes: " + Util.formatBytes(response));
				}

				if (response != null) { // Deal with response format
					INode node = TxNode55.parse(response, 0);
					if (node != null) {
						try {
							// Reads the second string at fixed paths in the reply; a missing node
							// throws, the exception is caught, and any url not yet assigned keeps
							// its earlier value.
							policyUrl = node.getChild(0).getChild(0).getChild(0).getChild(0).getString(1);
							ldlUrl = node.getChild(0).getChild(0).getChild(1).getChild(0).getString(1);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Success depends only on a non-null response, so a reply that fails to parse still
			// ends all further attempts.
			haveData = response != null;
			if (haveData && Config.debug) {
				System.out.println("Response=" + new String(response));
			}
			if (Config.debug) {
				System.out.println("Have response=" + haveData + " ldl="
						+ ldlUrl + " policy=" + policyUrl);
			}
		}
		return haveData;
	}
}
