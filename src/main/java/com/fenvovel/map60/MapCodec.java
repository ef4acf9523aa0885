package com.fenvovel.map60;

import com.fenvovel.audio.android.AndroidMediaRecorder;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.TileLoader;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.FeatureVisual;
import java.util.Vector;

/**
 * Decode and encode binary map tiles
 */
public class MapCodec implements TileCodec
{
  /**
   * Bit-Ops for data demarshalling
   */
  protected BitOps decoder;

  /**
   * Projection defining map positioning (x/y)
   */
  protected ZoomLevels projection;

  /**
   * Map data sources
   */
  private Holder primarySource;
  private Holder secondarySource;
  private Holder tertiarySource;

  /**
   * Provides the modules used to build request headers
   */
  private ServiceLocator dataFactory;

  /**
   * Raw map item tag set for the compressed data
   */
  private static int kindBasic = 2, kindExtended = 3, kindSpecial = 4;

  /**
   * Creates new Codec with sources for map data
   * 
   * @param handlePool handle pool
   * @param primary primary data source
   * @param secondary 2-nd data source
   * @param tertiary 3-rd data source
   * @param bitOps bitOps processing unit to decode compressed data
   * @param projection projection definition for x/y positioning
   * @param locator locator of the request header modules
   */
  protected MapCodec(HandlePool handlePool, final Holder primary,
    final Holder secondary, final Holder tertiary, final BitOps bitOps,
    final ZoomLevels projection, final ServiceLocator locator)
  {
    this.decoder = bitOps;
    this.projection = projection;

    primarySource = primary;
    secondarySource = secondary;
    tertiarySource = tertiary;
    dataFactory = locator;
  }

  /* (non-Javadoc)
   * @see com.fenvovel.framework.map.TileCodec#createTile(com.fenvovel.framework.data.DataBuffer)
   */
  @Override
  public TileData createTile(DataBuffer src)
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

      final int position = (int)(token & 0x00ffffff);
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
    if (kind_id == kindExtended)
    {
      tile.kind = 6;
      data[0] = 6;
    }
    else if (kind_id == kindSpecial)
    {
      tile.kind = 7;
      data[0] = 7;
    }
    else if (kind_id == kindBasic)
    {
      data[0] = 0;
    }
    return tile;
  }

  /**
   * Parses MAP TILE item with its KIND, optional Name and points
   *
   * @param decoder non-NULL decoder to obtain data
   * @param data non-NULL raw map data
   * @param pos int[0] current position in raw data block (caller's variable passed by reference)
   * @param tile resulting item data
   * @param scale_x x origin added to the first point
   * @param scale_y y origin added to the first point
   * @param zoom shift applied to the stored coordinates
   * @param has_names true if the item carries a name
   * @return number of bytes parsed
   */
  private static int parseFeature(final BitOps decoder, final byte[] data, final int[] pos,
    final TileFeatureData tile, final int scale_x, final int scale_y, final int zoom, boolean has_names)
  {
    int start_pos = pos[0];
    try
    {
      // get item kind id
      tile.setKind(data[pos[0]]);
      if (tile.getKind() < 0)
      {
        tile.ready = true;
        tile.setKind((byte)(-tile.getKind()));
      }
      else
      {
        tile.ready = false;
      }
      pos[0]++;

      // parses optional feature name
      if (has_names)
      {
        int slen = (int)decoder.readVarLong(data, pos);
        if (slen > 0)
        {
          try
          {
            tile.name = new String(data, pos[0], slen, "UTF-8");
          }
          catch (Throwable t)
          {
          }
          pos[0] += slen;
        }
      }

      final int common_slen = decoder.getShort(data, pos[0]);
      pos[0] += 2;

      if (common_slen > 0)
      {
        tile.loaded = true;

        int[] points = new int[common_slen << 1];// x,y values
        int N = common_slen;
        int item_index = 0;
        int x = 0, y = 0;

        // first point is absolute, the following ones are deltas
        for (int k = 0; k < N; k++)
        {
          if (k == 0)
          {
            x = ((int)decoder.readVarLong(data, pos) << zoom) + scale_x;
            y = ((int)decoder.readVarLong(data, pos) << zoom) + scale_y;
          }
          else
          {
            x += (int)(decoder.readVarLong(data, pos) << zoom);
            y += (int)(decoder.readVarLong(data, pos) << zoom);
          }
          int level_x = MapScaleUtil.levelIndexOf(x);
          int level_y = MapScaleUtil.toMapUnits(y);
          points[item_index] = level_x;
          points[item_index + 1] = level_y;
          item_index += 2;
        }
        if (points.length > 2)
        {
          tile.rawPoints = points;
          tile.coordCount = common_slen;
          tile.colors = new int[common_slen << 1];
          if (tile.name != null)
          {
            tile.minLevel = tile.name.hashCode();
          }
          else
          {
            tile.minLevel = -1;
          }
        }
      }
    }
    catch (Throwable t)
    {
    }
    return pos[0] - start_pos;
  }

  /**
   * Finds Line Collection from tile that is closest to the given style item
   * Searches in Points data for the line point closest to the current feature location
   * @param items non-NULL lines data to search in
   * @param feature item having x/y location
   * @return parent line from given tile
   */
  private MapItem findClosest(final MapItem[] items, final FeatureVisual feature)
  {
    int x = feature.getScreenX(), y = feature.getScreenY();

    MapItem closest = null;

    int min = Integer.MAX_VALUE;
    for (int i = 0; i < items.length; i++)
    {
      int[] index = items[i].getIndices();
      if (index != null)
      {
        for (int k = 2; k < index.length - 1; k += 2)
        {
          // test segment i-1 - i
          int dist = projection.tileKey(index[k - 1], index[k - 2], index[k + 1], index[k], y, x);
          if (dist < min)
          {
            closest = items[i];
            min = dist;
          }
        }
      }
    }
    return closest;
  }

  /**
   * Creates tile from the given data block
   * @param data non-NULL data block to decode tile from
   * @param loader loader receiving the parsed line items
   * @return decoded tile data
   */
  @Override
  public final TileData decodeTile(final byte[] data, final TileLoader loader)
  {
    if (data == null)
      throw new IllegalArgumentException("compressed data is null when unmarshal Vector");
    final MapTile tile = new MapTile();

    if (data.length != 0)
    {
      int[] buffer_pos = {1};
      final long sysid = decoder.readVarLong(data, buffer_pos);
      tile.setId(sysid);
      final int pixels = (int)decoder.readVarLong(data, buffer_pos);
      tile.setSize(pixels);
      final long pads = decoder.readVarLong(data, buffer_pos);
      tile.kind = (byte)decoder.readVarLong(data, buffer_pos);
      final int tile_items = (int)decoder.readVarLong(data, buffer_pos);
      final int feature_count = (int)decoder.readVarLong(data, buffer_pos);
      // every item and every label takes at least one byte of the block
      final int remaining = data.length - buffer_pos[0];
      if (tile_items > remaining || feature_count > remaining)
        throw new IllegalArgumentException("item count exceeds compressed data size when unmarshal Vector");

      MapItem[] items = null;
      if (tile_items > 0 || feature_count > 0)
      {
        boolean has_name = (data[0] != 7);

        // reads origin and shift for compressed item points (X,Y)
        int mask_x = decoder.readInt(data, buffer_pos[0]);
        buffer_pos[0] += 4;
        int mask_y = decoder.readInt(data, buffer_pos[0]);
        buffer_pos[0] += 4;
        int shift = data[buffer_pos[0]];
        buffer_pos[0]++;
        // parse line items (with sorting by kind) first
        if (tile_items > 0)
        {
          items = new MapItem[tile_items];

          for (int n = 0; n < tile_items; n++)
          {
            TileFeatureData style = new TileFeatureData();
            int item_len = parseFeature(decoder, data, buffer_pos, style, mask_x, mask_y, shift, has_name);
            // find place within predecessors
            int pos = n;
            for (int k = 0; k < n; k++)
            {
              MapItem curr = items[k];

              if (style.getKind() >= curr.getKind())
              {
                // do nothing : not found yet
                continue;
              }
              else
              {
                // shift all consequent items
                for (int w = n; w > k; w--)
                {
                  items[w] = items[w - 1];
                }
                items[k] = style;
                pos = k;
                break;
              }
            }// end of search loop
            if (pos == n)
            {
              // was not found within predecessor set
              // place in the tail
              items[n] = style;
            }
          }
          loader.applyItems(tile, items);
        }

        // link labels to the closest line item
        if (feature_count > 0)
        {
          tile.features = new FeatureVisual[feature_count];
          for (int feature_index = 0; feature_index < feature_count; feature_index++)
          {
            FeatureVisual style = new MapLabelItem();
            AndroidMediaRecorder.parseFeature(decoder, data, buffer_pos, style, mask_x, mask_y, shift);
            tile.features[feature_index] = style;
            // link label item to its line item
            if (items != null)
            {
              String category = style.getLabel();
              byte type = style.getIconType();
              if (type == 31 || type == 34)
              {
                // do NOT link these feature types
                continue;
              }
              if ((category == null) || (category.length() != 1) || (category.equals("*")))
              {
                // only single-character categories other than '*' are linked
                continue;
              }
              MapItem feature = findClosest(items, style);
              ((MapLabelItem)style).sourceLabel = feature;
            }
          }
        }
      }
    }

    return tile;
  }

  /**
   * Creates tiles from the given data block
   * The block holds a single tile, a 199 list of tiles, or 198 lists of tiles
   * @param data non-NULL data block to read and decode
   * @param factory non-NULL factory to create DataBuffer blocks
   * @return list with created tiles 
   */
  @Override
  public Vector decodeTiles(byte[] data, DataFactory factory)
  {
    Vector result = new Vector();

    final DataBuffer src = factory.wrap(data, 0);

    if ((src.longCount() > 0) && (src.getChildCount() == 0) && ((((int)src.readLong(0)) == kindBasic) || (((int)src.readLong(0)) == kindSpecial) || (((int)src.readLong(0)) == kindExtended)))
    {
      result.addElement(createTile(src));
    }
    else if ((src.longCount() > 0) && (src.getChildCount() == 0) && (((int)src.readLong(0)) == 1250))
    {
      result.addElement(createTile(src));
    }
    else
    {
      if ((src.longCount() > 1) && (((int)src.readLong(1)) == 199))
      {
        for (int i = 0; i < src.getChildCount(); i++)
          result.addElement(createTile(src.getChild(i)));
      }
      else
      {
        for (int i = 0; i < src.getChildCount(); i++)
        {
          final DataBuffer src2 = src.getChild(i);
          if (src2.getChildCount() == 0)
          {
            if ((src2.longCount() > 0) && (src2.getChildCount() == 0) && ((((int)src2.readLong(0)) == kindBasic) || (((int)src2.readLong(0)) == kindSpecial) || (((int)src2.readLong(0)) == kindExtended)))
            {
              result.addElement(createTile(src2));
            }
          }
          else if (((int)src2.readLong(1)) == 198)
          {
            for (int x = 0; x < src2.getChildCount(); x++)
              result.addElement(createTile(src2.getChild(x)));
          }
        }
      }
    }
    return result;
  }

  /**
   * Packs map tiles into single binary file for the multi-tile request
   * Each tile includes its 3-long header (KIND, UID, and SIZE)    
   *
   * @param kind request kind; 2 requests 1250 tiles in a 199 list, others a 196 list
   * @param tiles non-NULL vector with tile keys (long[]{uid,size,?})
   * @param factory data factory to create single tile blocks
   * @return output non-NULL buffer with binary data for multiple requested tiles
   */
  @Override
  public byte[] encodeTiles(final int kind, Vector tiles, final DataFactory factory) 
  {
    final DataBuffer output = factory.getBuffer();
    int buffer_version = 196;
    if (kind == 2)
      buffer_version = 199;

    final DataBuffer composite = factory.getBuffer();
    output.appendChild(composite);

    composite.writeLong(buffer_version); // list tag

    final DataBuffer fields = this.dataFactory.getModules().allocate((byte)4);
    final DataBuffer values = this.dataFactory.getModules().allocate((byte)1);
    composite.appendChild(fields);
    composite.appendChild(values);

    for (int i = 0; i < tiles.size(); i++)
    {
      final DataBuffer tile = factory.getBuffer();
      long[] key = (long[])tiles.elementAt(i);
      if (kind == 2)
        tile.writeLong(1250L);
      else
      {
        if (key.length > 2)
        {
          long req_kind = key[2];
          if (req_kind == 3)
          {
            tile.writeLong(kindSpecial);
          }
          else if (req_kind == 4)
          {
            tile.writeLong(kindExtended);
          }
          else
            continue; // a tile without a kind tag is not requested
        }
        else
        {
          tile.writeLong(kindBasic);
        }
      }
      tile.writeLong(key[0]); // UID
      tile.writeLong(key[1]); // Size
      composite.appendChild(tile); // Tile
    }
    return output.toByteArray();
  }

}
