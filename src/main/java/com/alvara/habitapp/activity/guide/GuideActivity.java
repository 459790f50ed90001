package com.alvara.habitapp.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.util.ShareUtil;

/**
 * A permission guide like UserInfoActivity: "set" opens the system setting, OK closes it and, for
 * a setting Android gives no answer of, stores the flag that PermissionUtil reads.
 */
public abstract class GuideActivity extends Activity {

    protected abstract String guideTitle();

    protected abstract Intent settingIntent();

    protected String flag() {
        return null;
    }

    protected Uri packageUri() {
        return Uri.parse("package:" + getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_user_info);
        ((TextView) findViewById(R.id.tv_navigation_title)).setText(guideTitle());
        findViewById(R.id.btn_navigation_back).setOnClickListener(v -> finish());
        findViewById(R.id.activity_ga_back).setOnClickListener(v -> finish());
        findViewById(R.id.activity_ga_set).setOnClickListener(v -> startActivity(settingIntent()));
        findViewById(R.id.activity_ga_ok).setOnClickListener(v -> {
            if (flag() != null) ShareUtil.setParam(this, flag(), true);
            finish();
        });
    }
}
