package com.app.manager.ads;

import android.content.Context;

/**
 * Stand-in for the analytics sessions, which are not rebuilt here: nothing is recorded.
 */
public class Flurry {

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}
}
