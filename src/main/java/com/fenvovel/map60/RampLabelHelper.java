package com.fenvovel.map60;

import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.ui.ComponentFactory;
import java.util.Vector;

/**
 * Collects road labels while a render is running and later places them,
 * grouped by name, from rank 17 down to 13 (rank 15 is skipped).
 * Labels named "ramp" are left out. Placement stops after a fixed number
 * of attempts or placed labels.
 */
public final class RampLabelHelper {
   private static OccupancyMask  textRenderer = null;
   private static int              originX = 0;
   private static int              originY = 0;

   private static int              maxAttempts = 30;
   private static int              maxPlaced  = 8;

   /**
    * Null until start() and again after placeRampLabels. While it is null, active is false, so
    * addCandidate does not touch it.
    */
   private static Vector pendingLabels;
   private static int         zoomLevel= 9;
   private static boolean             active = false;
   private static String              rampKeyword = "ramp";
   private static String          lastRampName = null;

   public static void addCandidate(MapItem curLabel) {
      // The length test avoids lowercasing names that cannot match.
      if (!active || curLabel.getItemName() == null ||
         curLabel.getItemName().equals(null) ||
         // Labels named "ramp" (any case) are skipped.
         curLabel.getItemName().length() == rampKeyword.length() &&
                               curLabel.getItemName()
                               .toLowerCase().equals(rampKeyword)) {
         return;
      }
      pendingLabels.addElement(curLabel);
   }

   public static void start(MapModel mapState, int width, int height) {
      // Stays inactive if the state is disabled, or if it is not animated, has weight other than
      // 10 and has a route hint.
      if (!mapState.isEnabledState() ||
          !mapState.isAnimated() &&
                                mapState.getWeight() !=
                                10 &&
                                mapState.getRouteHint() != null) {
         active = false;
         return;
      }
      // Used as the zoom level for every placement in placeRampLabels.
      zoomLevel = mapState.getMarginBottom();
      active = true;
      lastRampName = null;
      pendingLabels = new Vector();
      // The mask is created once and resized on each start.
      if (textRenderer == null) {
         textRenderer = OccupancyMask.getInstance();
      }
      originX = width;
      originY = height;
      textRenderer.setSize(originX, originY);
   }

   public static Vector placeRampLabels(MapGrid grid,
                                       ComponentFactory device,
                                       RouteLabelPlacer boxes) {
      if (!active) return new Vector();
      // With no renderer of kind 4, this returns empty and leaves active and the pending labels as
      // they are.
      if (device.createRenderer(4) == null) {
         return new Vector();
      }
      final Vector newLabels = new Vector();
      final Vector nextSet = new Vector();
      int attempts = 0, placed = 0;
      // Ranks tried, in order: 17, 16, 14, 13.
      for (int rank = 17; rank >= 13; rank--) {
         if (rank == 15) {
            continue;
         }
         do {
            // Counts each group taken, whether or not it gets placed.
            attempts++;
            // Take all pending labels of this rank that share the first one's name.
            nextSet.removeAllElements();
            TileFeatureData firstLine = null;
            // Walking backwards keeps the unvisited indexes valid after a removal. The group is
            // keyed on the last pending label of this rank.
            for (int index = pendingLabels.size() - 1; index >= 0; --index) {
               // Every candidate must be a TileFeatureData, although addCandidate accepts any
               // MapItem.
               final TileFeatureData item = (TileFeatureData)pendingLabels.elementAt
                  (index);
               final int renderPriority = item.getCount();
               if (renderPriority == rank) {
                  if (firstLine == null) {
                     firstLine = item;
                     pendingLabels.removeElementAt(index);
                     nextSet.addElement(firstLine);
                  }
                  else if (!item.name.equals(firstLine.name)) {
                     // Labels with a different name stay pending for a later group of the same
                     // rank.
                     continue;
                  }
                  else {
                     pendingLabels.removeElementAt(index);
                     nextSet.addElement(item);
                  }
               }
            }
            if (firstLine != null) {
               if (boxes.placeLabelDefault(nextSet,
                           RouteLabelPlacer.getRoadName(firstLine),
                           rank, newLabels, grid, zoomLevel, false)) {
                  placed++;
               }
            }
            else { // Nothing left at this rank
               break;
            }
         } while (pendingLabels.size() != 0 && attempts < maxAttempts &&
               placed < maxPlaced);
         // Any stop condition ends all remaining ranks, not just this one.
         if (pendingLabels.size() == 0 || attempts >= maxAttempts ||
             placed >= maxPlaced) {
            break;
         }
      }
      // Labels still pending are dropped.
      active = false;
      lastRampName = null;
      pendingLabels = null;
      return newLabels;
   }
}
