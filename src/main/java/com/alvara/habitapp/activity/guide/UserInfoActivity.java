/*
 * Shows a guide screen about app usage analysis and closes it from either back control. The set
 * button passes this activity to PermissionUtil.setAppAnalysis. The OK button stores a flag and
 * then closes. assignViews wires the three body buttons. assignViewsHeader gives the shared
 * navigation header its title, back icon, back action and background.
 */
package com.alvara.habitapp.activity.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.util.PermissionUtil;
import com.alvara.habitapp.util.ShareUtil;

public class UserInfoActivity extends Activity {
    private TextView activityGaBack, activityGaOk, activityGaSet;
    private LinearLayout layoutNavigation;
    private TextView tvNavigationTitle;
    private ImageButton btnNavigationBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_user_info);
        assignViews();
        assignViewsHeader();
    }

    private void assignViews() {
        activityGaBack = findViewById(R.id.activity_ga_back);
        activityGaOk = findViewById(R.id.activity_ga_ok);
        activityGaSet = findViewById(R.id.activity_ga_set);

        activityGaBack.setOnClickListener(v -> finish());

        activityGaSet.setOnClickListener(v -> {PermissionUtil.setAppAnalysis(UserInfoActivity.this); });

        activityGaOk.setOnClickListener(v -> {
            // The "analysis" key is stored as true before finish(). It is written whether or not
            // the set button was used first, so the stored flag records the OK press rather than
            // the outcome of the settings step.
            ShareUtil.setParam(this, "analysis", true);
            finish();
        });
    }
    private void assignViewsHeader() {
        layoutNavigation = findViewById(R.id.layout_navigation1);
        tvNavigationTitle = findViewById(R.id.tv_navigation_title);
        btnNavigationBack = findViewById(R.id.btn_navigation_back);
        tvNavigationTitle.setText("使用权限访问权限");
        btnNavigationBack.setBackgroundResource(R.mipmap.icon_back);
        btnNavigationBack.setOnClickListener(v -> finish());
        layoutNavigation.setBackgroundResource(R.color.translate);
    }
}
