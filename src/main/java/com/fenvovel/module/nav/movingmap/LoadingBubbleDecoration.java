package com.fenvovel.module.nav.movingmap;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;

/**
 * Loading bubble decoration showing a message with an animated dot ellipsis.
 */
public final class LoadingBubbleDecoration extends AbstractDecoration {

	/**
	 * The font.
	 */
	private TextRenderer font;

	/**
	 * The text title string.
	 */
	private String title;

	/**
	 * The text string.
	 */
	private String text;

	/**
	 * Text bubble background color.
	 */
	private static int bgColor = 0xFFF7FC86;

	/**
	 * Text bubble border color.
	 */
	private static int borderColor = 0xFFBEBE28;

	/**
	 * Text color.
	 */
	private static int textColor = 0xFF222222;

	/**
	 * Text horizontal padding.
	 */
	private static int paddingH = 30;

	/**
	 * Text vertical padding.
	 */
	private static int paddingV = 5;

	/**
	 * Text bottom margin.
	 */
	private static int marginBottom = 20;

	/**
	 * Dot ellipsis (...) pattern.
	 */
	private String[] dotFrames;

	/**
	 * Dot pattern index.
	 */
	private int dotIndex = 0;

	/**
	 * Dot animation interval millis.
	 */
	private static int dotIntervalMs = 500;

	/**
	 * Last dot animation timestamp in millis.
	 */
	private long lastDotTime;

	/**
	 * Creates a new LoadingBubbleDecoration for the map engine.
	 *
	 * @param engine The map engine.
	 * @param dc     The UI toolkit.
	 */
	public LoadingBubbleDecoration(MapEngine engine, Toolkit dc) {
		super(engine);
		this.font = dc.getFont(4);
	}

	/**
	 * Returns the decoration type.
	 *
	 * @return The decoration type.
	 */
	@Override
	public final int getLength() {
		return 2;
	}

	/**
	 * Draws the text bubble.
	 *
	 * @param painter  The painter.
	 * @param viewport The viewport.
	 */
	@Override
	public final void draw(CanvasPainter painter, Viewport viewport) {
		if (this.title != null || this.text != null) {
			int bw;
			int bh;

			if (this.title == null) {
				// Room for three dots is always reserved, so the bubble keeps its size while the
				// dots animate.
				bw = this.font.stringWidth(text) + this.font.charWidth('.') * 3;
				// Height is one font descent per text line plus vertical padding above and below.
				bh = this.font.getDescent() + paddingV * 2;
			} else {
				bw = Math.max(this.font.stringWidth(this.title), this.font.stringWidth(text) + this.font.charWidth('.') * 3);
				bh = this.font.getDescent() * 2 + paddingV * 2;
			}

			bw += paddingH * 2;

			// The bubble is centered horizontally, with its bottom marginBottom pixels above the
			// bottom of the view.
			int bx = (map.getWidth() - bw) / 2;
			int id = map.getHeight() - marginBottom - bh;
			//draw bubble
			painter.setColor(bgColor);
			painter.fillRect(bx, id, bw, bh);
			painter.setColor(borderColor);
			// The outline is one pixel smaller so it stays inside the filled area.
			painter.strokeRect(bx, id, bw - 1, bh - 1);

			//draw text
			painter.setColor(textColor);
			painter.setTextStyle(this.font, this.font.getImage());

			if (this.title != null) {
				painter.drawText(this.title, bx + bw / 2, id + paddingV, 17);
				id += this.font.getDescent();
			}

			//dot ellipsis (...) animation
			if (System.currentTimeMillis() - lastDotTime >= dotIntervalMs) {
				lastDotTime = System.currentTimeMillis();
				dotIndex++;
				if (dotIndex > 4) {
					dotIndex = 1;
				}
			}


			// The x offset ignores the current dots, so the text start stays fixed as dots are
			// added.
			painter.drawText(dotFrames[dotIndex - 1], bx + (bw - this.font.stringWidth(text) - this.font.charWidth('.') * 3) / 2, id + paddingV, 20);
		}
	}

	/**
	 * Sets the message text.
	 *
	 * @param title The title string.
	 * @param text  The message string.
	 */
	public final void setText(String title, String text) {
		this.title = title;
		this.text = text;
		if (this.text != null) {
			// Only the text before its first '.' is kept, so "Wait..." becomes "Wait" and the
			// frames are "Wait", "Wait.", "Wait.." and "Wait...".
			int index = this.text.indexOf('.');
			if (index != -1) {
				this.text = this.text.substring(0, index);
			}

			//create dot ellipsis (...) frames for flashing effect
			dotFrames = new String[4];
			for (int i = 0; i < 4; i++) {
				dotFrames[i] = this.text;
				for (int j = 1; j <= i; j++) {
					dotFrames[i] += ".";
				}
			}
		}
	}

	/**
	 * Does not handle touch events.
	 */
	@Override
	public final boolean touches(int px, int py) {
		return false;
	}
}
