/*
 * Keeps one shared table of translated strings, merged from JSON bundles by loadResources. It uses
 * that table to replace $(key) placeholders in text or to translate a single key. While
 * substitutionEnabled is false, both lookups return their input unchanged, and null input becomes
 * an empty string in either case.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.framework.data.DataBuffer;
import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Resolves placeholders in the document and the value of the document.
 * </p>
 */
public class PlaceholderResolver {

    /**
     * Created on the first loadResources call; lookups made while substitution is on need it to
     * exist.
     */
    org.json.me.JSONObject strings = null;
    boolean substitutionEnabled = false;

    static PlaceholderResolver instance;

    private PlaceholderResolver() {

    }

    /**
     * Creates the single instance lazily under a class lock, so concurrent first calls get the
     * same object.
     */
    public static PlaceholderResolver getInstance() {
        synchronized (PlaceholderResolver.class) {
            if (instance == null) {
                instance = new PlaceholderResolver();
            }
        }
        return instance;
    }

    /**
     * Copies text up to each $( into the buffer, looks up the key before the next ), and continues
     * after it. Example: with name mapped to Bob, "Hi $(name)!" becomes "Hi Bob!" and an unmapped
     * key gives "Hi name!". "a $(b" has no closing bracket, so "$(" and "b" are appended back,
     * giving "a $(b".
     */
    public final String expandPlaceholders(String str) {
        if (str == null) {
            return "";
        }

        if (!substitutionEnabled) {
            return str;
        }

        int index = str.indexOf("$(");
        if (index == -1) {
            return str;
        }

        StringBuffer buff = new StringBuffer();
        String substr = null;
        String key = null;

        for (;;) {

            substr = str.substring(0, index);
            buff.append(substr);

            str = str.substring(index + 2); // skip past the $(;
            index = str.indexOf(')');
            if (index < 0) {
                buff.append("$(");
                break;
            }
            key = str.substring(0, index);

            String translated = null;
            try {
                translated = strings.getString(key);
            } catch (org.json.me.JSONException ex) {
                // unknown key: the key itself is kept
            }

            if (translated == null) {
                buff.append(key);
            } else {
                buff.append(translated);
            }

            str = str.substring(index + 1); // the rest of the string

            index = str.indexOf("$(");
            if (index == -1) {
                break;
            }
        }

        buff.append(str);

        return buff.toString();
    }

    /**
     * Decodes each child's bytes as UTF-8 and parses them as a JSON object, copying every key into
     * the shared table, so a key present in several bundles keeps the value from the last one.
     * Children that are null, have no bytes or fail to parse are skipped, and the method returns
     * true whatever happens.
     */
    public final boolean loadResources(DataBuffer resource) {

        if (strings == null) {
            strings = new org.json.me.JSONObject();
        }

        for (int i = 0; i < resource.getChildCount(); i++) {
            // each element holds a JSON bundle
            DataBuffer buffer = resource.getChild(i);
            if (buffer != null) {
                byte[] chars = buffer.getBinary();
                if (chars != null) {
                    try {
                        String jsonBundle = new String(chars, "UTF-8");

                        org.json.me.JSONObject bundle = new org.json.me.JSONObject(jsonBundle);
                        for (java.util.Enumeration keys = bundle.keys(); keys.hasMoreElements();) {
                            String key = (String) keys.nextElement();
                            strings.put(key, bundle.get(key));
                        }

                    } catch (UnsupportedEncodingException e) {
                        // try another bundle
                        continue;
                    } catch (org.json.me.JSONException e) {
                        // try another bundle
                        continue;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Same lookup as expandPlaceholders, but for a whole key without scanning for $( markers.
     */
    public final String resolveKey(String key) {

        if (key == null) {
            return "";
        }

        if (!substitutionEnabled) {
            return key;
        }

        StringBuffer buff = new StringBuffer();
        String translated = null;
        try {
            translated = strings.getString(key);
        } catch (org.json.me.JSONException ex) {
            // unknown key: the key itself is kept
        }

        if (translated == null) {
            buff.append(key);
        } else {
            buff.append(translated);
        }

        return buff.toString();
    }
}
