package com.service.promotion.service;

import android.app.Activity;

/**
 * Stand-in for the promotion service's "Top apps" page, which is not rebuilt here: the entry
 * opens nothing.
 */
public class PSServicesHelper {

	public static void handleTopAppClickEvent(Activity activity, boolean isShowNewMark) {
	}
}
