/*
 * Background pop-up guide: its set button opens this app's details page in system settings, and
 * confirming stores the "background" flag.
 */
package com.alvara.habitapp.activity.guide;

import android.content.Intent;
import android.provider.Settings;

/**
 * 引导：后台弹出界面权限
 */
public class BackgroundActivity extends GuideActivity {

    @Override
    protected String guideTitle() {
        return "后台弹出界面权限";
    }

    @Override
    protected Intent settingIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri());
    }

    @Override
    protected String flag() {
        return "background";
    }
}
