/*
 * Holds the drawing settings shared by BitmapDrawables: gravity starting at FILL, a Paint with
 * bitmap filtering and dithering, a density of 160, tile modes and the configuration mask.
 * Drawables from newDrawable share one instance, so Paint changes reach all of them until one
 * calls mutate.
 */
package com.fenvovel.framework.uilite.android.drawable;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public final class BitmapDrawableState extends Drawable.ConstantState {
	private Bitmap bitmap;
	public int changingConfigurations;
	public int gravity;
	public Paint paint;
	private int densityDpi;
	public Shader.TileMode tileModeX;
	public Shader.TileMode tileModeY;
	private final BitmapDrawable owner;

	BitmapDrawableState(BitmapDrawable bd, Bitmap bitmap) {
		this.gravity = Gravity.FILL;
		this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		this.densityDpi = 160;

		this.bitmap = bitmap;
		this.owner = bd;
	}

	BitmapDrawableState(BitmapDrawable bd, BitmapDrawableState state) {
		// Starts from the defaults, then copies each setting; the Paint is copied so the two
		// states no longer share it.
		this(bd, state.bitmap);

		this.changingConfigurations = state.changingConfigurations;
		this.gravity = state.gravity;
		this.tileModeX = state.tileModeX;
		this.tileModeY = state.tileModeY;
		this.densityDpi = state.densityDpi;
		this.paint = new Paint(state.paint);
	}

	@Override
	public int getChangingConfigurations() {
		return this.changingConfigurations;
	}

	@Override
	public Drawable newDrawable() {
		// The new drawable shares this state and the source of the drawable that made it.
		return new BitmapDrawable(this, owner);
	}

}
