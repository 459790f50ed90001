/*
 * Autorun guide: its set button opens this app's details page in system settings, and confirming
 * stores the "autorun" flag.
 */
package com.alvara.habitapp.activity.guide;

import android.content.Intent;
import android.provider.Settings;

/**
 * 引导：自启动权限
 */
public class AutorunActivity extends GuideActivity {

    @Override
    protected String guideTitle() {
        return "自启动权限";
    }

    @Override
    protected Intent settingIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri());
    }

    @Override
    protected String flag() {
        return "autorun";
    }
}
