/*
 * Builds a replacement route from a chain of map segments and the routes already held by the path
 * tree. buildRouteForTrack checks that the matched segment ends near the latest GPS fix and may
 * point the chain at a continuing segment of the same name. It then calls rebuildRoute, which
 * collects the chain by following each segment's totalLength as the index of the next one and
 * hands it to buildRoute. buildRoute looks for the first ready segment that runs along an edge of
 * a current route, or else trims the chain's last segment against the end of the current route. It
 * then groups consecutive segments with groupSegments and lets assembleRoute turn the groups into
 * RouteInfo2 links, appending the remaining links of the overlapped route. New edges and routes
 * get decreasing negative ids from two counters held by the single shared instance.
 */
package com.fenvovel.route;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.route.PathTreeManager;
import com.fenvovel.framework.route.RouteData;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import java.util.Vector;

public final class RouteBuilder {
   /**
    * Tolerance in coordinate units for matching points and boxes. A point counts as on an edge
    * when it lies strictly within 12 units on both axes, and boxes are widened by 12 before
    * overlap tests; findOverlap also uses three times this value to pick a mid point.
    */
   private static int matchRadius = 12;
   /**
    * Threshold compared with BitOps.scaledLength in buildRouteForTrack; nothing else reads it.
    */
   private static int maxDistance = 100;
   /**
    * Tolerance for isNear, used to test whether a candidate segment starts at the matched
    * segment's end.
    */
   private static int pointTolerance = 6;
   /**
    * Eager singleton returned by getInstance; the constructor is private, so this is the only
    * instance and both id counters below are shared by all callers.
    */
   private static RouteBuilder instance = new RouteBuilder();
   /**
    * Next order value for edges built here; decremented on each use, so new edges get -10000,
    * -10001 and so on and stay negative.
    */
   private int tempIdCounter = -10000;
   /**
    * Next route index, decremented once per assembled route starting at -5000.
    */
   private int nextRouteId = -5000;

   private RouteBuilder() {
   }

   private static int abs(int val) {
      return val > 0 ? val : -val;
   }

   /**
    * Copies the identifying fields of a segment but not its coordinates; both callers set fresh
    * coordinates on the copy before adding it back to the list.
    */
   private static RouteInfo copySegment(RouteInfo source) {
      RouteInfo copy = new RouteInfo();
      copy.setNodeIds(source.getNodeIds());
      copy.setPriority(source.getPriority());
      copy.setFlags(source.getFlags());
      copy.setName(source.getName());
      copy.setCategory(source.getCategory());
      return copy;
   }

   /**
    * Returns null for a null or empty list, when the chain can be tied to a current route neither
    * by overlap nor by the tail matching below, or when assembly yields no links. The list is
    * modified in place: its last segment may be replaced, and it is passed on to
    * insertJunctionNodes.
    */
   private RouteResult buildRoute(Vector segments, PathTreeManager pathTree, BitOps bitOps, NavigationTuner tuner) {
      for(int i = 0; segments != null && i < segments.size(); ++i) {
         RouteInfo seg = (RouteInfo)segments.elementAt(i);
         String segInfo = "" + i + " >>> " + seg.getName() + " , " + seg.getFlags() + " , " + seg.getCategory();
         int[] coords = seg.getCoords();
         String segCoords = "" + i + " >>> " + coords[0] + " , " + coords[1] + " , " + coords[coords.length - 2] + " , " + coords[coords.length - 2 + 1];
      }

      // Null and empty lists both fall to the else branch and return null.
      if (segments != null && segments.size() > 0) {
         RouteInfo lastReady = null;
         int[] match = null;

         int matchIdx;
         // Only ready segments are tried, in list order, and the first with an overlap stops the
         // search, so matchIdx is that segment's index; when none matches it is reset to -1 below.
         for(matchIdx = 0; matchIdx < segments.size(); ++matchIdx) {
            RouteInfo seg = (RouteInfo)segments.elementAt(matchIdx);
            if (seg.isReady()) {
               match = this.findOverlap(seg, pathTree.getCurrentRoutes());
               if (match != null) {
                  lastReady = seg;
                  break;
               }
            }
         }

         // Without an overlap, the chain is tied to the current route through its final edge: the
         // last segment is cut or extended so it meets that edge's points.
         if (match == null) {
            // no segment overlaps a current route
            matchIdx = -1;
            if (matchIdx != -1 && matchIdx != segments.size() - 1) {
               return null;
            }

            // Both calls return the last link of the first current route; that link's end type
            // later becomes the category of the rewritten segment.
            RouteInfo2 lastSegment0 = findLastSegment(pathTree);
            RouteInfo2 lastSegment = findLastSegment(pathTree);
            RouteEdge lastFeature = null;
            if (lastSegment != null && lastSegment.getLinkIdCount() > 0) {
               lastFeature = lastSegment.getSegment(lastSegment.getLinkIdCount() - 1);
            }

            // The final edge needs at least two points, or there is nothing to match against.
            if (lastFeature == null || lastFeature.getSize() < 2) {
               return null;
            }

            // The chain's last segment needs at least two points (four ints) so that its first and
            // last points exist.
            RouteInfo lastRoute = (RouteInfo)segments.elementAt(segments.size() - 1);
            int[] lastCoords = lastRoute.getCoords();
            if (lastCoords == null || lastCoords.length < 4) {
               return null;
            }

            int lastX1 = lastCoords[0];
            int lastY1 = lastCoords[1];
            int lastX2 = lastCoords[lastCoords.length + 0 - 2];
            int lastY2 = lastCoords[lastCoords.length + 1 - 2];
            int routeX = lastFeature.getX(lastFeature.getSize() - 1);
            int routeY = lastFeature.getY(lastFeature.getSize() - 1);
            int partialMatch = -1;
            int fullMatch = -1;

            // Scans every point, so when a point repeats, the last matching index wins; a point
            // equal to the segment's start is never also counted as its end.
            for(int i = 0; i < lastFeature.getSize(); ++i) {
               if (lastX1 == lastFeature.getX(i) && lastY1 == lastFeature.getY(i)) {
                  fullMatch = i;
               } else if (lastX2 == lastFeature.getX(i) && lastY2 == lastFeature.getY(i)) {
                  partialMatch = i;
               }
            }

            // Case where the segment's start lies on the final edge: the segment is replaced by
            // the edge's points from that index to the edge's end. For an edge of 5 points and
            // fullMatch 2, newSize is 3 and the copy holds edge points 2, 3 and 4.
            if (fullMatch != -1) {
               segments.removeElement(lastRoute);
               RouteInfo copy = copySegment(lastRoute);
               int newSize = lastFeature.getSize() - fullMatch;
               int[] newCoords = new int[newSize << 1];

               for(int i = 0; i < newSize; ++i) {
                  newCoords[(i << 1) + 0] = lastFeature.getX(i + fullMatch);
                  newCoords[(i << 1) + 1] = lastFeature.getY(i + fullMatch);
               }

               copy.setCoords(newCoords);
               copy.setCategory(lastSegment0.getEndType());
               segments.addElement(copy);
            } else if (partialMatch != -1) {
               segments.removeElement(lastRoute);
               // The segment must have at least as many points as the edge has from partialMatch
               // onward, because the loop below walks that many points back from the segment's
               // end.
               if (lastRoute.getCoordCount() < lastFeature.getSize() - partialMatch) {
                  return null;
               }

               int i;
               // Walks the edge forward from partialMatch while walking the segment backward from
               // its last point, testing whether the segment's tail retraces the edge in reverse;
               // it stops at the first differing point and never compares the edge's own last
               // point.
               for(i = partialMatch; i < lastFeature.getSize() - 1; ++i) {
                  int coordX1 = lastFeature.getX(i);
                  int coordY1 = lastFeature.getY(i);
                  if (coordX1 != lastCoords[lastCoords.length + 0 - 2 - (i - partialMatch << 1)] || coordY1 != lastCoords[lastCoords.length + 1 - 2 - (i - partialMatch << 1)]) {
                     break;
                  }
               }

               // A mismatch before the edge's last point is tolerated only when the segment's end
               // equals the edge's end; then nothing is added back and the chain continues without
               // its last segment.
               if (i != lastFeature.getSize() - 1) {
                  if (lastX2 != routeX || lastY2 != routeY) {
                     return null;
                  }
               } else {
                  RouteInfo copy = copySegment(lastRoute);
                  // Drops the retraced tail and ends the copy at the edge's last point. With
                  // getCoordCount 6, an edge of 5 points and partialMatch 2, matchSize is 6 - 3 +
                  // 2 = 5: the first 4 segment points are copied and the edge's end becomes the
                  // fifth. When partialMatch is the edge's last index, the loop above does not run
                  // and matchSize is one more than the point count.
                  int matchSize = lastRoute.getCoordCount() - (lastFeature.getSize() - partialMatch) + 2;
                  int[] newCoords = new int[matchSize << 1];

                  for(int j = 0; j < matchSize - 1 << 1; ++j) {
                     newCoords[j] = lastCoords[j];
                  }

                  newCoords[(matchSize << 1) + 0 - 2] = routeX;
                  newCoords[(matchSize << 1) + 1 - 2] = routeY;
                  copy.setCoords(newCoords);
                  copy.setCategory(lastSegment0.getEndType());
                  // End types 17 and 18 are swapped for the copy; every other end type is kept as
                  // it is.
                  if (lastSegment0.getEndType() == 17) {
                     copy.setCategory((byte)18);
                  } else if (lastSegment0.getEndType() == 18) {
                     copy.setCategory((byte)17);
                  }

                  segments.addElement(copy);
               }
            }
         }

         RouteAdjuster.insertJunctionNodes(segments, matchIdx, pathTree, bitOps);
         // The ready segment's position is looked up again after insertJunctionNodes, so the
         // grouping cut follows that segment even if the list changed; without an overlap matchIdx
         // is -1 and the whole list is grouped.
         Vector grouped = groupSegments(segments, lastReady != null ? segments.indexOf(lastReady) : matchIdx);
         DefaultRoute result = this.assembleRoute(grouped, pathTree.getCurrentRoutes(), match, bitOps, tuner);
         // A route with no links is reported as null rather than as an empty route.
         if (result != null && (result.getSegments() == null || result.getSegmentCount() == 0)) {
            result = null;
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * Returns the last link of the first current route, or null when the tree, its route array, the
    * first route or its links are missing or empty.
    */
   private static RouteInfo2 findLastSegment(PathTreeManager pathTree) {
      if (pathTree != null
         && pathTree.getCurrentRoutes() != null
         && pathTree.getCurrentRoutes().length > 0
         && pathTree.getCurrentRoutes()[0] != null
         && pathTree.getCurrentRoutes()[0].getSegmentCount() > 0) {
         RouteResult first = pathTree.getCurrentRoutes()[0];
         return first.getSegment(first.getSegmentCount() - 1);
      } else {
         return null;
      }
   }

   /**
    * Each group becomes one link. With an overlap, given as route, link, edge, start point and end
    * point by findOverlap, the last group's final segment is replaced by the overlapped edges, and
    * every later link of that route is reused as it is; the fifth value is not read here. Bounds
    * are gathered per new link and for the whole route, and remaining lengths are filled in at the
    * end.
    */
   private DefaultRoute assembleRoute(Vector groups, RouteResult[] presentRoutes, int[] overlap, BitOps bitOps, NavigationTuner tuner) {
      int srcFeature = -1;
      int srcRoute = -1;
      int srcSegment = -1;
      int startIdx = -1;
      if (overlap != null) {
         srcRoute = overlap[0];
         srcSegment = overlap[1];
         srcFeature = overlap[2];
         startIdx = overlap[3];
      }

      // Adds the overlapped route's links after the overlapped one. Example: 3 groups and an
      // overlapped route of 6 links with srcSegment 2 give 3 + 6 - 2 - 1 = 6 links, where offsets
      // 3, 4 and 5 take links 3, 4 and 5.
      int finalSize = groups.size();
      if (srcRoute != -1) {
         finalSize += presentRoutes[srcRoute].getSegmentCount() - srcSegment - 1;
      }

      DefaultRoute result = new DefaultRoute();
      result.valid = true;
      RouteInfo2[] links = new RouteInfo2[finalSize];
      result.setSegments(links);
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;

      for(int offset = 0; offset < finalSize; ++offset) {
         if (offset >= groups.size()) {
            // remaining links are taken over from the overlapped route
            int result_idx = srcSegment + (offset - groups.size()) + 1;
            // Reused links keep their own edges and only widen the route's bounds.
            links[offset] = presentRoutes[srcRoute].getSegment(result_idx);
            if (links[offset].getMinX() < minX) {
               minX = links[offset].getMinX();
            }

            if (links[offset].getMaxX() > maxX) {
               maxX = links[offset].getMaxX();
            }

            if (links[offset].getMinY() < minY) {
               minY = links[offset].getMinY();
            }

            if (links[offset].getMaxY() > maxY) {
               maxY = links[offset].getMaxY();
            }
         } else {
            RouteInfo2 segment = new RouteInfo2();
            links[offset] = segment;
            Vector group = (Vector)groups.elementAt(offset);
            int minSegX = Integer.MAX_VALUE;
            int minSegY = Integer.MAX_VALUE;
            int maxSegX = Integer.MIN_VALUE;
            int maxSegY = Integer.MIN_VALUE;
            // The last group joins the overlapped link: its members except the last become new
            // edges, followed by the overlapped link's edges from srcFeature onward, so the link
            // keeps the existing route's tail.
            if (offset == groups.size() - 1 && overlap != null) {
               RouteInfo2 last = presentRoutes[srcRoute].getSegment(srcSegment);
               segment.setScale(last.getScale());
               segment.setName(last.getName());
               segment.setLabel(last.getLabel());
               segment.setEndType(last.getEndType());
               // Size is group.size() - 1 new edges plus getLinkIdCount() - srcFeature existing
               // ones; for example, a group of 3 and a link of 5 edges with srcFeature 1 give 2 +
               // 4 = 6.
               RouteEdge[] features = new RouteEdge[group.size() - 1 + last.getLinkIdCount() - srcFeature];
               segment.setSegments(features);
               int[] featureIds = new int[features.length];
               segment.setLinkIds(featureIds);

               RouteInfo pending;
               int i;
               for(i = 0; i < group.size() - 1; ++i) {
                  pending = (RouteInfo)group.elementAt(i);
                  RouteEdge ls = createFeature(pending);
                  ls.setSegment(segment);
                  features[i] = ls;
                  featureIds[i] = ls.size();
                  // Node ids are read as {minX, minY, maxX, maxY} for the link's bounding box.
                  int[] crds = pending.getNodeIds();
                  if (crds[0] < minSegX) {
                     minSegX = crds[0];
                  }

                  if (crds[2] > maxSegX) {
                     maxSegX = crds[2];
                  }

                  if (crds[1] < minSegY) {
                     minSegY = crds[1];
                  }

                  if (crds[3] > maxSegY) {
                     maxSegY = crds[3];
                  }
               }

               group.elementAt(group.size() - 1);

               for(i = srcFeature; i < last.getLinkIdCount(); ++i) {
                  RouteEdge ls0 = last.getSegment(i);
                  int[][] bb = ls0.getBounds();
                  // When the segment joins partway along the first overlapped edge, a new edge
                  // holding only the points from startIdx on is built. Example: an edge of 10
                  // points with startIdx 4 gives a 6-point edge; its bounds are the original
                  // edge's and are not recomputed.
                  if (i == srcFeature && startIdx != 0) {
                     // the first overlapped edge is cut at the matched start point
                     RouteEdge ls = new RouteEdge();
                     ls.markDirty(true);
                     ls.setOrder(this.tempIdCounter--);
                     ls.setSegment(segment);
                     int newSize = ls0.getSize() - startIdx;
                     ls.setLength(newSize);
                     int[] lsCoords = new int[newSize << 1];

                     for(int j = 0; j < newSize; ++j) {
                        lsCoords[j << 1] = ls0.getX(j + startIdx);
                        lsCoords[(j << 1) + 1] = ls0.getY(j + startIdx);
                     }

                     ls.setCoords(lsCoords);
                     ls.setCount(ls0.getCount());
                     ls.setStartIndex(ls0.getStartIndex());
                     ls.setEndIndex(ls0.getEndIndex());
                     ls.setType(ls0.getType());
                     ls.setBounds(bb);
                     featureIds[group.size() - 1 + i - srcFeature] = ls.size();
                     features[group.size() - 1 + i - srcFeature] = ls;
                  } else {
                     // Other overlapped edges, and the first one when startIdx is 0, are placed
                     // into the new link as they are.
                     featureIds[group.size() - 1 + i - srcFeature] = ls0.size();
                     features[group.size() - 1 + i - srcFeature] = ls0;
                  }

                  // Edge bounds are {{minX, minY}, {maxX, maxY}}; edges without bounds do not
                  // widen the box.
                  if (bb != null) {
                     if (bb[0][0] < minSegX) {
                        minSegX = bb[0][0];
                     }

                     if (bb[1][0] > maxSegX) {
                        maxSegX = bb[1][0];
                     }

                     if (bb[0][1] < minSegY) {
                        minSegY = bb[0][1];
                     }

                     if (bb[1][1] > maxSegY) {
                        maxSegY = bb[1][1];
                     }
                  }
               }

               // Map data comes from the overlapped link.
               segment.setMapData(last.getMapData());
               if (group.size() > 1) {
                  RouteInfo elem = (RouteInfo)group.elementAt(0);
                  // A leading segment with flags 15 hands its category to the previous link when
                  // that link's end type is still 0.
                  if (elem.getFlags() == 15 && offset > 0 && links[offset - 1].getEndType() == 0) {
                     links[offset - 1].setEndType(elem.getCategory());
                  }
               }
            } else {
               // Links built only from new segments get one edge per group member, each with
               // bounds taken from the segment's node ids.
               RouteEdge[] features = new RouteEdge[group.size()];
               segment.setSegments(features);
               int[] featureIds = new int[group.size()];
               segment.setLinkIds(featureIds);

               RouteInfo elem;
               int i;
               for(i = 0; i < group.size(); ++i) {
                  elem = (RouteInfo)group.elementAt(i);
                  RouteEdge ls0 = createFeature(elem);
                  ls0.setSegment(segment);
                  features[i] = ls0;
                  featureIds[i] = ls0.size();
                  int[] crds = elem.getNodeIds();
                  ls0.setBounds(new int[][]{{crds[0], crds[1]}, {crds[2], crds[3]}});
                  minSegX = crds[0] < minSegX ? crds[0] : minSegX;
                  if (crds[2] > maxSegX) {
                     maxSegX = crds[2];
                  }

                  if (crds[1] < minSegY) {
                     minSegY = crds[1];
                  }

                  if (crds[3] > maxSegY) {
                     maxSegY = crds[3];
                  }
               }

               elem = (RouteInfo)group.elementAt(group.size() - 1);
               RouteInfo elem0 = (RouteInfo)group.elementAt(0);
               // With flags 15 on the first member, the name is taken from the second member when
               // there is one.
               if (elem0.getFlags() == 15 && group.size() > 1) {
                  segment.setName(((RouteInfo)group.elementAt(1)).getName());
               } else {
                  segment.setName(elem0.getName());
               }

               // Map data is copied from the first link with the same name, ignoring case, found
               // in the overlapped route or else in route 0; a null name becomes the empty string
               // and gets no map data.
               if (segment.getName() != null) {
                  RouteResult[] ps = presentRoutes;
                  RouteResult ps0 = presentRoutes[0];
                  if (srcRoute >= 0 && srcRoute < ps.length) {
                     ps0 = presentRoutes[srcRoute];
                  }

                  for(i = 0; i < ps0.getSegmentCount(); ++i) {
                     RouteInfo2 ls1 = ps0.getSegment(i);
                     if (ls1.getName() != null && segment.getName().equalsIgnoreCase(ls1.getName())) {
                        segment.setMapData(ls1.getMapData());
                        break;
                     }
                  }
               } else {
                  segment.setName("");
               }

               // End type and scale come from the group's last member.
               segment.setEndType(elem.getCategory());
               segment.setScale(elem.getPriority());
               if (elem0.getFlags() == 15 && offset > 0 && links[offset - 1].getEndType() == 0 && group.size() > 1) {
                  links[offset - 1].setEndType(elem0.getCategory());
               }
            }

            // Corners run (min,min), (min,max), (max,max), (max,min); findOverlap reads the first
            // and third as the box's minimum and maximum.
            segment.setCoordinates(new int[][]{{minSegX, minSegY}, {minSegX, maxSegY}, {maxSegX, maxSegY}, {maxSegX, minSegY}});
            if (minSegX < minX) {
               minX = minSegX;
            }

            if (maxSegX > maxX) {
               maxX = maxSegX;
            }

            if (minSegY < minY) {
               minY = minSegY;
            }

            if (maxSegY > maxY) {
               maxY = maxSegY;
            }
         }
      }

      result.bounds = new int[][]{{minX, minY}, {minX, maxY}, {maxX, maxY}, {maxX, minY}};
      // Each assembled route takes the next negative index.
      result.setIndex(this.nextRouteId--);
      if (result != null) {
         int[] globalParams = tuner.getParams();
         RouteInfo2[] finalLinks = result.getSegments();

         int totalSum;
         // Only the newly built links, the first groups.size() entries, are computed. The flag is
         // true for the link that is last in the whole route, so it reaches a new link only when
         // no links were reused.
         for(totalSum = 0; totalSum < groups.size(); ++totalSum) {
            finalLinks[totalSum].computeSegments(totalSum == finalLinks.length - 1, globalParams);
         }

         totalSum = 0;

         // accumulate remaining lengths from the end of the route
         for(int i = finalLinks.length - 1; i >= 0; --i) {
            // Example: link lengths 100, 50 and 30 give 180, 80 and 30, so each link holds the
            // length from its start to the route's end.
            totalSum += finalLinks[i].getTotalLength();
            finalLinks[i].setSpeed(totalSum);
         }

         // The duration is read from entry 21 of the same parameter array that computeSegments
         // received.
         result.duration = globalParams[21];
      }

      // The record is taken over from the first current route when there is one.
      if (presentRoutes != null && presentRoutes.length > 0) {
         final RouteResult first = presentRoutes[0];
         result.record = first.getRecord();
      }

      return result;
   }

   public static RouteBuilder getInstance() {
      return instance;
   }

   // Groups consecutive segments into links; stops after the segment at matchIdx unless it is -1.
   private static Vector groupSegments(Vector segments, int matchIdx) {
      // Each group is a Vector of consecutive segments; whether a segment joins the open group
      // depends on the segment just before it, not on the group's first member.
      Vector grouped = new Vector();
      RouteInfo segment0 = (RouteInfo)segments.elementAt(0);
      Vector group = new Vector();
      group.addElement(segment0);
      // A single segment becomes one group here, because the loop below does not run.
      if (segments.size() == 1) {
         grouped.addElement(group);
      }

      for(int i = 1; i < segments.size(); ++i) {
         RouteInfo segment = (RouteInfo)segments.elementAt(i);
         boolean sameName = segment0.getName() != null && segment.getName() != null && segment0.getName().equals(segment.getName());
         // Joining by name needs the previous segment's category to be 0, 7 or 1 and both names to
         // be non-null and equal; for example, A (category 0), A (category 0), B give the groups
         // [A, A] and [B].
         boolean merge = segment0.getCategory() == 0
            || segment0.getCategory() == 7
            || segment0.getCategory() == 1;
         // A previous segment with flags 15 that is alone in its group takes the next segment
         // regardless of names, unless the segment two places back has category 4.
         boolean closeBox = segment0.getFlags() == 15 && group.size() == 1;
         if (closeBox && i > 1 && ((RouteInfo)segments.elementAt(i - 2)).getCategory() == 4) {
            closeBox = false;
         }

         if (merge && sameName || closeBox) {
            group.addElement(segment);
            // Once i reaches matchIdx the open group is closed and the rest of the list is left
            // out. Because i starts at 1, a matchIdx of 0 or 1 both stop after segment 1; for
            // larger values the last group ends with the segment at matchIdx.
            if (matchIdx != -1 && i >= matchIdx) {
               grouped.addElement(group);
               break;
            }
         } else {
            grouped.addElement(group);
            group = new Vector();
            group.addElement(segment);
            if (matchIdx != -1 && i >= matchIdx) {
               grouped.addElement(group);
               break;
            }
         }

         // Without a cut, the open group is added after the final segment.
         if (i == segments.size() - 1) {
            grouped.addElement(group);
         }

         segment0 = segment;
      }

      return grouped;
   }

   /**
    * The comparisons are strict, so points are near only when both axes differ by at most
    * pointTolerance - 1, which is 5.
    */
   private static boolean isNear(int ax, int ay, int bx, int by) {
      return ax - bx < pointTolerance
         && bx - ax < pointTolerance
         && ay - by < pointTolerance
         && by - ay < pointTolerance;
   }

   // Returns {route, link, edge, start point, end point} of an existing edge the segment runs along, or null.
   private int[] findOverlap(RouteInfo segment, RouteResult[] routes) {
      // Segments with fewer than two points cannot overlap anything.
      int[] coords = segment.getCoords();
      if (coords.length < 4) {
         return null;
      } else {
         int startX = coords[0];
         int startY = coords[1];
         int endX = coords[coords.length - 2];
         int endY = coords[coords.length - 2 + 1];
         int len = coords.length >> 1;
         // The mid point is the first point after the start lying more than 3 * matchRadius (36)
         // from the start on either axis, or the end when none does. Example: from start (0,0)
         // through (10,5), (40,0), (80,0), the mid point is (40,0).
         int midX = endX;
         int midY = endY;
         int maxDist = matchRadius * 3;

         for(int i = 1; i < len; ++i) {
            int ax = coords[i << 1];
            int ay = coords[(i << 1) + 1];
            if (abs(ax - startX) > maxDist || abs(ay - startY) > maxDist) {
               midX = ax;
               midY = ay;
               break;
            }
         }

         for(int i = 0; i < routes.length; ++i) {
            RouteResult route = routes[i];
            if (route != null && route.getSegments() != null) {
               RouteInfo2[] segments = route.getSegments();

               for(int j = 0; j < segments.length; ++j) {
                  RouteInfo2 ls = segments[j];
                  int[][] bb = ls.getCoordinates();
                  if (bb != null) {
                     int minX = bb[0][0];
                     int minY = bb[0][1];
                     int maxX = bb[2][0];
                     int maxY = bb[2][1];
                     // A link is a candidate only when its box, widened by matchRadius, contains
                     // both the segment's start and its end; these tests are inclusive.
                     if (startX - matchRadius <= maxX
                        && startX + matchRadius >= minX
                        && startY - matchRadius <= maxY
                        && startY + matchRadius >= minY
                        && endX - matchRadius <= maxX
                        && endX + matchRadius >= minX
                        && endY - matchRadius <= maxY
                        && endY + matchRadius >= minY) {
                        int size = ls.getLinkIdCount();

                        for(int k = 0; k < size; ++k) {
                           RouteEdge ls0 = ls.getSegment(k);
                           if (ls0 != null && ls0.getBounds() != null) {
                              int[][] ind = ls0.getBounds();
                              int lsMinX = ind[0][0];
                              int lsMinY = ind[0][1];
                              int lsMaxX = ind[1][0];
                              int lsMaxY = ind[1][1];
                              // Within a candidate link, an edge needs the start and either the
                              // end or the mid point inside its widened bounds, so a segment that
                              // leaves the edge after its mid point can still match.
                              if (startX - matchRadius <= lsMaxX
                                 && startX + matchRadius >= lsMinX
                                 && startY - matchRadius <= lsMaxY
                                 && startY + matchRadius >= lsMinY
                                 && (
                                    endX - matchRadius <= lsMaxX
                                       && endX + matchRadius >= lsMinX
                                       && endY - matchRadius <= lsMaxY
                                       && endY + matchRadius >= lsMinY
                                       || midX - matchRadius <= lsMaxX
                                          && midX + matchRadius >= lsMinX
                                          && midY - matchRadius <= lsMaxY
                                          && midY + matchRadius >= lsMinY
                                 )) {
                                 int sIdx = -1;
                                 int eIdx = -1;

                                 // sIdx is the last point strictly within matchRadius of the
                                 // start; eIdx is the last point near the end or the mid point,
                                 // and at the same point the mid test runs after the end test.
                                 for(int i0 = 0; i0 < ls0.getSize(); ++i0) {
                                    int ni = ls0.getX(i0);
                                    int nj = ls0.getY(i0);
                                    if (startX - matchRadius < ni && startX + matchRadius > ni && startY - matchRadius < nj && startY + matchRadius > nj) {
                                       sIdx = i0;
                                    }

                                    if (endX - matchRadius < ni && endX + matchRadius > ni && endY - matchRadius < nj && endY + matchRadius > nj) {
                                       eIdx = i0;
                                    }

                                    if (midX - matchRadius < ni && midX + matchRadius > ni && midY - matchRadius < nj && midY + matchRadius > nj) {
                                       eIdx = i0;
                                    }
                                 }

                                 // The end index must come after the start index, so only segments
                                 // running in the edge's point order match; the first match in
                                 // route, link and edge order is returned.
                                 if (sIdx != -1 && eIdx != -1 && eIdx > sIdx) {
                                    return new int[]{i, j, k, sIdx, eIdx};
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         return null;
      }
   }

   /**
    * Returns a one-element array or null. Tries each route of the tree that lists repairFrom, in
    * order, and stops at the first whose chain builds a route.
    */
   private RouteResult[] rebuildRoute(RouteInfo repairFrom, PathTreeManager pathTree, BitOps bitOps, NavigationTuner tuner) {
      RouteResult rebuilt = null;
      if (repairFrom != null) {
         Vector allRoutes = pathTree.getRoutes();
         if (allRoutes != null) {
            for(int i = 0; i < allRoutes.size(); ++i) {
               LazyRouteSegment routeInfo = (LazyRouteSegment)allRoutes.elementAt(i);
               if (routeInfo != null) {
                  Vector segmentList = routeInfo.getSegments(false);
                  if (segmentList != null) {
                     // The position found in getSegments(false) is used as an index into subParts;
                     // a position outside subParts leaves the chain empty, and buildRoute returns
                     // null for it.
                     int repairFromIndex = segmentList.indexOf(repairFrom);
                     if (repairFromIndex != -1) {
                        Vector segments = new Vector();
                        if (repairFromIndex >= 0 && repairFromIndex < routeInfo.subParts.size()) {
                           RouteInfo segment = (RouteInfo)routeInfo.subParts.elementAt(repairFromIndex);
                           segments.addElement(segment);
                           // totalLength is followed as the index of the next segment in subParts,
                           // and -1 ends the chain; any other out-of-range index discards the
                           // whole chain by setting it to null.
                           int nextSegment = segment.totalLength;

                           // follow the chain of segment indices, skipping zero-length segments
                           while(nextSegment != -1) {
                              if (nextSegment < 0 || nextSegment >= routeInfo.subParts.size()) {
                                 segments = null;
                                 break;
                              }

                              segment = (RouteInfo)routeInfo.subParts.elementAt(nextSegment);
                              nextSegment = segment.totalLength;
                              boolean add = true;
                              // A segment of exactly two identical points is left out of the
                              // chain, but its link to the next segment is still followed.
                              if (segment.getCoords() != null && segment.getCoords().length == 4) {
                                 int[] segCoord = segment.getCoords();
                                 if (segCoord[0] == segCoord[2] && segCoord[1] == segCoord[3]) {
                                    add = false;
                                 }
                              }

                              if (add) {
                                 segments.addElement(segment);
                              }
                           }
                        }

                        // A null chain also reaches buildRoute, which returns null for it.
                        rebuilt = this.buildRoute(segments, pathTree, bitOps, tuner);
                        if (rebuilt != null) {
                           break;
                        }
                     }
                  }
               }
            }
         }
      }

      return rebuilt == null ? null : new RouteResult[]{rebuilt};
   }

   /**
    * Wraps a segment's coordinates in a new edge marked dirty, with a fresh negative order; the
    * segment's priority becomes the edge count and its flags the edge type. Bounds are not set
    * here.
    */
   private RouteEdge createFeature(RouteInfo segment) {
      RouteEdge feature = new RouteEdge();
      feature.markDirty(true);
      feature.setOrder(this.tempIdCounter--);
      feature.setLength(segment.getCoordCount());
      feature.setCoords(segment.getCoords());
      feature.setCount(segment.getPriority());
      feature.setType(segment.getFlags());
      return feature;
   }

   /**
    * Returns null when match is null, when rebuilding finds nothing, or when any exception is
    * thrown. The continuation search below runs only with a non-empty history; otherwise the route
    * is rebuilt straight from match.
    */
   public final RouteResult[] buildRouteForTrack(GpsData[] history, RouteInfo match, PathTreeManager pathTree, BitOps bitOps, NavigationTuner tuner) {
      RouteResult[] result;
      if (match == null) {
         result = null;
      } else {
         try {
            if (history != null && history.length > 0) {
               // Latitude is paired with coordinate entry 0 and longitude with entry 1 in the
               // distance test below.
               int gpsX = history[history.length - 1].getLatitude();
               int gpsY = history[history.length - 1].getLongitude();
               int[] matchCoords = match.getCoords();
               // The search runs only when scaledLength of the offsets between the match's end and the
               // last fix is below maxDistance (100).
               if (matchCoords != null
                  && matchCoords.length >= 4
                  && bitOps.scaledLength(
                        matchCoords[matchCoords.length - 2] - gpsX,
                        matchCoords[matchCoords.length - 2 + 1] - gpsY,
                        bitOps.cosScale(gpsX)
                     )
                     < maxDistance) {
                  int[] coords = match.getCoords();
                  int endX = coords[coords.length - 2];
                  int endY = coords[coords.length - 2 + 1];
                  int startX = coords[0];
                  int startY = coords[1];
                  // currentLen holds the angleBetween value from the matched segment's start to
                  // its end, which candidates are compared with below.
                  int currentLen = bitOps.angleBetween(startX, startY, endX, endY);
                  Vector downtown = pathTree.getRoutes();
                  RouteInfo longest = null;

                  // look for a segment continuing the matched one with the same name and a similar value
                  for(int i = 0; i < downtown.size(); ++i) {
                     RouteData data = (RouteData)downtown.elementAt(i);
                     int[] pts = data.getPoints();
                     // pts is read as {minX, minY, maxX, maxY}; routes whose box does not come
                     // strictly within matchRadius of the matched end are skipped.
                     if (pts != null
                        && pts[0] < matchRadius + endX
                        && pts[2] > endX - matchRadius
                        && pts[1] < matchRadius + endY
                        && pts[3] > endY - matchRadius) {
                        Vector segments = data.getSegments(true);
                        if (segments != null) {
                           for(int j = 0; j < segments.size(); ++j) {
                              RouteInfo segment = (RouteInfo)segments.elementAt(j);
                              int[] crds = segment.getCoords();
                              if (crds != null && crds.length >= 4) {
                                 int tx = crds[0];
                                 int ty = crds[1];
                                 // A candidate must start near the matched end, must not end back
                                 // near the matched start, must carry the same non-null name, and
                                 // must have an angleBetween value within 45 of currentLen either
                                 // way; the last candidate found in scan order is kept.
                                 if (isNear(tx, ty, endX, endY)) {
                                    int ux = crds[crds.length - 2];
                                    int uy = crds[crds.length - 2 + 1];
                                    int testLen = bitOps.angleBetween(tx, ty, ux, uy);
                                    if (!isNear(ux, uy, startX, startY)
                                       && segment.getName() != null
                                       && match.getName() != null
                                       && segment.getName().equals(match.getName())
                                       && testLen - currentLen < 45
                                       && currentLen - testLen < 45) {
                                       longest = segment;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }

                  // The candidate must also share match's category. Its index is then looked up in
                  // the unfiltered segment lists of the tree's routes, and the first route listing
                  // it wins.
                  if (longest != null && longest.getCategory() == match.getCategory()) {
                     byte origCat = match.getCategory();
                     int origLen = ((RouteInfo)match).getTotalLength();
                     Vector preLinearDowntown = pathTree.getRoutes();
                     int index = -1;

                     for(int num = 0; num < preLinearDowntown.size(); ++num) {
                        RouteData data = (RouteData)preLinearDowntown.elementAt(num);
                        if (data != null && data.getSegments(false) != null) {
                           index = data.getSegments(false).indexOf(longest);
                           if (index != -1) {
                              break;
                           }
                        }
                     }

                     // For the rebuild, match temporarily carries the candidate's index as its
                     // total length and category 0; the finally block restores both even if
                     // rebuilding throws, so the caller sees match unchanged.
                     if (index != -1) {
                        try {
                           match.setTotalLength(index);
                           match.setCategory((byte)0);
                           result = this.rebuildRoute(match, pathTree, bitOps, tuner);
                        } finally {
                           match.setCategory(origCat);
                           match.setTotalLength(origLen);
                        }
                        if (result != null) {
                           return result;
                        }
                     }
                  }
               }
            }

            // Fallback when the search is skipped, finds no candidate, or its rebuild returns
            // null.
            result = this.rebuildRoute(match, pathTree, bitOps, tuner);
         } catch (Exception e) {
            result = null;
         }
      }

      return result;
   }
}
