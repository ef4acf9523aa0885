/*
 * Draws map graphics onto an Android Canvas through one shared Paint, so colour, stroke width,
 * anti-aliasing and caps set here apply to every later shape. Each shape method sets the paint
 * style it needs. Polyline and polygon drawing put back the colour, width and path effect they
 * change, but circles, rects and triangles leave their new style in place. Text uses a separate
 * text paint, which starts as the same Paint object until setTextStyle replaces it. clipRect saves
 * canvas state, so each call should be paired with restore.
 */
package com.fenvovel.sdk.framework.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.sdk.framework.image.BitmapImage;

public class CanvasPainter implements PathRenderer {
 
	public Canvas canvas;
	public Paint paint;
	public Paint textPaint;
	/**
	 * Reused by drawPolygon, which resets it on each call; the triangle and polyline methods build
	 * their own local Path, so they never disturb it.
	 */
	public Path path;
	/**
	 * Null until setTextStyle is called; while null, drawText keeps the text paint's current text
	 * size.
	 */
	public TextRenderer textStyle;

	public CanvasPainter(Canvas canvas, Object paint) {
		this.canvas = canvas;
		this.paint = (Paint) paint;
		this.textPaint = (Paint) paint;
		path = new Path();
	}

	/**
	 * The new painter shares this painter's shape Paint, so settings made through either affect
	 * both; its text paint is that same Paint, and it has no text style.
	 */
	public CanvasPainter wrapBitmap(BitmapImage image) {
		Canvas can = new Canvas((Bitmap) image.getBitmap());
		return new CanvasPainter(can, paint);
	}

	public void restore() {
		canvas.restore();
	}

	public void setColor(int rgb) {
		paint.setColor(rgb);
	}

	public void translate(int x, int y) {
		canvas.translate(x, y);
	}

	public void fillCircle(int cx, int cy, int radius) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	public void clipRect(int x, int y, int width, int height) {
		// The save lets restore drop this clip later; clips only narrow, so nested clipRect calls
		// intersect.
		canvas.save();
		// Rect takes right and bottom edges, so a clip at 10,20 of size 30 by 40 spans 10..40
		// across and 20..60 down.
		Rect r = new Rect(x, y, x + width, y + height);
		canvas.clipRect(r);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	public void drawBitmapAligned(Bitmap bitmap, int x, int y, int anchor) {
		if (bitmap != null) {
			try {
				// anchor bits: 1 centers horizontally, 2 vertically, 8 aligns right, 0x20 bottom
				if ((anchor & 1) != 0) {
					x -= (bitmap.getWidth() / 2);
				}

				if ((anchor & 2) != 0) {
					y -= (bitmap.getHeight() / 2);
				}

				if ((anchor & 8) != 0) {
					x -= bitmap.getWidth();
				}

				if ((anchor & 0x20) != 0) {
					y -= bitmap.getHeight();
				}

				// Bits combine: with anchor 3, a 40x20 bitmap at 100,50 is drawn from 80,40, so
				// its centre sits on the given point.
				canvas.drawBitmap(bitmap, x, y, paint);
			} catch (Throwable th) {
				// Any throwable from drawing is printed and swallowed, and the call then draws
				// nothing.
				th.printStackTrace();
			}
		}
	}

	/**
	 * Replaces only the text paint; shapes keep the shape paint, and drawText still copies the
	 * shape colour into the text paint.
	 */
	public void setTextStyle(TextRenderer style, Object paint) {
		this.textStyle = style;
		this.textPaint = (Paint) paint;
	}

	public void drawImage(Display2 image, int x, int y, int anchor) {
		if (image != null) {
			// The cast runs before drawBitmapAligned is entered, so if getCanvas returns something
			// other than a Bitmap, the ClassCastException escapes its catch.
			drawBitmapAligned((Bitmap) image.getCanvas(), x, y, anchor);
		}
	}

	public void drawScaledBitmap(BitmapImage image, int x, int y, float sx, float sy) {
		if (image != null) {
			try {
				Bitmap bitmap = (Bitmap) image.getBitmap();
				// This leaves the shared paint in STROKE style after the call.
				paint.setStyle(Paint.Style.STROKE);
				// Scales within 0.001 of 1 count as unscaled and take the plain draw at x,y.
				if (Math.abs(sx - 1f) < 0.001 && Math.abs(sy - 1f) < 0.001) {
					canvas.drawBitmap(bitmap, x, y, paint);
				} else {
					// Scales about the bitmap's own center: 100x60 at sx 2, sy 0.5 fills (x - 50,
					// y + 15) to (x + 150, y + 45).
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					// Truncating casts drop fractions: a 101-pixel width at sx 1.5 gives 151.
					int dw = (int) (w * sx);
					int dh = (int) (h * sy);
					int x2 = w / 2;
					int y2 = h / 2;
					// Both source offsets come out 0, so the whole bitmap is the source.
					int srcLeft = x2 - w / 2;
					int srcTop = y2 - h / 2;
					int dstLeft = x + x2 - dw / 2;
					int dstTop = y + y2 - dh / 2;
					Rect srcBounds = new Rect(srcLeft, srcTop, srcLeft + w, srcTop + h);
					Rect dstBounds = new Rect(dstLeft, dstTop, dstLeft + dw, dstTop + dh);
					canvas.drawBitmap(bitmap, srcBounds, dstBounds, paint);
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	public void drawImageAligned(BitmapImage image, int x, int y, int alignment) {
		if (image != null) {
			// Anchor 20 has none of bits 1, 2, 8 or 0x20 set, so drawBitmapAligned applies no
			// shift.
			Bitmap bitmap = (Bitmap) image.getBitmap();
			// 20 anchors at the top-left corner
			drawBitmapAligned(bitmap, x, y, 20);
		}
	}

	public void setCanvas(Object canvas) {
		this.canvas = (Canvas) canvas;
	}

	public void drawText(String text, int x, int y, int alignment) {
		// Copying the shape colour on every call makes setColor drive text too, even when
		// setTextStyle supplied a separate text paint.
		textPaint.setColor(paint.getColor());
                // The style's ascent becomes the text size; with no style, the paint's current
                // size stays.
                if(textStyle != null)
		  textPaint.setTextSize(textStyle.getAscent());
		if ((alignment & 1) != 0) {
			// measureText returns a float and the compound assignment truncates, so a
			// 45-pixel-wide string at x 100 starts at 77.
			x -= textPaint.measureText(text) / 2f;
		}

		if ((alignment & 2) != 0) {
			Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
			// getFontMetricsInt(fm) fills fm and returns the line spacing, so bit 2 lifts the text
			// half a line and bit 0x20 a full line.
			y -= textPaint.getFontMetricsInt(fm) / 2;
		}

		if ((alignment & 8) != 0) {
			x -= textPaint.measureText(text);
		}

		if ((alignment & 0x20) != 0) {
			Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
			y -= textPaint.getFontMetricsInt(fm);
		}

		// The draw below adds the ascent back, so with bit 0x40 the two cancel and y becomes the
		// baseline.
		if ((alignment & 0x40) != 0) {
			int ascent = (int) textPaint.ascent();
			if (ascent < 0) {
				ascent = -ascent;
			}
			y -= ascent;
		}

		// Canvas.drawText takes a baseline, and subtracting the negative ascent moves it down so y
		// names the top of the text: ascent -12 at y 50 puts the baseline at 62.
		canvas.drawText(text, x, y - textPaint.ascent(), textPaint);
	}

	public void setAntiAlias(boolean enabled) {
		paint.setAntiAlias(enabled);
	}

	/**
	 * points holds x,y pairs; an empty array draws an empty path, and an odd length throws
	 * ArrayIndexOutOfBoundsException on the missing y.
	 */
	public void drawPolyline(int[] points, int lineWidth, int lineColor) {
		Path path = new Path();
		for (int i = 0; i < points.length; i += 2) {
			if (i == 0) {
				path.moveTo(points[i], points[i + 1]);
			} else {
				path.lineTo(points[i], points[i + 1]);
			}
		}

		// Unlike width and colour, which are put back after drawing, the style change is kept.
		paint.setStyle(Paint.Style.STROKE);
		float oldStrokeWidth = paint.getStrokeWidth();
		int oldColor = paint.getColor();

		paint.setStrokeWidth(lineWidth);
		paint.setColor(lineColor);

		canvas.drawPath(path, paint);
		paint.setColor(oldColor);
		paint.setStrokeWidth(oldStrokeWidth);
	}

	public void fillPolygon(int[] xPoints, int nPoints, int fillColor, int width, int height) {
		// Fills with straight corners and no coordinate shift; the -1 stroke width is never
		// applied because filling skips it.
		drawPolygon(xPoints, nPoints, fillColor, -1, width, 0, true);
	}

	public void strokePolygon(int[] xPoints, int nPoints, int strokeColor, int width, int arcWidth,
			int arcHeight) {
		// Strokes at width 4 and uses arcWidth as the corner-rounding radius.
		drawPolygon(xPoints, nPoints, strokeColor, 4, arcWidth, 0, false);
	}

	/**
	 * xPoints holds nPoints x,y pairs, and fewer than two points draws nothing. If cr is above 0,
	 * corners are rounded with that radius. If alphaLo is above 0, every coordinate is divided by
	 * 2^alphaLo, so with alphaLo 4 the point 160,320 lands at 10,20.
	 */
	public void drawPolygon(int[] xPoints, int nPoints, int outlineColor, int lineWidth, int cr,
			int alphaLo, boolean fill) {
		// last counts array entries, so reads of i + 1 stay within the first nPoints pairs even
		// when the array is longer.
		int last = nPoints << 1;
		path.reset();
		if (nPoints > 1) {
			if (alphaLo <= 0) {
				path.moveTo(xPoints[0], xPoints[1]);
				for (int i = 2; i < last - 1; i += 2) {
					path.lineTo(xPoints[i], xPoints[i + 1]);
				}
			} else {
				// High coordinate
				float shift = 1 << alphaLo;
				path.moveTo(xPoints[0] / shift, xPoints[1] / shift);
				for (int i = 2; i < last - 1; i += 2) {
					path.lineTo(xPoints[i] / shift, xPoints[i + 1] / shift);
				}
			}
			// Closing adds the edge from the last point back to the first, so callers need not
			// repeat the first point.
			path.close();

			Paint.Style oldStyle = paint.getStyle();
			int oldColor = paint.getColor();
			float oldStrokeWidth = paint.getStrokeWidth();
			paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
			if (!fill) {
				paint.setStrokeWidth(lineWidth);
			}
			paint.setColor(outlineColor);
			// Saved unconditionally, so the restore below also removes any CornerPathEffect set
			// here.
			PathEffect oldPE = paint.getPathEffect();
			if (cr > 0) {
				paint.setPathEffect(new CornerPathEffect(cr));
			}
			canvas.drawPath(path, paint);

			paint.setColor(oldColor);
			paint.setStyle(oldStyle);
			paint.setPathEffect(oldPE);
			paint.setStrokeWidth(oldStrokeWidth);
		}
	}

	public int getColor() {
		return paint.getColor();
	}

	public void setStrokeWidth(int lineWidth) {
		this.paint.setStrokeWidth(lineWidth);
	}

	public void strokeCircle(int cx, int cy, int radius) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void strokeTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);

		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	public void setPaint(Object paint) {
		this.paint = (Paint) paint;
	}

	public TextRenderer getTextStyle() {
		return textStyle;
	}

	public void setStrokeCap(int cap) {
		this.paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void strokeRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Truncates fractional widths, so 2.5 reports 2.
	 */
	public int getStrokeWidth() {
		return (int) paint.getStrokeWidth();
	}

	public void setStrokeJoin(int joint) {
		this.paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public PathRenderer asRenderer() {
		return this;
	}

	public Object getCanvas() {
		return canvas;
	}

	public boolean isAntiAlias() {
		return paint.isAntiAlias();
	}

}
