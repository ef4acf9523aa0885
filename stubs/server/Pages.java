package server;

import com.fenvovel.sdk.impl.data.TxNode;

/**
 * The server-driven browser's pages (browsercore/framework/BrowserCore.handleResult,
 * PageBuilder.createView), kept plain: a page record (kind 0) whose type-88 record lists one
 * element (type 888) per job. Selecting an element runs its step (BrowserSession: long 0 the
 * action id, string 0 the result key, a type-1002 child the redirect name), which reaches the job
 * through BrowserFlow.handleAction, as the pages' System.doAction calls do.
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
  };

  /** The page for the URL asked: the entry menu, or a page that names the path and query asked. */
  static TxNode page(String url) {
    TxNode root = Wire.node();
    TxNode records = Wire.node();
    String name = url.indexOf('?') >= 0 ? url.substring(url.lastIndexOf('/', url.indexOf('?')) + 1) : url.substring(url.lastIndexOf('/') + 1);
    TxNode page = Wire.longs(0, 0, 0, 0, 0, 2, 0, 0, 0, 0);
    page.writeString(name);
    page.writeString(title(url));
    page.writeString(url);
    page.writeString("");
    TxNode elements = Wire.longs(88);
    for (int i = 0; i < MENU.length; i++) {
      elements.append2(element(MENU[i][0], Integer.parseInt(MENU[i][1]), MENU[i][2], url));
    }
    page.append2(elements);
    records.append2(page);
    root.append2(records);
    return root;
  }

  private static String title(String url) {
    int j = url.indexOf("jsp=");
    if (j < 0) {
      return "Main Menu";
    }
    String t = url.substring(j + 4);
    int amp = t.indexOf('&');
    return amp < 0 ? t : t.substring(0, amp);
  }

  private static TxNode element(String title, int action, String redirect, String url) {
    TxNode e = Wire.longs(888);
    e.writeString(title);
    e.writeString(title);
    e.writeString(title);
    e.writeString(title);
    TxNode head = Wire.longs(0, 0);
    head.writeString(url);
    head.writeString(title + " (action " + action + (redirect.length() > 0 ? ", " + redirect : "") + ")");
    e.append2(head);
    TxNode steps = Wire.node();
    TxNode step = Wire.longs(action, 0);
    step.writeString("result");
    if (redirect.length() > 0) {
      TxNode prefix = Wire.longs(1002);
      prefix.writeString(redirect);
      step.append2(prefix);
    }
    steps.append2(step);
    e.append2(steps);
    return e;
  }
}
