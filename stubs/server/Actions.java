package server;

import com.fenvovel.sdk.impl.data.TxNode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers the server proxies' actions (serverproxy/impl). Each params node of a request root
 * (string 0 = action name) gets one reply slice: tag 0, status, action name, message, then the
 * typed items that the proxy's parseResponse reads. Answers are computed from the request.
 */
final class Actions {
  /** The routes handed out, by id, so that traffic asked for a route id is along that route. */
  private final Map<Integer, int[]> routes = new ConcurrentHashMap<Integer, int[]>();
  private final AtomicInteger nextRoute = new AtomicInteger(1);
  /** The preferences that devices sent (SyncPreference), by key. */
  private final Map<String, String> prefs = new java.util.TreeMap<String, String>();
  /** The host:port that the request came to. */
  private volatile String host;
  /** Logs, feedback, stats and reports received: printed on the stand-in's output. */
  private static void keep(String line) {
    System.out.println("[stand-in] " + line);
  }

  /** The reply root for a proxy request root; null when the body holds no action. */
  TxNode answer(TxNode root, String host) {
    this.host = host == null || host.length() == 0 ? "127.0.0.1:8800" : host;
    TxNode out = Wire.node();
    int[] gps = lastFix(root);
    boolean any = false;
    for (int i = 0; i < root.remaining(); i++) {
      TxNode params = Wire.child(root, i);
      if (params == null || params.limit() == 0) {
        continue;
      }
      String action = params.readString(0);
      if (action == null || "profile".equals(action) || "gps".equals(action) || Wire.num(params, 0, -1) == 51) {
        continue;
      }
      TxNode reply = answer(action, params, gps);
      if (reply != null) {
        out.append2(reply);
        any = true;
      }
    }
    return any ? out : null;
  }

  /** The newest fix of a GPS trail node (tag 51) in the root, as {lat, lon}, or null. */
  private static int[] lastFix(TxNode root) {
    for (int i = 0; i < root.remaining(); i++) {
      TxNode n = Wire.child(root, i);
      if (n != null && Wire.num(n, 0, -1) == 51 && n.remaining() > 0) {
        TxNode fix = Wire.child(n, 0);
        if (fix != null && fix.position() > 2) {
          return new int[] {(int) fix.readLong(1), (int) fix.readLong(2)};
        }
      }
    }
    return null;
  }

  private TxNode answer(String action, TxNode p, int[] gps) {
    if ("Startup".equals(action)) {
      return startup(p);
    }
    if ("SyncResource".equals(action)) {
      return syncResource(p);
    }
    if ("SyncServiceLocator".equals(action)) {
      return locator();
    }
    if ("Reverse_Geocoding".equals(action)) {
      int lat = parse(Wire.str(p, 1), Geo.DEFAULT_LAT), lon = parse(Wire.str(p, 2), Geo.DEFAULT_LON);
      TxNode r = Wire.reply(action, 0, "");
      r.append2(stop(lat, lon, null));
      return r;
    }
    if ("LocationSearch".equals(action) || "CellTower".equals(action)) {
      int[] at = gps != null ? gps : new int[] {Geo.DEFAULT_LAT, Geo.DEFAULT_LON};
      TxNode r = Wire.reply(action, 0, "");
      r.append2(Wire.longs(at[0], at[1], 2000L * 8192 / 7358, System.currentTimeMillis() / 10));
      return r;
    }
    if ("AutoSuggestList".equals(action)) {
      // strings: the words typed, the position (degrees as decimal text), the source's name
      int lat = degrees(Wire.str(p, 2), gps != null ? gps[0] : Geo.DEFAULT_LAT);
      int lon = degrees(Wire.str(p, 3), gps != null ? gps[1] : Geo.DEFAULT_LON);
      return places(action, Wire.str(p, 1), lat, lon);
    }
    if ("CacheCities".equals(action)) {
      return cities(parse(Wire.str(p, 1), Geo.DEFAULT_LAT), parse(Wire.str(p, 2), Geo.DEFAULT_LON));
    }
    if ("Traffic_Summary".equals(action) || "Traffic_Alerts_Moving_Map".equals(action)) {
      return traffic(action, p);
    }
    if ("Get_Account_Status".equals(action)) {
      // A licence/purchase check stays in force: the stand-in never reports a paid account
      // (PreferenceProxy reads strings 2, 3 as number and carrier, longs 2, 3 as licence and
      // activation: no licence, not activated).
      TxNode r = Wire.reply(action, 0, "unpaid");
      r.writeLong(0);
      r.writeLong(0);
      r.writeString("");
      r.writeString("");
      return r;
    }
    if ("SyncPreference".equals(action)) {
      return preferences(p);
    }
    if ("GetMissingAudio".equals(action)) {
      TxNode r = Wire.reply(action, 0, "");
      for (int i = 0; i < p.remaining(); i++) {
        TxNode ask = Wire.child(p, i);
        if (ask != null && ask.position() > 1 && ask.readLong(0) == 0) {
          TxNode clip = Wire.longs(0, ask.readLong(1), 0);
          clip.writeBytes(tone((int) ask.readLong(1)));
          r.append2(clip);
        }
      }
      return r;
    }
    if (isRoute(action)) {
      return route(action, p, gps);
    }
    if ("Feedback".equals(action) || "MISReporting".equals(action) || "Traffic_Incident_Report".equals(action)
        || "Logging_This_is_a_fake_type_only_for_DSR_log".equals(action)) {
      StringBuilder sb = new StringBuilder(action).append(':');
      for (int i = 1; i < p.limit(); i++) {
        sb.append(' ').append(p.readString(i));
      }
      keep(sb.toString());
      return Wire.reply(action, 0, "received");
    }
    // SyncPreference, FetchAllStops, SyncNewStops and any other action: accepted,
    // nothing to change on the device.
    return Wire.reply(action, 0, "");
  }

  /**
   * SyncPreference: the preferences ("KEY=value" strings of section 301, PreferenceProxy) that the
   * device sends are kept, and the reply's section 301 holds all that are kept.
   */
  private TxNode preferences(TxNode p) {
    collect(p, 0);
    TxNode r = Wire.reply("SyncPreference", 0, "");
    TxNode section = Wire.longs(301);
    synchronized (prefs) {
      for (Map.Entry<String, String> e : prefs.entrySet()) {
        section.writeString(e.getKey() + "=" + e.getValue());
      }
    }
    r.append2(section);
    return r;
  }

  private void collect(TxNode n, int depth) {
    if (n == null || depth > 3) {
      return;
    }
    if (Wire.num(n, 0, -1) == 301) {
      for (int i = 0; i < n.limit(); i++) {
        String kv = n.readString(i);
        int eq = kv == null ? -1 : kv.indexOf('=');
        if (eq > 0) {
          synchronized (prefs) {
            prefs.put(kv.substring(0, eq), kv.substring(eq + 1));
          }
        }
      }
    }
    for (int i = 0; i < n.remaining(); i++) {
      collect(Wire.child(n, i), depth + 1);
    }
  }

  /**
   * A clip for an audio id that the device lacks: a WAV (8 kHz, 16-bit mono) tone whose pitch and
   * length come from the id, in place of the recorded prompt.
   */
  static byte[] tone(int id) {
    int rate = 8000, samples = rate * (200 + Math.abs(id) % 5 * 100) / 1000;
    double hz = 300 + Math.abs(id) % 16 * 50;
    byte[] wav = new byte[44 + samples * 2];
    byte[] riff = {'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0};
    System.arraycopy(riff, 0, wav, 0, riff.length);
    Wire.putInt(wav, 4, wav.length - 8);
    Wire.putInt(wav, 24, rate);
    Wire.putInt(wav, 28, rate * 2);
    wav[32] = 2;
    wav[34] = 16;
    wav[36] = 'd';
    wav[37] = 'a';
    wav[38] = 't';
    wav[39] = 'a';
    Wire.putInt(wav, 40, samples * 2);
    for (int i = 0; i < samples; i++) {
      int v = (int) (8000 * Math.sin(2 * Math.PI * hz * i / rate));
      wav[44 + 2 * i] = (byte) v;
      wav[45 + 2 * i] = (byte) (v >> 8);
    }
    return wav;
  }

  private static boolean isRoute(String a) {
    return a.endsWith("_Route") || a.endsWith("Deviation") || a.endsWith("_Reroute") || "Get_Extra_Edge".equals(a)
        || "Get_SPT".equals(a) || "Commute_Alert_Details".equals(a) || "Decimated_MultiRoute".equals(a);
  }

  private static int parse(String s, int dflt) {
    try {
      return s == null ? dflt : Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {
      return dflt;
    }
  }

  /**
   * Startup (log in): the account (item 109, UserAccountCache.loadBasicInfo), its points (111) and
   * its user name (115), for the account id that the request sends, or one made from its device id.
   */
  private TxNode startup(TxNode p) {
    String device = Wire.str(p, 3), user = Wire.str(p, 5);
    String account = user != null && user.length() > 0 ? user
        : "u" + Long.toString(Math.abs((long) (device == null ? "" : device).hashCode()), 36);
    TxNode r = Wire.reply("Startup", 0, "");
    TxNode basic = Wire.longs(109);
    String[] fields = {account, "", account, account, "", "", "", ""};
    for (String f : fields) {
      basic.writeString(f);
    }
    r.append2(basic);
    r.append2(Wire.longs(111, 0));
    TxNode name = Wire.longs(115);
    name.writeString(account);
    r.append2(name);
    return r;
  }

  /** SyncResource: the settings (item 108, "KEY=value" strings) for the locale asked. */
  private TxNode syncResource(TxNode p) {
    String locale = Wire.str(p, 1);
    TxNode r = Wire.reply("SyncResource", 0, "");
    TxNode settings = Wire.node();
    settings.writeLong(108);
    settings.writeString(locale == null || locale.length() == 0 ? "en_US" : locale);
    String[] on = {"TRAFFIC", "LANE_ASSIST", "MAP_PREFETCH", "ONE_BOX_SEARCH", "RECEIVED_ADDRESS", "SHARE_ADDRESS",
        "TRAFFIC_CAMERA", "TRAFFIC_SPEED_LIMIT", "TRAFFIC_SPEED_TRAP"};
    for (String k : on) {
      settings.writeString(k + "=1");
    }
    r.append2(settings);
    return r;
  }

  /** {variable, path, actions...} of each server group, as CommManager.setServerMapping groups them. */
  private static final String[][] GROUPS = {
      {"nav.http", "/nav-map-cserver", "Map", "Reverse_Geocoding", "Traffic_Avoid_Incidents_Reroute", "Traffic_Avoid_Selected_Seg_Reroute",
          "Traffic_Min_Delay_Reroute", "Traffic_Selected_Reroute", "Dynamic_Route", "Chunked_Dynamic_Route", "Reverse_Route",
          "Get_Extra_Edge", "Get_SPT", "Traffic_Static_Avoid_Selected_Seg_Reroute", "Traffic_Static_Min_Delay_Reroute", "Static_Route",
          "Check_Deviation", "Traffic_Alerts_Moving_Map", "Traffic_Summary", "Decimated_Route", "Traffic_Incident_Report",
          "Commute_Alert_Details", "Decimated_MultiRoute", "Selection_Route", "CheckSelected_Deviation", "Chunk_Selection_Route",
          "Chunk_CheckSelected_Deviation"},
      {"res.http", "/resource-cserver", "CacheCities", "GetMissingAudio", "LocationSearch", "SyncResource", "CellTower", "MISReporting",
          "Startup", "SyncServiceLocator"},
      {"com.http", "/common-cserver", "FetchAllStops", "Feedback", "SyncPreference", "SyncNewStops", "AutoSuggestList"},
      {"login.http", "/login_startup_service", "Get_Account_Status"},
      {"poi.http", "/poi_service"},
      {"dsr.http", "/dsr"},
  };

  /**
   * SyncServiceLocator: item 102 (ServiceLocator.loadServiceLocatorInfo) that locates each action
   * at the host and port the request came to.
   */
  private TxNode locator() {
    TxNode r = Wire.reply("SyncServiceLocator", 0, "");
    TxNode item = Wire.longs(102);
    TxNode source = Wire.node();
    for (String[] g : GROUPS) {
      TxNode section = Wire.node();
      section.writeString(g[0]);
      section.writeString("http://" + host + g[1]);
      if (g.length > 2) {
        TxNode map = Wire.node();
        map.writeString("/app-server");
        for (int i = 2; i < g.length; i++) {
          map.writeString(g[i]);
        }
        section.append2(map);
      }
      source.append2(section);
    }
    item.append2(source);
    r.append2(item);
    return r;
  }

  /** A stop record (stops/StopRecord.fromData) at the point, named by its computed address. */
  private static TxNode stop(int lat, int lon, String name) {
    String[] a = Geo.address(lat, lon);
    TxNode s = Wire.longs(28, lat, lon, 0, 0, 1, 0, 0);
    s.writeString(name == null ? a[0] : name);
    s.writeString(a[0]);
    s.writeString(a[1]);
    s.writeString("");
    s.writeString(String.valueOf(Math.abs(((long) lat << 32) ^ lon) % 1000000000L));
    s.writeString(a[2]);
    s.writeString(a[3]);
    return s;
  }

  /** Degrees as decimal text, in degrees * 100000; the default for a missing or zero value. */
  private static int degrees(String s, int dflt) {
    try {
      int v = (int) Math.round(Double.parseDouble(s.trim()) * 100000);
      return v == 0 ? dflt : v;
    }
    catch (RuntimeException e) {
      return dflt;
    }
  }

  /** Places for the words asked, near the point asked: the words themselves and three kinds of place. */
  private TxNode places(String action, String words, int lat, int lon) {
    TxNode r = Wire.reply(action, 0, "");
    String w = words == null || words.trim().length() == 0 ? "Center" : words.trim();
    String[] kinds = {"", " Plaza", " Park", " Station"};
    for (String k : kinds) {
      int[] at = Geo.place(w + k, lat, lon);
      r.append2(stop(at[0], at[1], w + k));
    }
    return r;
  }

  /**
   * CacheCities: the point asked and a zoom level as decimal text, and the cities around it as
   * StopStore.loadStops reads them (per city: name, phone and code as a length byte and UTF-8,
   * then latitude and longitude as 4-byte ints, then the address as a length byte and UTF-8).
   */
  private TxNode cities(int lat, int lon) {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    int[][] around = {{0, 0}, {20000, 0}, {-20000, 0}, {0, 25000}, {0, -25000}};
    for (int[] d : around) {
      String[] a = Geo.address(lat + d[0], lon + d[1]);
      field(out, a[1]);
      field(out, "");
      field(out, a[2]);
      byte[] n = new byte[8];
      Wire.putInt(n, 0, lat + d[0]);
      Wire.putInt(n, 4, lon + d[1]);
      out.write(n, 0, 8);
      field(out, a[1] + ", " + a[2]);
    }
    TxNode r = Wire.reply("CacheCities", 0, "");
    TxNode c = Wire.node();
    c.writeString(String.valueOf(lat));
    c.writeString(String.valueOf(lon));
    c.writeString("30000");
    c.writeBytes(out.toByteArray());
    r.append2(c);
    return r;
  }

  private static void field(java.io.ByteArrayOutputStream out, String s) {
    byte[] b;
    try {
      b = s.getBytes("UTF-8");
    }
    catch (java.io.UnsupportedEncodingException e) {
      b = new byte[0];
    }
    int n = Math.min(b.length, 127);
    out.write(n);
    out.write(b, 0, n);
  }

  /** The origin and destination of a route request: stops in the params, the GPS fix, or the words. */
  private static int[][] ends(TxNode p, int[] gps) {
    List<int[]> stops = new ArrayList<int[]>();
    for (int i = 0; i < p.remaining(); i++) {
      TxNode c = Wire.child(p, i);
      if (c != null && Wire.num(c, 0, -1) == 28) {
        stops.add(new int[] {(int) c.readLong(1), (int) c.readLong(2)});
      }
    }
    int[] here = gps != null ? gps : new int[] {Geo.DEFAULT_LAT, Geo.DEFAULT_LON};
    if (stops.size() >= 2) {
      // Static_Route writes the destination before the origin.
      return new int[][] {stops.get(1), stops.get(0)};
    }
    if (stops.size() == 1) {
      return new int[][] {here, stops.get(0)};
    }
    return new int[][] {here, Geo.place(Wire.str(p, 0), here[0], here[1])};
  }

  /**
   * A route between the points asked: straight segments along the great circle, one step each,
   * with their lengths (item 15 with one route, tag 2, of tag-3 steps) and the edges' points (item
   * 18).
   */
  private TxNode route(String action, TxNode p, int[] gps) {
    int[][] e = ends(p, gps);
    int total = Geo.distance(e[0][0], e[0][1], e[1][0], e[1][1]);
    int steps = Math.max(2, Math.min(8, total / 2000 + 1));
    int id = nextRoute.getAndIncrement();
    int[] pts = new int[(steps + 1) * 2];
    for (int i = 0; i <= steps; i++) {
      pts[2 * i] = e[0][0] + (int) ((long) (e[1][0] - e[0][0]) * i / steps);
      pts[2 * i + 1] = e[0][1] + (int) ((long) (e[1][1] - e[0][1]) * i / steps);
    }
    routes.put(id, pts);
    TxNode r = Wire.reply(action, 0, "");
    TxNode list = Wire.longs(15, id);
    TxNode one = Wire.longs(2, 0, System.currentTimeMillis(), id, steps, 0);
    byte[] edges = new byte[steps * 48];
    int off = 0;
    TxNode names = Wire.node();
    byte[] nameIds = new byte[steps * 4];
    for (int i = 0; i < steps; i++) {
      int la = pts[2 * i], lo = pts[2 * i + 1], lb = pts[2 * i + 2], ob = pts[2 * i + 3];
      int len = Geo.distance(la, lo, lb, ob);
      String street = Geo.address(la, lo)[0].replaceFirst("^\\d+ ", "");
      TxNode seg = Wire.longs(3, len, i == steps - 1 ? 2 : 1, 2, 0, i, 0, i == 0 ? 1 : 0, 0);
      seg.writeString((i == steps - 1 ? "Arrive after " : "Head " + Geo.heading(Geo.bearing(la, lo, lb, ob)) + " for ")
          + len + " m on " + street);
      byte[] link = new byte[4];
      Wire.putInt(link, 0, i);
      seg.writeBytes(link);
      one.append2(seg);
      names.writeString(street);
      Wire.putInt(nameIds, i * 4, i);
      // packed edge (NavigationProxy.decodeRouteRecord): all widths 4 bytes, two points
      edges[off++] = (byte) 0xff;
      Wire.putInt(edges, off, i); off += 4;
      Wire.putInt(edges, off, 0); off += 4;
      Wire.putInt(edges, off, 0); off += 4;
      edges[off++] = (byte) (Math.min(255, len / 100) - 128);
      Wire.putInt(edges, off, i); off += 4;
      Wire.putInt(edges, off, i + 1); off += 4;
      edges[off++] = 2;
      Wire.putInt(edges, off, 1); off += 4;
      int dx = (lb - la) << 2 | 3, dy = (ob - lo) << 2 | 3;
      byte[] tail = new byte[8 + 6];
      Wire.putInt(tail, 0, la);
      Wire.putInt(tail, 4, lo);
      tail[8] = (byte) dx; tail[9] = (byte) (dx >> 8); tail[10] = (byte) (dx >> 16);
      tail[11] = (byte) dy; tail[12] = (byte) (dy >> 8); tail[13] = (byte) (dy >> 16);
      edges = grow(edges, off + tail.length);
      System.arraycopy(tail, 0, edges, off, tail.length);
      off += tail.length;
    }
    if ("Decimated_Route".equals(action) || "Commute_Alert_Details".equals(action)) {
      r.writeBytes(decimated(pts));
    }
    else if ("Decimated_MultiRoute".equals(action)) {
      // one choice: [tag, route id, seconds at 50 km/h, metres, flag] and its decimated points
      TxNode choice = Wire.longs(2, id, total * 18 / 250, total, 0);
      choice.writeBytes(decimated(pts));
      r.append2(choice);
      return r;
    }
    list.append2(one);
    r.append2(list);
    TxNode data = Wire.longs(18, id);
    TxNode edgeNode = Wire.node();
    byte[] packed = new byte[off];
    System.arraycopy(edges, 0, packed, 0, off);
    edgeNode.writeBytes(packed);
    data.append2(edgeNode);
    names.writeBytes(nameIds);
    data.append2(names);
    r.append2(data);
    return r;
  }

  /**
   * The decimated form of a route (route/FixedRoute): the first point as two LE ints, a 2-byte
   * scale, then one signed byte pair per later point, each delta times the scale.
   */
  private static byte[] decimated(int[] pts) {
    int n = pts.length / 2, per = 16;
    int max = 1;
    for (int i = 2; i < pts.length; i++) {
      max = Math.max(max, Math.abs(pts[i] - pts[i - 2]));
    }
    int scale = Math.max(1, (max + 127 * per - 1) / (127 * per));
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] head = new byte[10];
    Wire.putInt(head, 0, pts[0]);
    Wire.putInt(head, 4, pts[1]);
    head[8] = (byte) scale;
    head[9] = (byte) (scale >> 8);
    out.write(head, 0, 10);
    int x = pts[0], y = pts[1];
    for (int i = 1; i < n; i++) {
      for (int k = 1; k <= per; k++) {
        int tx = pts[2 * i - 2] + (pts[2 * i] - pts[2 * i - 2]) * k / per;
        int ty = pts[2 * i - 1] + (pts[2 * i + 1] - pts[2 * i - 1]) * k / per;
        int dx = Math.max(-128, Math.min(127, Math.round((tx - x) / (float) scale)));
        int dy = Math.max(-128, Math.min(127, Math.round((ty - y) / (float) scale)));
        out.write(dx);
        out.write(dy);
        x += dx * scale;
        y += dy * scale;
      }
    }
    return out.toByteArray();
  }

  private static byte[] grow(byte[] b, int need) {
    if (b.length >= need) {
      return b;
    }
    byte[] n = new byte[need * 2];
    System.arraycopy(b, 0, n, 0, b.length);
    return n;
  }

  /**
   * Traffic along the route asked (by its id) or around the point asked: the number of alerts is
   * the number of the route's steps over 5 km, the range its length.
   */
  private TxNode traffic(String action, TxNode p) {
    int[] pts = null;
    for (int i = 1; i < p.limit() && pts == null; i++) {
      pts = routes.get(parse(p.readString(i), -1));
    }
    int range = 0, alerts = 0;
    if (pts != null) {
      for (int i = 0; i + 3 < pts.length; i += 2) {
        int d = Geo.distance(pts[i], pts[i + 1], pts[i + 2], pts[i + 3]);
        range += d;
        alerts += d > 5000 ? 1 : 0;
      }
    }
    TxNode r = Wire.reply(action, 0, "");
    if ("Traffic_Summary".equals(action)) {
      r.append2(Wire.longs(alerts, range, 0, System.currentTimeMillis()));
    }
    else {
      r.append2(Wire.longs(range, 1));
    }
    return r;
  }
}
