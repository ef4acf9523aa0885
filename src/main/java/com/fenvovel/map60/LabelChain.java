/*
 * Lays out map labels for the visible tiles. layoutLabels gathers label items from cached tiles
 * and projects them. It sorts those with iconType 0 to 23 into per-type buckets when the level is
 * not 0; the others go straight into the output list if in view. layoutBuckets turns each bucket's
 * single-character labels into LabelChain objects through buildChains, which links neighbours via
 * previousItem and nextItem, and joins chains of types 11 to 14 into groups via groupChains.
 * Depending on type, a chain is shifted to a projected midpoint, placed around a nearby "*" label,
 * or respaced along its path, then added only when none of its visible labels reports an occupied
 * area. Projections into level-0 coordinates switch the map view's level to 0 and restore it right
 * after.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.LongIndex;
import com.fenvovel.framework.map.ObjectList;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.Feature;

import java.util.Vector;

/**
 * An ordered run of labels linked through nextItem, with optional links to neighbouring chains and
 * an optional "*" anchor label.
 */
final class LabelChain {
    /**
     * Nearest "*" label within squared distance 400 of any label in the chain; set in buildChains
     * only for types 2 to 6 and used by collectChain and placeLabels.
     */
    private MapLabelItem anchor;
    /**
     * Neighbouring chains, linked by groupChains; a chain with prev null is the head from which
     * groupChains walks next.
     */
    private LabelChain next;
    private LabelChain prev;
    private String name;
    /**
     * MapLabelItem entries in nextItem order from the chain head; placement removes entries that
     * fall outside the view.
     */
    private Vector labels;

    /**
     * Returns null for an index at or past the end instead of throwing.
     */
    private MapLabelItem labelAt(int index) {
        return index < this.labels.size() ? (MapLabelItem) this.labels.elementAt(index) : null;
    }


    /**
     * Links the single-character labels of one bucket into chains and returns them as a Vector of
     * LabelChain. Labels taken into a chain are removed from v, so v keeps what was not consumed,
     * such as longer text and "*" markers. The layer is the bucket index and sets the angle
     * tolerance A in degrees and the squared neighbour radius.
     */
    private static Vector buildChains(Vector v, int layer, MapViewWrapper mapwrapper, MapViewBase mapView) {
        Vector line;
        ZoomLevels zinfo = mapView.getZoomLevels();
        int A = 0;
        int neighborhoodSize = 0; // distance * distance

        // Types 0 and 1 use radius 12 (144 squared) and the others 20 (400); only types outside 0
        // to 6 and 11 to 14 allow 45 degrees instead of 5.
        switch (layer) {
            case 0:
            case 1:
                A = 5;
                neighborhoodSize = 144; // distance * distance
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                A = 5;
                neighborhoodSize = 400; // distance * distance
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            	  A = 5;
                neighborhoodSize = 400; // distance * distance
                break;
            default:
                A = 45;
                neighborhoodSize = 400; // distance * distance
        }
        for (int i = 0; i < v.size(); i++) {
            MapLabelItem li = (MapLabelItem) v.elementAt(i);
            String vi = li.label;
            
            String ri = vi;
            // Only one-character labels other than "*" take part in chaining; "*" labels stay in v
            // as anchor candidates.
            if (ri == null || ri.length() != 1 || ri.equals("*"))
                continue;
            int ri_x = li.anchorX,
                ri_y = li.anchorY;
            int angle = li.angle;
            // gri is the anchor offset by scaledCos and scaledSin of 64 at angle minus 90, giving
            // a direction vector for this label; vri is its squared length, used below to scale
            // the cross product test.
            int gri_x = ri_x +
                      (int) mapView.dataSet.scaledCos(64L, angle - 90);
            int gri_y = ri_y + (int) mapView.dataSet.scaledSin(64L, angle - 90);
            int vri
                      = (gri_x - ri_x) * (gri_x - ri_x) +
                      (gri_y - ri_y) * (gri_y - ri_y);

            int a = li.angle;

            int mina = Integer.MAX_VALUE;
            MapLabelItem bestf = null;
            int minb = Integer.MAX_VALUE;
            MapLabelItem bestb = null;
            // A side that is already linked gets a minimum of -1, and a squared distance is never
            // negative, so that side cannot pick a new candidate.
            if (li.previousItem != null)
                mina = -1;
            if (li.nextItem != null)
                minb = -1;
            // Only later entries are scanned, so each pair is examined once, from the earlier
            // label's side.
            for (int j = i + 1; j < v.size(); j++) {
                MapLabelItem lj = (MapLabelItem) v.elementAt(j);
                String vj = lj.label;
                String rj = vj;
                if (rj == null || rj.length() != 1 ||
                    rj.equals("*"))
                    continue;
                // The same object appearing twice in v is removed so it cannot link to itself.
                if (li == lj) {
                    v.removeElementAt(j);
                    j--;
                } else {
                    // The angle difference is folded into 0..180; for example, angles 350 and 10
                    // give 340, folded to 20.
                    int angela = Math.abs(lj.angle - a) % 360;
                    if (angela > 180)
                        angela = 360 - angela;
                    int wij_x = lj.anchorX - li.anchorX,
                            wij_y = lj.anchorY - li.anchorY;
                    int wij = wij_x * wij_x +
                              wij_y * wij_y;
                    if (angela < A &&
                        wij < neighborhoodSize) {
                        // Same text, equal angle and squared distance below 3 (at most one unit on
                        // each axis) count as a duplicate.
                        if (angela == 0 && wij < 3 && lj.label.equals(li.label)) // drop the duplicate label
                        {
                            v.removeElementAt(j);
                            j--;
                        } else if (layer <= 14) {
                            // r holds when the horizontal part dominates: dx² * 100 > d² * 81.
                            // Offset (9,4) gives 8100 > 97*81 = 7857, true; offset (8,4) gives
                            // 6400 > 80*81 = 6480, false.
                            boolean r =
                                      wij_x * 100 * wij_x >
                                      wij * 81;
                            // A neighbour to the left is a predecessor candidate if its nextItem
                            // is free; otherwise it is a successor candidate if its previousItem
                            // is free; the nearest wins on each side.
                            boolean b =
                                      lj.anchorX < li.anchorX;
                            if (r) {
                                if (b) {
                                    if (lj.nextItem == null &&
                                        wij < mina) {
                                        mina = wij;
                                        bestf = lj;
                                    }
                                } else {
                                    if (lj.previousItem == null &&
                                        wij < minb) {
                                        minb = wij;
                                        bestb = lj;
                                    }
                                }
                            }
                        } else {
                            // Above type 14, neighbours within squared distance 100 always pass,
                            // while farther ones must lie near the label's direction line.
                            boolean r = true;
                            if (wij > 100) {

                                int cross = zinfo.crossProduct(gri_x - ri_x, gri_y - ri_y,
                                        wij_x, wij_y);

                                // The squared crossProduct, scaled by 1024 and divided by both
                                // squared lengths, must stay under 256, a quarter of that scale.
                                boolean bs = (((cross * cross) << 10) /
                                (vri * wij) < 256);

                                if (!bs)
                                    r = false;
                            }

                            // The sign of packTileKey over the anchor, the direction point and the
                            // neighbour decides whether the neighbour is a predecessor or a
                            // successor candidate.
                            boolean b =
                                    zinfo.packTileKey(li.anchorX, li.anchorY,
                                    gri_x, gri_y,
                                    lj.anchorX, lj.anchorY) >
                                      0;
                            if (r) {
                                if (b) {
                                    if (lj.nextItem == null &&
                                        wij < mina) {
                                        mina = wij;
                                        bestf = lj;
                                    }
                                } else {
                                    if (lj.previousItem == null &&
                                        wij < minb) {
                                        minb = wij;
                                        bestb = lj;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Links are written in both directions, so later iterations see the neighbour's slot
            // as taken.
            if (li.previousItem == null && bestf != null) {
                li.previousItem = bestf;
                bestf.nextItem = li;
            }
            if (li.nextItem == null && bestb != null) {
                li.nextItem = bestb;
                bestb.previousItem = li;
            }
        }
        // Each chain starts at a label with no predecessor and follows nextItem; the contains
        // check stops on a cycle. Members are removed from v as they are taken, so i is reset to
        // rescan the shrunken vector from the start.
        line = new Vector();
        for (int i = 0; i < v.size(); i++) {
            MapLabelItem li = (MapLabelItem) v.elementAt(i);
            String vi = li.label;
            String ri = vi;
            if (ri == null || ri.length() != 1  ||
               ri.equals("*"))
                continue;
            if (li.previousItem != null)
                continue;
            LabelChain c = new LabelChain();
            c.next = null;
            c.prev = null;
            c.labels = new Vector();
            line.addElement(c);
            while (li != null) {
                if (c.labels.contains(li))
                    break;
                v.removeElement(li);
                c.labels.addElement(li);
                li = li.nextItem;
            }
            i = -1;
        }

        // For types 2 to 6, each chain takes as anchor the "*" label still in v that lies nearest,
        // within squared distance 400, to any of its labels, or null if none is in range. An
        // exception ends the search early, but the level is still restored.
        if (layer >= 2 && layer <= 6) {
            int ll = mapwrapper.getLevel();
            mapwrapper.mapView.setLevel(0);
            try {
                for (int i = 0; i < line.size(); i++) {
                    LabelChain c = (LabelChain) line.
                                   elementAt(i);
                    int min = Integer.MAX_VALUE;
                    MapLabelItem mli = null;
                    for (int k = 0; k < c.labels.size();
                                    k++) {
                        MapLabelItem lli = c.labelAt(k);
                        for (int j = 0; j < v.size(); j++) {
                            MapLabelItem mlj = (MapLabelItem)
                                            v.
                                            elementAt(j);
                            String vj = mlj.label;
                            String rj = vj;
                            if (rj != null &&
                               rj.length() == 1 && rj.equals("*")) {
                                int R =
                                          (lli.anchorX - mlj.anchorX) *
                                          (lli.anchorX - mlj.anchorX) +
                                          (lli.anchorY - mlj.anchorY) *
                                          (lli.anchorY - mlj.anchorY);
                                if (R <= 400 &&
                                    R <
                                    min) {
                                    min = R;
                                    mli = mlj;
                                }
                            }
                        }
                    }
                    if (mli != null) {
                        c.anchor = mli;
                    } else {
                        c.anchor = null;
                    }
                }
            } catch (Throwable ex){
            };
            mapwrapper.mapView.setLevel(ll);
        } else if (layer >= 21 && layer <= 23) {
            for (int i = 0; i < line.size(); i++) {
                LabelChain c = (LabelChain) line.
                               elementAt(i);
                if (c.name != null) {
                    c.name = c.name.toLowerCase();
                }
            }
        }
        return line;
    }

    /**
     * Links chains with more than two labels through prev and next, then collects each run from a
     * head into a Vector and returns a Vector of these groups. Chains of two or fewer labels
     * become one-element groups, and grouped chains are removed from lines.
     */
    private static Vector groupChains(Vector lines, MapViewBase mapView) {
        ZoomLevels zinfo = mapView.getZoomLevels();
        for (int i = 0; i < lines.size(); i++) {
            LabelChain ci = (LabelChain) lines.elementAt(i);
            if (ci.labels.size() > 2) {
                MapLabelItem oi = ci.labelAt(0);
                int mina = Integer.MAX_VALUE;
                LabelChain bestf = null;
                int minb = Integer.MAX_VALUE;
                LabelChain bestb = null;
                // An existing prev sets minb to -1, and no absolute value is smaller, so bestb
                // stays null; bestb becomes prev and bestf becomes next.
                if (ci.prev != null) {
                    minb = -1;
                }
                if (ci.next != null) {
                    mina = -1;
                }
                for (int j = i + 1; j < lines.size(); j++) {
                    LabelChain cj = (LabelChain) lines.
                                   elementAt(j);
                    if (cj.labels.size() > 2) {
                        MapLabelItem li = ci.labelAt(0);
                        MapLabelItem lastLabel = ci.lastLabel();
                        MapLabelItem oj = cj.labelAt(0);
                        MapLabelItem lj = cj.lastLabel();

                        int ojx = (oj.anchorX + lj.anchorX) / 2;
                        int ojy = (oj.anchorY + lj.anchorY) / 2;
                        // vij is tileKey over ci's first and last anchors and the midpoint of cj;
                        // pairs above 225 are skipped.
                        int vij = zinfo.tileKey(
                                  li.anchorX, li.anchorY, lastLabel.anchorX,
                                  lastLabel.anchorY, ojx, ojy);
                        if (vij > 225)
                            continue;
                        oj = cj.labelAt(0);
                        lj = cj.lastLabel();
                        int wij = (lj.anchorY + oj.anchorY) / 2;
                        // cj is a next candidate when its midpoint Y exceeds ci's first anchor Y
                        // and it has no prev; otherwise it may become a prev candidate if it has
                        // no next, with the smallest value winning.
                        boolean ib = wij > oi.anchorY;
                        if (ib && vij < mina &&
                            cj.prev == null) {
                            mina = vij;
                            bestf = cj;
                        } else if (Math.abs(vij) < minb &&
                                   cj.next == null) {
                            minb = vij;
                            bestb = cj;
                        }
                    }
                }
                if (ci.prev == null && bestb != null) {
                    ci.prev = bestb;
                    bestb.next = ci;
                }
                if (ci.next == null && bestf != null) {
                    ci.next = bestf;
                    bestf.prev = ci;
                }
            }
        }
        Vector groups = new Vector();
        // Same head-walk as in buildChains: cycles stop on contains, and i is reset because lines
        // shrinks.
        for (int i = 0; i < lines.size(); i++) {
            LabelChain c = (LabelChain) lines.elementAt(i);
            if (c.prev != null) {
                continue;
            }
            Vector group = new Vector();
            groups.addElement(group);
            while (c != null) {
                if (group.contains(c))
                    break;
                lines.removeElement(c);
                group.addElement(c);
                c = c.next;
            }
            i = -1;
        }
        return groups;
    }

    private void addLabels(ObjectList objects) {
        for (int i = 0; i < this.labels.size(); i++)
            objects.add(labelAt(i));
    }


    /**
     * Entry point: v supplies tile keys through getLongAt and a length for the tile cache. Labels
     * from each found tile are reset, projected, and either bucketed or added to objects, and
     * buckets are laid out by layoutBuckets when the level is not 0.
     */
    protected  static void layoutLabels(ObjectList objects, MapViewBase mapview,
    		ServiceLocator locator, MapViewWrapper mapwrapper, LongIndex v) {

	        int[] w = new int[2];
	        int R = v.getLength();
	        Vector tileLabels = new Vector();
	        MapTileCache mapcache = mapview.getTileCache();
	
	        // get label items from tile
	        for (int i = 0; i < v.getCount(); i++) {
	            TileData tile = mapcache.getTileWithoutNeighbors(
	            		v.getLongAt(i), R, false, false);
	            if (tile != null && tile.getStyles() != null) {
			        Feature[] labels = tile.getStyles();
			        for (int j = 0; j < labels.length; j++) {
			            ((MapLabelItem) labels[j]).previousItem = null;
			            ((MapLabelItem) labels[j]).nextItem = null;
			            tileLabels.addElement(labels[j]);
			        }
	            }
	        }
	
	        // Indexed by iconType; only types 0 to 23 are bucketed.
	        Vector[] buckets = new Vector[24];
	
	        // The view rectangle is widened by 12 units on each side, so labels just off the edge
	        // are still kept.
	        int left = -12;
	        int top = -12;
	        int x_view = mapwrapper.getViewWidth();
	        int y_view = mapwrapper.getViewHeight();

	        int right = x_view + 12;
	        int bottom = y_view + 12;
	
	        int layer = mapwrapper.getLevel();
	        for (int i = 0; i < tileLabels.size(); i++) {
	            MapLabelItem c = (MapLabelItem) tileLabels.elementAt(i);
	            
	            
	            int conn_x = c.getScreenX(),
	                conn_y = c.getScreenY();
	            w[0] = conn_x;
	            w[1] = conn_y;
	            mapwrapper.projectPoints(w);
	            c.setPosition(w[0], w[1]);
	            // category is the angle minus the level, kept in 0..359 for inputs above -360; for
	            // example, angle 10 at level 20 gives 350.
	            c.category = (c.angle - layer +360) % 360;
	            int t = c.iconType;
	            
	            
	            // At level 0 nothing is bucketed, and an iconType outside 0..23 goes straight to
	            // objects when in view.
	            if (t >= 0 && t < buckets.length && layer != 0) {
	                if (buckets[t] == null)
	                    buckets[t] = new Vector();
	                buckets[t].addElement(c);
	                w[0] = conn_x;
	                w[1] = conn_y;
	                // The same source point is projected at level 0, so anchorX and anchorY hold
	                // level-0 positions, which chaining compares and later layout shifts; the
	                // level is restored right after.
	                mapwrapper.mapView.setLevel(0);
	                mapwrapper.projectPoints(w);
	                mapwrapper.mapView.setLevel(layer);
	                c.anchorX = w[0];
	                c.anchorY = w[1];
	            } else {
	                if (c.isInViewport(left, top, right, bottom)) {
	                	objects.add(c);
	                }
	            }
	            // For example, label "a,b,30,-40" gives secondPos 4 and thirdPos 6, so offsetX =
	            // -30/10 = -3 and offsetY = -40/10 = -4, and point (conn_x-3, conn_y-4) is
	            // projected and stored. A missing third comma or a positive Y offset stores
	            // Integer.MAX_VALUE for both; a parse error leaves the offset unset.
	            if (c.iconType == 34) {
	            	// the text carries the x and y offsets after its second comma
	            	try{
	            		int firstPos = c.label.indexOf(',', 0);
	            		int secondPos = c.label.indexOf(',', firstPos + 1) +1;
	            		int thirdPos = c.label.indexOf(',', secondPos);
	            		if (thirdPos == -1) {
	            			c.setOffset(Integer.MAX_VALUE, Integer.MAX_VALUE);
	            			continue;
	            		}
	            		
		            	int offsetX = - Integer.parseInt(c.label.substring(secondPos, thirdPos)) /
		            		10;
		            	int offsetY = Integer.parseInt(c.label.substring(thirdPos + 1)) /
		            		10;
		            	if (offsetY > 0) {
		            		c.setOffset(Integer.MAX_VALUE, Integer.MAX_VALUE);
		            		continue;
		            	}
		            	offsetX = conn_x + offsetX;
		            	offsetY = conn_y + offsetY;
		            	w[0] = offsetX;
		            	w[1] = offsetY;
		            	mapwrapper.projectPoints(w);
		            	c.setOffset(w[0], w[1]);
	            	}
	            	catch (Throwable ex){
		            }
	            }
	        }
	        //now check to draw
	        if (mapwrapper.getLevel() != 0)
	            LabelChain.layoutBuckets(buckets, objects,
	                                     mapview, mapwrapper, locator);
	}

    /**
     * All-or-nothing placement of one chain: labels outside the view are dropped from the chain,
     * and the scan stops at the first label whose area is occupied. Only if none is occupied are
     * the labels and the anchor added to lm, each with invalidateArea called.
     */
    private void placeLabels(ObjectList lm, MapViewWrapper mapwrapper) {
        boolean aa = false;
        int left = -12;
        int top = -12;
        int x_view = mapwrapper.getViewWidth();
        int y_view = mapwrapper.getViewHeight();
        int right = x_view + 12;
        int bottom = y_view + 12;
        
        for (int i = 0; i < labels.size() && !aa; i++) {
            MapLabelItem c = labelAt(i);
            if (!c.isInViewport(left, top, right, bottom)) {
                labels.removeElementAt(i);
                i--;
                continue;
            }
            aa = c.isAreaOccupied();
        }
        if (!aa) {
            releaseLabels();
            addLabels(lm);
            if (anchor != null) {
            	lm.add(anchor);
                anchor.invalidateArea();
            }
        }
    }

    /**
     * Same rule as placeLabels but across a whole group: one occupied label in any chain keeps
     * every chain of the group out of lm. Anchors are not added here, and out-of-view labels are
     * removed while scanning.
     */
    private static void placeChains(ObjectList lm, Vector chains,
                            MapViewWrapper mapwrapper) {
        boolean aa = false;
        int left = -12;
        int top = -12;
        int x_view = mapwrapper.getViewWidth();
        int y_view = mapwrapper.getViewHeight();
        int right = x_view + 12;
        int bottom = y_view + 12;
        
        for (int i = 0; i < chains.size() && !aa; i++) {
            LabelChain c = (LabelChain) chains.
                           elementAt(i);
            Vector aj = c.labels;
            for (int j = 0; j < aj.size() && !aa; j++) {
                MapLabelItem l = (MapLabelItem) aj.
                                  elementAt(j);
                if (!l.isInViewport(left, top, right, bottom)) {
                    aj.removeElementAt(j);
                    j--;
                    continue;
                }
                aa = l.isAreaOccupied();
            }
        }
        if (aa == false) {
            for (int i = 0; i < chains.size(); i++) {
                LabelChain c = (LabelChain) chains.
                               elementAt(i);
                c.releaseLabels();
                c.addLabels(lm);
            }
        }
    }

    /**
     * Adds every in-view label of one bucket without an occupancy check, calling invalidateArea on
     * each; a null bucket is skipped.
     */
    private static void drawBucket(ObjectList lm, Vector[] buckets, int layer,
                            MapViewWrapper mapwrapper) {
        if (buckets[layer] == null)
            return;
        int left = -12;
        int top = -12;
        int x_view = mapwrapper.getViewWidth();
        int y_view = mapwrapper.getViewHeight();
        int right = x_view + 12;
        int bottom = y_view + 12;
        
        for (int i = 0; i < buckets[layer].size();
                        i++) {
            MapLabelItem l = (MapLabelItem) buckets[layer].
                              elementAt(i);
            if (l.isInViewport(left, top, right, bottom)) {			
                lm.add(l);
				l.invalidateArea();
            }
        }
    }

    /**
     * Only chains with an anchor are kept. Each label is placed at its level-0 offset from the
     * anchor added to the anchor's screen position; for example, anchors (110,50) and (100,40)
     * with anchor screen (300,200) give (310,210).
     */
    private void collectChain(Vector chains) {
        if (anchor == null)
            return;
        for (int i = 0; i < labels.size(); i++) {
            MapLabelItem c = labelAt(i);
            int x = c.anchorX - anchor.anchorX;
            int y = c.anchorY - anchor.anchorY;
            x += anchor.screenX;
            y += anchor.screenY;
            c.category = 0;
            c.setPosition(x, y);
        }
        chains.addElement(this);
    }

    /**
     * Builds chains per bucket, lays them out by type range, then places the results in a fixed
     * order against the occupancy state.
     */
    private static void layoutBuckets(Vector[] buckets, ObjectList lm,
                               MapViewBase mapview,
                               MapViewWrapper mapwrapper, ServiceLocator sl) {
        Vector[] layerbuckets = new Vector[24];
        sl.getDataStore(); 
        int[] w = new int[2];
        StringBuffer sb = new StringBuffer();

        Vector chains = null;

        Vector chainGroups = null;
        Vector collectedChains = null;
        Vector movedChains = null;
        for (int j = 0; j < buckets.length; j++) {
            if (buckets[j] == null)
                continue;
            int layer = j;
            // buildChains removes chained labels from buckets[j], so the copy loop at the end of
            // each pass takes only what was left.
            chains = buildChains(buckets[j], layer, mapwrapper, mapview);
            if (layer >= 0 && layer <=
                      1) {
                for (int k = 0; k < chains.size();
                                k++) {
                    LabelChain g = (LabelChain) chains.
                                   elementAt(k);
                    MapLabelItem hll = g.labelAt(0);
                    MapLabelItem llw = g.lastLabel();
                    // Here y holds the mean X and x the mean Y. lue,bw is the midpoint projected
                    // at level 0 and y,x the same midpoint at the current level, so each label
                    // moves to anchor - (lue,bw) + (y,x).
                    int y = (hll.getScreenX() + llw.getScreenX()) / 2;
                    int x = (hll.getScreenY() + llw.getScreenY()) / 2;
                    w[0] = y;
                    w[1] = x;
                    int idl = mapwrapper.getLevel();
                    mapwrapper.mapView.setLevel(0);
                    mapwrapper.projectPoints(w);
                    mapwrapper.mapView.setLevel(idl);
                    int lue = w[0];
                    int bw = w[1];
                    w[0] = y;
                    w[1] = x;
                    mapwrapper.projectPoints(w);
                    y = w[0];
                    x = w[1];
                    for (int i = 0; i < g.labels.size(); i++) {
                        MapLabelItem l = g.labelAt(i);
                        int x1 = l.anchorX - lue, y1 = l.anchorY - bw;
                        l.category = 0;
                        l.setPosition(x1 + y, y1 + x);
                    }
                    if (movedChains == null)
                        movedChains = new Vector();
                    movedChains.addElement(g);
                }
            } else if (layer >= 2 && layer <=
                       6) {
                // Types 2 to 6 keep only chains that found an anchor, each positioned around it by
                // collectChain.
                if (collectedChains == null)
                    collectedChains = new Vector();
                for (int j1 = 0; j1 < chains.size();
                                j1++) {
                    LabelChain g = (LabelChain) chains.
                                   elementAt(j1);
                    g.collectChain(collectedChains);
                }
            } else if (layer >= 11 &&
                        layer <= 14) {
                // Types 11 to 14: each group is shifted as one block so that the average of its
                // first and last chains' midpoints lands on that point's current-level projection,
                // keeping level-0 spacing.
                Vector group = groupChains(chains, mapview);
                for (int j1 = 0; j1 < group.size();
                                j1++) {
                    Vector groups = (Vector) group.
                                    elementAt(j1);
                    LabelChain li = (LabelChain) groups.
                                    elementAt(0);
                    LabelChain lj = (LabelChain) groups.
                                    elementAt(groups.size() - 1);
                    MapLabelItem lli =
                              li.labelAt(0);
                    MapLabelItem liLast =
                              li.lastLabel();
                    MapLabelItem llj =
                              lj.labelAt(0);
                    MapLabelItem ljLast =
                              lj.lastLabel();
                    int x1 = (lli.getScreenX() + liLast.getScreenX()) / 2;
                    int y1 = (lli.getScreenY() + liLast.getScreenY()) / 2;
                    int x2 = (llj.getScreenX() + ljLast.getScreenX()) / 2;
                    int y2 = ( (llj.getScreenY() + ljLast.getScreenY()) / 2);
                    int x = (x1 + x2) / 2,
                            y = (y1 + y2) / 2;
                    w[0] = x;
                    w[1] = y;
                    int idl = mapwrapper.getLevel();
                    mapwrapper.mapView.setLevel(0);
                    mapwrapper.projectPoints(w);
                    mapwrapper.mapView.setLevel(idl);
                    int lue = w[0];
                    int bw = w[1];
                    w[0] = x;
                    w[1] = y;
                    mapwrapper.projectPoints(w);
                    x = w[0];
                    y = w[1];
                    for (int k = 0; k < groups.size();
                                    k++) {
                        LabelChain g = (LabelChain) groups.
                                       elementAt(k);
                        int x1d = x - lue, y1d = y - bw;
                        for (int k1 = 0;
                                        k1 < g.labels.size();
                                        k1++) {
                            MapLabelItem l = g.labelAt(k1);
                            l.category = 0;
                            l.setPosition(l.anchorX + x1d,
                                          l.anchorY + y1d);
                        }
                    }
                    if (chainGroups == null) {
                        chainGroups = new Vector();
                    }
                    chainGroups.addElement(groups);
                }
            } else {
                // Other types: a chain whose letters spell its source name and that has a label
                // with category between 100 and 260 is respaced by spreadLabels, and its labels
                // then go into layerbuckets.
                for (int number = 0;
                                number < chains.size();
                                number++) {
                    LabelChain g = (LabelChain) chains.
                                   elementAt(number);
                    String f = g.firstName();
                    String bx = null;
                    if (f != null) {
                        bx = null;
                        if (f != null) {
                            // The name is cut at the first backslash or slash and trimmed; for
                            // example, "Main St/High St" gives "Main St".
                            int ne = f.indexOf('\\');
                            int fw = f.indexOf('/');
                            if (ne < 0)
                                ne = fw;
                            else if (fw >= 0) {
                                ne = Math.min(ne, fw);

                            }
                            if (ne >= 0)
                                f = f.substring(0, ne);
                            bx = f.trim();
                        }
                    }
                    boolean ao = false;
                    if (bx != null &&
                        g.matchesName(bx)) {
                        ao = true;
                    }
                    if (ao) {
                        if (g.isHeadingDown()) {
                            g.spreadLabels();
                        }
                    }
                    if (g.labels.size() > 0) {
                        if (layerbuckets[layer] == null) {
                            layerbuckets[layer] = new Vector();
                            layerbuckets[layer].
                            ensureCapacity(g.labels.size());
                        }
                        for (int k = 0; k < g.labels.size();
                                        k++) {
                            layerbuckets[layer].
                            addElement(g.labelAt(k));
                        }
                    }
                }
            }
            // Whatever buildChains left in the bucket (longer text, "*" markers, labels it did not
            // consume) is appended after any chain labels.
            for (int i = 0; i < buckets[layer].size(); i++) {
                if (layerbuckets[layer] == null)
                    layerbuckets[layer] = new Vector();
                layerbuckets[layer].addElement(buckets[layer].elementAt(i));
            }
        }
        // Order sets priority: OccupancyMask is sized to the view, buckets 21 to 23 are added
        // first without checks, then moved chains, anchored chains and chain groups follow, each
        // needing free area.
        if (mapwrapper.getLevel() != 0) {
            OccupancyMask.getInstance().setSize(mapwrapper.getViewWidth(),
        			mapwrapper.getViewHeight());
            for (int j = 21; j < layerbuckets.length; j++) {
                drawBucket(lm, layerbuckets, j, mapwrapper);
            }
            if (movedChains != null) {
                for (int i = 0; i < movedChains.size(); i++) {
                    LabelChain g = (LabelChain) movedChains.elementAt(
                            i);
                    g.placeLabels(lm, mapwrapper);
                }
            }
            if (collectedChains != null) {
                for (int i = 0; i < collectedChains.size(); i++) {
                    LabelChain f = (LabelChain) collectedChains.elementAt(i);
                    f.placeLabels(lm, mapwrapper);
                }
            }
            if (chainGroups != null) {
                for (int i = 0; i < chainGroups.size(); i++) {
                    LabelChain.placeChains(lm,
                            (Vector) chainGroups.elementAt(i), mapwrapper);
                }
            }
        }
    }

    /**
     * True as soon as any label's category is strictly between 100 and 260; an empty chain gives
     * false.
     */
    private boolean isHeadingDown() {
        for (int i = 0; i < labels.size(); i++) {
            MapLabelItem l = labelAt(i);
            if (l.category > 100 &&
                l.category < 260)
                return true;
        }
        return false;
    }

    // single-character labels must spell the name, ignoring spaces and case
    private boolean matchesName(String ne) {
        // j walks the name, skipping spaces before each matched character. Labels "M","a","p"
        // match "m a p" (j ends at 5, the length), but not "map ", because the trailing space is
        // never consumed and j stops at 3.
        int j = 0, i = 0, x = ne.length();
        char a = ' ';
        for (; i < labels.size(); i++) {
            MapLabelItem l = labelAt(i);
            if (l.label == null || l.label.length() != 1) {
                continue;
            }

            a = ' ';
            while (a == ' ') {
                if (j >= x)
                    return false;
                a = ne.charAt(j++);
            }
            char labelChar = l.label.charAt(0);
            labelChar = Character.toLowerCase(labelChar);
            a = Character.toLowerCase(a);
            if (labelChar != a)
                return false;
        }
        return j == x;
    }

    /**
     * Moves each label to the point whose path distance from the last label equals its own
     * distance from the first, interpolating between the original screen positions on either side.
     * For the first label, l is 0, so it lands on the last label's position.
     */
    private void spreadLabels() {
        MapLabelItem hl = null, wk = null, wk_1 = null;
        int l = 0, i = 0, j = 0;
        int wki = 0, dwj = 0, did = 0, dwk = 0;
        // Results go to anchorX, anchorY and iconSize first; the second pass copies them to
        // screenX, screenY and category, so every interpolation here reads unchanged values.
        for (i = 0; i < labels.size(); i++) {
            MapLabelItem li = labelAt(i);
            if (i > 0) {
                hl = labelAt(i - 1);
                l += li.distanceTo(hl);
            }
            dwk = did = 0;
            wk = null;
            wk_1 = null;
            // Walks back from the last label summing gaps; dwj and did are the distances from the
            // end to wk_1 and wk, and the walk stops at the first segment whose far end passes l.
            for (j = labels.size() - 1; j >= 0; j--) {
                wk = labelAt(j);
                if (j < labels.size() - 1) {
                    wk_1 = labelAt(j + 1);
                    wki = wk.distanceTo(wk_1);
                    dwk += wki;
                    dwj = did;
                    did = dwk;
                }
                if (did > l)
                    break;
            }
            // h is how far into the segment the target lies and k is the segment's length; with no
            // segment found or zero length, the interpolation for this label is skipped.
            int h = l - dwj, k = did - dwj;
            if (wk == null || wk_1 == null || k == 0)
                continue;
            int _ax = wk.screenX,
                    _ay = wk.screenY;
            int _ak = wk.category;
            int _ax_1 = wk_1.screenX,
                    _ay_1 = wk_1.
                    screenY;
            int _ak_1 = wk_1.category;
            li.anchorX = _ax_1 + (h * (_ax - _ax_1)) /
                         k;
            li.anchorY = _ay_1 + (h * (_ay - _ay_1)) /
                         k;
            // A difference above 180 is wrapped to go the short way; for example, 350 minus 10 =
            // 340 becomes -20.
            _ak = _ak - _ak_1;
            if (_ak > 180)
                _ak = _ak - 360;
            // Adding 900, which is 180 mod 360, turns the interpolated category half a turn;
            // categories 10 and 350 halfway give (10 + 900 - 10) % 360 = 180.
            li.iconSize = (_ak_1 + 900 + h * _ak / k) % 360;
        }
        // copy anchorX/Y to screenX/Y
        for (i = 0; i < labels.size(); i++) {
            MapLabelItem li = labelAt(i);
            li.screenX = li.anchorX;
            li.screenY = li.anchorY;
            li.category = li.iconSize;
        }
    }

    /**
     * Returns the first non-null getSourceName among the chain's labels, or null.
     */
    private String firstName() {
        for (int i = 0; i < labels.size(); i++) {
            MapLabelItem vi = labelAt(i);
            String b = vi.getSourceName();
            if (b != null)
                return b;
        }
        return null;
    }

    /**
     * Every chain built by buildChains holds at least its head label, so index size-1 exists when
     * layout reads it.
     */
    private MapLabelItem lastLabel() {
        return labelAt(labels.size() - 1);
    }


    /**
     * placeLabels and placeChains call this just before adding the labels to the output list.
     */
    private void releaseLabels() {
        for (int i = 0; i < labels.size(); i++) {
            MapLabelItem li = labelAt(i);
            li.invalidateArea();
        }
    }
}
