/*
 * Loads browser bundle data at startup and feeds it into BrowserCore. run collects module nodes
 * and passes them to StartupFlow.processBarBundles. When the stored last title differs from the
 * current AppSettings title, run reloads bundle files through loadBrowserData before starting
 * BrowserStartTask on a new thread. loadBrowserData parses the bundle list once per process into
 * static vectors, wraps each listed resource as a DataBuffer child, and hands the result to
 * dispatchMessages, which stores tagged children in BrowserCore while reporting progress.
 * loadMessageFiles fills the lists that sendBundleMessages replays; until it runs those lists are
 * null and nothing is sent.
 */
package com.fenvovel.module.browser;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.data.ByteSource;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.entry.BrowserModuleLoader;
import com.fenvovel.module.entry.StartupFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class BrowserDataLoader implements Task{
    /**
     * Message tags accepted by dispatchMessages; each picks a storeData type (1999 gives
     * HOME_TYPE_BOOKMARK, 1989 gives HOME_TYPE_CATEGORY, 1231 gives HOME_TYPE_DEFAULT).
     */
    static final long TAG_FOLDER_ENTRY_BOOKMARK = 1999;
    static final long TAG_FOLDER_ENTRY_CATEGORY = 1989;
    static final long TAG_HOME_SCREEN = 1231;
    private static final int HOME_TYPE_DEFAULT = 1;
    private static final int HOME_TYPE_BOOKMARK = 2;
    private static final int HOME_TYPE_CATEGORY = 3;
    /**
     * Key in the ServerProxyRegistry map that holds the title of the last completed bundle reload;
     * run compares it with AppSettings title.
     */
    private static final int KEY_LAST_TITLE = 1013;
    /**
     * Static, so every loader instance in the process shares the bundle file lists once they are
     * parsed.
     */
    private static boolean bundleLoaded = false;
    /**
     * File name lists read from keys "1" to "6" of the bundle list; primary, secondary and
     * fallback feed the first-run path, while prefetch, update and extra feed the full path.
     */
    private static Vector primaryFiles, secondaryFiles, prefetchFiles, updateFiles, fallbackFiles, extraFiles;
    private static String primaryKey = "1";
    private static String secondaryKey = "2";
    private static String prefetchKey = "3";
    private static String updateKey = "4";
    private static String fallbackKey = "5";
    private static String extraKey = "6";
    
    /**
     * Last percentage sent to the listener; reset to 0 for each message in dispatchMessages.
     */
    private int _prog = 0;
    /**
     * Set only by stop() and never cleared; loops check it between items and end early.
     */
    private boolean _stop = false;

    /**
     * Output buffer reused by decodeBytes across calls; closed and dropped after each tagged
     * message unless a stop came right after a store.
     */
    private ByteArrayOutputStream buffer = null;
    /**
     * 1000-byte read chunk for decodeBytes, kept and released together with buffer.
     */
    private byte[] readArray = null;
    private ProgressListener progressListener;
    /**
     * Both lists are null until loadMessageFiles runs; sendBundleMessages then sends nothing and
     * returns true.
     */
    private Vector loginMsgList = null;
    private Vector otherMsgList = null;

    private DataFactory dataParser;
    private BrowserCore browserCore;

    /**
     * Instantiates a new <code>BrowserDataLoader</code>.
     */
    public BrowserDataLoader(DataFactory dataParser) {
        this.dataParser = dataParser;
        // Cached core used by dispatchMessages; the other methods call getInstance each time.
        browserCore = BrowserCore.getInstance();
    }

    /**
     * Requests the loader to stop.
     */
    @Override
    public final void stop() {
        _stop = true;
    }

    /**
     * Sets the progress listener.
     * 
     * @param progressListener
     *            the progress listener
     */
    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * to indicate whether the task is running.
     * 
     * @return always <code>false</code>
     */
    @Override
    public final boolean isRunning() {
        return false;
    }

    /**
     * to indicate whether the Browser service is stopped.
     * 
     * @return <code>true</code> if the Browser service is stopped
     */
    @Override
    public final boolean isStopped() {
        return _stop;
    }

    /**
     * send bundle messages to Browser core for parsing.
     * 
     * @param isExist
     *            <code>true</code> to send the non-login messages,
     *            <code>false</code> to send the login messages
     * 
     * @return <code>false</code> if the loader was stopped
     */
    public final boolean sendBundleMessages(boolean isExist) {
        // isExist true selects otherMsgList; false selects loginMsgList.
        Vector loadMsgList = loginMsgList;
        if (isExist) {
            loadMsgList = otherMsgList;
        }

        if (loadMsgList != null) {
            for (int i = 0; i < loadMsgList.size(); ++i) {
                // The stop check comes before each message, so the rest of the list is left unsent
                // and false is returned.
                if (_stop) {
                    return false;
                }

                DataBuffer msg = (DataBuffer) loadMsgList.elementAt(i);
                BrowserCore.getInstance().updateStoredData(msg);
            }
        }
        return true;
    }

    /**
     * load browser data.
     * 
     * @param isExist
     *            <code>true</code> to load all listed bundle files,
     *            <code>false</code> to load only the first of each list
     * @param route
     *            <code>DataBuffer</code> which hold additional messages
     * 
     * @return <code>false</code> if the loader was stopped
     */
    public final boolean loadBrowserData(boolean isExist, DataBuffer route) {
        // Collects wrapped file nodes and route messages, which are all dispatched at the end.
        DataBuffer data = BaseApplication.getInstance().getDataFactory().getBuffer();

        try {
            // Parsed once; later calls reuse the vectors even if the resource changes.
            if (!bundleLoaded) {
                // If the resource cannot be read, loadProperties returns an empty table, so every
                // list below becomes an empty vector.
                Hashtable fylst = loadProperties("/global/all/browser/bundle.binary");

                // Same pattern for each key: an absent key gives an empty list, otherwise the
                // value is split on commas, e.g. "a.bin,b.bin" gives ["a.bin","b.bin"].
                if (fylst.get(primaryKey) == null) {
                    primaryFiles = new Vector();
                } else {
                    primaryFiles = splitCSV((String) fylst.get(primaryKey));
                }

                if (fylst.get(secondaryKey) == null) {
                    secondaryFiles = new Vector();
                } else {
                    secondaryFiles = splitCSV((String) fylst.get(secondaryKey));
                }

                if (fylst.get(prefetchKey) == null) {
                    prefetchFiles = new Vector();
                } else {
                    prefetchFiles = splitCSV((String) fylst.get(prefetchKey));
                }

                if (fylst.get(updateKey) == null) {
                    updateFiles = new Vector();
                } else {
                    updateFiles = splitCSV((String) fylst.get(updateKey));
                }

                if (fylst.get(fallbackKey) == null) {
                    fallbackFiles = new Vector();
                } else {
                    fallbackFiles = splitCSV((String) fylst.get(fallbackKey));
                }

                if (fylst.get(extraKey) == null) {
                    extraFiles = new Vector();
                } else {
                    extraFiles = splitCSV((String) fylst.get(extraKey));
                }

                bundleLoaded = true;
            }

            // Each file gets its own mergeBrowserFiles call in its own slot, so children appear as
            // all prefetch files, then all update files, then all extra files.
            if (isExist) {
                for (int i = 0; i < prefetchFiles.size(); ++i) {
                    if (_stop) {
                        return false;
                    }

                    mergeBrowserFiles(data, (String) prefetchFiles.elementAt(i), "", "");
                }
                for (int i = 0; i < updateFiles.size(); ++i) {
                    if (_stop) {
                        return false;
                    }

                    mergeBrowserFiles(data, "", (String) updateFiles.elementAt(i), "");
                }
                for (int i = 0; i < extraFiles.size(); ++i) {
                    if (_stop) {
                        return false;
                    }
                    mergeBrowserFiles(data, "", "", (String) extraFiles.elementAt(i));
                }

                // The non-login messages are replayed after merging; a stop here returns before
                // route handling and dispatch.
                if (!sendBundleMessages(true)) {
                    return false;
                }
            } else {
                // The first-run path uses only element 0 of primary, secondary and fallback; an
                // empty list passes "", which mergeBrowserFiles skips.
                mergeBrowserFiles(data, primaryFiles.size() > 0 ? (String) primaryFiles.elementAt(0) : "",
                        secondaryFiles.size() > 0 ? (String) secondaryFiles.elementAt(0) : "",
                        fallbackFiles.size() > 0 ? (String) fallbackFiles.elementAt(0) : "");
            }
        } catch (Exception e) {
        }

        // Any exception in the bundle step is discarded, and route handling and dispatch still run
        // with the nodes already appended.
        if (route != null) {
            for (int i = 0; i < route.getChildCount(); ++i) {
                DataBuffer msg = route.getChild(i);
                // A child whose string 0 equals ".messages.bin.browser" sends only its first
                // child, if it has one, straight to the core; every other child joins data for
                // dispatch.
                if (".messages.bin.browser".equals(msg.readString(0))) {
                    if (msg.getChildCount() > 0) {
                        BrowserCore.getInstance().updateStoredData(msg.getChild(0));
                    }
                } else {
                    data.appendChild(msg);
                }
            }
        }

         // Runs even when data has no children, in which case only progress 0 and 100 are
         // reported.
         dispatchMessages(data);

        // The result is false only from the stop checks; swallowed exceptions still return true.
        return true;
    }

    /**
     * load properties.
     * 
     * @param fn
     *            filename
     * 
     * @return <code>Hashtable</code> of properties
     */
    private static Hashtable loadProperties(String fn) {
        // Reads the whole stream, then splits lines on LF; trim also drops a CR. Blank lines and
        // '#' lines are skipped. The key ends at the first TAB, or else the first space, and the
        // trimmed rest is the value; a line with neither gets value "". A repeated key keeps the
        // later line.
        Hashtable result = new Hashtable();
        InputStream in = null;
        // Reading finishes before parsing, so any failure while opening or reading is swallowed
        // and yields an empty table.
        try {
            in = BaseApplication.getInstance().openResourceStream(fn);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                bout.write(chunk, 0, n);
            }
            byte[] buf = bout.toByteArray();

            int offset = 0;
            String line;
            // The end-of-buffer branch catches a last line with no LF, e.g. "a\nb": at i=1 line
            // "a", offset 2; at i=2 length 2-2+1=1 gives "b". A trailing LF takes the first
            // branch, so no extra empty line is made.
            for (int i = 0; i < buf.length; ++i) {
                line = null;
                if (buf[i] == (byte) 10) // when there's a linefeed
                {
                    line = (new String(buf, offset, i - offset)).trim();
                    offset = i + 1;
                } else if (i == buf.length - 1) // when there's end of buffer
                {
                    line = (new String(buf, offset, i - offset + 1)).trim();
                    offset = i + 1;
                }

                if ((line != null) && (line.length() > 0) && (!line.startsWith("#"))) {
                    int j = line.indexOf((char) 9); // TAB
                    if (j == -1) // no TAB
                    {
                        j = line.indexOf((char) 32); // SPACE
                    }

                    if (j == -1) {
                        result.put(line, "");
                    } else {
                        // substring(j).trim() drops the separator itself, so "1\ta.bin" gives key
                        // "1", value "a.bin".
                        result.put(line.substring(0, j).trim(), line.substring(j).trim());
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }                
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * dispatch data to each target.
     * 
     * @param messages
     *            buffer which hold the messages
     */
    private void dispatchMessages(DataBuffer messages) {
        if (progressListener != null)
            progressListener.setProgress(0);
        if (messages != null && messages.getChildCount() > 0) {
            // total counts grandchildren of all messages, including untagged ones, and is the
            // shared denominator for percentages.
            int total = 0;
            for (int i = 0; i < messages.getChildCount(); i++) {
                if (messages.getChild(i) != null)
                    total += messages.getChild(i).getChildCount();
            }
            // Messages are handled from last to first, and removeChild(i) is applied after every
            // index, including ones that were passed over.
            for (int i = messages.getChildCount() - 1; i >= 0; i--) {
                DataBuffer msg = messages.getChild(i);

                // The code comment above already states the order; this resets progress per
                // message.
                _prog = 0;

                // If total is 0 there are no grandchildren, so each message is only removed.
                if (total != 0) {
                    byte[] buffer = null;
                    if (msg != null) {
                        // Field 0 is the tag and field 1 the compression flag; only the value 1
                        // triggers decoding.
                        long tag = msg.readLong(0);
                        long compressed = msg.readLong(1);
                        if (tag == TAG_HOME_SCREEN || tag == TAG_FOLDER_ENTRY_BOOKMARK
                                || tag == TAG_FOLDER_ENTRY_CATEGORY) {
                            int r = msg.getChildCount();
                            boolean stoppedAfterStore = false;
                            // cnt is local to this loop, so the percentage restarts for each
                            // message; with total 4, a last message of 1 child reports 25, then a
                            // first message of 3 children reports 25, 50 and 75.
                            for (int j = 0, cnt = 0; j < r; j++) {
                                DataBuffer bv = msg.getChild(j);
                                // A stop seen here breaks before any store without setting
                                // stoppedAfterStore, so the decode buffers are still released.
                                if (_stop == true) {
                                    break;
                                }
                                if (progressListener != null) {
                                    _prog = ++cnt * 100 / total;
                                    progressListener.setProgress(_prog);
                                }
                                // The compressed binary is decoded and rewrapped at offset 0; a
                                // failed decode gives an empty array to wrap.
                                if (compressed == 1) {
                                    buffer = decodeBytes(bv.getBinary());

                                    bv = dataParser.wrap(buffer, 0);
                                }
                                int type;
                                // The tag is cast to int for the switch; the three tag values fit
                                // easily.
                                switch ((int) tag) {
                                case (int) BrowserDataLoader.TAG_FOLDER_ENTRY_CATEGORY:
                                    type = HOME_TYPE_CATEGORY;
                                    break;
                                case (int) BrowserDataLoader.TAG_FOLDER_ENTRY_BOOKMARK:
                                    type = HOME_TYPE_BOOKMARK;
                                    break;
                                default:
                                    type = HOME_TYPE_DEFAULT;
                                    break;
                                }

                                browserCore.storeData(type, bv);
                                if (_stop == true) {
                                    // stopping right after a store leaves the read buffers in place
                                    stoppedAfterStore = true;
                                    break;
                                }
                            }
                            // Releasing the decode buffers after each message makes the next
                            // decodeBytes call allocate fresh ones.
                            if (!stoppedAfterStore) {
                                if (this.buffer != null) {
                                    try {
                                        this.buffer.close();
                                        this.buffer = null;
                                    } catch (IOException e) {
                                    }
                                }
                                if (readArray != null)
                                    readArray = null;
                            }
                        }
                    }
                }
                // Removing from the highest index down keeps the lower indices valid, so messages
                // is empty when the loop ends.
                messages.removeChild(i);
            }
        }
        // 100 is reported at the end even after a stop.
        if (progressListener != null)
            progressListener.setProgress(100);
    }

    /**
     * merge browser data files.
     * 
     * @param data
     *            buffer for result data
     * @param firstFile
     *            file name to load the data
     * @param secondFile
     *            file name to load the data
     * @param thirdFile
     *            file name to load the data
     */
    private void mergeBrowserFiles(DataBuffer data, String firstFile, String secondFile, String thirdFile) {
        // Each non-empty name is read from /global/all/browser/ plus the name and wrapped at
        // offset 0; non-null nodes are appended in first, second, third order. A null data buffer
        // does nothing.
        if (data != null) {
            if ((firstFile != null) && (firstFile.length() > 0)) {
                byte[] buffer = DisplayNameFormatter.readResource("/global/all/browser/" + firstFile);
                DataBuffer node = dataParser.wrap(buffer, 0);
                if (node != null) {
                    data.appendChild(node);
                }
            }

            if ((secondFile != null) && (secondFile.length() > 0)) {
                byte[] buffer = DisplayNameFormatter.readResource("/global/all/browser/" + secondFile);
                DataBuffer node = dataParser.wrap(buffer, 0);
                if (node != null) {
                    data.appendChild(node);
                }
            }

            if ((thirdFile != null) && (thirdFile.length() > 0)) {
                byte[] buffer = DisplayNameFormatter.readResource("/global/all/browser/" + thirdFile);
                DataBuffer node = dataParser.wrap(buffer, 0);
                if (node != null) {
                    data.appendChild(node);
                }
            }
        }
    }

    /**
     * Helper method to decode a byte array.
     * 
     * @param byteToBeDecoded
     *            byte array
     * 
     * @return byte array
     */
    private byte[] decodeBytes(byte[] byteToBeDecoded) {
        // Opens a dataParser reader over the input and copies all its output into the shared
        // buffer in readArray-sized chunks; any Throwable gives an empty array.
        ByteArrayInputStream bais = null;
        ByteSource br = null;
        byte[] result = null;

        System.currentTimeMillis();
        try {
            bais = new ByteArrayInputStream(byteToBeDecoded);
            br = dataParser.openReader(bais);

            // reset clears output left from the previous call before reuse.
            if (buffer == null)
                buffer = new ByteArrayOutputStream();
            else
                buffer.reset();

            if (readArray == null)
                readArray = new byte[1000];
            int read = 0;
            while ((read = br.read(readArray, 0, readArray.length)) != -1) {
                buffer.write(readArray, 0, read);
            }
            // toByteArray returns a copy, so a later reset does not change the returned array.
            result = buffer.toByteArray();
            return result;
        } catch (Throwable t) {
            result = new byte[] {};
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (Throwable t) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable t) {
                }
            }
            System.currentTimeMillis();
        }
        return result;
    }

    /**
     * convert CSV into vector.
     * 
     * @param csv
     *            CSV string.
     * 
     * @return <code>Vector</code> which stands for the <code>CSV</code>
     */
    private static Vector splitCSV(String csv) {
        // Fields are not trimmed and empty fields are kept: "a,,b" gives ["a","","b"], "a," gives
        // ["a",""] and "" gives [""]. Empty names are then skipped by mergeBrowserFiles.
        Vector result = new Vector();
        int i = 0;
        int j;
        do {
            j = csv.indexOf(',', i);
            if (j == -1) {
                result.addElement(csv.substring(i));
            } else {
                result.addElement(csv.substring(i, j));
                i = j + 1;
            }
        } while (j != -1);

        return result;
    }

    /**
     * 
     * load the message files listed in browser.message.files.
     */
    public final void loadMessageFiles() {
        // New lists replace those from any earlier call.
        loginMsgList = new Vector();
        otherMsgList = new Vector();
        String urlPath = BrowserModuleLoader.getGlobalName();
        byte[] buffer = DisplayNameFormatter.readResource("/global/" + urlPath + "/browser/browser.message.files");
        if (buffer != null) {
            String line;
            int offset = 0;
            // Lines are split on LF exactly as in loadProperties.
            for (int i = 0; i < buffer.length; ++i) {
                line = null;
                if (buffer[i] == (byte) 10) // when there's a linefeed
                {
                    line = (new String(buffer, offset, i - offset)).trim();
                    offset = i + 1;
                } else if (i == buffer.length - 1) // when there's end of
                // buffer
                {
                    line = (new String(buffer, offset, i - offset + 1)).trim();
                    offset = i + 1;
                }

                // Only lines starting with '#' are skipped.
                if ((line != null) && (!((line.length() > 0) && (line.charAt(0) == '#')))) {
                    // The file name is the text after the first TAB, cut at the first '=', e.g.
                    // "x\tLogin.messages.bin=1" gives "Login.messages.bin".
                    int j = line.indexOf((char) 9); // TAB
                    if (j != -1) {
                        line = line.substring(j + 1);
                    }

                    j = line.indexOf('=');
                    if (j != -1) {
                        line = line.substring(0, j);
                    }

                    byte[] msgBuffer = DisplayNameFormatter.readResource("/global/" + urlPath + "/browser/" + line);

                    // A resource that cannot be read is skipped.
                    if (msgBuffer != null) {
                        DataBuffer extlist = BaseApplication.getInstance().getDataFactory()
                                .wrap(msgBuffer, 0);
                        // A case-insensitive match on this one name goes to the login list; every
                        // other file goes to otherMsgList.
                        if (line.equalsIgnoreCase("Login.messages.bin")) {
                            loginMsgList.addElement(extlist);
                        } else {
                            otherMsgList.addElement(extlist);
                        }
                    }
                }
            }
        }
    }

    /**
     * @see Task#run(int) run the task.
     * 
     * @param phase
     *            startup phase
     */
    @Override
    public final void run(int phase) {
        System.currentTimeMillis();

        // The five module nodes are combined into one buffer, skipping nulls, and handed to
        // StartupFlow.processBarBundles.
        DataBuffer defResourcesIcons = BrowserModuleLoader.loadDefaultResourceIcons();
        DataBuffer presetSpots = BrowserModuleLoader.loadModuleData(BrowserModuleLoader.SERVER_PRESET_SPOTS_NODE);
        DataBuffer barMenu = BrowserModuleLoader.loadModuleData(BrowserModuleLoader.SERVER_BAR_MENU_NODE);
        DataBuffer mapColor = BrowserModuleLoader.loadMapColor();
        DataBuffer msgRules = BrowserModuleLoader.loadMsgRules();
        // first time load data(*.binary etc)
        DataBuffer data = BaseApplication.getInstance().getDataFactory().getBuffer();

        if (defResourcesIcons != null)
            data.appendChild(defResourcesIcons);
        if (presetSpots != null)
            data.appendChild(presetSpots);
        if (barMenu != null)
            data.appendChild(barMenu);
        if (mapColor != null)
            data.appendChild(mapColor);
        if (msgRules != null)
            data.appendChild(msgRules);

         StartupFlow.processBarBundles(data);
        // reload browser bundle data when the title changed
        String lastTitle = ServerProxyRegistry.getInstance().getMap()
                .getString(KEY_LAST_TITLE);
        // A missing stored title is null, so equals is false and the bundle data is reloaded.
        if (!AppSettings.getInstance().title.equals(lastTitle)) {
            // load updated bundle data
            progressListener = null;
             loadBrowserData(true, null);
            // The title is saved only after an unstopped reload, so a stopped reload repeats on
            // the next run; a stop also skips starting BrowserStartTask.
            if (!_stop) {
                // update title to avoid reload bundle data
                ServerProxyRegistry.getInstance().getMap().putString(KEY_LAST_TITLE,
                        AppSettings.getInstance().title);
            } else {
                return;
            }
        }
        
        // Started whether or not a reload took place.
        new Thread(new BrowserStartTask(this)).start();

        System.currentTimeMillis();
    }

}
