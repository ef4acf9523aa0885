/*
 * Keeps map tiles and traffic records in several size-limited stores and chooses which missing
 * ones to ask the server for. A lookup tries decoded tiles, then raw route bytes, then raw tile
 * bytes, decoding on demand, then a tile matched from the current route, and can fall back to the
 * covering tile one or two zoom levels on. Requests are assembled in read from the tile list the
 * view supplies, and arriving data comes in through enqueue and onResponse, which file it by kind
 * and refresh the view. Because tileList also filters arriving tiles and traffic records, a
 * selection or prefetchTiles must run before those arrive.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.comm.ByteSource;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.LongIndex;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.TileLoader;
import com.fenvovel.framework.map.TileSet;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.route.PathTreeManager;
import com.fenvovel.framework.serverproxy.RouteListRequest;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.traffic.TrafficCache;
import com.fenvovel.framework.traffic.TrafficRecord;
import com.fenvovel.framework.ui.MapView;
import java.util.Enumeration;
import java.util.Vector;

public class MapTileCache
  implements RequestHandler, ByteSource, com.fenvovel.framework.serverproxy.ServerListener
{
  /**
   * Being static, these defaults are replaced for every later instance once a constructor reads
   * overriding settings.
   */
  private static int tileCacheLimit = 300;

  private static int routeTileCacheLimit = 600;

  private static int trafficCacheLimit = 120;

  private static int searchCacheLimit = 100;

  private static int poiCacheLimit = 60;

  private static int binaryCacheLimit = 200;

  /**
   * Becomes true once any stored traffic record is not valid; nothing in this class sets it back
   * to false.
   */
  private boolean trafficAlert;

  private PathTreeManager currentRoute;

  private AdjustableLevel handset;

  /**
   * Incremented on every selectTiles call; even values allow 10 tiles per batch and odd values 15,
   * so limits go 10, 15, 10 across calls.
   */
  private int requestCounter;

  /**
   * Tile keys the view currently wants; selectTiles, selectTilesForType and prefetchTiles replace
   * it, and arriving tiles and traffic records whose keys it lacks are dropped.
   */
  private LongIndex tileList;

  private Account offlineAccount;

  private Account onlineAccount;

  private Account fallbackAccount;

  /**
   * Label tiles stored since the last flush; with lastFlushTime it limits how often such tiles
   * trigger a refresh.
   */
  private int pendingUpdateCount;

  private long lastFlushTime;

  private ServiceLocator mapContext;

  private CommManager commManager;

  private MapView uiState;

  private MapViewBase appContext;

  private ConnectionInfo requestQueue;

  private DataFactory dataStore;

  private TrafficCache trafficService;

  private TileCodec tileDecoder;

  private ObjectStore tileCache;

  private ObjectStore routeTileCache;

  private ObjectStore detailCache;

  private ObjectStore tileObjectCache;

  private ObjectStore trafficObjectCache;

  private Holder primaryTileSource;

  private Holder secondaryTileSource;

  private ZoomLevels tileMath;

  public MapTileCache(MapViewBase appContext, ServiceLocator serviceLocator, ConnectionInfo connection, HandlePool handlePool, Holder primaryTileSource, Holder secondaryTileSource, DataFactory factory)
  {
    System.currentTimeMillis();
    pendingUpdateCount = 0;
    lastFlushTime = 0L;
    mapContext = serviceLocator;
    commManager = serviceLocator.getComm();
    uiState = appContext.getView();
    this.appContext = appContext;
    requestQueue = connection;
    dataStore = serviceLocator.getCache();
    trafficService = appContext.getTrafficManager();
    tileDecoder = appContext.getCodec();
    ObjectStore settings = appContext.dataCallback;
    int binaryFlag;
    if (settings != null)
    {
      tileCacheLimit = readIntSetting(settings, 3, tileCacheLimit);
      routeTileCacheLimit = readIntSetting(settings, 4, routeTileCacheLimit);
      trafficCacheLimit = readIntSetting(settings, 5, trafficCacheLimit);
      searchCacheLimit = readIntSetting(settings, 6, searchCacheLimit);
      poiCacheLimit = readIntSetting(settings, 7, poiCacheLimit);
      binaryCacheLimit = readIntSetting(settings, 16, binaryCacheLimit);
      // Binary mode is on when setting 2 equals 1, including when it is missing, since 1 is the
      // default passed; any other number turns it off.
      binaryFlag = (readIntSetting(settings, 2, 1) == 1) ? 1 : 0;
    }
    else
    {
      binaryFlag = 0;
    }
    if (binaryFlag != 0)
    {
      // A non-null factory only supplies the two serialized tile stores; the detail cache and all
      // plain stores come from the locator's cache.
      DataFactory storeFactory = (factory == null) ? dataStore : factory;
      tileCache = storeFactory.createSerializedStore(tileCacheLimit, true, new TileBinaryCodec("cache_map_tiles_binary"));
      routeTileCache = storeFactory.createSerializedStore(routeTileCacheLimit, true, new TileBinaryCodec("cache_map_tiles_route_binary"));
      detailCache = dataStore.createStore(binaryCacheLimit, true);
    }
    else
    {
      tileCache = dataStore.createStore(tileCacheLimit, true);
      routeTileCache = dataStore.createStore(routeTileCacheLimit, true);
      detailCache = dataStore.createStore(300, true);
    }
    // The decoded-tile store is sized by trafficCacheLimit, the same value applyCacheLimit
    // restores later, and the traffic store by poiCacheLimit.
    tileObjectCache = dataStore.createStore(trafficCacheLimit, true);
    trafficObjectCache = dataStore.createStore(poiCacheLimit, true);
    this.primaryTileSource = primaryTileSource;
    this.secondaryTileSource = secondaryTileSource;
    tileMath = appContext.getZoomLevels();
  }

  /**
   * Only an Integer value is used; a missing key or another type yields the default, so with key 3
   * absent the tile limit keeps its current value, 300 unless changed earlier.
   */
  private static int readIntSetting(ObjectStore store, int key, int defaultValue)
  {
    Object value = store.get(new Integer(key));
    return (value instanceof Integer) ? ((Integer)value).intValue() : defaultValue;
  }

  /**
   * Splits the key into two coordinates at the given zoom through tileMath, shifts each right by
   * shift, then packs them, y first, with shift as the level; loadTileWithFallback passes the
   * target zoom itself as shift.
   */
  private long computeTileKey(long key, int zoom, int shift)
  {
    int baseX = tileMath.scaleStep(key, zoom);
    int baseY = tileMath.scaleOffset(key, zoom);
    int x = MapScaleUtil.shiftRight(baseX, shift);
    int y = MapScaleUtil.shiftRight(baseY, shift);
    return tileMath.packTile(y, x, shift);
  }

  private TileData getTile(long key, int zoom)
  {
    return loadTileFromCache(new Long(key), zoom, false);
  }

  /**
   * Sources are tried in a fixed order: decoded tiles, route bytes, tile bytes, then the offline
   * account's data only when useOffline is set; returns null when nothing matches and no route
   * supplies a tile.
   */
  private TileData loadTileFromCache(Long key, int zoom, boolean useOffline)
  {
    RouteMatcher.getInstance().updateMotion(handset, tileObjectCache);
    TileData tile = (TileData)tileObjectCache.get(key);
    if (tile == null)
    {
      byte[] bytes = (byte[])routeTileCache.get(key);
      if (bytes == null)
      {
        bytes = (byte[])tileCache.get(key);
        if (bytes == null && useOffline && offlineAccount != null)
        {
          bytes = offlineAccount.getData();
        }
      }
      // Payloads shorter than two bytes count as absent and are not decoded.
      tile = (bytes != null && bytes.length >= 2) ? decodeTile(bytes, zoom, key.longValue()) : null;
      // Last resort: a tile matched from the current route, cached so the next lookup hits
      // tileObjectCache; a failed put still returns it.
      if (tile == null && currentRoute != null)
      {
        tile = RouteMatcher.getInstance().match(currentRoute, key.longValue(), zoom);
        if (tile != null)
        {
          try
          {
            tileObjectCache.put(key, tile);
          }
          catch (Throwable e)
          {
          }
        }
      }
    }
    return tile;
  }

  /**
   * With searchNeighbors and a miss, tries the covering tile at zoom+1, then zoom+2, while each
   * stays inside ZoomLevels.LEVEL_TABLE; at the second-to-last index only the last level is tried,
   * at the last index none. The tile returned may therefore belong to another zoom.
   */
  private TileData loadTileWithFallback(Long key, int zoom, boolean skipCache, boolean skipOnline, boolean searchNeighbors)
  {
    TileData tile = loadTileFromCache(key, zoom, false);
    // Try the tile covering this key on the next two zoom levels
    if (searchNeighbors && tile == null && zoom < ZoomLevels.LEVEL_TABLE.length - 1)
    {
      int next = zoom + 1;
      tile = getTile(computeTileKey(key.longValue(), zoom, next), next);
      if (tile == null && next < ZoomLevels.LEVEL_TABLE.length - 1)
      {
        next++;
        tile = getTile(computeTileKey(key.longValue(), zoom, next), next);
      }
    }
    return tile;
  }

  /**
   * Decodes with the view's marker set and sets the tile's size to the zoom it was found at; a
   * failed cache put still returns the tile, while a failed decode gives null.
   */
  private TileData decodeTile(byte[] bytes, int zoom, long key)
  {
    if (bytes != null)
    {
      TileLoader loader = appContext.getMarkerSet();
      TileData tile = tileDecoder.decodeTile(bytes, loader);
      if (tile != null)
      {
        tile.setSize(zoom);
        try
        {
          tileObjectCache.put(new Long(key), tile);
        }
        catch (Throwable e)
        {
        }
        return tile;
      }
    }
    return null;
  }

  /**
   * Builds the next batch of entries. Type 3 walks the list from getTiles(10), skipping keys
   * already queued, already cached, or just restored from the offline account; other types go to
   * selectTilesForType.
   */
  private synchronized Vector selectTiles(int type, int parity, int count)
  {
    Vector batch;
    if (type == 3)
    {
      batch = new Vector();
      tileList = appContext.getTiles(10);
      int length = tileList.getLength();
      System.currentTimeMillis();
      int maxTiles = (requestCounter % 2 == 0) ? 10 : 15;
      for (int index = 0; index < tileList.getCount() && batch.size() < maxTiles; ++index)
      {
        long key = tileList.getLongAt(index);
        // The key is rebuilt from the listed one at the list's length, and the rebuilt key is what
        // gets checked and requested.
        long tileKey = MapScaleUtil.packCoord(MapScaleUtil.toScreenCoord(key, length), MapScaleUtil.toScreenSize(key, length), length);
        Long boxed = new Long(tileKey);
        // Only keys in the requested parity slot are taken
        if (((tileKey >> 24) + tileKey) % 1 != parity)
        {
          continue;
        }
        if (containsTile(batch, boxed.longValue()))
        {
          continue;
        }
        if (tileObjectCache.containsKey(boxed) || tileCache.containsKey(boxed) || routeTileCache.containsKey(boxed))
        {
          continue;
        }
        if (restoreFromOffline(boxed))
        {
          continue;
        }
        batch.addElement(makeTileEntry(tileKey, length));
      }
    }
    else
    {
      batch = selectTilesForType(type);
    }
    ++requestCounter;
    return batch;
  }

  /**
   * Type 2 needs a key absent from detailCache that the fallback account cannot supply; type 1
   * needs a missing record or one older than 300000 ms, so a six-minute-old record is reloaded and
   * a four-minute-old one is not; other types need a key in none of the three tile stores that the
   * online account cannot supply.
   */
  private boolean shouldLoadTile(int type, Long key)
  {
    boolean load;
    if (type == 2)
    {
      boolean notInCache = !detailCache.containsKey(key);
      load = notInCache && !restoreFromFallback(key);
    }
    else if (type == 1)
    {
      TrafficRecord record = (TrafficRecord)trafficObjectCache.get(key);
      load = (record == null) ? true : (System.currentTimeMillis() - record.getRecordTime() > 300000L);
    }
    else
    {
      boolean notInCaches = !tileObjectCache.containsKey(key) && !tileCache.containsKey(key) && !routeTileCache.containsKey(key);
      load = notInCaches && !restoreFromOnline(key);
    }
    return load;
  }

  /**
   * Wraps the fallback bytes in a StubFeatureCollection stored in detailCache; reports true
   * whenever bytes exist, even if building or storing the entry throws.
   */
  private boolean restoreFromFallback(Long key)
  {
    if (fallbackAccount != null)
    {
      byte[] bytes = fallbackAccount.getData();
      if (bytes != null)
      {
        try
        {
          TileData entry = new StubFeatureCollection(key, 0, bytes);
          detailCache.put(key, entry);
        }
        catch (Exception e)
        {
        }
        return true;
      }
    }
    return false;
  }

  private static boolean containsTile(Vector batch, long key)
  {
    for (int index = 0; index < batch.size(); ++index)
    {
      if (((long[])batch.elementAt(index))[0] == key)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Serves type 2, taking keys from tileList up to limit and skipping duplicates and keys already
   * in detailCache, without consulting the fallback account.
   */
  private Vector collectTiles(int limit)
  {
    Vector batch = new Vector();
    int length = tileList.getLength();
    for (int index = 0; index < tileList.getCount() && batch.size() < limit; ++index)
    {
      Long key = tileList.getBoxedAt(index);
      if (containsTile(batch, key.longValue()))
      {
        continue;
      }
      if (detailCache.containsKey(key))
      {
        continue;
      }
      batch.addElement(makeTileEntry(key.longValue(), length));
    }
    return batch;
  }

  /**
   * Like restoreFromFallback, reports true whenever bytes exist, even if the put into tileCache
   * fails.
   */
  private boolean restoreFromOnline(Long key)
  {
    if (onlineAccount != null)
    {
      byte[] bytes = onlineAccount.getData();
      if (bytes != null)
      {
        try
        {
          tileCache.put(key, bytes);
        }
        catch (Exception e)
        {
        }
        return true;
      }
    }
    return false;
  }

  private static long[] makeTileEntry(long key, int length)
  {
    return new long[] { key, length };
  }

  /**
   * Refreshes tileList with the view's default tiles and keeps at most 10 or 15 keys, by
   * requestCounter parity, that shouldLoadTile accepts.
   */
  private Vector selectTilesForType(int type)
  {
    tileList = appContext.getDefaultTiles();
    int length = tileList.getLength();
    Vector batch = new Vector();
    int maxTiles;
    maxTiles = (requestCounter % 2 == 0) ? 10 : 15;

    if (type == 2)
    {
      batch = collectTiles(maxTiles);
    }
    else if (batch.size() == 0)
    {
      int skipped = 0;
      for (int index = 0; index < tileList.getCount() && batch.size() < maxTiles && skipped < 15; ++index)
      {
        Long key = tileList.getBoxedAt(index);
        if (!shouldLoadTile(type, key))
        {
          continue;
        }
        batch.addElement(makeTileEntry(key.longValue(), length));
        if (type == 1)
        {
          skipped++;
        }
      }
    }
    return batch;
  }

  private boolean restoreFromOffline(Long key)
  {
    if (offlineAccount != null)
    {
      byte[] bytes = offlineAccount.getData();
      if (bytes != null)
      {
        try
        {
          tileCache.put(key, bytes);
        }
        catch (Exception e)
        {
        }
        return true;
      }
    }
    return false;
  }


  @Override
  public final boolean isActive()
  {
    return true;
  }

  public final TileData getTileWithNeighbors(long key, int zoom, boolean unused)
  {
    return loadTileWithFallback(new Long(key), zoom, false, true, true);
  }

  public final TileData getTileWithoutNeighbors(long key, int zoom, boolean unused, boolean unused2)
  {
    return loadTileWithFallback(new Long(key), zoom, false, true, false);
  }

  public final void applyCacheLimit()
  {
    setCacheCapacity(trafficCacheLimit);
  }

  @Override
  public final void handle(byte signal, byte reason, ModuleNotifier notifier)
  {
  }

  public final void setCacheCapacity(int capacity)
  {
    if (tileObjectCache != null)
    {
      tileObjectCache.resize(capacity);
    }
  }

  public final void setOfflineAccount(Account account)
  {
    offlineAccount = account;
  }

  /**
   * When label updates are pending, resets the counter, records the flush time and refreshes the
   * view; otherwise does nothing.
   */
  @Override
  public final void enqueue(RequestInfo request)
  {
    if (pendingUpdateCount > 0)
    {
      pendingUpdateCount = 0;
      lastFlushTime = System.currentTimeMillis();
      appContext.refresh();
    }
  }

  /**
   * Decodes the payload with dataStore and stores each tile whose key is in tileList, counting
   * those of pixel size 25 as label tiles.
   */
  @Override
  public final void enqueue(RequestInfo request, boolean enable)
  {
    byte[] payload = request.getPayload();
    Vector tiles = tileDecoder.decodeTiles(payload, dataStore);
    boolean labelTile = false;
    boolean stored = false;
    for (int index = 0; index < tiles.size(); ++index)
    {
      TileData tile = (TileData)tiles.elementAt(index);
      // tileList must already be set by a selection or prefetchTiles here.
      if (!tileList.containsKey(tile.getTimestamp()))
      {
        continue;
      }
      if (tile.getPixelSize() == 25)
      {
        pendingUpdateCount++;
        labelTile = true;
      }
      storeTile(tile, false, request.getId());
      stored = true;
    }
    // Label tiles trigger a redraw only in batches of at least 8, at most once a second
    if (stored && !appContext.isPainting() && (!labelTile || (pendingUpdateCount >= 8 && System.currentTimeMillis() - lastFlushTime > 1000L)))
    {
      // With 9 label tiles pending and 1.2 s since the last flush this runs, with 5 pending it
      // waits; batches without label tiles refresh unless the view is painting.
      appContext.refresh();
      // Without labels shown the counter is not reset here, so it keeps growing until
      // enqueue(request) clears it.
      if (MapConfig.showLabels && labelTile)
      {
        pendingUpdateCount = 0;
        lastFlushTime = System.currentTimeMillis();
        appContext.scheduleRefresh(100L);
      }
    }
  }

  public final void setHandset(AdjustableLevel level)
  {
    handset = level;
  }

  /**
   * Ignores null tiles, tiles without data and kind 3; pixel size 25 goes as an object into
   * detailCache when absent and its capacity is above zero, anything else as raw bytes, and store
   * failures are swallowed.
   */
  public final void storeTile(TileData tile, boolean preferRoute, int requestId)
  {
    if (tile != null && tile.getData() != null && tile.getKind() != 3)
    {
      Long key = new Long(tile.getTimestamp());
      if (tile.getPixelSize() == 25)
      {
        try
        {
          if (!detailCache.containsKey(key) && detailCache.capacity() > 0)
          {
            detailCache.put(key, tile);
          }
        }
        catch (Throwable e)
        {
        }
      }
      else
      {
        try
        {
          // If preferRoute is set but routeTileCache already has the key, the else branch still
          // adds the bytes to tileCache when missing there.
          if (preferRoute && !routeTileCache.containsKey(key))
          {
            routeTileCache.put(key, tile.getData());
          }
          else if (!tileCache.containsKey(key))
          {
            byte[] bytes = tile.getData();
            tileCache.put(key, bytes);
          }
        }
        catch (Throwable e)
        {
        }
      }
    }
  }

  public final void setCurrentRoute(PathTreeManager route)
  {
    currentRoute = route;
  }

  @Override
  public final void onStatus(ServerRequest request, byte first, byte second)
  {
  }

  /**
   * Type 0 carries tiles, each built from a buffer and stored without route preference, with one
   * refresh if any arrived; other types carry traffic records, kept only when their id is in
   * tileList and cached under the id of the record the traffic service returns.
   */
  @Override
  public final void onResponse(ServerRequest request, int type)
  {
    RouteListRequest routeRequest = (RouteListRequest)request;
    if (type == 0)
    {
      Vector results = routeRequest.getResults();
      if (results.size() > 0)
      {
        for (int index = 0; index < results.size(); ++index)
        {
          DataBuffer buffer = (DataBuffer)results.elementAt(index);
          TileData tile = tileDecoder.createTile(buffer);
          storeTile(tile, false, type);
        }
        appContext.refresh();
      }
    }
    else
    {
      Enumeration enumeration = routeRequest.getResults().elements();
      while (enumeration.hasMoreElements())
      {
        DataBuffer buffer = (DataBuffer)enumeration.nextElement();
        TrafficRecord record = trafficService.load(buffer);
        if (tileList.containsKey(record.getRecordId().longValue()))
        {
          TrafficRecord stored = trafficService.store(record);
          Long key = stored.getRecordId();
          try
          {
            trafficObjectCache.put(key, stored);
          }
          catch (Exception e)
          {
          }
          boolean previous = trafficAlert;
          // Non-short-circuit OR: the flag stays true once any invalid record is seen.
          trafficAlert = !stored.isValid() | previous;
        }
      }
      appContext.refresh();
    }
  }

  @Override
  public final void onError(ServerRequest request, int type)
  {
    if (request.getResponseBytes() != null)
    {
      appContext.refresh();
    }
  }

  /**
   * Status 12 while online is ignored; any other status, or 12 while offline, goes to onError.
   */
  @Override
  public final void onProgress(ServerRequest request, int type, int status)
  {
    if (status != 12 || !mapContext.isOnline())
    {
      onError(request, type);
    }
  }

  /**
   * Returns null when nothing needs requesting; parity is used only for type 3.
   */
  @Override
  public final synchronized byte[] read(int type, int parity)
  {
    Vector batch = selectTiles(type, parity, 1);
    return (batch.size() > 0) ? tileDecoder.encodeTiles(type, batch, dataStore) : null;
  }

  public final void setOnlineAccount(Account account)
  {
    onlineAccount = account;
  }

  /**
   * Type 5 requests are dropped; others flush pending label updates.
   */
  @Override
  public final void dequeue(RequestInfo request)
  {
    if (request.getType() != 5)
    {
      enqueue(request);
    }
  }

  protected final ObjectStore getRouteTileCache()
  {
    return routeTileCache;
  }

  public final void setFallbackAccount(Account account)
  {
    fallbackAccount = account;
  }

  protected final void flushAllCaches()
  {
    trafficObjectCache.clear();
    if (detailCache != null)
    {
      detailCache.clear();
    }
    tileObjectCache.clear();
    routeTileCache.clear();
    tileCache.clear();
  }

  /** Drops the traffic records only (MapViewBase.clearTraffic). */
  public final void clearTraffic()
  {
    if (trafficObjectCache != null)
    {
      trafficObjectCache.clear();
    }
  }

  protected final void flushRouteAndAll()
  {
    if (routeTileCache != null)
    {
      routeTileCache.clear();
    }
    flushAllCaches();
  }

  /**
   * While counting, keys the online account can supply are copied into tileCache and stop
   * counting; when any key remains, a single server request is created with this object passed for
   * both handler arguments.
   */
  public final void prefetchTiles()
  {
    tileList = appContext.getDefaultTiles();
    // Throws ClassCastException unless the default tile list is a TileSet.
    long[] keys = ((TileSet)tileList).getTiles();
    int count = 0;
    for (int index = 0; index < keys.length; ++index)
    {
      long key = keys[index];
      Long boxed = new Long(key);
      if (shouldLoadTile(0, boxed))
      {
        ++count;
      }
    }
    if (count > 0)
    {
      boolean byModule = 0 == 2 || 0 == 3;
      if (byModule)
      {
        while (count > 0)
        {
          commManager.sendRequest(0, this, this, requestQueue, 60000L, false, null, (byte)0);
          count -= Math.min(10, 15);
        }
      }
      else
      {
        mapContext.createServerRequest(requestQueue, this, this).fetchRoutes(false, 0);
      }
    }
  }

  public final void clearCaches()
  {
    ObjectStore cache = tileObjectCache;
    if (cache != null)
    {
      cache.clear();
    }
    if (tileCache != null)
    {
      tileCache.clear();
    }
    if (routeTileCache != null)
    {
      routeTileCache.clear();
    }
    if (tileObjectCache != null)
    {
      tileObjectCache.clear();
    }
    if (trafficObjectCache != null)
    {
      trafficObjectCache.clear();
    }
    if (detailCache != null)
    {
      detailCache.clear();
    }
  }
}
