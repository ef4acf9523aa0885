/*
 * Singleton DataFactory that builds file-backed caches and TxNode buffers. createSession returns a
 * FileDataCache using only the handset, provider, prefix, persistence flag and logger;
 * createSerializedStore puts a CircularCache in front of such a session named by the serializer's
 * key. wrap picks how to parse a TxNode from a four-byte header, and openReader wraps a stream in
 * a GzipReader.
 */
package com.fenvovel.data.android;

import com.fenvovel.data.CacheFactory;
import com.fenvovel.sdk.impl.data.TxNode;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.ByteSource;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.DatabaseProvider;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.Serializer;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.trace.TraceLogger;

import java.io.InputStream;

public final class FileTxNodeFactory
extends CacheFactory
implements DataFactory
{
	/**
	 * volatile lets the double-checked getInstance hand out a fully built instance without locking
	 * on every call.
	 */
	private static volatile DataFactory	instance;

	private FileTxNodeFactory()
	{
	}

	private static String toHexPreview( final byte[] data )
	{
		final StringBuffer preview = new StringBuffer();
		// At most the first 16 bytes are shown. Prefixing zeros and keeping the last two hex
		// digits gives two digits per byte: 0x0A gives 0a, and -1, whose hex string is ffffffff,
		// gives ff.
		for( int i = 0; i < data.length && i < 16; i++ )
		{
			final String hex = "0000" + Integer.toHexString( data[ i ] );
			if( preview.length() > 0 )
			{
				preview.append( "," );
			}
			preview.append( hex.substring( hex.length() - 2 ) );
		}
		return preview.toString();
	}

	public final static DataFactory getInstance()
	{
		DataFactory result = instance;
		if( result == null )
		{
			synchronized( lock )
			{
				// The second check inside the lock stops two racing threads from each creating a
				// factory.
				result = instance;
				if( result == null )
				{
					result = new FileTxNodeFactory();
					instance = result;
				}
			}
		}
		return result;
	}

	@Override
	public final ObjectStore createSerializedStore( final int capacity, final boolean persistent, final Serializer serializer )
	{
		// The session always has persistence on and a null handset, so its capability check is
		// skipped; it uses the DatabaseHelper singleton.
		final ByteMap serializedCache = createSession( null, DatabaseHelper.getInstance(), serializer.getKey(), true, false, capacity, true, null );
		// With overflow allowed, a full store evicts its oldest key instead of throwing.
		return new CircularCache( capacity, true, serializedCache, serializer );
	}

	@Override
	public final ByteSource openReader( final InputStream strm )
	{
		try
		{
			return new com.fenvovel.data.android.gzip.GzipReader( strm );
		}
		catch( Throwable ex )
		{
			// Any failure building the reader, checked or not, reaches the caller undeclared.
			throw rethrowUnchecked( ex );
		}
	}

	@Override
	public final DataBuffer wrap( byte[] data, int startIndex )
	{
		final BitOps bitOps = getBitOps();

		if( data == null || data.length == 0 )
		{
			// Null or empty input gives an empty TxNode rather than null.
			return new TxNode();
		}

		int header = 0;
		if( data.length >= 4 )
		{
			// Stream header codes select the node format version
			header = bitOps.readInt( data, 0 );
			if( header == 983276848 )
			{
				// Parsing starts at offset 4, just past the header; only the third argument
				// differs between the two codes.
				return TxNode.parse( data, 4, 55, null );
			}
			else
			if( header == 983276849 )
			{
				return TxNode.parse( data, 4, 551, null );
			}
		}

		try
		{
			throw new Throwable( "unsupported TxNode stream(" + data.length + ")" + ": " + toHexPreview( data ) + ", startIndex=0, headerCode=" + header );
		}
		catch( Throwable ignore )
		{
		}
		// Input shorter than four bytes, or with any other header code, returns null.
		return null;
	}

	@Override
	public final ByteMap createSession( CapabilityQuery handset, DatabaseProvider database, String keyPrefix, boolean enablePersistence, boolean enableCompression, int capacity, boolean suppressWarnings, TraceLogger logger )
	{
		return new FileDataCache( handset, database, keyPrefix, enablePersistence, logger );
	}

	@Override
	public final DataBuffer getBuffer()
	{
		return new TxNode();
	}

	@Override
	public final void release()
	{
		// Clears the singleton so the next getInstance builds a fresh factory.
		instance = null;
	}

	// Passes checked exceptions on without declaring them
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrowUnchecked( final Throwable thrown ) throws T
	{
		throw (T) thrown;
	}
}
