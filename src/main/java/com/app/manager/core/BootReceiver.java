package com.app.manager.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.manager.database.DataManager;
import com.app.manager.service.AppLockService;
import com.app.manager.utils.Log;

public class BootReceiver extends BroadcastReceiver {

	private Intent mLockIntent = null; 
	private String TAG = BootReceiver.class.getSimpleName();
	
	/**
	 * Every action is handled the same way; the action is only logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG,"===> action="+action);
		updateLockService(context);
	}

	// 如果没有设置password，或者没有选中任何lock的apk，那么就需要注销掉lockservice
	// 如果设置password，而且选中Lock的apk，那么就需要启动lockservice 
	private void updateLockService(Context context) {
		String password = DataManager.getInstance().getPassword();
		int size = DataManager.getInstance().getApkLockPackageList().size();
		if(size>0 && password != null && password.length() >0){
			// mLockIntent keeps this receiver instance from starting the service twice.
			if (mLockIntent == null) {
				mLockIntent = new Intent(context,
						AppLockService.class); 
				context.startService(mLockIntent);
			}

		}else{
			// Each broadcast gets a new receiver, so the service is stopped with a new intent.
			context.stopService(new Intent(context, AppLockService.class));
		}
	}

}
