/*
 * Overlay guide: its set button opens the system's overlay permission page for this package, and
 * it stores no flag.
 */
package com.alvara.habitapp.activity.guide;

import android.content.Intent;
import android.provider.Settings;

/**
 * 引导：悬浮窗权限
 */
public class DrawOverlaysActivity extends GuideActivity {

    @Override
    protected String guideTitle() {
        return "悬浮窗权限";
    }

    @Override
    protected Intent settingIntent() {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri());
    }
}
