/*
 * Draws a horizontal traffic bar whose thumb position is the segment's count divided by its end
 * index. paint picks the background image and range captions by whether that ratio is defined, and
 * puts a flag on one side of the thumb by the sign of the flags value. It then centers a formatted
 * status caption under the thumb, kept within the bar width. The constructor's height stacks a
 * text descent, a gap, the thumb, a gap and another descent, the same offsets paint uses.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.android.nav.NavBaseView;

/**
 * Draws a traffic bar: a background image with range captions on top, a thumb
 * marking the current position on the bar, an optional direction flag next to
 * the thumb and a status caption below it.
 */
public final class TrafficBarView extends NavBaseView implements ComponentGroup {
  private TrafficSegment trafficInfo;
  private TextRenderer textRenderer;
  private Display2 thumb;

  public TrafficBarView(int resId, TrafficSegment trafficInfo, Context context, Toolkit toolkit) {
    super(resId, context, toolkit);
    this.trafficInfo = trafficInfo;

    // This value is also used as the pixel gap between rows and between thumb and flag.
    layoutFlags = 2;

    textRenderer = ElementFactory.create(toolkit, 146);
    thumb = toolkit.createDisplay(252, 0, toolkit.getResources());

    // The requested width is as large as possible; drawing itself is bounded by the background
    // image width.
    setWidth(Integer.MAX_VALUE);
    setHeight(textRenderer.getDescent() + layoutFlags + thumb.getHeight() + layoutFlags + textRenderer.getDescent());
  }


  @Override
  public final void paint(Graphics g) {
    TextRenderer tr = g.getTextRenderer();
    int color = g.getColor();

    ResourceStore rs = BaseApplication.getInstance().getResourceStore();
    StringResource strings = BaseApplication.getInstance().getStringResource();

    // Status caption shown below the thumb.
    String countStr =
        strings.formatLength(trafficInfo.getCount(), true);
    String tmpStr = rs.getString(24037);
    // The count, formatted as a length, fills the string template used for the status caption.
    String trafficStr = BaseApplication.getInstance().getStringResource().formatTemplate(tmpStr, new String[] {countStr});
    resourceLoader.createDisplay(250, 0, resourceLoader.getResources());

    // Background image and range captions.
    String endRange;
    Display2 delayImg;
    String startRange;
    // A non-negative count with a positive end index gives range captions from zero to the end
    // index; otherwise another background is used and no range captions are drawn.
    if(trafficInfo.getCount() >= 0 &&
       trafficInfo.getEndIndex() > 0) {
      delayImg = resourceLoader.createDisplay(250, 0, resourceLoader.getResources());
      startRange = strings.formatLength(0, true);
      endRange = strings.formatLength(trafficInfo.getEndIndex(), true);
    } else {
      delayImg = resourceLoader.createDisplay(251, 0, resourceLoader.getResources());
      startRange = null;
      endRange = null;
    }
    // -----------------------------------------------------------------------
    // Flag
    Display2 flagImg = null;
    // Positive flags pick frame 2 of the flag display and negative flags pick frame 0; zero draws
    // no flag.
    if(trafficInfo.getFlags() != 0) {
      if(trafficInfo.getFlags() > 0) {
        flagImg = resourceLoader.createDisplay(253, 2, resourceLoader.getResources());
      } else {
        flagImg = resourceLoader.createDisplay(253, 0, resourceLoader.getResources());
      }
    }

    // -----------------------------------------------------------------------
    // Traffic thumb.
    thumb = resourceLoader.createDisplay(252, 0, resourceLoader.getResources());

    // Nothing is drawn if either image is missing.
    if(delayImg == null || thumb == null) return;

    g.translate(getScrollOffset() - delayImg.getWidth() >> 1, 0);

    /* draw top caption */
    g.setColor(0xff666666);
    g.setFont(resourceLoader.createRenderer(4));
    if(startRange != null) {
      g.drawString(startRange, 0, 0, 20);
    }
    if(endRange != null) {
      g.drawString(endRange, delayImg.getWidth(), 0, 24);
    }
    /* draw top caption ends */
    g.setFont(textRenderer);

    g.setColor(0xff000000);

    int x = 0;
    int thumbWidth = thumb.getWidth();

    // Determine the position of the thumb.
    x = (delayImg.getWidth() - thumbWidth) >> 1;
    // Without a ratio the thumb stays centered. Otherwise it is scaled: a bar 200 wide, a thumb 20
    // wide, count 30 and end 60 give 180*30/60 = 90. Larger counts are clamped so the thumb stays
    // inside the bar.
    if(trafficInfo.getCount() >= 0 &&
       trafficInfo.getEndIndex() > 0) {
      x = (delayImg.getWidth() - thumbWidth) *
          trafficInfo.getCount() / trafficInfo.getEndIndex();
    }
    if(x + thumbWidth > delayImg.getWidth()) {
      x = delayImg.getWidth() - thumbWidth;
    }

    int y = textRenderer.getDescent() + layoutFlags;

    // Centers the bar vertically on the thumb row: a thumb 24 high and a bar 10 high put the bar 7
    // pixels below y.
    int delay0y = y + (thumb.getHeight() - delayImg.getHeight()) / 2;

    g.drawImage(delayImg, 0, delay0y, 20);
    g.drawImage(thumb, x, y, 20);

    if(flagImg != null) {
      // The flag sits right of the thumb by default and moves to its left when flags are positive.
      int flagx = x + thumb.getWidth() + layoutFlags;
      if(trafficInfo.getFlags() > 0) {
        flagx = x - flagImg.getWidth() - layoutFlags;
      }
      // The flag is centered on the bar height, with the offset clamped to 0 when the flag is
      // taller.
      int flagy = (delayImg.getHeight() - flagImg.getHeight()) / 2;
      flagy = flagy < 0 ? 0 : flagy;
      g.drawImage(flagImg, flagx, delay0y + flagy, 20);
    }

    thumb.getWidth();
    textRenderer.stringWidth(countStr);
    thumb.getHeight();
    textRenderer.getDescent();

    // Center the status caption under the thumb, keeping it inside the bar.
    int centerX = (textRenderer.stringWidth(trafficStr) - thumb.getWidth()) >> 1;
    // Centers the caption on the thumb: a caption 60 wide, a thumb 20 wide and a thumb at 90 give
    // x = 90 - 20 = 70. It is then pulled left if it would pass the bar's right edge, or set to 0
    // if it would start before the bar.
    x = x - centerX;

    if(textRenderer.stringWidth(trafficStr) + x > delayImg.getWidth()) {
      x = delayImg.getWidth() - textRenderer.stringWidth(trafficStr);
    } else if(x < 0) {
      x = 0;
    }
    g.drawString(trafficStr, x,
                 textRenderer.getDescent() + layoutFlags +
                 thumb.getHeight() + layoutFlags,
                 20);
    g.translate(0, 0);
    // Restores the font and color that were in use before painting.
    g.setFont(tr);
    g.setColor(color);
  }

  @Override
  public final void revalidate() {
    super.revalidate();
    // Drops the thumb image; paint creates a new one on every call.
    thumb = null;
  }
}
