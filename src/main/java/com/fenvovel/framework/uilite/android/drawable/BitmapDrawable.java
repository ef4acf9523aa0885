/*
 * Drawable that paints a Display2's canvas, cast to Bitmap, into its bounds. Paint, gravity and
 * the configuration mask live in a BitmapDrawableState that drawables made from getConstantState
 * share. mutate gives a drawable its own copy. The target rectangle is cached and recomputed on
 * the first draw after the bounds change. A recycled bitmap is replaced at draw time by asking the
 * source again.
 */
package com.fenvovel.framework.uilite.android.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.fenvovel.framework.ui.Display2;

public final class BitmapDrawable extends Drawable {

	private BitmapDrawableState bitmapState;
	private Bitmap bitmap;
	private Display2 source;

	private final Rect bounds = new Rect();
	/**
	 * Set by onBoundsChange; draw recomputes the target rectangle only while it is set.
	 */
	private boolean boundsDirty;
	private boolean mutated;

	private int intrinsicWidth;
	private int intrinsicHeight;

	/**
	 * Shares the state and takes the source of the drawable that made it; BitmapDrawableState.newDrawable uses this.
	 */
	BitmapDrawable(BitmapDrawableState state, BitmapDrawable owner) {
		this(owner.source);
		this.bitmapState = state;
	}

	public BitmapDrawable(Display2 source) {
		this.source = source;
		this.bitmapState = new BitmapDrawableState(this, (Bitmap) source.getCanvas());
		this.bitmap = (Bitmap) source.getCanvas();
		if (this.bitmap != null) {
			this.intrinsicWidth = this.bitmap.getWidth();
			this.intrinsicHeight = this.bitmap.getHeight();

		} else {
			this.intrinsicWidth = -1;
			this.intrinsicHeight = -1;
		}
	}

	/**
	 * A drawable that started without a bitmap draws nothing, since only a recycled, non-null
	 * bitmap triggers a fetch from source. A re-fetched bitmap is used for this call only; the
	 * field keeps the old one.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Re-fetch the bitmap if the existing one has been recycled
		Bitmap bitmap = this.bitmap;
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap = (Bitmap) source.getCanvas();
			if (bitmap == null || bitmap.isRecycled())
				return;
		}

		if (bitmap != null) {
			// Draw to Bounds, assuming setBounds work.
			BitmapDrawableState state = this.bitmapState;
			// Without a shader the bitmap is placed by gravity at its intrinsic size, and FILL
			// stretches it to the bounds. With a shader the paint fills the whole bounds.
			if (state.paint.getShader() == null) {
				if (this.boundsDirty) {
					Gravity.apply(state.gravity, intrinsicWidth, intrinsicHeight, getBounds(), bounds);
					boundsDirty = false;
				}
				canvas.drawBitmap(bitmap, null, bounds, state.paint);
			} else {
				if (this.boundsDirty) {
					bounds.set(getBounds());
					boundsDirty = false;
				}
				canvas.drawRect(bounds, state.paint);
			}
		}
	}

	@Override
	public int getChangingConfigurations() {
		return super.getChangingConfigurations() | this.bitmapState.changingConfigurations;
	}

	@Override
	public ConstantState getConstantState() {
		// Saves the current configuration mask into the state so drawables made from it report it.
		this.bitmapState.changingConfigurations = super.getChangingConfigurations();
		return this.bitmapState;
	}

	@Override
	public int getIntrinsicHeight() {
		return this.intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return this.intrinsicWidth;
	}

	@Override
	public int getOpacity() {
		// Opaque only with FILL gravity, a bitmap without alpha and full paint alpha; for example,
		// paint alpha 200 gives TRANSLUCENT.
		return this.bitmapState.gravity != Gravity.FILL ? PixelFormat.TRANSLUCENT
				: (this.bitmap == null || this.bitmap.hasAlpha()
						|| this.bitmapState.paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT
						: PixelFormat.OPAQUE);
	}

	@Override
	public Drawable mutate() {
		if (!this.mutated && super.mutate() == this) {
			// Copies the state, Paint included, once, so later setAlpha or filter changes stop
			// reaching other drawables that shared it.
			this.bitmapState = new BitmapDrawableState(this, this.bitmapState);
			this.mutated = true;
		}
		return this;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		this.boundsDirty = true;
	}

	@Override
	public void setAlpha(int alpha) {
		this.bitmapState.paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.bitmapState.paint.setColorFilter(cf);
	}

	@Override
	public void setDither(boolean dither) {
		this.bitmapState.paint.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		this.bitmapState.paint.setFilterBitmap(filter);
	}

}
