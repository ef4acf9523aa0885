/*
 * Runs the per-fix navigation cycle for NavEngine. Each pass waits out the refresh interval and
 * reads one GPS fix, keeping the newest fix until it goes stale. The fix then either goes to the
 * owner's local routing or is matched against owner.routes[0] by the owner's RouteMatcher. A
 * successful match becomes a street name, a direction sector, distances, a speed and a findSegment
 * value, all passed to reportAdjusted, plus reportRouteState when the current route part changes.
 * The loop returns on the first pass that neither skips nor reports, and returns 5 once running is
 * cleared.
 */
package com.fenvovel.nav;

final class NavigationLoop {
  /**
   * Cleared from outside to stop runLoop, which then returns 5; runLoop sets it back to true on
   * entry.
   */
  boolean running = true;
  private com.fenvovel.framework.gps.GpsService gpsReceiver;
  private com.fenvovel.framework.gps.GpsProvider gpsSource;
  private com.fenvovel.framework.nav.NavigationFactory navProvider;
  private com.fenvovel.framework.data.BitOps dataService;
  private com.fenvovel.framework.nav.RouteProgress navState;
  private RouteMatcher matcher;
  /**
   * The kept fix is dropped once staleCount exceeds this limit, that is after 13 passes in a row
   * without a newer reading.
   */
  private int staleLimit = 12;
  private int staleCount = 0;
  /**
   * Minimum spacing in milliseconds between passes, taken from simRefreshMs and measured from
   * lastFixTime.
   */
  private int updateInterval;
  private NavEngine owner;
  /**
   * Current route part last passed to reportRouteState, compared by reference so a report goes out
   * only on change.
   */
  private com.fenvovel.framework.route.RouteInfo2 lastRoutePart;
  private long lastFixTime;
  /**
   * Holds getQuality() of the latest read fix; it is sent through sendRouteIndex while a fix is
   * usable.
   */
  private int lastHeading;
  private com.fenvovel.framework.gps.GpsData bestGps;

  protected NavigationLoop(NavEngine owner, com.fenvovel.framework.gps.GpsService gpsReceiver,
      com.fenvovel.framework.gps.GpsProvider gpsProvider, com.fenvovel.framework.nav.NavigationFactory navProvider,
      com.fenvovel.framework.data.BitOps dataService, com.fenvovel.framework.nav.NavigationTuner navSettings,
      int simRefreshMs, int velocityAvgFactor) {
    this.owner = owner;
    this.gpsReceiver = gpsReceiver;
    this.gpsSource = gpsProvider;
    this.navProvider = navProvider;
    this.dataService = dataService;
    this.updateInterval = simRefreshMs;
    // Read once here, so a later change to owner.routeRequester is not seen by this loop.
    matcher = owner.routeRequester;

  }

  protected final int runLoop() {
    running = true;
    lastFixTime = 0;
    // One-element array reused on each pass to hand the fix to tryLocalRoute.
    com.fenvovel.framework.gps.GpsData[] fixBuffer = new com.fenvovel.framework.gps.GpsData[1];
    // Taken from the factory on each call to runLoop and shared by every pass of that run.
    this.navState = navProvider.createProgress(gpsSource);
    boolean firstUpdate = true;
    int loopResult;

    while (running) {
      try {

        // The first pass does not wait; later passes sleep only the rest of updateInterval since
        // the last read, e.g. with 1000 ms and 300 ms already spent, 700 ms.
        if (lastFixTime != 0) {
          long sleepMs = (lastFixTime + updateInterval) - System.currentTimeMillis();
          if (sleepMs > 0) {
            dataService.sleep(sleepMs);
          }
        }

        // Take the last GPS reading.
        com.fenvovel.framework.gps.GpsData[] buf = new com.fenvovel.framework.gps.GpsData[] { gpsSource.createDefaultFix() };
        // The receiver reports how many fixes it wrote into buf; only a count of exactly one is
        // taken as a reading, which is also forwarded to owner.gpsFeed when present.
        int countGps = gpsReceiver.countSatellites(1, buf);

        // Use the reading only if one was read.
        com.fenvovel.framework.gps.GpsData gpsBest = null;
        if (countGps == 1) {
          if (owner.gpsFeed != null) {
            owner.gpsFeed.updateSatellites(1, buf);
          }
          gpsBest = buf[0];
        }

        if (gpsBest != null) {
          lastHeading = gpsBest.getQuality();
        }

        // Keep the newest reading; forget it once it went stale.
        if (gpsBest != null
            && (bestGps == null || gpsBest.getTimestamp() > bestGps.getTimestamp())) {
          bestGps = gpsBest;
          staleCount = 0;
        } else {
          // A reading with an equal or older timestamp counts as no reading, so staleCount also
          // grows while the receiver repeats the same fix.
          staleCount++;
        }

        // With staleLimit 12 the kept fix is still used on the twelfth empty pass and dropped from
        // the thirteenth, until a newer reading resets staleCount.
        com.fenvovel.framework.gps.GpsData gps = (staleCount > staleLimit ? null
            : bestGps);


        // Set after the read, so the next sleep is measured from here; an exception thrown before
        // this point leaves the previous value.
        lastFixTime = System.currentTimeMillis();
        boolean fixValid = gps != null;

        if (!fixValid) {
          // -1 tells the owner no fix is usable; the loop then waits and reads again instead of
          // returning.
          owner.sendRouteIndex(-1);
          continue;
        }

        // Checked only once a fix is usable, so a stopped owner is noticed on the next usable fix
        // and makes runLoop return 1.
        if (!owner.isRunning()) {
          // Our exit criteria.
          loopResult = 1;
        } else {
          owner.sendRouteIndex(lastHeading);

          // This means we have a navigation.
          fixBuffer[0] = gps;
          // If the owner handles the fix itself, runLoop returns 0.
          if (owner.tryLocalRoute(fixBuffer)) {
            loopResult = 0;
          } else {
            navState.setRoute(owner.routes[0]);

            // A zero result from match also ends runLoop with 0; any other result reports below
            // and keeps the loop going.
            if (matcher.match(gps, owner.routes, navState, false, true, true) != 0) {
              // The matched progress is copied only when its latitude lies within ±9000000 and its
              // longitude within ±18000000; otherwise progress resets to the start of the first
              // route part.
              if (matcher.getMatchedProgress() != null
                  && matcher.getMatchedProgress().getPosition() != null
                  && matcher.getMatchedProgress().getPosition().getLatitude() >= -9000000
                  && matcher.getMatchedProgress().getPosition().getLatitude() <= 9000000
                  && matcher.getMatchedProgress().getPosition().getLongitude() >= -18000000 && matcher
                  .getMatchedProgress().getPosition().getLongitude() <= 18000000) {
                navState.copyFrom(matcher.getMatchedProgress());
              } else {
                navState.isWithinRange(0, 0, 0);
              }

              // All four values zero means progress sits at the very start, whether from the reset
              // or from a match there.
              if (navState.getSegmentIndex() == 0 && navState.getStepCount() == 0
                  && navState.getAngle() == 0 && navState.getLength() == 0) {

                // No position on the route yet: move to the segment end point
                // nearest to the GPS position.
                com.fenvovel.framework.nav.RouteProgress rp = navState;

                com.fenvovel.framework.route.RouteResult r = rp.getRoute();
                com.fenvovel.framework.route.RouteInfo2 rps;
                com.fenvovel.framework.route.RouteEdge s;
                int dpp, ppx, ppy, tlp;
                int mldpp = Integer.MAX_VALUE; // min local dist to picked pnt

                // Loop thru all the route parts
                for (int n = 0; n < r.getSegmentCount(); n++) {
                  rps = r.getSegment(n);
                  if (rps == null)
                    continue; // skip
                  tlp = rps.getStartCode(); // longitude scale of this route part
                  // loop thru array of segments
                  for (int i = 0; i < rps.getLinkIdCount(); i++) {
                    s = rps.getSegment(i);
                    if (s == null || s.getSize() < 2)
                      continue;

                    ppx = s.getX(0);
                    ppy = s.getY(0);
                    // Distances use the route part's start code as scale; only positive values
                    // below the current minimum are taken, so a distance of exactly 0 never wins.
                    dpp = dataService.scaledLength(gps.getLatitude() - ppx, gps
                        .getLongitude()
                        - ppy, tlp);
                    // distance from first point of segment to the picked
                    // point
                    if (dpp > 0 && dpp < mldpp) {
                      mldpp = dpp;
                      // A nearest first point places progress on that segment's first shape point
                      // with zero offset.
                      rp.isWithinRange(n, i, 0);
                    }
                    ppx = s.getX(s.getSize() - 1);
                    ppy = s.getY(s.getSize() - 1);
                    dpp = dataService.scaledLength(gps.getLatitude() - ppx, gps
                        .getLongitude()
                        - ppy, tlp);
                    // distance from last point of segment to the picked
                    // point
                    if (dpp > 0 && dpp < mldpp) {
                      mldpp = dpp;
                      // A nearest last point places progress on the segment's last span, with that
                      // span's cost as offset and the end point as position, timestamped in units
                      // of 10 ms.
                      rp.update(n, i, s.getSize() - 2, s.getCost(s
                          .getSize() - 2), ppx, ppy, System
                          .currentTimeMillis() / 10);
                    }
                  }

                }
              }

              com.fenvovel.framework.nav.RouteProgress rp = navState;

              owner.sendRouteIndex(lastHeading);

              // heading and smi are used below as the latitude and longitude of the progress
              // point.
              int heading = navState.getIndex(), smi = navState.getOffset();
              String streetName = navState.getCurrentStep()
                  .getName(), direction = navState.getCurrentStep()
                  .getLabel();
              int distanceToNextTurn =
                  dataService.scaledLength(gps.getLatitude() - heading, gps.getLongitude() - smi,
                      dataService.cosScale(heading));
              // Folded into 0..359 below; e.g. -30 becomes 330 and 370 becomes 10.
              int speed = gpsReceiver.getStatus();
              int bearingDeg =
                  dataService.angleBetween(gps.getLatitude(), gps.getLongitude(), heading, smi);
              // Adding 744, two full turns plus 24, keeps the sum non-negative for differences
              // down to -744 so % 360 stays non-negative, and shifts the 45-wide sectors by 24;
              // angles 90 and 80 give 754 % 360 = 34, sector 0, while 130 and 80 give 74, sector
              // 1.
              int heading3 =
                  dataService.angleBetween(heading, smi, navState.getDuration(),
                      navState.getSpeed())
                      + 744 // properly handle
                      // negatives
                          - bearingDeg;
              int maneuverIndex = (heading3 % 360) / 45;
              com.fenvovel.framework.nav.RouteProgress navPointer = navState;
              speed %= 360;
              if (speed < 0)
                speed += 360;
              com.fenvovel.framework.route.RouteInfo2 segment = navPointer.getCurrentStep();
              // The segment's getSpeed minus getTotalLength, plus the distance from the fix to the
              // progress point.
              int distanceToTurn = segment.getSpeed() - segment.getTotalLength();
              distanceToTurn += distanceToNextTurn;

              int maxSpeed = 0;
              // findSegment is consulted only for a positive distanceToTurn; otherwise 0 is
              // reported.
              if (distanceToTurn > 0) {
                maxSpeed = navPointer.getRoute().findSegment(navPointer.getSegmentIndex(),
                    navPointer.getStepCount(), navPointer.getAngle(), navPointer
                        .getHeading(), false, 10);
              }

              // generate NAV instructions
              owner.reportAdjusted(gps, navState, streetName, direction,
                  maneuverIndex, distanceToNextTurn, navState,
                  speed, distanceToTurn, maxSpeed,
                  firstUpdate);

              // Rechecked after reporting: an out-of-range position resets progress to the route
              // start, and a missing position skips the route-state report.
              if (rp != null && rp.getPosition() != null
                  && rp.getPosition().getLatitude() >= -9000000
                  && rp.getPosition().getLatitude() <= 9000000
                  && rp.getPosition().getLongitude() >= -18000000
                  && rp.getPosition().getLongitude() <= 18000000) {
                // NOP
              } else if (rp != null && rp.getPosition() != null) {
                rp.isWithinRange(0, 0, 0);
              } else {
                rp = null;
              }

              if (rp != null) {
                com.fenvovel.framework.route.RouteInfo2 newRoutePart = rp.getCurrentStep();
                // Reference comparison, so a new RouteInfo2 object for the same part also triggers
                // a report.
                if (newRoutePart != lastRoutePart) {
                  lastRoutePart = newRoutePart;
                  owner.reportRouteState(rp.getRoute(), rp.getSegmentIndex(),
                      -1, -1,
                      rp.getPosition().getHeading(),
                      (byte)3, false);
                }
              }

              // Later reports carry firstUpdate false; the loop goes on with the next reading.
              firstUpdate = false;
              continue;
            }
            loopResult = 0;
          }
        }
      } catch (Throwable t) {
        // Discard the failure and try again with the next reading.
        continue;
      }
      // Reached on the first pass that does not continue, with 1 when the owner stopped and 0
      // otherwise.
      return loopResult;
    }

    return 5;
  }
}
