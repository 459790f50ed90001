/*
 * Fills the middle page of a desk-top pager with the user's nickname, today's app usage and
 * question-answer counts, and wires that page's buttons. The constructor finds every view first.
 * Then initData pulls usage from UseTimeDataManager, drops the home launcher's entry and fills
 * four app slots, and answerRecord queries DBAskStatistics through the Realm passed in. Button
 * taps either go to the shared OnDeskTopViewListener or move the ViewPager to page 0 or page 2.
 * All data is read once, at construction; nothing in this class reloads it later.
 */
package com.alvara.habitapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.appStatistics.domain.PackageInfo;
import com.alvara.habitapp.appStatistics.domain.UseTimeDataManager;
import com.alvara.habitapp.appStatistics.utils.DateTransUtils;
import com.alvara.habitapp.realm.DBAskStatistics;
import com.alvara.habitapp.util.ShareUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DeskTopMidLogic {

    private static final String TAG = "DeskTopMidLogic";
    private ImageView activityLockQQ;
    private ImageView activityLockWx;
    private ImageView activity_lock_white;
    private View activityLockShuju;
    private CircleImageView activityLockIcon;
    private TextView activityLockName;
    private LinearLayout linearLayout;
    private TextView activityLockYesterday;
    private TextView activityLockAverage;
    private TextView activityLockPhone;
    private TextView textView;
    private ImageView activityLockApp1;
    private ImageView activityLockApp2;
    private ImageView activityLockApp3;
    private ImageView activityLockApp4;
    private LinearLayout activityLockAnswer;
    private LinearLayout activityLockUnlock;
    private ImageView activityLockCall;
    private TextView activity_app1_time;
    private TextView activity_app2_time;
    private TextView activity_app3_time;
    private TextView activity_app4_time;
    private LinearLayout activityLayoutApp1;
    private LinearLayout activityLayoutApp2;
    private LinearLayout activityLayoutApp3;
    private LinearLayout activityLayoutApp4;
    private TextView textView2;
    private LinearLayout linearLayout2;


    private Context context;
    private PackageManager packageManager;
    private UseTimeDataManager mUseTimeDataManager;
    /**
     * Usage entries in the order the manager returns them. initData replaces this list and then
     * removes the launcher entry from it, so the indexes used for the slots refer only to the
     * remaining apps.
     */
    private List<PackageInfo> list = new ArrayList<>();
    private Realm realm;
    /**
     * Holds the last query result; answerRecord overwrites it with today's records.
     */
    private List<DBAskStatistics> dbAskStatistics = new ArrayList<>();
    private DeskTopViewLogic.OnDeskTopViewListener onDeskTopViewListener;
    private ViewPager viewPager;

    public DeskTopMidLogic(View view, Context context, Realm realm, DeskTopViewLogic.OnDeskTopViewListener onDeskTopViewListener, ViewPager viewPager) {
        this.context = context;
        this.realm = realm;
        this.onDeskTopViewListener = onDeskTopViewListener;
        packageManager = context.getPackageManager();
        this.viewPager = viewPager;
        // The view lookup must run first, because initData and answerRecord write straight into
        // the fields it assigns; calling them earlier would hit null views.
        setupMiddleView(view);
        initData();
        answerRecord();
    }

    public void hint() {

    }

    private void setupMiddleView(View view) {
        activityLockQQ = view.findViewById(R.id.activity_lock_qq);
        activityLockWx = view.findViewById(R.id.activity_lock_wx);
        activity_lock_white = view.findViewById(R.id.activity_lock_white);
        activityLockShuju = view.findViewById(R.id.activity_lock_shuju);
        activityLockIcon = view.findViewById(R.id.activity_lock_icon);
        activityLockName = view.findViewById(R.id.activity_lock_name);
        linearLayout = view.findViewById(R.id.linearLayout);
        activityLockYesterday = view.findViewById(R.id.activity_lock_yesterday);
        activityLockAverage = view.findViewById(R.id.activity_lock_average);
        activityLockPhone = view.findViewById(R.id.activity_lock_phone);
        textView = view.findViewById(R.id.textView);
        activityLockApp1 = view.findViewById(R.id.activity_lock_app1);
        activityLockApp2 = view.findViewById(R.id.activity_lock_app2);
        activityLockApp3 = view.findViewById(R.id.activity_lock_app3);
        activityLockApp4 = view.findViewById(R.id.activity_lock_app4);
        activityLockAnswer = view.findViewById(R.id.activity_lock_answer);
        activityLockUnlock = view.findViewById(R.id.activity_lock_unlock);
        activityLockCall = view.findViewById(R.id.activity_lock_call);
        activity_app1_time = view.findViewById(R.id.activity_app1_time);
        activity_app2_time = view.findViewById(R.id.activity_app2_time);
        activity_app3_time = view.findViewById(R.id.activity_app3_time);
        activity_app4_time = view.findViewById(R.id.activity_app4_time);
        activityLayoutApp1 = view.findViewById(R.id.activity_layout_app1);
        activityLayoutApp2 = view.findViewById(R.id.activity_layout_app2);
        activityLayoutApp3 = view.findViewById(R.id.activity_layout_app3);
        activityLayoutApp4 = view.findViewById(R.id.activity_layout_app4);
        textView2 = view.findViewById(R.id.textView2);
        linearLayout2 = view.findViewById(R.id.linearLayout2);
        //打电话
        activityLockCall.setOnClickListener(v -> onDeskTopViewListener.phone());
        //qq打开
        activityLockQQ.setOnClickListener(v -> onDeskTopViewListener.qq());
        //微信打开
        activityLockWx.setOnClickListener(v -> onDeskTopViewListener.weixin());
        //白名单
        activity_lock_white.setOnClickListener(v -> onDeskTopViewListener.white());
        // The nickname is read through ShareUtil under the key "nick", with an empty default when
        // nothing was saved.
        String nick = (String) ShareUtil.getParam(context, "nick", "");
        activityLockName.setText(nick);
        //点击答题
        activityLockAnswer.setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
        });
        //点击解锁
        activityLockUnlock.setOnClickListener(v -> {
            viewPager.setCurrentItem(2);
        });

    }

    private void initData() {
        mUseTimeDataManager = UseTimeDataManager.getInstance(context);
        // The refresh must come before the read below, otherwise the list reflects whatever data
        // the manager held before.
        mUseTimeDataManager.refreshData(0);
        list = mUseTimeDataManager.getmPackageInfoListOrderByTime();
        // With no entries, the placeholder text is shown and the slot row is made INVISIBLE, so it
        // keeps its space. The total-time label and the slots keep their layout defaults.
        if (list.size() == 0) {
            textView2.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.INVISIBLE);
            return;
        }
        textView2.setVisibility(View.INVISIBLE);
        linearLayout2.setVisibility(View.VISIBLE);
        // The total is summed before the launcher entry is removed, so time on the home screen
        // counts toward it. Times are in milliseconds: 3,725,000 ms becomes 3725 s, which
        // formatElapsedTime shows as "1:02:05".
        long totalTime = 0;
        for (PackageInfo packageInfo : list) {
            totalTime += packageInfo.getmUsedTime();
        }
        activityLockPhone.setText(DateUtils.formatElapsedTime(totalTime / 1000));
        PackageInfo launcherPackageInfo = null;
        for (PackageInfo packageInfo : list) {
            // The launcher package is resolved again on each pass. An empty result matches no real
            // package, so nothing is removed when no single home app resolves.
            if (packageInfo.getmPackageName().equalsIgnoreCase(getLauncherPackageName(context))) {
                launcherPackageInfo = packageInfo;

                break;
            }
        }
        if (launcherPackageInfo != null) {
            list.remove(launcherPackageInfo);
        }
        // A NameNotFoundException from any icon lookup jumps to the catch. That skips every later
        // step in this block, including the time labels and slot visibility.
        try {
            if (list.size() > 0) {
                activityLockApp1.setImageDrawable(packageManager.getApplicationIcon(list.get(0).getmPackageName()));
            }
            if (list.size() > 1) {
                activityLockApp2.setImageDrawable(packageManager.getApplicationIcon(list.get(1).getmPackageName()));
            }
            if (list.size() > 2) {
                activityLockApp3.setImageDrawable(packageManager.getApplicationIcon(list.get(2).getmPackageName()));
            }
            if (list.size() > 3) {
                // The fourth slot shows a fixed resource icon instead of an app icon, because it
                // stands for all apps from index 3 onward.
                activityLockApp4.setImageResource(R.mipmap.icon_changyong_app_qita);
            }
            if (list.size() > 0) {
                activity_app1_time.setText(getTimeStr(list.get(0).getmUsedTime()));
            }
            if (list.size() > 1) {
                activity_app2_time.setText(getTimeStr(list.get(1).getmUsedTime()));
            }
            if (list.size() > 2) {
                activity_app3_time.setText(getTimeStr(list.get(2).getmUsedTime()));
            }
            if (list.size() > 3) {
                // Slot four totals every entry from index 3 on. For example, if indexes 3 and 4
                // used 4 and 6 minutes, the label reads "10分钟".
                long otherAppsTime = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (i > 2) {
                        otherAppsTime += list.get(i).getmUsedTime();
                    }
                }

                activity_app4_time.setText(getTimeStr(otherAppsTime));
            }
            // A slot is hidden when its time string is empty, which getTimeStr returns for
            // anything under one minute, such as 45,000 ms. So an app with only seconds of use
            // gets its icon set but stays hidden.
            if (list.size() > 0) {
                if (TextUtils.isEmpty(getTimeStr(list.get(0).getmUsedTime()))) {
                    activityLayoutApp1.setVisibility(View.GONE);
                } else {
                    activityLayoutApp1.setVisibility(View.VISIBLE);
                }
            } else {
                activityLayoutApp1.setVisibility(View.GONE);
            }

            if (list.size() > 1) {
                if (TextUtils.isEmpty(getTimeStr(list.get(1).getmUsedTime()))) {
                    activityLayoutApp2.setVisibility(View.GONE);
                } else {
                    activityLayoutApp2.setVisibility(View.VISIBLE);
                }
            } else {
                activityLayoutApp2.setVisibility(View.GONE);
            }
            if (list.size() > 2) {
                if (TextUtils.isEmpty(getTimeStr(list.get(2).getmUsedTime()))) {
                    activityLayoutApp3.setVisibility(View.GONE);
                } else {
                    activityLayoutApp3.setVisibility(View.VISIBLE);
                }
            } else {
                activityLayoutApp3.setVisibility(View.GONE);
            }
            // The fourth slot's visibility follows the sum shown in its text.
            if (list.size() > 3) {
                if (TextUtils.isEmpty(activity_app4_time.getText())) {
                    activityLayoutApp4.setVisibility(View.GONE);
                } else {
                    activityLayoutApp4.setVisibility(View.VISIBLE);
                }
            } else {
                activityLayoutApp4.setVisibility(View.GONE);
            }
            if (list.size() > 3) {
                long otherAppsTime = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (i > 2) {
                        otherAppsTime += list.get(i).getmUsedTime();
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits milliseconds into days, hours, minutes and seconds by repeated subtraction, then
     * prints only the non-zero hours and minutes with Chinese unit suffixes; seconds are computed
     * but not printed. For example, 5,400,000 ms gives hour 1 and minute 30 and returns "1小时30分钟".
     * 3,600,000 ms returns "1小时" because the zero minutes are dropped.
     */
    private String getTimeStr(long timeLong) {
        String timeStr = "";
        // Zero returns here; any value under one minute also ends as an empty string after the
        // arithmetic below.
        if (timeLong == 0) {
            return "";
        }
        long res = timeLong;
        long day = res / (1000 * 60 * 60 * 24);
        long hour = (res - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minute = (res - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);
        long second = (res - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / (1000);

        String hourStr = hour > 0 ? String.valueOf(hour) : "";
        String minuteStr = minute > 0 ? String.valueOf(minute) : "";

        if (!TextUtils.isEmpty(hourStr))
            timeStr += hourStr + "小时";

        if (!TextUtils.isEmpty(minuteStr))
            timeStr += minuteStr + "分钟";
        Log.e(TAG, "getTimeStr: " + timeStr);
        return timeStr;
    }

    private void answerRecord() {
        // The window runs from the start of today to the start of tomorrow, as timestamps from
        // DateTransUtils. Realm's between includes both ends, so a record stamped exactly at the
        // next midnight is counted too.
        long sTime = DateTransUtils.getTodayStartStamp(0, 0, 0);
        long eTime = DateTransUtils.getTomorrowStartStamp(0, 0, 0);
        dbAskStatistics = realm.where(DBAskStatistics.class).between("start", sTime, eTime).findAll();
        // Shows how many of today's records exist, not a sum of their num fields.
        activityLockYesterday.setText(dbAskStatistics.size() + "");
        // This figure sums "num" over every stored record with no date filter; intValue truncates
        // the Realm sum result.
        Number num = realm.where(DBAskStatistics.class).findAll().sum("num");
        activityLockAverage.setText(String.valueOf(num.intValue()));
    }


    /**
     * Resolves which activity answers a home-screen intent and returns its package name. It
     * returns an empty string when no activity info is attached or when the resolved activity
     * belongs to the "android" package, so callers compare against "" rather than null.
     */
    public static String getLauncherPackageName(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res.activityInfo == null) {
            return "";
        }
        if (res.activityInfo.packageName.equals("android")) {
            return "";
        } else {
            return res.activityInfo.packageName;
        }

    }
}
