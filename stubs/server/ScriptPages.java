package server;

import com.fenvovel.sdk.impl.data.TxNode;

/**
 * The stand-in's pages that run page scripts (written with PageScript), served under {poi.http}
 * at goToJsp.do?pageRegion=NA&jsp=NAME, the URL the app itself opens for the voice command
 * (BrowserSayCommandEntry) and that the main menu's page entries open; and the login page, the
 * entry page's answer while the requests carry no login (login()).
 *
 * SayCommand: selecting "Speak" runs the element's label function speak(), which starts a
 * recording (DSR.start, module/browser/BrowserScriptApi -> module/audio/dsr/DsrManager); the
 * recording goes to this stand-in's speech part (Speech) and its answer comes back to the page's
 * callback onSpoken(status, result) (BrowserScriptApi.onResult, BrowserCore.scheduleUpdate),
 * which shows the words recognised and the place found for them in the page's labels. The element
 * has no steps and a delay, so the browser runs the function and stays on the page.
 *
 * Upgrade: an offer whose "Buy" element runs buy(), which asks the carrier's subscriber id
 * (Purchase.getSubID, kept in the profile's slot (3, 1) that the browser's requests carry in their
 * record 82, string 8) before the browser posts to the page's buy step; the answer names the
 * subscriber the request carried and, as a billing stand-in does, finds no payment.
 *
 * Search: a search box (no script); what is typed in it asks the stand-in for suggestions
 * (AutoSuggestList, SearchBox -> SuggestManager), which the box lists under it.
 * Though not a script page, it is served here with the other pages of {poi.http}.
 */
final class ScriptPages {
  private ScriptPages() {
  }

  /** Whether the page asked (its jsp name) is one of these. */
  static boolean serves(String jsp) {
    return "SayCommand".equals(jsp) || "Upgrade".equals(jsp) || "Search".equals(jsp);
  }

  /**
   * Fills the page record (its header already written) for the jsp name; url is the page's own
   * URL, request the request's node or null.
   */
  static void fill(TxNode page, String jsp, String url, TxNode request) {
    if ("Upgrade".equals(jsp)) {
      upgrade(page, url, request);
      return;
    }
    if ("Search".equals(jsp)) {
      TxNode widgets = Wire.longs(98);
      widgets.appendChild(Pages.label("prompt", "Search places and businesses", 0, null));
      // an input element (BrowserViewFactory type 2011, InputElementHandler): longs [type, x, y,
      // height, width (as Pages.label's), -, role, input style, length (8), flags (9: 2 editable),
      // kind 3 (10: the search box, UiFactory.createFullTextWidgetB)], strings [name, text, -, hint]; as wide as the
      // screen that the request names (RequestHandler's record 87, string 3: the screen held upright, "width-height")
      TxNode screen = header(request, 87, 0);
      String upright = screen == null ? null : screen.readString(3);
      int width = upright != null && upright.matches("\\d+[-_]\\d+") ? Integer.parseInt(upright.split("[-_]")[0]) : 480;
      TxNode box = Wire.longs(2011, 0, 64, width, 60, 0, 0, 0, 40, 2, 3, 0, 0, 0, 0);
      box.writeString("searchBox");
      box.writeString("");
      box.writeString("");
      box.writeString("Place or business");
      widgets.appendChild(box);
      page.appendChild(Wire.longs(88));
      page.appendChild(widgets);
      return;
    }
    TxNode elements = Wire.longs(88);
    TxNode widgets = Wire.longs(98);
    widgets.appendChild(Pages.label("prompt", "Say a place or a command", 0, null));
    widgets.appendChild(Pages.label("heard", "Tap Speak, then speak", 1, null));
    widgets.appendChild(Pages.label("place", "", 2, null));
    elements.appendChild(element("Speak", "speak", url, 1));
    widgets.appendChild(Pages.label("entry0", "Speak", 3, "Speak"));
    PageScript script = new PageScript()
        .function("onLoad", new String[0], "DSR.registerCallback(\"1\", \"onSpoken\");")
        .function("speak", new String[0], "Page.setControlProperty(\"heard\", \"text\", \"Listening...\");"
            + " Page.setControlProperty(\"place\", \"text\", \"\");"
            + " DSR.start(\"1\", 8000, 20000, \"onSpoken\");")
        .function("onSpoken", new String[] {"status", "result"},
            "if (status == 0) Page.setControlProperty(\"heard\", \"text\", \"Hearing you...\");"
            + " if (status == 1) Page.setControlProperty(\"heard\", \"text\", \"Recognizing...\");"
            + " if (status < 0) Page.setControlProperty(\"heard\", \"text\", \"Speech failed (\" + status + \"), tap Speak to try again\");"
            + " if (status == 3) {"
            + "   reply = TxNode.childAt(result, 0);"
            + "   if (TxNode.valueAt(reply, 1) == 0 && TxNode.getChildSize(reply) > 0) {"
            + "     Page.setControlProperty(\"heard\", \"text\", \"You said: \" + TxNode.msgAt(reply, 1));"
            + "     stop = TxNode.childAt(reply, 0);"
            + "     Page.setControlProperty(\"place\", \"text\", TxNode.msgAt(stop, 1) + \", \" + TxNode.msgAt(stop, 2));"
            + "   } else {"
            + "     Page.setControlProperty(\"heard\", \"text\", \"Not understood, tap Speak to try again\");"
            + "   }"
            + " }");
    page.appendChild(elements);
    page.appendChild(widgets);
    page.appendChild(script.record());
  }

  /**
   * The entry page ({login.http}/touch/startup.do) for a request that carries no login: the
   * browser's requests carry the profile's PTN and PIN in their record 86 (RequestHandler), empty
   * until a login page stores them. Fills the login page and returns true then; else false.
   *
   * The user types a phone number and a PIN and selects "Log in", whose label function login()
   * stores them (Login.storePTN, UserInfo.store "PIN": the profile's slots (0, 0) and (0, 1) that
   * StartupFlow.hasCredentials reads), sets the account info (UserInfo.setAccountInfo: string 0
   * the number, long 0 the account type, long 1 the activation) from the element's "account"
   * entry (a page variable: ParameterSet.getParam), which is an unpaid account's (type 0, not
   * activated, as Get_Account_Status answers), and runs the "Sync" element (System.doAction):
   * its step is the page redirect SyncResource (BrowserFlow 10010 -> EntryFlow 211001), the
   * start-up sync (FetchAllStops and SyncPreference, then Startup and SyncResource). When the sync
   * is done the browser posts the step's result to this page's URL, and the request, now logged
   * in, gets the main menu.
   */
  static boolean login(TxNode page, String url, TxNode request) {
    TxNode who = header(request, 86, 0);
    if (who == null || who.getStringCount() < 2 || Wire.str(who, 0).length() > 0 && Wire.str(who, 1).length() > 0) {
      return false;
    }
    TxNode elements = Wire.longs(88);
    TxNode widgets = Wire.longs(98);
    widgets.appendChild(Pages.label("prompt", "Enter your phone number and PIN", 0, null));
    widgets.appendChild(input("ptn", "Phone number", 1, 64));
    widgets.appendChild(input("pin", "PIN", 2, 1));
    widgets.appendChild(Pages.label("status", "", 3, null));
    TxNode login = element("Log in", "login", url, 1);
    TxNode account = Wire.node();
    account.writeString("account");
    account.appendChild(Wire.longs(0, 0));
    Wire.child(login, 0).appendChild(account);
    elements.appendChild(login);
    widgets.appendChild(Pages.label("entry0", "Log in", 4, "Log in"));
    TxNode sync = Wire.longs(888);
    for (int k = 0; k < 4; k++) {
      sync.writeString(k == 0 ? "Sync" : "");
    }
    TxNode head = Wire.longs(0, 0);
    head.writeString(url);
    head.writeString("Sync");
    sync.appendChild(head);
    TxNode steps = Wire.node();
    TxNode step = Wire.longs(10010, 0);
    step.writeString("sync");
    TxNode redirect = Wire.longs(1002);
    redirect.writeString("SyncResource");
    step.appendChild(redirect);
    steps.appendChild(step);
    sync.appendChild(steps);
    elements.appendChild(sync);
    page.appendChild(elements);
    page.appendChild(widgets);
    page.appendChild(new PageScript().function("login", new String[0],
        "ptn = String.trim(Page.getControlProperty(\"ptn\", \"text\"));"
        + " pin = String.trim(Page.getControlProperty(\"pin\", \"text\"));"
        + " if (String.getLength(ptn) == 0 || String.getLength(pin) == 0) {"
        + "   Page.setControlProperty(\"status\", \"text\", \"Both a phone number and a PIN are needed\");"
        + " } else {"
        + "   Login.storePTN(ptn);"
        + "   UserInfo.store(\"PIN\", pin);"
        + "   account = ParameterSet.getParam(\"account\");"
        + "   TxNode.addMsg(account, ptn);"
        + "   UserInfo.setAccountInfo(account);"
        + "   Page.setControlProperty(\"status\", \"text\", \"Logging in...\");"
        + "   System.doAction(\"Sync\");"
        + " }").record());
    return true;
  }

  /**
   * A text field (BrowserViewFactory type 2011, InputElementHandler): longs [type, then the bounds
   * as Pages.label gives them, -, role (6), input style (7: 64 a phone number, 1 digits), length
   * (8), flags (9: 2 takes the input style, else the field is read-only), kind (10, 0: a plain text
   * field)], strings [name, text, -, hint].
   */
  private static TxNode input(String name, String hint, int row, int style) {
    TxNode f = Wire.longs(2011, 0, row * 64, 480, 60, 1, 0, style, 20, 2, 0, 0, 0, 0, 0);
    f.writeString(name);
    f.writeString("");
    f.writeString("");
    f.writeString(hint);
    return f;
  }

  private static void upgrade(TxNode page, String url, TxNode request) {
    TxNode elements = Wire.longs(88);
    TxNode widgets = Wire.longs(98);
    if (url.indexOf("&step=buy") < 0) {
      widgets.appendChild(Pages.label("offer", "Upgrade: voice command and traffic", 0, null));
      widgets.appendChild(Pages.label("term", "One year of service", 1, null));
      // delay 0: after buy() the browser goes to the buy step
      elements.appendChild(element("Buy", "buy", url + "&step=buy", 0));
      widgets.appendChild(Pages.label("entry0", "Buy", 2, "Buy"));
      page.appendChild(elements);
      page.appendChild(widgets);
      page.appendChild(new PageScript().function("buy", new String[0], "Purchase.getSubID();").record());
      return;
    }
    TxNode header = header(request, 82, 0);
    String subscriber = header == null || header.getStringCount() <= 8 ? "" : header.readString(8);
    widgets.appendChild(Pages.label("subscriber", "Subscriber: " + (subscriber == null || subscriber.length() == 0 ? "unknown" : subscriber), 0, null));
    widgets.appendChild(Pages.label("payment", "Not paid: no payment was made for this subscriber", 1, null));
    page.appendChild(elements);
    page.appendChild(widgets);
  }

  /**
   * The browser request's record with the tag, 82 or one after it (module/browser/android/
   * RequestHandler appends its records 82, 83, 86, 87 and 88 in a row to one node), or null.
   */
  private static TxNode header(TxNode n, int tag, int depth) {
    if (n == null || depth > 8) {
      return null;
    }
    for (int i = 0; i + 1 < n.getChildCount(); i++) {
      if (Wire.num(Wire.child(n, i), 0, -1) == 82 && Wire.num(Wire.child(n, i + 1), 0, -1) == 83) {
        for (int k = i; k < n.getChildCount(); k++) {
          if (Wire.num(Wire.child(n, k), 0, -1) == tag) {
            return Wire.child(n, k);
          }
        }
        return null;
      }
    }
    for (int i = 0; i < n.getChildCount(); i++) {
      TxNode h = header(Wire.child(n, i), tag, depth + 1);
      if (h != null) {
        return h;
      }
    }
    return null;
  }

  /**
   * An element (type 888) that runs a page function when selected: string 2 the function, head
   * longs [delay (0: the browser then goes to the URL; else it stays), mode 1 (its label's select
   * command)], no steps.
   */
  private static TxNode element(String title, String function, String url, int delay) {
    TxNode e = Wire.longs(888);
    e.writeString(title);
    e.writeString(title);
    e.writeString(function);
    e.writeString(title);
    TxNode head = Wire.longs(delay, 1);
    head.writeString(url);
    head.writeString(title);
    e.appendChild(head);
    return e;
  }
}
