package server;

import com.fenvovel.sdk.impl.data.TxNode;

/**
 * The server-driven browser's pages (browsercore/framework/BrowserCore.handleResult,
 * PageBuilder.createView), kept plain: a page record (kind 0) whose type-88 record lists one
 * element (type 888) per job. Selecting an element runs its step (BrowserSession: long 0 the
 * action id, string 0 the result key, string 1 the input key, a type-1002 child the redirect name),
 * which reaches the job through BrowserFlow.handleAction, as the pages' System.doAction calls do.
 * The input is a history entry of the element (PageBuilder.buildScriptData: string 0 the key, child
 * 0 the value), computed from the position that the request sends. The element's label (string 2,
 * a page-script function run when the steps finish) stays empty: the menu has no script (the pages
 * that run scripts are ScriptPages', reached from the menu's page entries).
 * The user selects an element through the page's type-98 record: one label (type 1,
 * LabelElementHandler) per element whose type-900 record names the element; the element's mode 1
 * makes it the label's select command (BrowserUiUtils.addMenuCommands slot 1, which TextLnf fires
 * on the centre key as the element's id, BrowserCore event 3). The widgets also make the page's
 * FrameNode.validate() false, which event 3 needs before it starts the element's session.
 * When the steps finish the browser posts the step's result back to the element's URL
 * (BrowserCore.processNavigation) under the step's result key ("result" and the action id); that post is answered with the menu headed by the result of 9002, 9004, 10006 or 10010 (the strings it holds).
 */
final class Pages {
  private Pages() {
  }

  /** {title, action id, redirect name or ""} of the main menu (jobs.md section C). */
  private static final String[][] MENU = {
      {"Drive To", "9001", ""},
      {"My Location", "9002", ""},
      {"Show Map", "9003", ""},
      {"Where Am I", "9004", ""},
      {"Enter Address", "10005", ""},
      {"Last Fix", "10006", ""},
      {"Preferences", "10010", "StartPreference"},
      {"Route Confirm", "10010", "StartRouteConfirm"},
      {"Favorites", "10010", "EditFavorites"},
      {"Sync Places", "10010", "SyncAddress"},
      {"Resync", "10010", "SyncResource"},
      {"My Favorites", "9011", ""},
      {"Received Addresses", "9011", ""},
      {"From Contacts", "10010", "SelectAddressFromContact"},
      {"Refer a Friend", "10010", "SelectContact"},
      {"Recent Places", "9012", ""},
      {"Email Support", "10007", ""},
      {"Confirm", "10002", ""},
      {"Confirm Leave", "10002", ""},
      {"Help", "10011", ""},
      {"Feedback", "10009", ""},
      {"Business Hours", "10010", "BusinessHour"},
      {"Play Audio", "10010", "PlayAudio"},
      {"Audio Path", "10010", "SwitchAudioPath"},
      {"Diagnostics", "10010", "ShowDiagnostic"},
      {"No Coverage", "10010", "DriveToOffCoverageCheck"},
  };

  /**
   * {title, jsp name} of the main menu's entries that open a page of the POI server
   * ({poi.http}/goToJsp.do?pageRegion=NA&jsp=NAME, served by ScriptPages): no step, the browser
   * goes to the page.
   */
  private static final String[][] PAGES = {
      {"Voice Command", "SayCommand"},
      {"Upgrade", "Upgrade"},
      {"Search", "Search"},
  };

  /** The places that the page offers when it is asked to select an address. */
  private static final String[] PICKS = {"City Hall", "Central Station", "Harbor Plaza"};

  /**
   * The page for the URL asked: the entry menu, or a page that names the path and query asked.
   * base is the scheme, host and port the request came to (the entries' URLs must be absolute for
   * ServiceLocator.createHostByURL); request is the request's node, or null; share is the id of an address that
   * the request handed to share (Actions.share), else -1: the page asks whom to send it to.
   */
  static TxNode page(String url, String base, TxNode request, long share) {
    TxNode root = Wire.node();
    TxNode records = Wire.node();
    String name = url.indexOf('?') >= 0 ? url.substring(url.lastIndexOf('/', url.indexOf('?')) + 1) : url.substring(url.lastIndexOf('/') + 1);
    // long 6 bit 0: a page that Back stops at (Page.modal, BrowserCore.navigateBack)
    TxNode page = Wire.longs(0, 0, 0, 0, 0, 2, 1, 0, 0, 0);
    page.writeString(name);
    page.writeString(title(url));
    // string 2 is a message that the browser shows over the page (PageBuilder.createView -> location): none
    page.writeString("");
    // no string 3, the page's help message (PageBuilder: Page.resourceName): help screens take 10011's label or the
    // site index
    if (ScriptPages.serves(title(url))) {
      ScriptPages.fill(page, title(url), base + (url.indexOf(';') < 0 ? url : url.substring(0, url.indexOf(';'))), request);
      records.appendChild(page);
      root.appendChild(records);
      return root;
    }
    if ("Main Menu".equals(title(url)) && ScriptPages.login(page, base + (url.indexOf(';') < 0 ? url : url.substring(0, url.indexOf(';'))), request)) {
      records.appendChild(page);
      root.appendChild(records);
      return root;
    }
    int[] at = position(request, 0);
    if (at == null) {
      at = new int[] {Geo.DEFAULT_LAT, Geo.DEFAULT_LON};
    }
    String[] lines = new String[0];
    for (String key : new String[] {"result9002", "result9004", "result10006"}) {
      TxNode result = named(request, key, 0);
      if (result != null) {
        lines = result(result, key.equals("result10006"), at);
      }
    }
    if ("ThirdPartAction".equals(title(url))) {
      lines = thirdPart(request);
    }
    TxNode other = entry(request, "result10010", 0);
    if (other != null && reply(request) != null && named(request, "result9001", 0) == null) {
      // navigation's search along or Send ETA answered through a redirect's step (route confirm's pick)
      other = null;
    }
    if (other == null) {
      other = entry(request, "result9011", 0);
    }
    if (other == null) {
      other = entry(request, "result10005", 0);
    }
    if (other == null) {
      other = entry(request, "result9012", 0);
    }
    if (other != null) {
      // a redirect's reply (BrowserFlow 10010: contacts, refer/share, ...) or an address handed back (9011, 10005, 9012): what it holds
      StringBuilder text = new StringBuilder();
      collect(other, text, 0);
      lines = new String[] {"result: " + text};
    }
    TxNode elements = Wire.longs(88);
    TxNode widgets = Wire.longs(98);
    for (int i = 0; i < lines.length; i++) {
      widgets.appendChild(label("result" + i, lines[i], i, null));
    }
    // route confirm's From or To (BrowserFlow.onCode(15) asks the page to select the address): places
    // around the position to pick from, each handed back to route confirm by the redirect RestoreOrignOrDest
    // where the page's entries post back: the page's URL without the trip's end that a search along keeps
    String here = base + path(url);
    String[] picks = other != null && lines[0].matches("result: Select (Origin|Destination) Address") ? PICKS : new String[0];
    for (int i = 0; i < picks.length; i++) {
      elements.appendChild(element(picks[i], 10010, "RestoreOrignOrDest", here, new Object[] {"place", picked(picks[i], at)}));
      widgets.appendChild(label("pick" + i, picks[i], lines.length + i, picks[i]));
    }
    if (picks.length > 0) {
      // Back on the picker (its onBack, below) goes back to route confirm with no place (RestoreOrignOrDest's empty tag)
      TxNode none = Wire.node();
      none.writeString("");
      elements.appendChild(element("Back", 10010, "RestoreOrignOrDest", here, new Object[] {"place", none}));
    }
    if (share >= 0) {
      // the numbers typed on the refer/share screen go back to the page's URL with the address's id
      elements.appendChild(element("Send To", 10010, "SelectContact", here + (here.indexOf('?') < 0 ? "?" : "&") + "share=" + share, input("Send To", 10010, "SelectContact", at)));
      widgets.appendChild(label("share", "Send To", lines.length + picks.length, "Send To"));
    }
    int shown = lines.length + picks.length + (share >= 0 ? 1 : 0);
    int rows = shown + along(url, here, request, elements, widgets, shown);
    rows += eta(url, here, request, elements, widgets, rows);
    for (int i = 0; i < MENU.length; i++) {
      int action = Integer.parseInt(MENU[i][1]);
      // the entry posts back here: without the request's ";?flag=1", which the app's ConnectionInfo.toUrl appends
      elements.appendChild(element(MENU[i][0], action, MENU[i][2], here, input(MENU[i][0], action, MENU[i][2], at)));
      widgets.appendChild(label("entry" + i, MENU[i][0], rows + i, MENU[i][0]));
    }
    for (int i = 0; i < PAGES.length; i++) {
      TxNode e = Wire.longs(888);
      for (int k = 0; k < 4; k++) {
        e.writeString(k == 2 ? "" : PAGES[i][0]);
      }
      TxNode head = Wire.longs(0, 1);
      head.writeString(base + "/poi_service/goToJsp.do?pageRegion=NA&jsp=" + PAGES[i][1]);
      head.writeString(PAGES[i][0]);
      e.appendChild(head);
      elements.appendChild(e);
      widgets.appendChild(label("page" + i, PAGES[i][0], rows + MENU.length + i, PAGES[i][0]));
    }
    TxNode favorite = favorite(request, at);
    if (favorite != null) {
      // as it loads, the page runs the editor (EditFavorites) for the favourite the list handed back
      elements.appendChild(element("Edit Favorite", 10010, "EditFavorites", here, new Object[] {"favorite", favorite}));
    }
    page.appendChild(elements);
    page.appendChild(widgets);
    // as it loads, a USCC account's page sets its product type (the carrier's "UN_MAPS": the map offers its call)
    String onLoad = ("USCC".equalsIgnoreCase(StandIn.carrier) ? "MandatoryNode.setProductType(\"UN_MAPS\");" : "")
        + (favorite != null ? " System.doAction(\"Edit Favorite\");" : "");
    PageScript script = new PageScript();
    if (onLoad.length() > 0) {
      script.function("onLoad", new String[0], onLoad.trim());
    }
    if (picks.length > 0) {
      // the picker's Back runs its Back entry and keeps the page for it (FAIL claims the key: BrowserCore.navigateBack)
      script.function("onBack", new String[0], "System.doAction(\"Back\"); return FAIL;");
    }
    if (onLoad.length() > 0 || picks.length > 0) {
      page.appendChild(script.record());
    }
    records.appendChild(page);
    root.appendChild(records);
    return root;
  }

  /** The places that a search along the trip finds ahead of the car. */
  private static final String[] ALONG = {"Fuel Stop", "Coffee Shop", "Rest Area"};

  /**
   * The trip's search along (BrowserFlow.onCode(11) posts "Search Along", the place on the route, the car's
   * place and the trip's end under 9001's result): the places ahead of the car toward the trip's end, each picked as
   * a stop by a Drive To labelled "Search Along" whose page keeps the trip's end ("resume" in its URL); once the trip
   * to the stop is over (9001's next result posted there, or 10010's from Send ETA's Back to Guidance, which keeps
   * that end too), the page offers to go on to that end. Adds the entries from the row given and returns how many.
   */
  private static int along(String url, String here, TxNode request, TxNode elements, TxNode widgets, int row) {
    TxNode result = reply(request);
    boolean search = result != null && result.getStringCount() > 0 && "Search Along".equals(result.readString(0)) && result.getChildCount() >= 3;
    java.util.regex.Matcher resume = java.util.regex.Pattern.compile("[?&]resume=(-?\\d+),(-?\\d+)").matcher(url);
    int[] end = resume.find() ? new int[] {Integer.parseInt(resume.group(1)), Integer.parseInt(resume.group(2))} : null;
    if (search) {
      TxNode car = Wire.child(result, 1);
      end = end != null ? end : new int[] {(int) Wire.child(result, 2).readLong(1), (int) Wire.child(result, 2).readLong(2)};
      System.out.println("[stand-in] search along from " + car.readLong(1) + "," + car.readLong(2) + " to " + end[0] + "," + end[1]);
      for (int i = 0; i < ALONG.length; i++) {
        long lat = car.readLong(1) + (end[0] - car.readLong(1)) * (i + 1) / (ALONG.length + 1);
        long lon = car.readLong(2) + (end[1] - car.readLong(2)) * (i + 1) / (ALONG.length + 1);
        TxNode destination = Wire.longs(1);
        destination.writeString("Search Along");
        destination.appendChild(stop((int) lat, (int) lon));
        elements.appendChild(element(ALONG[i], 9001, "", here + (here.indexOf('?') < 0 ? "?" : "&") + "resume=" + end[0] + "," + end[1], new Object[] {"destination", destination}));
        widgets.appendChild(label("along" + i, ALONG[i], row + i, ALONG[i]));
      }
      return ALONG.length;
    }
    if (end == null || result == null && named(request, "result10010", 0) == null) {
      return 0;
    }
    TxNode destination = Wire.longs(1);
    destination.appendChild(stop(end[0], end[1]));
    String title = "Continue to " + Geo.address(end[0], end[1])[0];
    elements.appendChild(element(title, 9001, "", here, new Object[] {"destination", destination}));
    widgets.appendChild(label("resume", title, row, title));
    return 1;
  }

  /**
   * Send ETA (BrowserFlow.onCode(13) posts "SendETA", the user's name with whether the ETA is to be sent, and the
   * trip's end under 9001's result): the page tells whose ETA to which end it sends, and its entry back to guidance runs
   * the redirect BackFromSendETA, posting back with the trip's end that a search along keeps ("resume" in the URL), so
   * that the stop's trip still offers it. Adds the entries from the row given and returns how many.
   */
  private static int eta(String url, String here, TxNode request, TxNode elements, TxNode widgets, int row) {
    TxNode result = reply(request);
    if (result == null || result.getStringCount() == 0 || !"SendETA".equals(result.readString(0)) || result.getChildCount() < 2) {
      return 0;
    }
    TxNode end = Wire.child(result, 1);
    String text = "ETA of " + Wire.child(result, 0).readString(0) + " to " + Geo.address((int) end.readLong(1), (int) end.readLong(2))[0];
    System.out.println("[stand-in] send ETA: " + text);
    widgets.appendChild(label("eta", text, row, null));
    java.util.regex.Matcher resume = java.util.regex.Pattern.compile("[?&](resume=[^&;]*)").matcher(url);
    elements.appendChild(element("Back to Guidance", 10010, "BackFromSendETA", resume.find() ? here + (here.indexOf('?') < 0 ? "?" : "&") + resume.group(1) : here, null));
    widgets.appendChild(label("etaBack", "Back to Guidance", row + 1, "Back to Guidance"));
    return 2;
  }

  /**
   * What navigation posted to the page (search along, Send ETA, the trip's end): under the Drive To's step (9001), or under
   * a redirect's step (10010) when the trip was started from one (route confirm's pick) and carries "Search Along" or "SendETA".
   */
  private static TxNode reply(TxNode request) {
    TxNode result = named(request, "result9001", 0);
    TxNode other = named(request, "result10010", 0);
    return result != null || other == null || other.getStringCount() == 0 || !other.readString(0).matches("Search Along|SendETA") ? result : other;
  }

  /** The URL's path (and query) without the app's ";?flag=1" and the page's "resume" and "share". */
  private static String path(String url) {
    return (url.indexOf(';') < 0 ? url : url.substring(0, url.indexOf(';'))).replaceAll("[?&](resume|share)=[^&;]*", "");
  }

  /**
   * The EditFavorites input for what the favourites list hands back to the page (FavAndRecentFlow, BrowserFlow
   * onCode 2, under 9011's or 10005's result): "Edit Favorites" with the favourite (Address.save) is opened in
   * "edit" mode, "Create New Favorite" as a stop to add at the position; null for anything else.
   */
  private static TxNode favorite(TxNode request, int[] at) {
    for (String key : new String[] {"result9011", "result10005"}) {
      TxNode handed = named(request, key, 0);
      if (handed == null || handed.getStringCount() == 0) {
        continue;
      }
      if ("Edit Favorites".equals(handed.readString(0)) && handed.getChildCount() > 0) {
        TxNode favorite = Wire.node();
        favorite.writeString("edit");
        favorite.writeString("");
        favorite.appendChild(Wire.child(handed, 0));
        return favorite;
      }
      if ("Create New Favorite".equals(handed.readString(0))) {
        return (TxNode) input("Favorites", 10010, "EditFavorites", at)[1];
      }
    }
    return null;
  }

  /**
   * A label (BrowserViewFactory type 1, LabelElementHandler): longs [type, x, y, height, width,
   * enabled (5), soft key role (6), style (7), font colour (8), -, -, length (11), focus colour (12)],
   * strings [name, text, image]. An element's label carries a type-900 record naming the element.
   */
  static TxNode label(String name, String text, int row, String element) {
    TxNode l = Wire.longs(1, 0, row * 64, 480, 60, element == null ? 0 : 1, 0, 0, 0xff000000L, 0, 0, 480, 0xffffffffL);
    l.writeString(name);
    l.writeString(text);
    l.writeString("");
    if (element != null) {
      TxNode menu = Wire.longs(900);
      menu.writeString(element);
      l.appendChild(menu);
    }
    return l;
  }

  /**
   * The first node under n (depth first) whose string 0 is the key and that holds a value (child
   * 0): a named value of the browser's form post. Returns the value, or null.
   */
  private static TxNode named(TxNode n, String key, int depth) {
    if (n == null || depth > 8) {
      return null;
    }
    if (n.getStringCount() > 0 && key.equals(n.readString(0)) && n.getChildCount() > 0) {
      return Wire.child(n, 0);
    }
    for (int i = 0; i < n.getChildCount(); i++) {
      TxNode v = named(Wire.child(n, i), key, depth + 1);
      if (v != null) {
        return v;
      }
    }
    return null;
  }

  /**
   * What the plug-in page (ThirdPartAction, BrowserFlow.buildTripContext) got: the named values
   * "currentAction", "thirdPart" (stop records, each shown by its non-empty strings, then an
   * optional search text) and "backAction", one line each.
   */
  private static String[] thirdPart(TxNode request) {
    java.util.List<String> lines = new java.util.ArrayList<String>();
    for (String key : new String[] {"currentAction", "thirdPart", "backAction"}) {
      TxNode entry = entry(request, key, 0);
      if (entry == null) {
        continue;
      }
      StringBuilder text = new StringBuilder();
      collect(entry, text, 0);
      lines.add(key + ": " + text);
    }
    return lines.toArray(new String[lines.size()]);
  }

  /** The node under n (depth first) whose string 0 is the key, or null. */
  static TxNode entry(TxNode n, String key, int depth) {
    if (n == null || depth > 8) {
      return null;
    }
    if (n.getStringCount() > 0 && key.equals(n.readString(0))) {
      return n;
    }
    for (int i = 0; i < n.getChildCount(); i++) {
      TxNode e = entry(Wire.child(n, i), key, depth + 1);
      if (e != null) {
        return e;
      }
    }
    return null;
  }

  /** The non-empty strings under a named value (the name itself left out), joined by ", ". */
  private static void collect(TxNode n, StringBuilder text, int depth) {
    for (int i = depth == 0 ? 1 : 0; i < n.getStringCount(); i++) {
      String v = n.readString(i);
      if (v != null && v.length() > 0) {
        text.append(text.length() > 0 ? ", " : "").append(v);
      }
    }
    for (int i = 0; i < n.getChildCount() && depth < 8; i++) {
      TxNode c = Wire.child(n, i);
      if (c != null) {
        collect(c, text, depth + 1);
      }
    }
  }

  /**
   * The lines that a step's result shows. 9002 and 9004 give the location JSON (LocationFetcher,
   * LocationLocalService: CallbackID, Location {Lat, Lon}); 10006 gives the fix's longs [time, lat,
   * lon, speed, heading, 0, accuracy], none without a fix. A located result moves at (the point the
   * menu's entries use) to that place.
   */
  private static String[] result(TxNode r, boolean fix, int[] at) {
    String json = r.getStringCount() > 0 ? r.readString(0) : null;
    if (!fix) {
      if (json == null || json.indexOf("\"Success\"") < 0 || number(json, "\"Lat\":") == null || number(json, "\"Lon\":") == null) {
        return new String[] {"Location: no fix yet"};
      }
      at[0] = number(json, "\"Lat\":").intValue();
      at[1] = number(json, "\"Lon\":").intValue();
      return place("You are at", at);
    }
    if (json == null && r.longCount() >= 3) {
      at[0] = (int) r.readLong(1);
      at[1] = (int) r.readLong(2);
      String[] p = place("Last fix", at);
      if (r.longCount() >= 7) {
        p[p.length - 1] += ", accuracy " + r.readLong(6) + " m, speed " + r.readLong(3) + ", heading " + r.readLong(4);
      }
      return p;
    }
    return new String[] {"Last fix: none yet"};
  }

  private static String[] place(String head, int[] at) {
    String[] a = Geo.address(at[0], at[1]);
    return new String[] {head + ": " + a[0] + ", " + a[1] + ", " + a[2] + " " + a[3], "(" + at[0] / 1e5 + ", " + at[1] / 1e5 + ")"};
  }

  /** The number after the key in a JSON text, or null. */
  private static Long number(String json, String key) {
    int i = json.indexOf(key);
    if (i < 0) {
      return null;
    }
    int j = i + key.length();
    int k = j;
    while (k < json.length() && (Character.isDigit(json.charAt(k)) || (k == j && json.charAt(k) == '-'))) {
      k++;
    }
    try {
      return Long.valueOf(json.substring(j, k));
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * The position that a request sends: the newest fix of a GPS node (tag 51), else a stop record
   * (tag 28), the current position that a stop record carries (BrowserFlow.buildTripContext) before
   * the stop itself; null when there is none.
   */
  private static int[] position(TxNode n, int depth) {
    if (n == null || depth > 8) {
      return null;
    }
    long tag = Wire.num(n, 0, -1);
    if (tag == 51 && n.getChildCount() > 0) {
      TxNode fix = Wire.child(n, 0);
      if (fix != null && fix.longCount() > 2) {
        return new int[] {(int) fix.readLong(1), (int) fix.readLong(2)};
      }
    }
    for (int i = 0; i < n.getChildCount(); i++) {
      int[] p = position(Wire.child(n, i), depth + 1);
      if (p != null) {
        return p;
      }
    }
    if (tag == 28 && n.longCount() > 2 && (n.readLong(1) != 0 || n.readLong(2) != 0)) {
      return new int[] {(int) n.readLong(1), (int) n.readLong(2)};
    }
    return null;
  }

  /**
   * The map's menu entries that a ShowMap request offers (MapRequest "ActionsForAddress", type 1: an item
   * of the map page, TrafficMapPage.createMenuItem).
   */
  private static final String MAP_ACTIONS = "{\"Type\":1,\"ID\":\"RecordLocation\"},{\"Type\":1,\"ID\":\"Traffic\"},"
      + "{\"Type\":1,\"ID\":\"CurrentLocation\"},{\"Type\":1,\"ID\":\"Zoom\"},{\"Type\":1,\"ID\":\"AddTrafficCamera\"},"
      + "{\"Type\":1,\"ID\":\"ReportPoliceSpeedTrap\"}";

  /**
   * The input that the job reads from its step's parameters (BrowserFlow.handleAction), as {key,
   * value}, or null for a job that reads none. 9001: [1] (an end point) with the stop as child 0;
   * 9002 and 9004: the location request's JSON; 9003: a ShowMap request (MapRequest) with the
   * position as its feature; EditFavorites: ["stop", mode] with the stop as child 0; PlayAudio: a prompt of
   * server clips; BusinessHour: the hours rows as children; 10002: the question; DriveToOffCoverageCheck: the
   * ask's JSON (IgnoreRadioOff).
   */
  private static Object[] input(String title, int action, String redirect, int[] at) {
    int[] p = Geo.place(title, at[0], at[1]);
    if (action == 9001) {
      TxNode destination = Wire.longs(1);
      destination.appendChild(stop(p[0], p[1]));
      return new Object[] {"destination", destination};
    }
    if (action == 9002 || action == 9004) {
      TxNode ask = Wire.node();
      ask.writeString("{\"LocationType\":1}");
      return new Object[] {"location", ask};
    }
    if (action == 9003) {
      String[] a = Geo.address(at[0], at[1]);
      TxNode ask = Wire.node();
      ask.writeString("{\"ServiceType\":\"ShowMap\",\"MapType\":1,\"ScreenFeatures\":[{\"Lat\":" + at[0] + ",\"Lon\":" + at[1]
          + ",\"Text\":{\"FirstLine\":\"" + a[0] + "\",\"SecondLine\":\"" + a[1] + ", " + a[2] + " " + a[3] + "\"}}]"
          + ",\"ActionsForAddress\":[" + MAP_ACTIONS + "]}");
      return new Object[] {"map", ask};
    }
    if (action == 9011) {
      // BrowserFlow 9011: string 0 of the value names the list ("" = the favorites)
      TxNode list = Wire.node();
      list.writeString("Received Addresses".equals(title) ? title : "");
      return new Object[] {"list", list};
    }
    if ("PlayAudio".equals(redirect)) {
      // BrowserFlow PlayAudio: a prompt (root 104) of clips [33, id] that the app lacks (fetched by GetMissingAudio)
      TxNode prompt = Wire.longs(104);
      for (long id : new long[] {7301, 7302}) {
        prompt.appendChild(Wire.longs(33, id));
      }
      return new Object[] {"prompt", prompt};
    }
    if (action == 10002) {
      // BrowserFlow 10002: string 0 of the value is the question
      TxNode question = Wire.node();
      question.writeString("Confirm".equals(title) ? "Save the changes?" : "Leave this page?");
      return new Object[] {"question", question};
    }
    if (action == 10011) {
      // BrowserFlow 10011: string 0 of the value is the help label, the help page's key ($//$ and its name)
      TxNode label = Wire.node();
      label.writeString("$//$mainmenu");
      return new Object[] {"label", label};
    }
    if ("SelectContact".equals(redirect)) {
      // BrowserFlow SelectContact: strings [name, phone] that the page's form starts from
      TxNode contact = Wire.node();
      contact.writeString(title);
      contact.writeString("");
      return new Object[] {"contact", contact};
    }
    if ("BusinessHour".equals(redirect)) {
      // BrowserFlow BusinessHour: the hours the editor starts from, one row a child: strings [day, start, end]
      TxNode hours = Wire.node();
      for (String[] r : new String[][] {{"Mon-Fri", "9:00 am", "5:00 pm"}, {"Sat", "10:00 am", "2:00 pm"}}) {
        TxNode row = Wire.node();
        for (String v : r) {
          row.writeString(v);
        }
        hours.appendChild(row);
      }
      return new Object[] {"hours", hours};
    }
    if ("DriveToOffCoverageCheck".equals(redirect)) {
      // RadioOffRouteHandler: the JSON of the ask; the user drives without coverage whatever the radio's state
      TxNode ask = Wire.node();
      ask.writeString("{\"IgnoreRadioOff\":true}");
      return new Object[] {"coverage", ask};
    }
    if ("EditFavorites".equals(redirect)) {
      TxNode favorite = Wire.node();
      favorite.writeString("stop");
      favorite.writeString("add");
      favorite.appendChild(stop(p[0], p[1]));
      return new Object[] {"favorite", favorite};
    }
    return null;
  }

  /**
   * A picked place as RestoreOrignOrDest reads it: string 0 the place's name (a tag starting "current"
   * would mean the current location), child 0 an address record (Address(DataBuffer): longs [199, type 1
   * (a stop), status 1, time, no items], strings [name], child 0 the stop) at the place.
   */
  private static TxNode picked(String name, int[] at) {
    int[] p = Geo.place(name, at[0], at[1]);
    TxNode address = Wire.longs(199, 1, 1, 0, 0);
    address.writeString(name);
    address.appendChild(stop(p[0], p[1]));
    TxNode pick = Wire.node();
    pick.writeString(name);
    pick.appendChild(address);
    return pick;
  }

  /** A stop record (stops/StopRecord.fromData, BrowserFlow.toStop) at the point, named by its address. */
  private static TxNode stop(int lat, int lon) {
    String[] a = Geo.address(lat, lon);
    TxNode s = Wire.longs(28, lat, lon, 0, 0, 1, 0, 0);
    s.writeString(a[0]);
    s.writeString(a[0]);
    s.writeString(a[1]);
    s.writeString("");
    s.writeString("");
    s.writeString(a[2]);
    s.writeString(a[3]);
    return s;
  }

  private static String title(String url) {
    int j = url.indexOf("jsp=");
    if (j < 0) {
      return "Main Menu";
    }
    String t = url.substring(j + 4);
    // the app's URLs end in ";?flag=1" (ConnectionInfo.toUrl): the jsp name stops at '&' or ';'
    for (char c : new char[] {'&', ';'}) {
      int cut = t.indexOf(c);
      t = cut < 0 ? t : t.substring(0, cut);
    }
    return t;
  }

  private static TxNode element(String title, int action, String redirect, String url, Object[] input) {
    TxNode e = Wire.longs(888);
    e.writeString(title);
    e.writeString(title);
    e.writeString("");
    e.writeString(title);
    TxNode head = Wire.longs(0, 1);
    head.writeString(url);
    head.writeString(title + " (action " + action + (redirect.length() > 0 ? ", " + redirect : "") + ")");
    if (input != null) {
      TxNode entry = Wire.node();
      entry.writeString((String) input[0]);
      entry.appendChild((TxNode) input[1]);
      head.appendChild(entry);
    }
    e.appendChild(head);
    TxNode steps = Wire.node();
    TxNode step = Wire.longs(action, 0);
    step.writeString("result" + action);
    if (input != null) {
      step.writeString((String) input[0]);
    }
    if (redirect.length() > 0) {
      TxNode prefix = Wire.longs(1002);
      prefix.writeString(redirect);
      step.appendChild(prefix);
    }
    steps.appendChild(step);
    e.appendChild(steps);
    return e;
  }
}
