/*
 * Builds navigation requests for a route server and turns the replies into route results, edge
 * geometry, alternative-route tables and audio fetches. Each request method fills a parameter
 * array and calls buildRequest, which writes one block holding the key, the non-null parameters,
 * any stop buffers and a name list, and then adds an optional GPS trail and the profile.
 * sendRequest records the request and passes its bytes on. Replies come back through
 * parseResponse, which switches on the leading tag string and the status to set resultKind and
 * fill routes, decimatedRoute, the alternative arrays or pendingResponses; setRouteData and
 * parseRouteData handle the numeric child tags. Request methods store currentStop, later progress
 * reports send it, and cancel clears the parsed results but keeps currentStop.
 */
package com.fenvovel.serverproxy.impl;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteFactory;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.serverproxy.RouteRequestProxy;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.serverproxy.OptionProxy;
import com.fenvovel.serverproxy.ServerProxyFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class NavigationProxy extends AbstractProxy
        implements RouteRequestProxy, ServerRequest
{
    /**
     * Last request type given to parseResponse; setRouteData reads it to pick out the chunked
     * requests 20, 24 and 25, and cancel sets it to -1.
     */
    private int requestType;
    /**
     * Filled only by a Decimated_MultiRoute reply; altLengths, altTimes and altDelays below are
     * parallel to it, so index q in each describes the same alternative.
     */
    private RouteResult[] alternativeRoutes;
    private int[] altLengths;
    private int[] altTimes;
    private int[] altDelays;
    /**
     * Replaced on every send by sendRequest and set back to null by onResponseHandled.
     */
    ProfileRequest pendingRequest;
    /**
     * Set only by a tag-15 node in setRouteData, one slot per child, and a slot is null when its
     * child is not a tag-2 route; parseRouteData, applyRouteUpdates and tag-264 nodes update the
     * entries in place.
     */
    private RouteResult[] routes;
    /**
     * The route getRoute last returned, so it can still return it while routes is null.
     */
    private RouteResult lastRoute;
    /**
     * Parsed from the binary of a Decimated_Route or Commute_Alert_Details reply and returned by
     * getBestRoute.
     */
    private RouteResult decimatedRoute;
    /**
     * Index into routes; getRoute reads routes[selectedIndex] with no bounds check, so it must
     * stay below routes.length whenever routes is set.
     */
    private int selectedIndex;
    /**
     * Progress code set by the request methods and by parseResponse, and returned by getResultKind.
     * cancel does not reset it, so it keeps its last value until the next request or response.
     */
    private int resultKind;
    /**
     * Set by the stop-based request methods and sent as the second parameter of the progress
     * reports (refresh, finish and report).
     */
    private int currentStop;
    private GpsService gpsProvider;
    /**
     * Reads the 2- and 4-byte integers for readVarInt, and also the link ids, the name keys and
     * the parsed route binaries.
     */
    private BitOps intCodec;
    private ZoomLevels mapProvider;
    private NavigationTuner navigator;
    private MapController mapListener;
    private RouteFactory routeFactory;
    private StopsManager stopsProvider;
    /**
     * Shared result list whose content depends on the last reply: error strings for status 72,
     * reply nodes, or the whole reply. getRouteList returns this same instance.
     */
    private Vector pendingResponses;
    /**
     * Created once in the constructor. It queues audio ids that are missing from the registry,
     * sends them in isBusy and is reset by cancel.
     */
    private OptionProxy syncResource;
    /**
     * The waiting retry (see scheduleRetry), or null. Shared timer thread for all proxies.
     */
    Future currentJob;
    /**
     * Created lazily by scheduleRetry under the class lock and then shared by every instance.
     */
    private static ScheduledExecutorService retryTimer;

    /**
     * Only stores its collaborators and sets up the resource fetcher; it sends nothing until a
     * request method is called.
     */
    public NavigationProxy(ConnectionInfo connection, CommManager comm,
            DataFactory factory, GpsService gpsProvider, BitOps ops,
            ZoomLevels mapLevels, NavigationTuner tuner,
            MapController mapController, RouteFactory routeFactory,
            StopsManager stopsProvider, ServerListener listener)
    {
        super(connection, comm, factory, listener);
        this.gpsProvider = gpsProvider;
        this.intCodec = ops;
        this.mapProvider = mapLevels;
        this.navigator = tuner;
        this.mapListener = mapController;
        this.routeFactory = routeFactory;
        this.stopsProvider = stopsProvider;
        pendingResponses = new Vector();

        ServerProxyFactory fac = ServerProxyFactory.getInstance();
        // The fetcher gets the host for the SyncResource action and shares this proxy's comm and
        // data factory, with a null listener.
        syncResource = fac.createSearchRequest(BaseApplication
                .getServiceLocator().createHostByAction(
                        "SyncResource"),
                comm, factory, null);
    }

    private int sendRequest(int requestType, DataBuffer buffer,
            String messageId, ModuleNotifier notifier)
    {
        return sendRequest(requestType, buffer, messageId, notifier,
                false);
    }

    /**
     * Always returns 0, so every public method that returns this value reports 0 whatever happens
     * to the request.
     */
    private int sendRequest(int requestType, DataBuffer buffer,
            String messageId, ModuleNotifier notifier, boolean notify)
    {
        // The ProfileRequest is built before the bytes are sent, so pendingRequest already
        // describes this request when sendRequestWithModule is called.
        pendingRequest = new ProfileRequest(this);
        pendingRequest.type = requestType;
        pendingRequest.request = buffer;
        pendingRequest.name = messageId;
        pendingRequest.module = notifier;
        // buffer.toByteArray() is taken after the whole tree has been built, so anything added to
        // the buffer after this call is not sent.
        sendRequestWithModule(requestType, buffer.toByteArray(),
                this, notify, messageId, notifier, 90000);
        return 0;
    }

    /**
     * Picks the route count to report. It uses routes[0] once the progress route is complete and a
     * first stored route exists. Example: a complete progress route of count 5 with routes[0] of
     * count 9 gives 9, and with routes null it gives 5.
     */
    private int getRouteIdFor(RouteProgress progress)
    {
        if (progress.getRoute().isComplete() && routes != null
                && routes.length > 0 && routes[0] != null)
            return routes[0].getCount();
        return progress.getRoute().getCount();
    }

    // Decodes one packed edge record starting at offset; returns the number of bytes consumed.
    private int decodeRouteRecord(RouteEdge edge, byte[] buffer, int offset,
            int[] encodedLengths)
    {
        // pos walks forward through the record, and the difference from offset is the length
        // returned to parseRouteData.
        int pos = offset;

        // The header byte gives four field widths in two-bit groups, each plus one. Example: 0x5B
        // is 01 01 10 11, so the order uses 2 bytes, the next two fields 2 and 3 bytes, and the
        // scale 4 bytes.
        int fields = buffer[pos++] & 0xff;
        int count = (fields >> 6) + 1;
        edge.setOrder(readVarInt(buffer, pos, count));
        pos += count;

        count = ((fields >> 4) & 3) + 1;
        // This value and the next one are read only to step past them; the edge keeps neither.
        readVarInt(buffer, pos, count);
        pos += count;

        count = ((fields >> 2) & 3) + 1;
        readVarInt(buffer, pos, count);
        pos += count;

        // The signed byte is shifted into 0..255 and doubled, so the count is always even, from 0
        // to 510. Example: byte -128 gives 0 and byte 127 gives 510.
        edge.setCount((buffer[pos++] + 128) << 1);

        // The start and end indices always take 4 bytes, whatever the header says.
        edge.setStartIndex(readVarInt(buffer, pos, 4));
        pos += 4;
        edge.setEndIndex(readVarInt(buffer, pos, 4));
        pos += 4;

        edge.setType(buffer[pos++]);

        count = (fields & 3) + 1;
        // The scale is the number of delta pairs after the first point, so the edge has scale + 1
        // points.
        int scale = readVarInt(buffer, pos, count);
        pos += count;

        // The first point is stored as absolute 4-byte x and y values, and each later point is an
        // offset from the point before it.
        int cx = readVarInt(buffer, pos, 4);
        pos += 4;
        int cy = readVarInt(buffer, pos, 4);
        pos += 4;

        // Holds x,y pairs for every point. Example: a scale of 2 gives 3 points and an array of 6
        // ints.
        int[] coords = new int[ (scale + 1) << 1];
        edge.setSegmentLength(scale + 1);

        coords[0] = cx;
        coords[1] = cy;

        // i counts points and q counts array slots from 2. x and y each read their own delta, and
        // encodedLengths[0] tells how far pos moves for each one.
        for (int i = 1, q = 2; i < scale + 1; ++i)
        {
            decodeVarLengths(buffer, pos, encodedLengths);
            pos += encodedLengths[0];
            cx += encodedLengths[1];
            decodeVarLengths(buffer, pos, encodedLengths);
            pos += encodedLengths[0];
            cy += encodedLengths[1];
            coords[q++] = cx;
            coords[q++] = cy;
        }

        edge.setCoords(coords);
        return pos - offset;
    }

    /**
     * Sign-extends every width: a single byte keeps its sign, and in the 3-byte form the top byte
     * is left signed. Example: bytes 0x01, 0x00, 0xFF read as 1 + (-1 << 16) = -65535. Widths 2
     * and 4 use intCodec's byte order.
     */
    private int readVarInt(byte[] buffer, int offset, int bytes)
    {
        int value;
        if (bytes == 1)
        {
            value = buffer[offset];
        }
        else if (bytes == 2)
        {
            value = intCodec.getShort(buffer, offset);
        }
        else if (bytes == 3)
        {
            // Little-endian: the first byte is the lowest. Only the last byte skips the & 0xff
            // mask, which is what gives the sign.
            value = (buffer[offset] & 0xff)
                    + ((buffer[offset + 1] & 0xff) << 8)
                    + (buffer[offset + 2] << 16);
        }
        else if (bytes == 4)
        {
            value = intCodec.readInt(buffer, offset);
        }
        else
        {
            // The header's two-bit groups only give widths 1 to 4 and the other callers pass fixed
            // widths, so this is reached only when a caller passes some other width.
            throw new RuntimeException("unsupported int length " + bytes);
        }
        return value;
    }

    private DataBuffer buildRequest(String key, String[] values,
            String[] list,
            DataBuffer[] donors)
    {
        // Passes no GPS trail. The count of -1 is not used, because addGpsData runs only when a
        // trail is given.
        return buildRequest(key, values, list, donors, null, -1);
    }

    /**
     * Builds a request whose first child is the key block, then the optional trail, then the
     * profile. addScreenNode depends on this order because it writes into child 0.
     */
    private DataBuffer buildRequest(String key, String[] values,
            String[] list,
            DataBuffer[] donors,
            GpsData[] trail,
            int cnt)
    {
        DataBuffer output = dataFactory.getBuffer();
        DataBuffer block = dataFactory.getBuffer();
        block.writeString(key);
        int i;
        // Null entries are skipped, so later values move up. Example: requestRouteWithOptions with
        // autoReroute false has params[6] and [7] null and writes six strings after the key.
        if (values != null)
        {
            for (i = 0; i < values.length; i++)
            {
                if (values[i] != null)
                {
                    block.writeString(values[i]);
                }
            }
        }

        // Stop buffers become children of the key block, in the order given. requestRouteToStop
        // passes the destination first.
        if (donors != null && donors.length > 0)
        {
            for (i = 0; i < donors.length; i++)
            {
                block.appendChild(donors[i]);
            }
        }

        // The name list is nested in a child buffer of its own, after the stop buffers.
        if (list != null && list.length > 0)
        {
            DataBuffer names = dataFactory.getBuffer();
            for (i = 0; i < list.length; i++)
            {
                names.writeString(list[i]);
            }
            block.appendChild(names);
        }

        output.appendChild(block);
        // The trail goes on the outer buffer, not inside the key block.
        if (trail != null)
        {
            addGpsData(dataFactory, output, trail, cnt);
        }

        // The profile is appended last, after the key block and any trail.
        appendProfile(output);
        return output;
    }

    /**
     * Adds a TYPE_SCREEN_NODE to the key block holding tag and index as decimal strings, and does
     * nothing if either is 0 or less. It must be called after buildRequest, because it appends to
     * child 0.
     */
    private void addScreenNode(DataBuffer request, int tag, int index)
    {
        if (request == null || tag <= 0 || index <= 0)
        {
            return;
        }

        DataBuffer node = dataFactory.getBuffer();
        node.writeString("TYPE_SCREEN_NODE");
        DataBuffer value = dataFactory.getBuffer();

        String tagText = Integer.toString(tag);
        String indexText = Integer.toString(index);

        value.writeString(tagText);
        value.writeString(indexText);
        node.appendChild(value);
        request.getChild(0).appendChild(node);
    }

    /**
     * cancel(true) also interrupts a retry that is running. The field is not cleared here; the
     * next schedule overwrites it, and a finished job clears it itself.
     */
    static void cancelCurrentJob(NavigationProxy proxy)
    {
        if (proxy.currentJob != null)
        {
            proxy.currentJob.cancel(true);
        }
    }

    /**
     * Runs onRetry (the account status check) again after the request timeout, replacing any
     * retry that is still waiting.
     */
    final void scheduleRetry()
    {
        // The class lock makes sure that proxies calling this at the same time create a single
        // shared executor.
        synchronized (NavigationProxy.class)
        {
            if (retryTimer == null)
            {
                // A daemon thread, so a waiting retry never keeps the process alive.
                retryTimer = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "NavigationProxy retry");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        // The earlier retry is cancelled before the new one is stored, so at most one retry per
        // proxy is waiting.
        cancelCurrentJob(this);
        currentJob = retryTimer.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared before onRetry runs, so a cancel from inside onRetry does not interrupt
                // the job that is running.
                currentJob = null;
                onRetry();
            }
        }, 90000, TimeUnit.MILLISECONDS);
    }

    // Reads a variable-length signed delta: values[0] gets its size in bytes, values[1] its value.
    private void decodeVarLengths(byte[] buffer, int offset, int[] values)
    {
        int bytes;
        int value;

        // A 0 low bit marks the one-byte form, which holds -64..63. Example: 0x06 gives 3 and 0xFC
        // gives -2.
        if ((buffer[offset] & 1) == 0)
        {
            value = readVarInt(buffer, offset, 1);
            value >>= 1;
            bytes = 1;
        }
        else
        {
            // Low bits 01 mean 2 bytes and 11 mean 3, and the value drops those two marker bits.
            // Example: 0x0B 0x00 0x00 has low bits 11 and gives 11 >> 2 = 2.
            bytes = (buffer[offset] & 3) == 1 ? 2 : 3;
            value = readVarInt(buffer, offset, bytes) >> 2;
        }

        values[0] = bytes;
        values[1] = value;
    }

    /**
     * Handles a successful Get_Extra_Edge reply. The list is cleared and then holds only the
     * tag-18 children, each one parsed into the stored routes first.
     */
    private void handleRouteUpdates(DataBuffer root)
    {
        pendingResponses.removeAllElements();

        for (int q = 0; q < root.getChildCount(); q++)
        {
            DataBuffer node = root.getChild(q);
            long tag = node.readLong(0);
            if (tag == 18L)
            {
                parseRouteData(node);
                pendingResponses.addElement(node);
            }
        }
    }

    /**
     * Returns null unless the node starts with tag 2. Longs 1 to 5 hold the index, timestamp,
     * count, depth and a bounds source, and every child becomes one segment slot.
     */
    private RouteResult parseRoute(DataBuffer buffer)
    {
        RouteResult route = null;
        if (buffer == null
                || 2 != (int) buffer.readLong(0))
        {
            return route;
        }

        // The route object comes from routeFactory.getCurrentRoute(), and the fields below are set
        // on that object.
        route = routeFactory.getCurrentRoute();
        route.setIndex((int) buffer.readLong(1));
        route.setTimestamp(buffer.readLong(2));
        route.setCount((int) buffer.readLong(3));
        route.setDepth((int) buffer.readLong(4));
        int source = (int) buffer.readLong(5);

        int segmentCount = buffer.getChildCount();
        RouteInfo2[] segments = new RouteInfo2[segmentCount];
        for (int i = 0; i < segmentCount; i++)
        {
            DataBuffer node = buffer.getChild(i);
            // A child without tag 3 leaves a null in its slot, so segment indexes still match
            // child positions for applyRouteUpdates.
            RouteInfo2 segment = null;
            if (node != null
                    && (int) node.readLong(0) == 3)
            {
                segment = routeFactory.createSegment();
                segment.setTotalLength((int) node.readLong(1));
                segment.setEndType((byte) node.readLong(2));
                segment.setRoadClass((byte) node.readLong(3));
                // The road class read from long 3 is replaced by the value mapProvider.clampZoom
                // returns for it.
                segment.setRoadClass((byte) mapProvider
                        .clampZoom(segment.getRoadClass()));

                segment.setScale((int) node.readLong(4));
                segment.setNameId((int) node.readLong(5));
                segment.setAltNameId(
                        (int) node.readLong(6));
                segment.setStartType((byte) node.readLong(7));
                // Long 8 is optional, so replies with only eight longs still parse and leave the
                // route type as it was.
                if (node.longCount() > 8)
                {
                    segment.setRouteType((byte) node
                            .readLong(8));
                }

                if (node.getStringCount() > 0)
                {
                    segment.setInfoText(node.readString(0));
                }

                if (node.getChildCount() > 0)
                {
                    DataBuffer extra = node.getChild(0);
                    if (extra != null
                            && extra.readLong(0) == 262L
                            && extra.getChildCount() > 0)
                    {
                        DataBuffer entries = extra.getChild(0);
                        // n is the smaller of the long and string counts, so neither read goes
                        // past its list. Example: 4 longs and 3 strings give 3 pairs. A string
                        // that is not a number makes Integer.parseInt throw out of parseRoute.
                        int n = entries.longCount() > entries.getStringCount()
                                ? entries.getStringCount()
                                : entries.longCount();
                        int[] weights = new int[n];
                        int[] lengths = new int[n];

                        for (int q = 0; q < n; q++)
                        {
                            weights[q] = (int) entries.readLong(q);
                            lengths[q] = Integer
                                    .parseInt(entries.readString(q));
                        }
                        segment.setLengths(weights);
                        segment.setWeights(lengths);
                    }
                }
                byte[] raw = node.getBinary();
                if (raw != null && raw.length > 0)
                {
                    // Link ids are 4-byte ints, and leftover bytes are dropped. Example: a 10-byte
                    // binary gives 2 ids.
                    int n = node.getBinary().length >> 2;
                    int[] ids = new int[n];
                    for (int q = 0; q < n; q++)
                    {
                        ids[q] = intCodec.readInt(node.getBinary(), q << 2);
                    }
                    segment.setLinkIds(ids);
                }
            }
            segments[i] = segment;
        }

        route.setSegments(segments);

        // A zero source leaves the bounds as they were.
        if (source != 0)
        {
            route.setBounds(source, route.getStartIndex());
        }
        return route;
    }

    /**
     * Handles a tag-260 node. For each tag-19 child it looks up the stored route whose count
     * equals long 1, using the first match, and passes map data and audio clips to that route's
     * segments. Children whose count matches no stored route are skipped, audio included.
     */
    private void applyRouteUpdates(DataBuffer root)
    {
        RouteResult route;
        if (root.readLong(0) != 260L)
        {
            return;
        }

        for (int i = 0; i < root.getChildCount(); i++)
        {
            DataBuffer node = root.getChild(i);
            if (node.readLong(0) == 19L)
            {
                long tag = node.readLong(1);
                route = null;
                if (routes != null)
                {
                    for (int q = 0; q < routes.length; q++)
                    {
                        if (routes[q] != null
                                && routes[q].getCount() == tag)
                        {
                            route = routes[q];
                            break;
                        }
                    }
                }

                if (route != null)
                {
                    for (int n = 0; n < node.getChildCount(); n++)
                    {
                        DataBuffer segment = node.getChild(n);
                        // Long 1 of each child is a segment index, and it is used only when it
                        // points at an existing, non-null segment.
                        int index = (int) segment.readLong(1);
                        RouteInfo2[] list = route.getSegments();
                        if (list != null && index >= 0 && index < list.length
                                && list[index] != null)
                        {
                            list[index].setMapData(segment);
                        }

                        for (int k = 0; k < segment.getChildCount(); k++)
                        {
                            DataBuffer child = segment.getChild(k);
                            int ref = (int) child.readLong(0);
                            int id = (int) child.readLong(1);
                            child.readLong(2);
                            // For ref 33, a clip that comes with its bytes is stored in the audio
                            // registry. A bare id of 65536 or more that the registry lacks is
                            // queued for syncResource to fetch later.
                            if (ref == 33)
                            {
                                if (child.getBinary() != null)
                                {
                                    ServerProxyRegistry
                                            .getInstance()
                                            .getAudio()
                                            .putData(id,
                                                    child.getBinary());
                                }
                                else if (id >= 65536
                                        && ServerProxyRegistry
                                                .getInstance()
                                                .getAudio()
                                                .getData(id) == null)
                                {
                                    syncResource.queueAudio(id);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends Commute_Alert_Details with the time and a fixed "1" as request type 15. parseResponse
     * parses the reply binary into decimatedRoute and sets resultKind to 12.
     */
    @Override
    public final int requestRouteAt(long time, ModuleNotifier notifier)
    {
        String[] params = new String[]
        {
                Long.toString(time), Integer.toString(1)
        };
        DataBuffer request = buildRequest("Commute_Alert_Details", params, null, null);
        return sendRequest(
                15,
                request, "Commute_Alert_Details", notifier
        );
    }

    /**
     * Records the request type for setRouteData's callback check. It reads the tag and status from
     * fields 0 and 1 and updates resultKind and the stored routes for that tag. An empty response
     * leaves everything unchanged and returns the previous status.
     */
    @Override
    protected final int parseResponse(DataBuffer response, int requestType)
    {
        this.requestType = requestType;
        // A reply with no strings has no tag, so nothing is changed and the status from the
        // previous reply is returned.
        int length = response.getStringCount();
        if (length > 0)
        {
            String tag = response.readString(0);
            status = (int) response.readLong(1);
            // Status 90 sets resultKind to 11 before the tag is checked. Only Decimated_Route,
            // which ignores the status, can then change it (to 12).
            if (status == 90)
            {
                resultKind = 11;
            }

            String msg;
            if ("Chunk_CheckSelected_Deviation".equals(tag))
            {
                msg = "NavigationProxy :: parseRequestSpecificData :: got response for checking devaiton :: status = "
                        + status;
            }
            if ("Chunked_Dynamic_Route".equals(tag)
                    || "Dynamic_Route".equals(tag)
                    || "Check_Deviation".equals(tag)
                    || "Static_Route".equals(tag)
                    || "Traffic_Avoid_Incidents_Reroute"
                            .equals(tag)
                    || "Traffic_Selected_Reroute".equals(tag)
                    || "Commute_Alert_Details".equals(tag)
                    || "Selection_Route".equals(tag)
                    || "CheckSelected_Deviation".equals(tag)
                    || "Chunk_Selection_Route".equals(tag)
                    || "Chunk_CheckSelected_Deviation".equals(tag))
            {
                // On status 72 the list is replaced by the reply's strings after the tag. Example:
                // the strings "Static_Route", "a", "b" leave the list holding "a" and "b".
                if (status == 72)
                {
                    resultKind = 4;
                    pendingResponses.removeAllElements();
                    for (length = 1; length < response.getStringCount(); length++)
                    {
                        pendingResponses.addElement(response.readString(length));
                    }
                }
                else if (status == 0)
                {
                    // Chunked replies leave resultKind alone here. setRouteData sets it for them
                    // while the tag-18 chunks are delivered.
                    if (!"Chunked_Dynamic_Route".equals(tag)
                            && !"Chunk_Selection_Route".equals(tag)
                            && !"Chunk_CheckSelected_Deviation".equals(tag))
                    {
                        resultKind = 1;
                    }

                    // Static_Route sets 2 over the 1 set just above, and then goes through
                    // setRouteData like the others.
                    if ("Static_Route".equals(tag))
                    {
                        resultKind = 2;
                        setRouteData(response, pendingResponses);

                    }
                    else if ("Commute_Alert_Details".equals(tag))
                    {
                        resultKind = 12;

                        // Commute_Alert_Details takes the single-route path: its binary becomes
                        // decimatedRoute and setRouteData is not called.
                        decimatedRoute = routeFactory.parseRoute(response
                                .getBinary(),
                                intCodec);
                    }
                    else
                    {
                        setRouteData(response, pendingResponses);
                    }
                }
            }
            else if ("Reverse_Route".equals(tag))
            {
                // On status 0, Reverse_Route parses the children and adds the whole reply to the
                // list. resultKind is not changed.
                if (status == 0)
                {
                    setRouteData(response, pendingResponses);
                    pendingResponses.addElement(response);
                }
            }
            else if ("Get_Extra_Edge".equals(tag))
            {
                if (status == 0)
                {
                    // Status 0 means edge data came back (resultKind 8); status 2 sets 6 and
                    // leaves the list as it was.
                    resultKind = 8;
                    handleRouteUpdates(response);

                }
                else if (status == 2)
                {
                    resultKind = 6;
                }

            }
            else if ("Get_SPT".equals(tag))
            {
                if (status == 0)
                {
                    // On success, the whole Get_SPT reply becomes the only entry in the list.
                    pendingResponses.removeAllElements();
                    pendingResponses.addElement(response);
                }
            }
            else if ("Decimated_Route".equals(tag))
            {
                // Decimated_Route is parsed whatever the status, and resultKind is set to 12
                // afterwards.
                decimatedRoute = routeFactory.parseRoute(response
                        .getBinary(), intCodec);
                resultKind = 12;
            }
            else if ("Traffic_Min_Delay_Reroute".equals(tag)
                    || "Traffic_Avoid_Selected_Seg_Reroute".equals(tag)
                    || "Traffic_Static_Avoid_Selected_Seg_Reroute".equals(tag)
                    || "Traffic_Static_Min_Delay_Reroute".equals(tag))
            {
                // These four reroute tags add their children to the list without clearing it. Only
                // requestRouteRefresh and requestNamedRouteUpdate clear it before sending, so for
                // the other senders earlier entries stay.
                if (status == 0)
                {
                    resultKind = 10;
                    int n = response.getChildCount();
                    for (int i = 0; i < n; i++)
                    {
                        DataBuffer node = response.getChild(i);
                        pendingResponses.addElement(node);
                    }
                }
            }
            else if ("Decimated_MultiRoute".equals(tag))
            {
                if (status == 0)
                {
                    resultKind = 17;
                    if (response.getChildCount() > 0)
                    {
                        // The arrays are sized by the number of children. Length, time and delay
                        // are filled only for children with more than 4 numeric fields, and the
                        // rest stay 0.
                        alternativeRoutes = new RouteResult[response
                                .getChildCount()];
                        altLengths = new int[alternativeRoutes.length];
                        altTimes = new int[alternativeRoutes.length];
                        altDelays = new int[alternativeRoutes.length];
                        for (int q = 0; q < response.getChildCount(); q++)
                        {
                            DataBuffer node = response.getChild(q);
                            // Each child's binary becomes one alternative route. The index in long
                            // 1 is set only when the child has more than 4 longs.
                            alternativeRoutes[q] = routeFactory.parseRoute(
                                    node
                                            .getBinary(),
                                    intCodec);
                            if (node.longCount() > 4)
                            {
                                alternativeRoutes[q]
                                        .setIndex((int) node.readLong(1));
                                int routeLength = (int) node.readLong(2);
                                int routeTime = (int) node.readLong(3);
                                int delay = (int) node.readLong(4);

                                altLengths[q] = routeLength;
                                altTimes[q] = routeTime;
                                altDelays[q] = delay;
                            }
                        }
                    }
                }

            }
        }
        return status;
    }

    /**
     * Sends Reverse_Route with no parameters as request type 19. currentStop is not changed.
     */
    @Override
    public final int requestRoute(ModuleNotifier notifier)
    {
        String[] params = null;
        DataBuffer request = buildRequest("Reverse_Route", params, null, null);
        return sendRequest(19, request,
                "Reverse_Route", notifier);
    }

    @Override
    public final int requestRouteFromStop(Stop stop, int stopIndex, int routeRef,
            boolean flagA, GpsData[] gpsRecords, int gpsRefIndex,
            ModuleNotifier notifier)
    {
        // currentStop is stored before the request is built, so later progress reports send this
        // stop index even if this request fails.
        currentStop = stopIndex;
        // Only six of the nine slots are filled, so six strings are written: the GPS status, stop
        // index, route ref, the flag as "1" or "0", "1" and "16".
        String[] params = new String[9];
        GpsService gpsProvider = this.gpsProvider;

        params[0] = Integer.toString(gpsProvider.getStatus());
        params[1] = Integer.toString(stopIndex);
        params[2] = Integer.toString(routeRef);
        params[3] = flagA ? "1" : "0";
        params[4] = "1";
        params[5] = Integer.toString(16);

        DataBuffer donor = dataFactory.getBuffer();
        stop.loadFromData(donor);

        DataBuffer request = buildRequest("Chunked_Dynamic_Route", params, null,
                new DataBuffer[] { donor }, gpsRecords, gpsRefIndex);
        // Request type 20 is one of the chunked types, so setRouteData passes each tag-18 chunk of
        // the reply to the listener as it arrives.
        return sendRequest(20,
                request, "Chunked_Dynamic_Route", notifier, true);
    }

    /**
     * Asks for alternatives as request type 21 with the GPS status, stop index and route ref. A
     * successful reply fills alternativeRoutes and the three parallel arrays.
     */
    @Override
    public final int requestRouteBetween(Stop pointA, int stopIndex, int routeRef,
            GpsData[] gpsRecords, int gpsRefIndex, ModuleNotifier notifier)
    {
        currentStop = stopIndex;
        String[] params = new String[]
        {
                gpsProvider.getStatus() + ""
                        , Integer.toString(stopIndex),
                Integer.toString(routeRef)
        };
        DataBuffer donor = dataFactory.getBuffer();
        pointA.loadFromData(donor);
        DataBuffer request = buildRequest(
                "Decimated_MultiRoute", params, null,
                new DataBuffer[] { donor }, gpsRecords, gpsRefIndex);
        return sendRequest(21, request,
                "Decimated_MultiRoute", notifier, true);
    }

    @Override
    public final int requestRouteWithOptions(Stop pointA, int stopIndex, GpsData[] gpsRecords,
            int gpsRefIndex, int routeRef,
            int altcount, int distance, int status,
            boolean autoReroute,
            boolean resync, ModuleNotifier notifier)
    {
        // Slots 0 to 5 are always written. Slots 6 and 7 are written only when autoReroute is
        // true, so the server gets six or eight strings.
        String[] params = new String[9];

        params[0] = stopIndex + "";
        params[1] = gpsProvider.getStatus() + "";
        params[2] = routeRef + "";
        params[3] = altcount + "";
        params[4] = distance + "";
        params[5] = status + "";
        if (autoReroute)
        {
            params[6] = "1";
            params[7] = 16 + "";
        }

        DataBuffer donor = null;
        // pointA is optional. When it is null, the key block has no stop child.
        if (pointA != null)
        {
            donor = dataFactory.getBuffer();
            pointA.loadFromData(donor);
        }

        DataBuffer buf = buildRequest("Chunk_CheckSelected_Deviation", params, null, donor == null ? null
                : new DataBuffer[]
                { donor }, gpsRecords, gpsRefIndex);
        // Request type 25 is chunked, so its tag-18 chunks are passed to the listener in
        // setRouteData, as with type 20.
        return sendRequest(25, buf,
                "Chunk_CheckSelected_Deviation", notifier, true);
    }

    @Override
    public final int requestRouteAlternatives(Stop stop, int routeRef, GpsData[] gpsRecords,
            int gpsRefIndex, boolean autoReroute,
            boolean resync, ModuleNotifier notifier)
    {
        // Marked before sending, so resultKind reads 13 until the response arrives.
        resultKind = 13;
        // Only the route ref is always sent. With autoReroute false, slots 1 and 2 stay null and
        // are skipped.
        String[] params = new String[3];
        params[0] = Integer.toString(routeRef);
        if (autoReroute)
        {
            params[1] = "1";
            params[2] = 16 + "";
        }

        DataBuffer buffer = dataFactory.getBuffer();
        stop.loadFromData(buffer);

        DataBuffer request = buildRequest("Chunk_Selection_Route", params, null,
                new DataBuffer[] { buffer }, gpsRecords, gpsRefIndex);
        return sendRequest(24,
                request, "Chunk_Selection_Route", notifier, true);
    }

    @Override
    public final int requestRouteToStop(Stop from, Stop to, int stopIndex, int index,
            ModuleNotifier notifier)
    {
        // The two stops are added destination first and origin second. No GPS trail is sent, and
        // the request type is 1.
        currentStop = stopIndex;
        String[] params = new String[9];
        params[0] = Integer.toString(stopIndex);
        params[1] = Integer.toString(index);

        DataBuffer fromBuffer = dataFactory.getBuffer();
        from.loadFromData(fromBuffer);

        DataBuffer toBuffer = dataFactory.getBuffer();
        to.loadFromData(toBuffer);

        DataBuffer request = buildRequest(
                "Static_Route", params, null,
                new DataBuffer[] { toBuffer,
                        fromBuffer
                });

        return sendRequest(1, request,
                "Static_Route", notifier);
    }

    @Override
    public final void selectRoute(int index)
    {
        // No bounds check; getRoute will fail if this is outside the routes array.
        selectedIndex = index;
    }

    @Override
    public final void requestSavedRoute(int tag, int type, int classTag,
            int index,
            long time, ModuleNotifier notifier)
    {
        // Uses the fixed "99" in place of the stop index that requestRouteUpdate sends in the
        // first slot, then the tag, type and time.
        String[] params = new String[9];
        params[0] = Integer
                .toString(99);
        params[1] = Integer.toString(tag);
        params[2] = Integer.toString(type);
        params[3] = Long.toString(time);

        // Uses the stop that stopsProvider reports as current, which must not be null because
        // loadFromData is called on it.
        Stop stop = stopsProvider.getCurrentStop();
        DataBuffer donor = dataFactory.getBuffer();
        stop.loadFromData(donor);

        DataBuffer request = buildRequest(
                "Traffic_Static_Min_Delay_Reroute", params, null,
                new DataBuffer[] { donor });

        addScreenNode(request, classTag, index);
        sendRequest(17,
                request,
                "Traffic_Static_Min_Delay_Reroute", notifier);
    }

    /**
     * Sends the same key as requestSavedRoute, but as type 14 with the stop given and its index,
     * and it updates currentStop.
     */
    @Override
    public final void requestRouteUpdate(int value, int option, int classTag, int index,
            Stop stop, int stopIndex, ModuleNotifier notifier)
    {
        currentStop = stopIndex;
        String[] params = new String[9];
        params[0] = Integer.toString(stopIndex);
        params[1] = Integer.toString(value);
        params[2] = Integer.toString(option);

        DataBuffer donor = dataFactory.getBuffer();
        stop.loadFromData(donor);

        DataBuffer request = buildRequest(
                "Traffic_Static_Min_Delay_Reroute", params, null,
                new DataBuffer[] { donor });
        addScreenNode(request, classTag, index);
        sendRequest(14,
                request,
                "Traffic_Static_Min_Delay_Reroute", notifier);
    }

    @Override
    public final void requestNamedRoute(int tag, int type, int classTag,
            int index,
            String[] names, long time, ModuleNotifier notifier)
    {
        // Like requestSavedRoute, but it sends the avoid-segments key as type 16, and the names go
        // into a nested list child.
        String[] params = new String[9];
        params[0] = Integer
                .toString(99);
        params[1] = Integer.toString(tag);
        params[2] = Integer.toString(type);
        params[3] = Long.toString(time);

        Stop stop = stopsProvider.getCurrentStop();
        DataBuffer donor = dataFactory.getBuffer();
        stop.loadFromData(donor);

        DataBuffer request = buildRequest(
                "Traffic_Static_Avoid_Selected_Seg_Reroute", params, names,
                new DataBuffer[] { donor });

        addScreenNode(request, classTag, index);
        sendRequest(16,
                request,
                "Traffic_Static_Avoid_Selected_Seg_Reroute", notifier);
    }

    @Override
    public final void requestNamedRouteUpdate(int value, int option, int classTag, int index,
            String[] fetched,
            Stop stop, int stopIndex, ModuleNotifier notifier)
    {
        // Clears the list before sending, so the reroute children this reply adds are the only
        // entries.
        pendingResponses.removeAllElements();
        currentStop = stopIndex;

        String[] params = new String[9];
        params[0] = Integer.toString(stopIndex);
        params[1] = Integer.toString(value);
        params[2] = Integer.toString(option);

        DataBuffer donor = dataFactory.getBuffer();
        stop.loadFromData(donor);

        DataBuffer request = buildRequest(
                "Traffic_Static_Avoid_Selected_Seg_Reroute", params, fetched,
                new DataBuffer[] { donor });

        addScreenNode(request, classTag, index);
        sendRequest(13,
                request,
                "Traffic_Static_Avoid_Selected_Seg_Reroute", notifier);
    }

    /**
     * Asks for one route by its ref as request type 2. parseResponse turns the reply into
     * decimatedRoute.
     */
    @Override
    public final void requestRouteById(int routeRef, ModuleNotifier notifier)
    {
        String[] params = new String[9];
        params[0] = Integer.toString(routeRef);
        DataBuffer request = buildRequest("Decimated_Route", params, null, null);

        sendRequest(2, request,
                "Decimated_Route", notifier);
    }

    @Override
    public final void requestRouteByFlag(int routeRef, boolean flagA, ModuleNotifier notifier)
    {
        // Sends the same request as requestStop with no stop: Traffic_Selected_Reroute, request
        // type 12, resultKind 13.
        requestStop(null, notifier);
    }

    /**
     * Always throws UnsupportedOperationException; requests here are built with the private
     * buildRequest overloads instead.
     */
    @Override
    protected final void buildRequest(DataBuffer flow, DataBuffer sink,
            com.fenvovel.serverproxy.impl.ServerRequest request)
    {
        throw new UnsupportedOperationException(
                "NavigationProxy[800]");
    }

    /**
     * Walks the children of root and acts on each numeric tag. Tags that are not handled below are
     * skipped.
     */
    @Override
    public final void setRouteData(DataBuffer root, Vector pendingList)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            DataBuffer node = root.getChild(i);
            int tag = (int) node.readLong(0);
            // Tag 15 replaces the whole routes array. selectedIndex becomes the first child whose
            // count equals long 1, or 0 if none does. Example: a route id of 42 and child counts
            // 17 and 42 give index 1.
            if (tag == 15)
            {
                pendingList.removeAllElements();
                int routeId = (int) node.readLong(1);
                routes = new RouteResult[node.getChildCount()];
                selectedIndex = 0;

                String s = "navigaiton proxy :: got multiple routes :: size :: " + routes.length;
                for (int q = 0; q < node.getChildCount(); q++)
                {
                    DataBuffer routeNode = node.getChild(q);
                    routes[q] = parseRoute(routeNode);
                    String msg = "route id  " + q + " is "
                            + (routes[q] != null ? "" + routes[q].getCount() : "null");

                    if (routes[q] != null && routes[q].getCount() == routeId)
                    {

                        selectedIndex = q;
                    }
                }
                pendingList.addElement(node);

            }
            else if (tag == 18)
            {
                // Edges are loaded into whatever routes are stored at this moment, so a tag-15
                // node must come earlier, in this reply or an earlier one, for them to land
                // anywhere.
                parseRouteData(node);
                pendingList.addElement(node);

                // For the chunked requests (20, 24, 25) each tag-18 chunk is handed to the
                // listener at once, with resultKind at 14, and then dropped. If the listener throws,
                // the exception is swallowed, resultKind stays 14 and the chunk stays in the list.
                if (listener != null
                        && (requestType == 20
                        || requestType == 24
                        || requestType == 25))
                {
                    try
                    {
                        // resultKind reads 14 only while the listener runs. On return it becomes 3
                        // and the chunk is dropped from the list.
                        resultKind = 14;
                        listener.onResponse(this, requestType);
                        pendingList.removeAllElements();
                        resultKind = 3;
                    }
                    catch (Exception ignored)
                    {
                    }
                }

            }
            else if (tag == 260)
            {
                applyRouteUpdates(node);

            }
            else if (tag == 264)
            {
                // Audio is handled as in applyRouteUpdates, and then every stored route loads the
                // whole node through loadRecord.
                if (node.getChildCount() > 0)
                {
                    for (int q = 0; q < node.getChildCount(); q++)
                    {
                        DataBuffer child = node.getChild(q);
                        int ref = (int) child.readLong(0);
                        int id = (int) child.readLong(1);
                        child.readLong(2);
                        if (ref == 33)
                        {
                            if (child.getBinary() != null)
                            {
                                ServerProxyRegistry
                                        .getInstance()
                                        .getAudio()
                                        .putData(id,
                                                child.getBinary());
                            }
                            else if (id >= 65536
                                    && ServerProxyRegistry
                                            .getInstance()
                                            .getAudio()
                                            .getData(id) == null)
                            {
                                syncResource.queueAudio(id);
                            }
                        }
                    }

                    if (routes != null)
                    {
                        for (int i2 = 0; i2 < routes.length; i2++)
                        {
                            if (routes[i2] != null)
                            {
                                routes[i2].loadRecord(node);
                            }
                        }
                    }
                }
            }
            else if (tag == 261)
            {
                // Each child of a tag-261 node is passed to the map controller with true and 0,
                // and skipped if there is no controller.
                for (int q = 0; q < node.getChildCount(); q++)
                {
                    DataBuffer entry = node.getChild(q);
                    if (mapListener != null)
                    {
                        mapListener.load(entry, true, 0);
                    }
                }
            }
            else if (tag == 266
                    || tag == 267 || tag == 209
                    || tag == 306)
            {
                // These four tags are not parsed here; they are only added to the list for the
                // caller.
                pendingList.addElement(node);
            }
        }
    }

    @Override
    public final void requestRouteRefresh(RouteProgress progress, int fromNode, int toNode, int routeType,
            int pathType, String[] fetched,
            GpsData[] gpsRecords, int lastPositionLimit, ModuleNotifier notifier)
    {
        // The list is cleared before sending, so the reroute children this reply adds are the only
        // entries.
        pendingResponses.removeAllElements();
        String[] params = new String[9];
        params[0] = Integer.toString(gpsProvider.getStatus());
        params[1] = Integer.toString(currentStop);
        // A complete route sends the route id from getRouteIdFor with zero progress values.
        // Otherwise it sends the route count, segment index, step count and angle.
        if (progress.getRoute().isComplete())
        {
            params[2] = getRouteIdFor(progress) + "";
            params[3] = "0";
            params[4] = "0";
            params[5] = "0";
            params[6] = "0";
        }
        else
        {
            params[2] = Integer.toString(progress.getRoute().getCount());
            params[3] = Integer.toString(progress.getSegmentIndex());
            params[4] = Integer.toString(progress.getStepCount());
            params[5] = Integer.toString(progress.getAngle());
            params[6] = "0";
        }
        // The from and to nodes go into slots 7 and 8, so all nine strings are sent. The screen
        // node gets routeType and pathType.
        params[7] = Integer.toString(fromNode);
        params[8] = Integer.toString(toNode);

        DataBuffer request = buildRequest(
                "Traffic_Avoid_Selected_Seg_Reroute", params, fetched, null,
                gpsRecords, lastPositionLimit);
        addScreenNode(request, routeType, pathType);
        sendRequest(10,
                request,
                "Traffic_Avoid_Selected_Seg_Reroute", notifier);
    }

    @Override
    public final void requestRouteShort(RouteProgress progress, int fromNode, int toNode, String[] fetched,
            GpsData[] gpsRecords, int lastPositionLimit, ModuleNotifier notifier)
    {
        // Sends the same request as requestRouteFinish with no donor stop; fromNode, toNode and
        // fetched are not passed on.
        requestRouteFinish(progress, gpsRecords, lastPositionLimit, null, notifier);
    }

    @Override
    public final void requestRouteFinish(RouteProgress progress, GpsData[] gpsRecords, int lastPositionLimit,
            Stop donorStop, ModuleNotifier notifier)
    {
        // Seven slots: the same layout as requestRouteRefresh without the two node slots. It is
        // sent as request type 9.
        String[] params = new String[7];
        params[0] = Integer.toString(gpsProvider.getStatus());
        params[1] = Integer.toString(currentStop);
        if (progress.getRoute().isComplete())
        {
            params[2] = getRouteIdFor(progress) + "";
            params[3] = "0";
            params[4] = "0";
            params[5] = "0";
            params[6] = "0";
        }
        else
        {
            params[2] = Integer.toString(progress.getRoute().getCount());
            params[3] = Integer.toString(progress.getSegmentIndex());
            params[4] = Integer.toString(progress.getStepCount());
            params[5] = Integer.toString(progress.getAngle());
            params[6] = "0";
        }

        DataBuffer donor = null;
        if (donorStop != null)
        {
            donor = dataFactory.getBuffer();
            donorStop.loadFromData(donor);
        }

        DataBuffer request = buildRequest(
                "Traffic_Avoid_Incidents_Reroute", params, null,
                donor == null ? null : new DataBuffer[] { donor },
                gpsRecords, lastPositionLimit);
        sendRequest(9,
                request,
                "Traffic_Avoid_Incidents_Reroute", notifier);
    }

    @Override
    public final void requestStop(Stop donor, ModuleNotifier notifier)
    {
        // Set before sending, so resultKind reads 13 until the reply arrives.
        resultKind = 13;
        String[] params = new String[1];
        params[0] = Integer.toString(gpsProvider.getStatus());

        DataBuffer payload = null;
        if (donor != null)
        {
            payload = dataFactory.getBuffer();
            donor.loadFromData(payload);
        }

        DataBuffer request = buildRequest(
                "Traffic_Selected_Reroute", params, null,
                payload == null ? null : new DataBuffer[] { payload });
        sendRequest(12, request,
                "Traffic_Selected_Reroute", notifier);

    }

    @Override
    public final boolean isBusy()
    {
        // Always returns true after sending the pending syncResource ids.
        syncResource.sendPending();
        return true;
    }

    @Override
    public final boolean hasRoute(int v1, int v2, int v3, ModuleNotifier notifier)
    {
        // Sends three numbers as Get_Extra_Edge with request type 3. The reply is read by
        // handleRouteUpdates, and true is returned without waiting for it.
        String[] params = new String[9];
        params[0] = Integer.toString(v1);
        params[1] = Integer.toString(v2);
        params[2] = Integer.toString(v3);
        DataBuffer request = buildRequest("Get_Extra_Edge", params, null, null);
        sendRequest(3, request,
                "Get_Extra_Edge", notifier);
        return true;
    }

    @Override
    public final int countRoutes(int v1, int v2, int v3, ModuleNotifier notifier)
    {
        String[] params = new String[9];
        params[0] = Integer.toString(v1);
        params[1] = Integer.toString(v2);
        params[2] = Integer.toString(v3);
        // Sends the same three numbers as Get_SPT with request type 18. The return value is
        // sendRequest's 0, and the reply ends up as the only entry in the list.
        DataBuffer request = buildRequest("Get_SPT", params, null, null);
        return sendRequest(18, request,
                "Get_SPT", notifier);
    }

    @Override
    public final Vector getRouteList()
    {
        // Returns the live list, which later replies and requests clear and fill again.
        return pendingResponses;
    }

    /**
     * Decodes the edge and name tables of a tag-18 node and loads them into every stored route.
     * Any Throwable, for example an index past the end of a short binary, ends the parse silently,
     * and routes loaded before it keep their new tables.
     */
    public final void parseRouteData(DataBuffer flow)
    {
        if (flow == null || flow.getChildCount() == 0)
        {
            return;
        }

        try
        {
            DataBuffer node = flow.getChild(0);

            byte[] bytes = node.getBinary();
            if (bytes == null)
            {
                return;
            }

            int count = bytes.length;
            int offset = 0;
            int[] encodedLengths = new int[2];
            Hashtable edges = new Hashtable();

            // Records are packed end to end, and each decode returns its length, so offset moves
            // from one record to the next.
            while (offset < count)
            {
                RouteEdge edge = routeFactory.createEdge();
                offset += decodeRouteRecord(edge, bytes, offset, encodedLengths);
                mapProvider.bindFeature(edge);
                // Edges are keyed by edge.size(), so a later edge with the same key replaces the
                // earlier one.
                edges.put(new Integer(edge.size()), edge);
            }

            Hashtable names = new Hashtable();
            if (flow.getChildCount() > 1)
            {
                // We have the names node
                DataBuffer namesNode = flow.getChild(1);
                bytes = namesNode.getBinary();
                if (bytes != null)
                {
                    // Each 4-byte key is paired with the string at the same index. Example: a
                    // 12-byte binary gives 3 names.
                    count = bytes.length >> 2;
                    for (int q = 0; q < count; q++)
                    {
                        names.put(new Integer(
                                intCodec.readInt(bytes, q << 2)), namesNode
                                .readString(q));

                    }
                }
            }
            // The navigator's parameter array goes to every route along with the shared edge and
            // name tables.
            int[] otn = navigator.getParams();

            for (int q = 0; routes != null && q < routes.length; q++)
            {
                RouteResult route = routes[q];
                if (route != null)
                {
                    route.loadTables(edges, names, otn, intCodec);
                }

            }
        }
        catch (Throwable t)
        {

        }
    }

    @Override
    public final void reportRoute(RouteProgress progress, int count, int id, int start,
            int end, String[] fetched,
            GpsData[] gpsRecords, int lastPositionLimit, ModuleNotifier notifier)
    {
        // Same nine-slot layout as requestRouteRefresh, but slots 7 and 8 hold count and id. start
        // and end go into the screen node, and it is sent as request type 11.
        String[] params = new String[9];
        params[0] = Integer.toString(gpsProvider.getStatus());
        params[1] = Integer.toString(currentStop);
        if (progress.getRoute().isComplete())
        {
            params[2] = getRouteIdFor(progress) + "";
            params[3] = "0";
            params[4] = "0";
            params[5] = "0";
            params[6] = "0";
        }
        else
        {
            params[2] = Integer.toString(progress.getRoute().getCount());
            params[3] = Integer.toString(progress.getSegmentIndex());
            params[4] = Integer.toString(progress.getStepCount());
            params[5] = Integer.toString(progress.getAngle());
            params[6] = "0";
        }
        params[7] = Integer.toString(count);
        params[8] = Integer.toString(id);

        DataBuffer request = buildRequest("Traffic_Min_Delay_Reroute",
                params, fetched, null, gpsRecords, lastPositionLimit);
        addScreenNode(request, start, end);
        sendRequest(11, request,
                "Traffic_Min_Delay_Reroute", notifier);
    }

    @Override
    public final RouteResult[] getRoutes()
    {
        return routes;
    }

    @Override
    public final RouteResult getRoute()
    {
        RouteResult route;
        // While routes is set, the selected entry is returned, and it may be null. Otherwise the
        // last route returned is given again, which is null after cancel.
        if (routes != null)
        {
            route = routes[selectedIndex];
        }
        else
        {
            route = lastRoute;
        }

        lastRoute = route;
        return route;
    }

    @Override
    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    @Override
    public final RouteResult getBestRoute()
    {
        return decimatedRoute;
    }

    @Override
    public final int getResultKind()
    {
        return resultKind;
    }

    @Override
    public final void cancel()
    {
        // Clears the parsed results and the pending list. selectedIndex, resultKind and currentStop
        // are kept.
        super.cancel();
        // The waiting retry is cancelled too, so no account-status check runs after cancel unless
        // it is scheduled again.
        cancelCurrentJob(this);
        routes = null;
        decimatedRoute = null;
        lastRoute = null;
        pendingResponses.removeAllElements();
        // -1 matches none of the chunked types, so setRouteData does not pass chunks to the
        // listener until parseResponse stores a new type.
        requestType = -1;
        alternativeRoutes = null;
        altLengths = null;
        altTimes = null;
        altDelays = null;

        if (syncResource != null)
        {
            syncResource.reset();
        }
    }

    @Override
    public final RouteResult[] getRouteOptions()
    {
        // Parallel to getRouteLengths, getRouteTimes and getRouteDelays, and null after cancel or
        // before any Decimated_MultiRoute reply.
        return alternativeRoutes;
    }

    @Override
    public final int[] getRouteLengths()
    {
        return altLengths;
    }

    @Override
    public final int[] getRouteTimes()
    {
        return altTimes;
    }

    @Override
    public final int[] getRouteDelays()
    {
        return altDelays;
    }

    @Override
    protected final void onResponseHandled()
    {
        // Drops the record that sendRequest stored.
        pendingRequest = null;
    }

    @Override
    protected final void onRetry()
    {
        // Asks for account status on a new login request whose callback wraps this proxy;
        // scheduleRetry is what runs it again later.
        ConnectionInfo connection = BaseApplication.getServiceLocator()
                .createHostByAction("Get_Account_Status");
        ServerProxyFactory.getInstance().createLoginRequest(connection, threadFactory, dataFactory,
                new ProxyCallbackListener(this)).requestAccountStatus();
    }
}
