/*
 * View contract for a browser screen: opening and navigating pages, loading and busy indicators,
 * keys, dialogs, and reading its geometry, history, cache and settings.
 */
package com.fenvovel.browsercore.api;

import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.framework.LoadResult;
import com.fenvovel.framework.ui.ItemList;

import java.util.Hashtable;
import java.util.Stack;

import org.json.me.JSONArray;

public interface BrowserView {
	String getCurrentUrl();

	void setProgress(int senario);

	void setListener(EventHandler eventHandler);

	void setTitle(String title);

	void openPage(String title, String label, String url, String extras, int senario, String user, String password);

	/**
	 * Takes the openPage arguments plus an isRestored flag.
	 */
	void openPageFlagged(String title, String label, String url, String extras, int senario, String user, String password, boolean isRestored);

	/**
	 * Takes JSON arrays of fragments and actions in place of url and extras.
	 */
	void openPageWithHistory(String title, String label, JSONArray fragments, JSONArray actions, int senario, String user, String password, boolean isRestored);

	void setLoading(boolean isLoading);

	void setBusy(boolean isBusy, boolean showProgressBar);

	boolean handleKey(int key, String params);

	boolean showDialog(Page dialog, boolean flush);

	boolean goTo(String url, boolean isKeyPress, String options);

	void reload();

	void setMode(int mode);

	int getWidth();

	int getHeight();

	int getScrollY();

	int getOffset();

	int[] getBounds();

	Stack getHistoryStack();

	ItemList getScreen();

	boolean isLoading();

	Hashtable getCache();

	LoadResult getSettings();

	void clearHistory();
}
