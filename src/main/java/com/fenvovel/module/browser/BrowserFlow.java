/*
 * Connects an embedded browser core to the app's flow machine. The browser calls handleAction with
 * a numeric action id and a redirect name, and each branch fills results at once, calls a local
 * service, or stores values in the flow's key store and schedules a numbered flow state. Screens
 * later report back through onCode, which builds a DataBuffer reply and hands it to the waiting
 * session through respond or respondToTrip. responder holds at most one waiting session and is
 * cleared after each delivery, while pendingResponder keeps the last session answered by
 * respondToTrip so that later navigation events can reach it again. A lazily created static
 * instance is wired into the browser core as its view owner, action handler, state callback and
 * count provider.
 */
package com.fenvovel.module.browser;

import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.browsercore.framework.PlaceholderResolver;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Stack;
import java.util.Vector;

public class BrowserFlow extends com.fenvovel.module.flow.BaseFlow
        implements com.fenvovel.browsercore.api.StateCallback,
        com.fenvovel.browsercore.api.ActionHandler,
        com.fenvovel.browsercore.api.CountProvider,
        com.fenvovel.framework.gps.SatelliteListener,
        com.fenvovel.framework.handset.ControlListener {

    /**
     * Labels in action 10011 that start with this prefix are resource ids. The substring(2) there
     * skips exactly two characters, so a prefix of another length also needs that call changed.
     */
    private static String resourcePrefix = "##";
    protected static BrowserFlow instance = null;
    /**
     * recordStat puts this in front of the action id or redirect name, giving keys such as LS_9001
     * or LS_RestoreNav.
     */
    private static String statPrefix = "LS_";

    /**
     * onCode case 22 hands this view to the browser core, action 9009 uses it to open a message
     * page, and reset clears it.
     */
    protected com.fenvovel.browsercore.api.BrowserView browserView;
    /**
     * The session still waiting for a reply. respond() clears it after one delivery; only
     * respondToTrip answers a session again (the one that navigation's last event answered).
     */
    protected com.fenvovel.browsercore.api.BrowserSession responder;
    public EventFilter primaryPanel;
    public EventFilter secondaryPanel;

    /**
     * Action id of the most recent handleAction call. onCancel checks it for 9002 so that the
     * location client still stops when the cancel arrives with another sentinel.
     */
    private int lastCommand;

    /**
     * The session that navigation's last event (search along, Send ETA) answered: with none pending
     * (Back on the page over guidance leaves none), respondToTrip posts to its page again.
     */
    private com.fenvovel.browsercore.api.BrowserSession pendingResponder;

    /**
     * Plain flag set by setSuspended and read by isSuspended. It is separate from the suspendedKey
     * entry that handleAction removes and onState(0) reads.
     */
    protected boolean suspended = false;

    /**
     * registerHandlers reads this.audioContext, so it must run after super(audioHost) rather than
     * before.
     */
    public BrowserFlow(com.fenvovel.framework.audio.AudioHost audioHost) {
        super(audioHost);
        registerHandlers();
    }

    /**
     * Writes into the stop returned by the stop manager's getCurrentStop instead of building a new
     * stop. Longs 1, 2 and 3 become latitude, longitude and kind; each is cast down, so only the
     * low bits survive (a byte for kind). Strings 0, 1, 2, 3, 5 and 6 become name, city, address,
     * phone, code and description. Long 0 and string 4 are not read.
     */
    private com.fenvovel.framework.stops.Stop toStop(com.fenvovel.framework.data.DataBuffer d) {
        int index = (int) d.readLong(1);
        int order = (int) d.readLong(2);
        byte kind = (byte) d.readLong(3);
        String name = d.readString(0);
        String city = d.readString(1);
        String address = d.readString(2);
        String phone = d.readString(3);
        String code = d.readString(5);
        String description = d.readString(6);
        com.fenvovel.framework.stops.Stop stop = audioContext.getStopManager().getCurrentStop();
        stop.setLatitude(index);
        stop.setLongitude(order);
        stop.setKind(kind);
        stop.setCity(city);
        stop.setAddress(address);
        stop.setPhone(phone);
        stop.setName(name);
        stop.setCode(code);
        stop.setDescription(description);
        return stop;
    }

    /**
     * Turns a browser action name into an internal action key, ignoring case, and the table used
     * depends on whether the stop plugin reports itself hidden. For example, with the plugin
     * hidden "NAVTO" gives driveTo, and with it shown both "NAV" and "AC" give driveTo.
     * "GetDirections" is mapped only in the shown table and "directions" only in the hidden one.
     * Names missing from the active table come back unchanged, and null returns null before the
     * plugin is consulted.
     */
    protected static String mapActionName(String actionName) {
        if (actionName == null) {
            return null;
        }

        boolean isPoiHidden =
                com.fenvovel.module.entry.plugin.StopPlugin.getInstance().isHidden();

        if (isPoiHidden) {
            if (actionName.equalsIgnoreCase("navTo")) {
                return "driveTo";
            }
            else if (actionName.equalsIgnoreCase("directions")) {
                return "getDirections";
            }
            else if (actionName.equalsIgnoreCase("map")) {
                return "mapIt";
            }
            else if (actionName.equalsIgnoreCase("search")) {
                return "searchNearby";
            }
            else {
                return actionName;
            }
        }
        else {
            if (actionName.equalsIgnoreCase("NAV") ||
                actionName.equalsIgnoreCase("AC")) {
                return "driveTo";
            }
            else if (actionName.equalsIgnoreCase("MAP")) {
                return "mapIt";
            }
            else if (actionName.equalsIgnoreCase("BIZ")) {
                return "searchNearby";
            }
            else if (actionName.equalsIgnoreCase("SHA")) {
                return "shareAddress";
            }
            else if (actionName.equalsIgnoreCase("WEATHER")) {
                return "weather";
            }
            else if (actionName.equalsIgnoreCase("COMMUTE_ALERT")) {
                return "commuteAlert";
            }
            else if (actionName.equalsIgnoreCase("MOVIES")) {
                return "movies";
            }
            else if (actionName.equalsIgnoreCase("GetDirections")) {
                return "getDirections";
            }
            else {
                return actionName;
            }
        }
    }

    /**
     * Restarts the browser at the say-command entry. It pops and resets every page in the window's
     * history stack until the stack is empty, then clears synced audio. Last, it opens the entry
     * URL with one named parameter, SayCommand, whose value is a buffer from the data factory.
     * shouldAutoStart and onCode case 19 call it.
     */
    private void onStateChanged() {
        com.fenvovel.browsercore.framework.BrowserCore browserCore;
        browserCore = com.fenvovel.browsercore.framework.BrowserCore.getInstance();

        // The pages are reset in pop order, newest first, and the loop ends with the history stack
        // empty, so Back has nothing to return to after the restart.
        Stack stack = browserCore.getWindow().getHistoryStack();
        while (stack.size() > 0) {
            com.fenvovel.browsercore.api.ui.Page next;
            next = (com.fenvovel.browsercore.api.ui.Page) stack.pop();
            next.reset();
        }
        com.fenvovel.module.audio.AudioSyncManager.getInstance().clear();

        com.fenvovel.app.BaseApplication.getInstance();

        String entry = com.fenvovel.app.BaseApplication.getServiceLocator().getActionUrl("BrowserSayCommandEntry");

        // openUrl takes a Vector of NamedData key/value pairs, the same form that buildTripContext
        // returns.
        Vector params = new Vector();
        com.fenvovel.browsercore.framework.NamedData data;
        data = new com.fenvovel.browsercore.framework.NamedData();
        data.key = "SayCommand";
        data.value = audioContext.getDataFactory().getBuffer();
        params.addElement(data);

        browserCore.openUrl(entry, params);
    }

    /**
     * Delivers one reply to the waiting session and then forgets it, so a second respond before
     * the next handleAction does nothing. sentinel is passed as onInput's first argument: the
     * shown callers use 0 for a normal answer and 4 from onCode case 5 and afterListeners. The
     * method is synchronized on the flow like handleAction, so a new request cannot replace
     * responder between the null check and the call.
     */
    synchronized void respond(int sentinel,
            com.fenvovel.framework.data.DataBuffer value) {
        if (responder != null) {
            responder.onInput(sentinel, value);
            responder = null;
        }
    }

    /**
     * Navigation's events answer the pending session; with none pending, the session that got the
     * last one answers again, with this value in place of its answer, as it did (BrowserSession.onInput).
     */
    private synchronized void respondToTrip(com.fenvovel.framework.data.DataBuffer value) {
        if (responder != null) {
            // The session is remembered before respond clears responder, so a later trip event
            // with nothing pending can still reach this same page.
            pendingResponder = responder;
            respond(0, value);
        }
        else if (pendingResponder != null && pendingResponder.url != null && pendingResponder.getResults() != null
                && !pendingResponder.getResults().isEmpty()) {
            ((com.fenvovel.browsercore.framework.NamedData) pendingResponder.getResults().lastElement()).value = value;
            // The line before this one rewrote, in place, the value of the last NamedData in the
            // remembered session's results. The session is then made the window's current session
            // and the core's onData is called with the same value. If the remembered session has
            // no url or no results, the event is dropped without any reply.
            com.fenvovel.browsercore.framework.BrowserCore.getInstance().getWindow().getSettings().session = pendingResponder;
            com.fenvovel.browsercore.framework.BrowserCore.getInstance().onData(0, value);
        }
    }

    /**
     * Stamps the current time under key LS_ plus action on stat 741, but only when the stat
     * container has that stat and it is not null. For example, action 9003 records under LS_9003.
     */
    private static void recordStat(String action) {
        com.fenvovel.framework.stat.StatContainer sc;
        sc = com.fenvovel.framework.stat.StatHolder.instance;
        if (sc.hasStat(741)) {
            com.fenvovel.framework.stat.Stat stat;
            stat = sc.getStat(741);
            if (stat != null) {
                String key = statPrefix + action;
                stat.setValue(System.currentTimeMillis(), key);
            }
        }
    }

    /**
     * Creates the flow on first use, with the application instance as its audio host. Construction
     * runs registerHandlers, which initializes the browser core if it is not initialized yet.
     */
    public static BrowserFlow getInstance() {
        if (instance == null) {
            instance = new BrowserFlow(com.fenvovel.app.BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * Returns the current instance without creating one. It is null before the first getInstance
     * call and after reset.
     */
    public static BrowserFlow peekInstance() {
        return instance;
    }

    /**
     * Resets the DsrManager and clears the audio sync manager. It runs before the flow leaves a
     * screen (onState 0, exitToHome, openMainScreen, tryBackNavigation, openRouteScreen), on a
     * ScrollableText screen change, and before the pause in action 9013.
     */
    private static void stopAudio() {
        com.fenvovel.module.audio.dsr.DsrManager.getInstance().reset();
        com.fenvovel.module.audio.AudioSyncManager.getInstance().clear();
    }

    /**
     * Entry point for every browser action. The result is chosen per branch: 2 for absent or
     * malformed parameters, 4 when params has no children in 9009, 9013 and 10002, 5 for 9001,
     * 9011 and 9012, and 3 for most branches that schedule a state or start an outside step. It is
     * 0 for branches that only fill results and for unknown ids, while 9003 and
     * DriveToOffCoverageCheck return their service's own result. Being synchronized, it cannot run
     * at the same time as respond or respondToTrip.
     */
    @Override
    public final synchronized int handleAction(
            com.fenvovel.browsercore.api.BrowserSession browserSession, int action,
            com.fenvovel.framework.data.DataBuffer params,
            com.fenvovel.framework.data.DataBuffer results, String redirect) {

        // CheckBlueTooth leaves the pending session alone, so an earlier request still gets its
        // reply. Every other action replaces responder, and an earlier unanswered session is then
        // never answered here; the page's own action ends its being over guidance.
        if (!"CheckBlueTooth".equalsIgnoreCase(redirect)) {
            responder = browserSession;
            pendingResponder = null;
            // Removing suspendedKey makes the next onState(0) take the normal stop-audio path
            // instead of scheduling 109029.
            removeKey(com.fenvovel.module.browser.BrowserConstants.suspendedKey);
        }

        int returnValue = 0;
        lastCommand = action;
        switch (action) {
            // Trip request: params child 0 is the destination record and child 1 is the trip
            // context. In the destination record, long 0 equal to 1 sets hasEndPoint and string 0
            // equal to "Search Along" sets searchAlong. Child 0 is the end point and child 1, if
            // present, is the start stop. Children 2 and 3 hold dwell times as decimal strings and
            // are read only when at least four children exist.
            case 9001:
                boolean hasEndPoint = false;
                com.fenvovel.framework.data.DataBuffer destinationData;
                destinationData = params.getChild(0);
                if (destinationData == null) { // we must have DestinationData
                    returnValue = 2;
                    break;
                }

                hasEndPoint = ((int) destinationData.readLong(0) == 1);
                boolean searchAlong = "Search Along".equals(destinationData.readString(0));

                // first try Address type endpoint
                if (destinationData.getChild(0) == null) {
                    returnValue = 2;
                    break;
                }
                else {
                    // Both end keys are cleared before either is set, so after this action only
                    // one of endAddressKey and endStopKey holds a value.
                    removeKey(com.fenvovel.module.flow.FlowConstants.endAddressKey);
                    removeKey(com.fenvovel.module.flow.FlowConstants.endStopKey);
                }

                com.fenvovel.framework.data.DataBuffer endPointData = destinationData.getChild(0);
                com.fenvovel.framework.address.Address endPointAddress = null;
                com.fenvovel.framework.stops.Stop endPoint  = null;
                // The end point's shape decides its type: a record with child buffers is parsed as
                // an Address, and a flat record is read field by field by toStop.
                if (endPointData.getChildCount() > 0) // this is an Address datatype
                    endPointAddress = audioContext.getAddressFactory().createAddress(endPointData, audioContext.getPoiManager(), audioContext.getStopManager());
                else // this is a Stop datatype
                    endPoint = toStop(endPointData);

                // startStopKey is cleared every time and set again only when child 1 exists and is
                // not an empty stop, so a start stop from an earlier trip never carries over.
                removeKey(com.fenvovel.module.flow.FlowConstants.startStopKey);

                if (destinationData.getChildCount() >= 2) {
                    com.fenvovel.framework.stops.Stop s = toStop(destinationData.getChild(1));
                    if (!StopDataUtils.isEmptyStop(s))
                        put(com.fenvovel.module.flow.FlowConstants.startStopKey, s);
                }

                if (destinationData.getChildCount() >= 4) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric string, and
                    // no catch surrounds it here, so handleAction then exits with the end and
                    // start keys already removed. For example, children 2 and 3 holding "300" and
                    // "0" store 300 and 0.
                    int retStopDwell = Integer.parseInt(destinationData.getChild(2).readString(0));
                    putInt(com.fenvovel.module.flow.FlowConstants.retStopDwellKey, retStopDwell);
                    int startStopDwell = Integer.parseInt(destinationData.getChild(3).readString(0));
                    putInt(com.fenvovel.module.flow.FlowConstants.startStopDwellKey, startStopDwell);
                }

                putBoolean(com.fenvovel.module.flow.FlowConstants.hasEndPointKey, hasEndPoint);
                putBoolean(com.fenvovel.module.flow.FlowConstants.searchAlongKey, searchAlong);

                if (endPointAddress != null) {
                    put(com.fenvovel.module.flow.FlowConstants.endAddressKey, endPointAddress);
                }
                else{
                    put(com.fenvovel.module.flow.FlowConstants.endStopKey, endPoint);
                }

                com.fenvovel.framework.data.DataBuffer tripContext;

                // The trip context is stored as received, without inspection.
                tripContext = params.getChild(1);
                put(com.fenvovel.module.flow.FlowConstants.tripContextKey, tripContext);

                // State 109003 is scheduled only after every trip key is written, so everything it
                // reads from the store is already in place.
                scheduleState(109003);

                recordStat(Integer.toString(action));
                returnValue = 5;
                break;
            // Location lookup: a new LocationLocalService gets the audio context and this flow as
            // its satellite listener, so its GPS callbacks reach onSatelliteData, which schedules
            // 109018. A template id of 3 from execute also schedules 109004, and the browser gets
            // 3 either way.
            case 9002:
                com.fenvovel.module.browser.localservice.location.LocationLocalService f;
                f = new com.fenvovel.module.browser.localservice.location.LocationLocalService();
                f.setAudioService(this.audioContext);
                f.setGpsService((com.fenvovel.framework.gps.SatelliteListener) this);
                // responder here is always the session of this very call, because only the
                // CheckBlueTooth redirect leaves it untouched.
                int templateId = f.execute(responder, params);
                if (templateId == 3) {
                    scheduleState(109004);
                }
                returnValue = 3;
                break;
            // The map service is a shared instance. The stat is recorded before execute, so it
            // counts even if execute throws.
            case 9003:
                com.fenvovel.module.browser.localservice.map.MapLocalService mf;
                mf = com.fenvovel.module.browser.localservice.map.MapLocalService.getInstance();
                mf.setAudioService(this.audioContext);
                recordStat(Integer.toString(action));
                returnValue = mf.execute(responder, params);
                break;
            // Works at once: the fetcher writes into results and 0 is returned straight after,
            // with no state scheduled.
            case 9004:
                com.fenvovel.module.browser.localservice.location.LocationFetcher sef;
                sef = new com.fenvovel.module.browser.localservice.location.LocationFetcher();
                sef.setAudioService(this.audioContext);
                sef.fetchLocation(params, results);
                returnValue = 0;
                break;
            // Feedback: needs child 0 with a non-null string 0, otherwise nothing opens but 3 is
            // still returned. With the trace setting off, a message page shows resource string
            // 27002 with an OK button. With it on, a HandsetEventListener bound to this flow and
            // the current responder is added to the voice controller's lifecycle listeners before
            // openUrl runs.
            case 9009:
                if (params.getChildCount() == 0) {
                    returnValue = 4;
                }
                else {
                    com.fenvovel.framework.res.ResourceStore res;
                    com.fenvovel.framework.data.DataBuffer feedBackRef;
                    feedBackRef = params.getChild(0);
                    if ((feedBackRef != null) && (feedBackRef.readString(0) != null)) {
                        res = audioContext.getResourceCacheBase();
                        if (!com.fenvovel.module.AppSettings.getInstance().trace) {
                            browserView.openPage(null, res.getString(27002), "OK", null, 0, null, null);
                        }
                        else {
                            final String text = feedBackRef.readString(0);
                            HandsetEventListener listener;
                            listener = new HandsetEventListener(this, this.responder);
                            listener.owner.audioContext.getVoiceController().addLifecycleListener(listener);
                            listener.owner.audioContext.getVoiceController().openUrl(text);
                        }
                    }
                    recordStat(Integer.toString(action));
                    returnValue = 3;
                }
                break;
            case 9010:
                // Hands 15 and no extra data to the snooze scheduler and returns 0 at once.
                audioContext.getSnoozeScheduler().schedule(15L, null);
                returnValue = 0;
                break;
            // With params present, a non-empty string 0 in child 0 schedules 109035 only when it
            // is exactly "Received Addresses", and any other non-empty string schedules nothing. A
            // missing child or an empty string schedules 109008. Null params schedules nothing,
            // but the stat and the result 5 still follow.
            case 9011:
                if (params != null) {
                    com.fenvovel.framework.data.DataBuffer d;
                    d = params.getChild(0);
                    if ((d != null) && (!d.readString(0).equals(""))) {
                        if ((d != null) &&
                                (d.readString(0).equals("Received Addresses"))) {
                            scheduleState(109035);
                        }
                    }
                    else {
                        scheduleState(109008);
                    }
                }
                recordStat(Integer.toString(action));
                returnValue = 5;
                break;
            // Schedules 109009 and records the stat whatever params holds.
            case 9012:
                scheduleState(109009);
                recordStat(Integer.toString(action));
                returnValue = 5;
                break;
            // Dial: string 0 of child 0 is dialed. When string 1 is exactly "TRUE", audio stops
            // and the app pauses, and this happens after dial is called.
            case 9013:
                if (params.getChildCount() == 0) {
                    returnValue = 4;
                }
                else {
                    com.fenvovel.framework.data.DataBuffer dataBuffer;
                    dataBuffer = params.getChild(0);
                    if ((dataBuffer != null) && (dataBuffer.readString(0) != null)) {
                        String text = dataBuffer.readString(0);
                        int len = text.length();
                        audioContext.getVoiceController().dial(text);
                    }
                    if ((dataBuffer != null) && (dataBuffer.readString(1) != null)) {
                        String val = dataBuffer.readString(1);
                        if ("TRUE".equals(val)) {
                            stopAudio();
                            com.fenvovel.app.AppController.getInstance().pause(true, null);
                        }
                    }
                    recordStat(Integer.toString(action));
                    returnValue = 3;
                }
                break;
            case 10001:
                if (params != null) {
                    int selectedIndex = (int) params.readLong(0);
                }
                returnValue = 2;
                break;
            // Confirm dialog: the title is string 0 of child 0, or "Confirm?" when that child or
            // string is missing. It is stored under titleKey before 109012 is scheduled.
            case 10002:
                if (params.getChildCount() == 0) {
                    returnValue = 4;
                }
                else {
                    String titleText;
                    com.fenvovel.framework.data.DataBuffer dataBuffer;
                    dataBuffer = params.getChild(0);
                    if ((dataBuffer == null) || (dataBuffer.readString(0) == null)) {
                        titleText = "Confirm?";
                    }
                    else {
                        titleText = dataBuffer.readString(0);
                    }

                    put(com.fenvovel.module.browser.BrowserConstants.titleKey, titleText);
                    scheduleState(109012);
                    returnValue = 3;
                }
                break;
            // Iterator next: the current index is long 0 of the single child, or of child 0 when
            // child 1 carries the list separately. The index plus one is written to results with a
            // result of 0 only while it stays below the list's child count; otherwise the code
            // reaches the 2 below. For example, index 2 over 3 children gives 3, which is not
            // below 3, so the result is 2.
            case 10003:
                if (params != null) {
                    int index;
                    if (1 == params.getChildCount()) {
                        com.fenvovel.framework.data.DataBuffer iterator;
                        iterator = params.getChild(0);
                        index = (int) iterator.readLong(0);
                        index++;
                        if (iterator.getChildCount() > index) {
                            // The break inside the if leaves the whole switch, skipping the
                            // returnValue = 2 after the if blocks.
                            results.writeLong((long) index);
                            returnValue = 0;
                            break;
                        }
                    }
                    else if (2 == params.getChildCount()) {
                        index = (int) params.getChild(0).readLong(0);
                        index++;
                        if (params.getChild(1).getChildCount() > index) {
                            results.writeLong((long) index);
                            returnValue = 0;
                            break;
                        }
                    }
                }
                returnValue = 2;
                break;
            // Iterator previous: same layout as 10003, but the index is decremented and must stay
            // at 0 or above. For example, index 0 becomes -1 and gives 2, while index 3 over 5
            // children writes 2 and gives 0.
            case 10004:
                if (params != null) {
                    int index;
                    if (1 == params.getChildCount()) {
                        com.fenvovel.framework.data.DataBuffer iterator;
                        iterator = params.getChild(0);
                        index = (int) iterator.readLong(0);
                        index--;
                        if  ((iterator.getChildCount() > index) && (index >= 0)) {
                            results.writeLong((long) index);
                            returnValue = 0;
                            break;
                        }
                    }
                    else if (2 == params.getChildCount()) {
                        index = (int) params.getChild(0).readLong(0);
                        index--;
                        if  ((index >= 0) && (params.getChild(1).getChildCount() > index)) {
                            results.writeLong((long) index);
                            returnValue = 0;
                            break;
                        }
                    }
                }
                returnValue = 2;
                break;
            // Reads three optional children: string 0 of child 0 as the last action, long 0 of
            // child 1 as a session id, and string 0 of child 2 as a behavior. The strings default
            // to empty and the id to -177. The three values go under titleKey, startPointKey and
            // endPointKey before 109002 is scheduled.
            case 10005:
                if (params == null) {
                    returnValue = 2;
                    break;
                }

                com.fenvovel.framework.data.DataBuffer d;

                String lastAction = "";
                int sessionId = -177;
                String behavior = "";

                if (params.getChildCount() != 0) {
                    d = params.getChild(0);
                    if ((d != null) && (d.readString(0) != null)) {
                        lastAction = d.readString(0);
                    }

                    d = params.getChild(1);
                    // longCount guards readLong, so a child 1 with no longs keeps the default id.
                    if ((d != null) && (d.longCount() > 0)) {
                        sessionId = (int) d.readLong(0);
                    }

                    d = params.getChild(2);
                    if ((d != null) && (d.readString(0) != null)) {
                        behavior = d.readString(0);
                    }
                }

                put(com.fenvovel.module.browser.BrowserConstants.titleKey, lastAction);
                putInt(com.fenvovel.module.browser.BrowserConstants.startPointKey, sessionId);
                put(com.fenvovel.module.browser.BrowserConstants.endPointKey, behavior);
                scheduleState(109002);
                recordStat(Integer.toString(action));
                returnValue = 3;
                break;
            // Current location: writes seven longs to results in a fixed order: timestamp,
            // latitude, longitude, altitude, heading, a literal 0, and accuracy. The casts drop
            // any fraction. With no fix or no position, results stays empty and 0 is still
            // returned.
            case 10006:
                com.fenvovel.location.LocationFix lf;
                lf = com.fenvovel.app.BaseApplication.getInstance().getLocationClient().getLocation();
                if ((lf != null) && (lf.getPosition() != null)) {
                    com.fenvovel.framework.data.DataBuffer b;
                    com.fenvovel.framework.gps.GpsData gps;
                    gps = lf.getPosition();
                    b = results;
                    // GpsData's getters for these fields, as GpsFix2.copyFrom copies them.
                    b.writeLong(gps.getTimestamp());
                    b.writeLong((long) gps.getLatitude());
                    b.writeLong((long) gps.getLongitude());
                    b.writeLong((long) gps.getAltitude());
                    b.writeLong((long) gps.getHeading());
                    b.writeLong(0L);
                    b.writeLong((long) gps.getAccuracy());
                }
                returnValue = 0;
                break;
            // Composes a message with the recipient from string 0 of child 0 and the subject from
            // string 0 of child 1. Each has a default used when its child is missing or holds no
            // strings, and the body is empty.
            case 10007:
                com.fenvovel.framework.data.DataBuffer dataBuff;

                dataBuff = params.getChild(0);
                String feedback_email = "support@mail.example";
                if ((dataBuff != null) && (dataBuff.getStringCount() > 0)) {
                    feedback_email = dataBuff.readString(0);
                }

                com.fenvovel.framework.data.DataBuffer dataBuff1;
                dataBuff1 = params.getChild(1);
                String feedback_subject = "subject";
                if ((dataBuff1 != null) && (dataBuff1.getStringCount() > 0)) {
                    feedback_subject = dataBuff1.readString(0);
                }

                audioContext.getVoiceController().sendMessage(feedback_email,
                        feedback_subject, "");

                recordStat(Integer.toString(action));
                returnValue = 3;
                break;
            case 10009:
                // pendingKey is set before state 6 is scheduled, so the value is in place whenever
                // that state reads it.
                putBoolean(com.fenvovel.module.browser.BrowserConstants.pendingKey, true);
                scheduleState(6);
                recordStat(Integer.toString(action));
                returnValue = 3;
                break;
            // Picks a branch by the redirect name, ignoring case, and each recognised name ends
            // with its own break.
            case 10010:

                if ("PlayAudio".equalsIgnoreCase(redirect)) {
                    if (params == null) {
                        returnValue = 2;
                        break;
                    }

                    // d is the variable declared in case 10005. Java scopes it to the whole switch
                    // block, and this branch assigns it before reading it.
                    d = params.getChild(0);
                    if (d == null) {
                        returnValue = 2;
                        break;
                    }

                    // applyFull gets child 0 as given, and 3 is returned without waiting for
                    // playback.
                    com.fenvovel.module.audio.AudioSyncManager.getInstance().applyFull(d);
                    returnValue = 3;
                    break;
                }
                else if ("CancelAudio".equalsIgnoreCase(redirect)) {
                    if (params == null) {
                        returnValue = 2;
                        break;
                    }

                    // CancelAudio needs params only to be non-null and does not read its contents.
                    com.fenvovel.module.audio.AudioSyncManager.getInstance().clear();
                    returnValue = 0;
                    break;
                }
                else if ("SyncResource".equalsIgnoreCase(redirect)) {
                    scheduleState(109037);
                    returnValue = 3;
                    break;
                }
                else if ("SyncResourceBeforePurchase".equalsIgnoreCase(redirect)) {
                    scheduleState(109044);
                    returnValue = 3;
                    break;
                }
                else if ("RestoreNav".equalsIgnoreCase(redirect)) {
                    scheduleState(109022);
                    recordStat(redirect);

                    returnValue = 3;
                    break;
                }
                else if ("StartPreference".equalsIgnoreCase(redirect)) {
                    scheduleState(109028);
                    recordStat(redirect);

                    returnValue = 3;
                    break;
                }
                else if ("SelectContact".equalsIgnoreCase(redirect)) {
                    // Child 0 holds the name in string 0 and the raw phone in string 1, and
                    // placeholders in the phone are expanded before it is stored. contactKey is
                    // removed first and set again only when the contact record has a child, so an
                    // earlier contact does not stay behind.
                    com.fenvovel.framework.data.DataBuffer contactData = params.getChild(0);
                    String name = contactData.readString(0);
                    String phoneRaw = contactData.readString(1);
                    String phone = PlaceholderResolver.getInstance().expandPlaceholders(phoneRaw);
                    put(com.fenvovel.module.browser.BrowserConstants.nameKey, name);
                    put(com.fenvovel.module.browser.BrowserConstants.phoneKey, phone);
                    removeKey(com.fenvovel.module.browser.BrowserConstants.contactKey);
                    if (contactData.getChildCount() > 0) {
                        put(com.fenvovel.module.browser.BrowserConstants.contactKey,
                                contactData.getChild(0));
                    }

                    scheduleState(109023);
                    recordStat(redirect);
                    returnValue = 3;
                    break;
                }
                else if ("SelectAddressFromContact".equalsIgnoreCase(redirect)) {
                    scheduleState(109027);
                    recordStat(redirect);
                    returnValue = 3;
                    break;
                }
                else if ("RestoreRecentPlaces".equalsIgnoreCase(redirect)) {
                    scheduleState(109024);
                    returnValue = 3;
                    break;
                }
                else if ("BackFromSendETA".equalsIgnoreCase(redirect)) {
                    scheduleState(109029);
                    returnValue = 3;
                    break;
                }
                else if ("RestoreMyFavorites".equalsIgnoreCase(redirect)) {
                    scheduleState(109025);
                    returnValue = 3;
                    break;
                }
                else if ("EditFavorites".equalsIgnoreCase(redirect)) {
                    // String 0 of child 0 picks the source. "poi" builds a POI from the record
                    // itself, and "stop" builds a stop from its child 0, renaming a stop called
                    // "unknow" with a tracking id. "edit" replaces the address with one parsed
                    // from child 0 and sets lastState 3. "createFromRecentPlaces" builds a stop
                    // when child 0's long 0 is 28 and a POI otherwise. The other recognised
                    // sources set lastState 4. String 1 equal to "edit" schedules 109032, and any
                    // other value schedules 109026.
                    com.fenvovel.framework.address.Address addr;
                    addr = audioContext.getAddressFactory().createAddress();
                    com.fenvovel.framework.data.DataBuffer addrData;
                    addrData = params.getChild(0);
                    if (addrData.readString(0).equalsIgnoreCase("poi")) {
                        addr.setPoiAddress(audioContext.getPoiManager().createPoi(addrData, audioContext.getStopManager()));
                        putInt(com.fenvovel.module.ac.favandrecent.FavAndRecentKeys.lastStateKey, 4);
                    }
                    else if (addrData.readString(0).equalsIgnoreCase("stop")) {
                        com.fenvovel.framework.stops.Stop stop = audioContext.getStopManager().createStop(addrData.getChild(0));
                        if("unknow".equalsIgnoreCase(stop.getName())){
                            stop.setName(super.buildTrackingId(audioContext));
                        }
                        addr.setStop(stop);
                        putInt(com.fenvovel.module.ac.favandrecent.FavAndRecentKeys.lastStateKey, 4);
                    }
                    if ("edit".equalsIgnoreCase(addrData.readString(0))) {
                        com.fenvovel.framework.data.DataBuffer addrFav = addrData.getChild(0);
                        addr = audioContext.getAddressFactory().createAddress(addrFav,
                                audioContext.getPoiManager(), audioContext.getStopManager());
                        putInt(com.fenvovel.module.ac.favandrecent.FavAndRecentKeys.lastStateKey, 3);
                    }
                    else if ("createFromRecentPlaces".equalsIgnoreCase(addrData.readString(0))) {
                        if (addrData.getChild(0).readLong(0) == 28L)
                            addr.setStop(audioContext.getStopManager().createStop(addrData.getChild(0)));
                        else
                            addr.setPoiAddress(audioContext.getPoiManager().createPoi(addrData.getChild(0), audioContext.getStopManager()));
                        putInt(com.fenvovel.module.ac.favandrecent.FavAndRecentKeys.lastStateKey, 4);
                    }
                    // readyKey and addressKey are set for every source, including one not
                    // recognised above, which stores the address from createAddress() with no stop
                    // or POI set on it.
                    putBoolean(com.fenvovel.module.shareandmore.BeginReadyFlow.readyKey, true);
                    put(com.fenvovel.module.browser.BrowserConstants.addressKey, addr);
                    if ("edit".equalsIgnoreCase(addrData.readString(1))) {
                        scheduleState(109032);
                    }
                    else {

                        scheduleState(109026);
                    }
                    recordStat(redirect);
                    returnValue = 3;
                    break;
                }
                else if ("RestoreOrignOrDest".equalsIgnoreCase(redirect)) {
                    // A tag starting with "current", in any case, uses the stop manager's current
                    // stop with kind 6, and any other non-empty tag parses child 0 as an address.
                    // A null or empty tag stores null under selectedAddressKey, so the next state
                    // sees no selection rather than an old one. toLowerCase uses the default
                    // locale.
                    com.fenvovel.framework.address.Address addr;
                    addr = audioContext.getAddressFactory().createAddress();
                    com.fenvovel.framework.data.DataBuffer addrData;
                    addrData = params.getChild(0);

                    String tag = addrData.readString(0);
                    if (tag != null && tag.length() != 0) {
                        boolean bCurrentLocationUsed =
                                tag.toLowerCase().startsWith("current");
                        com.fenvovel.framework.data.DataBuffer addrFav = addrData.getChild(0);
                        if (bCurrentLocationUsed) {
                            // current Location
                            com.fenvovel.framework.stops.Stop stop = audioContext.getStopManager().getCurrentStop();
                            stop.setKind((byte) 6);
                            addr.setStop(stop);
                        }
                        else {
                            addr = audioContext.getAddressFactory().createAddress(addrFav,
                                        audioContext.getPoiManager(), audioContext.getStopManager());
                        }
                        put(com.fenvovel.module.flow.FlowConstants.selectedAddressKey, addr);
                    }
                    else {
                        put(com.fenvovel.module.flow.FlowConstants.selectedAddressKey, null);
                    }

                    scheduleState(109033);
                    recordStat(redirect);
                    returnValue = 3;
                    break;
                }
                else if("RestoreEditFavorites".equalsIgnoreCase(redirect))
                {
                    scheduleState(109032);
                    returnValue = 3;
                    break;
                }
                else if("StartRouteConfirm".equalsIgnoreCase(redirect)){
                    scheduleState(109030);
                    returnValue = 3;
                    break;
                }
                else if("BusinessHour".equalsIgnoreCase(redirect)){
                    // Child 0 is stored as received before 109031 is scheduled.
                    com.fenvovel.framework.data.DataBuffer businessHour = params.getChild(0);
                    put(com.fenvovel.module.browser.BrowserConstants.businessHourKey, businessHour);
                    
                    scheduleState(109031);
                    returnValue = 3;                                        
                    break;
                }
                else if("SyncAddress".equalsIgnoreCase(redirect)){
                    scheduleState(109034);
                    returnValue = 3;                                        
                    break;
                }
                else if("ReceiveAddress".equalsIgnoreCase(redirect)){
                    scheduleState(109035);
                    returnValue = 3;                                        
                    break;
                }
                else if("DriveToOffCoverageCheck".equalsIgnoreCase(redirect)) {
                    // A new handler is made for each call and gets the audio context through its
                    // field. It receives responder, params and results, and its result is returned
                    // unchanged.
                    com.fenvovel.module.browser.localservice.ooc.RadioOffRouteHandler ooc =
                            new com.fenvovel.module.browser.localservice.ooc.RadioOffRouteHandler();
                    ooc.navigationContext = this.audioContext;
                    returnValue = ooc.requestRoutes(responder, params, results);
                    break;
                }
                else if("ChangeSystemOptions".equalsIgnoreCase(redirect)) {
                    // Adds this flow as a control listener on the voice controller, and stop()
                    // removes it again.
                    com.fenvovel.app.BaseApplication.getInstance().getVoiceController().addControlListener(this);
                    com.fenvovel.app.BaseApplication.getInstance();
                    returnValue = 3;
                    break;
                }
                else if("ShowDiagnostic".equalsIgnoreCase(redirect)) {
                	scheduleState(109038);
                	returnValue = 3;
                	break;
                }
                else if("SwitchAudioPath".equalsIgnoreCase(redirect)) {
                          // Same state 10 that switchAudioPath schedules.
                          scheduleState(10);
                          returnValue = 3;
                          break;
                }
                else if("CheckBlueTooth".equalsIgnoreCase(redirect)) {
                	// Connects the Bluetooth GPS module with a null action and returns 0 at once.
                	com.fenvovel.app.BaseApplication.getInstance().getBtGpsModule().connect((com.fenvovel.module.btgps.GpsConnectAction) null);
                	returnValue = 0;
                	break;
                }
                else if("CheckConvKey".equalsIgnoreCase(redirect)) {
                	com.fenvovel.app.BaseApplication.getInstance();
                	returnValue = 3;
                	break;
                }
                // unknown commands are handled as a label build
            case 10011:
                // Label request, also reached when case 10010 matches no redirect. String 0 of
                // child 0 is used as it is, unless it starts with "##"; then the rest must parse
                // as a resource id, and that resource's string is looked up. For example,
                // "##27002" reads resource 27002, while "##abc" throws NumberFormatException,
                // which is caught and leaves the label null. A null label is stored as well.
                String buildLabelResult = null;
                if (params != null && params.getChildCount() > 0 && params.getChild(0).getStringCount() > 0) {
                    buildLabelResult = params.getChild(0).readString(0);
                    if (buildLabelResult.startsWith(resourcePrefix)) {
                        buildLabelResult = null;
                        try {
                            // readString(0) is read again because buildLabelResult was just set to
                            // null; substring(2) drops the two-character prefix.
                            String resourceIdString = params.getChild(0).readString(0).substring(2);
                            Integer resourceIdInteger = Integer.valueOf(resourceIdString);
                            buildLabelResult = audioContext.getResourceCacheBase().getString(resourceIdInteger
                                    .intValue());
                        }
                        catch (Exception e) {
                            buildLabelResult = null;
                        }
                    }
                }
                // The label is the help screen's key, where getHelpKey reads it (as onScreenChanged
                // stores a screen's text).
                put(com.fenvovel.browsercore.api.SyncLock.lock, buildLabelResult);
                // Unlike onScreenChanged, which also schedules 5, this path first records 9 as the
                // parent state.
                putInt(com.fenvovel.module.flow.FlowConstants.parentStateKey, 9);
                scheduleState(5);
                recordStat(Integer.toString(action));
                returnValue = 3;
                break;
            // Unknown ids get 0 and schedule nothing, yet responder was still replaced above
            // unless the redirect was CheckBlueTooth.
            default:
                returnValue = 0;
                break;
        }
        return returnValue;
    }

    /**
     * A value in the browser core's lock store wins over the flow's own store, and only a null
     * there falls back to super.get. Every get in this class goes through here, including the
     * KEY_ISTACK_SCREEN and navigation keys read in onState and onCode.
     */
    @Override
    public final Object get(Object key) {
        com.fenvovel.browsercore.framework.BrowserCore core;
        core = com.fenvovel.browsercore.framework.BrowserCore.getInstance();

        Object value = core.getLockValue(key);
        if (value == null)
            value = super.get(key);
        return value;
    }

    /**
     * Builds the three named parameters for a trip page. thirdPart holds one child per stop, with
     * the current position nested inside each stop when that position is known, and then the
     * plugin's trip input string if there is one. currentAction and backAction each hold a single
     * string. The position counts as known when its latitude or longitude is non-zero or when it
     * has a non-empty place id. A null array gives a thirdPart with no stop children, and the
     * vector order is always thirdPart, currentAction, backAction.
     */
    protected final Vector buildTripContext(
            com.fenvovel.framework.stops.Stop[] array,
            com.fenvovel.framework.stops.Stop curPos,
            String curAction, String backAction) {
        com.fenvovel.framework.data.DataBuffer context;
        context = audioContext.getDataFactory().getBuffer();

        String tripInputString = null;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {

                com.fenvovel.framework.data.DataBuffer stopData;
                stopData = audioContext.getDataFactory().getBuffer();
                array[i].loadFromData(stopData);
                context.appendChild(stopData);
                // The position check does not depend on i, so every stop gets the same decision
                // and, when known, its own copy of the position buffer.
                boolean hasValidTrackingId = false;
                if (curPos != null) {
                    if (curPos.getLatitude() != 0 || curPos.getLongitude() != 0) {
                        hasValidTrackingId = true;
                    }
                    else if (curPos.getPlaceId() != null &&
                            curPos.getPlaceId().length() > 0) {
                        hasValidTrackingId = true;
                    }
                }
                if (hasValidTrackingId) {
                    com.fenvovel.framework.data.DataBuffer currentLocBuffer;
                    currentLocBuffer = audioContext.getDataFactory().getBuffer();
                    curPos.loadFromData(currentLocBuffer);
                    stopData.appendChild(currentLocBuffer);
                }
            }
        }

        // The trip input string is written after all stop children, and a null or empty string
        // adds nothing.
        tripInputString = com.fenvovel.module.entry.plugin.StopPlugin.getInstance().getTripInput();
        if (tripInputString != null && tripInputString.length() > 0) {
            context.writeString(tripInputString);
        }

        com.fenvovel.browsercore.framework.NamedData nameTripData;
        nameTripData = new com.fenvovel.browsercore.framework.NamedData();
        nameTripData.key = "thirdPart";
        nameTripData.value = context;

        com.fenvovel.browsercore.framework.NamedData nameCurAction;
        nameCurAction = new com.fenvovel.browsercore.framework.NamedData();
        nameCurAction.key = "currentAction";
        com.fenvovel.framework.data.DataBuffer s;
        s = audioContext.getDataFactory().getBuffer();
        s.writeString(curAction);
        nameCurAction.value = s;

        com.fenvovel.browsercore.framework.NamedData namePreviousAction;
        namePreviousAction = new com.fenvovel.browsercore.framework.NamedData();
        namePreviousAction.key = "backAction";
        com.fenvovel.framework.data.DataBuffer previous;
        previous = audioContext.getDataFactory().getBuffer();
        previous.writeString(backAction);
        namePreviousAction.value = previous;

        Vector namedData = new Vector();
        namedData.addElement(nameTripData);
        namedData.addElement(nameCurAction);
        namedData.addElement(namePreviousAction);

        return namedData;
    }

    /**
     * Browser core state callback: codes 0, 1 and 2 are handled and all others are ignored. Code 1
     * schedules 109041, and code 2 goes home through exitToHome.
     */
    @Override
    public final void onState(int code) {
        switch (code) {
            // When suspended over guidance (navigation's search along or Send ETA), only 109029 is
            // sent, once: back to guidance, as BackFromSendETA. Otherwise audio stops, the flow
            // returns home only when the screen after the first stack item is the entry menu, and
            // the app then suspends quietly.
            case 0:
                // removeBoolean reads the flag and clears it in one step.
                if (removeBoolean(com.fenvovel.module.browser.BrowserConstants.suspendedKey)) {
                    scheduleState(109029);
                }
                else{
                    stopAudio();
                    com.fenvovel.framework.ui.ItemList firstList;
                    firstList = (com.fenvovel.framework.ui.ItemList) get("KEY_ISTACK_SCREEN");
                    if (firstList != null && firstList.getNext() instanceof Model
                            && ((Model) firstList.getNext()).getId() == com.fenvovel.module.entry.EntryMenuScreen.screenId) {
                        exitToHome();
                    }
                    // suspendQuietly runs whether or not exitToHome ran just before it.
                    com.fenvovel.app.AppController.getInstance().suspendQuietly();
                }
                break;
            case 1:
                scheduleState(109041);
                break;
            case 2:
                exitToHome();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the waiting session without a reply. The argument is not compared with responder, and
     * pendingResponder is kept.
     */
    public final void clearResponder(com.fenvovel.browsercore.api.BrowserSession browserSession) {
        responder = null;
    }

    /**
     * Only ScrollableText screens count: their text is stored under the SyncLock.lock key and
     * state 5 is scheduled, after stopping audio. Other screens are ignored.
     */
    public final void onScreenChanged(com.fenvovel.framework.ui.ListView2 screen) {
        if (screen instanceof ScrollableText) {
            stopAudio();
            String text = ((ScrollableText) screen).getText();
            put(com.fenvovel.browsercore.api.SyncLock.lock, text);
            scheduleState(5);
        }
    }

    /**
     * Every satellite update schedules 109018, whatever its data, quality or activity. It arrives
     * here because action 9002 sets this flow as the location service's GPS listener.
     */
    @Override
    public final void onSatelliteData(com.fenvovel.framework.gps.GpsData[] data,
            int quality, byte activity) {
        scheduleState(109018);
    }

    /**
     * Returns 0 only when Wi-Fi is connected and airplane mode is off, and 1 otherwise.
     */
    @Override
    public final int getCount() {
        int count = 1;
        if (audioContext.getVoiceController().isWifiConnected() &&
                !audioContext.getVoiceController().isAirplaneModeOn()) {
            count = 0;
        }
        return count;
    }

    /**
     * Stops the location client when either the last handled action or the cancelled one is 9002;
     * any other cancel does nothing here.
     */
    @Override
    public final void onCancel(int sentinel) {
        if (lastCommand == 9002 || sentinel == 9002) {
            audioContext.getLocationClient().stop();
        }
    }

    /**
     * When flag is true and a session is waiting, it gets sentinel 4 with no data.
     */
    protected final void afterListeners(boolean flag) {
        if (flag && (responder != null)) {
            respond(4, null);
        }
    }

    /**
     * Removes the control listener added by ChangeSystemOptions and answers any waiting session
     * with 0 and no data, so that page does not wait on a stopped flow.
     */
    @Override
    public final void stop() {
        com.fenvovel.app.BaseApplication.getInstance().getVoiceController().removeControlListener(this);
        if (responder != null) {
            respond(0, null);
        }
    }

    public final void setSuspended(boolean flag){
    	suspended = flag;
    }

    @Override
    public final void onChanged(boolean flag) {
        super.onChanged(flag);
    }

    /**
     * Traffic item 28 sets the mode: 0 starts on a location fix and 1 starts without one. When
     * mode and fix match, the browser restarts through onStateChanged if UiWidgetFactory reports
     * voice ready, and true is returned even when it does not. Any other combination returns
     * false; for example, mode 1 with locationFixed false returns true.
     */
    public final boolean shouldAutoStart(boolean locationFixed) {

        int modeValue = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic().getItemValue(28);
        boolean flag = false;

        if ((modeValue == 0 && locationFixed) ||
                (modeValue == 1 && !locationFixed)) {
            if (UiWidgetFactory.isVoiceReady()) {
                onStateChanged();
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Codes sent back by flow screens. Most build a DataBuffer and pass it to respond, which
     * answers only a waiting session, or to respondToTrip, which can also reach the last trip
     * session. The rest schedule a state or drive the browser core directly.
     */
    @Override
    public void onCode(int value) {
        switch (value) {
            case 1:
                // Acts only while the flow's current state is 9002.
                if (currentState == 9002) {
                    scheduleState(109036);
                }
                break;
            case 2:
                if (responder == null) {
                    responder = null;
                    pendingResponder = null;
                }
                // With no session waiting, code 2 only notifies the base class through
                // onChanged(true) and sends nothing.
                if (responder == null) {
                    super.onChanged(true);
                    break;
                }

                com.fenvovel.framework.address.Address addr;
                addr = (com.fenvovel.framework.address.Address) get(com.fenvovel.module.flow.FlowConstants.selectedAddressKey);
                String title;
                title = (String) get(com.fenvovel.module.flow.FlowConstants.selectedTitleKey);

                com.fenvovel.framework.data.DataBuffer inputData;
                inputData = audioContext.getDataFactory().getBuffer();
                // Edit Favorites sends the whole address as written by save, bypassing the
                // stop/POI split below; addr is used without a null check on this path.
                if ("Edit Favorites".equals(title)) {
                    inputData.writeString(title);
                    com.fenvovel.framework.data.DataBuffer dataBuffer;
                    dataBuffer = audioContext.getDataFactory().getBuffer();
                    addr.save(audioContext.getDataFactory(), dataBuffer);
                    inputData.appendChild(dataBuffer);
                    respond(0, inputData);
                    break;
                }

                if (addr != null) {
                    inputData.writeString(title);

                    com.fenvovel.framework.stops.Stop stop;
                    stop = addr.getStop();
                    // POI-only address: the POI data is attached and the reply is sent. After this
                    // respond, responder is null, so the stop branch and the title fallback below
                    // are skipped.
                    if ((stop == null) && (addr.getPoi() != null)) {
                        com.fenvovel.framework.data.DataBuffer dataBuffer;
                        dataBuffer = audioContext.getDataFactory().getBuffer();
                        addr.getPoi().attach(audioContext.getDataFactory(),
                                dataBuffer);
                        inputData.appendChild(dataBuffer);

                        if ((addr.getName() != null) && (addr.getName().length() > 0)) {
                            // the address label replaces the second string of the stop data
                            if ((dataBuffer.getChild(0) != null) && (dataBuffer.getChild(0).getStringCount() > 1)) {
                                dataBuffer.getChild(0).writeStringAt(addr.getName(), 1);
                            }
                        }
                        respond(0, inputData);
                    }

                    // The responder check keeps this from sending a second reply. An empty stop
                    // name is filled from the address name before the stop is serialized.
                    if ((stop != null) && (responder != null)) {
                        com.fenvovel.framework.data.DataBuffer dataBuffer;
                        dataBuffer = audioContext.getDataFactory().getBuffer();
                        if ((stop.getName() == null) || ("".equals(stop.getName())) ) {
                            stop.setName(addr.getName());
                        }
                        stop.loadFromData(dataBuffer);
                        inputData.appendChild(dataBuffer);
                        respond(0, inputData);
                    }
                }

                // Fallback when no address branch answered: only the title is sent, or an empty
                // string when there is none.
                if (responder != null) {
                    if (title != null) {
                        inputData.writeString(title);
                        respond(0, inputData);
                    }
                    else {
                        inputData.writeString("");
                        respond(0, inputData);
                    }
                }
                break;
            case 3:
                // The stored search-along fix is given a new buffer through setTrack, and that
                // buffer answers the waiting session. With no stored fix, nothing is sent.
                com.fenvovel.framework.gps.GpsData searchAlongGpsData = (com.fenvovel.framework.gps.GpsData) get(com.fenvovel.module.browser.BrowserConstants.gpsFixKey);
                if (null != searchAlongGpsData ) {
                    com.fenvovel.framework.data.DataBuffer db = this.audioContext.getDataFactory().getBuffer();
                    searchAlongGpsData.setTrack(db);
                    respond(0,db );
                }
                break;
            // Codes 4 and 7 answer a waiting session with 0 and no data.
            case 4:
            case 7:
                if (responder != null) {
                    respond(0, null);
                }
                break;
            case 5:
                // The confirm's No: the browser shows again, so state 9001 takes the popup off
                // (BrowserScreenFactory), as after code 8.
                putBoolean(com.fenvovel.module.browser.BrowserConstants.visibilityKey, true);
                if (responder != null) {
                    respond(4, null);
                }
                break;
            // Marks the browser visible and resumes the current page only when the core exists and
            // is initialized; no session is answered.
            case 8:
                putBoolean(com.fenvovel.module.browser.BrowserConstants.visibilityKey, true);

                com.fenvovel.browsercore.framework.BrowserCore bcore;
                bcore = com.fenvovel.browsercore.framework.BrowserCore.getInstance();
                if ((bcore != null) && (bcore.isInitialized())) {
                    bcore.resumeCurrent();
                }
                break;
            case 9:
                this.audioContext.getResourceCache();
                // Answers a waiting session with 0 and no data.
                if (responder != null) {
                    respond(0, null);
                }
                break;
            // Back from navigation. While navigating, the reply starts with BackToAc. Otherwise,
            // when dialogShownKey holds Boolean true, it holds ExitNav and then static (search
            // along) or dynamic, plus the end stop when the flow was not in navigation; Boolean
            // false gives Back. When neither wrote a string, Back is used. The buffer is also
            // stored as LAST_TRIP_NODE before respondToTrip sends it.
            case 10:
                if (responder != null || pendingResponder != null) {
                    com.fenvovel.framework.data.DataBuffer buffer;
                    buffer = audioContext.getDataFactory().getBuffer();
                    Object isExit;
                    isExit = get(com.fenvovel.module.nav.NavigationKeys.dialogShownKey);

                    final boolean bInNav = getBoolean(com.fenvovel.module.nav.NavigationKeys.wasInNavKey, false);
                    final boolean bSearchAlong = getBoolean(com.fenvovel.module.nav.NavigationKeys.searchAlongKey, false);

                    if (getBoolean(com.fenvovel.module.nav.NavigationKeys.navigatingKey, false)) {
                        buffer.writeString("BackToAc");
                    }
                    else if (isExit instanceof Boolean) {
                        // The cast unboxes the Boolean that instanceof checked above.
                        if ((Boolean) isExit) {
                            buffer.writeString("ExitNav");
                            buffer.writeString(bSearchAlong ? "static" : "dynamic");
                            Object endStop = get(com.fenvovel.module.flow.FlowConstants.endStopKey);
                            if (endStop != null && !bInNav) {
                                buffer.appendChild(StopDataUtils.getStopData(endStop));
                            }
                        }
                        else {
                            buffer.writeString("Back");
                        }
                    }
                    if (buffer.getStringCount() == 0) {
                        buffer.writeString("Back");
                    }

                    // The same buffer object is stored and sent, so both hold the same contents.
                    com.fenvovel.browsercore.framework.BrowserCore.getInstance().putTransientData("LAST_TRIP_NODE", buffer);

                    respondToTrip(buffer);
                }
                else {
                    // With no session to answer, the browser starts instead. It uses the stored
                    // entry URL, or the BrowserEntry action URL when none is stored, and navigates
                    // with the stored autoStart flag, which defaults to false. Exceptions from
                    // navigate are caught and not reported.
                    String initialUrl = getString(com.fenvovel.module.browser.BrowserConstants.entryKey);
                    if ((initialUrl == null) || (initialUrl.length() == 0)) {
                        com.fenvovel.app.BaseApplication.getInstance();
                        initialUrl = com.fenvovel.app.BaseApplication.getServiceLocator().getActionUrl("BrowserEntry");
                    }

                    boolean autoStart = getBoolean(com.fenvovel.module.browser.BrowserConstants.autoStartKey, false);

                    try {
                    	com.fenvovel.browsercore.framework.BrowserCore.getInstance().navigate(initialUrl, null, autoStart);
                    } catch (Exception e) {
                    }
                }
                break;
            case 11:
                // Search Along reply: the string "Search Along", then a body child of five strings
                // (segment id, leg, point offset, coordinate index, total distance), then the
                // start stop child and the end stop child. noRouteKey records whether route
                // progress was missing.
                if (responder != null || pendingResponder != null) {
                    com.fenvovel.framework.data.DataBuffer buffer;
                    buffer = audioContext.getDataFactory().getBuffer();

                    com.fenvovel.framework.data.DataBuffer bodyBuffer;
                    buffer.writeString("Search Along");

                    int offset = 0;
                    int segId = 0;
                    int legId = 0;
                    int coordinateIndex = 0;

                    com.fenvovel.framework.nav.RouteProgress progress;
                    progress = (com.fenvovel.framework.nav.RouteProgress) get(com.fenvovel.module.flow.FlowConstants.routeProgressKey);
                    Object endPoint = get(com.fenvovel.module.flow.FlowConstants.endStopKey);

                    boolean bInvalid = progress == null;
                    putBoolean(com.fenvovel.module.flow.FlowConstants.noRouteKey,
                        bInvalid);

                    bodyBuffer = audioContext.getDataFactory().getBuffer();
                    buffer.appendChild(bodyBuffer);

                    // Without progress, the active route's segment id is sent with four "0"
                    // strings, so the body always holds five strings.
                    if (bInvalid) {
                        bodyBuffer
                                .writeString(audioContext.getNavigation().getActiveRoute().getSegmentId() + "");
                        bodyBuffer.writeString("0");
                        bodyBuffer.writeString("0");
                        bodyBuffer.writeString("0");
                        bodyBuffer.writeString("0");
                    }
                    else {

                        // put route info first
                        segId = progress.getCurrentSegment().getId();
                        legId = progress.getLegIndex();
                        // the offset into the current shape (getOffset is the shape point's longitude)
                        offset = progress.getPointOffset();
                        coordinateIndex = progress.getCoordinateIndex();
                        // A negative segment id is replaced by the first current route's id, and
                        // leg, coordinate index and offset are all reset to 0. If the route
                        // manager or its routes are missing, the negative id is sent as it is. The
                        // total distance always comes from progress.
                        if (segId < 0) {
                            com.fenvovel.framework.route.PathTreeManager routeMgr;
                            routeMgr = audioContext.getNavigation().getRouteManager();
                            if (routeMgr != null) {
                                com.fenvovel.framework.route.RouteResult[] routes;
                                routes = routeMgr.getCurrentRoutes();
                                if (routes != null && routes.length > 0) {
                                    segId = routes[0].getSegmentId();
                                    legId = coordinateIndex = offset = 0;
                                }
                            }
                        }

                        bodyBuffer.writeString("" + segId);
                        bodyBuffer.writeString("" + legId);
                        bodyBuffer.writeString("" + offset);
                        bodyBuffer.writeString("" + coordinateIndex);
                        bodyBuffer.writeString("" + progress.getTotalDistance());
                    }

                    // then put start/end point info
                    com.fenvovel.framework.stops.Stop startPoint;
                    // This new stop is used only when progress exists; the no-progress branch
                    // below replaces it with the stored start stop.
                    startPoint = com.fenvovel.stops.StopFactory.getInstance().createStop(null);
                    // With no progress, the stored start stop is used and may be null. Otherwise a
                    // new stop carries the car's place on the route (the matched fix's latitude and
                    // longitude; the shape point's is where the current shape starts, behind the
                    // car).
                    if (bInvalid) {
                        startPoint = (com.fenvovel.framework.stops.Stop) get(com.fenvovel.module.flow.FlowConstants.startStopKey);
                    }
                    else {
                        startPoint.setLatitude(progress.getPosition().getLatitude());
                        startPoint.setLongitude(progress.getPosition().getLongitude());
                    }
                    com.fenvovel.framework.data.DataBuffer stopBuffer;
                    stopBuffer = StopDataUtils.getStopData(startPoint);
                    buffer.appendChild(stopBuffer);

                    // endPoint
                    stopBuffer = StopDataUtils.getStopData(endPoint);
                    buffer.appendChild(stopBuffer);

                    respondToTrip(buffer);
                }
                break;
            case 12:
                // Contact pick reply: the label string, then one child per contact holding that
                // contact's data with the stop buffer nested inside it. The same contactBuff
                // object is appended under every contact, and namedData is looped without a null
                // check, so the contact list must be stored before this code arrives.
                Vector namedData;
                // The pick's keys are taken as they are read, so a later "Back" reply (which hands on
                // none) carries nothing of an earlier pick.
                namedData = removeVector(com.fenvovel.module.browser.BrowserConstants.contactListKey);
                audioContext.getStopManager().getCurrentStop();

                com.fenvovel.framework.data.DataBuffer contactBuff;
                contactBuff = audioContext.getDataFactory().getBuffer();
                String label;
                label = (String) get(com.fenvovel.module.browser.BrowserConstants.labelKey);

                // The stop is removed as it is read, so a later pick starts without it.
                if (get(com.fenvovel.module.browser.BrowserConstants.stopKey) != null) {
                    ((com.fenvovel.framework.stops.Stop) remove(com.fenvovel.module.browser.BrowserConstants.stopKey)).loadFromData(contactBuff);
                }

                com.fenvovel.framework.data.DataBuffer optBuff;
                optBuff = audioContext.getDataFactory().getBuffer();
                optBuff.writeString(label);
                for (int j = 0; j < namedData.size(); j++) {
                    com.fenvovel.framework.data.DataBuffer nameBuff;
                    nameBuff = audioContext.getDataFactory().getBuffer();
                    com.fenvovel.framework.contact.Contact c;
                    c = (com.fenvovel.framework.contact.Contact) namedData.elementAt(j);
                    c.writeTo(nameBuff);
                    optBuff.appendChild(nameBuff);
                    nameBuff.appendChild(contactBuff);
                }
                if (responder != null) {
                    respond(0, optBuff);
                }
                break;
            // Send ETA reply. The name is traffic items 25 and 26 joined by a space, or "Unknown
            // User" when both are blank; for example, "A" and "" give "A ", which stays because
            // its trimmed length is 1. The body holds that name and whether sendEtaKey is set, and
            // the end stop follows as a second child.
            case 13:
                Object stops;
                stops = get(com.fenvovel.module.flow.FlowConstants.endStopKey);
                String name;
                name = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic().getItemText(25);
                name += " ";
                name += com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic().getItemText(26);
                if (name.trim().length() == 0) {
                    name = "Unknown User";
                }
                com.fenvovel.framework.data.DataBuffer sendETAData;
                sendETAData = audioContext.getDataFactory().getBuffer();
                sendETAData.writeString("SendETA");
                com.fenvovel.framework.data.DataBuffer sendETABody;
                sendETABody = audioContext.getDataFactory().getBuffer();
                sendETAData.appendChild(sendETABody);
                sendETABody.writeString(name);
                sendETABody.addBoolean(isSet(com.fenvovel.module.nav.NavigationKeys.sendEtaKey));

                sendETAData.appendChild(StopDataUtils.getStopData(stops));
                // Sent without checking responder, because respondToTrip ignores the call when no
                // session is pending and none got navigation's last event.
                respondToTrip(sendETAData);
                break;
            // Same resume as code 8, but visibilityKey is not set.
            case 14:
                com.fenvovel.browsercore.framework.BrowserCore core;
                core = com.fenvovel.browsercore.framework.BrowserCore.getInstance();
                if ((core != null) && (core.isInitialized())) {
                    core.resumeCurrent();
                }
                break;
            // Address mode 1 asks for an origin; any other value from getIntOrMinusOne asks for a
            // destination.
            case 15:
                if (responder != null) {
                    com.fenvovel.framework.data.DataBuffer db;
                    db = audioContext.getDataFactory().getBuffer();
                    int chosenOrigin;
                    chosenOrigin = getIntOrMinusOne(com.fenvovel.module.flow.FlowConstants.addressModeKey);
                    if (chosenOrigin == 1) {
                        db.writeString("Select Origin Address");
                    }
                    else {
                        db.writeString("Select Destination Address");
                    }
                    respond(0, db);
                }
                break;
            case 16:
                com.fenvovel.framework.data.DataBuffer dbb;
                // The stored result buffer is forwarded as it is, even if null.
                dbb = (com.fenvovel.framework.data.DataBuffer) get(com.fenvovel.module.flow.FlowConstants.resultDataKey);
                if (responder != null) {
                    respond(0, dbb);
                }
                break;
            case 17:
                // Stops the location client, as onCancel does after action 9002.
                audioContext.getLocationClient().stop();
                break;
            case 18:
                com.fenvovel.app.BaseApplication.getInstance();

                // Opens the BrowserNavigationEntry URL with no parameters; unlike onStateChanged,
                // the history stack is left as it is.
                String entry = com.fenvovel.app.BaseApplication.getServiceLocator().getActionUrl("BrowserNavigationEntry");

                com.fenvovel.browsercore.framework.BrowserCore.getInstance().openUrl(entry, (Vector) null);
                break;
            case 19:
                // Schedules 109036 first, then restarts the browser at the say-command entry.
                scheduleState(109036);
                onStateChanged();
                break;
            case 20:
                // Stores a buffer holding the account name, or no strings when there is no account
                // info, as the UPGRADE transient data.
                com.fenvovel.framework.data.DataBuffer buff;
                buff = audioContext.getDataFactory().getBuffer();
                com.fenvovel.serverproxy.wrapper.AccountInfo upgradeInfo;
                upgradeInfo = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getAddress();
                if (upgradeInfo != null) {
                    buff.writeString(upgradeInfo.getName());
                }
                com.fenvovel.browsercore.framework.BrowserCore.getInstance().putTransientData("UPGRADE", buff);
                break;
            case 21:
                scheduleState(109020);
                break;
            case 22:
                // Wires the browser core to the singleton: view, count provider, state callback
                // and action handler. BrowserFlow.getInstance() makes a new flow if reset cleared
                // the old one.
                com.fenvovel.browsercore.framework.BrowserCore ibrowserCore;
                ibrowserCore = com.fenvovel.browsercore.framework.BrowserCore.getInstance();
                ibrowserCore.setBrowserView(BrowserFlow.getInstance().browserView);
                ibrowserCore.setCountProvider(BrowserFlow.getInstance());
                ibrowserCore.setStateCallback(BrowserFlow.getInstance());
                ibrowserCore.setActionHandler(BrowserFlow.getInstance());
                ibrowserCore.setCountProvider(BrowserFlow.getInstance());
                break;
            case 23:
            	if(responder!=null){
            		// A waiting page gets the single string CancelSyncRes.
            		com.fenvovel.framework.data.DataBuffer buffer =this.audioContext.getDataFactory().getBuffer();
            		buffer.writeString("CancelSyncRes");
            		respond(0, buffer);
            	}
            	break;
            case 24:
            	this.scheduleState(109043);
            	break;
            default:
                break;
        }
    }

    /**
     * Schedules state 10 for either value of isSpeaker and returns true.
     */
    public final boolean switchAudioPath(boolean isSpeaker) {
        if (isSpeaker) {
            scheduleState(10);
        }
        else {
            scheduleState(10);
        }
        return true;
    }

    @Override
    public final void start(){
    }

    /**
     * Clears the view, both sessions, the panels and the static instance, so the next getInstance
     * builds a new flow. The browser core's registrations are not touched here; onCode case 22
     * sets them again.
     */
    public final void reset(){
        browserView = null;
        responder = null;
        primaryPanel = null;
        secondaryPanel = null;
        pendingResponder = null;
        instance = null;
    }

    /**
     * Initializes the browser core once, with data stores 11, 12, 15 and 46, the data factory and
     * a view factory built on the app screen. A core that is already initialized is left as it is,
     * so a flow built after reset reuses it.
     */
    protected void registerHandlers() {
        final Toolkit toolkit = com.fenvovel.app.AppContext.getInstance().getScreen();
        com.fenvovel.browsercore.framework.BrowserCore core;
        core = com.fenvovel.browsercore.framework.BrowserCore.getInstance();
        if (!core.isInitialized()) {
            com.fenvovel.module.browser.ui.BrowserViewFactory f;
            f = new com.fenvovel.module.browser.ui.BrowserViewFactory(this.audioContext, toolkit);
            com.fenvovel.app.CommManager.getInstance().getPrimaryComm();
            core.initialize(DataStoreRegistry.getStore(11), DataStoreRegistry.getStore(12),
                    DataStoreRegistry.getStore(15), DataStoreRegistry.getStore(46),
                    this.audioContext.getDataFactory(), f);
        }
    }

    public final boolean isSuspended() {
        return suspended;
    }

    /**
     * Notifies the base class with false, where code 2 passes true when no session is waiting.
     */
    public final void resumeFlow(){
        super.onChanged(false);
    }

    /**
     * Audio stops before the app controller resumes.
     */
    public final void exitToHome() {
        stopAudio();
        com.fenvovel.app.AppController.getInstance().resume();
    }

    /**
     * Stops audio and then schedules state 13.
     */
    public final void openMainScreen() {
        stopAudio();
        scheduleState(13);
    }

    /**
     * Goes back only when the KEY_ISTACK_SCREEN list has items and the account info reports itself
     * active. In that case audio stops, state 6 is scheduled and true is returned; otherwise false
     * is returned and nothing changes.
     */
    public final boolean tryBackNavigation() {
        com.fenvovel.framework.ui.ItemList itemList;
        itemList = (com.fenvovel.framework.ui.ItemList) get("KEY_ISTACK_SCREEN");
        boolean bTried = false;
        if (itemList != null && itemList.size() > 0 && 
            com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getAddress().isActive()) {
            stopAudio();
            scheduleState(6);
            bTried = true;
        }
        return bTried;
    }

    /**
     * Schedules 109028, the same state as the StartPreference redirect, after stopping audio.
     */
    public final void openRouteScreen() {
        stopAudio();
        scheduleState(109028);
    }

    /**
     * Returns the waiting session, or null once it has been answered or cleared.
     */
    public final com.fenvovel.browsercore.api.BrowserSession getResponder() {
        return responder;
    }
}
