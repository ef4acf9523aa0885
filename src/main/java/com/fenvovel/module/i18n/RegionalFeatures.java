/*
 * Decides per feature whether it is on for the current language, region and carrier, from rows
 * kept in a ByteMap. setStore or replaceEntries installs rows and calls refreshFlags, which runs
 * isEnabledFor for each named feature and stores the inverted answer in the public ...Off fields.
 * isFeatureEnabled evaluates one feature on demand for a region code chosen by the caller. Both
 * read their lookup values from the application's server proxy at call time. Before a store is
 * set, isFeatureEnabled returns true and the flags keep their initial false.
 */
package com.fenvovel.module.i18n;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.serverproxy.LookupStore;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Feature switches per language, region and carrier.
 * <p/>
 * Each stored row has the form "key~-~value". The key is made of fields
 * separated by "." (language, region, carrier, ...) and ends with the
 * feature name. An empty field matches anything. A value of "1" enables
 * the feature; features without a matching row are enabled.
 */
public final class RegionalFeatures {
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private static volatile RegionalFeatures instance;

    public static String trafficKey = "traffic";

    private static String dynamicNavKey = "dynamic_nav";
    private static String fullAudioKey  = "full_audio";
    private static String speedTrapKey = "traffic_speed_trap";
    private static String trafficCameraKey = "traffic_camera";
    private static String speedLimitKey = "traffic_speed_limit";
    private static String laneAssistKey = "lane_assist";
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private static Object lock = new Object();

    /**
     * Compared with the uppercased value part of a row, so only the exact text "1" enables a
     * feature and any other value disables it.
     */
    private static String enabledValue = "1";

    public static String fieldSeparator = ".";
    /**
     * Splits each stored row into key and value; the parse assumes every row contains it.
     */
    public static String recordSeparator = "~-~";
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private ByteMap store;

    // Boolean values for common used
    public boolean trafficOff = false;
    public boolean dynamicNavOff = false;
    public boolean fullAudioOff = false;
    public boolean speedTrapOff = false;
    public boolean cameraOff = false;
    public boolean trafficCameraOff = false;
    public boolean speedLimitOff = false;
    public boolean laneAssistOff = false;
    
    private RegionalFeatures() {

    }

    /**
     * Double-checked creation: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check under the lock stops two threads from each creating one.
     */
    public static RegionalFeatures getInstance() {
        if (instance == null)
            synchronized (lock) {
                if (instance == null)
                    instance = new RegionalFeatures();
            }
        return instance;
    }

    /**
     * Scans every row, so when several rows match, the one enumerated last decides; with no
     * matching row the result stays true. Example: the row "..traffic~-~0" has the key "..TRAFFIC"
     * with all fields empty, so it matches any caller and makes traffic false.
     */
    private boolean isEnabledFor (String lang,
                                  String carrier,
                                  String mobile,
                                  String feature) {
        Enumeration keys = store.keys();
        boolean found = true;
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            byte[] data = store.get(key);
            if (data != null) {
                // The whole row is uppercased. lang is compared ignoring case, but carrier and
                // mobile must already be upper case to equal a non-empty field.
                String row = new String(data).toUpperCase();
                int found2 = row.indexOf(recordSeparator);
                String tmpKey = row.substring(0, found2);
                String tmpValue = row.substring(found2 + recordSeparator.length());
                // Appending the separator and requiring a leading dot makes the feature the whole
                // last field, so ".TRAFFIC~-~" is not found in a traffic_camera row.
                if ((tmpKey + recordSeparator).indexOf(fieldSeparator + feature.toUpperCase() + recordSeparator) != -1) {
                    found2 = tmpKey.indexOf(fieldSeparator);
                    String tmpMetakey = "";
                    int field = 0;
                    String tmpRegion = "";
                    String tmpCarrier = "";
                    // Consumes one dot-separated field per pass and stops when no dot is left, so
                    // the trailing feature name is never assigned. Only the first three fields are
                    // kept and any later ones are dropped. An empty field (dot at index 0) leaves
                    // its variable empty, and an empty field matches anything below.
                    while (found2 >= 0 && found2 < tmpKey.length()) {
                        if (found2 > 0) {
                            switch (field) {
                                case 0:
                                    tmpMetakey = tmpKey.substring(0, found2);
                                    break;
                                case 1:
                                    tmpRegion = tmpKey.substring(0, found2);
                                    break;
                                case 2:
                                    tmpCarrier = tmpKey.substring(0, found2);
                                    break;
                            }
                        }
                        field++;
                        tmpKey = tmpKey.substring(found2 + 1);
                        found2 = tmpKey.indexOf(fieldSeparator);
                    }

                    if ((tmpMetakey.length() == 0 || tmpMetakey.equalsIgnoreCase(lang))
                            && (tmpRegion.length() == 0 || tmpRegion.equals(carrier))
                            && (tmpCarrier.length() == 0 || tmpCarrier.equals(mobile))) {
                        found = tmpValue.equals(enabledValue);
                    }
                }
            }
        }
        return found;
    }


    private void refreshFlags() {
        LookupStore lookups = BaseApplication.getInstance().getServerProxy();
        String lang = lookups.getValue((byte) 1, (byte) 6);
        String carrier = lookups.getValue((byte) 0, (byte) 5);
        String mobile = lookups.getValue((byte) 0, (byte) 4);
        // Each flag is the inverse of isEnabledFor, so a feature with no matching row stays on.
        // The three lookup values are passed in order as lang, carrier and mobile.
        trafficOff = !isEnabledFor(lang, carrier, mobile, trafficKey);
        dynamicNavOff = !isEnabledFor(lang, carrier, mobile, dynamicNavKey);
        fullAudioOff = !isEnabledFor(lang, carrier, mobile, fullAudioKey);
        trafficCameraOff = !isEnabledFor(lang, carrier, mobile, trafficCameraKey);
        speedTrapOff = !isEnabledFor(lang, carrier, mobile, speedTrapKey);
        speedLimitOff = !isEnabledFor(lang, carrier, mobile, speedLimitKey);
        laneAssistOff = !isEnabledFor(lang, carrier, mobile, laneAssistKey);
    }

    /**
     * Sets the feature table and refreshes the flags from it.
     *
     * @param store ByteMap
     */
    public final void setStore(ByteMap store) {
        // A null store leaves the current flags as they were.
        this.store = store;
        if (this.store != null)
            refreshFlags();
    }

    /**
     * Replaces the entries of the feature table and refreshes the flags.
     *
     * @param newValues new entries, feature key to value
     */
    public final void replaceEntries(Hashtable newValues) {
        // Does nothing when either argument is null. Only keys containing a dot are written,
        // numbered from 0 with no gaps: {"en..traffic":"0", "bogus":"1"} stores only index 0, as
        // "en..traffic~-~0". Keys and values must be Strings.
        if (newValues != null && store != null) {
            store.clear();
            Enumeration keys = newValues.keys();
            String key;
            int newIndex = 0;
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                String value = (String) newValues.get(key);
                // valid lines
                if (key.indexOf(fieldSeparator) != -1) {
                    store.put(new Integer(newIndex), (key + recordSeparator + value).getBytes());
                    newIndex++;
                }
            }
            store.flush();
            refreshFlags();
        }
    }

    // Without a feature table every feature is enabled.
    public final boolean isFeatureEnabled(String feature, int region) {
        if (store == null)
            return true;
        LookupStore lookups = BaseApplication.getInstance().getServerProxy();
        String lang = lookups.getValue((byte) 1, (byte) 6);
        String carrier = lookups.getValue((byte) 0, (byte) 4);
        String mobile = "NA";
        // Region 0 gives "NA", 1 "EU" and 2 "CN"; any other value keeps the initial "NA".
        switch (region) {
            case 0:
                mobile = "NA";
                break;
            case 1:
                mobile = "EU";
                break;
            case 2:
                mobile = "CN";
                break;
        }
        // The region name goes second, where isEnabledFor compares it with a row's second field,
        // and the value read into carrier goes third.
        return isEnabledFor(lang, mobile, carrier, feature);
    }
}
