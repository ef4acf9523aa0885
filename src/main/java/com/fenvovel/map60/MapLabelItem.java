/*
 * Holds one map label's text, icon type, angle, hit point, offset and screen position, exposed
 * through the FeatureVisual accessors, with fixed codes returned by getType and getKind. The
 * screen position set by setPosition drives the distance, viewport and occupancy checks.
 * invalidateArea and isAreaOccupied both use the single OccupancyMask instance, so a square marked
 * by one label shows up when any label later checks its surroundings.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.features.FeatureVisual;
import com.fenvovel.framework.util.GeoMath;

 final class MapLabelItem extends BaseFeature
  implements FeatureVisual
{
  public String label;
  byte iconType;
  int category;
  public int angle;
  private int hitX;
  private int hitY;
  protected int anchorX;
  protected int anchorY;
  private int offsetX;
  private int offsetY;
  protected int screenX;
  protected int screenY;
  protected int iconSize;
  private byte flags;
  protected MapLabelItem previousItem;
  protected MapLabelItem nextItem;
  protected MapItem sourceLabel;

  public MapLabelItem()
  {
    previousItem = null;
    nextItem = null;
    sourceLabel = null;
  }

  @Override
  public final byte getType()
  {
    return 20;
  }

  /**
   * Uses GeoMath.approximateHypot on the screen deltas, so items at (0,0) and (3,4) come out at
   * about 5, not necessarily exactly 5.
   */
  public final int distanceTo(MapLabelItem other)
  {
    return GeoMath.approximateHypot(screenX - other.screenX, screenY - other.screenY);
  }

  @Override
  public final void setHitPoint(int hitX, int hitY)
  {
    this.hitX = hitX;
    this.hitY = hitY;
  }

  @Override
  public final void setLabel(String label)
  {
    this.label = label;
  }

  public final boolean isInViewport(int unusedX, int unusedY, int maxX, int maxY)
  {
    // A 12-pixel margin is allowed only on the left and top: screenX of -12 passes and -13 fails,
    // while maxX and maxY are themselves inside.
    return screenX >= -12 && screenX <= maxX && screenY >= -12 && screenY <= maxY;
  }

  public final void setOffset(int offsetX, int offsetY)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  @Override
  public final void setIconType(byte value)
  {
    iconType = value;
  }

  public final void setPosition(int screenX, int screenY)
  {
    this.screenX = screenX;
    this.screenY = screenY;
  }

  @Override
  public final void setFlags(byte flags)
  {
    this.flags = flags;
  }

  @Override
  public final void setAngle(int value)
  {
    // Only the low 16 bits are kept, sign-extended, so 70000 is stored as 4464.
    angle = (short)value;
  }

  @Override
  public final boolean isEnabled()
  {
    return true;
  }

  @Override
  public final String getLabel()
  {
    return label;
  }

  @Override
  public final byte getKind()
  {
    return 15;
  }

  @Override
  public final int getHitX()
  {
    return hitX;
  }

  @Override
  public final int getHitY()
  {
    return hitY;
  }

  @Override
  public final int getScreenX()
  {
    return screenX;
  }

  @Override
  public final int getScreenY()
  {
    return screenY;
  }

  @Override
  public final int getOffsetX()
  {
    return offsetX;
  }

  @Override
  public final int getOffsetY()
  {
    return offsetY;
  }

  @Override
  public final int getCategory()
  {
    return category;
  }

  @Override
  public final byte getFlags()
  {
    return flags;
  }

  public final String getSourceName()
  {
    // Null when no source item is attached.
    return (sourceLabel == null) ? null : sourceLabel.getItemName();
  }

  final boolean isAreaOccupied()
  {
    return OccupancyMask.getInstance().isMarkedAround(screenX, screenY, 4);
  }

  @Override
  public final byte getIconType()
  {
    return iconType;
  }

  /**
   * Marks a square centred on the screen position, so setPosition must come first; icon type 31 at
   * (100,50) marks from (84,34) with width and height 32.
   */
  final void invalidateArea()
  {
    OccupancyMask mask = OccupancyMask.getInstance();
    int xCenter = screenX;
    int yCenter = screenY;

    // Half size of the marked square depends on the icon type
    int spriteHalf;
    if (iconType == 31) {
      spriteHalf = 16;
    } else if (iconType == 21) {
      spriteHalf = 6;
    } else {
      spriteHalf = 4;
    }

    mask.markArea(xCenter - spriteHalf, yCenter - spriteHalf, spriteHalf << 1, spriteHalf << 1);
  }
}
