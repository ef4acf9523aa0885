/*
 * A search field that offers completions from two sources. One source is local suggestions from
 * SearchSuggestions, cached per query so that a longer query can reuse the filtered list of its
 * longest cached prefix. The other is server suggestions requested through SuggestManager. A text
 * change sends a server request only when the ONE_BOX_SEARCH route property is absent or "1" and
 * the trimmed input is longer than minQueryLength. That request carries a source read from the
 * browser cache, and the paired SearchPopupView shows its spinner; onDataLoaded hides the spinner
 * and merges the upper-cased server results. setInputText sets suppressSearch so that the
 * following text change sends no request.
 */
package com.fenvovel.ui.uilite.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.DataLoadListener;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.android.inner.InnerEditBox;
import com.fenvovel.ui.uilite.inner.TextFieldView;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SearchBox extends AutoCompleteField implements
        DataLoadListener, ListItemManager {
    /**
     * Trimmed input of this many characters or fewer sends no server request. With 2, "ab" is
     * skipped and "abc" is sent.
     */
    private static int minQueryLength = 2;

    /**
     * Caps the list's item count and the number of suggestions fetched for an empty query.
     */
    private static int maxSuggestions = 10;

    private Vector recentSuggestions = null;

    /**
     * Set by setInputText. The next applyTextChange then cancels, clears the flag and sends
     * nothing. update and a busy onDataLoaded also clear it.
     */
    private boolean suppressSearch = false;

    private SearchPopupView suggestPopup;

    /**
     * Maps each trimmed query to its suggestion vector; non-empty queries are lower-cased. Created
     * lazily and never emptied here.
     */
    private Hashtable suggestionCache;

    public SearchBox(String hint, String text, int type, int inlineType,
                     int max, String key, int maxChar, boolean scroll, int group,
                     int index, Context context, Toolkit toolkit) {
        super(hint, text, type, inlineType, 0,
                key, maxChar, scroll, group, context, toolkit);
        list.maxItemCount = maxSuggestions;
        container.setLookAndFeel((LookAndFeel) null);
        container.getLayoutManager().layoutChildren(container);
        ((TextFieldView) getViewWrapper()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Does nothing without a popup. Otherwise it drops the pending flag, resets the spinner look
     * and feel, and posts a hide task.
     */
    private void resetSelection() {
        if (suggestPopup != null) {
            suggestPopup.showPending = false;
            suggestPopup.lookAndFeel.reset();
            suggestPopup.updateVisibility(false);
        }
    }

    /**
     * Keeps the entries that DisplayNameFormatter.isMatch accepts for the text, in their original
     * order and without duplicates. A null input gives an empty vector.
     */
    private static Vector filterSuggestions(Vector suggestions, String text) {
        Vector out = new Vector();
        for (int i = 0; suggestions != null && i < suggestions.size(); i++) {
            String name = (String) suggestions.elementAt(i);
            if (DisplayNameFormatter.isMatch(text, name)) {
                if (!out.contains(name))
                    out.add(name);
            }
        }
        return out;
    }

    @Override
    protected final void showPopup() {
        try {
            // Shown only while focus is on an InnerEditBox, anchored under the popup's secondary
            // view when a popup exists. Any exception, including a context that is not an
            // Activity, is swallowed.
            if (popupWindow != null) {
                View parent = null;
                parent = ((Activity) context).getCurrentFocus();
                if (parent instanceof InnerEditBox) {
                    if (suggestPopup != null)
                        parent = suggestPopup.getViewWrapper()
                                .getSecondaryView();
                    popupWindow.showAsDropDown(parent);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected final void updatePopupPosition() {
        WindowManager wm = (WindowManager) context.getSystemService("window"); // $NON-NLS-1$
        wm.getDefaultDisplay().getHeight();
        int[] location = new int[2];
        // If the lookup throws, location stays {0, 0}, so the popup anchors at the screen's
        // top-left corner.
        try {
            getViewWrapper().getPrimaryView().getLocationOnScreen(location);
        } catch (Exception e) {
        }
        popupX = location[0];
        popupY = location[1];
        // Moves the anchor down by getZoom() from the field's top edge.
        popupY += getZoom();
    }

    @Override
    public final String getTitle() {
        // The title is the current input text, and null stays null.
        String hint = getInputText();
        if (getInputText() != null) {
            getInputText().length();
        }
        return hint;
    }

    @Override
    protected final void prepareLayout() {
        // Replaces the inherited preparation entirely; only visibleRows is reset.
        visibleRows = -1;
    }

    @Override
    protected final int[] getRowIds() {
        return new int[] { KeyCodes.SUGGEST_PRIMARY, KeyCodes.SUGGEST_SECONDARY };
    }

    @Override
    public final void onDataLoaded(DataBuffer result, boolean success) {
        resetSelection();
        // While the model is still running, the result is dropped and any pending request is
        // cancelled. Otherwise the result is merged.
        if (getModel().isRunning()) {
            SuggestManager.getInstance().cancel();
            suppressSearch = false;
        } else {
            if (result != null && result.getChildCount() != 0 && success) {
                Vector temp = new Vector();
                for (int i = 0; i < result.getChildCount(); i++) {
                    // Each child's first string is upper-cased and added only if the current list
                    // does not already hold it.
                    if (!suggestions.contains(result.getChild(i).readString(0).toUpperCase())) {
                        temp.addElement(result.getChild(i).readString(0).toUpperCase());
                    }
                }
                suggestions.addAll(temp);
            }
            // Runs even after a failed or empty load, so the list shows whatever suggestions are
            // already held.
            updateSuggestions();
        }
    }

    /**
     * Called by SearchPopupView.setupView, which links the popup that resetSelection and
     * applyTextChange drive.
     */
    protected final void setListener(SearchPopupView listener) {
        suggestPopup = listener;
    }

    @Override
    public final void setInputText(String text) {
        // Set before the text changes, so the next applyTextChange sends no request; any
        // outstanding request is cancelled as well.
        suppressSearch = true;
        SuggestManager.getInstance().cancel();
        super.setInputText(text);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        try {
            // The keyboard is hidden only while the editor is active. Any Throwable is printed and
            // not rethrown.
            if (inputMethodManager.isActive(editor))
                inputMethodManager.hideSoftInputFromWindow(getViewWrapper().getPrimaryView().getWindowToken(),
                                                           0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void loadSuggestions(String text, boolean load) {
        if (suggestionCache == null)
            suggestionCache = new Hashtable();
        suggestions = new Vector();
        if (text != null) {
            text = text.trim();
        }
        // An empty query takes up to maxSuggestions default suggestions and caches them under the
        // trimmed text.
        if (text.length() == 0) {
            suggestions = SearchSuggestions.getInstance().suggest(null, text,
                                                                  maxSuggestions);
            suggestionCache.put(text, suggestions);
        } else {
            text = text.toLowerCase();
            // The cache is consulted only once it holds at least two entries.
            if (!suggestionCache.isEmpty() && suggestionCache.size() > 1) {
                Vector result = null;
                String minKey = ""; // $NON-NLS-1$
                boolean found = false;
                Enumeration en = suggestionCache.keys();
                while (en.hasMoreElements()) {
                    String key = ((String) en.nextElement()).toLowerCase();
                    // Skipped because every text starts with an empty key, so that entry would
                    // match every query.
                    if (key.length() == 0)
                        continue;
                    // An exact hit uses the stored vector as it is, without filtering.
                    if (key.equals(text)) {
                        result = (Vector) suggestionCache.get(text);
                        break;
                    }

                    // The longest cached prefix wins. For example, with "ca" and "cat" cached, the
                    // text "cats" takes the "cat" list filtered by "cats", whichever key the
                    // enumeration meets first.
                    if (text.startsWith(key)) {
                        if (!found) {
                            found = true;
                            result = filterSuggestions((Vector) suggestionCache.get(key),
                                                       text);
                            minKey = key;
                        } else if (key.length() > minKey.length()) {
                            result = filterSuggestions((Vector) suggestionCache.get(key),
                                                       text);
                            minKey = key;
                        }
                    }
                }
                // A prefix hit is accepted and cached even when filtering leaves it empty. An
                // exact hit with an empty vector falls through to a full lookup.
                if (null != result && (result.size() != 0 || found)) {
                    suggestions = result;
                    suggestionCache.put(text, suggestions);
                    return;
                }
            }
            // With no usable cache entry, the lookup has no limit and its result is cached under
            // the lower-cased text.
            suggestions = SearchSuggestions.getInstance().suggest(null, text, Integer.MAX_VALUE);
            suggestionCache.put(text, suggestions);
        }
    }

    @Override
    public final void applyTextChange(boolean rebuild) {
        ServerProxyRegistry route = ServerProxyRegistry.getInstance();
        // A property value other than "1" turns off server suggestions; the inherited text
        // handling still runs.
        String value = route.getRoute().getProperty("ONE_BOX_SEARCH");
        if (value == null || "1".equals(value)) {
            if (suppressSearch || getInputText().trim().length() <= minQueryLength) {
                SuggestManager.getInstance().cancel();
                suppressSearch = false;
                resetSelection();
            } else {
                SuggestManager manager = SuggestManager.getInstance();
                String key = getInputText().trim();
                BrowserCore core = BrowserCore.getInstance();
                DataBuffer b = (DataBuffer) core.getCache().get("ONEBOX_TRANSACTION_ID");
                // The source is the first string of the cached transaction buffer, or an empty
                // string when there is none.
                String source = b != null && b.getStringCount() > 0 ? b.readString(0) : "";
                // SuggestManager cancels any earlier request before sending this one and makes
                // this field its listener.
                manager.requestSuggestions(key, source, this);
                // The popup is marked pending and the spinner is posted visible until onDataLoaded
                // or resetSelection hides it.
                if (suggestPopup != null) {
                    suggestPopup.showPending = true;
                    suggestPopup.updateVisibility(true);
                    ((ScrollableText) suggestPopup.getModel()).addChild(suggestPopup);
                }
                updateSuggestions();
            }
        }
        // Runs in every case, after the suggestion handling.
        super.applyTextChange(rebuild);
    }

    @Override
    public final void layout() {
        // Run by SearchPopupView when focus is gained; it selects the popup's focused background.
        super.layout();
        if (suggestPopup != null)
            suggestPopup.setFocusState(true);
    }

    @Override
    public final void update() {
        // Run when focus is lost. It cancels the request, clears suppression and selects the
        // unfocused background.
        SuggestManager.getInstance().cancel();
        suppressSearch = false;
        if (suggestPopup != null)
            suggestPopup.setFocusState(false);
        super.update();
    }
}
