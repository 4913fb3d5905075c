/*
 * A broadcast receiver that accepts whatever broadcasts it is registered for and does nothing with
 * them.
 */
package com.app.manager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UninstallService extends BroadcastReceiver {

    public UninstallService() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
