package com.fenvovel.map.decoration;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Painter;
import com.fenvovel.location.ReverseGeocodeListener;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapLifecycle;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.route.RouteCursor;
import com.fenvovel.sdk.framework.route.RouteLinkView;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.sdk.impl.map.decoration.RouteDecoration;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.ActionCodes;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.MapUiAdapter;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Draws icons at the route's first and last nodes and, when one end is selected, a label bubble
 * above it. It is scheduled every refreshInterval ms.
 */
public final class RouteStopLabelDecoration extends RouteDecoration implements Schedulable, ReverseGeocodeListener {

  /* Deactivation time checked in onDue; it stays zero. */
  private long lastUpdateTime;

  /** The schedule interval in milliseconds. */
  private static int refreshInterval = 1000;

  /* Routing information geometry parameters. */

  /** The current bounds of the label box. */
  private Rect2 labelBounds;

  /** The first line of text in the popup. */
  private String firstLine;

  /** The second line of text in the popup. */
  private String secondLine;

  /** Vertical pixel offset applied when centering on an endpoint. */
  private int yOffset;

  /**
   * For screen and coordinate calculations; often used as working storage with
   * screen to world conversions.
   */
  private int[] screenPoint;

  /** The last viewport used to draw this route. */
  private Viewport lastProjection;

  /**
   * The following parameters are the coordinates and the screen positions of the
   * starting and ending points of the route.
   */
  private int startLon;
  private int startLat;
  private int startScreenX = 0, startScreenY = 0;
  private int endLon;
  private int endLat;
  private int endScreenX = 0, endScreenY = 0;

  /** Not used. */
  private boolean dragging = false;

  /**
   * Flags telling whether the start pin, the end pin, or neither is selected and
   * labelled.
   */
  private boolean startSelected = false;
  private boolean endSelected = false;

  /** Whether the start and end icons are no longer drawn. */
  private boolean routeDrawingDisabled = false;

  /** Images for the key start and end stop. */
  private Display2 startIcon;
  private Display2 endIcon;

  /** The last run time of this decoration. */
  private long currentTime;

  /** The start and end stop. */
  private Stop startStop;
  private Stop endStop;

  private Painter painter;
  private TextRenderer font;

  /**
   * Create a new rudimentary route decoration to show the directions specified.
   * 
   * @param engine an instance to a map engine.
   * @param runtime our application runtime.
   * @param trip the guidance that we should associate this route with.
   * @param start the starting stop of the bubble area.
   * @param end the ending location of the bubble area.
   */
  public RouteStopLabelDecoration(MapEngine engine, MapLifecycle runtime, RouteCursor trip, Stop start, Stop end) {
    super(engine, runtime, trip);

    // The start and end icons come from the KeyCodes.keyBack and KeyCodes.keyMenu registry
    // entries.
    startIcon = ComponentRegistry.getInstance().getComponent(KeyCodes.keyBack);
    endIcon = ComponentRegistry.getInstance().getComponent(KeyCodes.keyMenu);
    startStop = start;
    endStop = end;

    painter = ((UiFactory) AppContext.getInstance().getScreen()).getScreenInfo();
    painter.setColors(ActionCodes.codes);
    font = AppContext.getInstance().getScreen().createRenderer(4);

    // Opaque black casing (0xff000000) and opaque white line (0xffffffff).
    casingColor = -16777216;
    lineColor = -1;
  }

  /**
   * Create a route decoration without a map lifecycle.
   * 
   * @param engine an instance to a map engine.
   * @param trip the guidance that we should associate this route with.
   * @param start the starting stop of the decoration.
   * @param end the ending location of the decoration.
   */
  public RouteStopLabelDecoration(MapEngine engine, RouteCursor trip, Stop start, Stop end) {
    this(engine, null, trip, start, end);
  }

  /**
   * A convenience method around processing lat and lon values into something
   * printable.
   * 
   * @param lat the lat value to print.
   * @param lon the lon value to print.
   */
  private void formatCoordinates(int lat, int lon) {
    // A point is inserted five digits from the right: 3774512 becomes "37.74512". Values below
    // one degree are first padded with leading zeros, so 12345 becomes "0.12345".
    String latString = padDigits(lat), lonString = padDigits(lon);

    /* Insert a decimal point five digits from the right. */
    if (latString.length() > 5) {
      latString = latString.substring(0, latString.length() - 5) + "." + latString.substring(latString.length() - 5);
    }
    if (lonString.length() > 5) {
      lonString = lonString.substring(0, lonString.length() - 5) + "." + lonString.substring(lonString.length() - 5);
    }

    // The trailing spaces widen the measured bubble.
    firstLine = "Lat " + latString + "   ";
    secondLine = "Lon " + lonString;

  }

  /** Returns the value as a string with at least six digits, keeping any minus sign. */
  private static String padDigits(int value) {
    String digits = "" + Math.abs((long) value);
    while (digits.length() < 6) {
      digits = "0" + digits;
    }
    return (value < 0 ? "-" : "") + digits;
  }

  /**
   * Select either the start point or end point.
   * 
   * @param side the particular side we are interested in selecting.
   */
  public final void selectEndpoint(int side) {
    // Both lines are cleared first. Any path that leaves a line empty makes drawRoute omit it.
    secondLine = "";
    firstLine = "";
    int screenLon, screenLat;
    Stop stop;

    // Side 0 selects the start; any other value selects the end.
    if (side == 0) {
      screenLat = startLon;
      screenLon = startLat;
      startSelected = true;
      endSelected = false;
      stop = startStop;
    } else {
      screenLat = endLon;
      screenLon = endLat;
      endSelected = true;
      startSelected = false;
      stop = endStop;
    }

    /* Set a good view center. */
    if (yOffset > 0 && lastProjection != null) {
      /* Shift the view center up by yOffset pixels. */
      Viewport viewport = lastProjection;
      // The buffer is allocated once and reused.
      if (screenPoint == null) {
        screenPoint = new int[2];
      }
      int mercatorX = TileMath.mercatorToLatitude(screenLat);
      int mercatorY = TileMath.degreesToPixel(screenLon);

      screenPoint[0] = viewport.toMapX(mercatorY);
      screenPoint[1] = viewport.toMapY(mercatorX);
      screenPoint[1] -= yOffset;

      int screenX = viewport.toScreenX(screenPoint[0]);
      int screenY = viewport.toScreenY(screenPoint[1]);
      screenPoint[0] = TileMath.latitudeToMercator(screenY);
      screenPoint[1] = TileMath.pixelToDegrees(screenX);
      screenLat = screenPoint[0];
      screenLon = screenPoint[1];
    }

    mapView.setAnchor(screenLat, screenLon, mapView.getHeight());

    /* Set up the text fields. */
    if (stop == null) {
      /* No stop: use the first route link's name for the start point. */
      if (side == 0) {
        // With no start stop, the first route link's name is used; a null or blank name falls back
        // to coordinates.
        firstLine = route.getLinkAt(0).getName();
        if (firstLine == null || (firstLine.trim().length() == 0)) {
          formatCoordinates(screenLat, screenLon);
        }
      } else {
        formatCoordinates(screenLat, screenLon);
      }
    } else if (stop.getAddress() == null) {
      // A stop without an address shows its latitude and longitude formatted as
      // coordinates.
      formatCoordinates(stop.getLatitude(), stop.getLongitude());
    } else {
      // The city goes on the first line, and the address plus ", code" on the second; the code is
      // added only when non-empty.
      firstLine = stop.getCity();
      StringBuilder buf = new StringBuilder();
      buf.append(stop.getAddress());
      if (null != stop.getCode() && stop.getCode().length() > 0) {
        buf.append(", ").append(stop.getCode());
      }
      secondLine = buf.toString();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void onGeocodeResult(Stop stop, boolean cached2) {
  }

  /** {@inheritDoc} */
  @Override
  public final void draw(CanvasPainter canvas, Viewport viewport) {
    // The route is drawn first so the icons and bubble sit above it.
    super.draw(canvas, viewport);

    if (!this.routeDrawingDisabled) {
      /* Select the starting lat/lon on the route path. */
      RouteLinkView link = route.getLinkAt(0).getLinkAt(0);
      startLon = link.getNodeCountAt(0);
      startLat = link.getLinkWidthAt(0);
      int mercatorLat = TileMath.mercatorToLatitude(startLon);
      startScreenX = viewport.toMapX(TileMath.degreesToPixel(startLat));
      startScreenY = viewport.toMapY(mercatorLat);

      /* Draw the icon there. */
      canvas.drawImage(this.startIcon, startScreenX, startScreenY, 3);

      /* Select the ending lat/lon on the route path. */
      int routeCount = route.getRouteCount();
      // The end is the last node of the last link of the last route entry; it is skipped when that
      // link is null.
      link = route.getLinkAt(routeCount - 1).getLinkAt(route.getLinkAt(routeCount - 1).getLinkCount() - 1);
      if (null != link) {
        endLon = link.getNodeCountAt(link.getNodeCount() - 1);
        endLat = link.getLinkWidthAt(link.getNodeCount() - 1);
        mercatorLat = TileMath.mercatorToLatitude(endLon);
        endScreenX = viewport.toMapX(TileMath.degreesToPixel(endLat));
        endScreenY = viewport.toMapY(mercatorLat);

        /* Draw the icon there. */
        canvas.drawImage(this.endIcon, endScreenX, endScreenY, 3);
      }
    }

    /* Draw the label bubble over the selected endpoint. */
    if (startSelected || endSelected) {
      int bubbleX = 0;
      int bubbleY = 0;

      // The start takes priority when it is selected.
      if (startSelected) {
        bubbleX = startScreenX;
        bubbleY = startScreenY;
      } else {
        bubbleX = endScreenX;
        bubbleY = endScreenY;
      }

      int w = 14, h = 30;
      if (firstLine != null) {
        w = font.stringWidth(firstLine);
        w = w + 7 + 7;
        if (firstLine.length() != 0) // Top line may be eliminated
        {
          h = h + font.getDescent();
        }

      }
      if (secondLine != null) {
        int w2 = font.stringWidth(secondLine);
        w2 = w2 + 7 + 7;
        if (w < w2) {
          w = w2;
        }
        if (secondLine.length() != 0) // Bottom line may be eliminated
        {
          h = h + font.getDescent();
        }

      }

      /*
       * Bubble should be no wider than 3/4 of the screen width.
       */
      if (w > (ScreenHolder.getScreen().getWidth() * 3) / 4) {
        // For example, a 320 px screen caps the width at 240.
        w = (ScreenHolder.getScreen().getWidth() * 3) / 4;
      }

      if (w > 0) {
        // The bubble bottom sits 2 px above the icon's top. The start icon's height is used for
        // both ends.
        int bottomY = bubbleY - startIcon.getHeight() / 2;
        int left = bubbleX - (w / 2);
        int top = bottomY - h - 2;
        labelBounds = new Rect2(left, top, left + w, top + h);
      }

      if ((firstLine != null || secondLine != null) && labelBounds != null) {
        TextRenderer savedFont = canvas.getTextStyle();
        int savedColor = canvas.getColor();
        painter.paint(new MapUiAdapter(canvas), labelBounds.left, labelBounds.top, labelBounds.right, labelBounds.bottom);
        Display2 arrow = ComponentRegistry.getInstance().getComponent(KeyCodes.arrowIcon);
        canvas.drawImage(arrow, labelBounds.left + (labelBounds.width() / 2), labelBounds.bottom - 3, 17);


        canvas.setColor(-16777216);

        // The first line sits 15 px below the top, and each line advances by the font descent.
        int nextY = labelBounds.top + 15;
        canvas.setTextStyle(font, font.getImage());
        int displaymax = labelBounds.width() - 7 - 7;
        if (firstLine != null && firstLine.length() != 0) {
          canvas.drawText(ScreenHolder.getScreen().fitText(firstLine, displaymax, canvas.getTextStyle(), false), labelBounds.left + 7, nextY, 20);
          nextY += font.getDescent();
        }
        if (secondLine != null && secondLine.length() != 0) {
          canvas.drawText(ScreenHolder.getScreen().fitText(secondLine, displaymax, canvas.getTextStyle(), false), labelBounds.left + 7, nextY, 20);
        }

        canvas.setColor(savedColor);
        // Restores the caller's font, when it had one, and color.
        if (savedFont != null) {
            canvas.setTextStyle(savedFont, savedFont.getImage());
        }
      }
    }

    // Saved for selectEndpoint, which needs a viewport to shift the view center.
    lastProjection = viewport;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.fenvovel.sdk.impl.map.decoration.RouteDecoration#setSelected(boolean)
   */
  @Override
  public final void setSelected(boolean selected2) {
    super.setSelected(selected2);
    // Deselecting clears both endpoint flags, so no bubble is drawn.
    if (!selected2) {
      startSelected = false;
      endSelected = false;
    }
  }

  /** Is this pixel within bounds of the start icon ? */
  public final boolean hitTest(int x, int y) {
    // The box is centred on the start point, with inclusive edges.
    int left = startScreenX - (startIcon.getWidth() >> 1);
    int top = startScreenY - (startIcon.getHeight() >> 1);

    return (x >= left && x <= left + startIcon.getWidth() && y >= top && y <= top + startIcon.getHeight());
  }

  /** {@inheritDoc} */
  @Override
  public final void setLevel(int level) {
    // Setting the level resets the centering shift.
    yOffset = 0;
  }

  /** {@inheritDoc} */
  @Override
  public final void setLastRun(long time2) {
    this.currentTime = time2;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean touches(int x, int y) {
    // A hit on either the start icon or the end icon counts.
    if (!hitTest(x, y)) {
      int left = endScreenX - (endIcon.getWidth() >> 1);
      int top = endScreenY - (endIcon.getHeight() >> 1);
      if (!(x >= left && x <= left + endIcon.getWidth() && y >= top && y <= top + endIcon.getHeight())) {
        return false;
      }
    }
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public final void onDue(long timestamp) {
    currentTime = timestamp;

    if (lastUpdateTime > 0 && System.currentTimeMillis() > lastUpdateTime) {
      setActive(false);
      lastUpdateTime = 0L;
      mapView.reset();
    }

    if (lastUpdateTime > 0) {
      System.currentTimeMillis();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final long getLastRun() {
    return this.currentTime;
  }

  /** {@inheritDoc} */
  @Override
  public final long getInterval() {
    // One static interval shared by every instance.
    return refreshInterval;
  }

  /**
   * Stop drawing the start and end icons.
   */
  public final void disableRouteDrawing() {
    this.routeDrawingDisabled = true;
  }
}
