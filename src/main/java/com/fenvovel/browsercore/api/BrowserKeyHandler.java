/*
 * Holds a static lookup that resolves a URL through a remote JSON service, and an input-event
 * dispatcher that turns key codes, a character event and custom event numbers into calls on a
 * BrowserFlow listener. The dispatcher needs the listener set by the two-argument constructor,
 * while the lookup needs no instance.
 */
package com.fenvovel.browsercore.api;

import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.module.browser.BrowserFlow;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BrowserKeyHandler {
    public BrowserFlow listener;

    public static String resolveUrl(String url) {
	HttpURLConnection con = null;
	InputStream in = null;
	try {
	    // The URL is sent as a UTF-8 form-encoded query parameter, so characters such as & or
	    // spaces cannot break the query.
	    String test = "http://api.lookup.example/api/services/url/lookupUrl?url=" + URLEncoder.encode(url, "UTF-8");
	    URL serviceurl = new URL(test);
	    con = (HttpURLConnection) serviceurl.openConnection();

	    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    con.setRequestProperty("responseDataFormat", "JSON");

	    con.setRequestMethod("GET");
	    con.setDoInput(true);
	    // This bounds connecting and each read, at 20000 ms.
	    con.setConnectTimeout(20000);
	    con.setReadTimeout(20000);
	    in = con.getInputStream();
	    char c = 0;
	    StringBuffer data = new StringBuffer();
	    // Reads the whole body one byte at a time and turns each byte straight into a char.
	    int temp = in.read();
	    while (temp != -1) {
		c = (char) temp;
		data.append(c);
		temp = in.read();
	    }
	    in.close();
	    JSONTokener jtok = new JSONTokener(data.toString());
	    JSONObject json = null;
	    // Only the first JSON value is read. It must be an object holding LookupUrlResponse with a
	    // status object, or the cast or get throws and the catch returns null.
	    if (jtok.more()) {
		json = (JSONObject) jtok.nextValue();
		if (json != null) {
		    json = json.getJSONObject("LookupUrlResponse");
		    JSONObject status = (JSONObject) json.get("status");
		    if (status != null) {
			String code = status.getString("code");
			// A status code of OK in any letter case returns the url field, and any other code
			// returns null.
			if ("OK".equalsIgnoreCase(code)) {
			    return json.getString("url");
			} else {
			    return null;
			}

		    }
		}
	    }

	    return null;
	} catch (Exception e) {
	    return null;
	} finally {
	    if (in != null) {
		try {
		    in.close();
		} catch (Exception e) {
		}
	    }
	    if (con != null) {
		con.disconnect();
	    }
	}
    }

    public BrowserKeyHandler() {
    }

    public BrowserKeyHandler(BrowserCore core, BrowserFlow listener) {
	this.listener = listener;
    }

    public boolean handleEvent(InputEvent event) {
	switch (event.getType()) {
	case 2:
	    // For type 2 the count holds a key code. Both -99 and -100 call shouldAutoStart, which
	    // gets true only for -100.
	    int code = event.getCount();
	    switch (code) {
	    case -24:
		return listener.switchAudioPath(false);
	    case -99:
	    case -100:
		return listener.shouldAutoStart(code == -100);
	    }
	    break;
	case 7:
	    // The handler must be a Model, or the cast throws.
	    if (event.getCharacter() == 'f' && !((Model) event.getHandler()).isRunning()) {
		return listener.tryBackNavigation();
	    }
	    break;
	case 1:
	    // A matched custom type returns true, except this first one, which returns what
	    // tryBackNavigation reports. Unmatched events fall through to false.
	    if (event.getEventType() == 987654321) {
		return listener.tryBackNavigation();
	    } else if (event.getEventType() == 987654322) {
		listener.resumeFlow();
		return true;
	    } else if (event.getEventType() == 987654323) {
		listener.onScreenChanged(event.getHandler());
		return true;
	    } else if (event.getEventType() == 987654324) {
		return true;
	    } else if (event.getEventType() == 987654328) {
		listener.openRouteScreen();
		return true;
	    } else if (event.getEventType() == 987654329) {
		listener.switchAudioPath(true);
		return true;
	    } else if (event.getEventType() == 987654330) {
		listener.exitToHome();
		return true;
	    } else if (event.getEventType() == 987654331) {
		listener.openMainScreen();
		return true;
	    }
	    break;
	}
	return false;
    }

}
