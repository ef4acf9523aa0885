/*
 * Serves address autocompletion from one shared instance, built on first use by getInstance. Two
 * stop arrays back it. recentStops is filled by setStops and filtered by prefix in
 * findMatchingLabels. candidates is rebuilt by run from pendingResult after refresh queues this
 * task, and is read by suggestNearby and findStop. Each array is sorted by distance in place the
 * first time it is searched with a fix whose latitude and longitude are both non-zero. suggest
 * merges strings from BrowserCore with the stored address lists and hot brands. The save and
 * modify methods rewrite the address store, and cacheByKey maps normalized labels to stop data for
 * getStopByDetailLine.
 */
package com.fenvovel.module.addressbook;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.poi.Poi;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.location.LocationFix;
import com.fenvovel.module.browser.StopDataUtils;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.ListItemManager;

import java.util.Hashtable;
import java.util.Vector;

public final class SearchSuggestions implements Task {
    /**
     * volatile lets the unlocked first test in getInstance see a fully built object once another
     * thread has published it.
     */
    private static volatile SearchSuggestions instance;
    /**
     * Holds the region value from the server proxy at the last reload; refresh compares against
     * it, and any change forces a new load.
     */
    private static String cachedRegion;
    /**
     * Guards instance creation, the array swaps in setStops and run, and the ready and refreshing
     * checks in refresh.
     */
    private static Object lock = new Object();
    /**
     * Starts at 100 and is raised in run to the longest label loaded; nothing here lowers it.
     */
    private int maxLabelLength = 100;
    /**
     * Every label run loads, in load order and with duplicates; containsLabel scans it and both
     * resets replace it.
     */
    private Vector knownLabels = new Vector();
    /**
     * Set by setStops; findMatchingLabels reorders it by distance once per new array.
     */
    private StopEntry[] recentStops;
    /**
     * Built by run from pendingResult; suggestNearby reorders it by distance, and findStop scans
     * it in whatever order it then holds.
     */
    private StopEntry[] candidates;
    private TextField page;
    /**
     * Input for run: it must be set before the queued job runs, and run clears it whether or not
     * the load succeeds.
     */
    public DataBuffer pendingResult;
    /**
     * Distance-sort flag for recentStops; distancesSorted below is the matching flag for
     * candidates.
     */
    private boolean sortedByDistance;
    private boolean distancesSorted;
    /**
     * True from the moment refresh queues this task until run finishes or fails.
     */
    private boolean refreshing = false;
    /**
     * True once candidates hold a load for the current region; stop() also sets it, and
     * suggestNearby returns nothing while it is false.
     */
    private boolean ready = false;
    /**
     * Country value seen by the last finished load; it is null while a load is pending and ""
     * after a reset, and either makes refresh reload.
     */
    private String lastRegion;
    private BaseApplication framework = BaseApplication.getInstance();

    /** Cached stop data by normalized label. */
    private Hashtable cacheByKey /* key -> StopData */;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private SearchSuggestions() {
        cacheByKey = new Hashtable();
    }

    public static void saveAddress(Address poi) {
        // save recent searched address
        Address temAdr = BaseApplication.getInstance().getAddressKit().getAddress();
        // A stop takes priority: the address is stored as type 3 with that stop, otherwise as type
        // 2 with its poi, and status 1 is set in both cases.
        if (poi.getStop() != null) {
            temAdr.setStatus(1);
            temAdr.setType(3);
            temAdr.setStop(poi.getStop());
        } else {
            temAdr.setStatus(1);
            temAdr.setType(2);
            temAdr.setPoiAddress(poi.getPoi());
        }

        // Without a name the new address keeps whatever name getAddress gave it.
        if (poi != null && poi.getName() != null) {
            temAdr.setName(poi.getName());
        }

        // Each call adds the new address and syncs the store straight away.
        BaseApplication.getInstance().getAddressStore().addAddress(temAdr);
        BaseApplication.getInstance().getAddressStore().sync();
    }

    /**
     * Inserts the specified String, converted to upper case, into a Vector so
     * that the elements of the Vector remain sorted ignoring case. This assumes
     * that the Vector was already sorted.
     *
     * @param v
     *            the Vector to which s is to be inserted
     * @param s
     *            the String to be inserted
     */
    private static void insertSorted(Vector v, String s) {
        // Scans in order and inserts before the first element that compares greater in lower case,
        // so equal keys land after existing ones. Example: v = [APPLE, PEAR] and s = "mango" give
        // [APPLE, MANGO, PEAR]; a string greater than all others is appended.
        boolean comesBefore;
        String current;
        String toInsert;

        comesBefore = false;
        toInsert = s.toLowerCase();
        for ( int i = 0; i < v.size(); i++ ) {
            current = ( (String) v.elementAt(i) ).toLowerCase();
            if ( toInsert.compareTo(current) < 0 ) {
                comesBefore = true;
                v.insertElementAt(s.toUpperCase(), i);
                break;
            }
        }
        if ( !comesBefore ) {
            v.addElement(s.toUpperCase());
        }
    }

    /**
     * Compares two Stop objects and determines if they are the same.
     *
     * @param a
     *            the first Stop
     * @param b
     *            the second Stop
     * @return true if the Stops are considered the same. False otherwise.
     */
    private static boolean sameStop(Stop a, Stop b) {
        // Two null stops are not equal either. Only city, address, code and phone are compared,
        // each through equalsNormalized; names and coordinates play no part.
        if((a == null)||(b == null))
            return false;

        return DisplayNameFormatter.equalsNormalized(a.getCity(), b.getCity())
                && DisplayNameFormatter.equalsNormalized(a.getAddress(), b
                        .getAddress())
                && DisplayNameFormatter.equalsNormalized(a.getCode(), b.getCode())
                && DisplayNameFormatter.equalsNormalized(a.getPhone(), b.getPhone());
    }

    /**
     * Returns true if the String begins with the given prefix, ignoring case.
     *
     * @param s
     *            the String to check
     * @param prefix
     *            the prefix
     * @return true if the String begins with the given prefix, ignoring case.
     */
    private static boolean hasPrefixIgnoreCase(String s, String prefix) {
        // A null s fails before the prefix is looked at, while a null or empty prefix matches any
        // non-null s. Example: s = "Main St" with prefix "ma" matches 'm' and 'a' and returns
        // true; a prefix longer than s returns false.
        if (s == null) {
            return false;
        }

        if ((prefix == null) || (prefix.length() == 0)) {
            return true;
        }

        if (s.length() >= prefix.length()) {
            for (int i = 0; i < prefix.length(); i++) {
                if (Character.toLowerCase(s.charAt(i)) != Character
                        .toLowerCase(prefix.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static SearchSuggestions getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SearchSuggestions();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a cache key: upper case, single spaces between words and no space
     * after a comma.
     */
    private static String normalizeKey(String s) {
        String t;
        char[] buf;
        int next;
        char c;
        boolean space;
        boolean comma;

        // Null yields the empty key.
        if (s == null) {
            return "";
        }

        t = s.trim();

        // The output never grows past the trimmed input, since an emitted space always stands for
        // at least one consumed space, so this length is enough.
        buf = new char[t.length()];
        next = 0;
        space = false;
        comma = false;
        // Worked example: "main   st ,  springfield" gives "MAIN ST,SPRINGFIELD". A run of spaces
        // becomes one space before the next character. A space before a comma is dropped because
        // the comma case never writes it. A space after a comma is dropped because comma is still
        // set.
        for (int i = 0; i < t.length(); i++) {
            c = t.charAt(i);
            switch (c) {
            case ' ':
                space = true;
                break;
            case ',':
                comma = true;
                buf[next++] = ',';
                break;
            default:
                if (space && !comma) {
                    buf[next++] = ' ';
                }
                buf[next++] = Character.toUpperCase(c);
                space = false;
                comma = false;
                break;
            }
        }

        return new String(buf, 0, next);
    }

    /**
     * Finds the first candidate Stop whose name starts the given address or,
     * failing that, whose city occurs in it.
     *
     * @param address
     *            the address
     * @return the matching Stop, or null if none match.
     */

    public final Stop findStop(String address) {
        Stop s;
        int i;
        // try searching the label first
        for (i = 0; (candidates != null) && (i < candidates.length); i++) {
            s = (Stop) candidates[i].stop;
            if (address.startsWith(s.getName())) {
                return s;
            }
        }

        // or try searching the city
        for (i = 0; (candidates != null) && (i < candidates.length); i++) {
            s = (Stop) candidates[i].stop;
            if (address.indexOf(s.getCity()) != -1) {
                return s;
            }
        }
        return null;

    }

    public final Vector suggestNearby(String address, int limit) {
        boolean isNearBy = false;
        Vector result = new Vector();
        // Nothing is offered until a load or stop() has set ready.
        synchronized (lock) {
            if (!ready) {
                return result;
            }
        }

        if (candidates != null && candidates.length > 0) {
            // Distances are worked out once per load. If the fix has a zero latitude or longitude
            // they are skipped and distancesSorted stays false, so the next call tries again.
            if (!distancesSorted) {
                GpsData[] gpss = new GpsData[1];
                // The location client's position is preferred; only without one is a default fix
                // created and handed to countSatellites with a count of 1.
                LocationFix activeLocation = BaseApplication.getInstance()
                        .getLocationClient().getLocation();
                if (activeLocation != null && activeLocation.getPosition() != null){
                    gpss[0] = activeLocation.getPosition();
                }else{
                    gpss[0] = BaseApplication.getInstance().getGpsProvider()
                    .createDefaultFix();
                    BaseApplication.getInstance().getGpsService().countSatellites(1, gpss);
                }

                if (gpss[0].getLatitude() != 0 && gpss[0].getLongitude() != 0) {
                    for (int i = 0; i < candidates.length; i++) {
                        // calculate distance
                        Stop s = (Stop) candidates[i].stop;
                        // GeoMath.distance receives the plain latitude and longitude differences,
                        // and the result is kept as the entry's int distance.
                        candidates[i].distance = GeoMath
                                .distance(
                                        s.getLatitude() - gpss[0].getLatitude(),
                                        s.getLongitude() - gpss[0].getLongitude());
                    }

                    // sort the list
                    framework.getDataFactory().getSorter().sort(
                            candidates, candidates[0], candidates.length);
                    // The sort just above takes candidates[0] only as its comparator; any
                    // StopEntry would serve, since compare reads just its two arguments.
                    distancesSorted = true;
                }
            }
            // Nearby entries are first matched against their stop's address; if that fails they,
            // like the rest, can still match on the label, and the label is added either way.
            // Because the size check follows the add, a limit of 0 or less still returns one
            // match.
            for (int i = 0; i < candidates.length; i++) {
                String label = candidates[i].label;
                isNearBy = candidates[i].nearby;
                if (label != null) {
                    if (isNearBy && DisplayNameFormatter.matches(address,
                            ((Stop) candidates[i].stop).getAddress())) {
                        result.addElement(label);
                        if (result.size() >= limit) {
                            return result;
                        }
                    } else if (DisplayNameFormatter.matches(address,
                            label)) {
                        result.addElement(label);
                        if (result.size() >= limit) {
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final Vector suggest(Vector result, String address, int limit) {
        System.currentTimeMillis();

        // An empty vector passed in is replaced, not filled, so the caller's own empty vector
        // stays empty; a non-empty one is appended to and returned.
        if (result == null || result.size() == 0) {
            result = new Vector();
        }
        //to add recent search results
        //recent search should be pick out and display first.

        DataBuffer rs = BrowserCore.getInstance()
                .getData("RESENT_SEARCH_STRING");
        // Recent search strings come first and keep the order BrowserCore gives them.
        for ( int i = 0; ((null != rs) && (i < rs.getStringCount())); i++) {
            String label = rs.readString(i);
            // Only the part before the first "(" is upper-cased: "main st (home)" becomes "MAIN ST
            // (home)". A "(" at index 0 leaves the string as it is.
            if (label.indexOf("(") > 0) {
                label = label.substring(0, label.indexOf("(")).toUpperCase() + label.substring((label.indexOf("(")),label.length());
            }
            if (DisplayNameFormatter.matches(address, label)
                    && !result.contains(label)) {
                result.addElement(label);

                if (result.size() >= limit) {
                    return result;
                }
            }
        }

        String oneBoxfromServer = ServerProxyRegistry.getInstance().getRoute().lookup("ONE_BOX_SEARCH") ;
        Vector alphaSortedAddresses = new Vector();
        // A missing ONE_BOX_SEARCH value or "1" enables both stored-address passes; any other
        // value skips them, though hot brands are still offered.
        if ((null == oneBoxfromServer) || ("1".equals(oneBoxfromServer))){
            //to add saved address
            Vector currentSavedAddresses = BaseApplication.getInstance().getAddressStore().getEntries();
            for (int i = 0; i < currentSavedAddresses.size(); i++) {
                Address existEle = (Address) currentSavedAddresses.elementAt(i);
                // Entries with status 2 were marked deleted by saveFavoriteAddress or saveRecentAddress and are
                // never offered.
                if (existEle.getStatus() != 2) {

                    String label = DisplayNameFormatter.formatLabel(existEle);

                    // Labels are compared and stored upper-cased, so entries that differ only in
                    // case collapse into one suggestion.
                    if (label != null && label.length() > 0
                            && DisplayNameFormatter.matches(address, label)
                            && !result.contains(label.toUpperCase())) {
                        // Saved addresses are appended in store order, unlike the recent ones
                        // below, which are kept alphabetical.
                        result.addElement(label.toUpperCase());

                        if (result.size() >= limit) {
                            return result;
                        }
                    }
                }
            }

            //to add recent search results
            Vector currentRelatedRecentAddresses = BaseApplication
                    .getInstance().getAddressStore().getItems();
            for (int i = 0; i < currentRelatedRecentAddresses.size(); i++) {
                Address existEle = (Address) currentRelatedRecentAddresses
                        .elementAt(i);
                if (existEle.getStatus() != 2) {

                    String label = DisplayNameFormatter.formatLabel(existEle);

                    if (label != null && label.length() > 0
                            && DisplayNameFormatter.matches(address, label)
                            && !result.contains(label.toUpperCase())
                            && !alphaSortedAddresses.contains(label.toUpperCase())) {
                        // These go into alphaSortedAddresses rather than result, so the limit
                        // checks count both lists and merge them before an early return.
                        insertSorted(alphaSortedAddresses,label.toUpperCase());

                        if (result.size() + alphaSortedAddresses.size() >= limit) {
                            result.addAll(alphaSortedAddresses);
                            return result;
                        }
                    }
                }
            }
        }

        //to add hot brands
        if (0 != address.length()) {
            DataBuffer brandList = BrowserCore.getInstance().getData(
                    "HOT_BRAND_NODE");
            for (int i = 0; ((null != brandList) && (i < brandList.getStringCount())); i++) {
                // Brands are upper-cased before matching and merged into the same alphabetical
                // list as the recent addresses.
                String brand = brandList.readString(i).toUpperCase();
                if (DisplayNameFormatter.matches(address, brand)
                        && !result.contains(brand)
                        && !alphaSortedAddresses.contains(brand)) {
                    insertSorted(alphaSortedAddresses,brand);

                    if (result.size() + alphaSortedAddresses.size() >= limit) {
                        result.addAll(alphaSortedAddresses);
                        return result;
                    }
                }
            }
        }

        // Without an early return the alphabetical list is appended once here. Each early return
        // appends it itself, so it is never added twice.
        result.addAll(alphaSortedAddresses);

        return result;
    }

    @Override
    public final void stop() {
        // Stopping only marks the task ready; it does not clear refreshing or pendingResult.
        ready = true;
    }

    @Override
    public final boolean isRunning() {
        // Reports refreshing, so the task counts as running from queueing in refresh until run
        // ends.
        return refreshing;
    }

    @Override
    public final boolean isStopped() {
        return false;
    }

    /**
     * Entry i of the buffer supplies both the stop slice and its label. A null buffer leaves
     * recentStops unchanged. Clearing sortedByDistance makes findMatchingLabels sort the new array
     * again.
     */
    public final void setStops(DataBuffer buffer) { // we'll keep these in
        // unsorted order for a
        // while
        if ( null != buffer ) {
            sortedByDistance = false;

            // Entries are built outside the lock; only the swap into recentStops below takes it.
            Vector v = new Vector(buffer.getChildCount());
            for (int i = 0; i < buffer.getChildCount(); i++) {
                Stop s = framework.getStopManager().createStop(buffer.getChild(i));
                // Child i becomes the stop and string i its label, so the buffer's children and
                // strings must line up by index.
                String l = buffer.readString(i);

                StopEntry e = new StopEntry();
                e.stop = s;
                e.label = l;
                v.addElement(e);
            }

            synchronized (lock) {
                recentStops = new StopEntry[v.size()];
                for (int i = 0; i < v.size(); i++) {
                    recentStops[i] = (StopEntry) v.elementAt(i);
                }
            }
        }
    }

    public final void refresh(ThreadManager manager, String address,
            TextField p) {
        // refresh if locale changed
        String currentCountry = framework.getServerProxy().getValue(
                (byte) 3, (byte) 8);
        if (currentCountry == null) {
            currentCountry = "";
        }

        String currentRegion = framework.getServerProxy().getValue(
                (byte) 0, (byte) 5);

        synchronized (lock) {
            // Example: after run stored country X, a later call seeing country Y, or a changed
            // region, clears ready and starts a new load.
            if ((lastRegion == null)
                    || (lastRegion.equals(""))
                    || (!(lastRegion.equals(currentCountry)))
                    || (cachedRegion == null)
                    || (!(currentRegion.equals(cachedRegion)))) {
                ready = false;
                cachedRegion = currentRegion;
            }

            // A call made while a load is running may clear ready but queues nothing; the running
            // load sets ready again when it finishes.
            if (!ready && !refreshing) {
                // Clearing lastRegion means a failed load still leaves refresh a reason to reload
                // next time; clearing candidates drops the old stops at once.
                lastRegion = null;
                candidates = null;
                // refreshing stays true until run() finishes, so a second
                // call cannot start another load meanwhile.
                refreshing = true;
                ready = false;

                // Kept so run can reset its list after loading; the query text is written into it
                // before the job is queued.
                page = p;
                if (page != null)
                    page.setInputText(address);
                manager.addJob(this);
            }
        }
    }

    public final Vector findMatchingLabels(String label, int limit) {
        Vector vResult = new Vector();
        if (recentStops != null) {
            // Unlike suggestNearby, this uses only the default fix and never the location client.
            // It re-sorts only after setStops clears sortedByDistance, and a zero latitude or
            // longitude skips the sort until the next call.
            if (!sortedByDistance && recentStops.length > 0) {
                GpsData[] gpss = new GpsData[1];
                gpss[0] = framework.getGpsProvider()
                        .createDefaultFix();
                framework.getGpsService().countSatellites(1, gpss);
                StopEntry se = null;
                if (gpss[0].getLatitude() != 0 && gpss[0].getLongitude() != 0) {
                    for (int i = 0; i < recentStops.length; i++) {
                        // calculate distance
                        se = recentStops[i];
                        Stop s = (Stop) se.stop;
                        se.distance = GeoMath
                                .distance(
                                        s.getLatitude() - gpss[0].getLatitude(),
                                        s.getLongitude() - gpss[0].getLongitude());

                    }
                    // sort the list
                    framework.getDataFactory().getSorter().sort(
                            recentStops, recentStops[0], recentStops.length);
                    // As in suggestNearby, recentStops[0] serves only as the comparator.
                    sortedByDistance = true;
                }
            }
            // Example: label "Bus:Main St" with query "main" fails the first prefix test. The text
            // after the first ':' is "Main St", which matches, so the whole label is added. An
            // empty query matches every label, and a limit of 0 or less still returns one.
            for (int i = 0; i < recentStops.length; i++) {
                String l = recentStops[i].label;
                if (l != null) {
                    if (hasPrefixIgnoreCase(l, label)) {
                        vResult.addElement(l);

                        if (vResult.size() >= limit) {
                            return vResult;
                        }
                    } else {
                        int index = l.indexOf(':');
                        if (-1 != index) {
                            String retVal = l.substring(index + 1);
                            if (hasPrefixIgnoreCase(retVal, label)) {
                                vResult.addElement(l);

                                if (vResult.size() >= limit) {
                                    return vResult;
                                }
                            }
                        }
                    }
                }
            }
            return vResult;
        }
        return vResult;
    }

    /** Returns the cached data for the given label, if any. */
    public final DataBuffer getStopByDetailLine(String address) {
        // Looks up with the same normalization the load methods use to store, so "main st , x"
        // finds an entry stored under "MAIN ST,X"; a null address looks up the empty key.
        String normalized = normalizeKey(address);
        return (DataBuffer) cacheByKey.get(normalized);
    }

    /** Processes movie data returned from the server and updates the
     * matching recently searched entry.
     */

    public final void saveRecentAddress(DataBuffer data) {
        Vector recentSearched = BaseApplication.getInstance().getAddressStore().getItems();

        // Any payload whose field 0 is not "movie" leaves the store untouched.
        if (data.readString(0).equals("movie")) {
            Address needUpdate = BaseApplication.getInstance().getAddressKit().getAddress();
            Poi poi = BaseApplication.getInstance().getPoiManager().createPoi(data, BaseApplication.getInstance().getStopManager());
            // Field 1 equal to "hasRated" marks the poi selected; anything else, null included,
            // clears it.
            if ((null != data.readString(1))
                    && (data.readString(1).equals("hasRated"))) {
                poi.setSelected(true);
            } else {
                poi.setSelected(false);
            }

            needUpdate.setPoiAddress(poi);

            // update recently searched entry
            for (int i = 0; i < recentSearched.size(); i++) {
                Address entry = ((Address) recentSearched.elementAt(i));
                if (entry.getStatus() == 2) {
                    continue;
                }

                if (null != entry.getPoi()) {
                    // we need to check if old data exist
                    if (entry.getPoi().getTimestamp() == poi.getTimestamp()) {
                        // On a timestamp match needUpdate becomes the stored entry, so the record
                        // added below carries that entry's poi and name rather than the freshly
                        // built poi.
                        needUpdate = (Address) recentSearched
                                .elementAt(i);
                        // update old data to mark as deleted
                        if (needUpdate.getStatus() == 1) {
                            // A status-1 entry leaves the list outright; the else branch keeps any
                            // other entry but marks it 2, which every reader in this class skips.
                            recentSearched.removeElementAt(i);
                        } else {
                            needUpdate.setStatus(2);
                        }
                        break;
                    }
                } else if (entry.getStop() != null
                        && needUpdate.getPoi() != null) {
                    // stop match
                    if (sameStop(needUpdate.getPoi().getStop(), entry
                            .getStop())) {
                        // update old data to mark as deleted
                        if (entry.getStatus() == 1) {
                            recentSearched.removeElementAt(i);
                        } else {
                            entry.setStatus(2);
                        }
                        break;
                    }
                }
            }

            // sync UI process
            Address recentAddress = BaseApplication.getInstance().getAddressKit().getAddress();
            // The fresh address from getAddress gets the chosen poi, status 1 and type 0, and is
            // then added and synced; a name is copied only when needUpdate has one.
            if ((null != needUpdate) && (null != needUpdate.getPoi())) {
                recentAddress.setPoiAddress(needUpdate.getPoi());
                recentAddress.setStatus(1);
                recentAddress.setType(0);

                if (needUpdate.getName() != null) {
                    recentAddress.setName(needUpdate.getName());
                }

                BaseApplication.getInstance().getAddressStore()
                        .addAddress(recentAddress);
                BaseApplication.getInstance().getAddressStore().sync();
            }
        }
    }
    
    /**
     * Handles the saved list in the same way saveRecentAddress handles the recent list. Any payload whose
     * field 0 is not "poi" is read as a stop.
     */
    public final void saveFavoriteAddress(DataBuffer data) {
        Vector recentSaved = BaseApplication.getInstance().getAddressStore().getEntries();

        if (data.readString(0).equals("poi")) {
            Address needUpdate = BaseApplication.getInstance().getAddressKit().getAddress();
            Poi poi = BaseApplication.getInstance().getPoiManager().createPoi(data, BaseApplication.getInstance().getStopManager());
            if ((null != data.readString(1))
                    && (data.readString(1).equals("hasRated"))) {
                poi.setSelected(true);
            } else {
                poi.setSelected(false);
            }

            needUpdate.setPoiAddress(poi);

            // update unique entry
            for (int i = 0; i < recentSaved.size(); i++) {
                Address entry = ((Address) recentSaved.elementAt(i));
                if (entry.getStatus() == 2) {
                    continue;
                }

                if (null != entry.getPoi()) {
                    // we need to check if old data exist
                    if (entry.getPoi().getTimestamp() == poi.getTimestamp()) {
                        needUpdate = (Address) recentSaved
                                .elementAt(i);
                        // update old data to mark as deleted
                        if (needUpdate.getStatus() == 1) {
                            recentSaved.removeElementAt(i);
                        } else {
                            needUpdate.setStatus(2);
                        }
                        break;
                    }
                } else if (entry.getStop() != null
                        && needUpdate.getPoi() != null) {
                    // stop match
                    if (sameStop(needUpdate.getPoi().getStop(), entry
                            .getStop())) {
                        // update old data to mark as deleted
                        if (entry.getStatus() == 1) {
                            recentSaved.removeElementAt(i);
                        } else {
                            entry.setStatus(2);
                        }

                        break;
                    }
                }
            }

            // saveAddress stores a fresh copy built from needUpdate, so a matched stored entry is
            // re-added rather than edited in place.
            saveAddress(needUpdate);

            return;
        } else {
            // update stop type

            // we don't have full object now, so just a portion of it here for
            // matching.
            Address recentSearchNeedUpdate = framework.getAddressKit()
                    .getAddress();
            // The stop comes from child 0 only; no other part of the payload is read on this path.
            Stop stop = BaseApplication.getInstance()
                    .getStopManager().createStop(data.getChild(0));

            recentSearchNeedUpdate.setStop(stop);
            String name = "";
            // The display name falls back from stop name to city to address, skipping null or
            // blank values: name "  " and city "Springfield" give "Springfield". A null stop
            // leaves the name "", and since sameStop rejects null it matches nothing.
            if (stop != null) {
                name = stop.getName();
                if (name == null || name.trim().length() <= 0) {
                    name = stop.getCity();
                    if (name == null || name.trim().length() <= 0) {
                        name = stop.getAddress();
                    }
                }
            }

            recentSearchNeedUpdate.setName(name);
            // check if old data exist
            for (int i = 0; i < recentSaved.size(); i++) {
                Address entry = ((Address) recentSaved.elementAt(i));
                if (entry.getStatus() == 2) {
                    continue;
                }
                boolean stopMatch = false;

                // An entry counts as a match if either its own stop or its poi's stop equals the
                // new stop.
                if (entry.getStop() != null) {
                    stopMatch = sameStop(entry
                            .getStop(), recentSearchNeedUpdate
                            .getStop());
                }

                boolean poiMatch = false;

                if ((entry.getPoi() != null)
                        && (entry.getPoi().getStop() != null)) {
                    poiMatch = sameStop(entry
                            .getPoi().getStop(),
                            recentSearchNeedUpdate.getStop());
                }

                if (stopMatch || poiMatch) {
                    // Unless the new name equals resource string 50, the stored entry replaces the
                    // new address, so its own name and stop are what saveAddress stores. The
                    // status-2 mark below goes to whichever object recentSearchNeedUpdate then
                    // holds.
                    if (!framework.getResourceCacheBase().getString(50).equals(recentSearchNeedUpdate.getName())) {
                        recentSearchNeedUpdate = (Address) recentSaved
                                .elementAt(i);
                    }
                    if (((Address) recentSaved.elementAt(i)).getStatus() == 1) {
                        recentSaved.removeElementAt(i);
                    } else {
                        recentSearchNeedUpdate.setStatus(2);
                    }
                    break;
                }
            }

            saveAddress(recentSearchNeedUpdate);
        }
    }

    /** Marks the saved and recent entries of the given poi as rated. */
    public final void modifyRecentAddress(DataBuffer data) {
        Vector recentSaved = BaseApplication.getInstance().getAddressStore().getEntries();
        Vector recentSearched = BaseApplication.getInstance().getAddressStore().getItems();
        Poi poi = BaseApplication.getInstance().getPoiManager().createPoi(data, BaseApplication.getInstance().getStopManager());

        // Only "poi" payloads change anything, and each list updates at most its first live entry
        // with a matching timestamp.
        if (data.readString(0).equals("poi")) {
            if (poi != null) {
                for (int i = 0; i < recentSaved.size(); i++) {
                    Address entry = ((Address) recentSaved.elementAt(i));
                    if (entry.getStatus() != 2 && entry.getPoi() != null
                            && entry.getPoi().getTimestamp() == poi.getTimestamp()) {
                        // Status 3 plus selected marks the entry as rated; the previous rating is
                        // copied from the new poi, or set to 0 when it has none.
                        entry.setStatus(3);
                        entry.getPoi().setSelected(true);
                        entry.getPoi().setAttribute("userPreviousRating",
                                poi.getAttribute("userPreviousRating") == null
                                        ? new Integer(0) : poi.getAttribute("userPreviousRating"));
                        break;
                    }
                }

                for (int i = 0; i < recentSearched.size(); i++) {
                    Address entry = ((Address) recentSearched.elementAt(i));
                    if (entry.getStatus() != 2 && entry.getPoi() != null
                            && entry.getPoi().getTimestamp() == poi.getTimestamp()) {
                        entry.setStatus(3);
                        entry.getPoi().setSelected(true);
                        entry.getPoi().setAttribute("userPreviousRating",
                                poi.getAttribute("userPreviousRating") == null
                                        ? new Integer(0) : poi.getAttribute("userPreviousRating"));
                        break;
                    }
                }
            }
            // Sync runs for every "poi" payload, even when createPoi gave null and nothing
            // changed.
            framework.getAddressStore().sync();
        }
    }

    public final boolean containsLabel(String label) {
        // A linear, case-insensitive scan; null never matches.
        if (label != null) {
            for (int i = 0; i < knownLabels.size(); i++) {
                if (((String) knownLabels.elementAt(i))
                        .equalsIgnoreCase(label)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }
    
    /** Collects labels of recent addresses and caches their stop data. */
    public final DataBuffer loadSuggestions() {
        Vector currentRelatedRecentAddresses = BaseApplication.getInstance().getAddressStore().getItems();
        DataBuffer result = BaseApplication.getInstance().getDataFactory().getBuffer();
        for (int i = 0; i < currentRelatedRecentAddresses.size(); i++) {
            Address existEle = (Address) currentRelatedRecentAddresses.elementAt(i);
            // Status-2 entries are skipped; every other non-empty label is written, duplicates
            // included.
            if (existEle.getStatus() != 2) {
                
                //filter null locations
                String label = DisplayNameFormatter.formatLabel(existEle);
                
                if ((label != null) && (label.length() > 0)) {
                    result.writeString(label);
                    
                    String key = normalizeKey(label);
                    
                    // Only entries with a stop are cached, and the first label to claim a key
                    // keeps it, since existing keys are not overwritten.
                    if((null != existEle.getStop()) && (! cacheByKey.containsKey(key))){
                            cacheByKey.put(key, StopDataUtils.getStopData((Object) existEle.getStop()));
                    }
                    
                }
            }
        }
        
        return result;
    }
    /** Collects labels of saved addresses and caches their stop data. */
    public final DataBuffer loadRecentSuggestions() {
        // Same steps as loadSuggestions over the entries list instead of the items list, filling
        // the same cacheByKey.
        Vector relatedFavoriteAddresses = BaseApplication
        .getInstance().getAddressStore().getEntries();
        DataBuffer result = BaseApplication.getInstance().getDataFactory().getBuffer();
        
        for (int i = 0; i < relatedFavoriteAddresses.size(); i++) {
            Address existEle = (Address) relatedFavoriteAddresses
                    .elementAt(i);
            if (existEle.getStatus() != 2) {
                String label = DisplayNameFormatter.formatLabel(existEle);
                
                if ((label != null) && (label.length() > 0)) {
                    result.writeString(label);
                    
                    String key = normalizeKey(label);
                    
                    if((null != existEle.getStop()) && (! cacheByKey.containsKey(key))){
                        cacheByKey.put(key, StopDataUtils.getStopData((Object) existEle.getStop()));
                    }
                }
            }
        }
    
        return result;
    }

    /**
     * Frees memory and resets all data variables.
     */
    public final void resetAll() {
        // ready and refreshing are left as they are; setting lastRegion to "" makes the next
        // refresh clear ready and reload. The static cachedRegion is kept as well.
        recentStops = null;

        sortedByDistance = false;

        knownLabels = new Vector();

        candidates = null;
        distancesSorted = false;
        lastRegion = "";

        page = null;

        // Dropping the cache means getStopByDetailLine finds nothing until a load method fills it
        // again.
        cacheByKey = new Hashtable();
    }

    /**
     * Frees memory and resets data variables, except the label cache.
     */
    public final void clearState() {
        // Same as resetAll but keeps cacheByKey, so getStopByDetailLine still finds earlier entries.
        recentStops = null;

        sortedByDistance = false;

        knownLabels = new Vector();

        candidates = null;
        distancesSorted = false;
        lastRegion = "";

        page = null;
    }

    /**
     * Consumes pendingResult once; the finally block clears it even after a failure. With nothing
     * pending, refreshing stays true, and refresh() then queues no further job.
     */
    @Override
    public final void run(int allottedTime) {
        try {
            if (pendingResult == null) {
                return;
            }
            DataBuffer result = pendingResult;

            if (result != null) {
                Vector recentStopsVec = new Vector(result
                        .getChildCount());
                Stop s;
                String ls;
                String formatted;
                StopEntry e;
                // Child i gives the stop and string i its label, as in setStops.
                for (int i = 0; i < result.getChildCount(); i++) {
                    s = framework.getStopManager().createStop(
                            result.getChild(i));
                    ls = result.readString(i);
                    formatted = framework.getStringResource()
                            .formatStopShort(s, false);

                    // A null label falls back to the stop's short formatted form.
                    if (ls == null) {
                        ls = formatted;
                    }
                    knownLabels.addElement(ls);
                    if (ls.length() > maxLabelLength) {
                        maxLabelLength = ls.length();
                    }

                    // Example for the nearby test: city "North Springfield" with address
                    // "Springfield" gives " NORTH SPRINGFIELD ".indexOf(" SPRINGFIELD ") = 6, so
                    // nearby is true. An address equal to the whole city is found at 0 and gives
                    // false.
                    e = new StopEntry();
                    e.stop = s;
                    e.label = ls;
                    // nearby when the address occurs as a later word of the city
                    e.nearby = new StringBuffer(" ").append(s.getCity()
                            .toUpperCase()).append(" ").toString().toUpperCase().
                    indexOf(new StringBuffer(" ").append(s.getAddress()).append(" ").toString().toUpperCase() ) > 0 ;

                    recentStopsVec.addElement(e);
                }

                synchronized (lock) {
                    // lastRegion takes the current country so refresh skips reloading until it
                    // changes, and distancesSorted is cleared so suggestNearby sorts the new
                    // array.
                    lastRegion = framework.getServerProxy().getValue(
                            (byte) 3, (byte) 8);
                    distancesSorted = false;
                    candidates = new StopEntry[recentStopsVec
                            .size()];
                    for (int i = 0; i < recentStopsVec.size(); i++) {
                        candidates[i] = (StopEntry) recentStopsVec
                                .elementAt(i);
                    }
                    ready = true;
                }
            }
            // The list is reset only when the focused container's focused child is this page, and
            // the page must then be a ListItemManager for the cast to succeed.
            if (page != null) {
                Component focusOne = page.getModel().getRoot().getFocused();
                if (focusOne instanceof Container) {
                    focusOne = ((Container) focusOne).getFocused();
                    if (page.equals(focusOne))
                        ((ListItemManager) page).reset();
                }
            }
            refreshing = false;
        } catch (Exception ex) {
            // the load is dropped
            refreshing = false;
        } finally {
            // Whether the load succeeded, failed or found nothing pending, the buffer is dropped
            // here. After a failure ready stays false, so the next refresh queues a new load.
            pendingResult = null;
        }
    }
}
