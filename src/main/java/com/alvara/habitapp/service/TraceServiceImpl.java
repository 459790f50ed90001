/*
 * Worker service built on the hellodaemon AbsWorkService that keeps DesktopService running while a
 * stored "isStop" flag is false. startWork subscribes to a five-second RxJava interval held in the
 * static sDisposable. Each tick returns early when the flag says stop, and otherwise starts
 * DesktopService if ServiceUtils does not report it running. stopService sets the flag, disposes
 * the subscription and stops both services, and isWorkRunning reports whether that subscription is
 * still live.
 */
package com.alvara.habitapp.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.alvara.habitapp.DesktopService;
import com.alvara.habitapp.util.ServiceUtils;
import com.alvara.habitapp.util.ShareUtil;
import com.xdandroid.hellodaemon.AbsWorkService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TraceServiceImpl extends AbsWorkService {

    private static final String TAG = "TraceServiceImpl";

    //是否 任务完成, 不再需要服务运行?
    public static boolean issShouldStopService(Context context) {
        if (context == null) Log.e(TAG, "issShouldStopService: null");
        // The flag defaults to true when it was never stored, so work stays stopped until
        // setsShouldStopService(false) is called.
        return (boolean) ShareUtil.getParam(context, "isStop", true);
    }

    public static void setsShouldStopService(boolean shouldStop, Context context) {
        if (context == null) Log.e(TAG, "setsShouldStopService: null");
        ShareUtil.setParam(context, "isStop", shouldStop);
        // Clearing the stop flag also resets "timewait" to false, while setting it leaves
        // "timewait" as it was.
        if (!shouldStop) ShareUtil.setParam(context, "timewait", false);
    }

    public static Disposable sDisposable;

    public static void stopService(Context context) {
        Log.e(TAG, "stopService: ");
        //我们现在不再需要服务运行了, 将标志位置为 true
        if (context != null) ShareUtil.setParam(context, "timewait", false);
        // The flag is set before the subscription is disposed, so a tick that fires in between
        // returns early instead of restarting DesktopService.
        setsShouldStopService(true, context);
        //取消对任务的订阅
        if (sDisposable != null) sDisposable.dispose();
        //取消 JobScheduler 的定时任务
        cancelJobAlarmSub();
        try {
            context.stopService(new Intent(context, DesktopService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.stopService(new Intent(context, TraceServiceImpl.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return issShouldStopService(this);
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        Log.e(TAG, "startWork: " + issShouldStopService(this));
        System.out.println("检查磁盘中是否有上次销毁时保存的数据");
        //每 5 秒检查一次 DesktopService
        sDisposable = Observable
                .interval(5, TimeUnit.SECONDS)
                .doOnDispose(() -> {
                    Log.e(TAG, "startWork: doOnDispose");
                    cancelJobAlarmSub();
                })
                .subscribe(count -> {
                    // 侦测服务
                    if (issShouldStopService(this))
                        return;
                    if (!ServiceUtils.isServiceRunning(TraceServiceImpl.this, "com.alvara.habitapp.DesktopService")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From Android O a background app has to use startForegroundService,
                            // and the started service must then call startForeground soon after it
                            // starts.
                            startForegroundService(DesktopService.getIntentStart(TraceServiceImpl.this));
                        } else {
                            startService(DesktopService.getIntentStart(TraceServiceImpl.this));
                        }
                    }
                    Log.e(TAG, "startWork: " + count);
                });
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopService(this);
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return sDisposable != null && !sDisposable.isDisposed();
    }

    @Override
    public IBinder onBind(Intent intent, Void v) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        System.out.println("保存数据到磁盘。");
    }
}
