/*
 * Decompresses a gzip stream through a 4 KB buffer and exposes it as a ByteSource; the public
 * constructor delegates to the private one, which passes 4096 to GZIPInputStream.
 */
package com.fenvovel.data.android.gzip;

import com.fenvovel.framework.data.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class GzipReader extends GZIPInputStream implements ByteSource
{
  public GzipReader(InputStream inputStream) throws IOException
  {
    this(inputStream, 1024 * 4);
    
  }
  
  private GzipReader(InputStream inputStream, int size) throws IOException
  {
    // the buffer is always 4 KB, whatever size is passed
    super(inputStream, 4096);
    
  }
}
