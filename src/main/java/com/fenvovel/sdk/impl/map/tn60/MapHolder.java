package com.fenvovel.sdk.impl.map.tn60;

import com.fenvovel.sdk.framework.map.MapEngineFactory;

/**
 * Holds the shared map factory.
 * 
 */
public final class MapHolder
{
   private static final MapEngineFactory instance = new Tn60MapFactory();
   
   private MapHolder()
   {
      super();
   }
   
   public static MapEngineFactory getInstance()
   {
      return instance;
   }
}
