package server;

import com.fenvovel.sdk.impl.data.TxNode;

/**
 * The stand-in's pages that run page scripts (written with PageScript), served under {poi.http}
 * at goToJsp.do?pageRegion=NA&jsp=NAME, the URL the app itself opens for the voice command
 * (BrowserSayCommandEntry) and that the main menu's page entries open.
 *
 * SayCommand (J34): selecting "Speak" runs the element's label function speak(), which starts a
 * recording (DSR.start, module/browser/BrowserScriptApi -> module/audio/dsr/DsrManager); the
 * recording goes to this stand-in's speech part (Speech) and its answer comes back to the page's
 * callback onSpoken(status, result) (BrowserScriptApi.onResult, BrowserCore.scheduleUpdate),
 * which shows the words recognised and the place found for them in the page's labels. The element
 * has no steps and a delay, so the browser runs the function and stays on the page.
 *
 * Upgrade (J41): an offer whose "Buy" element runs buy(), which asks the carrier's subscriber id
 * (Purchase.getSubID, kept in the profile's slot (3, 1) that the browser's requests carry in their
 * record 82, string 8) before the browser posts to the page's buy step; the answer names the
 * subscriber the request carried and, as a billing stand-in does, finds no payment.
 *
 * Search (J09): a search box (no script); what is typed in it asks the stand-in for suggestions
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
      widgets.append2(Pages.label("prompt", "Search places and businesses", 0, null));
      // an input element (BrowserViewFactory type 2011, InputElementHandler): longs [type, x, y,
      // height, width (as Pages.label's), -, role, input style, length (8), flags (9: 2 editable),
      // kind 3 (10: the search box, UiFactory.createFullTextWidgetB)], strings [name, text, -, hint]
      TxNode box = Wire.longs(2011, 0, 64, 480, 60, 0, 0, 0, 40, 2, 3, 0, 0, 0, 0);
      box.writeString("searchBox");
      box.writeString("");
      box.writeString("");
      box.writeString("Place or business");
      widgets.append2(box);
      page.append2(Wire.longs(88));
      page.append2(widgets);
      return;
    }
    TxNode elements = Wire.longs(88);
    TxNode widgets = Wire.longs(98);
    widgets.append2(Pages.label("prompt", "Say a place or a command", 0, null));
    widgets.append2(Pages.label("heard", "Tap Speak, then speak", 1, null));
    widgets.append2(Pages.label("place", "", 2, null));
    elements.append2(element("Speak", "speak", url, 1));
    widgets.append2(Pages.label("entry0", "Speak", 3, "Speak"));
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
    page.append2(elements);
    page.append2(widgets);
    page.append2(script.record());
  }

  private static void upgrade(TxNode page, String url, TxNode request) {
    TxNode elements = Wire.longs(88);
    TxNode widgets = Wire.longs(98);
    if (url.indexOf("&step=buy") < 0) {
      widgets.append2(Pages.label("offer", "Upgrade: voice command and traffic", 0, null));
      widgets.append2(Pages.label("term", "One year of service", 1, null));
      // delay 0: after buy() the browser goes to the buy step
      elements.append2(element("Buy", "buy", url + "&step=buy", 0));
      widgets.append2(Pages.label("entry0", "Buy", 2, "Buy"));
      page.append2(elements);
      page.append2(widgets);
      page.append2(new PageScript().function("buy", new String[0], "Purchase.getSubID();").record());
      return;
    }
    TxNode header = header(request, 0);
    String subscriber = header == null || header.limit() <= 8 ? "" : header.readString(8);
    widgets.append2(Pages.label("subscriber", "Subscriber: " + (subscriber == null || subscriber.length() == 0 ? "unknown" : subscriber), 0, null));
    widgets.append2(Pages.label("payment", "Not paid: no payment was made for this subscriber", 1, null));
    page.append2(elements);
    page.append2(widgets);
  }

  /**
   * The browser request's record 82 (module/browser/android/RequestHandler appends its records
   * 82, 83, 86, 87 and 88 in a row to one node), or null.
   */
  private static TxNode header(TxNode n, int depth) {
    if (n == null || depth > 8) {
      return null;
    }
    for (int i = 0; i + 1 < n.remaining(); i++) {
      if (Wire.num(Wire.child(n, i), 0, -1) == 82 && Wire.num(Wire.child(n, i + 1), 0, -1) == 83) {
        return Wire.child(n, i);
      }
    }
    for (int i = 0; i < n.remaining(); i++) {
      TxNode h = header(Wire.child(n, i), depth + 1);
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
    e.append2(head);
    return e;
  }
}
