/*
 * Callback that sets the owner ImageWidget's view to the bitmap of a Display2; ImageWidget posts
 * it through UiThreadDispatcher instead of touching the view directly.
 */
package com.fenvovel.ui.uilite;

import android.graphics.Bitmap;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.android.Callback;

final class BitmapSetter
  implements Callback
{
  private ImageWidget owner;
  private Display2 bitmapSource;
  
  BitmapSetter(ImageWidget paramImageWidget, Display2 paramDisplay2)
  {
    this.owner = paramImageWidget;
    this.bitmapSource = paramDisplay2;
  }
  
  @Override
  public final void execute()
  {
    // The bitmap is read when the callback runs, not when it was posted, so it shows whatever the
    // source holds at that moment.
    this.owner.view.setImageBitmap((Bitmap)this.bitmapSource.getCanvas());
  }
}
