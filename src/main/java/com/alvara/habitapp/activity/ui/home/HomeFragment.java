/*
 * Builds the home screen. It shows this month's answer statistics from Realm and usage time for
 * the two top apps plus all others combined. It also shows setup status for the parent password,
 * question settings and permissions, with buttons to start or stop the monitoring service.
 * onCreateView binds views, works out the month range and opens Realm, which answerRecord then
 * queries. onActivityCreated fetches the user's nickname over the network, and onResume refreshes
 * the buttons, status labels and usage views each time the fragment shows. The Realm instance is
 * shared by answerRecord and the start button and is closed in onDestroy.
 */
package com.alvara.habitapp.activity.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.activity.PaperSettingActivity;
import com.alvara.habitapp.activity.ParentPasswordActivity;
import com.alvara.habitapp.activity.ParentPasswordSetActivity;
import com.alvara.habitapp.activity.PermissionSettingsActivity;
import com.alvara.habitapp.activity.whiteList.WhiteListEditActivity;
import com.alvara.habitapp.appStatistics.domain.OneTimeDetails;
import com.alvara.habitapp.appStatistics.domain.PackageInfo;
import com.alvara.habitapp.appStatistics.domain.UseTimeDataManager;
import com.alvara.habitapp.bean.DuringTimeBean;
import com.alvara.habitapp.realm.DBAskStatistics;
import com.alvara.habitapp.realm.DBQuestions;
import com.alvara.habitapp.service.TraceServiceImpl;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.Constants;
import com.alvara.habitapp.util.ServiceUtils;
import com.alvara.habitapp.util.ShareUtil;
import com.alvara.znhttputils.operators.AppObservable;
import com.xdandroid.hellodaemon.DaemonEnv;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = "HomeFragment";

    private HomeViewModel homeViewModel;

    private TextView tvName, tvPermission, tvSettingPaper, tvPassword;

    private Realm realm;

    private RealmResults<DBAskStatistics> dbAskStatistics;

    private TextView layout_hh_count, layout_hh_accuracy;

    private ImageView activityLockApp1, activityLockApp2, activityLockApp4;

    private TextView activity_app1_time, activity_app2_time, activity_app4_time;

    private LinearLayout activityLayoutApp1, activityLayoutApp2, activityLayoutApp4;

    /**
     * Holds the result of getmPackageInfoListOrderByTime. initData replaces it on each resume and
     * drops the launcher's entry. Index 0 and 1 fill the first two slots, and every later entry is
     * summed into the third.
     */
    private List<PackageInfo> list = new ArrayList<>();//统计到的列表

    /**
     * Holds the non-overlapping spans that initData merges from oneTimeDetails. It is rebuilt from
     * an empty list on every pass.
     */
    private List<DuringTimeBean> duringTimeBeans;//查找到的时间列表

    private List<OneTimeDetails> oneTimeDetails;
    private PackageManager packageManager;
    private UseTimeDataManager mUseTimeDataManager;
    private TextView layout_hh_wu;
    private LinearLayout layout_hh_apps;
    private Button btn_home_start, btn_home_stop;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Holds the bounds of the current calendar month in epoch milliseconds. onCreateView sets
     * both, and answerRecord uses them as its query range.
     */
    private long monthStart = 0;
    private long monthEnd = 0;
    private RelativeLayout layout_home_white;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // set() is applied lazily, so reading the time here resolves day 1 before the month is
        // changed.
        calendar.getTime();
        monthStart = calendar.getTimeInMillis();
        // The month runs from day 1 at 00:00 to the last millisecond before the next month's day 1.
        calendar.add(Calendar.MONTH, 1);
        monthEnd = calendar.getTimeInMillis() - 1;

        btn_home_start = root.findViewById(R.id.btn_home_start);
        btn_home_stop = root.findViewById(R.id.btn_home_stop);
        layout_hh_wu = root.findViewById(R.id.layout_hh_wu);
        layout_hh_apps = root.findViewById(R.id.layout_hh_apps);

        root.findViewById(R.id.layout_home_permission).setOnClickListener(this);
        root.findViewById(R.id.layout_home_setting_page).setOnClickListener(this);
        root.findViewById(R.id.layout_home_password).setOnClickListener(this);
        btn_home_start.setOnClickListener(this);
        btn_home_stop.setOnClickListener(this);

        tvName = root.findViewById(R.id.tv_head_nickname);
        tvPermission = root.findViewById(R.id.tv_home_permission);
        tvSettingPaper = root.findViewById(R.id.tv_home_setting_page);
        tvPassword = root.findViewById(R.id.tv_home_password);


        layout_hh_count = root.findViewById(R.id.layout_hh_count);
        layout_hh_accuracy = root.findViewById(R.id.layout_hh_accuracy);

        activityLockApp1 = root.findViewById(R.id.activity_lock_app1);
        activityLockApp2 = root.findViewById(R.id.activity_lock_app2);
        activityLockApp4 = root.findViewById(R.id.activity_lock_app4);
        activity_app1_time = root.findViewById(R.id.activity_app1_time);
        activity_app2_time = root.findViewById(R.id.activity_app2_time);
        activity_app4_time = root.findViewById(R.id.activity_app4_time);
        activityLayoutApp1 = root.findViewById(R.id.activity_layout_app1);
        activityLayoutApp2 = root.findViewById(R.id.activity_layout_app2);
        activityLayoutApp4 = root.findViewById(R.id.activity_layout_app4);
        layout_home_white = root.findViewById(R.id.layout_home_white);
        layout_home_white.setOnClickListener(v -> startActivity(new Intent(getActivity(), WhiteListEditActivity.class)));
        // This Realm instance backs dbAskStatistics and the question lookup. It is opened once per
        // fragment, also when the view is made again, and closed in onDestroy.
        if (realm == null)
            realm = Realm.getDefaultInstance();
        //统计答题记录
        answerRecord();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //检测服务是否开启
        if (ServiceUtils.isServiceRunning(getActivity(), "com.alvara.habitapp.DesktopService")) {
            btn_home_stop.setVisibility(View.VISIBLE);
            btn_home_start.setVisibility(View.GONE);
        } else {
            btn_home_stop.setVisibility(View.GONE);
            btn_home_start.setVisibility(View.VISIBLE);
        }

        // These labels are checked on every resume, so a change made in the password, question or
        // permission screen shows on return. Set items are shown in blue and unset ones in grey.
        if (Constants.isHavePwd()) {
            tvPassword.setText("已设置");
            tvPassword.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tvPassword.setText("未设置");
            tvPassword.setTextColor(Color.parseColor("#CACAD8"));
        }
        if (Constants.isSettingPaper()) {
            tvSettingPaper.setText("已设置");
            tvSettingPaper.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tvSettingPaper.setText("未设置");
            tvSettingPaper.setTextColor(Color.parseColor("#CACAD8"));
        }

        if (Constants.isPermission(getActivity())) {
            tvPermission.setText("已设置");
            tvPermission.setTextColor(Color.parseColor("#4B82E5"));
        } else {
            tvPermission.setText("未设置");
            tvPermission.setTextColor(Color.parseColor("#CACAD8"));
        }


        // initData rebuilds the usage lists from scratch on every resume rather than appending to
        // the previous run.
        initData();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The nickname is fetched once per activity creation, not on every resume.
        queryUserDetail();

    }


    //统计答题记录
    private void answerRecord() {
        // monthEnd is one millisecond before the next month's day 1, so a record starting exactly
        // at the next month boundary falls outside this range.
        dbAskStatistics = realm.where(DBAskStatistics.class).between("start", monthStart, monthEnd).findAll();
        // With no records this month, both statistic views keep the text the layout gave them.
        if (dbAskStatistics == null || dbAskStatistics.size() == 0) {
            return;
        }
        // The first view gets the record count and the second the integer sum of "num". For
        // example, three records with num 4, 5 and 6 show "3" and "15".
        layout_hh_count.setText(dbAskStatistics.size() + "");
        layout_hh_accuracy.setText(dbAskStatistics.sum("num").intValue() + "");
    }

    private void initData() {
        // Without permission the usage views are left untouched, so they show whatever the layout
        // or an earlier pass put there.
        if (!Constants.isPermission(getActivity())) {
            return;
        }
        oneTimeDetails = new ArrayList<>();
        duringTimeBeans = new ArrayList<>();
        packageManager = getActivity().getPackageManager();
        mUseTimeDataManager = UseTimeDataManager.getInstance(getActivity());
        mUseTimeDataManager.refreshData(0);
        list = mUseTimeDataManager.getmPackageInfoListOrderByTime();
        // An empty list shows the empty-state view and hides the app row. The slot views then keep
        // their earlier contents.
        if (list.size() == 0) {
            layout_hh_wu.setVisibility(View.VISIBLE);
            layout_hh_apps.setVisibility(View.INVISIBLE);
            return;
        }
        layout_hh_wu.setVisibility(View.INVISIBLE);
        layout_hh_apps.setVisibility(View.VISIBLE);


        for (PackageInfo packageInfo : list) {
            // Collects every single-use record of every listed package into one list, including
            // the launcher's, which is removed from list only later.
            oneTimeDetails.addAll(mUseTimeDataManager.getPkgOneTimeDetailList(packageInfo.getmPackageName()));
        }

        // The merge below compares each record only with the last span, which merges correctly
        // only when records arrive in start order, so this sort must come first.
        Collections.sort(oneTimeDetails);

        //重叠时间的List

        for (OneTimeDetails item : oneTimeDetails) {
            if (duringTimeBeans.size() == 0) {
                duringTimeBeans.add(new DuringTimeBean(item.getStartTimeStamp(), item.getStopTimeStamp(), item.getStopTimeStamp() - item.getStartTimeStamp()));
            } else {
                DuringTimeBean lastInterval = duringTimeBeans.get(duringTimeBeans.size() - 1);
                if (lastInterval.getEnd() < item.getStartTimeStamp()) {
                    duringTimeBeans.add(new DuringTimeBean(item.getStartTimeStamp(), item.getStopTimeStamp(), item.getStopTimeStamp() - item.getStartTimeStamp()));
                } else {
                    if (item.getStopTimeStamp() > lastInterval.getEnd()) {
                        duringTimeBeans.get(duringTimeBeans.size() - 1).setEnd(item.getStopTimeStamp());
                        // during is recomputed from the span's start instead of being added to, so
                        // overlapping time is counted once.
                        duringTimeBeans.get(duringTimeBeans.size() - 1).setDuring(item.getStopTimeStamp() - lastInterval.getStart());
                    }
                }
            }
        }

        // The home app's entry is removed so it does not take a slot. getLauncherPackageName runs
        // once per entry, and when it returns null no entry matches and nothing is removed.
        PackageInfo launcher = null;
        for (PackageInfo packageInfo : list) {
            if (packageInfo.getmPackageName().equalsIgnoreCase(getLauncherPackageName(getActivity()))) {
                launcher = packageInfo;
                break;
            }
        }

        if (launcher != null) {
            list.remove(launcher);
        }

        //设置icon
        try {
            // If an icon lookup throws NameNotFoundException, control jumps to the catch below.
            // Every later step in this block is then skipped, including the time texts and
            // visibility changes.
            if (list.size() > 0) {
                activityLockApp1.setImageDrawable(packageManager.getApplicationIcon(list.get(0).getmPackageName()));
            }
            if (list.size() > 1) {
                activityLockApp2.setImageDrawable(packageManager.getApplicationIcon(list.get(1).getmPackageName()));
            }
            if (list.size() > 2) {
                // The third slot always gets a fixed icon because it stands for all remaining apps
                // together.
                activityLockApp4.setImageResource(R.mipmap.icon_changyong_app_qita);
            }

            if (list.size() > 0) {
                activity_app1_time.setText(getTimeStr(list.get(0).getmUsedTime()));
            }
            if (list.size() > 1) {
                activity_app2_time.setText(getTimeStr(list.get(1).getmUsedTime()));
            }
            if (list.size() > 2) {
                // Sums usage from index 2 on. For example, five apps where the last three used 10,
                // 20 and 30 minutes give 60 minutes, shown by getTimeStr as "1小时".
                long time = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (i > 1) {
                        time += list.get(i).getmUsedTime();
                    }
                }
                activity_app4_time.setText(getTimeStr(time));
            }
            //隐藏布局
            if (list.size() > 0 && !TextUtils.isEmpty(getTimeStr(list.get(0).getmUsedTime()))) {
                activityLayoutApp1.setVisibility(View.VISIBLE);
            } else {
                activityLayoutApp1.setVisibility(View.GONE);
            }

            if (list.size() > 1 && !TextUtils.isEmpty(getTimeStr(list.get(1).getmUsedTime()))) {
                activityLayoutApp2.setVisibility(View.VISIBLE);
            } else {
                activityLayoutApp2.setVisibility(View.GONE);
            }

            // Reads back the text set above rather than formatting the time again.
            if (list.size() > 2 && !TextUtils.isEmpty(activity_app4_time.getText())) {
                activityLayoutApp4.setVisibility(View.VISIBLE);
            } else {
                activityLayoutApp4.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Formats a duration as hours and minutes after whole days are removed, and drops seconds. For
     * example, 5,430,000 ms gives hh 1, mm 30 and s 30, so the result is "1小时30分钟". 90,000,000 ms
     * (25 hours) loses one day and gives "1小时". Zero returns "" at once.
     */
    private String getTimeStr(long ms) {
        String time = "";
        if (ms == 0) {
            return time;
        }
        ms = ms - ms / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24);
        long hh = ms / (1000 * 60 * 60);
        ms = ms - hh * (1000 * 60 * 60);
        long mm = ms / (1000 * 60);
        ms = ms - mm * (1000 * 60);
        long s = ms / 1000;

        String hh_s = "";
        String mm_s = "";
        if (hh > 0)
            hh_s = String.valueOf(hh);
        if (mm > 0)
            mm_s = String.valueOf(mm);

        if (!TextUtils.isEmpty(hh_s)) {
            time = time + hh_s + "小时";
        }

        if (!TextUtils.isEmpty(mm_s)) {
            time = time + mm_s + "分钟";
        }

        return time;
    }

    /**
     * Resolves the activity that answers a HOME intent and returns its package. It returns null
     * when there is no activity info or when the resolved package is the framework's own "android"
     * package.
     */
    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo.activityInfo == null) {
            return null;
        }
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_start:

                //判断家长模式密码是否设置
                if (!Constants.isHavePwd()) {
                    Toast.makeText(getActivity(), "请设置家长模式密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断答题设置是否完成
                if (!Constants.isSettingPaper()) {
                    Toast.makeText(getActivity(), "请设置答题设置", Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断设置权限是否完成
                if (!Constants.isPermission(getActivity())) {
                    Toast.makeText(getActivity(), "请设置权限设置", Toast.LENGTH_SHORT).show();
                    return;
                }

                DBQuestions dbQuestions = realm.where(DBQuestions.class).findFirst();
                if (dbQuestions == null) {
                    Toast.makeText(getActivity(), "请选择题库", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The stop flag is cleared before DaemonEnv starts TraceServiceImpl.
                TraceServiceImpl.setsShouldStopService(false, getActivity());
                //开启服务
                DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
                // This Handler is created on the main thread, so the task runs there. After one
                // second the host activity is finished. If the fragment has been detached by then,
                // getActivity() fails and the exception is caught and printed.
                new Handler().postDelayed(() -> {
                    try {
                        getActivity().runOnUiThread(() -> getActivity().finish());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }

                }, 1000);
                break;

            case R.id.btn_home_stop:
                // After asking the service to stop, the same service name is checked again. The
                // toast appears only when it is found not running.
                TraceServiceImpl.stopService(getActivity());
                if (ServiceUtils.isServiceRunning(getActivity(), "com.alvara.habitapp.DesktopService")) {
                    btn_home_stop.setVisibility(View.VISIBLE);
                    btn_home_start.setVisibility(View.GONE);
                } else {
                    btn_home_stop.setVisibility(View.GONE);
                    btn_home_start.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "服务已关闭", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.layout_home_password:
                if (Constants.isHavePwd()) {
                    // With a password already set, ParentPasswordActivity opens with extra "from"
                    // set to 1. Otherwise the screen for setting a password opens.
                    startActivity(new Intent(getActivity(), ParentPasswordActivity.class).putExtra("from", 1));
                } else {
                    startActivity(new Intent(getActivity(), ParentPasswordSetActivity.class));
                }
                break;

            case R.id.layout_home_permission:
                //跳转权限设置页面
                startActivity(new Intent(getActivity(), PermissionSettingsActivity.class));
                break;

            case R.id.layout_home_setting_page:
                //跳转设置题目页面
                startActivity(new Intent(getActivity(), PaperSettingActivity.class));
                break;
        }
    }

    //查询用户信息
    private void queryUserDetail() {
        // The request is bound to the host activity through AppObservable. On success the nickname
        // is shown and saved under "nick", and the invite code goes into
        // MyApplication.INVITE_CODE. The error handler is empty, so a failure leaves the views as
        // they were.
        AppObservable.bindActivity(getActivity(), ApiHttp.http.userDetail(ApiHttp.apiToken(getActivity()))).subscribe(userDetailResponse -> {
            tvName.setText(userDetailResponse.getData().getNick_name());
            MyApplication.INVITE_CODE = userDetailResponse.getData().getInvite_code();
            ShareUtil.setParam(getActivity(), "nick", userDetailResponse.getData().getNick_name());
        }, throwable -> {
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Closes the Realm opened in onCreateView. Any exception from close is caught and
            // ignored.
            realm.close();

        }catch (Exception e){

        }

    }

}
