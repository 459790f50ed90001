/*
 * Static checks, one for each permission the app asks for, plus one call that opens the
 * usage-access settings screen. None of them keeps state, and each call reads its answer afresh.
 */
package com.alvara.habitapp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Each check reads Android's own answer where it gives one; autostart and background pop-ups have
 * none, so the flag their guide's OK stored is read, and a system without such a setting passes.
 */
public class PermissionUtil {

    //悬浮窗
    public static boolean isDrawOverlays(Context context) {
        // Before Android 6.0 (API 23) there is no runtime overlay permission, so those systems
        // count as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    //使用情况访问权限
    public static boolean isAppAnalysis(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // read as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void setAppAnalysis(Context context) {
        // This only opens the settings screen; whether access was given is known only from a later
        // isAppAnalysis call.
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    //勿扰（声音）权限
    public static boolean isShenYin(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The version test comes first, so isNotificationPolicyAccessGranted, which exists from
        // API 23, is never called on older systems.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || manager.isNotificationPolicyAccessGranted();
    }

    //屏幕固定
    public static boolean isAppInLockTaskMode(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // True while the app runs as a pinned (lock task) task.
        return manager.isInLockTaskMode();
    }

    //自启动
    public static boolean isAppAutoBoot(Context context) {
        // The stored flag matters only on MIUI, Vivo and EMUI; on any other system this check
        // passes.
        if (!Rom.isMiui() && !Rom.isVivo() && !Rom.isEmui()) return true;
        // Reads the stored "autorun" flag, which is false until it has been set.
        return (boolean) ShareUtil.getParam(context, "autorun", false);
    }

    //通知监听
    public static boolean isNotifiMonitorOpen(Context context) {
        // Granted when this app's package name is among the packages with an enabled notification
        // listener.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    //后台弹出界面
    public static boolean isBackendAlertDialog(Context context) {
        // Unlike the autostart check, EMUI is not listed here, so on EMUI this check passes
        // without reading the flag.
        if (!Rom.isMiui() && !Rom.isVivo()) return true;
        return (boolean) ShareUtil.getParam(context, "background", false);
    }
}
