package com.fenvovel.map60;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.serverproxy.ServerProxyFactory;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Retrieves and decodes tile data possessing simple MetaHeader tag ('Map','version')
 */
public final class StandardMapCodec extends MapCodec implements TileCodec
{
  protected StandardMapCodec(HandlePool pool, Holder primary, Holder secondary, Holder tertiary, BitOps bitOps, ZoomLevels projection, ServiceLocator locator)
  {
    super(pool, primary, secondary, tertiary, bitOps, projection, locator);
  }

/* (non-Javadoc)
 * @see com.fenvovel.map60.MapCodec#createTile(com.fenvovel.framework.data.DataBuffer)
 */
  @Override
  public final TileData createTile(DataBuffer src)
  {
    if (src == null)
      return null;
    final int kind_id = (int)src.readLong(0);
    final long sysid = src.readLong(1);
    final int size = (int)src.readLong(2);
    byte[] data = src.getBinary();

    if (kind_id == 1250)
      return new StubFeatureCollection(sysid, size, data);

    final MapTile tile = new MapTile(sysid, size, data);
    if (data != null)
    {
      int[] buffer_pos = {1};
      final long token = decoder.readVarLong(data, buffer_pos);
      final long pixels = decoder.readVarLong(data, buffer_pos);
      final long pads = decoder.readVarLong(data, buffer_pos);
      tile.kind = (byte)decoder.readVarLong(data, buffer_pos);

      final int position = (int)((token) & 0x00ffffff);
      final int mask_zoom = (int)((token >> 24) & 0x00ffffff);
      tile.setId(projection.packTile(position, mask_zoom, size));
    }
    else
    {
      tile.kind = 4;
      data = new byte[1];
      tile.setData(data);
    }
    // requested kinds 3 and 4 set the tile kind to 6 and 7
    if (kind_id == 3)
    {
      tile.kind = 6;
      data[0] = 6;
    }
    else if (kind_id == 4)
    {
      tile.kind = 7;
      data[0] = 7;
    }
    else if (kind_id == 2)
    {
      data[0] = 0;
    }
    return tile;
  }

  /* (non-Javadoc)
   * @see com.fenvovel.framework.map.TileCodec#decodeTiles(byte[], com.fenvovel.framework.data.DataFactory)
   */
  @Override
  public final Vector decodeTiles(byte[] data, DataFactory factory)
  {
    Vector result = new Vector();

    final DataBuffer src = factory.wrap(data, 0).getChild(0);
    if (src.getStringCount() > 0)
    {
      final String names = src.readString(0);
      final int version = (int)src.readLong(1);
      if (!"Map".equals(names) || (version != 0))
        return result;
      for (int i = 0; i < src.getChildCount(); i++)
        result.addElement(createTile(src.getChild(i)));
    }
    return result;
  }

  /* (non-Javadoc)
   * @see com.fenvovel.framework.map.TileCodec#encodeTiles(int, java.util.Vector, com.fenvovel.framework.data.DataFactory)
   */
  @Override
  public final byte[] encodeTiles(final int massage_id, Vector tiles, final DataFactory factory)
  {
    final DataBuffer composite = factory.getBuffer();
    final DataBuffer request = factory.getBuffer();

    request.writeString("Map");

    for (Enumeration e = tiles.elements(); e.hasMoreElements();)
    {
      long[] header = (long[])e.nextElement();
      int id = -1;
      if (header.length < 2)
        continue;
      if (massage_id == 2)
      {
        id = 1250;
      }
      else
      if (header.length > 2)
      {
        // map the 3-rd value to the tile id
        int pref = (int)header[2];
        if (pref == 3)
          id = 4;
        else if (pref == 4)
          id = 3;
      }
      else
      {
        if (massage_id == 1)
          id = 1244;
        else
          id = 2;
      }
      // do not add tile request without a tile id
      if (id != -1)
      {
        final DataBuffer unit = factory.getBuffer();
        unit.writeLong(id);
        unit.writeLong(header[0]); // UID
        unit.writeLong(header[1]); // Size
        request.appendChild(unit);
      }
    }
    composite.appendChild(request);
    final DataBuffer[] buffers = ServerProxyFactory.getInstance().buildRequest(factory).getBuffers();

    for (int i = 0; i < buffers.length; i++)
      composite.appendChild(buffers[i]);

    return composite.toByteArray();
  }
}
