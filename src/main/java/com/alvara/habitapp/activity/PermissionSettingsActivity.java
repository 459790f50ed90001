/*
 * Shows whether each of several device permissions is granted and sends the user to a guide screen
 * for each one. setUpView wires the rows once, and onResume re-reads every status each time the
 * screen comes back to the front, so a change made in a guide screen shows up on return. Each
 * failed check except the lock-task one writes false to the shared "permission" flag. Only the
 * save button writes true, and only when six checks all pass; it then finishes the screen. A
 * static reference to the live instance lets finishThis close the screen from elsewhere, and
 * onDestroy clears that reference.
 */
package com.alvara.habitapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.activity.guide.AutorunActivity;
import com.alvara.habitapp.activity.guide.BackgroundActivity;
import com.alvara.habitapp.activity.guide.DrawOverlaysActivity;
import com.alvara.habitapp.activity.guide.ShenYinActivity;
import com.alvara.habitapp.activity.guide.TongZhiActivity;
import com.alvara.habitapp.activity.guide.UserInfoActivity;
import com.alvara.habitapp.service.StartService;
import com.alvara.habitapp.util.PermissionUtil;
import com.alvara.habitapp.util.Rom;
import com.alvara.habitapp.util.ShareUtil;

/**
 * 授权设置
 */
public class PermissionSettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PermissionSettingsActiv";
    /**
     * Points at the instance between setUpView and onDestroy so finishThis can close it without
     * holding a reference; it is null whenever no instance is alive.
     */
    public static Activity activity;
    private TextView tvXuanfu,
            tvFangwen,
            tvTask,
            tvZiqidong,
            tvTongzhi,
            tvHouTaiJieMian, tv_permission_shenyin;
    private Button btn_save;
    private ImageButton btn_navigation_back;
    private TextView text_other;  //其他权限设置
    private LinearLayout layout_permission_houtaijiemian1;//后台界面弹出
    private RelativeLayout layout_permission_shenyin;
    private LinearLayout layout_permission_shenyin1;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_permission_settings;
    }

    /**
     * Nothing is loaded here; all permission state is read in onResume instead.
     */
    @Override
    protected void setUpData() {

    }

    /**
     * Each permission row and the save button go through onClick, while the back button and the
     * "other" link get their own lambdas.
     */
    @Override
    protected void setUpView() {
        // Set before the views are wired so finishThis can reach this screen as soon as it is set
        // up.
        activity = this;

        // The row containers are the click targets; the tv_ fields found below are the status
        // labels inside them, which onResume rewrites.
        findViewById(R.id.layout_permission_xuanfu).setOnClickListener(this);
        findViewById(R.id.layout_permission_fangwen).setOnClickListener(this);
        findViewById(R.id.layout_permission_task).setOnClickListener(this);
        findViewById(R.id.layout_permission_ziqidong).setOnClickListener(this);
        findViewById(R.id.layout_permission_tongzhi).setOnClickListener(this);
        findViewById(R.id.layout_permission_houtaijiemian).setOnClickListener(this);
        //后台界面弹出权限是否显示
        layout_permission_houtaijiemian1 = findViewById(R.id.layout_permission_houtaijiemian1);

        tvXuanfu = findViewById(R.id.tv_permission_xuanfu);
        tvFangwen = findViewById(R.id.tv_permission_fangwen);
        tvTask = findViewById(R.id.tv_permission_task);
        tvZiqidong = findViewById(R.id.tv_permission_ziqidong);
        tvTongzhi = findViewById(R.id.tv_permission_tongzhi);
        tvHouTaiJieMian = findViewById(R.id.tv_permission_houtaijiemian);
        btn_save = findViewById(R.id.btn_save);
        btn_navigation_back = findViewById(R.id.btn_navigation_back);
        text_other = findViewById(R.id.text_other);
        layout_permission_shenyin1 = findViewById(R.id.layout_permission_shenyin1);
        layout_permission_shenyin = findViewById(R.id.layout_permission_shenyin);
        tv_permission_shenyin = findViewById(R.id.tv_permission_shenyin);
        btn_save.setOnClickListener(this);

        // Leaving through back does not touch the "permission" flag, so it keeps whatever onResume
        // last wrote (false if any counted check failed).
        btn_navigation_back.setOnClickListener(v -> {
            finish();
        });

        //根据手机类型显示后台界面弹出权限
        if (Rom.isMiui() || Rom.isVivo()) {
            // Only the wrapper row's visibility depends on the ROM; onResume and the save check
            // still query isBackendAlertDialog on every device.
            layout_permission_houtaijiemian1.setVisibility(View.VISIBLE);
        } else {
            layout_permission_houtaijiemian1.setVisibility(View.GONE);
        }
        text_other.setOnClickListener(v -> {
            // Passes the page under the extra "url" and its heading under "title", the same keys
            // RegisterActivity uses for WebviewActivity.
            startActivity(new Intent(this, WebviewActivity.class).putExtra("url", MyApplication.URL_UNINSTALL)
                    .putExtra("title", "其他权限设置"));
        });
        // Registered last but dispatched by the same onClick switch as the other rows.
        layout_permission_shenyin.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Each block below follows one pattern: blue "已开启" text when the check passes, grey "未开启"
        // when it fails.
        super.onResume();
        //悬浮窗权限
        if (PermissionUtil.isDrawOverlays(mContext)) {
            tvXuanfu.setText("已开启");
            tvXuanfu.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tvXuanfu.setText("未开启");
            tvXuanfu.setTextColor(Color.parseColor("#CACAD8"));
            // Writing false here means that turning a setting off after an earlier successful save
            // withdraws that save; only btn_save ever writes true.
            ShareUtil.setParam(this, "permission", false);
        }

        //访问权限
        if (PermissionUtil.isAppAnalysis(mContext)) {
            tvFangwen.setText("已开启");
            tvFangwen.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tvFangwen.setText("未开启");
            tvFangwen.setTextColor(Color.parseColor("#CACAD8"));
            ShareUtil.setParam(this, "permission", false);
        }

        //声音权限
        if (PermissionUtil.isShenYin(mContext)) {
            tv_permission_shenyin.setText("已开启");
            tv_permission_shenyin.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tv_permission_shenyin.setText("未开启");
            tv_permission_shenyin.setTextColor(Color.parseColor("#CACAD8"));
            ShareUtil.setParam(this, "permission", false);
        }

        //app置顶
        if (PermissionUtil.isAppInLockTaskMode((Activity) mContext)) {
            tvTask.setText("已开启");
            tvTask.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            // Unlike the other rows, a failed lock-task check leaves "permission" unchanged, and
            // the save condition does not include this check.
            tvTask.setText("未开启");
            tvTask.setTextColor(Color.parseColor("#CACAD8"));
        }
        //app自启动
        if (PermissionUtil.isAppAutoBoot(this)) {
            tvZiqidong.setText("已开启");
            tvZiqidong.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tvZiqidong.setText("未开启");
            tvZiqidong.setTextColor(Color.parseColor("#CACAD8"));
            ShareUtil.setParam(this, "permission", false);
        }
        //通知监听
        if (PermissionUtil.isNotifiMonitorOpen(mContext)) {
            tvTongzhi.setText("已开启");
            tvTongzhi.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tvTongzhi.setText("未开启");
            tvTongzhi.setTextColor(Color.parseColor("#CACAD8"));
            ShareUtil.setParam(this, "permission", false);
        }

        //后台界面弹出
        if (PermissionUtil.isBackendAlertDialog(mContext)) {
            tvHouTaiJieMian.setText("已开启");
            tvHouTaiJieMian.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tvHouTaiJieMian.setText("未开启");
            tvHouTaiJieMian.setTextColor(Color.parseColor("#CACAD8"));
            ShareUtil.setParam(this, "permission", false);
        }

        //声音权限
        if (PermissionUtil.isShenYin(mContext)) {
            tv_permission_shenyin.setText("已开启");
            tv_permission_shenyin.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tv_permission_shenyin.setText("未开启");
            tv_permission_shenyin.setTextColor(Color.parseColor("#CACAD8"));
            ShareUtil.setParam(this, "permission", false);
        }
    }

    @Override
    public void onClick(View v) {
        // Most rows open a guide activity. The task row instead starts StartService with the extra
        // "start" set to MULTITASK, so no screen opens from it here.
        switch (v.getId()) {
            case R.id.layout_permission_xuanfu:
                startActivity(new Intent(this, DrawOverlaysActivity.class));
                break;
            case R.id.layout_permission_fangwen:    //跳转到访问设置引导
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.layout_permission_task:
                startService(new Intent(this, StartService.class).putExtra("start", StartService.MULTITASK));
                break;
            case R.id.layout_permission_ziqidong:
                //跳转到自启动设置
                startActivity(new Intent(this, AutorunActivity.class));
                break;
            case R.id.layout_permission_tongzhi:
                //跳转到通知
                startActivity(new Intent(this, TongZhiActivity.class));
                break;
            case R.id.layout_permission_houtaijiemian:
                //仅小米和vivo手机跳转到后台界面弹出设置
                if (Rom.isMiui() || Rom.isVivo()) {
                    startActivity(new Intent(this, BackgroundActivity.class));
                }
                break;
            case R.id.btn_save:
                // The && chain stops at the first failing check. For example, with overlays
                // granted but notification monitoring off, a toast appears, the screen stays open,
                // and the flag keeps the false written by onResume.
                if (PermissionUtil.isDrawOverlays(mContext)
                        && PermissionUtil.isAppAnalysis(mContext)
                        && PermissionUtil.isAppAutoBoot(mContext)
                        && PermissionUtil.isNotifiMonitorOpen(mContext)
                        && PermissionUtil.isBackendAlertDialog(mContext)
                        && PermissionUtil.isShenYin(mContext)) {
                    // This is the only place that writes true, and it happens just before the
                    // screen closes.
                    ShareUtil.setParam(this, "permission", true);
                    finish();
                } else {
                    Toast.makeText(mContext, "权限未全部开启", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_permission_shenyin:
                //声音权限
                startActivity(new Intent(this, ShenYinActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * Static so callers without an instance can close the screen; when none is alive it returns
     * without doing anything.
     */
    public static void finishThis() {
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so a later finishThis does not act on a destroyed instance
        // and the static does not keep it reachable.
        activity = null;
    }

}
