/*
 * Static helpers that scale bitmaps, draw a view into a bitmap and copy drawables.
 */
package com.app.manager.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BitmapUtil {

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Stretches to exactly width by height with filtering, so the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Draws the view as it is laid out now into a new bitmap of the view's size.
	 */
	public static Bitmap getViewBitmap(View view) {
		// At least 1 by 1, because createBitmap rejects a zero size. A view not yet laid out
		// yields a blank 1×1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
				Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A copy with its own state, so one icon can be shown in several views; null stays null.
	 */
	public static Drawable cloneDrawable(Drawable drawable) {
		if (drawable == null || drawable.getConstantState() == null) {
			return drawable;
		}
		return drawable.getConstantState().newDrawable().mutate();
	}
}
