/*
 * Application entry point: after the base class's own onCreate, it initializes logging with the
 * application context and a false flag, then DataManager, AppScanSerivce and PSSCenter, in that
 * order.
 */
package com.app.manager.application;

import com.app.manager.ads.PSSCenter;
import com.app.manager.core.ApplicationCore;
import com.app.manager.database.DataManager;
import com.app.manager.service.AppScanSerivce;
import com.app.manager.utils.Log;

public class AppManagerApplication extends ApplicationCore {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.init(this.getApplicationContext(), false);
		DataManager.init(this);
		AppScanSerivce.init(this);
		PSSCenter.onAppCreate(this);
	}

}
