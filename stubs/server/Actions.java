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
  /** Route ids start at 1001, clear of the small numbers (indexes, flags) the requests also carry. */
  private final AtomicInteger nextRoute = new AtomicInteger(1001);
  /** The id of the route that the last traffic reroute offered, until the user takes it (Traffic_Selected_Reroute). */
  private volatile int offered = -1;
  /** The saved places that each user synced up (SyncNewStops), by user and place. */
  private final Map<String, Map<String, TxNode>> saved = new ConcurrentHashMap<String, Map<String, TxNode>>();
  /** The list of the reply that each kept place goes back in (0 favorites, 2 recents, 4 list entries), by user and place. */
  private final Map<String, Map<String, Integer>> placeLists = new ConcurrentHashMap<String, Map<String, Integer>>();
  /** The version of each user's saved places: the time (ms) of the last SyncNewStops. */
  private final Map<String, Long> versions = new ConcurrentHashMap<String, Long>();
  /** The ids given to saved places that arrive without one. */
  private final java.util.concurrent.atomic.AtomicLong nextPlace = new java.util.concurrent.atomic.AtomicLong(1);
  /** The preferences that devices sent (SyncPreference), by key. */
  private final Map<String, String> prefs = new java.util.TreeMap<String, String>();
  /** The host:port that the request came to. */
  private volatile String host;
  /** The product that the request's profile names (ProfileDataProxy: section 1, string 6), or "". */
  private volatile String product;
  /** Logs, feedback, stats and reports received: printed on the stand-in's output. */
  private static void keep(String line) {
    System.out.println("[stand-in] " + line);
  }

  /** The reply root for a proxy request root; null when the body holds no action. */
  TxNode answer(TxNode root, String host) {
    return answer(root, host, null);
  }

  /**
   * The reply root for a proxy request root, from the subscriber the carrier's gateway names in the
   * request's headers (x-up-subno, else msisdn: HttpPostComm sets them), or null; null when the body
   * holds no action.
   */
  TxNode answer(TxNode root, String host, String subscriber) {
    this.host = host == null || host.length() == 0 ? "127.0.0.1:8800" : host;
    TxNode out = Wire.node();
    int[] gps = lastFix(root);
    TxNode user = profile(root);
    product = "";
    for (int i = 0; i < root.getChildCount(); i++) {
      TxNode n = Wire.child(root, i);
      if (n != null && "profile".equals(Wire.str(n, 0)) && n.getChildCount() > 1) {
        product = first(Wire.str(Wire.child(n, 1), 6));
      }
    }
    boolean any = false;
    for (int i = 0; i < root.getChildCount(); i++) {
      TxNode params = Wire.child(root, i);
      if (params == null || params.getStringCount() == 0) {
        continue;
      }
      String action = params.readString(0);
      if (action == null || "profile".equals(action) || "gps".equals(action) || Wire.num(params, 0, -1) == 51) {
        continue;
      }
      TxNode reply = "getCarrier".equals(action) ? carrier(subscriber, user) : answer(action, params, gps, user);
      if (reply != null) {
        out.appendChild(reply);
        any = true;
      }
    }
    return any ? out : null;
  }

  /** The newest fix of a GPS trail node (tag 51) in the root, as {lat, lon}, or null. */
  private static int[] lastFix(TxNode root) {
    for (int i = 0; i < root.getChildCount(); i++) {
      TxNode n = Wire.child(root, i);
      if (n != null && Wire.num(n, 0, -1) == 51 && n.getChildCount() > 0) {
        TxNode fix = Wire.child(n, 0);
        if (fix != null && fix.longCount() > 2) {
          return new int[] {(int) fix.readLong(1), (int) fix.readLong(2)};
        }
      }
    }
    return null;
  }

  /**
   * The user a request is from: the profile's record 86 (ProfileDataProxy; BrowserScriptApi keeps
   * the PTN in string 0, the PIN in 1, the user id in 2), or null.
   */
  static TxNode profile(TxNode root) {
    for (int i = 0; i < root.getChildCount(); i++) {
      TxNode n = Wire.child(root, i);
      if (n != null && "profile".equals(Wire.str(n, 0)) && n.getChildCount() > 0) {
        TxNode who = Wire.child(n, 0);
        if (who != null && Wire.num(who, 0, -1) == 86) {
          return who;
        }
      }
    }
    return null;
  }

  /**
   * getCarrier ({dim.http}, PreferenceProxy.requestCarrier, sent by BellActionHandler's action 19):
   * slice 0 string 0 (PreferenceProxy.parseResponse -> carrierName) is the name of the profile that
   * the carrier gives the subscriber, which BellActionHandler keeps as the profile's user name
   * (record 82 string 0). The subscriber is the one the request's headers name (x-up-subno, from the
   * Bell subscriber id; else msisdn), else the PTN of the request's profile (record 86 string 0); its
   * profile is named by that id. With none of them there is no profile: the name is empty (the Bell
   * flow then offers its retry menu, state -2147472626).
   */
  private static TxNode carrier(String subscriber, TxNode user) {
    String who = subscriber != null && subscriber.trim().length() > 0 ? subscriber.trim() : user == null ? null : Wire.str(user, 0);
    who = who == null ? "" : who.trim();
    keep("getCarrier: subscriber \"" + who + "\"" + (who.length() == 0 ? ", no profile" : ""));
    TxNode r = Wire.reply("getCarrier", 0, who.length() == 0 ? "no profile" : "");
    TxNode name = Wire.node();
    name.writeString(who);
    r.appendChild(name);
    return r;
  }

  /**
   * The position of the cell that a LocationSearch or CellTower request names: its record 253
   * (LocationSearchProxy, AndroidPlatform.saveRecord: strings 6 to 10 the MCC, the MNC, the LAC
   * (CDMA: system id) and the cell id's low and high parts (CDMA: base station and network id)), a
   * point computed from those within about 20 km of the default centre; the centre without a cell.
   */
  private static int[] cell(TxNode p) {
    for (int i = 0; i < p.getChildCount(); i++) {
      TxNode r = Wire.child(p, i);
      if (r != null && Wire.num(r, 0, -1) == 253 && r.getStringCount() > 10 && parse(Wire.str(r, 6), -1) >= 0) {
        return Geo.place("cell " + Wire.str(r, 6) + "/" + Wire.str(r, 7) + "/" + Wire.str(r, 8) + "/" + Wire.str(r, 10) + "/" + Wire.str(r, 9),
            Geo.DEFAULT_LAT, Geo.DEFAULT_LON);
      }
    }
    return new int[] {Geo.DEFAULT_LAT, Geo.DEFAULT_LON};
  }

  /** The key of a user's kept data: the PTN and user id. */
  private static String key(TxNode user) {
    return user == null ? "" : Wire.str(user, 0) + "/" + Wire.str(user, 2);
  }

  private TxNode answer(String action, TxNode p, int[] gps, TxNode user) {
    if ("Startup".equals(action)) {
      return startup(p, user);
    }
    if ("SyncResource".equals(action)) {
      return syncResource(p, user);
    }
    if ("SyncServiceLocator".equals(action)) {
      return locator();
    }
    if ("Reverse_Geocoding".equals(action)) {
      int lat = parse(Wire.str(p, 1), Geo.DEFAULT_LAT), lon = parse(Wire.str(p, 2), Geo.DEFAULT_LON);
      TxNode r = Wire.reply(action, 0, "");
      r.appendChild(stop(lat, lon, null));
      return r;
    }
    if ("LocationSearch".equals(action) || "CellTower".equals(action)) {
      int[] at = gps != null ? gps : cell(p);
      TxNode r = Wire.reply(action, 0, "");
      r.appendChild(Wire.longs(at[0], at[1], 2000L * 8192 / 7358, System.currentTimeMillis() / 10));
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
      // activation: the user's PTN, no carrier, no licence, not activated).
      TxNode r = Wire.reply(action, 0, "unpaid");
      r.writeLong(0);
      r.writeLong(0);
      r.writeString(user == null ? "" : Wire.str(user, 0));
      r.writeString("");
      return r;
    }
    if ("SyncPreference".equals(action)) {
      return preferences(p);
    }
    if ("GetMissingAudio".equals(action)) {
      TxNode r = Wire.reply(action, 0, "");
      for (int i = 0; i < p.getChildCount(); i++) {
        TxNode ask = Wire.child(p, i);
        if (ask != null && ask.longCount() > 1 && ask.readLong(0) == 0) {
          TxNode clip = Wire.longs(0, ask.readLong(1), 0);
          clip.writeBytes(tone((int) ask.readLong(1)));
          r.appendChild(clip);
        }
      }
      return r;
    }
    if ("Commute_Alert_Details".equals(action)) {
      return commute(p, gps);
    }
    if ("Get_Extra_Edge".equals(action)) {
      return extraEdges(p);
    }
    if ("Get_SPT".equals(action)) {
      return spt(p);
    }
    if ("Decimated_Route".equals(action) && routes.containsKey(parse(Wire.str(p, 1), -1))) {
      // NavigationProxy.requestRouteById: the decimated form of a route handed out here
      TxNode r = Wire.reply(action, 0, "");
      r.writeBytes(decimated(routes.get(parse(Wire.str(p, 1), -1))));
      return r;
    }
    if (action.endsWith("Min_Delay_Reroute") || action.endsWith("Avoid_Selected_Seg_Reroute")) {
      return offer(action, p, gps);
    }
    if (isRoute(action)) {
      return route(action, p, gps);
    }
    if ("Feedback".equals(action) || "MISReporting".equals(action) || "Traffic_Incident_Report".equals(action)
        || "Logging_This_is_a_fake_type_only_for_DSR_log".equals(action)) {
      StringBuilder sb = new StringBuilder(action).append(':');
      for (int i = 1; i < p.getStringCount(); i++) {
        sb.append(' ').append(p.readString(i));
      }
      for (int i = 0; "MISReporting".equals(action) && i < p.getChildCount(); i++) {
        // the stats, each by its type (PageCache.encodeStat: key 10001, string 0)
        sb.append(i == 0 ? " stats:" : "").append(' ').append(Wire.str(Wire.child(p, i), 0));
      }
      keep(sb.toString());
      // an incident report (TrafficIncidentProxy: strings [incident id, count]) is acknowledged by its id
      return Wire.reply(action, 0, "Traffic_Incident_Report".equals(action) ? "incident " + Wire.str(p, 1) + " received" : "received");
    }
    if ("SyncNewStops".equals(action)) {
      return syncStops(p, key(user));
    }
    if ("FetchAllStops".equals(action)) {
      return fetchStops(key(user));
    }
    // Any other action: accepted, nothing to change on the device.
    return Wire.reply(action, 0, "");
  }

  /**
   * SyncNewStops (StopProxy.buildSyncRequest): sections 112 (favorites: lists 108 new, 106 changed,
   * 107 deleted), 164 (place lists: 165 added, 166 changed, 167 deleted) and 111 (recents: 110 new,
   * 116 changed, 109 deleted) of records (Address.save, tag 199: [199, type, status, id, ..];
   * AddressKey.save, tag 195: [195, kind, id, flag]), as the app marks them (status 1 new, 3
   * changed, 2 deleted: FavAndRecentFlow2, FavoriteEditor). The user's places are kept under their
   * ids, a new one getting its server id. The reply settles them on the device (StopProxy
   * parseResponse -> AddressStore.replaceAllWith / replaceAll): a section [111, version] with the
   * favorites kept (list 110) and deleted (109), the recents kept (108) and deleted (107), the
   * list entries kept (165) and deleted (166). A device whose version (long 1 of its sections) is
   * older than the user's also gets the user's places that it did not send (a new install, another
   * device, an address sent to the user).
   */
  private TxNode syncStops(TxNode p, String user) {
    Map<String, TxNode> kept = kept(user);
    TxNode section = Wire.node();
    TxNode[] lists = {Wire.longs(110), Wire.longs(109), Wire.longs(108), Wire.longs(107), Wire.longs(165), Wire.longs(166)};
    java.util.Set<String> carried = new java.util.HashSet<String>();
    synchronized (kept) {
      long device = Long.MAX_VALUE;
      for (int i = 0; i < p.getChildCount(); i++) {
        TxNode sent = Wire.child(p, i);
        device = sent != null && sent.longCount() > 1 ? Math.min(device, sent.readLong(1)) : device;
        boolean favorites = sent != null && Wire.num(sent, 0, -1) == 112;
        for (int j = 0; sent != null && j < sent.getChildCount(); j++) {
          TxNode list = Wire.child(sent, j);
          long kind = list == null ? -1 : Wire.num(list, 0, -1);
          boolean deleted = kind == 107 || kind == 109 || kind == 167;
          for (int k = 0; list != null && k < list.getChildCount(); k++) {
            TxNode record = Wire.child(list, k);
            long tag = record == null ? -1 : Wire.num(record, 0, -1);
            if (tag != 199 && tag != 195) {
              continue;
            }
            // the id: long 3 of an address, long 2 of a list entry; a new one (id <= 0) gets one here
            int at = tag == 199 ? 3 : 2;
            if (record.readLong(at) <= 0) {
              record.writeLongAt(nextPlace.getAndIncrement(), at);
            }
            String key = tag + "/" + record.readLong(at);
            carried.add(key);
            if (deleted) {
              kept.remove(key);
            }
            else {
              record.writeLongAt(0, tag == 199 ? 2 : 3);
              kept.put(key, record);
              where(user).put(key, tag == 195 ? 4 : favorites ? 0 : 2);
            }
            lists[(tag == 195 ? 4 : favorites ? 0 : 2) + (deleted ? 1 : 0)].appendChild(record);
          }
        }
      }
      for (Map.Entry<String, TxNode> place : kept.entrySet()) {
        if (device < version(user) && !carried.contains(place.getKey())) {
          Integer list = where(user).get(place.getKey());
          lists[list == null ? 0 : list].appendChild(place.getValue());
        }
      }
      versions.put(user, Math.max(version(user) + 1, System.currentTimeMillis()));
      section.writeLong(111);
      section.writeLong(version(user));
    }
    for (TxNode list : lists) {
      if (list.getChildCount() > 0) {
        section.appendChild(list);
      }
    }
    TxNode r = Wire.reply("SyncNewStops", 0, "");
    r.appendChild(section);
    return r;
  }

  /** The addresses handed to a page to share, by id, until the sharer names who gets them: {stop, sharer's profile}. */
  private final Map<Long, TxNode[]> sharing = new ConcurrentHashMap<Long, TxNode[]>();

  /**
   * An address that the app's share hands to a page (BrowserFlow.onCode(2) with the title "Share Address" and the
   * stop, which the page's post carries back under the step's result key) is kept, and its id returned: the page's
   * answer asks whom to send it to (Pages: its "Send To" entry opens the refer/share screen, redirect SelectContact,
   * with "share=ID" in its URL). The post of the numbers typed there (the contact list, under result10010, to that
   * URL) sends the address to each number's user: kept as that user's place in "Received Addresses" (an address
   * record [199, type 1, status, id, 1 list] of name, sender, "", the list, with the stop), which the user's next
   * SyncNewStops brings to the device. A user is keyed by the number and the user id, which the stand-in's login
   * leaves empty. Returns the id of an address kept to share, else -1.
   */
  long share(TxNode post, String url) {
    java.util.regex.Matcher to = java.util.regex.Pattern.compile("[?&]share=(\\d+)").matcher(url);
    TxNode[] shared = to.find() && Pages.entry(post, "result10010", 0) != null ? sharing.remove(Long.parseLong(to.group(1))) : null;
    if (shared != null) {
      List<String> numbers = new ArrayList<String>();
      digits(Pages.entry(post, "result10010", 0), numbers, 0);
      for (String number : numbers) {
        receive(number + "/", shared[0], Wire.str(shared[1], 0));
      }
      return -1;
    }
    TxNode stop = tagged(post, 28, 0);
    TxNode who = tagged(post, 86, 0);
    if (stop == null || who == null || !mentions(post, "Share Address", 0)) {
      return -1;
    }
    long id = nextPlace.getAndIncrement();
    sharing.put(id, new TxNode[] {stop, who});
    return id;
  }

  private void receive(String user, TxNode stop, String sender) {
    Map<String, TxNode> kept = kept(user);
    synchronized (kept) {
      long id = nextPlace.getAndIncrement();
      TxNode record = Wire.longs(199, 1, 0, id, 1);
      record.writeString(Wire.str(stop, 0));
      record.writeString(sender);
      record.writeString("");
      record.writeString("Received Addresses");
      record.appendChild(stop);
      kept.put("199/" + id, record);
      where(user).put("199/" + id, 0);
      versions.put(user, Math.max(version(user) + 1, System.currentTimeMillis()));
    }
    keep("address sent to " + user + ": " + Wire.str(stop, 0));
  }

  /** The phone numbers (the last ten digits of a string of 10 digits or more) under n. */
  private static void digits(TxNode n, List<String> numbers, int depth) {
    for (int i = 0; n != null && depth <= 8 && i < n.getStringCount(); i++) {
      String v = n.readString(i);
      String number = v != null && v.matches("[-+0-9 ().]+") ? v.replaceAll("[^0-9]", "") : "";
      if (number.length() >= 10 && !numbers.contains(number.substring(number.length() - 10))) {
        numbers.add(number.substring(number.length() - 10));
      }
    }
    for (int i = 0; n != null && depth <= 8 && i < n.getChildCount(); i++) {
      digits(Wire.child(n, i), numbers, depth + 1);
    }
  }

  /** The first node under n (depth first, n included) whose long 0 is the tag, or null. */
  private static TxNode tagged(TxNode n, long tag, int depth) {
    if (n == null || depth > 8) {
      return null;
    }
    if (Wire.num(n, 0, -1) == tag) {
      return n;
    }
    for (int i = 0; i < n.getChildCount(); i++) {
      TxNode found = tagged(Wire.child(n, i), tag, depth + 1);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Whether a string under n (depth first) is the text. */
  private static boolean mentions(TxNode n, String text, int depth) {
    for (int i = 0; n != null && depth <= 8 && i < n.getStringCount(); i++) {
      if (text.equals(n.readString(i))) {
        return true;
      }
    }
    for (int i = 0; n != null && depth <= 8 && i < n.getChildCount(); i++) {
      if (mentions(Wire.child(n, i), text, depth + 1)) {
        return true;
      }
    }
    return false;
  }

  /** FetchAllStops (StopProxy.applyStopChanges): the user's kept places in one section 52 [52, version]. */
  private TxNode fetchStops(String user) {
    Map<String, TxNode> kept = kept(user);
    TxNode r = Wire.reply("FetchAllStops", 0, "");
    synchronized (kept) {
      TxNode section = Wire.longs(52, version(user));
      for (TxNode record : kept.values()) {
        section.appendChild(record);
      }
      r.appendChild(section);
    }
    return r;
  }

  private long version(String user) {
    Long v = versions.get(user);
    return v == null ? 0 : v;
  }

  private Map<String, TxNode> kept(String user) {
    saved.putIfAbsent(user, new java.util.LinkedHashMap<String, TxNode>());
    return saved.get(user);
  }

  private Map<String, Integer> where(String user) {
    placeLists.putIfAbsent(user, new ConcurrentHashMap<String, Integer>());
    return placeLists.get(user);
  }

  /**
   * SyncPreference: the preferences ("KEY=value" strings of section 301, PreferenceProxy) that the
   * device sends are printed and kept, and the reply's section 301 holds all that are kept.
   */
  private TxNode preferences(TxNode p) {
    StringBuilder got = new StringBuilder("SyncPreference:");
    collect(p, 0, got);
    keep(got.toString());
    TxNode r = Wire.reply("SyncPreference", 0, "");
    TxNode section = Wire.longs(301);
    synchronized (prefs) {
      for (Map.Entry<String, String> e : prefs.entrySet()) {
        section.writeString(e.getKey() + "=" + e.getValue());
      }
    }
    r.appendChild(section);
    return r;
  }

  private void collect(TxNode n, int depth, StringBuilder got) {
    if (n == null || depth > 3) {
      return;
    }
    if (Wire.num(n, 0, -1) == 301) {
      for (int i = 0; i < n.getStringCount(); i++) {
        String kv = n.readString(i);
        int eq = kv == null ? -1 : kv.indexOf('=');
        if (eq > 0) {
          got.append(' ').append(kv);
          synchronized (prefs) {
            prefs.put(kv.substring(0, eq), kv.substring(eq + 1));
          }
        }
      }
    }
    for (int i = 0; i < n.getChildCount(); i++) {
      collect(Wire.child(n, i), depth + 1, got);
    }
  }

  /**
   * A clip for an audio id that the device lacks: a WAV (8 kHz, 16-bit mono) tone whose pitch and
   * length come from the id, in place of the recorded prompt.
   */
  static byte[] tone(int id) {
    return tone(id, 200 + Math.abs(id) % 5 * 100);
  }

  /** A tone clip for an audio id (its pitch from the id), ms milliseconds long. */
  static byte[] tone(int id, int ms) {
    int rate = 8000, samples = rate * ms / 1000;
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
    return a.endsWith("_Route") || a.endsWith("Deviation") || a.endsWith("_Reroute")
        || "Decimated_MultiRoute".equals(a);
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
   * its user name (115), for the account id that the request sends, or one made from the user the
   * request's profile names (its user id, else its PTN), else from its device id.
   */
  private TxNode startup(TxNode p, TxNode profile) {
    String device = Wire.str(p, 3), user = Wire.str(p, 5);
    String who = first(profile == null ? null : Wire.str(profile, 2), profile == null ? null : Wire.str(profile, 0), device);
    String account = user != null && user.length() > 0 ? user
        : "u" + Long.toString(Math.abs((long) who.hashCode()), 36);
    TxNode r = Wire.reply("Startup", 0, "");
    TxNode basic = Wire.longs(109);
    String[] fields = {account, "", account, account, "", "", "", ""};
    for (String f : fields) {
      basic.writeString(f);
    }
    r.appendChild(basic);
    r.appendChild(Wire.longs(111, 0));
    TxNode name = Wire.longs(115);
    name.writeString(account);
    r.appendChild(name);
    return r;
  }

  /**
   * SyncResource: the settings (item 108, "KEY=value" strings, among them the help pages' URL) for the locale
   * asked (the route's, which a first start sends empty), else the profile's (record 86 string 4, the device's
   * locale), the audio rules and the clips that they speak.
   */
  private TxNode syncResource(TxNode p, TxNode profile) {
    String locale = first(Wire.str(p, 1), profile == null ? null : Wire.str(profile, 4));
    TxNode r = Wire.reply("SyncResource", 0, "");
    TxNode settings = Wire.node();
    settings.writeLong(108);
    settings.writeString(locale == null || locale.length() == 0 ? "en_US" : locale);
    String[] on = {"TRAFFIC", "LANE_ASSIST", "MAP_PREFETCH", "ONE_BOX_SEARCH", "RECEIVED_ADDRESS", "SHARE_ADDRESS",
        "TRAFFIC_CAMERA", "TRAFFIC_SPEED_LIMIT", "TRAFFIC_SPEED_TRAP"};
    for (String k : on) {
      settings.writeString(k + "=1");
    }
    // the help screens' pages (UiFlow.createHelpScreen: <this>/<locale>/<page>.html)
    settings.writeString("BROWSER_HELP_URL=http://" + host + "/help");
    // the usage statistics that the reports carry (SyncResourceServerProxy, EntryStatReporter: MISReporting_ and the
    // product that the profile names): the start, its entry point, GPS and browser stats
    settings.writeString("MISReporting_" + product + "=720;721;722;731;740;741");
    // the number that the map's call item dials (SdkMapPresenter action 40)
    settings.writeString("CALL_PHONE_NUMBER_FREEMAP=18005550123");
    r.appendChild(settings);
    TxNode bundle = Wire.longs(100);
    TxNode tree = Wire.node();
    tree.writeString("preference.client.node");
    tree.writeString("");
    tree.writeBytes(preferenceTree(locale).toByteArray());
    bundle.appendChild(tree);
    if ("USCC".equalsIgnoreCase(StandIn.carrier)) {
      // the settings of the product type "UN_MAPS" (UsccHandler: stored as 119000009, the preference tree that
      // the pages' MandatoryNode.setProductType applies for it): the same preferences
      TxNode lite = Wire.node();
      lite.writeString("preference_lite.client.node");
      lite.writeString("");
      lite.writeBytes(preferenceTree(locale).toByteArray());
      bundle.appendChild(lite);
    }
    r.appendChild(bundle);
    r.appendChild(AudioRules.item());
    // the clips of the prompts, unless the device has them (long 2: the update time, its clips' version)
    TxNode clips = AudioRules.clips(Wire.num(p, 2, 0));
    if (clips != null) {
      r.appendChild(clips);
    }
    return r;
  }

  /** The first of the strings that is not empty, else "". */
  private static String first(String... s) {
    for (String v : s) {
      if (v != null && v.trim().length() > 0) {
        return v.trim();
      }
    }
    return "";
  }

  /**
   * The preferences page's tree (SyncResourceServerProxy slice 100 -> StartupFlow.onDataLoaded ->
   * ResourceManager.applyServerTree; read by ServerPreferences): category 1 "Settings" with items
   * [id, 0, current value], strings [name, current text], child 0 the values (long k, string k); item 2 is the
   * moving map's view, item 4 the
   * service plan (PreferenceController action 14 opens the store for a plan not the user's), 9 the language
   * and 18 whether prompts pause during a call. Distance units start in miles for en_US, else in kilometres;
   * the e-mail is the one synced (SyncPreference EMAIL).
   */
  private TxNode preferenceTree(String locale) {
    TxNode settings = Wire.longs(1);
    settings.writeString("Settings");
    boolean miles = locale == null || locale.length() == 0 || "en_US".equals(locale);
    // the value is LocaleFormatter's unit index (PreferenceController -> StringResource.setUnitIndex): 0 metric, 1 miles
    settings.appendChild(item(1, miles ? 1 : 0, "Distance units", miles ? "Miles" : "Kilometers", "Kilometers", "Miles"));
    // the GPS type: the build's GPS is the phone's own alone (value 1: PreferenceController stores map setting 1001 = 0,
    // the built-in source of ServiceProvider.getGpsSource)
    TxNode gps = item(12, 1, "GPS type", "Built-in GPS");
    gps.appendChild(Wire.longs(1));
    Wire.child(gps, 0).writeString("Built-in GPS");
    settings.appendChild(gps);
    // the moving map's view (the route summary's view menu sets it; leaving the summary goes back to the map in
    // it: 0 as it was, 1 overview, 2 detail; 3 switches to overview near a turn while off the route)
    settings.appendChild(item(2, 2, "Map view", "Detail", "Standard", "Overview", "Detail", "Automatic"));
    // the language (type 9: "name|locale"; PreferenceScreen.savePreferences starts the backup and restore when it changes)
    settings.appendChild(item(9, "fr_CA".equals(locale) ? 1 : 0, "Language", "", "English|en_CA", "Fran\u00e7ais|fr_CA"));
    // prompts during a phone call: 0 pauses them (AndroidPlatform -> AudioPlayerBase autoResume)
    settings.appendChild(item(18, 0, "Calls", "", "Prompts paused during calls", "Prompts during calls"));
    String email;
    synchronized (prefs) {
      email = prefs.containsKey("EMAIL") ? prefs.get("EMAIL") : "";
    }
    settings.appendChild(item(24, 0, "E-mail", email));
    // the service plan (item 4, maps builds): "name|@..." is the user's plan, the others ask to upgrade (store page)
    settings.appendChild(item(4, 0, "Service plan", "", "Basic|@0|0|", "Premium|0|0|"));
    TxNode root = Wire.node();
    root.appendChild(settings);
    return root;
  }

  private static TxNode item(int id, int current, String name, String text, String... values) {
    TxNode item = Wire.longs(id, 0, current);
    item.writeString(name);
    item.writeString(text);
    if (values.length > 0) {
      TxNode list = Wire.node();
      for (int k = 0; k < values.length; k++) {
        list.writeLong(k);
        list.writeString(values[k]);
      }
      item.appendChild(list);
    }
    return item;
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
      // no action row: the app's own mapping names it ({dim.http}?nodeType=...: getCarrier)
      {"dim.http", "/dim"},
  };

  /**
   * SyncServiceLocator: item 102 (ServiceLocator.loadServiceLocatorInfo) that locates each action
   * at the host and port the request came to, and defines the variables there ({poi.http},
   * {dsr.http}, and {dim.http} that no ServerConfig row has: getCarrier).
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
        section.appendChild(map);
      }
      source.appendChild(section);
    }
    item.appendChild(source);
    r.appendChild(item);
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
      r.appendChild(stop(at[0], at[1], w + k));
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
    r.appendChild(c);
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
  private int[][] ends(TxNode p, int[] gps) {
    List<int[]> stops = new ArrayList<int[]>();
    for (int i = 0; i < p.getChildCount(); i++) {
      TxNode c = Wire.child(p, i);
      if (c != null && Wire.num(c, 0, -1) == 28) {
        stops.add(new int[] {(int) c.readLong(1), (int) c.readLong(2)});
      }
    }
    int[] here = gps != null ? gps : new int[] {Geo.DEFAULT_LAT, Geo.DEFAULT_LON};
    int[] last = routes.get(nextRoute.get() - 1);
    if ("Reverse_Route".equals(Wire.str(p, 0)) && last != null) {
      // NavigationProxy.requestRoute sends nothing more: the way back along the last route handed out
      return new int[][] {{last[last.length - 2], last[last.length - 1]}, {last[0], last[1]}};
    }
    if (stops.size() >= 2) {
      // Static_Route writes the destination before the origin.
      return new int[][] {stops.get(1), stops.get(0)};
    }
    String action = Wire.str(p, 0);
    int[] trip = stops.size() == 1 ? tripTo(stops.get(0)) : null;
    if (trip != null && (action.startsWith("Traffic_Static_") || "Traffic_Selected_Reroute".equals(action))) {
      // A planned trip's reroute, and the route chosen from what was offered, run from the start of
      // the trip to that stop (the last route handed out to it), not from here.
      return new int[][] {trip, stops.get(0)};
    }
    if (stops.size() == 1) {
      return new int[][] {here, stops.get(0)};
    }
    int[] taken = routes.get(offered);
    if ("Traffic_Selected_Reroute".equals(action) && taken != null) {
      // the route that was offered, which the user took (the request names none)
      return new int[][] {{taken[0], taken[1]}, {taken[taken.length - 2], taken[taken.length - 1]}};
    }
    // A reroute or deviation check without a stop: from here to the end of the route it names.
    for (int i = 1; i < p.getStringCount(); i++) {
      int[] pts = routes.get(parse(p.readString(i), -1));
      if (pts != null) {
        return new int[][] {here, {pts[pts.length - 2], pts[pts.length - 1]}};
      }
    }
    return new int[][] {here, Geo.place(Wire.str(p, 0), here[0], here[1])};
  }

  /** The start of the last route handed out that ends at the stop, or null. */
  private int[] tripTo(int[] stop) {
    for (int id = nextRoute.get() - 1; id >= 1001; id--) {
      int[] pts = routes.get(id);
      if (pts != null && pts[pts.length - 2] == stop[0] && pts[pts.length - 1] == stop[1]) {
        return new int[] {pts[0], pts[1]};
      }
    }
    return null;
  }

  /**
   * A route between the points asked: straight segments along the great circle, one step each,
   * with their lengths (item 15 with one route, tag 2, of tag-3 steps) and the edges' points (item
   * 18).
   */
  private TxNode route(String action, TxNode p, int[] gps) {
    return route(action, ends(p, gps));
  }

  private TxNode route(String action, int[][] e) {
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
    if ("Decimated_MultiRoute".equals(action)) {
      // one choice: [tag, route id, length, seconds, delay (s)] as NavigationProxy reads it (RouteMapController
      // shows field 2 as the length and fields 3 + 4 as the time) and its decimated points
      int[] cost = cost(pts);
      TxNode choice = Wire.longs(2, id, cost[0], cost[1], 0);
      choice.writeBytes(decimated(pts));
      r.appendChild(choice);
      return r;
    }
    if ("Decimated_Route".equals(action) || "Commute_Alert_Details".equals(action)) {
      r.writeBytes(decimated(pts));
    }
    TxNode list = Wire.longs(15, id);
    // [2, id, timestamp, id, steps, source]: the route's id is long 1 (RouteResult.getCount / getRouteId, the id
    // that reroutes and traffic requests send back)
    TxNode one = Wire.longs(2, id, System.currentTimeMillis(), id, steps, 0);
    for (int i = 0; i < steps; i++) {
      int la = pts[2 * i], lo = pts[2 * i + 1], lb = pts[2 * i + 2], ob = pts[2 * i + 3];
      int len = Geo.distance(la, lo, lb, ob);
      // [3, length, end type, road class, speed, name id, alt name id, start type, route type]
      TxNode seg = Wire.longs(3, Geo.units(len), i == steps - 1 ? 2 : 1, 2, Geo.SPEED, i, 0, i == 0 ? 1 : 0, 0);
      seg.writeString((i == steps - 1 ? "Arrive after " : "Head " + Geo.heading(Geo.bearing(la, lo, lb, ob)) + " for ")
          + len + " m on " + street(la, lo));
      byte[] link = new byte[4];
      Wire.putInt(link, 0, i);
      seg.writeBytes(link);
      one.appendChild(seg);
    }
    list.appendChild(one);
    r.appendChild(list);
    r.appendChild(edges(id, pts, 0, steps));
    return r;
  }

  /**
   * A traffic reroute's offer (Traffic_Min_Delay_Reroute, Traffic_Avoid_Selected_Seg_Reroute and their
   * Traffic_Static_ forms, whose children NavigationProxy hands to TrafficAlertFlow): a new route to the trip's
   * end, kept until the user takes it, and for each map size asked (strings 8, 9: width and height; the
   * TYPE_SCREEN_NODE child's pair: the other orientation's) [2, id, length, seconds, gain (s): the new route's
   * time with its traffic less the old one's from the step asked, negative when it arrives earlier] with a
   * PNG of the old route (grey) and the new one (blue) at that size.
   */
  private TxNode offer(String action, TxNode p, int[] gps) {
    int old = -1, from = 0;
    for (int i = 1; i < p.getStringCount() && old < 0; i++) {
      if (routes.containsKey(parse(p.readString(i), -1))) {
        old = parse(p.readString(i), -1);
        from = Math.max(0, parse(Wire.str(p, i + 1), 0));
      }
    }
    int[][] e = ends(p, gps);
    for (int r = nextRoute.get() - 1; old < 0 && r >= 1001; r--) {
      // a planned trip's reroute names no route: the trip's is the last one handed out to its end
      int[] q = routes.get(r);
      old = q != null && q[q.length - 2] == e[1][0] && q[q.length - 1] == e[1][1] ? r : -1;
    }
    route(action, e);
    int id = nextRoute.get() - 1;
    int[] pts = routes.get(id);
    int[] was = old < 0 ? pts : routes.get(old);
    int[] left = java.util.Arrays.copyOfRange(was, Math.min(2 * from, was.length - 2), was.length);
    int[] oldTotals = new int[2], newTotals = new int[2];
    congestion(old, was, from, oldTotals);
    congestion(id, pts, 0, newTotals);
    int[] cost = cost(pts);
    int gain = cost[1] + newTotals[1] - cost(left)[1] - oldTotals[1];
    offered = id;
    List<int[]> sizes = new ArrayList<int[]>();
    sizes.add(new int[] {parse(Wire.str(p, 8), 0), parse(Wire.str(p, 9), 0)});
    for (int i = 0; i < p.getChildCount(); i++) {
      TxNode c = Wire.child(p, i);
      if (c != null && "TYPE_SCREEN_NODE".equals(Wire.str(c, 0)) && c.getChildCount() > 0) {
        sizes.add(new int[] {parse(Wire.str(Wire.child(c, 0), 0), 0), parse(Wire.str(Wire.child(c, 0), 1), 0)});
      }
    }
    TxNode r = Wire.reply(action, 0, "");
    for (int[] size : sizes) {
      if (size[0] > 0 && size[1] > 0) {
        TxNode choice = Wire.longs(2, id, cost[0], cost[1], gain);
        choice.writeBytes(preview(size[0], size[1], left, pts));
        r.appendChild(choice);
      }
    }
    return r;
  }

  /** A PNG, w by h, of the old route's points (grey) and the new route's (blue), fitted in with a margin. */
  private static byte[] preview(int w, int h, int[] old, int[] now) {
    int[] all = new int[old.length + now.length];
    System.arraycopy(old, 0, all, 0, old.length);
    System.arraycopy(now, 0, all, old.length, now.length);
    int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
    for (int i = 0; i + 1 < all.length; i += 2) {
      minLat = Math.min(minLat, all[i]);
      maxLat = Math.max(maxLat, all[i]);
      minLon = Math.min(minLon, all[i + 1]);
      maxLon = Math.max(maxLon, all[i + 1]);
    }
    double scale = Math.min((w - 40) / Math.max(1.0, maxLon - minLon), (h - 40) / Math.max(1.0, maxLat - minLat));
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = image.createGraphics();
    g.setColor(new java.awt.Color(0xEEEBE2));
    g.fillRect(0, 0, w, h);
    g.setStroke(new java.awt.BasicStroke(6, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND));
    int[][] lines = {old, now};
    java.awt.Color[] colours = {new java.awt.Color(0x9E9E9E), new java.awt.Color(0x3D6AF2)};
    for (int k = 0; k < 2; k++) {
      g.setColor(colours[k]);
      for (int i = 0; i + 3 < lines[k].length; i += 2) {
        g.drawLine((int) (w / 2 + (lines[k][i + 1] - (minLon + maxLon) / 2) * scale), (int) (h / 2 - (lines[k][i] - (minLat + maxLat) / 2) * scale),
            (int) (w / 2 + (lines[k][i + 3] - (minLon + maxLon) / 2) * scale), (int) (h / 2 - (lines[k][i + 2] - (minLat + maxLat) / 2) * scale));
      }
    }
    g.dispose();
    java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
    try {
      javax.imageio.ImageIO.write(image, "png", png);
    }
    catch (java.io.IOException ex) {
      throw new IllegalStateException(ex);
    }
    return png.toByteArray();
  }

  /** {length, seconds} of a route's points: its steps' lengths (app units) and times, as DefaultRoute sums them. */
  private static int[] cost(int[] pts) {
    int[] cost = new int[2];
    for (int i = 0; 2 * i + 3 < pts.length; i++) {
      int len = Geo.units(Geo.distance(pts[2 * i], pts[2 * i + 1], pts[2 * i + 2], pts[2 * i + 3]));
      cost[0] += len;
      cost[1] += len * 10 / Geo.SPEED;
    }
    return cost;
  }

  /** The street name of a point (its computed address without the number). */
  private static String street(int lat, int lon) {
    return Geo.address(lat, lon)[0].replaceFirst("^\\d+ ", "");
  }

  /**
   * Item 18 [18, route id] of steps first to last - 1: child 0 the packed edges
   * (NavigationProxy.decodeRouteRecord, all widths 4 bytes, two points each), child 1 the street
   * names with their LE ids as binary.
   */
  private static TxNode edges(int id, int[] pts, int first, int last) {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    TxNode names = Wire.node();
    java.io.ByteArrayOutputStream nameIds = new java.io.ByteArrayOutputStream();
    for (int i = first; i < last; i++) {
      int la = pts[2 * i], lo = pts[2 * i + 1], lb = pts[2 * i + 2], ob = pts[2 * i + 3];
      int len = Geo.distance(la, lo, lb, ob);
      byte[] edge = new byte[1 + 12 + 1 + 8 + 1 + 4 + 8 + 6];
      int off = 0;
      edge[off++] = (byte) 0xff;
      Wire.putInt(edge, off, i); off += 4;
      Wire.putInt(edge, off, 0); off += 4;
      Wire.putInt(edge, off, 0); off += 4;
      edge[off++] = (byte) (Math.min(255, len / 100) - 128);
      Wire.putInt(edge, off, i); off += 4;
      Wire.putInt(edge, off, i + 1); off += 4;
      edge[off++] = 2;
      Wire.putInt(edge, off, 1); off += 4;
      Wire.putInt(edge, off, la); off += 4;
      Wire.putInt(edge, off, lo); off += 4;
      int dx = (lb - la) << 2 | 3, dy = (ob - lo) << 2 | 3;
      edge[off++] = (byte) dx; edge[off++] = (byte) (dx >> 8); edge[off++] = (byte) (dx >> 16);
      edge[off++] = (byte) dy; edge[off++] = (byte) (dy >> 8); edge[off++] = (byte) (dy >> 16);
      out.write(edge, 0, off);
      names.writeString(street(la, lo));
      byte[] nid = new byte[4];
      Wire.putInt(nid, 0, i);
      nameIds.write(nid, 0, 4);
    }
    TxNode data = Wire.longs(18, id);
    TxNode edgeNode = Wire.node();
    edgeNode.writeBytes(out.toByteArray());
    data.appendChild(edgeNode);
    names.writeBytes(nameIds.toByteArray());
    data.appendChild(names);
    return data;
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

  /**
   * Traffic on a route's steps from the step asked on. No traffic feed is here: each step's
   * congestion level (0 free to 3 stopped) is computed from the route id and the step, and its
   * delay in seconds is its length times its level at 50 km/h (72 ms a metre). Each congested step
   * is a segment (TrafficServiceFactory.createSegment, tag 55: [55, type, flow, 0, length, level, 0,
   * length from the route's start, 0], lengths in app units, strings [text, street]; TrafficSummaryPage colours
   * the bar by flow / (length / 4): 0 red .. 3 green, so the flow is length * (7 - 2 level) / 8); a
   * stopped step also carries an incident (TrafficIncident, tag 54: [54, step, start time (s),
   * level, 0, lon, lat, category, link], strings [title, description, key]).
   * @param totals out: the incidents and the delay in seconds
   */
  private static List<TxNode> congestion(int id, int[] pts, int from, int[] totals) {
    List<TxNode> segments = new ArrayList<TxNode>();
    int start = 0;
    for (int i = 0; pts != null && 2 * i + 3 < pts.length; i++) {
      int la = pts[2 * i], lo = pts[2 * i + 1];
      int len = Geo.distance(la, lo, pts[2 * i + 2], pts[2 * i + 3]);
      int level = Math.abs(id * 7 + i * 3) % 4;
      start += len;
      if (level == 0 || i < from) {
        continue;
      }
      String street = street(la, lo);
      totals[1] += len * level * 72 / 1000;
      TxNode seg = Wire.longs(55, 1, (long) Geo.units(len) * (7 - 2 * level) / 8, 0, Geo.units(len), level, 0,
          Geo.units(start - len), 0);
      seg.writeString((level == 1 ? "Slow traffic" : level == 2 ? "Heavy traffic" : "Stopped traffic") + " on " + street);
      seg.writeString(street);
      if (level == 3) {
        totals[0]++;
        TxNode incident = Wire.longs(54, i, System.currentTimeMillis() / 1000 - 1200, level, 0, lo, la, 1, i);
        incident.writeString("Accident");
        incident.writeString("Accident on " + street + ", " + len + " m blocked");
        incident.writeString(id + "-" + i);
        seg.appendChild(incident);
      }
      segments.add(seg);
    }
    return segments;
  }

  /** Milliseconds since the traffic was last computed: it is computed anew every five minutes. */
  private static long age() {
    return System.currentTimeMillis() % 300000;
  }

  /**
   * Traffic along the route asked by its id (string 1; string 2 the step to start from):
   * Traffic_Summary answers TrafficServerProxy (slice 0: [incidents, delay, 0, age] and the
   * segments) and CommuteAlertProxy.requestTraffic (a section 231, see commute);
   * Traffic_Alerts_Moving_Map answers [delay, 1] with the incidents ahead (tag 54).
   */
  private TxNode traffic(String action, TxNode p) {
    int id = parse(Wire.str(p, 1), -1), from = parse(Wire.str(p, 2), 0);
    int[] totals = new int[2];
    List<TxNode> segments = congestion(id, routes.get(id), from, totals);
    TxNode r = Wire.reply(action, 0, "");
    if ("Traffic_Summary".equals(action)) {
      TxNode summary = Wire.longs(totals[0], totals[1], 0, age());
      for (TxNode seg : segments) {
        summary.appendChild(seg);
      }
      r.appendChild(summary);
      r.appendChild(updates(segments, totals));
    }
    else {
      TxNode ahead = Wire.longs(totals[1], 1);
      for (TxNode seg : segments) {
        for (int i = 0; i < seg.getChildCount(); i++) {
          ahead.appendChild(seg.getChild(i));
        }
      }
      r.appendChild(ahead);
    }
    return r;
  }

  /** Section 231 (CommuteAlertProxy): child [segments, interval (s), age (ms), delay (s)] with the segments. */
  private static TxNode updates(List<TxNode> segments, int[] totals) {
    TxNode update = Wire.longs(segments.size(), 300, age(), totals[1]);
    for (TxNode seg : segments) {
      update.appendChild(seg);
    }
    TxNode section = Wire.longs(231);
    section.appendChild(update);
    return section;
  }

  /**
   * Commute_Alert_Details: the commute named by string 1 (CommuteAlertProxy: the alert id;
   * NavigationProxy.requestRouteAt: a time) runs between two places computed from it. The answer
   * is its route (the decimated route in the binary for NavigationProxy, items 15 and 18), its
   * traffic (section 231) and its ends (section 232: [232] with the two stops).
   */
  private TxNode commute(TxNode p, int[] gps) {
    String name = Wire.str(p, 1);
    int[] centre = gps != null ? gps : new int[] {Geo.DEFAULT_LAT, Geo.DEFAULT_LON};
    int[] home = Geo.place("home " + name, centre[0], centre[1]), work = Geo.place("work " + name, centre[0], centre[1]);
    TxNode r = route("Commute_Alert_Details", new int[][] {home, work});
    int id = (int) Wire.child(r, 0).readLong(1);
    int[] totals = new int[2];
    r.appendChild(updates(congestion(id, routes.get(id), 0, totals), totals));
    TxNode ends = Wire.longs(232);
    ends.appendChild(stop(home[0], home[1], "Home"));
    ends.appendChild(stop(work[0], work[1], "Work"));
    r.appendChild(ends);
    return r;
  }

  /**
   * Get_SPT (RouteManager2.requestRouteForIndex: [route id, distance, heading]) for a route handed
   * out here: strings [action, route id, length, seconds at 50 km/h, geometry length] and the
   * geometry, gzipped (RouteParser reads it through the data factory's GzipReader; the length is
   * the unpacked one), as SptRequester and RouteParser read it: the steps' street names, each ending in ';',
   * then '*' and one node a step, "length^2^0^name index^speed^0^" and its points "x@y#" (the first
   * absolute, the next relative to it), ending in ';'. Status 2 for a route not known here.
   */
  private TxNode spt(TxNode p) {
    int id = parse(Wire.str(p, 1), -1);
    int[] pts = routes.get(id);
    if (pts == null) {
      return Wire.reply("Get_SPT", 2, "no such route");
    }
    StringBuilder names = new StringBuilder(), nodes = new StringBuilder("*");
    for (int i = 0; 2 * i + 3 < pts.length; i++) {
      int la = pts[2 * i], lo = pts[2 * i + 1], lb = pts[2 * i + 2], ob = pts[2 * i + 3];
      int len = Geo.units(Geo.distance(la, lo, lb, ob));
      names.append(street(la, lo)).append(';');
      nodes.append(len).append("^2^0^").append(i).append('^').append(Geo.SPEED).append("^0^").append(la).append('@').append(lo).append('#')
          .append(lb - la).append('@').append(ob - lo).append("#;");
    }
    byte[] geometry;
    java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
    try {
      geometry = (names.toString() + nodes).getBytes("UTF-8");
      java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(packed);
      gz.write(geometry);
      gz.close();
    }
    catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
    TxNode r = Wire.reply("Get_SPT", 0, String.valueOf(id));
    int[] cost = cost(pts);
    r.writeString(String.valueOf(cost[0]));
    r.writeString(String.valueOf(cost[1]));
    r.writeString(String.valueOf(geometry.length));
    r.writeBytes(packed.toByteArray());
    return r;
  }

  /**
   * Get_Extra_Edge (RouteManager: [route id, first step, end step]): the edges (item 18) of those
   * steps of a route handed out here; status 2 for a route not known here.
   */
  private TxNode extraEdges(TxNode p) {
    int id = parse(Wire.str(p, 1), -1);
    int[] pts = routes.get(id);
    if (pts == null) {
      return Wire.reply("Get_Extra_Edge", 2, "no such route");
    }
    int steps = pts.length / 2 - 1;
    int first = Math.max(0, Math.min(steps, parse(Wire.str(p, 2), 0)));
    int last = Math.max(first, Math.min(steps, parse(Wire.str(p, 3), steps)));
    TxNode r = Wire.reply("Get_Extra_Edge", 0, "");
    r.appendChild(edges(id, pts, first, last));
    return r;
  }
}
