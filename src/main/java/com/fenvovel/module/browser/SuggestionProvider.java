/*
 * Supplies suggestion rows for a text field. The constructor used sets the mode. FILTER_FIRST_LINE
 * and FILTER_LAST_LINE hand matching to the shared SearchSuggestions service, which the
 * constructor primes. Any other mode, including the default -1, matches case-insensitive prefixes
 * over up to three DataBuffer string lists. findRows caches each result by typed value, and
 * getRows builds, once, the deduplicated upper-case list from fallbackData.
 */
package com.fenvovel.module.browser;

import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.ui.uilite.VectorSource;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides suggestion rows for a text field, either from the given data
 * buffers or, depending on the mode, from the search suggestions service.
 * Results are cached per typed value.
 */
final class SuggestionProvider implements VectorSource {
    /**
     * Set only in the two service modes; null otherwise.
     */
    private SearchSuggestions searchService;

    /**
     * Built on the first getRows call and returned unchanged afterwards, even if fallbackData
     * later holds other strings.
     */
    private Vector allSuggestions;

    private DataBuffer sourceData;

    private DataBuffer extraData;

    private DataBuffer fallbackData;

    /**
     * Holds the result of the most recent findRows call.
     */
    private Vector matches;

    /**
     * Keyed by typed value. findRows returns a cached vector only if it has elements, so an empty
     * result is recomputed on each call.
     */
    private Hashtable cache = new Hashtable();

    /**
     * Stays -1 for the first two constructors, which therefore always use local prefix matching.
     */
    private int mode = -1;

    /**
     * Constructor with the data searched first.
     * 
     * @param data
     *            -
     */
    public SuggestionProvider(BrowserScriptApi browserScriptApi, DataBuffer data) {
        // Only sourceData is searched; extraData and fallbackData stay null.
        sourceData = data;
    }

    /**
     * Constructor with additional data sets.
     * 
     * @param extraData
     *            -
     * @param fallbackData
     *            -
     */
    public SuggestionProvider(BrowserScriptApi browserScriptApi,
            DataBuffer extraData, DataBuffer fallbackData) {
        // sourceData stays null here, so only these two lists are searched and getRows has rows to
        // return.
        this.extraData = extraData;
        this.fallbackData = fallbackData;
    }

    /**
     * Constructor
     * 
     * @param data
     *            -
     * @param mode
     *            -
     * @param label
     *            -
     */
    public SuggestionProvider(BrowserScriptApi browserScriptApi, DataBuffer data, int mode,
            TextField label) {
        this.mode = mode;
        this.sourceData = data;
        // In FILTER_FIRST_LINE mode the service is cleared, given the data as its pending result,
        // and refreshed on registry thread 8 with an empty string and the label.
        if (this.mode == BrowserScriptApi.FILTER_FIRST_LINE) {
            searchService = SearchSuggestions.getInstance();
            searchService.clearState();
            searchService.pendingResult = sourceData;
            searchService.refresh(ThreadRegistry.getThread(8), "", label);
        } else if (this.mode == BrowserScriptApi.FILTER_LAST_LINE) {
            searchService = SearchSuggestions.getInstance();
            searchService.clearState();
            // In FILTER_LAST_LINE mode the service is cleared and given the data as its stops,
            // with no refresh.
            searchService.setStops(data);
        }
    }

    /**
     * Auxiliary method for sorting
     * 
     * @param words
     *            -
     * @param newWord
     *            -
     */
    private static void insertSorted(Vector words, String newWord) {
        // Compares in lower case but stores in upper case. Example: ["APPLE", "PEAR"] plus "mango"
        // gives ["APPLE", "MANGO", "PEAR"], because "mango" first sorts before "pear". A word that
        // sorts equal goes after the existing one.
        boolean inserted = false;
        String lcNew = newWord.toLowerCase();
        for (int i = 0; i < words.size(); i++) {
            String lcOld = ((String) words.elementAt(i)).toLowerCase();
            if (lcNew.compareTo(lcOld) < 0) {
                words.insertElementAt(newWord.toUpperCase(), i);
                inserted = true;
                break;
            }
        }

        if (!inserted) {
            words.addElement(newWord.toUpperCase());
        }
    }

    /**
     * Get all search resuts
     * 
     * @return search results -
     */
    @Override
    public final Vector getRows() {
        if (null != allSuggestions) {
            return allSuggestions;
        }
        allSuggestions = new Vector();
        // Duplicates are detected after upper-casing, so "Oak" and "OAK" give a single "OAK".
        if (fallbackData != null) {
            for (int i = 0; i < fallbackData.getStringCount(); i++) {
                String value = fallbackData.readString(i);
                if (!allSuggestions.contains(value.toUpperCase())) {
                    allSuggestions.addElement(value.toUpperCase());
                }
            }
        }
        return allSuggestions;
    }

    /**
     * Find row result.
     * 
     * @param value
     *            -
     * @param pos
     *            -
     * @return Vector result of finding,search results -
     */
    @Override
    public final Vector findRows(String value, int pos) {
        matches = (Vector) cache.get(value);
        // A cached non-empty vector is returned as is; further changes to it would show in later
        // calls.
        if ((null != matches) && (matches.size() != 0)) {
            return matches;
        } else {
            matches = new Vector();
            boolean userTypedIn = false;
            if (mode == BrowserScriptApi.FILTER_FIRST_LINE) {
                // Both service modes call getChildCount on sourceData, so they need the
                // constructor that sets it.
                matches = searchService.suggestNearby(value, sourceData
                        .getChildCount());
            } else if (mode == BrowserScriptApi.FILTER_LAST_LINE) {
                matches = searchService
                        .findMatchingLabels(value, sourceData.getChildCount());
            } else {
                if (value != null && value.length() != 0) {
                    // The typed value is stored as typed, not upper-cased, and insertSorted may
                    // place matches before it.
                    matches.addElement(value);
                    userTypedIn = true;
                }

                if (sourceData != null) {
                    for (int i = 0; i < sourceData.getStringCount(); i++) {
                        String name = sourceData.readString(i);
                        // Names from sourceData are not checked for duplicates, unlike those from
                        // the two lists below.
                        if (name.toLowerCase().startsWith(value.toLowerCase())) {
                            insertSorted(matches, name);
                        }
                    }
                }

                if (extraData != null) {
                    for (int i = 0; i < extraData.getStringCount(); i++) {
                        String name = extraData.readString(i);
                        // The upper-case check compares against the stored forms. Example: typing
                        // "Main" with "main st" in sourceData gives ["Main", "MAIN ST"]; the two
                        // differ, so both stay.
                        if (!matches.contains(name.toUpperCase())
                                && name.toLowerCase().startsWith(
                                        value.toLowerCase())) {
                            insertSorted(matches, name);
                        }
                    }
                }

                if (fallbackData != null) {
                    for (int i = 0; i < fallbackData.getStringCount(); i++) {
                        String name = fallbackData.readString(i);
                        if (!matches.contains(name.toUpperCase())
                                && name.toLowerCase().startsWith(
                                        value.toLowerCase())) {
                            insertSorted(matches, name);
                        }
                    }
                }

                // if only 1 match, and it is the string which the user
                // typed in,
                // then no need to display suggestion
                if (matches.size() == 1 && userTypedIn) {
                    // Example: typing "x" with no matching names leaves only ["x"], so the vector
                    // is emptied. It is still cached, but being empty it is recomputed next time.
                    matches.removeAllElements();
                }
            }
            // Hashtable rejects a null key, so findRows needs a non-null value here in every mode.
            cache.put(value, matches);
            return matches;
        }
    }

}
