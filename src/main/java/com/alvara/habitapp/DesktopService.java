/*
 * Runs a foreground service that covers the whole screen with an overlay inflated from
 * layout_desktop, and every 800 ms checks which app is in front to decide whether that overlay
 * stays up. Callbacks from DeskTopViewLogic launch the dialer, a named app, the whitelist screen
 * or the question screen, and record that choice in the static appType. The timer task compares
 * appType with the foreground package and class, then posts show or hide messages to handlers that
 * run on the main thread. Hiding builds a CountDownTimer whose length comes from DBConfig, picked
 * by whether the current time falls inside paper_time1; when it finishes, the overlay is shown
 * again. The static Realm opened in onCreate is also used by getQuestions, which picks the chosen
 * questions and their subjects.
 */
package com.alvara.habitapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvara.habitapp.activity.AskDialogActivity;
import com.alvara.habitapp.activity.ask.AskActivity;
import com.alvara.habitapp.activity.whiteList.WhiteListActivity;
import com.alvara.habitapp.realm.DBConfig;
import com.alvara.habitapp.realm.DBQuestions;
import com.alvara.habitapp.realm.DBSubjects;
import com.alvara.habitapp.realm.DBWhiteList;
import com.alvara.habitapp.receiver.CallReceiver;
import com.alvara.habitapp.util.ShareUtil;
import com.alvara.habitapp.view.DeskTopViewLogic;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//主页
public class DesktopService extends Service {

    /**
     * Code of the last action taken from the overlay: -1 from showLayout, 1 dialer, 2 and 3 the
     * two fixed packages, 4 another app, 5 whitelist, 6 hideView, and 0 after a show or
     * hideMessage. Both the main thread and the timer thread read and write it.
     */
    public static int appType = 0;//打开app

    public static final String TAG = "com.alvara.habitapp.DesktopService";
    private DesktopBinder mBinder = new DesktopBinder();

    WindowManager windowManager;

    /**
     * Null until the first showLockView inflates the overlay and adds it to the window manager.
     * After that it stays attached and only its sections are hidden or shown. The timer thread
     * reads it through isLockViewDisplay.
     */
    volatile RelativeLayout layoutDesktop;//主页

    LinearLayout layout_wx;//第三个（微信）
    RelativeLayout layout_child;//第二（分，秒）
    private RelativeLayout layout_parent;//第一
    /**
     * Static so that the static isTime1 can format the current hour and minute without an
     * instance.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Filled in onCreate with the package of every activity that answers the home intent.
     */
    private List<String> desktopNames = new ArrayList<>();//默认桌面集合

    private Context context;

    /**
     * Both handlers use these two codes for msg.what.
     */
    private static final int ACTION_LOCK_VIEW_SHOW = 1;
    private static final int ACTION_LOCK_VIEW_HIDE = 2;

    /**
     * Puts the overlay into a partial state for the two messaging packages. SHOW makes the parent
     * and layout_wx visible but keeps layout_child gone, so isLockViewDisplay still reports false.
     * HIDE hides all three sections. Unlike lockViewHandler, it starts no countdown.
     */
    private Handler wxHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //微信
                case ACTION_LOCK_VIEW_SHOW:
                    layout_wx.setVisibility(View.VISIBLE);
                    layout_child.setVisibility(View.GONE);
                    layout_parent.setVisibility(View.VISIBLE);
                    break;
                case ACTION_LOCK_VIEW_HIDE:
                    layout_wx.setVisibility(View.GONE);
                    layout_child.setVisibility(View.GONE);
                    layout_parent.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * Created with the service on the main thread, so messages posted from the timer thread run
     * showLockView and hideLockView there. For HIDE, msg.obj must be a Boolean; it is passed on as
     * normalUser and decides whether the countdown starts.
     */
    private Handler lockViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_LOCK_VIEW_SHOW:
                    showLockView();
                    break;
                case ACTION_LOCK_VIEW_HIDE:
                    hideLockView((Boolean) msg.obj);
                    break;

            }
        }
    };

    public static Intent getIntentStart(Context context) {
        return new Intent(context, DesktopService.class);
    }


    /**
     * A partial wake lock keeps the CPU running with the screen off, so the timer and the
     * countdown keep ticking. It is acquired at most once per instance and released in onDestroy.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, DesktopService.class.getName());
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    PowerManager.WakeLock wakeLock;//固定

    /**
     * After this, a timer tick that reaches the -1 branch posts a show, and showLockView calls
     * viewLogic.toLeft before setting appType back to 0.
     */
    public void showLayout() {
        appType = -1;
    }



    public RelativeLayout getLayoutDesktop() {
        return layoutDesktop;
    }

    public void setLayoutDesktop(RelativeLayout layoutDesktop) {
        this.layoutDesktop = layoutDesktop;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Reloads the whitelist on every start. The timer task reads whiteListPackages to decide whether an
        // opened app may hide the lock (appType 4). realm is set in onCreate, which always runs
        // before this.
        RealmResults<DBWhiteList> dbWhiteLists = realm.where(DBWhiteList.class).findAll();
        whiteListPackages.clear();
        for (DBWhiteList whiteList : dbWhiteLists) {
            whiteListPackages.add(whiteList.getPackageName());
        }
        Log.e(TAG, "onStartCommand: " + dbWhiteLists.toString());
        // On O and up, a repeated start command cancels all notifications and any running
        // countdown, then rebuilds the channel and the notification. The countdown is not
        // restarted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so this call
            // can run on every start.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_STRING,
                    getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID_STRING);
            builder.setSmallIcon(R.drawable.logo);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText("正在答题中...");
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setOnlyAlertOnce(true);
            builder.setCustomHeadsUpContentView(null);
            notification = builder.build();
            // The service is promoted to the foreground under GRAY_SERVICE_ID, the same id that
            // onTick and onFinish use to update the text.
            startForeground(GRAY_SERVICE_ID, notification);
        } else {
            // Below O, GrayInnerService briefly holds a foreground notification under the same id,
            // and this service calls startForeground with an empty Notification.
            startService(new Intent(this, GrayInnerService.class));
            notification = new Notification();
            startForeground(GRAY_SERVICE_ID, notification);
        }
        // setupView fetches the window manager before posting the show, so showLockView can add
        // the overlay.
        setupView();
        acquireWakeLock();
        // START_STICKY lets the system recreate the service after killing it; the intent is never
        // read, so a null one is fine.
        return START_STICKY;
    }

    public static final int AID_APP = 10000;
    public static final int AID_USER = 100000;


    /**
     * Public way for other components to hide the overlay. It resets appType to 0 and uses the
     * same handler path as the overlay's own hide callback, so normalUser decides whether the
     * countdown starts.
     */
    public void hideMessage(boolean normalUser) {
        appType = 0;
        Message message = new Message();
        message.what = ACTION_LOCK_VIEW_HIDE;
        message.obj = normalUser;
        lockViewHandler.sendMessage(message);
    }


    private static final int GRAY_SERVICE_ID = 1001;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ShareUtil.setParam(this, "gj", true);
        // A Realm instance is tied to the thread that opened it, here the main thread.
        // hideLockView, onStartCommand and the static getQuestions all use this instance.
        realm = Realm.getDefaultInstance();
        getDeskAppName();
        // The first tick runs 800 ms after creation and then every 800 ms on the Timer's own
        // thread, until onDestroy cancels it. Ticks that come before the first start command see
        // layoutDesktop as null, so isLockViewDisplay returns false.
        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.schedule(timerTask, 800, 800);
    }

    /**
     * Static and shared with getQuestions; closed in onDestroy.
     */
    private static Realm realm;

    private void setupView() {
        Log.e(TAG, "setupView: 显示");
        windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        lockViewHandler.sendEmptyMessage(ACTION_LOCK_VIEW_SHOW);//显示页面

    }

    /**
     * NOT_FOCUSABLE leaves key input to the window below while the overlay still takes touches.
     * API 26 and up use TYPE_APPLICATION_OVERLAY, and earlier versions use TYPE_SYSTEM_ALERT. Both
     * need the overlay permission.
     */
    private WindowManager.LayoutParams getWindowParam() {

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The |= keeps the default flags of a new LayoutParams. FLAG_KEEP_SCREEN_ON holds the
        // screen on while the overlay is attached.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }


    /**
     * Returned from onBind, so a bound client can call getService and use public methods such as
     * showLayout and hideMessage.
     */
    public class DesktopBinder extends Binder {
        public DesktopService getService() {
            return DesktopService.this;
        }
    }

    /**
     * Replaced by a new instance on every showLockView.
     */
    DeskTopViewLogic viewLogic;//加载显示

    /**
     * Inflates the overlay with no parent and caches its three sections in fields. The starting
     * state, with parent and child visible and layout_wx gone, is the one isLockViewDisplay counts
     * as shown. Setting a click listener makes each section clickable, so it takes taps even
     * though the listeners only log.
     */
    private RelativeLayout getLockView() {
        RelativeLayout layoutDesktop = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.layout_desktop, null);
        layoutDesktop.measure(0, 0);
        layout_wx = layoutDesktop.findViewById(R.id.layout_wx);
        layout_child = layoutDesktop.findViewById(R.id.layout_child);
        layout_parent = layoutDesktop.findViewById(R.id.layout_parent);
        layout_child.setOnClickListener(v -> {
            Log.e(TAG, "getLockView: layout_child");
        });
        layout_wx.setOnClickListener(v -> {
            Log.e(TAG, "getLockView: layout_wx");
        });
        layout_parent.setVisibility(View.VISIBLE);
        layout_wx.setVisibility(View.GONE);
        layout_child.setVisibility(View.VISIBLE);
        return layoutDesktop;
    }


    private void showLockView() {
        Log.e(TAG, "onCreate: showLockView 1:" + MyApplication.simpleDateFormat.format(new Date()));
        // The home intent is sent first, so the app in front moves to the background before the
        // overlay comes back.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent); // 调用系统功能（Home）
        // The overlay is added to the window manager only once. Later shows only restore the
        // visibility of its sections.
        if (null != layoutDesktop) {

            layout_parent.setVisibility(View.VISIBLE);
            layout_child.setVisibility(View.VISIBLE);
            layout_wx.setVisibility(View.GONE);
        } else {

            layoutDesktop = getLockView();//加载页面
            windowManager.addView(layoutDesktop, getWindowParam());//显示

        }
        //初始相关
        viewLogic = new DeskTopViewLogic(this, layoutDesktop, realm, new DeskTopViewLogic.OnDeskTopViewListener() {
            // Passes false or true on to hideLockView through the handler, which decides whether a
            // countdown runs.
            @Override
            public void hide(boolean isNormalUser) {
                isFocusHide = true;
                Message message = new Message();
                message.what = ACTION_LOCK_VIEW_HIDE;
                message.obj = isNormalUser;
                lockViewHandler.sendMessage(message);//隐藏

            }//隐藏

            // Each launch callback records its appType code. The timer task checks that code
            // against the foreground package, and the overlay stays hidden only while the matching
            // app is in front.
            @Override
            public void phone() {
                openPhone();
                appType = 1;
            }//电话

            @Override
            public void weixin() {
                openApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                appType = 2;
            }//微信

            @Override
            public void qq() {
                openApp("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                appType = 3;
            }//qq

            @Override
            public void other(String packageName, String className) {
                openApp(packageName, className);
                appType = 4;
            }//其他app

            @Override
            public void hideView() {
                appType = 6;
            }//源页面

            @Override
            public void white() {

                DesktopService.this.white();
                appType = 5;
            }//白名单

        });
        // When appType is -1, set by showLayout, the view logic is told to go toLeft. appType is
        // then reset so that the timer's -1 branch stops posting shows.
        if (appType == -1)
            viewLogic.toLeft();

        appType = 0;
    }

    /**
     * Looks up the system dimen by name. getIdentifier returns 0 when no such resource exists, and
     * getDimensionPixelSize then throws Resources.NotFoundException.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + height);
        return height;
    }

    /**
     * Converts "HH:mm" to minutes since midnight. For
     * example, 08:30 is 510. paper_time1 must read "start-end", e.g. "08:00-12:00" gives 480 to
     * 720. Both ends are excluded, so at exactly 08:00 this returns false. A window that crosses
     * midnight never matches. A null config or a malformed string is caught and returns false.
     */
    public static boolean isTime1(DBConfig dbConfig) {
        try {
            String time = simpleDateFormat.format(new Date());
            String hour = time.split(":")[0];
            //分
            String minute = time.split(":")[1];
            int min = 0;
            min = Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
            String paper_time1 = dbConfig.getPaper_time1();
            Log.e(TAG, "isTime1: " + paper_time1);
            String start1 = paper_time1.split("-")[0];
            String end1 = paper_time1.split("-")[1];

            String startHour = start1.split(":")[0];
            String startMinute = start1.split(":")[1];

            String endHour = end1.split(":")[0];
            String endMinute = end1.split(":")[1];

            int start = 0;
            int end = 0;
            start = Integer.parseInt(startHour) * 60 + Integer.parseInt(startMinute);
            end = Integer.parseInt(endHour) * 60 + Integer.parseInt(endMinute);

            if (start < min && end > min) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private boolean isFocusHide = false;
    private Timer timer;
    private TimerTask timerTask;
    private Notification notification;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;


    /**
     * Reads the first DBConfig row. Inside the paper_time1 window it uses paper_div1 and
     * paper_notification1, otherwise the second pair. The countdown is built before the three
     * sections are hidden.
     */
    private void hideLockView(boolean normalUser) {
        Log.e(TAG, "hideLockView: " + (layoutDesktop == null));
        if (layoutDesktop != null) {
            DBConfig dbConfig = realm.where(DBConfig.class).findFirst();
            boolean isTime1 = isTime1(dbConfig);
            int minutes = isTime1 ? dbConfig.getPaper_div1() : dbConfig.getPaper_div2();
            // Computed as an int and widened afterwards, so the value is exact for up to 35,791
            // minutes. For example, 30 minutes gives 1,800,000 ms.
            long millisTo = 60 * minutes * 1000;
            long notification_minutes = isTime1 ? dbConfig.getPaper_notification1() : dbConfig.getPaper_notification2();
            countDownTime(normalUser, millisTo, notification_minutes);
            layout_child.setVisibility(View.GONE);
            layout_wx.setVisibility(View.GONE);
            layout_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Channel id shared by the channel created in onStartCommand and by the builder.
     */
    public static final String CHANNEL_ID_STRING = "nyd001";

    /**
     * onStartCommand on O and up cancels and clears it; onDestroy cancels it.
     */
    CountDownTimer countDownTimer = null;

    /**
     * Ticks about once per second. The timer is always stored in countDownTimer but is started
     * only when normalUser is true. Otherwise the overlay stays hidden with no countdown, and
     * onFinish never runs for it.
     */
    private void countDownTime(boolean normalUser, long millisInFuture, long notificationMinutes) {
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//倒计时
                // Saves the remaining milliseconds under "millis" on every tick.
                ShareUtil.setParam(context, "millis", millisUntilFinished);//时间
                // notification is assigned on both paths and cleared in onDestroy; builder only on
                // the O+ path. Without a notification the countdown cancels itself at its first tick.
                if (notification != null) {
                    DesktopService.this.normalUser = true;
                    //天
                    long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                    //小时
                    long hour = (millisUntilFinished / (60 * 60 * 1000) - day * 24);
                    //分钟
                    long min = ((millisUntilFinished / (60 * 1000)) - day * 24 * 60 - hour * 60);
                    //秒
                    long s = (millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                    // Needs zero days, hours and seconds and a minute count equal to
                    // notificationMinutes. With 5, only a tick between 300,000 and 300,999 ms
                    // matches. A value of 60 or more never matches, because min is always below 60
                    // here.
                    if (min == notificationMinutes && day == 0 && hour == 0 && s == 0) {
                        startActivity(new Intent(context, AskDialogActivity.class).putExtra("tip", "还剩" + notificationMinutes + "分钟，即将进入学习锁！").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    if (builder != null) {
                        // The largest nonzero unit leads the text. When less than one second
                        // remains, no branch matches and the previous text stays.
                        if (day >= 1) {
                            builder.setContentText(day + "天" + hour + "小时" + min + "分" + s + "秒");
                            //天
                        } else if (hour >= 1) {
                            //小时
                            builder.setContentText(hour + "小时" + min + "分" + s + "秒");
                        } else if (min >= 1) {
                            //分钟
                            builder.setContentText(min + "分" + s + "秒");
                        } else if (s >= 1) {
                            //秒
                            builder.setContentText(s + "秒");
                        }
                        // Posting again under GRAY_SERVICE_ID updates the foreground notification
                        // in place. setOnlyAlertOnce keeps these updates from sounding again.
                        notificationManager.notify(GRAY_SERVICE_ID, builder.build());
                    }
                } else {
                    //停用
                    cancel();
                }
            }

            @Override
            public void onFinish() {//回到学习状态
                // The overlay comes back through the main-thread handler, and the notification
                // text goes back to the in-progress message.
                DesktopService.this.normalUser = true;
                lockViewHandler.sendEmptyMessage(ACTION_LOCK_VIEW_SHOW);
                if (builder != null) {
                    builder.setContentText("正在答题中...");
                    notificationManager.notify(GRAY_SERVICE_ID, builder.build());
                }

            }
        };
        if (normalUser) {
            Log.e(TAG, "countDownTime: start");
            countDownTimer.start();
        }
    }

    //锁屏页面显示
    private boolean isLockViewDisplay() {
        if (null != layoutDesktop && layout_parent.getVisibility() == View.VISIBLE && layout_child.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;

        }

    }

    private void openPhone() {
        // Opens the dialer with an empty tel: number. NEW_TASK is needed to start an activity from
        // a service context.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Each cancel or release sits in its own try, because any of these fields may still be null.
     * countDownTimer is null until the first hide, notificationManager is null below O, and the
     * overlay and the wake lock are null until the first start command.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        // builder and notification are cleared first, so a tick that is still running cancels its
        // countdown instead of posting the notification.
        builder =null;
        notification =null;
        try {
            timerTask.cancel();
        } catch (Exception e) {

        }
        try {
            timer.cancel();

        } catch (Exception e) {
        }
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
        }
        try {
            //清除所有Noticaton
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
        try {
            windowManager.removeView(layoutDesktop);
        } catch (Exception e) {
        }
        try {
            wakeLock.release();
        } catch (Exception e) {
        }
        try {
            // Closes the static instance that getQuestions also reads.
            realm.close();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Rebuilt from DBWhiteList on every start command. The timer thread reads it for appType 4.
     */
    List<String> whiteListPackages = new ArrayList<>();
    boolean normalUser = false;

    /**
     * Joins the lines with '\n' and trims the result. On an empty file the first readLine returns
     * null, and StringBuilder appends it as the text "null".
     */
    private static String read(String fileName) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        sb.append(br.readLine());
        String line;
        while ((line = br.readLine()) != null) {
            sb.append('\n');
            sb.append(line);
        }
        br.close();
        return sb.toString().trim();
    }

    /**
     * Runs on the Timer's own thread every 800 ms. Every view change is posted through lockViewHandler
     * or wxHandler so that it runs on the main thread. An empty package name or "android" skips
     * all branches, but the status bar is still collapsed below.
     */
    class MyTimerTask extends TimerTask {//获取前台进程

        @Override
        public void run() {
            // Takes the newest usage event from the last five seconds. If there is none, classPkg
            // stays empty and only the status-bar check at the end runs.
            UsageEvents.Event event = getForegroundApp(getApplicationContext());
            String classPkg = "";
            String className = "";
            if (event != null) {
                classPkg = event.getPackageName();
                className = event.getClassName();
            }
            Log.e(TAG, "run:classPkg: " + classPkg + ",className:" + className);
            Log.e(TAG, "run: " + appType);
            if (className == null) {
                className = "";
            }
            if (!TextUtils.isEmpty(classPkg) && !classPkg.equals("android")) {

                // An active or ringing call, as reported by CallReceiver.callStatus, hides the
                // overlay whatever appType is. So does appType 1 with a contacts or
                // number-identity package in front. obj false means the hide starts no countdown.
                if (CallReceiver.callStatus == CallReceiver.CALLOFFHOOK || CallReceiver.callStatus == CallReceiver.CALLRINGING || (appType == 1 && (classPkg.equals("com.android.contacts") || classPkg.equals("com.huawei.numberidentity")))) { //来电 或上层页面为通讯录
                    if (isLockViewDisplay()) {
                        appType = 1;//电话
                        Message message = new Message();
                        message.what = ACTION_LOCK_VIEW_HIDE;
                        message.obj = false;
                        lockViewHandler.sendMessage(message);//隐藏

                    }
                } else if (classPkg.equals("com.tencent.mm") && appType == 2) {//微信
                    if (isLockViewDisplay()) {
                        Message message = new Message();
                        message.what = ACTION_LOCK_VIEW_HIDE;
                        message.obj = false;
                        lockViewHandler.sendMessage(message);//隐藏
                    }
                    if (className.contains(".plugin.profile.ui.ContactInfoUI") || className.contains(".plugin.brandservice.ui.timeline.preload.ui.TmplWebViewTooLMpUI")
                            || className.contains(".plugin.webview.ui.tools.WebViewUI")
                            || className.contains(".plugin.appbrand.launching.AppBrandLaunchProxyUI")
                            || className.contains(".plugin.appbrand.ui.AppBrandUI")
                            || className.contains(".plugin.webview.ui.tools.WebviewMpUI") || className.contains(".plugin.scanner.ui.BaseScanUI")
                            || className.contains(".plugin.shake.ui.ShakeReportUI") || className.contains(".plugin.topstory.ui.home.TopStoryHomeUI")
                            || className.contains(".plugin.nearby.ui.NearbyFriendsUI") || className.contains(
                            ".plugin.sns.ui.SnsTimeLineUI")
                            || className.contains(".plugin.game.ui.GameCenterUI") || className.contains(".plugin.appbrand.ui.AppBrandLauncherUI")
                            || className.contains(".plugin.appbrand.ui.AppBrandUI")
                            || className.contains(".plugin.game.luggage.LuggageGameWebViewMpUI")
                            || className.contains(".plugin.appbrand.ui.AppBrandPluginUI")
                            || className.contains(".plugin.webview.ui.tools.fts.FTSSOSHomeWebViewUI")) {
                        wxHandler.sendEmptyMessage(ACTION_LOCK_VIEW_SHOW);
                    } else {
                        wxHandler.sendEmptyMessage(ACTION_LOCK_VIEW_HIDE);
                    }
                } else if (classPkg.equals("com.tencent.mobileqq") && appType == 3) {//qq
                    if (isLockViewDisplay()) {
                        Message message = new Message();
                        message.what = ACTION_LOCK_VIEW_HIDE;
                        message.obj = false;
                        lockViewHandler.sendMessage(message);//隐藏
                    }
                    if (className.contains(".activity.PublicFragmentActivity") || className.contains(".activity.ChatActivity")
                            || className.contains("cooperation.qzone.QzoneFeedsPluginProxyActivity") || className.contains(
                            ".activity.NearbyActivity")
                            || className.contains(".activity.QQBrowserActivity") || className.contains(
                            ".gamecenter.activities.GameCenterActivity")
                            || className.contains(".mini.appbrand.ui.AppBrandUI")
                            || className.contains(".video.QzoneVerticalVideoGpuProxyActivity")
                            || className.contains(".pubaccount.readinjoy.view.fastweb.FastWebActivity")
                            || className.contains(".activity.contact.newfriend.NewFriendActivity")) {
                        wxHandler.sendEmptyMessage(ACTION_LOCK_VIEW_SHOW);
                    } else {
                        wxHandler.sendEmptyMessage(ACTION_LOCK_VIEW_HIDE);
                    }
                } else if (appType == 4 && whiteListPackages.contains(classPkg)) {
                    if (isLockViewDisplay()) {
                        Message message = new Message();
                        message.what = ACTION_LOCK_VIEW_HIDE;
                        message.obj = false;
                        lockViewHandler.sendMessage(message);//隐藏
                    }
                } else if (appType == 5 && className.contains("WhiteListActivity")) {
                    if (isLockViewDisplay()) {
                        Message message = new Message();
                        message.what = ACTION_LOCK_VIEW_HIDE;
                        message.obj = false;
                        lockViewHandler.sendMessage(message);//隐藏
                    }
                } else if (appType == 6 && (AskActivity.ASK || className.contains("AskActivity") || className.contains("AskSucceedActivity"))) {//源页面
                    if (isLockViewDisplay()) {
                        Message message = new Message();
                        message.what = ACTION_LOCK_VIEW_HIDE;
                        message.obj = false;
                        lockViewHandler.sendMessage(message);//隐藏
                    }
                } else if (appType == -1) {//离开页面
                    lockViewHandler.sendEmptyMessage(ACTION_LOCK_VIEW_SHOW);
                } else if (!"com.alvara.habitapp".equals(classPkg)) {//本应用
                    if (!isLockViewDisplay()) {//展示锁屏
                        if (appType == 0 || appType == 6) {
                            //正常显示页面
                            if (appType == 6) {
                                startActivity(new Intent(DesktopService.this, AskActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));//重新跳源页面
                            }

                        } else {
                            lockViewHandler.sendEmptyMessage(ACTION_LOCK_VIEW_SHOW);//答题页面
                            appType = 0;
                        }
                    }
                }
            }
            // Runs on every tick, including ticks with no foreground package. The status bar is
            // collapsed while the overlay is fully shown or appType is 5 or 6.
            if (isLockViewDisplay() || appType == 5 || appType == 6) {
                collapseStatusBar();
            }
        }
    }

    //获取最前端app
    private UsageEvents.Event getForegroundApp(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, endTime);
        // Only events from the last 5000 ms are read, so with no activity in that window the
        // method returns null.
        UsageEvents usageEvents = usageStatsManager.queryEvents(endTime - 5000, endTime);
        if (usageEvents == null) {
            return null;
        } else {
            // 获取最新状态
            UsageEvents.Event e = new UsageEvents.Event();
            List<UsageEvents.Event> events = new ArrayList<>();
            while (usageEvents.getNextEvent(e)) {
                if (e.getPackageName() != null && e.getClassName() != null) {
                    events.add(e);
                    // getNextEvent overwrites the object it is given, so a fresh one is made after
                    // each kept event. Events that are skipped let the object be reused.
                    e = new UsageEvents.Event();

                }
            }
            Long ts = 0L;
            UsageEvents.Event recent = null;
            for (UsageEvents.Event event : events) {
                // The comparison is strict, so if two events share the newest timestamp, the
                // earlier one in the list is kept.
                if (ts < event.getTimeStamp()) {
                    ts = event.getTimeStamp();
                    recent = event;
                }
            }
            if (recent == null)
                return null;
            return recent;
        }
    }

    private void getDeskAppName() {
        desktopNames.clear();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // With MATCH_DEFAULT_ONLY, only activities that accept the default category are listed. A
        // package with several home activities is added more than once.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            desktopNames.add(resolveInfo.activityInfo.packageName);
        }
    }

    //收起状态栏

    private void collapseStatusBar() {
        // Uses reflection on StatusBarManager: collapse up to API 16, collapsePanels after that.
        // Any failure in the lookup or the invoke is caught and only printed.
        Object statusBar = getSystemService("statusbar");
        if (statusBar == null) {
            return;
        }
        try {
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getMethod("collapse");
            } else {
                collapse = statusBarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获取试题 true 按答题次数排序
    public static DataBean getQuestions(boolean isSort) {
        DBConfig dbConfig = realm.where(DBConfig.class).findFirst();//时间
        boolean isTime1 = isTime1(dbConfig);
        RealmResults<DBQuestions> dbQuestions;
        List<Integer> subjectIds = new ArrayList<>();
        if (isSort) {
            dbQuestions = realm.where(DBQuestions.class).equalTo("choose", true).lessThan("times", 5).sort("times", Sort.ASCENDING).limit(
                    isTime1 ? dbConfig.getPaper_number1() : dbConfig.getPaper_number2()).findAll();
        } else {
            dbQuestions = realm.where(DBQuestions.class).equalTo("choose", true).lessThan("times", 5).limit(
                    isTime1 ? dbConfig.getPaper_number1() : dbConfig.getPaper_number2()).findAll();
        }
        for (DBQuestions dbQuestion : dbQuestions) {
            if (!subjectIds.contains(dbQuestion.getSubject_id())) {
                subjectIds.add(dbQuestion.getSubject_id());
            }
        }
        Integer[] subjectIdArray = subjectIds.toArray(new Integer[subjectIds.size()]);

        RealmResults<DBSubjects> dbSubjects = realm.where(DBSubjects.class).in("id", subjectIdArray).findAll();
        Log.e(TAG, "getQuestions: " + dbSubjects.size());
        return new DataBean(dbSubjects, dbQuestions);
    }

    /**
     * Pairs the two live query results. These stay tied to the realm and thread that produced
     * them.
     */
    public static class DataBean {

        public DataBean(RealmResults<DBSubjects> dbSubjects, RealmResults<DBQuestions> dbQuestions) {
            this.subjects = dbSubjects;
            this.questions = dbQuestions;
        }

        private RealmResults<DBSubjects> subjects;
        private RealmResults<DBQuestions> questions;

        public RealmResults<DBSubjects> getSubjects() {
            return subjects;
        }

        public void setSubjects(RealmResults<DBSubjects> subjects) {
            this.subjects = subjects;
        }

        public RealmResults<DBQuestions> getQuestions() {
            return questions;
        }

        public void setQuestions(RealmResults<DBQuestions> questions) {
            this.questions = questions;
        }
    }

    /**
     * 打开某应用
     */
    private void openApp(String packageName, String className) {
        // Searches launcher activities, sorted by display name, for the package, then starts the
        // given class directly in a new task. If the package has several launcher entries, that
        // component starts once per entry. If the package is not installed, nothing starts.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        System.out.println("testrrr");
        PackageManager pm = context.getPackageManager();
        System.out.println("tesr");
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo ri : apps) {
            String pkg = ri.activityInfo.packageName;
            System.out.println("pkg---" + pkg);
            if (pkg.equals(packageName)) {
                ComponentName cn = new ComponentName(pkg, className);
                Intent intent = new Intent();
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private void white() {
        // Starts WhiteListActivity in a new task. ACTION_MAIN is passed to addCategory, so it is
        // added as a category string rather than set as the action.
        context.startActivity(new Intent(context, WhiteListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addCategory(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Started from onStartCommand only below O. It enters the foreground under GRAY_SERVICE_ID,
     * removes that notification with stopForeground(true), then stops itself.
     */
    public static class GrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
