/*
 * Screen and bitmap utilities for Android. Static helpers allocate or decode bitmaps and retry
 * once after a garbage collection on OutOfMemoryError, and cut text to a length or a pixel width.
 * A lazily created shared instance holds a Context for orientation, screen size and density
 * queries. setContext must come before the instance methods: without a Context the size getters
 * return 0, while getDensity, and setOrientation with -1, 0 or 1, need one.
 */
package com.fenvovel.framework.uilite.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

import com.fenvovel.framework.ui.TextRenderer;

public class ScreenHelper {
	public Rect bounds;
	private Context context;
	public int orientation = -2;
	public static ScreenHelper instance;
	public int layoutMode;
	
	/**
	 * Returns null for a zero or negative size. On OutOfMemoryError it runs gc twice with 500 ms
	 * pauses and tries once more, so a failing call can block the caller about a second. A second
	 * failure, or any other Throwable, yields null.
	 */
	public static Bitmap createBitmap(int width, int height) {
		Bitmap bitmap = null;
		try {
			if (width <= 0 || height <= 0) {
				return null;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			// Try one more time.
			System.gc();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
			}
			System.gc();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
			}
			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e2) {
			}
		} catch (Throwable e) {
		}
		return bitmap;
	}
	
	public static Bitmap decodeBitmap(byte[] imageData, String filename) {
		Bitmap bitmap = null;

		try {
			// Looks up a cached bitmap by filename only when the cache exists and the name is
			// non-empty. A hit that is not recycled is put back and returned without decoding.
			if (BitmapCache.getInstance().cache != null && filename != null && filename.length() > 0) {
				Object object = BitmapCache.getInstance().cache.get(filename);
				if (object == null) {
					bitmap = null;
				} else {
					bitmap = (Bitmap) object;
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				BitmapCache.getInstance().putBitmap(filename, bitmap);
				return bitmap;
			}

			// Build.VERSION.SDK is a string, so it is parsed; from API 4 on the decode is marked
			// purgeable. imageData must be non-null here, since only OutOfMemoryError is caught.
			if (Integer.parseInt(Build.VERSION.SDK) >= 4) {
				int dataLength = imageData.length;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				bitmap = BitmapFactory.decodeByteArray(imageData, 0, dataLength, opt);
			} else {
				bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}

		} catch (OutOfMemoryError e) {
			// Try one more time.
			System.gc();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
			}
			System.gc();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
			}
			try {
				// The retry decodes without the purgeable option, whatever the API level.
				bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			} catch (OutOfMemoryError ee) {
			}
		}

		// A fresh decode, including one from the retry, is cached under filename under the same
		// conditions as the lookup; a null result is not cached.
		if (BitmapCache.getInstance().cache != null && bitmap != null && filename != null && filename.length() > 0) {
			BitmapCache.getInstance().putBitmap(filename, bitmap);
		}

		return bitmap;
	}

	/**
	 * Created on first call and kept in the public static field, which later calls return.
	 */
	public static ScreenHelper getInstance() {
		if (null == instance)
			instance = new ScreenHelper();
		return instance;
	}

	/**
	 * Returns text unchanged when it fits in limit characters. Otherwise it keeps the first limit
	 * - 1 characters, then the rest of the word they end in. Example: "hello world" with limit 4
	 * keeps "hel", adds "l" and "o", and stops at the space, giving "hello". The result can exceed
	 * limit, and a limit below 1 on longer text makes substring throw.
	 */
	public static String truncateText(String text, int limit) {
		if (text == null) {
			return null;
		}
		String ret = text;
		if (text.length() > limit) {
			StringBuffer sb = new StringBuffer();
			sb.append(text.substring(0, limit - 1));
			// Extend the cut to the end of the current word.
			int potentialTruncationIndex = limit - 1;
			while (potentialTruncationIndex < text.length() && Character.isLetter(text.charAt(potentialTruncationIndex))) {
				sb.append(text.charAt(potentialTruncationIndex));
				potentialTruncationIndex++;
			}
			ret = sb.toString();
		}
		return ret;
	}

	/**
	 * Returns text whole for a fixed font or when it fits; renderer is only consulted when
	 * isFixedFont is false. Otherwise it adds character widths to the width of "..." and cuts
	 * before the character that reaches maxWidth. Example: "..." is 6 wide, characters are 5 each,
	 * maxWidth is 20; totals run 11, 16, 21, so two characters are kept.
	 */
	public final String ellipsize(String text, int maxWidth, TextRenderer renderer, boolean isFixedFont) {
		if (isFixedFont || renderer.stringWidth(text) <= maxWidth) {
			return text;
		} else {
			int w = renderer.stringWidth("...");
			int i;
			for (i = 0; i < text.length(); i++) {
				w += renderer.charWidth(text.charAt(i));
				if (w >= maxWidth) {
					break;
				}
			}
			return text.substring(0, i) + "...";
		}
	}

	/**
	 * Only -1, 1 and 0 change the requested orientation, and for those the Context must be an
	 * Activity. Any value is stored for getOrientation.
	 */
	public final void setOrientation(int orientation) {
		if (orientation == -1) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientation == 1) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 0) {
			((Activity) context).setRequestedOrientation(7);
		}
		this.orientation = orientation;
	}

	/**
	 * The value last passed to setOrientation, or -2 before any.
	 */
	public final int getOrientation() {
		return orientation;
	}

	public final void setContext(Context context) {
		this.context = context;
	}
	
	

	public int getScreenWidth() {
		if (context == null)
			return 0;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	public int getScreenHeight() {
		if (context == null)
			return 0;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// If the reflective lookup or call throws, the method returns 0 rather than falling back
		// to getHeight.
		if(android.os.Build.VERSION.SDK_INT == 13){
		    // getRealHeight is looked up by reflection on API level 13.
		    Display display = wm.getDefaultDisplay();
		    int realHeight = 0;
		    try {
		        Class clazz=Class.forName("android.view.Display");
		        Method method=clazz.getMethod("getRealHeight");
		        realHeight=(Integer)method.invoke(display);
		    } catch(Exception e) {
		    }
		    return realHeight;
		} else {
		    return wm.getDefaultDisplay().getHeight();
		}
		
	}

	/**
	 * The screen size that layouts are sized against: the screen height.
	 */
	public final int getScreenSize() {
		return getScreenHeight();
	}

	/**
	 * Needs setContext first; unlike the size getters it has no null check.
	 */
	public final float getDensity() {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.density;
	}

	public final int getLayoutMode() {
		return layoutMode;
	}
	
	public final int isLandscape() {
		// Returns 1 or 0 rather than a boolean; a square screen counts as 0.
		return (getScreenWidth() > getScreenHeight() ? 1 : 0);
	}
}
