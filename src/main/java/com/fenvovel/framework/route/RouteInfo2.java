package com.fenvovel.framework.route;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.util.GeoMath;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Contains information about a route leg. When the nameId field is set, the
 * name field can be loaded from a name table using the loadLinks method.
 */
public class RouteInfo2 implements RouteSegment {
    /** Map data buffer. */
    public DataBuffer mapData;

    /** Min X. */
    public int minX;

    /** Max X. */
    public int maxX;

    /** Min Y. */
    public int minY;

    /** Max Y. */
    public int maxY;

    /** Link IDs. */
    public int[] linkIds;

    /** Route segments. */
    public RouteEdge[] segments;

    /** Route coordinates. */
    public int[][] coordinates;

    /** Bounds valid flag. */
    public boolean boundsValid;

    /** Total length. */
    public int totalLength;

    /** Total cost. */
    public int totalCost;

    /** Start type. */
    public byte startType;

    /** End type. */
    public byte endType;

    /** Road class. */
    public byte roadClass;

    /** Route type. */
    public byte routeType;

    /** Scale. */
    public int scale;

    /** Name ID. */
    public int nameId;

    /** Alt name ID. */
    public int altNameId;

    /** Name string. */
    public String name;

    /** Label string. */
    public String label;

    /** Info text. */
    public String infoText;

    /** Lengths array. */
    public int[] lengths;

    /** Weights array. */
    public int[] weights;

    /** Start code. */
    public int startCode;

    /** Speed. */
    public int speed;

    /** Cost values array. */
    public int[] costValues = new int[5];

    /** Range values array. */
    public int[] rangeValues = new int[3];

    /** Weight values array. */
    public int[] weightValues = new int[3];

    /** Flags array. */
    public boolean[] flags = new boolean[3];

    /** Loaded flag. */
    public boolean loaded = false;

    /** Cached path. */
    public int[][] cachedPath = null;

    /** Cached level. */
    public int cachedLevel = -1;

    /** Cached start segment. */
    public int cachedStartSegment = -1;

    /** Cached end segment. */
    public int cachedEndSegment = -1;

    /** Cached start index. */
    public int cachedStartIndex = -1;

    /** Cached end index. */
    public int cachedEndIndex = -1;

    /** Lock object. */
    public Object lock = new Object();

    /**
     * Returns the link ID count.
     * 
     * @return Count.
     */
    public int getLinkIdCount() {
        // A route with no link IDs reports zero links rather than failing.
        return (linkIds == null) ? 0 : linkIds.length;
    }

    /**
     * Returns the link ID at the specified index.
     * 
     * @param index Index.
     * 
     * @return Link ID.
     */
    public int getLinkId(final int index) {
        return linkIds[index];
    }

    /**
     * Sets the start type.
     * 
     * @param align Start type.
     */
    public void setStartType(final byte align) {
        startType = align;
    }

    /**
     * Marks the flag at the specified index as set; the supplied value is
     * ignored.
     * 
     * @param bitIndex int
     * @param b boolean
     */
    public void setFlag(final byte bitIndex, final boolean b) {
        flags[bitIndex] = true;
    }

    /**
     * Sets the cost value at the specified index.
     * 
     * @param index Index.
     * @param value Value.
     */
    public void setCostValue(final int index, final int value) {
        costValues[index] = value;
    }

    /**
     * Sets the map data buffer.
     * 
     * @param buffer Data buffer.
     */
    public void setMapData(final DataBuffer buffer) {
        mapData = buffer;
    }

    /**
     * Sets the info text.
     * 
     * @param infoText Info text.
     */
    public void setInfoText(final String infoText) {
        this.infoText = infoText;
    }

    /**
     * Loads the route info edges from the supplied hashtable and the names
     * from the name table, then computes ranges and costs. Does nothing if the
     * route info is already loaded.
     * 
     * @param tripled
     *            Tripled.
     * @param t
     *            Edge table.
     * @param nameTable
     *            Name table.
     * @param ttlWts
     *            Time to live weights.
     */
    public void loadLinks(final boolean tripled, final Hashtable t,
            final Hashtable nameTable, final int[] ttlWts) {
        if (loaded) {
            return;
        }

        // check name table
        String newName = (String) nameTable.get(new Integer(nameId));
        if (newName != null && name == null) {
            setName(newName);
        }
        newName = (String) nameTable.get(new Integer(altNameId));
        if (newName != null) {
            setLabel(newName);
        }

        // Set before the loop so that a missing edge can reset it. On success it stays true and
        // later calls return at once.
        loaded = true;
        totalCost = 0;
        RouteEdge edge;

        // loop through all links and fetch matching edges
        Vector v = new Vector(getLinkIdCount());
        for (int i = 0; i < getLinkIdCount(); i++) {
            int id = getLinkId(i);
            edge = (RouteEdge) t.get(new Integer(id));
            // On a missing edge, segments keep their old value and totalCost holds only the
            // partial sum. Edges before this one have already been bound to this route.
            if (edge == null) {
                loaded = false;
                break;
            } else {
                edge.setSegment(this);
                edge.computeCosts();
                totalCost += edge.getTotalCost();
                v.addElement(edge);
            }
        }

        // if loaded successfully, replace segments and start code
        if (loaded) {
            RouteEdge[] edges = new RouteEdge[v.size()];
            v.copyInto(edges);
            setSegments(edges);
            // With no link IDs, segments becomes empty and the start code is kept.
            if (edges.length > 0) {
                startCode = GeoMath.sineScaled(segments[0].getX(0));
            }
        }

        // compute ranges and costs
        computeRanges(ttlWts);
        computeCosts(tripled, ttlWts);
    }

    /**
     * Computes the cost values from the total length and the supplied
     * weights.
     * 
     * @param tripled
     *            Tripled.
     * @param ttlWts
     *            Time to live weights.
     */
    public void computeCosts(final boolean tripled, final int[] ttlWts) {
        if (ttlWts == null) {
            return;
        }

        // compute base cost from the length, clamped and offset
        int baseLen = totalLength;
        // Cost grows linearly with length, in 1/1024 units of ttlWts[22] per tenth. For example,
        // length 1000 with ttlWts[22] = 512 gives 1000 * 10 * 512 >> 10 = 5000. The product is
        // computed in int, so length * 10 * weight must stay below 2^31 before the shift.
        int baseCost = baseLen * 10 * ttlWts[22] >> 10;
        // ttlWts[19] is the upper bound and ttlWts[26] the lower bound. The max is applied after
        // the min, so if ttlWts[26] exceeds ttlWts[19], the lower bound wins.
        baseCost = Math.min(baseCost, ttlWts[19]);
        baseCost = Math.max(baseCost, ttlWts[26]);
        baseCost += ttlWts[31];

        if (tripled) {
            baseCost *= 3;
            baseCost = Math.min(baseCost, ttlWts[18]);
        }
        // Road class 11 forces the value ttlWts[18] whether or not tripled was set, and discards
        // the length-based cost.
        if (roadClass == 11) {
            baseCost = ttlWts[18];
        }

        // compute other costs
        int bikeCost = baseCost * 10 * ttlWts[23] >> 10;
        int gasCost = baseCost * 10 * ttlWts[29] >> 10;
        int tr9Cost = baseCost * 10 * ttlWts[30] >> 10;
        tr9Cost = (tr9Cost > 90) ? 90 : tr9Cost;

        // save costs here
        costValues[0] = baseCost;
        costValues[1] = bikeCost;
        // The cast keeps only the low 8 bits as a signed byte, so a weight of 200 is stored as
        // -56.
        costValues[2] = (byte) ttlWts[24];
        costValues[3] = gasCost;
        costValues[4] = tr9Cost;
    }

    /**
     * Sets the link IDs.
     * 
     * @param linkIds
     *            Link IDs.
     */
    public void setLinkIds(final int[] linkIds) {
        this.linkIds = linkIds;
    }

    /**
     * Sets the route info array of route segments and updates the bounds.
     * 
     * @param segments
     *            Route info segments.
     */
    public void setSegments(final RouteEdge[] segments) {
        this.segments = segments;
        updateBounds();
    }

    /**
     * Sets the route info coordinates.
     * 
     * @param coordinates
     *            Coordinates in local GEO format.
     */
    public void setCoordinates(final int[][] coordinates) {
        this.coordinates = coordinates;
        // Entry 0 is read as the minimum corner and entry 2 as the maximum corner, so at least
        // three entries are required.
        minX = coordinates[0][0];
        minY = coordinates[0][1];
        maxX = coordinates[2][0];
        maxY = coordinates[2][1];
        updateBoundsValid();
    }

    /**
     * Extracts the points from the route.
     * 
     * @param startSegment
     *            Start segment.
     * @param endSegment
     *            End segment.
     * @param startIndex
     *            Start index.
     * @param endIndex
     *            End index.
     * @param mx
     *            Maximum X change.
     * @param my
     *            Maximum Y change.
     * 
     * @return Points array.
     */
    public int[][] extractPoints(final int startSegment,
            final int endSegment, final int startIndex, final int endIndex,
            final int mx, final int my) {
        int[][] c = new int[8][];
        int count = 0;
        boolean first = true;
        int px = 0;
        int py = 0;
        RouteEdge edge;

        // loop through all requested segments and get coordinates
        for (int i = startSegment; i < endSegment + 1; i++) {
            edge = getSegment(i);
            if (edge != null) {
                int s = 1;
                int e = edge.getSize() - 1;
                // An index of -1 means the whole segment: from its first point at the start, or to
                // its last point at the end.
                if (i == startSegment && startIndex != -1) {
                    s = startIndex + 1;
                }
                if (i == endSegment && endIndex != -1) {
                    e = endIndex;
                }
                for (int j = s; j <= e; j++) {
                    // The first emitted point is the one before s, so with startIndex k the output
                    // begins at point k.
                    if (first) {
                        px = edge.getX(j - 1);
                        py = edge.getY(j - 1);
                        c[count] = new int[2];
                        c[count][0] = px;
                        c[count][1] = py;
                        count++;
                        first = false;
                    }

                    // get coordinates
                    int x = edge.getX(j);
                    int y = edge.getY(j);

                    // if the change in x/y is too great, add coordinate
                    int dx = Math.abs(x - px);
                    int dy = Math.abs(y - py);
                    // This is true only on the last index of endSegment's edge. When endIndex
                    // stops short of that, the final requested point is kept only if it passes the
                    // distance test.
                    boolean last = (i == endSegment && j == edge.getSize() - 1);
                    // A point is kept when it moves more than mx or my from the last kept point.
                    // For example, with mx = my = 10, after (0,0) the point (5,0) is skipped and
                    // (20,0) is kept.
                    if (dx > mx || dy > my || last) {
                        int[][] d;
                        // The working array starts at 8 entries and doubles when full.
                        if (count >= c.length) {
                            d = new int[c.length * 2][];
                            System.arraycopy(c, 0, d, 0, c.length);
                        } else {
                            d = c;
                        }
                        d[count] = new int[2];
                        d[count][0] = x;
                        d[count][1] = y;
                        c = d;
                        count++;
                        px = x;
                        py = y;
                    }
                }
            }
        }

        // create and populate array of desired size
        int[][] d = new int[count][];
        for (int i = 0; i < count; i++) {
            d[i] = c[i];
        }

        // return array
        return d;
    }

    /**
     * Returns collapsed list of coordinates of the route based on the
     * specified deltas between collapsed coordinates, using the cached points
     * when the level and segment parameters match.
     * 
     * @param level
     *            Level.
     * @param startSegment
     *            Start segment.
     * @param endSegment
     *            End segment.
     * @param startIndex
     *            Start index.
     * @param endIndex
     *            End index.
     * @param maxDx
     *            Max dX.
     * @param maxDy
     *            Max dY.
     * 
     * @return Points array.
     */
    public int[][] getCachedPoints(final int level, final int startSegment,
            final int endSegment, final int startIndex, final int endIndex,
            final int maxDx, final int maxDy) {
        synchronized (lock) {
            // check if cached is invalidated for current zoom level
            int[][] c;
            // A level change drops the cached points, so a stored path is never reused across
            // levels.
            if (cachedLevel != level) {
                cachedPath = null;
                cachedLevel = level;
            }

            // check if there is no cached array
            if (cachedPath == null) {
                c = computePoints(level, startSegment, endSegment, startIndex,
                        endIndex, maxDx, maxDy);
            }

            else {
                // check if the params match and return the cache if so
                if (startSegment == cachedStartSegment && endSegment == cachedEndSegment
                        && startIndex == cachedStartIndex
                        && endIndex == cachedEndIndex) {
                    c = cachedPath;
                }

                // params do not match
                else {
                    c = computePoints(level, startSegment, endSegment,
                            startIndex, endIndex, maxDx, maxDy);
                }
            }
            return c;
        }
    }

    /**
     * Returns the route segment at the specified index, or null if there is
     * no such segment.
     * 
     * @param index
     *            Zero-based segment index.
     * 
     * @return Route segment at specified index.
     */
    public RouteEdge getSegment(final int index) {
        return hasSegment(index) ? segments[index] : null;
    }

    /**
     * Computes route points and remembers the parameters; the points are
     * cached for levels above 5.
     * 
     * @param level
     *            Level.
     * @param startSegment
     *            Start segment.
     * @param endSegment
     *            End segment.
     * @param startIndex
     *            Start index.
     * @param endIndex
     *            End index.
     * @param maxDx
     *            Max dX.
     * @param maxDy
     *            Max dY.
     * 
     * @return Points array.
     */
    public int[][] computePoints(final int level, final int startSegment,
            final int endSegment, final int startIndex, final int endIndex,
            final int maxDx, final int maxDy) {
        int[][] c = extractPoints(startSegment, endSegment, startIndex,
                endIndex, maxDx, maxDy);
        cachedStartSegment = startSegment;
        cachedEndSegment = endSegment;
        cachedStartIndex = startIndex;
        cachedEndIndex = endIndex;
        // Points are stored only for levels above 5. The parameters are recorded on every call,
        // but with no stored path they cannot produce a hit.
        if (cachedLevel > 5) {
            cachedPath = c;
        }
        return c;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            Name.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Computes total costs from the existing segments.
     * 
     * @param tripled
     *            Tripled.
     * @param ttlWts
     *            TTL weights.
     */
    public void computeSegments(final boolean tripled, final int[] ttlWts) {
        // check that route has not yet been loaded and have segments
        if (loaded || segments == null || segments.length == 0) {
            return;
        }
        startCode = GeoMath.sineScaled(segments[0].getX(0));

        totalCost = 0;

        for (int i = 0; i < segments.length; i++) {
            RouteEdge e = segments[i];
            if (e.size() < 0) {
                e.setSegment(this);
                e.computeCosts();
            }
            totalCost += e.getTotalCost();
        }

        // This runs before computeCosts so that the length-based base cost uses this fallback.
        if (totalLength == 0) {
            // use the total cost as the length when none was set
            totalLength = totalCost;
        }
        loaded = true;

        computeRanges(ttlWts);
        computeCosts(tripled, ttlWts);
    }

    /**
     * Sets the end type.
     * 
     * @param finish End type.
     */
    public void setEndType(final byte finish) {
        endType = finish;
    }

    /**
     * Sets the lengths.
     * 
     * @param len array.
     */
    public void setLengths(final int[] len) {
        lengths = len;
    }

    /**
     * Returns true if the ranges/weights in the route info have been computed.
     * 
     * @return <code>true</code> if the route info is loaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the start type.
     * 
     * @return Start type.
     */
    public byte getStartType() {
        return startType;
    }

    /**
     * Sets the label.
     * 
     * @param label Label.
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Sets the road class.
     * 
     * @param roadClass
     *            Road class.
     */
    public void setRoadClass(final byte roadClass) {
        this.roadClass = roadClass;
    }

    /**
     * Sets the scale.
     * 
     * @param scl Scale.
     */
    public void setScale(final int scl) {
        this.scale = scl;
    }

    /**
     * Sets the weights.
     * 
     * @param wts Weights array.
     */
    public void setWeights(final int[] wts) {
        weights = wts;
    }

    /**
     * Returns the end type.
     * 
     * @return End type.
     */
    public byte getEndType() {
        return endType;
    }

    /**
     * Sets the route type.
     * 
     * @param type Route type.
     */
    public void setRouteType(final byte type) {
        routeType = type;
    }

    /**
     * Sets the total length.
     * 
     * @param tlen Total length.
     */
    public void setTotalLength(final int tlen) {
        totalLength = tlen;
    }

    /**
     * Computes the range and weight values for the route.
     * 
     * @param ttlWts
     *            Time to live weights.
     */
    public void computeRanges(final int[] ttlWts) {
        if (ttlWts == null)
            return;
        int[] wts = ttlWts;

        // Each term is the larger of a fixed minimum and a scale-proportional value, divided by
        // 8192. For example, wts[1] = 100 and scale = 1000 give 100000 >> 13 = 12, unless wts[0]
        // is larger.
        int branchRange = Math.max(wts[4], wts[5] * scale) >> 13;
        int pathRange = Math.max(wts[0], wts[1] * scale) >> 13;
        // Weights are narrowed to byte, so results above 127 wrap to negative values. The += lines
        // below also narrow implicitly.
        byte branchWeight = (byte) (Math.max(wts[2], wts[3] * scale) >> 13);
        byte pathWeight = (byte) (Math.max(wts[8], wts[9] * scale) >> 13);

        if (roadClass == 0x11) {
            pathWeight += (byte) wts[13];
        }

        // Only when both wts[6] and wts[7] are non-zero does the branch range get replaced and
        // both weights shifted by wts[14] and wts[15].
        if (wts[6] != 0 && wts[7] != 0) {
            branchRange = Math.max(wts[6], wts[7] * scale) >> 13;
            pathWeight += wts[14];
            branchWeight += wts[15];
        }

        // third range and weight default to unlimited
        byte limitWeight = (byte) 0x7f;
        int limitRange = Integer.MAX_VALUE;
        // A -1 in either wts[10] or wts[12] keeps the third range and weight at their maximums.
        // Otherwise they are offsets from the branch range and path weight as adjusted above, so
        // this step must stay after those adjustments.
        if (wts[10] != -1 && wts[12] != -1) {
            limitRange = wts[10] + branchRange;
            limitWeight = (byte) (wts[12] + pathWeight);
        }
        rangeValues[1] = pathRange;
        rangeValues[2] = limitRange;
        rangeValues[0] = branchRange;

        // set weights
        weightValues[1] = branchWeight;
        weightValues[2] = limitWeight;
        weightValues[0] = pathWeight;
    }

    /**
     * Returns the road class.
     * 
     * @return Road class.
     */
    public byte getRoadClass() {
        return roadClass;
    }

    /**
     * Method getFlag.
     * 
     * @param bitIndex int
     * 
     * @return boolean
     */
    public boolean isFlag(final byte bitIndex) {
        return flags[bitIndex];
    }

    /**
     * Sets the speed.
     * 
     * @param speed Speed.
     */
    public void setSpeed(final int speed) {
        this.speed = speed;
    }

    /**
     * Returns scale.
     * 
     * @return Scale.
     */
    public int getScale() {
        return scale;
    }

    /**
     * Sets the name ID.
     * 
     * @param nameId Name ID.
     */
    public void setNameId(final int nameId) {
        this.nameId = nameId;
    }

    /**
     * Returns start code.
     * 
     * @return Start code.
     */
    public int getStartCode() {
        return startCode;
    }

    /**
     * Sets the alt. name ID.
     * 
     * @param altNameId Name ID.
     */
    public void setAltNameId(final int altNameId) {
        this.altNameId = altNameId;
    }

    /**
     * Returns the total length.
     * 
     * @return Total length.
     */
    public int getTotalLength() {
        return totalLength;
    }

    /**
     * Returns the cost value at the specified index.
     * 
     * @param index Index.
     * 
     * @return Cost value.
     */
    public int getCostValue(final int index) {
        return costValues[index];
    }

    /**
     * Returns total cost.
     * 
     * @return Total cost.
     */
    public int getTotalCost() {
        return totalCost;
    }

    /**
     * Returns the range value at the specified index.
     * 
     * @param index Index.
     * 
     * @return Range value.
     */
    public int getRangeValue(final int index) {
        return rangeValues[index];
    }

    /**
     * Returns the speed.
     * 
     * @return Speed.
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * Returns the weight value at the specified index.
     * 
     * @param index Index.
     * 
     * @return Weight value.
     */
    public int getWeightValue(final int index) {
        return weightValues[index];
    }

    /**
     * Returns the name.
     * 
     * @return Name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns whether a segment exists below the specified index.
     * 
     * @param index
     *            Zero-based segment index.
     * 
     * @return <code>true</code> if the segment at the supplied index is in the
     *         route.
     */
    public boolean hasSegment(final int index) {
        return (segments != null && index < segments.length);
    }

    /**
     * Returns the label.
     * 
     * @return Label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the info text.
     * 
     * @return Info text.
     */
    public String getInfoText() {
        return infoText;
    }

    /**
     * Returns the route type.
     * 
     * @return Route type.
     */
    public byte getRouteType() {
        return routeType;
    }

    /**
     * Returns coordinates.
     * 
     * @return Coordinates in local GEO format.
     */
    public int[][] getCoordinates() {
        return coordinates;
    }

    /**
     * Returns the lengths.
     * 
     * @return Lengths array.
     */
    public int[] getLengths() {
        return lengths;
    }

    /**
     * Returns the weights.
     * 
     * @return Weights array.
     */
    public int[] getWeights() {
        return weights;
    }

    /**
     * Returns the min X.
     * 
     * @return Min X.
     */
    public int getMinX() {
        return minX;
    }

    /**
     * Returns the max X.
     * 
     * @return Max X.
     */
    public int getMaxX() {
        return maxX;
    }

    /**
     * Returns the min Y.
     * 
     * @return Min Y.
     */
    public int getMinY() {
        return minY;
    }

    /**
     * Returns the max Y.
     * 
     * @return Max Y.
     */
    public int getMaxY() {
        return maxY;
    }

    /**
     * Returns the map data.
     * 
     * @return Data buffer.
     */
    public DataBuffer getMapData() {
        return mapData;
    }

    /**
     * Method updateBoundsValid.
     */
    public void updateBoundsValid() {
        // X must lie within ±9,000,000 and Y within ±18,000,000, and each minimum must not exceed
        // its maximum. The untouched sentinels set by updateBounds always fail this test.
        boundsValid = (minX >= -9000000
                && maxX <= 9000000 && minY >= -18000000
                && maxY <= 18000000 && minX <= maxX && minY <= maxY);
    }

    /**
     * Updates the bounds for this shape. The bounds are computed by looping
     * through all the segments.
     * 
     * @return <code>true</code> if the bounds represent a valid range.
     */
    public boolean updateBounds() {
        minY = minX = Integer.MAX_VALUE;
        maxY = maxX = Integer.MIN_VALUE;
        // The loop runs over the link ID count rather than the segment array. Indices past the
        // segments give null and are skipped.
        for (int i = 0; i < getLinkIdCount(); i++) {
            RouteEdge s = getSegment(i);
            if (s != null && s.getSize() != 0 && s.isValid()) {
                int mnx = s.getMinX();
                int mny = s.getMinY();
                int mxx = s.getMaxX();
                int mxy = s.getMaxY();
                if (mnx < minX) {
                    minX = mnx;
                }
                if (mxx > maxX) {
                    maxX = mxx;
                }
                if (mny < minY) {
                    minY = mny;
                }
                if (mxy > maxY) {
                    maxY = mxy;
                }
            }
        }

        updateBoundsValid();
        // compute corners
        if (boundsValid) {
            coordinates = GeoMath.rectCorners(minX, minY, maxX, maxY);
        }
        return boundsValid;
    }

    /**
     * Updates the bounds and returns their corners.
     * 
     * @return the corners, or <code>null</code> if the bounds are not a valid range.
     */
    public int[][] computeBounds() {
        return updateBounds() ? coordinates : null;
    }

    // The names other callers use for the members above.
    public RouteEdge getEdge(final int index) {
        return getSegment(index);
    }

    public int getEdgeCount() {
        return getLinkIdCount();
    }

    public int getEnd() {
        return getSpeed();
    }

    public int getStart() {
        return getTotalLength();
    }

    public byte getType() {
        return getRouteType();
    }

    public boolean hasAttribute(final byte bitIndex) {
        return isFlag(bitIndex);
    }

    /** The part's id: its first link id, or -1 with no links. */
    public int getId() {
        return getLinkIdCount() == 0 ? -1 : getLinkId(0);
    }

    /** The part's shape: the points of its edges in order, as x, y pairs; null with no edges loaded. */
    public int[] getShapePoints() {
        int count = 0;
        for (int i = 0; i < getLinkIdCount(); i++) {
            RouteEdge edge = getSegment(i);
            if (edge == null) {
                return null;
            }
            count += edge.getSize();
        }
        if (count == 0) {
            return null;
        }
        int[] points = new int[count * 2];
        int n = 0;
        for (int i = 0; i < getLinkIdCount(); i++) {
            RouteEdge edge = getSegment(i);
            for (int j = 0; j < edge.getSize(); j++) {
                points[n++] = edge.getX(j);
                points[n++] = edge.getY(j);
            }
        }
        return points;
    }

    /** The type of the edge each point of getShapePoints() lies on, one per point. */
    public int[] getShapeTypes() {
        int[] points = getShapePoints();
        if (points == null) {
            return null;
        }
        int[] types = new int[points.length / 2];
        int n = 0;
        for (int i = 0; i < getLinkIdCount(); i++) {
            RouteEdge edge = getSegment(i);
            for (int j = 0; j < edge.getSize(); j++) {
                types[n++] = edge.getType();
            }
        }
        return types;
    }

    /** The part's first point, {x, y}; null with no shape. */
    public int[] getStartPoint() {
        int[] points = getShapePoints();
        return points == null ? null : new int[] {points[0], points[1]};
    }

    /** The part's last point, {x, y}; null with no shape. */
    public int[] getEndPoint() {
        int[] points = getShapePoints();
        return points == null ? null : new int[] {points[points.length - 2], points[points.length - 1]};
    }
}
