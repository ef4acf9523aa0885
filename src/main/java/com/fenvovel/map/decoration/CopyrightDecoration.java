package com.fenvovel.map.decoration;

import com.fenvovel.framework.uilite.android.ScreenHelper;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.ui.uilite.ElementFactory;

import java.util.Calendar;

/**
 ** {@link CopyrightDecoration} draws an icon at the bottom left corner of the
 ** screen and the copyright text, made of the copyright sign, the current year
 ** and the owner's name, at the bottom right corner.
 ** 
 **/
public final class CopyrightDecoration extends AbstractDecoration {

  /** The vendor icon. */
  private Display2 icon;

  /** The text associated with the icon. */
  private String text;

  /** Font to use in the decoration. */
  private TextRenderer font;

  /**
   * Construct a new copyright decoration.
   * 
   * @param engine the map engine.
   * @param icon the icon associated with the text.
   * @param owner the name of the owner.
   * @param venue the {@link Toolkit} used to create the font.
   */
  public CopyrightDecoration(MapEngine engine, Display2 icon, String owner, Toolkit venue) {
    super(engine);

    this.icon = icon;
    StringBuilder builder = new StringBuilder(128);
    String temp = "";

    if ((owner != null) && (owner.length() != 0)) {
      // One specific owner name, matched ignoring case, is shown in upper case.
      if (owner.equalsIgnoreCase("Navteq")) {
        temp = " " + owner.toUpperCase();
      } else {
        temp = " " + owner;
      }
    }

    // The year is read once at construction, so the text does not change if the year rolls over
    // while the app runs.
    this.text = builder.append("\u00a9").append(" ")
        .append(Calendar.getInstance().get(Calendar.YEAR)).append(temp).append(" ").toString();
    // Falls back to a font from the toolkit when the factory returns none.
    this.font = ElementFactory.create(venue, 144);
    if (this.font == null) {
      this.font = venue.createFont(1);
    }
  }

  /**
   * Draw the icon at the bottom left and the text at the bottom right of the
   * screen.
   * 
   * @param canvas the layer window of the map window.
   * @param viewport the map co-ordinate system.
   */
  @Override
  public final void draw(CanvasPainter canvas, Viewport viewport) {
    int screenWidth = ScreenHelper.getInstance().getScreenWidth();
    int screenHeight = ScreenHelper.getInstance().getScreenHeight();

    /*
     * Draw the icon pinned to its left corner.
     */
    canvas.drawImage(this.icon, 0, screenHeight, 36);

    // The saved color and font are restored in the finally block, even if drawing throws.
    int savedColor = canvas.getColor();
    TextRenderer savedFont = canvas.getTextStyle();

    try {
      canvas.setColor(-16777216);
      canvas.setTextStyle(font, font.getImage());
      canvas.drawText(this.text, screenWidth, screenHeight, 40);

    } finally {
      canvas.setColor(savedColor);
      // The font is restored only when the canvas had one set.
      if (savedFont != null) {
        canvas.setTextStyle(savedFont, savedFont.getImage());
      }
    }
  }

  /**
   * Touch test on the icon.
   * 
   * @param x the x screen position to test.
   * @param y the y screen position to test.
   */
  @Override
  public final boolean touches(int x, int y) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final int getLength() {
    return 0;
  }
}
