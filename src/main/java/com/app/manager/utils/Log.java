/*
 * sEnabled starts as true, so every message is logged until init turns it off. init ignores its
 * Context.
 */
package com.app.manager.utils;

import android.content.Context;

/**
 * Log wrapper: messages reach android.util.Log only while logging is switched on by init.
 */
public class Log {

	/**
	 * Static, so one switch governs every caller in the process.
	 */
	private static boolean sEnabled = true;

	public static void init(Context context, boolean enabled) {
		sEnabled = enabled;
	}

	public static void v(String tag, String msg) {
		if (sEnabled) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (sEnabled) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sEnabled) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (sEnabled) {
			android.util.Log.e(tag, msg);
		}
	}
}
