/*
 * Watches app launches and checks each launched package against the locked-package list from
 * DataManager. For a locked package it starts the home screen and then opens the lock login
 * screen, passing that package name.
 */
package com.app.manager.service;

import android.content.Intent;
import android.os.Bundle;

import com.app.manager.applaunch.dector.AppDetectedService;
import com.app.manager.database.DataManager;
import com.app.manager.ui.activities.AppLockLoginActivity;
import com.app.manager.utils.IntentCore;
import com.app.manager.utils.Log;

import java.util.List;

public class AppLockService extends AppDetectedService {

    private static final String TAG = AppLockService.class.getSimpleName();

    public void onAppLaunch(String pkgName, long evtTime) {




        // The list is read again on every launch, so a change to the locked apps takes effect from
        // the next launch.
        List<String> pkgLockList = DataManager.getInstance().getApkLockPackageList();

        int size = pkgLockList.size();

        Log.v(TAG,"list size = " + size);

        if (pkgLockList.contains(pkgName)) {


            Log.v(TAG,"[onAppLaunch]pkgName = " + pkgName);
            // Home is started before the login screen, so the login screen ends up in front of it.
            goToHome();
            startIntent(pkgName);
        }

    }

    public void onAppClose(String pkgName, long evtTime) {

    }

    private void startIntent(String pkgName) {
        Intent intent = new Intent(this, AppLockLoginActivity.class);
        Bundle extras = new Bundle();
        // The login screen must read the package under this same IntentCore.PKG_NAME key.
        extras.putString(IntentCore.PKG_NAME, pkgName);
        intent.putExtras(extras);
        // A Service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void goToHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
