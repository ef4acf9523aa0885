/*
 * A single shared instance that turns route segments from a PathTreeManager into a TileData for
 * one tile at zooms 0 to 4. updateMotion records whether the AdjustableLevel is 1. When the level
 * stops being 1 after a match was built, updateMotion clears the given store. match returns null
 * unless that level was recorded. It then filters routes and segments by bounding box and by
 * vertices or edges inside the tile area widened by a margin, removes duplicates, and builds the
 * tile with buildMatch.
 */
package com.fenvovel.map60;

import java.util.Vector;

import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.route.PathTreeManager;
import com.fenvovel.framework.route.RouteData;
import com.fenvovel.framework.route.RouteInfo;

final class RouteMatcher {
	private static int MAX_DEPTH = 4;  // max allowed route match depth
	/**
	 * updateMotion ignores calls that come no more than this many milliseconds after the last
	 * accepted one.
	 */
	private static int MIN_INTERVAL_MS = 3000;
	private static RouteMatcher instance;
	
	private long lastUpdateTime;
	private boolean wasMoving;
	/**
	 * Set by buildMatch, and cleared by updateMotion when it clears the store.
	 */
	private boolean hasMatch;
	
	static  {
		RouteMatcher.instance = new RouteMatcher();
	}
	
	private RouteMatcher() {
		super();
		this.wasMoving = false;
		this.hasMatch = false;
	}
	
	/**
	 * Returns null for null or empty input. Otherwise it builds one TileFeatureData per segment: x
	 * values pass through toMapUnits and y values through levelIndexOf, and colors is a
	 * zero-filled array as long as the coordinates. Each step reads index i + 1, so the coordinate
	 * count must be even.
	 */
	private TileData buildMatch(Vector segments, long tileId, int zoom) {
		MapTile tile = null;
        int index = 0;
        if(segments != null) {
            if(segments.size() == 0) {
                return tile;
            }

            tile = new MapTile(tileId, zoom, null);
            TileFeatureData[] features = new TileFeatureData[segments.size()];
            tile.items = features;
            while(index < features.length) {
                RouteInfo segment = (RouteInfo) segments.elementAt(index);
                TileFeatureData feature = features[index] 
                        = new TileFeatureData(
                        		0, 
                        		((short)segment.getPriority()), 
                        		segment.getFlags(), 
                        		((byte)0), 
                        		segment.getName());
                feature.loaded = true;             
                int[] coords = segment.getCoords();
                int[] points = new int[coords.length];
                
                int i;
                for(i = 0; i < points.length; i += 2) {
                    points[i] = MapScaleUtil.toMapUnits(coords[i]);
                    points[i + 1] = MapScaleUtil.levelIndexOf(coords[i + 1]);
                }
                
                feature.rawPoints = points;
                feature.coordCount = segment.getCoordCount();
                feature.colors = new int[coords.length];
                ++index;
            }
            this.hasMatch = true;
        }
        return tile;
    }
	
	public static RouteMatcher getInstance() {
		return RouteMatcher.instance;
	}
	
	/**
	 * Removes later segments that share flags and coordinate count with an earlier one and have
	 * the same two end points, in the same or reversed direction. Interior points are not
	 * compared. The first occurrence is kept, and --j re-checks the element that moved into slot
	 * j.
	 */
	private static void removeDuplicates(Vector segments) {
        int endY;
        int endX;
        int startY;
        int startX;
        int i;
        for(i = 0; i < segments.size(); ++i) {
            RouteInfo first = (RouteInfo) segments.elementAt(i);
            int[] coords = first.getCoords();
            startX = coords[0];
            startY = coords[1];
            endX = coords[coords.length + 0 - 2];
            endY = coords[coords.length + 1 - 2];
            int j;
            for(j = i + 1; j < segments.size(); ++j) {
                RouteInfo second = (RouteInfo) segments.elementAt(j);
                if(first.getFlags() == second.getFlags() && first.getCoordCount() == second.getCoordCount()) {
                    int[] otherCoords = second.getCoords();
                    int otherStartX = otherCoords[0];
                    int otherStartY = otherCoords[1];
                    int otherEndX = otherCoords[otherCoords.length + 0 - 2];
                    int otherEndY = otherCoords[otherCoords.length + 1 - 2];
                    if(startX == otherStartX && startY == otherStartY && endX == otherEndX && endY == otherEndY
                            || startX == otherEndX && startY == otherEndY && endX == otherStartX 
                            && endY == otherStartY) {
                        segments.removeElementAt(j);
                        --j;
                    }
                }
            }
        }

        return;
    }
	
	/**
	 * Returns null when zoom is outside 0..MAX_DEPTH, tree is null, level 1 was not recorded,
	 * there are no routes, or no segment touches the area.
	 */
	final TileData match(PathTreeManager tree, long tileId, int zoom) {
		TileData result = null;
        if(zoom < 0 || zoom > RouteMatcher.MAX_DEPTH) {
            return result;
        }

        if(tree == null) {
            return result;
        }

        if(!this.wasMoving) {
            return result;
        }

        Vector routes = tree.getRoutes();
        if(routes == null || routes.size() == 0) {
            return result;
        }

        int screenCoord = MapScaleUtil.toScreenCoord(tileId, zoom);
        int screenSize = MapScaleUtil.toScreenSize(tileId, zoom);
        // The margin doubles per zoom step: 34 at zoom 0 and 544 at zoom 4.
        int MarginPixels = 34 << zoom;
        int y1 = MapScaleUtil.fromMapUnits(screenCoord - MarginPixels);
        int y2 = MapScaleUtil.fromMapUnits(screenCoord + MarginPixels);
        int x1 = MapScaleUtil.levelOf(screenSize - MarginPixels);
        int x2 = MapScaleUtil.levelOf(screenSize + MarginPixels);
        // Taking the min and max gives a valid box whatever order the conversions produce.
        int minX = Math.min(x1, x2);
        int minY = Math.min(y1, y2);
        int maxX = Math.max(x1, x2);
        int maxY = Math.max(y1, y2);
        Vector matches = new Vector(20);
        int i;
        for(i = 0; i < routes.size(); ++i) {
            RouteData route = (RouteData) routes.elementAt(i);
            if(route != null) {
                int[] bounds = route.getPoints();
                if(bounds == null) {
                    continue;
                }

                // bounds is read as {minX, minY, maxX, maxY}. A route whose box lies fully outside
                // the area is skipped before its segments are fetched.
                if(bounds[0] > maxX || bounds[1] > maxY || bounds[2] < minX || bounds[3] < minY) {
                    continue;
                }

                Vector segments = route.getSegments(true);
                if(segments == null) {
                    continue;
                }

                int j;
                for(j = 0; j < segments.size(); ++j) {
                    RouteInfo segment = (RouteInfo) segments.elementAt(j);
                    if(segment != null && segment.getNodeIds() != null && segment.getCoords() != null 
                            && segment.getCoordCount() >= 2) {
                        // getNodeIds is used here as the segment's bounding box, in the same
                        // layout.
                        int[] segmentBounds = segment.getNodeIds();
                        if(segmentBounds[0] > maxX || segmentBounds[1] > maxY || segmentBounds[2] < minX 
                                || segmentBounds[3] < minY) {
                            continue;
                        }

                        boolean hit = false;
                        int[] coords = segment.getCoords();
                        int k;
                        for(k = 0; k < coords.length; k += 2) {
                            int x = coords[k];
                            int y = coords[k + 1];
                            // A vertex counts only when strictly inside; points on the border fall
                            // through to the edge test.
                            if(x >= maxX || x <= minX || y >= maxY || y <= minY) {
                                continue;
                            }

                            hit = true;
                            break;
                        }

                        if(!hit) {
                            // no vertex inside, check whether an edge crosses the area
                            for(k = 0; k < coords.length - 2; k += 2) {
                                int fromX = coords[k];
                                int fromY = coords[k + 1];
                                int toX = coords[k + 2];
                                int toY = coords[k + 2 + 1];
                                // Tests the edge's own bounding box against the area, not the line
                                // itself. So an edge from (8, 20) to (20, 8) counts against an
                                // area of 0..10 even though the line passes outside it.
                                if(Math.min(fromX, toX) >= maxX || Math.max(fromX, toX) <= minX || Math
                                        .min(fromY, toY) >= maxY || Math.max(fromY, toY) <= minY) {
                                    continue;
                                }

                                hit = true;
                                break;
                            }
                        }

                        if(!hit) {
                            continue;
                        }

                        matches.addElement(segment);
                    }
                }
            }
        }

        if(matches.size() == 0) {
            return result;
        }

        RouteMatcher.removeDuplicates(matches);
        result = this.buildMatch(matches, tileId, zoom);
        return result;
    }
    
    /**
     * Accepts a reading at most once per MIN_INTERVAL_MS, and lastUpdateTime starts at 0 so the
     * first call passes. A null level is ignored without updating the time. When the level changes
     * from 1 to anything else, a built match is dropped and store is cleared if given.
     */
    final void updateMotion(AdjustableLevel level, ObjectStore store) {
        long now = System.currentTimeMillis();
        if(level == null) {
            return;
        }

        if(now - this.lastUpdateTime <= RouteMatcher.MIN_INTERVAL_MS) {
            return;
        }

        boolean moving = level.getLevel() == 1 ? true : false;
        if(moving != this.wasMoving && !moving) {
            if(this.hasMatch) {
                this.hasMatch = false;
                if(store != null) {
                	store.clear();
                }
            }
        }

        this.wasMoving = moving;
        this.lastUpdateTime = now;
        return;
    }
}
