package com.fenvovel.app.android.fido;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Hashtable;

public class AndroidFidoResourceManager extends ResourceManager
{
   public static ResourceManager getInstance()
   {
      if (instance == null)
      {
         instance = new AndroidFidoResourceManager();         
      }
      return instance;
   }

   /**
    * Gets the module index of module name. 
    */
   @Override
   protected final int indexOfModule(String name)
   {
      if(name.indexOf("preference_bundle.client") != -1)
         return 14;
      else if(name.indexOf("preference_lite.client") != -1)
         return 15;
      else
         return super.indexOfModule(name);
      
   }
   
   @Override
   public final void onModuleData(ConfigStore store, DataBuffer data)
   {
      int module = -1;
      
      LookupStore lookupStore = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(
         BaseApplication.getInstance().getDataFactory());

      String bundle = lookupStore.getValue((byte) 1, (byte) 6);
      if (data.getStringCount() > 0)
   			module = indexOfModule(data.readString(0));
   		
   		if(module == 6)
   		{
   		  byte[] buff = data.getBinary();
   		  if(buff != null)
        {
           storeBytes(buff, 119000010);
        }
	        if("FN".equalsIgnoreCase(bundle))
   		 {
   		    applyServerTree(buff);
   		 }
      }
      else if(module == 14)
      {
         byte[] buff = data.getBinary();       
         if(buff != null)
        {
           storeBytes(buff, 119000008);
        }
         if("TN_bundle".equalsIgnoreCase(bundle))
            applyServerTree(buff);
      }
      else if(module == 15)
      {
         byte[] buff = data.getBinary();       
         
         if(buff != null)
        {
           storeBytes(buff, 119000009);
        }
         
         if("SN_lite".equalsIgnoreCase(bundle))
            applyServerTree(buff);
      }
      else
      {
         super.onModuleData(store, data);
      }
   }

   /**
    * Applies the given preference tree and stores it. Where allowed, its
    * entries outside the map type group keep their previously stored values.
    * @param data The serialized preference tree.
    */
   @Override
   public final void applyServerTree(byte[] data)
   {
      final int MAPTYPE_PREF_GROUP_ID = 8000;
      final int MAPSCALE_PREF_ID = 1040;
      DataBuffer buff = BaseApplication.getInstance().getDataFactory().parseBuffer(data, 0);
      localizeTree(buff);
      ByteMap store = DataStoreRegistry.getStore(28);
      final byte[] defaultPrefBuffer = store.get(new Integer(119000006));
      
      if (!ServerProxyRegistry.getInstance().getTraffic().isBusy()
            && ServerProxyRegistry.getInstance().getMap().isSupported(MAPSCALE_PREF_ID))
      {
         Hashtable preferencesMap = new Hashtable();
         if (defaultPrefBuffer != null)
         {
            DataBuffer defaultPrefBufferDataBuffer = BaseApplication.getInstance().getDataFactory().parseBuffer(
               defaultPrefBuffer, 0);
            for (int i = 0; i < defaultPrefBufferDataBuffer.getChildCount(); i++)
            {
               DataBuffer groupDataBuffer = defaultPrefBufferDataBuffer.getChild(i);
               if(groupDataBuffer != null && groupDataBuffer.longCount() > 0)
               {
                  if(groupDataBuffer.readLong(0) == MAPTYPE_PREF_GROUP_ID )
                     continue;
               }
               for (int j = 0; j < groupDataBuffer.getChildCount(); j++)
               {
                  int category= (int) groupDataBuffer.getChild(j).readLong(0);
                  PreferenceValues values = new PreferenceValues(this);
                  values.longValue = groupDataBuffer.getChild(j).readLong(2);
                  values.stringValue = groupDataBuffer.getChild(j).readString(1); 
                  preferencesMap.put(new Integer(category), values);
               }
            }
         }
         for (int i = 0; i < buff.getChildCount(); i++)
         {
            DataBuffer groupDataBuffer = buff.getChild(i);
            if(!(groupDataBuffer.readLong(0) == MAPTYPE_PREF_GROUP_ID) )
            {
               for (int j = 0; j < groupDataBuffer.getChildCount(); j++)
               {
                  int category = (int) groupDataBuffer.getChild(j).readLong(0);
                  PreferenceValues value = (PreferenceValues) preferencesMap.get(new Integer(category));
                  if (value != null)
                  {
                     groupDataBuffer.getChild(j).writeStringAt(value.stringValue, 1);
                     groupDataBuffer.getChild(j).writeLongAt(value.longValue, 2);
                  }
               }
            }
         }
      }
      
      ServerProxyRegistry.getInstance().getTraffic().setSyncing(false);
      
      store.put(new Integer(119000006), buff.toByteArray());
      store.flush();
      ServerProxyRegistry.getInstance().getTraffic().finishSync();
   }
}
