/*
 * Notification listener that overrides the binding, connection, interruption-filter and removal
 * callbacks and logs each one. On removal it reads the posting package and the title and text
 * extras of the removed notification.
 */
package com.alvara.habitapp.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationListenerService extends android.service.notification.NotificationListenerService {

    private static final String TAG = "NotificationListenerSer";

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind: 2222");
        // Returning the superclass binder keeps the system's listener connection intact; without
        // it the connection and notification callbacks would not be delivered.
        return super.onBind(intent);
    }
    @Override
    public void onInterruptionFilterChanged(int interruptionFilter) {
        Log.e(TAG, "onInterruptionFilterChanged: ");
        super.onInterruptionFilterChanged(interruptionFilter);
    }

    @Override
    public void onListenerConnected() {
        Log.e(TAG, "onListenerConnected: ");
        super.onListenerConnected();
    }

    /**
     * 通知移除会调用此方法
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        String notificationPkg = sbn.getPackageName();
        String notificationTitle = extras.getString(Notification.EXTRA_TITLE); // 标题
        String notificationText = extras.getString(Notification.EXTRA_TEXT); // 内容
        Log.e(TAG, "onNotificationRemoved: ");
    }
}
