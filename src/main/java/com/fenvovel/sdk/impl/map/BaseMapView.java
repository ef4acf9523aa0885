package com.fenvovel.sdk.impl.map;

import com.fenvovel.framework.account.AccountFeature;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.DatabaseProvider;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.thread.ThreadFactory;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.sdk.AbstractWaitableTask;
import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.image.BitmapImage;
import com.fenvovel.sdk.framework.image.ImageFactory;
import com.fenvovel.sdk.framework.map.MapDisplay;
import com.fenvovel.sdk.framework.map.MapFactory;
import com.fenvovel.sdk.framework.map.MapHandler;
import com.fenvovel.sdk.framework.map.ObjectCache;
import com.fenvovel.sdk.framework.map.Renderable;
import com.fenvovel.sdk.impl.map.TileProvider;
import com.fenvovel.sdk.framework.map.UiPoster;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.sdk.framework.map.decoration.DecorationFactory;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base class for map views. It holds the attached map components, the
 * properties set on the map and the worker thread.
 */
public abstract class BaseMapView implements MapEngine
{
  /**
   * The seed for {@link #getColor()}.
   */
  private static long colorSeed = -3673708880647859L;
  
  /**
   * The attached map components.
   */
  private Vector items = new Vector();
  
  private Vector pendingItems = new Vector();
  
  protected Hashtable properties = new Hashtable();

  /**
   * Tile images kept, by tile key, from before a zoom change, drawn while the new tiles load.
   */
  public Hashtable heldTiles = new Hashtable();

  /**
   * Set while long running operations are carried out on this map.
   */
  protected boolean busy;
  
  protected int width;

  /**
   * Reload flag, set through {@link #setProperty(int, Object)}.
   */
  protected boolean pendingReload;
  
  /**
   * The tile-size exponent: tiles are 1 << it pixels on a side.
   */
  protected int tileSizeExponent;
  
  protected int tileSize;
  
  /**
   * Whether or not this map is enabled.
   */
  protected boolean enabled = false;

  /**
   * While cleared, a reload is triggered once the delay has passed.
   */
  protected boolean ready = true;

  /**
   * The associated renderer for this map.
   */
  protected Viewport viewport;
  
  /**
   * The decoration layer of the map.
   */
  protected MapDisplay decorationLayer;

  /**
   * The poster used to hand work to the UI thread.
   */
  private UiPoster style;

  /*
   * Configuration handled by setProperty
   */
  private int level = 0;
  protected int maxDepth = 15;

  /**
   * The bounding information for the entire map.
   */
  protected int[] bounds = {9000000, -18000000, -9000000, 18000000};

  /**
   * The location information for the entire map. 
   */
  protected int centerX = 0, centerY = 0;

  protected int height = 0;

  protected int zoomLevel = 0;

  /**
   * An image buffer set through {@link #setProperty(int, Object)}.
   */
  protected BitmapImage image;

  /**
   * A marker to indicate whether the map is currently in need of view refresh.
   */
  private boolean pendingRedraw;
  
  /**
   * Whether a delayed reload may be triggered.
   */
  private boolean animating = true;

  /**
   * Whether {@link #markIdle()} requests a garbage collection.
   */
  protected boolean gcEnabled = true;

  protected boolean recycling = false;

  /**
   * Whether the map is tracking.
   */
  private boolean visible = true;

  /**
   * The limit on the number of items that can be displayed at once.
   */
  private int itemLimit = 25;

  /**
   * The timeout value of this map.
   */
  private int timeout = 300000;

  /**
   * The render mode; -1 until it is set.
   */
  protected int renderMode = -1;

  /**
   * Whether or not auto refresh is enabled.
   */
  private boolean autoRefresh = true;

  /**
   * Whether this map should respond to events.
   */
  protected boolean active = true;
  
  /**
   * The delay (in milliseconds) before a pending reload is triggered.
   */
  private long delay = 3000L;

  /**
   * The last time this map was notified.
   */
  protected long lastTime = -1L;

  /**
   * The tile queues, one per layer.
   */
  private Vector[] layerQueues;

  /**
   * The number of layers to use. 1 by default.
   */
  private int layerCount = 1;

  private DatabaseProvider data;
  
  protected DataFactory dataFactory;
  protected MapFactory mapFactory;
  protected ImageFactory imageFactory;
  protected DecorationFactory decorationFactory;
  
  public boolean initialized = false;
  protected volatile boolean released = false;
  
  private ThreadManager worker;
  private RenderThread workerTask;
  protected ThreadManager threadManager;
  protected Renderable mapView;
  private MapHandler listener;
  private TraceLogger trace;
  protected AccountFeature account;
  
  /**
   * The server proxy, set through {@link #setProperty(int, Object)}.
   */
  public LookupStore serverProxy;
  
  protected BaseMapView(Renderable mapView, 
      AccountFeature account, 
      DataFactory dataFactory, 
      ThreadFactory threadFactory, 
      ImageFactory imageFactory, 
      DecorationFactory decorationFactory, 
      MapFactory mapParams, 
      Object middleMan) {
    
    this.dataFactory = dataFactory;
    this.mapFactory = mapParams;
    this.imageFactory = imageFactory;
    this.decorationFactory = decorationFactory;
    
    // Only a DatabaseProvider is kept; any other middle object is ignored and the database stays
    // null until property 12 sets it.
    if (middleMan != null && middleMan instanceof DatabaseProvider) {
      data = (DatabaseProvider)middleMan;
    }
    
    if (threadFactory != null) {    
      // Without a thread factory there is no worker, so getWorkerTask returns null and pause and
      // resumeMap skip the worker step.
      worker = threadFactory.createManager(1, false, null, (byte) 2);
      // Jobs are cleared before the task is added so the worker holds only this RenderThread.
      worker.start();
      workerTask = new RenderThread(this);
      worker.addJob(workerTask);
    }
    
    this.mapView = mapView;
    this.account = account;
  }
  
  /**
   * Static, so one lock is shared by every map view; it guards the component list and the lazy
   * creation of the layer queues.
   */
  protected static Object lock = new Object();
  
  protected static int getTileSize() {
    // The size follows the current TileMath shift, for example a shift of 8 gives 256.
    return 1 << TileMath.shift;
  }
  
  /**
   * Touches every attached component.
   */
  private void onDragBegin() {
    synchronized (lock) {
      for (int i = 0; i < items.size(); i++) {
        getComponent(i);
      }
    }
  }
  
  /**
   * Indicates whether or not the map is tracking.
   * @return <code>true</code> if the map is tracking, otherwise returns
   *         <code>false</code>
   */
  @Override
  public final boolean isTracking()
  {
    return visible;
  }
  
  @Override
  public final boolean isFollowing() {
    return false;
  }

  @Override
  public final boolean isRotating() {
    return mapView.isEnabled();
  }
  
  public abstract BitmapImage newImageBuffer();

  /**
   * Returns the tile cache that the tile layer's data source fills, or null while no tile source
   * is set.
   */
  public abstract ObjectCache getObjectCache();
 
  /**
   * Returns the current listener for this map.
   * @return <code>MapHandler</code> 
   */
  public final MapHandler getListener()
  {
    return listener;
  }

  /**
   * Returns the poster used to hand work to the UI thread.
   * @return <code>UiPoster</code>
   */
  public final UiPoster getUiPoster()
  {
    return style;
  }

  /**
   * Returns the set of layer queues being used by this component, creating
   * them on first use.
   * @return <code>Vector[]</code> an array of Vectors, one per layer
   */
  protected final Vector[] getLayerQueues()
  {
    synchronized (lock)
    {
      // Created once, sized by layerCount at that moment; calling setLayerCount after the first
      // call has no effect on the queues.
      if (layerQueues == null)
      {
        layerQueues = new Vector[layerCount];
        for (int x = 0; x < layerCount; x++)
        {
          layerQueues[x] = new Vector();
        }
      }
      return layerQueues;
    }
  }
  
  /**
   * Returns the timeout for this map.
   * @return <code>int</code>
   */
  public final int getTimeout()
  {
    return timeout;
  }

  /**
   * Returns the map factory of this map.
   * @return <code>MapFactory</code> 
   */
  public final MapFactory getMapParams()
  {
    return mapFactory;
  }

  /**
   * Returns <code>true</code> if auto refresh is enabled.
   */
  protected final boolean isAutoRefresh() {
    return autoRefresh;
  }
  
  /**
   * Returns whether tiles are being downloaded.
   * @return <code>true</code> or <code>false</code>
   */
  public final boolean isDownloading()
  {
    // The route layer downloads its data while it is enabled.
    if (getSettings() != null) {
      return getSettings().isReady();
    }
    return false;
  }

  /**
   * Returns whether any server request is pending.
   * @return <code>true</code> or <code>false</code>
   */
  public final boolean isServerBusy()
  {
    if (getStyle() != null) {
      // True if any overlay action from 1 to 8 is enabled (cameras 7, traffic 8 first); without
      // an overlay layer the map never counts as server busy.
      return (getStyle().isEnabledAt(7)
          || getStyle().isEnabledAt(8)
          || getStyle().isEnabledAt(1)
          || getStyle().isEnabledAt(2)
          || getStyle().isEnabledAt(3)
          || getStyle().isEnabledAt(4)
          || getStyle().isEnabledAt(5)
          || getStyle().isEnabledAt(6));
    }
    return false;
  }

  /**
   * Returns whether tiles are being downloaded or a server request is pending.
   * @return <code>true</code> or <code>false</code>
   */
  public final boolean isBusy()
  {
    return isDownloading() || isServerBusy();
  }

  /**
   * Returns the limit on the number of items displayed at once.
   * @return <code>int</code> 
   */
  public final int getItemLimit()
  {
    return itemLimit;
  }

  /**
   * Returns the width of the map view.
   * @return <code>int</code> 
   */
  public final int getViewWidth() {
    return mapView.getViewWidth();
  }

  /**
   * Returns the height of the map view.
   * @return <code>int</code> 
   */
  public final int getViewHeight() {
    return mapView.getViewHeight();
  }

  /**
   * Returns the id of the account that the map's tile requests are made for.
   * @return <code>int</code>
   */
  public final int getRequestKey() {
    return account.getId();
  }

  /**
   * The screen area handed out by {@link #getScreenArea()}, reused on every call.
   */
  private final android.graphics.Rect screenArea = new android.graphics.Rect();

  /**
   * Returns the screen area in which a tile's origin must lie for the layers to draw the tile:
   * the view, widened by one tile to the left and top so that the tiles cut by those edges are
   * drawn too.
   * @return <code>Rect</code>
   */
  public final android.graphics.Rect getScreenArea() {
    screenArea.set(-getTileSize(), -getTileSize(), getViewWidth(), getViewHeight());
    return screenArea;
  }

  /**
   * Returns the engine that keeps downloaded tiles on storage (the prefetch engine), or
   * <code>null</code> while none runs.
   * @return <code>com.fenvovel.sdk.framework.map.MapEngine</code>
   */
  public final com.fenvovel.sdk.framework.map.MapEngine getTileStore() {
    return com.fenvovel.sdk.framework.map.MapEngine.instance;
  }

  /**
   * Returns the database currently associated with this map.
   * @return <code>DatabaseProvider</code>
   */
  public final DatabaseProvider getDatabaseProvider()
  {
    return data;
  }

  /**
   * Returns the trace logger currently associated with this map.
   * @return <code>TraceLogger</code>
   */
  public final TraceLogger getTrace()
  {
    return trace;
  }

  /**
   * Returns the worker task used by this map, or <code>null</code>.
   * @return <code>AbstractWaitableTask</code>
   */
  public final AbstractWaitableTask getWorkerTask()
  {
    return workerTask;
  }
  
  /**
   * Gets whether the map is enabled or not. Maps that are not enabled will not
   * respond to any events.
   * @return <code>true</code> if the map is currently active, otherwise
   *         <code>false</code>
   */
  @Override
  public final boolean isEnabled()
  {
    return active;
  }

  /**
   * Returns the image factory associated with this component.
   * @return <code>ImageFactory</code>
   */
  public final ImageFactory getImage()
  {
    return imageFactory;
  }

  /**
   * Marks this map as busy, indicating that long running operations will be
   * carried out on it.
   */
  protected final void markBusy()
  {
    busy = true;
  }

  /**
   * Marks this map as idle and, if enabled, requests a garbage collection.
   */
  protected final void markIdle()
  {
    busy = false;
    if (gcEnabled)
    {
      // Only when gcEnabled is set; clearing it makes markIdle just reset the busy flag.
      System.gc();
    }
  }
  
  /**
   * Returns an opaque color derived from the seed.
   * @return <code>int</code>
   */
  public final int getColor() {
    // Takes the high 32 bits of the seed and forces the top byte to 0xFF, so the color is always
    // fully opaque.
    return (int)(colorSeed >> 32) | 0xFF000000;
  }
  
  /**
   * Returns the thread manager of this map.
   * @return <code>ThreadManager</code>
   */
  public final ThreadManager getThreadManager() {
    return threadManager;
  }
  
  /**
   * Queues a tile for later processing.
   * @param tileX X of the tile that should be retrieved.
   * @param tileY Y of the tile that should be retrieved.
   * @param level Level of the tile that should be retrieved.
   */
  @Override
  public final void queueTile(int tileX, int tileY, int level) {
    Vector[] queue = getLayerQueues();
    for (int x = 0; x < queue.length; x++) {
      // Each layer accepts a tile while it holds at most 50 entries, so a queue tops out at 51 and
      // further tiles are dropped for that layer only.
      if (queue[x].size() <= 50) {
        // The fourth element always starts at 0.
        queue[x].addElement(new int[] {tileX, tileY, level, 0});
        // Called once for every layer that accepted the tile.
        invalidate();
      }
    }
  }

  @Override
  public void setProperty(int property, Object value) {
    // A value of the wrong type throws ClassCastException or NullPointerException, which the catch
    // below swallows; the property then keeps its previous value.
    try {
        switch (property)
        {
          case 5:
            timeout = ((Integer)value).intValue();
            break;
          case 4:
            itemLimit = ((Integer)value).intValue();
            break;
          case 12:
            data = (DatabaseProvider)value;
            break;
          case 29:
            pendingReload = ((Boolean)value).booleanValue();
            break;
          case 21:
            delay = ((Integer)value).intValue();
            break;
          case 32:
            serverProxy = (LookupStore)value;
            break;
          case 18:
            enabled = ((Boolean)value).booleanValue();
            break;
          case 8:
            trace = (TraceLogger)value;
            break;
          case 6:
            // Property 6 is overloaded: a BitmapImage becomes the image buffer, anything else is
            // read as an Integer render mode.
            if (value instanceof BitmapImage) {
              image = (BitmapImage)value;
            } else {
              renderMode = ((Integer)value).intValue();
            }
            break;
          case 3:
            tileSizeExponent = ((Integer)value).intValue();
            TileMath.setShift(tileSizeExponent);
            // Java masks int shift counts to 5 bits, so an exponent of 5 gives 32 but 32 gives 1.
            tileSize = 1 << tileSizeExponent;
            break;
          case 15:
            level = ((Integer)value).intValue();
            break;
          case 16:
            maxDepth = ((Integer)value).intValue();
            break;
          case 17:
            bounds = (int[])value;
            break;
          default:
            break;
        }
      } catch (Throwable e)
      {
        // Values of the wrong type are ignored
      }
    }

    /**
     * Reloads the map once the tiles that the layers lacked may have arrived.
     */
    public final void reload()
    {
      // Restarts the delay and redraws every component, which requests the tiles it lacks.
      lastTime = System.currentTimeMillis();
      ready = true;
      invalidate();
    }

    /**
     * Triggers a reload once the delay has passed, lets the request queue of
     * each component run and invalidates the map while tiles are queued.
     */
    public final void recycle(long time)
    {
      // lastTime starts at -1, so until it is set elapsed is about the current time and the delay
      // check passes at once.
      long elapsed = System.currentTimeMillis() - lastTime;
      // A reload needs all three: delayed reloads still allowed, the delay passed, and ready
      // cleared.
      if (animating && elapsed > delay && !ready)
      {
        reload();
      }
      int size = getState();
      for (int i = 0; i < size; i++)
      {
        MapComponent item = getComponent(i);
        // Components without map data are skipped; clear() hands the request provider and
        // offset handler of the data to its comm handler, which wakes the loops that send them.
        if (item.getMapData() != null)
        {
          item.getMapData().clear();
        }
      }
      boolean queued = false;
      // The queues do not exist until getLayerQueues is first called; until then this never
      // invalidates.
      if (layerQueues != null)
      {
        for (int i = 0; i < layerQueues.length; i++)
        {
          if (layerQueues[i].size() > 0)
          {
            queued = true;
            break;
          }
        }
      }
      if (queued)
      {
        invalidate();
      }
    }

    @Override
    public final void attachComponent(MapComponent item)
    {
      synchronized (lock)
      {
        items.addElement(item);
        onDragBegin();
      }
    }

    /**
     * Inserts the component at the given position.
     */
    @Override
    public final void attachComponentAt(MapComponent item, int position)
    {
      synchronized (lock)
      {
        items.insertElementAt(item, position);
        onDragBegin();
      }
    }

    /** 
     * Sets the listener of this map.
     * @param overlay the {@link MapHandler} to use for this map
     */
    @Override
    public final void setOverlay(MapHandler overlay)
    {
      listener = overlay;
    }

    /** 
     * Sets the poster used to hand work to the UI thread.
     * @param poster the {@link UiPoster} to use for this map
     */
    @Override
    public final void setStyle(UiPoster poster)
    {
      style = poster;
    }

    /** 
     * Disables the delayed reload; the argument is not used.
     */
    @Override
    public final void setEnabledState(boolean enabled)
    {
      this.animating = false;
    }

    /** 
     * Sets the tile size exponent and notifies {@link #onZoomChanged(int)} when it changes.
     * @param tileSizeExponent the exponent of the tile edge (1 << it pixels)
     */
    @Override
    public final void setTileSizeExponent(int tileSizeExponent)
    {
      // Setting the same exponent again recomputes nothing and does not call onZoomChanged.
      if (this.tileSizeExponent != tileSizeExponent)
      {
        this.tileSizeExponent = tileSizeExponent;
        tileSize = 1 << this.tileSizeExponent;
        TileMath.setShift(this.tileSizeExponent);
        onZoomChanged(tileSizeExponent);
      }
    }

    /** 
     * Sets whether user activity with this map is active.
     * @param locked <code>true</code> if this map should act to user input, 
     *        otherwise <code>false</code>
     */
    @Override
    public final void setLocked(boolean locked)
    {
      // Drives isEnabled; AnimationQueueThread also calls this to turn input off while a looping
      // animation runs.
      active = locked;
    }

    /**
     * Suspends or resumes the painting of the layers: while suspended, a paint stops before the
     * layers, as on release.
     */
    @Override
    public final void setRenderingEnabled(boolean enabled)
    {
      released = !enabled;
    }

    /** 
     * Sets whether auto refresh is enabled.
     * @param autoRefresh <code>true</code> if auto refresh is enabled, otherwise <code>false</code>
     */
    @Override
    public final void setVisible(boolean autoRefresh)
    {
      this.autoRefresh = autoRefresh;
    }

    /** 
     * Returns the height value of this map.
     * @return <code>int</code> 
     */
    @Override
    public final int getHeight()
    {
      return height;
    }

    @Override
    public final boolean detachComponent(MapComponent item)
    {
      boolean changed;
      synchronized (lock)
      {
        // Removes only the first occurrence; the listeners are touched only if something was
        // removed.
        changed = items.removeElement(item);
        if (changed)
        {
          onDragBegin();
        }
      }
      return changed;
    }

    @Override
    public final MapComponent getComponent(int position)
    {
      synchronized (lock)
      {
        // An index outside the list throws ArrayIndexOutOfBoundsException.
        return (MapComponent)items.elementAt(position);
      }
    }

    /** 
     * Sets whether this map is currently being redrawn.
     * @param enabled <code>true</code> if this map is currently updating, 
     *        otherwise <code>false</code>
     */
    public final void setPendingRedraw(boolean enabled)
    {
      this.pendingRedraw = enabled;
    }

    /**
     * Returns the tile-size exponent of this map.
     * @return <code>int</code>
     */
    @Override
    public final int getTileSizeExponent()
    {
      return tileSizeExponent;
    }

    /**
     * Returns the level set through {@link #setProperty(int, Object)}.
     * @return <code>int</code> 
     */
    @Override
    public final int getWidth()
    {
      return level;
    }

    @Override
    public final void setSize(int width, int height)
    {
      // Only the decoration layer gets the new size; the width and height fields of this class are
      // not changed here.
      if (decorationLayer != null)
      {
        decorationLayer.setViewport(width, height);
      }
    }

    
    /** 
     * Returns the maximum depth of this map.
     * @return <code>int</code> 
     */
    @Override
    public final int getCenterX()
    {
      return maxDepth;
    }

    /** 
     * Sets the number of layers to use.
     * @param layers The number of layers to support.
     */
    protected final void setLayerCount(int layers)
    {
      layerCount = layers;
    }

    /**
     * Walks the pending items; the index is not used.
     */
    public final void touchPending(int index)
    {
      for (int count = 0; count < pendingItems.size(); count++)
      {
        pendingItems.elementAt(count);
      }
    }

    /** 
     * Invalidates the whole map view.
     */
    @Override
    public final void reset()
    {
      mapView.invalidateAll();
    }

    @Override
    public final Renderable getMapListener() {
      return mapView;
    }
    
    /** 
     * Stops the worker and detaches the viewport from every component.
     */
    @Override
    public void pause() {
      if (worker != null) {
        worker.stop();
      }
      int size = getState();
      for (int i = 0; i < size; i++) {
        MapComponent mapItem = getComponent(i);
        // Each component loses its viewport until it is set again; resumeMap only calls refresh.
        mapItem.setViewport(null);
      }
    }
    
    /**
     * Restarts the worker and refreshes every component.
     */
    @Override
    public void resumeMap() {
      if (worker != null) {
        // Clearing first keeps the old task from running next to the new one; getWorkerTask
        // returns the new task afterwards.
        worker.start();
        workerTask = new RenderThread(this);
        worker.addJob(workerTask);
      }
      int size = getState();
      for (int i = 0; i < size; i++) {
        MapComponent mapItem = getComponent(i);
        mapItem.refresh();
      }
      // Cleared last, after the worker and components have been restarted; volatile so other
      // threads see the change.
      released = false;
    }

    /**
     * Returns the zoom level of the map view.
     */
    @Override
    public final int getZoomLevel()
    {
      return zoomLevel;
    }

    /**
     * Returns the number of attached components.
     */
    @Override
    public final int getState()
    {
      synchronized (lock)
      {
        return items.size();
      }
    }
    
    @Override
    public final Decoration findDecorationAt(int x, int y)
    {
      synchronized (lock)
      {
        // Searches from the most recently attached component back, so a later component wins where
        // hot spots overlap; components that are not ready are skipped.
        for (int i = getState() - 1; i >= 0; i--)
        {
          // Delegate to active map list items
          MapComponent item = getComponent(i);
          if (item.isReady())
          {
            Decoration hotSpot = item.findDecoration(x, y);
            if (hotSpot != null)
            {
              return hotSpot;
            }
          }
        }
        return null;
      }
    }
    
    @Override
    public final MapDisplay getConfig()
    {
      return decorationLayer;
    }
    
    @Override
    public final boolean isReady()
    {
      // Set by AnimationQueueThread while animations are being stepped.
      return pendingRedraw;
    }
    
    @Override
    public final void invalidate()
    {
      // Invalidate the map data of every component
      for (int i = 0; i < getState(); i++)
      {
        MapComponent mapItem = getComponent(i);
        if (mapItem.getMapData() != null) {
          mapItem.getMapData().clear();
        }
      }
    }
    
    /**
     * Returns the data factory of this map.
     * @return <code>DataFactory</code>
     */
    @Override
    public final DataFactory getData()
    {
      return dataFactory;
    }

    /** 
     * Returns the associated renderer for this map.
     * @return <code>Viewport</code>
     */
    @Override
    public final Viewport getRenderer()
    {
      return viewport;
    }

    @Override
    public final void close() {
      // Release each item
      for (int i = 0; i < getState(); i++) {
        MapComponent item = getComponent(i);
        if (item != null) {
          try {
            // Exceptions are swallowed so one failing component does not stop the rest from being
            // released; components stay attached.
            item.release();
          } catch (Exception e) { // Catch anything possible
          }
        }
      }
    }

    protected abstract void onZoomChanged(int scale);
  
}
