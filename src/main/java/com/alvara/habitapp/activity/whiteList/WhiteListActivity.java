/*
 * Shows the apps whose package names are stored as DBWhiteList rows in Realm, leaving out the
 * default launcher, and opens the tapped one after setting DesktopService.appType to 4. From
 * onCreate a Timer checks the foreground app every 100 ms. When the newest usage event belongs to
 * a package that is neither this app nor in the list, it starts this activity again, once, guarded
 * by started, which onResume and onPause reset. The back key and the header back button set
 * exitRequested, which stops that relaunch. The list is rebuilt on every onResume, so changes made
 * in WhiteListEditActivity show on return.
 */
package com.alvara.habitapp.activity.whiteList;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.habitapp.DesktopService;
import com.alvara.habitapp.R;
import com.alvara.habitapp.realm.DBWhiteList;
import com.alvara.habitapp.util.AppHelper;
import com.alvara.habitapp.view.DeskTopMidLogic;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WhiteListActivity extends Activity {

    //    主控件
    private LinearLayout layoutNavigation1; //顶部 导航条
    private TextView tvNavigationTitle; //标题
    private ImageButton btnNavigationBack; //左上角返回按钮
    private TextView btnNavigationRight; //右上角编辑按钮

    private ListView activity_white_list;

    private Context context;
    private Realm realm;

    /**
     * Created in timerRun and cancelled in onDestroy; its own thread runs timerTask, not the main
     * thread.
     */
    Timer homeTimer;        //计时器

    /**
     * Set true after a relaunch so later ticks do nothing until onResume or onPause clears it.
     */
    boolean started = false;
    /**
     * Nothing in this class sets it back to false, so once the user leaves on purpose this
     * instance never relaunches itself.
     */
    private boolean exitRequested = false;

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (!started) {
                // While this app is in front, no relaunch is needed, so only a foreground package
                // other than this literal can trigger one.
                if (!"com.alvara.habitapp".equals(getForegroundApp(getApplicationContext()))) {
                    // If getForegroundApp returns null, both checks pass, because equals(null) is
                    // false and contains(null) is false, so a null result leads to a relaunch.
                    if (!packageNames.contains(getForegroundApp(getApplicationContext()))) {
                        // Checked last, after both usage queries, so a back press made during
                        // those queries still blocks the start.
                        if (exitRequested) return;
                        startActivity(new Intent(WhiteListActivity.this, WhiteListActivity.class));

                        started = true;
                    }
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        setUpView();
        timerRun();
    }

    @Override
    public void onBackPressed() {
        exitRequested = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
        // While the screen is visible the foreground package is this app, so clearing the flag
        // here allows a relaunch only after the user moves to another app.
        started = false;
        setUpData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        started = false;
    }

    private void setUpView() {
        context = this;
        realm = Realm.getDefaultInstance();
        activity_white_list = findViewById(R.id.activity_white_list);

        assignHeaderViews();
    }

    /**
     * Holds the rows the adapter draws; packageNames holds the same packages for the timer's
     * lookup.
     */
    private List<ApplicationInfo> applicationInfos = new ArrayList<>();
    private List<String> packageNames = new ArrayList<>();

    private void setUpData() {

        // setUpData runs on every resume, so without these clears the rows would be added again
        // each time.
        applicationInfos.clear();
        packageNames.clear();

        RealmResults<DBWhiteList> realmResults = realm.where(DBWhiteList.class).findAll();
        List<String> packages = new ArrayList<>();
        for (DBWhiteList whiteList : realmResults) {
            packages.add(whiteList.getPackageName());
        }

        // This local list shadows the field; the field is reached through this.applicationInfos.
        List<ApplicationInfo> applicationInfos = AppHelper.queryFilterAppInfo(context);
        String defaultHome = DeskTopMidLogic.getLauncherPackageName(context);
        for (ApplicationInfo applicationInfo :
                applicationInfos) {
            // The default launcher is never shown, even when its package is stored in the list.
            if (!applicationInfo.packageName.equals(defaultHome)) {
                if (packages.contains(applicationInfo.packageName)) {
                    this.applicationInfos.add(applicationInfo);
                }
            }
        }

        // packageNames is built from the filtered list, so it matches this.applicationInfos entry
        // for entry.
        for (ApplicationInfo info : this.applicationInfos) {
            packageNames.add(info.packageName);
        }

        // The adapter and click listener are attached again on each resume; the adapter reads the
        // refilled field.
        activity_white_list.setAdapter(adapter);

        activity_white_list.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) -> {
            DesktopService.appType = 4;
            // The row position indexes the same list the adapter draws.
            AppHelper.openPackage(this, this.applicationInfos.get(position).packageName);
        });
    }

    protected void hideBottomUIMenu() {
        // HONEYCOMB is API 11 and KITKAT API 19, so APIs 12 to 18 only hide navigation, 19 and up
        // use immersive mode, and older versions change nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide
            // again without the flags being set again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    //    BaseAdapter
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return applicationInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return applicationInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, since rows have no stable key.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Holder holder;
            if (view == null) {
                // Inflating with a null parent drops the layout_ attributes of the item's root
                // view.
                view = LayoutInflater.from(context).inflate(R.layout.item_white_list, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            ApplicationInfo info = applicationInfos.get(i);
            // Icon and label are loaded from the PackageManager on every bind, including recycled
            // rows.
            Drawable drawable = info.loadIcon(getPackageManager());
            String name = info.loadLabel(getPackageManager()).toString();
            holder.itemWhiteListIv.setImageDrawable(drawable);
            holder.itemWhiteListTv.setText(name);
            // This screen only lists and launches apps, so the on/off toggle used by the edit
            // screen is hidden.
            holder.itemWhiteListBtn.setVisibility(View.GONE);

            return view;
        }
    };

    private void timerRun() {
        homeTimer = new Timer();
        // The first run comes after 100 ms and later runs follow every 100 ms, each timed from
        // when the previous run started.
        homeTimer.schedule(timerTask, 100, 100);
    }

    @SuppressWarnings("ResourceType")
    private String getForegroundApp(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        // A begin time of 0 asks for every retained event, so each call walks the whole stored
        // history up to now.
        long beginTime = 0;
        usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
        UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
        if (usageEvents == null) return null;
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents.Event last = null;
        while (usageEvents.getNextEvent(event)) {
            // Events with no package or class name are skipped, so they can never become the
            // answer.
            if (event.getPackageName() != null && event.getClassName() != null) {
                // The strict less-than keeps the first of events with equal times; with two events
                // stamped 500 the earlier-read one stays as last.
                if (last == null || last.getTimeStamp() < event.getTimeStamp()) {
                    last = event;
                    // getNextEvent overwrites the passed object, so keep the chosen one separate
                    event = new UsageEvents.Event();
                }
            }
        }
        // With no event that qualifies, the result is null, which the timer's checks treat as an
        // app outside the list.
        if (last == null) return null;
        return last.getPackageName();
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip the findViewById calls.
     */
    class Holder {
        private LinearLayout itemWhiteListLayout;
        private CircleImageView itemWhiteListIv;
        private TextView itemWhiteListTv;
        private ImageView itemWhiteListBtn;

        public Holder(View view) {
            assignViews(view);
        }

        private void assignViews(View view) {
            itemWhiteListLayout = view.findViewById(R.id.item_white_list_layout);
            itemWhiteListIv = view.findViewById(R.id.item_white_list_iv);
            itemWhiteListTv = view.findViewById(R.id.item_white_list_tv);
            itemWhiteListBtn = view.findViewById(R.id.item_white_list_btn);
        }
    }

    private void assignHeaderViews() {
        layoutNavigation1 = findViewById(R.id.layout_navigation1);
        tvNavigationTitle = findViewById(R.id.tv_navigation_title);
        btnNavigationBack = findViewById(R.id.btn_navigation_back);
        btnNavigationRight = findViewById(R.id.btn_navigation_right);
        btnNavigationBack.setVisibility(View.VISIBLE);
        btnNavigationRight.setVisibility(View.GONE);
        // The button is hidden just above, so this label and its listener have no effect unless
        // the visibility changes.
        btnNavigationRight.setText("编辑");

        tvNavigationTitle.setText("白名单");

        btnNavigationRight.setOnClickListener((View view) -> {
            startActivity(new Intent(context, WhiteListEditActivity.class));
        });
        btnNavigationBack.setOnClickListener((View view) -> {
            // Marked before finish so a timer tick during teardown does not start the activity
            // again.
            exitRequested = true;
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancel stops later ticks; a run already in progress finishes.
            homeTimer.cancel();
        } catch (Exception e) {
        }
        homeTimer = null;
        super.onDestroy();
        // Closed after super.onDestroy; the timer is already stopped, so no tick still needs this
        // Realm.
        realm.close();
    }
}
