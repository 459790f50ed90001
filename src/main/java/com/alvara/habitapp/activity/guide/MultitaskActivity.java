/*
 * Screen pinning guide: its set button opens the system security settings, and it stores no flag.
 */
package com.alvara.habitapp.activity.guide;

import android.content.Intent;
import android.provider.Settings;

/**
 * 引导：屏幕固定
 */
public class MultitaskActivity extends GuideActivity {

    @Override
    protected String guideTitle() {
        return "屏幕固定";
    }

    @Override
    protected Intent settingIntent() {
        return new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }
}
