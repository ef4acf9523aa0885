/*
 * Holds the collaborators that the map framework hands to a data source and forwards lifecycle
 * calls to them: attaching a painter connects the stored source, release disconnects it, flush
 * goes to the stored observer, and clear asks the source to resolve status for the observer and
 * handler together. Each setter only stores its argument, so these forwarding calls do nothing
 * until the matching setter has run. The tile cache kept here is never used by the other methods;
 * it is stored only so other code can fetch it through getPrefetcher.
 */
package com.fenvovel.mapprefetch.comm;

import com.fenvovel.sdk.framework.map.MapModel;

/**
 * Object that manages data in support of a map.
 */
public final class PrefetchMapData implements com.fenvovel.sdk.framework.map.data.MapDataSource
{
   /** Tile handler. */
   private com.fenvovel.sdk.framework.comm.CommListener comm;

   /** Map data observer. */
   private com.fenvovel.sdk.framework.comm.CommBuffer commListener;

   /** Tile request handler. */
   private com.fenvovel.sdk.framework.comm.CommIndexProvider commRequest;

   /** Viewport. */
   private com.fenvovel.sdk.framework.map.TileLoader mapListener;
   
   /**
    * Tile cache set through setPrefetcher and returned by getPrefetcher; it stays null until the
    * setter is called.
    */
   private com.fenvovel.mapprefetch.TileCache prefetcher;
   
   /** Default Constructor. */
   public PrefetchMapData()
   {
   }

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#getSource()
    */
   @Override
   public final com.fenvovel.sdk.framework.comm.CommListener getSource()
   {
      // Returns the CommListener stored by setSource, or null before that.
      return comm;
   } // getSource

   public final void setPrefetcher(com.fenvovel.mapprefetch.TileCache sio)
   {
      prefetcher = sio;
   }

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#setSource(com.fenvovel.sdk.framework.comm.CommListener)
    */
   @Override
   public final void setSource(com.fenvovel.sdk.framework.comm.CommListener source)
   {
      comm = source;
   } // setSource

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#setObserver(com.fenvovel.sdk.framework.comm.CommBuffer)
    */
   @Override
   public final void setObserver(com.fenvovel.sdk.framework.comm.CommBuffer observer)
   {
      commListener = observer;
   } // setObserver

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#setHandler(com.fenvovel.sdk.framework.comm.CommIndexProvider)
    */
   @Override
   public final void setHandler(com.fenvovel.sdk.framework.comm.CommIndexProvider request)
   {
      commRequest = request;
   } // setHandler

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#attachPainter(com.fenvovel.sdk.framework.map.CanvasPainter)
    */
   @Override
   public final void setPainter(com.fenvovel.sdk.framework.map.CanvasPainter renderer)
   {
      // The painter argument is not stored; attaching one only triggers a connect on the source,
      // and nothing happens if setSource has not run yet.
      if (comm != null)
         comm.connect();
   } // attachPainter

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#setViewport(com.fenvovel.sdk.framework.map.TileLoader)
    */
   @Override
   public final void setViewport(com.fenvovel.sdk.framework.map.TileLoader viewport)
   {
      // The viewport stored here is what getViewport returns, so tile encoding that goes through
      // getViewport needs this call first.
      mapListener = viewport;
   } // setViewport

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#setTileListener(com.fenvovel.sdk.framework.map.MapModel)
    */
   @Override
   public final void setTileListener(MapModel listener)
   {
   } // setTileListener

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#getViewport()
    */
   @Override
   public final com.fenvovel.sdk.framework.map.TileLoader getViewport()
   {
      // Returns null until setViewport has been called.
      return mapListener;
   } // getViewport
   
   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#getObserver()
    */
   @Override
   public final com.fenvovel.sdk.framework.comm.CommBuffer getObserver()
   {
      // Returns the CommBuffer stored by setObserver, which is also the target of flush.
      return commListener;
   } // getObserver

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#getHandler()
    */
   @Override
   public final com.fenvovel.sdk.framework.comm.CommIndexProvider getHandler()
   {
      // Returns the CommIndexProvider stored by setHandler.
      return commRequest;
   } // getHandler

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#getTileListener()
    */
   @Override
   public final MapModel getTileListener()
   {
      // Always null, because setTileListener discards its argument.
      return null;
   } // getTileListener

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#clear()
    */
   @Override
   public final void clear()
   {
      // Each field is read once into a local, so the null check and the resolveStatus call below
      // use the same three references within this call.
      com.fenvovel.sdk.framework.comm.CommListener source = comm;
      com.fenvovel.sdk.framework.comm.CommBuffer providerLocal = commListener;
      com.fenvovel.sdk.framework.comm.CommIndexProvider requestorLocal = commRequest;

      // If any of source, observer or handler is unset, clear does nothing at all.
      if (source != null && providerLocal != null && requestorLocal != null)
         source.resolveStatus(providerLocal, requestorLocal);
   } // clear

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#flush()
    */
   @Override
   public final void flush()
   {
      // Without an observer, flush is a no-op.
      if (commListener != null)
         commListener.flush();
   } // flush

   /* (non-Javadoc)
    * @see com.fenvovel.sdk.framework.map.data.MapDataSource#release()
    */
   @Override
   public final void release()
   {
      // Disconnects the same source that setPainter connected; with no source set, nothing
      // happens.
      if (comm != null)
         comm.disconnect();
   } // release
   
   public final com.fenvovel.mapprefetch.TileCache getPrefetcher()
   {
      return prefetcher;
   }
} // PrefetchMapData
