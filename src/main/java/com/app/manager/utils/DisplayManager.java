/*
 * Converts density-independent pixels to whole pixels.
 */
package com.app.manager.utils;

import android.content.res.Resources;

public class DisplayManager {

	/**
	 * Uses the system display metrics, so it needs no Context and works in static initializers.
	 */
	public static int dipToPixel(int dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
