/*
 * Notification access guide: its set button opens the system's notification listener settings, and
 * it stores no flag.
 */
package com.alvara.habitapp.activity.guide;

import android.content.Intent;
import android.provider.Settings;

/**
 * 引导：通知使用权
 */
public class TongZhiActivity extends GuideActivity {

    @Override
    protected String guideTitle() {
        return "通知使用权";
    }

    @Override
    protected Intent settingIntent() {
        return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }
}
