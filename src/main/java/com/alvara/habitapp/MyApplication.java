/*
 * Sets up process-wide state when the application starts: the HTTP library's base URL and the page
 * links built on it, Realm's default configuration, and the keep-alive daemon that runs
 * TraceServiceImpl. The static fields hold these links, the invite code and the quiz option lists,
 * which other screens read.
 */
package com.alvara.habitapp;

import android.app.Application;

import com.alvara.habitapp.realm.DBConfig;
import com.alvara.habitapp.service.TraceServiceImpl;
import com.alvara.znhttputils.ZNHttpUtils;
import com.xdandroid.hellodaemon.DaemonEnv;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.text.SimpleDateFormat;

public class MyApplication extends Application {

    public static String URL_AGREEMENT;  //用户协议
    public static String URL_PRIVACY;    //隐私政策
    public static String URL_UNINSTALL;  //其他权限设置
    public static String URL_QA;         //常见问题
    public static String URL_SHARE;      //分享页，后接邀请码
    public static String INVITE_CODE = "";

    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //答题设置可选项：每次答题数量、提醒(分钟)、间隔(分钟)
    public static String[] paperNumber = {"1", "3", "5", "10"};
    public static String[] paperNotification = {"1", "3", "5", "10"};
    public static String[] paperDiv = {"10", "20", "30", "60"};

    @Override
    public void onCreate() {
        super.onCreate();
        String urlBase = getString(R.string.url_base);
        // Given to the HTTP library before any screen can send a request.
        ZNHttpUtils.setUrl_base(urlBase);
        URL_AGREEMENT = urlBase + "page/agreement";
        URL_PRIVACY = urlBase + "page/privacy";
        URL_UNINSTALL = urlBase + "page/uninstall";
        URL_QA = urlBase + "page/qa";
        // Ends with the parameter name, so the code is appended directly: base +
        // "page/share?invite_code=" + code.
        URL_SHARE = urlBase + "page/share?invite_code=";

        // The one DBConfig row that the settings and the lock read is made at first open.
        Realm.init(this);
        // Realm.init on the line above has to run before this configuration is built or any
        // instance is opened.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .initialData(realm -> realm.insert(new DBConfig()))
                .build());

        // Registers TraceServiceImpl as the service the daemon library keeps running; null leaves
        // its wake-up interval at the library default.
        DaemonEnv.initialize(this, TraceServiceImpl.class, null);
    }
}
