/*
 * Tracks a position in the active route's step list for the summary screen. Positions run from 0
 * to the segment count. Position 0 is the start, with distance 0 and type 28. Any position i above
 * 0 takes its length and end type from segment i-1. The route is read once, in the constructor, so
 * callers build a new object when the active route changes. advance and retreat move stepIndex
 * within these bounds, then call updateRouteView. That method asks RouteManager2 to load a window
 * of segments around the step whenever any segment in the window fails isStepValid.
 */
package com.fenvovel.module.nav.routesummary;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.route.RouteManager2;

/**
 * Route progress for step list.
 */
public final class RouteProgress {
    private RouteController routeController;
    /**
     * Snapshot of the controller's active route, taken at construction. RouteSummaryPresenter
     * compares its getCount with the live route to decide whether to rebuild.
     */
    public RouteResult route = null;

    /**
     * Package-private so that RouteSummaryPresenter can set the selected position directly after
     * its own bounds check.
     */
    int stepIndex;

    /**
     * Constructs RouteProgress.
     * @param resultController
     * @param index
     * @param sb 
     */
    public RouteProgress(final RouteController resultController, final int index, final AudioHost sb) {
        routeController = resultController;
        stepIndex = index;
        route = routeController.getActiveRoute();
        sb.update();
    }

    /**
     * Tests one link of one segment. For position equal to the segment count it tests the last
     * link of the last segment; otherwise it tests link 0 of segment position. With 10 segments,
     * position 10 gives segment (10-1+10)%10 = 9 and link linkCount-1, while position 3 gives
     * segment 3, link 0. A missing segment, or one with no links, counts as invalid.
     */
    private boolean isStepValid(int position) {
        int offset;
        if (position == route.getSegmentCount()) {
            offset = -1;
        } else {
            offset = 0;
        }

        RouteInfo2 step = getStep((position + offset + route.getSegmentCount()) % route.getSegmentCount());

        return  (step != null && step.getLinkIdCount() != 0) ?
            step.hasSegment((offset + step.getLinkIdCount()) % step.getLinkIdCount()) :
            false;
    }

    /**
     * Returns null for an index outside 0 to segmentCount-1 instead of reading the route.
     */
    private RouteInfo2 getStep(int index){
        return
        (index >= 0 && index < route.getSegmentCount()) ?
            route.getSegment(index) :
            null;
    }

    /**
     * Gets the route style: the mode of the last route request (7 is an offline route).
     * @return route style
     */
    public final int getRouteStyle() {
        return routeController.getRouteState();
    }

    protected final String getStepName(final int index) {
        return index < route.getSegmentCount() ? getStep(index).getName() : null;
    }

    /**
     * Updates route view.
     * @param notifier module notifier
     * @param direction   request the route even when all nearby steps are loaded
     */
    public final void updateRouteView(final ModuleNotifier notifier, final boolean direction) {
        // The window spans three steps back and four ahead, clamped to the existing segments.
        // stepIndex 2 with 10 segments gives 0 to 6.
        final int startIndex = Math.max(0, stepIndex-3);
        final int endIndex = Math.min(route.getSegmentCount() - 1, stepIndex + 4);

        boolean invalid = false;

        for (int i = startIndex; i <= endIndex; i++) {
            if (!isStepValid(i)) {
                invalid = true;
                break;
            }
        }

        // Any invalid segment in the window triggers a load of the whole window. Otherwise,
        // direction true still asks for a route-option check starting at startIndex.
        if (invalid) {
            ((RouteManager2)routeController)
                            .advanceRoute(notifier, true, startIndex, endIndex);
        } else if (direction) {
            ((RouteManager2)routeController)
                            .checkRouteOption(notifier, true, startIndex);
        }
    }

    protected final boolean advance(final ModuleNotifier notifier) {
        boolean result;
        if (result = hasNext()) {
            ++stepIndex;

            updateRouteView(notifier, false);
        }

        return result;
    }

    public final int getStepCount() {
        // One more than the segment count, because position 0 stands for the start, before the
        // first segment.
        return route.getSegmentCount() + 1;
    }

    public final int getStepDistance(final int index) {
        return
            index == 0 ? 0 : getStep(index-1).getTotalLength();
    }

    protected final boolean retreat(final ModuleNotifier notifier) {
        boolean result;
        if (result = hasPrevious()) {
            --stepIndex;

            updateRouteView(notifier, false);
        }

        return result;
    }

    public final int getStepType(final int index) {
        return
        index == 0 ? 28 : (int)getStep(index-1).getEndType();
    }

    public final String getStreetName() {
        return getStepName(stepIndex);
    }

    public final int getTurnDistance() {
        return getStepDistance(stepIndex);
    }

    /**
     * The position of the current step, from 0 to segmentCount.
     */
    public final int getSegmentIndex() {
        return stepIndex;
    }

    protected final boolean isCurrent(int position){
        return position == stepIndex;
    }

    public final int getTurnType() {
        return getStepType(stepIndex);
    }

    /**
     * Checks if all visible.
     * @return <code>true</code> if all visible<br><code>false</code> otherwise
     */
    public final boolean isAllVisible() {
        final int fromIndex = Math.max(0, stepIndex-3);
        final int toIndex = Math.min(route.getSegmentCount() - 1, stepIndex + 4);

        // The loop stops before toIndex, so the last segment of the window is not tested here.
        for (int i = fromIndex; i < toIndex; i++) {
            if (!isStepValid(i)) {
                return false;
            }
        }

        return true;
    }

    protected final boolean hasNext() {
        // stepIndex may reach getStepCount()-1, which is the segment count itself.
        return stepIndex < getStepCount() - 1;
    }

    protected final boolean hasPrevious() {
        return stepIndex > 0;
    }
}
