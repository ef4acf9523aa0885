/*
 * Sends each byte array as a single UDP datagram through a fresh socket, ignores failures, and
 * always returns an empty array instead of a reply.
 */
package com.fenvovel.navservice.network;

import com.fenvovel.navservice.common.Config;
import com.fenvovel.navservice.logger.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class AndroidUdp extends TnNetwork {
	private static byte[] EMPTY = new byte[0];

	public AndroidUdp(String url, Logger logger) {
		super(url, logger);
		// The superclass has already parsed the port from the full url; url is then cut down to
		// the host, so "udp:host:10837" gives "host".
		this.url = parseUrl(url)[1];
	}

	@Override
	public final byte[] send(byte[] out) {
		// Empty input opens no socket; null input throws NullPointerException here.
		if (out.length == 0) {
			return EMPTY;
		}
		try {
			DatagramSocket sock = new DatagramSocket();
			try {
				if (Config.debug) {
					log("doSend: url=" + this.url + ", port=" + this.port);
				}
				sock.send(new DatagramPacket(out, out.length, InetAddress.getByName(this.url), this.port));
			} catch (IOException e) {
				if (Config.debug) {
					System.out.println(e + " while sending udp packet to "
							+ this.url);
				}
			}
			sock.disconnect();
			sock.close();
		} catch (IOException e) {
			if (Config.debug) {
				log("\n ******** Oi Vei: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return EMPTY;
	}
}
