package com.fenvovel.map.decoration;

import com.fenvovel.framework.uilite.android.ScreenHelper;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.ScreenHolder;

/**
 ** {@link PoiCalloutDecoration} draws a POI pin and, when selected, a "manila
 ** folder" bubble with the title and either coordinates, a star rating or a
 ** subtitle.
 ** 
 **/
public final class PoiCalloutDecoration extends BubbleDecoration {

  /* Various values that can be gleaned from a PoiCalloutDecoration object. */

  /** The "minimum" width of the pin. */
  private int pinWidth;

  /** The "minimum" height of the pin. */
  private int pinHeight;

  /** The x coordinate for the pin (left edge). */
  private int pinX;

  /** The y coordinate for the pin (top edge). */
  private int pinY;

  /** Whether the bubble shows coordinates instead of a title. */
  private boolean coordinateMode = false;

  /** The latitude text drawn in coordinate mode. */
  private String latText = null;

  /** The longitude text drawn in coordinate mode. */
  private String lonText = null;

  /* Various fonts that might be needed to display some of this data. */

  /** Font used to display POI name in large form. */
  private TextRenderer largeFont =
      AppContext.getInstance().getScreen().createRenderer(5);

  /** Font used to display POI name in small form. */
  private TextRenderer smallFont =
      AppContext.getInstance().getScreen().createRenderer(4);

  /** Font used to deemphasize non-name POI text. */
  private TextRenderer accentFont =
      AppContext.getInstance().getScreen().createRenderer(1);

  /* Various fields contained in all bubbles. */

  /** The associated title of this manila folder (name of POI). */
  private String title;

  /** The associated subtitle of this manila folder (address). */
  private String subtitle;

  /** The rating associated with this place. */
  private int starRating;

  /** Whether to use the emphasized pin images. */
  private boolean emphasized;

  /** The caption text to display on the pin. */
  private String caption;

  /** Tracks our position in POI list. */
  private int index;

  /** Whether the title uses the large font. */
  private boolean compact;

  /** Set to false at construction; not otherwise used. */
  private boolean selected2;

  /** Set to false at construction; not otherwise used. */
  private boolean dirty;

  /** The pixel shift given at construction. */
  public int pinShift;

  /**
   * Create a new POI callout around the specified POI.
   * 
   * @param engine an instance to a map engine.
   * @param title the name of business.
   * @param subtitle the address of the business.
   * @param tag not used.
   * @param mark the star rating of this location from 0 to 50 (-1 implies no
   *        rating).
   * @param hot whether the pin is emphasized.
   * @param name the text that would be drawn on the pin.
   * @param count index of selected pin in list of POIs.
   * @param shift number of pixels to shift each pin down.
   * @param paren whether to use the large title font.
   */
  public PoiCalloutDecoration(MapEngine engine, String title,
      String subtitle, String tag, int mark, boolean hot, String name,
      int count, int shift, boolean paren) {
    // The three fonts are created in field initializers, before this body runs.
    super(engine);

    // These floors are applied when setOffset sizes the bubble.
    this.minWidth = 30;
    this.minHeight = 55;

    this.title = title;
    this.subtitle = subtitle;
    this.starRating = mark;
    this.emphasized = hot;
    this.caption = name;
    this.index = count;
    this.compact = paren;
    this.selected2 = false;
    this.dirty = false;
    this.pinShift = shift;
  }

  /**
   * A convenience method around getting the width of the characters we use as an
   * arrow.
   * 
   * @return the width of the arrow header.
   */
  private int getArrowWidth() {
    // The width of ">" plus 8 px of padding; the same allowance is used for both sizing and
    // drawing.
    return largeFont.stringWidth(">") + 8;
  }

  /**
   * Wrapper around testing whether this x y position is in the rectangle we've
   * been given.
   * 
   * @param x the x coordinate to test the containment of.
   * @param y the y coordinate to test the containment of.
   * 
   * @return whether the point specified was in our rectangle.
   */
  private boolean hitPin(int x, int y) {
    return contains(pinX, pinY, pinX + pinWidth, pinY + pinHeight, x, y);
  }

  /** {@inheritDoc} */
  @Override
  protected final void drawBubble(CanvasPainter canvas) {
    super.drawBubble(canvas);
  }

  /** {@inheritDoc} */
  @Override
  public final boolean hitTest(int x, int y) {
    // The bubble area counts only while selected and after setOffset has set bounds.
    return (bounds != null && isSelected())
        ? contains(bounds.left, bounds.top, bounds.right, bounds.bottom, x, y) : false;
  }

  /** {@inheritDoc} */
  @Override
  protected final void drawExtras(CanvasPainter canvas) {

    int savedColor = canvas.getColor();
    TextRenderer savedFont = canvas.getTextStyle();

    // The text takes exactly what color holds; the default 0xff000000 gives opaque black.
    canvas.setColor(0x000000 | color);

    /*
     * Pick the title font; a title holding coordinates uses the accent font.
     */
    TextRenderer currentFont = largeFont;
    if (!compact) {
      currentFont = smallFont;
    }

    // A title containing "Lat " is drawn in the accent font, but currentFont is still used to fit
    // it and to advance the line.
    if (null != title && -1 != title.indexOf("Lat ")) {
      canvas.setTextStyle(accentFont, accentFont.getImage());
    } else {
      canvas.setTextStyle(currentFont, currentFont.getImage());
    }

    /* Draw the title; center it vertically when nothing is drawn below it. */
    int textY = bounds.top + 11;

    // With no coordinates, no rating and no subtitle, the single title line is centred. For top 0,
    // bottom 55 and descent 12: (55 - 11 - 9 - 12) / 2 + 10 = 21.
    if (!coordinateMode && starRating < 0 && (subtitle == null || ("").equals(subtitle))) {
      textY = (bounds.bottom - bounds.top - 11 - 9 - canvas.getTextStyle().getDescent()) / 2 + bounds.top + 11 - 1;
    }
    // Leaves 10 px of padding on each side plus room for the ">" arrow.
    int maxwidth = bounds.width() - 10 - 10 - getArrowWidth();
    String fittext = ScreenHolder.getScreen().fitText(title, maxwidth, currentFont, false);
    // A null or empty fitted title is skipped, and the next line then starts at the title
    // position.
    if (fittext != null && fittext.length() > 0) {
      canvas.getTextStyle().stringWidth(fittext);
      canvas.drawText(fittext, bounds.left + 10, textY, 20);

      canvas.setTextStyle(accentFont, accentFont.getImage());
      // The font descent is used as the line advance throughout this layout.
      textY += currentFont.getDescent();
    }

    if (coordinateMode) {
      canvas.drawText(latText, bounds.left + 10, textY, 20);
      textY = textY + canvas.getTextStyle().getDescent();
      canvas.drawText(lonText, bounds.left + 10, textY, 20);
    } else if (starRating >= 0) {
      /* Is there a star rating to draw ? */
      int nextX = bounds.left + 10;

      /*
       * Draw five stars: one full star per ten points, then one full or half star
       * for a remainder, then empty stars.
       */
      Display2 emptystar = ComponentRegistry.getInstance().getComponent(305);
      Display2 fullstar = ComponentRegistry.getInstance().getComponent(306);
      Display2 halfstar = ComponentRegistry.getInstance().getComponent(307);

      // With a rating of 35 this draws 3 full stars, 1 half star and 1 empty star; 47 draws 4 full
      // and 1 full. Ratings above 50 still draw only five stars.
      int starCount = starRating / 10;
      int remainder = starRating - (starCount * 10);
      boolean half = (remainder > 0);

      for (int i = 0; i < 5; i++) {
        Display2 img = null;

        if (starCount > 0) {
          img = fullstar;
          starCount--;
        } else if (half) {
          /* A remainder above five counts as a full star. */
          img = (remainder > 5) ? fullstar : halfstar;
          half = false;
        } else {
          img = emptystar;
        }

        canvas.drawImage(img, nextX, textY, 20);
        // Every star advances by the empty star's width, so all three star images must share one
        // width.
        nextX = nextX + emptystar.getWidth();
      }
    } /* Let's leave an option for this subtitle to be blank */
    else if (null != subtitle && !("").equals(subtitle)) {
      int fitwidth = bounds.width() - 10 - 10 - getArrowWidth(); // Allow for padding, plus the ">" character
      canvas.drawText(ScreenHolder.getScreen().fitText(subtitle, fitwidth, this.accentFont, false), bounds.left + 10, textY, 20);
    }

    /*
     * Draw the right direction arrow character on the manila folder.
     */
    canvas.setTextStyle(currentFont, currentFont.getImage());
    int textWidth = this.getArrowWidth();

    int arrowLeft = bounds.right - textWidth;
    int arrowTop = bounds.top + ((bounds.height() - currentFont.getDescent()) >> 1);

    canvas.drawText(">", arrowLeft, arrowTop, 20);

    canvas.setColor(savedColor);
    // Restores the caller's color, and its font when it had one.
    if (savedFont != null) {
      canvas.setTextStyle(savedFont, savedFont.getImage());
    }
  }

  /** {@inheritDoc} */
  @Override
  public final boolean touches(int x, int y) {
    if (isSelected()) {
      /*
       * If the POI is already selected, we need to be able to detect hits on the
       * pin, and on the larger manila folder.
       */
      if (hitPin(x, y) || hitTest(x, y)) {
        return true;
      }
    } else if (hitPin(x, y)) {
      /*
       * We're not selected, so at this point the bounding box of the pin is what
       * we care about.
       */
      return true;
    }

    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final void setOffset(int x, int y) {
    super.setOffset(x, y);

    /* Without a title or subtitle, show the coordinates instead. */
    int width = 0;
    int lineHeight = 0;

    // Coordinate mode starts when the title is empty and the subtitle is empty or only ",". The
    // longer text then becomes the subtitle so the width fits it. The subtitle is no longer empty
    // afterwards, so later offsets keep the first texts.
    if ((title == null || title.length() == 0)
        && (subtitle == null || subtitle.length() == 0 || (",").equals(subtitle.trim()))) {
      latText = "lat:" + screenX;
      lonText = "lon:" + screenY;
      coordinateMode = true;
      if (latText.length() > lonText.length()) {
        subtitle = latText;
      } else {
        subtitle = lonText;
      }
    }

    /*
     * Width defines the wider of the elements to display within the bubble.
     */

    int largeWidth = 0;
    int w1 = largeFont.stringWidth(title);
    w1 = w1 + 10 + 10;
    if (w1 > largeWidth) {
      largeWidth = w1;
    }

    // The trailing "  >" reserves room for the arrow beside the subtitle.
    int w2 = accentFont.stringWidth(subtitle + "  >");
    w2 = w2 + 10 + 10;
    if (largeWidth < w2) {
      largeWidth = w2;
    }

    Display2 marker = ComponentRegistry.getInstance().getComponent(KeyCodes.defaultPin);
    // The pin box is the default pin image, centred on x, with its bottom at y.
    pinX = x - (marker.getWidth() / 2);
    pinY = y - marker.getHeight();
    pinWidth = marker.getWidth();
    pinHeight = marker.getHeight();

    /*
     * Height defines the number of pixels we need to draw the bubble, bounded on
     * the upper side by the header and bounded on the lower side by the footer.
     */
    /* Add in the height of the title, plus the header and footer heights. */
    lineHeight = 11 + 9 + largeFont.getDescent();

    /*
     * If rated, add in allowances for the stars, otherwise for the subtitle.
     */
    Display2 star = ComponentRegistry.getInstance().getComponent(306);
    if (starRating >= 0) {
      lineHeight = lineHeight + star.getHeight();
    } else {
      lineHeight = lineHeight + accentFont.getDescent();
    }

    /*
     * Apply the minimums.
     */
    if (lineHeight < minHeight) {
      lineHeight = minHeight;
    }
    // The width always fits five stars plus padding, even when there is no rating. With 12 px
    // stars the floor is 80.
    if (largeWidth < star.getWidth() * 5 + 10 + 10) {
      largeWidth = star.getWidth() * 5 + 10 + 10;
    }
    width = largeWidth + getArrowWidth();
    if (width < minWidth) {
      width = minWidth;
    }
    /*
     * If things are still too big, just shrink to the maximum screen space we
     * have.
     */
    int threshold = ScreenHelper.getInstance().getScreenWidth();
    Display2 left = ComponentRegistry.getInstance().getComponent(KeyCodes.leftBorder);
    Display2 right = ComponentRegistry.getInstance().getComponent(KeyCodes.rightBorder);
    // Caps the width at the screen width less the border image allowance.
    threshold = threshold - (left.getWidth() + right.getWidth());
    if (width > threshold) {
      width = threshold;
    }

    /*
     * Now set up the bounds of the manila folder.
     */
    int manilaLeft = (x - (width / 2));
    int manilaTop = pinY - lineHeight - 6;
    bounds = new Rect2(manilaLeft, manilaTop, manilaLeft + width,
        manilaTop + lineHeight);
  }

  /** {@inheritDoc} */
  @Override
  protected final void drawBody(CanvasPainter canvas) {
    Display2 marker = null;
    if (emphasized) {
      if (isSelected()) {
        marker = ComponentRegistry.getInstance().getComponent(KeyCodes.emphasizedActivePin);
      } else {
        marker = ComponentRegistry.getInstance().getComponent(KeyCodes.emphasizedPin);
      }
    } else {
      if (isSelected()) {
        marker = ComponentRegistry.getInstance().getComponent(KeyCodes.activePin);
      } else {
        marker = ComponentRegistry.getInstance().getComponent(KeyCodes.defaultPin);
      }
    }


    int x = this.getOffsetX(), y = this.getOffsetY();

    canvas.drawImage(marker, x, y, 33);

    if (null != caption) {
      // White text with the alpha byte taken from color.
      canvas.setColor(0xffffff | color);
      TextRenderer defaultFont = AppContext.getInstance().getScreen().createDefaultRenderer();
      if (null != defaultFont) {
        canvas.setTextStyle(defaultFont, defaultFont.getImage());
        defaultFont.getDescent();
        defaultFont.stringWidth(caption);
      }

      // For a 44 px marker the caption sits 16 + 14 = 30 px above the anchor point.
      canvas.drawText(caption, x, y - ((marker.getHeight() << 2) / 11) - ((marker.getHeight() * 7) / 11 / 2), 3);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onPress(int x, int y) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onRelease(int x, int y) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final int getLength() {
    // A constant length of 100 for POI callouts.
    return 100;
  }

  /**
   * Get the index value.
   * 
   * @return an int value.
   */
  public final int getIndex() {
    return index;
  }
}
