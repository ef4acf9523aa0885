/*
 * Shows a Display2's bitmap in an ImageComponent view. The constructor sets the bitmap straight
 * away, while setChildListener posts a BitmapSetter to the UI-thread dispatcher. The overridden
 * setX and setHeight also cap the view's maximum height and width. revalidate drops both the view
 * and the source.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.inner.ImageComponent;

public final class ImageWidget
  extends AndroidComponent
  implements ImageHolder
{
  protected ImageComponent view;
  private Display2 source;
  
  public ImageWidget(int id, Display2 image, Context context, Toolkit toolkit)
  {
    super(id, context, toolkit);
    setIndex(20);
    this.view = new ImageComponent(context, this, toolkit);
    this.view.setId(id);
    setLookAndFeel(toolkit.getLnfFactory().getTextLook(toolkit));
    this.source = image;
    // When there is no image or no bitmap, the view starts empty and no size caps are set.
    if ((image != null) && (image.getCanvas() != null))
    {
      this.view.setImageBitmap((Bitmap)image.getCanvas());
      // The image height goes to setX, which caps the view's max height, and the width goes to
      // setHeight, which caps its max width.
      setX(image.getHeight());
      setHeight(image.getWidth());
    }
  }
  
  @Override
  public final ViewWrapper getViewWrapper()
  {
    return this.view;
  }
  
  @Override
  protected final ViewGroup.LayoutParams createLayoutParams()
  {
    return null;
  }
  
  @Override
  public final void setChildListener(Display2 image)
  {
    // The source is kept even when it has no bitmap, but the view is only updated when a bitmap
    // exists.
    this.source = image;
    if ((image != null) && (image.getCanvas() != null)) {
      UiThreadDispatcher.getInstance().postAction(new BitmapSetter(this, image));
    }
  }
  
  @Override
  public final void revalidate()
  {
    super.revalidate();
    this.source = null;
    // After this, setX and setHeight skip the view cap and only call the superclass.
    this.view = null;
  }
  
  @Override
  public final void setHeight(int size)
  {
    // Integer.MAX_VALUE, MAX_VALUE - 1 and non-positive sizes skip the cap. For example,
    // setHeight(120) sets max width 120 and then passes 120 on.
    if ((size != Integer.MAX_VALUE) && (size != 2147483646) && (size > 0) && (this.view != null)) {
      this.view.setMaxWidth(size);
    }
    super.setHeight(size);
  }
  
  @Override
  public final void setX(int size)
  {
    if ((size != Integer.MAX_VALUE) && (size != 2147483646) && (size > 0) && (this.view != null)) {
      this.view.setMaxHeight(size);
    }
    super.setX(size);
  }
  
  @Override
  public final Display2 getImage()
  {
    return this.source;
  }
}
