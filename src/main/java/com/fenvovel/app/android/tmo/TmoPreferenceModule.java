/*
 * Takes preference module data from the server and merges it into the saved preference tree,
 * filtering some feature items. onModuleData maps the data's first string to a module index and
 * stores the payload under a key for that index. It applies the payload only when the profile
 * platform name matches that index. applyServerTree parses and localizes the new tree and, while
 * online with feature 1040 supported, copies saved labels and values onto new children with equal
 * keys. Regional switches and route flags can exclude keys 100, 101, 7, 104 and 103 from this
 * copy, and the result then replaces key 119000006 in store 28.
 */
package com.fenvovel.app.android.tmo;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Hashtable;

public final class TmoPreferenceModule extends ResourceManager 
{
	/**
	* Returns the instance.
	*
	* @return 
	*/
	public static ResourceManager getInstance()
	{
		if ( instance == null )
		{
			instance = new TmoPreferenceModule();
		}
		return instance;
	}

	/**
	* Returns given module index string.
	*
	* @param string
	* @return 
	*/
	@Override
	protected final int indexOfModule( String string )
	{
		// Only the lite marker is recognized here and it maps to 14, whose payload is stored under
		// 119000009.
		if ( string.indexOf( "preference_lite.client" ) != -1 )
		{
			return 14;
		}
		else
		{
			return super.indexOfModule( string );
		}
	}

	/**
	* Occurs on module(s) data arrival.
	*
	* @param configStore
	* @param data
	*/
	@Override
	public final void onModuleData( ConfigStore configStore, DataBuffer data )
	{
		byte[] rawBytes;
		String platformFull = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest( BaseApplication.getInstance().getDataFactory() ).getValue( ( byte ) 1, ( byte ) 6 );

		int index = -1;
		if ( data.getStringCount() > 0 )
		{
			 index = indexOfModule( data.readString( 0 ) );
		}
		if ( index == 6 )
		{
			rawBytes = data.getBinary();
			if( rawBytes != null )
			{
				storeBytes( rawBytes, 119000010 );
			}

			// Case-insensitive: "TMO_prem" applies index 6 payloads and "TMO_lite" applies index
			// 14 ones; all other platforms only store them.
			if ("TMO_prem".equalsIgnoreCase(platformFull))
			{
				applyServerTree( rawBytes );
			}
		}
		else if( index == 14  )
		{
			rawBytes = data.getBinary();
			if( rawBytes != null )
			{
				storeBytes( rawBytes, 119000009 );
			}

			if ("TMO_lite".equalsIgnoreCase(platformFull))
			{
				applyServerTree( rawBytes );
			}
		}
		else
		{
			super.onModuleData( configStore, data );
		}
	}


	@Override
	public final void applyServerTree( byte[] rawBytes )
	{

		DataBuffer dataTree = BaseApplication.getInstance().getDataFactory().parse( rawBytes, 0 );
		DataBuffer data;
		DataBuffer sub_data;

		/**
		* Localize
		* */
		localizeTree( dataTree );

		/**
		* Apply on data.
		*/
		
		ByteMap map = DataStoreRegistry.getStore( 28 );
		byte[] rawData = map.get( new Integer( 119000006 ) );

		if ( !ServerProxyRegistry.getInstance().getTraffic().isOffline() &&  ServerProxyRegistry.getInstance().getMap().supports( 1040 ) )
		{
			Hashtable previousEntries = new Hashtable();

			//the first item is the header item, and need to skip it.
			if ( rawData != null )
			{ 
				data = BaseApplication.getInstance().getDataFactory().parse( rawData, 0 );	
				for ( int i = 0; i < data.getChildCount(); i++ )
				{
					sub_data = data.getChild( i );
					
					//the bundle header info item: 8000
					if (sub_data != null && sub_data.longCount() > 0 && sub_data.readLong(0) == 8000)
						continue;
	
					for ( int j = 0; j < sub_data.getChildCount(); j++ )
					{
						int key = ( int )sub_data.getChild( j ).readLong( 0 );
						
						boolean   shouldAdd = true;
						
						// A saved value for these keys is not kept when the matching
						// RegionalFeatures switch is set. For example, key 7 with trafficOff true
						// never enters previousEntries, so the server tree's key 7 item stays
						// unchanged.
						if(
							( key == 100 && RegionalFeatures.getInstance().trafficCameraOff )
						 || ( key == 101 && RegionalFeatures.getInstance().speedLimitOff    )
						 || ( key == 7   && RegionalFeatures.getInstance().trafficOff       )
						 || ( key == 104 && RegionalFeatures.getInstance().speedLimitOff    )
						 || ( key == 103 && RegionalFeatures.getInstance().laneAssistOff    ))
						{
								shouldAdd = false;
						}
						if(shouldAdd)
						{
							TmoEntry entry = new TmoEntry();
							entry.value = sub_data.getChild( j ).readLong( 2 );
							entry.label = sub_data.getChild( j ).readString( 1 );

							previousEntries.put( new Integer( key ), entry );
						}
					}
				}
			}

			for ( int i = 0; i < dataTree.getChildCount(); i++ )
			{
				sub_data = dataTree.getChild( i );
				//the bundle header info item: 8000
				if (sub_data.readLong(0) == 8000)
					continue;
				
				for ( int j = 0; j < sub_data.getChildCount(); j++ )
				{
					int key = ( int )sub_data.getChild( j ).readLong( 0 );

					boolean   shouldAdd = true;
					// Route flags are read for every child. A flag of 0 leaves that child as sent
					// by the server: key 100 with TRAFFIC_CAMERA, 101 with TRAFFIC_SPEED_TRAP, 7
					// with TRAFFIC, 104 with TRAFFIC_SPEED_LIMIT, and 103 with LANE_ASSIST.
					int   trafficSupport = ServerProxyRegistry.getInstance().getRoute().getFlag("TRAFFIC");
	 			        int   trafficCameraSupport = ServerProxyRegistry.getInstance().getRoute().getFlag("TRAFFIC_SPEED_TRAP");
	 			        int   cameraSupport = ServerProxyRegistry.getInstance().getRoute().getFlag("TRAFFIC_CAMERA");
	 			        int   speedLimitSupport = ServerProxyRegistry.getInstance().getRoute().getFlag("TRAFFIC_SPEED_LIMIT");
	 			        int    laneAssistSupport = ServerProxyRegistry.getInstance().getRoute().getFlag("LANE_ASSIST");
					//sync setting features with the server's traffic flags.
					if(
							( key == 100 && cameraSupport == 0) 
						 || ( key == 101 && trafficCameraSupport == 0)   
						 || ( key == 7 && trafficSupport == 0    ) 
						 || ( key == 104 && speedLimitSupport == 0)
						 || ( key == 103 && laneAssistSupport == 0)
					){
					        shouldAdd = false;
					}
					if(shouldAdd)
					{
						// A child is overwritten only if its key passes both filters and exists in
						// the saved tree.
						TmoEntry entry = ( TmoEntry )previousEntries.get(new Integer(key));
						if (entry == null)
						{
							continue;
						}

						sub_data.getChild( j ).writeStringAt( entry.label, 1 );
						sub_data.getChild( j ).writeLongAt( entry.value, 2 );
					}
				}
			}
		}
			
		
		ServerProxyRegistry.getInstance().getTraffic().setOffline( false );
		// Replacing the stored tree whole drops any saved item the new payload no longer contains.
		map.put( new Integer( 119000006 ), dataTree.toByteArray() );
		map.flush();
			
		ServerProxyRegistry.getInstance().getTraffic().commit();
	}


}
