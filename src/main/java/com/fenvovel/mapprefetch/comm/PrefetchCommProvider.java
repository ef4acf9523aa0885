package com.fenvovel.mapprefetch.comm;

import com.fenvovel.app.BaseApplication;

/**
 * CommBuffer implementation that supplies the next batch of tiles to prefetch
 */
public final class PrefetchCommProvider implements com.fenvovel.sdk.framework.comm.CommBuffer
{

   /** Map for prefetching tiles */
   private com.fenvovel.sdk.impl.map.BaseMapView mapCore;
   /** Data source. */
   private com.fenvovel.sdk.framework.map.data.MapDataSource dataSource;
   
   /**
    * Planner state that this provider reads tile ids and pending steps from; the same planner type
    * is passed to PrefetchRequestHandler.
    */
   private com.fenvovel.mapprefetch.PrefetchPlanner state;

   /**
    * Constructor
    * @param mapCore Map for prefetching tiles
    * @param state Prefetch planner state
    * @param dataSource Data source.
    */
   public PrefetchCommProvider(com.fenvovel.sdk.impl.map.BaseMapView mapCore, com.fenvovel.mapprefetch.PrefetchPlanner state, com.fenvovel.sdk.framework.map.data.MapDataSource dataSource) {
      this.mapCore = mapCore;
      this.dataSource = dataSource;
      this.state = state;
   }

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.comm.CommBuffer#flush()
    */
   @Override
   public final void flush()
   {
   }

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.comm.CommBuffer#readBlock(int)
    */
   @Override
   public final byte[] readBlock(int handle)
   {
      byte[] encodedTile = null;
      long[] tileList = null;
      // While the cache is over quota, disabled or the app is busy, nothing is taken or planned
      // and this call returns null.
      if (state.tileCache.isOverQuota() || !state.tileCache.isEnabled() || BaseApplication.getInstance().getStatus().isBusy() )
         tileList = null;
      else if (state.tileList != null)
      {
         // A batch is taken only once at least eight ids are queued; with fewer, one pending step
         // is planned instead.
         if (state.tileList.size() >= 8)
         {
            // take the next batch of eight tile ids
            tileList = new long[8];
            for (int i = 0; i < tileList.length; i++)
               tileList[i] = state.tileList.get(i);
         }
         else if (state.pending.size() > 0)
         {
            // plan the next pending prefetch step
            state.prefetchNeighbors(state.planRows, state.planCols, ((Integer) state.pending.elementAt(0)).intValue());
            // Removed only after prefetchNeighbors returns, so the step stays queued if planning
            // throws.
            state.pending.removeElementAt(0);
         }
      }
      // Planning calls leave tileList null, so only a full batch of eight is encoded.
      if (tileList != null && tileList.length > 0)
         encodedTile = dataSource.getViewport().encodeTile(tileList, mapCore.getData(), Integer.MAX_VALUE);

      // Null tells the caller there is no block to send on this call.
      return encodedTile;
   }
}
