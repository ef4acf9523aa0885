/*
 * A RouteFeature for a single two-point segment that reports type 3 and pixel size 1 and ignores
 * setStyle.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;

final class RouteSegmentOverlay extends RouteFeature
{
  protected RouteSegmentOverlay()
  {
    this.points = new short[2];
  }

  @Override
  public final void setStyle(byte style)
  {
  }

  @Override
  public final byte getType() {
    return 3;
  }

  @Override
  public final int getPixelSize() {
    return 1;
  }

  /**
   * Allocates both slots under type 3 first, then writes the start into points[0] and the end into
   * points[1].
   */
  protected final void writeSegment(int x1, int y1, int x2, int y2, HandlePool pool)
  {
    pool.allocateInto((byte)3, this.points, 0, 2);
    pool.setSlot(x1, y1, this.points[0]);
    pool.setSlot(x2, y2, this.points[1]);
  }
}
