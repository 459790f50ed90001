/*
 * Do-not-disturb guide: its set button opens the system's notification policy access page, and it
 * stores no flag.
 */
package com.alvara.habitapp.activity.guide;

import android.content.Intent;
import android.provider.Settings;

/**
 * 引导：勿扰权限
 */
public class ShenYinActivity extends GuideActivity {

    @Override
    protected String guideTitle() {
        return "勿扰权限";
    }

    @Override
    protected Intent settingIntent() {
        return new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
    }
}
