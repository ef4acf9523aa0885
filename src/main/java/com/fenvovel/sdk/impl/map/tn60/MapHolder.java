/*
 * Holds one Tn60MapFactory, created when the class loads and shared through getInstance.
 */
package com.fenvovel.sdk.impl.map.tn60;

import com.fenvovel.sdk.framework.map.MapFactory;

/**
 * Holds the shared map factory.
 * 
 */
public final class MapHolder
{
   private static final MapFactory instance = new Tn60MapFactory();
   
   private MapHolder()
   {
      super();
   }
   
   public static MapFactory getInstance()
   {
      return instance;
   }
}
