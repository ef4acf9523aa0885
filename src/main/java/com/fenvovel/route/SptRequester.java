package com.fenvovel.route;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.nav.NavInfo;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteData;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import java.util.Vector;

/**
 * Singleton that decides when to send SPT requests. Times are in milliseconds and costs are
 * compared with summed edge and piece costs.
 */
final class SptRequester {
	/**
	 * Define some constants
	 */
	// delay time for sending request after route change (in MS)
	private static int changeDelay = 40000;
	// minimal time interval for two requests to be sent out
	private static int requestInterval = 90000;
	// time for retry before send next SPT request
	private static int errorBackoff = 40000;
	// minimal time interval for two navigation event to be processed
	private static int throttleInterval = 20000;
	// minimal time to wait for a reply for a SPT request that sent out earlier
	private static int sptTimeout = 240000;
	// if cost of tree cache is lower than this value, we need to send request
	private static long batchCost = 21685L;
	// if cost of last calculated cost is higher than this value, we need to
	// send SPT request
	private static long staleCost = 144569L;
	// if cost of the tree cache is higher than this value, we need to remove
	// some branches
	private static long expiryCost = 28913L;
	// maximize SPT transaction
	private static long batchLimit = 361423L;
	// if route cost is higher than this value, we do not send SPT request
	private static long routeLengthLimit = 1445695L;
	// singleton instance of SptRequester
	private static SptRequester instance = new SptRequester();
	private RouteController routeManager;
	private RouteHolder routeCache;
	/**
	 * With the two -1 starts, the first event passes the throttle and change-delay checks.
	 */
	private long lastRequestTime, lastAttemptTime, lastChangeTime = -1, lastEventTime = -1;
	private int currentSeq = 0;
	private int routeCost = 0;
	private int routeId = -1;
	private int errorCount = 0;

	/**
	 * private constructor
	 */
	private SptRequester() {

	}

	/**
	 * count the total edge of the route
	 * 
	 * @param originRoute
	 * @return total edge of the route
	 */
	private static int countEdges(RouteResult originRoute) {
		// Returns 0, not a partial sum, if the route, its pieces or any single piece is null.
		int edgeCount = 0;
		if (originRoute == null) {
			return 0;
		}
		RouteInfo2[] routeTrackPieces = originRoute.getSegments();
		if (routeTrackPieces == null) {
			return 0;
		}
		for (int i = 0; i < routeTrackPieces.length; i++) {
			if (routeTrackPieces[i] == null) {
				return 0;
			}
			edgeCount += routeTrackPieces[i].getLinkIdCount();
		}
		return edgeCount;
	}

	/**
	 * calculate the remaining cost of the route
	 * 
	 * @param edgeNum
	 *            the number of edge
	 * @param originRoute
	 *            the correspondent route
	 * @return remaining cost of the route
	 */
	private long estimateRemainingCost(int edgeNum, RouteResult originRoute) {
		// edgeNum is rescaled from origin indexing to this route, e.g. 50 * 200 edges / 100 origin
		// edges - 1 = 99. The sum covers edges after that index in the current piece plus whole
		// pieces lying beyond it.
		int edgeCount = countEdges(originRoute);
		if ((routeCache.getCount(true) > 0) && (edgeCount > 0)) {
			edgeNum = (edgeNum * edgeCount / routeCache.getCount(true)) - 1;
			if (edgeNum < 0) {
				edgeNum = 0;
			}
		}
		long sum = 0;
		int segments = originRoute.getSegmentCount();
		int i = 0, j = 0, k = 0;
		// count how many pieces we still have
		for (i = 0, j = 0; i < segments; i++) {
			// for every track piece
			RouteInfo2 segment = originRoute.getSegment(i);
			if (j > edgeNum) {
				// if we are at a piece passed, add the final segment cost
				sum += segment.getTotalCost();
			} else if ((j <= edgeNum) && ((j + segment.getLinkIdCount()) > edgeNum)) {
				// for pieces we are on
				for (k = 0; k < segment.getLinkIdCount(); k++) {
					RouteEdge nextEdge = segment.getSegment(k);
					if (((j + k) > edgeNum) && (nextEdge != null)) {
						// have not passed, add another edge cost
						sum += nextEdge.getTotalCost();
					}
				}
			}
			j += segment.getLinkIdCount();
		}
		return sum;
	}

	/**
	 * getInstance method
	 * 
	 * @return singleton instance of SptRequester
	 */
	static SptRequester getInstance() {
		return instance;
	}

	/**
	 * request SPT from routeTrackNum to end of the route.
	 * 
	 * @param originRoute
	 *            route from which the SPT request starts
	 * @param edgeNum
	 *            last edges we are holding.
	 */
	private void requestSptFrom(RouteResult originRoute, int edgeNum, boolean forward) {
		// Sends at most one request per call. Edge costs are summed from startEdge until they
		// exceed batchCost or the last edge of the route is reached; a null edge ends the call
		// with nothing sent.
		int requestCost = 0;
		int segments = originRoute.getSegmentCount();
		int edgeCount = countEdges(originRoute);
		// edge index within the current route, edgeNum stays in origin route indexing
		int startEdge;
		if ((routeCache.getCount(forward) > 0) && (edgeCount > 0)) {
			// For example, 300 edges * edgeNum 40 / 120 origin edges - 1 = 99.
			startEdge = (edgeCount * edgeNum / routeCache.getCount(forward)) - 1;
			if (startEdge < 0) {
				startEdge = 0;
			}
		} else {
			startEdge = edgeNum;
		}
		for (int i = 0, j = 0; i < segments; i++) {
			// for every track piece
			RouteInfo2 segment = originRoute.getSegment(i);
			if ((j + segment.getLinkIdCount()) > startEdge) {
				for (int k = 0; k < segment.getLinkIdCount(); k++) {
					if (j + k >= startEdge) {
						RouteEdge nextEdge = segment.getSegment(k);
						if (nextEdge == null) {
							// stop at any edge with no path tracks sent.
							return;
						}
						requestCost += nextEdge.getTotalCost();
						int entireRouteSegmentNum = i;
						if (((requestCost > batchCost) || (((entireRouteSegmentNum == (segments - 1)) && (k == (segment
								.getLinkIdCount() - 1)) && ((j + k) > startEdge))))) {
							// firstWayPoint is one edge before edgeNum, but never below 0.
							if (edgeNum > 0) {
								edgeNum--;
							}
							int edgeIndex = j + k + 1;
							int lastWayPoint = edgeIndex, firstWayPoint = edgeNum;
							boolean requestSent = false;
							if (originRoute != null) {
								edgeCount = countEdges(originRoute);
								int totalOriginEdgeNumber = routeCache.getCount(forward);
								// Maps back to origin indexing, e.g. edgeIndex 150 * 120 / 300 +
								// 120 / 300 = 60 + 0 = 60, capped at the origin total.
								if ((totalOriginEdgeNumber > 0) && (edgeCount > 0)) {
									// transform globe edge index to route
									// locate index
									lastWayPoint = (edgeIndex * totalOriginEdgeNumber / edgeCount)
											+ (totalOriginEdgeNumber / edgeCount);
									if (firstWayPoint >= totalOriginEdgeNumber) {
										// no need to get more SPT
										return;
									} else if (lastWayPoint > totalOriginEdgeNumber) {
										lastWayPoint = totalOriginEdgeNumber;
									}
								}
								// After errors, a span under 10 is widened by min(10, errors) * 5,
								// e.g. 2 errors add 10, unless the count is a multiple of 3.
								// Otherwise the span is cut to 1/(errors + 1), e.g. 30 edges with
								// 3 errors become 7.
								if (errorCount > 0) {
									// if continuous nSPTTransactionErrorCount
									// turns to the same value, we need to
									// request less SPT edges
									if (((lastWayPoint - firstWayPoint) < 10)
											&& (errorCount % 3) != 0) {
										int nEdgeCount = 10;
										lastWayPoint += Math.min(nEdgeCount, errorCount) * 5;
										if (totalOriginEdgeNumber > 0) {
											lastWayPoint = Math.min(lastWayPoint, totalOriginEdgeNumber);
										} else {
											lastWayPoint = Math.min(lastWayPoint, edgeCount);
										}
									} else {
										// waypoint range between router's start
										// index and end index of a SPT request
										// will decrease by 1/(n+1), night speed
										// up router if continuous SPT error
										// number turns into a new value, but it
										// should not make it router 0 cost.
										lastWayPoint = firstWayPoint
												+ (lastWayPoint - firstWayPoint) / (errorCount + 1);
									}
								}
								// The span is kept at least two edges wide where the route allows
								// it.
								if (lastWayPoint < (firstWayPoint + 2)) {
									if (totalOriginEdgeNumber > 0) {
										if ((firstWayPoint + 2) <= totalOriginEdgeNumber) {
											lastWayPoint = firstWayPoint + 2;
										}
									} else if ((firstWayPoint + 2) <= edgeCount) {
										lastWayPoint = firstWayPoint + 2;
									}
								}
								log("reqeust SPT :: isForwardRoute :: " + forward + " :: " + firstWayPoint + ","
										+ lastWayPoint);
								log("request SPT :: totalOriginEdgeNumber = " + totalOriginEdgeNumber
										+ " :: continuousSPTTransactionErrorCount = " + errorCount);
								routeManager.requestRouteForIndex(originRoute.getCount(),
										firstWayPoint, lastWayPoint, null);
								requestSent = true;
							}
							if (requestSent) {
								lastRequestTime = System.currentTimeMillis();
							}
							return;
						}
					}
				}
			}
			j += segment.getLinkIdCount();
		}
	}

	/**
	 * builds a log line for the given message; the line is not written anywhere.
	 * 
	 * @param message
	 *            the information to be output
	 */
	private static void log(String message) {
		String log = message + "\r\n";
	}

	/**
	 * Returns true when it acted. If the backward state is not dirty, routing resumes. If an
	 * incomplete route has an invalid piece, that piece is updated. Otherwise, when sptUpdate is
	 * set, a request starts from the furthest backward tree.
	 */
	private boolean tryRequestSpt(boolean sptUpdate) {
		if (!routeCache.getState(false).dirty) {
			routeManager.resume();
			// Setting this half an interval back allows the next request after 45 s instead of 90
			// s.
			lastRequestTime = System.currentTimeMillis() - requestInterval / 2;
			lastAttemptTime = System.currentTimeMillis();
			return true;
		}

		RouteResult[] routes = routeCache.getRoutes(false);

		if (!routeCache.getState(false).complete && (null != routes) && (0 < routes.length)
				&& (null != routes[0])) {
			RouteResult route = routes[0];
			int segments = route.getSegmentCount();

			for (int i = 0; i < segments; i++) {
				if (!route.getSegment(i).isLoaded()) {
					// A stale piece is re-requested only 240 s (sptTimeout) after the last
					// attempt.
					if (System.currentTimeMillis() - lastAttemptTime < sptTimeout) {
						return false;
					}
					/*
					 * Request a SPT update for stale piece
					 */
					long costWeight = 0;
					int j = 0;

					segments = route.getSegmentCount();

					for (j = i; j < segments; j++) {
						costWeight += route.getSegment(j).getTotalCost();

						// The update runs from the first invalid piece until the costs pass
						// batchLimit or the last piece is reached.
						if ((j == (segments - 1)) || (costWeight > batchLimit)) {
							routeManager.updateRoute(route.getCount(), i, j);
							break;
						}
					}

					lastRequestTime = System.currentTimeMillis() - requestInterval / 2;
					lastAttemptTime = System.currentTimeMillis();
					return true;
				}
			}
		}

		if (sptUpdate) {
			int finalIndex = 0;
			Vector forwardTrees = routeCache.getItems(false);

			for (int i = 0; i < forwardTrees.size(); i++) {
				RouteData item = (RouteData) forwardTrees.elementAt(i);
				finalIndex = (item.getSize() > finalIndex) ? item.getSize()
						: finalIndex;
			}

			routes = routeCache.getRoutes(false);

			if ((null != routes) && (0 < routes.length) && (null != routes[0])) {
				int edgeCount = countEdges(routes[0]);
				int totalOriginEdgeNumberAssigned = ((routeCache.getCount(false) > 0) ? routeCache
						.getCount(false) : edgeCount);

				// don't acquire trees to end of route, or to the end of this
				// piece
				if (finalIndex >= (totalOriginEdgeNumberAssigned - 1)) {
					return false;
				}

				requestSptFrom(routes[0], finalIndex, false);
				return true;
			}
		}

		return false;
	}

	/**
	 * onSptResponse method
	 * 
	 * @param sptEntry
	 *            DataBuffer instance for SPT response
	 */
	public final void onSptResponse(DataBuffer sptEntry, boolean isBackward) {
		// The error count is cleared on any call, even one whose reply fails to parse. Field 1 is
		// parsed only as a check: a parse failure throws and is swallowed below.
		errorCount = 0;
		if ((null != sptEntry) && (sptEntry.getStringCount() > 3) && (null != sptEntry.getBinary())) {
			try {
				Integer.parseInt(sptEntry.readString(1));
				int distance = Integer.parseInt(sptEntry.readString(2));
				int time = Integer.parseInt(sptEntry.readString(3));
				int geometryLength = Integer.parseInt(sptEntry.readString(4));
				if ((null != sptEntry.getBinary()) && (0 <= geometryLength)) {
					RouteData result = routeManager.getPathTreeManager().decodeRoute(sptEntry
							.getBinary(), geometryLength);

					/*
					 * If the buffer of bytes can be used to reconstruct a Route
					 * result, then so be it.
					 */
					if (null != result) {
						result.setLength(distance);
						result.setStatus(time);
						result.setGeometry(sptEntry.getBinary());
						result.setSize(geometryLength);
						log("got SPT :: isForwardRoute :: " + (!isBackward) + " :: " + distance
								+ "," + time + ","
								+ ((null == sptEntry.getBinary()) ? "null" : ""
										+ sptEntry.getBinary().length));
						boolean sptReceivedBeforeNav = false;
						if (isBackward) {
							routeCache.addSptEntry(result, false);
							result.setGeometry((byte[])null);
						} else {
							// This is taken before adding, so it shows whether the forward state
							// had no segments yet. Backward replies leave it false, so their
							// segments are always released.
							sptReceivedBeforeNav = routeCache.getState(true).segments.size() == 0;
							routeCache.addSptEntry(result, true);
							currentSeq = time;
						}
						// when the SPT is received when the navigation is on
						// we should release the bytes data
						if (!sptReceivedBeforeNav) {
							result.setSegments((Vector)null);
						}
						((LazyRouteSegment)result).loader = routeManager
								.getPathTreeManager();
					}
				}
			} catch (Exception e) {
				// always consume any exceptions for reply processing
			}
		}
	}

	public final void onNavEvent(Event event) {
		long currentTime = System.currentTimeMillis();

		/*
		 * Check for event throttling
		 */
		if ((currentTime - lastEventTime) < throttleInterval) {
			return;
		}

		// This is updated before the checks below, so ignored events also restart the 20 s
		// throttle window.
		lastEventTime = currentTime;

		if ((null == event) || (null == routeManager)
				|| (null == routeManager.getPathTreeManager())) {
			return;
		}

		if (!(event instanceof NavInfo))
			return;

		NavInfo status = (NavInfo) event;
		RouteResult[] routes = routeManager.getPathTreeManager().getCurrentRoutes();

		if ((null == routes) || (0 == routes.length)) {
			return;
		}

		RouteResult route = routes[0];

		if (routeId != route.getCount()) {
			lastChangeTime = currentTime;
			routeId = route.getCount();
			// This back-dating lets the interval check pass 40 s after a route change, in line
			// with the changeDelay check.
			lastRequestTime = currentTime - (requestInterval - changeDelay);
			currentSeq = 0;
			Vector forwardTrees = routeCache.getItems(true);
			if (forwardTrees != null) {
				for (int i = 0; i < forwardTrees.size(); i++) {
					RouteData item = (RouteData) forwardTrees.elementAt(i);
					currentSeq = (item.getSize() > currentSeq) ? item.getSize()
							: currentSeq;
				}
			}
			routeCost = countEdges(route);
		}

		if (currentTime - lastRequestTime < requestInterval
				|| currentTime - lastChangeTime < changeDelay
				|| route.isLoaded()) {
			return;
		}

		// The origin edge count is used when known, otherwise the edge count of this route.
		int finalIndex = routeCache.getCount(true) > 0 ? routeCache.getCount(true) : routeCost;

		// know we need to get more trees
		if (currentSeq >= finalIndex - 1) {
			// inexpensive test first
			tryRequestSpt(true);
			return;
		}

		// prune the forward tree cache and get more trees
		if ((routeCache != null)
				&& (routeCache.getItems(true) != null)) {
			// Trees are scanned from the end so that removing one never shifts an index still to
			// be visited.
			if (routeCache.getItems(true).size() > 4) {
				long cumulativeLifetime = status.getRemainingDistance();
				Vector trees = routeCache.getItems(true);

				for (int i = trees.size() - 1; i >= 0; i--) {
					RouteData item = (RouteData) trees.elementAt(i);
					long testValue = estimateRemainingCost(item.getSize(),
							route)
							- cumulativeLifetime;

					if (testValue > expiryCost) {
						trees.removeElementAt(i);
					}
				}
			}

			// trim the forward tree cache
			if (routeCache.getItems(true).size() > 10) {
				// Only the oldest tree is dropped, one per event.
				routeCache.getItems(true).removeElementAt(0);
			}
		}

		// get some trees for backward part of the route
		if ((routeCache.getItems(true).size() > 1)
				&& (null != route)
				&& (route.getTotalCost() < routeLengthLimit)
				&& tryRequestSpt(false)) {
			// tryRequestSpt is called only when there is more than one forward tree and the total
			// cost is under routeLengthLimit.
			return;
		}

		// test for high-order-spt-drop-off cache case
		long costRemaining = estimateRemainingCost(currentSeq,
				route);
		long testValue = status.getRemainingDistance() - costRemaining;

		if (testValue > staleCost) {
			// get some trees for backward part of the route
			if ((null != route) && (route.getTotalCost() < routeLengthLimit)) {
				tryRequestSpt(false);
			}
		} else {
			// Taken when the elapsed measure minus the remaining cost is at most staleCost.
			requestSptFrom(route, currentSeq, true);
		}
	}

	/**
	 * sets the route controller
	 * 
	 * @param routeManager
	 *            route controller instance
	 */
	public final void setRouteManager(RouteController routeManager) {
		this.routeManager = routeManager;
	}

	/**
	 * sets the route holder
	 * 
	 * @param routeCache
	 *            route holder instance
	 */
	public final void setRouteCache(RouteHolder routeCache) {
		this.routeCache = routeCache;
	}

	/**
	 * notify SPT transaction error method
	 */
	public final void onTransactionError() {
		// if we fail to get SPT the next request should be deferred
		lastRequestTime = System.currentTimeMillis() - requestInterval
				+ errorBackoff;
		// With the line above, the next request is allowed 40 s (errorBackoff) after the error
		// instead of 90 s. requestSptFrom uses this count to widen or narrow the next span.
		this.errorCount += 1;
		log("SPT Requester :: notify SPT transaction error :: continuousSPTTransactionErrorCount = "
				+ this.errorCount);
	}
}
