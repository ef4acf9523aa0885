/*
 * Script function bridge for the browser core. It adds Android audio focus handling around
 * BrowserScriptApi calls and applies page widget properties on the UI thread. call requests or
 * gives up focus depending on the function name, then always hands the call to the base class.
 * setPageProperty finds a widget by id and posts an ActionCallback to apply the property.
 */
package com.fenvovel.module.browser.android;

import android.os.Build;

import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.script.ScriptHost;
import com.fenvovel.browsercore.script.fscript.ScriptException;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.module.browser.BrowserScriptApi;

import org.json.me.JSONException;

import java.util.Vector;

public final class ScriptBridge extends BrowserScriptApi
{
	private static int getSdkVersion()
	{
		int sdkVersion = 1;
		// Build.VERSION.SDK is a string; if it cannot be parsed, the version stays 1 and call
		// skips the focus step.
		String s = Build.VERSION.SDK;
		try
		{
			sdkVersion = Integer.parseInt(s);
		}
		catch (Exception ex)
		{
		}
		catch (Throwable t)
		{
		}
		return sdkVersion;
	}

	@Override
	public final Object call(String function, Vector args, ScriptHost host)
			throws ScriptException, JSONException
	{
		// Applies only on API 8 and above, and the focus change happens before the base class
		// handles the function.
		if (getSdkVersion() >= 8)
		{
			if (function.equalsIgnoreCase(DSR_START))
			{
				AudioFocus.requestFocus();
			}
			if (function.equalsIgnoreCase(DO_ACTION)
					|| function
							.equalsIgnoreCase(PAGE_PRELOAD_TO_CACHE))
			{
				AudioFocus.abandonFocus();
			}
		}
		return super.call(function, args, host);
	}

	@Override
	protected final Object setPageProperty(Vector args, Page page)
			throws ScriptException
	{
		Object output = null;
		if (page == null)
		{
			output = null;
		}
		else
		{
			String controlId = (String) getArgument(args, 0);
			String key = (String) getArgument(args, 1);
			Object value = getArgument(args, 2);
			Widget control = page.getComponent(controlId);
			if (control != null)
			{
				Callback callback = new ActionCallback(this, control, key, value);
				UiThreadDispatcher.getInstance().postAction(callback);
				// TRUE_VALUE means the change was queued, not yet applied; FALSE_VALUE means no
				// widget has that id, and a null page gives null.
				output = TRUE_VALUE;
			}
			else
			{
				output = FALSE_VALUE;
			}
		}

		return output;
	}
}
