/*
 * Finds installed apps that have a launcher entry and starts them. getAppOpenIntentByPackageName
 * resolves a package's launcher activity into an explicit intent, and getPackageContext gets a
 * Context for that package. openPackage needs both before it starts the activity.
 * queryFilterAppInfo lists installed apps that have a launcher activity, leaving out this app.
 */
package com.alvara.habitapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppHelper {

    /**
     * Queries every launcher activity and takes the first one whose package matches. It returns
     * null when the package has none, for example when it isn't installed.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        String mainAct = null;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the intent be started from a context that is not an Activity, such as the
        // package context openPackage uses.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        // Setting the component makes the intent explicit, so it opens only that activity.
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }


    /**
     * 获得packageName对应的Context
     */
    public static Context getPackageContext(Context selfContext, String packageName) {
        // 自已启动自已,不用通过createPackageContext
        if (!(selfContext.getPackageName().equals(packageName))) {
            try {
                selfContext = selfContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY
                        | Context.CONTEXT_INCLUDE_CODE);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                selfContext = null;
            }
        }
        return selfContext;
    }

    public static boolean openPackage(Context selfContext, String packageName) {
        Context context = getPackageContext(selfContext, packageName);
        Intent intent = getAppOpenIntentByPackageName(selfContext, packageName);
        // Nothing is started unless both lookups succeed; false means either the package context
        // or its launcher activity was missing.
        if (context != null && intent != null) {
            context.startActivity(intent);
            return true;
        }
        return false;

    }

    public static List<ApplicationInfo> queryFilterAppInfo(Context context) {
        // 查询所有已经安装的应用程序
        List<ApplicationInfo> appInfoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<ApplicationInfo> applicationInfoList = new ArrayList<>();//保存过滤查到的AppInfo
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        // Packages that own at least one launcher activity, so the check below is a set lookup for
        // each installed app.
        Set<String> allowPackages = new HashSet<>();

        for (ResolveInfo resolveInfo : resolveinfoList) {
            allowPackages.add(resolveInfo.activityInfo.packageName);
        }

        for (ApplicationInfo app : appInfoList) {
            if (allowPackages.contains(app.packageName)) {
                // Leaves out this app's own package.
                if (!app.packageName.equals(context.getPackageName()))
                    applicationInfoList.add(app);
            }
        }
        return applicationInfoList;
    }

}
