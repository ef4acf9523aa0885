/*
 * Creates map engines by filling in the file node factory, thread manager and image factory
 * singletons and passing them to the inherited createMap overload. It supplies a TileParser as the
 * tile loader for a given type. The constructor is protected, so MapHolder in the same package
 * creates the shared instance.
 */
package com.fenvovel.sdk.impl.map.tn60;

import com.fenvovel.data.android.FileTxNodeFactory;
import com.fenvovel.framework.account.AccountFeature;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.Renderable;
import com.fenvovel.sdk.framework.map.TileLoader;
import com.fenvovel.sdk.framework.map.decoration.DecorationFactory;
import com.fenvovel.sdk.impl.image.ImageFactoryHolder;
import com.fenvovel.thread.ThreadManager;

public final class Tn60MapFactory
   extends com.fenvovel.sdk.impl.map.AndroidMapFactory
{
   protected Tn60MapFactory()
   {

   }

   @Override
   public final MapEngine createMap(Renderable renderable, AccountFeature account,
            DecorationFactory decorationFactory,Object context)
   {
      return createMap(renderable, account, FileTxNodeFactory.getInstance(),
               ThreadManager.getInstance(), ImageFactoryHolder.getFactory(),
               decorationFactory,context);
   }
   
   @Override
   public final TileLoader createTileLoader(MapEngine mapView,int type)
   {
      // Each call returns a new parser; its constructor casts mapView to TileMapView.
      return new TileParser(mapView,type);
   }
}
