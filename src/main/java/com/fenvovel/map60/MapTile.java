package com.fenvovel.map60;

import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.features.FeatureVisual;

/**
 * 
 * Map-60 tile data item
 *
 */
final class MapTile extends DataRecord implements TileData
{
  /**
   * item (style) collection for this tile
   */
  MapItem[] items;

  /**
   * Label features of this tile
   */
  protected FeatureVisual[] features;

  /**
   * Tile kind
   */
  byte kind = -1;

  public MapTile()
  {
	super();
  }

  /**
   * Creates tile from known data
   * 
   * @param uid Map tile identifier
   * @param size Map tile fetch size
   * @param buffer Unprocessed raw data
   */
  public MapTile(long uid, int size, byte[] buffer)
  {
    super(uid, size, buffer);
  }

  /**
   * Associates given items with the tile
   * Every item contains its KIND and related indices
   * 
   * @param items item collection assigned to the tile
   */
  @Override
  public final void setItems(MapItem[] items)
  {
    this.items = items;
  }

  /**
   * Gives list of items associated with the tile
   * Every item contains its KIND and related indices
   * Items are assumed to be in ascendant order by their kind
   * 
   * @return items collection associated with the tile  
   */
  @Override
  public final MapItem[] getItems()
  {
    return items;
  }

  /* (non-Javadoc)
   * @see com.fenvovel.framework.map.TileData#getStyles()
   */
  @Override
  public final FeatureVisual[] getStyles()
  {
	  return this.features;
  }

  /**
   * @return constant 13 for this tile type
   */
  @Override
  public final int getPixelSize()
  {
    return 13;
  }

  /**
   * @return tile kind
   */
  @Override
  public final byte getKind()
  {
	  return this.kind;
  }
}
