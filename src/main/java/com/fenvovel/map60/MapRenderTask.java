package com.fenvovel.map60;

import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.map.LongIndex;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.map.ObjectList;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.util.GeoMath;
import java.util.Vector;

/**
 * Background rendering task for the map view.
 * <ol>
 *   <li>Sets up the map grid and renders the tiles for the current level</li>
 *   <li>Collects the visible route edges</li>
 *   <li>Builds labels, route arrows and arrow heads</li>
 *   <li>Creates markers and overlays</li>
 *   <li>Draws the features and hands the result to the map view</li>
 * </ol>
 * After each major step it checks whether the task was stopped and ends early if so.
 */
final class MapRenderTask extends RouteLayerBase
{
  /** Label offsets for the current level; set in run(). */
  protected static int[][] pixelOffsets;

  // GPS source passed in by the creator.
  private GpsSession gpsLocator;

  // The locals below are not used.
  static
  {
    int[] first = { 70, 150 };
    int[] second = { 60, 58 };
    Runtime.getRuntime();
  }

  /**
   * Constructor.
   *
   * @param renderId      identifier of this render request; also the delay in
   *                      milliseconds before run() starts rendering
   */
  public MapRenderTask(MapModel dataStore, MapViewBase renderer,
                       GpsSession locator,
                       int renderId)
  {
    super(dataStore, renderer, renderId);
    this.gpsLocator = locator;
    // run() waits this many milliseconds before rendering, so the render id also acts as the start
    // delay.
    this.offset = renderId;
  }

  /**
   * Adds an arrow head for each section of the map state: four points are
   * stored in the data pool and flagged in the grid, and a copy of the section
   * holding those handles is added to the map state.
   */
  private void drawDirectionArrows(MapGrid mapView)
  {
    Vector sections = this.mapContext.sections;
    if (sections != null)
    {
      HandlePool dataStore = renderer.mapData;
      for (int i = 0; i < sections.size(); i++)
      {
        BoxFeature segment = (BoxFeature) sections.elementAt(i);
        int x1 = segment.x;
        int y1 = segment.y;
        int cx1 = MapScaleUtil.levelIndexOf(x1);
        int cy1 = MapScaleUtil.toMapUnits(y1);
        int x2 = segment.width;
        int y2 = segment.height;
        int cx2 = MapScaleUtil.levelIndexOf(x2);
        int cy2 = MapScaleUtil.toMapUnits(y2);
        // The thirds of the projected deltas, swapped and one negated, give a perpendicular offset
        // of a third of the segment. From (0,0) to (30,0): dx=10, dy=0, so the points are (30,0),
        // (0,10), (0,-10), (30,0).
        int dy = (cy2 - cy1) / 3;
        int dx = (cx2 - cx1) / 3;
        // Integer division truncates, so a segment under 3 pixels on both axes gets no arrow and
        // allocates no handles.
        if (dx != 0 || dy != 0)
        {
          short[] handles = dataStore.allocateMany(segment.getType(), 4);
          // The tip is stored first and again fourth, so the points run tip, one base corner, the
          // other base corner, back to tip.
          dataStore.setSlot(cx2, cy2, handles[0]);
          dataStore.setSlot(cx1 - dy, cy1 + dx, handles[1]);
          dataStore.setSlot(cx1 + dy, cy1 - dx, handles[2]);
          dataStore.setSlot(cx2, cy2, handles[3]);
          for (int k = 0; k < 4; k++)
          {
            mapView.computeIndexFlag(handles[k], 0, true);
          }
          // The section in sections is left unchanged; the arrow is added as a new BoxFeature with the
          // same bounds.
          BoxFeature node = new BoxFeature(segment.x, segment.y, segment.width,
                               segment.height);
          node.setCoordinates(handles);
          mapContext.addFeature(node);
        }
      }
    }
  }

  /**
   * Adds the valid edges of all route segments from the first to the last
   * visible one to routeLines. While active, the edges are also grouped into
   * routeEdges; a group is closed after a segment with end type 3, 4 or 5.
   */
  private void collectRouteFeatures(RouteResult route, MapRenderer mapModel,
                             Vector routeLines, Vector routeEdges)
  {
    if (route == null)
    {
      return;
    }
    // Read once, so the grouping into routeEdges stays the same for the whole call.
    boolean collectEdges = this.isActive();
    int start = -1;
    int done = -1;
    for (int i = 0; i < route.getSegmentCount(); i++)
    {
      RouteInfo2 routeSegment = route.getSegment(i);
      // Does routeSegment intersect the screen?
      boolean change = true;
      // If the projection is null, change stays true and the segment counts as visible.
      int[][] bbox = GeoMath.rectCorners(MapScaleUtil.levelIndexOf(routeSegment.getMaxX()),
                                            MapScaleUtil.toMapUnits(routeSegment.getMinY()),
                                            MapScaleUtil.levelIndexOf(routeSegment.getMinX()),
                                            MapScaleUtil.toMapUnits(routeSegment.getMaxY()));
      if (bbox != null)
      {
        int[][] edges = mapModel.getGrid();
        int left = bbox[0][0];
        int top = bbox[0][1];
        int right = bbox[2][0];
        int bottom = bbox[2][1];
        // An inverted box also leaves change true.
        if (right >= left && bottom >= top)
        {
          change = false;
          // Starts with the low four bits set. Each grid point's code is ANDed in, so a bit
          // survives only if every point has it. For example, codes 2 and 6 leave 2, and the
          // segment is not visible.
          int flags = 15;
          for (int j = 0; j < edges.length; j++)
          {
            int flag = mapModel.computeIndex(edges[j][0], edges[j][1], left, top, right, bottom);
            // One grid point with code 0 makes the segment visible at once.
            if (flag == 0)
            {
              change = true;
              break;
            }
            flags &= flag;
          }
          // Not visible only if all grid points lie outside on a common side.
          if (!change)
          {
            change = (flags == 0);
          }
        }
      }
      // If it intersects the screen, mark the first such segment, then keep looking.
      if (change)
      {
        // start is the first visible segment and done the last. The second loop also takes the
        // segments between them that were not visible.
        if (start == -1)
        {
          start = i;
        }
        for (int j = 0; j < routeSegment.getLinkIdCount(); j++)
        {
          RouteEdge seg = routeSegment.getSegment(j);
          if (seg != null && seg.getSegmentLength() != 0)
          {
            int left = MapScaleUtil.levelIndexOf(seg.getMinX());
            int right = MapScaleUtil.levelIndexOf(seg.getMaxX());
            int bottom = MapScaleUtil.toMapUnits(seg.getMinY());
            int top = MapScaleUtil.toMapUnits(seg.getMaxY());
            // Corner points of the edge's box; not used further.
            int[][] polyVerts =
                {
                { right, bottom },
                { right, top },
                { left, top },
                { left, bottom }
                };

          }
        }
        done = i;
      }
    }
    // With no visible segment, both lists stay untouched.
    if (start >= 0)
    {
      // Edges of the current group.
      Vector bunchOfLines = new Vector();
      for (int i = start; i <= done; i++)
      {
        RouteInfo2 routeSegment = route.getSegment(i);
        for (int j = 0; j < routeSegment.getLinkIdCount(); j++)
        {
          RouteEdge seg = routeSegment.getSegment(j);
          // Only here are the edges filtered by isValid; the first loop does not check it.
          if (seg != null && seg.isValid() && seg.getSegmentLength() != 0)
          {
            routeLines.addElement(seg);
            if (collectEdges)
            {
              bunchOfLines.addElement(seg);
            }
          }
        }
        // Close the group after segments of end type 4, 3 or 5.
        if (!bunchOfLines.isEmpty() && collectEdges &&
            (routeSegment.getEndType() == 4 ||
             routeSegment.getEndType() == 3 ||
             routeSegment.getEndType() == 5))
        {
          // A segment of end type 3, 4 or 5 whose group is still empty closes nothing, so the
          // following edges join the same group.
          routeEdges.addElement(bunchOfLines);
          // Start a new list
          bunchOfLines = new Vector();
        }
      }
      // Keep the last, unclosed group.
      if (collectEdges && !bunchOfLines.isEmpty())
      {
        routeEdges.addElement(bunchOfLines);
      }
    }
  }

  /**
   * Draws the features of the map state that are locked, editable or on layer 1.
   * <ol>
   *   <li>First pass: draws them highlighted</li>
   *   <li>Second pass: draws them normally</li>
   *   <li>Then removes them from the list; unlocked ones get the data pool
   *       back first</li>
   * </ol>
   * Each pass ends early once the task is stopped; the removal is skipped then.
   *
   * @param zoomLevel the current map level
   */
  private void drawFeatures(int zoomLevel)
  {
    // Without a Graphics, nothing is drawn and no feature is removed.
    final Graphics g = this.getUiContainer();
    if (g == null)
    {
      return;
    }
    final FeatureLabelRenderer featureLabelRenderer = renderer.getController().
        getCommHandler();
    // Set the color and draw the marker.
    g.setColor(mapProvider.getMaxStep());
    featureLabelRenderer.drawMarker(g, mapProvider.getMaxStep(), renderer.getView().getWidth(), renderer.getView().getHeight());
    final ObjectList list = mapContext.provider;
    // First pass: highlighted drawing.
    for (int i = 0; !isStopped() && i < list.size(); i++)
    {
      Feature feat = getFeatureAt(i);
      // This test matches the one in the second pass and the removal loop. If they differ,
      // features would be removed without being drawn.
      if (feat.isLocked() || feat.isEditable() || feat.getPixelSize() == 1)
      {
        featureLabelRenderer.drawFeatureHighlighted(g, feat, zoomLevel, isActive());
      }
    }
    // Second pass: normal drawing.
    for (int i = 0; !isStopped() && i < list.size(); i++)
    {
      Feature feat = getFeatureAt(i);
      if (feat.isLocked() || feat.isEditable() || feat.getPixelSize() == 1)
      {
        featureLabelRenderer.drawFeature(g, feat, zoomLevel, isActive());
      }
    }
    if (!isStopped())
    {
      // Remove the drawn features, from the end of the list.
      for (int i = list.size() - 1; i >= 0; i--)
      {
        // Walking backwards means removing an entry does not shift any entry still to be visited.
        Feature feat = getFeatureAt(i);
        if (feat.isLocked() || feat.isEditable() || feat.getPixelSize() == 1)
        {
          if (!feat.isLocked())
          {
            // Locked features are removed without getting the data pool back.
            feat.setSource(dataManager);
          }
          list.removeAt(i);
        }
      }
    }
  }

  /**
   * If the task was stopped, hands locked features and features of type 9
   * back to the data pool and clears the overlays of the map state.
   *
   * @return true if the task was stopped
   */
  private boolean cancelPendingFeatures()
  {
    // Called between steps of run(); a true result leaves the render at once.
    if (isStopped())
    {
      for (int i = 0; i < mapContext.provider.size(); i++)
      {
        Feature daemon = getFeatureAt(i);
        // Type 9 features get the pool back even when they are not locked.
        if (daemon.isLocked() || daemon.getPixelSize() == 9)
        {
          daemon.setSource(this.renderer.mapData);
        }
      }
      mapContext.refresh();
      return true;
    }
    return false;
  }

  @Override
  public final boolean isAvailable()
  {
    return false;
  }

  /**
   * Entry point to the task. Waits for the delay given at construction, then
   * renders unless the task was stopped. Any error ends the render quietly.
   *
   * @param Unused not used
   */
  @Override
  public final void run(int Unused)
  {
    // The wait is skipped if the task is already stopped, and stop() ends it early.
    waitFor((int) offset);
    // Reset at the end on every path, including break render and a caught Throwable.
    rendering = true;
    render:
    {
      System.currentTimeMillis();
      // Any Throwable from the steps below is swallowed.
      try
      {
        if (!isStopped() && this.isIdle())
        {
          final MapGrid mapView = renderer.getMapLoader();
          mapContext.refresh();
          final boolean active = isActive();
          final int curZoomBand = mapContext.getZoom();
          frameId = mapContext.getMode();
          currentLevel = mapProvider.offsetFor(curZoomBand);
          // Label offsets for this level.
          pixelOffsets = LabelSizeTable.adjustSizes(mapContext, currentLevel);
          final int curCenterX = mapContext.getDetail();
          final int curCenterY = mapContext.getLodLevel();
          mapView.setLevel(renderer.getController().getWidth());
          mapView.setBand(renderer.getController().getHeight());
          // Must come after the controller band is set, because it overrides it.
          if (mapContext.hidden)
          {
            mapView.setBand(mapContext.version);
          }
          mapView.setCell(curCenterX, curCenterY);
          mapView.setOffset(frameId);
          mapView.setDepth(curZoomBand);
          // Label offsets are passed to the grid only in active mode.
          mapView.setGrid(mapContext.weight, active ? pixelOffsets : null);
          final MapRenderer mapRenderer = renderer.getRenderer();
          final int level = currentLevel;
          renderer.getCodec();
          mapRenderer.render(mapView, level, active, false);
          mapContext.speed = renderer.getRenderer().getState();
          final LongIndex tiles = renderer.getRenderer().getCurrentTile();
          if (cancelPendingFeatures())
          {
            break render;
          }
          final Vector routeLines = new Vector();
          final Vector routeEdges = new Vector();
          // A hidden route layer collects no route lines.
          collectRouteFeatures(renderer.getController().isRouteVisible() ? mapContext.route : null,
                               renderer.getRenderer(), routeLines,
                               routeEdges);
          updateRouteBounds(routeLines);
          final int mapWidth = mapView.getWidth();
          final int mapHeight = mapView.getHeight();
          // placeRampLabels later returns labels only if start() left the helper active.
          if (mapContext.finished && isActive())
          {
            RampLabelHelper.start(mapContext, mapWidth, mapHeight);
          }
          // Cleared on every run; only the active branch sets it again.
          mapContext.address = null;
          if (isActive())
          {
            // Tiles are passed only once the map state is finished.
            getDrawHelper().renderFeatures(!mapContext.finished ? null : tiles,
                           mapView, renderer.getRenderer(), mapContext,
                           routeLines, routeEdges, helper);
            System.currentTimeMillis();
            if (cancelPendingFeatures())
            {
              break render;
            }
            // Take the current road name from the route guide.
            if (!mapContext.isAnimated() && mapContext.route != null &&
                mapContext.routeGuide != null &&
                !mapContext.tracked)
            {
              mapContext.address = mapContext.routeGuide.currentRoadName();
            }
            // Direction arrows are built only in active mode.
            drawDirectionArrows(mapView);
            if (routeLines.size() > 0)
            {
              RouteArrowBuilder.buildArrow(mapContext, routeLines, currentLevel,
                                             renderer, helper);
            }
            // Check in case we were stopped while working.
            if (cancelPendingFeatures())
            {
              break render;
            }
            if (mapContext.finished)
            {
              Vector roadNames = null;
              // Route labels, or the collected ramp labels otherwise.
              if (routeLines.size() > 0 && !mapContext.isAnimated() &&
                  mapContext.weight != 10)
              {
                roadNames = helper.nextLabels(
                    mapView);
              }
              else
              {
                roadNames = RampLabelHelper.placeRampLabels(
                    mapView, renderer.uiState,
                    helper);
              }
              mapContext.setOverlays(roadNames);
            }
            if (cancelPendingFeatures())
            {
              break render;
            }
            if (mapContext.finished)
            {
              addTrafficCameras();
            }
          }
          else
          {
            getDrawHelper().renderLayers(!mapContext.finished ? null : tiles,
                           mapView, renderer.getRenderer(), mapContext, routeLines, helper);
            if (cancelPendingFeatures())
            {
              break render;
            }
            System.currentTimeMillis();
            if (mapContext.finished)
            {
              addTrafficCameras();
            }
            if (routeLines.size() > 0)
            {
              RouteArrowBuilder.buildArrow(mapContext, routeLines, currentLevel,
                                             renderer, helper);
              if (mapContext.finished)
              {
                final Vector roadNames = helper.nextLabels(
                    mapView);
                mapContext.setOverlays(roadNames);
              }
            }
          }
          System.currentTimeMillis();
          if (cancelPendingFeatures())
          {
            break render;
          }
          createMarker(5, mapContext.getAnchorX(), mapContext.getAnchorY());
          // The order of the two markers depends on the map state.
          if (mapContext.depth > 0 && mapContext.index == 0)
          {
            createMarker(2,
                         mapContext.heading,
                         mapContext.extent);
            createMarker(4,
                         mapContext.startIndex, mapContext.endIndex);
          }
          else
          {
            createMarker(4,
                         mapContext.startIndex, mapContext.endIndex);
            createMarker(2,
                         mapContext.heading,
                         mapContext.extent);
          }
          // A point counts as unset only when both of its coordinates are 0.
          int fromX = mapContext.getOriginX();
          int fromY = mapContext.getOriginY();
          int toX = mapContext.getTileWidth();
          int toY = mapContext.getScale();
          // Computed outside the if below because the skipped branch also uses the end point.
          int endX = MapScaleUtil.levelIndexOf(toX);
          int endY = MapScaleUtil.toMapUnits(toY);
          // Segment overlay when both points are set.
          if ( (fromX != 0 || fromY != 0) && (toX != 0 || toY != 0))
          {
            int startX = MapScaleUtil.levelIndexOf(fromX);
            int startY = MapScaleUtil.toMapUnits(fromY);
            final RouteSegmentOverlay seg = new
                RouteSegmentOverlay();
            seg.writeSegment(startX, startY, endX, endY,
                                renderer.mapData);
            seg.updateMinCost(mapView, renderer.mapData, active);
            mapContext.addFeature(seg);
          }
          if (mapContext.skipped)
          {
            int startX = MapScaleUtil.levelIndexOf(mapContext.heading);
            int startY = MapScaleUtil.toMapUnits(mapContext.extent);
            final PointPairRecord snr = new PointPairRecord();
            snr.writeCoordinates(startX, startY, endX, endY, dataManager);
            snr.updateMinCost(mapView, renderer.mapData, active);
            mapContext.addFeature(snr);
          }
          // The destination marker is added when tracked, or when the renderer is not tracking.
          if (mapContext.tracked ||
              !renderer.isTracking())
          {
            createMarkerAt(1, toX, toY, 0, 0);
          }
          updateFeatureLabels(mapContext);
          if (renderer.serviceLocator.getGpsStatus() != null)
          {
            renderer.serviceLocator.getGpsStatus();
          }
          // Features are drawn before show() hands the state to the view.
          drawFeatures(currentLevel);
          if (cancelPendingFeatures())
          {
            break render;
          }
          System.currentTimeMillis();
          renderer.applyState(mapContext);
          renderer.getController().setMapWithRedraw(mapContext, false);
          if (cancelPendingFeatures())
          {
            break render;
          }
          if (mapContext.finished)
          {
            renderer.prefetch();
          }
          if (mapContext.route != null && mapContext.finished)
          {
            renderer.getRouteController().updateRoute(
                mapContext.route, mapContext.iconId, mapContext.marginTop,
                mapContext.marginLeft);
          }
        }
      }
      catch (Throwable th) // Errors end the render quietly.
      {
      }
    }
    rendering = false;
  }
}
