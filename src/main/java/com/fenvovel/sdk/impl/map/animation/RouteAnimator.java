/*
 * RouteAnimator pans the map centre along a chain of routes while an animation runs. onReady shows
 * the map and pauses the lifecycle listener. Each onProgress call turns the animation time `param`
 * (out of a total `offset`) into a distance along the routes, and pointAlongRoute turns that
 * distance into coordinates for setCenter. `forward` picks whether the distance is counted from
 * the start or from the end of the routes. When time runs out, the map is centred on the final
 * point, the listener is released and the map is shown.
 */
package com.fenvovel.sdk.impl.map.animation;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.MapCallback;
import com.fenvovel.sdk.framework.map.MapLifecycle;
import com.fenvovel.sdk.framework.route.RouteLinkList;
import com.fenvovel.sdk.framework.route.RouteLinkView;

/**
 * Animates the map to show the selected route.
 *
 */
public final class RouteAnimator implements MapCallback {
    private MapEngine mapController;
    private int lastElapsed;
    private int lastDistance;
    private boolean forward;
    private int distance;
    private RouteLinkList[] routes;
    private MapLifecycle listener;

    /**
     * Constructor.
     *
     * @param ctl     Map view controller.
     * @param actors  Routes to animate along.
     * @param fwd     Whether the routes are followed from their start to their end.
     * @param fr      Not used.
     * @param sr      Not used.
     * @param dist    Distance covered by the whole animation.
     * @param snd     Listener notified of the animation's lifecycle.
     */
    public RouteAnimator(MapEngine ctl, MapLifecycle snd, RouteLinkList[] actors,boolean fwd, int fr, int sr,int dist) {
        mapController = ctl;
        routes = actors;
        forward = fwd;
        distance = dist;
        listener = snd;
    }

    // Returns the point lying the given distance along the routes, counted from their start or their end.
    private static int[] pointAlongRoute(RouteLinkList[] routes, boolean forward, int offset) {
        // The routes array must be non-empty and each route must hold at least one link, because
        // every fallback below indexes a first or last link. Element 0 comes from getNodeCountAt
        // and element 1 from getLinkWidthAt.
        int[] point = new int[2];
        if (forward) {
            int travelled = 0;
            for (int i=0; i<routes.length; i++) {
                int routeLength = routes[i].getTotalLength();
                // travelled sums the lengths already passed. A route, link or segment is entered only when
                // the offset falls before its end; otherwise its whole length is skipped.
                if (travelled+routeLength > offset) {
                    for (int j=0; j<routes[i].getLinkCount(); j++) {
                        RouteLinkView link = routes[i].getLink(j);
                        int linkLength = link.getLinkWidth();
                        if (travelled+linkLength > offset) {
                            for (int l=0; l<link.getNodeCount()-1; l++) {
                                int l1 = link.getNodeCountAt(l);
                                int t1 = link.getLinkWidthAt(l);
                                int l2 = link.getNodeCountAt(l+1);
                                int t2 = link.getLinkWidthAt(l+1);
                                int segmentLength = link.getLinkValue(l);
                                if (travelled+segmentLength > offset) {
                                    int p = offset - travelled;
                                    // Linear interpolation in integer arithmetic, multiplying
                                    // before dividing. With l1=100, l2=200, segmentLength=50 and
                                    // p=10, the result is 100*10/50+100 = 120.
                                    point[0] = (l2-l1)*p/segmentLength + l1;
                                    point[1] = (t2-t1)*p/segmentLength + t1;
                                    return point;
                                }
                                travelled += segmentLength;
                            }
                            // This is reached when the link's segment lengths add up to less than
                            // its getLinkWidth. The result is clamped to the link's last node.
                            point[0] = link.getNodeCountAt(link.getNodeCount()-1);
                            point[1] = link.getLinkWidthAt(link.getNodeCount()-1);
                            return point;
                        }
                        travelled += linkLength;
                    }
                    RouteLinkView link = routes[i].getLink(routes[i].getLinkCount()-1);
                    point[0] = link.getNodeCountAt(link.getNodeCount()-1);
                    point[1] = link.getLinkWidthAt(link.getNodeCount()-1);
                    return point;
                }
                travelled += routeLength;
            }
            // An offset at or past the combined length gives the last node of the last route.
            RouteLinkView link = routes[routes.length-1].getLink(routes[routes.length-1].getLinkCount()-1);
            point[0] = link.getNodeCountAt(link.getNodeCount()-1);
            point[1] = link.getLinkWidthAt(link.getNodeCount()-1);
            return point;
        } else {
            int travelled = 0;
            // This walks the routes, links and segments from the end, so offset 0 is the final
            // node.
            for (int i=routes.length-1; i>=0; i--) {
                int routeLength = routes[i].getTotalLength();
                if (travelled+routeLength > offset) {
                    for (int j=routes[i].getLinkCount()-1; j>=0; j--) {
                        RouteLinkView link = routes[i].getLink(j);
                        int linkLength = link.getLinkWidth();
                        if (travelled+linkLength > offset) {
                            for (int l=link.getNodeCount()-2; l>=0; l--) {
                                // Here l1/t1 is the later node (l+1), so the interpolation runs
                                // from node l+1 back toward node l.
                                int l1 = link.getNodeCountAt(l+1);
                                int t1 = link.getLinkWidthAt(l+1);
                                int l2 = link.getNodeCountAt(l);
                                int t2 = link.getLinkWidthAt(l);
                                int segmentLength = link.getLinkValue(l);
                                if (travelled+segmentLength > offset) {
                                    int p = offset - travelled;
                                    point[0] = (l2-l1)*p/segmentLength + l1;
                                    point[1] = (t2-t1)*p/segmentLength + t1;
                                    return point;
                                }
                                travelled += segmentLength;
                            }
                            point[0] = link.getNodeCountAt(0);
                            point[1] = link.getLinkWidthAt(0);
                            return point;
                        }
                        travelled += linkLength;
                    }
                    RouteLinkView link = routes[i].getLink(0);
                    point[0] = link.getNodeCountAt(0);
                    point[1] = link.getLinkWidthAt(0);
                    return point;
                }
                travelled += routeLength;
            }
            // An offset past the full length gives the first node of the first route.
            RouteLinkView link = routes[0].getLink(0);
            point[0] = link.getNodeCountAt(0);
            point[1] = link.getLinkWidthAt(0);
            return point;
        }
    }

    @Override
    public final void onReady() {
        mapController.setVisible(true);
        listener.pause();
    }

    @Override
    public final void onProgress(int elapsed, int remaining, long param, long offset) {
        // The map is hidden on the frame where elapsed is 0.
        if (elapsed==0) {
            mapController.setVisible(false);
        }
        // The peak speed is h = 1.5*distance/offset. The profile holds speed h for the first third
        // of the time, then slows linearly to zero over the remaining two thirds. Each part covers
        // half of `distance`, so the whole run covers exactly `distance`.
        float heightOfTrapezoid = (3.0f * 2.0f * distance) / offset / 4.0f;
        int xEnd;
        int yEnd;
        // The final point is the last node of the last route when going forward, or the first node
        // of the first route when going backward.
        if (forward) {
            RouteLinkView link = routes[routes.length-1].getLink(routes[routes.length-1].getLinkCount()-1);
            xEnd = link.getNodeCountAt(link.getNodeCount()-1);
            yEnd = link.getLinkWidthAt(link.getNodeCount()-1);
        } else {
            RouteLinkView link = routes[0].getLink(0);
            xEnd = link.getNodeCountAt(0);
            yEnd = link.getLinkWidthAt(0);

        }
        // For offset=300, firstPhaseEnd=100 and secondPhaseEnd=200.
        long firstPhaseEnd = 1L * offset / 3L;
        long secondPhaseEnd = offset - firstPhaseEnd;
        int incline = 0;
        int[] pnt = null;
        if (param < firstPhaseEnd) {
            // Constant speed phase. With distance=900 and offset=300, h=4.5, so param=50 gives
            // incline 225.
            incline = (int) (heightOfTrapezoid * (float) param);
            pnt = pointAlongRoute(routes, forward, incline);
        } else if (param < offset) {
            int v = (int) (param - firstPhaseEnd);
            // z is the current speed, falling from h at the start of this phase to 0 at
            // param=offset.
            float z = heightOfTrapezoid - v * heightOfTrapezoid / secondPhaseEnd;
            // The distance is the area of a trapezoid (average of h and z, times v) plus the whole
            // first phase. With param=200: v=100, z=2.25, (6.75/2)*100 = 337, plus 450, gives 787.
            incline = (int) (((heightOfTrapezoid + z) / 2.0f) * v) + (int) (firstPhaseEnd * heightOfTrapezoid);
            pnt = pointAlongRoute(routes, forward, incline);
        } else {
            pnt = new int[]{xEnd, yEnd};
            if (listener!=null) {
                listener.release();
            }
            mapController.setVisible(true);
        }
        if (pnt!=null) {
            mapController.setCenter(pnt[0], pnt[1]);
            lastElapsed = (int) param;
            lastDistance = incline;
        }
    }

    @Override
    public final int getState() {
        // The state is the constant 1 for every call.
        return 1;
    }
}
