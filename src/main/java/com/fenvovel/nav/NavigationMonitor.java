/*
 * Follows GPS fixes against a selected route and decides when the vehicle is back near mapped road
 * links. setRoute must run before runNavigation, because runNavigation reads routes[routeIndex].
 * runNavigation polls fixes through pollFix at intervalMs, matches each fix with the route
 * matcher, and pushes guidance through updateGuidance to the engine. It then tests the fix with
 * isNearLink. That test clips nearby road segments against a square box around the fix, then
 * checks distance and heading. checkPosition runs the same link test once for a single fix.
 */
package com.fenvovel.nav;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.trace.TraceLogger;

final public class NavigationMonitor {
    /**
     * Set by runNavigation. Clearing it from elsewhere in the package ends the polling loop with
     * result 5.
     */
    boolean running;
    private ZoomLevels projection;
    private NavEngine guidanceSink;
    private HandlePool tileDecoder;
    private BitOps geoCalc;
    private RouteMatcher routePlanner;
    private NavigationTuner lookupTable;
    /**
     * Holds getQuality() of the latest valid fix. runNavigation sends it through sendRouteIndex
     * and passes it to updateGuidance as the route index.
     */
    private int lastSpeed = 0;
    /**
     * Starts as a default fix from the provider; setRoute writes the route's start point into it.
     */
    private GpsData position;
    private int intervalMs;
    /**
     * The most recent fix whose timestamp was newer than the one before it; null until the first
     * such fix.
     */
    private GpsData lastFix;
    private GpsService fixSource;
    private RouteResult[] routes;
    private int routeIndex;
    /**
     * Counts consecutive polls without a new fix. pollFix stops returning a fix once the count
     * exceeds maxMissCount.
     */
    private int missCount;
    private int maxMissCount;
    private GpsProvider locator;
    private NavigationFactory routeCalc;
    /**
     * lastRoute and lastAlertRoute hold the steps most recently reported. They are compared by
     * identity so each step triggers at most one route-state report and one turn alert.
     */
    private RouteInfo2 lastRoute;
    private RouteInfo2 lastAlertRoute;
    private long lastTick;
    private boolean allowUturn;
    private com.fenvovel.framework.nav.RouteProgress navigator;

    /**
     * The weight from the tuner is scaled by 10, then by params[30] / 1024, then by 900 / 1024.
     * For example, a weight of 50 and params[30] of 1024 give 500, then 500 * 900 >> 10 = 439.
     */
    private int computeSearchRadius(int level, GpsData fix) {
        int[] params = lookupTable.getParams();
        int weight = lookupTable.computeWeight(level, fix) * 10;
        return (weight * params[30] >> 10) * 900 >> 10;
    }

    /**
     * Cohen–Sutherland region code for a point against the box. Bit 0x1 means above max Y, 0x2
     * below min Y, 0x4 right of max X, 0x8 left of min X. A point inside or on the edge gives 0,
     * and (r+1, -r-1) gives 0x4 | 0x2 = 6.
     */
    private static int computeOutcode(int[] point, int[] min, int[] max) {
        int code = 0;
        if (point[1] > max[1]) {
            code |= 0x1;
        } else if (point[1] < min[1]) {
            code |= 0x2;
        }
        if (point[0] > max[0]) {
            code |= 0x4;
        } else if (point[0] < min[0]) {
            code |= 0x8;
        }
        return code;
    }

    /**
     * A poll is valid when countSatellites fills exactly one fix. Only a strictly newer timestamp
     * replaces lastFix and resets missCount; stale or invalid polls add one miss. After 13 misses
     * in a row with a limit of 12, the result is null unless phase is true. With phase true,
     * lastFix is returned, and it can still be null before any fix.
     */
    private GpsData pollFix(boolean phase) {
        GpsData fix = locator.createDefaultFix();
        GpsData[] fixHolder = new GpsData[] {
            fix
        };
        boolean valid = fixSource.countSatellites(1, fixHolder) == 1;
        if (valid) {
            if (guidanceSink.gpsFeed != null) {
                guidanceSink.gpsFeed.updateSatellites(1, fixHolder);
            }
            if (lastFix == null || fix.getTimestamp() - lastFix.getTimestamp() > 0L) {
                lastFix = fix;
                missCount = 0;
            } else {
                missCount++;
            }
            lastSpeed = fix.getQuality();
        } else {
            missCount++;
        }
        return missCount > maxMissCount && !phase ? null : lastFix;
    }

    /**
     * Sends the route index first. When the matched progress has a current step whose segment
     * exists and passes computeThreshold, it derives bearing, turn sector and remaining distance
     * and calls reportAdjusted. Otherwise a progress position within ±9000000 latitude and
     * ±18000000 longitude gets reportActive. Either way, that position check also gates a one-time
     * route-state report for each new step.
     */
    private void updateGuidance(GpsData fix, com.fenvovel.framework.nav.RouteProgress progress, boolean strict, int routeIndex) {
        guidanceSink.sendRouteIndex(routeIndex);
        boolean sent = false;
        if (fix != null) {
            com.fenvovel.framework.nav.RouteProgress routeUnit = routePlanner.getMatchedProgress();
            RouteInfo2 unit = routeUnit.getCurrentStep();
            if (unit != null) {
                int index = routeUnit.getStepCount();
                if (unit.getSegment(index) != null && routePlanner.computeThreshold(unit, index, fix)) {
                    int residual = -routeUnit.getLength() - (routeUnit.getPosition().getAltitude() >> 2);
                    int overallLeft = residual + routeUnit.getTurnCount();
                    int curIndex = navigator.getIndex();
                    int curStep = navigator.getOffset();
                    String preference = navigator.getCurrentStep().getName();
                    String schema = navigator.getCurrentStep().getLabel();
                    int heading = geoCalc.scaledLength(fix.getLatitude() - curIndex, fix.getLongitude() - curStep, geoCalc.cosScale(curIndex));
                    // normalize the bearing into [0, 360)
                    int bearing;
                    for (bearing = fixSource.getStatus(); bearing >= 360; bearing -= 360) {}
                    for (; bearing < 0; bearing += 360) {}
                    int span = geoCalc.angleBetween(fix.getLatitude(), fix.getLongitude(), curIndex, curStep);
                    int angle;
                    // The angle is 360 minus (span minus the route angle minus 22), folded into
                    // [0, 360), and the sector is the angle divided by 45. For example, a span of
                    // 100 and a route angle of 90 give 372, which folds to 12 and sector 0.
                    for (angle = 360 - (span - geoCalc.angleBetween(curIndex, curStep, navigator.getDuration(), navigator.getSpeed()) - 22); angle >= 360; angle -= 360) {}
                    for (; angle < 0; angle += 360) {}
                    int sector = angle / 45;
                    int turnType;
                    // Sectors 1 to 3 give turn type 2 and sectors 5 to 7 give 829. Sectors 0 and 4
                    // give 0, which suppresses the alert below.
                    if (sector > 0 && sector <= 3) {
                        turnType = 2;
                    } else if (sector >= 5) {
                        turnType = 829;
                    } else {
                        turnType = 0;
                    }
                    RouteInfo2 currentStep = navigator.getCurrentStep();
                    overallLeft += (currentStep.getSpeed() - currentStep.getTotalLength()) + heading;

                    int matchTime = 0;
                    // A segment lookup runs only when the remaining distance is positive;
                    // otherwise matchTime stays 0.
                    if (overallLeft > 0) {
                        matchTime = navigator.getRoute().findSegment(navigator.getSegmentIndex(), navigator.getStepCount(), navigator.getAngle(), navigator.getHeading(), allowUturn, 10);
                    }
                    // An alert needs a turn, a heading distance under the fix altitude plus 50,
                    // and a span within 60 of the fix heading. When the sink is busy,
                    // lastAlertRoute is left unchanged so the alert can fire on a later call.
                    if (turnType > 0 && heading < fix.getAltitude() + 50 && Math.abs(span - fix.getHeading()) < 60) {
                        if (currentStep != lastAlertRoute) {
                            if (!guidanceSink.isBusy()) {
                                lastAlertRoute = currentStep;
                                guidanceSink.reportRouteState(navigator.getRoute(), navigator.getSegmentIndex(), heading, turnType, -1, (byte) 4, false);
                            }
                        }
                    }
                    guidanceSink.reportAdjusted(fix, routePlanner.getMatchedProgress(), preference, schema, sector, heading, navigator, bearing, overallLeft, matchTime, strict);
                    sent = true;
                }
            }
        }
        if (progress != null && progress.getPosition() != null && progress.getPosition().getLatitude() >= -9000000 && progress.getPosition().getLatitude() <= 9000000 &&
                progress.getPosition().getLongitude() >= -18000000 && progress.getPosition().getLongitude() <= 18000000) {
            if (!sent) {
                guidanceSink.reportActive(fix, progress);
            }
            RouteInfo2 path = progress.getCurrentStep();
            // A step is reported only if it is new, was not just alerted, and the sink is idle.
            // With strictRouting on, the first report also needs a complete route, a missing first
            // segment, or a first segment that has map data.
            if (path != lastRoute &&
                    path != lastAlertRoute &&
                    !guidanceSink.isBusy() &&
                    (!NavStateMachine.strictRouting || lastRoute != null || progress.getRoute().isComplete() || progress.getRoute().getSegment(0) == null || progress.getRoute().getSegment(0).getMapData() != null)) {
                lastRoute = path;
                guidanceSink.reportRouteState(progress.getRoute(), progress.getSegmentIndex(), -1, -1, progress.getPosition().getHeading(), (byte) 3, false);
            }
        }
    }

    /**
     * With no tiles, any position counts as near a link. Otherwise items of kind 11 to 17 or 51
     * are tested segment by segment: kind 16 uses the level-16 radius, kind 17 the level-17
     * radius, and the rest the level-14 radius. The first segment that passes makes the method
     * return true.
     */
    private boolean isNearLink(GpsData fix, TileData[] maps, boolean strict) {
        if (maps == null || maps.length == 0) {
            return true;
        }
        int[] ranges = new int[3];
        ranges[0] = computeSearchRadius(14, fix);
        ranges[1] = computeSearchRadius(16, fix);
        ranges[2] = computeSearchRadius(17, fix);
        for (int idx = 0; idx < maps.length; idx++) {
            MapItem[] items = maps[idx].getItems();
            if (items != null) {
                for (MapItem item : items) {
                    if (item.getKind() >= 11 && item.getKind() <= 17 || item.getKind() == 51) {
                        int level = 0;
                        if (item.getKind() == 16) {
                            level = 1;
                        } else if (item.getKind() == 17) {
                            level = 2;
                        }
                        int searchRadius = ranges[level];
                        boolean foundLink = false;
                        if (item != null) {
                            int point1Lat;
                            int point1Lon;
                            int point2Lat;
                            int point2Lon;
                            int[] point1 = new int[2];
                            int[] point2 = new int[2];
                            int[] minBounds = new int[] {
                                -searchRadius, -searchRadius
                            };
                            int[] maxBounds = new int[] {
                                searchRadius, searchRadius
                            };
                            int nodesCount;
                            if (item.getIndices() != null) {
                                // Inline geometry stores latitude and longitude pairs, so the
                                // point count is half the array length. Without it, the item's
                                // point list of node handles is decoded through tileDecoder; an
                                // item with neither is skipped.
                                nodesCount = item.getIndices().length / 2;
                            } else {
                                if (item.getPointList() == null) {
                                    continue;
                                }
                                nodesCount = item.getPointList().length;
                            }
                            int off = 0;
                            for (int curIdx = 0; curIdx < nodesCount - 1; curIdx++) {
                                if (item.getPointList() != null) {
                                    short node = item.getPointList()[curIdx];
                                    point1Lat = tileDecoder.getSlot(node, (byte) 0);
                                    point1Lon = tileDecoder.getSlot(node, (byte) 1);
                                    node = item.getPointList()[curIdx + 1];
                                    point2Lat = tileDecoder.getSlot(node, (byte) 0);
                                    point2Lon = tileDecoder.getSlot(node, (byte) 1);
                                } else {
                                    point1Lat = item.getIndices()[off];
                                    point1Lon = item.getIndices()[off + 1];
                                    point2Lat = item.getIndices()[off + 2];
                                    point2Lon = item.getIndices()[off + 2 + 1];
                                }
                                int anchor1Lat = projection.maxStepFor(point1Lat);
                                int anchor1Lon = projection.stepSizeFor(point1Lon);
                                int anchor2Lat = projection.maxStepFor(point2Lat);
                                int anchor2Lon = projection.stepSizeFor(point2Lon);
                                // Offsets are taken relative to the fix, with X from longitude and
                                // Y as the fix latitude minus the point latitude. The search box
                                // is therefore centred on the origin.
                                point1[0] = anchor1Lon - fix.getLongitude();
                                point1[1] = fix.getLatitude() - anchor1Lat;
                                point2[0] = anchor2Lon - fix.getLongitude();
                                point2[1] = fix.getLatitude() - anchor2Lat;
                                int code1 = computeOutcode(point1, minBounds, maxBounds);
                                int code2 = computeOutcode(point2, minBounds, maxBounds);
                                boolean near = false;
                                boolean finished = false;
                                // clip the segment against the search box
                                while (true) {
                                    if ((code1 | code2) == 0) {
                                        near = true;
                                        finished = true;
                                        break;
                                    } else if ((code1 & code2) != 0) {
                                        finished = true;
                                        break;
                                    } else {
                                        // The endpoint that lies outside is moved onto the edge it
                                        // crosses, by linear interpolation, and its code is
                                        // recomputed. The loop ends when both codes are 0, which
                                        // keeps the segment, or when they share a bit, which
                                        // rejects it.
                                        int outcode = code1 != 0 ? code1 : code2;
                                        int clipX;
                                        int clipY;
                                        if ((outcode & 0x1) != 0) {
                                            clipX = point1[0] + (point2[0] - point1[0]) * (maxBounds[1] - point1[1]) / (point2[1] - point1[1]);
                                            clipY = maxBounds[1];
                                        } else if ((outcode & 0x2) != 0) {
                                            clipX = point1[0] + (point2[0] - point1[0]) * (minBounds[1] - point1[1]) / (point2[1] - point1[1]);
                                            clipY = minBounds[1];
                                        } else if ((outcode & 0x4) != 0) {
                                            clipX = maxBounds[0];
                                            clipY = point1[1] + (point2[1] - point1[1]) * (clipX - point1[0]) / (point2[0] - point1[0]);
                                        } else {
                                            clipX = minBounds[0];
                                            clipY = point1[1] + (point2[1] - point1[1]) * (clipX - point1[0]) / (point2[0] - point1[0]);
                                        }
                                        if (outcode == code1) {
                                            point1[0] = clipX;
                                            point1[1] = clipY;
                                            code1 = computeOutcode(point1, minBounds, maxBounds);
                                        } else {
                                            point2[0] = clipX;
                                            point2[1] = clipY;
                                            code2 = computeOutcode(point2, minBounds, maxBounds);
                                        }
                                    }
                                    if (finished) break;
                                }
                                if (near) {
                                    int p1x = point1[0];
                                    int p1y = point1[1];
                                    int p2x = point2[0];
                                    int p2y = point2[1];
                                    // The cross product of the clipped endpoints, squared and
                                    // divided by the squared segment length, gives the squared
                                    // distance from the fix to the segment's line. For example,
                                    // (-10,5) and (10,5) give 10000 / 400 = 25, so any radius of 5
                                    // or more passes. A zero-length segment passes directly.
                                    long distSq = (long) p1x * p2y - (long) p2x * p1y;
                                    long denomSq = (long) (p1x - p2x) * (p1x - p2x) + (long) (p1y - p2y) * (p1y - p2y);
                                    if (denomSq == 0 || distSq * distSq / denomSq <= (long) searchRadius * searchRadius) {
                                        // In strict mode, or when altitude is below the fix
                                        // threshold, distance alone is enough; otherwise the
                                        // link's bearing must also agree with the fix heading.
                                        if (strict || fix.getAltitude() < fix.getThreshold()) {
                                            foundLink = true;
                                            break;
                                        }
                                        int linkBearing = geoCalc.angleBetween(anchor1Lat, anchor1Lon, anchor2Lat, anchor2Lon);
                                        // The difference is folded into 0..180, so 355 against 5 is 10.
                                        int headingDiff = Math.abs(fix.getHeading() - linkBearing) % 360;
                                        if (headingDiff > 180) {
                                            headingDiff = 360 - headingDiff;
                                        }
                                        // The heading may match either direction of the link: a
                                        // difference of 175 passes when headingScale exceeds 5,
                                        // because 180 - 175 = 5.
                                        if (headingDiff < routePlanner.headingScale ||
                                                180 - headingDiff < routePlanner.headingScale) {
                                            foundLink = true;
                                            break;
                                        }
                                    }
                                }
                                // The offset steps through the inline pair array one point at a
                                // time; it is not read on the point-list path.
                                off += 2;
                            }
                        }
                        if (foundLink) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    protected NavigationMonitor(NavEngine coord, GpsService nav, TraceLogger logger, GpsProvider fixProvider, NavigationFactory nc, BitOps geoCalc, NavigationTuner opCodes, ZoomLevels projection, HandlePool tileDecoder, RouteMatcher routePlanner, int period, int maxMiss) {
        guidanceSink = coord;
        intervalMs = period;
        maxMissCount = 12;
        fixSource = nav;
        locator = fixProvider;
        routeCalc = nc;
        this.geoCalc = geoCalc;
        lookupTable = opCodes;
        this.projection = projection;
        this.tileDecoder = tileDecoder;
        // The default fix created here is overwritten with the route's start point by setRoute.
        position = fixProvider.createDefaultFix();
        this.routePlanner = routePlanner;
    }

    /**
     * Returns 1 when the vehicle is judged to be on a road link and 0 when route matching fails.
     * It returns 5 when running is cleared. If the very first fix is already near a link, it
     * returns 1 before the polling loop starts.
     */
    protected final byte runNavigation() {
        lastRoute = null;
        running = true;
        navigator = routeCalc.createProgress(locator);
        navigator.setRoute(routes[routeIndex]);
        GpsData lastGps = pollFix(false);
        if (lastGps != null && isNearLink(lastGps, guidanceSink.loadMapTiles(lastGps.getLatitude(), lastGps.getLongitude()), false)) {
            return 1;
        }
        lastTick = 0L;
        boolean isFirstRun = true;
        int fineTuneCount = 0;
        // The outer loop swallows any Throwable and re-enters the polling loop. The counters, tick
        // time and flags keep their values across the restart.
        while (true) {
            try {
                while (running) {
                    // Sleeps only for what is left of the interval. For example, with a 1000 ms
                    // interval and 300 ms elapsed it sleeps 700 ms. The first pass, with lastTick
                    // at 0, does not sleep.
                    if (lastTick != 0L) {
                        long curTime = System.currentTimeMillis();
                        long elapsedTime = curTime - lastTick;
                        if (elapsedTime < intervalMs) {
                            elapsedTime = intervalMs - elapsedTime;
                        } else {
                            elapsedTime = 0L;
                        }
                        geoCalc.sleep(elapsedTime);
                    }
                    GpsData curGps = pollFix(false);
                    lastTick = System.currentTimeMillis();
                    // When no fresh fix is available, it reports route index -1. It still updates
                    // guidance from the last known fix, which pollFix(true) returns even past the
                    // miss limit.
                    if (curGps == null) {
                        guidanceSink.sendRouteIndex(-1);
                        GpsData lostGps = pollFix(true);
                        if (lostGps != null) {
                            updateGuidance(lostGps, navigator, isFirstRun, -1);
                        }
                    } else {
                        guidanceSink.sendRouteIndex(lastSpeed);
                        // The matched progress is copied into navigator before guidance is
                        // updated, so updateGuidance sees the result of this match.
                        boolean confirmed = routePlanner.match(curGps, routes, navigator, false, true, true) != 0;
                        navigator.copyFrom(routePlanner.getMatchedProgress());
                        updateGuidance(curGps, navigator, isFirstRun, lastSpeed);
                        if (!confirmed) {
                            return 0;
                        }
                        try {
                            // Three consecutive fixes judged near a link in strict mode return 1.
                            // A single fix off the links resets the count to 0.
                            if (!isNearLink(curGps, guidanceSink.loadMapTiles(curGps.getLatitude(), curGps.getLongitude()), true)) {
                                navigator.copyFrom(routePlanner.getMatchedProgress());
                                isFirstRun = false;
                                fineTuneCount = 0;
                                continue;
                            }
                            fineTuneCount++;
                            if (fineTuneCount >= 3) {
                                return 1;
                            }
                        } catch (Throwable ex) {
                            // A failure while loading tiles or testing links skips the count for
                            // this fix but keeps polling.
                            isFirstRun = false;
                            continue;
                        }
                        // isFirstRun is passed to updateGuidance as the strict flag, so only
                        // guidance before the first fully processed fix is strict.
                        isFirstRun = false;
                    }
                }
                return 5;
            } catch (Throwable ex) {
                // ignore and keep polling
            }
        }
    }

    /**
     * Returns 2 for a null fix, 1 when x is near a link and 6 otherwise. Tiles are loaded around
     * x, as the other checks load them around the fix they check.
     */
    protected final byte checkPosition(GpsData x) {
        if (x == null) {
            return 2;
        } else {
            TileData[] maps = guidanceSink.loadMapTiles(x.getLatitude(), x.getLongitude());
            // The non-strict test also requires a heading match, unless the fix altitude is below
            // its threshold.
            boolean onStreets = isNearLink(x, maps, false);
            if (onStreets) {
                return 1;
            } else {
                return 6;
            }
        }
    }

    /**
     * r[index] must have a first segment with a first edge, or this throws. The edge's X becomes
     * the stored latitude and its Y the stored longitude.
     */
    protected final void setRoute(RouteResult[] r, int index, boolean uturn) {
        routes = r;
        routeIndex = index;
        RouteEdge edge = r[index].getSegment(0).getSegment(0);
        position.setLatitude(edge.getX(0));
        position.setLongitude(edge.getY(0));
        allowUturn = uturn;
    }
}
