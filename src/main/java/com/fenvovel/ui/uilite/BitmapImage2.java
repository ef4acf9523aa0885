/*
 * Wraps a bitmap kept in a ResourceStore under a resource id and flags. getCanvas looks the bitmap
 * up again on every call. getWidth and getHeight read its size once and cache it, and getGraphics
 * wraps the current bitmap in a fresh Canvas so callers can draw into it through CanvasGraphics.
 */
package com.fenvovel.ui.uilite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.ScriptHandle;
import com.fenvovel.framework.uilite.Image;
import com.fenvovel.framework.uilite.Toolkit;

public class BitmapImage2
  implements Image
{
  /**
   * A value of -1 means no resource, so getWidth and getHeight return 0 without any lookup.
   */
  protected int resourceId = -1;
  protected int flags = 0;
  /**
   * Stays -1 until a lookup returns a bitmap; after that the cached size is reused even if the
   * store later holds a different bitmap.
   */
  protected int cachedWidth = -1;
  protected int cachedHeight = -1;
  private Toolkit factory;
  protected ResourceStore resources;
  private BitOps dataSource;
  
  public BitmapImage2(int resourceId, int flags, Toolkit factory, ResourceStore resources, BitOps dataSource)
  {
    this.resourceId = resourceId;
    this.flags = flags;
    this.factory = factory;
    this.resources = resources;
    this.dataSource = dataSource;
  }
  
  @Override
  public Object getCanvas()
  {
    return this.resources.getValue(this.resourceId, this.flags);
  }
  
  @Override
  public final void attach(ScriptHandle handle) {}
  
  @Override
  public int getWidth()
  {
    // A lookup runs only while the size is uncached and an id is set; a null bitmap leaves the
    // cache at -1, so the next call tries again.
    if ((this.cachedWidth == -1) && (this.resourceId != -1))
    {
      // The store value is cast, so a non-Bitmap value under this id throws ClassCastException
      // here.
      Bitmap bitmap = (Bitmap)getCanvas();
      if (bitmap != null) {
        this.cachedWidth = bitmap.getWidth();
      }
    }
    if (this.cachedWidth != -1) {
      return this.cachedWidth;
    }
    return 0;
  }
  
  @Override
  public int getHeight()
  {
    if ((this.cachedHeight == -1) && (this.resourceId != -1))
    {
      Bitmap bitmap = (Bitmap)getCanvas();
      if (bitmap != null) {
        this.cachedHeight = bitmap.getHeight();
      }
    }
    if (this.cachedHeight != -1) {
      return this.cachedHeight;
    }
    return 0;
  }
  
  @Override
  public final Graphics getGraphics()
  {
    Bitmap bitmap = (Bitmap)getCanvas();
    if (bitmap != null)
    {
      // Each call builds a new CanvasGraphics bound to a new Canvas over the same bitmap; drawing
      // through it changes the stored bitmap itself.
      Graphics graphics = new CanvasGraphics(this.dataSource, this.factory);
      graphics.setTarget(new Canvas(bitmap));
      return graphics;
    }
    return null;
  }
  
  @Override
  public final void refresh() {}
  
  @Override
  public final boolean isActive()
  {
    return false;
  }
}
