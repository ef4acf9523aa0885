/*
 * Takes preference module data from the server and merges it into the saved preference tree.
 * onModuleData maps the data's first string to a module index and stores the binary payload under
 * a key for that index. It passes the payload to applyServerTree only when the profile value read
 * with (1, 6) names the matching platform. applyServerTree parses and localizes the new tree,
 * copies saved labels and values onto it, and replaces key 119000006 in store 28.
 */
package com.fenvovel.app.android.rogers;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Hashtable;

public final class RogersPreferenceModule extends ResourceManager 
{
	/**
	* Returns the instance.
	*
	* @return 
	*/
	public static ResourceManager getInstance()
	{
		// Builds a RogersPreferenceModule only while the instance field is null; otherwise returns
		// whatever that field already holds.
		if ( instance == null )
		{
			instance = new RogersPreferenceModule();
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
		// Matching is by substring, and the bundle marker is tested first, so a name containing
		// both markers yields 14.
		if ( string.indexOf( "preference_bundle.client" ) != -1 )
		{
			return 14;
		}
		else if ( string.indexOf( "preference_lite.client" ) != -1 )
		{
			return 15;
		}
		else
		{
			return super.indexOfModule( string );
		}
	}

	/**
	* Updates resources from server.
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
		// With no strings the index stays -1, matches no branch below, and goes to the superclass
		// handler.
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

			// The payload is stored whatever the platform, but it is applied only on a
			// case-insensitive platform match. With platformFull "TN_bundle", an index 6 payload
			// is stored under 119000010 and not applied, while an index 14 payload is applied.
			if ("RN".equalsIgnoreCase(platformFull))
			{
				applyServerTree( rawBytes );
			}
		}
		else if( index == 14  )
		{
			rawBytes = data.getBinary();
			if( rawBytes != null )
			{
				storeBytes( rawBytes, 119000008 );
			}

			if ("TN_bundle".equalsIgnoreCase(platformFull))
			{
				applyServerTree( rawBytes );
			}
		}
		else if( index == 15  )
		{
			rawBytes = data.getBinary();
			if( rawBytes != null )
			{
				storeBytes( rawBytes, 119000009 );
			}

			if ("SN_lite".equalsIgnoreCase(platformFull))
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

		// Saved values are carried over only when traffic is online and feature 1040 is supported;
		// otherwise the new tree is saved exactly as parsed and localized.
		if ( !ServerProxyRegistry.getInstance().getTraffic().isOffline() &&  ServerProxyRegistry.getInstance().getMap().supports( 1040 ) )
		{
			Hashtable entriesByKey = new Hashtable();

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
						RogersEntry entry = new RogersEntry();
						entry.value = sub_data.getChild( j ).readLong( 2 );
						entry.label = sub_data.getChild( j ).readString( 1 );

						// Keys come from long slot 0 cast to int; a duplicate key keeps the later
						// child's label (string 1) and value (long 2).
						entriesByKey.put( new Integer( key ), entry );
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

					RogersEntry entry = ( RogersEntry )entriesByKey.get(new Integer(key));
					if (entry == null)
					{
						continue;
					}

					sub_data.getChild( j ).writeStringAt( entry.label, 1 );
					sub_data.getChild( j ).writeLongAt( entry.value, 2 );
				}
			}
		}
			
		
		ServerProxyRegistry.getInstance().getTraffic().setOffline( false );
		// The stored tree is replaced whole, so items missing from the new payload are dropped
		// from storage.
		map.put( new Integer( 119000006 ), dataTree.toByteArray() );
		map.flush();
			
		ServerProxyRegistry.getInstance().getTraffic().commit();
	}


}
