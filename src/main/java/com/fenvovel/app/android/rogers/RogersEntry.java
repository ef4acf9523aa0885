package com.fenvovel.app.android.rogers;

public class RogersEntry{

	String label;
	long   value;
	
	/**
	* Packs key.
	*
	* @param networkId
	* @param roamingId
	* @param mask
	* @return 
	*/
	public static long packKey( int networkId, int roamingId, int mask )
	{
		// Wraps roamingId into 0..2^(19-mask)-1. With mask 0, roamingId -1 becomes 524287, then
		// shifts above bit 24.
		roamingId += 1 << 19 - mask;
		roamingId %= ( 1 << 19 - mask );
		long key = ( ( long )roamingId << 24 ) | ( long )networkId;
		return key;
	}

	/**
	* Packs keys in place.
	*
	* @param range a list of keys
	*/
	public static void packKeys( long[] range )
	{
		for ( int i = 0; i < range.length; i++ )
		{
			range[ i ] = packKey(( int )( range[ i ] >> 32 ), ( int )( range[ i ] & 0xFFFFFFFFL ), 0 );
		}
	}
	
	
}
