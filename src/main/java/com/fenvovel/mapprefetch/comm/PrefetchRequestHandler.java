package com.fenvovel.mapprefetch.comm;

/**
 * CommIndexProvider implementation that passes received tile data to the prefetcher
 */
public final class PrefetchRequestHandler extends com.fenvovel.sdk.impl.map.TileReplyHandler implements com.fenvovel.sdk.framework.comm.CommIndexProvider
{
   
   /** Prefetch planner told about received tiles. */
   private com.fenvovel.mapprefetch.PrefetchPlanner state;

   /**
    * Constructor
    * @param mapCore Map for prefetching tiles
    * @param dataSource Data provider to alert about tile requests.
    * @param state Prefetch planner state
    */
   public PrefetchRequestHandler(com.fenvovel.sdk.impl.map.BaseMapView mapCore, com.fenvovel.sdk.framework.map.data.MapDataSource dataSource, com.fenvovel.mapprefetch.PrefetchPlanner state)
   {
      // The data source passed here must be a PrefetchMapData, because getOffsets casts it to
      // reach the tile cache.
      super(mapCore, dataSource);
      this.state = state;
   }

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.comm.CommIndexProvider#getOffsets(com.fenvovel.framework.data.DataBuffer, boolean)
    */
   @Override
   public final long[] getOffsets(com.fenvovel.framework.data.DataBuffer indexes, boolean inSequence)
   {

      // Count of indexes left in the buffer; at zero or below the else branch still hands the
      // buffer over once.
      int numTiles = indexes.getChildCount();
      if (numTiles > 0)
      {
         for (int i = 0; i < numTiles; i++)
         {
            // Throws ClassCastException if the data source is not a PrefetchMapData.
            com.fenvovel.mapprefetch.TileCache p = ((PrefetchMapData)dataSource).getPrefetcher();
            if (indexes.getChild(i) != null)
            {
               p.handleData(201, indexes.getChild(i).toByteArray());
               state.evictTile(indexes.getChild(i).readLong(1));
            }
         }
      }
      else
      {
         // With no remaining indexes the whole buffer is still given to the cache and the planner,
         // exactly once.
         com.fenvovel.mapprefetch.TileCache p = ((PrefetchMapData)dataSource).getPrefetcher();
         p.handleData(201, indexes.toByteArray());
         state.evictTile(indexes.readLong(1));
      }     
         
      // Always null; received data goes to the cache and the planner instead of being returned.
      return null;
   }   
   
}
