/*
 * Receives the broadcast from the notification's close button and cancels notification id 100, the
 * id ScheduleNotifications posts its class notification under.
 */
package com.fenvevel.sktechums;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Close_Clicked extends BroadcastReceiver {
    public Close_Clicked() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(100);
    }
}
