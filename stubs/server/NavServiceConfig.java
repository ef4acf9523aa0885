package server;

import com.fenvovel.navservice.common.data.INode;
import com.fenvovel.navservice.common.data.TxNode55;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The NavService's own servers (navservice/network): the C-server config that CServer.fetchConfig
 * asks of the SyncResource URL (a navservice TxNode55 without the app's header), the policy that
 * the config names (JSON by GET, navservice/policy/Policies), and the UDP address that takes its
 * GPS fix packets. The config points both at this stand-in, at the host and port the request came to.
 */
final class NavServiceConfig {
  private NavServiceConfig() {
  }

  /** The config answer, or null when the body is not a NavService SyncResource request. */
  static byte[] answer(byte[] body, String host) {
    TxNode55 req = TxNode55.parse(body, 0);
    if (req == null) {
      return null;
    }
    INode params = req.getChild(0);
    if (params == null || !"SyncResource".equals(params.getString(0))) {
      return null;
    }
    // the device asking: the profile's platform, carrier and device name
    String platform = "", device = "";
    INode profile = req.getChild(1);
    INode info = profile == null ? null : profile.getChild(0);
    if (info != null) {
      platform = nz(info.getString(1));
      device = nz(info.getString(3));
    }
    String hostPort = host == null || host.length() == 0 ? "127.0.0.1:8800" : host;
    String policyUrl = "http://" + hostPort + "/policy?platform=" + enc(platform) + "&device=" + enc(device);
    TxNode55 policy = new TxNode55().addChild(new TxNode55().addString("policy").addString(policyUrl));
    TxNode55 ldl = new TxNode55().addChild(new TxNode55().addString("ldl").addString(hostPort));
    TxNode55 out = new TxNode55().addChild(new TxNode55().addChild(new TxNode55().addChild(policy).addChild(ldl)));
    return out.toBytes();
  }

  private static String nz(String s) {
    return s == null ? "" : s;
  }

  private static String enc(String s) {
    try {
      return java.net.URLEncoder.encode(s, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  /**
   * The policies ({"ttl": seconds, "G": {...}, "C": {...}}) for the device in the query: GPS
   * recording ("G") for every device, cell recording ("C") with the cell attached only for a
   * device that reports no GPS platform. Fields left out keep the NavService's own defaults.
   */
  static byte[] policy(String query) {
    boolean gps = query == null || query.toUpperCase().indexOf("GPS") >= 0 || query.toUpperCase().indexOf("ANDROID") >= 0;
    String json = "{\"ttl\":3600,\"G\":{\"quickSample\":true},\"C\":{\"attachCell\":" + !gps + "}}";
    try {
      return json.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      return json.getBytes();
    }
  }

  /** Takes the GPS fix packets (navservice/location/Packet) sent by UDP to the port. */
  static void listenFixes(int port) throws IOException {
    final DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread("stand-in fixes") {
      @Override
      public void run() {
        byte[] buf = new byte[2048];
        int count = 0;
        while (true) {
          try {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            socket.receive(p);
            count++;
            System.out.println("[stand-in] fix packet " + count + ": " + p.getLength() + " bytes");
          }
          catch (IOException e) {
            System.out.println("[stand-in] fixes: " + e);
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }
}
